/*
 * Reads a DesignViewLayout element from an event stream into an ordered list of
 * XMLDesignViewPosition children, then writes, prints and compares that list. Reading starts at
 * the layout's start tag. Its attributes go only to
 * MigrationSettingsDefinition.instance().manageAttribute. Each later event name goes to
 * manageNode, and each DesignViewPosition tag gets a new child that reads up to its own end tag.
 * The list keeps document order, which marshall writes back and equals depends on.
 */
package com.torvevia.visualization.graphic.xml.settingsdefinition.generated;

import com.torvevia.visualization.common.internal.XmlReaderVersion;
import com.torvevia.visualization.graphic.xml.settingsdefinition.MigrationSettingsDefinition;
import com.torvevia.visualization.util.xml.Helper;
import com.torvevia.visualization.util.xml.XmlEventType;
import com.torvevia.visualization.util.xml.XmlException;
import com.torvevia.visualization.util.xml.XmlWriter;

import java.util.ArrayList;

/**
 * Holds the DesignViewPosition children of a DesignViewLayout element; list entries are always
 * XMLDesignViewPosition, and dump, marshall and equals cast them as such.
 */
public class XMLDesignViewLayout {
	/**
	 * Starts empty and grows only in unmarshall, so a layout with no position children marshalls
	 * to nothing.
	 */
	public ArrayList m_list_DesignViewPosition = new ArrayList();

	public void unmarshall(XmlReaderVersion readerVersion) throws XmlException {
		processAttribute(readerVersion);

		while( readerVersion.getXmlReader().next() != XmlEventType.END_DOCUMENT )
		{
			// Stops at the layout's own closing tag; reaching END_DOCUMENT also ends the loop.
			if( readerVersion.getXmlReader().getEventType() == XmlEventType.END_ELEMENT && readerVersion.getXmlReader().getName() != null && (readerVersion.getXmlReader().getName().equals("DesignViewLayout")) ) break;
			String sNode = readerVersion.getXmlReader().getName();

			MigrationSettingsDefinition.instance().manageNode(this, readerVersion, sNode);
			// An event that has no name gives a null sNode, which matches nothing.
			if("DesignViewPosition".equals(sNode)) {
				XMLDesignViewPosition obj = new XMLDesignViewPosition();
				// The child is added before it reads. Its unmarshall returns at its own end tag,
				// so the next event seen here follows that child.
				m_list_DesignViewPosition.add(obj);
				obj.unmarshall(readerVersion);
			}
		}
	}

	public void processAttribute(XmlReaderVersion readerVersion) throws XmlException {
		for(int i=0; i<readerVersion.getXmlReader().getAttributeCount(); i++) {
			String prefixName = readerVersion.getXmlReader().getAttributePrefix(i);
			String attName = readerVersion.getXmlReader().getAttributeName(i);
			// Builds "prefix:name" when both parts are present, e.g. prefix xsi and name type give
			// "xsi:type"; with one part missing, that part and the colon are left out.
			String finalName = 
				new StringBuffer().append((prefixName!=null?prefixName:"")).append((prefixName!=null && attName!=null?":":"")).append((attName!=null?attName:"")).toString();

			// The layout stores no attribute of its own; each one only reaches manageAttribute.
			MigrationSettingsDefinition.instance().manageAttribute(this, readerVersion, finalName, readerVersion.getXmlReader().getAttributeValue(i));
		}
	}

	/* Print the XML definition*/
	public void dump() {
		Helper.indent++;
		Helper.print("XMLDesignViewLayout");
		for (int i=0; i<m_list_DesignViewPosition.size(); i++) {
			((XMLDesignViewPosition) m_list_DesignViewPosition.get(i)).dump();
		}
		Helper.println("XMLDesignViewLayout ");
		Helper.indent--;
	}

	/**
	 * Writes child elements only; the caller opens and closes the DesignViewLayout tag around this
	 * call.
	 */
	public void marshall(XmlWriter xw) throws XmlException {

		for (int i=0; i<m_list_DesignViewPosition.size(); i++) {
			xw.startElement("DesignViewPosition");
			((XMLDesignViewPosition) m_list_DesignViewPosition.get(i)).marshall(xw);
			xw.endElement("DesignViewPosition");
		}
	}

	/**
	 * Compares by position; lists of different lengths are not equal.
	 */
	public boolean equals(Object o) {
		XMLDesignViewLayout obj = (XMLDesignViewLayout) o;
		if (m_list_DesignViewPosition.size() != obj.m_list_DesignViewPosition.size()) return false;
		for (int i=0; i<m_list_DesignViewPosition.size(); i++) {
			if(!m_list_DesignViewPosition.get(i).equals(obj.m_list_DesignViewPosition.get(i))) return false;
		}
		return true;
	}
}
