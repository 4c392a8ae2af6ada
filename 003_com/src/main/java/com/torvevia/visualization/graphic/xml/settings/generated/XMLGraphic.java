/*
 * Models the Graphic element: an Id attribute, an ordered list of Region children and at most one
 * GlobalValue child. unmarshall reads the attributes first, then walks events until the Graphic
 * closing tag, appending a new XMLRegion for each Region and delegating the subtree to it.
 * marshall writes Id and then the children, all Regions before the GlobalValue. dump and equals
 * recurse into the same children.
 */
package com.torvevia.visualization.graphic.xml.settings.generated;

import com.torvevia.visualization.common.internal.XmlReaderVersion;
import com.torvevia.visualization.graphic.xml.settings.MigrationSettings;
import com.torvevia.visualization.util.xml.Helper;
import com.torvevia.visualization.util.xml.XmlEventType;
import com.torvevia.visualization.util.xml.XmlException;
import com.torvevia.visualization.util.xml.XmlWriter;

import java.util.ArrayList;

public class XMLGraphic {

    public String m_a_Id;

    /**
     * Raw list holding only XMLRegion objects, in document order; dump and marshall cast each
     * entry back to XMLRegion.
     */
    public ArrayList m_list_Region      = new ArrayList();
    public XMLGlobalValue m_GlobalValue = null;

    public void unmarshall(final XmlReaderVersion readerVersion)
            throws XmlException {

        final String sMyName = "Graphic";

        processAttribute(readerVersion);

        while ((readerVersion.getXmlReader().next() != XmlEventType.END_DOCUMENT)
                && ((readerVersion.getXmlReader().getEventType() != XmlEventType.END_ELEMENT)
                || (readerVersion.getXmlReader().getName() == null)
                || !readerVersion.getXmlReader().getName().equals(sMyName))) {

            final String sNode = readerVersion.getXmlReader().getName();

            // pre handling
            MigrationSettings.instance().manageNode(this, readerVersion, sNode);

            if ((sNode != null) && sNode.equals("Region")) {
                // The region is added before it is parsed, so it is already in the list if its
                // unmarshall throws partway.
                final XMLRegion obj = new XMLRegion();

                m_list_Region.add(obj);

                obj.unmarshall(readerVersion);
            } else if ((sNode != null) && sNode.equals("GlobalValue")) {
                m_GlobalValue = new XMLGlobalValue();

                m_GlobalValue.unmarshall(readerVersion);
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

            // The full name is compared, so a prefixed attribute such as x:Id does not set the Id.
            if (finalName.equals("Id")) {
                m_a_Id = readerVersion.getXmlReader().getAttributeValue(i);
            }

        }

    }

    public void dump() {
        Helper.indent++;
        Helper.print("XMLGraphic");

        Helper.print("Id", m_a_Id);

        for (int i = 0; i < m_list_Region.size(); ++i) {
            ((XMLRegion) m_list_Region.get(i)).dump();
        }
        if (m_GlobalValue != null) {
            m_GlobalValue.dump();
        }
        Helper.println("XMLGraphic ");

        Helper.indent--;
    }

    /**
     * The caller opens and closes the Graphic tag; this method writes the Id attribute first, only
     * when set, then each child wrapped in its own start and end tag.
     */
    public void marshall(final XmlWriter xw) throws XmlException {

        if (m_a_Id != null) {
            xw.attribute(null, "Id", m_a_Id);
        }

        for (int i = 0; i < m_list_Region.size(); ++i) {
            xw.startElement("Region");
            ((XMLRegion) m_list_Region.get(i)).marshall(xw);
            xw.endElement("Region");
        }
        if (m_GlobalValue != null) {
            xw.startElement("GlobalValue");
            m_GlobalValue.marshall(xw);
            xw.endElement("GlobalValue");
        }
    }

    public boolean equals(Object o) {
        final XMLGraphic obj = (XMLGraphic) o;

        // The identity test covers the both-null and same-object cases; otherwise a null Id on
        // this side, or unequal strings, makes the objects differ.
        if ((m_a_Id != obj.m_a_Id)
                && ((m_a_Id == null) || !m_a_Id.equals(obj.m_a_Id))) {
            return false;
        }

        if (m_list_Region.size() != obj.m_list_Region.size()) {
            return false;
        }
        // Regions are compared pairwise by position, so the same regions in another order make the
        // graphics unequal.
        for (int i = 0; i < m_list_Region.size(); ++i) {
            if (!m_list_Region.get(i).equals(obj.m_list_Region.get(i))) {
                return false;
            }
        }
        if ((m_GlobalValue != obj.m_GlobalValue)
                && ((m_GlobalValue == null) || (obj.m_GlobalValue == null)
                || !m_GlobalValue.equals(obj.m_GlobalValue))) {
            return false;
        }
        return true;
    }
}
