/*
 * Models a Region element: Id, Type, Visibility and Index attributes plus ordered lists of nested
 * Region and Property children. unmarshall reads the attributes, then walks events until the
 * Region closing tag. Regions nest, so each recursive call consumes its own closing tag and the
 * parent's loop keeps going. marshall writes the attributes and then the children, and dump and
 * equals recurse into both lists.
 */
package com.torvevia.visualization.graphic.xml.settings.generated;

import com.torvevia.visualization.common.internal.XmlReaderVersion;
import com.torvevia.visualization.graphic.xml.settings.MigrationSettings;
import com.torvevia.visualization.util.xml.Helper;
import com.torvevia.visualization.util.xml.XmlEventType;
import com.torvevia.visualization.util.xml.XmlException;
import com.torvevia.visualization.util.xml.XmlWriter;

import java.util.ArrayList;

public class XMLRegion {

    public String m_a_Id;
    /**
     * -1 means the attribute was not read; marshall writes all three integers on every call, so an
     * absent Visibility comes back out as Visibility="-1".
     */
    public int m_a_Type               = -1;
    public int m_a_Visibility         = -1;
    public int m_a_Index              = -1;

    /**
     * Raw lists holding XMLRegion and XMLProperty objects respectively, each in document order.
     */
    public ArrayList m_list_Region    = new ArrayList();
    public ArrayList m_list_Property  = new ArrayList();
    
    public void unmarshall(final XmlReaderVersion readerVersion)
            throws XmlException {

        final String sMyName = "Region";

        processAttribute(readerVersion);

        while ((readerVersion.getXmlReader().next() != XmlEventType.END_DOCUMENT)
                && ((readerVersion.getXmlReader().getEventType() != XmlEventType.END_ELEMENT)
                || (readerVersion.getXmlReader().getName() == null)
                || !readerVersion.getXmlReader().getName().equals(sMyName))) {

            final String sNode = readerVersion.getXmlReader().getName();

            // pre handling
            MigrationSettings.instance().manageNode(this, readerVersion, sNode);

            // Putting the constant first also handles the null name that non-element events can
            // report.
            if ("Region".equals(sNode)) {
                final XMLRegion obj = new XMLRegion();

                // Appended before parsing, so each child keeps its document order among siblings
                // of the same kind.
                m_list_Region.add(obj);

                obj.unmarshall(readerVersion);
            } else if ("Property".equals(sNode)) {
                final XMLProperty obj = new XMLProperty();

                m_list_Property.add(obj);

                obj.unmarshall(readerVersion);

            }

        }

    }

    /**
     * Each attribute goes to MigrationSettings under its prefix:name form before it is matched,
     * and an unknown attribute is only forwarded. Integer attributes go through new Integer, so a
     * non-numeric value such as Type="a" throws NumberFormatException and parsing stops.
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

            if (finalName.equals("Id")) {
                m_a_Id = readerVersion.getXmlReader().getAttributeValue(i);
            } else if (finalName.equals("Type")) {
                m_a_Type = (new Integer(readerVersion.getXmlReader().getAttributeValue(i))).intValue();
            } else if (finalName.equals("Visibility")) {
                m_a_Visibility = (new Integer(readerVersion.getXmlReader().getAttributeValue(i))).intValue();
            } else if (finalName.equals("Index")) {
                m_a_Index = (new Integer(readerVersion.getXmlReader().getAttributeValue(i))).intValue();
            }
        }

    }

    /**
     * Prints the attributes, then nested Regions, then Properties, each nested object one indent
     * level deeper through the shared Helper counter.
     */
    public void dump() {
        Helper.indent++;
        Helper.print("XMLRegion");

        Helper.print("Id", m_a_Id);

        Helper.print("Type", m_a_Type);

        Helper.print("Visibility", m_a_Visibility);

        Helper.print("Index", m_a_Index);

        for (int i = 0; i < m_list_Region.size(); ++i) {
            ((XMLRegion) m_list_Region.get(i)).dump();
        }
        for (int i = 0; i < m_list_Property.size(); ++i) {
            ((XMLProperty) m_list_Property.get(i)).dump();
        }
        Helper.println("XMLRegion ");

        Helper.indent--;
    }

    /**
     * The caller opens and closes this Region's own tag; attributes are written before any child
     * element is started.
     */
    public void marshall(final XmlWriter xw) throws XmlException {

        if (m_a_Id != null) {
            xw.attribute(null, "Id", m_a_Id);
        }

        xw.attribute(null, "Type", m_a_Type);

        xw.attribute(null, "Visibility", m_a_Visibility);

        xw.attribute(null, "Index", m_a_Index);

        // All Region children are written before all Property children, so an input that
        // interleaves them as Region, Property, Region comes back out as Region, Region, Property.
        // equals still matches because it compares each list separately.
        for (int i = 0; i < m_list_Region.size(); ++i) {
            xw.startElement("Region");
            ((XMLRegion) m_list_Region.get(i)).marshall(xw);
            xw.endElement("Region");
        }
        for (int i = 0; i < m_list_Property.size(); ++i) {
            xw.startElement("Property");
            ((XMLProperty) m_list_Property.get(i)).marshall(xw);
            xw.endElement("Property");
        }
    }

    public boolean equals(Object o) {
        final XMLRegion obj = (XMLRegion) o;

        // Id is compared null-safely; the three integers must match exactly, -1 included.
        if ((m_a_Id != obj.m_a_Id)
                && ((m_a_Id == null) || !m_a_Id.equals(obj.m_a_Id))) {
            return false;
        }

        if (m_a_Type != obj.m_a_Type) {
            return false;
        }

        if (m_a_Visibility != obj.m_a_Visibility) {
            return false;
        }

        if (m_a_Index != obj.m_a_Index) {
            return false;
        }

        // Children are compared by position; the lists must have the same lengths.
        if ((m_list_Region.size() != obj.m_list_Region.size())
                || (m_list_Property.size() != obj.m_list_Property.size())) {
            return false;
        }
        for (int i = 0; i < m_list_Region.size(); ++i) {
            if (!m_list_Region.get(i).equals(obj.m_list_Region.get(i))) {
                return false;
            }
        }
        for (int i = 0; i < m_list_Property.size(); ++i) {
            if (!m_list_Property.get(i).equals(obj.m_list_Property.get(i))) {
                return false;
            }
        }
        return true;
    }
}
