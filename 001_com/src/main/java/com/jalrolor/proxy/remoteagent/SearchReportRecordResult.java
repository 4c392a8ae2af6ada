/*
 * Holds a page number, a section number, a full-match flag and a group path, carried as XML. It
 * implements IXMLSerializable directly, so there are no RequestBase elements. The scalars use the
 * element names PageN, SectionN and FullMatch, and the group path is a nested object. readElement
 * fills the scalars, createMember fills the group path, and saveContents writes them back in the
 * order PageN, SectionN, FullMatch, GroupPath.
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

public class SearchReportRecordResult implements IXMLSerializable
{
   private IGroupPath groupPath;
   private int pageNumber;
   private int sectionNumber;
   private boolean fullMatch;
   /**
    * The numbers start at 0 and fullMatch at false, so a document without those elements leaves
    * these values.
    */
   public SearchReportRecordResult()
   {
      super();
      this.groupPath = null;
      this.pageNumber = 0;
      this.sectionNumber = 0;
      this.fullMatch = false;
      return;
   }

   /**
    * Only GroupPath is kept. Any other nested element is still created by ClassFactory and
    * returned, but not stored.
    */
   public Object createMember(String elementName, Attributes attributes, XMLSerializationContext deserializationContext, Map currentProperties, boolean[] rep2dNeeded)
   {
      Object member = ClassFactory.createObject(attributes, deserializationContext, rep2dNeeded);
      if (elementName.equals("GroupPath"))
      {
         if (member != null)
         {
            this.groupPath = (IGroupPath)member;
         }
      }
      return member;
   }

   public void endElement(String elementName, Map currentProperties)
   {
      return;
   }

   public boolean getFullMatch()
   {
      return this.fullMatch;
   }

   /**
    * Creates and keeps an empty GroupPath when none was set or read, so a later save writes that
    * object.
    */
   public IGroupPath getGroupPath()
   {
      if (this.groupPath == null)
      {
         this.groupPath = new GroupPath();
      }
      return this.groupPath;
   }

   public int getPageNumber()
   {
      return this.pageNumber;
   }

   public int getSectionNumber()
   {
      return this.sectionNumber;
   }

   /**
    * There is no superclass call because the class extends no request base. The names PageN,
    * SectionN and FullMatch must match those written by saveContents.
    */
   public void readElement(String elementName, String cData, Attributes attributes, Map currentProperties)
   {
      if (elementName.equals("PageN"))
      {
         this.pageNumber = XMLConverter.getInt(cData);
      }
      else
      {
         if (elementName.equals("SectionN"))
         {
            this.sectionNumber = XMLConverter.getInt(cData);
         }
         else
         {
            if (elementName.equals("FullMatch"))
            {
               this.fullMatch = XMLConverter.getBooleanValue(cData);
            }
         }
      }
      return;
   }

   public void save(XMLWriter writer, XMLSerializationContext serializationContext)
      throws IOException
   {
      writer.writeStartElement("CrystalAnalysis.SearchReportRecordResult", XMLSerializationHelper.getHeaderAttributes(XMLConverter.getXMLFromClassName(this.getClass().getName())));
      this.saveContents(writer, serializationContext);
      writer.writeEndElement("CrystalAnalysis.SearchReportRecordResult");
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
    * groupPath is written from the field, so it is null unless it was set, read from XML or
    * created by getGroupPath.
    */
   public void saveContents(XMLWriter writer, XMLSerializationContext serializationContext)
      throws IOException
   {
      writer.writeIntElement("PageN", this.pageNumber, null);
      writer.writeIntElement("SectionN", this.sectionNumber, null);
      writer.writeBooleanElement("FullMatch", this.fullMatch, null);
      writer.writeObjectElement((IXMLSerializable)this.groupPath, "GroupPath", serializationContext);
      return;
   }

   public void setFullMatch(boolean fullMatch)
   {
      this.fullMatch = fullMatch;
      return;
   }

   public void setGroupPath(IGroupPath groupPath)
   {
      this.groupPath = groupPath;
      return;
   }

   public void setPageNumber(int pageNumber)
   {
      this.pageNumber = pageNumber;
      return;
   }

   public void setSectionNumber(int sectionNumber)
   {
      this.sectionNumber = sectionNumber;
      return;
   }

   public void startElement(String elementName, Map currentProperties, Attributes attributes)
   {
      return;
   }

}
