/*
 * Models a Property element, which can nest further Property elements and carry one text Value.
 * unmarshall reads the Id, Type and Index attributes, then walks events until the matching
 * Property closing tag, recursing for each nested Property and reading the text of a Value child.
 * marshall writes the attributes, the nested properties in order, then the Value. Nested elements
 * share the Property name, so each recursive unmarshall must consume its own closing tag;
 * otherwise the parent's loop would stop early.
 */
package com.torvevia.visualization.graphic.xml.settings.generated;

import com.torvevia.visualization.common.internal.XmlReaderVersion;
import com.torvevia.visualization.graphic.xml.settings.MigrationSettings;
import com.torvevia.visualization.util.xml.Helper;
import com.torvevia.visualization.util.xml.XmlEventType;
import com.torvevia.visualization.util.xml.XmlException;
import com.torvevia.visualization.util.xml.XmlWriter;

import java.util.ArrayList;

public class XMLProperty {

    public String m_a_Id;
    /**
     * -1 marks Type and Index as not read; marshall still writes them, so a Property parsed
     * without Type comes back out with Type="-1".
     */
    public int m_a_Type                 = -1;
    public int m_a_Index                = -1;
    public ArrayList m_list_Property    = new ArrayList();
    /**
     * null means no Value element was read, and then none is written; an empty Value element
     * yields the empty string, which is written back as an empty Value element.
     */
    public String m_Value                = null;

    public void unmarshall(final XmlReaderVersion readerVersion)
            throws XmlException {

        final String sMyName = "Property";

        processAttribute(readerVersion);

        while ((readerVersion.getXmlReader().next() != XmlEventType.END_DOCUMENT)
                && ((readerVersion.getXmlReader().getEventType() != XmlEventType.END_ELEMENT)
                || (readerVersion.getXmlReader().getName() == null)
                || !readerVersion.getXmlReader().getName().equals(sMyName))) {

            final String sNode = readerVersion.getXmlReader().getName();

            // pre handling
            MigrationSettings.instance().manageNode(this, readerVersion, sNode);

            if ((sNode != null) && sNode.equals("Property")) {
                final XMLProperty obj = new XMLProperty();

                m_list_Property.add(obj);

                obj.unmarshall(readerVersion);
            } else if ((sNode != null) && sNode.equals("Value")
                    && (readerVersion.getXmlReader().getEventType() == XmlEventType.START_ELEMENT)) {
                // Only the Value start tag reaches this point. For <Value>abc</Value> the next
                // event is TEXT, m_Value becomes "abc", and the following event must be the
                // closing tag or the input is rejected. For <Value/> the next event is the closing
                // tag itself, already consumed here, and m_Value becomes the empty string.
                if (readerVersion.getXmlReader().next() == XmlEventType.TEXT) {
                    m_Value = readerVersion.getXmlReader().getText();

                    if (readerVersion.getXmlReader().next() != XmlEventType.END_ELEMENT) {
                        throw new XmlException("invalid xml/xsd");
                    }
                } else {
                    m_Value = "";
                }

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

            if (finalName.equals("Id")) {
                m_a_Id = readerVersion.getXmlReader().getAttributeValue(i);
            } else if (finalName.equals("Type")) {
                // Parsed as a decimal int; a non-numeric or out-of-range value throws
                // NumberFormatException out of unmarshall.
                m_a_Type = (new Integer(readerVersion.getXmlReader().getAttributeValue(i))).intValue();
            } else if (finalName.equals("Index")) {
                m_a_Index = (new Integer(readerVersion.getXmlReader().getAttributeValue(i))).intValue();
            }

        }

    }

    /**
     * Prints one indent level deeper than the caller through Helper's shared counter, which is
     * restored at the end; nested properties print deeper again.
     */
    public void dump() {
        Helper.indent++;
        Helper.print("XMLProperty");

        Helper.print("Id", m_a_Id);

        Helper.print("Type", m_a_Type);

        Helper.print("Index", m_a_Index);

        for (int i = 0; i < m_list_Property.size(); ++i) {
            ((XMLProperty) m_list_Property.get(i)).dump();
        }
        if (m_Value != null) {
            Helper.print("Value", m_Value.toString());
        }
        Helper.println("XMLProperty ");

        Helper.indent--;
    }

    public void marshall(final XmlWriter xw) throws XmlException {

        if (m_a_Id != null) {
            xw.attribute(null, "Id", m_a_Id);
        }

        // Type and Index are written on every call with no unset check, unlike Id.
        xw.attribute(null, "Type", m_a_Type);

        xw.attribute(null, "Index", m_a_Index);

        for (int i = 0; i < m_list_Property.size(); ++i) {
            xw.startElement("Property");
            ((XMLProperty) m_list_Property.get(i)).marshall(xw);
            xw.endElement("Property");
        }
        if (m_Value != null) {
            xw.startElement("Value");
            final String tmp = new String(m_Value);

            xw.text(tmp.toString());
            xw.endElement("Value");
        }
    }

    public boolean equals(Object o) {
        final XMLProperty obj = (XMLProperty) o;

        if ((m_a_Id != obj.m_a_Id)
                && ((m_a_Id == null) || !m_a_Id.equals(obj.m_a_Id))) {
            return false;
        }

        if (m_a_Type != obj.m_a_Type) {
            return false;
        }

        if (m_a_Index != obj.m_a_Index) {
            return false;
        }

        // Children are compared by position; the lists must have the same length.
        if (m_list_Property.size() != obj.m_list_Property.size()) {
            return false;
        }
        for (int i = 0; i < m_list_Property.size(); ++i) {
            if (!m_list_Property.get(i).equals(obj.m_list_Property.get(i))) {
                return false;
            }
        }

        // Compared null-safely: equal when both are null or hold the same text, so null and the
        // empty string differ.
        if ((m_Value != obj.m_Value)
                && ((m_Value == null) || !m_Value.equals(obj.m_Value))) {
            return false;
        }
        return true;
    }
}
