/*
 * Describes one pick list column through four fields: a display name, a field ID, a value type and
 * a visibility flag. Each field has a plain getter and setter and is saved to and loaded from XML.
 * saveContents writes them as Name, FieldID, ValueType and Visible child elements, and readElement
 * reads the same tags back by name. A column has no nested objects, so createMember returns null.
 */
package com.jalrolor.sdk.prompting;

import com.jalrolor.xml.serialization.IXMLSerializable;
import com.jalrolor.xml.serialization.XMLConverter;
import com.jalrolor.xml.serialization.XMLSerializationContext;
import com.jalrolor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

public class PromptPickListColumn implements IPromptPickListColumn, IXMLSerializable
{
   public String getName ()
   {
      return this.name;
   }

   public void setName (String name)
   {
      this.name = name;
   }

   public String getFieldID ()
   {
      return this.fieldId;
   }

   public void setFieldID (String fieldId)
   {
      this.fieldId = fieldId;
   }

   public ParameterValueType getValueType ()
   {
      return this.valueType;
   }

   public void setValueType (ParameterValueType valueType)
   {
      this.valueType = valueType;
   }

   public boolean getVisible ()
   {
      return this.visible;
   }

   public void setVisible (boolean visible)
   {
      this.visible = visible;
   }

   public Object createMember (String tag, Attributes attributes, XMLSerializationContext context, Map members, boolean[] allow)
   {
      return null;
   }

   public void endElement (String tag, Map members) {}

   public void readElement (String tag, String value, Attributes attributes, Map members)
   {
      // Each known tag sets one field. Any other tag is ignored, which leaves the fields at their
      // current values.
      if (tag.equals(tagName))
      {
         this.name = value;
      }
      else if (tag.equals(tagFieldID))
      {
         this.fieldId = value;
      }
      else if (tag.equals(tagValueType))
      {
         // The text is parsed with ParameterValueType.from_string.
         this.valueType = ParameterValueType.from_string(value);
      }
      else if (tag.equals(tagVisible))
      {
         // XMLConverter.getBoolean turns the element text into the flag.
         this.visible = XMLConverter.getBoolean(value);
      }
   }

   public void save (XMLWriter writer, XMLSerializationContext context) throws IOException
   {
      writer.writeStartElement(tagPromptPickListColumn, com.jalrolor.client.helper.XMLSerializationHelper.getHeaderAttributes(XMLConverter.getXMLFromClassName(this.getClass().getName())));
      saveContents(writer, context);
      writer.writeEndElement(tagPromptPickListColumn);
   }

   public void save (XMLWriter writer, String tag, XMLSerializationContext context) throws IOException
   {
      // This nested form is used when a PromptPickList saves each of its columns under the Column
      // tag.
      writer.writeStartObjectElement(tag, "2", this, context);
      saveContents(writer, context);
      writer.writeEndElement(tag);
   }

   public void saveContents (XMLWriter writer, XMLSerializationContext context) throws IOException
   {
      writer.writeTextElement(tagName, this.name, null);
      writer.writeTextElement(tagFieldID, this.fieldId, null);
      writer.writeEnumElement(tagValueType, this.valueType, null);
      writer.writeBooleanElement(tagVisible, this.visible, null);
   }

   public void startElement (String tag, Map members, Attributes attributes) {}

   private String name;

   private String fieldId;

   /**
    * A new column starts as a visible string column, with a null name and field ID until they are
    * set or read.
    */
   private ParameterValueType valueType = ParameterValueType.string;

   private boolean visible = true;

   private static final String tagPromptPickListColumn = "PromptPickListColumn";
   private static final String tagName = "Name";
   private static final String tagFieldID = "FieldID";
   private static final String tagValueType = "ValueType";
   private static final String tagVisible = "Visible";
}
