/*
 * Captures four string attributes of a clientInfoHolder element and ignores any content inside it.
 * unmarshall copies the attributes, then advances the reader past nested events up to the closing
 * tag, so the parent's loop resumes after this element. marshall writes back only the non-null
 * attributes, putting schemaLocation in the XML Schema instance namespace. dump prints all four
 * attributes, and equals compares them with null-aware string checks.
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
public class XMLClientInfoHolder {
	/**
	 * Read only from an attribute whose combined name is exactly xsi:schemaLocation, so the match
	 * depends on the document using the xsi prefix.
	 */
	public String m_a_schemaLocation;
	public String m_a_UID;
	public String m_a_formula;
	public String m_a_reserved;

	/**
	 * Constructor
	 */
	public XMLClientInfoHolder() {
	}

	/**
	 * Unmarshall the object.
	 * @param readerVersion: the reader
	 */
	public void unmarshall(XmlReaderVersion readerVersion) throws XmlException {
		// Attributes are read before the reader advances, while it still sits on this element's
		// start tag.
		processAttribute(readerVersion);
		// skips any nested content up to the end of this element
		while(readerVersion.getXmlReader().next() != XmlEventType.END_DOCUMENT && 
			  ((readerVersion.getXmlReader().getEventType() != XmlEventType.END_ELEMENT || readerVersion.getXmlReader().getName() == null || !readerVersion.getXmlReader().getName().equals("ClientInfoHolder")) && (readerVersion.getXmlReader().getEventType() != XmlEventType.END_ELEMENT || readerVersion.getXmlReader().getName() == null || !readerVersion.getXmlReader().getName().equals("clientInfoHolder")))){
		}
	}

	public void processAttribute(XmlReaderVersion readerVersion) throws XmlException {
		for(int i = 0; i< readerVersion.getXmlReader().getAttributeCount(); ++i) {
			String prefixName = readerVersion.getXmlReader().getAttributePrefix(i);
			String attName = readerVersion.getXmlReader().getAttributeName(i);
			// With a null prefix, the result is the bare name, e.g. UID; with prefix xsi and name
			// schemaLocation, it is xsi:schemaLocation.
			String finalName = (prefixName != null ? prefixName : "") + ((prefixName == null || attName == null) ? "" : ":") + (attName != null ? attName : "" );
			
			Migrationdataexchangedef.instance().manageAttribute(this, readerVersion, finalName, readerVersion.getXmlReader().getAttributeValue(i));
			
			// Matching is exact and case-sensitive; a name such as uid reaches only the migration
			// handler and is stored in no field.
			if (finalName.equals("xsi:schemaLocation")) {
				m_a_schemaLocation = readerVersion.getXmlReader().getAttributeValue(i);
			} else if (finalName.equals("UID")) {
				m_a_UID = readerVersion.getXmlReader().getAttributeValue(i);
			} else if (finalName.equals("formula")) {
				m_a_formula = readerVersion.getXmlReader().getAttributeValue(i);
			} else if (finalName.equals("reserved")) {
				m_a_reserved = readerVersion.getXmlReader().getAttributeValue(i);
			}
		}
	}

	/**
	 * Dump the object.
	 */
	public void dump() {
		Helper.indent++;
		Helper.print("XMLClientInfoHolder");
		Helper.print("schemaLocation", m_a_schemaLocation);
		Helper.print("UID", m_a_UID);
		Helper.print("formula", m_a_formula);
		Helper.print("reserved", m_a_reserved);
		Helper.println("XMLClientInfoHolder ");
		Helper.indent--;
	}

	/**
	 * Marshall the object to a xml writer. Except for the start/end element for this object.
	 * @param xw: the xw
	 */
	public void marshall(XmlWriter xw) throws XmlException {
		// The namespace URI is passed rather than a prefix; how it gets bound to a prefix is up to
		// XmlWriter.
		if (m_a_schemaLocation != null) xw.attribute("http://www.w3.org/2001/XMLSchema-instance", "schemaLocation", m_a_schemaLocation);
		if (m_a_UID != null) xw.attribute(null, "UID", m_a_UID);
		if (m_a_formula != null) xw.attribute(null, "formula", m_a_formula);
		if (m_a_reserved != null) xw.attribute(null, "reserved", m_a_reserved);
	}

	/**
	 * Equals comparison operator.
	 * @param o: the object to compare with
	 * @return: return true if the objects are equal
	 */
	public boolean equals(Object o) {
		XMLClientInfoHolder obj = (XMLClientInfoHolder)o;

		// Each string matches when both are null or both are equal; a null on only one side
		// returns false.
		if (m_a_schemaLocation != obj.m_a_schemaLocation && (m_a_schemaLocation == null || ! m_a_schemaLocation.equals(obj.m_a_schemaLocation))) return false;
		if (m_a_UID != obj.m_a_UID && (m_a_UID == null || ! m_a_UID.equals(obj.m_a_UID))) return false;
		if (m_a_formula != obj.m_a_formula && (m_a_formula == null || ! m_a_formula.equals(obj.m_a_formula))) return false;
		if (m_a_reserved != obj.m_a_reserved && (m_a_reserved == null || ! m_a_reserved.equals(obj.m_a_reserved))) return false;

		return true;
	}
}
