/*
 * Maps a calculation element to public fields: four attributes, plus at most one clientInfoHolder
 * child and one measureValuesRef child. processAttribute copies the recognised attributes and
 * parses the three integer ones. unmarshall then reads events until the matching end tag, creating
 * a child each time its tag appears, so a later duplicate overwrites an earlier one. marshall
 * writes attributes before child elements, dump prints every field, and equals compares the fields
 * one by one.
 */
package com.torvevia.visualization.dataexchange.definition.generated;

import com.torvevia.visualization.common.internal.XmlReaderVersion;
import com.torvevia.visualization.dataexchange.definition.Migrationdataexchangedef;
import com.torvevia.visualization.util.xml.Helper;
import com.torvevia.visualization.util.xml.XmlEventType;
import com.torvevia.visualization.util.xml.XmlException;
import com.torvevia.visualization.util.xml.XmlWriter;

/**
 * Generated class.
 */
public class XMLCalculation {
	public String m_a_title;
	public int m_a_type;
	public int m_a_groupingDimensionsIndex;
	public int m_a_analysisAxisIndex;
	/**
	 * Null until a clientInfoHolder child is read; dump and marshall skip it while it is null.
	 */
	public XMLClientInfoHolder m_clientInfoHolder;
	/**
	 * Null until a measureValuesRef child is read; dump and marshall skip it while it is null.
	 */
	public XMLMeasureValuesRef m_measureValuesRef;

	/**
	 * Constructor
	 */
	public XMLCalculation() {
		// -1 stands for an attribute never read; marshall still writes it, so -1 reappears on
		// output.
		m_a_type = -1;
		m_a_groupingDimensionsIndex = -1;
		m_a_analysisAxisIndex = -1;
		m_clientInfoHolder = null;
		m_measureValuesRef = null;
	}

	/**
	 * Unmarshall the object.
	 * @param readerVersion: the reader
	 */
	public void unmarshall(XmlReaderVersion readerVersion) throws XmlException {
		processAttribute(readerVersion);
		// Ends at the end of the document or at an end tag named Calculation or calculation.
		while(readerVersion.getXmlReader().next() != XmlEventType.END_DOCUMENT && 
			  ((readerVersion.getXmlReader().getEventType() != XmlEventType.END_ELEMENT || readerVersion.getXmlReader().getName() == null || !readerVersion.getXmlReader().getName().equals("Calculation")) && (readerVersion.getXmlReader().getEventType() != XmlEventType.END_ELEMENT || readerVersion.getXmlReader().getName() == null || !readerVersion.getXmlReader().getName().equals("calculation")))){
			String sNode = readerVersion.getXmlReader().getName();
			
			// The migration handler sees each event name first; the name checks below guard
			// against a null name before comparing.
			Migrationdataexchangedef.instance().manageNode(this, readerVersion, sNode);
			
			if (sNode != null && sNode.equals("clientInfoHolder")) {
				m_clientInfoHolder = new XMLClientInfoHolder();
				m_clientInfoHolder.unmarshall(readerVersion);
			} else if (sNode != null && sNode.equals("measureValuesRef")) {
				m_measureValuesRef = new XMLMeasureValuesRef();
				m_measureValuesRef.unmarshall(readerVersion);
			}
		}
	}

	/**
	 * Each recognised name is assigned after the migration handler has seen it; unrecognised names
	 * are left to that handler alone.
	 */
	public void processAttribute(XmlReaderVersion readerVersion) throws XmlException {
		for(int i = 0; i< readerVersion.getXmlReader().getAttributeCount(); ++i) {
			String prefixName = readerVersion.getXmlReader().getAttributePrefix(i);
			String attName = readerVersion.getXmlReader().getAttributeName(i);
			String finalName = (prefixName != null ? prefixName : "") + ((prefixName == null || attName == null) ? "" : ":") + (attName != null ? attName : "" );
			
			Migrationdataexchangedef.instance().manageAttribute(this, readerVersion, finalName, readerVersion.getXmlReader().getAttributeValue(i));
			
			if (finalName.equals("title")) {
				m_a_title = readerVersion.getXmlReader().getAttributeValue(i);
			} else if (finalName.equals("type")) {
				// new Integer parses decimal text, so "3" gives 3; non-numeric text throws
				// NumberFormatException, which propagates out through unmarshall.
				m_a_type = new Integer(readerVersion.getXmlReader().getAttributeValue(i)).intValue();
			} else if (finalName.equals("groupingDimensionsIndex")) {
				m_a_groupingDimensionsIndex = new Integer(readerVersion.getXmlReader().getAttributeValue(i)).intValue();
			} else if (finalName.equals("analysisAxisIndex")) {
				m_a_analysisAxisIndex = new Integer(readerVersion.getXmlReader().getAttributeValue(i)).intValue();
			}
		}
	}

	/**
	 * Dump the object.
	 */
	public void dump() {
		Helper.indent++;
		Helper.print("XMLCalculation");
		Helper.print("title", m_a_title);
		Helper.print("type", m_a_type);
		Helper.print("groupingDimensionsIndex", m_a_groupingDimensionsIndex);
		Helper.print("analysisAxisIndex", m_a_analysisAxisIndex);
		if (m_clientInfoHolder != null) m_clientInfoHolder.dump();
		if (m_measureValuesRef != null) m_measureValuesRef.dump();
		Helper.println("XMLCalculation ");
		Helper.indent--;
	}

	/**
	 * Marshall the object to a xml writer. Except for the start/end element for this object.
	 * @param xw: the xw
	 */
	public void marshall(XmlWriter xw) throws XmlException {
		// Only title is optional on output; the three int attributes have no absent state and are
		// written unconditionally.
		if (m_a_title != null) xw.attribute(null, "title", m_a_title);
		xw.attribute(null, "type", m_a_type);
		xw.attribute(null, "groupingDimensionsIndex", m_a_groupingDimensionsIndex);
		xw.attribute(null, "analysisAxisIndex", m_a_analysisAxisIndex);
		if (m_clientInfoHolder != null) {
			xw.startElement("clientInfoHolder");
			m_clientInfoHolder.marshall(xw);
			xw.endElement("clientInfoHolder");
		}
		if (m_measureValuesRef != null) {
			xw.startElement("measureValuesRef");
			m_measureValuesRef.marshall(xw);
			xw.endElement("measureValuesRef");
		}
	}

	/**
	 * Equals comparison operator.
	 * @param o: the object to compare with
	 * @return: return true if the objects are equal
	 */
	public boolean equals(Object o) {
		XMLCalculation obj = (XMLCalculation)o;

		// Two null titles match through the reference test. A null title against a non-null one
		// fails, because the null check comes before equals is called.
		if (m_a_title != obj.m_a_title && (m_a_title == null || ! m_a_title.equals(obj.m_a_title))) return false;
		if (m_a_type != obj.m_a_type) return false;
		if (m_a_groupingDimensionsIndex != obj.m_a_groupingDimensionsIndex) return false;
		if (m_a_analysisAxisIndex != obj.m_a_analysisAxisIndex) return false;
		// A null holder or values ref matches only another null; otherwise equals decides
		// the result.
		if (m_clientInfoHolder != obj.m_clientInfoHolder && (m_clientInfoHolder == null || obj.m_clientInfoHolder == null || ! m_clientInfoHolder.equals( obj.m_clientInfoHolder))) return false;

		if (m_measureValuesRef != obj.m_measureValuesRef && (m_measureValuesRef == null || obj.m_measureValuesRef == null || ! m_measureValuesRef.equals( obj.m_measureValuesRef))) return false;

		return true;
	}
}
