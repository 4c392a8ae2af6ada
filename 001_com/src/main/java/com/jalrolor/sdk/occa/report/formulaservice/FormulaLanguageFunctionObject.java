/*
 * Extends the name-only formula language object with three collections: the arguments and two
 * syntax lists. Each getter creates an empty collection on its first call when the field is null.
 * Setters, copyTo and createMember store values directly, so a field can hold null after a setter
 * call or a shallow copyTo. saveContents writes Arguments, Syntaxes and VisibleSyntaxes under the
 * same names that createMember recognizes, so parsed members go back into the matching fields.
 */
package com.jalrolor.sdk.occa.report.formulaservice;

import com.jalrolor.client.helper.CloneUtil;
import com.jalrolor.client.helper.XMLSerializationHelper;
import com.jalrolor.sdk.occa.report.lib.IClone;
import com.jalrolor.xml.serialization.ClassFactory;
import com.jalrolor.xml.serialization.IXMLSerializable;
import com.jalrolor.xml.serialization.XMLConverter;
import com.jalrolor.xml.serialization.XMLSerializationContext;
import com.jalrolor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

public class FormulaLanguageFunctionObject extends FormulaLanguageObject implements IFormulaLanguageFunctionObject, IClone, IXMLSerializable {
   private FormulaLanguageObjects arguments = null;
   private FormulaSyntaxes syntaxes = null;
   private FormulaSyntaxes visibleSyntaxes = null;

   public FormulaLanguageFunctionObject() {
   }

   /**
    * Delegates to the source's copyTo with deep set to true; when the source is this class, that
    * clones each of its non-null collections. A null source throws NullPointerException.
    */
   public FormulaLanguageFunctionObject(IFormulaLanguageFunctionObject object) {
      object.copyTo(this, true);
   }

   /**
    * Never returns null: a missing list is replaced by a new empty one that is kept, so later
    * calls and changes see the same instance.
    */
   public FormulaLanguageObjects getArguments() {
      if (this.arguments == null) {
         this.arguments = new FormulaLanguageObjects();
      }

      return this.arguments;
   }

   public FormulaSyntaxes getSyntaxes() {
      if (this.syntaxes == null) {
         this.syntaxes = new FormulaSyntaxes();
      }

      return this.syntaxes;
   }

   public FormulaSyntaxes getVisibleSyntaxes() {
      if (this.visibleSyntaxes == null) {
         this.visibleSyntaxes = new FormulaSyntaxes();
      }

      return this.visibleSyntaxes;
   }

   public void setArguments(FormulaLanguageObjects arguments) {
      this.arguments = arguments;
   }

   public void setSyntaxes(FormulaSyntaxes syntaxes) {
      this.syntaxes = syntaxes;
   }

   public void setVisibleSyntaxes(FormulaSyntaxes visibleSyntaxes) {
      this.visibleSyntaxes = visibleSyntaxes;
   }

   public Object clone(boolean deep) {
      FormulaLanguageFunctionObject copy = new FormulaLanguageFunctionObject();
      this.copyTo(copy, deep);
      return copy;
   }

   /**
    * The base copyTo runs first and throws for a null target or for one outside
    * FormulaLanguageObject. A FormulaLanguageObject that is not this subclass gets the name before
    * this check throws ClassCastException.
    */
   public void copyTo(Object target, boolean deep) {
      super.copyTo(target, deep);
      if (!(target instanceof FormulaLanguageFunctionObject)) {
         throw new ClassCastException();
      } else {
         FormulaLanguageFunctionObject function = (FormulaLanguageFunctionObject)target;
         // Each non-null collection is cloned when deep is true; otherwise the target shares this
         // object's list or receives null.
         if (this.arguments != null && deep) {
            function.setArguments((FormulaLanguageObjects)this.arguments.clone(deep));
         } else {
            function.setArguments(this.arguments);
         }

         if (this.syntaxes != null && deep) {
            function.setSyntaxes((FormulaSyntaxes)this.syntaxes.clone(deep));
         } else {
            function.setSyntaxes(this.syntaxes);
         }

         if (this.visibleSyntaxes != null && deep) {
            function.setVisibleSyntaxes((FormulaSyntaxes)this.visibleSyntaxes.clone(deep));
         } else {
            function.setVisibleSyntaxes(this.visibleSyntaxes);
         }

      }
   }

   /**
    * Goes through the getters on both objects, so a comparison can replace a null collection on
    * this object with an empty one. The base class checks the name first, then the three
    * collections are compared in order, stopping at the first mismatch.
    */
   public boolean hasContent(Object other) {
      if (other == null) {
         return false;
      } else if (!(other instanceof IFormulaLanguageObject)) {
         return false;
      } else if (!super.hasContent((IFormulaLanguageObject)other)) {
         return false;
      } else if (!(other instanceof IFormulaLanguageFunctionObject)) {
         return false;
      } else {
         IFormulaLanguageFunctionObject function = (IFormulaLanguageFunctionObject)other;
         if (!CloneUtil.hasContent(this.getArguments(), function.getArguments())) {
            return false;
         } else if (!CloneUtil.hasContent(this.getSyntaxes(), function.getSyntaxes())) {
            return false;
         } else {
            return CloneUtil.hasContent(this.getVisibleSyntaxes(), function.getVisibleSyntaxes());
         }
      }
   }

   public Object createMember(String elementName, Attributes attributes, XMLSerializationContext context, Map map, boolean[] flags) {
      // The member is built for every element name and returned whether or not it is stored. A
      // member under one of the three names must have the matching collection type, or the cast
      // throws ClassCastException.
      Object member = ClassFactory.createObject(attributes, context, flags);
      if (elementName.equals("Arguments")) {
         if (member != null) {
            this.arguments = (FormulaLanguageObjects)member;
         }
      } else if (elementName.equals("Syntaxes")) {
         if (member != null) {
            this.syntaxes = (FormulaSyntaxes)member;
         }
      } else if (elementName.equals("VisibleSyntaxes") && member != null) {
         this.visibleSyntaxes = (FormulaSyntaxes)member;
      }

      return member;
   }

   public void endElement(String elementName, Map map) {
   }

   public void readElement(String elementName, String value, Attributes attributes, Map map) {
      super.readElement(elementName, value, attributes, map);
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
      super.saveContents(writer, context);
      // The fields are used directly rather than through the getters, so saving does not create
      // empty collections.
      writer.writeObjectElement(this.arguments, "Arguments", context);
      writer.writeObjectElement(this.syntaxes, "Syntaxes", context);
      writer.writeObjectElement(this.visibleSyntaxes, "VisibleSyntaxes", context);
   }

   public void startElement(String elementName, Map map, Attributes attributes) {
   }
}
