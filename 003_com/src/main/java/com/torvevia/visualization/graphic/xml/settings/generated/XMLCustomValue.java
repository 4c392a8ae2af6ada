/*
 * Holds the type, key and value attributes of a single CustomValue element. unmarshall stores them
 * from the current start tag and then skips ahead to the CustomValue end tag, so the element's
 * content is not kept. marshall writes the attributes back for XMLCustomValues, which wraps each
 * instance in its own element. Each attribute is offered to the MigrationSettings hook before the
 * known names are stored.
 */
package com.torvevia.visualization.graphic.xml.settings.generated;

import com.torvevia.visualization.common.internal.XmlReaderVersion;
import com.torvevia.visualization.graphic.xml.settings.MigrationSettings;
import com.torvevia.visualization.util.xml.Helper;
import com.torvevia.visualization.util.xml.XmlEventType;
import com.torvevia.visualization.util.xml.XmlException;
import com.torvevia.visualization.util.xml.XmlWriter;

public class XMLCustomValue {
    /**
     * Stays -1 when the type attribute is absent, and that -1 is then written out by marshall.
     */
    public int m_a_type = -1;

    /**
     * Key and value stay null when absent, and marshall then leaves each of them out.
     */
    public String m_a_key = null;

    public String m_a_value = null;

    /**
     * The reader must be on the CustomValue start tag, because processAttribute reads that tag
     * before any event is consumed.
     */
    public void unmarshall(final XmlReaderVersion xmlReaderVersion) throws XmlException {
        processAttribute(xmlReaderVersion);
        // Skip everything up to the closing element
        while (xmlReaderVersion.getXmlReader().next() != XmlEventType.END_DOCUMENT) {
            if (xmlReaderVersion.getXmlReader().getEventType() == XmlEventType.END_ELEMENT
                    && xmlReaderVersion.getXmlReader().getName() != null
                    && xmlReaderVersion.getXmlReader().getName().equals("CustomValue")) {
                return;
            }
        }
    }

    public void processAttribute(final XmlReaderVersion xmlReaderVersion) throws XmlException {
        for (int i = 0; i < xmlReaderVersion.getXmlReader().getAttributeCount(); i++) {
            final String prefixName = xmlReaderVersion.getXmlReader().getAttributePrefix(i);
            final String attName = xmlReaderVersion.getXmlReader().getAttributeName(i);
            // Prefix "x" and name "key" give "x:key", which no branch below matches, so only
            // unprefixed names are stored.
            final String finalName = new StringBuffer().append(((prefixName != null) ? prefixName : "")).append(
                    ((prefixName != null && attName != null) ? ":" : "")).append(
                    ((attName != null) ? attName : "")).toString();

            MigrationSettings.instance().manageAttribute(this, xmlReaderVersion, finalName,
                    xmlReaderVersion.getXmlReader().getAttributeValue(i));

            if (finalName.equals("type")) {
                // Parsed as a whole number: "3" gives 3, and text such as "3.0" throws
                // NumberFormatException.
                m_a_type = Integer.valueOf(xmlReaderVersion.getXmlReader().getAttributeValue(i)).intValue();
            } else if (finalName.equals("key")) {
                m_a_key = xmlReaderVersion.getXmlReader().getAttributeValue(i);
            } else if (finalName.equals("value")) {
                m_a_value = xmlReaderVersion.getXmlReader().getAttributeValue(i);
            }
        }
    }

    public void dump() {
        Helper.indent++;
        Helper.print("XMLCustomValue");
        Helper.print("type", m_a_type);
        Helper.print("key", m_a_key);
        Helper.print("value", m_a_value);
        Helper.println("XMLCustomValue ");
        Helper.indent--;
    }

    public void marshall(final XmlWriter xw) throws XmlException {
        // Type is written even when it still holds -1, while key and value are written only if
        // set.
        xw.attribute(null, "type", m_a_type);
        if (m_a_key != null) {
            xw.attribute(null, "key", m_a_key);
        }
        if (m_a_value != null) {
            xw.attribute(null, "value", m_a_value);
        }
    }

    public boolean equals(final Object obj) {
        final XMLCustomValue objX = (XMLCustomValue) obj;
        // Type is compared by value first, then key and value are compared as null-safe strings.
        if (this.m_a_type != objX.m_a_type) {
            return false;
        }
        if (this.m_a_key != objX.m_a_key && ((this.m_a_key == null) || !this.m_a_key.equals(objX.m_a_key))) {
            return false;
        }
        if (this.m_a_value != objX.m_a_value
                && ((this.m_a_value == null) || !this.m_a_value.equals(objX.m_a_value))) {
            return false;
        }
        return true;
    }
}
