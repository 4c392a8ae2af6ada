package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.Command;
import com.jalrolor.reports.common.CrystalException;
import com.jalrolor.reports.common.InvalidArgumentException;

/**
 * Changes whether a chart is grouped by a particular field.
 */
public class ChangeChartGroupCommand extends ChangeAnalysisObjectCommand
{
    
    /**
     * Create a <code>ChangeChartGroupCommand</code>
     * 
     * @param oChartObject the ChartObject to apply the grouping to
     * @param groupOptions the grouping options. Cannot be null.
     * @param ascending the order
     * @return the Command created.
     * @throws InvalidArgumentException thrown if any parameter is invalid, or if command is invalid.
     */
    public static Command create(ChartObject oChartObject,
            GroupOptionsDescription groupOptions,
            boolean ascending)
            throws InvalidArgumentException
    {
        // Ensure object is not null.
        if (oChartObject == null || groupOptions == null)
            throw new InvalidArgumentException();
        // The group options are copied in the constructor, so later changes to the caller's object
        // do not reach the command.
        ChangeAnalysisObjectCommand command = new ChangeChartGroupCommand(oChartObject.getDocument(), "ChangeChartGroupCommand",
                oChartObject, groupOptions, ascending);
        command.checkTargetExists();
        return command;
    }

    ////////////////////////////////////////////////////

    GroupOptionsDescription groupOptions = null;
    boolean ascending;
    ////////////////////////////////////////////////////////
    
     private ChangeChartGroupCommand (ReportDocument doc, String name, ReportObject oReportObject,
            GroupOptionsDescription groupOptions,
            boolean ascending)
     {
         super (doc, name, oReportObject);
         this.setReportObject(oReportObject);
         this.ascending = ascending;
         this.previousState = false;
         this.groupOptions = new GroupOptionsDescription (groupOptions);
     }
    /**
     * Validates the command when it is run.
     * An InvalidArgumentException is thrown if this command is invalid.
     */
    @Override
    public void checkTargetExists() throws InvalidArgumentException
    {
        ChartObject oChartObject = (ChartObject)this.getReportObject ();
        // The third argument of create is the axis flag: the converter passes isOnSeries there.
        ChangeAnalysisObjectCommand.Validator.validateChartObject(oChartObject);
        ChangeAnalysisObjectCommand.Validator.requireGroupOptions(oChartObject, this.ascending);
    }

    /**
     * Applies the grouping to the chart's grid.
     */
    @Override
    protected final void redo()
        throws CrystalException
    {
        // just check anyway.
        this.checkTargetExists();

        ChartObject co = (ChartObject)this.getReportObject();
        DetailValueGridDefinition grid =
            (DetailValueGridDefinition)co.getChartDefinition().getValueGridDefinition();

        // The slot of the series (or group) options, the one requireGroupOptions has just found;
        // the series-swap state recorded in prepare() does not change it (findGroupOptions keeps
        // the group first and the series second).
        int groupIndex = grid.findGroupOptions(this.ascending, co.getChartDefinition().getStyle().getType());

        GroupOptions2 group = new GroupOptions2 (this.getCurrentReportDefinition());
        group.setFrom(this.groupOptions);

        grid.insertGroup(groupIndex, group);
    }

    @Override
    protected void prepare() throws CrystalException
    {
        // Recorded before super.prepare() so the value is taken from the chart as it stood before
        // this command.
        this.previousState =
            ((ChartObject)this.getReportObject()).getChartDefinition().getStyle().isSeriesInColumns();
        super.prepare();
    }

    @Override
    protected void undo()
        throws CrystalException
    {
        super.undo();
        ((ChartObject)this.getReportObject()).getChartDefinition().getStyle().setSeriesInColumns(this.previousState);
    }
    
    boolean previousState;
}
