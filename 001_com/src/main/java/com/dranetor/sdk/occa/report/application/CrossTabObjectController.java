package com.dranetor.sdk.occa.report.application;

import com.dranetor.client.helper.DataDefinitionHelper;
import com.dranetor.client.helper.SDKResourceManager;
import com.dranetor.sdk.occa.report.data.Fields;
import com.dranetor.sdk.occa.report.data.Group;
import com.dranetor.sdk.occa.report.data.Groups;
import com.dranetor.sdk.occa.report.data.IField;
import com.dranetor.sdk.occa.report.data.IGroup;
import com.dranetor.sdk.occa.report.data.IRunningTotalField;
import com.dranetor.sdk.occa.report.data.ISort;
import com.dranetor.sdk.occa.report.data.ISummaryField;
import com.dranetor.sdk.occa.report.data.ISummaryFieldBase;
import com.dranetor.sdk.occa.report.data.Sort;
import com.dranetor.sdk.occa.report.data.SortDirection;
import com.dranetor.sdk.occa.report.data.SummaryOperation;
import com.dranetor.sdk.occa.report.data.TopNSort;
import com.dranetor.sdk.occa.report.definition.CrossTabObject;
import com.dranetor.sdk.occa.report.definition.CrossTabSummaries;
import com.dranetor.sdk.occa.report.definition.CrossTabSummary;
import com.dranetor.sdk.occa.report.definition.ICrossTabDefinition;
import com.dranetor.sdk.occa.report.definition.ICrossTabGroupFormat;
import com.dranetor.sdk.occa.report.definition.ICrossTabObject;
import com.dranetor.sdk.occa.report.definition.ICrossTabStyle;
import com.dranetor.sdk.occa.report.definition.ICrossTabSummary;
import com.dranetor.sdk.occa.report.definition.IReportObject;
import com.dranetor.sdk.occa.report.definition.ISection;
import com.dranetor.sdk.occa.report.definition.ITextObject;
import com.dranetor.sdk.occa.report.definition.SummarizedFieldDirection;
import com.dranetor.sdk.occa.report.lib.ICrossTabObjectController;
import com.dranetor.sdk.occa.report.lib.ReportDefControllerException;
import com.dranetor.sdk.occa.report.lib.ReportObjectKind;
import com.jalrolor.sdk.occa.report.lib.ReportSDKError;
import com.dranetor.sdk.occa.report.lib.ReportSDKException;

import java.util.Locale;

/**
 * Provides methods to create and modify {@link ICrossTabObject CrossTabObject}s.
 */
public class CrossTabObjectController
    implements ICrossTabObjectController
{

    /**
     * The <tt>ReportDefController</tt> that created this
     * <tt>CrossTabObjectController</tt> and that executes all
     * actions taken by it.
     */
    private ReportDefController reportDefController = null;

    /**
     * The locale of the report definition controller.
     */
    private Locale locale;

    /**
     * Instantiate a new <tt>CrossTabObjectController</tt> which is controlled
     * by the supplied report def controller (RDC).
     *
     * @param reportDefController The controlling RDC.
     */
    CrossTabObjectController(ReportDefController reportDefController)
    {
        this.reportDefController = reportDefController;

        // The locale is read once at construction and used for every error message this controller
        // throws.
        locale = this.reportDefController.getLocale();
    }

    /**
     * Adds an empty crossTab object to a report.
     *
     * @param section the section on which the crossTab will be added
     * @param left the left position of the CrossTab object
     * @param top the top position of the CrossTab object
     * @param zorder the index of the Z order to place the object
     * @return created CrossTab object
     */

    public ICrossTabObject addEmptyCrossTab(ISection section,
                                            int left, int top, int zorder)
        throws ReportSDKException
    {
        ICrossTabObject crossTabObject = new CrossTabObject();  // new default crossTab
        crossTabObject.setName(reportDefController.createObjectName(ReportObjectKind.crosstab));
        crossTabObject.setLeft(left);
        crossTabObject.setTop(top);

        InsertObjectAction action = new InsertCrossTabObjectCommand();
        action.setController(reportDefController);
        action.setProperties(reportDefController.createPropertyBag(section.getName(),
                crossTabObject, zorder));
        // This runs through the controller's action mechanism; the object returned is the one put
        // in the add bag.
        reportDefController.recordAction(action, true);
        return crossTabObject;
    }

    /**
     * Add a row {@link IGroup} to a {@link ICrossTabObject CrossTabObject} at a specified
     * position.
     * <p>
     * If the specified position is greater than the number of existing row
     * <tt>Group</tt>s or negative it will be interpreted as the number of
     * existing row <tt>Groups</tt>s.
     * <p>
     * The sort order for the row group is taken from the <tt>Group</tt>.
     * <p>
     * If the newly added group will break the pivot table percentage groups
     * (disconnect the groups), the RDC will set the pivot table percentage group
     * to point to the group before the one added. If there is no other group possible
     * to connect to, the RDC will set the percentage group to null.
     *
     * @param crossTabObject The <tt>CrossTabObject</tt> to which this row
     *                       <tt>Group</tt> will be added.
     * @param group          The <tt>Group</tt> which is to be added at this
     *                       row position.
     * @param position       The position within the rows at which to add this
     *                       row <tt>Group</tt>.
     * @throws ReportSDKException If this method cannot be performed.
     * @return               The actual index the given group was added to. If the
     *                       specified position is greater than the number of existing
     *                       row <tt>Group</tt>s or negative, the returned index
     *                       will be the one after the last existing row group.
     * <a name="addRow_IReportSDKException"></a><b>Exceptions:</b><blockquote>
     *   <ul>
     *        <li>{@link IllegalArgumentException
     *        IllegalArgumentException}: If <tt>crossTabObject</tt> or
     *        <tt>group</tt> is <tt>null</tt>.</li>
     *
     *        <li>{@link ReportDefControllerException
     *        ReportDefControllerException}: If the group
     *        is not compatible with the pivot table summaries.</li>
     *      </ul></blockquote>
     */
    public int addRow(ICrossTabObject crossTabObject,
                      IGroup group,
                      int position)
        throws ReportSDKException
    {
        reportDefController.checkDesignRights();
        if (crossTabObject != null && group != null)
        {
            reportDefController.getReportObjectController().requireObjectInReport(crossTabObject);

            // The position is clamped against the live object. The clone has the same count, so
            // the returned position matches the actual insert.
            int rowCount = crossTabObject.getCrossTabDefinition().getRowGroups().size();
            // Out-of-range positions become an append. Example: 2 row groups with position 7 or -1
            // give position 2.
            if (position < 0 || position > rowCount) {
                position = rowCount;
            }

            // will throw exception if field is not compatible
            validateGroup(group, crossTabObject.getCrossTabDefinition().getSummaryFields());

            // do the add through an undoable action
            ICrossTabObject oldObj = (ICrossTabObject )crossTabObject.clone(true);

            ICrossTabObject newObj = (ICrossTabObject )crossTabObject.clone(true);

            // we have to remap the percentage groups if they have a partner in the
            // groups on the same axis (because the indexes might have changed)
            remapPercentageGroups(newObj.getCrossTabDefinition());

            Groups rowGroups = newObj.getCrossTabDefinition().getRowGroups();
            rowGroups.add(position, group);

            // Inserting shifts later groups right, so every index is rewritten before relinking
            // reads them.
            updateGroupIndices(rowGroups);
            relinkPercentageGroups(newObj.getCrossTabDefinition());

            // true marks the row axis; the action gets both snapshots to allow undo and redo.
            InsertCrossTabGroupAction action =
                new InsertCrossTabGroupAction(oldObj, newObj, true, group, position);
            action.setController(reportDefController);
            reportDefController.recordAction(action, true);

            // real position of the added group might be different from the one requested
            return position;
        }

        // a parm was null
        throw new IllegalArgumentException();
    }

    /**
     * Add a column {@link IGroup} to a {@link ICrossTabObject CrossTabObject} at
     * a specified position.
     * <p>
     * If the specified position is greater than the number of existing column
     * <tt>Group</tt>s or negative it will be interpreted as the number of
     * existing columns <tt>Groups</tt>s.
     * <p>
     * The sort order for the column group is taken from the <tt>Group</tt>.
     * <p>
     * If the newly added group will break the pivot table percentage groups
     * (disconnect the groups), the RDC will set the pivot table percentage group
     * to point to the group before the one added. If there is no other group possible
     * to connect to, the RDC will set the percentage group to null.
     *
     * @param crossTabObject The <tt>CrossTabObject</tt> to which this column
     *                       <tt>Group</tt> will be added.
     * @param group          The <tt>Group</tt> which is to be added at this
     *                       column position.
     * @param position       The position within the columns at which to add this
     *                       column <tt>Group</tt>.
     * @throws ReportSDKException If this method cannot be performed.
     * @return               The actual index the given group was added to. If the
     *                       specified position is greater than the number of existing
     *                       column <tt>Group</tt>s or negative, the returned index
     *                       will be the one after the last existing column group.
     * <a name="addCol_IReportSDKException"></a><b>Exceptions:</b><blockquote>
     *   <ul>
     *        <li>{@link IllegalArgumentException
     *        IllegalArgumentException}: If <tt>crossTabObject</tt> or
     *        <tt>group</tt> is <tt>null</tt>.</li>
     *
     *        <li>{@link ReportDefControllerException
     *        ReportDefControllerException}: If the group
     *        is not compatible with the pivot table summaries.</li>
     *      </ul></blockquote>
     */
    public int addCol(ICrossTabObject crossTabObject,
                      IGroup group,
                      int position)
        throws ReportSDKException
    {
        reportDefController.checkDesignRights();
        if (crossTabObject != null && group != null)
        {
            reportDefController.getReportObjectController().requireObjectInReport(crossTabObject);

            // Column counterpart of addRow; out-of-range positions are appended.
            int colCount = crossTabObject.getCrossTabDefinition().getColumnGroups().size();
            if (position < 0 || position > colCount) {
                position = colCount;
            }

            // will throw exception if field is not compatible
            validateGroup(group, crossTabObject.getCrossTabDefinition().getSummaryFields());

            // do the add through an undoable action
            ICrossTabObject oldObj = (ICrossTabObject )crossTabObject.clone(true);

            ICrossTabObject newObj = (ICrossTabObject )crossTabObject.clone(true);

            // we have to remap the percentage groups if they have a partner in the
            // groups on the same axis (because the indexes might have changed)
            remapPercentageGroups(newObj.getCrossTabDefinition());

            Groups colGroups = newObj.getCrossTabDefinition().getColumnGroups();
            colGroups.add(position, group);

            updateGroupIndices(colGroups);
            relinkPercentageGroups(newObj.getCrossTabDefinition());

            // false marks the column axis.
            InsertCrossTabGroupAction action =
                new InsertCrossTabGroupAction(oldObj, newObj, false, group, position);
            action.setController(reportDefController);
            reportDefController.recordAction(action, true);

            // real position of the added group might be different from the one requested
            return position;
        }

        // a parm was null
        throw new IllegalArgumentException();
    }

    /**
     * Change a row {@link IGroup} of a {@link ICrossTabObject CrossTabObject}.
     * <p>
     * The sort order for the group is taken from the <tt>Group</tt>.
     *
     * @param crossTabObject  The <tt>CrossTabObject</tt> whose row <tt>Group</tt>
     *                        will be changed.
     * @param group           The new row <tt>Group</tt> which is to be put
     *                        in the position of the existing one.
     * @param position        The position within the rows at which to modify this
     *                        row <tt>Group</tt>.
     * @throws ReportSDKException If this method cannot be performed.
     * <a name="changeRow_IReportSDKException"></a><b>Exceptions:</b><blockquote>
     *   <ul>
     *        <li>{@link IllegalArgumentException
     *        IllegalArgumentException}: If <tt>crossTabObject</tt> or
     *        <tt>group</tt> is <tt>null</tt>.</li>
     *
     *        <li>{@link IllegalArgumentException
     *        IllegalArgumentException}: If the <tt>position</tt> is greater
     *        than or equal to the number of existing row <tt>Group</tt>s or negative.</li>
     *
     *        <li>{@link ReportDefControllerException
     *        ReportDefControllerException}: If the group
     *        is not compatible with the pivot table summaries.</li>
     *      </ul></blockquote>
     */
    public void changeRowGroup(ICrossTabObject crossTabObject,
                               IGroup group,
                               int position)
        throws ReportSDKException
    {
        reportDefController.checkDesignRights();
        if (crossTabObject != null && group != null)
        {
            reportDefController.getReportObjectController().requireObjectInReport(crossTabObject);

            int rowCount = crossTabObject.getCrossTabDefinition().getRowGroups().size();
            // Unlike adding, changing needs an existing slot: position must be in [0, size).
            if (position < 0 || position >= rowCount) {
                // if we change an old group (modify its condition field) we know
                // it has to be an existing one
                throw new IllegalArgumentException();
            }

            // give the group a sort on its own condition field if that
            // differs from the one of the group being replaced
            if (!DataDefinitionHelper.areEqualFields(
                crossTabObject.getCrossTabDefinition().getRowGroups().getGroup(position).getConditionField(),
                group.getConditionField()) )
            {
                reportDefController.findDataDefController().getGroupController().initSort(group);
            }

            // will throw exception if field is not compatible
            validateGroup(group, crossTabObject.getCrossTabDefinition().getSummaryFields());

            // do the change through an undoable action
            ChangeCrossTabGroupAction action =
                new ChangeCrossTabGroupAction(crossTabObject, true, position, group);
            action.setController(reportDefController);
            reportDefController.recordAction(action, true);

            return;
        }

        // a parm was null
        throw new IllegalArgumentException();
    }


    /**
     * Change a column {@link IGroup} of a {@link ICrossTabObject CrossTabObject}.
     * <p>
     * The sort order for the group is taken from the <tt>Group</tt>.
     *
     * @param crossTabObject  The <tt>CrossTabObject</tt> whose column <tt>Group</tt>
     *                        will be changed.
     * @param group           The new column <tt>Group</tt> which is to be put
     *                        in the position of the existing one.
     * @param position        The position within the columns at which to modify
     *                        this column <tt>Group</tt>.
     * @throws ReportSDKException If this method cannot be performed.
     * <a name="changeCol_IReportSDKException"></a><b>Exceptions:</b><blockquote>
     *   <ul>
     *        <li>{@link IllegalArgumentException
     *        IllegalArgumentException}: If <tt>crossTabObject</tt> or
     *        <tt>group</tt> is <tt>null</tt>.</li>
     *
     *        <li>{@link IllegalArgumentException
     *        IllegalArgumentException}: If the <tt>position</tt> is greater
     *        than or equal to the number of existing column <tt>Group</tt>s or negative.</li>
     *
     *        <li>{@link ReportDefControllerException
     *        ReportDefControllerException}: If the group
     *        is not compatible with the pivot table summaries.</li>
     *      </ul></blockquote>
     */
    public void changeColumnGroup(ICrossTabObject crossTabObject,
                                  IGroup group,
                                  int position)
        throws ReportSDKException
    {
        reportDefController.checkDesignRights();
        if (crossTabObject != null && group != null)
        {
            reportDefController.getReportObjectController().requireObjectInReport(crossTabObject);

            int colCount = crossTabObject.getCrossTabDefinition().getColumnGroups().size();
            // Column counterpart of changeRowGroup: position must be in [0, size).
            if (position < 0 || position >= colCount) {
                // if we change an old group (modify its condition field) we know
                // it has to be an existing one
                throw new IllegalArgumentException();
            }

            // give the group a sort on its own condition field if that
            // differs from the one of the group being replaced
            if (!DataDefinitionHelper.areEqualFields(
                crossTabObject.getCrossTabDefinition().getColumnGroups().getGroup(position).getConditionField(),
                group.getConditionField()) )
            {
                reportDefController.findDataDefController().getGroupController().initSort(group);
            }

            // will throw exception if field is not compatible
            validateGroup(group, crossTabObject.getCrossTabDefinition().getSummaryFields());

            // do the change through an undoable action
            ChangeCrossTabGroupAction action =
                new ChangeCrossTabGroupAction(crossTabObject, false, position, group);
            action.setController(reportDefController);
            reportDefController.recordAction(action, true);

            return;
        }

        // a parm was null
        throw new IllegalArgumentException();
    }


    /**
     * Updates the <tt>Group</tt> index for the <tt>Group</tt> in the
     * <tt>Groups</tt>.
     *
     * @param groups the <tt>Groups</tt> to be updated
     */
    private void updateGroupIndices(Groups groups)
    {
        // Group indexes must equal list positions. remapPercentageGroups and validateSummary read
        // getGroupIndex as a position on the axis.
        for (int i = 0; i < groups.size(); i++)
        {
            ((Group )groups.getGroup(i)).setGroupIndex(i);
        }
    }

    /**
     * Goes through all the percentage fields and maps them to the group object
     * with the same index on the axis of their percentage direction. Used so the
     * percentage groups can be found again after the groups on that axis are
     * switched/inserted/removed.
     *
     * @param def The <tt>CrossTabDefinition</tt> of the <tt>CrossTabObject</tt>.
     */
    private void remapPercentageGroups(ICrossTabDefinition def)
    {
        // Each group's stored index must still match its position in this definition when this
        // runs, so it is called before any add, remove or swap.
        assert def != null;

        CrossTabSummaries summaries = def.getSummaryFields();
        for (int i = 0; i < summaries.size(); i++)
        {
            ICrossTabSummary csSummary = summaries.getSummary(i);
            // Only ISummaryField carries a second group for percentage; other summary bases such
            // as running totals are skipped.
            if (csSummary.getSummaryField() instanceof ISummaryField)
            {
                ISummaryField summary = (ISummaryField )csSummary.getSummaryField();
                IGroup grp = summary.getSecondGroupForPercentage();
                int grpIdx = -1;
                if (grp != null)
                {
                    grpIdx = grp.getGroupIndex();
                    Groups groups = null;
                    // A horizontal percentage refers to a row group, and any other direction
                    // refers to a column group.
                    if (csSummary.getPercentageFrom() == SummarizedFieldDirection.horizontal)
                    {
                        groups = def.getRowGroups();
                    }
                    else
                    {
                        groups = def.getColumnGroups();
                    }

                    // assert the group index is valid
                    assert grpIdx >= 0 && grpIdx < groups.size();

                    // The clone's own group object replaces the reference, which may point at an
                    // equal object outside this axis. Identity then follows the group when it
                    // moves.
                    summary.setSecondGroupForPercentage(groups.getGroup(grpIdx));
                }
            }
        }
    }

    /**
     * Relinks the percentage groups that were remapped using
     * <tt>remapPercentageGroups</tt>. If the group is the last one on its axis,
     * the reference is set to null. If the group is on neither axis anymore, the
     * percentage group is reset to point to the one before it on the percentage
     * axis; if there is no previous group, the reference is set to null, thus the
     * "second group for percentage" field is no longer active.
     *
     * <p>This method needs to be called every time a group is added/removed/moved
     * so the relink is made right away.
     *
     * @param def The <tt>CrossTabDefinition</tt> of the <tt>CrossTabObject</tt>.
     */
    private void relinkPercentageGroups(ICrossTabDefinition def)
    {
        assert def != null;

        CrossTabSummaries summaries = def.getSummaryFields();
        for (int i = 0; i < summaries.size(); i++)
        {
            ICrossTabSummary csSummary = summaries.getSummary(i);
            if (csSummary.getSummaryField() instanceof ISummaryField)
            {
                ISummaryField summary = (ISummaryField )csSummary.getSummaryField();
                IGroup grp = summary.getSecondGroupForPercentage();
                if (grp != null)
                {
                    // check if the group is on the row or column axis
                    int rowIdx = def.getRowGroups().indexOf(grp);
                    int colIdx = def.getColumnGroups().indexOf(grp);
                    // the group cannot be on both axes
                    assert rowIdx == -1 || colIdx == -1;

                    if (rowIdx != -1)
                    {
                        // The partner must not be the last group on its axis; a last-position
                        // partner has no inner group to take percentages of, so the link is
                        // dropped.
                        if (rowIdx < def.getRowGroups().size() - 1)
                        {
                            // group is not the last one, percentage along the rows
                            csSummary.setPercentageFrom(SummarizedFieldDirection.horizontal);
                        }
                        else
                        {
                            // group is percentage and it's last -> there is no group to link to
                            summary.setSecondGroupForPercentage(null);
                        }
                    }
                    else if (colIdx != -1)
                    {
                        if (colIdx < def.getColumnGroups().size() - 1)
                        {
                            // group is not the last one, percentage along the columns
                            csSummary.setPercentageFrom(SummarizedFieldDirection.vertical);
                        }
                        else
                        {
                            // group is percentage and it's last -> there is no group to link to
                            summary.setSecondGroupForPercentage(null);
                        }
                    }
                    // if both row and colum are -1, the group is no longer on
                    // either axis so we have to find another one to link to
                    else
                    {
                        // see if there is a group with an index smaller than the currently
                        // referenced one
                        int grpIdx = grp.getGroupIndex();
                        // If the removed partner was at index 0 there is no predecessor, and the
                        // percentage is turned off.
                        if (grpIdx - 1 >= 0)
                        {
                            // there is one before, just link to that one
                            Groups groups = csSummary.getPercentageFrom() == SummarizedFieldDirection.horizontal?
                                    def.getRowGroups(): def.getColumnGroups();

                            // assert the group index is still valid
                            assert grpIdx - 1 < groups.size();

                            summary.setSecondGroupForPercentage(groups.getGroup(grpIdx - 1));
                        }
                        else
                        {
                            // there isn't, so don't percentage the summary anymore
                            summary.setSecondGroupForPercentage(null);
                        }
                    }
                }
            }
        }
    }

    /**
     * Goes through all the summaries and toggles their percentage direction
     * between horizontal/vertical so that transpose will properly work with them.
     * @param def the definition containing the summary fields
     */
    private void togglePercentageDirections(ICrossTabDefinition def)
    {
        assert def != null;

        CrossTabSummaries summaries = def.getSummaryFields();
        for (int i = 0; i < summaries.size(); i++)
        {
            ICrossTabSummary csSummary = summaries.getSummary(i);
            // Every non-horizontal value, not only vertical, becomes horizontal.
            if (csSummary.getPercentageFrom() == SummarizedFieldDirection.horizontal)
            {
                csSummary.setPercentageFrom(SummarizedFieldDirection.vertical);
            }
            else
            {
                csSummary.setPercentageFrom(SummarizedFieldDirection.horizontal);
            }
        }
    }

    /**
     * Removes a row {@link IGroup} from an existing
     * {@link ICrossTabObject CrossTabObject}.
     * <p>
     * If the newly removed group will disconnect the pivot table percentage groups,
     * the RDC will set the percentage group to point to the group before the one removed.
     * If there is no other group possible to connect to, the RDC will set the
     * percentage group to null.
     *
     * @param crossTabObject The <tt>CrossTabObject</tt> from which this row
     *                       <tt>Group</tt> will be removed.
     * @param position       The position of the row <tt>Group</tt> to remove.
     * @throws ReportSDKException If this method cannot be performed.
     * <a name="removeRow_IReportSDKException"></a><b>Exceptions:</b><blockquote>
     *   <ul>
     *        <li>{@link IllegalArgumentException
     *        IllegalArgumentException}: If <tt>crossTabObject</tt> is
     *        <tt>null</tt> or the <tt>position</tt> is negative.</li>
     *      </ul></blockquote>
     */
    public void removeRowGroup(ICrossTabObject crossTabObject,
                               int position)
        throws ReportSDKException
    {
        reportDefController.checkDesignRights();
        // Only a negative position is rejected here. A position at or beyond the size reaches
        // Groups.remove on the clone.
        if (crossTabObject != null && position >= 0)
        {
            reportDefController.getReportObjectController().requireObjectInReport(crossTabObject);

            // do the remove through an undoable action
            ICrossTabObject oldObj = (ICrossTabObject )crossTabObject.clone(true);

            ICrossTabObject newObj = (ICrossTabObject )crossTabObject.clone(true);

            // we have to remap the percentage groups if they have a partner in the
            // groups on the same axis (because the indexes might have changed)
            remapPercentageGroups(newObj.getCrossTabDefinition());

            newObj.getCrossTabDefinition().getRowGroups().remove(position);
            // Removing shifts later groups left, so the indexes are renumbered before the relink.
            updateGroupIndices(newObj.getCrossTabDefinition().getRowGroups());
            relinkPercentageGroups(newObj.getCrossTabDefinition());

            RemoveCrossTabGroupAction action =
                new RemoveCrossTabGroupAction(oldObj, newObj, true, position);
            action.setController(reportDefController);
            reportDefController.recordAction(action, true);

            return;
        }

        // a parm was null or the index negative
        throw new IllegalArgumentException();
    }

    /**
     * Removes a column {@link IGroup} from an existing
     * {@link ICrossTabObject CrossTabObject}.
     * <p>
     * If the newly removed group will disconnect the pivot table percentage groups,
     * the RDC will set the percentage group to point to the group before the one removed.
     * If there is no other group possible to connect to, the RDC will set the
     * percentage group to null.
     *
     * @param crossTabObject The <tt>CrossTabObject</tt> from which this column
     *                       <tt>Group</tt> will be removed.
     * @param pos            The position of the column <tt>Group</tt> to remove.
     * @throws ReportSDKException If this method cannot be performed.
     * <a name="removeCol_IReportSDKException"></a><b>Exceptions:</b><blockquote>
     *   <ul>
     *        <li>{@link IllegalArgumentException
     *        IllegalArgumentException}: If <tt>crossTabObject</tt> is
     *        <tt>null</tt> or the <tt>pos</tt> is negative.</li>
     *      </ul></blockquote>
     */
    public void removeColumnGroup(ICrossTabObject crossTabObject,
                                  int pos)
        throws ReportSDKException
    {
        reportDefController.checkDesignRights();
        // Column counterpart of removeRowGroup; only a negative pos is rejected.
        if (crossTabObject != null && pos >= 0)
        {
            reportDefController.getReportObjectController().requireObjectInReport(crossTabObject);

            // do the remove through an undoable action
            ICrossTabObject oldObj = (ICrossTabObject )crossTabObject.clone(true);

            ICrossTabObject newObj = (ICrossTabObject )crossTabObject.clone(true);

            // we have to remap the percentage groups if they have a partner in the
            // groups on the same axis (because the indexes might have changed)
            remapPercentageGroups(newObj.getCrossTabDefinition());

            newObj.getCrossTabDefinition().getColumnGroups().remove(pos);
            updateGroupIndices(newObj.getCrossTabDefinition().getColumnGroups());
            relinkPercentageGroups(newObj.getCrossTabDefinition());

            RemoveCrossTabGroupAction action = new RemoveCrossTabGroupAction(oldObj, newObj, false, pos);
            action.setController(reportDefController);
            reportDefController.recordAction(action, true);

            return;
        }

        // a parm was null or the index negative
        throw new IllegalArgumentException();
    }

   /**
    * Modify an embedded object in the <tt>CrossTabObject</tt>.
    *
    * <p>The type of the <tt>oldObject</tt> and the <tt>newObject</tt> should
    * match.
    *
    * @param crossTabObject The <tt>CrossTabObject</tt> that contains the
    *                       embedded object.
    * @param oldObject      The embedded object that we're going to modify.
    * @param newObject      The new embedded object.
    * @throws ReportSDKException If this method cannot be performed.
    * <a name="modifyEmbeddedObject_IReportSDKException"></a><b>Exceptions:</b><blockquote>
    *   <ul>
    *        <li>{@link IllegalArgumentException
    *        IllegalArgumentException}: If <tt>oldObject</tt>,
    *        <tt>newObject</tt> or <tt>crossTabObject</tt> is <tt>null</tt> or
    *        the <tt>oldObject</tt> and the <tt>newObject</tt> are of different
    *        types.</li>
    *      </ul></blockquote>
    */
   public void modifyEmbeddedObject(ICrossTabObject crossTabObject,
                                    IReportObject oldObject,
                                    IReportObject newObject)
        throws ReportSDKException
    {
        reportDefController.checkDesignRights();
        // Exact runtime class equality is required; a subclass and its base class do not match.
        if (oldObject != null && newObject != null
            && crossTabObject != null
            && oldObject.getClass() == newObject.getClass())
        {
            reportDefController.getReportObjectController().requireObjectInReport(crossTabObject);

            // Only text objects get extra content validation before the change.
            if (oldObject instanceof ITextObject && newObject instanceof ITextObject)
            {
                reportDefController.getReportObjectController().validateTextObjectChange(
                 (ITextObject )oldObject, (ITextObject )newObject);
            }

            EmbeddedObjectModifyRequest action =
                new EmbeddedObjectModifyRequest(crossTabObject, newObject);
            action.setController(reportDefController);
            // The old and new bags are both built with index -1; the pair drives undo and do of
            // the embedded object change (setBags takes the old bag first).
            action.setBags(
                ModifyCrossTabObject.buildBag(crossTabObject.getName(), oldObject, -1),
                ModifyCrossTabObject.buildBag(crossTabObject.getName(), newObject, -1));
            reportDefController.recordAction(action, true);
            return;
        }

        // a parm was null or the object types differ
        throw new IllegalArgumentException();
    }


    /**
     * Swap columns and rows in an existing {@link ICrossTabObject CrossTabObject}.
     *
     * @param crossTabObject The <tt>CrossTabObject</tt> whose rows and columns
     *                       will be swapped.
     * @throws ReportSDKException If this method cannot be performed.
     * <a name="pivot_IReportSDKException"></a><b>Exceptions:</b><blockquote>
     *   <ul>
     *        <li>{@link IllegalArgumentException
     *        IllegalArgumentException}: If <tt>crossTabObject</tt> is
     *        <tt>null</tt>.</li>
     *      </ul></blockquote>
     */
    public void pivot(ICrossTabObject crossTabObject)
            throws ReportSDKException
    {
        reportDefController.checkDesignRights();

        if (crossTabObject == null)
        {
            throw new IllegalArgumentException();
        }
        reportDefController.getReportObjectController().requireObjectInReport(crossTabObject);

        ICrossTabObject oldObj = (ICrossTabObject )crossTabObject.clone(true);

        ICrossTabObject newObj = (ICrossTabObject )crossTabObject.clone(true);

        // we have to remap the percentage groups if they have a partner in the
        // groups on the same axis (because the indexes might have changed)
        remapPercentageGroups(newObj.getCrossTabDefinition());

        Groups rowGroups = newObj.getCrossTabDefinition().getRowGroups();
        Groups colGroups = newObj.getCrossTabDefinition().getColumnGroups();
        // The two Groups collections are swapped by reference and not copied. rowGroups below now
        // holds what became the column groups.
        newObj.getCrossTabDefinition().setRowGroups(colGroups);
        newObj.getCrossTabDefinition().setColumnGroups(rowGroups);

        // if we have any TopN() conditions, we need to reset
        for (int i=0; i<rowGroups.size(); i++)
        {
            if (rowGroups.getGroup(i).getSort() instanceof TopNSort)
            {
                rowGroups.getGroup(i).setSort(null);
            }
        }

        // every summary should have its percentage direction toggled
        togglePercentageDirections(newObj.getCrossTabDefinition());

        PivotCrossTabAction action = new PivotCrossTabAction(oldObj, newObj);
        action.setController(reportDefController);
        reportDefController.recordAction(action, true);
    }

    /**
     * Inserts a dimension {@link IGroup} into a {@link ICrossTabObject}
     * at a specified position.
     *
     * <p>The group will not be added to the data definition.
     *
     * @param crossTabObject The <tt>CrossTabObject</tt> into which the
     *                       <tt>Group</tt> is to be inserted.
     * @param onRows         Is the <tt>Group</tt> to be inserted a row
     *                       <tt>Group</tt>, <tt>true</tt>, or a column
     *                       <tt>Group</tt>, <tt>false</tt>?
     * @param position       The insertion position in the appropriate
     *                       collection of <tt>Group</tt>s into which the new
     *                       <tt>Group</tt> is to be inserted.
     * @param group          The new <tt>Group</tt> which is to be added.
     */
    private void insertGroup(ICrossTabObject crossTabObject,
                             boolean onRows,
                             int position,
                             IGroup group)
    {
        if (onRows)
        {
            crossTabObject.getCrossTabDefinition().getRowGroups().insertElementAt(group, position);
        }
        else
        {
            crossTabObject.getCrossTabDefinition().getColumnGroups().insertElementAt(group, position);
        }
    }

    /**
     * Removes an {@link IGroup} from a
     * {@link ICrossTabObject CrossTabObject}.
     *
     * <p>Note that the <tt>IGroup</tt> will not be removed from the
     * <tt>DataDefinition</tt> of the current report.
     *
     * @param crossTabObject The <tt>CrossTabObject</tt> from which the
     *                       <tt>Group</tt> is to be removed.
     * @param onRows         Is the <tt>Group</tt> to be removed a row
     *                       <tt>Group</tt>, <tt>true</tt>, or a column
     *                       <tt>Group</tt>, <tt>false</tt>?
     * @param position       The position of the <tt>Group</tt> to be removed
     *                       in the appropriate collection of <tt>Group</tt>s.
     * @return               The <tt>IGroup</tt> that was removed from the
     *                       <tt>CrossTabObject</tt>.
     */
    private IGroup removeGroup(ICrossTabObject crossTabObject,
                                     boolean onRows,
                                     int position)
    {
        if (onRows)
        {
            return crossTabObject.getCrossTabDefinition().getRowGroups().remove(position);
        }
        else
        {
            return crossTabObject.getCrossTabDefinition().getColumnGroups().remove(position);
        }
    }


    /**
     * Move an existing {@link IGroup} in a
     * {@link ICrossTabObject CrossTabObject} from one position to another.
     *
     * <p>The sort order for the group is taken from the <tt>Group</tt>. If the
     * group ends up on the columns with a TopN sort, its sort is reset.
     *
     * <p>Associated percentage groups that become unlinked are relinked
     * in the same manner like when adding or removing a group.
     *
     * @param crossTabObject The <tt>CrossTabObject</tt> in which to move the
     *                       <tt>Group</tt>.
     * @param fromOnRows     Is the <tt>Group</tt> to be moved a row
     *                       <tt>Group</tt>, <tt>true</tt>, or a column
     *                       <tt>Group</tt>, <tt>false</tt>?
     * @param fromPosition   The position from which to move the <tt>Group</tt>
     *                       in the appropriate collection of <tt>Group</tt>s.
     * @param toOnRows       Is the <tt>Group</tt> to be moved to be a row
     *                       <tt>Group</tt>, <tt>true</tt>, or a column
     *                       <tt>Group</tt>, <tt>false</tt>?
     * @param toPosition     The position to which the <tt>Group</tt> is to be
     *                       moved in the appropriate collection of
     *                       <tt>Group</tt>s. A special value of <tt>-1</tt>
     *                       indicates to move the selected <tt>Group</tt> to
     *                       the end of the list.
     * @param exchange       Whether the group at the target position is to be
     *                       moved to the source position.
     *
     * @throws ReportSDKException If this method cannot be performed.
     * <a name="moveGroup_IReportSDKException"></a><b>Exceptions:</b><blockquote>
     *   <ul>
     *        <li>{@link IllegalArgumentException
     *        IllegalArgumentException}: If <tt>crossTabObject</tt> is
     *        <tt>null</tt>.</li>
     *
     *        <li>{@link IndexOutOfBoundsException
     *        IndexOutOfBoundsException}: If <tt>fromPosition</tt> or
     *        <tt>toPosition</tt> are negative or greater than the maximum
     *        number of suitable <tt>IGroup</tt>s respectively suitable
     *        target locations.</li>
     *      </ul></blockquote>
     */
    public void moveGroup(ICrossTabObject crossTabObject,
                          boolean fromOnRows,
                          int fromPosition,
                          boolean toOnRows,
                          int toPosition,
                          boolean exchange)
        throws ReportSDKException
    {
        // A no-op move returns before the session and null checks, so a null cross tab is accepted
        // here without an exception.
        if (fromPosition == toPosition && fromOnRows == toOnRows)
            return;

        reportDefController.checkDesignRights();

        if (crossTabObject == null)
        {
            throw new IllegalArgumentException();
        }
        reportDefController.getReportObjectController().requireObjectInReport(crossTabObject);

        Groups fromGrp = fromOnRows?
            crossTabObject.getCrossTabDefinition().getRowGroups():
            crossTabObject.getCrossTabDefinition().getColumnGroups();
        Groups toGrp = toOnRows?
            crossTabObject.getCrossTabDefinition().getRowGroups():
            crossTabObject.getCrossTabDefinition().getColumnGroups();

        // A cross-axis move without exchange grows the target axis by one, so the end slot (size)
        // is valid. A same-axis move or an exchange keeps the size, so the last valid index is
        // size - 1. Example: 3 column groups and a row group moved to the columns gives a maximum
        // of 3; moved within the columns, the maximum is 2.
        int maxToPosition = (fromOnRows != toOnRows && !exchange)? toGrp.size(): toGrp.size() -1;

        // The -1 "append" value is resolved before the bounds check, so it always passes. With an
        // empty target and a same-axis move it becomes -1 and fails the check.
        if (toPosition == -1) toPosition = maxToPosition;

        if (fromPosition < 0 || fromPosition >= fromGrp.size()
            || toPosition < 0 || toPosition > maxToPosition)
            throw new IndexOutOfBoundsException();

        // do the move through an undoable action
        ICrossTabObject oldObj = (ICrossTabObject )crossTabObject.clone(true);

        ICrossTabObject newObj = (ICrossTabObject )crossTabObject.clone(true);

        // we have to remap the percentage groups if they have a partner in the
        // groups on the same axis (because the indexes might have changed)
        remapPercentageGroups(newObj.getCrossTabDefinition());

        // The removal works on the clone. The live crossTabObject stays untouched so the action
        // can hold both the before and after states for undo.
        IGroup grp = removeGroup(newObj, fromOnRows, fromPosition);

        // if we are to exchange the two groups, then remove the other group too
        // and insert it at the position from where the first one was
        if (exchange)
        {
            // Find the index used to fill in the element from the 'to' collection.
            // If the 'from' collection is the same as the 'to' collection and
            // the element index from 'to' is smaller than the one from 'from' we'll
            // need to decrement fromPosition
            int fromIndex;
            // After the first removal, indexes above fromPosition on the same axis shift down by
            // one. Example: from 4, to 1, exchange on rows. Removing index 4 leaves index 1 in
            // place, then the grp2 removal and reinsertion happen around it, and the resulting
            // slot is computed as fromPosition - 1 = 3.
            if (fromOnRows == toOnRows && toPosition < fromPosition)
            {
                fromIndex = fromPosition -1;
            }
            else
            {
                fromIndex = fromPosition;
            }

            // remove the element from the toPosition
            // 'toIndex' will be decremented if 'to' and 'from' collections are the
            // same and the element position for the 'from' collection is less than
            // the 'toPosition' we are looking at.
            int toIndex;
            // The target group sat above the removed one on the same axis, so its index dropped by
            // one. Example: from 1, to 4 on rows. After removing index 1, the old index 4 is now
            // 3.
            if (fromOnRows == toOnRows && fromPosition < toPosition)
            {
                toIndex = toPosition -1;
            }
            else
            {
                toIndex = toPosition;
            }
            // grp2 must come out before grp goes in; reversing the order would remove grp itself
            // from toIndex.
            IGroup grp2 = removeGroup(newObj, toOnRows, toIndex);
            insertGroup(newObj, fromOnRows, fromIndex, grp2);
        }
        // This uses the original toPosition, not toIndex. After the exchange refills the axis,
        // that slot again lies at the requested index.
        insertGroup(newObj, toOnRows, toPosition, grp);

        // if the group was moved to the columns, reset a TopN sort
        if (!toOnRows)
        {
            // This reads back the group just inserted at toPosition, which is grp, so only the
            // moved group has its TopN sort cleared. An exchanged grp2 landing on the columns
            // keeps its sort.
            IGroup targetGroup = newObj.getCrossTabDefinition().getColumnGroups().getGroup(toPosition);

            if (targetGroup.getSort() instanceof TopNSort)
            {
                targetGroup.setSort(null);
            }
        }

        // update the indices if we did something on row or columns across that axis
        if (fromOnRows == toOnRows)
        {
            if (fromOnRows)
            {
                updateGroupIndices(newObj.getCrossTabDefinition().getRowGroups());
            }
            else
            {
                updateGroupIndices(newObj.getCrossTabDefinition().getColumnGroups());
            }
        }
        else
        {
            // the group moved across axes, update both
            updateGroupIndices(newObj.getCrossTabDefinition().getRowGroups());
            updateGroupIndices(newObj.getCrossTabDefinition().getColumnGroups());
        }
        // Relinking comes after the indexes are renumbered. A partner that left both axes falls
        // back to index - 1 on its percentage axis.
        relinkPercentageGroups(newObj.getCrossTabDefinition());

        MoveCrossTabGroupAction action =
            new MoveCrossTabGroupAction(oldObj, newObj, fromOnRows, fromPosition, toOnRows, toPosition, exchange);
        action.setController(reportDefController);
        reportDefController.recordAction(action, true);
    }

    /**
     * Change the formatting style of a {@link ICrossTabObject CrossTabObject}.
     *
     * @param crossTabObject The <tt>CrossTabObject</tt>.
     * @param style          The new CrossTab style.
     * @throws ReportSDKException If this method cannot be performed.
     * <a name="changeCrossTabStyle_IReportSDKException"></a><b>Exceptions:</b><blockquote>
     *   <ul>
     *        <li>{@link IllegalArgumentException
     *        IllegalArgumentException}: If <tt>crossTabObject</tt> or
     *        <tt>style</tt> is <tt>null</tt>.</li>
     *
     *        <li>{@link ReportDefControllerException
     *        ReportDefControllerException}: If the <tt>style</tt>
     *        has a negative indent.</li>
     *      </ul></blockquote>
     */
    public void changeCrossTabStyle(ICrossTabObject crossTabObject,
                                    ICrossTabStyle style)
        throws ReportSDKException
    {
        reportDefController.checkDesignRights();
        if (crossTabObject != null && style != null)
        {
            reportDefController.getReportObjectController().requireObjectInReport(crossTabObject);

            validateStyle(style);

            CrossTabFormatModifyRequest action = new CrossTabFormatModifyRequest(crossTabObject, style);
            action.setController(reportDefController);
            reportDefController.recordAction(action, true);

            return;
        }

        // a parm was null
        throw new IllegalArgumentException();
    }

   /**
    * Move an existing {@link CrossTabSummary} in an existing {@link ICrossTabObject CrossTabObject}.
    *
    * @param crossTabObject The <tt>CrossTabObject</tt> in which to move the
    *                       grid summary.
    * @param position       The position from which to move the grid summary.
    * @param destination    The position to which the grid summary is to be
    *                       moved.
    * @throws ReportSDKException If this method cannot be performed.
    * <a name="moveSummary_IReportSDKException"></a><b>Exception:</b><blockquote>
    *   <ul>
    *        <li>{@link IllegalArgumentException
    *        IllegalArgumentException}: If <tt>crossTabObject</tt> is
    *        <tt>null</tt>.</li>
    *
    *        <li>{@link IllegalArgumentException
    *        IllegalArgumentException}: If the <tt>position</tt> or
    *        <tt>destination</tt> is not a valid summary index.</li>
    *      </ul></blockquote>
    */
    public void moveSummary(ICrossTabObject crossTabObject,
                            int position,
                            int destination)
        throws ReportSDKException
    {
        // An equal source and destination return before the session and null checks.
        if (position == destination) return;

        reportDefController.checkDesignRights();
        if (crossTabObject == null)
        {
            throw new IllegalArgumentException();
        }
        reportDefController.getReportObjectController().requireObjectInReport(crossTabObject);

        CrossTabSummaries ctSummaries = crossTabObject.getCrossTabDefinition().getSummaryFields();

        // Both indexes must be existing summary slots. A move never grows the collection, so size
        // itself is not a valid target.
        if (position < 0 || position >= ctSummaries.size()
               || destination < 0 || destination >= ctSummaries.size())
        {
            throw new IllegalArgumentException();
        }

        if (crossTabObject == null)
        {
            throw new IllegalArgumentException();
        }

        MoveSummaryRequest action = new MoveSummaryRequest(crossTabObject, position, destination);
        action.setController(reportDefController);
        reportDefController.recordAction(action, true);
    }

    /**
     * Adds a {@link CrossTabSummary} to an existing
     * {@link ICrossTabObject CrossTabObject} at a specified position.
     * <p>
     * If the specified position is greater than the size of the current
     * <tt>CrossTabSummaries</tt> collection or is negative, the summary will
     * be inserted into it after the last existing summary.
     *
     * @param crossTabObject The <tt>CrossTabObject</tt> to which this
     *                       <tt>CrossTabSummary</tt> will be added.
     * @param summary        The new CrossTab summary field.
     * @param position       The position at which to add the new
     *                       <tt>CrossTabSummary</tt>.
     * @throws ReportSDKException If this method cannot be performed.
     * <a name="addSummary_IReportSDKException"></a><b>Exceptions:</b><blockquote>
     *   <ul>
     *        <li>{@link IllegalArgumentException
     *        IllegalArgumentException}: If <tt>crossTabObject</tt> or
     *        <tt>summary</tt> is <tt>null</tt>.</li>
     *
     *        <li>{@link ReportDefControllerException
     *        ReportDefControllerException}: If the <tt>summary</tt>
     *        cannot be used in the cross tab.</li>
     *      </ul></blockquote>
     * @return The actual added position.
     */
    public int addSummary(ICrossTabObject crossTabObject,
                          ICrossTabSummary summary, int position)
        throws ReportSDKException
    {
        reportDefController.checkDesignRights();
        if (crossTabObject != null && summary != null)
        {
            reportDefController.getReportObjectController().requireObjectInReport(crossTabObject);

            // add summary to end if position is out of bounds
            int summarySize = crossTabObject.getCrossTabDefinition().getSummaryFields().size();
            // An out-of-range position appends. Example: 3 summaries with position 9 give position
            // 3.
            if (position < 0 || position > summarySize)
                position = summarySize;

            // The summary is validated before charts are updated, so a rejected summary leaves the
            // charts as they were.
            validateSummary(crossTabObject, summary);

            // Charts bound to this cross tab are adjusted for the insert index before the action
            // runs, so the index they see matches the final one.
            CrossTabChartUtil.updateSummaryCharts(crossTabObject, position, true, reportDefController);

            InsertCrossTabSummaryAction action = new InsertCrossTabSummaryAction(crossTabObject, summary, position);
            action.setController(reportDefController);
            // The section grown for the larger cross-tab (ReportObjectController.modifyObjectFromBag)
            // and the insert are one undo step, as ReportObjectController.add records them.
            reportDefController.recordActionAsOneUndoStep(action);

            return position;
        }

        // a parm was null
        throw new IllegalArgumentException();
    }

    /**
     * Checks if a field can be added to the summaries of a pivot table.
     * Only summary base fields can be added; running totals only with a
     * distinct count, count or sum operation.
     * @param field The field that will be added to the pivot table.
     * @return <code>true</code> if the field is compatible with pivot
     *         tables, <code>false</code> otherwise.
     */
    public boolean canAddFieldToSummary(IField field)
    {
        if (field == null)
        {
            return false;
        }

        // if the field is not a summary base field, it cannot be used as a summary
        if (!(field instanceof ISummaryFieldBase) )
        {
            return false;
        }

        // only three running total operations are supported
        if (field instanceof IRunningTotalField)
        {
            IRunningTotalField rtField = (IRunningTotalField )field;
            SummaryOperation operation = rtField.getOperation();
            // These three running total operations are the only ones accepted; any other operation
            // is rejected.
            if (operation == SummaryOperation.distinctCount
                || operation == SummaryOperation.count
                || operation == SummaryOperation.sum)
            {
                return true;
            }
            return false;
        }

        // all other summary bases can be used
        return true;
    }

    /**
     * Creates a new {@link CrossTabSummary} to replace an existing one in an
     * existing {@link ICrossTabObject CrossTabObject}.
     * <p>
     * The new <tt>CrossTabSummary</tt> replaces the existing summary at the position
     * <tt>position</tt>. Nothing is done if both summaries have the same content.
     *
     * @param crossTabObject The <tt>CrossTabObject</tt> in which this
     *                       <tt>CrossTabSummary</tt> will be modified.
     * @param newSummary     The new CrossTab summary field.
     * @param position       The position at which to change the
     *                       <tt>CrossTabSummary</tt>.
     * @throws ReportSDKException If this method cannot be performed.
     * <a name="modifySummaries_IReportSDKException"></a><b>Exceptions:</b><blockquote>
     *   <ul>
     *        <li>{@link IllegalArgumentException
     *        IllegalArgumentException}: If <tt>crossTabObject</tt> is
     *        <tt>null</tt> or <tt>position</tt> is not a valid summary index.</li>
     *
     *        <li>{@link IllegalArgumentException
     *        IllegalArgumentException}: If <tt>newSummary</tt>
     *        is <tt>null</tt>.</li>
     *
     *        <li>{@link ReportDefControllerException
     *        ReportDefControllerException}: If the <tt>newSummary</tt>
     *        cannot be used in the cross tab.</li>
     *      </ul></blockquote>
     */
    public void modifySummary(ICrossTabObject crossTabObject,
                              ICrossTabSummary newSummary,
                              int position)
        throws ReportSDKException
    {
        reportDefController.checkDesignRights();
        if (crossTabObject != null && newSummary != null)
        {
            reportDefController.getReportObjectController().requireObjectInReport(crossTabObject);

            int i = crossTabObject.getCrossTabDefinition().getSummaryFields().size();

            // A modification needs an existing slot in [0, size).
            if (position < 0 || position >= i)
            {
                throw new IllegalArgumentException();
            }

            CrossTabSummary oldSummary = (CrossTabSummary )crossTabObject.getCrossTabDefinition().getSummaryFields().getSummary(position);

            // if they are not the same, then we should do the modification
            if (oldSummary.hasContent(newSummary)) {
                return;
            }

            validateSummary(crossTabObject, newSummary);

            ICrossTabObject newObj = (ICrossTabObject)crossTabObject.clone(true);
            // A clone of the caller's summary is stored, so later edits by the caller do not leak
            // into the new state.
            newObj.getCrossTabDefinition().getSummaryFields().set(position, (ICrossTabSummary)newSummary.clone(true));
            // Row group sorts that pointed at the old summary field are moved to the new one, or
            // reset when that is no longer allowed.
            updateSortFields(newObj, oldSummary.getSummaryField(), newSummary.getSummaryField());

            // do the modifies through an undoable action
            ModifyCrossTabSummaryAction action = new ModifyCrossTabSummaryAction((ICrossTabObject)crossTabObject.clone(true),
                    newObj, newSummary, position);
            action.setController(reportDefController);
            // The section grown for a taller cross-tab and the change are one undo step, as in
            // addSummary.
            reportDefController.recordActionAsOneUndoStep(action);

            return;
        }

        // a parm was null
        throw new IllegalArgumentException();
    }


    /**
     * Removes a {@link CrossTabSummary} from a {@link ICrossTabObject CrossTabObject}.
     *
     * <p>If there are any row sort conditions referencing that summary they are reset
     * to the group they were defined on.
     *
     * @param  crossTabObject The <tt>CrossTabObject</tt> in which this
     *                       <tt>CrossTabSummary</tt> will be removed.
     * @param  position      The position at which to remove the
     *                       <tt>CrossTabSummary</tt>.
     *
     * @exception ReportSDKException If this method cannot be performed.
     * <a name="removeSummary_IReportSDKException"></a><b>Exceptions:</b><blockquote>
     *   <ul>
     *        <li>{@link IllegalArgumentException
     *        IllegalArgumentException}: If the
     *        <tt>crossTabObject</tt> is null or the <tt>position</tt> is
     *        negative or out of bounds.</li>
     *      </ul></blockquote>
     */
    public void removeSummary(ICrossTabObject crossTabObject, int position)
        throws ReportSDKException
    {
        reportDefController.checkDesignRights();
        // This check runs before the null test, so a null crossTabObject reaches
        // checkObjectModifiable first.
        reportDefController.getReportObjectController().requireObjectInReport(crossTabObject);
        if (crossTabObject != null
            && position >= 0 && position < crossTabObject.getCrossTabDefinition().getSummaryFields().size())
        {
            // remember the summary field being removed, we need it to check if it is used
            // in the row group sort conditions
            ISummaryFieldBase removingSummary =
                crossTabObject.getCrossTabDefinition().getSummaryFields().
                        getSummary(position).getSummaryField();

            // Charts are updated with the pre-removal index and false for remove.
            CrossTabChartUtil.updateSummaryCharts(crossTabObject, position, false, reportDefController);

            ICrossTabObject newObj = (ICrossTabObject )crossTabObject.clone(true);
            newObj.getCrossTabDefinition().getSummaryFields().remove(position);
            // A null replacement resets every matching row sort to the group's own condition field
            // in ascending order.
            updateSortFields(newObj, removingSummary, null);

            // do the remove through an undoable action
            RemoveCrossTabSummaryAction action = new RemoveCrossTabSummaryAction(
                    (ICrossTabObject)crossTabObject.clone(true), newObj, position);
            action.setController(reportDefController);
            reportDefController.recordAction(action, true);
            return;
        }

        // a parm was null or the position is invalid
        throw new IllegalArgumentException();
    }

    /**
     * Changes a row {@link ICrossTabGroupFormat} in a {@link ICrossTabObject CrossTabObject}.
     *
     * @param crossTabObject The <tt>CrossTabObject</tt> whose row
     *                       <tt>ICrossTabGroupFormat</tt> will be changed.
     * @param crossTabGrpFmt The new row <tt>ICrossTabGroupFormat</tt>.
     * @param position       The row position whose format is changed.
     * @throws ReportSDKException If this method cannot be performed.
     */
    public void changeRowFormat(ICrossTabObject crossTabObject,
                                ICrossTabGroupFormat crossTabGrpFmt,
                                int position)
        throws ReportSDKException
    {
        reportDefController.checkDesignRights();

        if (crossTabObject == null || crossTabGrpFmt == null)
        {
            throw new IllegalArgumentException();
        }

        reportDefController.getReportObjectController().requireObjectInReport(crossTabObject);

        int rowsSize = crossTabObject.getCrossTabDefinition().getRowGroups().size();
        // The bound check allows position == size, one past the last row group.
        if (position < 0 || position > rowsSize)
        {
            throw new IllegalArgumentException();
        }

        ModifyCrossTabGroupFormatCommand action =
            new ModifyCrossTabGroupFormatCommand(crossTabObject, crossTabGrpFmt, true, position);
        action.setController(reportDefController);
        reportDefController.recordAction(action, true);
    }

    /**
     * Changes a column {@link ICrossTabGroupFormat} in a {@link ICrossTabObject CrossTabObject}.
     *
     * @param crossTabObject The <tt>CrossTabObject</tt> whose column
     *                       <tt>ICrossTabGroupFormat</tt> will be changed.
     * @param crossTabGrpFmt The new column <tt>ICrossTabGroupFormat</tt>.
     * @param position       The column position whose format is changed.
     * @throws ReportSDKException If this method cannot be performed.
     */
    public void changeColumnFormat(ICrossTabObject crossTabObject,
                                   ICrossTabGroupFormat crossTabGrpFmt,
                                   int position)
        throws ReportSDKException
    {
        reportDefController.checkDesignRights();

        if (crossTabObject == null || crossTabGrpFmt == null)
        {
            throw new IllegalArgumentException();
        }

        reportDefController.getReportObjectController().requireObjectInReport(crossTabObject);

        int colSize = crossTabObject.getCrossTabDefinition().getColumnGroups().size();
        // As with rows, position == size passes the check.
        if (position < 0 || position > colSize)
        {
            throw new IllegalArgumentException();
        }

        ModifyCrossTabGroupFormatCommand action =
            new ModifyCrossTabGroupFormatCommand(crossTabObject, crossTabGrpFmt, false, position);
        action.setController(reportDefController);
        reportDefController.recordAction(action, true);
    }

    /**
     * Verifies that the supplied group can be added to the CrossTab object.
     * I.e. compatible with the summaries in the cross tab object.
     *
     * @param group The group to validate.
     * @param summaries The summaries against which the group should be validated.
     * @exception ReportSDKException thrown if group not compatible with cross tab object
     */
    void validateGroup(IGroup group, CrossTabSummaries summaries)
            throws ReportSDKException
    {
        // First, collect the summary fields of the summaries.
        Fields conditions = new Fields();
        int summarySize = summaries.size();
        for (int i = 0; i < summarySize; i++)
        {
            // The summaries' fields are the conditions each group must be compatible with.
            conditions.add(summaries.getSummary(i).getSummaryField());
        }

        // this will throw a ReportDefControllerException if the group is not compatible with the summary fields
        reportDefController.getReportObjectController().validateGroup(group, false, conditions,
            ReportSDKError.invalidCrossTabObject, "Error_InvalidCrossTabGridConditions");
    }

    /**
     * Verifies that the supplied groups can be added to the CrossTab object.
     * I.e. compatible with the summaries in the cross tab object.
     *
     * @param groups The groups to validate.
     * @param summaries The summaries against which the groups should be validated.
     * @exception ReportSDKException thrown if a group is not compatible with cross tab object
     */
    void validateGroups(Groups groups, CrossTabSummaries summaries)
            throws ReportSDKException
    {
        // First, collect the summary fields of the summaries.
        Fields conditions = new Fields();
        int summarySize = summaries.size();
        for (int j = 0; j < summarySize; j++)
        {
            conditions.add(summaries.getSummary(j).getSummaryField());
        }

        int grpSize = groups.size();
        for (int i = 0; i < grpSize; i++)
        {
            IGroup condition = groups.getGroup(i);

            // this will throw a ReportDefControllerException if the group is not compatible with the summary fields
            reportDefController.getReportObjectController().validateGroup(condition, false, conditions,
                    ReportSDKError.invalidCrossTabObject, "Error_InvalidCrossTabGridConditions");
        }
    }

    /**
     * Go through all the row groups and update the sort whose field matches
     * the removing summary with the new specified summary. If no new summary is
     * specified, then reset the sort to the group's condition field.
     *
     * @param cto the <code>CrossTabObject</code> whose row groups are updated
     * @param oldField the summary field that is being removed, its sort groups
     * need to be reset
     * @param newField the new summary field that will replace the existing one
     * so all sort groups can use it
     */
    private void updateSortFields(ICrossTabObject cto, ISummaryFieldBase oldField, ISummaryFieldBase newField)
    {
        // if we replace just the summary, the sort might be still valid but
        // its the same field that is being replace -> has to be updated
        Groups rowGroups = cto.getCrossTabDefinition().getRowGroups();
        // With no old field there is nothing to match, so the sorts stay as they are.
        if (oldField == null) return;
        for (int group = 0; group < rowGroups.size(); group++)
        {
            IGroup grp = rowGroups.getGroup(group);
            // Only sorts on a summary field can refer to the changed summary; sorts on plain
            // fields are skipped.
            if (grp.getSort() == null || !(grp.getSort().getSortField() instanceof ISummaryFieldBase))
            {
                continue;
            }
            ISummaryFieldBase grpSummarySort = (ISummaryFieldBase )grp.getSort().getSortField();
            // compare by text representation
            String grpSummarySortField = grpSummarySort.getSummarizedField().getFormulaForm();

            // if the summary field is the same, update the sort field
            if (grpSummarySort.getOperation() == oldField.getOperation()
                    && grpSummarySortField.equalsIgnoreCase(oldField.getSummarizedField().getFormulaForm()))
            {
                if (newField != null)
                {
                    // a percentage summary cannot be used with a TopN/BottomN percentage sort
                    if (newField instanceof ISummaryField)
                    {
                        // A percentage summary cannot stay a TopN or BottomN percentage sort
                        // field, so the group falls back to an ascending sort on its condition
                        // field.
                        if (((ISummaryField )newField).isPercentageSummary()
                            && (grp.getSort().getDirection() == SortDirection.topNPercentage
                                || grp.getSort().getDirection() == SortDirection.bottomNPercentage))
                        {
                            ISort sort = new Sort();
                            sort.setSortField(grp.getConditionField());
                            sort.setDirection(SortDirection.ascendingOrder);
                            grp.setSort(sort);
                        }
                        else
                        {
                            grp.getSort().setSortField(newField);
                        }
                    }
                    else
                    {
                        grp.getSort().setSortField(newField);
                    }
                }
                else
                {
                    // cannot sort on the summary anymore, reset it to the group itself
                    ISort sort = new Sort();
                    sort.setSortField(grp.getConditionField());
                    sort.setDirection(SortDirection.ascendingOrder);
                    grp.setSort(sort);
                }
            }
        }
    }

    /**
     * Verifies that the supplied summary can be added to the CrossTab object.
     * I.e. its field can be used as a summary and its percentage group is valid.
     *
     * @param cto the <code>CrossTabObject</code> to check the condition for
     * @param summary The summary to validate.
     * @exception ReportSDKException If this method cannot be performed.
     * <a name="validateSummary_IReportSDKException"></a><b>Exceptions:</b><blockquote>
     *  <ul>
     *       <li>{@link ReportDefControllerException
     *       ReportDefControllerException}: If the summary field cannot be
     *         used in a cross tab or its percentage group index is out of
     *         range.</li>
     *
     *   </ul></blockquote>
     */
    void validateSummary(ICrossTabObject cto, ICrossTabSummary summary)
        throws ReportSDKException
    {
        if (!canAddFieldToSummary(summary.getSummaryField()))
        {
            ReportDefControllerException.throwReportDefControllerException(
                -2147213259,
                SDKResourceManager.getString("Error_InvalidCrossTabSummary", locale));
        }
        if (summary.getSummaryField() instanceof ISummaryField)
        {
            ISummaryField sField = (ISummaryField) summary.getSummaryField();
            // A percentage group is checked only for a percentage summary that has one set; a null
            // group passes.
            if (sField.isPercentageSummary() && sField.getSecondGroupForPercentage() != null)
            {
                int sz;
                if (summary.getPercentageFrom() == SummarizedFieldDirection.horizontal)
                {
                    sz = cto.getCrossTabDefinition().getRowGroups().size();
                }
                else
                {
                    sz = cto.getCrossTabDefinition().getColumnGroups().size();
                }
                // The allowed index range is [0, size - 2], because the last group on the axis
                // cannot be a percentage partner. Example: 3 row groups allow indexes 0 and 1.
                if (sField.getSecondGroupForPercentage().getGroupIndex() < 0
                        || sField.getSecondGroupForPercentage().getGroupIndex() >= sz -1)
                {
                    // the specified group is not a valid percentage group in the specified direction
                    ReportDefControllerException.throwReportDefControllerException(
                            -2147213259,
                            SDKResourceManager.getString("Error_InvalidCrossTabSummary", locale));
                }
            }
        }
    }

    /**
     * Verifies that the supplied cross tab style can be added to the CrossTab object.
     * I.e. has valid row label indent width, and column label indent height.
     *
     * @param cts the <code>CrossTabStyle</code> to check the condition
     * @exception ReportSDKException If this method cannot be performed.
     * <a name="validateStyle_IReportSDKException"></a><b>Exceptions:</b><blockquote>
     *  <ul>
     *       <li>{@link ReportDefControllerException
     *       ReportDefControllerException}: If the <code>CrossTabStyle</code>
     *         has a negative indent.</li>
     *
     *   </ul></blockquote>
     */
    void validateStyle(ICrossTabStyle cts) throws ReportSDKException
    {
        // A zero indent is accepted; only negative values are rejected.
        if (cts.getRowLabelIndentWidth() < 0 || cts.getColumnLabelIndentHeight() < 0 )
        {
            ReportDefControllerException.throwReportDefControllerException(
                    -2147213259,
                    SDKResourceManager.getString("Error_CrossTabIndentCannotBeNegative", locale));
        }
    }
}
