/*
 * Holds one resolve unit, made of a name, a prompt-group reference string and an optional prompt
 * group object, and moves it to and from XML. On reading, the parser hands simple child elements
 * to readElement and nested object elements to createMember, which keeps the object only when its
 * tag is PromptGroup. startElement and endElement do nothing. On writing, either save overload
 * opens an element and then delegates to saveContents, so the child layout is defined in one
 * place.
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

public class PromptingResolveUnit implements IPromptingResolveUnit, IXMLSerializable {
   public String getName() {
      return this.m_name;
   }

   public void setName(String name) {
      this.m_name = name;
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

   /**
    * Builds the child object through ClassFactory for any tag and returns it to the caller, but
    * keeps it only for PromptGroup. A null result from the factory still overwrites the current
    * group.
    */
   public Object createMember(String s, Attributes attributes, XMLSerializationContext xmlSerializationContext, Map map, boolean[] tempOut_Bool) {
      Object obj = ClassFactory.createObject(attributes, xmlSerializationContext, tempOut_Bool);
      if (s.equals("PromptGroup")) {
         this.m_promptGroup = (IPromptGroup)obj;
      }

      return obj;
   }

   public void startElement(String s, Map map, Attributes attributes) {
   }

   public void endElement(String s, Map map) {
   }

   /**
    * s is the child tag and s2 its text. Tags other than Name and PGRef are ignored, so those
    * fields keep their earlier values.
    */
   public void readElement(String s, String s2, Attributes attributes, Map map) {
      if (s.equals("Name")) {
         this.m_name = s2;
      } else if (s.equals("PGRef")) {
         this.m_promptGroupRef = s2;
      }

   }

   /**
    * In the top-level form the root tag is the fixed literal, while the class-derived string only
    * feeds the header attributes.
    */
   public void save(XMLWriter xmlWriter, XMLSerializationContext xmlSerializationContext) throws IOException {
      String s = XMLConverter.getXMLFromClassName(this.getClass().getName());
      xmlWriter.writeStartElement("PromptingResolveUnit", XMLSerializationHelper.getHeaderAttributes(s));
      this.saveContents(xmlWriter, xmlSerializationContext);
      xmlWriter.writeEndElement("PromptingResolveUnit");
   }

   /**
    * In the nested form the caller chooses the element tag, as PromptingResolveUnits does when it
    * writes each entry as Unit.
    */
   public void save(XMLWriter xmlWriter, String s, XMLSerializationContext xmlSerializationContext) throws IOException {
      xmlWriter.writeStartObjectElement(s, "2", this, xmlSerializationContext);
      this.saveContents(xmlWriter, xmlSerializationContext);
      xmlWriter.writeEndElement(s);
   }

   /**
    * These tag literals must match the ones compared in readElement and createMember, or a saved
    * unit will not read back into the same fields.
    */
   public void saveContents(XMLWriter xmlWriter, XMLSerializationContext xmlSerializationContext) throws IOException {
      xmlWriter.writeTextElement("Name", this.m_name, null);
      xmlWriter.writeTextElement("PGRef", this.m_promptGroupRef, null);
      xmlWriter.writeObjectElement((IXMLSerializable)this.m_promptGroup, "PromptGroup", xmlSerializationContext);
   }

   private static final String ROOT_TAG = "PromptingResolveUnit";
   private static final String NAME_TAG = "Name";
   private static final String PROMPT_GROUP_REF_TAG = "PGRef";
   private static final String PROMPT_GROUP_TAG = "PromptGroup";
   private String m_name = null;
   private String m_promptGroupRef = null;
   private IPromptGroup m_promptGroup = null;
}
