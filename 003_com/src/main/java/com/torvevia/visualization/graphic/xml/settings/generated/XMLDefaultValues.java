/*
 * Collects the DefaultValue children of a DefaultValues element into a list and writes them back
 * as child elements. unmarshall passes the start tag's attributes to the MigrationSettings hook,
 * then walks events until the DefaultValues end tag. Each DefaultValue start tag creates an
 * XMLDefaultValue, which is appended and then reads itself, leaving the shared reader past its own
 * end tag before the loop continues. marshall emits no attributes, so a round trip drops any that
 * were read.
 */
package com.torvevia.visualization.graphic.xml.settings.generated;

import com.torvevia.visualization.common.internal.XmlReaderVersion;
import com.torvevia.visualization.graphic.xml.settings.MigrationSettings;
import com.torvevia.visualization.util.xml.Helper;
import com.torvevia.visualization.util.xml.XmlEventType;
import com.torvevia.visualization.util.xml.XmlException;
import com.torvevia.visualization.util.xml.XmlWriter;

import java.util.ArrayList;

public class XMLDefaultValues {
    /**
     * Raw list holding only XMLDefaultValue objects in document order; dump and marshall cast each
     * entry to that type.
     */
    public ArrayList m_list_DefaultValue = new ArrayList();

    /**
     * Must be called while the reader is on the DefaultValues start tag.
     */
    public void unmarshall(final XmlReaderVersion xmlReaderVersion) throws XmlException {
        processAttribute(xmlReaderVersion);
        // END_DOCUMENT also ends the loop, so truncated input returns with the entries read so
        // far.
        while (xmlReaderVersion.getXmlReader().next() != XmlEventType.END_DOCUMENT) {
            if (xmlReaderVersion.getXmlReader().getEventType() == XmlEventType.END_ELEMENT
                    && xmlReaderVersion.getXmlReader().getName() != null
                    && xmlReaderVersion.getXmlReader().getName().equals("DefaultValues")) {
                return;
            }

            // This runs for every event, so sNode is null for a name-less event and the check
            // below must allow for that.
            final String sNode = xmlReaderVersion.getXmlReader().getName();

            MigrationSettings.instance().manageNode(this, xmlReaderVersion, sNode);

            // Only the name is tested; the child's own end tag is consumed by the child, so this
            // matches start tags only.
            if ("DefaultValue".equals(sNode)) {
                final XMLDefaultValue obj = new XMLDefaultValue();
                m_list_DefaultValue.add(obj);
                obj.unmarshall(xmlReaderVersion);
            }
        }
    }

    public void processAttribute(final XmlReaderVersion xmlReaderVersion) throws XmlException {
        for (int i = 0; i < xmlReaderVersion.getXmlReader().getAttributeCount(); i++) {
            final String prefixName = xmlReaderVersion.getXmlReader().getAttributePrefix(i);
            final String attName = xmlReaderVersion.getXmlReader().getAttributeName(i);
            // Prefix "x" and name "id" give "x:id"; a missing prefix leaves the bare name.
            final String finalName = new StringBuffer().append(((prefixName != null) ? prefixName : "")).append(
                    ((prefixName != null && attName != null) ? ":" : "")).append(
                    ((attName != null) ? attName : "")).toString();

            // Attributes go only to the hook and none are stored here.
            MigrationSettings.instance().manageAttribute(this, xmlReaderVersion, finalName,
                    xmlReaderVersion.getXmlReader().getAttributeValue(i));
        }
    }

    /**
     * Indent is raised around the child dumps so they print one level deeper.
     */
    public void dump() {
        Helper.indent++;
        Helper.print("XMLDefaultValues");
        for (int i = 0; i < m_list_DefaultValue.size(); i++) {
            ((XMLDefaultValue) m_list_DefaultValue.get(i)).dump();
        }
        Helper.println("XMLDefaultValues ");
        Helper.indent--;
    }

    /**
     * An empty list writes nothing; the caller opens and closes the DefaultValues element.
     */
    public void marshall(final XmlWriter xw) throws XmlException {
        for (int i = 0; i < m_list_DefaultValue.size(); i++) {
            xw.startElement("DefaultValue");
            ((XMLDefaultValue) m_list_DefaultValue.get(i)).marshall(xw);
            xw.endElement("DefaultValue");
        }
    }

    public boolean equals(final Object obj) {
        final XMLDefaultValues objX = (XMLDefaultValues) obj;
        // The list lengths are compared first, then the entries in order.
        if (m_list_DefaultValue.size() != objX.m_list_DefaultValue.size()) {
            return false;
        }
        // Entries are compared by position through XMLDefaultValue.equals, so the same values in
        // another order compare unequal.
        for (int i = 0; i < m_list_DefaultValue.size(); i++) {
            if (!m_list_DefaultValue.get(i).equals(objX.m_list_DefaultValue.get(i))) {
                return false;
            }
        }
        return true;
    }
}
