/*
 * Adds a single data source name string to a graphic report object, and marks new instances with
 * the blob-field kind. copyTo and hasContent carry this name along with the parent's state, and
 * the XML methods write and read it. saveContents first lets the parent write its elements and
 * then writes a DataSource element. readElement passes each element to the parent before checking
 * for DataSource, so parent and child state share one element stream. The copy constructor fills a
 * new object by asking the source to copy into it.
 */
package com.jalrolor.sdk.occa.report.definition;

import com.jalrolor.client.helper.CloneUtil;
import com.jalrolor.client.helper.XMLSerializationHelper;
import com.jalrolor.sdk.occa.report.lib.IClone;
import com.jalrolor.sdk.occa.report.lib.ReportObjectKind;
import com.jalrolor.xml.serialization.IXMLSerializable;
import com.jalrolor.xml.serialization.XMLConverter;
import com.jalrolor.xml.serialization.XMLSerializationContext;
import com.jalrolor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

public class BlobFieldObject extends GraphicObject implements IBlobFieldObject, IClone, IXMLSerializable {
   /**
    * Null until it is set or read from a DataSource element; on save it is written as the
    * DataSource text element, even when it is null.
    */
   private String dataSourceName = null;

   public BlobFieldObject(IBlobFieldObject blobFieldObject) {
      // The source drives the copy with deep copying, so this instance receives whatever the
      // source class's copyTo transfers.
      blobFieldObject.copyTo((Object)this, true);
   }

   public BlobFieldObject() {
      this.setKind(ReportObjectKind.blobField);
   }

   public Object clone(boolean deepCopy) {
      // Starts from a blank blob field object and lets copyTo fill it, so clone and copyTo share
      // one list of copied fields.
      IBlobFieldObject blobFieldObject = new BlobFieldObject();
      this.copyTo((Object)blobFieldObject, deepCopy);
      return blobFieldObject;
   }

   public void copyTo(Object target, boolean deepCopy) {
      // Parent state is copied first, and then the data source name is set on the target through
      // its setter.
      super.copyTo(target, deepCopy);
      if (!(target instanceof IBlobFieldObject)) {
         throw new ClassCastException();
      } else {
         ((IBlobFieldObject)target).setDataSourceName(this.dataSourceName);
      }
   }

   public Object createMember(String name, Attributes attributes, XMLSerializationContext context, Map references, boolean[] returnReference) {
      return super.createMember(name, attributes, context, references, returnReference);
   }

   public void endElement(String name, Map references) {
   }

   public String getDataSourceName() {
      return this.dataSourceName;
   }

   public boolean hasContent(Object obj) {
      if (obj == null) {
         return false;
      } else if (!(obj instanceof IBlobFieldObject)) {
         return false;
      } else {
         IBlobFieldObject test = (IBlobFieldObject)obj;
         if (!super.hasContent(obj)) {
            return false;
         } else if (!CloneUtil.equalStringsIgnoreCase(this.dataSourceName, test.getDataSourceName())) {
            return false;
         } else {
            return true;
         }
      }
   }

   public void readElement(String name, String text, Attributes attributes, Map references) {
      super.readElement(name, text, attributes, references);
      // Only DataSource is handled here; every other element name is left to the parent
      // readElement called above.
      if (name.equals("DataSource")) {
         this.dataSourceName = text;
      }
   }

   public void save(XMLWriter writer, XMLSerializationContext context) throws IOException {
      // Top-level form: the element name is fixed, and the header attributes carry a version
      // string derived from the runtime class name.
      String version = XMLConverter.getXMLFromClassName(this.getClass().getName());
      writer.writeStartElement("PriteRio.BlobFieldObject", XMLSerializationHelper.getHeaderAttributes(version));
      this.saveContents(writer, context);
      writer.writeEndElement("PriteRio.BlobFieldObject");
   }

   public void save(XMLWriter writer, String tag, XMLSerializationContext context) throws IOException {
      // Nested form under a tag chosen by the caller; it writes the same contents as the top-level
      // save.
      writer.writeStartObjectElement(tag, "2", this, context);
      this.saveContents(writer, context);
      writer.writeEndElement(tag);
   }

   public void saveContents(XMLWriter writer, XMLSerializationContext context) throws IOException {
      super.saveContents(writer, context);
      String dataSourceName = this.getDataSourceName();
      writer.writeTextElement("DataSource", dataSourceName, null);
   }

   public void setDataSourceName(String value) {
      this.dataSourceName = value;
   }

   public void startElement(String name, Map references, Attributes attributes) {
   }
}
