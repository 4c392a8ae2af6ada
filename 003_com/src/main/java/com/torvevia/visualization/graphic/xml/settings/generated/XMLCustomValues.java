/*
 * Collects the CustomValue children of a CustomValues element into a list and writes them back as
 * child elements. unmarshall reads the start tag's attributes, which go only to the
 * MigrationSettings hook, then walks events until the CustomValues end tag. Each CustomValue start
 * tag creates an XMLCustomValue, which is appended and then parses itself, moving the shared
 * reader past its own end tag before the loop continues.
 */
package com.torvevia.visualization.graphic.xml.settings.generated;

import com.torvevia.visualization.common.internal.XmlReaderVersion;
import com.torvevia.visualization.graphic.xml.settings.MigrationSettings;
import com.torvevia.visualization.util.xml.Helper;
import com.torvevia.visualization.util.xml.XmlEventType;
import com.torvevia.visualization.util.xml.XmlException;
import com.torvevia.visualization.util.xml.XmlWriter;

import java.util.ArrayList;

public class XMLCustomValues {
    /**
     * Raw list holding only XMLCustomValue objects in document order; dump and marshall cast each
     * entry to that type.
     */
    public ArrayList m_list_CustomValue = new ArrayList();

    /**
     * Must be called while the reader is on the CustomValues start tag.
     */
    public void unmarshall(final XmlReaderVersion xmlReaderVersion) throws XmlException {
        processAttribute(xmlReaderVersion);
        // END_DOCUMENT also ends the loop, so truncated input returns with the children read so
        // far.
        while (xmlReaderVersion.getXmlReader().next() != XmlEventType.END_DOCUMENT) {
            if (xmlReaderVersion.getXmlReader().getEventType() == XmlEventType.END_ELEMENT
                    && xmlReaderVersion.getXmlReader().getName() != null
                    && xmlReaderVersion.getXmlReader().getName().equals("CustomValues")) {
                return;
            }

            // Called for every event, so sNode is null for an event without a name.
            final String sNode = xmlReaderVersion.getXmlReader().getName();

            MigrationSettings.instance().manageNode(this, xmlReaderVersion, sNode);

            // Only the name is tested, not the event type; this works because the child consumes
            // events through its own end tag, so this loop never sees a CustomValue end event.
            if ("CustomValue".equals(sNode)) {
                final XMLCustomValue obj = new XMLCustomValue();
                m_list_CustomValue.add(obj);
                obj.unmarshall(xmlReaderVersion);
            }
        }
    }

    public void processAttribute(final XmlReaderVersion xmlReaderVersion) throws XmlException {
        for (int i = 0; i < xmlReaderVersion.getXmlReader().getAttributeCount(); i++) {
            final String prefixName = xmlReaderVersion.getXmlReader().getAttributePrefix(i);
            final String attName = xmlReaderVersion.getXmlReader().getAttributeName(i);
            // Prefix "x" and name "id" give "x:id"; the joined name is what the hook receives.
            final String finalName = new StringBuffer().append(((prefixName != null) ? prefixName : "")).append(
                    ((prefixName != null && attName != null) ? ":" : "")).append(
                    ((attName != null) ? attName : "")).toString();

            // Attributes are passed to the migration hook but none are stored, so marshall writes
            // none back.
            MigrationSettings.instance().manageAttribute(this, xmlReaderVersion, finalName,
                    xmlReaderVersion.getXmlReader().getAttributeValue(i));
        }
    }

    /**
     * Indent goes up for this block and down again at the end, so each child dump prints one level
     * deeper.
     */
    public void dump() {
        Helper.indent++;
        Helper.print("XMLCustomValues");
        for (int i = 0; i < m_list_CustomValue.size(); i++) {
            ((XMLCustomValue) m_list_CustomValue.get(i)).dump();
        }
        Helper.println("XMLCustomValues ");
        Helper.indent--;
    }

    /**
     * An empty list writes nothing; the caller opens and closes the CustomValues element.
     */
    public void marshall(final XmlWriter xw) throws XmlException {
        for (int i = 0; i < m_list_CustomValue.size(); i++) {
            xw.startElement("CustomValue");
            ((XMLCustomValue) m_list_CustomValue.get(i)).marshall(xw);
            xw.endElement("CustomValue");
        }
    }

    public boolean equals(final Object obj) {
        final XMLCustomValues objX = (XMLCustomValues) obj;
        // Lists of different lengths are unequal; otherwise the entries are compared in order.
        if (m_list_CustomValue.size() != objX.m_list_CustomValue.size()) {
            return false;
        }
        // Entries are compared by position through XMLCustomValue.equals, so reordered values
        // compare unequal.
        for (int i = 0; i < m_list_CustomValue.size(); i++) {
            if (!m_list_CustomValue.get(i).equals(objX.m_list_CustomValue.get(i))) {
                return false;
            }
        }
        return true;
    }
}
