/*
 * Reads and writes one region-template element of a settings-definition XML document. unmarshall
 * first copies the start tag's attributes into fields through processAttribute. It then pulls
 * events from the shared reader. For each Property, Region or Action start, it creates the child
 * chosen by name and xsi:type, appends it to the matching list and lets the child read on from the
 * shared reader. marshall writes the attributes, an xsi:type of RegionTemplate and the three child
 * lists, and leaves the enclosing tags to the caller.
 */
package com.torvevia.visualization.graphic.xml.settingsdefinition.generated;

import com.torvevia.visualization.common.internal.XmlReaderVersion;
import com.torvevia.visualization.util.xml.Helper;
import com.torvevia.visualization.util.xml.XmlException;
import com.torvevia.visualization.util.xml.XmlReaderState;

/**
 * Chosen when a Region element carries xsi:type RegionTemplate, as in the Region dispatch below;
 * Type, Visibility and Recursive are handled here alongside Id, Name and Description.
 */
public class XMLRegionTemplate extends XMLRegion
{
	/**
	 * Type and Visibility stay null until their attributes are read, which lets marshall omit
	 * them; Recursive starts as false.
	 */
	public XMLRegionTemplate()
	{
		// Attributes
		m_a_Type = null;
		m_a_Visibility = null;
		m_a_Recursive = false;
	}

	/**
	 * The reader must sit on this element's start tag, because processAttribute reads from the
	 * current event. The loop stops at the end of the document or at an end tag named
	 * RegionTemplate or Region. The Region case matters because the Region loop in marshall writes
	 * a template as <Region xsi:type="RegionTemplate"> ... </Region>.
	 */
	public void unmarshall(XmlReaderVersion reader) throws XmlException
	{
		// Manage all attributes of the node
		processAttribute(reader);

		// Loop on all nodes in the current node
		while (reader.getXmlReader().next() != com.torvevia.visualization.util.xml.XmlEventType.END_DOCUMENT &&
			  !(reader.getXmlReader().getEventType() == com.torvevia.visualization.util.xml.XmlEventType.END_ELEMENT && reader.getXmlReader().getName() != null && reader.getXmlReader().getName().equals("RegionTemplate")) && !(reader.getXmlReader().getEventType() == com.torvevia.visualization.util.xml.XmlEventType.END_ELEMENT && reader.getXmlReader().getName() != null && reader.getXmlReader().getName().equals("Region")))
		{
			String sNode = reader.getXmlReader().getName();

			// The migration hook receives each event this loop reads, with this object and the
			// reader, before the dispatch below.
			com.torvevia.visualization.graphic.xml.settingsdefinition.MigrationSettingsDefinition.instance().manageNode(this,reader,sNode);

			// Test on the Property XML node
			if (sNode.equals("Property"))
			{
				// Get the polymorphic type
				String sType = Helper.searchAttribute(reader.getXmlReader(),"xsi:type");

				// Without xsi:type the child is a plain XMLProperty; otherwise the exact,
				// case-sensitive type name picks the subclass, so "color" falls through to the
				// skip branch.
				if (sType == null)
				{
					com.torvevia.visualization.graphic.xml.settingsdefinition.generated.XMLProperty obj = new XMLProperty();
					// The child is appended before it parses, so list order follows document
					// order, and a child whose unmarshall throws stays in the list partly filled.
					m_list_Property.add(obj);
					obj.unmarshall(reader);
				}
				else if (sType.equals("DynamicNode"))
				{
					com.torvevia.visualization.graphic.xml.settingsdefinition.generated.XMLDynamicNode obj = new XMLDynamicNode();
					m_list_Property.add(obj);
					obj.unmarshall(reader);
				}
				else if (sType.equals("Color"))
				{
					com.torvevia.visualization.graphic.xml.settingsdefinition.generated.XMLColor obj = new XMLColor();
					m_list_Property.add(obj);
					obj.unmarshall(reader);
				}
				else if (sType.equals("Bool"))
				{
					com.torvevia.visualization.graphic.xml.settingsdefinition.generated.XMLBool obj = new XMLBool();
					m_list_Property.add(obj);
					obj.unmarshall(reader);
				}
				else if (sType.equals("PropertyRef"))
				{
					com.torvevia.visualization.graphic.xml.settingsdefinition.generated.XMLPropertyRef obj = new XMLPropertyRef();
					m_list_Property.add(obj);
					obj.unmarshall(reader);
				}
				else if (sType.equals("Text"))
				{
					com.torvevia.visualization.graphic.xml.settingsdefinition.generated.XMLText obj = new XMLText();
					m_list_Property.add(obj);
					obj.unmarshall(reader);
				}
				else if (sType.equals("Font"))
				{
					com.torvevia.visualization.graphic.xml.settingsdefinition.generated.XMLFont obj = new XMLFont();
					m_list_Property.add(obj);
					obj.unmarshall(reader);
				}
				else if (sType.equals("MultiState"))
				{
					com.torvevia.visualization.graphic.xml.settingsdefinition.generated.XMLMultiState obj = new XMLMultiState();
					m_list_Property.add(obj);
					obj.unmarshall(reader);
				}
				else if (sType.equals("ColorZones"))
				{
					com.torvevia.visualization.graphic.xml.settingsdefinition.generated.XMLColorZones obj = new XMLColorZones();
					m_list_Property.add(obj);
					obj.unmarshall(reader);
				}
				else if (sType.equals("StateItem"))
				{
					com.torvevia.visualization.graphic.xml.settingsdefinition.generated.XMLStateItem obj = new XMLStateItem();
					m_list_Property.add(obj);
					obj.unmarshall(reader);
				}
				else if (sType.equals("DoubleRange"))
				{
					com.torvevia.visualization.graphic.xml.settingsdefinition.generated.XMLDoubleRange obj = new XMLDoubleRange();
					m_list_Property.add(obj);
					obj.unmarshall(reader);
				}
				else if (sType.equals("IntRange"))
				{
					com.torvevia.visualization.graphic.xml.settingsdefinition.generated.XMLIntRange obj = new XMLIntRange();
					m_list_Property.add(obj);
					obj.unmarshall(reader);
				}
				else if (sType.equals("Callback"))
				{
					com.torvevia.visualization.graphic.xml.settingsdefinition.generated.XMLCallback obj = new XMLCallback();
					m_list_Property.add(obj);
					obj.unmarshall(reader);
				}
				else if (sType.equals("PropertyTemplate"))
				{
					com.torvevia.visualization.graphic.xml.settingsdefinition.generated.XMLPropertyTemplate obj = new XMLPropertyTemplate();
					m_list_Property.add(obj);
					obj.unmarshall(reader);
				}
				else
				{
					// An unlisted type is skipped with its children and not stored.
					XmlReaderState skip = new XmlReaderState(reader.getXmlReader());
					while (skip.next());
				}
			}
			else if (sNode.equals("Region"))
			{
				String sType = Helper.searchAttribute(reader.getXmlReader(),"xsi:type");

				if (sType == null)
				{
					// A Region with no xsi:type is a plain region; an unknown xsi:type is skipped
					// with its children and not stored.
					com.torvevia.visualization.graphic.xml.settingsdefinition.generated.XMLRegion obj = new com.torvevia.visualization.graphic.xml.settingsdefinition.generated.XMLRegion();
					m_list_Region.add(obj);
					obj.unmarshall(reader);
				}
				else if (sType.equals("RegionTemplate"))
				{
					// A nested template recurses into this same method, which returns at the
					// nested Region end tag, and the outer loop goes on with the next sibling.
					com.torvevia.visualization.graphic.xml.settingsdefinition.generated.XMLRegionTemplate  obj = new com.torvevia.visualization.graphic.xml.settingsdefinition.generated.XMLRegionTemplate();
					m_list_Region.add(obj);
					obj.unmarshall(reader);
				}
				else if (sType.equals("RegionRef"))
				{
					com.torvevia.visualization.graphic.xml.settingsdefinition.generated.XMLRegionRef obj = new com.torvevia.visualization.graphic.xml.settingsdefinition.generated.XMLRegionRef();
					m_list_Region.add(obj);
					obj.unmarshall(reader);
				}
				else
				{
					XmlReaderState skip = new XmlReaderState(reader.getXmlReader());
					while (skip.next());
				}
			}
			else if (sNode.equals("Action"))
			{
				// Action has no xsi:type dispatch: every Action element becomes an XMLActionType.
				com.torvevia.visualization.graphic.xml.settingsdefinition.generated.XMLActionType obj = new com.torvevia.visualization.graphic.xml.settingsdefinition.generated.XMLActionType();
				m_list_Action.add(obj);
				obj.unmarshall(reader);
			}
		}
	}

	/**
	 * A repeated attribute name overwrites the earlier value, since later indexes are assigned
	 * last.
	 */
	public void processAttribute(XmlReaderVersion reader) throws XmlException
	{
		// Loop on all attributes
		for (int i = 0; i < reader.getXmlReader().getAttributeCount(); i++)
		{
			String prefixName = reader.getXmlReader().getAttributePrefix(i);
			String attName = reader.getXmlReader().getAttributeName(i);
			// Adds the colon only when both parts exist: prefix "xsi" with name "type" gives
			// "xsi:type", while an unprefixed "Id" stays "Id".
			String finalName = (prefixName != null?prefixName:"")  + (prefixName != null && attName != null?":":"") + (attName != null?attName:"");

			com.torvevia.visualization.graphic.xml.settingsdefinition.MigrationSettingsDefinition.instance().manageAttribute(this,reader,finalName, reader.getXmlReader().getAttributeValue(i));

			// Names match exactly and case-sensitively, and unlisted names only reach the hook.
			// Recursive is parsed with Boolean(String), which yields true only for "true" in any
			// letter case, so "1" gives false.
			if (finalName.equals("Id"))
				m_a_Id = reader.getXmlReader().getAttributeValue(i);
			else if (finalName.equals("Name"))
				m_a_Name = reader.getXmlReader().getAttributeValue(i);
			else if (finalName.equals("Description"))
				m_a_Description = reader.getXmlReader().getAttributeValue(i);
			else if (finalName.equals("Type"))
			{
				// A new object is stored whatever set returns, so an unmatched value such as
				// "static" leaves a non-null Type holding -1; Visibility below works the same way.
				m_a_Type = new XMLRegionType();
				m_a_Type.set(reader.getXmlReader().getAttributeValue(i));
			}
			else if (finalName.equals("Visibility"))
			{
				m_a_Visibility = new XMLRegionVisibility();
				m_a_Visibility.set(reader.getXmlReader().getAttributeValue(i));
			}
			else if (finalName.equals("Recursive"))
				m_a_Recursive = new Boolean(reader.getXmlReader().getAttributeValue(i));
		}
	}

	/**
	 * Type and Visibility print as null when the matching attribute was not read.
	 */
	public void dump()
	{
		Helper.indent++;
		Helper.print("XMLRegionTemplate");
			Helper.print("Id", m_a_Id);
			Helper.print("Name", m_a_Name);
			Helper.print("Description", m_a_Description);
			Helper.print("Type", m_a_Type);
			Helper.print("Visibility", m_a_Visibility);
			Helper.print("Recursive", m_a_Recursive);

		Helper.println("XMLRegionTemplate ");
		Helper.indent--;
	}

	/**
	 * Writes only attributes and child elements; the caller opens and closes the element, as the
	 * child loops below do for their own children.
	 */
	public void marshall(com.torvevia.visualization.util.xml.XmlWriter xw) throws com.torvevia.visualization.util.xml.XmlException
	{
	// Attributes
	if (m_a_Id != null)
		xw.attribute(null, "Id", m_a_Id);

	if (m_a_Name != null)
		xw.attribute(null, "Name", m_a_Name);

	if (m_a_Description != null)
		xw.attribute(null, "Description", m_a_Description);

	if (m_a_Type != null)
		xw.attribute(null, "Type", m_a_Type.toString());

	if (m_a_Visibility != null)
		xw.attribute(null, "Visibility", m_a_Visibility.toString());

	// Recursive is written unconditionally, so it appears even when the input lacked it.
	xw.attribute(null, "Recursive", m_a_Recursive);

	// Uses the XML Schema instance namespace, so reading the output back takes the RegionTemplate
	// branch of the Region dispatch.
	xw.attribute("http://www.w3.org/2001/XMLSchema-instance", "type", "RegionTemplate");

	// Childs
	for (int i = 0; i < m_list_Property.size(); i++)
	{
		// Output is grouped as Property, Region, Action, so interleaving in the input is lost. The
		// cast calls the subclass's own marshall, which can write its own xsi:type, as
		// XMLStateItem does.
		xw.startElement("Property");
		((XMLProperty)m_list_Property.get(i)).marshall(xw);
		xw.endElement("Property");
	}
	for (int i = 0; i < m_list_Region.size(); i++)
	{
		xw.startElement("Region");
		((XMLRegion)m_list_Region.get(i)).marshall(xw);
		xw.endElement("Region");
	}
	for (int i = 0; i < m_list_Action.size(); i++)
	{
		xw.startElement("Action");
		((XMLActionType)m_list_Action.get(i)).marshall(xw);
		xw.endElement("Action");
	}
	}

	/**
	 * Only attributes are compared; child lists are not, and a non-XMLRegionTemplate argument
	 * returns false.
	 */
	public boolean equals(Object obj2)
	{
		if (!(obj2 instanceof XMLRegionTemplate))
			return false;

		// Each attribute test passes when both sides are the same reference, including both null,
		// or when this side is non-null and equals the other; null against "A" fails.
		XMLRegionTemplate obj = (XMLRegionTemplate)obj2;

		// Attributes
		if (m_a_Id != obj.m_a_Id && (m_a_Id == null || !m_a_Id.equals(obj.m_a_Id)))
			return false;
		if (m_a_Name != obj.m_a_Name && (m_a_Name == null || !m_a_Name.equals(obj.m_a_Name)))
			return false;
		if (m_a_Description != obj.m_a_Description && (m_a_Description == null || !m_a_Description.equals(obj.m_a_Description)))
			return false;
		if (m_a_Type != obj.m_a_Type && (m_a_Type == null || !m_a_Type.equals(obj.m_a_Type)))
			return false;
		if (m_a_Visibility != obj.m_a_Visibility && (m_a_Visibility == null || !m_a_Visibility.equals(obj.m_a_Visibility)))
			return false;
		if (m_a_Recursive != obj.m_a_Recursive)
			return false;

		return true;
	}
}
