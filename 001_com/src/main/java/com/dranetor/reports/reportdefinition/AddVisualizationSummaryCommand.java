/*
 * Builds a command that adds one measure to a visualization object's value grid. The measure can
 * be a new summary with an operation, a formula measure, or an existing summary field. Each public
 * factory validates its inputs, picks one of three private constructors and runs
 * validateTargetExists before returning. The command holds field IDs rather than definitions, and
 * perform resolves them through the report's field manager. perform validates again, then gets or
 * creates the SummaryFieldDefinition in buildSummaryField and adds it to the detail, group or
 * cross-tab grid. Last, it refreshes the document's summaries and attaches a measure record to the
 * graphic instance.
 */
package com.dranetor.reports.reportdefinition;

import com.torvevia.reports.datainterface.SummaryOperation;
import com.torvevia.reports.datainterface.fields.FieldDefinitionType;
import com.dranetor.reports.common.Command;
import com.dranetor.reports.common.GeneralException;
import com.jalrolor.reports.common.asserts.CrystalAssert;

public class AddVisualizationSummaryCommand extends ChangeVisualizationObjectCommand
{
    /**
     * Set only by the existing-summary constructor. When non-null, buildSummaryField resolves this
     * ID instead of creating a summary, and group and cross-tab grids require it to be set.
     */
    SummaryFieldID summaryFieldId;
    /**
     * NO_OPERATION for a formula measure and null for an existing summary; otherwise the operation
     * checked by createWithOperation.
     */
    SummaryOperation operation;
    private static final String COMMAND_NAME = "AddVisualizationSummaryCommand";
    FieldID field;
    FieldID secondField;
    /**
     * Precision and scale are used only when buildSummaryField creates a new
     * SummaryFieldDefinition.
     */
    int precision;
    int scale;
    /**
     * Chooses OTHER_PERCENTAGE_TYPE over NOT_PERCENTAGE_TYPE for a newly created summary.
     */
    boolean isPercent;
    /**
     * Decides the flag passed to DetailValueGridDefinition.addSummaryField and whether the chart
     * formula name is used. It also drives the detail-grid checks in validateTargetExists.
     */
    boolean forChart;

    String title;

    /**
     * Constructor to create a measure based on a formula (not a true summary).
     */
    private AddVisualizationSummaryCommand(VisualizationObject object, FieldDefinition summaryField, String title, boolean forChart)
    {
        super(object.getReportDocument(), COMMAND_NAME, object);
        summaryFieldId = null;
        operation = null;
        field = null;
        secondField = null;
        precision = 0;
        scale = 0;
        isPercent = false;
        this.forChart = false;
        this.title = "";

        // A null formula field leaves field null, so buildSummaryField passes a null definition to
        // the new summary.
        if (summaryField != null)
        {
            field = summaryField.getFieldID();
        }
        this.forChart = forChart;
        // With summaryFieldId left null, buildSummaryField still creates a new summary, but one
        // that applies no operation to the formula.
        operation = SummaryOperation.NO_OPERATION;
        this.title = title;
    }

    /**
     * Constructor to create a measure only based on a predefined summary, not creating a new one.
     */
    private AddVisualizationSummaryCommand(VisualizationObject object, SummaryFieldDefinition summaryField, String title)
    {
        super(object.getReportDocument(), COMMAND_NAME, object);

        summaryFieldId = null;
        operation = null;
        field = null;
        secondField = null;
        precision = 0;
        scale = 0;
        isPercent = false;
        this.forChart = false;
        this.title = "";

        // The cast relies on a summary definition's getFieldID returning a SummaryFieldID.
        // forChart stays false here, so perform uses getFormulaName.
        if (summaryField != null)
        {
            summaryFieldId = (SummaryFieldID)summaryField.getFieldID();
        }

        this.title = title;
    }

    /**
     * create an Add summary command to add a new summary with given summary parameters.
     */
    private AddVisualizationSummaryCommand(VisualizationObject object, FieldDefinition field, SummaryOperation operation, FieldDefinition secondField,
        int precision, int scale, boolean isPercent, boolean forChart, String title)
    {
        super(object.getReportDocument(), COMMAND_NAME, object);

        summaryFieldId = null;
        this.operation = null;
        this.field = null;
        this.secondField = null;
        this.precision = 0;
        this.scale = 0;
        this.isPercent = false;
        this.forChart = false;
        this.title = "";

        if (field != null)
        {
            this.field = field.getFieldID();
        }
        if (secondField != null)
        {
            this.secondField = secondField.getFieldID();
        }

        this.operation = operation;
        this.precision = precision;
        this.scale = scale;
        this.isPercent = isPercent;

        this.title = title;
        this.forChart = forChart;
    }


    /**
     * factory to create a command that adds a new summary with the given operation
     */
    public static Command createWithOperation(VisualizationObject object, FieldDefinition field, SummaryOperation operation,
        FieldDefinition secondField, int precision, int scale, boolean isPercent, boolean forChart, String title)
    {
        // The assert only runs when assertions are enabled; a null field otherwise fails at the
        // first call on it below.
        assert object != null && field != null && operation != null;

        ChangeVisualizationObjectCommand.Validator.checkCanCreate(object);

        // formulas and running totals accept any operation
        if (!field.isFormulaField() && !field.isFormulaBasedField()&& !SummaryOperation.getApplicableOperations(field.getValueType(), !field.isEvaluatedWhilePrintingRecords()).contains(operation)) {
            if (!field.isRunningTotalField())
            {
                throw new GeneralException("JRC00000876", "", ReportDefinitionResources.getFactory(),
                "InvalidOperation");
            }
        }

        // An operation that needs two inputs is refused when no second field is given.
        if (secondField == null && SummaryOperation.requiresSecondField(operation) )
        {
            // need a second field
            throw new GeneralException("JRC00000877", "", ReportDefinitionResources.getFactory(),
            "OperatorRequiresSecondField");
        }

        // Percentage summaries are allowed only where the operation supports percent for the
        // field's value type.
        if (isPercent && !SummaryOperation.supportsPercent(operation, field.getValueType()) )
        {
            throw new GeneralException("JRC00000878", "", ReportDefinitionResources.getFactory(),
            "OperationCanNotDoPercent");
        }

        AddVisualizationSummaryCommand cmd = new AddVisualizationSummaryCommand(object, field, operation, secondField,
            precision, scale, isPercent, forChart, title);
        // Grid-kind checks happen here, so an unusable target throws from the factory before any
        // command is returned.
        cmd.validateTargetExists();

        return cmd;
    }

    /**
     * No operation or creation checks are made here, and summaryFieldId stays null.
     * validateTargetExists therefore rejects group and cross-tab grids, leaving detail grids as
     * the only accepted target.
     */
    public static Command createWithFormula(VisualizationObject object, FieldDefinition formulaField, String title, boolean forChart)
    {
        AddVisualizationSummaryCommand cmd = new AddVisualizationSummaryCommand(object, formulaField, title, forChart);
        cmd.validateTargetExists();

        return cmd;
    }

    /**
     * factory method to create a summary command based on an existing summary field.
     */
    public static Command createFromSummaryField(VisualizationObject object, SummaryFieldDefinition summaryField, String title)
    {
        // A summary with no data field, no second field and no evaluation condition has nothing to
        // summarize and is refused.
        if (summaryField == null || (summaryField.getDataField() == null && summaryField.getSecondField() == null && summaryField.getEvaluationCondition() == null) )
        {
            // nothing to summarize
            throw new IllegalArgumentException();
        }

        // Uses checkCanModify rather than checkCanCreate, since the summary field already exists.
        ChangeVisualizationObjectCommand.Validator.checkCanModify(object);

        AddVisualizationSummaryCommand cmd = new AddVisualizationSummaryCommand(object, summaryField, title);
        cmd.validateTargetExists();

        return cmd;
    }


    @Override
    protected void validateTargetExists()
    {
        VisualizationObject visualizationObject = (VisualizationObject)getTargetObject();

        ChangeVisualizationObjectCommand.Validator.checkCanModify(visualizationObject);

        ValueGridDefinition grid = visualizationObject.getAnalysisDefinition().getValueGridDefinition();

        // make sure the visualization object type and the command are matched up...
        if (grid instanceof CrossTabValueGridDefinition)
        {
            if (summaryFieldId == null)
            {
                throw new GeneralException("JRC00000880", "", ReportDefinitionResources.getFactory(),
                "NoSummaryField");
            }
        }
        else if (grid instanceof GroupValueGridDefinition)
        {
            if (summaryFieldId == null)
            {
                throw new GeneralException("JRC00000881", "", ReportDefinitionResources.getFactory(),
                "NoSummaryField");
            }
        }

        // For an existing summary, its kind must also fit the grid type; otherwise JRC00000882 is
        // thrown.
        if(!matchesGridKind())
        {
            throw new GeneralException("JRC00000882", "", ReportDefinitionResources.getFactory(),
            "NoSummaryField");
        }


        if (grid instanceof DetailValueGridDefinition)
        {
            DetailValueGridDefinition dGrid = (DetailValueGridDefinition)grid;

            // A grid calculated on each record accepts only chart measures, and it returns early
            // so the blank-suppression checks below are skipped.
            if (dGrid.isCalculateOnEachRecord())
            {
                if (!forChart)
                {
                    throw new GeneralException("JRC00000883", "", ReportDefinitionResources.getFactory(),
                    "ChartExpectingNonSummaryField");
                }

                return; // OK
            }

            // A grid that suppresses blanks refuses chart measures.
            if (dGrid.isSuppressBlank())
            {
                if (forChart)
                {
                    throw new GeneralException("JRC00000884", "", ReportDefinitionResources.getFactory(),
                    "ChartExpectingSummaryField");
                }
            }
            else
            {
                // this field is directly from table row data
                if (forChart && field.getFieldDefinitionType() != FieldDefinitionType.FORMULA &&
                    field.getFieldDefinitionType() != FieldDefinitionType.DATABASE &&
                    field.getFieldDefinitionType() != FieldDefinitionType.SQL_EXPRESSION &&
                    field.getFieldDefinitionType() != FieldDefinitionType.PARAMETER)
                {
                    throw new GeneralException("JRC00000885", "", ReportDefinitionResources.getFactory(),
                    "ChartExpectingNumericFormulaNonSummaryField");
                }
            }
        }

    }

    /**
     * A null summaryFieldId (a formula or new summary) always matches. An ID that no longer
     * resolves fails. Otherwise each grid class needs one kind: group needs AREA_PAIR_KIND, detail
     * needs DETAIL_VALUE_GRID_KIND, cross tab needs CROSS_TAB_KIND. Any other grid fails.
     */
    private boolean matchesGridKind()
    {
        if (summaryFieldId != null)
        {
            IFieldManager fieldMgr = getReportDefinition().getFieldManager();
            SummaryFieldDefinition summaryField = (SummaryFieldDefinition)summaryFieldId.resolve(fieldMgr);
            if (summaryField == null)
            {
                return false;
            }

            VisualizationObject visualizationObject = (VisualizationObject)getTargetObject();
            ValueGridDefinition grid = visualizationObject.getValueGridDefinition();
            SummaryFieldDefinition.SummaryKind summaryKind = summaryField.getKind();

            if (grid instanceof GroupValueGridDefinition)
            {
                return summaryKind == SummaryFieldDefinition.SummaryKind.AREA_PAIR_KIND;
            }
            else if (grid instanceof DetailValueGridDefinition)
            {
                return summaryKind == SummaryFieldDefinition.SummaryKind.DETAIL_VALUE_GRID_KIND ;
            }
            else if (grid instanceof CrossTabValueGridDefinition)
            {
                return summaryKind == SummaryFieldDefinition.SummaryKind.CROSS_TAB_KIND;
            }

            return false;
        }

        // formula  - always return ok.
        return true;
    }

    @Override
    protected final void perform()
    {

        // The factory has already validated, validate again anyway.

        validateTargetExists();

        VisualizationObject visualizationObject = (VisualizationObject)getTargetObject();
        VisualizationDefinition visualizationDefinition = visualizationObject.getAnalysisDefinition();
        ValueGridDefinition grid = visualizationDefinition.getValueGridDefinition();

        // Stays 0 for a cross tab, which holds a single summary set by setSummaryField.
        int summaryIndex = 0;
        SummaryFieldDefinition summaryField = buildSummaryField();


        if (grid instanceof DetailValueGridDefinition)
        {
            DetailValueGridDefinition dGrid = (DetailValueGridDefinition)grid;

            dGrid.addSummaryField(summaryField, forChart);
            // The count minus one names the last summary slot: with three summaries after the add,
            // the index is 2.
            summaryIndex = dGrid.getSummaryCount()-1;
        }
        else if (grid instanceof GroupValueGridDefinition)
        {
            GroupValueGridDefinition gGrid = (GroupValueGridDefinition)grid;
            gGrid.addSummaryField(summaryField);
            summaryIndex = gGrid.getSummaryCount()-1;
        }
        else if (grid instanceof CrossTabValueGridDefinition)
        {
            CrossTabValueGridDefinition cGrid = (CrossTabValueGridDefinition)grid;
            cGrid.setSummaryField(summaryField);
        }

        // Runs after the grid holds the new summary and before its formula name is read for the
        // measure.
        getDocument().updateSummaries();

        // Chart measures use the chart formula name; others use the plain formula name.
        String summaryName = forChart ? summaryField.getChartFormulaName(forChart) : summaryField.getFormulaName();

        // The measure record ties the title to the summary slot and formula name. The same record
        // is then attached to the graphic.
        VisualizationDataMapper.VisualizationMeasureMapRecord measure =  grid.addMeasureRecord(title, VisualizationDataMapper.ValueGridMeasure.VALUE, summaryIndex, summaryName);

        CVOMUtils.attachMeasure(visualizationDefinition.getGraphicInstance(), measure);

    }

    private SummaryFieldDefinition buildSummaryField()
    {
        SummaryFieldDefinition definition = null;
        IFieldManager fieldMgr = getReportDefinition().getFieldManager();

        VisualizationObject visualizationObject = (VisualizationObject)getTargetObject();

        ValueGridDefinition grid = visualizationObject.getAnalysisDefinition().getValueGridDefinition();

        // An existing summary is only looked up; nothing new is added to the field manager here.
        if (summaryFieldId != null)
        {
            // summary field already exists, just return it
            definition = (SummaryFieldDefinition)summaryFieldId.resolve(fieldMgr);
        }
        else
        {
            // New summaries are built only for detail grids; validateTargetExists has already
            // refused this case for group and cross-tab grids.
            CrystalAssert.ASSERT(grid instanceof DetailValueGridDefinition, "Wrong visulization gridtype encountered");

            FieldDefinition fd = null;
            FieldDefinition secondFd = null;

            if (field != null)
            {
                fd = field.resolve(fieldMgr);
            }

            if(secondField != null) {
            	secondFd = secondField.resolve(fieldMgr);
            }

            // create a new fd.
            DetailValueGridDefinition gridDef = (DetailValueGridDefinition)grid;
            definition = new SummaryFieldDefinition((FieldManagerBase)getReportDefinition().getFieldManager(), gridDef, fd, operation, secondFd, precision, scale, isPercent ? SummaryFieldDefinitionBase.SummaryType.OTHER_PERCENTAGE_TYPE : SummaryFieldDefinitionBase.SummaryType.NOT_PERCENTAGE_TYPE);
        }

        return definition;
    }


}
