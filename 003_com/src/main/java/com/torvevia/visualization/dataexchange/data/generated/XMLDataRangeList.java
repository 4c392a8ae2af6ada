/*
 * Collects XMLDataRange entries that appear as repeated dataRangeList child elements and writes
 * them back the same way. unmarshall reads the list element's attributes, then walks events until
 * a closing DataRangeList, dimensionRangeLists or groupingRangeLists tag. At each dataRangeList
 * start it creates a range and lets that range consume its own content and closing tag. The list
 * stores no attributes of its own. marshall writes only the child elements, so any wrapper element
 * comes from the caller.
 */
package com.torvevia.visualization.dataexchange.data.generated;

import com.torvevia.visualization.common.internal.XmlReaderVersion;
import com.torvevia.visualization.dataexchange.data.Migrationdataexchangedata;
import com.torvevia.visualization.util.xml.Helper;
import com.torvevia.visualization.util.xml.XmlEventType;
import com.torvevia.visualization.util.xml.XmlException;
import com.torvevia.visualization.util.xml.XmlWriter;

import java.util.ArrayList;

public class XMLDataRangeList {
    /**
     * Every entry that unmarshall puts here is an XMLDataRange, and dump and marshall cast each
     * entry to that type.
     */
    public ArrayList m_list_dataRangeList=new ArrayList();

    public void unmarshall(final XmlReaderVersion readerVersion) throws XmlException {
        processAttribute(readerVersion);

        while (readerVersion.getXmlReader().next()!=XmlEventType.END_DOCUMENT) {
            if (readerVersion.getXmlReader().getEventType() == XmlEventType.END_ELEMENT && readerVersion.getXmlReader().getName() != null && readerVersion.getXmlReader().getName().equals("DataRangeList")) {
                break;
            } else if (readerVersion.getXmlReader().getEventType() == XmlEventType.END_ELEMENT && readerVersion.getXmlReader().getName() != null && readerVersion.getXmlReader().getName().equals("dimensionRangeLists")) {
                break;

            } else if (readerVersion.getXmlReader().getEventType() == XmlEventType.END_ELEMENT && readerVersion.getXmlReader().getName() != null && readerVersion.getXmlReader().getName().equals("groupingRangeLists")) {
                break;

            }else{

                String sNode = readerVersion.getXmlReader().getName();
                // The hook is called for every event that reaches this branch, text and closing
                // tags of other names included, before the element name is tested.
                Migrationdataexchangedata.instance().manageNode(this,readerVersion,sNode);
                // A null name from a non-element event simply does not match here.
                if ("dataRangeList".equals(sNode)) {
                    XMLDataRange obj = new XMLDataRange();
                    // The range is added before it parses, so it stays in the list even if its
                    // attribute parsing throws.
                    m_list_dataRangeList.add(obj);
                    obj.unmarshall(readerVersion);
                }
            }

        }
    }

    public void processAttribute(final XmlReaderVersion readerVersion) throws XmlException {
        for (int i=0;i<readerVersion.getXmlReader().getAttributeCount();i++) {
            String prefixName = readerVersion.getXmlReader().getAttributePrefix(i);
            String attName = readerVersion.getXmlReader().getAttributeName(i);
            String finalName = (prefixName != null ? prefixName : "") +
                    (prefixName != null && attName != null ? ":" : "") +
                    (attName != null ? attName : "");
            // Attributes go to the migration hook only; no field of this class keeps them.
            Migrationdataexchangedata.instance().manageAttribute(this,readerVersion,finalName,readerVersion.getXmlReader().getAttributeValue(i));
        }
    }

    public void dump() {
        Helper.indent++;
        Helper.print("XMLDataRangeList");
        // Each child's dump raises the shared Helper.indent counter again, so each range runs one
        // level above the list header.
        for (int i=0;i<m_list_dataRangeList.size();i++) {
            ((XMLDataRange)m_list_dataRangeList.get(i)).dump();
        }

        Helper.println("XMLDataRangeList ");
        Helper.indent--;
    }


    public void marshall(XmlWriter xw) throws XmlException {
        //list => balise
        for (int i=0;i<m_list_dataRangeList.size();i++) {
            // Two ranges produce two sibling dataRangeList elements, each carrying that range's
            // lower and upper attributes. This is the same name that unmarshall looks for.
            xw.startElement("dataRangeList");
            ((XMLDataRange)m_list_dataRangeList.get(i)).marshall(xw);
            xw.endElement("dataRangeList");

        }
    }


    /**
     * Lists of different lengths compare unequal; otherwise the ranges are compared in order.
     */
    public  boolean equals(Object o) {
        XMLDataRangeList obj = (XMLDataRangeList)o;
        if (m_list_dataRangeList.size() != obj.m_list_dataRangeList.size())
            return false;
        for (int i=0;i<m_list_dataRangeList.size();i++) {
            // Elements are compared through XMLDataRange.equals, so the entries at each position
            // must agree on both bounds.
            if (!m_list_dataRangeList.get(i).equals(obj.m_list_dataRangeList.get(i)))
                return false;
        }


        return true;
    }
}
