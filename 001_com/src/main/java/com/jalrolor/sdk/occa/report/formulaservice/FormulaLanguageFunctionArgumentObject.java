/*
 * Extends the name-only formula language object with a value type, and copies, compares and
 * serializes that value on top of what the base class handles. Each operation calls the base
 * version first: copyTo sets the name before the type, hasContent checks the name before the type,
 * and readElement and saveContents handle Name before ValueType. Only the implicit no-argument
 * constructor exists, and clone uses it before copying into the new instance.
 */
package com.jalrolor.sdk.occa.report.formulaservice;

import com.jalrolor.client.helper.CloneUtil;
import com.jalrolor.client.helper.XMLSerializationHelper;
import com.jalrolor.sdk.occa.report.lib.IClone;
import com.jalrolor.xml.serialization.IXMLSerializable;
import com.jalrolor.xml.serialization.XMLConverter;
import com.jalrolor.xml.serialization.XMLSerializationContext;
import com.jalrolor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

public class FormulaLanguageFunctionArgumentObject extends FormulaLanguageObject implements IFormulaLanguageFunctionArgumentObject, IClone, IXMLSerializable {
   /**
    * Null until it is set by the setter, by copyTo or by a ValueType element.
    */
   private FormulaValueType valueType;

   public FormulaValueType getFormulaValueType() {
      return this.valueType;
   }

   public void setFormulaValueType(FormulaValueType valueType) {
      this.valueType = valueType;
   }

   public Object clone(boolean deep) {
      FormulaLanguageFunctionArgumentObject copy = new FormulaLanguageFunctionArgumentObject();
      this.copyTo(copy, deep);
      return copy;
   }

   /**
    * The base copyTo throws NullPointerException for a null target and ClassCastException for any
    * target outside FormulaLanguageObject. A target that is a FormulaLanguageObject but not this
    * subclass has its name set before this check throws ClassCastException.
    */
   public void copyTo(Object target, boolean deep) {
      super.copyTo(target, deep);
      if (!(target instanceof FormulaLanguageFunctionArgumentObject)) {
         throw new ClassCastException();
      } else {
         FormulaLanguageFunctionArgumentObject argument = (FormulaLanguageFunctionArgumentObject)target;
         argument.setFormulaValueType(this.valueType);
      }
   }

   /**
    * Returns false, without throwing, for null, for an object whose name differs under the base
    * check, and for an object that does not implement the argument interface; otherwise the value
    * types are compared with CloneUtil.equalObjects.
    */
   public boolean hasContent(Object other) {
      if (other == null) {
         return false;
      } else if (!(other instanceof IFormulaLanguageObject)) {
         return false;
      } else if (!super.hasContent((IFormulaLanguageObject)other)) {
         return false;
      } else if (!(other instanceof IFormulaLanguageFunctionArgumentObject)) {
         return false;
      } else {
         IFormulaLanguageFunctionArgumentObject argument = (IFormulaLanguageFunctionArgumentObject)other;
         if (!CloneUtil.equalObjects(this.valueType, argument.getFormulaValueType())) {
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

   public void readElement(String elementName, String value, Attributes attributes, Map map) {
      super.readElement(elementName, value, attributes, map);
      // The base call has already handled Name, so only ValueType is read here, converted with
      // FormulaValueType.from_string; other names are ignored.
      if (elementName.equals("ValueType")) {
         this.valueType = FormulaValueType.from_string(value);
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
      super.saveContents(writer, context);
      writer.writeEnumElement("ValueType", this.valueType, null);
   }

   public void startElement(String elementName, Map map, Attributes attributes) {
   }
}
