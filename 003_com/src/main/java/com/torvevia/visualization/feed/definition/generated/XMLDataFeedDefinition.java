/*
 * Holds one DataFeedDefinition element: its Id attribute and its FeedDef children in document
 * order. unmarshall reads the attributes, then walks the shared reader until the
 * DataFeedDefinition end tag or the end of the document. It hands each FeedDef start tag to a new
 * XMLFeedDef, which reads on from the same reader. Each attribute and event name goes to the
 * MigrationDataFeedsDefinition singleton first. dump and marshall recurse into the children in
 * list order, and equals compares Id and then the children pairwise.
 */
package com.torvevia.visualization.feed.definition.generated;

import com.torvevia.visualization.common.internal.XmlReaderVersion;
import com.torvevia.visualization.feed.definition.MigrationDataFeedsDefinition;
import com.torvevia.visualization.util.xml.Helper;
import com.torvevia.visualization.util.xml.XmlEventType;
import com.torvevia.visualization.util.xml.XmlException;
import com.torvevia.visualization.util.xml.XmlWriter;

import java.util.ArrayList;

public class XMLDataFeedDefinition { 

    /**
     Start public variables: an application uses these variables to write a file.
     Values should be set according to the rules if there are any.
    */
 
 public String m_a_Id;
 /**
  * Holds XMLFeedDef objects; dump and marshall cast each entry to XMLFeedDef, so nothing else may
  * be added.
  */
 public ArrayList m_list_FeedDef = new ArrayList();
 
 /**
   public method: is called to unmarshall the XML document.
  */
     public void unmarshall(XmlReaderVersion _latestReaderVersion) throws XmlException
     {
        // Must run before the loop's next() moves the reader off the start tag that holds Id.
        processAttribute(_latestReaderVersion);
        while ((_latestReaderVersion.getXmlReader().next() != XmlEventType.END_DOCUMENT)&&((_latestReaderVersion.getXmlReader().getEventType() != XmlEventType.END_ELEMENT)||(_latestReaderVersion.getXmlReader().getName()==null)||(!_latestReaderVersion.getXmlReader().getName().equals("DataFeedDefinition"))))
        {
            String sNode = _latestReaderVersion.getXmlReader().getName();
            MigrationDataFeedsDefinition.instance().manageNode(this, _latestReaderVersion,sNode);
  
            // sNode can be null for text events. The migration hook is called first, and only
            // element names can match here.
            if ("FeedDef".equals(sNode))
            {
              // Added before it is parsed, so if its unmarshall throws, the partly filled object
              // is still in the list.
              XMLFeedDef obj= new XMLFeedDef();
              m_list_FeedDef.add(obj);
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
            
            String finalName = prefixName != null ? prefixName:"";
            finalName += (prefixName != null && attName != null)? ":":"";
            finalName += attName != null ? attName:"";
            MigrationDataFeedsDefinition.instance().manageAttribute(this, _latestReaderVersion, finalName, _latestReaderVersion.getXmlReader().getAttributeValue(i));
            
            // Only an unprefixed Id is kept; an attribute "x:Id" builds finalName "x:Id" and is
            // ignored here, though the migration hook still sees it.
            if(finalName.equals("Id")) {   
                m_a_Id = _latestReaderVersion.getXmlReader().getAttributeValue(i); 
            }      
       }
    }

    public void dump() {
       Helper.indent++; 
       Helper.print("XMLDataFeedDefinition");
        Helper.print("Id" , m_a_Id);
        for(int i =0;i<m_list_FeedDef.size();i++) {
         ((XMLFeedDef)m_list_FeedDef.get(i)).dump();  
        }
        Helper.println("XMLDataFeedDefinition ");
       Helper.indent--;
    }

    public void marshall(XmlWriter xw) throws XmlException {
        if (m_a_Id != null) {
          xw.attribute(null,"Id",m_a_Id);
        }

        for(int i = 0; i <  m_list_FeedDef.size(); i++) {
            // Each child is wrapped in a FeedDef element written here, and the child's marshall
            // writes between the start and end tags.
            xw.startElement("FeedDef");
            ((XMLFeedDef)m_list_FeedDef.get(i)).marshall(xw);
            xw.endElement("FeedDef");
        }
    }
 
    public boolean equals(Object o) {
      XMLDataFeedDefinition obj = (XMLDataFeedDefinition)o;
         if(!((m_a_Id == obj.m_a_Id) || (m_a_Id != null && m_a_Id.equals(obj.m_a_Id)))) {
            return false;
        }
         if (m_list_FeedDef.size() != obj.m_list_FeedDef.size()) {
            return false;
        }
    for(int i=0;i<m_list_FeedDef.size();i++) {
         // Relies on XMLFeedDef's equals for each pair, taken in list order.
         if(!(m_list_FeedDef.get(i).equals(obj.m_list_FeedDef.get(i)))) {
            return false;
        }
    }
       return true;
    }
}
