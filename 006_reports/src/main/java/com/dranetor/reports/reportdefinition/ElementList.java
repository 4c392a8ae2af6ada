/*
 * Holds a report grid's rows, columns and cells in three lists and keeps them consistent with each
 * other. Inserting a visible row or column creates, through the subclass's createCell, one cell
 * for each visible element on the other axis. Removing one detaches its cells from the crossing
 * elements and from the flat cell list. Each insert or remove renumbers indexes and asks the grid
 * to lay out cells, and inserts also initialise frame and total formats by position. registerCell
 * makes new cells copy the field formats and object positions of the last cell. Subclasses supply
 * the geometry queries, and grid must be set before most mutating calls because they call into it.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.TwipSize;
import com.dranetor.reports.common.diagnostics.Assertions;
import com.dranetor.reports.common.value.ValueType;

import java.util.ArrayList;
import java.util.List;

public abstract class ElementList
{
	/**
	 * Row and column indexes are stored as short; the refresh methods assert these caps so the
	 * counts stay within short range.
	 */
	public static final int MAX_ROW_ELEMENTS = 255;
	public static final int MAX_COLUMN_ELEMENTS = 255;
	
	protected ReportGridBase grid = null;
	/**
	 * Raw lists; getters cast entries to CompositeReportObject, ReportArea and ReportObjectBase
	 * respectively.
	 */
	protected List rowElements = new ArrayList();
	protected List columnElements = new ArrayList();
	/**
	 * Flat list of every cell; rebuildGrid treats it as a row-major matrix when transposing.
	 */
	protected List cellElements = new ArrayList();
	
	// Publics
  ReportGridBase getGrid() { return grid; }
	void setGrid(ReportGridBase value) { grid = value; }
	
	// Fields
	FieldCollection getFieldCollection() { return grid == null ? null : grid.getFields(); }
	List getRowElements() { return rowElements; }
	List getColumnElements() { return columnElements; }
	List getCellElements() { return cellElements; }		
	public int getRowElementCount() { return rowElements.size(); }
	public int getColumnElementCount() { return columnElements.size(); }
	public int getCellElementCount() { return cellElements.size(); }
	/**
	 * Bounds and type are checked only by assertion; a negative index reaches List.get, which
	 * throws IndexOutOfBoundsException.
	 */
	public CompositeReportObject getRowElement(int index) { Assertions.check(index < rowElements.size()); Assertions.check(rowElements.get(index) instanceof CompositeReportObject); return (CompositeReportObject)rowElements.get(index); }
	public ReportArea getColumnElement(int index) { Assertions.check(index < columnElements.size()); Assertions.check(columnElements.get(index) instanceof ReportArea); return (ReportArea)columnElements.get(index); }
	public ReportObjectBase getCellElement(int index) { Assertions.check(index < cellElements.size()); Assertions.check(cellElements.get(index) instanceof ReportObjectBase); return (ReportObjectBase)cellElements.get(index); }	
	boolean hasExtraRow() { return false; } // otherwise derived class may override
	boolean hasExtraColumn() { return false; } // otherwise derived class may override
	protected int getBaseRowOffset() { return 0; }
	protected int getRowCount() { return getRowElementCount(); }
	protected int getColumnCount() { return getColumnElementCount(); }
	public CompositeReportObject getRowAt(int index) { return getRowElement(index); }
	public ReportArea getColumnAt(int index) { return getColumnElement(index); }

	// Methods overriden in sub-classes
	protected abstract int getGridColumns();
  protected abstract int getGridRows();
  public abstract ObjectFormatInfo getFormatInfo();
  protected abstract int getFirstRowIndex();
  protected abstract int getCellCount();
  protected abstract int getRowIndexAt(int index);
  protected abstract int getColumnIndexAt(int index);
  protected abstract int getRowStartIndex();
  protected abstract int getSpanAt(int index);
  protected abstract int getStartAt(int index); 
  protected abstract int getLastIndex();
  protected abstract int getWidthAt(int index);
  protected abstract int getHeightAt(int index);
  protected abstract CompositeReportObject getRowFor(ReportArea column);
  protected abstract ReportArea getColumnFor(CompositeReportObject row);
  /**
   * Indexes of -1 make registerCell append the new cell to both its row and its column.
   */
  protected ReportObjectBase addCell(CompositeReportObject row, ReportArea column) {return createCell(row, column, -1, -1); }
  protected abstract ReportObjectBase createCell(CompositeReportObject row, ReportArea column, int rowIdx, int columnIdx);
  
  // Methods
	void refreshRowIndexes()
	{
		Assertions.check(rowElements.size() <= MAX_ROW_ELEMENTS);
		short rowCount = (short)getRowCount();
		for(short index=0; index<rowCount; ++index)
		{
			CompositeReportObject row = getRowAt(index);
			Assertions.assertThat(row != null);
			row.setIndex((short)index);
			row.refresh();
		}
	}

	void refreshColumnIndexes()
	{
		Assertions.check(columnElements.size() <= MAX_COLUMN_ELEMENTS);
		short columnCount = (short)getColumnCount();
		for(short index=0; index<columnCount; ++index)
		{
			ReportArea column = getColumnAt(index);
			Assertions.check(column != null);
			column.setIndex((short)index);
			column.refresh();
		}
	}
	
	void addRow(CompositeReportObject row) 
	{ 
    Assertions.assertThat(row != null); 
		insertRow(-1, row);
	}
	
	/**
	 * Cells are created before the row enters rowElements, passing the requested index so
	 * registerCell can place each cell within its column. An index of -1, or one past the end,
	 * appends the row. Hidden rows get no cells here.
	 */
	void insertRow(int index, CompositeReportObject row)
	{
    Assertions.assertThat(row != null);		
		if (row.isVisible())
		{
			int columnCount = columnElements.size();
			for(int nI=0; nI<columnCount; ++nI)
			{
				ReportArea column = getColumnElement(nI);
				Assertions.check(column!= null);
				if (column.isVisible())
				{
					createCell(row, column, index, -1);
				}
			}
		}
		if (index == -1 || index >= rowElements.size())
			rowElements.add(row);
		else
			rowElements.add(index, row);
		refreshRowIndexes();
		// Format is chosen from the requested index, or from the last position when appending. For
		// example, an index of 5 on a three-row list appends the row but formats it with case 2.
		if (index != -1)
		{
			applyFormat(index, (ReportObject)row);
		}
		else
		{
			applyFormat(rowElements.size() - 1, (ReportObject)row);
		}
		grid.layoutCells();
	}
	
	void removeRow(int index)
	{
		Assertions.check(index < rowElements.size());
		CompositeReportObject row = getRowElement(index);
		Assertions.assertThat(row != null);
		removeRowElement(row);
	}

	/**
	 * For a visible row, this first removes its cell from every visible column, then drops the
	 * row's own cells from cellElements. Hidden rows own none, since insertRow creates no cells
	 * for them. Layout runs before renumbering here, unlike on insert.
	 */
	protected void removeRowElement(CompositeReportObject row)
	{
		Assertions.assertThat(row != null);
		if (row.isVisible())
		{
			int columnCount = columnElements.size();
			for(int nI=0; nI<columnCount; ++nI)
			{
				ReportArea column = getColumnElement(nI);
				Assertions.check(column != null);
				if (column.isVisible())
				{
					column.removeCell(column.getCellFor(row));
				}
			}
			int cellCount = row.countCells();
			for(int nI=0; nI<cellCount; ++nI)
			{
				ReportObjectBase cell = row.cellAt(nI);
				Assertions.check(cell != null);
				cellElements.remove(cell);				
			}
		}
		rowElements.remove(row);
		grid.layoutCells();
		refreshRowIndexes();
	}

	/**
	 * Positions 0 and 1 use their own format case, and every position from 2 up shares case 2; for
	 * example, index 7 gives offset 2. The pair's second member becomes the frame format and its
	 * first the total format. When the format info has no case at that offset, both are
	 * initialised with null.
	 */
	void applyFormat(int index, ReportObject obj)
	{	
		FormatHolder frameFormat = null;
		FormatHolder totalFormat = null;
		int offset = index;
		if (index > 2)
		{
			offset = 2;
		}
		List list = this.getFormatInfo().getCases();
		if (offset < list.size())
		{
			Assertions.check(list.get(offset) instanceof FieldPairState);
			FieldPairState fieldPairState = (FieldPairState)list.get(offset);
			frameFormat = fieldPairState.getSecond();
			totalFormat = fieldPairState.getFirst();
		}
		obj.initFrame(frameFormat);
		obj.initTotal(totalFormat);
	}
	
	void addColumn(ReportArea column)
	{
		Assertions.check(column != null);
		insertColumn(-1, column);
	}
	
	/**
	 * Mirrors insertRow with the axes swapped; the column index passed to createCell lets
	 * registerCell position each cell within its row.
	 */
	void insertColumn(int index, ReportArea column)
	{
		Assertions.check(column != null);
		if (column.isVisible())
		{
			int rowCount = rowElements.size();
			for(int nI=0; nI<rowCount; ++nI)
			{
				CompositeReportObject row = getRowElement(nI);
				Assertions.assertThat(row != null);
				if (row.isVisible())
				{
					createCell(row, column, -1, index);
				}
			}
		}
		if (index == -1 || index >= columnElements.size())
			columnElements.add(column);
		else
			columnElements.add(index, column);
			
		refreshColumnIndexes();
		if (index != -1)
		{
			applyFormat(index, (ReportObject)column);
		}
		else
		{
			applyFormat(columnElements.size() - 1, (ReportObject)column);
		}
		grid.layoutCells();
	}
	
	void removeColumn(int index)
	{
		Assertions.check(index < columnElements.size());
		ReportArea column = getColumnElement(index);
		Assertions.check(column != null);
		removeColumnElement(column);
	}
	
  /**
   * Mirrors removeRowElement with the axes swapped: detach from visible rows, drop from
   * cellElements, remove, lay out, renumber.
   */
  protected void removeColumnElement(ReportArea column)
	{
		Assertions.check(column != null);
		if (column.isVisible())
		{
			int rowCount = rowElements.size();
			for(int nI=0; nI<rowCount; ++nI)
			{
				CompositeReportObject row = getRowElement(nI);
				Assertions.assertThat(row != null);
				if (row.isVisible())
				{
					row.removeCell(row.getCellFor(column));
				}
			}
			int cellCount = column.countCells();
			for(int nI=0; nI<cellCount; ++nI)
			{
				ReportObjectBase cell = column.cellAt(nI);
				Assertions.check(cell != null);
				cellElements.remove(cell);
			}
		}
		columnElements.remove(column);
		grid.layoutCells();
		refreshColumnIndexes();
	}

	protected void registerCell(ReportObjectBase newCell, CompositeReportObject row, ReportArea column) {registerCell(newCell, row, column, -1, -1); }
	
	/**
	 * Each object of the last cell (last row by last column) has its field format applied to the
	 * new cell. The new cell's object at the same position then takes the old one's x and y. This
	 * lets fresh cells match the existing layout. The cell is then stored in cellElements and
	 * linked into its row and column.
	 */
	protected void registerCell(ReportObjectBase newCell, CompositeReportObject row, ReportArea column, int rowIndex, int colIndex)
	{
		Assertions.check(newCell != null);
		
    // This is null when either list is empty, or when the last row and column have no cell
    // together (for example, when one of them is hidden).
    ReportObjectBase lastCell = getLastCell();
		if (lastCell != null)
		{
			int elementCount = lastCell.getObjectCount();
			for(int nI=0; nI<elementCount; ++nI)
			{
				FieldDefinition2 fieldDef = lastCell.getFormatAt(nI);
				Assertions.check(fieldDef != null);
				newCell.format(fieldDef);
				TwipSize pos = lastCell.getObjectAt(nI).getPosition();
				FieldInsertFactory element = newCell.getObjectAt(nI);
				element.setPositionX(pos.x);
				element.setPositionY(pos.y);				
			}
		}
		cellElements.add(newCell); 
		// a row orders its cells by column position, a column by row position
		if (row != null)
			if (colIndex == -1)
				row.addCell(newCell);
			else
				row.insertCell(colIndex, newCell);						
		if (column != null)
			if (rowIndex == -1)
				column.addCell(newCell);
			else
				column.insertCell(rowIndex, newCell);
	}

	ReportObjectBase getLastCell() { return findCell(getLastRow(), getLastColumn()); }
	CompositeReportObject getLastRow() { return rowElements.size() == 0 ? null : getRowElement(rowElements.size()-1); }
	ReportArea getLastColumn() { return columnElements.size() == 0 ? null : getColumnElement(columnElements.size()-1); }

	ReportObjectBase getCell(int rowIndex, int columnIndex)
	{ 
		Assertions.check(rowIndex < rowElements.size() && columnIndex < columnElements.size());
		CompositeReportObject row = getRowElement(rowIndex);
		Assertions.assertThat(row != null);
		ReportArea column = getColumnElement(columnIndex);
		Assertions.check(column != null);
		return row.getCellFor(column);
	}
	
	/**
	 * Linear scan by identity of row and column, so the cost grows with the total cell count.
	 */
	protected ReportObjectBase findCell(CompositeReportObject row, ReportArea column)
	{
		for(int nI=0; nI<cellElements.size(); ++nI)
		{
			ReportObjectBase aCell = (ReportObjectBase)cellElements.get(nI);
			if (aCell.getRow() == row && aCell.getColumn() == column)
				return aCell;
		}
		return null;
	}

	/**
	 * Counts the visible rows before the given one, giving its position among visible rows only.
	 * For example, with rows A, B hidden and C, C yields 1. The row itself must be visible.
	 */
	int getRowIndexOf(CompositeReportObject row)
	{
		Assertions.assertThat(row.isVisible());
		int index = 0, rowCount = rowElements.size();
		for(int nI=0; nI<rowCount; ++nI)
		{	
			CompositeReportObject aRow = getRowElement(nI);
			Assertions.assertThat(aRow != null);
			if (aRow.equals(row))
				break;
			else if (aRow.isVisible())
				++index;
		}
		Assertions.check(index < rowCount);
		return index;
	}

	int getColumnIndexOf(ReportArea column)
	{
		Assertions.check(column.isVisible());
		int index = 0, columnCount = columnElements.size();
		for(int nI=0; nI<columnCount; ++nI)
		{	
			ReportArea aColumn = getColumnElement(nI);
			Assertions.check(aColumn != null);
			if (aColumn.equals(column))
				break;
			else if (aColumn.isVisible())
				++index;
		}
		Assertions.check(index < columnCount);
		return index;
	}

	/**
	 * Inverse of getRowIndexOf: with rows A, B hidden and C, index 1 returns C. It returns null
	 * when there are fewer visible rows than index+1. The assertion compares against the total row
	 * count, not the visible count.
	 */
	CompositeReportObject getRowByVisibleIndex(int index)
	{
		int rowCount = rowElements.size(), visibleIndex = 0;
		Assertions.check(index < rowCount);
		for(int nI=0; nI<rowCount; ++nI)
		{	
			CompositeReportObject row = getRowElement(nI);
			Assertions.assertThat(row != null);
			if (row.isVisible())
			{
				if (visibleIndex == index)
					return row;
				++visibleIndex;
			}
		}
		return null;
	}

	ReportArea getColumnByVisibleIndex(int index)
	{
		int columnCount = columnElements.size(), visibleIndex = 0;
		Assertions.check(index < columnCount);
		for(int nI=0; nI<columnCount; ++nI)
		{	
			ReportArea column = getColumnElement(nI);
			Assertions.check(column != null);
			if (column.isVisible())
			{
				if (visibleIndex == index)
					return column;
				++visibleIndex;
			}
		}
		return null;
	}

	/**
	 * Reads the end index of the row found by getRowIndexAt(rowStartIndex - 1); the subclass must
	 * report a positive row start index.
	 */
	int getRowEndIndex()
	{
		int rowStartIndex = getRowStartIndex();
	
		Assertions.check(rowStartIndex > 0);
		CompositeReportObject lastRow = getRowElement(getRowIndexAt(rowStartIndex < 1 ? 0 : rowStartIndex - 1));
		Assertions.assertThat(lastRow != null);
		return lastRow.getEndIndex();
	}

	/**
	 * Returns 0 for an empty grid; otherwise returns the object count of the first cell.
	 */
	int getFirstCellSize()
	{
		if (cellElements.size() == 0)
			return 0; 
		ReportObjectBase cell = getCellElement(0);
		Assertions.check(cell != null);
		return cell.getObjectCount();
	}
	/**
	 * Requires at least one cell; uses cell 0 as the source of the format at that position.
	 */
	FieldDefinition2 getFirstCellFormat(int index)
	{
		ReportObjectBase cell = getCellElement(0);	
		Assertions.check(cell != null);
		FieldDefinition2 field = cell.getFormatAt(index);
		Assertions.check(field != null);
		return field;
	}

    /**
     * Inserts the field at the same position in every cell, giving each cell its range from the
     * grid, then lays out once after the loop.
     */
    void setFieldAt(FieldDefinition2 field, int index)
	{
		Assertions.check(field != null);
		int cellCount = cellElements.size();
		for(int nI=0; nI<cellCount; ++nI)
		{
			ElementContainer cell = (ElementContainer)getCellElement(nI); 
			Assertions.check(cell != null);
			cell.insertField(field, index, grid.findCellRange(cell));
		}
		grid.layoutCells();
	}

	/**
	 * Applies the field to every cell using each cell's grid range; unlike setFieldAt, this
	 * triggers no layout.
	 */
	void updateField(FieldDefinition2 field)
	{
		Assertions.check(field != null);
		int cellCount = cellElements.size();
		for(int nI=0; nI<cellCount; ++nI)
		{
			ReportObjectBase cell = getCellElement(nI);
			Assertions.check(cell != null);
			cell.applyField(field, grid.findCellRange(cell));
		}
	}
	
	/**
	 * Calls removeAt(count) once for each cell holding more than count objects. For example, count
	 * 2 with a four-object cell leaves three objects after one call.
	 */
	protected void clampCellWidths(int count)
	{
		int cellCount = cellElements.size();
		for(int nI=0; nI<cellCount; ++nI)
		{
			ReportObjectBase cell = getCellElement(nI);
			Assertions.check(cell != null);
			if (cell.getObjectCount() > count)
				cell.removeAt(count);
		}
		grid.layoutCells();
	}
	
	/**
	 * The same element object is handed to every cell, followed by a single layout.
	 */
	protected void addElement(FieldInsertFactory element)
	{
		int cellCount = cellElements.size();
		for(int nI=0; nI<cellCount; ++nI)
		{
			ReportObjectBase cell = getCellElement(nI);
			Assertions.check(cell != null);
			cell.addObject(element);
		}
		grid.layoutCells();
	}

	/**
	 * Cells are scanned until one holds the element, and within that cell the last matching
	 * position wins. Every cell's object at that position then gets the field definition, so the
	 * element's column of objects is linked in all cells at once.
	 */
	void linkField(FieldDefinition2 field, FieldInsertFactory element)
	{
		int index = -1, cellCount = cellElements.size();
		for(int nI=0; nI<cellCount; ++nI)
		{
			ReportObjectBase cell = getCellElement(nI);
			Assertions.check(cell != null);
			int itemCount = cell.getObjectCount();
			for(int nJ=0; nJ<itemCount; ++nJ)
			{
				if (element.equals(cell.getObjectAt(nJ)))
					index = nJ;
			}
			if (index != -1)
			{
				break;
			}
		}
		int fieldIndex = index;
		cellCount = cellElements.size();	
		for(int nI=0; nI<cellCount; ++nI)
		{
			ReportObjectBase cell = getCellElement(nI);
			Assertions.check(cell != null);
			FieldInsertFactory fieldElement = cell.getObjectAt(fieldIndex);
			Assertions.check(fieldElement != null);
			fieldElement.setFieldDefinition(field);
		}
	}

	void setRowText(int index, String text)
	{
		Assertions.check(index < rowElements.size());
		CompositeReportObject row = getRowElement(index);
		Assertions.assertThat(row != null);
		row.setText(text);
	}

	String getRowText(int index)
	{
		Assertions.check(index < rowElements.size());
		CompositeReportObject row = getRowElement(index);
		Assertions.assertThat(row != null);
		return row.getText();
	}
	
	void setColumnText(int index, String text)
	{
		Assertions.check(index < columnElements.size());
		ReportArea column = getColumnElement(index);
		Assertions.check(column != null);
		column.setText(text);
	}

	String getColumnText(int index)
	{
		Assertions.check(index < columnElements.size());
		ReportArea column = getColumnElement(index);
		Assertions.check(column != null);
		return column.getText();
	}

	/**
	 * Resolves a field by the header text of a row or column; null when no header matches.
	 */
	ValueType getValueType(String name)
	{
		FieldDefinition2 field = findField(name);
		return field == null ? null : field.getDefaultFormat();
	}

	/**
	 * Rows are searched before columns, case-insensitively, and the first match wins, so a row
	 * shadows a column with the same text. The matched element's primary field is preferred, with
	 * the secondary field as the fallback.
	 */
	private FieldDefinition2 findField(String name)
	{
		boolean found = false;
		ReportObject element = null;
		int rowCount = getRowCount();
		for(int nI=0; nI<rowCount; ++nI)
		{
			element = getRowAt(nI);
			Assertions.check(element != null);
			if (element.getText().equalsIgnoreCase(name))
			{
				found = true;
				break;
			}
		}		
		if (!found)
		{
			int columnCount = getColumnCount();
			for(int nI=0; nI<columnCount; ++nI)
			{
				element = getColumnAt(nI);
				Assertions.check(element != null);
				if (element.getText().equalsIgnoreCase(name))
				{
					found = true;
					break;
				}
			}
		}
		if (!found)
			return null;
		if (element.getFieldInfo().hasPrimaryField())
			return element.getFieldInfo().getPrimaryField();
		else
			return element.getFieldInfo().getSecondaryField();
	}

	FieldDefinition2 getField(String name)
	{
		FieldDefinition2 field = findField(name);
		return field;
	}

	/**
	 * Starts from the subclass cell count, adds one for the extra row when requested and present,
	 * and adds one more for a crosstab that is always visible and not clipped. For example, 4 + 1
	 * + 1 gives 6.
	 */
	public int getTotalRows(boolean includeExtra)
	{
		int totalRows = getCellCount();
	
		if (includeExtra && hasExtraRow())
			++totalRows;
		if (grid.isCrossTab() && grid.isAlwaysVisible() && !grid.isClipped())
			++totalRows;
	
		return totalRows;
	}

	/**
	 * Starts from getFirstRowIndex, adds one for an extra column when requested and present, and
	 * adds one more for a crosstab whose format can grow and is not marked never-set.
	 */
	public int getTotalColumns(boolean includeExtra)
	{
		int totalColumns = getFirstRowIndex();
		if (includeExtra && hasExtraColumn())
			++totalColumns;
		if (grid.isCrossTab() && getFormatInfo().isCanGrow() && !getFormatInfo().isNeverSet())
			++totalColumns;
		return totalColumns;
	}

	/**
	 * A crosstab grid always answers true; otherwise the width at index must equal rowStartIndex -
	 * 1.
	 */
	boolean isLastIndexAt(int index) 
	{
		if (grid.isCrossTab())
			return true;
		int rowStartIndex = getRowStartIndex();
		Assertions.check(rowStartIndex > 0);
		return  (rowStartIndex - 1 ==  getWidthAt(index));
	}

	/**
	 * Compares the field with each row's primary field via equals, skipping null rows or null
	 * field info; returns -1 when nothing matches.
	 */
	int indexOfRowField(FieldDefinition2 field)
	{
		int nI, rowCount = getRowCount();
		for(nI=0; nI<rowCount; ++nI)
		{
			if (getRowAt(nI) != null && getRowAt(nI).getFieldInfo() != null 
				&& field.equals(getRowAt(nI).getFieldInfo().getPrimaryField()))
				return(nI);
		}
		return(-1);
	}

	int indexOfColumnField(FieldDefinition2 field)
	{
		int nI, columnCount = getColumnCount();
		for(nI=0; nI<columnCount; ++nI)
		{
			if (getColumnAt(nI) != null && getColumnAt(nI).getFieldInfo() != null 
				&& field.equals(getColumnAt(nI).getFieldInfo().getPrimaryField()))
				return(nI);
		}
		return(-1);
	}

	/**
	 * Transposes the grid: each old row is mapped through getColumnFor to become a column, each
	 * old column through getRowFor to become a row, and then cells are reshuffled. Width and
	 * height are read after the swap. For example, with width 3 and height 2, old slot 3*1+2 = 5
	 * moves to new slot 2*2+1 = 5, and old slot 1 moves to new slot 2.
	 */
	protected void rebuildGrid()
	{
		List oldColumnElements = columnElements;
		columnElements = new ArrayList();
		int rowCount = rowElements.size();
		for (int nI=0; nI<rowCount; ++nI)
		{	
			ReportArea column = getColumnFor(getRowElement(nI));
			Assertions.check (column != null);
			columnElements.add(column);
		}

		// rowElements can be cleared only now, because the new columns were built from it;
		// oldColumnElements still holds the previous columns.
		rowElements.clear();
		rowCount = oldColumnElements.size();
		for (int nI=0; nI<rowCount; ++nI)
		{	
			Assertions.check (oldColumnElements.get(nI) instanceof ReportArea);
			CompositeReportObject row = getRowFor((ReportArea)oldColumnElements.get(nI));
			Assertions.assertThat (row != null);
			rowElements.add(row);
		}

		int width = getGridColumns();
		int height = getGridRows();
		// A snapshot is required because set() overwrites cellElements in place while old
		// positions are still being read.
		List oldCellElements = new ArrayList(cellElements);
		for (int nI=0; nI<width; ++nI )
			for (int nJ=0; nJ<height; ++nJ)
				cellElements.set(height*nI + nJ, oldCellElements.get(width*nJ + nI)); 
		refreshRowIndexes();
		refreshColumnIndexes();
		grid.layoutCells();
	}

	/**
	 * Returns true as soon as any row, then any column, reports itself as custom.
	 */
	boolean hasAnyCustomElement()
	{
    int rowCount = getRowCount();
		for(int nI=0; nI<rowCount; ++nI)
		{
      if (getRowAt(nI).isCustom())
      {
        return(true); 
      }
		}
    int columnCount = getColumnCount();
		for(int nI=0; nI<columnCount; ++nI)
		{
      if (getColumnAt(nI).isCustom())
      {
        return true;
      }
		}
    return false;
	}	
}
