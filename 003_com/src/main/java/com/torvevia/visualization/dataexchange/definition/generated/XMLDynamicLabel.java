package com.torvevia.visualization.dataexchange.definition.generated;

import com.torvevia.visualization.common.internal.XmlReaderVersion;
import com.torvevia.visualization.dataexchange.definition.Migrationdataexchangedef;
import com.torvevia.visualization.util.xml.Helper;
import com.torvevia.visualization.util.xml.XmlEventType;
import com.torvevia.visualization.util.xml.XmlException;
import com.torvevia.visualization.util.xml.XmlWriter;

// XMLDynamicLabel inherits from XMLGraphDataInfo
public class XMLDynamicLabel extends XMLGraphDataInfo {

	// Constructor
	public XMLDynamicLabel() {
		// Resets the inherited defaults so a fresh label reads as type -1 and not visible until
		// attributes say otherwise.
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
		                .getXmlReader().getName().equals("DynamicLabel"))
		        || (xmlReader.getXmlReader().getEventType() == XmlEventType.END_ELEMENT && (xmlReader.getXmlReader().getName() != null) && xmlReader
		                .getXmlReader().getName().equals("GraphDataInfo"))
		        || (xmlReader.getXmlReader().getEventType() == XmlEventType.END_ELEMENT && (xmlReader.getXmlReader().getName() != null) && xmlReader
		                .getXmlReader().getName().equals("graphDataInfo")))) {
			//  get the name of the node
			String sNode = xmlReader.getXmlReader().getName();
			// manage Node specific message
			XMLDynamicLabel currentStructure = this;	
			// Every event inside the element, not only start tags, is passed to the migration hook
			// before dispatch, so it can act on the node as this label.
			Migrationdataexchangedef.instance().manageNode(currentStructure,  xmlReader,  sNode);	
						
			// is it a node name dataContainerRef
			if(sNode != null && sNode.equals("dataContainerRef")){
				// unmarshall node with the specified class
				XMLDataContainerRef obj = new XMLDataContainerRef();
				// The child is added before it is read, so if its unmarshall throws, a partly
				// filled entry stays in the list.
				m_list_dataContainerRef.add(obj);
				// Reading the child advances the shared reader past its end tag, so the loop here
				// resumes after it.
				obj.unmarshall(xmlReader);
			}
			else if (sNode != null && sNode.equals("clientInfoHolder")) {
					// unmarshall node with the specified class
					m_clientInfoHolder = new XMLClientInfoHolder();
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
			XMLDynamicLabel currentStructure = this;	
			Migrationdataexchangedef.instance().manageAttribute(currentStructure,  xmlReader,  finalName,  xmlReader.getXmlReader().getAttributeValue(i));	
			
						
			// attribute title
			if (finalName.equals("title")) {
				m_a_title = xmlReader.getXmlReader().getAttributeValue(i);
	
			} else			
			// attribute type
			if (finalName.equals("type")) {
				// A non-numeric value throws NumberFormatException; an absent attribute keeps the
				// -1 default.
				m_a_type = new Integer(xmlReader.getXmlReader().getAttributeValue(i)).intValue();
	
			} else			
			// attribute visible
			if (finalName.equals("visible")) {
				// Any text other than "true" in any case gives false, so a malformed value
				// silently hides the label.
				m_a_visible = new Boolean(xmlReader.getXmlReader().getAttributeValue(i)).booleanValue();
			}
		}
	}

	// dump method 
	public void dump() {
		Helper.indent++;
		Helper.print("XMLDynamicLabel");

		// attribute title
		Helper.print("title",m_a_title);
		

		// attribute type
		Helper.print("type",m_a_type);
		

		// attribute visible
		Helper.print("visible",m_a_visible);
		

		// Children are not dumped here, unlike the parent class, so only the three attributes
		// appear.
		Helper.println("XMLDynamicLabel ");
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
		xmlWriter.attribute("http://www.w3.org/2001/XMLSchema-instance", "type", "DynamicLabel");
		// marshall list m_list_dataContainerRef
		for (int i =0; i < m_list_dataContainerRef.size(); i++)
		{	

			//  Add XML node for dataContainerRef
			xmlWriter.startElement("dataContainerRef");
			((XMLDataContainerRef) m_list_dataContainerRef.get(i)).marshall(xmlWriter);
			// Each list entry gets its own element, written in list order, which the reader
			// appends back in the same order.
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
		public boolean equals(Object obj1) {
			// Any other type, or null, is unequal; child lists and the client info holder are not
			// compared.
			if (!(obj1 instanceof XMLDynamicLabel)) return false;
			XMLDynamicLabel obj = (XMLDynamicLabel) obj1;

			// When the titles are different references and this title is null, the labels
			// differ.
			if ((m_a_title != obj.m_a_title) && (m_a_title == null || !m_a_title.equals(obj.m_a_title))) {
				return false;
			}	
			if (m_a_type != obj.m_a_type) {
				return false;
			}	
			if (m_a_visible != obj.m_a_visible) {
				return false;
			}	
			
			return true;
		}

}
