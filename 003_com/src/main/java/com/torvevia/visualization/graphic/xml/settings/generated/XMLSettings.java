/*
 * Models the root Settings element: schemaLocation, version and Name attributes and at most one
 * Graphic child. unmarshall reads the attributes, then walks events until the Settings closing tag
 * or end of document, delegating a Graphic subtree to XMLGraphic. marshall writes the attributes
 * that are set and then the Graphic; dump prints the tree, and equals compares the attributes and
 * the Graphic. Only names matched here are kept; everything else is only passed to
 * MigrationSettings.
 */
package com.torvevia.visualization.graphic.xml.settings.generated;

import com.torvevia.visualization.common.internal.XmlReaderVersion;
import com.torvevia.visualization.graphic.xml.settings.MigrationSettings;
import com.torvevia.visualization.util.xml.Helper;
import com.torvevia.visualization.util.xml.XmlEventType;
import com.torvevia.visualization.util.xml.XmlException;
import com.torvevia.visualization.util.xml.XmlWriter;

public class XMLSettings {

    /**
     * All three stay null unless the attribute is present, and marshall omits the null ones.
     */
    public String m_a_schemaLocation;
    public String m_a_version;
    public String m_a_Name;

    public XMLGraphic m_Graphic = null;

    public void unmarshall(final XmlReaderVersion readerVersion)
            throws XmlException {

        final String sMyName = "Settings";

        processAttribute(readerVersion);

        // Stops on the first END_ELEMENT named Settings or at end of document, so input that ends
        // without a closing Settings tag simply ends the loop.
        while ((readerVersion.getXmlReader().next() != XmlEventType.END_DOCUMENT)
                && ((readerVersion.getXmlReader().getEventType() != XmlEventType.END_ELEMENT)
                || (readerVersion.getXmlReader().getName() == null)
                || !readerVersion.getXmlReader().getName().equals(sMyName))) {

            final String sNode = readerVersion.getXmlReader().getName();

            // pre handling
            MigrationSettings.instance().manageNode(this, readerVersion, sNode);

            if ((sNode != null) && sNode.equals("Graphic")) {
                m_Graphic = new XMLGraphic();

                m_Graphic.unmarshall(readerVersion);
            }
        }

    }

    public void processAttribute(final XmlReaderVersion readerVersion)
            throws XmlException {
        for (int i = 0; i < readerVersion.getXmlReader().getAttributeCount(); ++i) {
            final String prefixName = readerVersion.getXmlReader()
                    .getAttributePrefix(i);
            final String attName = readerVersion.getXmlReader()
                    .getAttributeName(i);

            final String finalName = (prefixName != null ? prefixName : "")
                    + ((prefixName != null) && (attName != null) ? ":" : "")
                    + (attName != null ? attName : "");

            MigrationSettings.instance().manageAttribute(this, readerVersion, finalName, readerVersion.getXmlReader().getAttributeValue(i));

            // Matched by the prefixed name, so the schema location is kept only when the reader
            // reports the prefix as xsi; under any other prefix it is ignored.
            if (finalName.equals("xsi:schemaLocation")) {
                m_a_schemaLocation = readerVersion.getXmlReader().getAttributeValue(i);
            } else if (finalName.equals("version")) {
                m_a_version = readerVersion.getXmlReader().getAttributeValue(i);
            } else if (finalName.equals("Name")) {
                m_a_Name = readerVersion.getXmlReader().getAttributeValue(i);
            }

        }

    }

    /**
     * Helper.indent is shared by all dump calls and must come back to its starting value, so the
     * increment here is undone at the end.
     */
    public void dump() {
        Helper.indent++;
        Helper.print("XMLSettings");

        Helper.print("schemaLocation", m_a_schemaLocation);

        Helper.print("version", m_a_version);

        Helper.print("Name", m_a_Name);

        if (m_Graphic != null) {
            m_Graphic.dump();
        }
        Helper.println("XMLSettings ");

        Helper.indent--;
    }

    public void marshall(final XmlWriter xw) throws XmlException {

        if (m_a_schemaLocation != null) {
            // Written with the XML Schema instance namespace URI rather than the xsi prefix that
            // the reader matched, so XmlWriter decides the prefix.
            xw.attribute("http://www.w3.org/2001/XMLSchema-instance", "schemaLocation", m_a_schemaLocation);
        }

        if (m_a_version != null) {
            xw.attribute(null, "version", m_a_version);
        }

        if (m_a_Name != null) {
            xw.attribute(null, "Name", m_a_Name);
        }

        if (m_Graphic != null) {
            xw.startElement("Graphic");
            m_Graphic.marshall(xw);
            xw.endElement("Graphic");
        }
    }

    public boolean equals(Object o) {
        // Returns false for null or any other type before the cast.
        if (!(o instanceof XMLSettings)) {
            return false;
        }
        final XMLSettings obj = (XMLSettings) o;

        if ((m_a_schemaLocation != obj.m_a_schemaLocation)
                && ((m_a_schemaLocation == null) || !m_a_schemaLocation.equals(obj.m_a_schemaLocation))) {
            return false;
        }

        if ((m_a_version != obj.m_a_version)
                && ((m_a_version == null) || !m_a_version.equals(obj.m_a_version))) {
            return false;
        }

        if ((m_a_Name != obj.m_a_Name)
                && ((m_a_Name == null) || !m_a_Name.equals(obj.m_a_Name))) {
            return false;
        }

        // Two null Graphics are equal, and a single null Graphic makes the settings differ;
        // otherwise XMLGraphic.equals decides.
        if ((m_Graphic != obj.m_Graphic)
                && ((m_Graphic == null) || (obj.m_Graphic == null)
                || !m_Graphic.equals(obj.m_Graphic))) {
            return false;
        }
        return true;
    }

}
