/*
 * Holds a registry-style key location (root, company path and key name) plus name/value settings
 * read from XML, and answers typed lookups with defaults for each name. During parsing,
 * readElement fills the fields; a Name element sets the pending name and the next Value element is
 * stored under it, so each Name must come before its Value. Saving writes only the three location
 * elements, wrapped in either a fixed root element or a caller-named object element.
 * getBooleanValue and getIntValue look in the map first and fall back to defaults when a name has
 * no stored value.
 */
package com.jalrolor.proxy.remoteagent;

import com.jalrolor.client.helper.XMLSerializationHelper;
import com.jalrolor.xml.serialization.IXMLSerializable;
import com.jalrolor.xml.serialization.XMLConverter;
import com.jalrolor.xml.serialization.XMLSerializationContext;
import com.jalrolor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.xml.sax.Attributes;

public class RegistryKey implements IXMLSerializable {
   private int rootKey = Integer.MIN_VALUE + 2;
   private String companyKey = "SOFTWARE\\Crystal Decisions\\9.0";
   private String keyName = "ReportDocument";
   private String currentName = null;
   /**
    * Raw setting strings keyed by the Name read before each Value; a later Value under the same
    * name replaces the earlier one.
    */
   private HashMap values = new HashMap();
   public static final String RegRpt_PushDownGroupBy = "PushDownGroupBy";
   public static final String RegRpt_SaveDataWithDoc = "SaveDataWithDoc";
   public static final String RegRpt_SelectDistinctRecords = "SelectDistinctRecords";
   public static final String RegRpt_AsyncSQL = "AsnycSQL";
   public static final String RegRpt_MaxNumOfRecords = "MaxNumOfRecords";
   public static final String RegRpt_RowsetBatchSize = "RowsetBatchSize";
   public static final String RegRpt_NumOfBrowsingRecords = "NumOfBrowsingRecords";
   public static final String RegRpt_ReportStyle = "ReportStyle";

   @Override
   public void readElement(String name, String value, Attributes attrs, Map objs) {
      // Element names are compared exactly and case-sensitively; unrecognised elements are
      // ignored.
      if (name.equals("RootKey")) {
         this.rootKey = XMLConverter.getInt(value);
      } else if (name.equals("CompanyKey")) {
         this.companyKey = value;
      } else if (name.equals("KeyName")) {
         this.keyName = value;
      } else if (name.equals("Name")) {
         // Stays in force until the next Name, so several Values in a row overwrite one another
         // under this name.
         this.currentName = value;
      } else if (name.equals("Value")) {
         // If no Name has been read yet, the value goes under the null key, because currentName
         // starts as null.
         this.values.put(this.currentName, value);
      }

   }

   @Override
   public void save(XMLWriter writer, XMLSerializationContext context) throws IOException {
      // The root element name is fixed, but the header attributes come from the runtime class
      // name.
      writer.writeStartElement("CrystalAnalysis.RegistryKey", XMLSerializationHelper.getHeaderAttributes(XMLConverter.getXMLFromClassName(this.getClass().getName())));
      this.saveContents(writer, context);
      writer.writeEndElement("CrystalAnalysis.RegistryKey");
   }

   @Override
   public void save(XMLWriter writer, String elementName, XMLSerializationContext context) throws IOException {
      writer.writeStartObjectElement(elementName, "2", this, context);
      this.saveContents(writer, context);
      writer.writeEndElement(elementName);
   }

   @Override
   public void saveContents(XMLWriter writer, XMLSerializationContext context) throws IOException {
      writer.writeIntElement("RootKey", this.rootKey, null);
      writer.writeTextElement("CompanyKey", this.companyKey, null);
      writer.writeTextElement("KeyName", this.keyName, null);
   }

   @Override
   public Object createMember(String name, Attributes attrs, XMLSerializationContext context, Map objs, boolean[] createdObj) {
      return null;
   }

   @Override
   public void startElement(String name, Map objs, Attributes attrs) {
   }

   @Override
   public void endElement(String name, Map objs) {
   }

   /**
    * Only "1", "-1" and a case-insensitive "true" or "yes" count as true; any other stored string,
    * such as "0" or "on", gives false. With no stored value, SaveDataWithDoc defaults to true and
    * every other name to false.
    */
   public boolean getBooleanValue(String name) {
      String value = (String)this.values.get(name);
      if (value != null) {
         return !value.equals("1") && !value.equals("-1") && !value.equalsIgnoreCase("true") && !value.equalsIgnoreCase("yes") ? false : true;
      } else {
         int val = 0;
         // Default names are matched ignoring case, while the map lookup above is case-sensitive,
         // so "savedatawithdoc" gets a default even when "SaveDataWithDoc" is stored.
         if (name.equalsIgnoreCase("AsnycSQL")) {
            val = 0;
         } else if (name.equalsIgnoreCase("PushDownGroupBy")) {
            val = 0;
         } else if (name.equalsIgnoreCase("SaveDataWithDoc")) {
            val = 1;
         } else if (name.equalsIgnoreCase("SelectDistinctRecords")) {
            val = 0;
         }

         return val != 0;
      }
   }

   /**
    * A stored string is parsed with Integer.parseInt, so a non-numeric or out-of-range value
    * throws NumberFormatException. With no stored value, MaxNumOfRecords gives -1,
    * NumOfBrowsingRecords and RowsetBatchSize give 100, ReportStyle gives 9 and any other name
    * gives 0.
    */
   public int getIntValue(String name) {
      String value = (String)this.values.get(name);
      if (value != null) {
         return Integer.parseInt(value);
      } else {
         int val = 0;
         if (name.equalsIgnoreCase("MaxNumOfRecords")) {
            val = -1;
         } else if (name.equalsIgnoreCase("NumOfBrowsingRecords")) {
            val = 100;
         } else if (name.equalsIgnoreCase("RowsetBatchSize")) {
            val = 100;
         } else if (name.equalsIgnoreCase("ReportStyle")) {
            val = 9;
         }

         return val;
      }
   }
}
