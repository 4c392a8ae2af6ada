/*
 * Describes the level range and the per-prompt constraints that apply to a prompting unit, and
 * reads and writes them as XML. Both levels start at -1 and change only through the setters or
 * through StartingLevel and FinishingLevel text parsed with XMLConverter.getInt. The
 * PromptConstraints object built in createMember is kept only when it is non-null. saveContents
 * writes the two levels and then the constraint collection for either save overload.
 */
package com.jalrolor.sdk.prompting;

import com.jalrolor.client.helper.XMLSerializationHelper;
import com.jalrolor.xml.serialization.IXMLSerializable;
import com.jalrolor.xml.serialization.XMLConverter;
import com.jalrolor.xml.serialization.XMLSerializationContext;
import com.jalrolor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

public class PromptingUnitConstraint implements IPromptingUnitConstraint, IXMLSerializable
{
   private static final String STARTING_LEVEL_TAG = "StartingLevel";
   private static final String FINISHING_LEVEL_TAG = "FinishingLevel";
   private static final String PROMPT_CONSTRAINTS_TAG = "PromptConstraints";

   /**
    * -1 is kept when no level is set or read, and saveContents writes -1 in that case.
    */
   private int startingLevel = -1;
   private int finishingLevel = -1;
   /**
    * Holds the list of constraints for individual prompts. It stays null until set or loaded.
    */
   private IPromptingUnitPromptConstraints promptConstraints = null;

   public int getStartingLevel()
   {
      return startingLevel;
   }

   public void setStartingLevel(int lStartingLevel)
   {
      startingLevel = lStartingLevel;
   }

   public int getFinishingLevel()
   {
      return finishingLevel;
   }

   public void setFinishingLevel(int lFinishingLevel)
   {
   finishingLevel = lFinishingLevel;
   }

   public IPromptingUnitPromptConstraints getPromptConstraints()
   {
      return promptConstraints;
   }

   public void setPromptConstraints(IPromptingUnitPromptConstraints value)
   {
      promptConstraints = value;
   }


   /**
    * A null child does not overwrite promptConstraints, so an earlier value survives a
    * PromptConstraints element that yields no object. Objects built for other tags are returned
    * but not stored.
    */
   public Object createMember(String strElement, Attributes attributes, XMLSerializationContext context, Map mapChildren, boolean[] boolArray)
   {
      Object child = com.jalrolor.xml.serialization.ClassFactory.createObject(attributes, context, boolArray);
      if (strElement.equals(PROMPT_CONSTRAINTS_TAG))
      {
         if (child != null)
         {
            promptConstraints = (IPromptingUnitPromptConstraints)child;
         }
      }
      return child;
   }

   public void endElement(String strElement, Map mapChars)
   {
   }

   /**
    * Both levels are parsed from text with XMLConverter.getInt. Any other element leaves the
    * levels as they were.
    */
   public void readElement(String strElement, String contents, Attributes attributes, Map mapChars)
   {
      if (strElement.equals(STARTING_LEVEL_TAG))
      {
         startingLevel = XMLConverter.getInt(contents);
      }
      else if (strElement.equals(FINISHING_LEVEL_TAG))
      {
         finishingLevel = XMLConverter.getInt(contents);
      }
   }

   /**
    * The standalone element is named UnitConstraint, while the header attributes still come from
    * the XML name derived from the class. The start and end literals must stay equal.
    */
   public void save(XMLWriter writer, XMLSerializationContext context ) throws IOException
   {
      writer.writeStartElement("UnitConstraint", XMLSerializationHelper.getHeaderAttributes(XMLConverter.getXMLFromClassName(getClass().getName())));
      saveContents(writer, context);
      writer.writeEndElement("UnitConstraint");
   }

   /**
    * Nested form: the parent chooses the tag, and the body matches the standalone save.
    */
   public void save(XMLWriter writer, String elementName, XMLSerializationContext context ) throws IOException
   {
      writer.writeStartObjectElement(elementName, "2", this, context);
      saveContents(writer,context );
      writer.writeEndElement(elementName);
   }

   /**
    * Writes StartingLevel, then FinishingLevel, then PromptConstraints. The collection is cast to
    * IXMLSerializable, so an implementation given to setPromptConstraints must implement it.
    */
   public void saveContents(XMLWriter writer, XMLSerializationContext context ) throws IOException
   {
      // save starting level
      writer.writeIntElement(STARTING_LEVEL_TAG, startingLevel, null);

      // save finishing level
      writer.writeIntElement(FINISHING_LEVEL_TAG, finishingLevel, null);

      // save prompt constraints
      writer.writeObjectElement((IXMLSerializable)promptConstraints, PROMPT_CONSTRAINTS_TAG, context);
   }

   public void startElement(String strTag, Map map, Attributes attributes)
   {
   }

}
