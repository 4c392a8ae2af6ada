/*
 * Holds the type and value attributes of a single DefaultValue element, read from the current
 * start tag and written back for XMLDefaultValues. Events inside the element are skipped until its
 * end tag, so only the attributes are kept. Each attribute is offered to the MigrationSettings
 * hook before the known names are stored.
 */
package com.torvevia.visualization.graphic.xml.settings.generated;

import com.torvevia.visualization.common.internal.XmlReaderVersion;
import com.torvevia.visualization.graphic.xml.settings.MigrationSettings;
import com.torvevia.visualization.util.xml.Helper;
import com.torvevia.visualization.util.xml.XmlEventType;
import com.torvevia.visualization.util.xml.XmlException;
import com.torvevia.visualization.util.xml.XmlWriter;

public class XMLDefaultValue {
    /**
     * Stays -1 if the type attribute is missing, and marshall then writes -1.
     */
    public int m_a_type = -1;

    /**
     * Null when absent, and marshall then leaves it out.
     */
    public String m_a_value = null;

    /**
     * The reader must be on the DefaultValue start tag when this is called.
     */
    public void unmarshall(final XmlReaderVersion xmlReaderVersion) throws XmlException {
        processAttribute(xmlReaderVersion);
        // Skip everything up to the closing element
        while (xmlReaderVersion.getXmlReader().next() != XmlEventType.END_DOCUMENT) {
            if (xmlReaderVersion.getXmlReader().getEventType() == XmlEventType.END_ELEMENT
                    && xmlReaderVersion.getXmlReader().getName() != null
                    && xmlReaderVersion.getXmlReader().getName().equals("DefaultValue")) {
                return;
            }
        }
    }

    public void processAttribute(final XmlReaderVersion xmlReaderVersion) throws XmlException {
        for (int i = 0; i < xmlReaderVersion.getXmlReader().getAttributeCount(); i++) {
            final String prefixName = xmlReaderVersion.getXmlReader().getAttributePrefix(i);
            final String attName = xmlReaderVersion.getXmlReader().getAttributeName(i);
            final String finalName = new StringBuffer().append(((prefixName != null) ? prefixName : "")).append(
                    ((prefixName != null && attName != null) ? ":" : "")).append(
                    ((attName != null) ? attName : "")).toString();

            MigrationSettings.instance().manageAttribute(this, xmlReaderVersion, finalName,
                    xmlReaderVersion.getXmlReader().getAttributeValue(i));

            if (finalName.equals("type")) {
                // Takes whole numbers only: "2" gives 2, while "two" throws NumberFormatException,
                // which propagates unchecked.
                m_a_type = Integer.valueOf(xmlReaderVersion.getXmlReader().getAttributeValue(i)).intValue();
            } else if (finalName.equals("value")) {
                m_a_value = xmlReaderVersion.getXmlReader().getAttributeValue(i);
            }
        }
    }

    public void dump() {
        Helper.indent++;
        Helper.print("XMLDefaultValue");
        Helper.print("type", m_a_type);
        Helper.print("value", m_a_value);
        Helper.println("XMLDefaultValue ");
        Helper.indent--;
    }

    public void marshall(final XmlWriter xw) throws XmlException {
        // With type absent and value "x", this writes type -1 followed by value "x".
        xw.attribute(null, "type", m_a_type);
        if (m_a_value != null) {
            xw.attribute(null, "value", m_a_value);
        }
    }

    public boolean equals(final Object obj) {
        final XMLDefaultValue objX = (XMLDefaultValue) obj;
        // Type is compared by value; value passes when both hold the same reference, are both
        // null, or hold equal text.
        if (this.m_a_type != objX.m_a_type) {
            return false;
        }
        if (this.m_a_value != objX.m_a_value
                && ((this.m_a_value == null) || !this.m_a_value.equals(objX.m_a_value))) {
            return false;
        }
        return true;
    }
}
