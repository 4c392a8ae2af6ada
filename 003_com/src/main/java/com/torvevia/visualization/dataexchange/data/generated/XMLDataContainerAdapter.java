/*
 * Binds a DataContainerAdapter element with dataContainerId and title attributes and optional
 * clientInfoAdapter and values children. unmarshall reads attributes, then consumes events up to
 * the DataContainerAdapter end tag, passing names to the Migrationdataexchangedata hook and
 * handing each known child to a fresh object. The values child is parsed by XMLData, which is why
 * that class also stops on a values end tag. marshall writes the non-null attributes and then the
 * children in a fixed order, and equals compares all four fields.
 */
package com.torvevia.visualization.dataexchange.data.generated;

import com.torvevia.visualization.common.internal.XmlReaderVersion;
import com.torvevia.visualization.dataexchange.data.Migrationdataexchangedata;
import com.torvevia.visualization.util.xml.Helper;
import com.torvevia.visualization.util.xml.XmlEventType;
import com.torvevia.visualization.util.xml.XmlException;
import com.torvevia.visualization.util.xml.XmlWriter;

/**
 * XML binding for the DataContainerAdapter element.
 */
public class XMLDataContainerAdapter
{
	//---------------------- attribute -------------------------------
	public String      m_a_dataContainerId;
	public String      m_a_title;

	//---------------------- element  -------------------------------
	public XMLClientInfoAdapter      m_clientInfoAdapter = null;
	/**
	 * Read from and written as a values element, not a Data element.
	 */
	public XMLData      m_values = null;

/**
 * Call with the reader on this element's start tag; a child element appearing twice replaces the
 * object read earlier.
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
				     && (readerVersion.getXmlReader().getName().equals("DataContainerAdapter")) )) 
        {
            break; // end of event
        }
        
        String sNode = readerVersion.getXmlReader().getName();
        Migrationdataexchangedata.instance().manageNode(this ,readerVersion, sNode);

        if ((sNode!=null)&&sNode.equals("clientInfoAdapter") )
        {
            m_clientInfoAdapter= new  XMLClientInfoAdapter();
            m_clientInfoAdapter.unmarshall(readerVersion);
        }
        else if ((sNode!=null)&&sNode.equals("values") )
        {
            m_values= new  XMLData();
            m_values.unmarshall(readerVersion);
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
		
        // Only unprefixed names match; any other attribute reaches the migration hook alone and is
        // not stored.
        if (sFinalName.equals("dataContainerId"))
			{
		m_a_dataContainerId=readerVersion.getXmlReader().getAttributeValue(iIndex);
	}
					else if (sFinalName.equals("title"))
					{
		m_a_title=readerVersion.getXmlReader().getAttributeValue(iIndex);
	        }

    }
}

public void dump()
	{
	Helper.indent++;
	Helper.print("XMLDataContainerAdapter");
	Helper.print("dataContainerId",m_a_dataContainerId);
	Helper.print("title",m_a_title);
	if (m_clientInfoAdapter!= null)
	{
		m_clientInfoAdapter.dump();
	}
	if (m_values!= null)
	{
		m_values.dump();
	}
	Helper.println("XMLDataContainerAdapter ");
	Helper.indent--;
	}

public void marshall(XmlWriter xw) throws XmlException
{
	// Null attributes are left out, so reading and then writing keeps absent attributes absent.
	if (m_a_dataContainerId!= null)
	{
		xw.attribute(null,"dataContainerId",m_a_dataContainerId);
	}
	
	if (m_a_title!= null)
	{
		xw.attribute(null,"title",m_a_title);
	}

	// Children are written clientInfoAdapter first, then values, whatever order they were read in.
	if (m_clientInfoAdapter!= null)
	{
		xw.startElement("clientInfoAdapter");
		m_clientInfoAdapter.marshall(xw);
		xw.endElement("clientInfoAdapter");
	}
	if (m_values!= null)
	{
		xw.startElement("values");
		m_values.marshall(xw);
		xw.endElement("values");
	}
}

/**
 * Casts without a type check. A child that is null on only one side makes the objects unequal.
 */
public boolean equals(Object o)
	{
		XMLDataContainerAdapter obj= (XMLDataContainerAdapter)o;
	
		// Both nulls pass the reference test; a null on this side only, or differing text, returns
		// false, and a null on the other side only fails in String.equals.
		if (obj.m_a_dataContainerId!=m_a_dataContainerId)
		{
			if ((m_a_dataContainerId==null) || (!m_a_dataContainerId.equals(obj.m_a_dataContainerId)) )
			{
				return false;
			}	
		}
		
		if (obj.m_a_title!=m_a_title)
		{
			if ((m_a_title==null) || (!m_a_title.equals(obj.m_a_title)) )
			{
				return false;
			}	
		}
		// The reference test covers two nulls or the same object; otherwise a null on either side
		// or unequal children mean not equal.
		if ((m_clientInfoAdapter!=obj.m_clientInfoAdapter)
			&& ((m_clientInfoAdapter==null) || (obj.m_clientInfoAdapter==null) || !(m_clientInfoAdapter.equals(obj.m_clientInfoAdapter))))
		{
			return false;	
		}
		if ((m_values!=obj.m_values) && ((m_values==null) || (obj.m_values==null) || !(m_values.equals(obj.m_values))))
		{
			return false;	
		}
		
		return true;
	}
}
