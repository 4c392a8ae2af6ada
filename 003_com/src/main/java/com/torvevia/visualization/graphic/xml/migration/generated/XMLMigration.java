/*
 * Models one Migration element: a version attribute plus an ordered list of MigrationRegion
 * children. unmarshall reads the attributes at the start tag, then walks the events. For each
 * MigrationRegion start it creates an XMLMigrationRegion and lets that object consume its own
 * subtree up to its end tag, so this loop resumes after it. marshall, dump and equals walk the
 * same list in the same order.
 */
package com.torvevia.visualization.graphic.xml.migration.generated;

import com.torvevia.visualization.common.internal.XmlReaderVersion;
import com.torvevia.visualization.graphic.xml.migration.Migrationmigration;
import com.torvevia.visualization.util.xml.Helper;
import com.torvevia.visualization.util.xml.XmlEventType;
import com.torvevia.visualization.util.xml.XmlException;

import java.util.ArrayList;

public class XMLMigration {
  public String m_a_version;
  /**
   * The list is raw, and dump and marshall cast each entry to XMLMigrationRegion, so only that
   * type may be added.
   */
  public ArrayList m_list_MigrationRegion = new ArrayList();


   public void unmarshall( XmlReaderVersion readerVersion ) throws XmlException {

      processAttribute( readerVersion ); 

      // Ends at the Migration end tag, and END_DOCUMENT stops the loop if the input is cut short.
      while ( readerVersion.getXmlReader().next() != XmlEventType.END_DOCUMENT ) {
         if (readerVersion.getXmlReader().getEventType() == XmlEventType.END_ELEMENT
            && readerVersion.getXmlReader().getName() != null
            && readerVersion.getXmlReader().getName().equals("Migration"))
            break;
         
            // This may be null for non-element events, so the name check is done on the constant.
            String sNode = readerVersion.getXmlReader().getName();
            // The hook receives every event name before this element's end tag, including end tags
            // of other elements and nulls.
            Migrationmigration.instance().manageNode(this,readerVersion,sNode);
            if ("MigrationRegion".equals(sNode)) {
               // The region is added before it is parsed, so it stays in the list even when its
               // unmarshall throws partway.
               XMLMigrationRegion obj = new XMLMigrationRegion();
               m_list_MigrationRegion.add(obj);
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
         // Only version is kept, and other attributes reach the hook and are then dropped.
         if (finalName.equals("version")) {
            m_a_version = readerVersion.getXmlReader().getAttributeValue(i);
         }
      } 
   }

   public void dump() {
      Helper.indent ++;
      Helper.print( "XMLMigration" );
      Helper.print( "version",m_a_version );
      for (int i=0; i<m_list_MigrationRegion.size();i++) {
         ((XMLMigrationRegion)m_list_MigrationRegion.get(i)).dump();
      }
      Helper.println( "XMLMigration " );
      Helper.indent --;
   }

   public void marshall( com.torvevia.visualization.util.xml.XmlWriter xw ) throws XmlException {
      // Attributes are written before any child element is started, while this element is still
      // the open one.
      if (m_a_version != null)
         xw.attribute( null, "version", m_a_version );
      for(int i=0; i<m_list_MigrationRegion.size();i++) {
         xw.startElement( "MigrationRegion" );
         ((XMLMigrationRegion)m_list_MigrationRegion.get(i)).marshall(xw);
         xw.endElement( "MigrationRegion" );
      }
   }

   public boolean equals(Object o){
     XMLMigration obj = (XMLMigration) o;
     if (m_a_version != obj.m_a_version) { if (m_a_version==null || !m_a_version.equals(obj.m_a_version)) return false; }
     // Lists of different sizes are never equal; otherwise regions are compared in order.
     if (m_list_MigrationRegion.size() != obj.m_list_MigrationRegion.size()) return false;
     for (int i=0; i<m_list_MigrationRegion.size();i++) {
        // Each comparison dispatches to XMLMigrationRegion.equals, which checks the ids and both
        // child lists.
        if (!m_list_MigrationRegion.get(i).equals(obj.m_list_MigrationRegion.get(i))) {
          return false;
        }
     }
     return true;
   }
}
