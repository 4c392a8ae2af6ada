/*
 * Carries a record key, a search formula, a group path and a separate search-context group path as
 * an XML request built on RequestBase. The record key uses the element name RecourdNumber in both
 * readElement and saveContents, and the two must keep that exact spelling to stay symmetric. The
 * group paths are nested objects set by createMember, while the key and formula are read as text
 * in readElement. Object and string fields start null and are replaced by stored defaults the
 * first time their getters are called.
 */
package com.jalrolor.proxy.remoteagent;

import com.jalrolor.client.helper.XMLSerializationHelper;
import com.jalrolor.sdk.occa.report.data.GroupPath;
import com.jalrolor.sdk.occa.report.data.IGroupPath;
import com.jalrolor.xml.serialization.ClassFactory;
import com.jalrolor.xml.serialization.IXMLSerializable;
import com.jalrolor.xml.serialization.XMLConverter;
import com.jalrolor.xml.serialization.XMLSerializationContext;
import com.jalrolor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

public class SearchReportRecordRequest extends RequestBase
{
   private IGroupPath searchContextGroupPath;
   private IGroupPath groupPath;
   private int recordKey;
   private String searchFormula;
   /**
    * recordKey starts at 0, which is also the value a save writes when it was never set.
    */
   public SearchReportRecordRequest()
   {
      super();
      this.searchContextGroupPath = null;
      this.groupPath = null;
      this.recordKey = 0;
      this.searchFormula = null;
      return;
   }

   /**
    * Both group-path names are cast to IGroupPath and kept only when ClassFactory returns
    * non-null. The two names share a type but fill different fields, so the element name, not the
    * object's class, decides which field is set.
    */
   public Object createMember(String elementName, Attributes attributes, XMLSerializationContext deserializationContext, Map currentProperties, boolean[] rep2dNeeded)
   {
      Object member = ClassFactory.createObject(attributes, deserializationContext, rep2dNeeded);
      if (elementName.equals("SearchContextGroupPath"))
      {
         if (member != null)
         {
            this.searchContextGroupPath = (IGroupPath)member;
         }
      }
      else
      {
         if (elementName.equals("GroupPath"))
         {
            if (member != null)
            {
               this.groupPath = (IGroupPath)member;
            }
         }
      }
      return member;
   }

   public void endElement(String elementName, Map currentProperties)
   {
      return;
   }

   /**
    * Lazily creates an empty GroupPath. The search-context path is defaulted separately, so these
    * getters never make the two fields share an instance.
    */
   public IGroupPath getGroupPath()
   {
      if (this.groupPath == null)
      {
         this.groupPath = new GroupPath();
      }
      return this.groupPath;
   }

   public int getRecordKey()
   {
      return this.recordKey;
   }

   public IGroupPath getSearchContextGroupPath()
   {
      if (this.searchContextGroupPath == null)
      {
         this.searchContextGroupPath = new GroupPath();
      }
      return this.searchContextGroupPath;
   }

   public String getSearchFormula()
   {
      if (this.searchFormula == null)
      {
         this.searchFormula = "";
      }
      return this.searchFormula;
   }

   /**
    * RecourdNumber text becomes recordKey through XMLConverter.getInt, and SearchFormula is stored
    * as given. Group paths are not handled here because they arrive as objects.
    */
   public void readElement(String elementName, String cData, Attributes attributes, Map currentProperties)
   {
      super.readElement(elementName, cData, attributes, currentProperties);
      if (elementName.equals("RecourdNumber"))
      {
         this.recordKey = XMLConverter.getInt(cData);
      }
      else
      {
         if (elementName.equals("SearchFormula"))
         {
            this.searchFormula = cData;
         }
      }
      return;
   }

   public void save(XMLWriter writer, XMLSerializationContext serializationContext)
      throws IOException
   {
      writer.writeStartElement("CrystalAnalysis.SearchReportRecordRequest", XMLSerializationHelper.getHeaderAttributes(XMLConverter.getXMLFromClassName(this.getClass().getName())));
      this.saveContents(writer, serializationContext);
      writer.writeEndElement("CrystalAnalysis.SearchReportRecordRequest");
      return;
   }

   public void save(XMLWriter writer, String elementName, XMLSerializationContext serializationContext)
      throws IOException
   {
      writer.writeStartObjectElement(elementName, "2", this, serializationContext);
      this.saveContents(writer, serializationContext);
      writer.writeEndElement(elementName);
      return;
   }

   /**
    * Writes RequestBase's elements, then RecourdNumber, SearchFormula, GroupPath and
    * SearchContextGroupPath from the raw fields. readElement matches by name, so for this class
    * the order affects only the output layout.
    */
   public void saveContents(XMLWriter writer, XMLSerializationContext serializationContext)
      throws IOException
   {
      super.saveContents(writer, serializationContext);
      writer.writeIntElement("RecourdNumber", this.recordKey, null);
      writer.writeTextElement("SearchFormula", this.searchFormula, null);
      writer.writeObjectElement((IXMLSerializable)this.groupPath, "GroupPath", serializationContext);
      writer.writeObjectElement((IXMLSerializable)this.searchContextGroupPath, "SearchContextGroupPath", serializationContext);
      return;
   }

   public void setGroupPath(IGroupPath groupPath)
   {
      this.groupPath = groupPath;
      return;
   }

   public void setRecordKey(int recordKey)
   {
      this.recordKey = recordKey;
      return;
   }

   public void setSearchContextGroupPath(IGroupPath searchContextGroupPath)
   {
      this.searchContextGroupPath = searchContextGroupPath;
      return;
   }

   public void setSearchFormula(String searchFormula)
   {
      this.searchFormula = searchFormula;
      return;
   }

   public void startElement(String elementName, Map currentProperties, Attributes attributes)
   {
      return;
   }

}
