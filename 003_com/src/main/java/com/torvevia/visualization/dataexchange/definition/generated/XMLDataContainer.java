/*
 * Binds one data container element to Java fields: the format, title and Id attributes plus an
 * optional nested clientInfoHolder child. unmarshall first reads the attributes of the current
 * start element, then walks the reader's events until the container's end element, reading a
 * clientInfoHolder child recursively when one appears. Every attribute and node is also handed to
 * the Migrationdataexchangedef hook before it is matched. marshall writes the same attributes and
 * child back, dump prints an indented trace, and equals compares field by field with null
 * handling.
 */
package com.torvevia.visualization.dataexchange.definition.generated;

import com.torvevia.visualization.common.internal.XmlReaderVersion;
import com.torvevia.visualization.dataexchange.definition.Migrationdataexchangedef;
import com.torvevia.visualization.util.xml.Helper;
import com.torvevia.visualization.util.xml.RefObject;
import com.torvevia.visualization.util.xml.XmlEventType;
import com.torvevia.visualization.util.xml.XmlException;
import com.torvevia.visualization.util.xml.XmlWriter;



public class XMLDataContainer
{

    /**
     * Null until a clientInfoHolder child is read or assigned; dump, marshall and equals all treat
     * null as an absent child.
     */
    public XMLClientInfoHolder m_clientInfoHolder;

    public String m_a_format;
    public String m_a_title;
    /**
     * Created in the constructor so processAttribute can store the Id into its id member directly,
     * and marshall and equals can read m_a_Id.id without a null check on the holder.
     */
    public RefObject m_a_Id;


    public XMLDataContainer()
    {
        m_a_Id = new RefObject();
        m_clientInfoHolder = null;
    }


   /**
    * Must be called while the reader sits on the container's start element, because
    * processAttribute reads the attributes of the current event before the loop advances the
    * reader.
    */
   public void unmarshall (XmlReaderVersion readerVersion) throws XmlException {

    this.processAttribute(readerVersion);
        
	String sNode;

      // Each bracketed pair is false only on an END_ELEMENT named "DataContainer" or
      // "dataContainer" respectively, so the loop ends at either spelling or at END_DOCUMENT; end
      // elements of other names are stepped over.
      while (readerVersion.getXmlReader().next() != XmlEventType.END_DOCUMENT
                && (
                        (readerVersion.getXmlReader().getEventType() != XmlEventType.END_ELEMENT ||
    	                                            readerVersion.getXmlReader().getName() == null ||
    	                                            !(readerVersion.getXmlReader().getName().equals("DataContainer"))) && 
    	                (readerVersion.getXmlReader().getEventType() != XmlEventType.END_ELEMENT ||
                                                    readerVersion.getXmlReader().getName() == null ||
                                                    !(readerVersion.getXmlReader().getName().equals("dataContainer")))                    
                ))
              {

			sNode = readerVersion.getXmlReader().getName();

    // Called for every event, including ones whose name is null, and before the clientInfoHolder
    // check below.
    Migrationdataexchangedef.instance().manageNode(this, readerVersion, sNode);
           
		// A later clientInfoHolder child replaces an earlier one, so only the last one read is
		// kept.
		if ((sNode != null) && (sNode.equals("clientInfoHolder"))) {
			m_clientInfoHolder = new XMLClientInfoHolder();
		m_clientInfoHolder.unmarshall(readerVersion);
	     }
			
        }

     }

   public void processAttribute(XmlReaderVersion readerVersion) throws XmlException
   {
	
     int i;
    for( i = 0; i < readerVersion.getXmlReader().getAttributeCount(); i++ ) 
    {
        String prefixName = readerVersion.getXmlReader().getAttributePrefix(i);
        String attName    = readerVersion.getXmlReader().getAttributeName(i);
            
        // Joins prefix and name with a colon only when both exist; for example, prefix "xsi" with
        // name "type" gives "xsi:type", and a null prefix with "title" gives "title".
        String finalName = (prefixName != null ? prefixName : "") + 
                           ((prefixName != null && attName != null)? ":" : "") + 
                           (attName != null ? attName : "");
        Migrationdataexchangedef.instance().manageAttribute(this, readerVersion, finalName, readerVersion.getXmlReader().getAttributeValue(i));
  
      	// Names are matched exactly and case-sensitively; any other attribute reaches only the
      	// hook above.
      	if(  finalName.equals ("format") )
		m_a_format = readerVersion.getXmlReader().getAttributeValue(i);
	else
		if(  finalName.equals ("title") )
		m_a_title = readerVersion.getXmlReader().getAttributeValue(i);
	else
		if(  finalName.equals ("Id") )
		m_a_Id.id = readerVersion.getXmlReader().getAttributeValue(i);
        
      }
      
 
  }

     


    public void dump()
    {
        // The indent is raised before printing and lowered afterwards, so the nested
        // clientInfoHolder dump appears one level deeper.
        Helper.indent++;
        Helper.print("XMLDataContainer");

        Helper.print( "format", m_a_format );
        Helper.print( "title", m_a_title );
        Helper.print( "Id", m_a_Id );
        if( m_clientInfoHolder != null )
        m_clientInfoHolder.dump();
        Helper.println( "XMLDataContainer ");
        Helper.indent--;
    }

   /**
    * Only attributes and the child element are written, so the caller must already have opened the
    * container's own element. Format and title are left out when null.
    */
   public void marshall (XmlWriter xw) throws XmlException {

        if (m_a_format != null)
            xw.attribute(null, "format", m_a_format);

		if (m_a_title != null)
            xw.attribute(null, "title", m_a_title);

		 // Unlike format and title, Id is written without a null check.
		 xw.attribute(null, "Id", m_a_Id.id);

if( m_clientInfoHolder != null )
{
	xw.startElement("clientInfoHolder");
    m_clientInfoHolder.marshall(xw);
    xw.endElement("clientInfoHolder");
}

    }


    public boolean equals( Object obj )
    {
        XMLDataContainer xmlobj = (XMLDataContainer) obj;

        // When both strings are the same reference, including both null, this passes. Otherwise
        // this side must be non-null and equal to the other, so a null here against a value there
        // returns false.
        if( this.m_a_format!=xmlobj.m_a_format)
		{
                     if(!((m_a_format!=null) && (m_a_format.equals(xmlobj.m_a_format))))
                     return false;
                }


		 if( this.m_a_title!=xmlobj.m_a_title)
		{
                     if(!((m_a_title!=null) && (m_a_title.equals(xmlobj.m_a_title))))
                     return false;
                }


		 if( this.m_a_Id.id == null ? xmlobj.m_a_Id.id != null : !this.m_a_Id.id.equals(xmlobj.m_a_Id.id))
		 return false;

		 // Passes when both children are the same reference or both null. Null on only one side,
		 // or unequal children, returns false.
		 if (this.m_clientInfoHolder != xmlobj.m_clientInfoHolder
		     && (this.m_clientInfoHolder == null || xmlobj.m_clientInfoHolder == null
		         || !this.m_clientInfoHolder.equals( xmlobj.m_clientInfoHolder)) )
            return false;


        return true;
    }
};
