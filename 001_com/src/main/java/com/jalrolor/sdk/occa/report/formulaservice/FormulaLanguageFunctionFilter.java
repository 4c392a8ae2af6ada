/*
 * Describes a function filter by a name, a syntax and a visible syntax, and copies, compares,
 * reads and writes these three values as XML. saveContents always writes Name but writes Syntax
 * and VisibleSyntax only when they are non-null. readElement leaves a value at its default null
 * when its element is absent, so a null syntax stays null after a save and reload. Copying shares
 * the FormulaSyntax references rather than cloning them.
 */
package com.jalrolor.sdk.occa.report.formulaservice;

import com.jalrolor.client.helper.CloneUtil;
import com.jalrolor.client.helper.XMLSerializationHelper;
import com.jalrolor.sdk.occa.report.data.FormulaSyntax;
import com.jalrolor.sdk.occa.report.lib.IClone;
import com.jalrolor.xml.serialization.ClassFactory;
import com.jalrolor.xml.serialization.IXMLSerializable;
import com.jalrolor.xml.serialization.XMLConverter;
import com.jalrolor.xml.serialization.XMLSerializationContext;
import com.jalrolor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

public class FormulaLanguageFunctionFilter implements IFormulaLanguageFunctionFilter, IClone, IXMLSerializable {
   private String name = null;
   private FormulaSyntax syntax = null;
   private FormulaSyntax visibleSyntax = null;

   public FormulaLanguageFunctionFilter() {
   }

   /**
    * Delegates to the given filter's copyTo with deep set to true; when the filter is this class,
    * that copies all three values in. A null filter throws NullPointerException.
    */
   public FormulaLanguageFunctionFilter(IFormulaLanguageFunctionFilter filter) {
      filter.copyTo(this, true);
   }

   public String getName() {
      return this.name;
   }

   public FormulaSyntax getSyntax() {
      return this.syntax;
   }

   public FormulaSyntax getVisibleSyntax() {
      return this.visibleSyntax;
   }

   public void setName(String name) {
      this.name = name;
   }

   public void setSyntax(FormulaSyntax syntax) {
      this.syntax = syntax;
   }

   public void setVisibleSyntax(FormulaSyntax visibleSyntax) {
      this.visibleSyntax = visibleSyntax;
   }

   public Object clone(boolean deep) {
      FormulaLanguageFunctionFilter copy = new FormulaLanguageFunctionFilter();
      this.copyTo(copy, deep);
      return copy;
   }

   /**
    * Only this class or a subclass is accepted. Because instanceof is false for null, a null
    * target throws ClassCastException rather than NullPointerException. The deep flag is not read.
    */
   public void copyTo(Object target, boolean deep) {
      if (!(target instanceof FormulaLanguageFunctionFilter)) {
         throw new ClassCastException();
      } else {
         IFormulaLanguageFunctionFilter filter = (FormulaLanguageFunctionFilter)target;
         filter.setName(this.name);
         filter.setSyntax(this.syntax);
         filter.setVisibleSyntax(this.visibleSyntax);
      }
   }

   /**
    * Unlike copyTo, this accepts any IFormulaLanguageFunctionFilter implementation. The name is
    * compared with CloneUtil.equalStrings and both syntaxes with CloneUtil.equalObjects, stopping
    * at the first mismatch.
    */
   public boolean hasContent(Object other) {
      if (other == null) {
         return false;
      } else if (!(other instanceof IFormulaLanguageFunctionFilter)) {
         return false;
      } else {
         IFormulaLanguageFunctionFilter filter = (IFormulaLanguageFunctionFilter)other;
         if (!CloneUtil.equalStrings(this.name, filter.getName())) {
            return false;
         } else if (!CloneUtil.equalObjects(this.syntax, filter.getSyntax())) {
            return false;
         } else {
            return CloneUtil.equalObjects(this.visibleSyntax, filter.getVisibleSyntax());
         }
      }
   }

   /**
    * The object that ClassFactory builds from the attributes is returned, but none of this class's
    * fields is set from it.
    */
   public Object createMember(String elementName, Attributes attributes, XMLSerializationContext context, Map map, boolean[] flags) {
      return ClassFactory.createObject(attributes, context, flags);
   }

   public void endElement(String elementName, Map map) {
   }

   public void readElement(String elementName, String value, Attributes attributes, Map map) {
      if (elementName.equals("Name")) {
         this.name = value;
      } else if (elementName.equals("Syntax")) {
         this.syntax = FormulaSyntax.from_string(value);
      } else if (elementName.equals("VisibleSyntax")) {
         this.visibleSyntax = FormulaSyntax.from_string(value);
      }

   }

   public void save(XMLWriter writer, XMLSerializationContext context) throws IOException {
      String xmlName = XMLConverter.getXMLFromClassName(this.getClass().getName());
      writer.writeStartElement(xmlName, XMLSerializationHelper.getHeaderAttributes(xmlName));
      this.saveContents(writer, context);
      writer.writeEndElement(xmlName);
   }

   public void save(XMLWriter writer, String elementName, XMLSerializationContext context) throws IOException {
      writer.writeStartObjectElement(elementName, "2", this, context);
      this.saveContents(writer, context);
      writer.writeEndElement(elementName);
   }

   public void saveContents(XMLWriter writer, XMLSerializationContext context) throws IOException {
      writer.writeTextElement("Name", this.name, null);
      // For example, a filter with a name, a null syntax and a visibleSyntax writes only Name and
      // VisibleSyntax; reading that output back leaves syntax null.
      if (this.syntax != null) {
         writer.writeEnumElement("Syntax", this.syntax, null);
      }

      if (this.visibleSyntax != null) {
         writer.writeEnumElement("VisibleSyntax", this.visibleSyntax, null);
      }

   }

   public void startElement(String elementName, Map map, Attributes attributes) {
   }
}
