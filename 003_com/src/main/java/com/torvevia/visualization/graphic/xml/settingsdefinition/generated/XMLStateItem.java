/*
 * Reads and writes a state-item property. unmarshall copies attributes through processAttribute,
 * then walks reader events until the item's closing tag. On the way it builds Property children by
 * xsi:type, including nested state items, and DisableValues children. marshall writes the
 * attributes, an xsi:type of StateItem, the Node flag and both child lists. dump prints the
 * attributes and Property children, and equals compares them. A migration-settings hook receives
 * each attribute and each event this class reads.
 */
package com.torvevia.visualization.graphic.xml.settingsdefinition.generated;

import com.torvevia.visualization.common.internal.XmlReaderVersion;
import com.torvevia.visualization.util.xml.Helper;
import com.torvevia.visualization.util.xml.XmlException;
import com.torvevia.visualization.util.xml.XmlReaderState;

import java.util.ArrayList;

/**
 * Chosen when a Property element carries xsi:type StateItem; adds a Node flag and holds its own
 * Property children.
 */
public class XMLStateItem extends XMLProperty
{
	/**
	 * Set from the Node attribute, false when absent, and written by marshall in every case.
	 */
	public boolean m_a_Node = false;
     /**
      * Children in document order; the runtime class varies with xsi:type, and marshall and dump
      * cast each one to XMLProperty.
      */
     public ArrayList m_list_Property;

	/**
	 * Visibility starts null so marshall can omit it; the list is created here because unmarshall,
	 * dump and equals use it unchecked.
	 */
	public XMLStateItem()
	{
		m_a_Visibility = null;
		m_list_Property = new ArrayList();
	}

	/**
	 * The reader must be on the start tag, since processAttribute reads the current event. The
	 * loop ends at END_DOCUMENT or at an end tag named StateItem, MandatoryItem, OptionalItem,
	 * Item or Property. Property is needed because marshall output sits inside <Property
	 * xsi:type="StateItem"> ... </Property>.
	 */
	public void unmarshall(XmlReaderVersion reader) throws XmlException
	{
		// Manage all attributes of the node
		processAttribute(reader);

		// Loop on all nodes in the current node
		while (reader.getXmlReader().next() != com.torvevia.visualization.util.xml.XmlEventType.END_DOCUMENT && 
				!(reader.getXmlReader().getEventType() == com.torvevia.visualization.util.xml.XmlEventType.END_ELEMENT && reader.getXmlReader().getName() != null && reader.getXmlReader().getName().equals("StateItem")) && 
				!(reader.getXmlReader().getEventType() == com.torvevia.visualization.util.xml.XmlEventType.END_ELEMENT && reader.getXmlReader().getName() != null && reader.getXmlReader().getName().equals("MandatoryItem")) && 
				!(reader.getXmlReader().getEventType() == com.torvevia.visualization.util.xml.XmlEventType.END_ELEMENT && reader.getXmlReader().getName() != null && reader.getXmlReader().getName().equals("OptionalItem")) &&
				!(reader.getXmlReader().getEventType() == com.torvevia.visualization.util.xml.XmlEventType.END_ELEMENT && reader.getXmlReader().getName() != null && reader.getXmlReader().getName().equals("Item")) && 
				!(reader.getXmlReader().getEventType() == com.torvevia.visualization.util.xml.XmlEventType.END_ELEMENT && reader.getXmlReader().getName() != null && reader.getXmlReader().getName().equals("Property"))
				)
		{
			// Comparing with the literal first, as "Property".equals(sNode) below, keeps a null
			// name from throwing.
			String sNode = reader.getXmlReader().getName();

			// The hook sees each event this loop reads before the dispatch.
			com.torvevia.visualization.graphic.xml.settingsdefinition.MigrationSettingsDefinition.instance().manageNode(this,reader,sNode);

			// Test on the Property XML node
			if ("Property".equals(sNode))
			{
				// Get the polymorphic type
				String sType = Helper.searchAttribute(reader.getXmlReader(),"xsi:type");

				if (sType == null)
				{
					com.torvevia.visualization.graphic.xml.settingsdefinition.generated.XMLProperty obj = new XMLProperty();
					// Appended before parsing, so order follows the document and a child that
					// throws stays in the list partly read.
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
					// A nested StateItem recurses here and ends at its own closing tag; an unknown
					// xsi:type is skipped with its children and not stored.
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
					XmlReaderState skip = new XmlReaderState(reader.getXmlReader());
					while (skip.next());
				}
			}
			else if ("DisableValues".equals(sNode))
			{
				// DisableValues go to an inherited list; dump and equals leave them out.
				com.torvevia.visualization.graphic.xml.settingsdefinition.generated.XMLDisableValues obj = new XMLDisableValues();
				m_list_DisableValues.add(obj);
				obj.unmarshall(reader);
			}
		}
	}

	/**
	 * A repeated attribute overwrites the earlier one. Node uses Boolean(String), so only "true"
	 * in any case gives true, and "1" gives false.
	 */
	public void processAttribute(XmlReaderVersion reader) throws XmlException
	{
		// Loop on all attributes
		for (int i = 0; i < reader.getXmlReader().getAttributeCount(); i++)
		{
			String prefixName = reader.getXmlReader().getAttributePrefix(i);
			String attName = reader.getXmlReader().getAttributeName(i);
			// The colon appears only with both parts present: prefix "xsi" and name "type" give
			// "xsi:type", and a plain "Node" stays "Node".
			String finalName = (prefixName != null?prefixName:"")  + (prefixName != null && attName != null?":":"") + (attName != null?attName:"");

			com.torvevia.visualization.graphic.xml.settingsdefinition.MigrationSettingsDefinition.instance().manageAttribute(this,reader,finalName, reader.getXmlReader().getAttributeValue(i));

			if (finalName.equals("Node"))
				this.m_a_Node = new Boolean(reader.getXmlReader().getAttributeValue(i));
			else if (finalName.equals("Id"))
				m_a_Id = reader.getXmlReader().getAttributeValue(i);
			else if (finalName.equals("Name"))
				m_a_Name = reader.getXmlReader().getAttributeValue(i);
			else if (finalName.equals("Description"))
				m_a_Description = reader.getXmlReader().getAttributeValue(i);
			else if (finalName.equals("Visibility"))
			{
				// A new XMLVisibilityType is stored whatever set returns, so Visibility is
				// non-null once the attribute appears.
				m_a_Visibility = new XMLVisibilityType();
				m_a_Visibility.set(reader.getXmlReader().getAttributeValue(i));
			}
			else if (finalName.equals("DefaultValue"))
				m_a_DefaultValue = reader.getXmlReader().getAttributeValue(i);
		}
	}

	/**
	 * Visibility is printed as null when the attribute has not been read.
	 */
	public void dump()
	{
		// Indent is raised for this item and its children, then restored.
		Helper.indent++;
		Helper.print("XMLStateItem");
			Helper.print("Node", m_a_Node);
			Helper.print("Id", m_a_Id);
			Helper.print("Name", m_a_Name);
			Helper.print("Description", m_a_Description);
			Helper.print("Visibility", m_a_Visibility);
			Helper.print("DefaultValue", m_a_DefaultValue);
		// Dump for all the childs
		for (int i = 0; i < m_list_Property.size(); i++)
			((XMLProperty)m_list_Property.get(i)).dump();
		Helper.println("XMLStateItem ");
		Helper.indent--;
	}

	/**
	 * Writes attributes and children only; the caller wraps them in the Property element.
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

	if (m_a_Visibility != null)
		xw.attribute(null, "Visibility", m_a_Visibility.toString());

	if (m_a_DefaultValue != null)
		xw.attribute(null, "DefaultValue", m_a_DefaultValue);

	// Reading this back, the Property dispatch sees xsi:type StateItem and recreates this class.
	xw.attribute("http://www.w3.org/2001/XMLSchema-instance", "type", "StateItem");

	// Node is written even when false.
	xw.attribute(null, "Node", this.m_a_Node);

	// Childs
	for (int i = 0; i < m_list_Property.size(); i++)
	{
		// Property children come before DisableValues, grouped by kind regardless of input order.
		xw.startElement("Property");
		((XMLProperty)m_list_Property.get(i)).marshall(xw);
		xw.endElement("Property");
	}
	for (int i = 0; i < m_list_DisableValues.size(); i++)
	{
		xw.startElement("DisableValues");
		((XMLDisableValues)m_list_DisableValues.get(i)).marshall(xw);
		xw.endElement("DisableValues");
	}
	}

	/**
	 * Compares attributes and the Property list in order; DisableValues are not compared, and a
	 * non-XMLStateItem argument is unequal.
	 */
	public boolean equals(Object other)
	{
		if (!(other instanceof XMLStateItem))
			return false;
		XMLStateItem obj = (XMLStateItem)other;

		// Attributes
		if (m_a_Id != obj.m_a_Id && (m_a_Id == null || !m_a_Id.equals(obj.m_a_Id)))
			return false;
		if (m_a_Name != obj.m_a_Name && (m_a_Name == null || !m_a_Name.equals(obj.m_a_Name)))
			return false;
		if (m_a_Description != obj.m_a_Description && (m_a_Description == null || !m_a_Description.equals(obj.m_a_Description)))
			return false;
		if (m_a_Visibility != obj.m_a_Visibility && (m_a_Visibility == null || !m_a_Visibility.equals(obj.m_a_Visibility)))
			return false;
		if (m_a_DefaultValue != obj.m_a_DefaultValue && (m_a_DefaultValue == null || !m_a_DefaultValue.equals(obj.m_a_DefaultValue)))
			return false;
		if (this.m_a_Node != obj.m_a_Node)
			return false;

		// Properties
		if (m_list_Property.size() != obj.m_list_Property.size())
			return false;
		// Element-wise and order-sensitive: the same children in another order compare unequal,
		// and two empty lists compare equal.
		for (int i = 0; i < m_list_Property.size(); i++)
			if (!m_list_Property.get(i).equals(obj.m_list_Property.get(i)))
				return false;

		return true;
	}
}
