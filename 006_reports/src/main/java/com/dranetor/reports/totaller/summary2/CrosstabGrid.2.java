package com.dranetor.reports.totaller.summary2;

import com.dranetor.reports.common.diagnostics.Assertions;
import com.dranetor.reports.common.sort.SortInfo;
import com.dranetor.reports.common.value.FormulaValueHolder;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.common.value.NumericValue;
import com.dranetor.reports.reportdefinition.Comparator2;
import com.dranetor.reports.reportdefinition.CrossTabObject;
import com.dranetor.reports.reportdefinition.FieldCollection;
import com.dranetor.reports.reportdefinition.FieldDefinition2;
import com.dranetor.reports.reportdefinition.FormatSettings;
import com.dranetor.reports.reportdefinition.GridFormatData;
import com.dranetor.reports.reportdefinition.GridLabel;
import com.dranetor.reports.reportdefinition.GroupSettings;
import com.dranetor.reports.reportdefinition.ReportGridBase;
import com.dranetor.reports.reportdefinition.ReportObject;
import com.dranetor.reports.reportdefinition.SortOrder;
import com.dranetor.reports.reportdefinition.SummaryField;
import com.dranetor.reports.reportdefinition.SummaryField2;
import com.dranetor.reports.reportdefinition.ValueFormatter;
import com.dranetor.reports.reportdefinition.ChangeContext;
import com.dranetor.reports.reportdefinition.ChangeException;
import com.dranetor.reports.totaller.TotallerException;
import com.dranetor.reports.totaller.TotallerResources;
import com.dranetor.reports.totaller.fields.FieldContext;
import com.dranetor.reports.totaller.summary.SummaryContext;
import com.dranetor.reports.totaller.summary.SummaryEntry;
import com.dranetor.reports.totaller.summary.SummaryResult;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * A cross-tab grid
 */
class CrosstabGrid extends GridModel
{
	/** the largest unsigned 16-bit value */
	static final int MAX_INDEX = 0xffff;

	/** This is used to build the cells of the grid.  */
	private GridBuilder builder;

	/** The field context providing the summary entries of this grid. */
	private FieldContext fieldContext;

	/** The summary info context. */
	private SummaryContext summaryContext;

	/** The row that was set last */
	private int currentRow;

	/** Constructor */
	public CrosstabGrid(
		 ReportGridBase crosstab,
		 FieldContext fieldContext,
		 GridBuilder builder,
		 SummaryContext summaryContext
	)
	{
		super(crosstab);
		this.builder = builder;

		Assertions.check(reportObject != null);
		Assertions.check(fieldContext != null);
		this.fieldContext = fieldContext;
		Assertions.check(summaryContext != null);
		this.summaryContext = summaryContext;
	}

	/**
	 * Adds a field definition to the grid.
	 */
	void addFieldDefinition(int virtualFieldNumber, FormulaValueHolder min, FormulaValueHolder mid, FormulaValueHolder max, boolean headerOnLeft, String leftHeaderText, String rightHeaderText, String displayString)
	{
		FieldDefinition fieldDefinition = new FieldDefinition(virtualFieldNumber, fieldDefinitions.size(), min, mid, max);

		if (fieldDefinition != null)
		{
			fieldDefinition.setHeaderFirst(headerOnLeft);
			fieldDefinition.setLeadingHeaderText(leftHeaderText);
			fieldDefinition.setTrailingHeaderText(rightHeaderText);
			fieldDefinition.setDisplayString(displayString);
		}

		fieldDefinitions.add(fieldDefinition);
	}

	/**
	 * Adds a row definition to the grid.
	 */
	void addCellDefinition(int rowNumber, FormulaValueHolder min, FormulaValueHolder mid, FormulaValueHolder max, boolean headerOnTop, String topHeaderText, String bottomHeaderText, String displayString)
	{
		RowDefinition rowDefinition = new RowDefinition(rowNumber, rowDefinitions.size(), min, mid, max, this);

		if (rowDefinition != null)
		{
			rowDefinition.setHeaderFirst(headerOnTop);
			rowDefinition.setLeadingHeaderText(topHeaderText);
			rowDefinition.setTrailingHeaderText(bottomHeaderText);
			rowDefinition.setDisplayString(displayString);
		}

		rowDefinitions.add(rowDefinition);
	}

	/** The row values are filled in. */
	protected void refreshRows()
	{
		refreshRowValues(false);
	}

	/** The column values are filled in. */
	protected void refreshColumns()
	{
		refreshColumnValues(true);
	}

	/**
	 * Determines a cell value through the cell writer.
	 */
	protected int getCellValue(GridCellWriter cellWriter, int opts)
	{
		return computeCellValue(cellWriter, opts, true);
	}

	/**
	 * Determines a cell text through the cell writer.
	 */
	protected int getCellText(GridCellWriter cellWriter, int opts)
	{
		return computeCellText(cellWriter, opts, true);
	}

	/** Gets the summary context */
	SummaryContext getSummaryContext()
	{
		return summaryContext;
	}

	/**
	 * Builds the cells in this grid.
	 */
	public void buildGrid() throws TotallerException
	{
		Assertions.check(builder != null);

		int numRows = builder.getRowCount();
		int numCols = builder.getColumnCount();

		// Row and column positions must fit in an unsigned 16-bit index. MAX_INDEX is also the
		// "not found" result of indexOfField, so no real position may reach past it.
		if (numRows > MAX_INDEX || numCols > MAX_INDEX)
		{
			throw new TotallerException(TotallerResources.getFactory(), "numRows > MaxInt16u || numCols > MaxInt16u");
		}

		//initialize the grid
		initializeGrid(numRows, numCols);

		builder.prepareGrid(this);

		// One CellInfo is shared by the column pass and the row pass. Columns are processed before
		// populateGrid and rows after it, so the builder fills cells only once the column
		// definitions exist.
		CellInfo cellInfo = new CellInfo(0, 0, "", "", "", null, null);
		processColumns(cellInfo, null, getColumnDefinitionCount() - 1, false);

		builder.populateGrid(this);

		processRows(cellInfo, null, getRowDefinitionCount() - 1, false);
	}

	/** Finishes this tab. */
	public void finishGrid() throws TotallerException
	{
		// Make the last row the current one, so the gap filling below follows the same level
		// bookkeeping as setCell.
		currentRow = getRowDefinitionCount() - 1;
		// Fill the remaining gaps in the grid.
		Assertions.check(builder != null);
		builder.completeGrid(this);

		// The last row is not passed to fillCellGaps here, and neither is a grid with a single
		// row.
		if (getRowDefinitionCount() >= 2)
			fillCellGaps(getRowDefinitionCount() - 2);
	}

	/** Tells whether this is the first row in the cross-tab */
	boolean isFirstRow(int rowIndex)
	{
		return rowIndex == 0;
	}

	/** Sets a value in a cell. */
	void setCell(int row, int col, SummaryResult value) throws TotallerException
	{
		// The gaps of the previously set row are filled only when moving forward to a new row
		// whose level differs from the row above it. Several values written into the same row, or
		// a return to an earlier row, never trigger filling.
		if (row > currentRow && row >= 1)
		{
			// When the level changes from the previous row, fill the gaps of the
			// row that was set last.
			RowDefinition currRowDef = (RowDefinition)getCellAt(row, false);
			RowDefinition prevRowDef = (RowDefinition)getCellAt(row - 1, false);
			if (currRowDef.getLevel() != prevRowDef.getLevel())
				fillCellGaps(currentRow);
		}
		currentRow = row;

		if (value == null)
		{
			// A null result leaves the cell unset, so a later fillCellGaps may fill it from deeper
			// rows.
			markEmptyCell();
		}
		else
		{
			RowDefinition rowDef = (RowDefinition)getCellAt(row, false);
			Assertions.check(rowDef != null);
			FieldCell fieldCell = new FieldCell(rowDef, col);
			fieldCell.setSummary(value);
			rowDef.setCell(col, fieldCell);
		}
	}

	/** Sets the grid builder. */
	void setBuilder(GridBuilder builder)
	{
		this.builder = builder;
	}

	/** returns the cell builder. */
	GridBuilder getBuilder()
	{
		return builder;
	}

	/** Get the list of summary entries which are fields associated with this grid. */
	List getFields()
	{
		return fieldContext.getEntries();
	}

	/** Returns the number of fields associated with this grid. */
	int getFieldCount()
	{
		return getFields().size();
	}

	/** Get a single summary entry associated with the grid. */
	private SummaryEntry getField(int i)
	{
		return (SummaryEntry)getFields().get(i);
	}

	/** Finds the index of the given summary field in this grid, if it exists; otherwise
	 * returns MAX_INDEX. */
	private int indexOfField(SummaryField field)
	{
		// The first entry whose summary field equals the argument wins.
		int fieldCount = getFieldCount();
		for (int i = 0; i < fieldCount; i++)
		{
			SummaryEntry f = (SummaryEntry)getField(i);
			if (f.getSummaryField().equals(field))
				return i;
		}
		return MAX_INDEX; // return maxInt16u
	}
	/** Gets the field context. */
	FieldContext getFieldContext()
	{
		return fieldContext;
	}
	/** Gets the report object. */
	CrossTabObject getReportObject()
	{
		return (CrossTabObject)reportObject;
	}

	/**
	 * Computes the values of the summary fields within the cell.
	 */
	void buildCells() throws TotallerException
	{
		CrossTabObject crosstab = builder.getCrossTab();

		// Group settings are zero-based, but row levels start at 1, so level index i is applied to
		// rows of level i + 1. A group without sort fields skips both the Top N and the percentage
		// selection.
		int level = crosstab.getRowGroupCount();
		for (int levelIndex = 0; levelIndex < level; levelIndex++)
		{
			GroupSettings fieldDef = crosstab.getRowGroupSettings(levelIndex);
			SortInfo groupInfo = fieldDef.getSortInfo();
			if (groupInfo.getCount() != 0)
			{
				boolean descending = fieldDef.getTopNSettings().isDescending();
				boolean specialSorting = fieldDef.getTopNSettings().isSpecialSorting();
				
				int topN = fieldDef.getTopNSettings().getTopN();
				sortCellsByGroup(levelIndex + 1, groupInfo);

				// Top N count, otherwise a percentage
				if (topN != 0)
				{
					applyRunningTotal(levelIndex + 1, groupInfo, topN, descending, specialSorting);
				}
				else
				{
					double percent = fieldDef.getTopNSettings().getPercentage();
					if (percent != 0)
					{
						applyPercentage(levelIndex + 1, crosstab, groupInfo, percent, descending, specialSorting);
					}
				}
			}
		}

		// let every row finish its sorting
		for (int rowNum = 0; rowNum < getRowDefinitionCount(); rowNum++)
		{
			RowDefinition rowDef = (RowDefinition)getCellAt(rowNum, false);
			rowDef.completeSort();
			rowDef.releaseSortValues();
		}

		computeSummaries();
	}
	
	/**
	 * Compute the values of all summaries within the cells of this grid.
	 */
	private void computeSummaries() throws TotallerException
	{
		for (int fieldIndex = 0; fieldIndex < getFieldCount(); ++fieldIndex)
		{
			SummaryEntry fieldHolder = getField(fieldIndex);

			if (fieldHolder.getSummaryField().getTotalAxis().getValue() == 2)
			{
				// process all rows
				for (int row = getRowDefinitionCount() - 1; row >= 0; --row)
				{
					double sum = 0;
					// process all cells in the current row
					for (int col = getColumnDefinitionCount() - 1; col >= 0; --col)
					{
						int levelOfCell = getColumnAt(col, false).getLevel();
						sum = ((FieldCell)lookupCell(row, col)).accumulate(levelOfCell, fieldIndex, sum);
					}
				}
			}
			else if (fieldHolder.getSummaryField().getTotalAxis().getValue() == 1)
			{
				// process all columns
				for (int col = getColumnDefinitionCount() - 1; col >= 0; --col)
				{
					double sum = 0;
					// process all cells in the current column
					for (int row = getRowDefinitionCount() - 1; row >= 0; --row)
					{
						int levelOfCell = getCellAt(row, false).getLevel();
						sum = ((FieldCell)lookupCell(row, col)).accumulate(levelOfCell, fieldIndex, sum);
					}
				}
			}
		}

	}

	/** Sorts cells within a group. */
	private void sortCellsByGroup(int groupLevel, SortInfo sortInfo) throws TotallerException
	{
		// Level 0 is never sorted. The loop below assumes every row has a non-empty cell in the
		// last column.
		if (groupLevel == 0)
			return;

		List sortedCellList = new ArrayList();

		// First, find the cells with the specified level
		int firstCellWithGroupLevel = 0;
		int rowCount = getRowDefinitionCount();
		for (int i = 0; i < rowCount; i++)
		{
			GridCell fieldCell = (GridCell)lookupCell(i, getColumnDefinitionCount() - 1);
			Assertions.check(!fieldCell.isEmpty());
			// just process the cells with group level <= groupLevel

			if (fieldCell.getLevel() > groupLevel)
				continue;
			// A shallower row closes the current range of peers, so peers are only ever sorted
			// against siblings inside the same parent range.
			if (fieldCell.getLevel() < groupLevel)
				// A cell of a lower level starts a new range of peers
				firstCellWithGroupLevel = sortedCellList.size();
			else
			{
				// Must insert the cell into sorted list
				if (sortedCellList.size() != firstCellWithGroupLevel)
				{
					// binary search for the insertion position
					int lowInterval = 0;
					// Upper-bound binary search over the current range. A cell that compares equal
					// goes after its equals, so ties keep their original order. Example: inserting
					// 3 into [1, 3, 3, 5] gives index 3.
					int highInterval = sortedCellList.size() - firstCellWithGroupLevel;
					int foundInterval = 0;
					int mid = (lowInterval + highInterval) / 2;

					while (lowInterval < highInterval)
					{
						GridCell currentFieldCell = (GridCell)sortedCellList.get(mid + firstCellWithGroupLevel);
						Assertions.check(!currentFieldCell.isEmpty());
						int comparisonResult = ((FieldCell)fieldCell).compare((FieldCell)currentFieldCell, sortInfo);

						if (comparisonResult < 0)
							highInterval = mid;
						else
							lowInterval = (mid + 1);

						mid = (lowInterval + highInterval) / 2;
					}
					foundInterval = mid;
					sortedCellList.add(foundInterval + firstCellWithGroupLevel, fieldCell);
				}
				else
					sortedCellList.add(fieldCell);
			}
		}

		// Cells of a deeper level are inserted before each sorted cell
		for (int i = 0; i < sortedCellList.size(); ++i)
		{
			GridCell fieldCell = (GridCell)sortedCellList.get(i);
			GridCell childFieldCell = null;
			int numChild = fieldCell.getRowPosition();
			int insertIndex = i;

			for (int childIndex = numChild; childIndex > 0; childIndex--)
			{
				childFieldCell = (GridCell)lookupCell(childIndex - 1, getColumnDefinitionCount() - 1);
				if (childFieldCell.getLevel() <= groupLevel)
					break;

				sortedCellList.add(insertIndex, childFieldCell);
				// Skip past the inserted child so that it is not itself expanded again.
				++i;
			}
		}

		// Shallower rows are put back at their original indices. This works because rows are
		// inserted in increasing index order, so every earlier slot is already fixed.
		for (int rowIndex = 0; rowIndex < getRowDefinitionCount(); rowIndex++)
		{
			RowDefinition rowDefinition = (RowDefinition)getCellAt(rowIndex, false);
			if (rowDefinition.getLevel() < groupLevel)
			{
				int colIndex = getColumnDefinitionCount() - 1;
				GridCell fieldCell = (GridCell)lookupCell(rowIndex, colIndex);
				Assertions.check(!fieldCell.isEmpty());
				sortedCellList.add(rowIndex, fieldCell);
			}
		}

		// Every row must appear exactly once in the rebuilt order.
		Assertions.check(sortedCellList.size() == getRowDefinitionCount());

		int numCells = getRowDefinitionCount();
		List rowDefList = new ArrayList(numCells);
		for (int i = 0; i < numCells; i++)
			rowDefList.add(null);

		for (int i = 0; i < getRowDefinitionCount(); i++)
		{
			GridCell fieldCell = (GridCell)sortedCellList.get(i);
			Assertions.check(!fieldCell.isEmpty());
			RowDefinition rowDef = fieldCell.getRowDefinition();
			rowDefList.set(i, rowDef);
			// Each row's stored index must match its new position, because later passes look rows
			// up by index.
			rowDef.setIndex(i);
		}

		// replace row definition list with the new sorted list
		rowDefinitions = rowDefList;
	}

	/** Merge cells spanning groups. */
	private void mergeGroupSpans(int groupLevel, SortInfo sortInfo, int numberOfRows, boolean keepFirst) throws TotallerException
	{
		// For each new range of groups of groupLevel, locate the end of the group,
		// and merge or delete the cells after it.
		int groupStart = numberOfRows;
		int startingRow = 0;
		int groupNumber = 0;
		for (int rowIndex = 0; rowIndex < getRowDefinitionCount(); rowIndex++)
		{
			RowDefinition rowDef = (RowDefinition)getCellAt(rowIndex, false);
			if (rowDef.getLevel() < groupLevel)
			{
				// We have found a new range of groups -- locate the end of the group.
				int groupEnd = getGroupEnd(groupLevel, sortInfo, startingRow, groupStart);
				
				if(keepFirst)
				{
					removeGroupCells(groupLevel, groupEnd, startingRow, true);
				}
				else
				{
					mergeCellRange(groupLevel, groupEnd, startingRow, true);
				}

				// Rows were just removed, so the next range's first peer is looked up again by
				// range number instead of by the old row index.
				startingRow = findNextGroupStart(groupLevel, groupNumber);
				rowIndex = startingRow;

				groupStart = numberOfRows;
				groupNumber++;
			}
		}
	}

	/** Find the end of a group, used when groupSpan is true. */
	private int getGroupEnd(int groupLevel, SortInfo sortInfo, int startingRow, int groupEnd) throws TotallerException
	{
		// Counts the peers from the starting row and extends the end while the
		// following peers compare equal to the last member within the end.
		int numRows = getRowDefinitionCount();

		// If the grid has fewer rows than the requested count, the count is returned unchanged.
		if (numRows < groupEnd)
			return groupEnd;

		int groupMembers = 0;
		int lastMember = groupEnd;
		GridCell lastCell = null;
		for (int rowIndex = startingRow; rowIndex < numRows; rowIndex++)
		{
			RowDefinition rowDef = (RowDefinition)getCellAt(rowIndex, false);

			// The end may only grow within the current range. A shallower row ends the search with
			// the end reached so far.
			if (rowDef.getLevel() < groupLevel)
				return groupEnd;

			if (rowDef.getLevel() > groupLevel)
				continue;

			// Once the count of peers equals the end, each further peer that compares equal to the
			// cached last member moves the end forward by one. The first peer that differs stops
			// the growth. Example: with an end of 2 and values 9, 7, 7, 4, the end becomes 3.
			if (groupMembers == groupEnd && lastCell != null)
			{
				// Compare the last member with the current cell to determine group
				// difference.
				GridCell currentFieldCell = (GridCell)lookupCell(rowIndex, getColumnDefinitionCount() - 1);
				Assertions.check(!currentFieldCell.isEmpty());

				if (((FieldCell)currentFieldCell).compare((FieldCell)lastCell, sortInfo) != 0)
					return groupEnd;
				++groupEnd;
			}

			if (++groupMembers == lastMember)
			{
				// cache the last member within the end
				lastCell = (GridCell)lookupCell(rowIndex, getColumnDefinitionCount() - 1);
				Assertions.check(!lastCell.isEmpty());
			}
		}
		return groupEnd;
	}

	/**
	 * Merge a range of cells in this column
	 */
	private void mergeCellRange(int groupLevel, int groupEnd, int groupStart, boolean deleteLastMember) throws TotallerException
	{
		// The first groupEnd peers and their descendants stay. The next peer is
		// cleared, and every following peer is merged into the row before it and
		// removed; descendants after the end are removed.

		boolean startDelete = false;
		int numDescendants = 0;

		int rowNumber = groupStart;
		while (rowNumber < getRowDefinitionCount())
		{
			RowDefinition rowDef = (RowDefinition)getCellAt(rowNumber, false);

			if (rowDef.getLevel() > groupLevel)
			{
				// descendants of the kept peers stay
				if (numDescendants < groupEnd)
				{
					++rowNumber;
					continue;
				}

				// Descendant must be deleted
				removeCell(rowNumber);
				continue;
			} // end if

			// check to see if it is a peer of this cell
			if (rowDef.getLevel() == groupLevel)
			{
				if (numDescendants < groupEnd)
				{
					++numDescendants;
					++rowNumber;
					continue;
				}
				else
				{
					// Now we need to delete/merge peers in this group
					if (!startDelete)
					{
						startDelete = true;
						// The first surplus peer stays as a placeholder with no min, mid or max
						// value and is marked as removed. Later peers are folded into it through
						// mergeCells.
						clearCell(rowNumber);
						++rowNumber;
					}
					else
					{
						mergeCells(rowNumber);
						removeCell(rowNumber);
					}
				}
			}
			else
			{
				// With deleteLastMember set, only the range starting at groupStart is processed.
				// Otherwise the counters restart at each shallower row, so every range keeps its
				// own first groupEnd peers.
				if (deleteLastMember)
					break;

				// This resets the counters for the next range
				++rowNumber;
				numDescendants = 0;
				startDelete = false;
			}
		}
	}

	/** Remove the cells of a group after its end. */
	private void removeGroupCells(int groupLevel, int groupEnd, int groupStart, boolean deleteLastMember)
	{
		boolean updateDetail = false;
		int numDescendants = 0;
		int rowNumber = groupStart;

		while (rowNumber < getRowDefinitionCount())
		{
			RowDefinition rowDef = (RowDefinition)getCellAt(rowNumber, false);

			if (rowDef.getLevel() > groupLevel)
			{
				// descendants of the kept peers stay
				if (numDescendants < groupEnd)
				{
					rowNumber++;
					continue;
				}

				// Descendant must be deleted
				removeCell(rowNumber);
				updateDetail = true;
			}
			else if (rowDef.getLevel() == groupLevel)
			{
				if (numDescendants < groupEnd)
				{
					numDescendants++;
					rowNumber++;
					continue;
				}
				else
				{
					// peers after the end are deleted
					removeCell(rowNumber);
					updateDetail = true;
				}
			}
			else
			{
				if (deleteLastMember)
					break;

				// This resets the counters for the next range
				numDescendants = 0;
				rowNumber++;
			}
		}
	}

	/** Merge the contents of two cells within a common column
	 * @param rowIndex  the index of the row that is merged into the row before it
	 */
	private void mergeCells(int rowIndex) throws TotallerException
	{
		// Row 0 has no row before it to merge into.
		if (rowIndex == 0)
			return;

		builder.getCrossTab();

		int numCells = getColumnDefinitionCount();
		List rowCells = new ArrayList(numCells);
		for (int i = 0; i < numCells; i++)
			rowCells.add(null);

		// previous row and current row
		RowDefinition prevRowDef = (RowDefinition)getCellAt(rowIndex - 1, false);
		RowDefinition currRowDef = (RowDefinition)getCellAt(rowIndex, false);

		Assertions.check(prevRowDef.getCellCount() == getColumnDefinitionCount());

		for (int i = 0; i < prevRowDef.getCellCount(); i++)
		{
			GridCell tmpFieldCell = prevRowDef.getCell(i);
			rowCells.set(i, tmpFieldCell);
			prevRowDef.detachCell(i);
		}

		for (int i = 0; i < currRowDef.getCellCount(); i++)
		{
			GridCell currFieldCell = currRowDef.getCell(i);
			GridCell tmpFieldCell = (GridCell)rowCells.get(i);
			if (tmpFieldCell == null && currFieldCell != null)
			{
				// A cell that exists only in the current row moves to the previous row at its own
				// column index. A cell present in both rows is merged into the previous row's
				// cell, and the current row keeps it.
				rowCells.set(currFieldCell.getColumnIndex(), currFieldCell); // set as new cell
				currRowDef.detachCell(i); // mark as detached
				currFieldCell.attach(prevRowDef, currFieldCell.getColumnIndex()); // attach the cell to the previous row
			}

			if (tmpFieldCell != null && currFieldCell != null)
			{
				Assertions.check(!currFieldCell.isEmpty());
				Assertions.check(!tmpFieldCell.isEmpty());
				tmpFieldCell.merge(currFieldCell); // Merge values
			}
		}

		// The previous row's cells were detached above, so the rebuilt list replaces them
		// completely.
		prevRowDef.setCells(rowCells); // put only the list with merged cells in
	} // end method

	/** Clear a cell. */
	private void clearCell(int rowIndex)
	{
		Assertions.check(rowIndex < getRowDefinitionCount());
		RowDefinition rowDef = (RowDefinition)getCellAt(rowIndex, false);
		rowDef.setMinValue((FormulaValueHolder)null);
		rowDef.setMidValue(null);
		rowDef.setMaxValue(null);
		rowDef.setRemoved(true);
	}

	/** Remove the row at rowIndex. */
	private void removeCell(int rowIndex)
	{
		Assertions.check(rowIndex < getRowDefinitionCount());
		rowDefinitions.remove(rowIndex);
		// All indices are renumbered after a removal to keep each row's index equal to its
		// position.
		for (int i = 0; i < getRowDefinitionCount(); ++i)
		{
			RowDefinition rowDef = (RowDefinition)getCellAt(i, false);
			rowDef.setIndex(i);
		}
	}

	/** Fill the gaps of a row from the rows one level deeper before it.
		* @param rowNum the row at index rowNum will be fixed. */
	private void fillCellGaps(int rowNum) throws TotallerException
	{
		RowDefinition rowDef = (RowDefinition)getCellAt(rowNum, false);

		// Row 0 has no rows before it to fill from.
		if (rowNum == 0)
			return;

		int numCols = getColumnDefinitionCount();
		for (int colCount = 0; colCount < numCols; colCount++)
		{
			if (rowDef.findCell(colCount) == null)
			{
				// gap
				GridCell fieldCell = null;
				// Walk upward through the rows directly below this row's level until reaching a
				// row at the same or a shallower level. Only rows exactly one level deeper
				// contribute, so totals are not counted twice.
				for (int lastRowIndex = rowNum; lastRowIndex > 0; lastRowIndex--)
				{
					RowDefinition lastRowDef = (RowDefinition)getCellAt(lastRowIndex - 1, false);
					if (lastRowDef.getLevel() <= rowDef.getLevel())
						break;

					if (lastRowDef.getLevel() == rowDef.getLevel() + 1)
					{
						GridCell lastFieldCell = lastRowDef.findCell(colCount);
						if (lastFieldCell != null)
						{
							if (fieldCell == null)
								fieldCell = new FieldCell(rowDef, colCount, true);
							fieldCell.merge(lastFieldCell);
						}
					}
				}
				// If no deeper row had a cell in this column, the gap is set to null.
				rowDef.setCell(colCount, fieldCell);
			}
		}
	}

	/** Creates a field cell for the row at the given column index. */
	protected GridCell createCell(RowDefinition row, int index)
	{
		return new FieldCell(row, index);
	}

	/** Applies a Top N selection */
	private void applyRunningTotal(int levelIndex, SortInfo groupInfo, int topN, boolean descending, boolean specialSorting) throws TotallerException
	{
		if(specialSorting)
		{
			// Tie-aware Top N always goes through mergeGroupSpans. Without it, a descending
			// selection drops the surplus peers and an ascending one merges them into an "others"
			// row.
			Assertions.check(topN > 0);
			mergeGroupSpans(levelIndex, groupInfo, topN, descending);
		}
		else if (topN > 0)
		{
			if (descending)
			{
				removeGroupCells(levelIndex, topN, 0, false);
			}
			else
			{
				mergeCellRange(levelIndex, topN, 0, false);
			}
		}
	}

	/** Applies percentage */
	private void applyPercentage(int levelIndex, CrossTabObject crosstab, SortInfo groupInfo, double percent, boolean descending, boolean specialSorting) throws TotallerException
	{
		int startingRow = 0;
		int groupStart = 0;
		int groupNumber = 0;

		// sort order of the first sort field
		int sortOrder = groupInfo.getSortOrder(0);

		// summary field of the first sort field
		int fieldIndex = groupInfo.getFieldIndex(0);
		Assertions.check(fieldIndex >= 0);

		SummaryField2 summaryField = (SummaryField2)crosstab.getSummaryField(fieldIndex);
		Assertions.check(summaryField != null);

		for (int rowIndex = 0; rowIndex < getRowDefinitionCount(); ++rowIndex)
		{
			RowDefinition rowDef = (RowDefinition)getCellAt(rowIndex, false);

			// Only shallower rows start a range. Each range is measured from startingRow, which is
			// then moved to the next range's first peer.
			if (rowDef.getLevel() >= levelIndex)
			{
				continue;
			}

			if (rowDef.getLevel() < levelIndex)
			{
				// Found a new range -- now find the end
				int groupEnd = computePercentOfTotal(levelIndex, summaryField, percent, startingRow, SortOrder.fromCode(sortOrder));
				if(specialSorting)
				{
					groupEnd = getGroupEnd(levelIndex, groupInfo, startingRow, groupEnd);
				}
				
				if(descending)
				{
					removeGroupCells(levelIndex, groupEnd, startingRow, true);
				}
				else
				{
					mergeCellRange(levelIndex, groupEnd, startingRow, true);
				}
				
				startingRow = findNextGroupStart(levelIndex, groupNumber);
				rowIndex = startingRow;

				++groupNumber;
			}
		}
	}

	/** Computes how many peers reach the percentage of the total */
	private int computePercentOfTotal(int levelIndex, SummaryField2 summaryField, double percent, int startingRow, SortOrder sortOrder) throws TotallerException
	{
		int foundGroupEnd = 0;
		double grandTotal = 0;
		int numRows = getRowDefinitionCount();
		int groupEnd = numRows - 1;
		int groupMembers = 0;
		int foundNullValues = 0;
		double grandNegativeTotal = 0;
		boolean foundNegativeValues = false;

		// Compute the grand total
		for (int rowNumber = startingRow; rowNumber < groupEnd; ++rowNumber)
		{
			RowDefinition rowDef = (RowDefinition)getCellAt(rowNumber, false);
			int level = rowDef.getLevel();

			if (level < levelIndex)
			{
				groupEnd = rowNumber;
				break;
			}

			if (level <= levelIndex)
			{
				double grandTotalLocal = 0;
				boolean foundNullValueLocal = false;
				FormulaValueHolder value = rowDef.getSummaryValue(summaryField);
				if (value == null)
				{
					foundNullValueLocal = true;
				}
				else
				{
					Assertions.check(value instanceof NumericValue);
					grandTotalLocal = (((NumericValue)value).getDouble());
				}

				// Capture the value used as the offset for negative values
				if (!foundNegativeValues)
				{
					if (!foundNullValueLocal)
					{
						grandNegativeTotal = grandTotalLocal;
						if (sortOrder.getCode() == 0)
							foundNegativeValues = true;
					}
					else
					// null counts as zero
					if (sortOrder.getCode() == 1)
						foundNegativeValues = true;
				}

				grandTotal += grandTotalLocal;
				++groupMembers;

				if (foundNullValueLocal)
					++foundNullValues;
			}
		}

		Assertions.check(foundNullValues <= groupMembers);

		// factor in negatives
		if (grandNegativeTotal < 0)
			grandTotal -= (grandNegativeTotal * (groupMembers - foundNullValues));

		// nothing to select when the grand total is zero
		if (grandTotal == 0)
			return foundGroupEnd;

		// Count the peers until their share of the grand total reaches the percentage
		double subTotalValue = 0;
		for (int index = startingRow; index < groupEnd; ++index)
		{
			RowDefinition rowDef = (RowDefinition)getCellAt(index, false);

			if (rowDef.getLevel() != levelIndex)
				continue;

			double value = 0;
			FormulaValueHolder dataValue = rowDef.getSummaryValue(summaryField);
			boolean isNull = (dataValue == null);
			if (!isNull)
			{
				Assertions.check(dataValue instanceof NumericValue);
				value = (((NumericValue)dataValue).getDouble());
			}

			// Adjust in case of negative values
			if (grandNegativeTotal < 0 && !isNull)
				value = value - grandNegativeTotal;

			// Shares are added in row order until they reach the percentage, and the peer that
			// crosses the threshold is included. With the example above and 40%, the shares are 0%
			// and then 41.67%, so 2 is returned.
			subTotalValue += (value / grandTotal) * 100;
			++foundGroupEnd;

			if (subTotalValue >= percent)
				break;
		}
		return foundGroupEnd;
	}

	/**
	 * Finds the first peer of the given level within the range of groups
	 * with the given number; returns the row count if there is none.
	 */
	private int findNextGroupStart(int groupLevel, int startCount)
	{
		int currentRowCount = getRowDefinitionCount();

		int i = 0;

		// Number of starts we've seen.
		int groupStarts = 0;

		while (i < currentRowCount)
		{
			RowDefinition startDef = (RowDefinition)getCellAt(i, false);
			if (startDef.getLevel() < groupLevel)
			{
				// If we've found a new group...
				if (groupStarts == startCount)
				{
					// ... locate the first peer of this group
					int j = i + 1;
					while (j < currentRowCount)
					{
						RowDefinition rowDef = (RowDefinition)getCellAt(j, false);
						if (rowDef.getLevel() == groupLevel)
							return j;
						j = j + 1;
					}
				}
				groupStarts = groupStarts + 1;
			}
			i = i + 1;
		}
		return currentRowCount;
	}

	/**
	 * Evaluates the formatted value of a cell.
	 */
	protected FormulaValueHolder evaluateCell(GridCellWriter cellWriter)
	{
		FormulaValueHolder fldHolder = null;

		ReportObject reportObject = cellWriter.resolveReportObject(getReportDocument());

		return formatCellValue(
			((GridFormatData)reportObject.getFormatData()).getGroupSettings(), //grid format data
			cellWriter.getMinValue(), //min value
			cellWriter.getMidValue(), //mid value
			cellWriter.getMaxValue(), //max value
			cellWriter.isLeft(), //isLeft
			reportObject.getObjectFormat().getFormatSettings(), //format settings
			((FieldCollection)getReportDocument().getReportPart()).getLocale()); //locale
	}

	/**
	 * Formats the cell value from the min, mid and max values.
	 *
	 * @param gridFormat the group settings
	 * @param fldMin the min value
	 * @param fldMid the mid value
	 * @param fldMax the max value
	 * @param isSorted replaces the first part with -1 when set
	 * @return the formatted cell value
	 */
	private static FormulaValueHolder formatCellValue(
		GroupSettings gridFormat, //grid format data
		FormulaValueHolder fldMin, //min value
		FormulaValueHolder fldMid, //mid value
		FormulaValueHolder fldMax, //max value
		boolean isSorted, //isLeft
		FormatSettings formatSettings, //format settings
		Locale locale //locale
	)
	{
		FormulaValueHolder topNorBottom = null;
		FormulaValueHolder groupSettings = null;
		FormulaValueHolder subscript = null;

		// A comparator of value 3 uses min as the first part and mid as the group value. Any other
		// comparator uses max, or falls back to min.
		if (gridFormat.getComparator().getValue() == 3)
		{
			if (fldMin != null)
				topNorBottom = fldMin;
			if (fldMid != null)
				groupSettings = fldMid;
		} // end if
		else
		{
			if (fldMax != null)
				groupSettings = fldMax;
			else
				if (fldMin != null)
					groupSettings = fldMin;
		} // end else
		if (fldMax != null)
			subscript = fldMax;

		NumberValue numberIndicating_onTop = NumberValue.fromDouble(-1d);
		// When isSorted is set, -1 replaces whatever first part was chosen above.
		if(isSorted)
			topNorBottom = numberIndicating_onTop;

		return ValueFormatter.formatGroupName(
			topNorBottom,
			groupSettings,
			subscript,
			gridFormat,
			true,
			isSorted,
			formatSettings,
			locale);
	}

	/**
	 * Returns the change context positioned at the given cell.
	 */
	public ChangeContext getCellInfo(int rowNum, int colNum)
	{
		// A single -1 is accepted. Only the pair (-1, -1) is rejected.
		if (rowNum == -1 && colNum == -1)
			throw new IllegalArgumentException();

		// One resolver is created lazily and then moved to each new position, so callers share it
		// and each call overwrites the previous position.
		if (changeContext == null)
			changeContext = new ReferenceResolver(this, rowNum, colNum);
		else
			changeContext.setPosition(rowNum, colNum);

		return changeContext;
	}

	/**
	 * Returns the value of a field in the cell at the row and column.
	 */
	public FormulaValueHolder getFieldValue(FieldDefinition2 field, int row, int column) throws ChangeException
	{
		// Find the grid cell at the row and column.
		GridCell gridCell = getCell(row, column);

		if (field.isSummary())
		{
			Assertions.check(field instanceof SummaryField);
			SummaryField sf = (SummaryField)field;
			// A summary with comparator NONE yields null without looking up the cell, even when no
			// cell exists at that position.
			if (sf.getComparator() == Comparator2.NONE)
				return null;
		}

		if (gridCell == null)
			throw new ChangeException(TotallerResources.getFactory(), "Failed to find field definition in cell");

		FieldCell fieldCell = (FieldCell)gridCell;
		FormulaValueHolder value=null;
		try
		{
			value = fieldCell.getValue(field);
		}
		catch (Exception e)
		{
			throw new ChangeException(TotallerResources.getFactory(), "Failed to find field definition in cell", e);
		}

		return value;
	}

	/**
	 * Returns the summary field with the given number.
	 */
	public FieldDefinition2 getFieldDefinition(int row, int column, int fieldNumber)
	{
		// Row and column are not used. The field number alone indexes the grid's summary entries.
		return ((SummaryEntry)getFields().get(fieldNumber)).getSummaryField();
	}

	/**
	 * Returns the number of axes.
	 */
	public int getAxisCount()
	{
		return 2;
	}

	/**
	 * Returns the number of fields.
	 */
	public int getNumberOfFields()
	{
		return getFields().size();
	}

	/**
	 * Returns the number of row groups.
	 */
	public int getRowCount()
	{
		return getReportObject().getRowGroupCount();
	}

	/**
	 * Returns the number of column groups.
	 */
	public int getColumnCount()
	{
		return getReportObject().getColumnGroupCount();
	}

	/**
	 * Returns no row style.
	 */
	public GridLabel.ValueRange getRowStyle(int axisNum, int levelNum)
	{
		return null;
	}

	/**
	 * Returns no column style.
	 */
	public GridLabel.ValueRange getColumnStyle(int levelNum, int axisNum)
	{
		return null;
	}
}
