/*
 * Extends the parameter instance with a group number and an exclusive flag, which are read and
 * written as two more XML child elements. readElement handles these two names and passes every
 * other name to ParameterInstance. saveContents writes the inherited elements first, then
 * GroupNumber and Exclusive.
 */
package com.jalrolor.sdk.prompting.report;

import java.util.Properties;

import com.jalrolor.client.helper.XMLSerializationHelper;
import com.jalrolor.xml.serialization.XMLConverter;
import com.jalrolor.xml.serialization.XMLSerializationContext;
import com.jalrolor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

public class BooleanParameterInstance extends ParameterInstance {
   private static final String booleanInstanceTag = "BooleanParameterInstance";
   private static final String groupNumberTag = "GroupNumber";
   private static final String exclusiveTag = "Exclusive";
   private boolean exclusive = false;
   /**
    * Starts at -1 and keeps that value until it is set directly or read from a GroupNumber
    * element.
    */
   private int groupNumber = -1;

   public int getGroupNumber() {
      return this.groupNumber;
   }

   public void setGroupNumber(int groupNumber) {
      this.groupNumber = groupNumber;
   }

   public boolean getExclusive() {
      return this.exclusive;
   }

   public void setExclusive(boolean exclusive) {
      this.exclusive = exclusive;
   }

   /**
    * GroupNumber text is converted with XMLConverter.getInt, and Exclusive text with
    * XMLConverter.getBoolean.
    */
   public void readElement(String name, String value, Attributes attributes, Map map) {
      if (name.equals("GroupNumber")) {
         this.groupNumber = XMLConverter.getInt(value);
      } else if (name.equals("Exclusive")) {
         this.exclusive = XMLConverter.getBoolean(value);
      } else {
         super.readElement(name, value, attributes, map);
      }

   }

   /**
    * Writes the BooleanParameterInstance tag instead of the tag that ParameterInstance.save
    * writes. Both save forms call the overriding saveContents.
    */
   public void save(XMLWriter writer, XMLSerializationContext context) throws IOException {
      writer.writeStartElement("BooleanParameterInstance", XMLSerializationHelper.getHeaderAttributes(XMLConverter.getXMLFromClassName(this.getClass().getName())));
      this.saveContents(writer, context);
      writer.writeEndElement("BooleanParameterInstance");
   }

   public void save(XMLWriter writer, String elementName, XMLSerializationContext context) throws IOException {
      writer.writeStartObjectElement(elementName, "2", this, context);
      this.saveContents(writer, context);
      writer.writeEndElement(elementName);
   }

   /**
    * Calling super first keeps the output order Owner, Definition, Values, Constraints,
    * GroupNumber, Exclusive.
    */
   public void saveContents(XMLWriter writer, XMLSerializationContext context) throws IOException {
      super.saveContents(writer, context);
      writer.writeIntElement("GroupNumber", this.groupNumber, (Properties)null);
      writer.writeBooleanElement("Exclusive", this.exclusive, (Properties)null);
   }
}
