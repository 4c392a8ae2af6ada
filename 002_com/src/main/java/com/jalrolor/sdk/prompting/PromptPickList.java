/*
 * Holds a table of prompt choices: an ordered list of column descriptions, an ordered list of
 * rows, and a sorting index and type, and reads and writes them as XML. Callers pass rows in and
 * out as IValues; valuesToRow turns each into a PromptPickListRow on the way in, and getRow calls
 * toValues on the way out, so rows are always stored in row form. On XML load, createMember
 * receives each child object element and readElement each simple value, and saveContents writes
 * the same element names that these two methods look for.
 */
package com.jalrolor.sdk.prompting;

import com.jalrolor.client.helper.XMLSerializationHelper;
import com.jalrolor.xml.serialization.ClassFactory;
import com.jalrolor.xml.serialization.IXMLSerializable;
import com.jalrolor.xml.serialization.XMLConverter;
import com.jalrolor.xml.serialization.XMLSerializationContext;
import com.jalrolor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;

import org.xml.sax.Attributes;

public class PromptPickList implements IPromptPickList, IXMLSerializable
{
   private static final String XML_PICKLIST_SORTINGINDEX = "SortingIndex";
   private static final String XML_PICKLIST_SORTINGTYPE = "SortingType";
   private static final String XML_PICKLIST_DOM_COLUMNS = "Columns";
   private static final String XML_PICKLIST_DOM_COLUMN = "Column";
   private static final String XML_PICKLIST_DOM_ROWS = "Rows";
   private static final String XML_PICKLIST_DOM_ROW = "Row";

   /**
    * Defaults used until setSortingIndex, setSortingType or an XML load replaces them: index 0 and
    * noSort.
    */
   private int m_nSortingIndex = 0;
   private ParameterSortingType m_sortingType =
         ParameterSortingType.noSort;
   /**
    * Raw ArrayLists. m_columns holds IPromptPickListColumn objects and m_rows holds
    * IPromptPickListRow objects, and the casts in the getters and in saveContents rely on that.
    * createMember replaces each list outright when its container element starts.
    */
   private ArrayList m_columns = new ArrayList();
   private ArrayList m_rows = new ArrayList();

   public PromptPickList()
   {
   }

   public int getColumnCount()
   {
      return m_columns.size();
   }

   public IPromptPickListColumn getColumn(int nIndex)
   {
      // Index rules are those of ArrayList, so an index outside 0 to size-1 throws
      // IndexOutOfBoundsException.
      return (IPromptPickListColumn)m_columns.get(nIndex);
   }

   public void setColumn(int nIndex, IPromptPickListColumn aColumn)
   {
      m_columns.set(nIndex, aColumn);
   }

   public void addColumn(IPromptPickListColumn aColumn)
   {
      m_columns.add(aColumn);
   }

   public void removeColumn(int nIndex)
   {
      m_columns.remove(nIndex);
   }

   public void insertColumn(int nIndex, IPromptPickListColumn aColumn)
   {
      // Accepts indexes from 0 to size; an index equal to size appends, like addColumn.
      m_columns.add(nIndex, aColumn);
   }

   public void removeAllColumns()
   {
      m_columns.clear();
   }

   public ParameterSortingType getSortingType()
   {
      return m_sortingType;
   }

   public void setSortingType(ParameterSortingType sType)
   {
      m_sortingType = sType;
   }

   public int getSortingIndex()
   {
      return m_nSortingIndex;
   }

   public void setSortingIndex(int sIndex)
   {
      m_nSortingIndex = sIndex;
   }

   public int getRowCount()
   {
      return m_rows.size();
   }

   public IValues getRow(int nIndex)
   {
      // For a PromptPickListRow, toValues builds a new Values of new DiscreteValue objects, so
      // editing the result does not change the stored row unless it is passed back through setRow.
      // A null entry gives null.
      IPromptPickListRow row = (IPromptPickListRow)m_rows.get(nIndex);
      return (row == null ? null : row.toValues());
   }

   public void setRow(int nIndex, IValues values)
   {
      // The incoming values are copied into a new row by valuesToRow. A value that is neither null
      // nor discrete makes that conversion throw IllegalArgumentException, and the list is then
      // left unchanged.
      m_rows.set(nIndex, valuesToRow(values));
   }

   public void addRow(IValues values)
   {
      m_rows.add(valuesToRow(values));
   }

   public void removeRow(int nIndex)
   {
      m_rows.remove(nIndex);
   }

   public void insertRow(int nIndex, IValues values)
   {
      m_rows.add(nIndex, valuesToRow(values));
   }

   public void removeAllRows()
   {
      m_rows.clear();
   }

   public int findFirstRow(String val, int columnIndex)
   {
      // The guard tests columnIndex against the column count. If it fails, the result is -1
      // without looking at any row.
      if ((columnIndex >= 0) && (columnIndex < m_columns.size()))
      {
         // Scans rows in order and returns the index of the first row whose cell in columnIndex
         // equals val. A null val matches only a null cell, and a non-null val never matches a
         // null cell. Example: if column 0 holds "A", "B", "B", then findFirstRow("B", 0) returns
         // 1 and findFirstRow("C", 0) returns -1.
         int nCount = m_rows.size();
         int nPos = -1;
         for (int i = 0; i < nCount; ++i)
         {
            IPromptPickListRow row = (IPromptPickListRow)m_rows.get(i);
            String aColumnValue = row.getValue(columnIndex);
            if (val == null)
            {
               if (aColumnValue == null)
               {
                  nPos = i;
                  break;
               }
            }
            else
            {
               if (aColumnValue != null)
               {
                  if (aColumnValue.equals(val))
                  {
                     nPos = i;
                     break;
                  }
               }
            }
         } // end of for
         return nPos;
      }
      return -1;
   }

   public Object createMember(
         String strName,
         Attributes attrs,
         XMLSerializationContext aContext,
         Map aRecon,
         boolean[] bLoaded)
   {
      // An object is created for every child element, the Columns and Rows containers included,
      // and it is returned to the caller whatever the name. Only Column and Row objects are kept
      // in the lists.
      Object aCreateObject = ClassFactory.createObject(attrs, aContext, bLoaded);
      if (strName.equals(XML_PICKLIST_DOM_COLUMNS))
      {
         // Starting a fresh list here means that loading into an existing pick list replaces its
         // columns instead of appending to them. The Column elements that follow are added in
         // document order.
         m_columns = new ArrayList();
      }
      else if (strName.equals(XML_PICKLIST_DOM_COLUMN))
      {
         m_columns.add(aCreateObject);
      }
      else if (strName.equals(XML_PICKLIST_DOM_ROWS))
      {
         // Same reset for rows, so the loaded Row elements are the only rows afterwards, kept in
         // document order.
         m_rows = new ArrayList();
      }
      else if (strName.equals(XML_PICKLIST_DOM_ROW))
      {
         m_rows.add(aCreateObject);
      }
      return aCreateObject;
   }

   public void endElement(String strName, Map aRecon) { }

   public void readElement(
         String strName,
         String strValue,
         Attributes attrs,
         Map aRecon)
   {
      // Only the two simple values are read here, since columns and rows arrive through
      // createMember. Other element names are ignored, and a missing element leaves the current
      // value in place.
      if (strName.equals(XML_PICKLIST_SORTINGINDEX))
      {
         m_nSortingIndex = XMLConverter.getInt(strValue);
      }
      else if (strName.equals(XML_PICKLIST_SORTINGTYPE))
      {
         m_sortingType = ParameterSortingType.fromString(strValue);
      }
   }

   public void save(XMLWriter wtr, XMLSerializationContext aContext) throws IOException
   {
      // Top-level form: a PromptPickList root element whose header attributes come from the class
      // name. The overload below writes the same contents under an element name chosen by the
      // caller.
      wtr.writeStartElement("PromptPickList",
         XMLSerializationHelper.getHeaderAttributes(
         XMLConverter.getXMLFromClassName(this.getClass().getName())));
      saveContents(wtr, aContext);
      wtr.writeEndElement("PromptPickList");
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
      // Element order is sorting index, sorting type, Columns, Rows. Every stored column and row
      // must implement IXMLSerializable, or the casts below throw ClassCastException; the column
      // and row classes in this package do.
      wtr.writeIntElement(XML_PICKLIST_SORTINGINDEX, m_nSortingIndex, null);
      wtr.writeEnumElement(XML_PICKLIST_SORTINGTYPE, m_sortingType, null);
      wtr.writeStartElement(XML_PICKLIST_DOM_COLUMNS, null);
      int nCount = m_columns.size();
      for (int i = 0; i < nCount; ++i)
      {
         ((IXMLSerializable)m_columns.get(i)).save(wtr, XML_PICKLIST_DOM_COLUMN, aContext);
      }
      wtr.writeEndElement(XML_PICKLIST_DOM_COLUMNS);
      wtr.writeStartElement(XML_PICKLIST_DOM_ROWS, null);
      nCount = m_rows.size();
      for (int i = 0; i < nCount; ++i)
      {
         ((IXMLSerializable)m_rows.get(i)).save(wtr, XML_PICKLIST_DOM_ROW, aContext);
      }
      wtr.writeEndElement(XML_PICKLIST_DOM_ROWS);
   }

   public void startElement(String strName, Map aRecon, Attributes attrs) { }

   IPromptPickListRow valuesToRow(IValues values)
   {
      // Always builds a PromptPickListRow, whatever row class the list already holds. Null values
      // produce a row with no cells.
      IPromptPickListRow row = new PromptPickListRow();
      row.fromValues(values);
      return row;
   }
}
