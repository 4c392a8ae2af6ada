/*
 * Models one MigrationRegion element: parentUid and Id attributes plus two ordered child lists,
 * one of MigRegion entries and one of MigProperty entries. XMLMigration calls unmarshall with the
 * reader on the MigrationRegion start tag. It reads the attributes, then hands each child start
 * tag to a new child object that reads up to its own end tag. The two lists are kept apart, so
 * marshall writes every MigRegion before any MigProperty, whatever the input order.
 */
package com.torvevia.visualization.graphic.xml.migration.generated;

import com.torvevia.visualization.common.internal.XmlReaderVersion;
import com.torvevia.visualization.graphic.xml.migration.Migrationmigration;
import com.torvevia.visualization.util.xml.Helper;
import com.torvevia.visualization.util.xml.XmlEventType;
import com.torvevia.visualization.util.xml.XmlException;

import java.util.ArrayList;

/**
@h3 Description

  Element storing region definition mappings.

<br>

  <br>
**/

public class XMLMigrationRegion {
  public String m_a_parentUid;
  public String m_a_Id;
  /**
   * Both lists are raw, and dump and marshall cast their entries to XMLMigRegion and
   * XMLMigProperty respectively.
   */
  public ArrayList m_list_MigRegion = new ArrayList();
  public ArrayList m_list_MigProperty = new ArrayList();


   public void unmarshall( XmlReaderVersion readerVersion ) throws XmlException {

      processAttribute( readerVersion ); 

      // Unknown children and text are passed over, and only the two known names create objects.
      while ( readerVersion.getXmlReader().next() != XmlEventType.END_DOCUMENT ) {
         if (readerVersion.getXmlReader().getEventType() == XmlEventType.END_ELEMENT
            && readerVersion.getXmlReader().getName() != null
            && readerVersion.getXmlReader().getName().equals("MigrationRegion"))
            break;
         
            // The name may be null for text or comment events.
            String sNode = readerVersion.getXmlReader().getName();
            Migrationmigration.instance().manageNode(this,readerVersion,sNode);
            // Because the constant is on the left, a null sNode simply falls through both
            // branches.
            if ("MigRegion".equals(sNode)) {
               XMLMigRegion obj = new XMLMigRegion();
               m_list_MigRegion.add(obj);
               // The child's loop consumes everything through its own end tag, so the next event
               // seen here comes after that child.
               obj.unmarshall(readerVersion);
            }
            else if ("MigProperty".equals(sNode)) {
               XMLMigProperty obj = new XMLMigProperty();
               m_list_MigProperty.add(obj);
               obj.unmarshall(readerVersion);
            }
         
      }
   }

   public void processAttribute( XmlReaderVersion readerVersion ) throws XmlException{
      for (int i=0; i<readerVersion.getXmlReader().getAttributeCount();i++) {
         String prefixName   = readerVersion.getXmlReader().getAttributePrefix(i);
         String attName      = readerVersion.getXmlReader().getAttributeName(i);
         // For example, no prefix with name Id composes Id, while a prefixed attribute such as
         // a:Id composes a:Id and is not stored.
         String finalName    = new StringBuffer().append( prefixName != null ? prefixName : "").append( prefixName != null && attName != null ? ":" : "" ).append( attName != null ? attName : "" ).toString();        
         Migrationmigration.instance().manageAttribute(this,readerVersion,finalName,readerVersion.getXmlReader().getAttributeValue(i));
         if (finalName.equals("parentUid")) {
            m_a_parentUid = readerVersion.getXmlReader().getAttributeValue(i);
         }
         else if (finalName.equals("Id")) {
            m_a_Id = readerVersion.getXmlReader().getAttributeValue(i);
         }
      } 
   }

   public void dump() {
      Helper.indent ++;
      Helper.print( "XMLMigrationRegion" );
      Helper.print( "parentUid",m_a_parentUid );
      Helper.print( "Id",m_a_Id );
      // Children are printed in list order, with all MigRegion entries before any MigProperty.
      for (int i=0; i<m_list_MigRegion.size();i++) {
         ((XMLMigRegion)m_list_MigRegion.get(i)).dump();
      }
      for (int i=0; i<m_list_MigProperty.size();i++) {
         ((XMLMigProperty)m_list_MigProperty.get(i)).dump();
      }
      Helper.println( "XMLMigrationRegion " );
      Helper.indent --;
   }

   public void marshall( com.torvevia.visualization.util.xml.XmlWriter xw ) throws XmlException {
      if (m_a_parentUid != null)
         xw.attribute( null, "parentUid", m_a_parentUid );
      if (m_a_Id != null)
         xw.attribute( null, "Id", m_a_Id );
      // For example, input of MigProperty, MigRegion, MigProperty is written back as MigRegion,
      // MigProperty, MigProperty. equals still matches the reparsed result because the two lists
      // are compared separately.
      for(int i=0; i<m_list_MigRegion.size();i++) {
         xw.startElement( "MigRegion" );
         ((XMLMigRegion)m_list_MigRegion.get(i)).marshall(xw);
         xw.endElement( "MigRegion" );
      }
      for(int i=0; i<m_list_MigProperty.size();i++) {
         xw.startElement( "MigProperty" );
         ((XMLMigProperty)m_list_MigProperty.get(i)).marshall(xw);
         xw.endElement( "MigProperty" );
      }
   }

   public boolean equals(Object o){
     XMLMigrationRegion obj = (XMLMigrationRegion) o;
     if (m_a_parentUid != obj.m_a_parentUid) { if (m_a_parentUid==null || !m_a_parentUid.equals(obj.m_a_parentUid)) return false; }
     if (m_a_Id != obj.m_a_Id) { if (m_a_Id==null || !m_a_Id.equals(obj.m_a_Id)) return false; }
     // Lists must have the same sizes and are compared by index.
     if (m_list_MigRegion.size() != obj.m_list_MigRegion.size()) return false;
     // Both size checks come before any element comparison, so a length mismatch returns false
     // without comparing elements.
     if (m_list_MigProperty.size() != obj.m_list_MigProperty.size()) return false;
     for (int i=0; i<m_list_MigRegion.size();i++) {
        if (!m_list_MigRegion.get(i).equals(obj.m_list_MigRegion.get(i))) {
          return false;
        }
     }
     for (int i=0; i<m_list_MigProperty.size();i++) {
        if (!m_list_MigProperty.get(i).equals(obj.m_list_MigProperty.get(i))) {
          return false;
        }
     }
     return true;
   }
}
