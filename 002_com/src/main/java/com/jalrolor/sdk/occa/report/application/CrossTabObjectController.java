package com.jalrolor.sdk.occa.report.application;

import com.jalrolor.client.helper.SDKResourceManager;
import com.jalrolor.sdk.occa.report.data.Fields;
import com.jalrolor.sdk.occa.report.data.GridConditions;
import com.jalrolor.sdk.occa.report.data.Group;
import com.jalrolor.sdk.occa.report.data.IField;
import com.jalrolor.sdk.occa.report.data.IGridCondition;
import com.jalrolor.sdk.occa.report.data.IGroup;
import com.jalrolor.sdk.occa.report.data.IRunningTotalField;
import com.jalrolor.sdk.occa.report.data.ISort;
import com.jalrolor.sdk.occa.report.data.ISummaryField;
import com.jalrolor.sdk.occa.report.data.ISummaryFieldBase;
import com.jalrolor.sdk.occa.report.data.Sort;
import com.jalrolor.sdk.occa.report.data.SortDirection;
import com.jalrolor.sdk.occa.report.data.SummaryOperation;
import com.jalrolor.sdk.occa.report.data.TopNSort;
import com.jalrolor.sdk.occa.report.definition.CrossTabObject;
import com.jalrolor.sdk.occa.report.definition.CrossTabSummaries;
import com.jalrolor.sdk.occa.report.definition.CrossTabSummary;
import com.jalrolor.sdk.occa.report.definition.ICrossTabDefinition;
import com.jalrolor.sdk.occa.report.definition.ICrossTabGroupFormat;
import com.jalrolor.sdk.occa.report.definition.ICrossTabObject;
import com.jalrolor.sdk.occa.report.definition.ICrossTabStyle;
import com.jalrolor.sdk.occa.report.definition.ICrossTabSummary;
import com.jalrolor.sdk.occa.report.definition.IReportObject;
import com.jalrolor.sdk.occa.report.definition.ISection;
import com.jalrolor.sdk.occa.report.definition.ITextObject;
import com.jalrolor.sdk.occa.report.definition.SummarizedFieldDirection;
import com.jalrolor.sdk.occa.report.lib.ReportDefControllerException;
import com.jalrolor.sdk.occa.report.lib.ReportObjectKind;
import com.jalrolor.sdk.occa.report.lib.ReportSDKError;
import com.jalrolor.sdk.occa.report.lib.ReportSDKException;

import java.util.Locale;

/**
 * <p>CrossTabObjectController controls the operation on the CrossTab Object in
 * the report definition. </p>
 *
 *
 * @see ReportDefController
 */
public class CrossTabObjectController
{
	// Data Items
	private ReportDefController m_ReportDefController = null;
	private Locale m_Locale;

	// Constructors
	CrossTabObjectController(ReportDefController reportDefController)
	{
		super();
		m_ReportDefController = reportDefController;
		// The locale is read once here and used for every error message this controller builds.
		m_Locale = m_ReportDefController.getLocale();
	}

    /**
     * Add an empty CrossTabObject with default cross tab definition
     *
     * @param   section The ISection object that contains the new CrossTabObject
     * @param   left The left boundary of the CrossTabObject in the section
     * @param   top The top boundary of the CrossTabObject in the section
     * @param   index  The position of the CrossTabObject in the section
     *
     * @return The created CrossTabObject that can be used in subsequent calls to modify it.
     *
     * @see ISection
     * @see ICrossTabObject
     */
    public ICrossTabObject addEmptyCrossTab(ISection section, int left, int top, int index)
            throws ReportSDKException
    {
        ICrossTabObject crosstab = new CrossTabObject();
        crosstab.setName(m_ReportDefController.getNextObjectName(ReportObjectKind.crosstab));

        crosstab.setLeft(left);
        crosstab.setTop(top);

        AddCrossTabObjectAction action = new AddCrossTabObjectAction();
        action.setController(m_ReportDefController);
        action.setParam(m_ReportDefController.createRequestObject(section.getName(), crosstab, index));

        m_ReportDefController.perform(action, true);
        // The returned instance is the one handed to createRequestObject, so later calls can
        // modify it.
        return crosstab;
    }

	/**
	 * Add a Row Grid Condition to the CrossTabDefinition of the given CrossTabObject at the given position. If the position
	 * is beyond the last row group, it would be added as the last row group.
	 * The operation is undoable. </p>
	 * @param crossTab The CrossTabObject to examine
	 * @param gridCondition The gridCondition to be inserted
	 * @param rowPos The position of the row to be inserted
     * @return the row index after the insertion
     *
	 * @throws ReportSDKException with HRESULT set to REPORT_ERROR_INVALID_CROSSTABOBJECT
         *          if the argument crossTab object cannot be found or the grid condition is invalid
     *
	 * @see ICrossTabObject
	 * @see IGridCondition
     * @ see ICrosstabDefinition
	 */
    public int addRow(ICrossTabObject crossTab, IGridCondition gridCondition, int rowPos)
            throws ReportSDKException
    {
		m_ReportDefController.checkCreateReportRight();

		if (crossTab == null || gridCondition == null)
		{
			throw new IllegalArgumentException();
		}

		m_ReportDefController.getReportObjectController().validateReportObjectExists(crossTab);

        int rowCount = crossTab.getCrossTabDefinition().getRowGroups().size();

		// check the bounds
		if (rowPos < 0 || rowPos > rowCount)
		{
			rowPos = rowCount;
		}

		// need to validate and insert the gridCondition object
		validateCrossTabGridCondition(
			gridCondition,
			crossTab.getCrossTabDefinition().getSummaryFields());

		//Clone the original and modified CrossTabObject
		ICrossTabObject originalObject = (ICrossTabObject) crossTab.clone(true);
		ICrossTabObject replacementObject = (ICrossTabObject) crossTab.clone(true);

		//Hook up for groups of the percentage summary
		hookUpGroupsForPercentage(replacementObject.getCrossTabDefinition());

		//Add the grid condition at rowPos
		GridConditions rowGroups = replacementObject.getCrossTabDefinition().getRowGroups();
		rowGroups.add(rowPos, gridCondition);

		//Correct the sort index in all row groups
        reBuildSortIndexes(rowGroups);

		//Update groups for percentage of the summary
		updateGroupsForPercentage(replacementObject.getCrossTabDefinition());

		//Create the InsertCrossTabGroupAction
		InsertCrossTabGroupAction action = new InsertCrossTabGroupAction(
			originalObject,
			replacementObject,
			true,
			gridCondition,
			rowPos);
			
        action.setController(m_ReportDefController);
		m_ReportDefController.perform(action, true);
        return rowPos;
	}

    /**
     * Add a Column Grid Condition to the CrossTabDefinition of the given CrossTabObject at the given position. If the position
     * is beyond the last column group, it would be added as the last column group.
     * The operation is undoable. </p>
     * @param crossTab The CrossTabObject to examine
     * @param gridCondition The gridCondition to be inserted
     * @param colPos The position of the column to be inserted
     * @return the column index after the insertion
     *
     * @throws ReportSDKException with HRESULT set to REPORT_ERROR_INVALID_CROSSTABOBJECT
     *           if the crosstab ojbect cannot be found or the gridcondition is invalid.
     *
     * @see ICrossTabObject
     * @see IGridCondition
     * @see ICrosstabDefinition
     */
    public int addCol(ICrossTabObject crossTab, IGridCondition gridCondition, int colPos)
            throws ReportSDKException
	{
		m_ReportDefController.checkCreateReportRight();

		if (crossTab == null || gridCondition == null)
		{
			throw new IllegalArgumentException();
		}

		m_ReportDefController.getReportObjectController().validateReportObjectExists(crossTab);

        int colCount = crossTab.getCrossTabDefinition().getColumnGroups().size();

		// check the bounds
		if (colPos < 0 || colPos > colCount)
		{
			colPos = colCount;
		}

		// need to validate and insert the gridCondition object
		validateCrossTabGridCondition(
			gridCondition,
			crossTab.getCrossTabDefinition().getSummaryFields());

		//Clone the original and modified CrossTabObject
		ICrossTabObject originalObject = (ICrossTabObject) crossTab.clone(true);
		ICrossTabObject replacementObject = (ICrossTabObject) crossTab.clone(true);

		//Hook up for groups of the percentage summary
		hookUpGroupsForPercentage(replacementObject.getCrossTabDefinition());

		//Add the grid condition at colPos
		GridConditions colGroups = replacementObject.getCrossTabDefinition().getColumnGroups();
		colGroups.add(colPos, gridCondition);

		//Correct the sort index in all col groups
        reBuildSortIndexes(colGroups);

		//Update groups for percentage of the summary
		updateGroupsForPercentage(replacementObject.getCrossTabDefinition());

		//Create the InsertCrossTabGroupAction
		InsertCrossTabGroupAction action = new InsertCrossTabGroupAction(
			originalObject,
			replacementObject,
			false,
			gridCondition,
			colPos);
			
        action.setController(m_ReportDefController);
		m_ReportDefController.perform(action, true);
        return colPos;
	}


	/**
	 * Change a row grid condition group of the given CrossTabObject.
	 * The operation is undoable. </p>
	 * @param crossTab The CrossTabObject to be modified
	 * @param gridCondition The gridCondition to be changed
	 * @param rowPos The position of the row to be changed
	 *
	 * @throws IllegalArgumentException
	 * @throws ReportSDKException with HRESULT set to REPORT_ERROR_INVALID_CROSSTABOBJECT
         *           if the cross tab object cannot be found or the grid conditions is invalid
	 *
	 * @see ICrossTabObject
	 * @see IGridCondition
     * @ see ICrosstabDefinition
	 */
	public void changeRowGroup(ICrossTabObject crossTab, IGridCondition gridCondition, int rowPos)
			throws ReportSDKException
	{
		m_ReportDefController.checkCreateReportRight();

		if (crossTab == null || gridCondition == null)
		{
			throw new IllegalArgumentException();
		}

		m_ReportDefController.getReportObjectController().validateReportObjectExists(crossTab);

        int rowCount = crossTab.getCrossTabDefinition().getRowGroups().size();

		// check the bounds
		if (rowPos < 0 || rowPos >= rowCount)
		{
			throw new IllegalArgumentException();
		}

		// need to validate the gridCondition object
		validateCrossTabGridCondition(
			gridCondition,
			crossTab.getCrossTabDefinition().getSummaryFields());

		//Create the ChangeCrossTabGroupAction
		ChangeCrossTabGroupAction action = new ChangeCrossTabGroupAction(
			crossTab,
			true,
			rowPos,
			gridCondition);
			
		action.setController(m_ReportDefController);			
		m_ReportDefController.perform(action, true);
	}


    /**
	 * Change a column grid condition group of the given CrossTabObject.
	 * The operation is undoable. </p>
	 * @param crossTab The CrossTabObject to be modified
	 * @param gridCondition The gridCondition to be changed
	 * @param colPos The position of the column to be changed
	 *
	 * @throws IllegalArgumentException
	 * @throws ReportSDKException with HRESULT set to REPORT_ERROR_INVALID_CROSSTABOBJECT
         *            if the cross tab object cannot be found or the grid conditions is invalid
	 *
	 * @see ICrossTabObject
	 * @see IGridCondition
     * @ see ICrosstabDefinition
	 */
	public void changeColumnGroup(ICrossTabObject crossTab, IGridCondition gridCondition, int colPos)
			throws ReportSDKException
	{
		m_ReportDefController.checkCreateReportRight();

		if (crossTab == null || gridCondition == null)
		{
			throw new IllegalArgumentException();
		}

		m_ReportDefController.getReportObjectController().validateReportObjectExists(crossTab);

        int colCount = crossTab.getCrossTabDefinition().getColumnGroups().size();

		// check the bounds
		if (colPos < 0 || colPos >= colCount)
		{
			throw new IllegalArgumentException();
		}

		// need to validate the gridCondition object
		validateCrossTabGridCondition(
			gridCondition,
			crossTab.getCrossTabDefinition().getSummaryFields());

		//Create the ChangeCrossTabGroupAction
		ChangeCrossTabGroupAction action = new ChangeCrossTabGroupAction(
			crossTab,
			false,
			colPos,
			gridCondition);
			
		action.setController(m_ReportDefController);			
		m_ReportDefController.perform(action, true);
	}
	
	/**
	 * Reset the Index field of each Group;
	 */
    private void reBuildSortIndexes(GridConditions allGroups)
	{
		//Correct the sort index in all row(col) groups
		for (int i = 0 ; i < allGroups.size() ; i++)
		{
			((Group)allGroups.getCondition(i).getGroup()).setGroupIndex(i);
		}
	}

	/**
	 * Points each percentage summary's second group at the group object with the same index in the
	 * replacement's rows or columns, chosen by getPercentageFrom. This runs on the replacement
	 * before any list changes, because it reads the old group index. updateGroupsForPercentage
	 * later finds these groups by identity.
	 */
	private void hookUpGroupsForPercentage(ICrossTabDefinition crosstabDefinition)
	{
		assert crosstabDefinition != null;

		//Hook up groups for percentage summary because the SummarizedFieldDirection property will not be updated automatically
		CrossTabSummaries summaries = crosstabDefinition.getSummaryFields();
		for (int i=0; i<summaries.size(); i++)
		{
			ICrossTabSummary crosstabSummary = summaries.getSummary(i);
			if (!(crosstabSummary.getSummaryField() instanceof ISummaryField))
			{
				continue;
			}

			ISummaryField field = (ISummaryField)crosstabSummary.getSummaryField();

			IGroup group = field.getSecondGroupForPercentage();
			if (group == null)
			{
				continue;
			}

			int groupIndex = group.getGroupIndex();
			GridConditions groups = crosstabSummary.getPercentageFrom() == SummarizedFieldDirection.horizontal ? crosstabDefinition.getRowGroups() : crosstabDefinition.getColumnGroups();
			assert groupIndex >= 0 && groupIndex < groups.size();

			IGridCondition condition = groups.getCondition(groupIndex);
			field.setSecondGroupForPercentage(condition.getGroup());
		}
	}

	/**
	 * Compares by reference, so grp must be the exact object held in the list. Returns -1 for a
	 * null list or no match.
	 */
	private static int findGroupInGridConditions(GridConditions gridCond, IGroup grp)
	{
		if (gridCond == null)
		{
			return -1;
		}
		
		for (int i = 0; i < gridCond.size(); i++)
		{
			if (gridCond.getCondition(i).getGroup() == grp)
			{
				return i;
			}
		}

		return -1;
	}

	/**
	 * Re-derives each percentage summary's second group after the row or column lists changed. The
	 * group's axis sets the direction: horizontal for rows, vertical for columns. If the group is
	 * now the last one on its axis, the percentage is dropped.
	 */
	private void updateGroupsForPercentage(ICrossTabDefinition crosstabDefinition)
	{
		assert crosstabDefinition != null;

		CrossTabSummaries summaries = crosstabDefinition.getSummaryFields();
		for (int i=0; i<summaries.size(); i++)
		{
			ICrossTabSummary crosstabSummary = summaries.getSummary(i);
			if (!(crosstabSummary.getSummaryField() instanceof ISummaryField))
			{
				continue;
			}

			ISummaryField field = (ISummaryField)crosstabSummary.getSummaryField();

			IGroup group = field.getSecondGroupForPercentage();
			if (group == null)
			{
				continue;
			}

			int rowIndex = findGroupInGridConditions(crosstabDefinition.getRowGroups(), group);
			int colIndex = findGroupInGridConditions(crosstabDefinition.getColumnGroups(), group);

			// A group object is expected in at most one axis at a time.
			assert(rowIndex == -1 || colIndex == -1);

			if (rowIndex != -1)
			{	// it is in the row groups
				// Only a group with another group after it on the same axis can stay a percentage
				// base; validateCrossTabSummary applies the same rule.
				if (rowIndex < crosstabDefinition.getRowGroups().size() - 1)
				{
					crosstabSummary.setPercentageFrom(SummarizedFieldDirection.horizontal);
				}
				else
				{
					field.setSecondGroupForPercentage(null);
				}
			}
			else if (colIndex != -1)
			{	// it is in the column groups
				if (colIndex < crosstabDefinition.getColumnGroups().size() - 1)
				{
					crosstabSummary.setPercentageFrom(SummarizedFieldDirection.vertical);
				}
				else
				{
					field.setSecondGroupForPercentage(null);
				}
			}
			else
			{	// the group was removed, use the preceding group
				// The group is in neither list, so reBuildSortIndexes did not renumber it, and its
				// index still holds its old position. The group just before it takes its place:
				// removing the base at row index 2 moves it to row index 1, and removing it at
				// index 0 drops the percentage.
				int groupIndex = group.getGroupIndex() - 1;
				if (groupIndex >= 0)
				{
					GridConditions groups = crosstabSummary.getPercentageFrom() == SummarizedFieldDirection.horizontal ? crosstabDefinition.getRowGroups() : crosstabDefinition.getColumnGroups();
					assert groupIndex < groups.size();
					IGridCondition condition = groups.getCondition(groupIndex);
					field.setSecondGroupForPercentage(condition.getGroup());
				}
				else
				{
					// remove the percentage, positions were changed
					field.setSecondGroupForPercentage(null);
				}
			}
		}
	}

	/**
	 * Rows and columns trade places, so every summary's percentage direction flips, and any value
	 * other than horizontal becomes horizontal. The second group is left alone, since each group
	 * object moves with its list and keeps its index.
	 */
	private void updateGroupsForPercentageAfterPivot(ICrossTabDefinition crosstabDefinition)
	{
		assert crosstabDefinition != null;
		CrossTabSummaries summaries = crosstabDefinition.getSummaryFields();
		//Swap the percentage direction because rows and columns were exchanged
		
		for (int i=0; i<summaries.size(); i++)
		{
			ICrossTabSummary crosstabSummary = summaries.getSummary(i);
			if (crosstabSummary.getPercentageFrom() == SummarizedFieldDirection.horizontal)
			{
				crosstabSummary.setPercentageFrom(SummarizedFieldDirection.vertical);
			}
			else
			{
				crosstabSummary.setPercentageFrom(SummarizedFieldDirection.horizontal);
			}
		}
	}

	/**
	 * Remove a Row Grid Condition from the CrossTabDefinition of the given CrossTabObject at the given position.
	 * The operation is undoable. </p>
	 * @param crossTab The CrossTabObject to examine
	 * @param rowPos The position of the row to be removed
	 *
	 * @throws IllegalArgumentException
	 * @throws ReportSDKException with HRESULT set to REPORT_ERROR_INVALID_CROSSTABOBJECT
	 *	 if the argument cross tab object cannot be found.
	 *
	 * @see ICrossTabObject
	 * @see ICrosstabDefinition
	 */
	public void removeRowGroup(ICrossTabObject crossTab, int rowPos)
			throws ReportSDKException
	{
		m_ReportDefController.checkCreateReportRight();

		if (crossTab == null || rowPos < 0)
		{
			throw new IllegalArgumentException();
		}

		m_ReportDefController.getReportObjectController().validateReportObjectExists(crossTab);

		//Clone the original and modified CrossTabObject
		ICrossTabObject originalObject = (ICrossTabObject) crossTab.clone(true);
		ICrossTabObject replacementObject = (ICrossTabObject) crossTab.clone(true);

		//Hook up for groups of the percentage summary
		hookUpGroupsForPercentage(replacementObject.getCrossTabDefinition());

		//Delete the grid condition at rowPos
		replacementObject.getCrossTabDefinition().getRowGroups().remove(rowPos);

		//Correct the sort index in all row groups
		reBuildSortIndexes(replacementObject.getCrossTabDefinition().getRowGroups());

		//Update groups for percentage of the summary
		updateGroupsForPercentage(replacementObject.getCrossTabDefinition());

		//Create the RemoveCrossTabGroupAction
		RemoveCrossTabGroupAction action = new RemoveCrossTabGroupAction(
			originalObject,
			replacementObject,
			true,
			rowPos);
			
		action.setController(m_ReportDefController);			
		m_ReportDefController.perform(action, true);
	}

	/**
	 * Remove a Column Grid Condition from the CrossTabDefinition of the given CrossTabObject at the given position.
	 * The operation is undoable. </p>
	 * @param crossTab The CrossTabObject to examine
	 * @param colPos The position of the column to be removed
	 *
	 * @throws IllegalArgumentException
     * @throws ReportSDKException with HRESULT set to REPORT_ERROR_INVALID_CROSSTABOBJECT
	 *      if the crosstab object cannot be found
     *
	 * @see ICrossTabObject
	 * @see ICrosstabDefinition
	 */
	public void removeColumnGroup(ICrossTabObject crossTab, int colPos)
			throws ReportSDKException
	{
		m_ReportDefController.checkCreateReportRight();

		if (crossTab == null || colPos < 0)
		{
			throw new IllegalArgumentException();
		}

		m_ReportDefController.getReportObjectController().validateReportObjectExists(crossTab);

		//Clone the original and modified CrossTabObject
		ICrossTabObject originalObject = (ICrossTabObject) crossTab.clone(true);
		ICrossTabObject replacementObject = (ICrossTabObject) crossTab.clone(true);

		//Hook up for groups of the percentage summary
		hookUpGroupsForPercentage(replacementObject.getCrossTabDefinition());

		//Delete the grid condition at colPos
		replacementObject.getCrossTabDefinition().getColumnGroups().remove(colPos);

		//Correct the sort index in all col groups
		reBuildSortIndexes(replacementObject.getCrossTabDefinition().getColumnGroups());

		//Update groups for percentage of the summary
		updateGroupsForPercentage(replacementObject.getCrossTabDefinition());

		//Create the RemoveCrossTabGroupAction
		RemoveCrossTabGroupAction action = new RemoveCrossTabGroupAction(
			originalObject,
			replacementObject,
			false,
			colPos);

		action.setController(m_ReportDefController);			
		m_ReportDefController.perform(action, true);
	}

	/**
	 * Modify an Embedded Object of the CrossTabObject. </p>
	 * The operation is undoable. </p>
	 * The old and new EmbeddedObject must be of the same class.
	 *
	 * @param crossTab The CrossTabObject to be modified
	 * @param oldEmbeddedObject The IReportObject to be replaced
	 * @param newEmbeddedObject The IReportObject to be inserted
	 * @throws IllegalArgumentException
	 *		if an argument is null or the old and new EmbeddedObject differ in class
	 * @throws ReportSDKException
	 *		if the CrossTabObject cannot be found
	 *
	 * @see ICrossTabObject
	 * @see IReportObject
	 */
	public void modifyEmbeddedObject(ICrossTabObject crossTab,
	                                 IReportObject oldEmbeddedObject,
	                                 IReportObject newEmbeddedObject)
			throws ReportSDKException
	{
		// validate the passed values
		if (oldEmbeddedObject == null || newEmbeddedObject == null || crossTab == null ||
				oldEmbeddedObject.getClass() != newEmbeddedObject.getClass())
		{
			throw new IllegalArgumentException();
		}

		m_ReportDefController.getReportObjectController().validateReportObjectExists(crossTab);

		// Text objects are synchronised before the action is built.
		if (oldEmbeddedObject instanceof ITextObject && newEmbeddedObject instanceof ITextObject)
		{
			m_ReportDefController.getReportObjectController().syncTextObject(
				(ITextObject)oldEmbeddedObject, 
				(ITextObject)newEmbeddedObject);
		}

		ModifyCrossTabEmbeddedObject action = new ModifyCrossTabEmbeddedObject(crossTab,
				newEmbeddedObject);
		action.setController(m_ReportDefController);
		// The new object's bag is passed first and the old one second.
		action.setParam(ModifyCrossTabObjectAction.MakePropertyBag(crossTab.getName(), newEmbeddedObject, -1),
						ModifyCrossTabObjectAction.MakePropertyBag(crossTab.getName(), oldEmbeddedObject, -1));
		m_ReportDefController.perform(action, true);
	}

	public void pivot(ICrossTabObject crossTab)
			throws ReportSDKException
	{
		m_ReportDefController.checkCreateReportRight();

		if (crossTab == null)
		{
			throw new IllegalArgumentException();
		}

		m_ReportDefController.getReportObjectController().validateReportObjectExists(crossTab);

		//Clone the original and modified CrossTabObject
		ICrossTabObject originalObject = (ICrossTabObject) crossTab.clone(true);
		ICrossTabObject replacementObject = (ICrossTabObject) crossTab.clone(true);

		//Hook up for groups of the percentage summary
		hookUpGroupsForPercentage(replacementObject.getCrossTabDefinition());

		GridConditions rows = replacementObject.getCrossTabDefinition().getRowGroups();
		GridConditions cols = replacementObject.getCrossTabDefinition().getColumnGroups();
		// The two list objects are exchanged whole, so each keeps its order and the group indices
		// need no rebuilding.
		replacementObject.getCrossTabDefinition().setRowGroups(cols);
		replacementObject.getCrossTabDefinition().setColumnGroups(rows);

		// rows now holds the new column groups, and Top N sorts are cleared from them. moveGroup
		// does the same to a group that lands in the columns.
		for (int count = 0; count < rows.size(); count++)
		{
			Object tempSort;
			tempSort = rows.getCondition(count).getSort();
			if (tempSort instanceof TopNSort)
			{
				rows.getCondition(count).setSort(null);
			}
		}	
		//Update groups for percentage of the summary
		updateGroupsForPercentageAfterPivot(replacementObject.getCrossTabDefinition());

		//Create the PivotCrossTabAction
		PivotCrossTabAction action = new PivotCrossTabAction(
			originalObject,
			replacementObject);
			
		action.setController(m_ReportDefController);			
		m_ReportDefController.perform(action, true);
	}

	
	private void insertElementAt(ICrossTabObject crossTabObject, boolean isRow, int groupIndex, IGridCondition condition)
	{
		if (isRow)
		{
			GridConditions rows = crossTabObject.getCrossTabDefinition().getRowGroups();
			rows.insertElementAt(condition, groupIndex);
		}
		else
		{
			GridConditions cols = crossTabObject.getCrossTabDefinition().getColumnGroups();
			cols.insertElementAt(condition, groupIndex);
		}
	}

	private IGridCondition removeElementAt(ICrossTabObject crossTabObject, boolean isRow, int groupIndex)
	{
		IGridCondition condition = null;
		if (isRow)
		{
			GridConditions rows = crossTabObject.getCrossTabDefinition().getRowGroups();
			condition = (IGridCondition)rows.remove(groupIndex);
		}
		else
		{
			GridConditions cols = crossTabObject.getCrossTabDefinition().getColumnGroups();
			condition = (IGridCondition)cols.remove(groupIndex);
		}

		return condition;
	}

	public void moveGroup(ICrossTabObject crossTab, 
		                  boolean fromIsRow, int fromGroupIndex, 
						  boolean toIsRow, int toGroupIndex, 
						  boolean swap)
		throws ReportSDKException
	{
		// A move onto its own position returns before the rights and argument checks, and no
		// action is recorded.
		if (fromGroupIndex == toGroupIndex && fromIsRow == toIsRow)
		{
			return;
		}

		m_ReportDefController.checkCreateReportRight();

		if (crossTab == null)
		{
			throw new IllegalArgumentException();
		}

		m_ReportDefController.getReportObjectController().validateReportObjectExists(crossTab);

		// Read from the live crossTab only for the bounds check; all edits go to the replacement.
		GridConditions oldGroups = fromIsRow
							? crossTab.getCrossTabDefinition().getRowGroups()
							: crossTab.getCrossTabDefinition().getColumnGroups();
		GridConditions newGroups = toIsRow
							? crossTab.getCrossTabDefinition().getRowGroups()
							: crossTab.getCrossTabDefinition().getColumnGroups();

		int allowableInsertRangeUpperBound = 0;

		// Moving to the other axis without swapping inserts a new entry, so the slot just past the
		// end (size) is allowed. A same-axis move or a swap must land on an existing entry, so the
		// bound there is size - 1.
		if (fromIsRow != toIsRow && !swap)
		{
			allowableInsertRangeUpperBound = newGroups.size();
		}
		else
		{
			allowableInsertRangeUpperBound = newGroups.size() - 1;
		}

		// -1 stands for the last allowed position on the target axis.
		if (toGroupIndex == -1)
		{
			toGroupIndex = allowableInsertRangeUpperBound;
		}
		
		if (fromGroupIndex < 0 
			|| fromGroupIndex >= oldGroups.size()
			|| toGroupIndex < 0 
			|| toGroupIndex > allowableInsertRangeUpperBound)
		{
			throw new IndexOutOfBoundsException();
		}

		//Clone the original and modified CrossTabObject
		ICrossTabObject originalObject = (ICrossTabObject) crossTab.clone(true);
		ICrossTabObject replacementObject = (ICrossTabObject) crossTab.clone(true);

		//Hook up for groups of the percentage summary
		hookUpGroupsForPercentage(replacementObject.getCrossTabDefinition());

		// The moved condition is taken out before any swap, which is why the swap indices are
		// shifted.
		IGridCondition condition = removeElementAt(replacementObject, fromIsRow, fromGroupIndex);
		if (swap)
		{
			// After the first removal, entries past fromGroupIndex in the same list sit one slot
			// lower, so both indices are shifted to address the shrunken list. With [A,B,C,D,E],
			// from 1 and to 3: removing B gives [A,C,D,E]; D is taken from index 2 and put at
			// index 1; then B goes in at index 3, giving [A,D,C,B,E].
			int fromIndex = fromIsRow == toIsRow && toGroupIndex < fromGroupIndex
				? fromGroupIndex - 1 : fromGroupIndex;
			int toIndex = toIsRow == fromIsRow &&  fromGroupIndex < toGroupIndex
				? toGroupIndex - 1 : toGroupIndex;
			IGridCondition sourceCondition = removeElementAt(replacementObject, toIsRow, toIndex);
			insertElementAt(replacementObject, fromIsRow, fromIndex, sourceCondition);
		}
		insertElementAt(replacementObject, toIsRow, toGroupIndex, condition);
		
		// A group placed into the columns loses a Top N sort, as in pivot.
		if (!toIsRow && (replacementObject.getCrossTabDefinition().getColumnGroups().getCondition(toGroupIndex).getSort() instanceof com.jalrolor.sdk.occa.report.data.TopNSort))
		{
			replacementObject.getCrossTabDefinition().getColumnGroups().getCondition(toGroupIndex).setSort(null);
		}
		
		// Only the lists that changed are renumbered: one for a same-axis move, both when a group
		// crossed axes.
		if (fromIsRow == toIsRow)
		{
			if (fromIsRow)
			{
				reBuildSortIndexes(replacementObject.getCrossTabDefinition().getRowGroups());
			}
			else
			{
				reBuildSortIndexes(replacementObject.getCrossTabDefinition().getColumnGroups());
			}
		}
		else
		{
			reBuildSortIndexes(replacementObject.getCrossTabDefinition().getRowGroups());
			reBuildSortIndexes(replacementObject.getCrossTabDefinition().getColumnGroups());
		}
		//Update groups for percentage of the summary
		updateGroupsForPercentage(replacementObject.getCrossTabDefinition());

		//Create the MoveCrossTabGroupAction
		MoveCrossTabGroupAction action = new MoveCrossTabGroupAction(
			originalObject,
			replacementObject,
			fromIsRow,
			fromGroupIndex,
			toIsRow,
			toGroupIndex,
			swap);
			
		action.setController(m_ReportDefController);			
		m_ReportDefController.perform(action, true);
	}

	public void changeCrossTabStyle(ICrossTabObject crossTab, ICrossTabStyle style)
		throws ReportSDKException
	{
		m_ReportDefController.checkCreateReportRight();

		if (crossTab == null || style == null)
		{
			throw new IllegalArgumentException();
		}

		m_ReportDefController.getReportObjectController().validateReportObjectExists(crossTab);

		validateCrossTabStyle(style);

		ChangeCrossTabStyleAction action = new ChangeCrossTabStyleAction(crossTab, style);
		action.setController(m_ReportDefController);
		m_ReportDefController.perform(action, true);
	}

	/**
	 * Move a CrossTab Summary to another position within the cross tab definition.
	 * The operation is undoable.
	 *
	 * @param crossTab the owning cross tab object
	 * @param fromIndex the summary index to move from
	 * @param toIndex the summary index to move to
	 */
	public void moveSummary(ICrossTabObject crossTab, int fromIndex, int toIndex)
			throws ReportSDKException
	{
		// Equal indices return before the rights and argument checks, and no action is recorded.
		if (fromIndex == toIndex)
		{
			return;
		}

		m_ReportDefController.checkCreateReportRight();

		if (crossTab == null)
		{
			throw new IllegalArgumentException();
		}
		
		m_ReportDefController.getReportObjectController().validateReportObjectExists(crossTab);

		CrossTabSummaries summaries = crossTab.getCrossTabDefinition().getSummaryFields();
		// Both indices must name existing summaries; unlike addSummary, out-of-range values are
		// not clamped.
		if (fromIndex < 0 || fromIndex >= summaries.size() || toIndex < 0 ||
		        toIndex >= summaries.size())
		{
			throw new IllegalArgumentException();
		}

		if (crossTab == null)
		{
			throw new IllegalArgumentException();
		}

		MoveCrossTabSummaryAction action = new MoveCrossTabSummaryAction(crossTab, fromIndex, toIndex);
		action.setController(m_ReportDefController);
		m_ReportDefController.perform(action, true);
	}

	/**
	 * Add an CrossTab Summary from the CrossTabDefinition. </p>
	 * @param crossTab the owning crossTab object
	 * @param newCrossTabSummary the new crossTab summary
	 * @param summaryIndex the insertion position. If this is beyond the last summary, it would be added at the end
     * @return returns the index where the summary got inserted
	 *
	 * @throws IllegalArgumentException
	 * @throws ReportSDKException with HRESULT set to REPORT_ERROR_INVALID_CROSSTABOBJECT
         *     if the crosstab object cannot be found or the grid conditions is invalid
	 *
	 * @see ICrossTabObject
	 * @see ICrossTabSummary
	 */
    public int addSummary(ICrossTabObject crossTab, ICrossTabSummary newCrossTabSummary, int summaryIndex)
            throws ReportSDKException
	{
		m_ReportDefController.checkCreateReportRight();

		if (crossTab == null || newCrossTabSummary == null)
		{
			throw new IllegalArgumentException();
		}

		m_ReportDefController.getReportObjectController().validateReportObjectExists(crossTab);

        int fieldCount = crossTab.getCrossTabDefinition().getSummaryFields().size();

		// check the bounds
		if (summaryIndex < 0 || summaryIndex > fieldCount)
		{
			summaryIndex = fieldCount;
		}

		validateCrossTabSummary(crossTab, newCrossTabSummary);
		
		// Chart side effects are applied before the action runs; true marks an insert at
		// summaryIndex.
		ChartSideEffectManager.onChangeCrossTabSummary(
			crossTab, summaryIndex, true, m_ReportDefController);

		InsertCrossTabSummaryAction action = new InsertCrossTabSummaryAction(
			crossTab, 
			newCrossTabSummary,
			summaryIndex);

		action.setController(m_ReportDefController);
		m_ReportDefController.perform(action, true);
        return summaryIndex;
	}
	
	/**
	 * check if a summary or running total field can be aded to a crosstab cell
	 * @param field
	 * @return true if a summary or running total field can be aded to a crosstab cell
	 */
	public boolean canAddFieldToSummary(IField field)
	{
		if(field == null)
			return false;
		if(!(field instanceof ISummaryFieldBase))
			return false; 
		// Running totals are accepted only for distinct count, count and sum. Any other summary
		// field is accepted whatever its operation.
		if(field instanceof IRunningTotalField)
		{
			SummaryOperation operation = ((IRunningTotalField)field).getOperation();
			if(operation== SummaryOperation.distinctCount|| 
					operation== SummaryOperation.count|| 
					operation== SummaryOperation.sum)
				return true;
			else
				return false;
		}
		return true;
	}
	/**
	 * Modify an CrossTab Summary from the CrossTabDefinition
	 * The operation is undoable. </p>
	 * @param crossTab the owning crossTab object
	 * @param modifyingCrosstabSummary the changing crossTab summary
	 * @param summaryIndex the index of the summary to be modified
	 *
	 * @throws IllegalArgumentException
	 * @throws ReportSDKException with HRESULT set to REPORT_ERROR_INVALID_CROSSTABOBJECT
         *       if the crosstab object cannot be found or the grid condition is invalid
	 *
	 * @see ICrossTabObject
	 * @see ICrossTabSummary
	 */
	public void modifySummary(ICrossTabObject crossTab, ICrossTabSummary modifyingCrosstabSummary, int summaryIndex)
			throws ReportSDKException
	{
		m_ReportDefController.checkCreateReportRight();

		if (crossTab == null || modifyingCrosstabSummary == null)
		{
			throw new IllegalArgumentException();
		}

		m_ReportDefController.getReportObjectController().validateReportObjectExists(crossTab);

        int fieldCount = crossTab.getCrossTabDefinition().getSummaryFields().size();

		// check the bounds
		if (summaryIndex < 0 || summaryIndex >= fieldCount)
		{
			throw new IllegalArgumentException();
		}

		CrossTabSummary oldSummary = (CrossTabSummary) crossTab.getCrossTabDefinition().getSummaryFields().getSummary(summaryIndex);
		// A summary with the same content returns without recording an action.
		if (oldSummary.hasContent(modifyingCrosstabSummary))
		{
			return;
		}

		validateCrossTabSummary(crossTab, modifyingCrosstabSummary);
		
		//Create the replacement CrossTabObject
		ICrossTabObject replacementObject = (ICrossTabObject) crossTab.clone(true);
		//Replace that summary with the new summary
		replacementObject.getCrossTabDefinition().getSummaryFields().set(summaryIndex, modifyingCrosstabSummary);

		// Sorts that pointed at the old summary field follow the change in the replacement.
		adjustGridTopNSortOnSummaryChanged(
			replacementObject, 
			oldSummary.getSummaryField(), 
			modifyingCrosstabSummary.getSummaryField());

		//Clone the original and modified CrossTabObject
		ICrossTabObject originalObject = (ICrossTabObject) crossTab.clone(true);

		ModifyCrossTabSummaryAction action = new ModifyCrossTabSummaryAction(
			originalObject, 
			replacementObject, 
			modifyingCrosstabSummary,
			summaryIndex);

		action.setController(m_ReportDefController);
		m_ReportDefController.perform(action, true);
	}

	/** 
	 * Remove a CrossTab Summary from the CrossTabDefinition
	 * The operation is undoable. </p>
	 * @param crossTab the owning crossTab object
	 * @param summaryIndex the index of the summary to be removed
	 *
	 * @throws IllegalArgumentException
	 * @throws ReportSDKException with HRESULT set to REPORT_ERROR_INVALID_CROSSTABOBJECT
	 *		if the crossTab is unowned by any section or embedded object
	 *
	 * @see ICrossTabObject
	 */
	public void removeSummary(ICrossTabObject crossTab, int summaryIndex)
			throws ReportSDKException
	{
		m_ReportDefController.checkCreateReportRight();
		
		m_ReportDefController.getReportObjectController().validateReportObjectExists(crossTab);

		if (crossTab == null || summaryIndex < 0 || summaryIndex >= crossTab.getCrossTabDefinition().getSummaryFields().size())
		{
			throw new IllegalArgumentException();
		}

		// Captured before the removal, so sorts that used this field can be reset afterwards.
		ISummaryFieldBase oldFieldBase =
				crossTab.getCrossTabDefinition().getSummaryFields().getSummary(summaryIndex).
				getSummaryField();

		// Chart side effects are applied before the action runs; false marks a removal.
		ChartSideEffectManager.onChangeCrossTabSummary(
			crossTab, summaryIndex, false, m_ReportDefController);
		//Create the replacement CrossTabObject
		ICrossTabObject replacementObject = (ICrossTabObject) crossTab.clone(true);

		//Remove that summary on the role of the cloned CrossTabObject
		replacementObject.getCrossTabDefinition().getSummaryFields().remove(summaryIndex);

		adjustGridTopNSortOnSummaryChanged(
			replacementObject,
			oldFieldBase, 
			null);
		
		//Clone the original CrossTabObject
		ICrossTabObject originalObject = (ICrossTabObject) crossTab.clone(true);

		//Create the RemoveCrossTabSummaryAction
		RemoveCrossTabSummaryAction action = new RemoveCrossTabSummaryAction(
			originalObject,
			replacementObject,
			summaryIndex);

		action.setController(m_ReportDefController);
		m_ReportDefController.perform(action, true);
	}

	/**
	* Change a row grid condition format of the given CrossTabObject.
	* The operation is undoable. </p>
	* @param crossTab The CrossTabObject to be modified
	* @param groupFormat The new ICrossTabGropFormat object
	* @param formatIndex The index of the format whose details should be modified.
	                The number can range from 0 to number of rowFormats. If this is the same as the number of rowFormats,
                    details for a new format would be created
	*
	* @throws ReportSDKException with HRESULT set to REPORT_ERROR_INVALID_CROSSTABOBJECT
        *              if the cross tab is not owned by a section or embedded object
	*
	* @see ICrossTabObject
	* @see ICrossTabGroupFormat
	*/
	public void changeRowFormat(ICrossTabObject crossTab, ICrossTabGroupFormat groupFormat, int formatIndex)
			throws ReportSDKException
	{
		m_ReportDefController.checkCreateReportRight();

		if (crossTab == null || groupFormat == null)
		{
			throw new IllegalArgumentException();
		}

		m_ReportDefController.getReportObjectController().validateReportObjectExists(crossTab);

        int rowCount = crossTab.getCrossTabDefinition().getRowGroups().size();

		// check the bounds
		if (formatIndex < 0 || formatIndex > rowCount)
		{
			throw new IllegalArgumentException();
		}

		ChangeCrossTabGroupFormatAction action = new ChangeCrossTabGroupFormatAction(
			crossTab,
			groupFormat,
			true,
			formatIndex);
			
		action.setController(m_ReportDefController);
		m_ReportDefController.perform(action, true);
	}

	/**
	* Change a column grid condition format of the given CrossTabObject.
	* The operation is undoable. </p>
	* @param crossTab The CrossTabObject to be modified
	* @param groupFormat The new ICrossTabGropFormat object
	* @param formatIndex The index of the format whose details should be modified.
	                The number can range from 0 to number of colFormats. If this is the same as the number of colFormats,
                    details for a new format would be created
	*
	* @throws ReportSDKException with HRESULT set to REPORT_ERROR_INVALID_CROSSTABOBJECT
        *              if the cross tab is not owned by a section or embedded object
	*
	* @see ICrossTabObject
	* @see ICrossTabGroupFormat
	*/
	public void changeColumnFormat(ICrossTabObject crossTab, ICrossTabGroupFormat groupFormat, int formatIndex)
			throws ReportSDKException
	{
		m_ReportDefController.checkCreateReportRight();

		if (crossTab == null || groupFormat == null)
		{
			throw new IllegalArgumentException();
		}

		m_ReportDefController.getReportObjectController().validateReportObjectExists(crossTab);

        int colSize = crossTab.getCrossTabDefinition().getColumnGroups().size();

		// As for rows, the index may equal the column count but not exceed it.
		if (formatIndex < 0 || formatIndex > colSize)
		{
			throw new IllegalArgumentException();
		}

		ChangeCrossTabGroupFormatAction action = new ChangeCrossTabGroupFormatAction(
			crossTab,
			groupFormat,
			false,
			formatIndex);
			
		action.setController(m_ReportDefController);			
		m_ReportDefController.perform(action, true);
	}

	void validateCrossTabGridCondition(IGridCondition gridCondition, CrossTabSummaries summaries)
			throws ReportSDKException
	{

		{
			// Collects the field of every summary so the condition is checked against the
			// summaries in use.
			Fields emptyFieldList = new Fields();
			int n = summaries.size();

			for (int i = 0 ; i < n ; i++)
			{
				IField field = summaries.getSummary(i).getSummaryField();
				emptyFieldList.add(field);
			}

			m_ReportDefController.getReportObjectController().validateGridCondition(
				gridCondition,
				false,
				emptyFieldList,
				ReportSDKError.invalidCrossTabObject,
				"Error_InvalidCrossTabGridConditions"
			);
		}
	}

	/**
	 * Same check as validateCrossTabGridCondition, applied to each condition in order. It stops at
	 * the first one whose validation throws.
	 */
	void validateCrossTabGridConditions(GridConditions gridCondIt, CrossTabSummaries summaries)
			throws ReportSDKException
	{

		{
			Fields emptyFieldList = new Fields();
			int n = summaries.size();

			for (int i = 0 ; i < n ; i++)
			{
				IField field = summaries.getSummary(i).getSummaryField();
				emptyFieldList.add(field);
			}

			n = gridCondIt.size();
			for (int i = 0 ; i < n ; i++)
			{
				IGridCondition currGridCond = gridCondIt.getCondition(i);
				m_ReportDefController.getReportObjectController().validateGridCondition(
						currGridCond,
						false,
						emptyFieldList,
						ReportSDKError.invalidCrossTabObject,
						"Error_InvalidCrossTabGridConditions");
			}
		}
	}

	void validateCrossTabSummary(ICrossTabObject crossTab, ICrossTabSummary summary)
			throws ReportSDKException
	{
		{
			if (!canAddFieldToSummary(summary.getSummaryField()))
			{
				ReportDefControllerException.throwReportDefControllerException(
					-2147213259,
					SDKResourceManager.getString("Error_InvalidCrossTabSummary", m_Locale));
			}

			if (summary.getSummaryField() instanceof ISummaryField)
			{
				ISummaryField summField = (ISummaryField) summary.getSummaryField();
				if (summField.isPercentageSummary())
				{
					if (summField.getSecondGroupForPercentage() != null)
					{
						int groupsCount = 0;

						if (summary.getPercentageFrom() == SummarizedFieldDirection.horizontal)
						{
							groupsCount = crossTab.getCrossTabDefinition().getRowGroups().size();
						}
						else
						{
							groupsCount = crossTab.getCrossTabDefinition().getColumnGroups().size();
						}

						// The second group's index must be below the last index of the axis named
						// by getPercentageFrom. With 3 row groups and horizontal direction, only
						// indices 0 and 1 pass.
						if (summField.getSecondGroupForPercentage().getGroupIndex() < 0 ||
							summField.getSecondGroupForPercentage().getGroupIndex() >= groupsCount - 1)
						{
							ReportDefControllerException.throwReportDefControllerException(
								-2147213259,
								SDKResourceManager.getString("Error_InvalidCrossTabSummary", m_Locale));
						}
					}
				}
			}
		}
	}

	void validateCrossTabStyle(ICrossTabStyle style)
			throws ReportSDKException
	{
		// Zero indents pass; only negative ones are rejected.
		if (style.getRowLabelIndentWidth() < 0 || style.getColumnLabelIndentHeight() < 0)
		{
			ReportDefControllerException.throwReportDefControllerException(
					-2147213259,
					SDKResourceManager.getString("Error_CrossTabIndentCannotBeNegative", m_Locale));
		}
	}

	/**
	 * If a grid condition is sorted using Top N (Top 5, bottom 6 etc.) on a running total field then if that running total 
	 * field gets changed then the TopN sort should get updated with the new summary field to sort on if it was the same summary field to begin with
	 */
	private void adjustGridTopNSortOnSummaryChanged(
		ICrossTabObject replacementObject, 
		ISummaryFieldBase oldSummaryField, 
		ISummaryFieldBase newSummaryField)
	{
		// Only row groups are scanned. A sort matches the old summary when the operation agrees
		// and the summarized field formulas agree, ignoring case. A match is retargeted to the new
		// field. If the summary was removed, or became a percentage under a Top or Bottom N
		// percentage sort, the sort falls back to ascending on the group's own condition field.
		GridConditions rowGroups = replacementObject.getCrossTabDefinition().getRowGroups();
		// With no old field nothing can match, so no sort is changed.
		if(oldSummaryField==null)
			return;
		for(int i=0; i<rowGroups.size(); i++)
		{
			IGridCondition condition = rowGroups.getCondition(i);
			if( condition.getSort() != null && condition.getSort().getSortField() instanceof ISummaryFieldBase)
			{
				ISummaryFieldBase sumField = (ISummaryFieldBase) condition.getSort().getSortField();
				String sumFieldFormula = sumField.getSummarizedField().getFormulaForm();
				if(sumField.getOperation()==oldSummaryField.getOperation() && 
				sumFieldFormula.equalsIgnoreCase(oldSummaryField.getSummarizedField().getFormulaForm()))
				{
					if(newSummaryField!=null)
					{
						if(newSummaryField instanceof ISummaryField)
						{
							if(((ISummaryField)newSummaryField).isPercentageSummary() &&
								(condition.getSort().getDirection()==SortDirection.topNPercentage
								|| condition.getSort().getDirection()==SortDirection.bottomNPercentage))
							{
								ISort dummySort = new Sort();
								dummySort.setSortField(condition.getGroup().getConditionField());
								dummySort.setDirection(SortDirection.ascendingOrder);
								condition.setSort(dummySort);
							}
							else
							{
								condition.getSort().setSortField(newSummaryField);
							}
						}
						else
						{
							condition.getSort().setSortField(newSummaryField);
						}
					}
					else
					{
						ISort dummySort = new Sort();
						dummySort.setSortField(condition.getGroup().getConditionField());
						dummySort.setDirection(SortDirection.ascendingOrder);
						condition.setSort(dummySort);
					}
				}
				
			}
		}
	}
}
