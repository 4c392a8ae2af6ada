/*
 * Carries a display name, a parent-folder property bag, an overwrite flag and summary information
 * as an XML-serializable save-as request. saveContents writes the RequestBase elements, then
 * Overwrite, ParentFolderUID, DisplayName and SummaryInfo in that order. DisplayName and Overwrite
 * come back through readElement, while ParentFolderUID and SummaryInfo are nested objects kept by
 * createMember. Every field except overwrite starts null, and its getter replaces null with a
 * stored default.
 */
package com.jalrolor.proxy.remoteagent;

import com.jalrolor.client.helper.XMLSerializationHelper;
import com.jalrolor.sdk.occa.report.document.ISummaryInfo;
import com.jalrolor.sdk.occa.report.document.SummaryInfo;
import com.jalrolor.sdk.occa.report.lib.PropertyBag;
import com.jalrolor.xml.serialization.ClassFactory;
import com.jalrolor.xml.serialization.IXMLSerializable;
import com.jalrolor.xml.serialization.XMLConverter;
import com.jalrolor.xml.serialization.XMLSerializationContext;
import com.jalrolor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

public class SaveAsDataDocumentRequest extends RequestBase
{
   private String displayName;
   private PropertyBag parentFolderUID;
   private boolean overwrite;
   private ISummaryInfo summaryInfo;
   public SaveAsDataDocumentRequest()
   {
      super();
      this.displayName = null;
      this.parentFolderUID = null;
      this.overwrite = false;
      this.summaryInfo = null;
      return;
   }

   /**
    * Keeps ParentFolderUID as a PropertyBag and SummaryInfo as an ISummaryInfo, only when
    * ClassFactory returns non-null. A cast throws ClassCastException if the factory builds a
    * different type for either name.
    */
   public Object createMember(String elementName, Attributes attributes, XMLSerializationContext deserializationContext, Map currentProperties, boolean[] rep2dNeeded)
   {
      Object member = ClassFactory.createObject(attributes, deserializationContext, rep2dNeeded);
      if (elementName.equals("ParentFolderUID"))
      {
         if (member != null)
         {
            this.parentFolderUID = (PropertyBag)member;
         }
      }
      else
      {
         if (elementName.equals("SummaryInfo"))
         {
            if (member != null)
            {
               this.summaryInfo = (ISummaryInfo)member;
            }
         }
      }
      return member;
   }

   public String getDisplayName()
   {
      if (this.displayName == null)
      {
         this.displayName = "";
      }
      return this.displayName;
   }

   /**
    * Returns false unless a setter call or an Overwrite element changed it.
    */
   public boolean getOverwrite()
   {
      return this.overwrite;
   }

   /**
    * Creates and keeps an empty PropertyBag when none was set or read. Entries that callers add to
    * the returned bag are therefore written by saveContents, because it writes this same field.
    */
   public PropertyBag getParentFolderUID()
   {
      if (this.parentFolderUID == null)
      {
         this.parentFolderUID = new PropertyBag();
      }
      return this.parentFolderUID;
   }

   /**
    * Creates and keeps an empty SummaryInfo on first access, so a later save writes that object
    * instead of null.
    */
   public ISummaryInfo getSummaryInfo()
   {
      if (this.summaryInfo == null)
      {
         this.summaryInfo = new SummaryInfo();
      }
      return this.summaryInfo;
   }

   /**
    * Overwrite text is converted with XMLConverter.getBooleanValue, and DisplayName is stored as
    * given.
    */
   public void readElement(String elementName, String cData, Attributes attributes, Map currentProperties)
   {
      super.readElement(elementName, cData, attributes, currentProperties);
      if (elementName.equals("DisplayName"))
      {
         this.displayName = cData;
      }
      else
      {
         if (elementName.equals("Overwrite"))
         {
            this.overwrite = XMLConverter.getBooleanValue(cData);
         }
      }
      return;
   }

   public void save(XMLWriter writer, XMLSerializationContext serializationContext)
      throws IOException
   {
      writer.writeStartElement("CrystalAnalysis.SaveAsDataDocumentRequest", XMLSerializationHelper.getHeaderAttributes(XMLConverter.getXMLFromClassName(this.getClass().getName())));
      this.saveContents(writer, serializationContext);
      writer.writeEndElement("CrystalAnalysis.SaveAsDataDocumentRequest");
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
    * The written order differs from the field order: Overwrite first, then ParentFolderUID,
    * DisplayName and SummaryInfo. Raw fields are written, so unset nested objects are passed as
    * null.
    */
   public void saveContents(XMLWriter writer, XMLSerializationContext serializationContext)
      throws IOException
   {
      super.saveContents(writer, serializationContext);
      writer.writeBooleanElement("Overwrite", this.overwrite, null);
      writer.writeObjectElement(this.parentFolderUID, "ParentFolderUID", serializationContext);
      writer.writeTextElement("DisplayName", this.displayName, null);
      writer.writeObjectElement((IXMLSerializable)this.summaryInfo, "SummaryInfo", serializationContext);
      return;
   }

   public void setDisplayName(String displayName)
   {
      this.displayName = displayName;
      return;
   }

   public void setOverwrite(boolean overwrite)
   {
      this.overwrite = overwrite;
      return;
   }

   public void setParentFolderUID(PropertyBag parentFolderUID)
   {
      this.parentFolderUID = parentFolderUID;
      return;
   }

   public void setSummaryInfo(ISummaryInfo summaryInfo)
   {
      this.summaryInfo = summaryInfo;
      return;
   }

}
