/*
 * Holds the DataFeedDefinitionList element: the xsi:schemaLocation and version attributes and the
 * DataFeedDefinition children. unmarshall reads the attributes, then walks the shared reader until
 * the DataFeedDefinitionList end tag or the end of the document. It gives each DataFeedDefinition
 * start tag to a new XMLDataFeedDefinition, which in turn reads its FeedDef children from the same
 * reader. The MigrationDataFeedsDefinition singleton sees each attribute and event name first.
 * marshall writes the same tree back, and dump prints it with nested indentation.
 */
package com.torvevia.visualization.feed.definition.generated;

import com.torvevia.visualization.common.internal.XmlReaderVersion;
import com.torvevia.visualization.feed.definition.MigrationDataFeedsDefinition;
import com.torvevia.visualization.util.xml.Helper;
import com.torvevia.visualization.util.xml.XmlEventType;
import com.torvevia.visualization.util.xml.XmlException;
import com.torvevia.visualization.util.xml.XmlWriter;

import java.util.ArrayList;

public class XMLDataFeedDefinitionList { 

    /**
     Start public variables: an application uses these variables to write a file.
     Values should be set according to the rules if there are any.
    */
 
 public String m_a_schemaLocation;
 public String m_a_version;
 /**
  * Holds XMLDataFeedDefinition objects in document order; dump and marshall cast each entry to
  * that type.
  */
 public ArrayList m_list_DataFeedDefinition = new ArrayList();
 
 /**
   public method: is called to unmarshall the XML document.
  */
     public void unmarshall(XmlReaderVersion _latestReaderVersion) throws XmlException
     {
        // Reads the attributes while the reader still sits on the list's start tag; the loop's
        // first next() leaves it.
        processAttribute(_latestReaderVersion);
        while ((_latestReaderVersion.getXmlReader().next() != XmlEventType.END_DOCUMENT)&&((_latestReaderVersion.getXmlReader().getEventType() != XmlEventType.END_ELEMENT)||(_latestReaderVersion.getXmlReader().getName()==null)||(!_latestReaderVersion.getXmlReader().getName().equals("DataFeedDefinitionList"))))
        {
            String sNode = _latestReaderVersion.getXmlReader().getName();
            MigrationDataFeedsDefinition.instance().manageNode(this, _latestReaderVersion,sNode);
  
            // The constant comes first, so a null name yields false instead of throwing.
            if ("DataFeedDefinition".equals(sNode))
            {
              XMLDataFeedDefinition obj= new XMLDataFeedDefinition();
              m_list_DataFeedDefinition.add(obj);
              obj.unmarshall(_latestReaderVersion);
            } 
        }
      }
    
      /**
       public method: is used to process the attribute of the XML document.
      */    
     public void processAttribute(XmlReaderVersion _latestReaderVersion) throws XmlException {        
       for (int i = 0; i < _latestReaderVersion.getXmlReader().getAttributeCount(); i++) {
            String prefixName = _latestReaderVersion.getXmlReader().getAttributePrefix(i);
            String attName = _latestReaderVersion.getXmlReader().getAttributeName(i);
            
            // Joins prefix and name with a colon only when both exist: prefix "xsi" with name
            // "schemaLocation" gives "xsi:schemaLocation", and no prefix with "version" gives
            // "version".
            String finalName = prefixName != null ? prefixName:"";
            finalName += (prefixName != null && attName != null)? ":":"";
            finalName += attName != null ? attName:"";
            MigrationDataFeedsDefinition.instance().manageAttribute(this, _latestReaderVersion, finalName, _latestReaderVersion.getXmlReader().getAttributeValue(i));
            
            // The prefix is matched as written, so the same attribute under another prefix, such
            // as "xs:schemaLocation", is not stored.
            if(finalName.equals("xsi:schemaLocation")) {   
                m_a_schemaLocation = _latestReaderVersion.getXmlReader().getAttributeValue(i); 
            }else if(finalName.equals("version")) {   
                m_a_version = _latestReaderVersion.getXmlReader().getAttributeValue(i); 
            }      
       }
    }

    public void dump() {
       Helper.indent++; 
       Helper.print("XMLDataFeedDefinitionList");
        Helper.print("schemaLocation" , m_a_schemaLocation);
        Helper.print("version" , m_a_version);
        for(int i =0;i<m_list_DataFeedDefinition.size();i++) {
         ((XMLDataFeedDefinition)m_list_DataFeedDefinition.get(i)).dump();  
        }
        Helper.println("XMLDataFeedDefinitionList ");
       Helper.indent--;
    }

    public void marshall(XmlWriter xw) throws XmlException {
        if (m_a_schemaLocation != null) {
          // Given as a namespace URI rather than the xsi prefix that processAttribute matches when
          // reading.
          xw.attribute("http://www.w3.org/2001/XMLSchema-instance","schemaLocation",m_a_schemaLocation);
        }
        if (m_a_version != null) {
          xw.attribute(null,"version",m_a_version);
        }

        for(int i = 0; i <  m_list_DataFeedDefinition.size(); i++) {
            xw.startElement("DataFeedDefinition");
            ((XMLDataFeedDefinition)m_list_DataFeedDefinition.get(i)).marshall(xw);
            xw.endElement("DataFeedDefinition");
        }
    }
 
    public boolean equals(Object o) {
      XMLDataFeedDefinitionList obj = (XMLDataFeedDefinitionList)o;
         // Both attributes are compared null-safely before the child lists, which must match in
         // size and then pairwise in order.
         if(!((m_a_schemaLocation == obj.m_a_schemaLocation) || (m_a_schemaLocation != null && m_a_schemaLocation.equals(obj.m_a_schemaLocation)))) {
            return false;
        }
         if(!((m_a_version == obj.m_a_version) || (m_a_version != null && m_a_version.equals(obj.m_a_version)))) {
            return false;
        }
         if (m_list_DataFeedDefinition.size() != obj.m_list_DataFeedDefinition.size()) {
            return false;
        }
    for(int i=0;i<m_list_DataFeedDefinition.size();i++) {
         if(!(m_list_DataFeedDefinition.get(i).equals(obj.m_list_DataFeedDefinition.get(i)))) {
            return false;
        }
    }
       return true;
    }
}
