package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.Command;
import com.jalrolor.reports.common.CrystalException;
import com.jalrolor.reports.common.InvalidArgumentException;
import com.jalrolor.reports.common.asserts.CrystalAssert;

/**
 * Changes whether a chart is sorted by a particular field.
 */
public class ChangeChartSortInfoCommand extends ChangeAnalysisObjectCommand
{
    
    /**
     * Create a <code>ChangeChartSortInfoCommand</code>
     * 
     * @param reportObject the ChartObject to apply the sort to
     * @param sortField the SortField to apply
     * @param ascending the order
     * @return the Command created.
     * @throws InvalidArgumentException thrown if the Command is invalid
     */
    public static Command create(ChartObject reportObject,
            SortField sortField,
            boolean ascending)
            throws InvalidArgumentException
    {
        // Ensure object is not null.
        if (reportObject == null)
        {
            throw new InvalidArgumentException();
        }
        // A null sortField is allowed and means the sort fields of the chosen group slot are
        // cleared.
        return new ChangeChartSortInfoCommand(reportObject.getDocument(), "ChangeChartSortInfoCommand",
                reportObject, sortField, ascending);
    }

    ////////////////////////////////////////////////////

    SummaryFieldID summaryFieldId = null;
    SortDirection sortDirection = null;
    boolean ascending;
    ////////////////////////////////////////////////////////
    /**
     * Private constructor. Call {@link #create(ChartObject,SortField,boolean)} to get a new command.
     */
    private ChangeChartSortInfoCommand (ReportDocument doc, String name, ReportObject oReportObject,
            SortField sortField,
            boolean ascending)
     throws InvalidArgumentException
     {
         super (doc, name, oReportObject);
         if (sortField != null)
         {
             this.sortDirection = sortField.getDirection ();
             FieldDefinition fieldDefinition = sortField.getField ();
             
             if (fieldDefinition == null)
             {
                 this.summaryFieldId = null;
             }
             else
             {
                 // The field is assumed to be a summary field; any other field ID fails this cast
                 // while the command is being built.
                 this.summaryFieldId = (SummaryFieldID)(fieldDefinition.getFieldID());
             }
         }
         else
         {
             this.summaryFieldId = null;
         }
         this.ascending = ascending;
         this.previousState = false;
         // The chart is validated in the constructor itself, so create() cannot return a command
         // for an invalid chart.
         this.checkTargetExists();
     }
    /**
     * Validates the command.
     * An InvalidArgumentException is thrown if this command is invalid.
     */
    @Override
    public void checkTargetExists() throws InvalidArgumentException
    {
        ChartObject oChartObject = (ChartObject)this.getReportObject ();
        ChangeAnalysisObjectCommand.Validator.requireSupportedValueGrid(oChartObject);
    }

    /**
     * Does any preparations that can throw exceptions.
     * @throws CrystalException Thrown if there is an error preparing the command.
     */
    @Override
    protected void prepare() throws CrystalException
    {
        this.previousState =
            ((ChartObject)this.getReportObject()).getChartDefinition().getStyle().isSeriesInColumns();
        super.prepare();
    }

    /**
     * Applies the sort to the chart's grid.
     */
    @Override
    protected final void redo()
        throws CrystalException
    {

        ChartObject co = (ChartObject)this.getReportObject();
        ValueGridDefinition gridDefinition = co.getChartDefinition().getValueGridDefinition();
        // Grids other than detail grids are left untouched, and sorting is then not updated
        // either.
        if (gridDefinition instanceof DetailValueGridDefinition)
        {
            DetailValueGridDefinition grid =
                (DetailValueGridDefinition)gridDefinition; 

            // Slot 0 holds the group sort fields and slot 1 the series sort fields; only the first
            // entry of each is replaced.
            int groupIndex = grid.getSortFieldKind(this.ascending, this.previousState);
            SortField sortField = null;
            if (this.summaryFieldId != null)
            {
                SummaryFieldDefinition sfd =
                    (SummaryFieldDefinition)this.summaryFieldId.resolve(this
                        .getCurrentReportDefinition().getFieldManager());
                sortField = new SortField(sfd, this.sortDirection);
            }

            if (groupIndex == 0)
            {
                if (sortField == null)
                {
                    grid.clearGroupSortFields();
                }
                else
                {
                    // An empty list must be added to; setting index 0 works only once an entry
                    // exists.
                    if (grid.getGroupSortFieldCount() == 0)
                    {
                        grid.addGroupSortField(sortField);
                    }
                    else
                    {
                        grid.setGroupSortField(0, sortField);
                    }
                }
            }
            else
                 if (groupIndex == 1)
            {
                if (sortField == null)
                {
                    grid.clearDetailSortFields();
                }
                else
                {
                    if (grid.getDetailSortFieldCount() == 0)
                    {
                        grid.addDetailSortField(sortField);
                    }
                    else
                    {
                        grid.setDetailSortField(0, sortField);
                    }
                }
            }
            else
            { // invalid index: only an error if a sort field was given.
                // Any other slot is ignored when the sort is being cleared, and flagged as an
                // error only when a sort field was given.
                if (sortField != null)
                {
                    CrystalAssert.assertTrue(false);
                }
            }
            // Called after every change to a detail grid so the report's sorting reflects the new
            // sort fields.
            this.getCurrentReportDefinition().updateFieldsInUse();
        }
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
