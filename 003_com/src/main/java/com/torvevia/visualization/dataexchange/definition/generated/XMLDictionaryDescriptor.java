/*
 * Maps a DictionaryDescriptor element to an integer type attribute and a list of graph data info
 * children whose concrete class is chosen by each child's xsi:type attribute. unmarshall reads
 * attributes through processAttribute, then walks the shared reader and creates the matching
 * object for each graphDataInfo element. marshall writes the type attribute and then every list
 * entry wrapped in a graphDataInfo element. dump and equals cover the same two members.
 */
package com.torvevia.visualization.dataexchange.definition.generated;

import com.torvevia.visualization.common.internal.XmlReaderVersion;
import com.torvevia.visualization.dataexchange.definition.Migrationdataexchangedef;
import com.torvevia.visualization.util.xml.Helper;
import com.torvevia.visualization.util.xml.XmlEventType;
import com.torvevia.visualization.util.xml.XmlException;
import com.torvevia.visualization.util.xml.XmlWriter;

import java.util.ArrayList;

public class XMLDictionaryDescriptor
{
    /**
     * Set only by a "type" attribute; otherwise it keeps -1 from the constructor.
     */
    public int m_a_type;

    public ArrayList m_list_graphDataInfo;

    public XMLDictionaryDescriptor()
    {
        m_a_type = -1;
        m_list_graphDataInfo = new ArrayList();
    }

    public void unmarshall(XmlReaderVersion p_XmlReader) throws XmlException
	{
		processAttribute(p_XmlReader);
		// Stops at end of document or at an end tag named DictionaryDescriptor or
		// dictionaryDescriptor.
		while(p_XmlReader.getXmlReader().next()!=XmlEventType.END_DOCUMENT
		&& !(p_XmlReader.getXmlReader().getEventType()==XmlEventType.END_ELEMENT && p_XmlReader.getXmlReader().getName()!=null && p_XmlReader.getXmlReader().getName().equals("DictionaryDescriptor"))
		&& !(p_XmlReader.getXmlReader().getEventType()==XmlEventType.END_ELEMENT && p_XmlReader.getXmlReader().getName()!=null && p_XmlReader.getXmlReader().getName().equals("dictionaryDescriptor")))
		{
		     String sNode = p_XmlReader.getXmlReader().getName();
		     Migrationdataexchangedef.instance().manageNode(this,p_XmlReader, sNode);
		     // Calling equals on the literal keeps null names from text or end events out of this
		     // branch without a separate null check.
		     if("graphDataInfo".equals(sNode)){
                       // The xsi:type attribute of the current start event chooses the subclass to
                       // create.
                       String sType = Helper.searchAttribute(p_XmlReader.getXmlReader(),"xsi:type");
                       if(sType!=null)
                       {
                            // Only these five type names create an object; any other xsi:type
                            // value adds nothing to the list.
                            if(sType.equals("Threshold")){
                                 XMLThreshold obj = new XMLThreshold();
                                 m_list_graphDataInfo.add(obj);
                                 obj.unmarshall(p_XmlReader);
                            }
                            else if(sType.equals("DynamicLabel")){
                                 XMLDynamicLabel obj = new XMLDynamicLabel();
                                 m_list_graphDataInfo.add(obj);
                                 obj.unmarshall(p_XmlReader);
                            }
                            else if(sType.equals("Goal")){
                                 XMLGoal obj = new XMLGoal();
                                 m_list_graphDataInfo.add(obj);
                                 obj.unmarshall(p_XmlReader);
                            }
                            else if(sType.equals("Singularity")){
                                 XMLSingularity obj = new XMLSingularity();
                                 m_list_graphDataInfo.add(obj);
                                 obj.unmarshall(p_XmlReader);
                            }
                            else if(sType.equals("ColorHighlighter")){
                                 XMLColorHighlighter obj = new XMLColorHighlighter();
                                 m_list_graphDataInfo.add(obj);
                                 obj.unmarshall(p_XmlReader);
                            }
                       }
                       else
                       {
                            // With no xsi:type attribute, the base XMLGraphDataInfo is used.
                            XMLGraphDataInfo obj = new XMLGraphDataInfo();
                            m_list_graphDataInfo.add(obj);
                            obj.unmarshall(p_XmlReader);
                       }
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

		     // The match is on the qualified name, so "xsi:type" never lands here. A value such as
		     // "12" is stored as 12, and a non-numeric value throws NumberFormatException out of
		     // processAttribute.
		     if(nindexName.equals("type"))
		           m_a_type = new Integer(p_XmlReader.getXmlReader().getAttributeValue(i)).intValue();

		}
	}

	public void dump()
	{
	    Helper.indent++;
	    Helper.print("XMLDictionaryDescriptor");
	    Helper.print("type",m_a_type);
	     for(int i=0; i<m_list_graphDataInfo.size(); i++)
	            ((XMLGraphDataInfo)m_list_graphDataInfo.get(i)).dump();
	     
	    Helper.println("XMLDictionaryDescriptor ");
	    Helper.indent--;
	}
	
	public void marshall(XmlWriter xw) throws XmlException
	{
		// Always written, so an instance that never read a type attribute writes -1.
		xw.attribute(null,"type", m_a_type);
		for(int i=0; i<m_list_graphDataInfo.size();i++)
		{
		      xw.startElement("graphDataInfo");
		      ((XMLGraphDataInfo)m_list_graphDataInfo.get(i)).marshall(xw);
		      xw.endElement("graphDataInfo");
		}
	}
	
	/**
	 * An argument of another class throws ClassCastException, and a null argument throws
	 * NullPointerException.
	 */
	public boolean equals(Object o)
	{
	     XMLDictionaryDescriptor obj = (XMLDictionaryDescriptor)o;
	     if(m_a_type!=obj.m_a_type)
	         return false;
	     // Lists of different sizes never compare equal.
	     if(m_list_graphDataInfo.size()!=obj.m_list_graphDataInfo.size())
	         return false;
	     // Compares list entries position by position using each entry's own equals.
	     for(int i=0; i<m_list_graphDataInfo.size();i++){
	         if(!m_list_graphDataInfo.get(i).equals(obj.m_list_graphDataInfo.get(i)))
	             return false;
	     }
	     return true;
	}

}
