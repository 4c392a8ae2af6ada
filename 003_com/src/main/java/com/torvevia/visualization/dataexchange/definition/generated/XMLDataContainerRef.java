/*
 * Carries a reference to a data container through its dataContainerId attribute only. unmarshall
 * stores that attribute and then consumes the element's remaining events without keeping them, so
 * any child content is dropped on read. marshall writes back just the attribute, and dump prints
 * it.
 */
package com.torvevia.visualization.dataexchange.definition.generated;

import com.torvevia.visualization.common.internal.XmlReaderVersion;
import com.torvevia.visualization.dataexchange.definition.Migrationdataexchangedef;
import com.torvevia.visualization.util.xml.Helper;
import com.torvevia.visualization.util.xml.RefObject;
import com.torvevia.visualization.util.xml.XmlEventType;
import com.torvevia.visualization.util.xml.XmlException;
import com.torvevia.visualization.util.xml.XmlWriter;



public class XMLDataContainerRef
{

    /**
     * Allocated in the constructor so the attribute value can be stored into its id member without
     * a null check.
     */
    public RefObject m_a_dataContainerId;


    public XMLDataContainerRef()
    {
        m_a_dataContainerId = new RefObject();
    }


   /**
    * The reader must be positioned on the start element, since its attributes are read before any
    * events are consumed.
    */
   public void unmarshall (XmlReaderVersion readerVersion) throws XmlException {

    this.processAttribute(readerVersion);

      // skip everything up to the closing tag
      while (readerVersion.getXmlReader().next() != XmlEventType.END_DOCUMENT
                && (
                        (readerVersion.getXmlReader().getEventType() != XmlEventType.END_ELEMENT ||
    	                                            readerVersion.getXmlReader().getName() == null ||
    	                                            !(readerVersion.getXmlReader().getName().equals("DataContainerRef"))) && 
    	                (readerVersion.getXmlReader().getEventType() != XmlEventType.END_ELEMENT ||
                                                    readerVersion.getXmlReader().getName() == null ||
                                                    !(readerVersion.getXmlReader().getName().equals("dataContainerRef")))                    
                ))
              {
        }

     }

   public void processAttribute(XmlReaderVersion readerVersion) throws XmlException
   {
	
     int i;
    for( i = 0; i < readerVersion.getXmlReader().getAttributeCount(); i++ ) 
    {
        String prefixName = readerVersion.getXmlReader().getAttributePrefix(i);
        String attName    = readerVersion.getXmlReader().getAttributeName(i);
            
        // Same prefix-and-name joining as the other generated readers; an unprefixed
        // "dataContainerId" stays as it is.
        String finalName = (prefixName != null ? prefixName : "") + 
                           ((prefixName != null && attName != null)? ":" : "") + 
                           (attName != null ? attName : "");
        // The migration hook sees every attribute, including those this class does not store.
        Migrationdataexchangedef.instance().manageAttribute(this, readerVersion, finalName, readerVersion.getXmlReader().getAttributeValue(i));
  
      	// Only the exact, case-sensitive name "dataContainerId" is kept. Any other attribute is
      	// passed to the hook and then ignored.
      	if(  finalName.equals ("dataContainerId") )
		m_a_dataContainerId.id = readerVersion.getXmlReader().getAttributeValue(i);
        
      }
      
 
  }

     


    public void dump()
    {
        Helper.indent++;
        Helper.print("XMLDataContainerRef");

        Helper.print( "dataContainerId", m_a_dataContainerId );
        Helper.println( "XMLDataContainerRef ");
        Helper.indent--;
    }

   public void marshall (XmlWriter xw) throws XmlException {

		 // The id is written without a null check, and no child elements are written. The caller
		 // opens and closes the enclosing element.
		 xw.attribute(null, "dataContainerId", m_a_dataContainerId.id);

    }


    public boolean equals( Object obj )
    {
        XMLDataContainerRef xmlobj = (XMLDataContainerRef) obj;

        // Compares the RefObject holders by reference, not their id values. Each constructor
        // allocates its own holder, so two separately built instances compare equal only when the
        // same holder has been assigned to both.
        if( this.m_a_dataContainerId!=xmlobj.m_a_dataContainerId)
		 return false;

				
        return true;
    }
};
