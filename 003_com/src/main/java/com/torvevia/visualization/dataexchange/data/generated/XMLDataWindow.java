/*
 * Holds a list of XMLDataRange entries plus one optional measure range, read from and written to
 * dataRangeList and measureRange child elements. unmarshall reads the window's attributes, then
 * walks events until a closing DataWindow or dataWindow tag. Each recognized child start goes to a
 * fresh XMLDataRange, which consumes its content and closing tag. marshall writes every list entry
 * before the measure range, whatever order they were read in, and dump and equals handle the same
 * two parts.
 */
package com.torvevia.visualization.dataexchange.data.generated;

import com.torvevia.visualization.common.internal.XmlReaderVersion;
import com.torvevia.visualization.dataexchange.data.Migrationdataexchangedata;
import com.torvevia.visualization.util.xml.Helper;
import com.torvevia.visualization.util.xml.XmlEventType;
import com.torvevia.visualization.util.xml.XmlException;
import com.torvevia.visualization.util.xml.XmlWriter;

import java.util.ArrayList;

public class XMLDataWindow {
    /**
     * Entries that unmarshall adds are XMLDataRange objects, and dump and marshall cast to that
     * type.
     */
    public ArrayList m_list_dataRangeList;

    /**
     * Stays null when no measureRange element is read; dump, marshall and equals each check for
     * that.
     */
    public XMLDataRange m_measureRange=null;

    public XMLDataWindow() {
        m_list_dataRangeList = new ArrayList();

    }


    public void unmarshall(final XmlReaderVersion readerVersion) throws XmlException {
        processAttribute(readerVersion);

        while (readerVersion.getXmlReader().next()!=XmlEventType.END_DOCUMENT) {
            if (readerVersion.getXmlReader().getEventType() == XmlEventType.END_ELEMENT && readerVersion.getXmlReader().getName() != null && readerVersion.getXmlReader().getName().equals("DataWindow")) {
                break;

            } else if (readerVersion.getXmlReader().getEventType() == XmlEventType.END_ELEMENT && readerVersion.getXmlReader().getName() != null && readerVersion.getXmlReader().getName().equals("dataWindow")) {
                break;

            }else{

                String sNode = readerVersion.getXmlReader().getName();
                // Called for each event that is not a closing window tag, text included, before
                // the name is tested.
                Migrationdataexchangedata.instance().manageNode(this,readerVersion,sNode);
                // Like the measureRange branch, this test checks for a null name first.
                if (sNode!=null && sNode.equals("dataRangeList")) {
                    XMLDataRange obj = new XMLDataRange();
                    m_list_dataRangeList.add(obj);
                    // The entry is listed before it parses, so a parsing exception still leaves it
                    // in the list.
                    obj.unmarshall(readerVersion);

                }
                else if (sNode!=null && sNode.equals("measureRange")) {
                    // A second measureRange element replaces the first, so only the last one read
                    // is kept.
                    m_measureRange = new XMLDataRange();
                    m_measureRange.unmarshall(readerVersion);

                }

            }

        }
    }

    public void processAttribute(final XmlReaderVersion readerVersion) throws XmlException {
        for (int i=0;i<readerVersion.getXmlReader().getAttributeCount();i++) {
            String prefixName = readerVersion.getXmlReader().getAttributePrefix(i);
            String attName = readerVersion.getXmlReader().getAttributeName(i);
            String finalName = (prefixName != null ? prefixName : "") +
                    ((prefixName != null) && (attName != null) ? ":" : "") +
                    (attName != null ? attName : "");
            // The window keeps no attributes itself; each one goes only to the migration hook.
            Migrationdataexchangedata.instance().manageAttribute(this,readerVersion,finalName,readerVersion.getXmlReader().getAttributeValue(i));
        }
    }

    public void dump() {
        Helper.indent++;
        Helper.print("XMLDataWindow");
        for (int i=0;i<m_list_dataRangeList.size();i++) {
            ((XMLDataRange)m_list_dataRangeList.get(i)).dump();
        }

        if (m_measureRange!=null) {
            m_measureRange.dump();
        }
        Helper.println("XMLDataWindow ");
        Helper.indent--;
    }


    public void marshall(XmlWriter xw) throws XmlException {

        //list => balise
        for (int i=0;i<m_list_dataRangeList.size();i++) {
            // Each entry becomes its own dataRangeList element carrying lower and upper
            // attributes.
            xw.startElement("dataRangeList");
            ((XMLDataRange)m_list_dataRangeList.get(i)).marshall(xw);
            xw.endElement("dataRangeList");

        }
        // The element is left out when there is no measure range, so reading the output back
        // leaves the field null again.
        if (m_measureRange!=null) {
            xw.startElement("measureRange");
            m_measureRange.marshall(xw);
            xw.endElement("measureRange");

        }


    }


    /**
     * Lists of different lengths are never equal.
     */
    public  boolean equals(Object o) {
        XMLDataWindow obj = (XMLDataWindow)o;
        if (m_list_dataRangeList.size() != obj.m_list_dataRangeList.size())
            return false;
        // Ranges are matched by position, so [1..2, 3..4] differs from [3..4, 1..2].
        for (int i=0;i<m_list_dataRangeList.size();i++) {
            if (!m_list_dataRangeList.get(i).equals(obj.m_list_dataRangeList.get(i)))
                return false;
        }

        // m_measureRange may be absent, as marshall and dump allow.
        if (m_measureRange == null ? obj.m_measureRange != null : obj.m_measureRange == null || !m_measureRange.equals(obj.m_measureRange))
            return false;

        // Reached only when the lists match element by element and the measure ranges match. That
        // means both are null, or both are present with equal bounds.
        return true;
    }
}
