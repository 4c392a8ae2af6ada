/*
 * Stores one pick list row as a list of string cells indexed by column, and converts it to and
 * from IValues and XML. fromValues sizes the list to the input and fills each cell through
 * SetValue, while toValues wraps each cell in a DiscreteValue. XML reading needs startElement to
 * see Values before readElement appends each Value text. saveContents writes the cells back in the
 * same order.
 */
package com.jalrolor.sdk.prompting;

import com.jalrolor.xml.serialization.IXMLSerializable;
import com.jalrolor.xml.serialization.XMLConverter;
import com.jalrolor.xml.serialization.XMLSerializationContext;
import com.jalrolor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;

import org.xml.sax.Attributes;

public class PromptPickListRow implements IPromptPickListRow, IXMLSerializable
{
   public int getColumnCount ()
   {
      return this.values.size();
   }

   public void setColumnCount (int count)
   {
      this.values = null;
      // Fills the list with nulls so that setValue can address every index below count, because
      // ArrayList.set throws for an index not yet present. For example, a count of 3 gives [null,
      // null, null].
      this.values = new ArrayList(count);
      for (int i = 0; i < count; i++)
      {
         values.add(null);
      }
   }

   public void addColumn (String value)
   {
      values.add(value);
   }

   public void insertColumn (int index, String value)
   {
      values.add(index, value);
   }

   public void removeColumn (int index)
   {
      values.remove(index);
   }

   public String getValue (int index)
   {
      return (String)values.get(index);
   }

   public void setValue (int index, String value)
   {
      values.set(index, value);
   }

   public void SetValue (int column, IValue value)
   {
      // Both a null argument and a value flagged as null store a null cell.
      if ((null == value) || value.getIsNull())
      {
         setValue(column, null);
      }
      else
      {
         if (value instanceof IDiscreteValue)
         {
            this.setValue(column, ((IDiscreteValue)value).getValue());
         }
         else
         {
            // Only an IDiscreteValue can be stored; any other IValue type is rejected here.
            throw new IllegalArgumentException();
         }
      }
   }

   public IValue GetValue (int column)
   {
      return new DiscreteValue(getValue(column));
   }

   public IValues toValues ()
   {
      Values vals = new Values();
      int valueCount = getColumnCount();
      for (int nValue = 0; nValue < valueCount; ++nValue)
      {
         vals.add(GetValue(nValue));
      }
      return vals;
   }

   public void fromValues (IValues values)
   {
      // The row is cleared first, so a null argument leaves an empty row instead of the old cells.
      this.setColumnCount(0);
      if (values != null)
      {
         int valueCount = values.size();
         this.setColumnCount(valueCount);
         for (int index = 0; index < valueCount; ++index)
         {
            SetValue(index, (IValue)values.get(index));
         }
      }
   }


   public Object createMember (String tag, Attributes attributes, XMLSerializationContext context, Map members, boolean[] allow)
   {
      return null;
   }

   public void endElement (String tag, Map members) {}

   public void readElement (String tag, String value, Attributes attributes, Map members)
   {
      if (tag.equals(tagValue))
      {
         // Values are appended in document order, so a cell's index is the position of its Value
         // element.
         values.add(value);
      }
   }

   public void save (XMLWriter writer, XMLSerializationContext context) throws IOException
   {
      writer.writeStartElement(tagPromptPickListRow, com.jalrolor.client.helper.XMLSerializationHelper.getHeaderAttributes(XMLConverter.getXMLFromClassName(this.getClass().getName())));
      saveContents(writer, context);
      writer.writeEndElement(tagPromptPickListRow);
   }

   public void save (XMLWriter writer, String tag, XMLSerializationContext context) throws IOException
   {
      writer.writeStartObjectElement(tag, "2", this, context);
      saveContents(writer, context);
      writer.writeEndElement(tag);
   }

   public void saveContents (XMLWriter writer, XMLSerializationContext context) throws IOException
   {
      writer.writeStartElement(tagValues, null);
      int count = values.size();
      for (int i = 0; i < count; i++)
      {
         String value = getValue(i);
         writer.writeTextElement(tagValue, value, null, true);
      }
      writer.writeEndElement(tagValues);
   }

   public void startElement (String tag, Map members, Attributes attributes)
   {
      if (tag.equals(tagValues))
      {
         // The list is reset on Values, so cells read from XML replace any cells held before
         // instead of following them.
         this.values = new ArrayList();
      }
   }

   private ArrayList values = new ArrayList();
   private static final String tagPromptPickListRow = "PromptPickListRow";
   static final String tagValues = "Values";
   static final String tagValue = "Value";
}
