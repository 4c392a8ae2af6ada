/*
 * Gathers the children of a descriptor element: a list of data containers, a list of dictionary
 * descriptors and at most one dataset descriptor. unmarshall switches on each child's name and,
 * for containers and dataset descriptors, on its xsi:type attribute to pick the class to build. It
 * then lets that object consume the child's events up to the child's end element. marshall writes
 * the children back in a fixed grouping, containers first, then dictionaries, then the dataset
 * descriptor. equals compares the lists in order and the dataset descriptor with null handling.
 */
package com.torvevia.visualization.dataexchange.definition.generated;

import com.torvevia.visualization.common.internal.XmlReaderVersion;
import com.torvevia.visualization.dataexchange.definition.Migrationdataexchangedef;
import com.torvevia.visualization.util.xml.Helper;
import com.torvevia.visualization.util.xml.XmlEventType;
import com.torvevia.visualization.util.xml.XmlException;
import com.torvevia.visualization.util.xml.XmlWriter;

import java.util.ArrayList;



public class XMLDataDescriptor
{

    /**
     * Holds XMLDataContainer, XMLMeasureValues or XMLDimensionLabels objects in document order;
     * dump and marshall cast each entry to XMLDataContainer.
     */
    public ArrayList m_list_dataContainer;
    public ArrayList m_list_dictionaryDescriptor;
    /**
     * Stays null when no datasetDescriptor child is read; a later such child replaces an earlier
     * one.
     */
    public XMLDatasetDescriptor m_datasetDescriptor;



    public XMLDataDescriptor()
    {
        m_list_dataContainer = new ArrayList();
        m_list_dictionaryDescriptor = new ArrayList();
        m_datasetDescriptor = null;
    }


   public void unmarshall (XmlReaderVersion readerVersion) throws XmlException {

	String sNode;

  this.processAttribute(readerVersion);
        

      // Only the capitalised end element "DataDescriptor" ends this loop, unlike the container
      // readers, which accept either spelling.
      while (readerVersion.getXmlReader().next() != XmlEventType.END_DOCUMENT
                && (
                        (readerVersion.getXmlReader().getEventType() != XmlEventType.END_ELEMENT ||
    	                                            readerVersion.getXmlReader().getName() == null ||
    	                                            !(readerVersion.getXmlReader().getName().equals("DataDescriptor"))) 
                ))
              {

			sNode = readerVersion.getXmlReader().getName();

		
    Migrationdataexchangedef.instance().manageNode(this, readerVersion, sNode);
           
		// sNode is checked for null here, since an event without a name carries no element.
		if (sNode != null && sNode.equals ("dataContainer"))
		{
		// The xsi:type of the current start element picks the class; with no such attribute a
		// plain XMLDataContainer is built.
		String sType = Helper.searchAttribute( readerVersion.getXmlReader(), "xsi:type");

        if(sType == null)
		{
			XMLDataContainer obj = new XMLDataContainer();
			// Added to the list before unmarshalling, so the list keeps document order even when a
			// child's unmarshall throws partway.
			this.m_list_dataContainer.add (obj);
			obj.unmarshall(readerVersion);
			// The child has already consumed events through its own end element, so the remaining
			// name checks are skipped for this event.
			continue;
		}
		
		if( sType.equals( "MeasureValues"))
		{
			XMLMeasureValues obj = new XMLMeasureValues();
			this.m_list_dataContainer.add (obj);
			obj.unmarshall(readerVersion);
			continue;
		}
		// When xsi:type names neither known variant, nothing is added, and the loop goes on
		// reading that element's inner events itself.
		if( sType.equals( "DimensionLabels"))
		{
			XMLDimensionLabels obj = new XMLDimensionLabels();
			this.m_list_dataContainer.add (obj);
			obj.unmarshall(readerVersion);
			continue;
		}
	
		}
		
	if ( sNode != null && sNode.equals ("dictionaryDescriptor") ) {
			XMLDictionaryDescriptor obj = new XMLDictionaryDescriptor();
			this.m_list_dictionaryDescriptor.add (obj);
			obj.unmarshall(readerVersion);
		continue;
	}
			
	if ((sNode != null) && (sNode.equals("datasetDescriptor"))) {
	// A non-null xsi:type other than "SubDatasetDescriptor" creates nothing and leaves any earlier
	// dataset descriptor in place.
	String sType = Helper.searchAttribute(readerVersion.getXmlReader(), "xsi:type");
	if(sType != null)
	{
		if( sType != null && (sType.equals( "SubDatasetDescriptor") ) )
		{
		this.m_datasetDescriptor = new XMLSubDatasetDescriptor();
		m_datasetDescriptor.unmarshall(readerVersion);
		}
	} else {
		this.m_datasetDescriptor = new XMLDatasetDescriptor();
		m_datasetDescriptor.unmarshall(readerVersion);
	}
    }
	
        }

     }

   /**
    * No attribute is stored on this class; each one only reaches the migration hook.
    */
   public void processAttribute(XmlReaderVersion readerVersion) throws XmlException
   {
	
     int i;
    for( i = 0; i < readerVersion.getXmlReader().getAttributeCount(); i++ ) 
    {
        String prefixName = readerVersion.getXmlReader().getAttributePrefix(i);
        String attName    = readerVersion.getXmlReader().getAttributeName(i);
            
        String finalName = (prefixName != null ? prefixName : "") + 
                           ((prefixName != null && attName != null)? ":" : "") + 
                           (attName != null ? attName : "");
        Migrationdataexchangedef.instance().manageAttribute(this, readerVersion, finalName, readerVersion.getXmlReader().getAttributeValue(i));
  
        
      }
      
 
  }

     


    public void dump()
    {
        Helper.indent++;
        Helper.print("XMLDataDescriptor");

        int i;
        // Entries are printed in list order before the dictionaries and the dataset descriptor.
        for( i=0 ; i < m_list_dataContainer.size() ; i++ )
        {
            XMLDataContainer obj = (XMLDataContainer) m_list_dataContainer.get(i);
            obj.dump();
        }

        for( i=0 ; i < m_list_dictionaryDescriptor.size() ; i++ )
        {
            XMLDictionaryDescriptor obj = (XMLDictionaryDescriptor) m_list_dictionaryDescriptor.get(i);
            obj.dump();
        } 
        if( m_datasetDescriptor != null)
	        m_datasetDescriptor.dump();
        Helper.println( "XMLDataDescriptor ");
        Helper.indent--;
    }

 /**
  * Output order is all containers, then all dictionaries, then the dataset descriptor, whatever
  * their interleaving was on input. Each child is wrapped in its own element here, while the child
  * writes only its attributes and content.
  */
 public void marshall (XmlWriter xw) throws XmlException {

        XMLDataContainer obj_dataContainer;
        XMLDictionaryDescriptor obj_dictionaryDescriptor;
        int i;

        for( i=0 ; i < m_list_dataContainer.size() ; i++ )
        {
			xw.startElement("dataContainer");
            obj_dataContainer = (XMLDataContainer) m_list_dataContainer.get( i );
            obj_dataContainer.marshall(xw);
            xw.endElement("dataContainer");
        }

        for( i=0 ; i < m_list_dictionaryDescriptor.size() ; i++ )
        {
			 xw.startElement("dictionaryDescriptor");
            obj_dictionaryDescriptor = (XMLDictionaryDescriptor) m_list_dictionaryDescriptor.get( i );
            obj_dictionaryDescriptor.marshall(xw);
            xw.endElement("dictionaryDescriptor");
        }

if( m_datasetDescriptor != null )
{
	xw.startElement("datasetDescriptor");
    m_datasetDescriptor.marshall(xw);
    xw.endElement("datasetDescriptor");
}

    }

     

    /**
     * Lists must have equal lengths and equal items in order. The dataset descriptors may be null
     * on either side.
     */
    public boolean equals( Object obj )
    {
        int i;

        XMLDataDescriptor xmlobj = (XMLDataDescriptor) obj;

        // Checking both sizes first keeps the index loops below within the other object's lists.
        if (m_list_dataContainer.size() != xmlobj.m_list_dataContainer.size()
            || m_list_dictionaryDescriptor.size() != xmlobj.m_list_dictionaryDescriptor.size())
            return false;


         for( i=0; i < m_list_dataContainer.size() ; i++ )
         {
           // Each entry's own equals is used, so the same containers in a different order compare
           // unequal.
           if (!m_list_dataContainer.get( i ).equals( xmlobj.m_list_dataContainer.get( i ) ) )
            return false;
         }

         for( i=0; i < m_list_dictionaryDescriptor.size() ; i++ )
         {
           if (!m_list_dictionaryDescriptor.get( i ).equals( xmlobj.m_list_dictionaryDescriptor.get( i ) ) )
            return false;
         }

         // Both null counts as equal; null on only one side, or unequal descriptors, returns
         // false.
         if (m_datasetDescriptor == null ? xmlobj.m_datasetDescriptor != null
             : xmlobj.m_datasetDescriptor == null || !m_datasetDescriptor.equals( xmlobj.m_datasetDescriptor) )
            return false;


        return true;
    }
};
