/*
 * Keeps a list of resolve units, a free-text user-data string and an optional prompt-group set
 * stored under MissingInfo, and reads and writes them as XML. Reading appends each Unit child to
 * the list through createMember and stores MissingInfo the same way, while readElement picks up
 * UserData. Writing emits a Units wrapper holding one Unit element per entry, followed by UserData
 * and MissingInfo. find looks up a unit by its name, its prompt-group reference, or both.
 */
package com.dranetor.sdk.prompting;

import com.dranetor.client.helper.XMLSerializationHelper;
import com.dranetor.sdk.occa.report.lib.ReportSDKVector;
import com.dranetor.xml.serialization.ClassFactory;
import com.dranetor.xml.serialization.IXMLSerializable;
import com.dranetor.xml.serialization.XMLConverter;
import com.dranetor.xml.serialization.XMLSerializationContext;
import com.dranetor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

public class PromptingResolveUnits extends ReportSDKVector<IPromptingResolveUnit>
   implements IPromptingResolveUnits, IXMLSerializable {
   public String getUserData() {
      return this.m_userData;
   }

   public void setUserData(String userData) {
      this.m_userData = userData;
   }

   public IPromptGroups getLOVMissingInfo() {
      return this.m_lovMissingInfo;
   }

   public void setLOVMissingInfo(IPromptGroups lovMissingInfo) {
      this.m_lovMissingInfo = lovMissingInfo;
   }

   /**
    * Each non-empty argument acts as a filter, and a null or empty one means any value; the first
    * non-null entry that passes every active filter wins. Example: find("A", null) returns the
    * first unit named A whatever its reference, find("A", "G1") needs both to match, and
    * find(null, "") returns null at once without scanning.
    */
   public IPromptingResolveUnit find(String s, String s2) {
      int locobj = s != null ? s.length() : 0;
      int l = s2 != null ? s2.length() : 0;
      if (locobj == 0 && l == 0) {
         return null;
      } else {
         int m = this.size();

         for(int n = 0; n < m; ++n) {
            IPromptingResolveUnit promptingresolveunit = this.get(n);
            // Null entries are skipped. A unit whose name or reference is null fails that filter
            // whenever the filter is active.
            if (promptingresolveunit != null) {
               String s3;
               if (locobj > 0) {
                  s3 = promptingresolveunit.getName();
                  if (s3 == null || !s3.equals(s)) {
                     continue;
                  }
               }

               if (l > 0) {
                  s3 = promptingresolveunit.getPromptGroupRef();
                  if (s3 == null || !s3.equals(s2)) {
                     continue;
                  }
               }

               return promptingresolveunit;
            }
         }

         return null;
      }
   }

   public Object createMember(String s, Attributes attributes, XMLSerializationContext xmlSerializationContext, Map map, boolean[] tempOut_Bool) {
      Object obj = ClassFactory.createObject(attributes, xmlSerializationContext, tempOut_Bool);
      // Each Unit child is appended in document order, and a null from the factory is not added.
      if (s.equals("Unit")) {
         if (obj != null) {
            this.add((IPromptingResolveUnit)obj);
         }
      } else if (s.equals("MissingInfo")) {
         // Unlike Unit, a null object here is stored, which clears any earlier value.
         this.m_lovMissingInfo = (IPromptGroups)obj;
      }

      return obj;
   }

   public void startElement(String s, Map map, Attributes attributes) {
   }

   public void endElement(String s, Map map) {
   }

   public void readElement(String s, String s2, Attributes attributes, Map map) {
      if (s.equals("UserData")) {
         this.m_userData = s2;
      }

   }

   public void save(XMLWriter xmlWriter, XMLSerializationContext xmlSerializationContext) throws IOException {
      String s = XMLConverter.getXMLFromClassName(this.getClass().getName());
      xmlWriter.writeStartElement(this.ROOT_TAG, XMLSerializationHelper.getHeaderAttributes(s));
      this.saveContents(xmlWriter, xmlSerializationContext);
      xmlWriter.writeEndElement(this.ROOT_TAG);
   }

   public void save(XMLWriter xmlWriter, String s, XMLSerializationContext xmlSerializationContext) throws IOException {
      xmlWriter.writeStartObjectElement(s, "2", this, xmlSerializationContext);
      this.saveContents(xmlWriter, xmlSerializationContext);
      xmlWriter.writeEndElement(s);
   }

   /**
    * Every entry is cast to IXMLSerializable and saved under the Unit tag, so all entries must be
    * non-null and serializable. The Units wrapper is written even when the list is empty, and it
    * comes before UserData and MissingInfo.
    */
   public void saveContents(XMLWriter xmlWriter, XMLSerializationContext xmlSerializationContext) throws IOException {
      xmlWriter.writeStartElement("Units", (java.util.Properties)null);
      int i = this.size();

      for(int j = 0; j < i; ++j) {
         IXMLSerializable ixmlserializable = (IXMLSerializable)this.get(j);
         ixmlserializable.save(xmlWriter, "Unit", xmlSerializationContext);
      }

      xmlWriter.writeEndElement("Units");
      xmlWriter.writeTextElement("UserData", this.m_userData, null);
      xmlWriter.writeObjectElement((IXMLSerializable)this.m_lovMissingInfo, "MissingInfo", xmlSerializationContext);
   }

   private final String ROOT_TAG = "PromptingResolveUnits";
   private static final String UNITS_TAG = "Units";
   private static final String UNIT_TAG = "Unit";
   private static final String USER_DATA_TAG = "UserData";
   private static final String MISSING_INFO_TAG = "MissingInfo";
   private String m_userData = null;
   private IPromptGroups m_lovMissingInfo = null;
}
