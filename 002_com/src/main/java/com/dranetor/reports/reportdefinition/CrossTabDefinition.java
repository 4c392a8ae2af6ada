package com.dranetor.reports.reportdefinition;

import com.torvevia.reports.datainterface.SummaryOperation;
import com.dranetor.reports.common.ChangeType;
import com.dranetor.reports.common.CrystalIllegalArgumentException;
import com.dranetor.reports.common.collections.IntegerPairArray;
import com.dranetor.reports.common.enums.SortDirection;
import com.dranetor.reports.common.value.FormulaValueType;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Cross-Tabulation grid object definition
 */
public class CrossTabDefinition extends GridObjectDefinition
{
	/**
	 * Verifies if the alias is used, it is used when trying to rename an existing alias
	 * @param xt The cross tab whose rows and columns are checked.
	 * @param alias The name of the alias which is supposed to be changed.
	 * @param rid This is either the row id or the column id which is being targeted, according to the boolean isColumnRId
	 * @param isColumnRId Indicates whether the rid parameter is a row id (true) or a column id (false).
	 * @return true if another row or column group already uses the alias
	 */
	static boolean isAliasAlreadyUsed(CrossTabDefinition xt, String alias, int rid, boolean isColumnRId)
	{
		int n = xt.getNColumns();
		int i=0;
		for (i=1; i<n; i++)
		{
			// Don't count the current column.
			if (isColumnRId || rid!=i)
			{
				GridColumn col = xt.getNthColumn(i);
				if (col.getGroupAlias().equalsIgnoreCase(alias))
				{
					return true;
				}
			}
		}

		n = xt.getNRows();
		for (i=1; i<n; i++)
		{
			if (!isColumnRId || rid!=i)
			{
				GridRow r = xt.getNthRow(i);
				if (r.getGroupAlias().equalsIgnoreCase(alias))
				{
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Formatting options for the cross tab
	 */
	private CrossTabStyle mCrossTabStyle = null;
	/**
	 * Calculated members in the cross-tab
	 */
	private List<CalculatedMemberDefinition> mCalcMembers
		= new ArrayList<CalculatedMemberDefinition>();

	CrossTabDefinition()
	{
	}

	/**
	 * Constructor takes the formatting options for the cross tab
	 * @param crossTabStyle
	 */
	CrossTabDefinition(CrossTabStyle crossTabStyle)
	{
		assert(crossTabStyle != null);
		setCrossTabStyle(crossTabStyle);
	}

	/**
	 * Set cross tab style for the cross tab
	 * @param csts
	 */
	void setCrossTabStyle(CrossTabStyle csts)
	{
		mCrossTabStyle = csts;
	}

	/**
	 * Get a  general formatting options of the grid
	 * @see com.dranetor.reports.reportdefinition.GridObjectDefinition#getGridStyle()
	 */
	public GridStyle getGridStyle()
	{
		return mCrossTabStyle;
	}

	/**
	 * Get number of columns in the cross tab
	 * @see com.dranetor.reports.reportdefinition.GridObjectDefinition#getNColumnCells()
	 */
	protected int getNColumnCells()
	{
		return columns.size();
	}

	/**
	 * Get number of rows in the cross tab
	 * @see com.dranetor.reports.reportdefinition.GridObjectDefinition#getNRowCells()
	 */
	protected int getNRowCells()
	{
		return rows.size();
	}

	/**
	 * Get number of non-suppressed rows.
	 * @see com.dranetor.reports.reportdefinition.GridObjectDefinition#getNNonSuppressedRows()
	 */
	public int getNNonSuppressedRows()
	{
		int nNonSuppressedRows = 0;
		// rows.size() - 1 is the number of row groups, because the default row at index 0 is not
		// counted; getNthRowGroup adds the 1 back.
		for (int i = 0; i < rows.size() - 1; ++i)
		{
			GridRow r = getNthRowGroup(i);
			if (!r.getGroupCondition().getSuppressRowColumnLabels())
			{
				++nNonSuppressedRows;
			}
		}
		// If we don't have any group rows and the column grand totals are not suppressed,
		// then we have at least one row.
		boolean suppressColGrandTotals = mCrossTabStyle.getSuppressColGrandTotals();
		// With no visible group rows, the column grand total still takes up one row unless it is
		// suppressed. The result is therefore 0 only when both are absent.
		if (nNonSuppressedRows == 0 && !suppressColGrandTotals)
		{
			++nNonSuppressedRows;
		}
		return nNonSuppressedRows;
	}

	/**
	 * Get number of non-suppressed columns
	 * @see com.dranetor.reports.reportdefinition.GridObjectDefinition#getNNonSuppressedColumns()
	 */
	public int getNNonSuppressedColumns()
	{
		int nColumnCount = 0;
		for (int i = 0; i < columns.size() - 1; ++i)
		{
			GridColumn c = getNthColumnGroup(i);
			if (!c.getGroupCondition().getSuppressRowColumnLabels())
			{
				++nColumnCount;
			}
		}
		// If we don't have any group columns and the row grand totals are not suppressed,
		// then we have at least one column.
		boolean suppressRowGrandTotals = mCrossTabStyle.getSuppressRowGrandTotals();
		// Mirrors getNNonSuppressedRows: the row grand total fills one column when no group column
		// is visible.
		if (nColumnCount == 0 && !suppressRowGrandTotals)
		{
			++nColumnCount;
		}
		return nColumnCount;
	}

	/**
	 * Create a row for the given column
	 * @param column
	 * @see com.dranetor.reports.reportdefinition.GridObjectDefinition#createRow(com.dranetor.reports.reportdefinition.GridColumn)
	 */
	protected GridRow createRow(GridColumn column)
	{
		assert(column instanceof CrossTabColumn);
		CrossTabColumn crossTabColumn = (CrossTabColumn)column;
		return new CrossTabRow(crossTabColumn);
	}

	/**
	 * Create a column for the given row
	 * @param row
	 * @see com.dranetor.reports.reportdefinition.GridObjectDefinition#createColumn(com.dranetor.reports.reportdefinition.GridRow)
	 */
	protected GridColumn createColumn(GridRow row)
	{
		assert(row instanceof CrossTabRow);
		CrossTabRow crossTabRow = (CrossTabRow)row;
		return new CrossTabColumn(crossTabRow);
	}

	/**
	 * Insert row in the cross tab at the given position.
	 * @param conditionField
	 * @param position
	 */
	void insertCrossTabRow(FieldDefinition conditionField, int position)
	{
		// The position is cast to short, so it must fit in a short.
		CrossTabRow row = new CrossTabRow(this, (short)position);

		// Must bind to group field before inserting,
		if (conditionField != null)
		{
			bindCrossTabRowToConditionField(row, conditionField);
		}

		insertRow(position, row, false);

		// Now, must fix the percentage summaries.
		int nGroupLevels = getNRowGroups();
		// Percentage levels are shifted from the deepest level upwards, so a moved level is never
		// moved again. With groups 0..2 and an insertion at 1, level 2 becomes 3 and then level 1
		// becomes 2. Going the other way, 1 would become 2 and then that 2 would become 3.
		for (int i = nGroupLevels - 1; i>=position; --i)
		{
			updatePercentageSummary(i, i+1, true);
		}

		if (conditionField != null)
		{

			// Now set the group name formula in case the group must be conditional sorted
			CrossTabObject cto = (CrossTabObject)gridObj;
			// The group name id packs the group ID into the low 8 bits and the cross tab ID above
			// them; for group ID 3 in cross tab 2 it is 3 | (2 << 8) = 515. A group ID of 256 or
			// more would overlap the cross tab bits.
			int groupNameId = row.getGroupID() | cto.getCrossTabID()<<8;
			row.getGroupOptions().setGroupNameField(conditionField.getFieldManager().makeGroupNameFieldDef(GroupType.crossTabRowGroup,
																										   groupNameId));
			// Calculated members are shifted only when a real group row is added. The unbound
			// default row added by addCrossTabRow(null) leaves them alone.
			adjustCalculatedMembersAfterInsertion(true, position);
		}
		// Make the labels of the new row; a position of -1 means the last row.
		if (position != -1)
		{
			makeTextandFieldLabels(position, row);
		}
		else
		{
			makeTextandFieldLabels(this.rows.size()-1, row);
		}
	}

	/**
	 * Shift the group level of the calculated members at or below the inserted level p
	 * @param isRow
	 * @param p
	 */
	private void adjustCalculatedMembersAfterInsertion(boolean isRow, int p)
	{
		Iterator it = mCalcMembers.iterator();
		while(it.hasNext())
		{
			CalculatedMemberDefinition cmd = (CalculatedMemberDefinition)it.next();
			if (cmd.isRow().booleanValue() != isRow)
			{
				continue;
			}
			int level = cmd.getGroupLevel();
			// Members at the inserted level or deeper move down one level. For an insertion at 1,
			// levels 1 and 2 become 2 and 3, and level 0 stays where it is.
			if (level >= p)
			{
				cmd.setGroupLevel(level+1);
			}
		}
	}

	/**
	 * Bind the row to the conditionField
	 * @param row
	 * @param conditionField
	 */
	void bindCrossTabRowToConditionField(CrossTabRow row, FieldDefinition conditionField)
	{
		assert(conditionField != null);
		CrossTabGroupCondition gc = new CrossTabGroupCondition(getReportDefinition());
		gc.getGroupOptions().setConditionField(conditionField);
		row.setGroupCondition(gc);
		gc.setGroupID(row);
		assert(gc.getGroupOptions().getGroupType() == GroupType.crossTabRowGroup);
	}

	/**
	 * Add row to the cross table
	 * @param conditionField
	 */
	void addCrossTabRow(FieldDefinition conditionField)
	{
		// An empty cross tab first gets an unbound default row at index 0, so the bound row lands
		// at index 1 as the first row group. Index 0 is the one the *Group methods skip.
		if (rows.size() == 0 && conditionField != null)
		{
			addCrossTabRow(null);
		}
		insertCrossTabRow(conditionField, rows.size());
	}

	/**
	 * insert a column in the cross tab at the given position.
	 * @param conditionField
	 * @param position
	 */
	void insertCrossTabColumn(FieldDefinition conditionField, int position)
	{
		CrossTabColumn column = new CrossTabColumn(this, (short)position);

		// Must bind to group field before inserting,
		if (conditionField != null)
		{
			bindCrossTabColumnToConditionField(column, conditionField);
		}

		insertColumn(position, column, false);

		// Now, must fix the percentage summaries.
		int nGroupLevels = getNColumnGroups();
		// Levels are walked from the deepest upwards for the same reason as in insertCrossTabRow:
		// each level is shifted by one exactly once.
		for (int i = nGroupLevels - 1; i>=position; --i)
		{
			updatePercentageSummary(i, i+1, false);
		}

		if (conditionField != null)
		{
			// Now set the group name formula in case the group must be conditional sorted
			CrossTabObject cto = (CrossTabObject)gridObj;
			int groupNameId = column.getGroupID() | cto.getCrossTabID()<<8;

			column.getGroupOptions().setGroupNameField(
				conditionField.getFieldManager().makeGroupNameFieldDef(GroupType.crossTabColGroup, groupNameId));
			adjustCalculatedMembersAfterInsertion(false, position);
		}

		// Make the labels of the new column; a position of -1 means the last column.
		if (position != -1)
		{
			makeTextandFieldLabels(position, column);
		}
		else
		{
			makeTextandFieldLabels(this.columns.size()-1, column);
		}
	}

	/**
	 * Bind the column to a conditionField like Country
	 * @param col
	 * @param conditionField
	 */
	void bindCrossTabColumnToConditionField(CrossTabColumn col, FieldDefinition conditionField)
	{
		assert(conditionField != null);
		CrossTabGroupCondition gc = new CrossTabGroupCondition(getReportDefinition());
		gc.getGroupOptions().setConditionField(conditionField);
		col.setGroupCondition(gc);
		gc.setGroupID(col);
		assert(gc.getGroupOptions().getGroupType() == GroupType.crossTabColGroup);
	}

	/**
	 * Add column to cross table, If no column defined yet, add one first.
	 * So that the user get a tab with a row and a column.
	 * @param value
	 */
	void addCrossTabColumn(FieldDefinition value)
	{
		// Works like addCrossTabRow: an unbound default column is created first, so column groups
		// start at index 1.
		if (columns.size() == 0 && value != null)
		{
			addCrossTabColumn(null); //add one first
		}
		insertCrossTabColumn(value, columns.size());
	}

	/**
	 * Instantiates a new Cell at location row, column.
	 * @param row Row in which the cell is located
	 * @param col col in which the cell is located
	 * @see com.dranetor.reports.reportdefinition.GridObjectDefinition#makeCell(com.dranetor.reports.reportdefinition.GridRow,com.dranetor.reports.reportdefinition.GridColumn, int, int)
	 */
	protected GridCell makeCell(GridRow row, GridColumn col, int rowgroup,int columngroup)
	{
		CrossTabCell newCell = new CrossTabCell(this, row, col,getSummarizedFieldArrangement());

		addCell(newCell, row, col, rowgroup, columngroup);
		return newCell;
	}

	/**
	 * Return the way the summarized fields are arranged for the cross tab
	 */
	public FieldGrid.FieldGridArrangementType getSummarizedFieldArrangement()
	{
		// With no cells there is no arrangement to report, so invalidType is returned. All cells
		// share one arrangement, so cell 0 speaks for the whole grid.
		if (cells.size() == 0)	//no cells were created yet
		{
			return FieldGrid.FieldGridArrangementType.invalidType;
		}

		return ( (CrossTabCell)getNthCell(0)).getSummarizedFieldArrangement();
	}

	/**
	 * Returns the definition of the nth summary field. The nth will be retrieved from the
	 * first cell as all arrays are in sync.
	 * @param nth The position of the summary field which definition is needed.
	 */
	FieldDefinition getNthSummaryFieldByFieldObject(int nth)
	{
		// Every cell keeps its summaries in the same order, so the first cell is enough; it
		// requires at least one cell.
		assert(getNthCell(0) instanceof CrossTabCell);
		CrossTabCell cell = (CrossTabCell)getNthCell(0);
		assert(cell != null); //no cells were created yet
		assert(nth < cell.getNSummaries());
		FieldObject summary = cell.getNthField(nth);
		assert(summary != null);
		return summary.getFieldDefinition();
	}

	/**
	 * Set the arrangement of summary fields. This can be either vertical or horizontal
	 * @param arr
	 */
	void setSummarizedFieldArrangement(FieldGrid.FieldGridArrangementType arr)
	{
		setSummarizedFieldArrangement(arr, true, true);
	}

	/**
	 * Set the arrangement of summary fields. This can be either vertical or horizontal.
	 * @param arr Indicates the type of arrangement
	 * @param b Should the object be resized
	 * @param byFirstCompile Should the summarized field labels be deleted and made again
	 */
	void setSummarizedFieldArrangement(FieldGrid.FieldGridArrangementType arr, boolean b, boolean byFirstCompile)
	{
		// Setting the current arrangement again is a no-op, so labels and size are left untouched.
		if (arr.value() == getSummarizedFieldArrangement().value())
		{
			return;
		}

		// Labels are deleted while the old arrangement is still in place, because
		// deleteAllSummarizedFieldLabels picks rows or columns from the current arrangement. After
		// the cells change, the labels are made on the other side.
		if (byFirstCompile)
		{
			deleteAllSummarizedFieldLabels();
		}

		int n = getNCells();
		for (int i = 0; i < n; ++i)
		{
			CrossTabCell cell = (CrossTabCell)getNthCell(i);
			assert(cell != null);
			cell.setSummarizedFieldArrangement(arr);
		}

		if (byFirstCompile)
		{
			makeAllSummarizedFieldLabels();
		}

		if (b)
		{
			gridObj.calculateSize();
		}
	}

	/**
	 * Add a crosstab summary that is not a percentage summary.
	 * @param summarizedField
	 * @param operation
	 * @param baseField
	 * @param percentageBasis
	 */
	void addCrossTabSummary(FieldDefinition summarizedField, SummaryOperation operation, FieldDefinition baseField, int percentageBasis)
	{
		addCrossTabSummary(summarizedField, operation, baseField, percentageBasis, SummaryFieldDefinitionBase.SummaryType.notPercentage, 0);
	}


	/**
	 * Add a crosstab summary.
	 * @param summarizedField
	 * @param operation
	 * @param baseField
	 * @param percentageBasis
	 * @param type If a percentage summary, a percent of row or column summary? SummaryType.notPercentage means not a percentage summary.
	 * @param otherGroupLevel If a percentage summary, we need to know on which group level is it calculated,
	 */
	void addCrossTabSummary(FieldDefinition summarizedField, SummaryOperation operation, FieldDefinition baseField, int percentageBasis, SummaryFieldDefinitionBase.SummaryType type, int otherGroupLevel)
	{
		CrossTabObject cto = (CrossTabObject)gridObj;
		assert (cto != null);
		ReportDefinition reptDef = cto.getReportDefinition();
		assert (reptDef != null);
		IFieldManager fieldMgr = reptDef.getFieldManager();
		assert (fieldMgr != null);
		addSummary(fieldMgr.getCrossTabSummaryField(cto,summarizedField, operation, baseField,
				                             percentageBasis, type, otherGroupLevel));
	}

	/**
	 * Insert the summary field by cell, which will inturn belong to the row in which
	 * it is being created.
	 * @param field
	 * @param position
	 */
	private void insertSummaryInCells(FieldDefinition field, int position)
	{
		assert(field != null);
		int size = cells.size();
		for (int i = 0; i < size; ++i)
		{
			CrossTabCell cell = (CrossTabCell)getNthCell(i);
			assert(cell != null);

			// The new field takes the format of the cell in the grid
			cell.insertSummary(field, position, gridObj.getCellFormatInGrid(cell));
		}
		gridObj.calculateSize();
	}

	/**
	 *Function insertSummary
	 *
	 *This function inserts the field in the cells, adds the value formulas,
	 *updates the group sorts and inserts the summarized field labels.
	 */
	void insertSummary(FieldDefinition field, int position)
	{
		// Order matters: cells get the field first, then the value formulas and sort indexes are
		// shifted to the same position, and only then are the labels inserted.
		insertSummaryInCells(field, position);

		//First, insert possible value formulas
		insertValueFormulas(position,
							field.getFieldManager(),
							field.getFormulaValueType(),
							position);

		//Must go ahead and change old sort or direction formula
		updateGroupSort(true, position);
		// Adding a summarized fields label to a cell if the option is set
		CrossTabStyle zGridStyle = (CrossTabStyle)getGridStyle();
		assert(zGridStyle != null);
		if (zGridStyle.getShowSummarizedFieldLabel())
		{
			if (getSummarizedFieldArrangement() == FieldGrid.FieldGridArrangementType.horizontal)
			{
				int nColumn = getNColumns();

				for (int i = 0; i < nColumn; ++i)
				{
					CrossTabColumn column = (CrossTabColumn)getNthColumn(i);
					column.insertNthSummarizedFieldLabel(position, null);
				}
			}
			else
			{
				int nRow = getNRows();
				for (int i = 0; i < nRow; ++i)
				{
					CrossTabRow row = (CrossTabRow)getNthRow(i);
					row.insertNthSummarizedFieldLabel(position, null);
				}
			}
		}
	}

	/**
	 * Move the summary from position to new position.
	 * Also move the value formulas form position to newPosition
	 * @param position
	 * @param newPosition
	 * @see com.dranetor.reports.reportdefinition.GridObjectDefinition#moveSummary(int, int)
	 */
	protected void moveSummary(int position, int newPosition)
	{
		super.moveSummary(position, newPosition);
		moveValueFormulas(position, newPosition);
	}

	/**
	 * Move all value formulas
	 * @param position
	 * @param newPosition
	 */
	private void moveValueFormulas(int position, int newPosition)
	{
		Iterator it = mCalcMembers.iterator();
		while (it.hasNext())
		{
			CalculatedMemberDefinition cmd = (CalculatedMemberDefinition)it.next();
			cmd.moveValueFormula(position, newPosition);
		}
	}

	/**
	 * Insert value formulas to every calculated member definition. Also use the
	 * value type and the summaryNumber to set the value formula correctly
	 * @param position
	 * @param manager
	 * @param vt
	 * @param summaryNumber
	 */
	private void insertValueFormulas(int position, IFieldManager manager, FormulaValueType vt, int summaryNumber)
	{
		for (int i = 0; i < mCalcMembers.size(); ++i)
		{
			CalculatedMemberDefinition cmd = mCalcMembers.get(i);
			cmd.addValueFormula(position, cmd.createValueFormula(manager, vt, i,
															   summaryNumber	//index of this formula
			));
		}
	}

	/**
	 * Remove the summary at the given index
	 */
	protected void removeSummary(int index)
	{
		if (mCrossTabStyle.getShowSummarizedFieldLabel())
		{
			// Value 0 keeps the summary labels on rows and value 1 keeps them on columns, matching
			// hasSummaryLabelColumn and hasSummaryLabelRow. The labels are removed before the base
			// class drops the summary, while the index still lines up.
			switch (getSummarizedFieldArrangement().value())
			{
				case 0:
					int n = getNRows();
					for (int i = 0; i < n; ++i)
					{
						CrossTabRow row = (CrossTabRow)getNthRow(i);
						row.deleteNthSummarizedFieldLabel(index);
					}
					break;

				case 1:
					n = getNColumns();
					for (int i = 0; i < n; ++i)
					{
						CrossTabColumn column = (CrossTabColumn)getNthColumn(i);
						column.deleteNthSummarizedFieldLabel(index);
					}
					break;

				default:
					assert(false) : "Unexpected crossTabStyle";
					break;
			}
		}

		// Now call the base class.
		super.removeSummary(index);
		removeValueFormulas(index);
		updateGroupSort(false, index);
	}

	/**
	 *Function removeValueFormulas
	 *
	 *Remove the value formulas at index index
	 */
	private void removeValueFormulas(int index)
	{
		Iterator it = mCalcMembers.iterator();
		while (it.hasNext())
		{
			CalculatedMemberDefinition cmd = (CalculatedMemberDefinition)it.next();
			// Calculated members without value formulas are skipped, so removeNthValueFormula is
			// only called when there is at least one.
			if (cmd.getNValueFormulas() > 0)
			{
				cmd.removeNthValueFormula(index);
			}
		}
	}

	/**
	 *setSummaryFieldDefinition
	 *
	 *Override to also change the value formulas
	 *Also change all value formulas for this summary so that it matches the formula
	 *value type of the definition
	 */
	void setSummaryFieldDefinition(FieldDefinition field, FieldObject fieldObject)
	{
		super.setSummaryFieldDefinition(field, fieldObject);

		//make sure the formula value type is good
		int index = getSummaryIndexFrom(fieldObject);

		// The loop ends at the first calculated member whose value formula already has the new
		// value type; members after it keep their current formula.
		for (int i = 0; i < mCalcMembers.size(); ++i)
		{
			CalculatedMemberDefinition cmd = (CalculatedMemberDefinition)mCalcMembers.get(i);
			if (((Object) cmd.getNthValueFormula(index).getFormulaValueType()).equals(field.getFormulaValueType()))
			{
				return;
			}
			cmd.setNthValueFormula(index, cmd.createValueFormula(getReportDefinition().getFieldManager(),
										   field.getFormulaValueType(), i, index));
		}
	}

	/**
	 *Function updateGroupSort
	 *
	 *Adjusts the summary indexes of the cross tab direction pairs of every row group.
	 *If a summary was inserted at position, all summary indexes >= position are
	 *incremented by one.
	 *If a summary was removed at position, its pairs are dropped, the greater indexes
	 *are decremented by one and the sort direction is reset to ascending.
	 */
	private void updateGroupSort(boolean wasSummaryInserted, int position)
	{
		// Each pair is (direction, summary index). Example: indexes {0, 2, 3}. Inserting at 2
		// gives {0, 3, 4}. Removing at 2 gives {0, 2}: the pair for 2 is dropped and 3 becomes 2.
		for (int i = 0; i< getNRowGroups(); i++)
		{
			CrossTabRow rowTab = (CrossTabRow)getNthRowGroup(i);
			GroupOptions go = rowTab.getGroupOptions();
			IntegerPairArray cross = go.getCrosstabDirectionIndexPairs();

			IntegerPairArray collapsedPairs = new IntegerPairArray();
			for (int j = 0; j<cross.size(); j++)	// The format of the pairs array is a,b a=direction b= index
			{
				int index = cross.getSecond(j);
				if (!wasSummaryInserted && position == index) //Then this was removed, so skip
				{
					continue;
				}

				if (index >= position) //old summaries must be adjusted
				{
					collapsedPairs.add(cross.getFirst(j), wasSummaryInserted ? index + 1 : index - 1);
				}
				else
				{ //summary < position, no need for adjustment
					collapsedPairs.add(cross.getFirst(j), index);
				}
			}	//End for

			go.setCrosstabDirectionIndexPairs(collapsedPairs);
			// A dropped pair shrinks the array, and the group sort then falls back to ascending
			// order.
			if (collapsedPairs.size() != cross.size())
			{
				go.setDirection(SortDirection.ascendingOrder);
			}
		}
	}

	/**
	 *Function deleteAllSummarizedFieldLabels
	 *
	 *This function deletes all summarized field labels.
	 */
	void deleteAllSummarizedFieldLabels()
	{
		switch (getSummarizedFieldArrangement().value())
		{
			case 0:
				deleteAllSummarizedFieldLabels(true);
				break;

			case 1:
				deleteAllSummarizedFieldLabels(false);
				break;

			default:
				//otherwise do nothing
				break;
		}
	}

	/**Delete all  the summarized fields labels on the row if true is passed
	 * or in a column if false is passed
	 */
	void deleteAllSummarizedFieldLabels(boolean onRow)
	{
		if (onRow)
		{
			int nRow = getNRows();
			for (int i = 0; i < nRow; ++i)
			{
				CrossTabRow row = (CrossTabRow)getNthRow(i);
				row.deleteAllSummarizedFieldLabels();
			}
		}
		else
		{
			int nColumn = getNColumns();
			for (int i = 0; i < nColumn; ++i)
			{
				CrossTabColumn column = (CrossTabColumn)getNthColumn(i);
				column.deleteAllSummarizedFieldLabels();
			}
		}
	}

	/**
	 * This function makes all the summarized field labels, on the rows or
	 * on the columns depending on the current arrangement.
	 */
	void makeAllSummarizedFieldLabels()
	{
		switch (getSummarizedFieldArrangement().value())
		{
			case 0:
				makeAllSummarizedFieldLabels(true);
				break;
			case 1:
				makeAllSummarizedFieldLabels(false);
				break;
			default:
				assert(false);
				break;
		}
	}

	/**
	 * Make all summarized fields labels on a row, if true is passed
	 * of a column, if false is passed
	 */
	void makeAllSummarizedFieldLabels(boolean onRow)
	{
		if (onRow)
		{
			int nRow = getNRows();
			for (int i = 0; i < nRow; ++i)
			{
				makeSummarizedFieldLabelIfNecessary((CrossTabRow)getNthRow(i));
			}
		}
		else
		{
			int nColumn = getNColumns();
			for (int i = 0; i < nColumn; ++i)
			{
				makeSummarizedFieldLabelIfNecessary((CrossTabColumn)getNthColumn(i));
			}
		}
	}

	/**
	 * If the arrangement of the summarized fields are better represented
	 * as labels on a row, then this is the function to be called.
	 * If summary labels were already created nothing happens.
	 */
	void makeSummarizedFieldLabelIfNecessary(CrossTabRow row)
	{
		//bShowSummarizedFieldLabel because we don't create any summary labels if the labels
		//are suppressed from the visual presentation.
		if (getSummarizedFieldArrangement().value() == 0
			&&
			mCrossTabStyle.getShowSummarizedFieldLabel() && row.getNSummarizedFieldLabels() != getNSummaries())
		{
			row.makeAllSummarizedFieldLabels(null);
		}
	}

	/**
	 * If the arrangement of the summarized fields are better represented
	 * as labels on a column, then this is the is the places to set them.
	 * If summary labels were already created nothing happens.
	 */
	void makeSummarizedFieldLabelIfNecessary(CrossTabColumn column)
	{
		//bShowSummarizedFieldLabel because we don't create any summary labels if the labels
		//are suppressed from the visual presentation.
		if (getSummarizedFieldArrangement().value() == 1
			&&
			mCrossTabStyle.getShowSummarizedFieldLabel() && column.getNSummarizedFieldLabels() != getNSummaries())
		{
			column.makeAllSummarizedFieldLabels(null);
		}
	}

	/**
	 *Function updatePercentSymbolToSummaryFormat
	 *
	 *This function does just an argument check
	 */
	void updatePercentSymbolToSummaryFormat(int nthSummarizedField, boolean actual)
	{
		int nRow = getNRows();
		int nColumn = getNColumns();

		for (int i = 0; i < nRow; ++i)
		{
			for (int j = 0; j < nColumn; ++j)
			{
				FieldObject summarizedField = getCell(i, j).getNthField(nthSummarizedField);
				assert(summarizedField != null);
			}
		}
	}

	/**
	 *Function setSummaryFormat
	 *
	 *Sets the field properties of the nth summarized field in every cell.
	 */
	void setSummaryFormat(int nth, FieldProperties fCD)
	{
		int nRow = getNRows();
		int nColumn = getNColumns();

		for (int i = 0; i < nRow; ++i)
		{
			for (int j = 0; j < nColumn; ++j)
			{
				FieldObject summarizedField = getCell(i, j).getNthField(nth);
				if (summarizedField != null)
				{
					summarizedField.setFieldProperties(fCD);
				}
			}
		}
	}

	/**
	 * Number of all groups
	 */
	int getNGroupOptions()
	{
		return getNRowGroups() + getNColumnGroups();
	}

	/**
	 *Function getNthGroupOptions
	 *
	 * Return the options for the i th group. The row groups come first,
	 * then the column groups.
	 */
	GroupOptions getNthGroupOptions(int i)
	{
		//Increment the group options counter to accommodate the first
		//tab which is always the default group
		++i;
		if (i < rows.size())
		{
			return getNthRowGroupOptions(i - 1);
		}
		else
		{
			return getNthColumnGroupOptions(i - rows.size());
		}
	}

	/**
	 * Return the group options for the i th group, counting the row groups first
	 * if bRowOptions is true, the column groups first otherwise.
	 * @param i
	 * @param bRowOptions
	 */
	GroupOptions getNthGroupOptions(int i, boolean bRowOptions)
	{
		if (bRowOptions)
		{
			return getNthGroupOptions(i);
		}
		else
		{
			// The flat index lists column groups first, then row groups, shifted by one for the
			// default column at index 0.
			++i; //because column groups don't have the default column group.
			if (i < getNColumns())
			{
				return getNthColumnGroupOptions(i - 1);
			}
			else
			{
				return getNthRowGroupOptions(i - getNColumns());
			}

		}
	}

	/**
	 * The number of row groups
	 * @see com.dranetor.reports.reportdefinition.GridObjectDefinition#getNRowGroups()
	 */
	public int getNRowGroups()
	{
		// Index 0 is the default row, so a cross tab with zero or one row has no row groups.
		return rows.size() <= 1
		? 0
		: rows.size()-1;	//skip the details item.
	}

	/**
	 * The number of column groups
	 * @see com.dranetor.reports.reportdefinition.GridObjectDefinition#getNColumnGroups()
	 */
	public int getNColumnGroups()
	{
		return columns.size() <= 1
		? 0
		: columns.size()-1;	//skip the details item
	}

	/**
	 * The nth row group in the group hierarchy
	 * @param i
	 * @see com.dranetor.reports.reportdefinition.GridObjectDefinition#getNthRowGroup(int)
	 */
	public GridRow getNthRowGroup(int i)
	{
		//shift because we skip the heading
		++i;
		assert(i < rows.size());
		GridRow row = getNthRow(i);
		assert(row != null);
		return row;
	}

	/**
	 *Function getSummaryColumnGroup
	 *
	 *Returns the first column of the cross tab.
	 */
	public GridColumn getSummaryColumnGroup()
	{
		assert(columns.size() > 0);
		GridColumn column = getNthColumn(0);
		assert(column != null);
		return column;
	}

	/**
	 * The nth column group in the group hierarchy
	 * @param i
	 * @see com.dranetor.reports.reportdefinition.GridObjectDefinition#getNthColumnGroup(int)
	 */
	public GridColumn getNthColumnGroup(int i)
	{
		//shift by one because we skip the other group
		++i;
		assert(i < columns.size());
		GridColumn column = getNthColumn(i);
		assert(column != null);
		return column;
	}

	/**
	 * Return the options for the i th row group
	 * @param index
	 */
	GroupOptions getNthRowGroupOptions(int index)
	{
		CrossTabRow group = (CrossTabRow)getNthRowGroup(index);
		assert(group != null);
		return group.getGroupOptions();
	}

	/**
	 * Return the options for the i th column group
	 * @param index
	 */
	GroupOptions getNthColumnGroupOptions(int index)
	{
		CrossTabColumn group = (CrossTabColumn)getNthColumnGroup(index);
		assert(group != null);
		return group.getGroupOptions();
	}

	/**
	 * A summary label row will only be visible if showSummarizedFieldLabel().
	 */
	public boolean hasSummaryLabelRow()
	{
		return mCrossTabStyle.getShowSummarizedFieldLabel() &&
			   getSummarizedFieldArrangement().value() == 1;
	}

	/**
	 * A summary label column will only be visible if showSummarizedFieldLabel().
	 */
	public boolean hasSummaryLabelColumn()
	{
		return mCrossTabStyle.getShowSummarizedFieldLabel() &&
			   getSummarizedFieldArrangement().value() == 0;
	}

	/**
	 * Width of the text label space of the first row, plus the first summarized field
	 * label and the row label vertical line if the row has summarized field labels.
	 */
	protected int getIndentedRowInnerDimensionAreaWidth()
	{
		CrossTabRow row = (CrossTabRow)getNthRow(0);
		assert(row != null);
		int left = row.getTextLabelSpaceWidth();
		if (row.hasSummarizedFieldLabel())
		{
			left += row.getNthSummarizedFieldLabelSpaceWidth(0)
					+ gridObj.getLineInGridObjectEffectiveWidth(LineInGridType.rowLabelsVerticalLines);
		}
		return left;
	}

	/**
	 * Returns true if a row group and a column group share the same group order formula.
	 */
	boolean isCrossLinked()
	{
		boolean crossLinked = false;
		// Stops at the first row/column pair with equal, non-null group order formulas. Rows and
		// columns at index 0 are included.
		for (int j = 0; j < getNRows() && !crossLinked; ++j)
		{
			GridRow r = getNthRow(j);
			assert(r instanceof CrossTabRow);
			CrossTabRow ctr = (CrossTabRow)r;
			GroupOptions rgo = ctr.getGroupOptions();
			for (int i = 0; i < getNColumns() && !crossLinked; ++i)
			{
				GridColumn c = getNthColumn(i);
				assert(c instanceof CrossTabColumn);
				CrossTabColumn cctr = (CrossTabColumn)c;
				GroupOptions cgo = cctr.getGroupOptions();
				if (cgo.getGroupOrderFormula() != null)
				{
					if (cgo.getGroupOrderFormula().equals(rgo.getGroupOrderFormula()))
					{
						crossLinked = true;
						break;
					}
				}
			}
			if (crossLinked)
			{
				break;
			}
		}

		return crossLinked;
	}

	/**
	 * Return true if a row or column group has the print time field as condition field,
	 * false otherwise. Formula condition fields without valid code are skipped.
	 * This function and canCalculateInFirstPass are in sync wrt the print time group.
	 */
	boolean hasGroupingOnPrintTimeField()
	{
		//scan all the row conditions
		int nGCS = rows.size();
		// Index 0 is scanned too; the default row has no condition field and is passed over by the
		// null check.
		for (int i = 0; i < nGCS; ++i)
		{
			CrossTabRow tab = (CrossTabRow)getNthRow(i);
			assert(tab != null);
			FieldDefinition field = tab.getGroupOptions().getConditionField();
			if (field != null)
			{
				if (field.isFormulaField())
				{
					FormulaFieldDefinition formulaDef = (FormulaFieldDefinition)field;
					assert(formulaDef.getFormulaInfo() != null);

					//skip formulas whose code is not valid
					if (!formulaDef.getFormulaInfo().hasValidCode())
					{
						continue;
					}
				}

				//check to see if it is the special printfield
				if (field.isPrintTimeField())
				{
					return true;
				}
			}
		}

		//Scan all the columns to see if they are grouped on the PrintTime
		int nGRS = columns.size();
		for (int i = 0; i < nGRS; ++i)
		{
			CrossTabColumn tab = (CrossTabColumn)getNthColumn(i);
			assert(tab != null);
			FieldDefinition field = tab.getGroupOptions().getConditionField();
			if (field != null)
			{
				//skip formulas whose code is not valid
				if (field.isFormulaField())
				{
					FormulaFieldDefinition formulaDef = (FormulaFieldDefinition)field;
					assert(formulaDef.getFormulaInfo() != null);
					if (!formulaDef.getFormulaInfo().hasValidCode())
					{
						continue;
					}
				}

				//check to see if it is the special printfield
				if (field.isPrintTimeField())
				{
					return true;
				}
			}
		}
		return false;
	}

	/**
	 *Function getGroupLevel
	 *
	 *Index of the group among the rows, else among the columns, else 0.
	 */
	int getGroupLevel(GridGroup group)
	{
		// Returns the raw index in rows or columns, where 0 is the default entry. A group that is
		// not found also returns 0, which cannot be told apart from the default row or column.
		// Rows are searched before columns.
		for (int i = 0; i<rows.size(); i++)
		{
			if (getNthRow(i).equals(group))
			{
				return i;
			}
		}
		for (int j = 0; j<columns.size(); j++)
		{
			if (getNthColumn(j).equals(group))
			{
				return j;
			}
		}
		return 0;
	}

	/**
	 * Are any row and column groups based on a Specified Value grouping
	 */
	boolean hasSpecifiedValueGroups()
	{
		for (int i = 0; i<rows.size(); i++)
		{
			if (getNthRow(i).isSpecifiedValueGroup())
			{
				return true;
			}
		}

		for (int j = 0; j<columns.size(); j++)
		{
			if (getNthColumn(j).isSpecifiedValueGroup())
			{
				return true;
			}
		}
		return false;
	}

	/**
	 *Function canCalculateInFirstPass
	 *
	 *The cross tab is not calculated in the first pass if it is grouped on the
	 *print time, has calculated members, or a summary is delegated or depends
	 *on the print time field.
	 */
	boolean canCalculateInFirstPass()
	{
		// Any calculated member, or any grouping on print time, forces a later pass. Summaries are
		// checked only when both are absent.
		if (hasGroupingOnPrintTimeField() || getNCalculatedMembers() > 0)
		{
			return false;
		}
		int nSummary = getNSummaries();
		//Check the function and the summarized field type
		for (int i = 0; i< nSummary; ++i)
		{
			FieldDefinition field = ( (SummaryFieldDefinition)getNthSummaryField(i)).getSummarizedField();

			if (field.isPrintTimeField())
			{
				return false;
			}
			//the summary has to be basic.
			if ( ( (SummaryFieldDefinition)getNthSummaryField(i)).getSummaryOperation() == SummaryOperation.delegated)
			{
				return false;
			}

			//the summarized field must not depend on the print time field
			Set fldSet = new HashSet();
			DependencyFieldSetOptions options = new DependencyFieldSetOptions();
			FieldDefinition.BuildDependencyFieldSet(field, fldSet, options);
			Iterator it = fldSet.iterator();
			while (it.hasNext())
			{
				Object dep = it.next();
				assert(dep instanceof FieldDefinition);
				FieldDefinition depFld = (FieldDefinition)dep;
				// The summarized field itself was already checked above, so only the fields it
				// depends on are looked at here.
				if (depFld.equals(field))	//skip the summarized field
				{
					continue;
				}
				if (depFld.isPrintTimeField())
				{
					return false;
				}
			}

		}
		return true;
	}

	/**
	 *Function fixUpGroupOrderFormulas
	 *
	 *This function marks the GroupOrderFormulas as to be deleted.
	 */
	void fixUpGroupOrderFormulas()
	{
		for (int i = 0; i < getNRows(); ++i)
		{
			GridRow r = getNthRow(i);
			assert(r instanceof CrossTabRow);
			CrossTabRow ctr = (CrossTabRow)r;
			GroupOptions go = ctr.getGroupOptions();
			FieldDefinition f = go.getGroupOrderFormula();
			if (f != null)
			{
				f.changed(ChangeType.toBeDeleted);
			}
		}

		for (int i = 0; i < getNColumns(); ++i)
		{
			GridColumn c = getNthColumn(i);
			assert(c instanceof CrossTabColumn);
			CrossTabColumn ctc = (CrossTabColumn)c;
			GroupOptions go = ctc.getGroupOptions();
			FieldDefinition f = go.getGroupOrderFormula();
			if (f != null)
			{
				f.changed(ChangeType.toBeDeleted);
			}
		}
	}

	/**
	 * Call the super function first
	 * If this return a database or formula field, build a GridGroupingFieldDefinition on top of it.
	 * @param uniqueString
	 */
	FieldDefinition getGridGroupingFieldForFormula(String uniqueString)
	{
		FieldDefinition result = super.getGridGroupingFieldForFormula(uniqueString);
		if (result instanceof DatabaseFieldDefinition || result instanceof FormulaFieldDefinition)
		{
			result = new GridGroupingFieldDefinition(result);
		}
		return result;
	}

	/**
	 * Add a  new calculated to the right of the last existing calculated member
	 * @param calc
	 */
	public void addCalculatedMember(CalculatedMemberDefinition calc)
	{
		// Null is rejected up front, so mCalcMembers never holds null.
		if(calc == null)
		{
			throw new CrystalIllegalArgumentException("JRC00004350" , "Cannot add null calculated member.");
		}
		mCalcMembers.add(calc);
	}

	/**
	 * Add  calculated member at position I, in the hierarchy of the calculated members.
	 * The indexes start at 0.
	 * @param calc
	 * @param i If the index is out of bound we throw
	 */
	public void insertCalculatedMember(CalculatedMemberDefinition calc, int i)
	{
		if(calc == null)
		{
			throw new CrystalIllegalArgumentException("JRC00004351" , "Cannot add null calculated member.");
		}
		// i must name an existing member. i == size is rejected, so appending goes through
		// addCalculatedMember, and an empty list accepts no insert.
		if(i<0 || i>= mCalcMembers.size())
		{
			throw new CrystalIllegalArgumentException("JRC00004352" , "Index out of range.");
		}
		mCalcMembers.add(i, calc);
	}

	public void updateCalculatedMemberGroupValueFormulas(GridGroup group)
	{
		assert(group != null);
		boolean isRow = group.isRow();

		// The level is the raw row or column index from getGroupLevel, including the default entry
		// at 0.
		int level = getGroupLevel(group);

		FormulaValueType vt = CrossTabObject.getGroupConditionBaseValueType(group).convertToFormulaValueType();

		for (int i = 0; i < mCalcMembers.size(); ++i)
		{
			CalculatedMemberDefinition cmd = (CalculatedMemberDefinition)mCalcMembers.get(i);
			if ( (cmd.isRow().booleanValue() == isRow) && (cmd.getGroupLevel() == level))
			{
				// The loop ends at the first matching member that already has the right value
				// type, so later matches are not updated.
				if (((Object) cmd.getGroupValueFormula().getFormulaValueType()).equals(vt))
				{
					return;
				}
				cmd.setGroupValueFormula(cmd.createGroupValueFormula(getReportDefinition().getFieldManager(), vt, i));
			}
		}
	}

	/**
	 * Return the number of calculated member in this cross table
	 */
	public int getNCalculatedMembers()
	{
		return mCalcMembers.size();
	}

	/**
	 * Return the calculated member as indexed in the calculated member hierarchy
	 * @param index
	 * @return The calculated member from the hierarchy
	 */
	public CalculatedMemberDefinition getNthCalculatedMember(int index)
	{
		if(index<0 || index>= mCalcMembers.size())
		{
			throw new CrystalIllegalArgumentException("JRC00004353" , "Index out of range.");
		}
		return mCalcMembers.get(index);
	}

	/**
	 * Removes a  calculated member from position index, if index is out of range
	 * the function throws
	 * @param index
	 */
	public boolean removeNthCalculatedMember(int index)
	{
		if(index<0 || index>= mCalcMembers.size())
		{
			throw new CrystalIllegalArgumentException("JRC00004354" , "Index out of range.");
		}
		// The removed member is disposed, so callers must not use it afterwards.
		CalculatedMemberDefinition cmd = mCalcMembers.remove(index);
		if (cmd == null)
		{
			return false;
		}
		cmd.dispose();
		return true;
	}

	/**
	 * Return the index of the calculated member in the hierarchy of calculated members
	 * @param calculatedMember
	 * @return -1 if calculatedMember is null or not found in the hierarchy
	 */
	public int getCalculatedMemberIndex(CalculatedMemberDefinition calculatedMember)
	{
		return mCalcMembers.indexOf(calculatedMember);
	}

	/**
	 * Returns the summary index from the formula field
	 * @param field
	 * @return If field is clearly dangling return -1
	 */
	public int getSummaryIndexFrom(FormulaFieldDefinition field)
	{
		assert(field != null);

		// Value grid formulas return their position within a calculated member's value formulas,
		// and that position equals the summary index.
		if (field.isValueGridFormula())
		{
			CalculatedMemberDefinition cmd;
			int n = getNCalculatedMembers();
			for (int i = 0; i< n; ++i)
			{
				cmd = getNthCalculatedMember(i);
				assert(cmd != null);
				for (int j = 0; j<cmd.getNValueFormulas(); j++)
				{
					if (field == cmd.getNthValueFormula(j))
					{
						return j;
					}
				}
			}
			return -1;
		}
		else if (field.isEmbeddedSummaryFormula())
		{
			int n = getNSummaries();
			for (int i = 0; i< n; ++i)
			{
				SummaryFieldDefinition summaryDef = (SummaryFieldDefinition)getNthSummaryField(i);
				if (field == summaryDef.getSummarizedField())
				{
					return i;
				}
			}
		}
		else if (field instanceof FormatFormulaFieldDefinition)
		{
			ReportObject bindObject = ( (FormatFormulaFieldDefinition)field).getReportObjectBeingFormatted();
			if (bindObject == null)
			{
				return -1;
			}
			if (bindObject.isInGridObject())
			{
				if (bindObject instanceof FieldObject)
				{
					return getSummaryIndexFrom( (FieldObject)bindObject);
				}
				else if (bindObject instanceof TextObject)
				{
					return getSummaryIndexFrom( (TextObject)bindObject);
				}
			}
		}
		return -1;
	}

	/**
	 * Return the summary index of the field object being formatted
	 * @param o
	 */
	private int getSummaryIndexFrom(FieldObject o)
	{
		if (o == null)
		{
			return -1;
		}

		for (int i = 0; i< getNColumns(); ++i)
		{
			//iterate over all the cells in the column
			for (int j = 0; j< getNRows(); ++j)
			{
				GridCell cell = getCell(j, i);
				//iterate through all the fieldObject in the cell
				for (int k = 0; k < getNSummaries(); ++k)
				{
					FieldObject fo = cell.getNthField(k);
					if (o == fo)
					{
						return k;
					}
				}
			}
		}
		return -1;
	}

	/**
	 * Return the index of the summary if it is represented by tot
	 * @param tot A summarized field label of a column or a row
	 */
	private int getSummaryIndexFrom(TextObject tot)
	{
		if (tot == null)
		{
			return -1;
		}
		int sumNumber = -1;
		int i = 0;
		int n = getNColumns();
		// Column labels are searched first, then row labels. The position in a label list equals
		// the summary index.
		while (i < n)
		{
			List textObjectList = ( (CrossTabColumn)getNthColumn(i)).getSummarizedFieldLabelList();
			if (textObjectList != null)
			{
				sumNumber = textObjectList.indexOf(tot);
				if (sumNumber >= 0)
				{
					return sumNumber;
				}
			}
			++i;
		}

		//if we didn't find the summary number then try the row labels
		n = getNRows();
		i = 0;
		while (i < n)
		{
			List textObjectList = ( (CrossTabRow)getNthRow(i)).getSummarizedFieldLabelList();
			if (textObjectList != null)
			{
				sumNumber = textObjectList.indexOf(tot);
			}
			if (sumNumber >= 0)
			{
				return sumNumber;
			}
			++i;
		}
		return sumNumber;
	}
	/**
	 * Swaps rows with column
	 */
	protected void pivot()
	{
		// The style is pivoted before the base class swaps rows and columns, and the labels are
		// rebuilt afterwards for the new arrangement.
		mCrossTabStyle.pivotFormattingOptions();
		super.pivot();

		if (mCrossTabStyle.getShowSummarizedFieldLabel())
		{
			assert(getSummarizedFieldArrangement().value() != -1);
			makeAllSummarizedFieldLabels(getSummarizedFieldArrangement().value() == 0);
			gridObj.calculateSize();
		}
		// Grand total suppression follows the axis, so the row and column flags are swapped.
		boolean rowGT = mCrossTabStyle.getSuppressRowGrandTotals();
		boolean colGT = mCrossTabStyle.getSuppressColGrandTotals();
		mCrossTabStyle.setSuppressRowGrandTotals(colGT);
		mCrossTabStyle.setSuppressColGrandTotals(rowGT);
		int rowTWidth = mCrossTabStyle.getRowGrandTotalTextLabelWidth();
		int colTWidth = mCrossTabStyle.getColGrandTotalTextLabelWidth();
		// We need to inform the row grand total width in the case
		// in which the rows were indented, because now the row grand total
		// is in the column grand total position
		if (mCrossTabStyle.getIndentRowLabels())
		{
			mCrossTabStyle.setColGrandTotalTextLabelWidth(rowTWidth);
		}
		mCrossTabStyle.setRowGrandTotalTextLabelWidth(colTWidth);

		for (int i = 0; i<getNCalculatedMembers(); ++i)
		{
			CalculatedMemberDefinition cmd = getNthCalculatedMember(i);
			// Each calculated member moves to the other axis along with its group.
			cmd.setIsRow( ( (cmd.isRow()).booleanValue() == true) ? Boolean.FALSE : Boolean.TRUE);
		}
	}

	/**
	 * Call super, remove the calculated members of the column's level
	 * After that update the summary percentage type
	 * @param column
	 * @see com.dranetor.reports.reportdefinition.GridObjectDefinition
	 */
	protected void removeColumn(GridColumn column)
	{
		// The level must be read before the column is removed, because getGroupLevel cannot find
		// it afterwards.
		int level = getGroupLevel(column);

		super.removeColumn(column);
		removeCalculatedMembers(false, level);

		// Now, must fix the percentage summaries.
		for (int i = level; i<getNColumns(); ++i)
		{
			updatePercentageSummary(i, i-1, false);
		}

		// And handle the grand total
		updatePercentageSummary(getNColumnGroups(), 0, false);
	}

	/**
	 * Call super, remove the calculated members of the row's level
	 * After that update the summary percentage type
	 * @param row
	 * @see com.dranetor.reports.reportdefinition.GridObjectDefinition
	 */
	protected void removeRow(GridRow row)
	{
		// Read before removal, as in removeColumn.
		int level = getGroupLevel(row);

		super.removeRow(row);
		removeCalculatedMembers(true, level);

		// Now, must fix the percentage summaries.
		for (int i = level; i<getNRows(); ++i)
		{
			updatePercentageSummary(i, i-1, true);
		}

		// And handle the grand total
		updatePercentageSummary(getNRowGroups(), 0, true);
	}

	/**
	 * Loops through all of the Calculated Members checking if it goes at the same level as the one being deleted and
	 * if yes removes it, otherwise renumbers the grouplevel
	 *
	 * @param isRow  is the calculated member on a row or a column
	 * @param level  group level being removed
	 */
	private void removeCalculatedMembers(boolean isRow, int level)
	{
		if (mCalcMembers.size()<=0)
		{
			return;
		}
		// Members are gathered first and removed after the loop, because removing from
		// mCalcMembers during iteration would break the iterator.
		List calcMembersToDelete = new ArrayList();
		Iterator it = mCalcMembers.iterator();
		while (it.hasNext())
		{
			CalculatedMemberDefinition cmd = (CalculatedMemberDefinition)it.next();
			if (cmd.isRow().booleanValue() != isRow)
			{
				continue;
			}
			int groupLevel = cmd.getGroupLevel();
			// adjust all other calculated members that are below this one
			if (groupLevel>level)
			{
				cmd.setGroupLevel(groupLevel-1);
			}
			else if (groupLevel == level)
			{
				calcMembersToDelete.add(cmd);
			}
		}
		// now remove all required calculated members
		it = calcMembersToDelete.iterator();
		while (it.hasNext())
		{
			CalculatedMemberDefinition cmd = (CalculatedMemberDefinition)it.next();
			mCalcMembers.remove(cmd);
			cmd.dispose();
		}
	}

	/**
	 * Moves the percentage basis of the row or column percentage summaries from
	 * group level base to group level hole.
	 */
	private void updatePercentageSummary(int base, int hole, boolean row)
	{
		int n = getNSummaries();
		for (int i = 0; i<n; ++i)
		{
			//gather all percentage summaries on this row
			SummaryFieldDefinition summaryDef = (SummaryFieldDefinition)getNthSummaryField(i);
			if (summaryDef.getSummaryType() == (row
												? SummaryFieldDefinitionBase.SummaryType.rowPercentage
												: SummaryFieldDefinitionBase.SummaryType.colPercentage))
			{
				if (summaryDef.getSecondGroupLevelForPercentage() == base)
				{
					summaryDef.setSecondGroupLevelForPercentage(hole);
				}
			}
		}
	}

	/**
	 * Overwrite the base implementation. This function identifies whether or not a
	 * summary or group of the cross tab depends on a formula using the print date time.
	 */
	public boolean dependsOnPrintTimeFormula()
	{
		// While print date time is locked, the result is false whatever the formulas use.
		if (gridObj.getDocument().isPrintDateTimeLocked())
		{
			return false;
		}
		Set deps = new HashSet();
		DependencyFieldSetOptions options = new DependencyFieldSetOptions();
		options.includeSummaryDependencies = true;
		options.includeFormattingFormulas = false;
		options.includeSections = false;
		// Group name formulas are included, so a print-time group name formula also counts.
		options.includeGroupNameFormula = true;	//Overwrite for cross tabs
		options.includeGridObjectContents = false;
		options.includeFormulaOperands = true;

		int n = getNSummaries();
		for (int i = 0; i< n; ++i)
		{
			FieldDefinition field = getNthSummaryField(i);
			FieldDefinition.BuildDependencyFieldSet(field, deps, options);
		}

		//iterate through the other fields that come as a result of groups
		int nGroups = getNColumnGroups();
		for (int nthGroup = 0; nthGroup < nGroups; ++nthGroup)
		{
			getNthColumnGroupOptions(nthGroup).buildDependencyFieldSet(deps, options);
		}

		nGroups = getNRowGroups();
		for (int nthGroup = 0; nthGroup < nGroups; ++nthGroup)
		{
			getNthRowGroupOptions(nthGroup).buildDependencyFieldSet(deps, options);
		}

		//enumerate through the dependencies and see if a formula depends on the print date time
		Iterator iter = deps.iterator();
		while (iter.hasNext())
		{
			FieldDefinition fieldDef = (FieldDefinition)iter.next();
			if (fieldDef instanceof FormulaFieldDefinition)
			{
				FormulaFieldDefinition formulaFldDef = (FormulaFieldDefinition)fieldDef;
				if (formulaFldDef.isDependentOnPrintDateTime())
				{
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Dispose all of the sub objects in the grid object definition to prepare for
	 * 'Bulk' delete
	 */
	void dispose()
	{
		// The base class is disposed first, then every calculated member.
		super.dispose();
		if (mCalcMembers != null)
		{
			Iterator it = mCalcMembers.iterator();
			while (it.hasNext())
			{
				CalculatedMemberDefinition cmd = (CalculatedMemberDefinition)it.next();
				cmd.dispose();
			}
		}
	}

}
