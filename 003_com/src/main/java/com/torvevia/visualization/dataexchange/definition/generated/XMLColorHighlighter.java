/*
 * Maps a colour highlighter element onto fields. It extends XMLGraphDataInfo and also fills the
 * inherited title, type, visible, data container list and client info holder. unmarshall reads the
 * attributes, then handles start tags only: patternValue text goes into a string list,
 * dataContainerRef children are appended, and a clientInfoHolder replaces any earlier one.
 * marshall writes the base attributes, an xsi:type of ColorHighlighter and paletteIndex, then
 * pattern values, data container refs and the holder. Reading stops at the end tag of
 * ColorHighlighter or GraphDataInfo, in either capitalisation.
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
public class XMLColorHighlighter extends XMLGraphDataInfo {
	public int m_a_paletteIndex;
	public ArrayList m_list_patternValue;

	/**
	 * Constructor
	 */
	public XMLColorHighlighter() {
		// paletteIndex and type default to -1 and visible to false; marshall writes all three even
		// when no attribute was read.
		m_a_paletteIndex = -1;
		m_a_type = -1;
		m_a_visible = false;
		m_list_patternValue = new ArrayList();
	}

	/**
	 * Unmarshall the object.
	 * @param readerVersion: the reader
	 */
	public void unmarshall(XmlReaderVersion readerVersion) throws XmlException {
		processAttribute(readerVersion);
		while(readerVersion.getXmlReader().next() != XmlEventType.END_DOCUMENT && 
			  ((readerVersion.getXmlReader().getEventType() != XmlEventType.END_ELEMENT || readerVersion.getXmlReader().getName() == null || !readerVersion.getXmlReader().getName().equals("ColorHighlighter")) && (readerVersion.getXmlReader().getEventType() != XmlEventType.END_ELEMENT || readerVersion.getXmlReader().getName() == null || !readerVersion.getXmlReader().getName().equals("colorHighlighter")) && (readerVersion.getXmlReader().getEventType() != XmlEventType.END_ELEMENT || readerVersion.getXmlReader().getName() == null || !readerVersion.getXmlReader().getName().equals("GraphDataInfo")) && (readerVersion.getXmlReader().getEventType() != XmlEventType.END_ELEMENT || readerVersion.getXmlReader().getName() == null || !readerVersion.getXmlReader().getName().equals("graphDataInfo")))){
			String sNode = readerVersion.getXmlReader().getName();
			
			// The migration handler is offered every event, including end tags and text, before
			// non-start events are skipped below.
			Migrationdataexchangedef.instance().manageNode(this, readerVersion, sNode);
			
			if (readerVersion.getXmlReader().getEventType() != XmlEventType.START_ELEMENT) {
				// only start elements are read as child content
				continue;
			}
			if (sNode.equals("patternValue")) {
				// Moves to the event after the start tag, and only a TEXT event there is stored,
				// so an empty patternValue adds nothing. The next loop pass reaches the
				// patternValue end tag, which is not a start element and is skipped.
				readerVersion.getXmlReader().next();
				if (readerVersion.getXmlReader().getEventType() == XmlEventType.TEXT) {
					String obj = readerVersion.getXmlReader().getText();
					m_list_patternValue.add(obj);
				}
			} else if (sNode.equals("dataContainerRef")) {
				XMLDataContainerRef obj = new XMLDataContainerRef();
				m_list_dataContainerRef.add(obj);
				obj.unmarshall(readerVersion);
			} else if (sNode != null && sNode.equals("clientInfoHolder")) {
				// A later clientInfoHolder start tag replaces the holder read earlier.
				m_clientInfoHolder = new XMLClientInfoHolder();
				m_clientInfoHolder.unmarshall(readerVersion);
			}
		}
	}

	public void processAttribute(XmlReaderVersion readerVersion) throws XmlException {
		for(int i = 0; i< readerVersion.getXmlReader().getAttributeCount(); ++i) {
			String prefixName = readerVersion.getXmlReader().getAttributePrefix(i);
			String attName = readerVersion.getXmlReader().getAttributeName(i);
			String finalName = (prefixName != null ? prefixName : "") + ((prefixName == null || attName == null) ? "" : ":") + (attName != null ? attName : "" );
			
			Migrationdataexchangedef.instance().manageAttribute(this, readerVersion, finalName, readerVersion.getXmlReader().getAttributeValue(i));
			
			// paletteIndex is the only attribute stored in a field of this class; title, type and
			// visible fill inherited fields.
			if (finalName.equals("paletteIndex")) {
				m_a_paletteIndex = new Integer(readerVersion.getXmlReader().getAttributeValue(i)).intValue();
			} else if (finalName.equals("title")) {
				m_a_title = readerVersion.getXmlReader().getAttributeValue(i);
			} else if (finalName.equals("type")) {
				m_a_type = new Integer(readerVersion.getXmlReader().getAttributeValue(i)).intValue();
			} else if (finalName.equals("visible")) {
				// new Boolean yields true only for the text true, ignoring case; any other value,
				// such as yes, gives false.
				m_a_visible = new Boolean(readerVersion.getXmlReader().getAttributeValue(i)).booleanValue();
			}
		}
	}

	/**
	 * Dump the object.
	 */
	public void dump() {
		Helper.indent++;
		Helper.print("XMLColorHighlighter");
		Helper.print("paletteIndex", m_a_paletteIndex);
		Helper.print("title", m_a_title);
		Helper.print("type", m_a_type);
		Helper.print("visible", m_a_visible);
		for (int i = 0; i < m_list_patternValue.size(); ++i) {
			// Each entry is printed on its own line.
			Helper.print("patternValue", m_list_patternValue.get(i).toString());
		}
		Helper.println("XMLColorHighlighter ");
		Helper.indent--;
	}

	/**
	 * Marshall the object to a xml writer. Except for the start/end element for this object.
	 * @param xw: the xw
	 */
	public void marshall(XmlWriter xw) throws XmlException {
		if (m_a_title != null) xw.attribute(null, "title", m_a_title);
		xw.attribute(null, "type", m_a_type);
		xw.attribute(null, "visible", m_a_visible);
		// Under XML Schema rules, xsi:type declares the element's concrete type; here it is fixed
		// to ColorHighlighter, whatever the field values.
		xw.attribute("http://www.w3.org/2001/XMLSchema-instance", "type", "ColorHighlighter");
		xw.attribute(null, "paletteIndex", m_a_paletteIndex);
		// Each string is written as text inside its own patternValue element, in list order,
		// matching how unmarshall collects them.
		for (int i = 0; i < m_list_patternValue.size(); ++i) {
			xw.startElement("patternValue");
			xw.text(m_list_patternValue.get(i).toString());
			xw.endElement("patternValue");
		}
		for (int i = 0; i < m_list_dataContainerRef.size(); ++i) {
			xw.startElement("dataContainerRef");
			XMLDataContainerRef obj = (XMLDataContainerRef)m_list_dataContainerRef.get(i);
			obj.marshall(xw);
			xw.endElement("dataContainerRef");
		}
		if (m_clientInfoHolder != null) {
			xw.startElement("clientInfoHolder");
			m_clientInfoHolder.marshall(xw);
			xw.endElement("clientInfoHolder");
		}
	}

	/**
	 * Equals comparison operator.
	 * @param o: the object to compare with
	 * @return: return true if the objects are equal
	 */
	public boolean equals(Object o) {
		// Compares title, type, visible, paletteIndex and the pattern values, with pattern strings
		// matched by position after a length check.
		if (!(o instanceof XMLColorHighlighter)) return false;
		XMLColorHighlighter obj = (XMLColorHighlighter)o;

		if (m_a_title != obj.m_a_title && (m_a_title == null || ! m_a_title.equals(obj.m_a_title))) return false;
		if (m_a_type != obj.m_a_type) return false;
		if (m_a_visible != obj.m_a_visible) return false;
		if (m_a_paletteIndex != obj.m_a_paletteIndex) return false;
		if (m_list_patternValue.size() != obj.m_list_patternValue.size()) return false;
		for (int i = 0; i < m_list_patternValue.size(); ++i) {
			if (! m_list_patternValue.get(i).equals(obj.m_list_patternValue.get(i))) return false;
		}
		return true;
	}
}
