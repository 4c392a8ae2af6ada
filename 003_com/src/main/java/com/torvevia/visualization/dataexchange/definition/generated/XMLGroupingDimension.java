package com.torvevia.visualization.dataexchange.definition.generated;

import com.torvevia.visualization.common.internal.XmlReaderVersion;
import com.torvevia.visualization.dataexchange.definition.Migrationdataexchangedef;
import com.torvevia.visualization.util.xml.Helper;
import com.torvevia.visualization.util.xml.XmlEventType;
import com.torvevia.visualization.util.xml.XmlException;
import com.torvevia.visualization.util.xml.XmlWriter;

import java.util.ArrayList;

/**
 * Nests recursively: a groupingDimension element holds further groupingDimension children.
 */
public class XMLGroupingDimension {

	public  String m_a_title;
	/**
	 * The list is created in the constructor and is never null.
	 */
	public ArrayList m_list_dimensionLabelsRef;
	public ArrayList m_list_groupingDimension;
	public XMLClientInfoHolder m_clientInfoHolder = null;
	
	// Constructor
	public XMLGroupingDimension() {
		m_list_dimensionLabelsRef = new ArrayList();
		m_list_groupingDimension = new ArrayList();
		
	}
	
	// unmarshall method
	public void unmarshall(XmlReaderVersion xmlReader) throws XmlException {
		// process the attributes of the node
		processAttribute(xmlReader);
		//  is it the end of the node?
		while (!(xmlReader.getXmlReader().next() == XmlEventType.END_DOCUMENT
		        || (xmlReader.getXmlReader().getEventType() == XmlEventType.END_ELEMENT && (xmlReader.getXmlReader().getName() != null) && xmlReader
		                .getXmlReader().getName().equals("GroupingDimension"))
		        || (xmlReader.getXmlReader().getEventType() == XmlEventType.END_ELEMENT && (xmlReader.getXmlReader().getName() != null) && xmlReader
		                .getXmlReader().getName().equals("groupingDimension")))) {
			//  get the name of the node
			String sNode = xmlReader.getXmlReader().getName();
			// manage Node specific message
			XMLGroupingDimension currentStructure = this;	
			// The hook runs for every event before dispatch, including events that match no
			// branch.
			Migrationdataexchangedef.instance().manageNode(currentStructure,  xmlReader,  sNode);	
						
			// is it a node name dimensionLabelsRef
			if("dimensionLabelsRef".equals(sNode)){
				// unmarshall node with the specified class
				XMLDimensionLabelsRef obj = new XMLDimensionLabelsRef();
				// The reference is added before its read, so a read failure leaves a partial entry
				// in the list.
				m_list_dimensionLabelsRef.add(obj);
				obj.unmarshall(xmlReader);
			}
			// is it a node name groupingDimension
			else if("groupingDimension".equals(sNode)){
				// unmarshall node with the specified class
				XMLGroupingDimension obj = new XMLGroupingDimension();
				// The nested dimension reads to its own end tag; the loop condition stops at the
				// first end tag named groupingDimension, so the child must consume its own end tag
				// first.
				m_list_groupingDimension.add(obj);
				obj.unmarshall(xmlReader);
			}
			else if (sNode != null && sNode.equals("clientInfoHolder")) {
					// unmarshall node with the specified class
					m_clientInfoHolder = new XMLClientInfoHolder();
					// A repeated clientInfoHolder element replaces the earlier one.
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
			XMLGroupingDimension currentStructure = this;	
			Migrationdataexchangedef.instance().manageAttribute(currentStructure,  xmlReader,  finalName,  xmlReader.getXmlReader().getAttributeValue(i));	
			
						
			// attribute title
			if (finalName.equals("title")) {
				// Only the title attribute is stored; other attributes reach only the migration
				// hook.
				m_a_title = xmlReader.getXmlReader().getAttributeValue(i);
			}
		}
	}

	// dump method 
	public void dump() {
		Helper.indent++;
		Helper.print("XMLGroupingDimension");

		// attribute title
		Helper.print("title",m_a_title);
		
		// dump for list m_list_dimensionLabelsRef in XMLGroupingDimension
		for (int i =0; i < m_list_dimensionLabelsRef.size(); i++)
		{
			((XMLDimensionLabelsRef) m_list_dimensionLabelsRef.get(i)).dump();
		}
		// dump for list m_list_groupingDimension in XMLGroupingDimension
		for (int i =0; i < m_list_groupingDimension.size(); i++)
		{
			((XMLGroupingDimension) m_list_groupingDimension.get(i)).dump();
		}
		// dump object m_clientInfoHolder
		if(m_clientInfoHolder != null){
			m_clientInfoHolder.dump();
		}

		// Nested dimensions have already printed their own indentation and closing lines before
		// this one.
		Helper.println("XMLGroupingDimension ");
		Helper.indent--;
	}

	// marshall method
	public void marshall(XmlWriter xmlWriter) throws XmlException {

		// attribute title
		if ( m_a_title != null ) {
			xmlWriter.attribute(null, "title", m_a_title);
		}
		// marshall list m_list_dimensionLabelsRef
		for (int i =0; i < m_list_dimensionLabelsRef.size(); i++)
		{	

			//  Add XML node for dimensionLabelsRef
			xmlWriter.startElement("dimensionLabelsRef");
			((XMLDimensionLabelsRef) m_list_dimensionLabelsRef.get(i)).marshall(xmlWriter);
			// All label references are written before any nested dimension, so the output always
			// groups them in that order.
			xmlWriter.endElement("dimensionLabelsRef");	
		}
		// marshall list m_list_groupingDimension
		for (int i =0; i < m_list_groupingDimension.size(); i++)
		{	

			//  Add XML node for groupingDimension
			xmlWriter.startElement("groupingDimension");
			((XMLGroupingDimension) m_list_groupingDimension.get(i)).marshall(xmlWriter);
			// Recursion depth follows the nesting depth of the data.
			xmlWriter.endElement("groupingDimension");	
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
			// Throws ClassCastException for other types and NullPointerException for null.
			XMLGroupingDimension obj = (XMLGroupingDimension) obj1;

			// A null title matches only a null title on the other side.
			if (m_a_title == null ? obj.m_a_title != null : !m_a_title.equals(obj.m_a_title)) {
				return false;
			}	
			// Lists with a different number of entries are not equal.
			if (m_list_dimensionLabelsRef.size() != obj.m_list_dimensionLabelsRef.size()
			        || m_list_groupingDimension.size() != obj.m_list_groupingDimension.size()) {
				return false;
			}
			for (int i = 0; i < m_list_dimensionLabelsRef.size(); i++) {
				if (!m_list_dimensionLabelsRef.get(i).equals(obj.m_list_dimensionLabelsRef.get(i))) {
						return false;
				}
			}
			// Nested dimensions are compared recursively through this same method.
			for (int i = 0; i < m_list_groupingDimension.size(); i++) {
				if (!m_list_groupingDimension.get(i).equals(obj.m_list_groupingDimension.get(i))) {
						return false;
				}
			}
			// A missing client info holder matches only a missing one on the other side.
			if (m_clientInfoHolder == null ? obj.m_clientInfoHolder != null : !m_clientInfoHolder.equals(obj.m_clientInfoHolder)) {
				return false;
			}
			
			return true;
		}

}
