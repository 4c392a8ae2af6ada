/*
 * Holds one settings-definition region as public fields and moves it between XML and objects.
 * unmarshall reads the attributes of the current Region start tag through processAttribute. It
 * then walks the following events, building property, region and action children by element name
 * and xsi:type and letting each child read its own content, until the matching Region end tag.
 * Every attribute and every visited node is first handed to the MigrationSettingsDefinition
 * singleton. marshall writes the same data back as attributes and Property, Region and Action
 * child elements, dump prints the tree through Helper's shared indent, and equals compares
 * attributes and lists by position.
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
 * Settings definition region, read from and written to XML.
 * Nodes and attributes are also passed to {@link com.torvevia.visualization.graphic.xml.settingsdefinition.MigrationSettingsDefinition}.
 */
public class XMLRegion
{
	/*      Attributes		*/
	public	String m_a_Id;						
	public	String m_a_Name;					
	public	String m_a_Description;					
	/**
	 * Null means the Type attribute was absent, and marshall then leaves it out; the same holds
	 * for the three String fields above and for Visibility.
	 */
	public	XMLRegionType m_a_Type=null;					
	public	XMLRegionVisibility m_a_Visibility=null;  		
	/**
	 * Unlike the other attributes this one has no absent state: marshall always writes it, and it
	 * is false until an attribute sets it.
	 */
	public	boolean m_a_Recursive=false;							
	
	/*      Arrays		*/
	public 	ArrayList m_list_Property;						
	/**
	 * Holds XMLRegion, XMLRegionTemplate or XMLRegionRef children, each written back as a Region
	 * element; XMLRegionRef adds its own xsi:type on output so a later read picks the same class
	 * again.
	 */
	public 	ArrayList m_list_Region;							
	public 	ArrayList m_list_Action;						
	
	
	/**
	 * The lists are created here, so a new region has empty, non-null lists; unmarshall only
	 * appends, so reading twice into one object adds to the earlier children.
	 */
	public XMLRegion()
	{
	      m_list_Property = new ArrayList();
	      m_list_Region = new ArrayList();
	      m_list_Action = new ArrayList();
	}

	
	/**
	 * Reads the attributes and child elements of this region, up to the closing Region tag.
	 * @param	readerVersion reader version
	 */
	public void unmarshall(XmlReaderVersion readerVersion) throws XmlException
	{
		// Attributes are taken from the current event, so the reader must sit on this region's
		// start tag when unmarshall is called, before any next().
		processAttribute(readerVersion);
		String sType;
				
	    // Reaching the end of the document stops the loop without an exception, leaving a partly
	    // filled region.
	    while (readerVersion.getXmlReader().next() !=  XmlEventType.END_DOCUMENT)
	    {
	      // A nested Region is read by its own unmarshall, which stops at its own end tag, so the
	      // first Region end tag seen here belongs to this region.
	      if ((readerVersion.getXmlReader().getEventType() ==  XmlEventType.END_ELEMENT) && (readerVersion.getXmlReader().getName() != null) && (readerVersion.getXmlReader().getName().equals("Region")))
	        break;
			String sNode = readerVersion.getXmlReader().getName();
			// Every event that reaches this point is reported, end tags and other non-start events
			// included, before any matching by name.
			MigrationSettingsDefinition.instance().manageNode(this, readerVersion, sNode);
	      if ((sNode.equals("Property")))
	      {
				// The xsi:type attribute picks the concrete class. A missing xsi:type gives a
				// plain XMLProperty. Any value not listed below is skipped with its children and not
				// stored.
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
	      // Nested regions use the same kind of dispatch: no xsi:type gives XMLRegion,
	      // RegionTemplate and RegionRef give those classes, other values are skipped. For
	      // example, a Region element with xsi:type RegionRef becomes an XMLRegionRef, whose
	      // unmarshall also stops on a Region end tag.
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
	      // Action children have no xsi:type dispatch and always become XMLActionType.
	      if ((sNode.equals("Action")))
	      {
			XMLActionType obj = new XMLActionType();
			m_list_Action.add(obj);
			obj.unmarshall(readerVersion);
			continue;
	      }
	      // Elements with other names are not skipped, so the loop keeps visiting their content
	      // and would still pick up a Property, Region or Action nested inside them.
	      continue;
	    }
	}
	
	
	
	
	/**
	 * Maps each attribute of the current start tag onto a field by its full name. finalName joins
	 * prefix and local name with a colon only when both are present: prefix xsi and name type give
	 * xsi:type, while a null prefix with name Id gives Id. Names that match no field are only
	 * reported to MigrationSettingsDefinition.
	 */
	public void processAttribute(XmlReaderVersion readerVersion) throws XmlException
	{
		for(int i = 0; i < readerVersion.getXmlReader().getAttributeCount(); i++)
		{
			String prefixName = readerVersion.getXmlReader().getAttributePrefix(i);
			String attName = readerVersion.getXmlReader().getAttributeName(i);
			String finalName = (prefixName != null?prefixName:"") + ((prefixName != null && attName != null)?":":"") + (attName != null?attName:"");
			
			MigrationSettingsDefinition.instance().manageAttribute(this, readerVersion, finalName, readerVersion.getXmlReader().getAttributeValue(i));
			if (finalName.equals("Id"))
				m_a_Id = readerVersion.getXmlReader().getAttributeValue(i);	
			else if (finalName.equals("Name"))
				m_a_Name = readerVersion.getXmlReader().getAttributeValue(i);	
			else if (finalName.equals("Description"))
				m_a_Description = readerVersion.getXmlReader().getAttributeValue(i);	
			else if (finalName.equals("Type"))
			{
				// A fresh XMLRegionType is built for each Type attribute and filled through set
				// with the raw attribute text.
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
	 * Prints this region and its subtree; the increment here and the matching decrement at the end
	 * of the method nest each child one indent level deeper.
	 */
	public void dump()
	{
		Helper.indent++;
		Helper.print("XMLRegion");
		Helper.print("Id", m_a_Id);
		Helper.print("Name", m_a_Name);
		Helper.print("Description", m_a_Description);
		Helper.print("Type", (m_a_Type != null?m_a_Type.toString():""));
		Helper.print("Visibility", (m_a_Visibility != null?m_a_Visibility.toString():""));
		Helper.print("Recursive", m_a_Recursive);
		
	      	for(int i=0;i<m_list_Property.size();i++)
				((XMLProperty)m_list_Property.get(i)).dump();
	      	for(int i=0;i<m_list_Region.size();i++)
				((XMLRegion)m_list_Region.get(i)).dump();
	      	for(int i=0;i<m_list_Action.size();i++)
				((XMLActionType)m_list_Action.get(i)).dump();
	      
		Helper.println("XMLRegion ");
		Helper.indent--;
	}
	
	/**
	 * Writes the attributes and child elements of this region.
	 * @param	xw writer
	 */
	public void marshall(XmlWriter xw) throws XmlException
	{
		// Writes only attributes and children: the caller opens and closes this region's element,
		// as the loops below do for each child. Attributes must come before any startElement.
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
		
			
	      	// Children are written grouped by kind, Property then Region then Action, whatever
	      	// order they were read in; the order within each list is kept.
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
	
	/**
	 * Returns false when the argument is null or not an XMLRegion.
	 */
	public boolean equals(Object _obj)
	{
		if(!(_obj instanceof XMLRegion))
			return false;
		XMLRegion obj = ((XMLRegion)_obj);
		// Null-safe field test: the first condition fails when both fields are the same reference,
		// both null included; otherwise this field must be non-null and equal. With this field
		// null and the other "a", the method returns false.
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
		// Lists must have the same sizes and are then compared by index.
		if(this.m_list_Property.size() != obj.m_list_Property.size() || this.m_list_Region.size() != obj.m_list_Region.size() || this.m_list_Action.size() != obj.m_list_Action.size())
			return false;
		// Children are compared with their own equals, so the same children in another order make
		// two regions unequal.
		for(int i=0;i<this.m_list_Property.size();i++)
			if(!this.m_list_Property.get(i).equals(obj.m_list_Property.get(i)))
				return false;
		for(int i=0;i<this.m_list_Region.size();i++)
			if(!this.m_list_Region.get(i).equals(obj.m_list_Region.get(i)))
				return false;
		for(int i=0;i<this.m_list_Action.size();i++)
			if(!this.m_list_Action.get(i).equals(obj.m_list_Action.get(i)))
				return false;
		
		
		return true;
	}

}
