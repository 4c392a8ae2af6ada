/*
 * Holds string settings read from XML under names, answers boolean and integer lookups on them
 * with fallbacks for known names, and writes an XML element back. readElement is the only path
 * that fills the value map. Each "Value" element is stored under the most recently read "Name", so
 * a name must come before its value. Saving writes only the three location fields, so the name and
 * the value map filled by reading are not part of the output.
 */
package com.dranetor.proxy.remoteagent;

import com.dranetor.client.helper.XMLSerializationHelper;
import com.dranetor.xml.serialization.IXMLSerializable;
import com.dranetor.xml.serialization.XMLConverter;
import com.dranetor.xml.serialization.XMLSerializationContext;
import com.dranetor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.xml.sax.Attributes;

public class RegistryKey implements IXMLSerializable
{
   // registry keys about report processing
   public static final String RegRpt_PushDownGroupBy = "PushDownGroupBy";
   public static final String RegRpt_SaveDataWithDoc = "SaveDataWithDoc";
   public static final String RegRpt_SelectDistinctRecords = "SelectDistinctRecords";
   public static final String RegRpt_AsyncSQL = "AsnycSQL";
   /**
    * Integer settings: getIntValue has fallbacks for MaxNumOfRecords, RowsetBatchSize,
    * NumOfBrowsingRecords and ReportStyle.
    */
   public static final String RegRpt_MaxNumOfRecords = "MaxNumOfRecords";
   public static final String RegRpt_RowsetBatchSize = "RowsetBatchSize";
   public static final String RegRpt_NumOfBrowsingRecords = "NumOfBrowsingRecords";
   public static final String RegRpt_ReportStyle = "ReportStyle";

   /**
    * The location fields start from fixed defaults and are replaced by readElement when the
    * matching element appears; saveContents writes them back as they stand.
    */
   private int rootKey = -0x7ffffffe;
   private String companyKey = "SOFTWARE\\Crystal Decisions\\9.0";
   private String keyName = "ReportDocument";
   private String name = null;
   /**
    * Maps a setting name to its raw string, with keys compared exactly. It is filled only by
    * readElement and read by the two getters, which convert the string on each call.
    */
   private HashMap values = new HashMap();

   /* (non-Javadoc)
    * @see com.dranetor.xml.serialization.IXMLSerializable#createMember(java.lang.String, org.xml.sax.Attributes, com.dranetor.xml.serialization.XMLSerializationContext, java.util.Map, boolean[])
    */
   @Override
   public Object createMember(String str, Attributes attributes, XMLSerializationContext xmlserializationcontext, Map map, boolean[] ab)
   {
      // No child objects are built while parsing, so every element of this type reaches
      // readElement as plain text.
      return null;
   }

   /* (non-Javadoc)
    * @see com.dranetor.xml.serialization.IXMLSerializable#endElement(java.lang.String, java.util.Map)
    */
   @Override
   public void endElement(String str, Map map)
   {
   }

   public boolean getBooleanValue( String keyName )
   {
      // A stored value wins over any fallback even when it is not a true value: a stored "0" gives
      // false although SaveDataWithDoc would otherwise fall back to true.
      String val = (String)values.get( keyName );
      if ( val != null )
      {
         // Only "1", "-1" and, ignoring case, "true" or "yes" count as true; "on", "" or "2" all
         // give false.
         if (  val.equals( "1") || val.equals( "-1") ||
               val.equalsIgnoreCase( "true") || val.equalsIgnoreCase( "yes") )
            return true;
         return false;
      }

      // get default values
      if ( keyName.equalsIgnoreCase( RegRpt_AsyncSQL ) )
         return false;
      if ( keyName.equalsIgnoreCase( RegRpt_PushDownGroupBy ) )
         return false;
      // SaveDataWithDoc is the only name whose fallback is true; every other name, known or not,
      // falls back to false.
      if ( keyName.equalsIgnoreCase( RegRpt_SaveDataWithDoc ) )
         return true;
      if ( keyName.equalsIgnoreCase( RegRpt_SelectDistinctRecords ) )
         return false;
      return false;
   }

   public int getIntValue( String keyName )
   {
      String val = (String)values.get( keyName );
      // The stored string is parsed with Integer.parseInt, so a non-numeric or empty value throws
      // NumberFormatException and does not fall back.
      if ( val != null )
         return Integer.parseInt( val );

      // get default values
      if ( keyName.equalsIgnoreCase( RegRpt_MaxNumOfRecords ) )
         return -1;
      if ( keyName.equalsIgnoreCase( RegRpt_NumOfBrowsingRecords ) )
         return 100;
      if ( keyName.equalsIgnoreCase( RegRpt_RowsetBatchSize ) )
         return 100;
      if ( keyName.equalsIgnoreCase( RegRpt_ReportStyle ) )
         return 9;
      // Any name with neither a stored value nor a fallback above, including unknown names, yields
      // 0.
      return 0;
   }

   /* (non-Javadoc)
    * @see com.dranetor.xml.serialization.IXMLSerializable#readElement(java.lang.String, java.lang.String, org.xml.sax.Attributes, java.util.Map)
    */
   @Override
   public void readElement(String str, String s1, Attributes attributes, Map map)
   {
      // Element names are matched exactly and unrecognised ones are ignored. "Name" only sets the
      // current key for the next "Value".
      if (str.equals("RootKey"))
      {
         rootKey = XMLConverter.getInt(s1);
      }
      else if (str.equals("CompanyKey"))
      {
         companyKey = s1;
      }
      else if (str.equals("KeyName"))
      {
         keyName = s1;
      }
      else if (str.equals("Name"))
      {
         name = s1;
      }
      else if (str.equals("Value"))
      {
         // The value goes under the last Name seen. A Value that arrives before any Name goes
         // under a null key, and a repeated Name overwrites its earlier value.
         values.put(name, s1);
      }
   }

    /* (non-Javadoc)
     * @see com.dranetor.xml.serialization.IXMLSerializable#save(com.dranetor.xml.serialization.XMLWriter, com.dranetor.xml.serialization.XMLSerializationContext)
     */
    @Override
    public void save( XMLWriter xmlwriter, XMLSerializationContext xmlserializationcontext ) throws IOException
    {
        // Standalone form: the element name is fixed and the header attributes are derived from
        // this class's name.
        xmlwriter.writeStartElement ( "CrystalAnalysis.RegistryKey", XMLSerializationHelper.getHeaderAttributes ( XMLConverter.getXMLFromClassName ( getClass ( ).getName ( ) ) ) );
        saveContents ( xmlwriter, xmlserializationcontext );
        xmlwriter.writeEndElement ( "CrystalAnalysis.RegistryKey" );
    }

    /* (non-Javadoc)
     * @see com.dranetor.xml.serialization.IXMLSerializable#save(com.dranetor.xml.serialization.XMLWriter, java.lang.String, com.dranetor.xml.serialization.XMLSerializationContext)
     */
   @Override
   public void save(XMLWriter xmlwriter, String str,
         XMLSerializationContext xmlserializationcontext) throws IOException
   {
      // Nested form: the caller supplies the element name, and the writer is handed this object
      // for the object-element header.
      xmlwriter.writeStartObjectElement(str, "2", this, xmlserializationcontext);
      saveContents ( xmlwriter, xmlserializationcontext );
      xmlwriter.writeEndElement(str);
   }

    /* (non-Javadoc)
     * @see com.dranetor.xml.serialization.IXMLSerializable#saveContents(com.dranetor.xml.serialization.XMLWriter, com.dranetor.xml.serialization.XMLSerializationContext)
     */
   @Override
   public void saveContents(XMLWriter xmlwriter,
         XMLSerializationContext xmlserializationcontext) throws IOException
   {
      // Written in the fixed order RootKey, CompanyKey, KeyName, the same names readElement
      // accepts; the name field and the value map are not written.
      xmlwriter.writeIntElement("RootKey", rootKey, null);
      xmlwriter.writeTextElement("CompanyKey", companyKey, null);
      xmlwriter.writeTextElement("KeyName", keyName, null);
   }

    /* (non-Javadoc)
     * @see com.dranetor.xml.serialization.IXMLSerializable#startElement(java.lang.String, java.util.Map, org.xml.sax.Attributes)
     */
   @Override
   public void startElement(String str, Map map, Attributes attributes)
   {
   }
}
