/*
 * Holds a prompt pick list made of an ordered list of columns, an ordered list of rows of string
 * cells, and a sort column index with a sort type, and saves it to XML or rebuilds it from XML.
 * Callers pass rows in as IValues. toRow turns each one into a PromptPickListRow on the way in,
 * and getRow turns it back with toValues on the way out, so the stored row objects are never
 * handed out. Reading uses createMember for the nested Columns/Column and Rows/Row elements and
 * readElement for the two sort fields. Saving writes the same tags in a fixed order through
 * saveContents.
 */
package com.jalrolor.sdk.prompting;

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
   public int getColumnCount()
   {
      return columns.size();
   }

   public IPromptPickListColumn getColumn (int index)
   {
      // The cast is unchecked because the list is raw, and createMember adds whatever ClassFactory
      // built for a Column element.
      return (IPromptPickListColumn)columns.get(index);
   }

   public void setColumn (int index, IPromptPickListColumn column)
   {
      columns.set(index, column);
   }

   public void addColumn (IPromptPickListColumn column)
   {
      columns.add(column);
   }

   public void removeColumn (int index)
   {
      columns.remove(index);
   }

   public void insertColumn (int index, IPromptPickListColumn column)
   {
      columns.add(index, column);
   }

   public void removeAllColumns()
   {
      columns.clear();
   }

   public ParameterSortingType getSortingType ()
   {
      return sortingType;
   }

   public void setSortingType (ParameterSortingType sortingType)
   {
      this.sortingType = sortingType;
   }

   public int getSortingIndex ()
   {
      return sortingIndex;
   }

   public void setSortingIndex (int sortingIndex)
   {
      this.sortingIndex = sortingIndex;
   }

   public int getRowCount ()
   {
      return rows.size();
   }

   public IValues getRow (int index)
   {
      IPromptPickListRow row = (IPromptPickListRow)rows.get(index);
      // Rows are stored as IPromptPickListRow and converted back through toValues on every call. A
      // null entry yields null rather than an exception.
      return (row == null) ? null : row.toValues();
   }

   public void setRow (int index, IValues row)
   {
      // toRow copies the caller's IValues into a new row, so the caller's object itself is not
      // kept.
      rows.set(index, toRow(row));
   }

   public void addRow (IValues row)
   {
      rows.add(toRow(row));
   }

   public void removeRow (int index)
   {
      rows.remove(index);
   }

   public void insertRow (int index, IValues row)
   {
      rows.add(index, toRow(row));
   }

   public void removeAllRows ()
   {
      rows.clear();
   }

   public int findFirstRow (String searchValue, int searchColumn)
   {
      // The bound checks searchColumn against the column count.
      if ((searchColumn < 0) || (searchColumn >= columns.size()))
      {
         return -1;
      }
      int rowCount = rows.size();
      // Scans in list order and returns the first match, so with duplicate values the lowest index
      // wins. For example, if column 1 holds "a", "b", "b", a search for "b" returns 1.
      for (int nRow = 0; nRow < rowCount; ++nRow)
      {
         IPromptPickListRow row = (IPromptPickListRow)rows.get(nRow);
         String value = row.getValue(searchColumn);
         // A null search value matches only a null cell, and a non-null search value matches by
         // equals.
         if ((((searchValue == null) && (value == null)) || ((searchValue != null) && (value != null)) && value.equals(searchValue)))
         {
            return nRow;
         }
      }
      return -1;
   }

   public Object createMember (String tag, Attributes attributes, XMLSerializationContext context, Map members, boolean[] allow)
   {
      // The object is created from the element's attributes for every nested tag, and it is
      // returned whether or not this class handles the tag.
      Object result = ClassFactory.createObject(attributes, context, allow);
      if (tag.equals(tagColumns))
      {
         // A Columns element starts a fresh list and drops any columns held before the read, so
         // each Column element that follows is appended in document order.
         this.columns = new ArrayList();
      }
      else if (tag.equals(tagColumn))
      {
         this.columns.add(result);
      }
      else if (tag.equals(tagRows))
      {
         // Rows get the same reset. Row objects are stored as built, without passing through
         // toRow.
         this.rows = new ArrayList();
      }
      else if (tag.equals(tagRow))
      {
         this.rows.add(result);
      }
      return result;
   }

   public void endElement (String tag, Map members) {}

   public void readElement (String tag, String value, Attributes attributes, Map members)
   {
      if (tag.equals(tagSortingIndex))
      {
         // The value is stored as parsed, with no check against the column count.
         this.sortingIndex = XMLConverter.getInt(value);
      }
      else if (tag.equals(tagSortingType))
      {
         this.sortingType = ParameterSortingType.fromString(value);
      }
   }

   public void save (XMLWriter writer, XMLSerializationContext context) throws IOException
   {
      // This is the top-level form: the element carries header attributes derived from this
      // class's XML name. The tagged overload is used when the list is nested in another object.
      writer.writeStartElement(tagPromptPickList, com.jalrolor.client.helper.XMLSerializationHelper.getHeaderAttributes(XMLConverter.getXMLFromClassName(this.getClass().getName())));
      saveContents(writer, context);
      writer.writeEndElement(tagPromptPickList);
   }

   public void save (XMLWriter writer, String tag, XMLSerializationContext context) throws IOException
   {
      writer.writeStartObjectElement(tag, "2", this, context);
      saveContents(writer, context);
      writer.writeEndElement(tag);
   }

   public void saveContents (XMLWriter writer, XMLSerializationContext context) throws IOException
   {
      // The sort fields are written first, then the columns, then the rows. Every stored column
      // and row must also implement IXMLSerializable, or the casts below throw ClassCastException.
      writer.writeIntElement(tagSortingIndex, this.sortingIndex, null);
      writer.writeEnumElement(tagSortingType, this.sortingType, null);
      writer.writeStartElement(tagColumns, null);
      int count = this.columns.size();
      for (int i = 0; i < count; i++)
      {
         IXMLSerializable column = (IXMLSerializable)this.columns.get(i);
         column.save(writer, tagColumn, context);
      }
      writer.writeEndElement(tagColumns);
      writer.writeStartElement(tagRows, null);
      int rowCount = this.rows.size();
      for (int i = 0; i < rowCount; i++)
      {
         IXMLSerializable row = (IXMLSerializable)this.rows.get(i);
         row.save(writer, tagRow, context);
      }
      writer.writeEndElement(tagRows);
   }

   public void startElement (String tag, Map members, Attributes attributes)
   {
   }

   /**
    * Builds a new PromptPickListRow from the values. A null argument gives a row with no cells,
    * because fromValues clears the row before it checks for null.
    */
   IPromptPickListRow toRow (IValues values)
   {
      IPromptPickListRow row = new PromptPickListRow();
      row.fromValues(values);
      return row;
   }

   /**
    * The defaults are index 0 and noSort, kept until a setter or readElement changes them.
    */
   private int sortingIndex = 0;

   private ParameterSortingType sortingType = ParameterSortingType.noSort;

   /**
    * Raw lists that hold the column and row objects; createMember replaces them when it reads
    * Columns or Rows.
    */
   private ArrayList columns = new ArrayList();
   private ArrayList rows = new ArrayList();

   private static final String tagPromptPickList = "PromptPickList";
   private static final String tagSortingIndex = "SortingIndex";
   private static final String tagSortingType = "SortingType";
   private static final String tagColumns = "Columns";
   private static final String tagColumn = "Column";
   private static final String tagRows = "Rows";
   private static final String tagRow = "Row";
}
