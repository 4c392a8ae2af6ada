/*
 * Stores one pick-list row as an ordered list of strings, one per column, and converts it to and
 * from IValues and XML. fromValues keeps a discrete value's text, or a null for a null value, and
 * toValues wraps each string back in a DiscreteValue. For XML, startElement clears the list when
 * the Values element begins and readElement appends each Value text in order, matching what
 * saveContents writes.
 */
package com.jalrolor.sdk.prompting;

import com.jalrolor.client.helper.XMLSerializationHelper;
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
   static final String XML_PICKLISTROW_DOM_VALUES = "Values";
   static final String XML_PICKLISTROW_DOM_VALUE = "Value";
   /**
    * Cells may be null. The list size is the row's column count, which is not tied to the pick
    * list's column count.
    */
   private ArrayList m_rowData = new ArrayList();

   public PromptPickListRow()
   {
   }

   public int getColumnCount()
   {
      return m_rowData.size();
   }

   public void setColumnCount(int newCount)
   {
      // Replaces the whole list with newCount null cells and discards the old values. For example,
      // setColumnCount(3) gives [null, null, null], ready for setValue on indexes 0 to 2.
      m_rowData = null;
      m_rowData = new ArrayList(newCount);
      for (int i = 0; i < newCount; ++i)
      {
         m_rowData.add(null);
      }
   }

   public void addColumn(String colVal)
   {
      m_rowData.add(colVal);
   }

   public void insertColumn(int colNum, String colVal)
   {
      m_rowData.add(colNum, colVal);
   }

   public void removeColumn(int col)
   {
      m_rowData.remove(col);
   }

   public String getValue(int colNum)
   {
      return (String)m_rowData.get(colNum);
   }

   public void setValue(int colNum, String val)
   {
      // Uses ArrayList.set, so the cell must already exist through setColumnCount, addColumn or
      // insertColumn, or IndexOutOfBoundsException is thrown.
      m_rowData.set(colNum, val);
   }

   public void SetValue(int colNum, com.jalrolor.sdk.prompting.IValue val)
   {
      // A null reference and a value that reports itself null both store a null cell.
      if (val == null || val.getIsNull())
      {
         setValue(colNum, null);
      }
      else if (val instanceof IDiscreteValue)
      {
         IDiscreteValue dVal = (IDiscreteValue)val;
         setValue(colNum, dVal.getValue());
      }
      else
      {
         // We should only be getting discrete values to put out into a pick list, if
         // we got a different kind of value, then something is wrong.
         throw new IllegalArgumentException();
      }
   }

   public com.jalrolor.sdk.prompting.IValue GetValue(int colNum)
   {
      // A null cell still yields a DiscreteValue built from a null string, never a null reference.
      return new DiscreteValue(getValue(colNum));
   }

   public IValues toValues()
   {
      Values values = new Values();
      int count = getColumnCount();
      for (int i = 0; i < count; ++i)
      {
         values.add(this.GetValue(i));
      }
      return values;
   }

   public void fromValues(IValues values)
   {
      // Clearing first means a null argument leaves an empty row instead of the old cells. A
      // non-null argument is then sized so that each SetValue below has a slot, and a non-discrete
      // value throws partway through, after the earlier cells are set.
      this.setColumnCount(0);
      if (values != null)
      {
         int count = values.size();
         this.setColumnCount(count);
         for (int i = 0; i < count; ++i)
         {
            this.SetValue(i, (IValue)values.get(i));
         }
      }
   }

   public Object createMember(
         String strName,
         Attributes attrs,
         XMLSerializationContext aContext,
         Map aRecon,
         boolean[] bLoaded)
   {
      return null;
   }

   public void endElement(String strName, Map aRecon) { }

   public void readElement(
         String strName,
         String strValue,
         Attributes attrs,
         Map aRecon)
   {
      if (strName.equals(XML_PICKLISTROW_DOM_VALUE))
      {
         // Appends, so cells keep document order. startElement must reset the list at the Values
         // element, or the loaded cells would follow any old ones.
         m_rowData.add(strValue);
      }
   }

   public void save(XMLWriter wtr, XMLSerializationContext aContext)
         throws IOException
   {
      wtr.writeStartElement("PromptPickListRow",
         XMLSerializationHelper.getHeaderAttributes(
         XMLConverter.getXMLFromClassName(this.getClass().getName())));
      saveContents(wtr, aContext);
      wtr.writeEndElement("PromptPickListRow");
   }

   public void save(XMLWriter wtr, String strNodeName, XMLSerializationContext aContext)
         throws IOException
   {
      wtr.writeStartObjectElement(strNodeName, "2", this, aContext);
      saveContents(wtr, aContext);
      wtr.writeEndElement(strNodeName);
   }

   public void saveContents(XMLWriter wtr, XMLSerializationContext aContext)
      throws IOException
   {
      wtr.writeStartElement(XML_PICKLISTROW_DOM_VALUES, null);
      int nCount = m_rowData.size();
      for (int i = 0; i < nCount; ++i)
      {
         // Each cell is written as one Value element inside Values, in column order.
         wtr.writeTextElement(
            XML_PICKLISTROW_DOM_VALUE,
            getValue(i),
            null,
            true);
      }
      wtr.writeEndElement(XML_PICKLISTROW_DOM_VALUES);
   }

   public void startElement(String strName, Map aRecon, Attributes attrs)
   {
      if (strName.equals(XML_PICKLISTROW_DOM_VALUES))
      {
         m_rowData = new ArrayList();
      }
   }
}
