/*
 * Describes one prompting unit and reads and writes it as XML: a name, a description, a
 * prompt-group reference string, a prompt group and a constraint. readElement fills the three
 * strings from Name, Desc and PGRef, and createMember fills the two objects from PromptGroup and
 * Constraint. saveContents writes all five in that order. The constraint object writes its own
 * contents through writeObjectElement.
 */
package com.dranetor.sdk.prompting;

import com.dranetor.client.helper.XMLSerializationHelper;
import com.dranetor.xml.serialization.ClassFactory;
import com.dranetor.xml.serialization.IXMLSerializable;
import com.dranetor.xml.serialization.XMLConverter;
import com.dranetor.xml.serialization.XMLSerializationContext;
import com.dranetor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

public class PromptingUnit implements IPromptingUnit, IXMLSerializable {
   public String getName() {
      return this.m_name;
   }

   public void setName(String name) {
      this.m_name = name;
   }

   public String getDescription() {
      return this.m_description;
   }

   public void setDescription(String description) {
      this.m_description = description;
   }

   public String getPromptGroupRef() {
      return this.m_promptGroupRef;
   }

   public void setPromptGroupRef(String promptGroupRef) {
      this.m_promptGroupRef = promptGroupRef;
   }

   public IPromptGroup getPromptGroup() {
      return this.m_promptGroup;
   }

   public void setPromptGroup(IPromptGroup promptGroup) {
      this.m_promptGroup = promptGroup;
   }

   public IPromptingUnitConstraint getConstraint() {
      return this.m_constraint;
   }

   public void setConstraint(IPromptingUnitConstraint constraint) {
      this.m_constraint = constraint;
   }

   /**
    * Returns the created object for every tag. Only PromptGroup and Constraint are stored, and a
    * null object clears the matching field.
    */
   public Object createMember(String s, Attributes attributes, XMLSerializationContext xmlSerializationContext, Map map, boolean[] tempOut_Bool) {
      Object obj = ClassFactory.createObject(attributes, xmlSerializationContext, tempOut_Bool);
      if (s.equals("PromptGroup")) {
         this.m_promptGroup = (IPromptGroup)obj;
      } else if (s.equals("Constraint")) {
         this.m_constraint = (IPromptingUnitConstraint)obj;
      }

      return obj;
   }

   public void startElement(String s, Map map, Attributes attributes) {
   }

   public void endElement(String s, Map map) {
   }

   /**
    * The description is stored under the short tag Desc, not under the getter's name. Any other
    * tag is ignored.
    */
   public void readElement(String s, String s2, Attributes attributes, Map map) {
      if (s.equals("Name")) {
         this.m_name = s2;
      } else if (s.equals("Desc")) {
         this.m_description = s2;
      } else if (s.equals("PGRef")) {
         this.m_promptGroupRef = s2;
      }

   }

   /**
    * Unlike its sibling types, this top-level form names the root element with the class-derived
    * string itself, which also feeds the header attributes. So the root tag depends on this
    * class's name rather than on a fixed literal.
    */
   public void save(XMLWriter xmlWriter, XMLSerializationContext xmlSerializationContext) throws IOException {
      String s = XMLConverter.getXMLFromClassName(this.getClass().getName());
      xmlWriter.writeStartElement(s, XMLSerializationHelper.getHeaderAttributes(s));
      this.saveContents(xmlWriter, xmlSerializationContext);
      xmlWriter.writeEndElement(s);
   }

   /**
    * Nested form with a tag chosen by the caller, used when a unit is written inside another
    * object.
    */
   public void save(XMLWriter xmlWriter, String s, XMLSerializationContext xmlSerializationContext) throws IOException {
      xmlWriter.writeStartObjectElement(s, "2", this, xmlSerializationContext);
      this.saveContents(xmlWriter, xmlSerializationContext);
      xmlWriter.writeEndElement(s);
   }

   /**
    * Null strings and null objects are passed straight to the writer, and how they are rendered is
    * left to XMLWriter.
    */
   public void saveContents(XMLWriter xmlWriter, XMLSerializationContext xmlSerializationContext) throws IOException {
      xmlWriter.writeTextElement("Name", this.m_name, null);
      xmlWriter.writeTextElement("Desc", this.m_description, null);
      xmlWriter.writeTextElement("PGRef", this.m_promptGroupRef, null);
      xmlWriter.writeObjectElement((IXMLSerializable)this.m_promptGroup, "PromptGroup", xmlSerializationContext);
      xmlWriter.writeObjectElement((IXMLSerializable)this.m_constraint, "Constraint", xmlSerializationContext);
   }

   private static final String NAME_TAG = "Name";
   private static final String DESC_TAG = "Desc";
   private static final String PROMPT_GROUP_REF_TAG = "PGRef";
   private static final String PROMPT_GROUP_TAG = "PromptGroup";
   private static final String CONSTRAINT_TAG = "Constraint";
   private IPromptGroup m_promptGroup = null;
   private IPromptingUnitConstraint m_constraint = null;
   private String m_name = null;
   private String m_description = null;
   private String m_promptGroupRef = null;
}
