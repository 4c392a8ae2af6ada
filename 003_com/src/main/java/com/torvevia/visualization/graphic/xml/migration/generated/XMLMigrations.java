/*
 * Models the Migrations root: a version attribute and an ordered list of Migration children, each
 * parsed into an XMLMigration. unmarshall takes the reader on the Migrations start tag and drives
 * the whole descent, because each XMLMigration in turn builds its regions and their MigRegion and
 * MigProperty entries. marshall writes the children but not the root tags, so the caller must open
 * and close Migrations around it.
 */
package com.torvevia.visualization.graphic.xml.migration.generated;

import com.torvevia.visualization.common.internal.XmlReaderVersion;
import com.torvevia.visualization.graphic.xml.migration.Migrationmigration;
import com.torvevia.visualization.util.xml.Helper;
import com.torvevia.visualization.util.xml.XmlEventType;
import com.torvevia.visualization.util.xml.XmlException;

import java.util.ArrayList;

public class XMLMigrations {
  public String m_a_version;
  /**
   * The list is raw and is read back with an XMLMigration cast in dump and marshall.
   */
  public ArrayList m_list_Migration = new ArrayList();


   public void unmarshall( XmlReaderVersion readerVersion ) throws XmlException {

      processAttribute( readerVersion ); 

      // Returns once the Migrations end tag is seen, or when the document ends first.
      while ( readerVersion.getXmlReader().next() != XmlEventType.END_DOCUMENT ) {
         if (readerVersion.getXmlReader().getEventType() == XmlEventType.END_ELEMENT
            && readerVersion.getXmlReader().getName() != null
            && readerVersion.getXmlReader().getName().equals("Migrations"))
            break;
         
            // The name is null for events that have none, such as text, so the equals call below
            // is made on the constant.
            String sNode = readerVersion.getXmlReader().getName();
            Migrationmigration.instance().manageNode(this,readerVersion,sNode);
            if ("Migration".equals(sNode)) {
               XMLMigration obj = new XMLMigration();
               m_list_Migration.add(obj);
               // After this returns, the reader sits on the Migration end tag, which this loop
               // then moves past.
               obj.unmarshall(readerVersion);
            }
         
      }
   }

   public void processAttribute( XmlReaderVersion readerVersion ) throws XmlException{
      for (int i=0; i<readerVersion.getXmlReader().getAttributeCount();i++) {
         String prefixName   = readerVersion.getXmlReader().getAttributePrefix(i);
         String attName      = readerVersion.getXmlReader().getAttributeName(i);
         String finalName    = new StringBuffer().append( prefixName != null ? prefixName : "").append( prefixName != null && attName != null ? ":" : "" ).append( attName != null ? attName : "" ).toString();        
         Migrationmigration.instance().manageAttribute(this,readerVersion,finalName,readerVersion.getXmlReader().getAttributeValue(i));
         // Only version is kept, and any other attribute goes to the hook alone.
         if (finalName.equals("version")) {
            m_a_version = readerVersion.getXmlReader().getAttributeValue(i);
         }
      } 
   }

   /**
    * Dumping the root prints the whole tree, with each level one Helper indent deeper than its
    * parent.
    */
   public void dump() {
      Helper.indent ++;
      Helper.print( "XMLMigrations" );
      Helper.print( "version",m_a_version );
      for (int i=0; i<m_list_Migration.size();i++) {
         ((XMLMigration)m_list_Migration.get(i)).dump();
      }
      Helper.println( "XMLMigrations " );
      Helper.indent --;
   }

   public void marshall( com.torvevia.visualization.util.xml.XmlWriter xw ) throws XmlException {
      if (m_a_version != null)
         xw.attribute( null, "version", m_a_version );
      for(int i=0; i<m_list_Migration.size();i++) {
         xw.startElement( "Migration" );
         ((XMLMigration)m_list_Migration.get(i)).marshall(xw);
         xw.endElement( "Migration" );
      }
   }

   public boolean equals(Object o){
     XMLMigrations obj = (XMLMigrations) o;
     if (m_a_version != obj.m_a_version) { if (m_a_version==null || !m_a_version.equals(obj.m_a_version)) return false; }
     // Lists must have the same size and equal elements in order.
     if (m_list_Migration.size() != obj.m_list_Migration.size()) return false;
     for (int i=0; i<m_list_Migration.size();i++) {
        if (!m_list_Migration.get(i).equals(obj.m_list_Migration.get(i))) {
          return false;
        }
     }
     return true;
   }
}
