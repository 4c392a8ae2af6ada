package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.Command;
import com.jalrolor.reports.common.CrystalException;
import com.jalrolor.reports.common.InvalidArgumentException;

/**
 * Changes how the grid is displayed for a
 * <code>ChartObject</code>.
 */
public class ChangeChartGridPropertiesCommand extends ChangeAnalysisObjectCommand
{
    private boolean columnGrid;
    private boolean rowGrid;
    
    /**
     * Create a <code>ChangeChartGridPropertiesCommand</code>
     * to change the grid details of a chart for detail-level data.
     * @param oChartObject the ChartObject to apply the settings to
     * @param sortGroupField the field to specify grid order, or null for unchanged.
     * @param columnGrid the new grid settings for column grid.
     * @param rowGrid the new grid settings for row grid.
     * @return the Command created.
     * @throws InvalidArgumentException thrown if either of the parameters is invalid or 
     * the command is invalid.
     */
    public static Command createForDetail(
        ChartObject oChartObject,
        FieldDefinition sortGroupField,
        boolean columnGrid,
        boolean rowGrid)
        throws InvalidArgumentException
    {
        // Ensure object is not null.
        if (oChartObject == null || 
                (oChartObject.getValueGridDefinition() instanceof DetailValueGridDefinition) == false)
        {
            throw new InvalidArgumentException();
        }
        
        // The chart must already hold a detail value grid; a cross-tab or other grid is rejected
        // before the command is built.
        ChangeAnalysisObjectCommand command = new ChangeChartGridPropertiesCommand(
            oChartObject.getDocument(), oChartObject, sortGroupField, columnGrid, rowGrid);
        // Validate the command.
        command.checkTargetExists();
        return command;
    }

    /**
     * Create a <code>ChangeChartGridPropertiesCommand</code> for cross-tabs
     * to change the grid details of a <code>ChartObject</code>.
     * @param oChartObject the ChartObject to apply the settings to
     * @param crossTab the crosstab to refer to for the cross-tab options.
     * @param orientation the way totals are laid out
     * @param showGridTotals true to show totals, false to hide
     * @return the Command created.
     * @throws InvalidArgumentException thrown if either of the parameters is invalid or 
     * the command is invalid.
     */
    public static Command createForCrossTab(
        ChartObject oChartObject,
        CrossTabObject crossTab,
        ValueGridOrientation orientation,
        boolean showGridTotals)
        throws InvalidArgumentException
    {
        // Ensure object is not null.
        if (oChartObject == null ||
                crossTab == null ||
                orientation == null ||
                (oChartObject.getValueGridDefinition() instanceof CrossTabValueGridDefinition) == false)
        {
            // Only charts already driven by a cross-tab value grid are accepted, and crossTab and
            // orientation must be present.
            throw new InvalidArgumentException();
        }
        
        ReportDocument doc = oChartObject.getDocument();
        
        
        ChangeAnalysisObjectCommand command = new ChangeChartGridPropertiesCommand(
            doc, oChartObject, crossTab, orientation, showGridTotals);
        // validate the command.
        command.checkTargetExists();
        return command;
    }


    private FieldID gridFieldId = null;
    private boolean previousSetting;
    private ReportObjectReference crossTabReference = null;
    private ValueGridOrientation orientation = ValueGridOrientation.MIXED;
    private boolean showGridTotals = false;
    
    /**
     * Constructor for command with settings for cross-tabs.
     * @param doc the report into which we should do our work.
     * @param oChartObject the chart object to apply the settings to
     * @param crossTab the crosstab to refer to for the cross-tab options.
     * @param orientation the way totals are laid out
     * @param showGridTotals true to show totals, false to hide
     */
    private ChangeChartGridPropertiesCommand(
        ReportDocument doc,
        ChartObject oChartObject,
        CrossTabObject crossTab,
        ValueGridOrientation orientation,
        boolean showGridTotals)
    {
        super(doc,"ChangeChartGridPropertiesCommand", oChartObject);
        // The cross-tab is kept as a reference and resolved again on redo, so the command does not
        // hold the object itself.
        this.crossTabReference = this.getCurrentReportDefinition().getObjectReference(crossTab);
        this.orientation = orientation;
        this.showGridTotals = showGridTotals;
    }



    /**
     * Constructor for the command with settings for detail grids.
     * @param doc the report into which we should do our work.
     * @param oChartObject the chart object to apply the settings to
     * @param sortGroupField the group field to specify grid order, or null for unchanged.
     * @param columnGrid the new grid settings for column grid.
     * @param rowGrid the new grid settings for row grid.
     */
    private ChangeChartGridPropertiesCommand(
        ReportDocument doc,
        ChartObject oChartObject,
        FieldDefinition sortGroupField,
        boolean columnGrid,
        boolean rowGrid)
    {
        super(doc,"ChangeChartGridPropertiesCommand", oChartObject);
        this.rowGrid = rowGrid;
        this.columnGrid = columnGrid;
        if (sortGroupField != null)
        {
            // Only the field ID is stored; it is resolved against the field manager at redo time.
            // Null leaves the grid field unchanged.
            this.gridFieldId = sortGroupField.getFieldID();
        }
    }

    /**
     * Validates the command when it is run.
     * 
     * @throws InvalidArgumentException if this command is invalid.
     */
    @Override
    public void checkTargetExists() throws InvalidArgumentException
    {
        ValueGridDefinition grid = ((ChartObject)this.getReportObject()).getChartDefinition().getValueGridDefinition();
        // OLAP and group grids cannot take these settings, so the command is rejected whatever
        // grid type it was created for.
        if (grid.getType() == ValueGridType.OLAP
            || grid.getType() == ValueGridType.GROUP)
        {
            throw new InvalidArgumentException();
        }

    }
    /**
     * apply the change to the grid definition
     * @throws CrystalException if there's a problem
     */
    @Override
    protected final void redo()
        throws CrystalException
    {
        ChartObject co = (ChartObject)this.getReportObject();
        ValueGridDefinition grid = co.getChartDefinition().getValueGridDefinition();
        IFieldManager fm = this.getCurrentReportDefinition().getFieldManager();
        
        if (grid instanceof DetailValueGridDefinition)
        {
            DetailValueGridDefinition detail = (DetailValueGridDefinition)grid;
            // The column grid is the grid's for-each-record mode and the row grid its for-all-records
            // mode (hideWhenEmpty), the two flags AddChartSummaryCommand checks.
            detail.setHideWhenEmpty(this.rowGrid);
            detail.setCalculateValueOnChangeOfRecord(this.columnGrid);
            // A column grid swaps series only for the chart type values listed below. A row grid
            // alone always turns swapping off.
            if (this.columnGrid)
            {
                ChartType type = this.chartStyle().getChartType();
                boolean isPie =
                    type.majorType == 4
                        || type.majorType == 5
                        || type.majorType == 8
                        || type.majorType == 9
                        || type.majorType == 10
                        || type.majorType == 11;
                this.chartStyle().setSeriesInColumns(isPie);
            }
            else if (this.rowGrid)
            {
                this.chartStyle().setSeriesInColumns(false);
            }

            // A null field ID leaves the current grid field in place instead of clearing it.
            if (this.gridFieldId != null)
            {
                detail.setEachRecordField(this.gridFieldId.resolve(fm));
            }

        }
        else if (grid instanceof CrossTabValueGridDefinition)
        {
            CrossTabValueGridDefinition crossTabValueGrid = (CrossTabValueGridDefinition)grid;
            crossTabValueGrid.setCrossTab((CrossTabObject)this.getCurrentReportDefinition().getReportObject(this.crossTabReference));
            crossTabValueGrid.setOrientation(this.orientation);
            // The shown totals are the grid's second dimension (secondaryOrder).
            crossTabValueGrid.setSecondaryOrder(this.showGridTotals);
        }
    }

    @Override
    protected void prepare()
        throws CrystalException
    {
        super.prepare();
        // The series-swap flag is saved separately because redo can change it, and the base class
        // does not restore it on undo.
        this.previousSetting = this.chartStyle().isSeriesInColumns();
    }

    @Override
    protected void undo()
        throws CrystalException
    {
        super.undo();
        // Runs after the base undo so the saved swap flag wins over anything the base restore
        // wrote.
        this.chartStyle().setSeriesInColumns(this.previousSetting);
    }

    /**
     * @return the style settings.
     */
    private ChartStyle chartStyle()
    {
        return ((ChartObject)this.getReportObject()).getChartDefinition().getStyle();
    }

}
