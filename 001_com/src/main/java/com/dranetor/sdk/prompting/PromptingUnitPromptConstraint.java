/*
 * Constrains one named prompt and reads and writes it as XML: its current values, its default
 * values and a read-only flag. The prompt name and the flag come through readElement, and the two
 * value sets come through createMember. saveContents writes the name, the current values, the
 * default values and then the flag. PromptingUnitPromptConstraints finds entries by the prompt
 * name held here.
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

public class PromptingUnitPromptConstraint implements IPromptingUnitPromptConstraint, IXMLSerializable {
   public String getPromptName() {
      return this.m_promptName;
   }

   public void setPromptName(String promptName) {
      this.m_promptName = promptName;
   }

   public IValues getCurrentValues() {
      return this.m_currentValues;
   }

   public void setCurrentValues(IValues currentValues) {
      this.m_currentValues = currentValues;
   }

   public IValues getDefaultValues() {
      return this.m_defaultValues;
   }

   public void setDefaultValues(IValues defaultValues) {
      this.m_defaultValues = defaultValues;
   }

   public boolean getReadOnly() {
      return this.m_readOnly;
   }

   public void setReadOnly(boolean readOnly) {
      this.m_readOnly = readOnly;
   }

   /**
    * Both value sets are the IValues objects built by the factory. A null object under
    * CurrentValues or DefaultValues clears that field, and objects for other tags are returned
    * without being stored.
    */
   public Object createMember(String s, Attributes attributes, XMLSerializationContext xmlSerializationContext, Map map, boolean[] tempOut_Bool) {
      Object obj = ClassFactory.createObject(attributes, xmlSerializationContext, tempOut_Bool);
      if (s.equals("CurrentValues")) {
         this.m_currentValues = (IValues)obj;
      } else if (s.equals("DefaultValues")) {
         this.m_defaultValues = (IValues)obj;
      }

      return obj;
   }

   public void startElement(String s, Map map, Attributes attributes) {
   }

   public void endElement(String s, Map map) {
   }

   /**
    * The ReadOnly text is converted by XMLConverter.getBooleanValue, and the flag stays false when
    * the element is absent.
    */
   public void readElement(String s, String s2, Attributes attributes, Map map) {
      if (s.equals("PromptName")) {
         this.m_promptName = s2;
      } else if (s.equals("ReadOnly")) {
         this.m_readOnly = XMLConverter.getBooleanValue(s2);
      }

   }

   /**
    * The top-level form writes the fixed PromptingUnitPromptConstraint root, while the nested form
    * lets the owning list write each entry as Constraint.
    */
   public void save(XMLWriter xmlWriter, XMLSerializationContext xmlSerializationContext) throws IOException {
      String s = XMLConverter.getXMLFromClassName(this.getClass().getName());
      xmlWriter.writeStartElement("PromptingUnitPromptConstraint", XMLSerializationHelper.getHeaderAttributes(s));
      this.saveContents(xmlWriter, xmlSerializationContext);
      xmlWriter.writeEndElement("PromptingUnitPromptConstraint");
   }

   public void save(XMLWriter xmlWriter, String s, XMLSerializationContext xmlSerializationContext) throws IOException {
      xmlWriter.writeStartObjectElement(s, "2", this, xmlSerializationContext);
      this.saveContents(xmlWriter, xmlSerializationContext);
      xmlWriter.writeEndElement(s);
   }

   /**
    * The flag is always written, false included, while the name and both value sets may be null.
    */
   public void saveContents(XMLWriter xmlWriter, XMLSerializationContext xmlSerializationContext) throws IOException {
      xmlWriter.writeTextElement("PromptName", this.m_promptName, null);
      xmlWriter.writeObjectElement((IXMLSerializable)this.m_currentValues, "CurrentValues", xmlSerializationContext);
      xmlWriter.writeObjectElement((IXMLSerializable)this.m_defaultValues, "DefaultValues", xmlSerializationContext);
      xmlWriter.writeBooleanElement("ReadOnly", this.m_readOnly, null);
   }

   private static final String ROOT_TAG = "PromptingUnitPromptConstraint";
   private static final String PROMPT_NAME_TAG = "PromptName";
   private static final String DEFAULT_VALUES_TAG = "DefaultValues";
   private static final String CURRENT_VALUES_TAG = "CurrentValues";
   private static final String READ_ONLY_TAG = "ReadOnly";
   /**
    * These fields have no initializer, so the name and both value sets start as null until set or
    * read.
    */
   private String m_promptName;
   private IValues m_currentValues;
   private IValues m_defaultValues;
   private boolean m_readOnly = false;
}
