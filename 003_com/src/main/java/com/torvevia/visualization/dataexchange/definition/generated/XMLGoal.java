package com.torvevia.visualization.dataexchange.definition.generated;

import com.torvevia.visualization.common.internal.XmlReaderVersion;
import com.torvevia.visualization.dataexchange.definition.Migrationdataexchangedef;
import com.torvevia.visualization.util.xml.Helper;
import com.torvevia.visualization.util.xml.XmlEventType;
import com.torvevia.visualization.util.xml.XmlException;
import com.torvevia.visualization.util.xml.XmlWriter;

// XMLGoal inherits from XMLGraphDataInfo
public class XMLGoal extends XMLGraphDataInfo {
	/**
	 * Starts at 0.0 when the value attribute is absent, unlike the -1 default of the integer
	 * fields.
	 */
	public double 	m_a_value;	

	// Constructor
	public XMLGoal() {
		m_a_type = -1;
		m_a_visible = false;
		
	}
	
	// unmarshall method
	public void unmarshall(XmlReaderVersion xmlReader) throws XmlException {
		// process the attributes of the node
		processAttribute(xmlReader);
		//  is it the end of the node?
		while (!(xmlReader.getXmlReader().next() == XmlEventType.END_DOCUMENT
		        || (xmlReader.getXmlReader().getEventType() == XmlEventType.END_ELEMENT && (xmlReader.getXmlReader().getName() != null) && xmlReader
		                .getXmlReader().getName().equals("Goal"))
		        || (xmlReader.getXmlReader().getEventType() == XmlEventType.END_ELEMENT && (xmlReader.getXmlReader().getName() != null) && xmlReader
		                .getXmlReader().getName().equals("GraphDataInfo"))
		        || (xmlReader.getXmlReader().getEventType() == XmlEventType.END_ELEMENT && (xmlReader.getXmlReader().getName() != null) && xmlReader
		                .getXmlReader().getName().equals("graphDataInfo")))) {
			//  get the name of the node
			String sNode = xmlReader.getXmlReader().getName();
			// manage Node specific message
			XMLGoal currentStructure = this;	
			// The migration hook runs before dispatch, so it sees child elements that match
			// neither branch below.
			Migrationdataexchangedef.instance().manageNode(currentStructure,  xmlReader,  sNode);	
						
			// is it a node name dataContainerRef
			if(sNode != null && sNode.equals("dataContainerRef")){
				// unmarshall node with the specified class
				XMLDataContainerRef obj = new XMLDataContainerRef();
				// The child goes into the list before it is read, so a read failure leaves a
				// partial entry.
				m_list_dataContainerRef.add(obj);
				obj.unmarshall(xmlReader);
			}
			else if (sNode != null && sNode.equals("clientInfoHolder")) {
					// unmarshall node with the specified class
					m_clientInfoHolder = new XMLClientInfoHolder();
					// A second clientInfoHolder element replaces the first; only the last one is
					// kept.
					m_clientInfoHolder.unmarshall(xmlReader);
			
			}
		}
	}

	// process the attributes of the node
	public void processAttribute(XmlReaderVersion xmlReader) throws XmlException {
		for (int i = 0; i < xmlReader.getXmlReader().getAttributeCount(); i++) {
			String prefixName = xmlReader.getXmlReader().getAttributePrefix(i);
			String attName = xmlReader.getXmlReader().getAttributeName(i);
			String finalName = (prefixName != null ? prefixName : "") + ((prefixName != null && attName != null) ? ":" : "") + ((attName != null) ? attName : "");		
			
			// manage attribute specific message
			XMLGoal currentStructure = this;	
			Migrationdataexchangedef.instance().manageAttribute(currentStructure,  xmlReader,  finalName,  xmlReader.getXmlReader().getAttributeValue(i));	
			
						
			// attribute value
			if (finalName.equals("value")) {
				// "INF" is mapped by hand to positive infinity; other text goes through Double
				// parsing, which throws on non-numeric input.
				m_a_value = (xmlReader.getXmlReader().getAttributeValue(i).equals("INF")) ? Double.POSITIVE_INFINITY : new Double(xmlReader.getXmlReader().getAttributeValue(i)).doubleValue();
	
			} else			
			// attribute title
			if (finalName.equals("title")) {
				m_a_title = xmlReader.getXmlReader().getAttributeValue(i);
	
			} else			
			// attribute type
			if (finalName.equals("type")) {
				m_a_type = new Integer(xmlReader.getXmlReader().getAttributeValue(i)).intValue();
	
			} else			
			// attribute visible
			if (finalName.equals("visible")) {
				m_a_visible = new Boolean(xmlReader.getXmlReader().getAttributeValue(i)).booleanValue();
			}
		}
	}

	// dump method 
	public void dump() {
		Helper.indent++;
		Helper.print("XMLGoal");

		// attribute value
		Helper.print("value",m_a_value);
		

		// attribute title
		Helper.print("title",m_a_title);
		

		// attribute type
		Helper.print("type",m_a_type);
		

		// attribute visible
		Helper.print("visible",m_a_visible);
		

		// Children are not dumped here, so the output shows only the value and the inherited
		// attributes.
		Helper.println("XMLGoal ");
		Helper.indent--;
	}

	// marshall method
	public void marshall(XmlWriter xmlWriter) throws XmlException {

		// attribute title
		if ( m_a_title != null ) {
			xmlWriter.attribute(null, "title", m_a_title);
		}
		// attribute type
		xmlWriter.attribute(null, "type", m_a_type);
		
		// attribute visible
		xmlWriter.attribute(null, "visible", m_a_visible);
		
		//  add attribute xsi:type=...
		xmlWriter.attribute("http://www.w3.org/2001/XMLSchema-instance", "type", "Goal");
		
		// m_a_value is double so we just do not test nullity
		// attribute value
		xmlWriter.attribute(null, "value", m_a_value);
		
		// marshall list m_list_dataContainerRef
		for (int i =0; i < m_list_dataContainerRef.size(); i++)
		{	

			//  Add XML node for dataContainerRef
			xmlWriter.startElement("dataContainerRef");
			((XMLDataContainerRef) m_list_dataContainerRef.get(i)).marshall(xmlWriter);
			xmlWriter.endElement("dataContainerRef");	
		}

		// marshall object m_clientInfoHolder of kind ClientInfoHolder
		if(m_clientInfoHolder != null){
			xmlWriter.startElement("clientInfoHolder");
			m_clientInfoHolder.marshall(xmlWriter);
			xmlWriter.endElement("clientInfoHolder");
		}
	}
	
	// equals method
		public boolean equals(Object other) {
			// Any other type, or null, is unequal.
			if (!(other instanceof XMLGoal)) return false;
			XMLGoal obj = (XMLGoal) other;

			if ((m_a_title != obj.m_a_title) && (m_a_title == null || !m_a_title.equals(obj.m_a_title))) {
				return false;
			}	
			if (m_a_type != obj.m_a_type) {
				return false;
			}	
			if (m_a_visible != obj.m_a_visible) {
				return false;
			}	
			// Compares doubles with !=, so two NaN values count as unequal while infinities
			// compare equal.
			if (m_a_value != obj.m_a_value) {
				return false;
			}	
			
			return true;
		}

}
