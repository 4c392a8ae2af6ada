/*
 * Binds one Data element, also read under the name "values", to public fields. unmarshall starts
 * on the element's start tag and reads the cardinality attribute through processAttribute. It then
 * walks reader events up to the matching end tag, building XMLDataType and XMLDataStructure
 * children and reading encodedvalues text inline. Each attribute and event name is also passed to
 * the shared Migrationdataexchangedata instance before the matching field is filled. marshall
 * writes the fields back, dump prints them, and equals compares them field by field.
 */
package com.torvevia.visualization.dataexchange.data.generated;

import com.torvevia.visualization.common.internal.XmlReaderVersion;
import com.torvevia.visualization.dataexchange.data.Migrationdataexchangedata;
import com.torvevia.visualization.util.xml.Helper;
import com.torvevia.visualization.util.xml.XmlEventType;
import com.torvevia.visualization.util.xml.XmlException;
import com.torvevia.visualization.util.xml.XmlWriter;

/**
 * XML binding for the Data element (also read as "values").
 */
public class XMLData
{
	//---------------------- attribute -------------------------------
	public int         m_a_cardinality = -1;

	//---------------------- element  -------------------------------
	public XMLDataType      m_dataType = null;
	public XMLDataStructure      m_dataStructure = null;
	/**
	 * Stays null when no encodedvalues element was read, and marshall then omits it; an element
	 * without text gives "" instead, which marshall still writes.
	 */
	public String      m_encodedvalues = null;

/**
 * Must be called with the reader on this element's start tag, since attributes are read from the
 * current event. It returns once the reader sits on a closing Data or values tag, or at document
 * end.
 */
public void unmarshall(XmlReaderVersion readerVersion ) throws XmlException
{
    processAttribute( readerVersion);  // read attribute of current node 
    
    for(;;)
    {
        XmlEventType tagType=readerVersion.getXmlReader().next();
        if ( (tagType== XmlEventType.END_DOCUMENT) ||
			 ( (tagType==XmlEventType.END_ELEMENT)
				&&   (readerVersion.getXmlReader().getName()!=null)
				     && (readerVersion.getXmlReader().getName().equals("Data")) )) 
        {
            break; // end of event
        }
        else
        if ( (tagType==XmlEventType.END_ELEMENT)
            &&   (readerVersion.getXmlReader().getName()!=null)
                 && (readerVersion.getXmlReader().getName().equals("values")) ) 
        {
            break; // end of event
        }
        
        // Events the reader reports without a name give a null sNode; the null checks below let
        // them fall through, but the migration hook still receives them.
        String sNode = readerVersion.getXmlReader().getName();
        Migrationdataexchangedata.instance().manageNode(this ,readerVersion, sNode);

        if ((sNode!=null)&&sNode.equals("dataType") )
        {
            m_dataType= new  XMLDataType();
            m_dataType.unmarshall(readerVersion);
        }
        else if ((sNode!=null)&&sNode.equals("dataStructure") )
        {
            m_dataStructure= new  XMLDataStructure();
            m_dataStructure.unmarshall(readerVersion);
        }
        else if ((sNode!=null)&&sNode.equals("encodedvalues") )
        {
            // Read inline: <encodedvalues>abc</encodedvalues> sets "abc". If the event after the
            // start tag is not text, as with an empty element, the value becomes "". Text followed
            // by anything but an end tag throws XmlException.
            if ( readerVersion.getXmlReader().getEventType() == XmlEventType.START_ELEMENT )
            {
                if (readerVersion.getXmlReader().next() == XmlEventType.TEXT)
                {
                    m_encodedvalues=readerVersion.getXmlReader().getText();
                    if (readerVersion.getXmlReader().next() != XmlEventType.END_ELEMENT )
                    {
                        throw new XmlException("invalid xml/xsd");
                    }
                }
                else
                {
                    // empty string
                    m_encodedvalues=""; 
                }
            }
        }
    }
}

// reads the attributes of the current node
public void processAttribute(XmlReaderVersion readerVersion) throws XmlException
{
    // Names are built as prefix:name, or just the name without a prefix, so only an unprefixed
    // attribute matches "cardinality".
    for(int iIndex=0;iIndex<readerVersion.getXmlReader().getAttributeCount();iIndex++)
    {
        String sPrefixName=readerVersion.getXmlReader().getAttributePrefix(iIndex);
        String sAttName   =readerVersion.getXmlReader().getAttributeName(iIndex);
        String sFinalName=(sPrefixName!=null?sPrefixName    :"")
                         + (sPrefixName!=null && sAttName!=null?":":"")
                         +(sAttName!=null?sAttName       :"");

		Migrationdataexchangedata.instance().manageAttribute(this ,readerVersion,sFinalName, readerVersion.getXmlReader().getAttributeValue(iIndex));
		
        if (sFinalName.equals("cardinality"))
			{
		    // Parsed through Integer, so a non-numeric value throws NumberFormatException; without
		    // the attribute the field stays -1.
		    m_a_cardinality= new Integer(readerVersion.getXmlReader().getAttributeValue(iIndex)).intValue();
	        }

    }
}

public void dump()
	{
	// Helper.indent is a shared static counter, raised here and lowered at the end, so nested
	// child dumps print one level deeper and the level is restored afterwards.
	Helper.indent++;
	Helper.print("XMLData");
	Helper.print("cardinality",m_a_cardinality);
	if (m_dataType!= null)
	{
		m_dataType.dump();
	}
	if (m_dataStructure!= null)
	{
		m_dataStructure.dump();
	}
	if (m_encodedvalues!= null)
	{
		Helper.print("encodedvalues",m_encodedvalues.toString());
	}
	Helper.println("XMLData ");
	Helper.indent--;
	}

/**
 * Writes only the attribute and child content; the caller opens and closes the enclosing element,
 * as XMLDataContainerAdapter does with "values". cardinality is written even when it is still -1.
 */
public void marshall(XmlWriter xw) throws XmlException
{
	xw.attribute(null,"cardinality",m_a_cardinality);
	if (m_dataType!= null)
	{
		xw.startElement("dataType");
		m_dataType.marshall(xw);
		xw.endElement("dataType");
	}
	if (m_dataStructure!= null)
	{
		xw.startElement("dataStructure");
		m_dataStructure.marshall(xw);
		xw.endElement("dataStructure");
	}
	if (m_encodedvalues!= null)
	{
		xw.startElement("encodedvalues");
        String tmp = new String(m_encodedvalues);
		xw.text(tmp.toString());
		xw.endElement("encodedvalues");
	}
}

/**
 * This assumes o is a non-null XMLData. A ClassCastException or NullPointerException results
 * otherwise. Child fields that are null on both sides compare as equal.
 */
public boolean equals(Object o)
	{
		XMLData obj= (XMLData)o;
	
		if (m_a_cardinality!=obj.m_a_cardinality)
		{
			return false;	
		}
		if (!(m_dataType==null ? obj.m_dataType==null : m_dataType.equals(obj.m_dataType)))
		{
			return false;	
		}
		if (!(m_dataStructure==null ? obj.m_dataStructure==null : m_dataStructure.equals(obj.m_dataStructure)))
		{
			return false;	
		}
		if (!(m_encodedvalues==null ? obj.m_encodedvalues==null : m_encodedvalues.equals(obj.m_encodedvalues)))
		{
			return false;	
		}
		
		return true;
	}
}
