/*
 * Holds the two string attributes of a DesignViewPosition element, which it reads from the start
 * tag and then prints, writes back and compares. unmarshall reads the attributes and then skips
 * every event up to the matching end tag, as the element's content is not stored. Each attribute
 * goes to MigrationSettingsDefinition.instance().manageAttribute before the known names are
 * matched.
 */
package com.torvevia.visualization.graphic.xml.settingsdefinition.generated;

import com.torvevia.visualization.common.internal.XmlReaderVersion;
import com.torvevia.visualization.graphic.xml.settingsdefinition.MigrationSettingsDefinition;
import com.torvevia.visualization.util.xml.Helper;
import com.torvevia.visualization.util.xml.XmlEventType;
import com.torvevia.visualization.util.xml.XmlException;
import com.torvevia.visualization.util.xml.XmlWriter;

public class XMLDesignViewPosition {
	public String m_a_DesignViewPlacementId;
	public String m_a_RelativePosition;

	public void unmarshall(XmlReaderVersion readerVersion) throws XmlException {
		processAttribute(readerVersion);

		// Events inside the element are not passed to manageNode; the loop only waits for the
		// closing tag so the parent resumes after it.
		while( readerVersion.getXmlReader().next() != XmlEventType.END_DOCUMENT )
		{
			if( readerVersion.getXmlReader().getEventType() == XmlEventType.END_ELEMENT && readerVersion.getXmlReader().getName() != null && (readerVersion.getXmlReader().getName().equals("DesignViewPosition")) ) break;
		}
	}

	public void processAttribute(XmlReaderVersion readerVersion) throws XmlException {
		for(int i=0; i<readerVersion.getXmlReader().getAttributeCount(); i++) {
			String prefixName = readerVersion.getXmlReader().getAttributePrefix(i);
			String attName = readerVersion.getXmlReader().getAttributeName(i);
			String finalName = 
				new StringBuffer().append((prefixName!=null?prefixName:"")).append((prefixName!=null && attName!=null?":":"")).append((attName!=null?attName:"")).toString();

			// manageAttribute sees every attribute, known or not, before any value is stored
			// below.
			MigrationSettingsDefinition.instance().manageAttribute(this, readerVersion, finalName, readerVersion.getXmlReader().getAttributeValue(i));
			// Names must match exactly, so a prefixed name such as "p:RelativePosition" reaches
			// manageAttribute but is not stored.
			if(finalName.equals("DesignViewPlacementId")) {
				m_a_DesignViewPlacementId = readerVersion.getXmlReader().getAttributeValue(i);
			}
			else if(finalName.equals("RelativePosition")) {
				m_a_RelativePosition = readerVersion.getXmlReader().getAttributeValue(i);
			}
		}
	}

	/* Print the XML definition*/
	public void dump() {
		Helper.indent++;
		Helper.print("XMLDesignViewPosition");
		Helper.print("DesignViewPlacementId",m_a_DesignViewPlacementId);
		Helper.print("RelativePosition",m_a_RelativePosition);
		Helper.println("XMLDesignViewPosition ");
		Helper.indent--;
	}

	public void marshall(XmlWriter xw) throws XmlException {
		// An attribute that was never read stays null and is left out, so writing back after a
		// read emits only the attributes that were present.
		if( m_a_DesignViewPlacementId != null ) xw.attribute(null,"DesignViewPlacementId",m_a_DesignViewPlacementId);
		if( m_a_RelativePosition != null ) xw.attribute(null,"RelativePosition",m_a_RelativePosition);

	}

	public boolean equals(Object o) {
		XMLDesignViewPosition obj = (XMLDesignViewPosition) o;
		// The same reference, including both null, counts as equal. Otherwise a null here gives
		// false and a non-null value compares by String.equals, e.g. "a" against null gives false.
		if(m_a_DesignViewPlacementId != obj.m_a_DesignViewPlacementId) {
			if(m_a_DesignViewPlacementId != null) {
				if(! m_a_DesignViewPlacementId.equals(obj.m_a_DesignViewPlacementId)) return false;
			}
			else return false;
		}
		if(m_a_RelativePosition != obj.m_a_RelativePosition) {
			if(m_a_RelativePosition != null) {
				if(! m_a_RelativePosition.equals(obj.m_a_RelativePosition)) return false;
			}
			else return false;
		}
		return true;
	}
}
