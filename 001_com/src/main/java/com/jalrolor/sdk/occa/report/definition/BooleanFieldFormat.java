/*
 * Holds how a boolean field is displayed: an output format that starts as true-or-false, and an
 * optional set of condition formulas that is created only on first use through
 * getConditionFormulas. copyTo either shares the formula set or clones it, depending on the deep
 * flag, and hasContent compares both the format and the formulas. saveContents, readElement and
 * createMember carry both values through XML. Condition formulas are written only when at least
 * one entry exists, so an empty set created by the getter leaves the saved output unchanged.
 */
package com.jalrolor.sdk.occa.report.definition;

import com.jalrolor.client.helper.CloneUtil;
import com.jalrolor.client.helper.XMLSerializationHelper;
import com.jalrolor.sdk.occa.report.lib.IClone;
import com.jalrolor.xml.serialization.ClassFactory;
import com.jalrolor.xml.serialization.IXMLSerializable;
import com.jalrolor.xml.serialization.IXMLSerializationOptions;
import com.jalrolor.xml.serialization.XMLConverter;
import com.jalrolor.xml.serialization.XMLSerializationContext;
import com.jalrolor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

public class BooleanFieldFormat implements IBooleanFieldFormat, IClone, IXMLSerializable, IXMLSerializationOptions {
   /**
    * Non-null after construction: both constructors set trueOrFalse, and setOutputFormat rejects
    * null.
    */
   private BooleanOutputFormat outputFormat;
   /**
    * Null means there are no condition formulas yet; the getter creates an empty set on demand,
    * while peekConditionFormulas returns the field as it is.
    */
   private BooleanFieldFormatConditionFormulas conditionFormulas;

   public BooleanFieldFormat(IBooleanFieldFormat booleanFieldFormat) {
      this.outputFormat = BooleanOutputFormat.trueOrFalse;
      this.conditionFormulas = null;
      // Defaults are assigned first, and then the source overwrites both fields through its own
      // copyTo with deep copying.
      booleanFieldFormat.copyTo((Object)this, true);
   }

   public BooleanFieldFormat() {
      this.outputFormat = BooleanOutputFormat.trueOrFalse;
      this.conditionFormulas = null;
   }

   public Object clone(boolean deepCopy) {
      // Starts from a default instance and lets copyTo fill it, so clone follows the same deep or
      // shallow rule as copyTo.
      BooleanFieldFormat booleanFieldFormat = new BooleanFieldFormat();
      this.copyTo((Object)booleanFieldFormat, deepCopy);
      return booleanFieldFormat;
   }

   public void copyTo(Object target, boolean deepCopy) {
      if (target == null) {
         throw new NullPointerException();
      } else if (!(target instanceof IBooleanFieldFormat)) {
         throw new ClassCastException();
      } else {
         IBooleanFieldFormat fieldFormat = (IBooleanFieldFormat)target;
         fieldFormat.setOutputFormat(this.outputFormat);
         // A deep copy clones the formula set so the two formats stop sharing it; a shallow copy,
         // or a null set, passes the same reference, which may be null.
         if (this.conditionFormulas != null && deepCopy) {
            fieldFormat.setConditionFormulas((BooleanFieldFormatConditionFormulas)this.conditionFormulas.clone(deepCopy));
         } else {
            fieldFormat.setConditionFormulas(this.conditionFormulas);
         }

      }
   }

   public Object createMember(String name, Attributes attributes, XMLSerializationContext context, Map references, boolean[] returnReference) {
      Object obj = null;
      if (name.equals("ConditionFormulas")) {
         // The factory builds the nested object from the element's attributes; a null result
         // leaves the current formulas unchanged and is returned to the caller as null.
         obj = ClassFactory.createObject(attributes, context, returnReference);
         if (obj != null) {
            this.conditionFormulas = (BooleanFieldFormatConditionFormulas)obj;
         }
      }

      return obj;
   }

   public void endElement(String name, Map references) {
   }

   public BooleanFieldFormatConditionFormulas getConditionFormulas() {
      // Lazy creation: once called, the getter leaves conditionFormulas non-null, which changes
      // what peekConditionFormulas and hasContent see afterwards.
      if (this.conditionFormulas == null) {
         this.conditionFormulas = new BooleanFieldFormatConditionFormulas();
      }

      return this.conditionFormulas;
   }

   public BooleanOutputFormat getOutputFormat() {
      return this.outputFormat;
   }

   public boolean hasContent(Object obj) {
      if (obj == null) {
         return false;
      } else if (!(obj instanceof IBooleanFieldFormat)) {
         return false;
      } else {
         IBooleanFieldFormat bff = (IBooleanFieldFormat)obj;
         if (this.outputFormat != bff.getOutputFormat()) {
            return false;
         } else {
            BooleanFieldFormatConditionFormulas bCFormulas = null;
            // For this class the raw field is read, so the comparison does not create an empty
            // formula set on the other object; other implementations are asked through their
            // getter.
            if (bff instanceof BooleanFieldFormat) {
               bCFormulas = ((BooleanFieldFormat)bff).peekConditionFormulas();
            } else {
               bCFormulas = bff.getConditionFormulas();
            }

            // Either formula set may still be null here; the final comparison is delegated to
            // CloneUtil.hasContent.
            return CloneUtil.hasContent(this.conditionFormulas, bCFormulas);
         }
      }
   }

   /**
    * Package-private accessor that reads the formula field without the lazy creation done by
    * getConditionFormulas.
    */
   BooleanFieldFormatConditionFormulas peekConditionFormulas() {
      return this.conditionFormulas;
   }

   public void readElement(String name, String text, Attributes attributes, Map references) {
      if (name.equals("OutputFormat")) {
         // Unrecognised text makes from_string throw IndexOutOfBoundsException, so a bad value
         // stops the read instead of keeping the old format.
         this.outputFormat = BooleanOutputFormat.from_string(text);
      }

   }

   public void save(XMLWriter writer, XMLSerializationContext context) throws IOException {
      String version = XMLConverter.getXMLFromClassName(this.getClass().getName());
      writer.writeStartElement("PriteRio.BooleanFieldFormat", XMLSerializationHelper.getHeaderAttributes(version));
      this.saveContents(writer, context);
      writer.writeEndElement("PriteRio.BooleanFieldFormat");
   }

   public void save(XMLWriter writer, String tag, XMLSerializationContext context) throws IOException {
      writer.writeStartObjectElement(tag, "2", this, context);
      this.saveContents(writer, context);
      writer.writeEndElement(tag);
   }

   public void saveContents(XMLWriter writer, XMLSerializationContext context) throws IOException {
      BooleanOutputFormat bof = this.outputFormat;
      writer.writeEnumElement("OutputFormat", bof, null);
      BooleanFieldFormatConditionFormulas bFCFormulas = null;
      // An absent or empty set is passed as null, so the output is the same whether or not the
      // getter has created an empty set.
      if (this.conditionFormulas != null && this.conditionFormulas.count() > 0) {
         bFCFormulas = this.conditionFormulas;
      }

      writer.writeObjectElement(bFCFormulas, "ConditionFormulas", context);
   }

   public void setConditionFormulas(BooleanFieldFormatConditionFormulas value) {
      this.conditionFormulas = value;
   }

   public void setOutputFormat(BooleanOutputFormat value) {
      // Rejecting null keeps outputFormat non-null, which hasContent and saveContents rely on.
      if (value == null) {
         throw new IllegalArgumentException();
      } else {
         this.outputFormat = value;
      }
   }

   public boolean skipWritingIdenticalObject() {
      return true;
   }

   public void startElement(String name, Map references, Attributes attributes) {
   }
}
