/*
 * Binds a DataIndex element, also read under the name dataIndex, holding a datasetIndex number, a
 * dataContainerUID string and an ordered list of dci entries. unmarshall reads attributes, then
 * walks events until either closing tag. It sends each event name to the Migrationdataexchangedata
 * hook and parses each dci child with XMLDataContainerIndex, which itself stops on the dci end
 * tag. marshall writes the attributes and wraps each list entry in a dci element, and equals
 * compares attributes and then the list entry by entry.
 */
package com.torvevia.visualization.dataexchange.data.generated;

import com.torvevia.visualization.common.internal.XmlReaderVersion;
import com.torvevia.visualization.dataexchange.data.Migrationdataexchangedata;
import com.torvevia.visualization.util.xml.Helper;
import com.torvevia.visualization.util.xml.XmlEventType;
import com.torvevia.visualization.util.xml.XmlException;
import com.torvevia.visualization.util.xml.XmlWriter;

import java.util.ArrayList;

/**
 * XML binding for the DataIndex element (also read as "dataIndex").
 */
public class XMLDataIndex
{
	//---------------------- attribute -------------------------------
	public int         m_a_datasetIndex = -1;
	/**
	 * null when the attribute is absent, and marshall then omits it.
	 */
	public String      m_a_dataContainerUID;

	//---------------------- element  -------------------------------
	public ArrayList      m_list_dci;

/**
 * Created up front so every method can use the list without a null check; it holds
 * XMLDataContainerIndex objects, cast when read back.
 */
public XMLDataIndex()
{
	m_list_dci=new ArrayList();
}

public void unmarshall(XmlReaderVersion readerVersion ) throws XmlException
{
    processAttribute( readerVersion);  // read attribute of current node 
    
    for(;;)
    {
        XmlEventType tagType=readerVersion.getXmlReader().next();
        if ( (tagType== XmlEventType.END_DOCUMENT) ||
			 ( (tagType==XmlEventType.END_ELEMENT)
				&&   (readerVersion.getXmlReader().getName()!=null)
				     && (readerVersion.getXmlReader().getName().equals("DataIndex")) )) 
        {
            break; // end of event
        }
        
		else
		if ( (tagType==XmlEventType.END_ELEMENT)
		    &&   (readerVersion.getXmlReader().getName()!=null)
				 && (readerVersion.getXmlReader().getName().equals("dataIndex")) ) 
		{
			  break; // end of event dataIndex
		}

        String sNode = readerVersion.getXmlReader().getName();
        Migrationdataexchangedata.instance().manageNode(this ,readerVersion, sNode);

			// Each dci appends a new entry, so duplicates are kept and document order is
			// preserved; three dci elements give a list of size 3.
			if ((sNode!=null)&&sNode.equals("dci"))
				{
					XMLDataContainerIndex obj= new  XMLDataContainerIndex();
					m_list_dci.add(obj); // add to list 
					obj.unmarshall(readerVersion);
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
		
        if (sFinalName.equals("datasetIndex"))
			{
	    // Parsed through Integer, so a non-numeric value throws NumberFormatException; without the
	    // attribute the field stays -1.
	    m_a_datasetIndex= new Integer(readerVersion.getXmlReader().getAttributeValue(iIndex)).intValue();
	}
					else if (sFinalName.equals("dataContainerUID"))
					{
		m_a_dataContainerUID=readerVersion.getXmlReader().getAttributeValue(iIndex);
	        }

    }
}

public void dump()
	{
	Helper.indent++;
	Helper.print("XMLDataIndex");
	Helper.print("datasetIndex",m_a_datasetIndex);
	Helper.print("dataContainerUID",m_a_dataContainerUID);
	for (int iIterator=0;iIterator<m_list_dci.size();iIterator++)
		{
			((XMLDataContainerIndex)m_list_dci.get(iIterator)).dump();
		}
	Helper.println("XMLDataIndex ");
	Helper.indent--;
	}

public void marshall(XmlWriter xw) throws XmlException
{
	// datasetIndex is always written, as -1 when it was never read.
	xw.attribute(null,"datasetIndex",m_a_datasetIndex);
	if (m_a_dataContainerUID!= null)
	{
		xw.attribute(null,"dataContainerUID",m_a_dataContainerUID);
	}

	for (int iIterator=0;iIterator<m_list_dci.size();iIterator++)
		{
		xw.startElement("dci");
			((XMLDataContainerIndex)m_list_dci.get(iIterator)).marshall(xw);
		xw.endElement("dci");
		}
}

public boolean equals(Object o)
	{
		XMLDataIndex obj= (XMLDataIndex)o;
	
		// The number is compared first, then the UID, then the list, returning at the first
		// difference.
		if (obj.m_a_datasetIndex!=m_a_datasetIndex)
		{
				return false;
		}
		
		if (obj.m_a_dataContainerUID!=m_a_dataContainerUID)
		{
			if ((m_a_dataContainerUID==null) || (!m_a_dataContainerUID.equals(obj.m_a_dataContainerUID)) )
			{
				return false;
			}	
		}
		// Lists of different sizes are not equal; otherwise entries are compared in order.
		if (obj.m_list_dci.size()!=m_list_dci.size())
		{
			return false;
		}
		for (int iIterator=0;iIterator<m_list_dci.size();iIterator++)
		{	
			if (!(m_list_dci.get(iIterator).equals( obj.m_list_dci.get(iIterator) ) ))
			{
				return false;	
			}
		}
		
		return true;
	}
}
