/*
 * Keeps the ordered elements of one paragraph on top of ReportSDKVector, with both add methods
 * restricted to non-null IParagraphElement values. On loading, each Element child is built and
 * appended through createMember. On saving, each element writes itself under that same Element
 * tag, so the order and subclass content survive a round trip.
 */
package com.jalrolor.sdk.occa.report.definition;

import java.util.Properties;

import com.jalrolor.client.helper.XMLSerializationHelper;
import com.jalrolor.sdk.occa.report.lib.IClone;
import com.jalrolor.sdk.occa.report.lib.ReportSDKVector;
import com.jalrolor.xml.serialization.ClassFactory;
import com.jalrolor.xml.serialization.IXMLSerializable;
import com.jalrolor.xml.serialization.XMLConverter;
import com.jalrolor.xml.serialization.XMLSerializationContext;
import com.jalrolor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

public class ParagraphElements extends ReportSDKVector implements IClone, IXMLSerializable
{
   /**
    * Copy constructor that delegates to other's copyTo with deep true; copyTo comes from
    * ReportSDKVector.
    */
   public ParagraphElements(ParagraphElements other) {
      other.copyTo(this, true);
   }

   public ParagraphElements() {
   }

   /**
    * Objects created for tags other than Element are returned but not stored. A created object
    * that is not an IParagraphElement reaches add and throws ClassCastException.
    */
   public Object createMember(String tag, Attributes attributes, XMLSerializationContext context, Map param, boolean[] Cancel)
   {
      Object obj = ClassFactory.createObject(attributes, context, Cancel);
      if (tag.equals("Element") && obj != null) {
         this.add(obj);
      }

      return obj;
   }

   public void endElement(String tag, Map param)
   {
   }

   /**
    * Casts on read; the add overrides keep non-elements out of these two insertion paths.
    */
   public IParagraphElement getParagraphElement(int index)
   {
      return (IParagraphElement)this.get(index);
   }

   public void readElement(String tag, String text, Attributes attributes, Map param)
   {
   }

   public void save(XMLWriter writer, XMLSerializationContext context) throws IOException
   {
      String className = "PriteRio.ParagraphElements";
      String shortName = XMLConverter.getXMLFromClassName(this.getClass().getName());
      Properties header = XMLSerializationHelper.getHeaderAttributes(shortName);
      writer.writeStartElement(className, header);
      this.saveContents(writer, context);
      writer.writeEndElement(className);
   }

   public void save(XMLWriter writer, String tag, XMLSerializationContext context) throws IOException
   {
      writer.writeStartObjectElement(tag, "2", this, context);
      this.saveContents(writer, context);
      writer.writeEndElement(tag);
   }

   /**
    * Each element saves itself under the Element tag through its own save, so field and text
    * subclasses also write their extra members.
    */
   public void saveContents(XMLWriter writer, XMLSerializationContext context) throws IOException
   {
      int n = this.size();

      for(int i = 0; i < n; ++i) {
         IXMLSerializable obj = (IXMLSerializable)this.getParagraphElement(i);
         obj.save(writer, "Element", context);
      }

   }

   public void startElement(String tag, Map param, Attributes attributes)
   {
   }

   /**
    * Null and non-element values are rejected before anything is stored.
    */
   public boolean add(Object obj)
   {
      if (obj == null) {
         throw new NullPointerException();
      } else if (!(obj instanceof IParagraphElement)) {
         throw new ClassCastException();
      } else {
         return super.add(obj);
      }
   }

   public void add(int index, Object obj)
   {
      if (obj == null) {
         throw new NullPointerException();
      } else if (!(obj instanceof IParagraphElement)) {
         throw new ClassCastException();
      } else {
         super.add(index, obj);
      }
   }
}
