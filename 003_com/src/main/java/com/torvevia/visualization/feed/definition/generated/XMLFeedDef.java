/*
 * Reads, writes, prints and compares one FeedDef element of a feed definition document, whose
 * children are DataContainerDef elements and further FeedDef elements nested to any depth.
 * unmarshall expects the reader on the FeedDef start tag. It copies that tag's attributes into the
 * m_a_ fields, then walks events until the matching end tag, handing each child start tag to a new
 * XMLDataContainerDef or XMLFeedDef that reads its own subtree. The MigrationDataFeedsDefinition
 * singleton receives every event and attribute first. marshall writes only attributes and
 * children, so the caller opens and closes the FeedDef tag, as this class does for its own
 * children.
 */
package com.torvevia.visualization.feed.definition.generated;

import com.torvevia.visualization.common.internal.XmlReaderVersion;
import com.torvevia.visualization.feed.definition.MigrationDataFeedsDefinition;
import com.torvevia.visualization.util.xml.Helper;
import com.torvevia.visualization.util.xml.XmlEventType;
import com.torvevia.visualization.util.xml.XmlException;
import com.torvevia.visualization.util.xml.XmlWriter;

import java.util.ArrayList;

public class XMLFeedDef {
	// attributes declaration
	public String m_a_Id;
	public String m_a_Name;
	public String m_a_DesignViewPlacementID;
	/**
	 * When the min or max attribute is absent, the field keeps 0.0, and marshall still writes both
	 * values.
	 */
	public double m_a_min;
	public double m_a_max;
	public String m_a_Description;
	

	// elements declaration
	public ArrayList m_list_DataContainerDef = new ArrayList();
	public ArrayList m_list_FeedDef = new ArrayList();
	
    public void unmarshall(XmlReaderVersion in) throws XmlException {
		processAttribute(in) ;
		// The loop stops at END_DOCUMENT or at an end tag named FeedDef. A nested FeedDef's
		// unmarshall reads up to its own end tag, so this loop never sees that tag and keeps
		// going; without the recursion, the first inner end tag would also end the parent.
		for(in.getXmlReader().next(); !(in.getXmlReader().getEventType() == XmlEventType.END_DOCUMENT || in.getXmlReader().getEventType() == XmlEventType.END_ELEMENT &&  in.getXmlReader().getName() != null && (in.getXmlReader().getName().equals("FeedDef"))); in.getXmlReader().next()) {
			String nodeId = in.getXmlReader().getName();
			// This is called for every event, including text and end tags, before any child object
			// is built.
			MigrationDataFeedsDefinition.instance().manageNode(this,in,nodeId) ;
			// nodeId may be null for events with no name; such events match no element here.
			if("DataContainerDef".equals(nodeId))    {
				XMLDataContainerDef elem =  new XMLDataContainerDef();
				this.m_list_DataContainerDef.add(elem);
				elem.unmarshall(in);
			}
			else if("FeedDef".equals(nodeId))    {
				XMLFeedDef elem =  new XMLFeedDef();
				this.m_list_FeedDef.add(elem);
				elem.unmarshall(in);
			}
		}
    }
	
	public void processAttribute(XmlReaderVersion in) throws XmlException {
		for(int i =0; i < in.getXmlReader().getAttributeCount() ; i++){
			String namespace = in.getXmlReader().getAttributePrefix(i);                  
			String localName = in.getXmlReader().getAttributeName(i); 
			// Prefix and name are joined with a colon, so prefix xsi and name type give xsi:type;
			// an unprefixed attribute matches a bare name such as Id only when the reader reports
			// its prefix as null.
			String attributeId= (namespace != null? namespace :"") + ((namespace != null && localName != null)?":":"") + (localName != null? localName :"");

                         MigrationDataFeedsDefinition.instance().manageAttribute(this,in,attributeId, in.getXmlReader().getAttributeValue(i));
			if(attributeId.equals("Id")) 
				m_a_Id=in.getXmlReader().getAttributeValue(i);
			else if(attributeId.equals("Name")) 
				m_a_Name=in.getXmlReader().getAttributeValue(i);
			else if(attributeId.equals("DesignViewPlacementID")) 
				m_a_DesignViewPlacementID=in.getXmlReader().getAttributeValue(i);
			else if(attributeId.equals("min")) 
				m_a_min=in.getXmlReader().getAttributeValue(i).equals("INF")?Double.POSITIVE_INFINITY:in.getXmlReader().getAttributeValue(i).equals("-INF")?Double.NEGATIVE_INFINITY:new Double(in.getXmlReader().getAttributeValue(i)).doubleValue();
			else if(attributeId.equals("max")) 
				m_a_max=in.getXmlReader().getAttributeValue(i).equals("INF")?Double.POSITIVE_INFINITY:in.getXmlReader().getAttributeValue(i).equals("-INF")?Double.NEGATIVE_INFINITY:new Double(in.getXmlReader().getAttributeValue(i)).doubleValue();
			else if(attributeId.equals("Description")) 
				m_a_Description=in.getXmlReader().getAttributeValue(i);
		}
	}

	public void dump() {
		// Helper.indent is shared static state; raising it here and lowering it at the end makes
		// nested dumps print one level deeper.
		Helper.indent++;
		Helper.print("XMLFeedDef");
		Helper.print("Id", m_a_Id);
		Helper.print("Name", m_a_Name);
		Helper.print("DesignViewPlacementID", m_a_DesignViewPlacementID);
		Helper.print("min", m_a_min);
		Helper.print("max", m_a_max);
		Helper.print("Description", m_a_Description);
		for(int i=0;i<this.m_list_DataContainerDef.size();i++) {
			((XMLDataContainerDef)this.m_list_DataContainerDef.get(i)).dump();
		}
		for(int i=0;i<this.m_list_FeedDef.size();i++) {
			((XMLFeedDef)this.m_list_FeedDef.get(i)).dump();
		}
		Helper.println("XMLFeedDef ");
		Helper.indent--;
	}	

	public void marshall(XmlWriter out) throws XmlException {
		if (m_a_Id != null)
			out.attribute(null ,"Id", m_a_Id);
		if (m_a_Name != null)
			out.attribute(null ,"Name", m_a_Name);
		if (m_a_DesignViewPlacementID != null)
			out.attribute(null ,"DesignViewPlacementID", m_a_DesignViewPlacementID);
		out.attribute(null ,"min", m_a_min);
		out.attribute(null ,"max", m_a_max);
		if (m_a_Description != null)
			out.attribute(null ,"Description", m_a_Description);
		
		// All DataContainerDef children are written before all FeedDef children, so input that
		// interleaved them is written back regrouped.
		for (int i = 0; i<this.m_list_DataContainerDef.size(); i++) {
			out.startElement("DataContainerDef");
			((XMLDataContainerDef)this.m_list_DataContainerDef.get(i)).marshall(out);
			out.endElement("DataContainerDef");
		}
		for (int i = 0; i<this.m_list_FeedDef.size(); i++) {
			out.startElement("FeedDef");
			((XMLFeedDef)this.m_list_FeedDef.get(i)).marshall(out);
			out.endElement("FeedDef");
		}
	}
	
	public boolean equals(Object o) {
		XMLFeedDef inst = (XMLFeedDef) o;
		// Each string check passes when both references are the same, including both null;
		// otherwise a null on this side or unequal text fails.
		if( (m_a_Id != inst.m_a_Id) && (m_a_Id == null || !m_a_Id.equals(inst.m_a_Id))) return false;
		if( (m_a_Name != inst.m_a_Name) && (m_a_Name == null || !m_a_Name.equals(inst.m_a_Name))) return false;
		if( (m_a_DesignViewPlacementID != inst.m_a_DesignViewPlacementID) && (m_a_DesignViewPlacementID == null || !m_a_DesignViewPlacementID.equals(inst.m_a_DesignViewPlacementID))) return false;
		// Doubles are compared with !=, so a NaN min or max never matches, while 0.0 and -0.0 do.
		if((m_a_min != inst.m_a_min)) return false;
		if((m_a_max != inst.m_a_max)) return false;
		if( (m_a_Description != inst.m_a_Description) && (m_a_Description == null || !m_a_Description.equals(inst.m_a_Description))) return false;

		// Lists of different sizes are unequal; otherwise entries are compared in order.
		if (this.m_list_DataContainerDef.size() != inst.m_list_DataContainerDef.size()) return false;
		if (this.m_list_FeedDef.size() != inst.m_list_FeedDef.size()) return false;
		for (int i = 0; i < this.m_list_DataContainerDef.size(); i++)
			if (!this.m_list_DataContainerDef.get(i).equals(inst.m_list_DataContainerDef.get(i))) return false;
		for(int i = 0; i < this.m_list_FeedDef.size(); i++)
			if(!this.m_list_FeedDef.get(i).equals(inst.m_list_FeedDef.get(i))) return false;
		
		return true;
	}
}
