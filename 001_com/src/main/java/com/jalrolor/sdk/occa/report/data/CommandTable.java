/*
 * Represents a procedure-based table that adds one command text string to the inherited state.
 * Copying, comparison, XML reading and XML writing each let the superclass act first and then
 * handle the command text. The text is stored exactly as given, with no checks.
 */
package com.jalrolor.sdk.occa.report.data;

import java.util.Properties;

import com.jalrolor.client.helper.CloneUtil;
import com.jalrolor.client.helper.XMLSerializationHelper;
import com.jalrolor.sdk.occa.report.lib.IClone;
import com.jalrolor.xml.serialization.XMLConverter;
import com.jalrolor.xml.serialization.XMLSerializationContext;
import com.jalrolor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

public class CommandTable extends Procedure implements ICommandTable, IClone {
   /**
    * Starts as the empty string, but setCommandText and readElement accept any value, including
    * null.
    */
   private String commandText = "";

   public CommandTable(ICommandTable table) {
      // Copy constructor: the source copies itself into this instance with deep set to true.
      table.copyTo(this, true);
   }

   public CommandTable() {
   }

   @Override
   public Object clone(boolean deep) {
      CommandTable table = new CommandTable();
      this.copyTo(table, deep);
      return table;
   }

   @Override
   public void copyTo(Object target, boolean deep) {
      // Superclass fields are copied before the type check, so a target that is not an
      // ICommandTable receives them before the ClassCastException.
      super.copyTo(target, deep);
      if (!(target instanceof ICommandTable)) {
         throw new ClassCastException();
      } else {
         ICommandTable table = (ICommandTable)target;
         table.setCommandText(this.commandText);
      }
   }

   @Override
   public Object createMember(String name, Attributes attributes, XMLSerializationContext context, Map map, boolean[] flags) {
      // All nested objects are created by the superclass; this class adds no child members of its
      // own.
      return super.createMember(name, attributes, context, map, flags);
   }

   @Override
   public void endElement(String name, Map map) {
   }

   public String getCommandText() {
      return this.commandText;
   }

   @Override
   public boolean hasContent(Object other) {
      if (other == null) {
         return false;
      } else if (!(other instanceof ICommandTable)) {
         return false;
      } else {
         ICommandTable table = (ICommandTable)other;
         if (!super.hasContent(table)) {
            return false;
         } else if (!CloneUtil.equalStrings(this.commandText, table.getCommandText())) {
            return false;
         } else {
            return true;
         }
      }
   }

   @Override
   public void readElement(String name, String value, Attributes attributes, Map map) {
      super.readElement(name, value, attributes, map);
      // Every other element is left to the superclass call above.
      if (name.equals("CommandText")) {
         this.commandText = value;
      }
   }

   @Override
   public void save(XMLWriter writer, XMLSerializationContext context) throws IOException {
      String xmlClassName = XMLConverter.getXMLFromClassName(this.getClass().getName());
      Properties headerAttributes = XMLSerializationHelper.getHeaderAttributes(xmlClassName);
      // Top-level form with a fixed root element name; the header attributes follow the runtime
      // class name.
      writer.writeStartElement("PriteRio.CommandTable", headerAttributes);
      this.saveContents(writer, context);
      writer.writeEndElement("PriteRio.CommandTable");
   }

   @Override
   public void save(XMLWriter writer, String elementName, XMLSerializationContext context) throws IOException {
      writer.writeStartObjectElement(elementName, "2", this, context);
      this.saveContents(writer, context);
      writer.writeEndElement(elementName);
   }

   @Override
   public void saveContents(XMLWriter writer, XMLSerializationContext context) throws IOException {
      // CommandText is written after every inherited element.
      super.saveContents(writer, context);
      writer.writeTextElement("CommandText", this.commandText, null);
   }

   public void setCommandText(String text) {
      this.commandText = text;
   }

   @Override
   public void startElement(String name, Map map, Attributes attributes) {
   }
}
