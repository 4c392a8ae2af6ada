/*
 * Collects the text of each Value child of a DisableValues element into a list of strings, and
 * writes, prints and compares that list. unmarshall passes every event name to
 * MigrationSettingsDefinition.instance().manageNode. On a Value start tag it steps one event
 * further to read the text. marshall writes each entry back as its own Value element, in list
 * order.
 */
package com.torvevia.visualization.graphic.xml.settingsdefinition.generated;

import com.torvevia.visualization.common.internal.XmlReaderVersion;
import com.torvevia.visualization.graphic.xml.settingsdefinition.MigrationSettingsDefinition;
import com.torvevia.visualization.util.xml.Helper;
import com.torvevia.visualization.util.xml.XmlEventType;
import com.torvevia.visualization.util.xml.XmlException;
import com.torvevia.visualization.util.xml.XmlWriter;

import java.util.ArrayList;

public class XMLDisableValues {
	/**
	 * Entries are Strings added by unmarshall in document order; dump and marshall call toString
	 * on each.
	 */
	public ArrayList m_list_Value = new ArrayList();

	public void unmarshall(XmlReaderVersion readerVersion) throws XmlException {
		processAttribute(readerVersion);

		while( readerVersion.getXmlReader().next() != XmlEventType.END_DOCUMENT )
		{
			if( readerVersion.getXmlReader().getEventType() == XmlEventType.END_ELEMENT && readerVersion.getXmlReader().getName() != null && (readerVersion.getXmlReader().getName().equals("DisableValues")) ) break;
			String sNode = readerVersion.getXmlReader().getName();

			MigrationSettingsDefinition.instance().manageNode(this, readerVersion, sNode);
			// Only start tags match here, so the Value end tag and other events pass through the
			// loop with no effect.
			if(readerVersion.getXmlReader().getEventType() == XmlEventType.START_ELEMENT && sNode.equals("Value")) {
				// This step uses up the text event, so the outer loop's next call moves past it.
				// For example, <Value>3</Value> adds "3", while an empty <Value/> gives
				// END_ELEMENT here and adds nothing.
				readerVersion.getXmlReader().next();
				if(readerVersion.getXmlReader().getEventType() == XmlEventType.TEXT) {
					String obj;
					obj = readerVersion.getXmlReader().getText();
					m_list_Value.add(obj);
				}
			}
		}
	}

	public void processAttribute(XmlReaderVersion readerVersion) throws XmlException {
		for(int i=0; i<readerVersion.getXmlReader().getAttributeCount(); i++) {
			String prefixName = readerVersion.getXmlReader().getAttributePrefix(i);
			String attName = readerVersion.getXmlReader().getAttributeName(i);
			String finalName = 
				new StringBuffer().append((prefixName!=null?prefixName:"")).append((prefixName!=null && attName!=null?":":"")).append((attName!=null?attName:"")).toString();

			MigrationSettingsDefinition.instance().manageAttribute(this, readerVersion, finalName, readerVersion.getXmlReader().getAttributeValue(i));
		}
	}

	/* Print the XML definition*/
	public void dump() {
		Helper.indent++;
		Helper.print("XMLDisableValues");
		for (int i=0; i<m_list_Value.size(); i++) {
			// Prints one value on each pass.
			Helper.print("Value",m_list_Value.get(i).toString());
		}
		Helper.println("XMLDisableValues ");
		Helper.indent--;
	}

	/**
	 * The caller wraps these Value elements in the DisableValues tag.
	 */
	public void marshall(XmlWriter xw) throws XmlException {

		for (int i=0; i<m_list_Value.size(); i++) {
			xw.startElement("Value");
			xw.text(m_list_Value.get(i).toString());
			xw.endElement("Value");
		}
	}

	/**
	 * Compares by position; lists of different lengths are not equal.
	 */
	public boolean equals(Object o) {
		XMLDisableValues obj = (XMLDisableValues) o;
		if (m_list_Value.size() != obj.m_list_Value.size()) return false;
		for (int i=0; i<m_list_Value.size(); i++) {
			if(!m_list_Value.get(i).equals(obj.m_list_Value.get(i))) return false;
		}
		return true;
	}
}
