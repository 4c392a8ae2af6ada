/*
 * Reads, writes, prints and compares an analysis axis element with two repeated children,
 * dimension labels and grouping dimensions, kept in raw lists in document order. unmarshall starts
 * with the reader on this element's start event. It reports the attributes to the migration hooks,
 * then consumes events up to a matching end tag or the end of the document. For each recognised
 * child start name it creates a child that reads its own subtree from the shared reader. marshall
 * writes only the children, each wrapped in its element name, and leaves this element's own tags
 * to the caller.
 */
package com.torvevia.visualization.dataexchange.data.generated;

import com.torvevia.visualization.common.internal.XmlReaderVersion;
import com.torvevia.visualization.dataexchange.data.Migrationdataexchangedata;
import com.torvevia.visualization.util.xml.Helper;
import com.torvevia.visualization.util.xml.XmlEventType;
import com.torvevia.visualization.util.xml.XmlException;
import com.torvevia.visualization.util.xml.XmlWriter;

import java.util.ArrayList;

public class XMLAnalysisAxisAdapter
{
    // List
    // Dependencies
        public ArrayList m_list_dimensionLabelsList = new ArrayList();
    // Dependencies
        public ArrayList m_list_groupingDimensionList = new ArrayList();

    public void unmarshall(XmlReaderVersion readerVersion) throws XmlException
    {
        String sNode;

        processAttribute(readerVersion);
        // next() runs before each test, so this element's own start event is never dispatched. End
        // tags with any other name, such as dimensionLabelsList, let the loop continue.
        for(; readerVersion.getXmlReader().next() != XmlEventType.END_DOCUMENT &&
                (!(readerVersion.getXmlReader().getEventType() == XmlEventType.END_ELEMENT && readerVersion.getXmlReader().getName() != null && readerVersion.getXmlReader().getName().equals("AnalysisAxisAdapter"))) &&
                (!(readerVersion.getXmlReader().getEventType() == XmlEventType.END_ELEMENT && readerVersion.getXmlReader().getName() != null && readerVersion.getXmlReader().getName().equals("analysisAxisListAdapter")));)
        {
            // Can be null for events without a name, such as text; the comparisons below accept
            // a null name, as in XMLCalculationAdapter.
            sNode = readerVersion.getXmlReader().getName();
            Migrationdataexchangedata.instance().manageNode(this, readerVersion, sNode);

            // List
            if ("dimensionLabelsList".equals(sNode))
            {
                XMLDimensionLabelsAdapter obj = new XMLDimensionLabelsAdapter();
                // Added before its unmarshall runs, so if reading the child throws partway, the
                // list still holds that partly filled child.
                m_list_dimensionLabelsList.add(obj);
                // The child moves the shared reader through its subtree; the next loop test calls
                // next() from wherever the child stopped.
                obj.unmarshall(readerVersion);
            }
            // List
            else if ("groupingDimensionList".equals(sNode))
            {
                XMLGroupingDimensionAdapter obj = new XMLGroupingDimensionAdapter();
                m_list_groupingDimensionList.add(obj);
                obj.unmarshall(readerVersion);
            }
        }
    }

    public void processAttribute(XmlReaderVersion readerVersion) throws XmlException
    {
        for (int i = 0; i < readerVersion.getXmlReader().getAttributeCount(); i++)
        {
            String prefixName = readerVersion.getXmlReader().getAttributePrefix(i);
            String attName = readerVersion.getXmlReader().getAttributeName(i);
            // Prefix xsi and name schemaLocation give xsi:schemaLocation; with no prefix only the
            // name is used, and the colon appears only when both parts are non-null.
            String finalName = (prefixName != null ? prefixName : "") + (prefixName != null && attName != null ? ":" : "") + (attName != null ? attName : "");

            Migrationdataexchangedata.instance().manageAttribute(this, readerVersion, finalName, readerVersion.getXmlReader().getAttributeValue(i));
        }
    }

    public void dump()
    {
        Helper.indent++;
        Helper.print("XMLAnalysisAxisAdapter");

        // List
        for(int i = 0 ; i < m_list_dimensionLabelsList.size() ; i++)
        {
            ((XMLDimensionLabelsAdapter)m_list_dimensionLabelsList.get(i)).dump();
        }
        // List
        for(int i = 0 ; i < m_list_groupingDimensionList.size() ; i++)
        {
            ((XMLGroupingDimensionAdapter)m_list_groupingDimensionList.get(i)).dump();
        }
        Helper.println("XMLAnalysisAxisAdapter ");
        Helper.indent--;
    }

    public void marshall(XmlWriter xw) throws XmlException
    {

        // Start Children
        // List
        for(int i = 0 ; i < m_list_dimensionLabelsList.size() ; i++)
        {
            // Each entry gets its own wrapper, so three labels write three sibling
            // dimensionLabelsList elements, which unmarshall reads back as three list entries.
            xw.startElement("dimensionLabelsList");
            ((XMLDimensionLabelsAdapter)m_list_dimensionLabelsList.get(i)).marshall(xw);
            xw.endElement("dimensionLabelsList");
        }
        // List
        for(int i = 0 ; i < m_list_groupingDimensionList.size() ; i++)
        {
            xw.startElement("groupingDimensionList");
            ((XMLGroupingDimensionAdapter)m_list_groupingDimensionList.get(i)).marshall(xw);
            xw.endElement("groupingDimensionList");
        }


    }

    /**
     * Assumes o is an XMLAnalysisAxisAdapter and not null; otherwise the cast or field access
     * throws. Lists of different lengths compare unequal. No matching hashCode is defined.
     */
    public boolean equals(Object o)
    {
        XMLAnalysisAxisAdapter obj = (XMLAnalysisAxisAdapter)o;
        if (m_list_dimensionLabelsList.size() != obj.m_list_dimensionLabelsList.size() || m_list_groupingDimensionList.size() != obj.m_list_groupingDimensionList.size())
            return false;


        // List
        for(int i = 0 ; i < m_list_dimensionLabelsList.size() ; i++)
        {
            // Compared position by position through each child's equals, so the same children in a
            // different order compare unequal.
            if (!m_list_dimensionLabelsList.get(i).equals(obj.m_list_dimensionLabelsList.get(i)))
                return false;
        }
        // List
        for(int i = 0 ; i < m_list_groupingDimensionList.size() ; i++)
        {
            if (!m_list_groupingDimensionList.get(i).equals(obj.m_list_groupingDimensionList.get(i)))
                return false;
        }

        return true;
    }
}
