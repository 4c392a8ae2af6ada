/*
 * Holds group options for a boolean field: one condition value, always non-null, added on top of
 * the inherited group options. Copying, comparison, XML reading and XML writing each let the
 * superclass act first and then handle the condition. In copies and in saved XML, the inherited
 * settings therefore come before the condition.
 */
package com.jalrolor.sdk.occa.report.data;

import java.util.Properties;

import com.jalrolor.client.helper.XMLSerializationHelper;
import com.jalrolor.sdk.occa.report.lib.IClone;
import com.jalrolor.xml.serialization.XMLConverter;
import com.jalrolor.xml.serialization.XMLSerializationContext;
import com.jalrolor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

public class BooleanGroupOptions extends GroupOptions implements IBooleanGroupOptions, IClone {
   /**
    * Starts at anyChange, so a new instance holds a usable condition before any setter call or XML
    * read.
    */
   private BooleanCondition booleanCondition = BooleanCondition.anyChange;
   private static final String BOOLEAN_CONDITION_ELEMENT = "BooleanCondition";
   private static final String ROOT_ELEMENT = "PriteRio.BooleanGroupOptions";

   /**
    * Copy constructor: the source writes its state into this new instance with deep set to true.
    */
   public BooleanGroupOptions(IBooleanGroupOptions options) {
      options.copyTo(this, true);
   }

   public BooleanGroupOptions() {
   }

   public BooleanCondition getBooleanCondition() {
      return this.booleanCondition;
   }

   public void setBooleanCondition(BooleanCondition condition) {
      // Null is refused because saveContents calls toString on the stored value.
      if (condition == null) {
         throw new IllegalArgumentException();
      } else {
         this.booleanCondition = condition;
      }
   }

   @Override
   public Object clone(boolean deep) {
      // A default instance is filled by copyTo, so clone and copyTo always copy the same set of
      // fields.
      BooleanGroupOptions options = new BooleanGroupOptions();
      this.copyTo(options, deep);
      return options;
   }

   @Override
   public void copyTo(Object target, boolean deep) {
      // The superclass copies its fields before the type check. A target that is not an
      // IBooleanGroupOptions has already received them when the ClassCastException is thrown.
      super.copyTo(target, deep);
      if (!(target instanceof IBooleanGroupOptions)) {
         throw new ClassCastException();
      } else {
         IBooleanGroupOptions options = (IBooleanGroupOptions)target;
         options.setBooleanCondition(this.booleanCondition);
      }
   }

   @Override
   public boolean hasContent(Object other) {
      if (other == null) {
         return false;
      } else if (!(other instanceof IBooleanGroupOptions)) {
         return false;
      } else {
         IBooleanGroupOptions options = (IBooleanGroupOptions)other;
         if (!super.hasContent(options)) {
            return false;
         } else {
            return this.booleanCondition != options.getBooleanCondition() ? false : true;
         }
      }
   }

   @Override
   public void readElement(String name, String value, Attributes attributes, Map map) {
      super.readElement(name, value, attributes, map);
      if (name.equals("BooleanCondition")) {
         // The superclass has already seen this element; only the BooleanCondition element is
         // parsed here, through from_string.
         this.booleanCondition = BooleanCondition.from_string(value);
      }
   }

   @Override
   public void save(XMLWriter writer, XMLSerializationContext context) throws IOException {
      String xmlClassName = XMLConverter.getXMLFromClassName(this.getClass().getName());
      Properties headerAttributes = XMLSerializationHelper.getHeaderAttributes(xmlClassName);
      // Top-level form: the root element name is fixed, while the header attributes come from the
      // runtime class name.
      writer.writeStartElement("PriteRio.BooleanGroupOptions", headerAttributes);
      this.saveContents(writer, context);
      writer.writeEndElement("PriteRio.BooleanGroupOptions");
   }

   @Override
   public void save(XMLWriter writer, String elementName, XMLSerializationContext context) throws IOException {
      // Nested form: the caller supplies the element name, and the writer opens it as an object
      // element for this instance.
      writer.writeStartObjectElement(elementName, "2", this, context);
      this.saveContents(writer, context);
      writer.writeEndElement(elementName);
   }

   @Override
   public void saveContents(XMLWriter writer, XMLSerializationContext context) throws IOException {
      super.saveContents(writer, context);
      // Written after all inherited content, as the string that readElement turns back into a
      // constant with from_string.
      writer.writeTextElement("BooleanCondition", this.booleanCondition.toString(), null);
   }
}
