/*
 * Ordered list of areas that accepts only non-null IArea elements through its add overloads, and
 * reads and writes them as a sequence of Area elements. createMember builds each child from its
 * XML attributes and appends it. saveContents writes each entry back, in list order, under the
 * same element name. The type checks in both add overloads mean getArea's cast holds for every
 * entry added through them.
 */
package com.jalrolor.sdk.occa.report.definition;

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

public class Areas extends ReportSDKVector implements IClone, IXMLSerializable {
   public Areas(Areas source) {
      source.copyTo(this, true);
   }

   public Areas() {
   }

   /**
    * Children with any other element name are still created but are not added to the list.
    */
   public Object createMember(String elementName, Attributes attributes, XMLSerializationContext context, Map map, boolean[] created) {
      Object member = ClassFactory.createObject(attributes, context, created);
      if (elementName.equals("Area") && member != null) {
         this.add(member);
      }

      return member;
   }

   public void endElement(String elementName, Map map) {
   }

   public IArea getArea(int index) {
      return (IArea)this.get(index);
   }

   public void readElement(String elementName, String value, Attributes attributes, Map map) {
   }

   public void save(XMLWriter writer, XMLSerializationContext context) throws IOException {
      writer.writeStartElement("PriteRio.Areas", XMLSerializationHelper.getHeaderAttributes(XMLConverter.getXMLFromClassName(this.getClass().getName())));
      this.saveContents(writer, context);
      writer.writeEndElement("PriteRio.Areas");
   }

   public void save(XMLWriter writer, String elementName, XMLSerializationContext context) throws IOException {
      writer.writeStartObjectElement(elementName, "2", this, context);
      this.saveContents(writer, context);
      writer.writeEndElement(elementName);
   }

   /**
    * Each area must also implement IXMLSerializable. An IArea that does not makes the cast throw
    * ClassCastException.
    */
   public void saveContents(XMLWriter writer, XMLSerializationContext context) throws IOException {
      int size = this.size();

      for(int i = 0; i < size; ++i) {
         IXMLSerializable area = (IXMLSerializable)this.getArea(i);
         area.save(writer, "Area", context);
      }

   }

   public void startElement(String elementName, Map map, Attributes attributes) {
   }

   /**
    * Null throws NullPointerException and a non-IArea throws ClassCastException, both before
    * anything is stored.
    */
   public boolean add(Object element) {
      if (element == null) {
         throw new NullPointerException();
      } else if (!(element instanceof IArea)) {
         throw new ClassCastException();
      } else {
         return super.add(element);
      }
   }

   /**
    * Applies the same checks as the single-argument add before inserting at index.
    */
   public void add(int index, Object element) {
      if (element == null) {
         throw new NullPointerException();
      } else if (!(element instanceof IArea)) {
         throw new ClassCastException();
      } else {
         super.add(index, element);
      }
   }
}
