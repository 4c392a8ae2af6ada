/*
 * Holds the palette, alpha and brightness attributes of a Colors element, reads them from the
 * shared reader and writes them back. unmarshall takes the attributes of the current start tag,
 * then discards events until the Colors end tag, so nothing inside the element is kept. Each
 * attribute is offered to the MigrationSettings hook first, and only the three known names are
 * stored.
 */
package com.torvevia.visualization.graphic.xml.settings.generated;

import com.torvevia.visualization.common.internal.XmlReaderVersion;
import com.torvevia.visualization.graphic.xml.settings.MigrationSettings;
import com.torvevia.visualization.util.xml.Helper;
import com.torvevia.visualization.util.xml.XmlEventType;
import com.torvevia.visualization.util.xml.XmlException;
import com.torvevia.visualization.util.xml.XmlWriter;

public class XMLColors {
    /**
     * Null when the attribute is absent, and marshall then leaves it out.
     */
    public String m_a_palette = null;

    /**
     * -1 is kept when the attribute is absent and is written back out as -1 by marshall.
     */
    public int m_a_alpha = -1;

    /**
     * Like alpha, an absent attribute leaves -1, which marshall writes out as -1.
     */
    public int m_a_brightness = -1;

    /**
     * The reader must be on the Colors start tag when this is called.
     */
    public void unmarshall(final XmlReaderVersion xmlReaderVersion) throws XmlException {
        processAttribute(xmlReaderVersion);
        // Skip everything up to the closing element
        while (xmlReaderVersion.getXmlReader().next() != XmlEventType.END_DOCUMENT) {
            if (xmlReaderVersion.getXmlReader().getEventType() == XmlEventType.END_ELEMENT
                    && xmlReaderVersion.getXmlReader().getName() != null
                    && xmlReaderVersion.getXmlReader().getName().equals("Colors")) {
                return;
            }
        }
    }

    public void processAttribute(final XmlReaderVersion xmlReaderVersion) throws XmlException {
        for (int i = 0; i < xmlReaderVersion.getXmlReader().getAttributeCount(); i++) {
            final String prefixName = xmlReaderVersion.getXmlReader().getAttributePrefix(i);
            final String attName = xmlReaderVersion.getXmlReader().getAttributeName(i);
            // Prefix "x" and name "alpha" give "x:alpha", which is not stored; only unprefixed
            // names match the branches below.
            final String finalName = new StringBuffer().append(((prefixName != null) ? prefixName : "")).append(
                    ((prefixName != null && attName != null) ? ":" : "")).append(
                    ((attName != null) ? attName : "")).toString();

            MigrationSettings.instance().manageAttribute(this, xmlReaderVersion, finalName,
                    xmlReaderVersion.getXmlReader().getAttributeValue(i));

            if (finalName.equals("palette")) {
                m_a_palette = xmlReaderVersion.getXmlReader().getAttributeValue(i);
            } else if (finalName.equals("alpha")) {
                // Integer.valueOf takes only whole numbers: "128" gives 128, while "0.5" or empty
                // text throws NumberFormatException, which is unchecked and not wrapped in
                // XmlException.
                m_a_alpha = Integer.valueOf(xmlReaderVersion.getXmlReader().getAttributeValue(i)).intValue();
            } else if (finalName.equals("brightness")) {
                m_a_brightness = Integer.valueOf(xmlReaderVersion.getXmlReader().getAttributeValue(i)).intValue();
            }
        }
    }

    public void dump() {
        Helper.indent++;
        Helper.print("XMLColors");
        Helper.print("palette", m_a_palette);
        Helper.print("alpha", m_a_alpha);
        Helper.print("brightness", m_a_brightness);
        Helper.println("XMLColors ");
        Helper.indent--;
    }

    /**
     * Writes attributes only; the caller opens and closes the Colors element around this call.
     */
    public void marshall(final XmlWriter xw) throws XmlException {
        if (m_a_palette != null) {
            xw.attribute(null, "palette", m_a_palette);
        }
        xw.attribute(null, "alpha", m_a_alpha);
        xw.attribute(null, "brightness", m_a_brightness);
    }

    public boolean equals(final Object obj) {
        final XMLColors objX = (XMLColors) obj;
        // Passes when both fields hold the same reference or are both null; otherwise the text
        // must match.
        if (this.m_a_palette != objX.m_a_palette
                && ((this.m_a_palette == null) || !this.m_a_palette.equals(objX.m_a_palette))) {
            return false;
        }
        if (this.m_a_alpha != objX.m_a_alpha) {
            return false;
        }
        if (this.m_a_brightness != objX.m_a_brightness) {
            return false;
        }
        return true;
    }
}
