/*
 * Keeps an ordered list of parameter instances and reads and writes it as XML. During reading,
 * createMember appends each non-null object that ClassFactory builds for an Instance child.
 * saveContents writes each item back under an Instance element, in list order.
 */
package com.jalrolor.sdk.prompting.report;

import com.jalrolor.client.helper.XMLSerializationHelper;
import com.jalrolor.sdk.occa.report.lib.ReportSDKVector;
import com.jalrolor.xml.serialization.ClassFactory;
import com.jalrolor.xml.serialization.IXMLSerializable;
import com.jalrolor.xml.serialization.XMLConverter;
import com.jalrolor.xml.serialization.XMLSerializationContext;
import com.jalrolor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

public class ParameterInstances extends ReportSDKVector implements IXMLSerializable {
   private static final String rootTag = "ParameterInstances";
   private static final String instanceTag = "Instance";

   /**
    * Objects built for children with other names are returned but not added to the list.
    */
   public Object createMember(String name, Attributes attributes, XMLSerializationContext context, Map map, boolean[] created) {
      Object member = ClassFactory.createObject(attributes, context, created);
      if (name.equals("Instance") && member != null) {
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

   /**
    * Writes under the ParameterInstances tag, with header attributes built from the class name.
    * The other save form uses the caller's element name instead.
    */
   public void save(XMLWriter writer, XMLSerializationContext context) throws IOException {
      writer.writeStartElement("ParameterInstances", XMLSerializationHelper.getHeaderAttributes(XMLConverter.getXMLFromClassName(this.getClass().getName())));
      this.saveContents(writer, context);
      writer.writeEndElement("ParameterInstances");
   }

   public void save(XMLWriter writer, String elementName, XMLSerializationContext context) throws IOException {
      writer.writeStartObjectElement(elementName, "2", this, context);
      this.saveContents(writer, context);
      writer.writeEndElement(elementName);
   }

   /**
    * Each element must implement IXMLSerializable, because every item is cast before its save is
    * called. An empty list writes no Instance elements.
    */
   public void saveContents(XMLWriter writer, XMLSerializationContext context) throws IOException {
      int size = this.size();

      for(int i = 0; i < size; ++i) {
         IXMLSerializable item = (IXMLSerializable)this.get(i);
         item.save(writer, "Instance", context);
      }

   }
}
