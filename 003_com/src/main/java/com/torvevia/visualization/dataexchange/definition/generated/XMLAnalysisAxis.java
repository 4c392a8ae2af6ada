/*
 * Holds the children of an analysis axis element as two ordered lists and converts them between
 * XML events and objects. unmarshall reads the attributes first. It then walks reader events until
 * the closing tag and creates and fills a child object for each dimensionLabelsRef or
 * groupingDimension tag. marshall writes the lists back in that order, dump prints them using
 * shared indentation, and equals compares them by position. The element's own start and end tags
 * are left to the caller, both when reading and when writing.
 */
package com.torvevia.visualization.dataexchange.definition.generated;

import com.torvevia.visualization.common.internal.XmlReaderVersion;
import com.torvevia.visualization.dataexchange.definition.Migrationdataexchangedef;
import com.torvevia.visualization.util.xml.Helper;
import com.torvevia.visualization.util.xml.XmlEventType;
import com.torvevia.visualization.util.xml.XmlException;
import com.torvevia.visualization.util.xml.XmlWriter;

import java.util.ArrayList;

/**
 * Generated class.
 */
public class XMLAnalysisAxis {
	/**
	 * Raw list of XMLDimensionLabelsRef entries in document order; dump and marshall cast each
	 * element back to that type.
	 */
	public ArrayList m_list_dimensionLabelsRef;
	/**
	 * Raw list of XMLGroupingDimension entries in document order, cast back to that type when
	 * dumped or written.
	 */
	public ArrayList m_list_groupingDimension;

	/**
	 * Constructor
	 */
	public XMLAnalysisAxis() {
		m_list_dimensionLabelsRef = new ArrayList();
		m_list_groupingDimension = new ArrayList();
	}

	/**
	 * Unmarshall the object.
	 * @param readerVersion: the reader
	 */
	public void unmarshall(XmlReaderVersion readerVersion) throws XmlException {
		processAttribute(readerVersion);
		// Stops at the end of the document or at an end tag named AnalysisAxis or analysisAxis;
		// every other event falls through to the name checks below.
		while(readerVersion.getXmlReader().next() != XmlEventType.END_DOCUMENT && 
			  ((readerVersion.getXmlReader().getEventType() != XmlEventType.END_ELEMENT || readerVersion.getXmlReader().getName() == null || !readerVersion.getXmlReader().getName().equals("AnalysisAxis")) && (readerVersion.getXmlReader().getEventType() != XmlEventType.END_ELEMENT || readerVersion.getXmlReader().getName() == null || !readerVersion.getXmlReader().getName().equals("analysisAxis")))){
			String sNode = readerVersion.getXmlReader().getName();
			
			// Every event, not only start tags, is offered to the migration handler before the
			// local name checks run.
			Migrationdataexchangedef.instance().manageNode(this, readerVersion, sNode);
			
			if (sNode.equals("dimensionLabelsRef")) {
				XMLDimensionLabelsRef obj = new XMLDimensionLabelsRef();
				m_list_dimensionLabelsRef.add(obj);
				// The child is added to the list before it reads itself; its own unmarshall
				// consumes events up to its closing tag, so this loop resumes after that child.
				obj.unmarshall(readerVersion);
			} else if (sNode.equals("groupingDimension")) {
				XMLGroupingDimension obj = new XMLGroupingDimension();
				m_list_groupingDimension.add(obj);
				obj.unmarshall(readerVersion);
			}
		}
	}

	/**
	 * Builds a prefix:name string for each attribute and passes it with its value to the migration
	 * handler. For example, prefix xsi with name type gives xsi:type, and a null prefix with name
	 * type gives just type. This class keeps no attribute fields of its own.
	 */
	public void processAttribute(XmlReaderVersion readerVersion) throws XmlException {
		for(int i = 0; i< readerVersion.getXmlReader().getAttributeCount(); ++i) {
			String prefixName = readerVersion.getXmlReader().getAttributePrefix(i);
			String attName = readerVersion.getXmlReader().getAttributeName(i);
			String finalName = (prefixName != null ? prefixName : "") + ((prefixName == null || attName == null) ? "" : ":") + (attName != null ? attName : "" );
			
			Migrationdataexchangedef.instance().manageAttribute(this, readerVersion, finalName, readerVersion.getXmlReader().getAttributeValue(i));
		}
	}

	/**
	 * Dump the object.
	 */
	public void dump() {
		// Helper.indent is static and shared, so it is raised here and lowered at the end, and
		// nested child dumps print one level deeper.
		Helper.indent++;
		Helper.print("XMLAnalysisAxis");
		for (int i = 0; i < m_list_dimensionLabelsRef.size(); ++i) {
			XMLDimensionLabelsRef obj = (XMLDimensionLabelsRef)m_list_dimensionLabelsRef.get(i);
			obj.dump();
		}
		for (int i = 0; i < m_list_groupingDimension.size(); ++i) {
			XMLGroupingDimension obj = (XMLGroupingDimension)m_list_groupingDimension.get(i);
			obj.dump();
		}
		Helper.println("XMLAnalysisAxis ");
		Helper.indent--;
	}

	/**
	 * Marshall the object to a xml writer. Except for the start/end element for this object.
	 * @param xw: the xw
	 */
	public void marshall(XmlWriter xw) throws XmlException {
		// Each child is wrapped in its own start and end tag here, because a child's marshall
		// writes only its content. All dimensionLabelsRef entries are written before all
		// groupingDimension entries.
		for (int i = 0; i < m_list_dimensionLabelsRef.size(); ++i) {
			xw.startElement("dimensionLabelsRef");
			XMLDimensionLabelsRef obj = (XMLDimensionLabelsRef)m_list_dimensionLabelsRef.get(i);
			obj.marshall(xw);
			xw.endElement("dimensionLabelsRef");
		}
		for (int i = 0; i < m_list_groupingDimension.size(); ++i) {
			xw.startElement("groupingDimension");
			XMLGroupingDimension obj = (XMLGroupingDimension)m_list_groupingDimension.get(i);
			obj.marshall(xw);
			xw.endElement("groupingDimension");
		}
	}

	/**
	 * Equals comparison operator.
	 * @param o: the object to compare with
	 * @return: return true if the objects are equal
	 */
	public boolean equals(Object o) {
		// Any object not of this class is unequal.
		if (!(o instanceof XMLAnalysisAxis)) return false;
		XMLAnalysisAxis obj = (XMLAnalysisAxis)o;

		// Lists of different lengths are unequal; otherwise elements are compared by index.
		if (m_list_dimensionLabelsRef.size() != obj.m_list_dimensionLabelsRef.size()) return false;
		if (m_list_groupingDimension.size() != obj.m_list_groupingDimension.size()) return false;
		for (int i = 0; i < m_list_dimensionLabelsRef.size(); ++i) {
			if (! m_list_dimensionLabelsRef.get(i).equals(obj.m_list_dimensionLabelsRef.get(i))) return false;
		}
		for (int i = 0; i < m_list_groupingDimension.size(); ++i) {
			if (! m_list_groupingDimension.get(i).equals(obj.m_list_groupingDimension.get(i))) return false;
		}
		return true;
	}
}
