/*
 * Holds the Id of a data container reference as a RefObject, and reads, writes and prints it.
 * unmarshall takes the Id from the current start tag and then skips all nested content, so no
 * child of the element is stored.
 */
package com.torvevia.visualization.feed.generated;

import com.torvevia.visualization.common.internal.XmlReaderVersion;
import com.torvevia.visualization.feed.MigrationDataFeeds;
import com.torvevia.visualization.util.xml.Helper;
import com.torvevia.visualization.util.xml.RefObject;
import com.torvevia.visualization.util.xml.XmlEventType;
import com.torvevia.visualization.util.xml.XmlException;
import com.torvevia.visualization.util.xml.XmlWriter;

public class XMLDataContainerRef {
	// attributes declaration
        public RefObject m_a_Id = new RefObject();
	
    public void unmarshall(XmlReaderVersion in) throws XmlException {
		processAttribute(in) ;
		// skip everything up to the closing tag of this element
		for(in.getXmlReader().next(); !(in.getXmlReader().getEventType() == XmlEventType.END_DOCUMENT || in.getXmlReader().getEventType() == XmlEventType.END_ELEMENT &&  in.getXmlReader().getName() != null && (in.getXmlReader().getName().equals("DataContainerRef") || (in.getXmlReader().getName().equals("DataContainerRefId")))); in.getXmlReader().next()) {
		}
    }

	
	public void processAttribute(XmlReaderVersion in) throws XmlException {
		for(int i =0; i < in.getXmlReader().getAttributeCount() ; i++){
			String namespace = in.getXmlReader().getAttributePrefix(i);                  
			String localName = in.getXmlReader().getAttributeName(i); 
			String attributeId= (namespace != null? namespace :"") + ((namespace != null && localName != null)?":":"") + (localName != null? localName :"");

                         MigrationDataFeeds.instance().manageAttribute(this,in,attributeId, in.getXmlReader().getAttributeValue(i));
			// Only the id field of the RefObject is set; the RefObject itself is created once with
			// the instance.
			if(attributeId.equals("Id")) 
				m_a_Id.id=in.getXmlReader().getAttributeValue(i);
		}
	}

	/**
	 * The RefObject is printed through Helper.print, inside a block that is indented one level
	 * deeper.
	 */
	public void dump() {
		Helper.indent++;
		Helper.print("XMLDataContainerRef");
		Helper.print("Id", m_a_Id);
		Helper.println("XMLDataContainerRef ");
		Helper.indent--;
	}	

	public void marshall(XmlWriter out) throws XmlException {
		out.attribute(null ,"Id", m_a_Id.id);
	}

	public boolean equals(Object o) {
		XMLDataContainerRef inst = (XMLDataContainerRef) o;
		if( (m_a_Id != inst.m_a_Id)) return false;
		
		return true;
	}
}
