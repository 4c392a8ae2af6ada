/*
 * Edits a cross tab in a report definition by checking the request, building the changed state and
 * handing an undoable action to the owning ReportDefController through perform. Most group edits
 * (add, remove, move, pivot) follow one order: check design rights, reject bad arguments, call
 * prepareForEdit, clone the cross tab twice, relink percentage groups in the second clone,
 * rearrange its row or column GridConditions, renumber group indexes, then reconcile percentage
 * summaries before the action is built. Group changes, style, format, embedded object, summary
 * insert and summary move pass the original cross tab and the new piece to their action instead.
 * The shared controller and its locale are used by every method; the locale only chooses the
 * language of error text.
 */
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
 * Argument problems are reported in two ways: null or out-of-range arguments raise
 * IllegalArgumentException (IndexOutOfBoundsException in moveGroup), while content rules raise
 * ReportSDKException through ReportDefControllerException with a localized message.
 */
public class CrossTabObjectController
{
    /**
     * Supplies design-rights checks, object naming, request objects, the report object controller
     * and perform; each public method here routes through it.
     */
    private ReportDefController controller = null;
    /**
     * Read once in the constructor, so a later locale change on the controller is not seen by the
     * error messages built here.
     */
    private Locale locale;

    /**
     * The locale is fetched from the controller right away, so a null controller fails during
     * construction rather than on first use.
     */
    CrossTabObjectController(ReportDefController controller)
    {
        this.controller = controller;
        this.locale = this.controller.getLocale();
    }
    
    /**
     * Builds a new cross tab with the next generated crosstab name and the given position, then
     * inserts it into the named parent section at insertAt through an InsertCrossTabObjectAction.
     * The returned object is the same instance placed in the request. A null parentSection fails
     * at getName before anything is performed.
     */
    public ICrossTabObject addEmptyCrossTab(ISection parentSection, int left, int top, int insertAt)
    throws ReportSDKException 
    {
        ICrossTabObject newCrossTab = new CrossTabObject();
        // The name is assigned before the request is built, so the returned object already carries
        // it when the caller receives it.
        newCrossTab.setName(controller.getNextObjectName(ReportObjectKind.crosstab));
        newCrossTab.setLeft(left);
        newCrossTab.setTop(top);
        
        InsertCrossTabObjectAction command = new InsertCrossTabObjectAction();
        command.setController(controller);
        command.setState(controller.createRequestObject(parentSection.getName(), newCrossTab, insertAt));
        controller.perform(command, true);
        
        return newCrossTab;
    }
    
    /**
     * Returns the index actually used. An insertAt below zero or past the end is clamped to the
     * end: with 3 row groups, both -1 and 7 become 3, which appends.
     */
    public int addRow(ICrossTabObject originalCrossTab, IGridCondition newRowGroup, int insertAt )
    throws ReportSDKException 
    {
        controller.checkDesignRights();
        
        if ((originalCrossTab == null) || (newRowGroup == null))
        {
            throw new IllegalArgumentException();
        } 
        // Runs before the definition is read or cloned, so the size check and both clones see the
        // state it prepares.
        controller.getReportObjectController().prepareForEdit(originalCrossTab);
        int upperBounds = originalCrossTab.getCrossTabDefinition().getRowGroups().size();
        if ((insertAt < 0) || (insertAt > upperBounds))
        {
            insertAt = upperBounds;
        }

        // The new group is checked against the current summary fields before any clone is made, so
        // a rejected group throws with nothing changed.
        validateConditionFields(
            newRowGroup, 
            originalCrossTab.getCrossTabDefinition().getSummaryFields());
            
        // Two separate clones: originalObject is the unchanged snapshot handed to the action,
        // newObject is the one edited below; the caller's cross tab is not edited in this method.
        ICrossTabObject originalObject = (ICrossTabObject) originalCrossTab.clone(true);
        ICrossTabObject newObject = (ICrossTabObject) originalCrossTab.clone(true);

        // Must run before the insert, while each percentage group's stored index still matches its
        // position in the cloned lists; afterwards indexOfGroup can find those groups by identity.
        relinkPercentageGroups(newObject.getCrossTabDefinition());

        GridConditions rowGroups = newObject.getCrossTabDefinition().getRowGroups();
        rowGroups.add(insertAt, newRowGroup);
        // After the insert the positions shift, so indexes are rewritten: rows [A,B] with C
        // inserted at 1 become [A,C,B] with indexes 0, 1, 2.
        updateGroupIndexes(rowGroups);
        // Rechecks each percentage summary against the new layout; for example a percentage on B
        // in rows [A,B] keeps its group after B moves to index 2 only if B is no longer last,
        // otherwise it is cleared.
        adjustPercentageGroups(newObject.getCrossTabDefinition());
        
        // The true flag marks the row axis; addCol passes false for the same action.
        InsertCrossTabGroupAction command = 
            new InsertCrossTabGroupAction(originalObject, newObject, true, newRowGroup, insertAt);
        command.setController(controller);
        
        controller.perform(command, true);
        
        return insertAt;
    }
    
    /**
     * Column twin of addRow with the same clamping, validation and percentage handling, returning
     * the index used.
     */
    public int addCol(ICrossTabObject originalCrossTab, IGridCondition newColumnGroup, int insertAt )
    throws ReportSDKException 
    {
        controller.checkDesignRights();
        
        if ((originalCrossTab == null) || (newColumnGroup == null))
        {
            throw new IllegalArgumentException();
        } 
        
        controller.getReportObjectController().prepareForEdit(originalCrossTab);
        int upperBounds = originalCrossTab.getCrossTabDefinition().getColumnGroups().size();
        if ((insertAt < 0) || (insertAt > upperBounds))
        {
            insertAt = upperBounds;
        }

        validateConditionFields(
            newColumnGroup, 
            originalCrossTab.getCrossTabDefinition().getSummaryFields());

        ICrossTabObject originalObject = (ICrossTabObject) originalCrossTab.clone(true);
        ICrossTabObject newObject = (ICrossTabObject) originalCrossTab.clone(true);
        
        relinkPercentageGroups(newObject.getCrossTabDefinition());

        GridConditions columnGroups = newObject.getCrossTabDefinition().getColumnGroups();
        columnGroups.add(insertAt, newColumnGroup);
        updateGroupIndexes(columnGroups);
        adjustPercentageGroups(newObject.getCrossTabDefinition());
        
        InsertCrossTabGroupAction command = 
            new InsertCrossTabGroupAction(originalObject, newObject, false, newColumnGroup, insertAt);
        command.setController(controller);
        
        controller.perform(command, true);

        return insertAt;
    }
    
    /**
     * Unlike addRow, an out-of-range index throws instead of clamping; valid values are 0 to
     * size-1. No clone is made and percentage links are not adjusted here; the action receives the
     * original cross tab, the new condition and its position.
     */
    public void changeRowGroup(
        ICrossTabObject originalCrossTab, 
        IGridCondition newRowGroup, int changeAt )
    throws ReportSDKException 
    {
        controller.checkDesignRights();
        
        if ((originalCrossTab == null) || (newRowGroup == null))
        {
            throw new IllegalArgumentException();
        } 

        controller.getReportObjectController().prepareForEdit(originalCrossTab);
        
        int upperBounds = originalCrossTab.getCrossTabDefinition().getRowGroups().size();
        
        // changeAt equal to size is rejected because there is no group there to replace.
        if ((changeAt < 0) || (changeAt >= upperBounds))
        {
            throw new IllegalArgumentException();
        }
        
        validateConditionFields(
            newRowGroup, 
            originalCrossTab.getCrossTabDefinition().getSummaryFields());

        ModifyCrossTabGroupAction command = 
            new ModifyCrossTabGroupAction(originalCrossTab, true, newRowGroup, changeAt);
        command.setController(controller);
        
        controller.perform(command, true);
    }

    /**
     * Column twin of changeRowGroup with the same strict 0 to size-1 range.
     */
    public void changeColumnGroup(
        ICrossTabObject originalCrossTab, 
        IGridCondition newColumnGroup, int changeAt )
    throws ReportSDKException 
    {
        controller.checkDesignRights();
        
        if ((originalCrossTab == null) || (newColumnGroup == null))
        {
            throw new IllegalArgumentException();
        }
        
        controller.getReportObjectController().prepareForEdit(originalCrossTab);
        
        int upperBounds = originalCrossTab.getCrossTabDefinition().getColumnGroups().size();
        if ((changeAt < 0) || (changeAt >= upperBounds))
        {
            throw new IllegalArgumentException();
        }
        
        validateConditionFields(
            newColumnGroup, 
            originalCrossTab.getCrossTabDefinition().getSummaryFields());

        ModifyCrossTabGroupAction command = 
            new ModifyCrossTabGroupAction(originalCrossTab, false, newColumnGroup, changeAt);
        command.setController(controller);
        
        controller.perform(command, true);
    }

    /**
     * Makes each group's index equal its list position. The cast requires every group to be the
     * concrete Group type; any other IGroup implementation raises ClassCastException.
     */
    private void updateGroupIndexes( GridConditions groups )
    {
        for (int i = 0; i < groups.size(); i++)
        {
            ((Group)groups.getCondition(i).getGroup()).setGroupIndex(i);
        }
    }

    /**
     * Replaces each percentage summary's second group with the group object at the same index in
     * the clone's own lists, chosen by direction: horizontal means row groups, anything else
     * column groups. Only entries whose field is an ISummaryField are touched.
     */
    private void relinkPercentageGroups(ICrossTabDefinition defn)
    {
        assert(defn != null);
        
        CrossTabSummaries summaries = defn.getSummaryFields();
        
        int numSummaries = summaries.size();       
        for (int i = 0; i < numSummaries; i++)
        {
            ICrossTabSummary summary = summaries.getSummary(i);
            IField f = summary.getSummaryField();
            if (f instanceof ISummaryField)
            {
                ISummaryField summaryField = (ISummaryField) summary.getSummaryField();
                IGroup group = summaryField.getSecondGroupForPercentage();
                if (group != null)
                {
                    int realIndex = group.getGroupIndex();
                    GridConditions allGroups;
                    if (summary.getPercentageFrom() == SummarizedFieldDirection.horizontal)
                    {
                        allGroups = defn.getRowGroups();
                    }
                    else
                    {
                        allGroups = defn.getColumnGroups();
                    }
                    IGridCondition gridCondition = null;
                    // The assert is skipped unless assertions are enabled, so in normal runs an
                    // out-of-range index is left to getCondition.
                    assert(realIndex >= 0 && realIndex < allGroups.size());
                    gridCondition = allGroups.getCondition(realIndex);
                    summaryField.setSecondGroupForPercentage(gridCondition.getGroup());
                }
            }
        }
    }

    /**
     * Compares with == rather than equals, so it only finds the exact group object; it returns -1
     * for a null list or no match. Callers rely on relinkPercentageGroups having pointed summaries
     * at the clone's groups first.
     */
    private static int indexOfGroup( GridConditions conditions, IGroup group )
    {
        if (conditions == null)
        {
            return -1;
        }
        for (int i = 0; i < conditions.size(); i++)
        {
            IGroup thisGroup = conditions.getCondition(i).getGroup();
            if (thisGroup == group)
            {
                return i;
            }
        }
        return -1;
    }

    /**
     * Reconciles each percentage summary after groups were inserted, removed, moved or swapped.
     * The direction is reset from the axis where the group is now found, so a group moved from
     * rows to columns turns a horizontal percentage vertical. A percentage group may never be the
     * last group on its axis; it is cleared when it becomes last.
     */
    private void adjustPercentageGroups(ICrossTabDefinition defn)
    {
        assert(defn != null);
        
        CrossTabSummaries summaries = defn.getSummaryFields();
        
        int numSummaries = summaries.size();
        for (int i = 0; i < numSummaries; i++)
        {
            ICrossTabSummary summary = summaries.getSummary(i);
            IField f = summary.getSummaryField();
            if (f instanceof ISummaryField)
            {
                ISummaryField summaryField = (ISummaryField) summary.getSummaryField();
                IGroup group = summaryField.getSecondGroupForPercentage();
                if (group != null)
                {
                    int realRowIndex = indexOfGroup(defn.getRowGroups(), group);
                    int realColIndex = indexOfGroup(defn.getColumnGroups(), group);
                    
                    // A group object should sit on only one axis; the row axis wins in the branch
                    // below if both searches found it.
                    assert(realRowIndex == -1 || realColIndex == -1);
                    if (realRowIndex != -1) // it is on the row axis
                    {
                        // not the last group on the row axis -> change to horizontal
                        // last group on the row axis -> change to no percentage
                        if (realRowIndex < (defn.getRowGroups().size() - 1))
                        {
                            summary.setPercentageFrom(SummarizedFieldDirection.horizontal);
                        }
                        else
                        {
                            summaryField.setSecondGroupForPercentage(null);
                        }
                    }
                    else if (realColIndex != -1)
                    {
                        // not the last group on the col axis -> change to vertical
                        // last group on the col axis -> change to no percentage
                        if (realColIndex < (defn.getColumnGroups().size() - 1))
                        {
                            summary.setPercentageFrom(SummarizedFieldDirection.vertical);
                        }
                        else
                        {
                            summaryField.setSecondGroupForPercentage(null);
                        }
                    }
                    else
                    {
                        // the group had been removed from the cross tab
                        // set to the preceding group, or remove percentage if there is none
                        int newIndex = group.getGroupIndex() - 1;
                        if (newIndex >= 0)
                        {
                            IGridCondition gridCondition = null;
                            GridConditions allGroups;
                            // Here the stored direction still decides the axis, since the removed
                            // group cannot be found on either list.
                            if (summary.getPercentageFrom() == SummarizedFieldDirection.horizontal)
                            {
                                allGroups = defn.getRowGroups();
                            }
                            else
                            {
                                allGroups = defn.getColumnGroups();
                            }
                            assert(newIndex < allGroups.size());
                            gridCondition = allGroups.getCondition(newIndex);
                            summaryField.setSecondGroupForPercentage(gridCondition.getGroup());
                        }
                        else
                        {
                            summaryField.setSecondGroupForPercentage(null);
                        }
                    }
                }
            }
        }
    }

    /**
     * Toggles every summary, not just percentage summaries: horizontal becomes vertical and any
     * other value becomes horizontal. Used by pivot, where rows and columns trade places.
     */
    private void flipPercentageDirections( ICrossTabDefinition defn )
    {
        assert(defn != null);
        
        CrossTabSummaries summaries = defn.getSummaryFields();
        
        int numSummaries = summaries.size();
        for (int i = 0; i < numSummaries; i++)
        {
            ICrossTabSummary summary = summaries.getSummary(i);
            
            if (summary.getPercentageFrom() == SummarizedFieldDirection.horizontal)
            {
                summary.setPercentageFrom(SummarizedFieldDirection.vertical);
            }
            else
            {
                summary.setPercentageFrom(SummarizedFieldDirection.horizontal);
            }
        }
    }

    /**
     * Only a negative removeAt is rejected before the clones; the upper bound is left to
     * GridConditions.remove. The removal follows the same relink, renumber and adjust order as
     * addRow, with a percentage on the removed group falling back to the preceding group.
     */
    public void removeRowGroup(ICrossTabObject originalCrossTab, int removeAt )
    throws ReportSDKException 
    {
        controller.checkDesignRights();
        
        if ((originalCrossTab == null) || (removeAt < 0))
        {
            throw new IllegalArgumentException();
        } 
        
        controller.getReportObjectController().prepareForEdit(originalCrossTab);
        ICrossTabObject originalObject = (ICrossTabObject) originalCrossTab.clone(true);
        ICrossTabObject newObject = (ICrossTabObject) originalCrossTab.clone(true);
        
        // Relinking has to precede the removal, because afterwards the stored indexes of later
        // groups no longer match their positions.
        relinkPercentageGroups(newObject.getCrossTabDefinition());

        newObject.getCrossTabDefinition().getRowGroups().remove(removeAt);

        updateGroupIndexes(newObject.getCrossTabDefinition().getRowGroups());
        adjustPercentageGroups(newObject.getCrossTabDefinition());
        
        RemoveCrossTabGroupAction command = 
            new RemoveCrossTabGroupAction(originalObject, newObject, true, removeAt);
        command.setController(controller);
        
        controller.perform(command, true);
    }
    
    /**
     * Column twin of removeRowGroup; false tells the action the column axis was changed.
     */
    public void removeColumnGroup(ICrossTabObject originalCrossTab, int removeAt )
    throws ReportSDKException 
    {
        controller.checkDesignRights();
        
        if ((originalCrossTab == null) || (removeAt < 0))
        {
            throw new IllegalArgumentException();
        } 
        
        controller.getReportObjectController().prepareForEdit(originalCrossTab);
        ICrossTabObject originalObject = (ICrossTabObject) originalCrossTab.clone(true);
        ICrossTabObject newObject = (ICrossTabObject) originalCrossTab.clone(true);
        
        relinkPercentageGroups(newObject.getCrossTabDefinition());

        newObject.getCrossTabDefinition().getColumnGroups().remove(removeAt);

        updateGroupIndexes(newObject.getCrossTabDefinition().getColumnGroups());
        adjustPercentageGroups(newObject.getCrossTabDefinition());
        
        RemoveCrossTabGroupAction command = 
            new RemoveCrossTabGroupAction(originalObject, newObject, false, removeAt);
        command.setController(controller);
        
        controller.perform(command, true);
    }

    /**
     * Both embedded objects must be non-null and of the exact same runtime class. Text objects are
     * first passed to syncTextObject; then the action receives the new object, with state bags for
     * redo (new object) and undo (original object), both at index -1.
     */
    public void modifyEmbeddedObject(
        ICrossTabObject originalCrossTab,
        IReportObject originalEmbeddedObject,
        IReportObject newEmbeddedObject)
    throws ReportSDKException
    {
        controller.checkDesignRights();
        if ((originalEmbeddedObject == null) || (newEmbeddedObject == null) ||
            (originalCrossTab == null) || 
            ( (originalEmbeddedObject.getClass() != newEmbeddedObject.getClass()) ))
        {
            throw new IllegalArgumentException();
        } 
        
        controller.getReportObjectController().prepareForEdit(originalCrossTab);
        
        if ((originalEmbeddedObject instanceof ITextObject) && 
            (newEmbeddedObject instanceof ITextObject))
        {
            controller.getReportObjectController().syncTextObject(
                (ITextObject)originalEmbeddedObject, 
                (ITextObject)newEmbeddedObject);
        }
        ModifyCrossTabEmbeddedObject command = 
            new ModifyCrossTabEmbeddedObject(originalCrossTab, newEmbeddedObject);
        command.setController(controller);

        // The first bag describes the state after the change and the second the state before it;
        // swapping them would swap redo and undo.
        command.setBags(
            CrossTabAction.createStateBag(originalCrossTab.getName(), newEmbeddedObject, -1),
            CrossTabAction.createStateBag(originalCrossTab.getName(), originalEmbeddedObject, -1));
        
        controller.perform(command, true);
    }

    /**
     * Swaps the row and column lists of the clone. Group indexes are not renumbered, since each
     * list keeps its order and so every position is unchanged, and flipPercentageDirections turns
     * each percentage direction to match the axis its group now sits on.
     */
    public void pivot(ICrossTabObject originalCrossTab)
    throws ReportSDKException 
    {
        controller.checkDesignRights();
        
        if (originalCrossTab == null)
        {
            throw new IllegalArgumentException();
        } 
        
        controller.getReportObjectController().prepareForEdit(originalCrossTab);
        
        ICrossTabObject originalObject = (ICrossTabObject) originalCrossTab.clone(true);
        ICrossTabObject newObject = (ICrossTabObject) originalCrossTab.clone(true);
        
        relinkPercentageGroups(newObject.getCrossTabDefinition());

        GridConditions rowGroups = newObject.getCrossTabDefinition().getRowGroups();
        GridConditions columnGroups = newObject.getCrossTabDefinition().getColumnGroups();
        
        newObject.getCrossTabDefinition().setRowGroups(columnGroups);
        newObject.getCrossTabDefinition().setColumnGroups(rowGroups);
        
        // rowGroups still refers to the old row list, which is now the column list, so this clears
        // top N sorts on the groups that became columns; moveGroup applies the same rule to groups
        // moved onto the column axis.
        for (int i = 0; i < rowGroups.size(); i++)
        {
            if ( rowGroups.getCondition(i).getSort() instanceof TopNSort )
            {
                rowGroups.getCondition(i).setSort( null );
            }
        }
        
        flipPercentageDirections(newObject.getCrossTabDefinition());

        PivotCrossTabAction command = 
            new PivotCrossTabAction(originalObject, newObject);
        command.setController(controller);
        
        controller.perform(command, true);
    }
    
    /**
     * Inserts into the given axis of the clone being edited; used only by moveGroup.
     */
    private void insertGroup(
        ICrossTabObject crossTab, boolean rowGroup, int groupIndex, IGridCondition gridCondition )
    {
        if (rowGroup)
        {
            crossTab.getCrossTabDefinition().getRowGroups().insertElementAt(gridCondition, groupIndex);
        }
        else
        {
            crossTab.getCrossTabDefinition().getColumnGroups().insertElementAt(gridCondition, groupIndex);
        }
    }

    /**
     * Removes and returns the condition at groupIndex so moveGroup can reinsert it elsewhere.
     */
    private IGridCondition removeGroup(
        ICrossTabObject crosstab, boolean rowGroup, int groupIndex )
    {
        IGridCondition g;
        
        if (rowGroup)
        {
            g = 
                (IGridCondition) crosstab.getCrossTabDefinition().getRowGroups().remove(groupIndex);
        }
        else
        {
            g =
                (IGridCondition) crosstab.getCrossTabDefinition().getColumnGroups().remove(groupIndex);
        }
        
        return g;
    }
    
    /**
     * Moves one group within or across axes, or with swap true exchanges it with the group at the
     * destination. Indexes are checked against the caller's cross tab before cloning, then the
     * work is done on the clone by removing and reinserting, with the order of those calls set up
     * so both indexes stay valid after the first removal.
     */
    public void moveGroup(
        ICrossTabObject originalCrossTab,
        boolean fromRow,
        int fromIndex,
        boolean toRow,
        int toIndex,
        boolean swap )
    throws ReportSDKException 
    {
        // An identical source and destination returns before checkDesignRights and the null check, so
        // it is a silent no-op even for a non-editable report or a null cross tab.
        if ((fromIndex == toIndex) && (fromRow == toRow))
        {
            return; // nothing to move
        }
        
        controller.checkDesignRights();
      
        if (originalCrossTab == null)
        {
            throw new IllegalArgumentException();
        } 
        controller.getReportObjectController().prepareForEdit(originalCrossTab);

        GridConditions fromGroups = 
            (fromRow ? 
                originalCrossTab.getCrossTabDefinition().getRowGroups() : 
                originalCrossTab.getCrossTabDefinition().getColumnGroups() );
        GridConditions toGroups = 
            (toRow ? 
                originalCrossTab.getCrossTabDefinition().getRowGroups() : 
                originalCrossTab.getCrossTabDefinition().getColumnGroups() ); 
        
        int maxValidToIndex;
        // A same-axis move or a swap must name an existing slot (0 to size-1), while a plain
        // cross-axis move may also append at size. With rows [A,B,C] and a same-axis move from 0
        // to -1, toIndex becomes 2.
        if (fromRow == toRow || swap)
        {
            maxValidToIndex = (toGroups.size()-1);
        }
        else
        {
            maxValidToIndex = (toGroups.size());
        }
        
        if (toIndex == -1)
        {
            // insert at end
            toIndex = maxValidToIndex;
        }
        
        // Continuing that example: A is removed giving [B,C], then inserted at 2 giving [B,C,A].
        if ((fromIndex < 0)             || (fromIndex >= fromGroups.size()) ||
            (toIndex < 0)               || (toIndex > maxValidToIndex))
        {
            throw new IndexOutOfBoundsException();
        }
        
        ICrossTabObject originalObject = (ICrossTabObject) originalCrossTab.clone(true);
        ICrossTabObject newObject = (ICrossTabObject) originalCrossTab.clone(true);
        
        relinkPercentageGroups(newObject.getCrossTabDefinition());

        // The source group is removed first, so every index below is adjusted for a list that is
        // one shorter when both ends share an axis.
        IGridCondition blockToMove = removeGroup(newObject, fromRow, fromIndex);

        if (swap)
        {
            // move the group at the destination to the source position
            int removeAt = (fromRow == toRow && toIndex < fromIndex) ? fromIndex-1 : fromIndex;
            
            IGridCondition removed = removeGroup( 
                newObject, 
                toRow, 
                (fromRow == toRow && fromIndex < toIndex) ? toIndex-1 : toIndex );
            
            insertGroup(newObject, fromRow, removeAt, removed);
        }

        // Inserted last, so toIndex refers to the list after the swap, when it is back to its
        // original length.
        insertGroup(newObject, toRow, toIndex, blockToMove);

        // Groups arriving on the column axis drop a top N sort. Only the moved group is checked;
        // in a swap the group sent the other way keeps its sort.
        if (!toRow && (newObject.getCrossTabDefinition().getColumnGroups().
                getCondition(toIndex).getSort() instanceof TopNSort ))
        {
            newObject.getCrossTabDefinition().getColumnGroups().
                getCondition(toIndex).setSort( null );
        }
        
        // Only the lists that changed are renumbered: one for a same-axis move, both for a
        // cross-axis move.
        if (fromRow == toRow)
        {
            if (fromRow)
            {
                updateGroupIndexes(newObject.getCrossTabDefinition().getRowGroups());
            }
            else
            {
                updateGroupIndexes(newObject.getCrossTabDefinition().getColumnGroups());
            }
        }
        else
        {
            updateGroupIndexes(newObject.getCrossTabDefinition().getRowGroups());
            updateGroupIndexes(newObject.getCrossTabDefinition().getColumnGroups());
        }

        // Runs after renumbering, so a group that changed axis gets the direction of its new axis,
        // and one that became last loses its percentage.
        adjustPercentageGroups(newObject.getCrossTabDefinition());
        
        MoveCrossTabGroupAction command = 
            new MoveCrossTabGroupAction(originalObject, newObject, fromRow, fromIndex, toRow, toIndex, swap);
        command.setController(controller);
        
        controller.perform(command, true);
    }

    /**
     * The style is validated after prepareForEdit, so a negative indent throws before any action
     * is created.
     */
    public void changeCrossTabStyle(ICrossTabObject originalCrossTab, ICrossTabStyle newStyle)
    throws ReportSDKException 
    {
        controller.checkDesignRights();
        
        if ((originalCrossTab == null) || (newStyle == null))
        {
            throw new IllegalArgumentException();
        }
        
        controller.getReportObjectController().prepareForEdit(originalCrossTab);
        
        validateStyle(newStyle);
        
        ChangeCrossTabStyleAction command = 
            new ChangeCrossTabStyleAction(originalCrossTab, newStyle);
        command.setController(controller);
        
        controller.perform(command, true);
    }

    public void moveSummary(ICrossTabObject originalCrossTab, int fromIndex, int toIndex)
    throws ReportSDKException 
    {
        // Equal indexes return before checkDesignRights and the null check, so nothing is recorded.
        if (fromIndex == toIndex)
        {
            return; // nothing to move
        }
        controller.checkDesignRights();
      
        if (originalCrossTab == null)
        {
            throw new IllegalArgumentException();
        } 
        controller.getReportObjectController().prepareForEdit(originalCrossTab);

        // Both indexes must name existing summaries; with 3 summaries the valid range for either
        // is 0 to 2.
        CrossTabSummaries summaries = originalCrossTab.getCrossTabDefinition().getSummaryFields();

        if ((fromIndex < 0)             || (fromIndex >= summaries.size()) ||
            (toIndex < 0)               || (toIndex >= summaries.size()))
        {
            throw new IllegalArgumentException();
        }
        
        if (originalCrossTab == null)
        {
            throw new IllegalArgumentException();
        } 
        
        CrossTabSummaryMoveCommand command = 
            new CrossTabSummaryMoveCommand(originalCrossTab, fromIndex, toIndex);
        command.setController(controller);
        
        controller.perform(command, true);
    }

    /**
     * Same clamping rule as addRow: an out-of-range insertAt appends, and the index used is
     * returned. The summary is validated before chart sync and before the action is performed.
     */
    public int addSummary( ICrossTabObject originalCrossTab, ICrossTabSummary newSummary, int insertAt )
    throws ReportSDKException 
    {
        controller.checkDesignRights();
        
        if ((originalCrossTab == null) || (newSummary == null))
        {
            throw new IllegalArgumentException();
        } 
        
        controller.getReportObjectController().prepareForEdit(originalCrossTab);
        
        int upperBounds = originalCrossTab.getCrossTabDefinition().getSummaryFields().size();
        if ((insertAt < 0) || (insertAt > upperBounds))
        {
            insertAt = upperBounds;
        }

        validateSummary(originalCrossTab, newSummary);
        
        // Chart sync is given the insert position with true before the action runs; removeSummary
        // makes the same call with false.
        CrossTabChartSync.updateChartsSummary(originalCrossTab, insertAt, true, controller);

        InsertCrossTabSummaryAction command = 
            new InsertCrossTabSummaryAction(originalCrossTab, newSummary, insertAt);
        command.setController(controller);
        
        controller.perform(command, true);

        return insertAt;
    }
    
    /**
     * Accepts any ISummaryFieldBase except a running total whose operation is not distinct count,
     * count or sum; null and other field kinds return false. Example: a running total using sum
     * passes, one using maximum does not.
     */
    public boolean canAddFieldToSummary(IField field)
    {
        boolean validSummary = false;
        
        if (field == null)
        {
            return false;
        }

        if (field instanceof ISummaryFieldBase)
        {
            validSummary = true;
            
            if (field instanceof IRunningTotalField)
            {
                SummaryOperation op = ((IRunningTotalField)field).getOperation();
                if ((op != SummaryOperation.distinctCount) &&
                    (op != SummaryOperation.count) &&
                    (op != SummaryOperation.sum))
                {
                    validSummary = false;
                }
            }
        }
        
        return validSummary;
    }

    /**
     * Replaces the summary at index, which must be 0 to size-1. When hasContent on the current
     * summary reports true for the new one, the method returns before validating or recording
     * anything. Otherwise the clone gets the new summary, row sorts that referenced the old
     * summary are retargeted, and a fresh clone of the original is passed as the before state.
     */
    public void modifySummary( ICrossTabObject originalCrossTab, ICrossTabSummary newSummary, int index )
    throws ReportSDKException 
    {
        controller.checkDesignRights();
        
        if ((originalCrossTab == null) || (newSummary == null))
        {
            throw new IllegalArgumentException();
        } 
        
        controller.getReportObjectController().prepareForEdit(originalCrossTab);
        
        int upperBounds = originalCrossTab.getCrossTabDefinition().getSummaryFields().size();
        if ((index < 0) || (index >= upperBounds))
        {
            throw new IllegalArgumentException();
        }

        // The cast needs the stored summary to be the concrete CrossTabSummary type, since
        // hasContent is called on that class.
        CrossTabSummary previousSummary = (CrossTabSummary) 
            originalCrossTab.getCrossTabDefinition().getSummaryFields().getSummary(index);
        
        if (previousSummary.hasContent(newSummary))
        {
            return;
        }

        validateSummary(originalCrossTab, newSummary);

        ICrossTabObject newObject = (ICrossTabObject) originalCrossTab.clone(true);
        newObject.getCrossTabDefinition().getSummaryFields().set(index, newSummary);
        
        updateSortsForSummary(
            newObject, 
            previousSummary.getSummaryField(), 
            newSummary.getSummaryField());
        
        ModifyCrossTabSummaryCommand command = 
            new ModifyCrossTabSummaryCommand(
                (ICrossTabObject) originalCrossTab.clone(true), newObject, newSummary, index);
        command.setController(controller);
        
        controller.perform(command, true);
    }

    /**
     * Here prepareForEdit runs before the argument check. The removed summary's field is captured
     * first so that row sorts which pointed at it can be reset to ascending on their own group
     * field by updateSortsForSummary.
     */
    public void removeSummary(ICrossTabObject originalCrossTab, int removeAt )
    throws ReportSDKException 
    {
        controller.checkDesignRights();
        controller.getReportObjectController().prepareForEdit(originalCrossTab);

        if ((originalCrossTab == null)                  || 
            (removeAt < 0)                              ||
            (removeAt >= originalCrossTab.getCrossTabDefinition().getSummaryFields().size()))
        {
            throw new IllegalArgumentException();
        } 

        ISummaryFieldBase previousSummary = 
            originalCrossTab.getCrossTabDefinition().getSummaryFields().getSummary(removeAt).getSummaryField();
        // Chart sync sees the removal index before the clone is changed and the action performed.
        CrossTabChartSync.updateChartsSummary(originalCrossTab, removeAt, false, controller);

        ICrossTabObject newObject = (ICrossTabObject) originalCrossTab.clone(true);
        newObject.getCrossTabDefinition().getSummaryFields().remove(removeAt);

        updateSortsForSummary(
            newObject, 
            previousSummary, 
            null);
        
        RemoveCrossTabSummaryRequest command = 
            new RemoveCrossTabSummaryRequest((ICrossTabObject) originalCrossTab.clone(true), newObject, removeAt);
        command.setController(controller);
        
        controller.perform(command, true);
    }

    /**
     * Unlike the group change methods, index may equal the number of row groups: with 3 row
     * groups, 0 to 3 are accepted.
     */
    public void changeRowFormat(ICrossTabObject originalCrossTab, ICrossTabGroupFormat newFormat, int index )
    throws ReportSDKException 
    {
        controller.checkDesignRights();
        
        if ((originalCrossTab == null) || (newFormat == null))
        {
            throw new IllegalArgumentException();
        }
        
        controller.getReportObjectController().prepareForEdit(originalCrossTab);
        
        int upperBounds = originalCrossTab.getCrossTabDefinition().getRowGroups().size();
        if ((index < 0) || (index > upperBounds))
        {
            throw new IllegalArgumentException();
        }
        
        ChangeCrossTabGroupFormatAction command = 
            new ChangeCrossTabGroupFormatAction(originalCrossTab, newFormat, true, index);
        command.setController(controller);
        
        controller.perform(command, true);
    }
    
    /**
     * Column twin of changeRowFormat with the same inclusive upper bound.
     */
    public void changeColumnFormat(ICrossTabObject originalCrossTab, ICrossTabGroupFormat newFormat, int index )
    throws ReportSDKException 
    {
        controller.checkDesignRights();
        
        if ((originalCrossTab == null) || (newFormat == null))
        {
            throw new IllegalArgumentException();
        }
        
        controller.getReportObjectController().prepareForEdit(originalCrossTab);
        
        int upperBounds = originalCrossTab.getCrossTabDefinition().getColumnGroups().size();
        if ((index < 0) || (index > upperBounds))
        {
            throw new IllegalArgumentException();
        }
        
        ChangeCrossTabGroupFormatAction command = 
            new ChangeCrossTabGroupFormatAction(originalCrossTab, newFormat, false, index);
        command.setController(controller);
        
        controller.perform(command, true);
    }

    /**
     * Gathers the summary fields into a Fields list and passes it with the condition to
     * validateGridCondition, together with the cross tab error code and the resource key used for
     * its message; a rejected condition throws ReportSDKException.
     */
    void validateConditionFields(
        IGridCondition newRowGroup, 
        CrossTabSummaries summaries)
    throws ReportSDKException
    {
        Fields summFields = new Fields();
        int nFields = summaries.size();
        for (int i = 0; i < nFields; i++)
        {
            summFields.add(summaries.getSummary(i).getSummaryField());
        }
        controller.getReportObjectController().validateGridCondition(
            newRowGroup, 
            false, 
            summFields,
            ReportSDKError.invalidCrossTabObject,
            "Error_InvalidCrossTabGridConditions" );
    }

    /**
     * Same check as validateConditionFields applied to every condition in order; the summary field
     * list is built once and the first failing condition stops the loop by throwing.
     */
    void validateAllConditionFields(
        GridConditions groups, 
        CrossTabSummaries summaries)
    throws ReportSDKException
    {
        Fields summFields = new Fields();
        int nFields = summaries.size();
        for (int i = 0; i < nFields; i++)
        {
            summFields.add(summaries.getSummary(i).getSummaryField());
        }

        nFields = groups.size();
        for (int i = 0; i < nFields; i++)
        {
            IGridCondition g = groups.getCondition(i);
            
            controller.getReportObjectController().validateGridCondition(
                g, 
                false, 
                summFields,
                ReportSDKError.invalidCrossTabObject,
                "Error_InvalidCrossTabGridConditions" );
        }
    }
    
    /**
     * Scans only row group sorts. A sort matches the old summary when the operation is equal and
     * the summarized field formulas match ignoring case. A matching sort is reset to ascending on
     * the group's own condition field when the summary is removed, or when the replacement is a
     * percentage summary and the sort uses top or bottom N percentage; otherwise only its sort
     * field changes and its direction is kept.
     */
    private void updateSortsForSummary(
        ICrossTabObject crossTabObject, 
        ISummaryFieldBase fromSummary, 
        ISummaryFieldBase toSummary)
    {
        GridConditions rowGroupGridConditions = crossTabObject.getCrossTabDefinition().getRowGroups();
        
        // A null old summary means nothing could have referenced it, so no sorts are touched.
        if (fromSummary == null)
        {
            return;
        }
        
        for (int i = 0; i < rowGroupGridConditions.size(); i++)
        {
            IGridCondition condition = rowGroupGridConditions.getCondition(i);
            if (condition.getSort() != null && condition.getSort().getSortField() instanceof ISummaryFieldBase)
            {
                ISummaryFieldBase sortSummary = (ISummaryFieldBase) condition.getSort().getSortField();
                String sortFormulaForm = sortSummary.getSummarizedField().getFormulaForm();
                if ((sortSummary.getOperation() == fromSummary.getOperation()) &&
                    sortFormulaForm.equalsIgnoreCase(fromSummary.getSummarizedField().getFormulaForm()))
                {
                    if (toSummary != null)
                    {
                        if (toSummary instanceof ISummaryField)
                        {
                            ISummaryField newSummary = (ISummaryField) toSummary;
                            if (newSummary.isPercentageSummary() && 
                                    ((condition.getSort().getDirection() == SortDirection.topNPercentage) ||
                                     (condition.getSort().getDirection() == SortDirection.bottomNPercentage)))
                            {
                                // A top N percentage sort on a percentage summary is replaced
                                // rather than kept; the group falls back to ascending on its own
                                // field, as for a removed summary.
                                ISort s = new Sort();
                                s.setSortField( condition.getGroup().getConditionField() );
                                s.setDirection( SortDirection.ascendingOrder );
                                condition.setSort( s );
                            }
                            else
                            {
                                condition.getSort().setSortField( toSummary );
                            }
                        }
                        else
                        {
                            condition.getSort().setSortField( toSummary );
                        }
                    }
                    else
                    {
                        ISort s = new Sort();
                        s.setSortField( condition.getGroup().getConditionField() );
                        s.setDirection( SortDirection.ascendingOrder );
                        condition.setSort( s );                        
                    }
                }
            }
        }
    }
    
    // Validate a summary, even if not currently used, which is about to be added.
    // This will ensure that it has all the properties correct if and when it does
    // go into use.
    void validateSummary(
        ICrossTabObject crossTabObject, ICrossTabSummary summary)
    throws ReportSDKException
    {
        // Fields refused by canAddFieldToSummary, such as a running total using average, throw
        // before the percentage check.
        if (!canAddFieldToSummary(summary.getSummaryField()))
        {
            ReportDefControllerException.throwReportDefControllerException(
                -2147213259, 
                SDKResourceManager.getString( "Error_InvalidCrossTabSummary", this.locale ) );
        }
        
        // if percentage, make sure that the group associated with
        // the percentage trigger is a lower group in the appropriate
        // axis
        if (summary.getSummaryField() instanceof ISummaryField)
        {
            ISummaryField sf = (ISummaryField) summary.getSummaryField();
            
            if (sf.isPercentageSummary() && (sf.getSecondGroupForPercentage() != null) )
            {
                // Holds the number of groups on the axis chosen by the percentage direction: row
                // groups for horizontal, column groups otherwise.
                int highestAxisGroup;
                if (summary.getPercentageFrom() == SummarizedFieldDirection.horizontal)
                {
                    highestAxisGroup = crossTabObject.getCrossTabDefinition().getRowGroups().size();
                }
                else 
                {
                    highestAxisGroup = crossTabObject.getCrossTabDefinition().getColumnGroups().size();
                }
                
                // The percentage group index must be 0 to size-2, so it can never be the last
                // group on its axis. With 3 row groups, indexes 0 and 1 pass, while 2 and any
                // negative index throw; with one group, every index is rejected.
                if ((sf.getSecondGroupForPercentage().getGroupIndex() < 0) ||
                    (sf.getSecondGroupForPercentage().getGroupIndex() >= (highestAxisGroup-1)))
                {
                    ReportDefControllerException.throwReportDefControllerException(
                        -2147213259, 
                        SDKResourceManager.getString( "Error_InvalidCrossTabSummary", this.locale ) );
                }
            }
        }
    }

    /**
     * Only negative indents are rejected; zero passes.
     */
    void validateStyle(ICrossTabStyle style)
    throws ReportSDKException
    {
        if ((style.getRowLabelIndentWidth() < 0) ||
            (style.getColumnLabelIndentHeight() < 0))
        {
            ReportDefControllerException.throwReportDefControllerException(
                -2147213259, 
                SDKResourceManager.getString( "Error_CrossTabIndentCannotBeNegative", this.locale ) );
        }
    }
}
