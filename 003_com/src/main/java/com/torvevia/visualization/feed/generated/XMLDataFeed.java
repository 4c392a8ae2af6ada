/*
 * Top-level reader and writer for a data feed document: a DataFeed element that holds Feed
 * children, which XMLFeed reads recursively. unmarshall expects the reader on the DataFeed start
 * tag. It copies four attributes, then hands each Feed start tag to a new XMLFeed until the
 * DataFeed end tag or the end of the document. The MigrationDataFeeds singleton sees every event
 * and attribute before the built-in handling. marshall emits attributes and Feed children into a
 * DataFeed tag that the caller must already have opened.
 */
package com.torvevia.visualization.feed.generated;

import com.torvevia.visualization.common.internal.XmlReaderVersion;
import com.torvevia.visualization.feed.MigrationDataFeeds;
import com.torvevia.visualization.util.xml.Helper;
import com.torvevia.visualization.util.xml.XmlEventType;
import com.torvevia.visualization.util.xml.XmlException;
import com.torvevia.visualization.util.xml.XmlWriter;

import java.util.ArrayList;

public class XMLDataFeed {

	// attributes declaration
	public String m_a_schemaLocation;
	public String m_a_version;
	public String m_a_Id;
	public String m_a_DefId;


	// elements declaration
	public ArrayList m_list_Feed = new ArrayList();

	
	public void unmarshall(XmlReaderVersion in) throws XmlException {
		processAttribute(in) ;
		// Only Feed starts a child object; events of any other element pass through after
		// manageNode and are not stored here.
		for(in.getXmlReader().next(); !(in.getXmlReader().getEventType() == XmlEventType.END_DOCUMENT || in.getXmlReader().getEventType() == XmlEventType.END_ELEMENT &&  in.getXmlReader().getName() != null && (in.getXmlReader().getName().equals("DataFeed"))); in.getXmlReader().next()) {
			String nodeId = in.getXmlReader().getName();
			MigrationDataFeeds.instance().manageNode(this,in,nodeId) ;
			if("Feed".equals(nodeId))    {
				XMLFeed elem = new XMLFeed();
				this.m_list_Feed.add(elem);
				elem.unmarshall(in);
			}
		}
    }

	public void processAttribute(XmlReaderVersion in) throws XmlException {
		for(int i =0; i < in.getXmlReader().getAttributeCount() ; i++){
			String namespace = in.getXmlReader().getAttributePrefix(i);                  
			String localName = in.getXmlReader().getAttributeName(i); 
			String attributeId= (namespace != null? namespace :"") + ((namespace != null && localName != null)?":":"") + (localName != null? localName :"");

                         MigrationDataFeeds.instance().manageAttribute(this,in,attributeId, in.getXmlReader().getAttributeValue(i));
			// The match is on the literal prefix, so this field is filled only when the document
			// uses the xsi prefix.
			if(attributeId.equals("xsi:schemaLocation")) 
				m_a_schemaLocation=in.getXmlReader().getAttributeValue(i);
			else if(attributeId.equals("version")) 
				m_a_version=in.getXmlReader().getAttributeValue(i);
			else if(attributeId.equals("Id")) 
				m_a_Id=in.getXmlReader().getAttributeValue(i);
			else if(attributeId.equals("DefId")) 
				m_a_DefId=in.getXmlReader().getAttributeValue(i);
		}
	}

	public void dump() {
		// Nested Feed dumps print one level deeper because Helper.indent stays raised until the
		// end of this method.
		Helper.indent++;
		Helper.print("XMLDataFeed");
		Helper.print("schemaLocation", m_a_schemaLocation);
		Helper.print("version", m_a_version);
		Helper.print("Id", m_a_Id);
		Helper.print("DefId", m_a_DefId);
		for(int i=0;i<this.m_list_Feed.size();i++) {
			((XMLFeed)this.m_list_Feed.get(i)).dump();
		}
		Helper.println("XMLDataFeed ");
		Helper.indent--;
	}	

	public void marshall(XmlWriter out) throws XmlException {
		if (m_a_schemaLocation != null)
			out.attribute("http://www.w3.org/2001/XMLSchema-instance" ,"schemaLocation", m_a_schemaLocation);
		if (m_a_version != null)
			out.attribute(null ,"version", m_a_version);
		if (m_a_Id != null)
			out.attribute(null ,"Id", m_a_Id);
		if (m_a_DefId != null)
			out.attribute(null ,"DefId", m_a_DefId);
		
		// Each Feed gets its start and end tag here because XMLFeed.marshall writes only its
		// attributes and children.
		for (int i = 0; i<this.m_list_Feed.size(); i++) {
			out.startElement("Feed");
			((XMLFeed)this.m_list_Feed.get(i)).marshall(out);
			out.endElement("Feed");
		}
	}	

	/**
	 * Same contract as the other generated equals: cast without type check, and lists must have
	 * equal sizes and equal elements in order.
	 */
	public boolean equals(Object o) {
		XMLDataFeed inst = (XMLDataFeed) o;
		if((m_a_schemaLocation != inst.m_a_schemaLocation) && (m_a_schemaLocation == null || !m_a_schemaLocation.equals(inst.m_a_schemaLocation))) return false;
		if((m_a_version != inst.m_a_version) && (m_a_version == null || !m_a_version.equals(inst.m_a_version))) return false;
		if((m_a_Id != inst.m_a_Id) && (m_a_Id == null || !m_a_Id.equals(inst.m_a_Id))) return false;
		if((m_a_DefId != inst.m_a_DefId) && (m_a_DefId == null || !m_a_DefId.equals(inst.m_a_DefId))) return false;

		if (this.m_list_Feed.size() != inst.m_list_Feed.size()) return false;
		for(int i = 0; i < this.m_list_Feed.size(); i++)
			if(!this.m_list_Feed.get(i).equals(inst.m_list_Feed.get(i))) return false;
		return true;
	}
}
