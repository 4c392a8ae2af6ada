package com.torvevia.visualization.dataexchange.definition.generated;

import com.torvevia.visualization.common.internal.XmlReaderVersion;
import com.torvevia.visualization.dataexchange.definition.Migrationdataexchangedef;
import com.torvevia.visualization.util.xml.Helper;
import com.torvevia.visualization.util.xml.XmlEventType;
import com.torvevia.visualization.util.xml.XmlException;
import com.torvevia.visualization.util.xml.XmlWriter;

import java.util.ArrayList;

/**
 * Base for labels and goals; subclasses read and write the same title, type, visible and child
 * elements.
 */
public class XMLGraphDataInfo {

	public  String m_a_title;
	public int 	m_a_type = -1;	
	public boolean 	m_a_visible = false;	
	public ArrayList m_list_dataContainerRef;
	/**
	 * Stays null unless a clientInfoHolder child is read or assigned, and marshall and dump skip
	 * it then.
	 */
	public XMLClientInfoHolder m_clientInfoHolder = null;
	
	// Constructor
	public XMLGraphDataInfo() {
		// The list is always created here, so readers and writers can iterate it without a null
		// check.
		m_list_dataContainerRef = new ArrayList();
		
	}
	
	// unmarshall method
	public void unmarshall(XmlReaderVersion xmlReader) throws XmlException {
		// process the attributes of the node
		processAttribute(xmlReader);
		//  is it the end of the node?
		while (!(xmlReader.getXmlReader().next() == XmlEventType.END_DOCUMENT
		        || (xmlReader.getXmlReader().getEventType() == XmlEventType.END_ELEMENT && (xmlReader.getXmlReader().getName() != null) && xmlReader
		                .getXmlReader().getName().equals("GraphDataInfo"))
		        || (xmlReader.getXmlReader().getEventType() == XmlEventType.END_ELEMENT && (xmlReader.getXmlReader().getName() != null) && xmlReader
		                .getXmlReader().getName().equals("graphDataInfo")))) {
			//  get the name of the node
			String sNode = xmlReader.getXmlReader().getName();
			// manage Node specific message
			XMLGraphDataInfo currentStructure = this;	
			// Receives every event inside the element, including text and end tags of children.
			Migrationdataexchangedef.instance().manageNode(currentStructure,  xmlReader,  sNode);	
						
			// is it a node name dataContainerRef
			if(sNode != null && sNode.equals("dataContainerRef")){
				// unmarshall node with the specified class
				XMLDataContainerRef obj = new XMLDataContainerRef();
				m_list_dataContainerRef.add(obj);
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
			// With prefix "x" and name "title" the key is "x:title", which matches none of the
			// branches below.
			String finalName = (prefixName != null ? prefixName : "") + ((prefixName != null && attName != null) ? ":" : "") + ((attName != null) ? attName : "");		
			
			// manage attribute specific message
			XMLGraphDataInfo currentStructure = this;	
			Migrationdataexchangedef.instance().manageAttribute(currentStructure,  xmlReader,  finalName,  xmlReader.getXmlReader().getAttributeValue(i));	
			
						
			// attribute title
			if (finalName.equals("title")) {
				m_a_title = xmlReader.getXmlReader().getAttributeValue(i);
	
			} else			
			// attribute type
			if (finalName.equals("type")) {
				// A non-integer value throws NumberFormatException; -1 stays when the attribute is
				// absent.
				m_a_type = new Integer(xmlReader.getXmlReader().getAttributeValue(i)).intValue();
	
			} else			
			// attribute visible
			if (finalName.equals("visible")) {
				// Only "true" in any case gives true; everything else gives false.
				m_a_visible = new Boolean(xmlReader.getXmlReader().getAttributeValue(i)).booleanValue();
			}
		}
	}

	// dump method 
	public void dump() {
		Helper.indent++;
		Helper.print("XMLGraphDataInfo");

		// attribute title
		Helper.print("title",m_a_title);
		

		// attribute type
		Helper.print("type",m_a_type);
		

		// attribute visible
		Helper.print("visible",m_a_visible);
		
		// dump for list m_list_dataContainerRef in XMLGraphDataInfo
		for (int i =0; i < m_list_dataContainerRef.size(); i++)
		{
			((XMLDataContainerRef) m_list_dataContainerRef.get(i)).dump();
		}
		// dump object m_clientInfoHolder
		if(m_clientInfoHolder != null){
			m_clientInfoHolder.dump();
		}

		// Closes the indent raised at the start; both must stay paired for nested dumps to line
		// up.
		Helper.println("XMLGraphDataInfo ");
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
		
		// marshall list m_list_dataContainerRef
		for (int i =0; i < m_list_dataContainerRef.size(); i++)
		{	

			//  Add XML node for dataContainerRef
			xmlWriter.startElement("dataContainerRef");
			((XMLDataContainerRef) m_list_dataContainerRef.get(i)).marshall(xmlWriter);
			// Children are written in list order after all attributes, since attributes must come
			// before child elements.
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
			XMLGraphDataInfo obj = (XMLGraphDataInfo) obj1;

			// A null title matches only another null title.
			if ((m_a_title != obj.m_a_title) && ((m_a_title == null) || (!m_a_title.equals(obj.m_a_title)))) {
				return false;
			}	
			if (m_a_type != obj.m_a_type) {
				return false;
			}	
			if (m_a_visible != obj.m_a_visible) {
				return false;
			}	
			// Lists of different sizes differ; otherwise the elements are compared in order.
			if (m_list_dataContainerRef.size() != obj.m_list_dataContainerRef.size()) {
				return false;
			}
			for (int i = 0; i < m_list_dataContainerRef.size(); i++) {
				if (!m_list_dataContainerRef.get(i).equals(obj.m_list_dataContainerRef.get(i))) {
						return false;
				}
			}
			// A missing client info holder matches only another missing one.
			if ((m_clientInfoHolder != obj.m_clientInfoHolder) && ((m_clientInfoHolder == null) || !m_clientInfoHolder.equals(obj.m_clientInfoHolder))) {
				return false;
			}
			
			return true;
		}

}
