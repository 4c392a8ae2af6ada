/*
 * Undoable command that adds a group, built from a field and a group condition index, to a chart's
 * detail value grid. create checks the arguments and the chart. prepare saves the chart style's
 * group flag before the change. redo rebuilds the group from the stored field ID and adds it
 * either directly or ahead of the first existing group. undo restores the saved flag after the
 * base class undo. Keeping a FieldID rather than the field lets redo resolve the field afresh
 * through the field manager each time.
 */
package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.Command;
import com.jalrolor.reports.common.CrystalException;
import com.jalrolor.reports.common.InvalidArgumentException;

public class AddChartGroupCommand extends ChangeAnalysisObjectCommand
{
    /**
     * Set only when a field is given; redo resolves it through the report's field manager.
     */
    FieldID fieldId = null;
    int groupIndex;
    boolean replaceExisting;
    /**
     * Group flag of the chart style, captured by prepare and restored by undo.
     */
    boolean savedLongFlag;

    private AddChartGroupCommand(ReportDocument report, ReportObject chart, FieldDefinition field, int groupIndex, boolean replaceExisting)
    {
        super(report, "AddChartGroupCommand", chart);
        setReportObject(chart);
        if (field != null)
        {
            this.fieldId = field.getFieldID();
        }
        this.groupIndex = groupIndex;
        this.replaceExisting = replaceExisting;
        this.savedLongFlag = false;
    }

    public static Command create(ChartObject chart, FieldDefinition field, int groupIndex, boolean replaceExisting) throws InvalidArgumentException
    {
        if ((chart == null) || (field == null))
        {
            throw new InvalidArgumentException();
        }

        // validate the group index
        Validator.requireGroupCondition(groupIndex);

        AddChartGroupCommand cmd = new AddChartGroupCommand(chart.getDocument(), chart, field, groupIndex, replaceExisting);
        cmd.validate();
        return cmd;
    }

    @Override
    public void validate() throws InvalidArgumentException
    {
        ChartObject chart = (ChartObject)getReportObject();
        Validator.validateChartObject(chart);

        Validator.validateGroupChart(chart);
    }

    /***
     * Stores the chart style flag so that undo can restore it.
     * 
     * @throws CrystalException
     */
    @Override
    protected void prepare() throws CrystalException
    {
        ChartObject chartObj = (ChartObject)getReportObject();
        this.savedLongFlag = chartObj.getChartDefinition().getStyle().isGroupFlag();

        super.prepare();
    }

    /***
     * Restores the chart style flag stored by prepare.
     * 
     * @throws CrystalException
     */
    @Override
    protected void undo() throws CrystalException
    {
        // The base undo runs first and the flag is written back afterwards, so the flag ends at
        // the value it had before the command ran.
        super.undo();
        ChartObject chartObj = (ChartObject)getReportObject();
        ChartStyle chartStyle = chartObj.getChartDefinition().getStyle();
        chartStyle.setGroupFlag(this.savedLongFlag);
    }

    @Override
    protected final void redo() throws CrystalException
    {
        validate();// just check that everything is OK.

        DetailValueGridDefinition myGrid = (DetailValueGridDefinition)((ChartObject)getReportObject()).getChartDefinition().getValueGridDefinition();
        IFieldManager manager = getCurrentReportDefinition().getFieldManager();
        FieldDefinition groupField = null;
        if (this.fieldId != null)
        {
            groupField = this.fieldId.resolve(manager);
        }

        GroupOptions2 newGroup = new GroupOptions2(getCurrentReportDefinition(), groupField, this.groupIndex, SortDirection.ascending);

        if (this.replaceExisting)
        {
            applyReplacingGroup(myGrid, newGroup);
        }
        else // Insert new group before the existing first group
        {
            applyAppendedGroup(myGrid, newGroup);
        }
    }

    private void applyReplacingGroup(DetailValueGridDefinition myGrid, GroupOptions2 newGroup)
    {
        // With an empty grid the new group is the only one and the flag is set; otherwise the flag
        // is cleared. The group is added in both cases.
        if (myGrid.getGridDepth() == 0)
        {
            getChartStyle().setGroupFlag(true);
        }
        else
        {
            getChartStyle().setGroupFlag(false);
        }
        myGrid.addGroup(newGroup);
    }

    private void applyAppendedGroup(DetailValueGridDefinition myGrid, GroupOptions2 newGroup)
    {
        getChartStyle().setGroupFlag(false);

        // Example: a grid holding groups A and B becomes the new group followed by a copy of A; B
        // is not re-added after clearGroups.
        if (myGrid.getGridDepth() == 0) // append to top level
        {
            myGrid.addGroup(newGroup);
        }
        else
        {
            // The first group is copied before clearGroups so that it survives the clear and can
            // be added back behind the new group.
            GroupOptions2 firstGroup = new GroupOptions2((GroupOptions2)myGrid.getGroupOptions(0));
            myGrid.clearGroups();
            myGrid.addGroup(newGroup);
            myGrid.addGroup(firstGroup);
        }
    }

    private ChartStyle getChartStyle()
    {
        return ((ChartObject)getReportObject()).getChartDefinition().getStyle();
    }
}
