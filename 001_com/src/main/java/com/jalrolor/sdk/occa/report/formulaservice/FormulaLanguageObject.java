/*
 * Holds the name of a formula language object, and copies, compares and serializes it as the base
 * for the argument and function objects. Those subclasses call copyTo, hasContent, readElement and
 * saveContents here first, so the name is always handled before their own values.
 */
package com.jalrolor.sdk.occa.report.formulaservice;

import com.jalrolor.client.helper.CloneUtil;
import com.jalrolor.client.helper.XMLSerializationHelper;
import com.jalrolor.sdk.occa.report.data.IFormulaField;
import com.jalrolor.sdk.occa.report.lib.IClone;
import com.jalrolor.xml.serialization.IXMLSerializable;
import com.jalrolor.xml.serialization.XMLConverter;
import com.jalrolor.xml.serialization.XMLSerializationContext;
import com.jalrolor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

public class FormulaLanguageObject implements IFormulaLanguageObject, IClone, IXMLSerializable {
   private static final String nameElementTag = "Name";
   /**
    * Protected, so subclasses can read it directly; it is null until set.
    */
   protected String name;

   /**
    * Delegates to the field's copyTo with deep set to true, so the field decides what is copied
    * into this object; a null field throws NullPointerException.
    */
   public FormulaLanguageObject(IFormulaField field) {
      field.copyTo(this, true);
   }

   public FormulaLanguageObject() {
   }

   public String getName() {
      return this.name;
   }

   public void setName(String name) {
      this.name = name;
   }

   public Object clone(boolean deep) {
      FormulaLanguageObject copy = new FormulaLanguageObject();
      this.copyTo(copy, deep);
      return copy;
   }

   /**
    * A null target throws NullPointerException and a target outside this class hierarchy throws
    * ClassCastException. Only the name is copied, so deep has no effect here.
    */
   public void copyTo(Object target, boolean deep) {
      if (target == null) {
         throw new NullPointerException();
      } else if (!(target instanceof FormulaLanguageObject)) {
         throw new ClassCastException();
      } else {
         ((FormulaLanguageObject)target).setName(this.name);
      }
   }

   /**
    * Compares only the name, using CloneUtil.equalStrings; null or an object that does not
    * implement IFormulaLanguageObject yields false.
    */
   public boolean hasContent(Object other) {
      if (other == null) {
         return false;
      } else if (!(other instanceof IFormulaLanguageObject)) {
         return false;
      } else {
         IFormulaLanguageObject object = (IFormulaLanguageObject)other;
         if (!CloneUtil.equalStrings(this.name, object.getName())) {
            return false;
         } else {
            return true;
         }
      }
   }

   public Object createMember(String elementName, Attributes attributes, XMLSerializationContext context, Map map, boolean[] flags) {
      return null;
   }

   public void endElement(String elementName, Map map) {
   }

   /**
    * Only Name is recognized; subclasses call this first to read the name before handling their
    * own elements.
    */
   public void readElement(String elementName, String value, Attributes attributes, Map map) {
      if (elementName.equals("Name")) {
         this.name = value;
      }

   }

   public void save(XMLWriter writer, String elementName, XMLSerializationContext context) throws IOException {
      writer.writeStartObjectElement(elementName, "2", this, context);
      this.saveContents(writer, context);
      writer.writeEndElement(elementName);
   }

   public void save(XMLWriter writer, XMLSerializationContext context) throws IOException {
      String xmlName = XMLConverter.getXMLFromClassName(this.getClass().getName());
      writer.writeStartElement(xmlName, XMLSerializationHelper.getHeaderAttributes(xmlName));
      this.saveContents(writer, context);
      writer.writeEndElement(xmlName);
   }

   /**
    * Writes only Name; subclasses append their own elements after this call, and readElement reads
    * the same element name back.
    */
   public void saveContents(XMLWriter writer, XMLSerializationContext context) throws IOException {
      writer.writeTextElement("Name", this.name, null);
   }

   public void startElement(String elementName, Map map, Attributes attributes) {
   }
}
