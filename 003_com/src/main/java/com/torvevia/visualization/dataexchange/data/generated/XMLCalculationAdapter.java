/*
 * Reads, writes, prints and compares a calculation element with two optional single children,
 * clientInfoAdapter and values, each null until that element is read. unmarshall reports
 * attributes to the migration hooks, then consumes reader events until an end tag named
 * CalculationAdapter or calculationAdapter, or the end of the document. Each recognised child
 * receives the shared reader to parse its own subtree. marshall writes the children that are
 * present inside the same wrapper names unmarshall looks for.
 */
package com.torvevia.visualization.dataexchange.data.generated;

import com.torvevia.visualization.common.internal.XmlReaderVersion;
import com.torvevia.visualization.dataexchange.data.Migrationdataexchangedata;
import com.torvevia.visualization.util.xml.Helper;
import com.torvevia.visualization.util.xml.XmlEventType;
import com.torvevia.visualization.util.xml.XmlException;
import com.torvevia.visualization.util.xml.XmlWriter;

public class XMLCalculationAdapter
{
    // Dependency
    public XMLClientInfoAdapter m_clientInfoAdapter = null;
    // Dependency
    public XMLData m_values = null;

    public void unmarshall(XmlReaderVersion readerVersion) throws XmlException
    {
        String sNode;

        processAttribute(readerVersion);
        // End tags with any other name, such as values, do not stop the loop.
        for(; readerVersion.getXmlReader().next() != XmlEventType.END_DOCUMENT &&
                (!(readerVersion.getXmlReader().getEventType() == XmlEventType.END_ELEMENT && readerVersion.getXmlReader().getName() != null && readerVersion.getXmlReader().getName().equals("CalculationAdapter"))) &&
                (!(readerVersion.getXmlReader().getEventType() == XmlEventType.END_ELEMENT && readerVersion.getXmlReader().getName() != null && readerVersion.getXmlReader().getName().equals("calculationAdapter")));)
        {
            sNode = readerVersion.getXmlReader().getName();
            Migrationdataexchangedata.instance().manageNode(this, readerVersion, sNode);

            if( sNode != null && sNode.equals("clientInfoAdapter"))
            {
                // A second clientInfoAdapter element replaces the first, so only the last one read
                // is kept; values behaves the same way.
                m_clientInfoAdapter = new XMLClientInfoAdapter();
                m_clientInfoAdapter.unmarshall(readerVersion);
            }
            else if( sNode != null && sNode.equals("values"))
            {
                m_values = new XMLData();
                m_values.unmarshall(readerVersion);
            }
        }
    }

    public void processAttribute(XmlReaderVersion readerVersion) throws XmlException
    {
        for (int i = 0; i < readerVersion.getXmlReader().getAttributeCount(); i++)
        {
            String prefixName = readerVersion.getXmlReader().getAttributePrefix(i);
            String attName = readerVersion.getXmlReader().getAttributeName(i);
            String finalName = (prefixName != null ? prefixName : "") + (prefixName != null && attName != null ? ":" : "") + (attName != null ? attName : "");

            Migrationdataexchangedata.instance().manageAttribute(this, readerVersion, finalName, readerVersion.getXmlReader().getAttributeValue(i));
        }
    }

    public void dump()
    {
        Helper.indent++;
        Helper.print("XMLCalculationAdapter");
        // Dependency
        if(m_clientInfoAdapter != null)
           m_clientInfoAdapter.dump();
        // Dependency
        if(m_values != null)
           m_values.dump();

        Helper.println("XMLCalculationAdapter ");
        Helper.indent--;
    }

    public void marshall(XmlWriter xw) throws XmlException
    {

        // Dependency
        if (m_clientInfoAdapter != null)
        {
            xw.startElement("clientInfoAdapter");
            m_clientInfoAdapter.marshall(xw);
            xw.endElement("clientInfoAdapter");
        }
        // Dependency
        if (m_values != null)
        {
            xw.startElement("values");
            m_values.marshall(xw);
            xw.endElement("values");
        }


    }

    /**
     * A null clientInfoAdapter or values equals only a null one. The cast assumes o has the
     * right type.
     */
    public boolean equals(Object o)
    {
        if (o == null)
            return false;
        XMLCalculationAdapter obj = (XMLCalculationAdapter)o;

        // If this side is null, the other must be null too. If this side is set, the other must be
        // non-null and equal by the child's equals; for example, a set clientInfoAdapter against a
        // null one returns false.
        if (m_clientInfoAdapter == null ? obj.m_clientInfoAdapter != null : obj.m_clientInfoAdapter == null || !m_clientInfoAdapter.equals(obj.m_clientInfoAdapter))
            return false;
        if (m_values == null ? obj.m_values != null : obj.m_values == null || !m_values.equals(obj.m_values))
            return false;

        return true;
    }
}
