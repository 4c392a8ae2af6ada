/*
 * Binds a DataAdapter element: an optional version attribute, any number of dictionaryAdapter
 * children kept in order, and at most one datasetAdapter child. unmarshall reads attributes
 * through processAttribute, then loops over reader events until the DataAdapter end tag. Along the
 * way it passes each event name to the shared Migrationdataexchangedata hook and hands each child
 * to its own class's unmarshall. For datasetAdapter, the xsi:type attribute picks the class to
 * build. marshall writes the fields back in the same order, and equals compares them with list
 * order significant.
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
 * XML binding for the DataAdapter element.
 */
public class XMLDataAdapter
{
	//---------------------- attribute -------------------------------
	public String      m_a_version;

	//---------------------- element  -------------------------------
	public ArrayList      m_list_dictionaryAdapter;
	/**
	 * Declared as the base type but may hold an XMLSubDatasetAdapter, assigned here as a subtype,
	 * when xsi:type names it.
	 */
	public XMLDatasetAdapter      m_datasetAdapter = null;

/**
 * The list is created here so unmarshall, dump, marshall and equals can use it without null
 * checks; it holds XMLDictionaryAdapter objects, cast when read back.
 */
public XMLDataAdapter()
{
	m_list_dictionaryAdapter=new ArrayList();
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
				     && (readerVersion.getXmlReader().getName().equals("DataAdapter")) )) 
        {
            break; // end of event
        }
        
        String sNode = readerVersion.getXmlReader().getName();
        Migrationdataexchangedata.instance().manageNode(this ,readerVersion, sNode);

			if ((sNode!=null)&&sNode.equals("dictionaryAdapter"))
				{
					XMLDictionaryAdapter obj= new  XMLDictionaryAdapter();
					// Appended before its content is read, so entries keep document order; two
					// dictionaryAdapter elements give a list of size 2.
					m_list_dictionaryAdapter.add(obj); // add to list 
					obj.unmarshall(readerVersion);
				}
					else                             if ((sNode!=null)&&sNode.equals("datasetAdapter") )
						{
						// a derived type is given by xsi:type; unknown types are skipped
						String sXsiType = Helper.searchAttribute(readerVersion.getXmlReader(), "xsi:type");
						// Each datasetAdapter element replaces any earlier one, so only the last
						// read is kept.
						if (sXsiType!=null)
							{
								if ((sXsiType!=null)&&sXsiType.equals("SubDatasetAdapter") )
                        {
                            m_datasetAdapter= new  XMLSubDatasetAdapter();
                            m_datasetAdapter.unmarshall(readerVersion);
                        }
					}
						else
                        {
                            m_datasetAdapter= new  XMLDatasetAdapter();
						    m_datasetAdapter.unmarshall(readerVersion);
						}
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
		
        if (sFinalName.equals("version"))
			{
		m_a_version=readerVersion.getXmlReader().getAttributeValue(iIndex);
	        }

    }
}

public void dump()
	{
	Helper.indent++;
	Helper.print("XMLDataAdapter");
	Helper.print("version",m_a_version);
	for (int iIterator=0;iIterator<m_list_dictionaryAdapter.size();iIterator++)
		{
			((XMLDictionaryAdapter)m_list_dictionaryAdapter.get(iIterator)).dump();
		}
	if (m_datasetAdapter!= null)
	{
		m_datasetAdapter.dump();
	}
	Helper.println("XMLDataAdapter ");
	Helper.indent--;
	}

public void marshall(XmlWriter xw) throws XmlException
{
	// version is written only when it was set; the element otherwise carries no attribute.
	if (m_a_version!= null)
	{
		xw.attribute(null,"version",m_a_version);
	}

	for (int iIterator=0;iIterator<m_list_dictionaryAdapter.size();iIterator++)
		{
		xw.startElement("dictionaryAdapter");
			((XMLDictionaryAdapter)m_list_dictionaryAdapter.get(iIterator)).marshall(xw);
		xw.endElement("dictionaryAdapter");
		}
	if (m_datasetAdapter!= null)
	{
		xw.startElement("datasetAdapter");
		m_datasetAdapter.marshall(xw);
		xw.endElement("datasetAdapter");
	}
}

public boolean equals(Object o)
	{
		XMLDataAdapter obj= (XMLDataAdapter)o;
	
		// The reference test covers two nulls and the same string. Past it, a null on this side or
		// unequal text means not equal, and a null only on the other side fails inside
		// String.equals.
		if (obj.m_a_version!=m_a_version)
		{
			if ((m_a_version==null) || (!m_a_version.equals(obj.m_a_version)) )
			{
				return false;
			}	
		}
		// Lists of different lengths are unequal.
		if (m_list_dictionaryAdapter.size()!=obj.m_list_dictionaryAdapter.size())
		{
			return false;
		}
		for (int iIterator=0;iIterator<m_list_dictionaryAdapter.size();iIterator++)
		{	
			// Elements are compared position by position with XMLDictionaryAdapter.equals, so the
			// same entries in another order are unequal.
			if (!(m_list_dictionaryAdapter.get(iIterator).equals( obj.m_list_dictionaryAdapter.get(iIterator) ) ))
			{
				return false;	
			}
		}
		// Two null dataset adapters are equal; a null on one side only is not.
		if ((m_datasetAdapter==null) ? (obj.m_datasetAdapter!=null) : ((obj.m_datasetAdapter==null) || !(m_datasetAdapter.equals(obj.m_datasetAdapter))))
		{
			return false;	
		}
		
		return true;
	}
}
