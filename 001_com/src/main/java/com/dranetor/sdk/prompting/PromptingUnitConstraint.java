/*
 * Holds the level range of a unit constraint, a starting level and a finishing level that are both
 * -1 until set or read, plus an optional list of per-prompt constraints, and serializes them as
 * XML. readElement parses the two levels as ints, and createMember stores the PromptConstraints
 * child. saveContents writes the levels first and then the list.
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

public class PromptingUnitConstraint implements IPromptingUnitConstraint, IXMLSerializable {
   public int getStartingLevel() {
      return this.m_startingLevel;
   }

   public void setStartingLevel(int startingLevel) {
      this.m_startingLevel = startingLevel;
   }

   public int getFinishingLevel() {
      return this.m_finishingLevel;
   }

   public void setFinishingLevel(int finishingLevel) {
      this.m_finishingLevel = finishingLevel;
   }

   public IPromptingUnitPromptConstraints getPromptConstraints() {
      return this.m_promptConstraints;
   }

   public void setPromptConstraints(IPromptingUnitPromptConstraints promptConstraints) {
      this.m_promptConstraints = promptConstraints;
   }

   /**
    * Here a null factory result is ignored, so an existing PromptConstraints value survives a
    * child that could not be built. Objects for other tags are returned without being stored.
    */
   public Object createMember(String s, Attributes attributes, XMLSerializationContext xmlSerializationContext, Map map, boolean[] tempOut_Bool) {
      Object obj = ClassFactory.createObject(attributes, xmlSerializationContext, tempOut_Bool);
      if (s.equals("PromptConstraints") && obj != null) {
         this.m_promptConstraints = (IPromptingUnitPromptConstraints)obj;
      }

      return obj;
   }

   public void startElement(String s, Map map, Attributes attributes) {
   }

   public void endElement(String s, Map map) {
   }

   /**
    * Levels missing from the XML keep -1, and no check ties the starting level to the finishing
    * level.
    */
   public void readElement(String s, String s2, Attributes attributes, Map map) {
      if (s.equals("StartingLevel")) {
         this.m_startingLevel = XMLConverter.getInt(s2);
      } else if (s.equals("FinishingLevel")) {
         this.m_finishingLevel = XMLConverter.getInt(s2);
      }

   }

   /**
    * The top-level element is UnitConstraint, not the class name; the class-derived string only
    * goes into the header attributes.
    */
   public void save(XMLWriter xmlWriter, XMLSerializationContext xmlSerializationContext) throws IOException {
      String s = XMLConverter.getXMLFromClassName(this.getClass().getName());
      xmlWriter.writeStartElement("UnitConstraint", XMLSerializationHelper.getHeaderAttributes(s));
      this.saveContents(xmlWriter, xmlSerializationContext);
      xmlWriter.writeEndElement("UnitConstraint");
   }

   public void save(XMLWriter xmlWriter, String s, XMLSerializationContext xmlSerializationContext) throws IOException {
      xmlWriter.writeStartObjectElement(s, "2", this, xmlSerializationContext);
      this.saveContents(xmlWriter, xmlSerializationContext);
      xmlWriter.writeEndElement(s);
   }

   /**
    * Both levels are always written, -1 included, so an unset range round-trips as -1 instead of
    * disappearing.
    */
   public void saveContents(XMLWriter xmlWriter, XMLSerializationContext xmlSerializationContext) throws IOException {
      xmlWriter.writeIntElement("StartingLevel", this.m_startingLevel, null);
      xmlWriter.writeIntElement("FinishingLevel", this.m_finishingLevel, null);
      xmlWriter.writeObjectElement((IXMLSerializable)this.m_promptConstraints, "PromptConstraints", xmlSerializationContext);
   }

   private static final String STARTING_LEVEL_TAG = "StartingLevel";
   private static final String FINISHING_LEVEL_TAG = "FinishingLevel";
   private static final String PROMPT_CONSTRAINTS_TAG = "PromptConstraints";
   /**
    * -1 is the initial value of both levels, and a constraint read from XML without level elements
    * ends up with it.
    */
   private int m_startingLevel = -1;
   private int m_finishingLevel = -1;
   private IPromptingUnitPromptConstraints m_promptConstraints = null;
}
