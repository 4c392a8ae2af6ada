/*
 * Holds a reference from one element to a data container, kept as the id in the dataContainerId
 * attribute. unmarshall reads that attribute and then skips every event up to the element's end
 * tag. marshall writes the id back as the only attribute, and dump prints it.
 */
package com.torvevia.visualization.dataexchange.definition.generated;

import com.torvevia.visualization.common.internal.XmlReaderVersion;
import com.torvevia.visualization.dataexchange.definition.Migrationdataexchangedef;
import com.torvevia.visualization.util.xml.Helper;
import com.torvevia.visualization.util.xml.RefObject;
import com.torvevia.visualization.util.xml.XmlEventType;
import com.torvevia.visualization.util.xml.XmlException;
import com.torvevia.visualization.util.xml.XmlWriter;

public class XMLDimensionLabelsRef
{
    /**
     * Created in the constructor, so processAttribute and marshall can use its id field without a
     * null check.
     */
    public RefObject m_a_dataContainerId;


    public XMLDimensionLabelsRef()
    {
        m_a_dataContainerId = new RefObject();
    }

    /**
     * The loop body is empty, so nested content is read and thrown away until the
     * DimensionLabelsRef or dimensionLabelsRef end tag, or until end of document.
     */
    public void unmarshall(XmlReaderVersion p_XmlReader) throws XmlException
	{
		processAttribute(p_XmlReader);
		while(p_XmlReader.getXmlReader().next()!=XmlEventType.END_DOCUMENT
		&& !(p_XmlReader.getXmlReader().getEventType()==XmlEventType.END_ELEMENT && p_XmlReader.getXmlReader().getName()!=null && p_XmlReader.getXmlReader().getName().equals("DimensionLabelsRef"))
		&& !(p_XmlReader.getXmlReader().getEventType()==XmlEventType.END_ELEMENT && p_XmlReader.getXmlReader().getName()!=null && p_XmlReader.getXmlReader().getName().equals("dimensionLabelsRef")))
		{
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

		     // The id stays null if the attribute is absent, and marshall then writes null as the
		     // value.
		     if(nindexName.equals("dataContainerId"))
		           m_a_dataContainerId.id= p_XmlReader.getXmlReader().getAttributeValue(i);

		}
	}

	public void dump()
	{
	    Helper.indent++;
	    Helper.print("XMLDimensionLabelsRef");
	    Helper.print("dataContainerId",m_a_dataContainerId);

	    Helper.println("XMLDimensionLabelsRef ");
	    Helper.indent--;
	}
	
	public void marshall(XmlWriter xw) throws XmlException
	{
		// Writes only the attribute; this element has no children.
		xw.attribute(null,"dataContainerId", m_a_dataContainerId.id);
	}
	
	public boolean equals(Object o)
	{
	     XMLDimensionLabelsRef obj = (XMLDimensionLabelsRef)o;
	      if(m_a_dataContainerId!=obj.m_a_dataContainerId)
	         return false;
	      return true;
	}

}
