/*
 * Keeps an ordered list of value objects and reads and writes it as XML. While reading,
 * createMember builds each child object with ClassFactory and appends it when the child element is
 * named Value. saveContents writes every item back under a Value element, in list order.
 */
package com.jalrolor.sdk.prompting;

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

public class Values extends ReportSDKVector implements IValues, IXMLSerializable, IClone {
   private static final String valuesTag = "Values";
   private static final String valueTag = "Value";

   public Values() {
   }

   /**
    * An object is created for a child of any name, but only a non-null result under a Value
    * element is appended. The created object is returned either way.
    */
   public Object createMember(String name, Attributes attributes, XMLSerializationContext context, Map map, boolean[] created) {
      Object member = ClassFactory.createObject(attributes, context, created);
      if (name.equals("Value") && member != null) {
         this.add(member);
      }

      return member;
   }

   public void startElement(String name, Map map, Attributes attributes) {
   }

   public void endElement(String name, Map map) {
   }

   public void readElement(String name, String value, Attributes attributes, Map map) {
   }

   public void save(XMLWriter writer, XMLSerializationContext context) throws IOException {
      writer.writeStartElement("Values", XMLSerializationHelper.getHeaderAttributes(XMLConverter.getXMLFromClassName(this.getClass().getName())));
      this.saveContents(writer, context);
      writer.writeEndElement("Values");
   }

   public void save(XMLWriter writer, String elementName, XMLSerializationContext context) throws IOException {
      writer.writeStartObjectElement(elementName, "2", this, context);
      this.saveContents(writer, context);
      writer.writeEndElement(elementName);
   }

   /**
    * Every element must implement IXMLSerializable, because each one is cast before it is saved.
    * An empty list writes no Value elements.
    */
   public void saveContents(XMLWriter writer, XMLSerializationContext context) throws IOException {
      int size = this.size();

      for(int i = 0; i < size; ++i) {
         IXMLSerializable item = (IXMLSerializable)this.get(i);
         item.save(writer, "Value", context);
      }

   }
}
