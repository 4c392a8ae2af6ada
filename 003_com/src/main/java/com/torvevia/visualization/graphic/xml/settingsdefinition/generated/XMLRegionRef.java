/*
 * Extends the region model with a RefId attribute and two extra lists of RegionRef and PropertyRef
 * children. unmarshall reads attributes through the overriding processAttribute, then walks events
 * as XMLRegion does, adding the two reference kinds. It stops at either a RegionRef or a Region
 * end tag, so one reader serves both element forms. marshall writes the inherited attributes, an
 * xsi:type of RegionRef and RefId, then all five child lists, while dump and equals cover only the
 * attributes and the two reference lists.
 */
package com.torvevia.visualization.graphic.xml.settingsdefinition.generated;

import com.torvevia.visualization.common.internal.XmlReaderVersion;
import com.torvevia.visualization.graphic.xml.settingsdefinition.MigrationSettingsDefinition;
import com.torvevia.visualization.util.xml.Helper;
import com.torvevia.visualization.util.xml.XmlEventType;
import com.torvevia.visualization.util.xml.XmlException;
import com.torvevia.visualization.util.xml.XmlReaderState;
import com.torvevia.visualization.util.xml.XmlWriter;

import java.util.ArrayList;

/**
 * Region that refers to another region by its id, read from and written to XML.
 * Nodes and attributes are also passed to {@link com.torvevia.visualization.graphic.xml.settingsdefinition.MigrationSettingsDefinition}.
 */
public class XMLRegionRef extends XMLRegion
{
	/*      Attributes		*/
	public	String m_a_RefId;   						
	
	/*      Arrays		*/
	public 	ArrayList m_list_RegionRef;						
	/**
	 * m_list_RegionRef holds XMLRegionRef objects read from RegionRef elements and this list holds
	 * XMLPropertyRef objects read from PropertyRef elements; a Property element with xsi:type
	 * PropertyRef goes to the inherited m_list_Property instead.
	 */
	public 	ArrayList m_list_PropertyRef;						
	
	
	public XMLRegionRef()
	{
		super();
			
		// These assignments repeat the values XMLRegion's field initialisers already set, so a new
		// reference starts with no Type, no Visibility and Recursive false.
		m_a_Type = null;
		m_a_Visibility = null;
		m_a_Recursive = false;

	      // Created after super(), so the three inherited lists and these two are all empty and
	      // non-null.
	      m_list_RegionRef = new ArrayList();
	      m_list_PropertyRef = new ArrayList();
	}

	
	/**
	 * Reads the attributes and child elements of this reference, up to the closing RegionRef or Region tag.
	 * @param	readerVersion reader version
	 */
	public void unmarshall(XmlReaderVersion readerVersion) throws XmlException
	{
		// The call dispatches to this class's override, so RefId is picked up along with the
		// inherited attributes; the reader must be on the start tag.
		processAttribute(readerVersion);
		String sType;
				
	    while (readerVersion.getXmlReader().next() !=  XmlEventType.END_DOCUMENT)
	    {
	      // Two end-tag names end the loop: RegionRef when this object came from a RegionRef
	      // element, Region when it came from a Region element with xsi:type RegionRef. Nested
	      // RegionRef and Region children read up to their own end tags, so the tag that stops
	      // this loop is this element's own.
	      if ((readerVersion.getXmlReader().getEventType() ==  XmlEventType.END_ELEMENT) && (readerVersion.getXmlReader().getName() != null) && (readerVersion.getXmlReader().getName().equals("RegionRef")))
	        break;
	      if ((readerVersion.getXmlReader().getEventType() ==  XmlEventType.END_ELEMENT) && (readerVersion.getXmlReader().getName() != null) && (readerVersion.getXmlReader().getName().equals("Region")))
	        break;
			String sNode = readerVersion.getXmlReader().getName();
			MigrationSettingsDefinition.instance().manageNode(this, readerVersion, sNode);
	      // RegionRef elements need no xsi:type and always become XMLRegionRef in
	      // m_list_RegionRef.
	      if ((sNode.equals("RegionRef")))
	      {
			XMLRegionRef obj = new XMLRegionRef();
			m_list_RegionRef.add(obj);
			obj.unmarshall(readerVersion);
			continue;
	      }
	      if ((sNode.equals("PropertyRef")))
	      {
			XMLPropertyRef obj = new XMLPropertyRef();
			m_list_PropertyRef.add(obj);
			obj.unmarshall(readerVersion);
			continue;
	      }
	      if ((sNode.equals("Property")))
	      {
				// Property children still use the inherited list and the same xsi:type dispatch as
				// XMLRegion. Unlisted types are skipped with their children and not stored.
				sType = Helper.searchAttribute(readerVersion.getXmlReader() , "xsi:type");
				if(sType==null)
				{
					XMLProperty obj = new XMLProperty();
					m_list_Property.add(obj);
					obj.unmarshall(readerVersion);
					continue;
				}
				if(sType.equals("DynamicNode"))
				{
					XMLDynamicNode obj = new XMLDynamicNode();
					m_list_Property.add(obj);
					obj.unmarshall(readerVersion);
					continue;
				}
				if(sType.equals("Color"))
				{
					XMLColor obj = new XMLColor();
					m_list_Property.add(obj);
					obj.unmarshall(readerVersion);
					continue;
				}
				if(sType.equals("Bool"))
				{
					XMLBool obj = new XMLBool();
					m_list_Property.add(obj);
					obj.unmarshall(readerVersion);
					continue;
				}
				if(sType.equals("PropertyRef"))
				{
					XMLPropertyRef obj = new XMLPropertyRef();
					m_list_Property.add(obj);
					obj.unmarshall(readerVersion);
					continue;
				}
				if(sType.equals("Text"))
				{
					XMLText obj = new XMLText();
					m_list_Property.add(obj);
					obj.unmarshall(readerVersion);
					continue;
				}
				if(sType.equals("Font"))
				{
					XMLFont obj = new XMLFont();
					m_list_Property.add(obj);
					obj.unmarshall(readerVersion);
					continue;
				}
				if(sType.equals("MultiState"))
				{
					XMLMultiState obj = new XMLMultiState();
					m_list_Property.add(obj);
					obj.unmarshall(readerVersion);
					continue;
				}
				if(sType.equals("ColorZones"))
				{
					XMLColorZones obj = new XMLColorZones();
					m_list_Property.add(obj);
					obj.unmarshall(readerVersion);
					continue;
				}
				if(sType.equals("StateItem"))
				{
					XMLStateItem obj = new XMLStateItem();
					m_list_Property.add(obj);
					obj.unmarshall(readerVersion);
					continue;
				}
				if(sType.equals("DoubleRange"))
				{
					XMLDoubleRange obj = new XMLDoubleRange();
					m_list_Property.add(obj);
					obj.unmarshall(readerVersion);
					continue;
				}
				if(sType.equals("IntRange"))
				{
					XMLIntRange obj = new XMLIntRange();
					m_list_Property.add(obj);
					obj.unmarshall(readerVersion);
					continue;
				}
				if(sType.equals("Callback"))
				{
					XMLCallback obj = new XMLCallback();
					m_list_Property.add(obj);
					obj.unmarshall(readerVersion);
					continue;
				}
				if(sType.equals("PropertyTemplate"))
				{
					XMLPropertyTemplate obj = new XMLPropertyTemplate();
					m_list_Property.add(obj);
					obj.unmarshall(readerVersion);
					continue;
				}
				XmlReaderState skip = new XmlReaderState(readerVersion.getXmlReader());
				while (skip.next());
				continue;
	      }
	      // A Region child with xsi:type RegionRef lands in the inherited m_list_Region, not in
	      // m_list_RegionRef, so the same class of object can sit in either list depending on the
	      // element name.
	      if ((sNode.equals("Region")))
	      {
				sType = Helper.searchAttribute(readerVersion.getXmlReader() , "xsi:type");
				if(sType==null)
				{
					XMLRegion obj = new XMLRegion();
					m_list_Region.add(obj);
					obj.unmarshall(readerVersion);
					continue;
				}
				if(sType.equals("RegionTemplate"))
				{
					XMLRegionTemplate obj = new XMLRegionTemplate();
					m_list_Region.add(obj);
					obj.unmarshall(readerVersion);
					continue;
				}
				if(sType.equals("RegionRef"))
				{
					XMLRegionRef obj = new XMLRegionRef();
					m_list_Region.add(obj);
					obj.unmarshall(readerVersion);
					continue;
				}
				XmlReaderState skip = new XmlReaderState(readerVersion.getXmlReader());
				while (skip.next());
				continue;
	      }
	      if ((sNode.equals("Action")))
	      {
			XMLActionType obj = new XMLActionType();
			m_list_Action.add(obj);
			obj.unmarshall(readerVersion);
			continue;
	      }
	      // Other element names are ignored but not skipped, so their content is still walked by
	      // this loop.
	      continue;
	    }
	}
	
	
	
	
	/**
	 * Replaces XMLRegion.processAttribute rather than calling it, so it repeats the base attribute
	 * mapping and adds RefId; a change to the base mapping has to be made here as well.
	 */
	public void processAttribute(XmlReaderVersion readerVersion) throws XmlException
	{
		for(int i = 0; i < readerVersion.getXmlReader().getAttributeCount(); i++)
		{
			String prefixName = readerVersion.getXmlReader().getAttributePrefix(i);
			String attName = readerVersion.getXmlReader().getAttributeName(i);
			String finalName = (prefixName != null?prefixName:"") + ((prefixName != null && attName != null)?":":"") + (attName != null?attName:"");
			
			MigrationSettingsDefinition.instance().manageAttribute(this, readerVersion, finalName, readerVersion.getXmlReader().getAttributeValue(i));
			if (finalName.equals("RefId"))
				m_a_RefId = readerVersion.getXmlReader().getAttributeValue(i);	
			else if (finalName.equals("Id"))
				m_a_Id = readerVersion.getXmlReader().getAttributeValue(i);	
			else if (finalName.equals("Name"))
				m_a_Name = readerVersion.getXmlReader().getAttributeValue(i);	
			else if (finalName.equals("Description"))
				m_a_Description = readerVersion.getXmlReader().getAttributeValue(i);	
			else if (finalName.equals("Type"))
			{
				m_a_Type = new XMLRegionType();	
				m_a_Type.set(readerVersion.getXmlReader().getAttributeValue(i));	
			}
			else if (finalName.equals("Visibility"))
			{
				m_a_Visibility = new XMLRegionVisibility();	
				m_a_Visibility.set(readerVersion.getXmlReader().getAttributeValue(i));	
			}
			else if (finalName.equals("Recursive"))
				m_a_Recursive = (new Boolean(readerVersion.getXmlReader().getAttributeValue(i))).booleanValue();	
		}
	}
	
	
	/**
	 * Prints the attributes and the two reference lists only; the inherited Property, Region and
	 * Action children of a reference do not appear in this output, though marshall writes them.
	 */
	public void dump()
	{
		Helper.indent++;
		Helper.print("XMLRegionRef");
		Helper.print("RefId", m_a_RefId);
		Helper.print("Id", m_a_Id);
		Helper.print("Name", m_a_Name);
		Helper.print("Description", m_a_Description);
		Helper.print("Type", (m_a_Type != null?m_a_Type.toString():""));
		Helper.print("Visibility", (m_a_Visibility != null?m_a_Visibility.toString():""));
		Helper.print("Recursive", m_a_Recursive);
		
	      	for(int i=0;i<m_list_RegionRef.size();i++)
				((XMLRegionRef)m_list_RegionRef.get(i)).dump();
	      	for(int i=0;i<m_list_PropertyRef.size();i++)
				((XMLPropertyRef)m_list_PropertyRef.get(i)).dump();
	      
		Helper.println("XMLRegionRef ");
		Helper.indent--;
	}
	
	/**
	 * Writes the attributes and child elements of this reference.
	 * @param	xw writer
	 */
	public void marshall(XmlWriter xw) throws XmlException
	{
		// Attributes come before any child element; the Region or RegionRef tag around them is
		// opened and closed by the caller.
		if (m_a_Id	!= null)
			xw.attribute(null, "Id", m_a_Id);		
		if (m_a_Name	!= null)
			xw.attribute(null, "Name", m_a_Name);		
		if (m_a_Description	!= null)
			xw.attribute(null, "Description", m_a_Description);		
		if (m_a_Type	!= null)
			xw.attribute(null, "Type", m_a_Type.toString());		
		if (m_a_Visibility	!= null)
			xw.attribute(null, "Visibility", m_a_Visibility.toString());		
		xw.attribute(null, "Recursive", m_a_Recursive);		
		
		// Writes xsi:type in the XML Schema instance namespace with value RegionRef. When this
		// object sits in a parent's m_list_Region and is written as a Region element, the parent's
		// unmarshall therefore recreates an XMLRegionRef. It is also written for RegionRef
		// elements, where reading does not need it.
		xw.attribute("http://www.w3.org/2001/XMLSchema-instance","type","RegionRef");		
		if (m_a_RefId	!= null)
			xw.attribute(null, "RefId", m_a_RefId);		
		
	      	// Child order on output is RegionRef, PropertyRef, Property, Region, Action; reading
	      	// accepts them in any order, so one read and write regroups a mixed order.
	      	for(int i=0;i<m_list_RegionRef.size();i++)
	      	{
				xw.startElement("RegionRef");
					((XMLRegionRef)m_list_RegionRef.get(i)).marshall(xw);
				xw.endElement("RegionRef");
	      	}
		
		
	      	for(int i=0;i<m_list_PropertyRef.size();i++)
	      	{
				xw.startElement("PropertyRef");
					((XMLPropertyRef)m_list_PropertyRef.get(i)).marshall(xw);
				xw.endElement("PropertyRef");
	      	}
		
			
	      	for(int i=0;i<m_list_Property.size();i++)
	      	{
				xw.startElement("Property");
					((XMLProperty)m_list_Property.get(i)).marshall(xw);
				xw.endElement("Property");
	      	}
		
		
	      	for(int i=0;i<m_list_Region.size();i++)
	      	{
				xw.startElement("Region");
					((XMLRegion)m_list_Region.get(i)).marshall(xw);
				xw.endElement("Region");
	      	}
		
		
	      	for(int i=0;i<m_list_Action.size();i++)
	      	{
				xw.startElement("Action");
					((XMLActionType)m_list_Action.get(i)).marshall(xw);
				xw.endElement("Action");
	      	}
		
	}	
	
	public boolean equals(Object _obj)
	{
		// Returns false when the argument is not an XMLRegionRef, even if it is a
		// plain XMLRegion.
		if(!(_obj instanceof XMLRegionRef))
			return false;
		XMLRegionRef obj = ((XMLRegionRef)_obj);
		// Inherited attributes use the same null-safe test as XMLRegion.equals: the same
		// reference, or non-null and equal.
		if(this.m_a_Id != obj.m_a_Id && (this.m_a_Id == null || !this.m_a_Id.equals(obj.m_a_Id)))
			return false;
		if(this.m_a_Name != obj.m_a_Name && (this.m_a_Name == null || !this.m_a_Name.equals(obj.m_a_Name)))
			return false;
		if(this.m_a_Description != obj.m_a_Description && (this.m_a_Description == null || !this.m_a_Description.equals(obj.m_a_Description)))
			return false;
		if(this.m_a_Type != obj.m_a_Type && (this.m_a_Type == null || !this.m_a_Type.equals(obj.m_a_Type)))
			return false;
		if(this.m_a_Visibility != obj.m_a_Visibility && (this.m_a_Visibility == null || !this.m_a_Visibility.equals(obj.m_a_Visibility)))
			return false;
		if(this.m_a_Recursive != obj.m_a_Recursive)
			return false;
		if(this.m_a_RefId != obj.m_a_RefId && (this.m_a_RefId == null || !this.m_a_RefId.equals(obj.m_a_RefId)))
			return false;
		// Only the reference lists are compared, first by size and then by index. The inherited
		// Property, Region and Action lists play no part here.
		if(this.m_list_RegionRef.size() != obj.m_list_RegionRef.size())
			return false;
		if(this.m_list_PropertyRef.size() != obj.m_list_PropertyRef.size())
			return false;
		// Entries are compared by index with their own equals, so the same references in another
		// order make the objects unequal.
		for(int i=0;i<this.m_list_RegionRef.size();i++)
			if(!this.m_list_RegionRef.get(i).equals(obj.m_list_RegionRef.get(i)))
				return false;
		for(int i=0;i<this.m_list_PropertyRef.size();i++)
			if(!this.m_list_PropertyRef.get(i).equals(obj.m_list_PropertyRef.get(i)))
				return false;
		
		
		return true;
	}

}
