/*
 * Holds one integer range that is read from and written to XML attributes named lower and upper.
 * unmarshall expects the reader on the range's start element: it reads the attributes first, then
 * skips any content up to a closing DataRange, dataRangeList or measureRange tag. marshall writes
 * only the two attributes, so the caller opens and closes the surrounding element.
 * XMLDataRangeList and XMLDataWindow do this with the dataRangeList and measureRange names that
 * this parser stops on.
 */
package com.torvevia.visualization.dataexchange.data.generated;

import com.torvevia.visualization.common.internal.XmlReaderVersion;
import com.torvevia.visualization.dataexchange.data.Migrationdataexchangedata;
import com.torvevia.visualization.util.xml.Helper;
import com.torvevia.visualization.util.xml.XmlEventType;
import com.torvevia.visualization.util.xml.XmlException;
import com.torvevia.visualization.util.xml.XmlWriter;

public class XMLDataRange {
    /**
     * -1 stays here when the attribute is absent, and marshall then writes -1.
     */
    public int m_a_lower=-1;
    public int m_a_upper=-1;

    public void unmarshall(final XmlReaderVersion readerVersion) throws XmlException {
        processAttribute(readerVersion);

        // Child elements and text are passed over unread. The loop ends on the first of the three
        // closing tags, or at end of document if none comes.
        while (readerVersion.getXmlReader().next()!=XmlEventType.END_DOCUMENT) {
            if (readerVersion.getXmlReader().getEventType() == XmlEventType.END_ELEMENT && readerVersion.getXmlReader().getName() != null && readerVersion.getXmlReader().getName().equals("DataRange")) {
                break;
            } else if (readerVersion.getXmlReader().getEventType() == XmlEventType.END_ELEMENT && readerVersion.getXmlReader().getName() != null && readerVersion.getXmlReader().getName().equals("dataRangeList")) {
                break;

            } else if (readerVersion.getXmlReader().getEventType() == XmlEventType.END_ELEMENT && readerVersion.getXmlReader().getName() != null && readerVersion.getXmlReader().getName().equals("measureRange")) {
                break;

            }

        }
    }

    public void processAttribute(final XmlReaderVersion readerVersion) throws XmlException {
        for (int i=0;i<readerVersion.getXmlReader().getAttributeCount();i++) {
            String prefixName = readerVersion.getXmlReader().getAttributePrefix(i);
            String attName = readerVersion.getXmlReader().getAttributeName(i);
            // The colon appears only when both parts exist: prefix xsi and name type give
            // xsi:type, while a null prefix with name lower gives lower.
            String finalName = (prefixName != null ? prefixName : "") +
                    (prefixName != null && attName != null ? ":" : "") +
                    (attName != null ? attName : "");
            // The migration hook sees every attribute, lower and upper included, before either is
            // stored.
            Migrationdataexchangedata.instance().manageAttribute(this,readerVersion,finalName,readerVersion.getXmlReader().getAttributeValue(i));
            if (finalName.equals("lower")) {
                // A value that is not an integer throws NumberFormatException, and the later
                // attributes are left unread.
                m_a_lower = new Integer(readerVersion.getXmlReader().getAttributeValue(i));
            }
            else if (finalName.equals("upper")) {
                m_a_upper = new Integer(readerVersion.getXmlReader().getAttributeValue(i));
            }
        }
    }

    public void dump() {
        // Raises the shared Helper.indent counter while the name and both bounds print, then
        // lowers it again for the caller.
        Helper.indent++;
        Helper.print("XMLDataRange");
            Helper.print("lower",m_a_lower);
            Helper.print("upper",m_a_upper);
        Helper.println("XMLDataRange ");
        Helper.indent--;
    }


    public void marshall(XmlWriter xw) throws XmlException {
        //property => attribut
        xw.attribute(null,"lower",m_a_lower);
        xw.attribute(null,"upper",m_a_upper);
    }


    /**
     * Two ranges match only when both bounds match: 2..5 equals 2..5 but not 2..6.
     */
    public  boolean equals(Object o) {
        XMLDataRange obj = (XMLDataRange)o;
        if (m_a_lower!=obj.m_a_lower) {
            return false;
        }
        if (m_a_upper!=obj.m_a_upper) {
            return false;
        }

        return true;
    }
}
