/*
 * Implements IParameter as a plain holder that also reads and writes itself as XML. The text
 * fields Name, Desc, ValueType and PromptGroupRef arrive through readElement. The ConstraintRef
 * and DefaultValues children are objects that ClassFactory builds in createMember, and each is
 * stored in its matching field. saveContents writes the four text elements and then the two object
 * elements, using the same names the reading methods look for.
 */
package com.jalrolor.sdk.prompting.report;

import java.util.Properties;

import com.jalrolor.client.helper.XMLSerializationHelper;
import com.jalrolor.sdk.prompting.IPromptGroupConstraint;
import com.jalrolor.sdk.prompting.IValues;
import com.jalrolor.sdk.prompting.ParameterValueType;
import com.jalrolor.xml.serialization.ClassFactory;
import com.jalrolor.xml.serialization.IXMLSerializable;
import com.jalrolor.xml.serialization.XMLConverter;
import com.jalrolor.xml.serialization.XMLSerializationContext;
import com.jalrolor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

public class Parameter implements IParameter, IXMLSerializable {
   private static final String parameterTag = "Parameter";
   private static final String nameTag = "Name";
   private static final String descTag = "Desc";
   private static final String valueTypeTag = "ValueType";
   private static final String promptGroupRefTag = "PromptGroupRef";
   private static final String constraintRefTag = "ConstraintRef";
   private static final String defaultValuesTag = "DefaultValues";
   private String name;
   private String description;
   private ParameterValueType valueType;
   private IValues defaultValues;
   private String promptGroupReference;
   private IPromptGroupConstraint promptGroupConstraint;

   /**
    * The value type defaults to ParameterValueType.string, so a parameter read without a ValueType
    * element still has a type.
    */
   public Parameter() {
      this.valueType = ParameterValueType.string;
   }

   public String getName() {
      return this.name;
   }

   public void setName(String name) {
      this.name = name;
   }

   public String getDescription() {
      return this.description;
   }

   public void setDescription(String description) {
      this.description = description;
   }

   public ParameterValueType getValueType() {
      return this.valueType;
   }

   public void setValueType(ParameterValueType valueType) {
      this.valueType = valueType;
   }

   public IValues getDefaultValues() {
      return this.defaultValues;
   }

   public void setDefaultValues(IValues defaultValues) {
      this.defaultValues = defaultValues;
   }

   public String getPromptGroupReference() {
      return this.promptGroupReference;
   }

   public void setPromptGroupReference(String promptGroupReference) {
      this.promptGroupReference = promptGroupReference;
   }

   public IPromptGroupConstraint getPromptGroupConstraint() {
      return this.promptGroupConstraint;
   }

   public void setPromptGroupConstraint(IPromptGroupConstraint promptGroupConstraint) {
      this.promptGroupConstraint = promptGroupConstraint;
   }

   public void startElement(String elementName, Map map, Attributes attributes) {
   }

   public void endElement(String elementName, Map map) {
   }

   /**
    * Every child gets an object from ClassFactory, but only ConstraintRef and DefaultValues are
    * kept. The member is cast to the field's type, so an object of another type under those names
    * throws ClassCastException. A null result sets the field to null.
    */
   public Object createMember(String elementName, Attributes attributes, XMLSerializationContext context, Map map, boolean[] created) {
      Object member = ClassFactory.createObject(attributes, context, created);
      if (elementName.equals("ConstraintRef")) {
         this.promptGroupConstraint = (IPromptGroupConstraint)member;
      } else if (elementName.equals("DefaultValues")) {
         this.defaultValues = (IValues)member;
      }

      return member;
   }

   /**
    * Unknown names are ignored. ValueType text goes through ParameterValueType.from_string; Name,
    * Desc and PromptGroupRef are stored as given.
    */
   public void readElement(String elementName, String value, Attributes attributes, Map map) {
      if (elementName.equals("Name")) {
         this.name = value;
      } else if (elementName.equals("Desc")) {
         this.description = value;
      } else if (elementName.equals("ValueType")) {
         this.valueType = ParameterValueType.from_string(value);
      } else if (elementName.equals("PromptGroupRef")) {
         this.promptGroupReference = value;
      }

   }

   /**
    * Writes under the fixed Parameter tag, with header attributes derived from the runtime class
    * name, so a subclass gets its own class name in the header.
    */
   public void save(XMLWriter writer, XMLSerializationContext context) throws IOException {
      writer.writeStartElement("Parameter", XMLSerializationHelper.getHeaderAttributes(XMLConverter.getXMLFromClassName(this.getClass().getName())));
      this.saveContents(writer, context);
      writer.writeEndElement("Parameter");
   }

   /**
    * Writes under an element name that the caller picks, for when this parameter is written inside
    * another element.
    */
   public void save(XMLWriter writer, String elementName, XMLSerializationContext context) throws IOException {
      writer.writeStartObjectElement(elementName, "2", this, context);
      this.saveContents(writer, context);
      writer.writeEndElement(elementName);
   }

   /**
    * The constraint and the default values are cast to IXMLSerializable before writing, so any
    * object set through the setters must implement it. The element order is Name, Desc, ValueType,
    * PromptGroupRef, ConstraintRef, DefaultValues.
    */
   public void saveContents(XMLWriter writer, XMLSerializationContext context) throws IOException {
      writer.writeTextElement("Name", this.name, (Properties)null);
      writer.writeTextElement("Desc", this.description, (Properties)null);
      writer.writeEnumElement("ValueType", this.valueType, (Properties)null);
      writer.writeTextElement("PromptGroupRef", this.promptGroupReference, (Properties)null);
      writer.writeObjectElement((IXMLSerializable)this.promptGroupConstraint, "ConstraintRef", context);
      writer.writeObjectElement((IXMLSerializable)this.defaultValues, "DefaultValues", context);
   }
}
