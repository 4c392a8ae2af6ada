/*
 * Holds one OldId/CurrentId pair read from a MigProperty element and can write it back, print it
 * or compare it. unmarshall expects the reader to sit on the MigProperty start tag. It reads that
 * tag's attributes, then moves past everything up to the matching end tag. marshall writes only
 * the attributes and leaves the element tags to the XMLMigrationRegion that owns the list.
 */
package com.torvevia.visualization.graphic.xml.migration.generated;

import com.torvevia.visualization.common.internal.XmlReaderVersion;
import com.torvevia.visualization.graphic.xml.migration.Migrationmigration;
import com.torvevia.visualization.util.xml.Helper;
import com.torvevia.visualization.util.xml.XmlEventType;
import com.torvevia.visualization.util.xml.XmlException;

/**
@h3 Description

  Mapping between old property id (in migrated Xml resource) and current property id (in current Xsd).

<br>

  <br>
**/

public class XMLMigProperty {
  /**
   * Both fields stay null when the attribute is absent, and marshall then leaves them out.
   */
  public String m_a_OldId;
  public String m_a_CurrentId;


   public void unmarshall( XmlReaderVersion readerVersion ) throws XmlException {

      processAttribute( readerVersion ); 

      // Any child content is read and discarded. The loop ends on the MigProperty end tag, or at
      // END_DOCUMENT if the input is cut short.
      while ( readerVersion.getXmlReader().next() != XmlEventType.END_DOCUMENT ) {
         if (readerVersion.getXmlReader().getEventType() == XmlEventType.END_ELEMENT
            && readerVersion.getXmlReader().getName() != null
            && readerVersion.getXmlReader().getName().equals("MigProperty"))
            break;
      }
   }

   public void processAttribute( XmlReaderVersion readerVersion ) throws XmlException{
      for (int i=0; i<readerVersion.getXmlReader().getAttributeCount();i++) {
         String prefixName   = readerVersion.getXmlReader().getAttributePrefix(i);
         String attName      = readerVersion.getXmlReader().getAttributeName(i);
         // For example, a null prefix with name OldId gives OldId, while prefix xsi gives
         // xsi:OldId, which matches neither field.
         String finalName    = new StringBuffer().append( prefixName != null ? prefixName : "").append( prefixName != null && attName != null ? ":" : "" ).append( attName != null ? attName : "" ).toString();        
         // The hook sees every attribute, including ones this class ignores, before any field is
         // set.
         Migrationmigration.instance().manageAttribute(this,readerVersion,finalName,readerVersion.getXmlReader().getAttributeValue(i));
         if (finalName.equals("OldId")) {
            m_a_OldId = readerVersion.getXmlReader().getAttributeValue(i);
         }
         else if (finalName.equals("CurrentId")) {
            m_a_CurrentId = readerVersion.getXmlReader().getAttributeValue(i);
         }
      } 
   }

   /**
    * Raises the shared Helper indent for this element's lines and lowers it on the way out, so
    * nested dumps line up.
    */
   public void dump() {
      Helper.indent ++;
      Helper.print( "XMLMigProperty" );
      Helper.print( "OldId",m_a_OldId );
      Helper.print( "CurrentId",m_a_CurrentId );
      Helper.println( "XMLMigProperty " );
      Helper.indent --;
   }

   public void marshall( com.torvevia.visualization.util.xml.XmlWriter xw ) throws XmlException {
      if (m_a_OldId != null)
         xw.attribute( null, "OldId", m_a_OldId );
      if (m_a_CurrentId != null)
         xw.attribute( null, "CurrentId", m_a_CurrentId );
   }

   public boolean equals(Object o){
     XMLMigProperty obj = (XMLMigProperty) o;
     // Same reference or both null passes. A field that is null on only one side does not match
     // the other side.
     if (m_a_OldId != obj.m_a_OldId) { if (m_a_OldId==null || !m_a_OldId.equals(obj.m_a_OldId)) return false; }
     if (m_a_CurrentId != obj.m_a_CurrentId) { if (m_a_CurrentId==null || !m_a_CurrentId.equals(obj.m_a_CurrentId)) return false; }
     return true;
   }
}
