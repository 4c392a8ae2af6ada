/*
 * Gathers three independent lists of child adapters from repeated child elements:
 * XMLAnalysisAxisAdapter, XMLMeasureValuesGroupAdapter and XMLSubDatasetAdapter. unmarshall reads
 * the adapter's attributes, then walks events until a closing DatasetAdapter or datasetAdapter
 * tag. For each analysisAxisListAdapter, measureValuesGroupListAdapter or subDatasetListAdapter
 * start, it creates the matching child and hands it the shared reader. marshall, dump and equals
 * all treat the three lists in that same fixed order.
 */
package com.torvevia.visualization.dataexchange.data.generated;

import com.torvevia.visualization.common.internal.XmlReaderVersion;
import com.torvevia.visualization.dataexchange.data.Migrationdataexchangedata;
import com.torvevia.visualization.util.xml.Helper;
import com.torvevia.visualization.util.xml.XmlEventType;
import com.torvevia.visualization.util.xml.XmlException;
import com.torvevia.visualization.util.xml.XmlWriter;

import java.util.ArrayList;

public class XMLDatasetAdapter {
    /**
     * Each list holds objects of a single child type as added by unmarshall, and dump and marshall
     * cast entries to that type.
     */
    public ArrayList m_list_analysisAxisListAdapter=new ArrayList();
    public ArrayList m_list_measureValuesGroupListAdapter=new ArrayList();
    public ArrayList m_list_subDatasetListAdapter=new ArrayList();

    public void unmarshall(final XmlReaderVersion readerVersion) throws XmlException {
        // Attributes are read while the reader still sits on the adapter's start element, before
        // the first next() moves it on.
        processAttribute(readerVersion);

        while (readerVersion.getXmlReader().next()!=XmlEventType.END_DOCUMENT) {
            if (readerVersion.getXmlReader().getEventType() == XmlEventType.END_ELEMENT && readerVersion.getXmlReader().getName() != null && readerVersion.getXmlReader().getName().equals("DatasetAdapter")) {
                break;

            } else if (readerVersion.getXmlReader().getEventType() == XmlEventType.END_ELEMENT && readerVersion.getXmlReader().getName() != null && readerVersion.getXmlReader().getName().equals("datasetAdapter")) {
                break;

            }else{

                // The hook sees every event name, possibly null for text. The comparisons below
                // accept a null name.
                String sNode = readerVersion.getXmlReader().getName();
                // The hook runs for every event that reaches this branch, before any child is
                // created for that event.
                Migrationdataexchangedata.instance().manageNode(this,readerVersion,sNode);
                if ("analysisAxisListAdapter".equals(sNode)) {
                    XMLAnalysisAxisAdapter obj = new XMLAnalysisAxisAdapter();
                    m_list_analysisAxisListAdapter.add(obj);
                    // The child is listed before it reads. The loop then resumes from wherever the
                    // child's unmarshall leaves the shared reader.
                    obj.unmarshall(readerVersion);

                }
                else if ("measureValuesGroupListAdapter".equals(sNode)) {
                    XMLMeasureValuesGroupAdapter obj = new XMLMeasureValuesGroupAdapter();
                    m_list_measureValuesGroupListAdapter.add(obj);
                    // Measure value groups follow the same add-then-parse order, so a failing
                    // parse still leaves the group listed.
                    obj.unmarshall(readerVersion);

                }
                else if ("subDatasetListAdapter".equals(sNode)) {
                    XMLSubDatasetAdapter obj = new XMLSubDatasetAdapter();
                    m_list_subDatasetListAdapter.add(obj);
                    // Sub datasets are handled the same way and go into the third list.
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
            // No attribute is stored on this object; the migration hook receives each name and
            // value.
            Migrationdataexchangedata.instance().manageAttribute(this,readerVersion,finalName,readerVersion.getXmlReader().getAttributeValue(i));
        }
    }

    public void dump() {
        Helper.indent++;
        Helper.print("XMLDatasetAdapter");
        // Children dump grouped by list rather than in the order they were read.
        for (int i=0;i<m_list_analysisAxisListAdapter.size();i++) {
            ((XMLAnalysisAxisAdapter)m_list_analysisAxisListAdapter.get(i)).dump();
        }

        for (int i=0;i<m_list_measureValuesGroupListAdapter.size();i++) {
            ((XMLMeasureValuesGroupAdapter)m_list_measureValuesGroupListAdapter.get(i)).dump();
        }

        for (int i=0;i<m_list_subDatasetListAdapter.size();i++) {
            ((XMLSubDatasetAdapter)m_list_subDatasetListAdapter.get(i)).dump();
        }

        Helper.println("XMLDatasetAdapter ");
        Helper.indent--;
    }


    /**
     * Output regroups the children. An input of analysis, sub dataset, analysis is written as two
     * analysisAxisListAdapter elements followed by one subDatasetListAdapter element. Each child's
     * marshall is called between the start and end of the element opened for it here.
     */
    public void marshall(XmlWriter xw) throws XmlException {


        //list => balise
        for (int i=0;i<m_list_analysisAxisListAdapter.size();i++) {
            xw.startElement("analysisAxisListAdapter");
            ((XMLAnalysisAxisAdapter)m_list_analysisAxisListAdapter.get(i)).marshall(xw);
            xw.endElement("analysisAxisListAdapter");

        }

        for (int i=0;i<m_list_measureValuesGroupListAdapter.size();i++) {
            xw.startElement("measureValuesGroupListAdapter");
            ((XMLMeasureValuesGroupAdapter)m_list_measureValuesGroupListAdapter.get(i)).marshall(xw);
            xw.endElement("measureValuesGroupListAdapter");

        }

        for (int i=0;i<m_list_subDatasetListAdapter.size();i++) {
            xw.startElement("subDatasetListAdapter");
            ((XMLSubDatasetAdapter)m_list_subDatasetListAdapter.get(i)).marshall(xw);
            xw.endElement("subDatasetListAdapter");

        }



    }


    /**
     * Each list is compared entry by entry; lists of different sizes are not equal.
     */
    public  boolean equals(Object o) {
        XMLDatasetAdapter obj = (XMLDatasetAdapter)o;
        // All three sizes are checked first, so a count mismatch in any list returns false before
        // any element comparison runs.
        if (m_list_analysisAxisListAdapter.size()!=obj.m_list_analysisAxisListAdapter.size()
            || m_list_measureValuesGroupListAdapter.size()!=obj.m_list_measureValuesGroupListAdapter.size()
            || m_list_subDatasetListAdapter.size()!=obj.m_list_subDatasetListAdapter.size())
            return false;
        for (int i=0;i<m_list_analysisAxisListAdapter.size();i++) {
            // Entries are compared by position using the child classes' own equals.
            if (!m_list_analysisAxisListAdapter.get(i).equals(obj.m_list_analysisAxisListAdapter.get(i)))
                return false;
        }

        for (int i=0;i<m_list_measureValuesGroupListAdapter.size();i++) {
            if (!m_list_measureValuesGroupListAdapter.get(i).equals(obj.m_list_measureValuesGroupListAdapter.get(i)))
                return false;
        }

        for (int i=0;i<m_list_subDatasetListAdapter.size();i++) {
            if (!m_list_subDatasetListAdapter.get(i).equals(obj.m_list_subDatasetListAdapter.get(i)))
                return false;
        }


        // Reached only when every list has the same size and pairwise equal entries.
        return true;
    }
}
