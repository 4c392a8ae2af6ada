package com.torvevia.visualization.dataexchange.definition.generated;

import com.torvevia.visualization.common.internal.XmlReaderVersion;
import com.torvevia.visualization.dataexchange.definition.Migrationdataexchangedef;
import com.torvevia.visualization.util.xml.Helper;
import com.torvevia.visualization.util.xml.XmlEventType;
import com.torvevia.visualization.util.xml.XmlException;
import com.torvevia.visualization.util.xml.XmlWriter;

/**
 * Holds three integer attributes and no child elements; -1 marks an attribute that was never read.
 */
public class XMLFilterInfo {

	public int 	m_a_axis = -1;	
	public int 	m_a_start = -1;	
	public int 	m_a_end = -1;
	
	// Constructor
	public XMLFilterInfo() {
		
	}
	
	// unmarshall method
	public void unmarshall(XmlReaderVersion xmlReader) throws XmlException {
		// process the attributes of the node
		processAttribute(xmlReader);
		//  is it the end of the node?
		while (!(xmlReader.getXmlReader().next() == XmlEventType.END_DOCUMENT
		        || (xmlReader.getXmlReader().getEventType() == XmlEventType.END_ELEMENT && (xmlReader.getXmlReader().getName() != null) && xmlReader
		                .getXmlReader().getName().equals("FilterInfo"))
		        || (xmlReader.getXmlReader().getEventType() == XmlEventType.END_ELEMENT && (xmlReader.getXmlReader().getName() != null) && xmlReader
		                .getXmlReader().getName().equals("filterInfo")))) {
			// no child nodes to read, just skip to the end of the node
		}
	}

	// process the attributes of the node
	public void processAttribute(XmlReaderVersion xmlReader) throws XmlException {
		for (int i = 0; i < xmlReader.getXmlReader().getAttributeCount(); i++) {
			String prefixName = xmlReader.getXmlReader().getAttributePrefix(i);
			String attName = xmlReader.getXmlReader().getAttributeName(i);
			// Joins prefix and local name as "prefix:name"; with no prefix only the local name
			// remains, so "axis" matches only unprefixed attributes.
			String finalName = (prefixName != null ? prefixName : "") + ((prefixName != null && attName != null) ? ":" : "") + ((attName != null) ? attName : "");		
			
			// manage attribute specific message
			XMLFilterInfo currentStructure = this;	
			// The migration hook sees every attribute, including ones this class then ignores.
			Migrationdataexchangedef.instance().manageAttribute(currentStructure,  xmlReader,  finalName,  xmlReader.getXmlReader().getAttributeValue(i));	
			
						
			// attribute axis
			if (finalName.equals("axis")) {
				// A non-integer value throws NumberFormatException and stops the whole read.
				m_a_axis = new Integer(xmlReader.getXmlReader().getAttributeValue(i)).intValue();
	
			} else			
			// attribute start
			if (finalName.equals("start")) {
				m_a_start = new Integer(xmlReader.getXmlReader().getAttributeValue(i)).intValue();
	
			} else			
			// attribute end
			if (finalName.equals("end")) {
				m_a_end = new Integer(xmlReader.getXmlReader().getAttributeValue(i)).intValue();
			}
		}
	}

	// dump method 
	public void dump() {
		Helper.indent++;
		Helper.print("XMLFilterInfo");

		// attribute axis
		Helper.print("axis",m_a_axis);
		

		// attribute start
		Helper.print("start",m_a_start);
		

		// attribute end
		Helper.print("end",m_a_end);
		

		// Pairs with the indent increment above; an exception between them would leave the shared
		// indent one level deeper.
		Helper.println("XMLFilterInfo ");
		Helper.indent--;
	}

	// marshall method
	public void marshall(XmlWriter xmlWriter) throws XmlException {

		// m_a_axis is int so we just do not test nullity
		// attribute axis
		xmlWriter.attribute(null, "axis", m_a_axis);
		
		// m_a_start is int so we just do not test nullity
		// attribute start
		xmlWriter.attribute(null, "start", m_a_start);
		
		// m_a_end is int so we just do not test nullity
		// attribute end
		xmlWriter.attribute(null, "end", m_a_end);
		
	} 
	
	// equals method
		public boolean equals(Object obj1) {
			// Throws ClassCastException for other types and NullPointerException for null.
			XMLFilterInfo obj = (XMLFilterInfo) obj1;

			// m_a_axis is int so we just do not test nullity	
			if (m_a_axis != obj.m_a_axis) {
				return false;
			}	
			// m_a_start is int so we just do not test nullity	
			if (m_a_start != obj.m_a_start) {
				return false;
			}	
			// m_a_end is int so we just do not test nullity	
			if (m_a_end != obj.m_a_end) {
				return false;
			}	
			
			// Equal when all three integers match, including both still at the -1 default.
			return true;
		}

}
