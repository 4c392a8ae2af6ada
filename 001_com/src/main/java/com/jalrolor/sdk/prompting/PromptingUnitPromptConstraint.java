/*
 * Holds the constraint for one named prompt: its name, a set of current values, a set of default
 * values, and a read-only flag, with XML load and save. PromptingUnitPromptConstraints stores
 * these and looks them up by prompt name, so promptName acts as the key. PromptName and ReadOnly
 * arrive as text through readElement, and the two value sets arrive as objects through
 * createMember.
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

public class PromptingUnitPromptConstraint implements IPromptingUnitPromptConstraint, IXMLSerializable
{
   private static final String PROMPTING_UNIT_PROMPT_CONSTRAINT_TAG = "PromptingUnitPromptConstraint";
   private static final String PROMPT_NAME_TAG = "PromptName";
   private static final String DEFAULT_VALUES_TAG = "DefaultValues";
   private static final String CURRENT_VALUES_TAG = "CurrentValues";
   private static final String READ_ONLY_TAG = "ReadOnly";


   /**
    * This is the lookup key for PromptingUnitPromptConstraints.find, which treats null as the
    * empty string.
    */
   private String promptName;
   private IValues currentValues;
   private IValues defaultValues;
   /**
    * Defaults to false, so a constraint that has no ReadOnly element loads as editable.
    */
   private boolean readOnly = false;


   public String getPromptName()
   {
      return promptName;
   }

   public void setPromptName(String pName)
   {
      promptName = pName;
   }

   public IValues getCurrentValues()
   {
      return currentValues;
   }

   public void setCurrentValues(IValues currentVal)
   {
      currentValues = currentVal;
   }

   public IValues getDefaultValues()
   {
      return defaultValues;
   }

   public void setDefaultValues(IValues defVal)
   {
      defaultValues = defVal;
   }

   public boolean getReadOnly()
   {
      return readOnly;
   }

   public void setReadOnly(boolean isReadOnly)
   {
      readOnly = isReadOnly;
   }


   /**
    * The object is built from the attributes whatever the tag. CurrentValues and DefaultValues go
    * into their own fields, and a null child clears that field. Objects for other tags are
    * returned but not kept.
    */
   public Object createMember(String strElement, Attributes attributes, XMLSerializationContext context, Map mapChildren, boolean[] boolArray)
   {
      Object child = com.jalrolor.xml.serialization.ClassFactory.createObject(attributes, context, boolArray);
      if (strElement.equals(CURRENT_VALUES_TAG))
      {
         currentValues = (IValues)child;
      }
      else if (strElement.equals(DEFAULT_VALUES_TAG))
      {
         defaultValues = (IValues)child;
      }
      return child;
   }

   public void endElement(String strElement, Map mapChars)
   {
   }

   /**
    * ReadOnly text is converted with XMLConverter.getBooleanValue, and PromptName is kept as raw
    * text.
    */
   public void readElement(String strElement, String contents, Attributes attributes, Map mapChars)
   {
      if (strElement.equals(PROMPT_NAME_TAG))
      {
         promptName = contents;
      }
      else if (strElement.equals(READ_ONLY_TAG))
      {
         readOnly = XMLConverter.getBooleanValue(contents);
      }
   }

   /**
    * Writes a standalone PromptingUnitPromptConstraint element, with header attributes taken from
    * the XML name derived from the runtime class name.
    */
   public void save(XMLWriter writer, XMLSerializationContext context ) throws IOException
   {
      writer.writeStartElement(PROMPTING_UNIT_PROMPT_CONSTRAINT_TAG, XMLSerializationHelper.getHeaderAttributes(XMLConverter.getXMLFromClassName(getClass().getName())));
      saveContents(writer, context);
      writer.writeEndElement(PROMPTING_UNIT_PROMPT_CONSTRAINT_TAG);
   }

   /**
    * Nested form: PromptingUnitPromptConstraints calls this with the tag Constraint for each
    * entry.
    */
   public void save(XMLWriter writer, String elementName, XMLSerializationContext context ) throws IOException
   {
      writer.writeStartObjectElement(elementName, "2", this, context);
      saveContents(writer,context );
      writer.writeEndElement(elementName);
   }

   /**
    * Writes PromptName, CurrentValues, DefaultValues, then ReadOnly. Loading in this class matches
    * children by tag rather than position. The value sets are cast to IXMLSerializable, so any
    * IValues stored here must implement it.
    */
   public void saveContents(XMLWriter writer, XMLSerializationContext context ) throws IOException
   {
      // save prompt name
      writer.writeTextElement(PROMPT_NAME_TAG, promptName, null);

      // save current values
      writer.writeObjectElement((IXMLSerializable)currentValues, CURRENT_VALUES_TAG, context);

      // save default values
      writer.writeObjectElement((IXMLSerializable)defaultValues, DEFAULT_VALUES_TAG, context);

      // save read only flag
      writer.writeBooleanElement(READ_ONLY_TAG, readOnly, null);
   }

   public void startElement(String strTag, Map map, Attributes attributes)
   {
   }

}
