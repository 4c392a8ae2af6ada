/*
 * Undoable command that adds a summary field to a chart's value grid, either by building a new
 * summary from a subject field, an operation and options, or by reusing an existing summary field
 * definition. The factory methods check the arguments and then call validate, which matches the
 * summary to the grid type. redo validates again, builds or resolves the SummaryFieldDefinition,
 * hands it to the grid and invalidates the report's fields-in-use. Fields are kept as FieldIDs and
 * resolved through the field manager at redo time. The second constructor sets summaryFieldId; the
 * other two set fieldId and the options instead.
 */
package com.jalrolor.reports.reportdefinition;

import java.util.Collection;

import com.jalrolor.reports.common.Command;
import com.jalrolor.reports.common.CrystalException;
import com.jalrolor.reports.common.InvalidArgumentException;
import com.jalrolor.reports.common.asserts.CrystalAssert;

public class AddChartSummaryCommand extends ChangeAnalysisObjectCommand
{
    private static final String summaryCommandName = "AddChartSummaryCommand";
    /**
     * Set only for a reused summary. validate requires it for cross-tab and group grids, and
     * buildSummaryField resolves it instead of building a new summary.
     */
    SummaryFieldID summaryFieldId = null;
    SummaryOperation summaryOperation = null;
    FieldID fieldId = null;
    FieldID secondFieldId = null;
    int rowStart = 0;
    int rowEnd = 0;
    /**
     * When true, buildSummaryField gives the new summary type OTHER instead of NONE.
     */
    boolean isPercent = false;
    /**
     * Tells a detail value grid whether the added field counts as a summary. validate checks it
     * against the grid's mode, and redo passes it to addSummaryFieldFlagged.
     */
    boolean isSummary = false;

    /**
     * Summarizes a field with the default operation.
     * 
     * @param report
     * @param chart
     * @param summaryField
     */
    private AddChartSummaryCommand(ReportDocument report, ReportObject chart, FieldDefinition summaryField)
    {
        super(report, "AddChartSummaryCommand", chart);
        if (summaryField != null)
        {
            this.fieldId = summaryField.getFieldID();
        }
        // This form marks the field as a summary and uses the default operation, with no second
        // field, a zero row range and no percentage.
        this.isSummary = true;
        this.summaryOperation = SummaryOperation.STANDARD_DEFAULT;
    }

    /***
     * Uses an existing summary field.
     * 
     * @param report
     * @param chart
     * @param summaryFieldDef
     */
    private AddChartSummaryCommand(ReportDocument report, ReportObject chart, SummaryFieldDefinition summaryFieldDef)
    {
        // isSummary stays false here, which validate rejects for a detail grid that calculates on
        // change of record.
        super(report, "AddChartSummaryCommand", chart);
        if (summaryFieldDef != null)
        {
            // set the summary field id
            this.summaryFieldId = (SummaryFieldID)summaryFieldDef.getFieldID();
        }
    }

    /**
     * @param report
     * @param chart
     * @param subjectField the field to summarize
     * @param summaryOperation the summary operation
     * @param groupingField Optional. Null if no grouping field
     * @param start Optional. default = 0.
     * @param end Optional. default = 0.
     * @param showPercentage Optional. Default = false.
     * @param isSummary Optional.
     */
    private AddChartSummaryCommand(ReportDocument report, ReportObject chart, FieldDefinition subjectField, SummaryOperation summaryOperation,
        FieldDefinition groupingField, int start, int end, boolean showPercentage, boolean isSummary)
    {
        super(report, "AddChartSummaryCommand", chart);
        if (subjectField != null)
        {
            this.fieldId = subjectField.getFieldID();
        }
        if (groupingField != null)
        {
            this.secondFieldId = groupingField.getFieldID();
        }
        this.isSummary = isSummary;
        this.summaryOperation = summaryOperation;
        this.rowStart = start;
        this.rowEnd = end;
        this.isPercent = showPercentage;
    }

    public static Command create(ChartObject chart, FieldDefinition fieldSummarized, SummaryOperation summaryOperator, FieldDefinition groupField,
        int start, int end, boolean showPercentage, boolean isSummary) throws InvalidArgumentException
    {
        if ((chart == null) || (fieldSummarized == null) || (summaryOperator == null))
        {
            throw new InvalidArgumentException();
        }

        Validator.requireSupportedValueGrid(chart);

        // The summaryOperation must be one of the valid ones that applies to this field or a formula.

        if (!(fieldSummarized.isSummaryField() || fieldSummarized.isRunningTotalField()))
        {
            Collection validOps = SummaryOperation.getAvailableOperations(fieldSummarized);

            if (!validOps.contains(summaryOperator))
            { // invalid summary operation
                if (!fieldSummarized.isFormulaField()) // we aren't a formula!
                {
                    throw new InvalidArgumentException(ReportDefinitionResources.getFactory(), "InvalidOperation");
                }
            }
        }

        // check compatible fields...
        if (groupField == null && SummaryOperation.requiresSecondField(summaryOperator))
        {
            throw new InvalidArgumentException(ReportDefinitionResources.getFactory(), "OperatorRequiresSecondField");
        }

        // percentage check
        if (showPercentage && !SummaryOperation.canDoPercentage(summaryOperator, fieldSummarized.isArrayType()))
        { // invalid %
            throw new InvalidArgumentException(ReportDefinitionResources.getFactory(), "OperationCanNotDoPercent");
        }

        ChangeAnalysisObjectCommand cmd = new AddChartSummaryCommand(chart.getDocument(), chart, fieldSummarized, summaryOperator, groupField, start, end,
            showPercentage, isSummary);
        // validate runs after construction because it reads the command's stored IDs and the
        // chart's current grid.
        cmd.validate();
        return cmd;
    }

    public static Command createSimple(ChartObject chart, FieldDefinition field) throws InvalidArgumentException
    {
        // No argument checks run here beyond validate, which sees the default-operation form with
        // isSummary set.
        ChangeAnalysisObjectCommand cmd = new AddChartSummaryCommand(chart.getDocument(), chart, field);
        cmd.validate();
        return cmd;
    }

    public static Command createWithOperation(ChartObject chart, FieldDefinition field, SummaryOperation operation) throws InvalidArgumentException
    {
        // Passes no group field, a zero row range, no percentage and isSummary false, so an
        // operation that needs a second field is rejected.
        return create(chart, // ChartObject chart,
            field, // FieldDefinition fieldSummarized,
            operation, // SummaryOperation summaryOperator,
            null, // FieldDefinition groupField,
            0, // int start,
            0, // int end,
            false, // boolean showPercentage,
            false);
    }

    public static Command createForSummaryField(ChartObject chart, SummaryFieldDefinition summaryFieldDef) throws InvalidArgumentException
    {
        // A summary with no field, no second field and no detail value grid is rejected as empty.
        if (summaryFieldDef == null
            || (summaryFieldDef.getField() == null && summaryFieldDef.getSecondField() == null && summaryFieldDef.getDetailValueGrid() == null))
        {
            throw new InvalidArgumentException();
        }

        Validator.requireSupportedValueGrid(chart);

        ChangeAnalysisObjectCommand cmd = new AddChartSummaryCommand(chart.getDocument(), chart, summaryFieldDef);
        cmd.validate();
        return cmd;
    }

    @Override
    public void validate() throws InvalidArgumentException
    {
        ChartObject chart = (ChartObject)getReportObject();

        Validator.requireSupportedValueGrid(chart);

        ValueGridDefinition grid = chart.getChartDefinition().getValueGridDefinition();

        // Cross-tab and group grids accept only an existing summary field, so a command built from
        // a plain field fails here.
        if ((grid instanceof CrossTabValueGridDefinition) && (this.summaryFieldId == null))
        {
            throw new InvalidArgumentException(ReportDefinitionResources.getFactory(), "NoSummaryField");
        }
        if ((grid instanceof GroupValueGridDefinition) && (this.summaryFieldId == null))
        {
            throw new InvalidArgumentException(ReportDefinitionResources.getFactory(), "NoSummaryField");
        }
        // Validate summary field
        if (!hasValidSummaryField())
        {
            throw new InvalidArgumentException(ReportDefinitionResources.getFactory(), "NoSummaryField");
        }

        // For a detail grid the checks go in order: calculate-on-change-of-record needs isSummary
        // true, hide-when-empty needs it false, and otherwise a summary must summarize a database,
        // formula, SQL expression or running total field.
        if (grid instanceof DetailValueGridDefinition)
        {
            DetailValueGridDefinition myGrid = (DetailValueGridDefinition)grid;
            if (myGrid.getCalculateValueOnChangeOfRecord())
            {
                if (!this.isSummary)
                {
                    throw new InvalidArgumentException(ReportDefinitionResources.getFactory(), "ChartExpectingNonSummaryField");
                }
            }
            else if (myGrid.isHideWhenEmpty())
            {
                if (this.isSummary)
                {
                    throw new InvalidArgumentException(ReportDefinitionResources.getFactory(), "ChartExpectingSummaryField");
                }
            }
            else if (this.isSummary && this.fieldId.getDefinitionType() != FieldDefinitionType.DATABASE_TYPE
                && this.fieldId.getDefinitionType() != FieldDefinitionType.FORMULA_TYPE
                && this.fieldId.getDefinitionType() != FieldDefinitionType.SQL_EXPRESSION_TYPE
                && this.fieldId.getDefinitionType() != FieldDefinitionType.RUNNING_TOTAL_TYPE)
            {
                throw new InvalidArgumentException(ReportDefinitionResources.getFactory(),
                    "ChartExpectingNumericFormulaNonSummaryField");
            }
        }
    }

    private boolean hasValidSummaryField()
    {
        // A reused summary must still resolve, and its kind must match the grid: areaPair for
        // group, detailValueGrid for detail, crossTab for cross-tab.
        if (summaryFieldId != null)
        { // for group and crosstab
            IFieldManager manager = getCurrentReportDefinition().getFieldManager();
            SummaryFieldDefinition summaryFieldDef = (SummaryFieldDefinition)this.summaryFieldId.resolve(manager);
            if (summaryFieldDef == null)
            {
                return false;
            }

            ValueGridDefinition grid = ((ChartObject)getReportObject()).getValueGridDefinition();
            SummaryFieldDefinition.SummaryKind kind = summaryFieldDef.getSummaryKind();

            if (grid instanceof GroupValueGridDefinition)
            {
                return (kind == SummaryFieldDefinition.SummaryKind.areaPair);
            }
            else if (grid instanceof DetailValueGridDefinition)
            {
                return (kind == SummaryFieldDefinition.SummaryKind.detailValueGrid);
            }
            else if (grid instanceof CrossTabValueGridDefinition)
            {
                return (kind == SummaryFieldDefinition.SummaryKind.crossTab);
            }
            else
            {
                // any other grid does not allow it to be a valid field.
                return false;
            }
        }

        // for everything else, just summary normal fields
        return true;
    }

    @Override
    protected final void redo() throws CrystalException
    {
        // Validation repeats here so that the checks apply to the grid and fields as they are at
        // redo time, not as they were at create.
        validate();// just check that everything is OK.

        ChartObject chart = (ChartObject)getReportObject();
        ValueGridDefinition grid = chart.getChartDefinition().getValueGridDefinition();
        SummaryFieldDefinition fld = buildSummaryField();
        // Detail and group grids add the summary, while a cross-tab grid takes it through
        // setSummaryField. Any other grid type adds nothing, although fld is built first.
        if (grid instanceof DetailValueGridDefinition)
        {
            ((DetailValueGridDefinition)grid).addSummaryFieldFlagged(fld, this.isSummary);
        }
        else if (grid instanceof GroupValueGridDefinition)
        {
            ((GroupValueGridDefinition)grid).addSummaryField(fld);
        }
        else if (grid instanceof CrossTabValueGridDefinition)
        {
            ((CrossTabValueGridDefinition)grid).setSummaryField(fld);
        }

        // Runs on every redo, including when the grid type matched none of the branches.
        getCurrentReportDefinition().invalidateFieldsInUse();
    }

    private SummaryFieldDefinition buildSummaryField()
    {
        SummaryFieldDefinition summaryField = null;
        IFieldManager manager = getCurrentReportDefinition().getFieldManager();
        ValueGridDefinition grid = ((ChartObject)getReportObject()).getChartDefinition().getValueGridDefinition();

        // A reused summary is resolved as it is; the option fields are not applied to it.
        if (this.summaryFieldId != null)
        {
            // get summary from the identifier
            summaryField = (SummaryFieldDefinition)this.summaryFieldId.resolve(manager);
        }
        else
        {
            // validate already rejects cross-tab and group grids when there is no summaryFieldId.
            CrystalAssert.assertWithMessage(grid instanceof DetailValueGridDefinition, "Wrong chart type encountered");
            FieldDefinition field = null;
            FieldDefinition secondField = null;
            if (this.fieldId != null)
            {
                field = this.fieldId.resolve(manager);
            }
            if (this.secondFieldId != null)
            {
                secondField = this.secondFieldId.resolve(manager);
            }
            DetailValueGridDefinition myGrid = (DetailValueGridDefinition)grid;
            // Example: isPercent true gives SummaryType.OTHER, and false gives NONE.
            SummaryFieldDefinitionBase.SummaryType summaryType = (this.isPercent == true) ? SummaryFieldDefinitionBase.SummaryType.OTHER
                : SummaryFieldDefinitionBase.SummaryType.NONE;
            summaryField = new SummaryFieldDefinition((FieldDefinitionArchiver)getCurrentReportDefinition().getFieldManager(), // field manager,
                myGrid, // DetailValueGridDefinition parentgrid,
                field, // FieldDefinition summarizedField,
                this.summaryOperation, // SummaryOperation summaryOperation,
                secondField, // FieldDefinition secondField,
                this.rowStart, // int rowStart,
                this.rowEnd, // int rowEnd,
                summaryType);// summaryType
        }
        return summaryField;
    }
}
