/*
 * Binds a coordinate triple x, y and z, read either from a DataContainerIndex element or from each
 * dci entry that XMLDataIndex collects. unmarshall parses the three integer attributes and then
 * only skips events until the closing tag of either name, since the element keeps no children.
 * marshall writes the three attributes while the caller writes the element tags, and equals
 * compares the three values.
 */
package com.torvevia.visualization.dataexchange.data.generated;

import com.torvevia.visualization.common.internal.XmlReaderVersion;
import com.torvevia.visualization.dataexchange.data.Migrationdataexchangedata;
import com.torvevia.visualization.util.xml.Helper;
import com.torvevia.visualization.util.xml.XmlEventType;
import com.torvevia.visualization.util.xml.XmlException;
import com.torvevia.visualization.util.xml.XmlWriter;

/**
 * XML binding for the DataContainerIndex element (also read as "dci").
 */
public class XMLDataContainerIndex
{
	//---------------------- attribute -------------------------------
	public int         m_a_x = -1;
	/**
	 * Each coordinate stays -1 when its attribute is absent, and marshall writes it all the same.
	 */
	public int         m_a_y = -1;
	public int         m_a_z = -1;

public void unmarshall(XmlReaderVersion readerVersion ) throws XmlException
{
    processAttribute( readerVersion);  // read attribute of current node 
    
    // no child elements: skip to the end of this element
    for(;;)
    {
        // Nested events are dropped without reaching the migration hook; only attributes are
        // passed to it.
        XmlEventType tagType=readerVersion.getXmlReader().next();
        if ( (tagType== XmlEventType.END_DOCUMENT) ||
			 ( (tagType==XmlEventType.END_ELEMENT)
				&&   (readerVersion.getXmlReader().getName()!=null)
				     && (readerVersion.getXmlReader().getName().equals("DataContainerIndex")) )) 
        {
            break; // end of event
        }
		else
		if ( (tagType==XmlEventType.END_ELEMENT)
		    &&   (readerVersion.getXmlReader().getName()!=null)
				 && (readerVersion.getXmlReader().getName().equals("dci")) ) 
		{
			  break; // end of event dci
		}

    }
}

// reads the attributes of the current node
public void processAttribute(XmlReaderVersion readerVersion) throws XmlException
{
    for(int iIndex=0;iIndex<readerVersion.getXmlReader().getAttributeCount();iIndex++)
    {
        String sPrefixName=readerVersion.getXmlReader().getAttributePrefix(iIndex);
        String sAttName   =readerVersion.getXmlReader().getAttributeName(iIndex);
        String sFinalName=(sPrefixName!=null?sPrefixName    :"")
                         + (sPrefixName!=null && sAttName!=null?":":"")
                         +(sAttName!=null?sAttName       :"");

		Migrationdataexchangedata.instance().manageAttribute(this ,readerVersion,sFinalName, readerVersion.getXmlReader().getAttributeValue(iIndex));
		
        if (sFinalName.equals("x"))
			{
	    // Parsed through Integer, so "12" gives 12 and a non-numeric value throws
	    // NumberFormatException.
	    m_a_x= new Integer(readerVersion.getXmlReader().getAttributeValue(iIndex)).intValue();
	}
					else if (sFinalName.equals("y"))
					{
	    m_a_y= new Integer(readerVersion.getXmlReader().getAttributeValue(iIndex)).intValue();
	}
					else if (sFinalName.equals("z"))
					{
	    m_a_z= new Integer(readerVersion.getXmlReader().getAttributeValue(iIndex)).intValue();
	        }

    }
}

public void dump()
	{
	Helper.indent++;
	Helper.print("XMLDataContainerIndex");
	Helper.print("x",m_a_x);
	Helper.print("y",m_a_y);
	Helper.print("z",m_a_z);
	Helper.println("XMLDataContainerIndex ");
	Helper.indent--;
	}

public void marshall(XmlWriter xw) throws XmlException
{
	// Only attributes are written; XMLDataIndex wraps each call in a dci element.
	xw.attribute(null,"x",m_a_x);
	xw.attribute(null,"y",m_a_y);
	xw.attribute(null,"z",m_a_z);
}

/**
 * Equal exactly when all three coordinates match; the cast assumes the argument is another
 * XMLDataContainerIndex.
 */
public boolean equals(Object o)
	{
		XMLDataContainerIndex obj= (XMLDataContainerIndex)o;
	
		if (m_a_x!=obj.m_a_x)
		{
			return false;	
		}
		if (m_a_y!=obj.m_a_y)
		{
			return false;	
		}
		if (m_a_z!=obj.m_a_z)
		{
			return false;	
		}
		
		return true;
	}
}
