/*
 * Holds the two attributes of a client info element, an XML Schema instance schemaLocation and a
 * formulaResult string, and moves them between the reader, the writer, a debug print and equality
 * checks. It has no child elements. unmarshall captures the attributes from the start event, then
 * skips events up to the matching end tag or the end of the document.
 */
package com.torvevia.visualization.dataexchange.data.generated;

import com.torvevia.visualization.common.internal.XmlReaderVersion;
import com.torvevia.visualization.dataexchange.data.Migrationdataexchangedata;
import com.torvevia.visualization.util.xml.Helper;
import com.torvevia.visualization.util.xml.XmlEventType;
import com.torvevia.visualization.util.xml.XmlException;
import com.torvevia.visualization.util.xml.XmlWriter;

public class XMLClientInfoAdapter
{
    // Attributes
        // attribute schemaLocation
        public String m_a_schemaLocation;
        // attribute formulaResult
        public String m_a_formulaResult;

    public void unmarshall(XmlReaderVersion readerVersion) throws XmlException
    {
        // Runs before the loop calls next(), because the attributes belong to the current start
        // event.
        processAttribute(readerVersion);
        // No child elements: skip to the end of this element
        for(; readerVersion.getXmlReader().next() != XmlEventType.END_DOCUMENT &&
                (!(readerVersion.getXmlReader().getEventType() == XmlEventType.END_ELEMENT && readerVersion.getXmlReader().getName() != null && readerVersion.getXmlReader().getName().equals("ClientInfoAdapter"))) &&
                (!(readerVersion.getXmlReader().getEventType() == XmlEventType.END_ELEMENT && readerVersion.getXmlReader().getName() != null && readerVersion.getXmlReader().getName().equals("clientInfoAdapter")));)
        {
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
            // Attribute schemaLocation
            if(finalName.equals("xsi:schemaLocation"))
                m_a_schemaLocation = readerVersion.getXmlReader().getAttributeValue(i);
            // Attribute formulaResult
            else if(finalName.equals("formulaResult"))
                m_a_formulaResult = readerVersion.getXmlReader().getAttributeValue(i);
        }
    }

    public void dump()
    {
        Helper.indent++;
        Helper.print("XMLClientInfoAdapter");
        Helper.print("schemaLocation", m_a_schemaLocation);
        Helper.print("formulaResult", m_a_formulaResult);
        Helper.println("XMLClientInfoAdapter ");
        Helper.indent--;
    }

    public void marshall(XmlWriter xw) throws XmlException
    {

        // Written in the XML Schema instance namespace; unmarshall stores it again only if the
        // reader later reports that prefix as xsi. Null fields write no attribute.
        if(m_a_schemaLocation != null)
            xw.attribute("http://www.w3.org/2001/XMLSchema-instance",
                    "schemaLocation",m_a_schemaLocation);
        // A null namespace gives the plain formulaResult name, which is the name unmarshall
        // compares against.
        if(m_a_formulaResult != null)
            xw.attribute(null,
                    "formulaResult",m_a_formulaResult);


    }

    public boolean equals(Object o)
    {
        XMLClientInfoAdapter obj = (XMLClientInfoAdapter)o;

        // The reference test lets two nulls or the same string pass at once. Otherwise a null on
        // this side returns false, and a null on the other side reaches String.equals, which
        // returns false. A null o throws on the field access, and an object of another class fails
        // the cast.
        if (m_a_schemaLocation != obj.m_a_schemaLocation)
            if ( m_a_schemaLocation == null ||
                 !m_a_schemaLocation.equals(obj.m_a_schemaLocation))
                return false;
        if (m_a_formulaResult != obj.m_a_formulaResult)
            if ( m_a_formulaResult == null ||
                 !m_a_formulaResult.equals(obj.m_a_formulaResult))
                return false;

        return true;
    }
}
