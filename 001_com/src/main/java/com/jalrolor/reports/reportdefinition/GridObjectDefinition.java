/*
 * Keeps the model behind a grid report object: ordered lists of rows, columns and cells, plus the
 * owning grid object, with the operations that add, insert, remove, transpose and search them.
 * Inserting a visible row or column calls createCell once for each visible partner. Row and column
 * indices are rewritten after each structural change, and a new row or column then gets label
 * formats from the grid style. Many mutations end by calling gridObject.layoutGrid(), so
 * gridObject must be set before the grid is changed. Subclasses supply levels, spans, style and
 * cell creation through the abstract methods, and may override countRows, countColumns, fetchRow,
 * fetchColumn and the extra-row hooks used by the searches.
 */
package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.TwipSize;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.common.value.ValueType;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class GridObjectDefinition
{
   /**
    * Upper bound checked by updateRowIndices, which keeps row indices small enough for its cast to
    * short.
    */
   public static final int MAX_ROW_COUNT = 255;
   /**
    * Upper bound checked by updateColumnIndices, which keeps column indices small enough for its
    * cast to short.
    */
   public static final int MAX_COLUMN_COUNT = 255;

   /**
    * Owning grid object; null until setGridObject is called. insertRow, removeRow, removeColumn,
    * transpose and the field methods call it without a null check.
    */
   protected GridObject gridObject = null;
   /**
    * Rows in display order, hidden rows included. The index a row holds is its position in this
    * list.
    */
   protected List rows = new ArrayList();
   protected List columns = new ArrayList();
   /**
    * Every cell of the grid in one flat list. transpose expects it laid out row by row over the
    * cross-tab column count.
    */
   protected List cells = new ArrayList();

   /**
    * Empties the three lists, taking each element out through its iterator before resetting or
    * releasing it. Cells are handled first, then rows, then columns.
    */
   void clear()
   {
      GridRow row = null;
      GridColumn column = null;
      GridCell cell = null;
      for (Iterator it = cells.iterator();it.hasNext(); )
      {
         cell = (GridCell)it.next();
         it.remove();
         cell.resetState();
      }
      for (Iterator it = rows.iterator();it.hasNext(); )
      {
         row = (GridRow)it.next();
         it.remove();
         row.releaseObjects();
      }
      for (Iterator it = columns.iterator();it.hasNext(); )
      {
         column = (GridColumn)it.next();
         it.remove();
         column.releaseObjects();
      }
   }

   GridObject getGridObject()
   {
      return gridObject;
   }

   void setGridObject(GridObject value)
   {
      gridObject = value;
   }

   /**
    * Returns null while no grid object is attached, instead of failing.
    */
   IReportDefinition getReportDefinition()
   {
      return (gridObject == null ? null : gridObject.getReportDefinition());
   }

   List getRows()
   {
      return rows;
   }

   List getColumns()
   {
      return columns;
   }

   List getCells()
   {
      return cells;
   }

   public int getRowCount()
   {
      return rows.size();
   }

   public int getColumnCount()
   {
      return columns.size();
   }

   public int getCellCount()
   {
      return cells.size();
   }

   /**
    * Only the upper bound is asserted; a negative index is left to List.get, which throws
    * IndexOutOfBoundsException.
    */
   public GridRow getRow(int index)
   {
      CrystalAssert.assertTrue(index < rows.size());
      CrystalAssert.assertTrue(rows.get(index) instanceof GridRow);
      return (GridRow)rows.get(index);
   }

   public GridColumn getColumn(int index)
   {
      CrystalAssert.assertTrue(index < columns.size());
      CrystalAssert.assertTrue(columns.get(index) instanceof GridColumn);
      return (GridColumn)columns.get(index);
   }

   public GridCell getCellAt(int index)
   {
      CrystalAssert.assertTrue(index < cells.size());
      CrystalAssert.assertTrue(cells.get(index) instanceof GridCell);
      return (GridCell)cells.get(index);
   }

   /**
    * Hook for subclasses, read by getRowCountWithExtras; the base grid never has an extra row.
    */
   boolean hasExtraRow()
   {
      return false;
   }

   /**
    * Hook for subclasses, read by getColumnCountWithExtras; the base grid never has an extra
    * column.
    */
   boolean hasExtraColumn()
   {
      return false;
   }

   protected int getBaseRowCount()
   {
      return 0;
   }

   /**
    * Row count used by updateRowIndices, findGroup, findRowIndex and hasNamedItems. Subclasses may
    * override it together with fetchRow.
    */
   protected int countRows()
   {
      return getRowCount();
   }

   protected int countColumns()
   {
      return getColumnCount();
   }

   /**
    * Default lookup behind countRows; subclasses may override the two as a pair.
    */
   public GridRow fetchRow(int index)
   {
      return getRow(index);
   }

   public GridColumn fetchColumn(int index)
   {
      return getColumn(index);
   }

   protected abstract int getCrossTabColumnCount();

   protected abstract int getCrossTabRowCount();

   public abstract GridStyle getStyle();

   protected abstract int getColumnLevelCount();

   protected abstract int getRowLevelCount();

   protected abstract int getRowIndexForLevel(int index);

   protected abstract int getColumnIndexForLevel(int index);

   protected abstract int getLevelCount();

   protected abstract int getRowSpanAt(int index);

   protected abstract int getColumnSpanAt(int index);

   protected abstract int getMaxLevel();

   protected abstract int getLevelOfRow(int index);

   protected abstract int getLevelOfColumn(int index);

   protected abstract GridRow getRowForColumn(GridColumn column);

   protected abstract GridColumn getColumnForRow(GridRow row);

   /**
    * Builds the cell through createCell, passing -1 for both position arguments.
    */
   protected GridCell getCell(GridRow row, GridColumn column)
   {
      return createCell(row, column, -1, -1);
   }

   protected abstract GridCell createCell(GridRow row, GridColumn column, int index, int index2);

   /**
    * Gives each row its list position as its index, then refreshes it. The assertion keeps the
    * count within 255, so both the short cast and the short loop counter hold the value.
    */
   void updateRowIndices()
   {
      CrystalAssert.assertTrue(rows.size() <= MAX_ROW_COUNT);
      short rowCount = (short)countRows();
      for (short i=0; i < rowCount; i++)
      {
         GridRow row = fetchRow(i);
         CrystalAssert.assertTrue(row != null);
         row.setIndex(i);
         row.refresh();
      }
   }

   /**
    * Column counterpart of updateRowIndices, with the same 255 bound that makes the cast to short
    * hold.
    */
   void updateColumnIndices()
   {
      CrystalAssert.assertTrue(columns.size() <= MAX_COLUMN_COUNT);
      short columnCount = (short)countColumns();
      for (short i=0; i < columnCount; i++)
      {
         GridColumn column = fetchColumn(i);
         CrystalAssert.assertTrue(column != null);
         column.setIndex(i);
         column.refresh();
      }
   }

   /**
    * Appends, by passing -1 as the position to insertRow.
    */
   void addRow(GridRow row)
   {
      CrystalAssert.assertTrue(row != null);
      insertRow(-1, row);
   }

   /**
    * A row at -1, or at any index past the end, is appended. For example, inserting at 7 into 3
    * rows places the row at position 3. The cells for the visible columns are created before the
    * row enters the list. Indices are renumbered before the group format is applied, and the
    * layout is redone last.
    */
   void insertRow(int index, GridRow row)
   {
      CrystalAssert.assertTrue(row != null);
      if (row.isVisible())  // A visible row
      {
         int colCount = columns.size();
         for (int i=0; i < colCount; i++)
         {
            GridColumn column = getColumn(i);
            CrystalAssert.assertTrue(column != null);
            if (column.isVisible())   // A visible column
               createCell(row, column, index, -1);
         }
      }
      // Checked against the size before the add, so an index equal to the current size also falls
      // through to an append.
      if ((index != -1) && (index < rows.size()))
         rows.add(index, row);
      else
         rows.add(row);
      updateRowIndices();
      // The format slot is the row's final position: the requested index, or the last position
      // when the row was appended.
      if ((index != -1) && (index < rows.size()))
         applyGroupFormat(index, row);
      else
         applyGroupFormat(rows.size()-1, row);
      gridObject.layoutGrid();
   }

   /**
    * Looks up the row by list position, hidden rows included, and hands it to removeRow.
    */
   void removeRowAt(int index)
   {
      CrystalAssert.assertTrue(index < rows.size());
      GridRow row = getRow(index);
      CrystalAssert.assertTrue(row != null);
      removeRow(row);
   }

   /**
    * For a visible row, first detaches the row's cell from each visible column, then drops the
    * row's own cells from the grid's cell list. A hidden row has no cells to detach. After that
    * the row leaves the list, is released, the grid is laid out, and the remaining rows are
    * renumbered.
    */
   protected void removeRow(GridRow row)
   {
      CrystalAssert.assertTrue(row != null);
      if (row.isVisible())   // A visible row
      {
         // "row" belongs to the "rows", and these informaton must be removed.
         int colCount = columns.size();
         for (int i=0; i < colCount; i++)
         {
            GridColumn column = getColumn(i);
            CrystalAssert.assertTrue(column != null);
            if (column.isVisible()) // A visible column
               column.removeCell(column.findCellFor(row));
         }
         int cellCount = row.getCellCount();
         for (int i=0; i < cellCount; i++)
         {
            GridCell cell = row.getCell(i);
            CrystalAssert.assertTrue(cell != null);
            cells.remove(cell);
         }
      }
      rows.remove(row);
      row.releaseObjects();
      gridObject.layoutGrid();
      updateRowIndices();
   }

   /**
    * Picks the style's label format at slot min(index, 2). Index 0 and 1 use their own slots, and
    * every later group shares slot 2, so index 5 reads slot 2. When the style has fewer entries
    * than the slot, both formats stay null and the group creates its field and total objects with
    * null formats.
    */
   void applyGroupFormat(int index, GridGroup group)
   {
      ObjectInGridFormatOptions fieldFormat = null;
      ObjectInGridFormatOptions totalFormat = null;
      int i = index>2?2:index;
      // Row groups take the style's row label formats, column groups its column label formats.
      List format = group.isRow() ? getStyle().getRowEntries() : getStyle().getColumnEntries();
      if (i < format.size())
      {
         CrystalAssert.assertTrue(format.get(i) instanceof TextandFieldLabelInGridFormat);
         TextandFieldLabelInGridFormat labelInGridFormat = (TextandFieldLabelInGridFormat)format.get(i);
         fieldFormat = labelInGridFormat.getFieldLabelOptions();
         totalFormat = labelInGridFormat.getTextOptions();
      }
      group.createFieldObject(fieldFormat);
      group.createTotalObject(totalFormat);
   }


   /**
    * Appends, by passing -1 as the position to insertColumn.
    */
   void addColumn(GridColumn column)
   {
      CrystalAssert.assertTrue(column != null);
      insertColumn(-1, column);
   }

   /**
    * Mirrors insertRow. It creates cells for the visible rows, places the column (appending for -1
    * or an index past the end), renumbers the columns and applies the group format. It does not
    * call layoutGrid.
    */
   void insertColumn(int index, GridColumn column)
   {
      CrystalAssert.assertTrue(column != null);
      if (column.isVisible())   // A visible column
      {
         int rowCount =  rows.size();
         for (int i=0; i < rowCount; i++)
         {
            GridRow row = getRow(i);
            CrystalAssert.assertTrue(row != null);
            if (row.isVisible())  // A visible row
               createCell(row, column, -1, index);
         }
      }
      if ((index != -1) && (index < columns.size()))
         columns.add(index, column);
      else
         columns.add(column);
      updateColumnIndices();
      if ((index != -1) && (index < columns.size()))
         applyGroupFormat(index, column);
      else
         applyGroupFormat(columns.size()-1, column);
  }

   /**
    * Looks up the column by list position, hidden columns included, and hands it to removeColumn.
    */
   void removeColumnAt(int index)
   {
      CrystalAssert.assertTrue(index < columns.size());
      GridColumn column = getColumn(index);
      CrystalAssert.assertTrue(column != null);
      removeColumn(column);
   }

   /**
    * Mirrors removeRow. Each visible row loses its cell for this column, then the column's own
    * cells leave the grid list. Only after that is the column removed, released and laid out, and
    * the rest renumbered.
    */
   protected void removeColumn(GridColumn column)
   {
      CrystalAssert.assertTrue(column != null);

      if (column.isVisible())   // A visible column
      {
         // "column" belongs to the "columns", and these informaton must be removed.
         int rowCount = rows.size();
         for (int i=0; i < rowCount; i++)
         {
            GridRow row = getRow(i);
            CrystalAssert.assertTrue(row != null);
            if (row.isVisible())  // A visible row
               row.removeCell(row.findCellFor(column));
         }
         int cellCount = column.getCellCount();
         for (int i=0; i < cellCount; i++)
         {
            GridCell cell = column.getCell(i);
            CrystalAssert.assertTrue(cell != null);
            cells.remove(cell);
         }
      }
      columns.remove(column);
      column.releaseObjects();
      gridObject.layoutGrid();
      updateColumnIndices();
   }

   /**
    * Appends the cell to both the row and the column.
    */
   protected void addCell(GridCell cell, GridRow row, GridColumn column)
   {
      addCell(cell, row, column, -1, -1);
   }

   /**
    * Gives the new cell the same fields as the cell at the last row and last column, each resized
    * to that cell's field object. This keeps the rule that every cell holds the same fields, which
    * getFieldCount relies on. The cell then joins the grid list. rowIndex positions it in the row
    * and columnIndex in the column; -1 appends. A null row or column is skipped.
    */
   protected void addCell(GridCell cell, GridRow row, GridColumn column, int columnIndex, int rowIndex)
   {
      CrystalAssert.assertTrue(cell != null);
      GridCell lastCell = getLastCell();
      if (lastCell != null)
      {
         int fieldCount = lastCell.getFieldCount();
         for (int i=0; i < fieldCount; i++)
         {
            FieldDefinition field = lastCell.getFieldDefinition(i);
            CrystalAssert.assertTrue(field != null);
            cell.addField(field);
            // resize the new FieldObject based on existing FieldObject
            TwipSize size = lastCell.getFieldObject(i).getSize();
            FieldObject fieldObject = cell.getFieldObject(i);
            fieldObject.setWidth(size.cx);
            fieldObject.setHeight(size.cy);
         }
      }
      // add the cell to the grid
      cells.add(cell);
      // add the cell to the row
      if (row != null)
      {
         if (rowIndex == -1)
            row.addCell(cell);
         else
            row.insertCell(rowIndex, cell);
      }
      // add the cell to the column
      if (column != null)
      {
         if (columnIndex == -1)
            column.addCell(cell);
         else
            column.insertCell(columnIndex, cell);
      }
   }

   /**
    * Null when there are no rows, no columns, or no cell registered for that row and column pair.
    */
   GridCell getLastCell()
   {
      return findCell(getLastRow(), getLastColumn());
   }

   GridRow getLastRow()
   {
      if (rows.size() == 0)
         return null;
      return getRow(rows.size() - 1);
   }

   GridColumn getLastColumn()
   {
      if (columns.size() == 0)
         return null;
      return getColumn(columns.size() - 1);
   }

   /**
    * Asserts the upper bounds, then asks the row for its cell in that column, so the two indices
    * are list positions with hidden entries counted.
    */
   GridCell getCell(int rowIndex, int columnIndex)
   {
      CrystalAssert.assertTrue((rowIndex < rows.size()) &&
                               (columnIndex < columns.size()));
      GridRow row = getRow(rowIndex);
      CrystalAssert.assertTrue(row != null);
      GridColumn column = getColumn(columnIndex);
      CrystalAssert.assertTrue(column != null);
      return row.findCellFor(column);
   }

   /**
    * Linear scan comparing row and column by identity. Returns the first match, or null.
    */
   protected GridCell findCell(GridRow row, GridColumn column)
   {
      int cellCount = cells.size();
      for (int i=0; i < cellCount; i++)
      {
         GridCell cell = (GridCell)cells.get(i);
         if ((cell.getRow() == row) && (cell.getColumn() == column))
            return cell;
      }
      return null;
   }

   /**
    * The row's place in the row list, hidden rows included; -1 when absent.
    */
   int indexOfRow(GridRow row)
   {
      return rows.indexOf(row);
   }

   /**
    * The column's place in the column list, hidden columns included; -1 when absent.
    */
   int indexOfColumn(GridColumn column)
   {
      return columns.indexOf(column);
   }

   /**
    * Counts the visible rows that come before searchRow in the list. With rows [A visible, B
    * hidden, C visible], C is at position 1. The row must itself be visible.
    */
   int getRowPosition(GridRow searchRow)
   {
      CrystalAssert.assertTrue(searchRow.isVisible());
      int position = 0;
      int rowCount = rows.size();
      for (int i=0; i < rowCount; i++)
      {
         GridRow row = getRow(i);
         CrystalAssert.assertTrue(row != null);
         if (row.equals(searchRow))
            break;
         if (row.isVisible())
            position++;
      }
      CrystalAssert.assertTrue(position < rowCount);
      return position;
   }

   /**
    * Counts the visible columns that come before searchColumn, as getRowPosition does for rows.
    */
   int getColumnPosition(GridColumn searchColumn)
   {
      CrystalAssert.assertTrue(searchColumn.isVisible());
      int position = 0;
      int columnCount = columns.size();
      for (int i=0; i < columnCount; i++)
      {
         GridColumn column = getColumn(i);
         CrystalAssert.assertTrue(column != null);
         if (column.equals(searchColumn))
            break;
         if (column.isVisible())
            position++;
      }
      CrystalAssert.assertTrue(position < columnCount);
      return position;
   }

   /**
    * Inverse of getRowPosition: index counts visible rows only. With [A visible, B hidden, C
    * visible], index 1 returns C. Returns null when fewer visible rows exist.
    */
   GridRow getVisibleRow(int index)
   {
      int position = 0;
      int rowCount = rows.size();
      CrystalAssert.assertTrue(index < rowCount);
      for (int i=0; i < rowCount; i++)
      {
         GridRow row = getRow(i);
         CrystalAssert.assertTrue(row != null);
         if (row.isVisible())   // a visible row
         {
            if (position == index)
               return row;
            position++;
         }
      }
      return null;
   }

   /**
    * Inverse of getColumnPosition: index counts visible columns only. Returns null when too few
    * are visible.
    */
   GridColumn getVisibleColumn(int index)
   {
      int position = 0;
      int columnCount = columns.size();
      CrystalAssert.assertTrue(index < columnCount);
      for (int i=0; i < columnCount; i++)
      {
         GridColumn column = getColumn(i);
         CrystalAssert.assertTrue(column != null);
         if (column.isVisible())   // a visible column
         {
            if (position == index)
               return column;
            position++;
         }
      }
      return null;
   }

   /**
    * True when the grid holds a field at the given index.
    */
   boolean hasGroupAt(int index)
   {
      return index >= 0 && index < getFieldCount() && getFieldDefinition(index) != null;
   }

   /**
    * The bound of the field indices: the field count.
    */
   int getIndexLimit()
   {
      return getFieldCount();
   }

   /**
    * The grid row of the outermost row level.
    */
   int getFirstRowIndex()
   {
      return getRowIndexForLevel(0);
   }

   /**
    * The layout must be computed again while a row or a column has no size (invalidateLayout
    * clears their sizes).
    */
   boolean isLayoutDirty()
   {
      for (int i = 0; i < getRowCount(); i++)
         if (getRow(i).getSize().equals(TwipSize.ZERO_SIZE))
            return true;
      for (int i = 0; i < getColumnCount(); i++)
         if (getColumn(i).getSize().equals(TwipSize.ZERO_SIZE))
            return true;
      return false;
   }

   /**
    * A grid without cells.
    */
   boolean isEmpty()
   {
      return getCellCount() == 0;
   }

   /**
    * A grid without rows or without columns has nothing to lay out.
    */
   boolean isEmptyGrid()
   {
      return getRowCount() == 0 || getColumnCount() == 0;
   }

   /**
    * Takes the row that holds the deepest level (level count minus one) and returns that row's
    * offset. At least one level is required.
    */
   int getLastRowDepth()
   {
      int levelCount = getLevelCount();
      CrystalAssert.assertTrue(levelCount > 0);
      int lastRowIndex = getRowIndexForLevel( levelCount < 1 ? 0 : levelCount -1 );
      GridRow row = getRow(lastRowIndex);
      CrystalAssert.assertTrue(row != null);
      return row.getOffset();
   }

   /**
    * Reads the count from the first cell alone, relying on addCell and the field methods to give
    * every cell the same fields. An empty grid reports 0.
    */
   public int getFieldCount()
   {
      if (cells.size() == 0)
         return 0;
      // assume every cell has the same number of fields
      GridCell cell = getCellAt(0);
      CrystalAssert.assertTrue(cell != null);
      return cell.getFieldCount();
   }

   /**
    * Reads from the first cell, so the grid needs at least one cell. The index counts fields
    * within a cell.
    */
   public FieldDefinition getFieldDefinition(int index)
   {
      GridCell cell = getCellAt(0);
      CrystalAssert.assertTrue(cell != null);
      FieldDefinition field = cell.getFieldDefinition(index);
      CrystalAssert.assertTrue(field != null);
      return field;
   }

   /**
    * Every cell is cast to CrossTabCell, so every cell must be one. Each gets the field at the
    * given index with the format options the grid object picks for that cell, and the grid is laid
    * out once at the end.
    */
   void updateCrossTabCells(FieldDefinition field, int index)
   {
      CrystalAssert.assertTrue(field != null);
      int cellCount = cells.size();
      for (int i=0; i < cellCount; i++)
      {
         CrossTabCell cell = (CrossTabCell)getCellAt(i);
         CrystalAssert.assertTrue(cell != null);
         cell.addFieldAt(field, index, gridObject.getObjectFormatOptions(cell));
      }
      gridObject.layoutGrid();
   }

   /**
    * @param field
    */
   void addFieldToCells(FieldDefinition field)
   {
      CrystalAssert.assertTrue(field != null);
      int cellCount = cells.size();
      for (int i=0; i < cellCount; i++)
      {
         GridCell cell = getCellAt(i);
         CrystalAssert.assertTrue(cell != null);
         cell.createField(field, gridObject.getObjectFormatOptions(cell));
      }

   }

   /**
    * A cell with index or fewer fields is left as it is. For example, removing index 2 skips a
    * cell holding two fields.
    */
   protected void removeFieldAt(int index)
   {
      int cellCount = cells.size();
      for (int i=0; i < cellCount; i++)
      {
         GridCell cell = getCellAt(i);
         CrystalAssert.assertTrue(cell != null);
         if (cell.getFieldCount() > index)
            cell.removeFieldAt(index);
      }
      gridObject.layoutGrid();
   }

   /**
    * Asks every cell to drop the given field object, then lays out the grid once.
    */
   protected void removeFieldObject(FieldObject fieldObject)
   {
      int cellCount = cells.size();
      for (int i=0; i < cellCount; i++)
      {
         GridCell cell = getCellAt(i);
         CrystalAssert.assertTrue(cell != null);
         cell.removeFieldObject(fieldObject);
      }
      gridObject.layoutGrid();
   }

   /**
    * Matches on the field object alone. It scans cells until one contains the object, takes the
    * last matching slot in that cell, and stops. It returns -1 when no cell holds it.
    */
   int findFieldIndex(FieldDefinition field, FieldObject fieldObject)
   {
      int fieldIndex = -1;
      int cellCount = cells.size();
      for (int i=0; i < cellCount && fieldIndex == -1; i++)
      {
         GridCell cell = getCellAt(i);
         CrystalAssert.assertTrue(cell != null);
         int fieldCount = cell.getFieldCount();
         for (int j=0; j < fieldCount; j++)
         {
            if (fieldObject.equals(cell.getFieldObject(j)))
               fieldIndex = j;
         }
      }
      return fieldIndex;
   }

   /**
    * Uses the slot found by findFieldIndex in every cell, so the same field index must hold a
    * field object in each cell.
    */
   void updateFieldObject(FieldDefinition field, FieldObject fieldObject)
   {
      int fieldIndex = findFieldIndex(field, fieldObject);
      int cellCount = cells.size();
      for (int i=0; i < cellCount; i++)
      {
         GridCell cell = getCellAt(i);
         CrystalAssert.assertTrue(cell != null);
         FieldObject object = cell.getFieldObject(fieldIndex);
         CrystalAssert.assertTrue(object != null);
         object.setFieldDefinition(field);
      }
   }

   void setRowName(int index, String name)
   {
      CrystalAssert.assertTrue(index < rows.size());
      GridRow row = getRow(index);
      CrystalAssert.assertTrue(row != null);
      row.setName(name);
   }

   String getRowName(int index)
   {
      CrystalAssert.assertTrue(index < rows.size());
      GridRow row = getRow(index);
      CrystalAssert.assertTrue(row != null);
      return row.getName();
   }

   void setColumnName(int index, String name)
   {
      CrystalAssert.assertTrue(index < columns.size());
      GridColumn column = getColumn(index);
      CrystalAssert.assertTrue(column != null);
      column.setName(name);
   }

   String getColumnName(int index)
   {
      CrystalAssert.assertTrue(index < columns.size());
      GridColumn column = getColumn(index);
      CrystalAssert.assertTrue(column != null);
      return column.getName();
   }

   /**
    * Returns null when no row or column group carries that name.
    */
   ValueType getValueType(String name)
   {
      FieldDefinition field = findFieldDefinition(name);
      return (field == null ? null : field.getValueType());
   }

   /**
    * Prefers the group condition's own field and falls back to its sort field when the condition
    * has none.
    */
   private FieldDefinition findFieldDefinition(String name)
   {
      GridGroup group = findGroup(name);
      if (group == null)
         return null;
      else if (group.getCondition().hasConditionField())
         return group.getCondition().getFieldDefinition();
      else
         return group.getCondition().getSortFieldDefinition();
   }

   /**
    * Case-insensitive search by name. Rows are tried before columns, and the first match wins, so
    * a row shadows a column of the same name.
    */
   public GridGroup findGroup(String name)
   {
      GridGroup result = null;
      GridGroup group = null;

      int rowCount = countRows();
      for (int i=0; i < rowCount; i++)
      {
         group = fetchRow(i);
         CrystalAssert.assertTrue(group != null);
         if (group.getName().equalsIgnoreCase(name))
         {
            result = group;
            break;
         }
      }
      if (result == null)
      {
         int columnCount = countColumns();
         for (int i=0; i < columnCount; i++)
         {
            group = fetchColumn(i);
            CrystalAssert.assertTrue(group != null);
            if (group.getName().equalsIgnoreCase(name))
            {
               result = group;
               break;
            }
         }
      }
      return result;

   }

   /**
    * Exposes the private name lookup within the package.
    */
   FieldDefinition findFieldDefinitionByName(String name)
   {
      return findFieldDefinition(name);
   }

   /**
    * Starts from the row level count and adds one for a requested extra row that the subclass
    * reports. It adds one more for a total row on a cross-tab-like grid when that row is not
    * suppressed. For example, 2 levels with both extras gives 4.
    */
   public int getRowCountWithExtras(boolean includeExtraRow)
   {
      int rowCount = getRowLevelCount();

      if (includeExtraRow && hasExtraRow())
         rowCount++;
      if (getGridObject().isCrossTabLike() && getGridObject().hasTotalRow() &&
          !getGridObject().isTotalRowSuppressed())
         rowCount++;

      return rowCount;
   }

   /**
    * Column counterpart of getRowCountWithExtras, but the total column is read from the style
    * rather than from the grid object.
    */
   public int getColumnCountWithExtras(boolean includeExtraColumn)
   {
      int columnCount = getColumnLevelCount();
      if (includeExtraColumn && hasExtraColumn())
         columnCount++;
      if (getGridObject().isCrossTabLike() &&
          getStyle().hasTotalColumn() &&
          !getStyle().isTotalColumnSuppressed())
         columnCount++;

      return columnCount;
   }

   /**
    * In case of cross tab everything has to be printed at the same time and
    * hence each line is treated as last line.
    */
   boolean isLastRow(int index)
   {
      if (gridObject.isCrossTabLike())
         return true;
      // A row is last when its level is the deepest one. With 3 levels, a row at level 2 is last
      // and a row at level 1 is not.
      int levelCount = getLevelCount();
      CrystalAssert.assertTrue(levelCount>0);
      int levelOfRow = getLevelOfRow(index);
      return ((levelCount-1) == levelOfRow);
   }

   /**
    * Position of the first row whose condition field equals aField, or -1. Rows and conditions
    * that are null are skipped.
    */
   int findRowIndex(FieldDefinition aField)
   {
      int rowCount = countRows();
      for(int i=0; i<rowCount; i++)
      {
         if((fetchRow(i)!=null) && (fetchRow(i).getCondition()!=null) && (aField.equals(fetchRow(i).getCondition().getFieldDefinition())))
            return i;
      }
      return -1;
   }

   /**
    * Position of the first column whose condition field equals aField, or -1.
    */
   int findColumnIndex(FieldDefinition aField)
   {
      int columnCount = countColumns();
      for(int i=0; i<columnCount; i++)
      {
         if((fetchColumn(i)!=null) && (fetchColumn(i).getCondition()!=null) && (aField.equals(fetchColumn(i).getCondition().getFieldDefinition())))
            return i;
      }
      return -1;
   }


     /**
      * Swaps the two axes. Each row is mapped to a column by getColumnForRow and each old column
      * to a row by getRowForColumn, so the new column list follows the old row order. Cells are
      * then reordered so that the first crossTabColumnCount × crossTabRowCount positions follow
      * the new orientation. Indices are renumbered and the grid is laid out.
      */
     protected void transpose()
     {
         // transpose columns/rows
         List oldColumns = this.columns;

         this.columns = new ArrayList();
         for (int i = 0; i < rows.size(); i++) {
             GridColumn column = this.getColumnForRow(this.getRow(i));
             CrystalAssert.assertTrue(column != null);
             this.columns.add(column);
         }

         // Safe to clear here because the old rows were already turned into columns.
         rows.clear();
         for (int i = 0; i < oldColumns.size(); i++) {
             CrystalAssert.assertTrue(oldColumns.get(i) instanceof GridColumn);
             GridRow row = this.getRowForColumn((GridColumn) oldColumns.get(i));
             CrystalAssert.assertTrue(row != null);
             rows.add(row);
         }

         // reassign the cells so that they still map spatially into their rows/columns
         // just as they did before.
         int crossTabColumnCount = getCrossTabColumnCount();
         int crossTabRowCount = getCrossTabRowCount();
         // The copy is needed because the loop writes back into cells; reading from the live list
         // would pick up cells that were already moved.
         List crossTabCells = new ArrayList(cells);
         for (int i = 0; i < crossTabColumnCount; i++)
         {
             for (int j = 0; j < crossTabRowCount; j++) {
                 // With 3 columns and 2 rows, the cell at old position j*3+i moves to i*2+j. For
                 // example, old position 1 (i=1, j=0) becomes new position 2.
                 cells.set(i * crossTabRowCount + j,
                              crossTabCells.get(j * crossTabColumnCount + i));
             }
         }

         updateRowIndices();
         updateColumnIndices();

         gridObject.layoutGrid();
     }

   //  We can simply search the rows and column lists to see if any named items exists.
   boolean hasNamedItems()
   {
      int rowCount = countRows();
      for (int i = 0; i < rowCount; i++)
      {
         GridRow row = fetchRow(i);
         if (row.isNamed() == true)
         {
            return true;
         }
      }

      int columnCount = countColumns();
      for (int i = 0; i < columnCount; i++)
      {
         GridColumn column = fetchColumn(i);
         if (column.isNamed() == true)
         {
            return true;
         }
      }

      return false;
   }


 /**
  * Searches the row objects first, then the column objects, then the field objects in each cell,
  * and returns the first object matching the formula field and name. It returns null when nothing
  * matches.
  */
 ReportObject findReportObject(FormatFormulaFieldDefinition formulaField, String anObjectName)
 {
   ReportObject resultObject  = null;

   //check all rows
    for(int i = 0; i < getRowCount(); i++)
    {
      GridRow row = getRow(i);
      resultObject = row.findObjectByFormula(formulaField, anObjectName);
      if(resultObject != null)
          return resultObject;
   }

   //check all columns
   for(int i = 0; i < getColumnCount(); i++)
   {
     GridColumn column = getColumn(i);
     resultObject = column.findObjectByFormula(formulaField, anObjectName);
     if(resultObject != null)
         return resultObject;
  }

   //check all grid cells
    for(int i = 0; i < getCellCount(); i++)
    {
      GridCell gridCell = getCellAt(i);
      resultObject = gridCell.findFieldObject(formulaField, anObjectName);
      if(resultObject != null)
       return resultObject;
    }

   return null;
 }

}
