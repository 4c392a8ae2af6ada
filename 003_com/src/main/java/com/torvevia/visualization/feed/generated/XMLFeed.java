/*
 * Reads, writes, prints and compares one Feed element, whose children are DataContainerRefId
 * references and further Feed elements nested to any depth. unmarshall expects the reader on the
 * Feed start tag and copies Id and DefId. It then builds an XMLDataContainerRef or XMLFeed for
 * each matching child start tag and lets that object read its subtree. The MigrationDataFeeds
 * singleton receives every event and attribute first. marshall wraps each child in its own start
 * and end tag, while the caller opens and closes the Feed tag itself.
 */
package com.torvevia.visualization.feed.generated;

import com.torvevia.visualization.common.internal.XmlReaderVersion;
import com.torvevia.visualization.feed.MigrationDataFeeds;
import com.torvevia.visualization.util.xml.Helper;
import com.torvevia.visualization.util.xml.XmlEventType;
import com.torvevia.visualization.util.xml.XmlException;
import com.torvevia.visualization.util.xml.XmlWriter;

import java.util.ArrayList;

public class XMLFeed {
	// attributes declaration
	public String m_a_Id;
	public String m_a_DefId;

	// elements declaration
	public ArrayList m_list_DataContainerRefId = new ArrayList();
	public ArrayList m_list_Feed = new ArrayList();
	
    public void unmarshall(XmlReaderVersion in) throws XmlException {
		processAttribute(in) ;
		// A nested Feed reads up to its own Feed end tag, so this loop stops only at the end tag
		// of the Feed it started on, or at END_DOCUMENT.
		for(in.getXmlReader().next(); !(in.getXmlReader().getEventType() == XmlEventType.END_DOCUMENT || in.getXmlReader().getEventType() == XmlEventType.END_ELEMENT &&  in.getXmlReader().getName() != null && (in.getXmlReader().getName().equals("Feed"))); in.getXmlReader().next()) {
			String nodeId = in.getXmlReader().getName();
			MigrationDataFeeds.instance().manageNode(this,in,nodeId) ;
			if("DataContainerRefId".equals(nodeId))    {
				// XMLDataContainerRef stops skipping at the DataContainerRefId end tag, so control
				// returns here with that child fully read.
				XMLDataContainerRef elem =  new XMLDataContainerRef();
				this.m_list_DataContainerRefId.add(elem);
				elem.unmarshall(in);
			}
			else if("Feed".equals(nodeId))    {
				XMLFeed elem =  new XMLFeed();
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
			if(attributeId.equals("Id")) 
				m_a_Id=in.getXmlReader().getAttributeValue(i);
			else if(attributeId.equals("DefId")) 
				m_a_DefId=in.getXmlReader().getAttributeValue(i);
		}
	}

	public void dump() {
		Helper.indent++;
		Helper.print("XMLFeed");
		Helper.print("Id", m_a_Id);
		Helper.print("DefId", m_a_DefId);
		for(int i=0;i<this.m_list_DataContainerRefId.size();i++) {
			((XMLDataContainerRef)this.m_list_DataContainerRefId.get(i)).dump();
		}
		for(int i=0;i<this.m_list_Feed.size();i++) {
			((XMLFeed)this.m_list_Feed.get(i)).dump();
		}
		Helper.println("XMLFeed ");
		Helper.indent--;
	}	

	public void marshall(XmlWriter out) throws XmlException {
		if (m_a_Id != null)
			out.attribute(null ,"Id", m_a_Id);
		if (m_a_DefId != null)
			out.attribute(null ,"DefId", m_a_DefId);
		
		// References are written before nested feeds, whatever their order in the source document.
		for (int i = 0; i<this.m_list_DataContainerRefId.size(); i++) {
			out.startElement("DataContainerRefId");
			((XMLDataContainerRef)this.m_list_DataContainerRefId.get(i)).marshall(out);
			out.endElement("DataContainerRefId");
		}
		for (int i = 0; i<this.m_list_Feed.size(); i++) {
			out.startElement("Feed");
			((XMLFeed)this.m_list_Feed.get(i)).marshall(out);
			out.endElement("Feed");
		}
	}
	
	/**
	 * Throws on null or other types; lists must have equal sizes and equal elements in order.
	 */
	public boolean equals(Object o) {
		XMLFeed inst = (XMLFeed) o;
		// Strings match when both are null or equal; a null on only one side fails.
		if( (m_a_Id != inst.m_a_Id) && (m_a_Id == null || !m_a_Id.equals(inst.m_a_Id))) return false;
		if( (m_a_DefId != inst.m_a_DefId) && (m_a_DefId == null || !m_a_DefId.equals(inst.m_a_DefId))) return false;

		if (this.m_list_DataContainerRefId.size() != inst.m_list_DataContainerRefId.size()) return false;
		if (this.m_list_Feed.size() != inst.m_list_Feed.size()) return false;
		for (int i = 0; i < this.m_list_DataContainerRefId.size(); i++)
			if (!this.m_list_DataContainerRefId.get(i).equals(inst.m_list_DataContainerRefId.get(i))) return false;
		for(int i = 0; i < this.m_list_Feed.size(); i++)
			if(!this.m_list_Feed.get(i).equals(inst.m_list_Feed.get(i))) return false;
		
		return true;
	}
}
