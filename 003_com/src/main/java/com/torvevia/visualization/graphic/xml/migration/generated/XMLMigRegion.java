/*
 * Reads, writes, prints and compares one MigRegion element, which carries an old id, a current id
 * and an optional schema location. unmarshall starts on the MigRegion start tag, takes its
 * attributes and skips to the matching end tag. The owning XMLMigrationRegion calls it and wraps
 * the marshall output in MigRegion tags. Child content is never kept, so a round trip keeps only
 * the three attributes.
 */
package com.torvevia.visualization.graphic.xml.migration.generated;

import com.torvevia.visualization.common.internal.XmlReaderVersion;
import com.torvevia.visualization.graphic.xml.migration.Migrationmigration;
import com.torvevia.visualization.util.xml.Helper;
import com.torvevia.visualization.util.xml.XmlEventType;
import com.torvevia.visualization.util.xml.XmlException;

public class XMLMigRegion {
  public String m_a_schemaLocation;
  public String m_a_OldId;
  public String m_a_CurrentId;


   public void unmarshall( XmlReaderVersion readerVersion ) throws XmlException {

      processAttribute( readerVersion ); 

      // Stops on the first MigRegion end tag, and the parent loop then continues from the next
      // event.
      while ( readerVersion.getXmlReader().next() != XmlEventType.END_DOCUMENT ) {
         if (readerVersion.getXmlReader().getEventType() == XmlEventType.END_ELEMENT
            && readerVersion.getXmlReader().getName() != null
            && readerVersion.getXmlReader().getName().equals("MigRegion"))
            break;
      }
   }

   public void processAttribute( XmlReaderVersion readerVersion ) throws XmlException{
      for (int i=0; i<readerVersion.getXmlReader().getAttributeCount();i++) {
         String prefixName   = readerVersion.getXmlReader().getAttributePrefix(i);
         String attName      = readerVersion.getXmlReader().getAttributeName(i);
         // For example, prefix xsi with name schemaLocation composes xsi:schemaLocation, and a
         // null prefix leaves the bare name with no colon.
         String finalName    = new StringBuffer().append( prefixName != null ? prefixName : "").append( prefixName != null && attName != null ? ":" : "" ).append( attName != null ? attName : "" ).toString();        
         Migrationmigration.instance().manageAttribute(this,readerVersion,finalName,readerVersion.getXmlReader().getAttributeValue(i));
         // Matching is on the literal prefix text, so the location is stored only when the input
         // uses the prefix xsi.
         if (finalName.equals("xsi:schemaLocation")) {
            m_a_schemaLocation = readerVersion.getXmlReader().getAttributeValue(i);
         }
         else if (finalName.equals("OldId")) {
            m_a_OldId = readerVersion.getXmlReader().getAttributeValue(i);
         }
         else if (finalName.equals("CurrentId")) {
            m_a_CurrentId = readerVersion.getXmlReader().getAttributeValue(i);
         }
      } 
   }

   /**
    * Lines printed here sit one indent level deeper than the enclosing region's lines, and the
    * level is restored afterwards.
    */
   public void dump() {
      Helper.indent ++;
      Helper.print( "XMLMigRegion" );
      Helper.print( "schemaLocation",m_a_schemaLocation );
      Helper.print( "OldId",m_a_OldId );
      Helper.print( "CurrentId",m_a_CurrentId );
      Helper.println( "XMLMigRegion " );
      Helper.indent --;
   }

   public void marshall( com.torvevia.visualization.util.xml.XmlWriter xw ) throws XmlException {
      if (m_a_schemaLocation != null)
         xw.attribute( "http://www.w3.org/2001/XMLSchema-instance", "schemaLocation", m_a_schemaLocation );
      if (m_a_OldId != null)
         xw.attribute( null, "OldId", m_a_OldId );
      if (m_a_CurrentId != null)
         xw.attribute( null, "CurrentId", m_a_CurrentId );
   }

   /**
    * A field that is null on only one side does not match the other side.
    */
   public boolean equals(Object o){
     XMLMigRegion obj = (XMLMigRegion) o;
     if (m_a_schemaLocation != obj.m_a_schemaLocation) { if (m_a_schemaLocation==null || !m_a_schemaLocation.equals(obj.m_a_schemaLocation)) return false; }
     if (m_a_OldId != obj.m_a_OldId) { if (m_a_OldId==null || !m_a_OldId.equals(obj.m_a_OldId)) return false; }
     if (m_a_CurrentId != obj.m_a_CurrentId) { if (m_a_CurrentId==null || !m_a_CurrentId.equals(obj.m_a_CurrentId)) return false; }
     return true;
   }
}
