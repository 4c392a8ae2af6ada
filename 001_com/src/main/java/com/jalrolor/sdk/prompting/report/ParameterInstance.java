/*
 * Ties one parameter definition to its owner, its current values and its prompt constraints, and
 * reads and writes that bundle as XML under CRParameterInstance. Owner is the only text child.
 * Definition, Values and Constraints are objects that ClassFactory builds during reading, and
 * createMember assigns each to its field. BooleanParameterInstance extends this class and relies
 * on readElement and saveContents for these four elements.
 */
package com.jalrolor.sdk.prompting.report;

import java.util.Properties;

import com.jalrolor.client.helper.XMLSerializationHelper;
import com.jalrolor.sdk.prompting.IPromptingUnitPromptConstraints;
import com.jalrolor.sdk.prompting.IValues;
import com.jalrolor.xml.serialization.ClassFactory;
import com.jalrolor.xml.serialization.IXMLSerializable;
import com.jalrolor.xml.serialization.XMLConverter;
import com.jalrolor.xml.serialization.XMLSerializationContext;
import com.jalrolor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

public class ParameterInstance implements IXMLSerializable {
   private static final String instanceTag = "CRParameterInstance";
   private static final String ownerTag = "Owner";
   private static final String definitionTag = "Definition";
   private static final String valuesTag = "Values";
   private static final String constraintsTag = "Constraints";
   private String owner;
   private IParameter definition;
   private IValues values;
   private IPromptingUnitPromptConstraints constraints;

   public String getOwner() {
      return this.owner;
   }

   public void setOwner(String owner) {
      this.owner = owner;
   }

   public IParameter getDefinition() {
      return this.definition;
   }

   public void setDefinition(IParameter definition) {
      this.definition = definition;
   }

   public IValues getValues() {
      return this.values;
   }

   public void setValues(IValues values) {
      this.values = values;
   }

   public IPromptingUnitPromptConstraints getConstraints() {
      return this.constraints;
   }

   public void setConstraints(IPromptingUnitPromptConstraints constraints) {
      this.constraints = constraints;
   }

   public void startElement(String name, Map map, Attributes attributes) {
   }

   public void endElement(String name, Map map) {
   }

   /**
    * Each named child is cast to its field's type, so a created object that does not match, such
    * as a non-IParameter under Definition, throws ClassCastException. Children with other names
    * still get an object from ClassFactory, which is returned but not stored.
    */
   public Object createMember(String name, Attributes attributes, XMLSerializationContext context, Map map, boolean[] created) {
      Object member = ClassFactory.createObject(attributes, context, created);
      if (name.equals("Definition")) {
         this.definition = (IParameter)member;
      } else if (name.equals("Values")) {
         this.values = (IValues)member;
      } else if (name.equals("Constraints")) {
         this.constraints = (IPromptingUnitPromptConstraints)member;
      }

      return member;
   }

   /**
    * Only Owner is read here. BooleanParameterInstance passes the names it does not handle up to
    * this method.
    */
   public void readElement(String name, String value, Attributes attributes, Map map) {
      if (name.equals("Owner")) {
         this.owner = value;
      }

   }

   /**
    * Writes under the fixed CRParameterInstance tag, with header attributes derived from the
    * runtime class name. BooleanParameterInstance overrides this method to use its own tag.
    */
   public void save(XMLWriter writer, XMLSerializationContext context) throws IOException {
      writer.writeStartElement("CRParameterInstance", XMLSerializationHelper.getHeaderAttributes(XMLConverter.getXMLFromClassName(this.getClass().getName())));
      this.saveContents(writer, context);
      writer.writeEndElement("CRParameterInstance");
   }

   public void save(XMLWriter writer, String elementName, XMLSerializationContext context) throws IOException {
      writer.writeStartObjectElement(elementName, "2", this, context);
      this.saveContents(writer, context);
      writer.writeEndElement(elementName);
   }

   /**
    * All three object fields must implement IXMLSerializable, because they are cast before
    * writing. The order Owner, Definition, Values, Constraints is the prefix that
    * BooleanParameterInstance extends.
    */
   public void saveContents(XMLWriter writer, XMLSerializationContext context) throws IOException {
      writer.writeTextElement("Owner", this.owner, (Properties)null);
      writer.writeObjectElement((IXMLSerializable)this.definition, "Definition", context);
      writer.writeObjectElement((IXMLSerializable)this.values, "Values", context);
      writer.writeObjectElement((IXMLSerializable)this.constraints, "Constraints", context);
   }
}
