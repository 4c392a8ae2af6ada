/*
 * Holds the GlobalValue element: up to one DefaultValues, Colors and CustomValues child, each its
 * own object. unmarshall reads this element from the reader's current position through its closing
 * tag and hands each child's subtree to that child's own unmarshall. marshall writes the children
 * back in a fixed order: DefaultValues, Colors, CustomValues. dump prints the tree through
 * Helper's shared indent counter, and equals compares the three children. Every node and attribute
 * is first passed to MigrationSettings.
 */
package com.torvevia.visualization.graphic.xml.settings.generated;

import com.torvevia.visualization.common.internal.XmlReaderVersion;
import com.torvevia.visualization.graphic.xml.settings.MigrationSettings;
import com.torvevia.visualization.util.xml.Helper;
import com.torvevia.visualization.util.xml.XmlEventType;
import com.torvevia.visualization.util.xml.XmlException;
import com.torvevia.visualization.util.xml.XmlWriter;

public class XMLGlobalValue {

    /**
     * Each child stays null when its element is absent; dump and marshall skip null children.
     */
    public XMLDefaultValues m_DefaultValues  = null;
    public XMLColors        m_Colors         = null;
    public XMLCustomValues  m_CustomValues   = null;

    /**
     * Expects the reader on this element's start tag, as the parent leaves it. The loop steps one
     * event at a time and stops at end of document or at the END_ELEMENT named GlobalValue. A
     * child's unmarshall consumes events through its own closing tag, so the loop resumes on the
     * event after it. A repeated child element replaces the earlier object, so the last one wins.
     */
    public void unmarshall(final XmlReaderVersion readerVersion)
            throws XmlException {

        final String sMyName = "GlobalValue";

        processAttribute(readerVersion);

        while ((readerVersion.getXmlReader().next() != XmlEventType.END_DOCUMENT)
                && ((readerVersion.getXmlReader().getEventType() != XmlEventType.END_ELEMENT)
                || (readerVersion.getXmlReader().getName() == null)
                || !readerVersion.getXmlReader().getName().equals(sMyName))) {

            final String sNode = readerVersion.getXmlReader().getName();

            // pre handling
            MigrationSettings.instance().manageNode(this, readerVersion, sNode);

            if ((sNode != null) && sNode.equals("DefaultValues")) {
                m_DefaultValues = new XMLDefaultValues();

                m_DefaultValues.unmarshall(readerVersion);

            } else if ((sNode != null) && sNode.equals("Colors")) {
                m_Colors = new XMLColors();

                m_Colors.unmarshall(readerVersion);

            } else if ((sNode != null) && sNode.equals("CustomValues")) {
                m_CustomValues = new XMLCustomValues();

                m_CustomValues.unmarshall(readerVersion);
            }

        }

    }

    /**
     * Builds each attribute's name as prefix:name, or just the name when there is no prefix, and
     * only forwards it with its value to MigrationSettings; no attribute is stored here.
     */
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

        }

    }

    public void dump() {
        Helper.indent++;
        Helper.print("XMLGlobalValue");

        if (m_DefaultValues != null) {
            m_DefaultValues.dump();
        }
        if (m_Colors != null) {
            m_Colors.dump();
        }
        if (m_CustomValues != null) {
            m_CustomValues.dump();
        }
        Helper.println("XMLGlobalValue ");

        Helper.indent--;
    }

    public void marshall(final XmlWriter xw) throws XmlException {

        if (m_DefaultValues != null) {
            xw.startElement("DefaultValues");
            m_DefaultValues.marshall(xw);
            xw.endElement("DefaultValues");
        }
        if (m_Colors != null) {
            xw.startElement("Colors");
            m_Colors.marshall(xw);
            xw.endElement("Colors");
        }
        if (m_CustomValues != null) {
            xw.startElement("CustomValues");
            m_CustomValues.marshall(xw);
            xw.endElement("CustomValues");
        }
    }

    /**
     * Each child is compared null-safely: null matches only null, otherwise the child's own equals
     * decides.
     */
    public boolean equals(Object o) {
        final XMLGlobalValue obj = (XMLGlobalValue) o;

        if (m_DefaultValues == null ? obj.m_DefaultValues != null : obj.m_DefaultValues == null || !m_DefaultValues.equals(obj.m_DefaultValues)) {
            return false;
        }
        if (m_Colors == null ? obj.m_Colors != null : obj.m_Colors == null || !m_Colors.equals(obj.m_Colors)) {
            return false;
        }
        if (m_CustomValues == null ? obj.m_CustomValues != null : obj.m_CustomValues == null || !m_CustomValues.equals(obj.m_CustomValues)) {
            return false;
        }
        return true;
    }
}
