package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.CrystalException;
import com.jalrolor.reports.common.InvalidArgumentException;
import com.jalrolor.reports.common.collection.IntegerPairArray;

/*
*	The ChangeCrossTabGroupSortCommand is used to change the sort order of a Cross Tab group.
*/
public class ChangeCrossTabGroupSortCommand extends ReportCommand
{

	/**
	* Creates a new ChangeCrossTabGroupSortCommand.
	* @param crossTabObject Cross Tab in which the sorting is being changed.
	* @param withinRows Indicates whether the change is being made to a row group (true) or column group (false).
	* @param groupIndex Indicates which group's sorting is being changed.
	* @param sortOrder New sort order.
	* @returns Newly created command to change Cross Tab Group Sort.
	* @throws InvalidArgumentException if crossTabObject or sortOrder is null, withinRows is false, or the group does not exist.
	*/
	public static ChangeCrossTabGroupSortCommand create(CrossTabObject crossTabObject, boolean withinRows, int groupIndex, IntegerPairArray sortOrder) throws InvalidArgumentException
	{
		// Column groups are rejected here, so every command built by this factory has rowAxis true
		// and the column branches below are never reached through create.
		if ((crossTabObject == null) || (sortOrder == null) || !withinRows)
		{
			throw new InvalidArgumentException();
		}
		
		// Validate group index
		if ((groupIndex == 0) || (withinRows && (groupIndex > crossTabObject.getNumRows())))
		{
			throw new InvalidArgumentException(ReportDefinitionResources.getFactory(), "GroupNotExistError", new Integer(groupIndex));
		}

		return new ChangeCrossTabGroupSortCommand(crossTabObject, withinRows, groupIndex, sortOrder);
	}
	
	/**
	* Creates a new ChangeCrossTabGroupSortCommand.
	* @param crossTabObject Cross Tab in which the sorting is being changed.
	* @param withinRows Indicates whether the change is being made to a row group (true) or column group (false).
	* @param groupIndex Indicates which group's sorting is being changed.
	* @param sortOrder New sort order.
	*/
	private ChangeCrossTabGroupSortCommand(CrossTabObject crossTabObject, boolean withinRows, int groupIndex, IntegerPairArray sortOrder)
	{
		super(crossTabObject.getDocument(), "ChangeCrossTabGroupSortCommand");
		this.crossTabObject = crossTabObject;
		this.rowAxis = withinRows;
		this.groupIndex = groupIndex;
		// The sort order is copied so later changes to the caller's array cannot alter what redo
		// applies.
		this.newSortOrder = new IntegerPairArray(sortOrder);		
	}
	
	/**
	* Prepares the command for executing.
	*/
	@Override
	protected void prepare() throws CrystalException
	{
		super.prepare();
		CrossTabGroupCondition condition;
		if (this.rowAxis)
		{
			condition = (CrossTabGroupCondition)this.crossTabObject.getRowByIndex(this.groupIndex).getCondition();
		}
		else
		{
			condition = (CrossTabGroupCondition)this.crossTabObject.getColumnByIndex(this.groupIndex).getCondition();
		}
			
		// The current sort pairs are copied before redo runs, so undo can restore them even after
		// setPairs replaces the live pairs.
		this.originalSortOrder = new IntegerPairArray(condition.getCrossTabGroupOptions().getPairs());
	}
	
	/**
	* Applies the changes specified in this command. 
	*/
	@Override
	protected void redo() throws CrystalException
	{
		CrossTabGroupCondition condition;
		if (this.rowAxis)
		{
			// The condition is looked up again on each redo and undo rather than cached, so the
			// group must still exist at the same index.
			condition = (CrossTabGroupCondition)this.crossTabObject.getRowByIndex(this.groupIndex).getCondition();
		}
		else
		{
			condition = (CrossTabGroupCondition)this.crossTabObject.getColumnByIndex(this.groupIndex).getCondition();
		}
		condition.getCrossTabGroupOptions().setCrosstabDirectionIndexPairs(this.newSortOrder);
	}
	
	/**
	* Undoes the changes specified in this command. 
	*/
	@Override
	protected void undo() throws CrystalException
	{
		CrossTabGroupCondition condition;
		if (this.rowAxis)
		{
			condition = (CrossTabGroupCondition)this.crossTabObject.getRowByIndex(this.groupIndex).getCondition();
		}
		else
		{
			condition = (CrossTabGroupCondition)this.crossTabObject.getColumnByIndex(this.groupIndex).getCondition();
		}
		condition.getCrossTabGroupOptions().setCrosstabDirectionIndexPairs(this.originalSortOrder);
	}
	
	/**
	* Indicates whether this command can be undone. 
	* @return true
	*/
	@Override
	public boolean isUndoable()
	{
		return true;
	}
	
	/* Cross Tab in which the change is made */
	private CrossTabObject crossTabObject;
	/* Indicates that the change was made to a row group */
	private boolean rowAxis;
	/* Indicates which group was sorted */
	private int groupIndex;
	/* Groups original sort order */ 
	private IntegerPairArray originalSortOrder;
	/* New sort order */
	private IntegerPairArray newSortOrder;
}
