/*
 * Maps a DimensionLabels element, a kind of data container, to its attributes and up to three
 * single child objects. processAttribute stores dimensionType, format, title and Id as it reads
 * them, and unmarshall then fills the data type, data structure and client info holder children
 * from the shared reader. marshall writes the attributes first, including an XML Schema instance
 * type of "DimensionLabels", and then each non-null child. dump and equals use the attribute
 * values and the two data children.
 */
package com.torvevia.visualization.dataexchange.definition.generated;

import com.torvevia.visualization.common.internal.XmlReaderVersion;
import com.torvevia.visualization.dataexchange.definition.Migrationdataexchangedef;
import com.torvevia.visualization.util.xml.Helper;
import com.torvevia.visualization.util.xml.RefObject;
import com.torvevia.visualization.util.xml.XmlEventType;
import com.torvevia.visualization.util.xml.XmlException;
import com.torvevia.visualization.util.xml.XmlWriter;

/**
 * m_a_format, m_a_title, m_a_Id and m_clientInfoHolder are not declared here, so they come from
 * XMLDataContainer.
 */
public class XMLDimensionLabels extends XMLDataContainer
{
    /**
     * Stays null until a dimensionType attribute is read; dump and marshall check for null.
     */
    public XMLDimensionType m_a_dimensionType;

    public XMLDataType m_dataType;
    public XMLDataStructure m_dataStructure;


    public XMLDimensionLabels()
    {
        m_a_dimensionType = null;
        // Each instance gets a fresh RefObject; equals below compares the ids these holders carry.
        m_a_Id = new RefObject();
        m_dataType = null;
        m_dataStructure = null;
    }

    /**
     * The loop also ends at a DataContainer or dataContainer end tag, as well as at
     * DimensionLabels.
     */
    public void unmarshall(XmlReaderVersion p_XmlReader) throws XmlException
	{
		processAttribute(p_XmlReader);
		while(p_XmlReader.getXmlReader().next()!=XmlEventType.END_DOCUMENT
		&& !(p_XmlReader.getXmlReader().getEventType()==XmlEventType.END_ELEMENT && p_XmlReader.getXmlReader().getName()!=null && p_XmlReader.getXmlReader().getName().equals("DimensionLabels"))
		&& !(p_XmlReader.getXmlReader().getEventType()==XmlEventType.END_ELEMENT && p_XmlReader.getXmlReader().getName()!=null && p_XmlReader.getXmlReader().getName().equals("DataContainer"))
		&& !(p_XmlReader.getXmlReader().getEventType()==XmlEventType.END_ELEMENT && p_XmlReader.getXmlReader().getName()!=null && p_XmlReader.getXmlReader().getName().equals("dataContainer")))
		{
		     String sNode = p_XmlReader.getXmlReader().getName();
		     Migrationdataexchangedef.instance().manageNode(this,p_XmlReader, sNode);
		    // Each child kind is held in one field, so if an element repeats, the last one read
		    // replaces the earlier ones.
		    if(sNode!=null && sNode.equals("dataType"))
		     {
		         m_dataType = new XMLDataType();
		         m_dataType.unmarshall(p_XmlReader);
		     }
		     else
		    if(sNode!=null && sNode.equals("dataStructure"))
		     {
		         m_dataStructure = new XMLDataStructure();
		         m_dataStructure.unmarshall(p_XmlReader);
		     }
		     else

		    if(sNode!=null && sNode.equals("clientInfoHolder"))
		     {
		         m_clientInfoHolder = new XMLClientInfoHolder();
		         m_clientInfoHolder.unmarshall(p_XmlReader);
		     }
		}
	}
	
	public void processAttribute(XmlReaderVersion p_XmlReader) throws XmlException
	{
		for(int i=0; i<p_XmlReader.getXmlReader().getAttributeCount(); i++)
		{
		      String prefixName=p_XmlReader.getXmlReader().getAttributePrefix(i);
		      String nindexName=p_XmlReader.getXmlReader().getAttributeName(i);     
		      nindexName=((prefixName!=null)?prefixName:"")+((prefixName!=null && nindexName!=null)?":":"")+((nindexName!=null)?nindexName:"");
		     Migrationdataexchangedef.instance().manageAttribute(this, p_XmlReader, nindexName, p_XmlReader.getXmlReader().getAttributeValue(i));

		     // The else links only the dimensionType and format tests; title and Id are tested
		     // separately. The names differ, so at most one test matches for each attribute.
		     if(nindexName.equals("dimensionType"))
                    {
		          m_a_dimensionType = new XMLDimensionType();
		          // set returns false for a name it does not know, and the new object then keeps
		          // its initial value.
		          m_a_dimensionType.set(p_XmlReader.getXmlReader().getAttributeValue(i));
                    }
                    else

		     if(nindexName.equals("format"))
		           m_a_format= p_XmlReader.getXmlReader().getAttributeValue(i);

		     if(nindexName.equals("title"))
		           m_a_title= p_XmlReader.getXmlReader().getAttributeValue(i);

		     // The match is case-sensitive. The value goes into the RefObject created in the
		     // constructor, so the holder is never null.
		     if(nindexName.equals("Id"))
		           m_a_Id.id= p_XmlReader.getXmlReader().getAttributeValue(i);
		}
	}

	public void dump()
	{
	    Helper.indent++;
	    Helper.print("XMLDimensionLabels");
	    // A missing dimension type prints as an empty string.
	    Helper.print("dimensionType", m_a_dimensionType!=null?m_a_dimensionType.toString():"");
	    Helper.print("format", m_a_format);
	    Helper.print("title", m_a_title);
	    Helper.print("Id", m_a_Id);
	    if(m_dataType!=null)
	         m_dataType.dump();
	    if(m_dataStructure!=null)
	         m_dataStructure.dump();

	    Helper.println("XMLDimensionLabels ");
	    Helper.indent--;
	}
	
	/**
	 * format, title and dimensionType are written only when set, while Id is always written, even
	 * when its id is null.
	 */
	public void marshall(XmlWriter xw) throws XmlException
	{
              if(m_a_format!=null)
		    xw.attribute(null,"format", m_a_format);

		if(m_a_title!=null)
		    xw.attribute(null,"title", m_a_title);

		xw.attribute(null,"Id", m_a_Id.id);

		// Marks the element's concrete type through the XML Schema instance namespace, in the same
		// way XMLDictionaryDescriptor reads xsi:type to choose a subclass.
		xw.attribute("http://www.w3.org/2001/XMLSchema-instance","type", "DimensionLabels");
		if(m_a_dimensionType!=null)
		    xw.attribute(null,"dimensionType", m_a_dimensionType.toString());
		if(m_dataType!=null)
		{
		      xw.startElement("dataType");
		      m_dataType.marshall(xw);
		      xw.endElement("dataType");
		}
		if(m_dataStructure!=null)
		{
		      xw.startElement("dataStructure");
		      m_dataStructure.marshall(xw);
		      xw.endElement("dataStructure");
		}

		if(m_clientInfoHolder!=null)
		{
		      xw.startElement("clientInfoHolder");
		      m_clientInfoHolder.marshall(xw);
		      xw.endElement("clientInfoHolder");
		}


	}
	
	public boolean equals(Object o)
	{
	     XMLDimensionLabels obj = (XMLDimensionLabels)o;
	     // Strings are compared by value; both-null counts as equal.
	     if(m_a_format!=obj.m_a_format && (m_a_format==null || !m_a_format.equals(obj.m_a_format)))
	                return false;

	     if(m_a_title!=obj.m_a_title && (m_a_title==null || !m_a_title.equals(obj.m_a_title)))
	                return false;

	       // Compares the ids held by the RefObjects, so two distinct instances with the same id
	       // are equal.
	       if(m_a_Id.id == null ? obj.m_a_Id.id != null : !m_a_Id.id.equals(obj.m_a_Id.id))
	                       return false;

	     if(m_a_dimensionType!=obj.m_a_dimensionType && (m_a_dimensionType==null || !m_a_dimensionType.equals(obj.m_a_dimensionType)))
	         return false;
	     // Calls equals on this object's dataType and dataStructure directly, so both must be
	     // non-null here.
	     if(!m_dataType.equals(obj.m_dataType))
	                return false;
	           if(!m_dataStructure.equals(obj.m_dataStructure))
	                return false;
	          return true;
	}

}
