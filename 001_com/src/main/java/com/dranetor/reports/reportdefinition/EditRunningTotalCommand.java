/*
 * Builds an undoable edit of a running total field's settings: the summarized field, summary
 * operation, optional second field, operation parameter, and reset and evaluate conditions. create
 * checks the requested values against the summarized field and the operation, then builds a
 * command that keeps only field IDs plus the new settings. setup looks up the running total in the
 * model's field manager and records its present settings. perform then writes the requested
 * settings and undo writes the recorded ones, both through
 * ReportDefinitionModel.updateRunningTotalField. Undo depends on setup having run first, since the
 * recorded values are assigned nowhere else.
 */
package com.dranetor.reports.reportdefinition;

import com.torvevia.reports.datainterface.SummaryOperation;
import com.dranetor.reports.common.Command;
import com.dranetor.reports.common.GeneralException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Holds two parallel sets of settings: the final fields are the requested values fixed at
 * creation, and the current fields are the running total's prior values captured by setup for
 * undo.
 */
public class EditRunningTotalCommand extends ReportCommand
{
    // -------------------------
    // Class variables.
    // -------------------------

    /**
     * The name of this command.
     */

    private static String commandName = "EditRunningTotalCommand";

    /**
     * Logger for logging.
     */

    private static Logger logger =
            LogManager.getLogger ("com.dranetor.reports.reportdefinition.ReportCommand." + commandName);

    // -------------------------
    // Instance variables.
    // -------------------------

    private final FieldID runningTotalFieldID;
    /**
     * Kept as an ID rather than a definition, so perform and undo look up the live definition in
     * the field manager each time and throw a GeneralException if it is no longer there.
     */
    private final FieldID summarizedFieldID;
    private final SummaryOperation summaryOperation;
    /**
     * Null when the operation uses no second field; perform then passes a null second field to the
     * model.
     */
    private final FieldID secondSummarizedFieldID;
    /**
     * Passed through unchanged; create checks it only when SummaryOperation.requiresParameter
     * reports that the operation needs one.
     */
    private final int summaryOperationParameter;
    private final RunningTotalConditionProperty resetConditionProperty;
    private final RunningTotalConditionProperty evaluateConditionProperty;

    /**
     * Assigned only in setup, from the running total's state at that moment; undo writes these
     * values back, so they describe the field before perform changed it.
     */
    private FieldID currentSummarizedFieldID;
    private SummaryOperation currentSummaryOperation;
    private FieldID currentSecondSummarizedFieldID;
    private int currentSummaryOperationParameter;
    /**
     * Built from the running total's start condition, and the evaluate counterpart below from its
     * end condition, through RunningTotalConditionProperty.fromCondition.
     */
    private RunningTotalConditionProperty currentResetConditionProperty;
    private RunningTotalConditionProperty currentEvaluateConditionProperty;

    // -------------------------
    // Class methods.
    // -------------------------

    /**
     * Returns a command to edit the passed in running total.
     *
     * @param reportDocument The report document that is being acted on.
     * @param runningTotalField The field to be edited.
     * @param summarizedField The field being summarized for the running total.
     * @param summaryOperation The operation to apply to the summarized field.
     * @param secondSummarizedField The second field (if any) used by the
     *        summary operation.
     * @param summaryOperationParameter An additional parameter if needed
     *        by particular operations.
     * @param resetConditionProperty The condition used to determine when to
     *        reset this summary.
     * @param evaluateConditionProperty The condition used to determine when to
     *        evaluate this summary.
     */

    public static Command create(ReportDocument reportDocument,
                                 RunningTotalFieldDefinition runningTotalField,
                                 FieldDefinition summarizedField,
                                 SummaryOperation summaryOperation,
                                 FieldDefinition secondSummarizedField,
                                 int summaryOperationParameter,
                                 RunningTotalConditionProperty resetConditionProperty,
                                 RunningTotalConditionProperty evaluateConditionProperty)
    {
        // Guarded so the array of descriptive strings below is built only when debug logging for
        // this command is on.
        if (logger.isEnabled(debugLevel))
        {
            Object[] logItems = new Object[] {
                    "runningTotal=" + runningTotalField,
                    "summarizedField=" + summarizedField,
                    "summaryOperation=" + summaryOperation,
                    "secondSummarizedField=" + secondSummarizedField,
                    "summaryOperationParameter=" + summaryOperationParameter,
                    "resetConditionProperty=" + resetConditionProperty,
                    "evaluateConditionProperty=" + evaluateConditionProperty};

            // Logged with a null command and the true flag before validation; the call after
            // construction passes the built command and false.
            CommandLogHelper.logCommand(logger, debugLevel, commandName,
                    null, true, reportDocument, logItems);
        }

        // Make sure we have a report document and the summarized field.
        assert reportDocument != null && summarizedField != null &&
               summaryOperation != null &&
               resetConditionProperty != null &&
               evaluateConditionProperty != null &&
               runningTotalField != null;

        // Make sure the summary operation is valid for the type of field being summarized.
        if (SummaryOperation.getApplicableOperations (summarizedField.getValueType(), summarizedField.getDataSize()).contains(summaryOperation) == false)
        {
            // Fails when the operation is not among those SummaryOperation allows for the
            // summarized field's value type and data size.
            throw new GeneralException("JRC00001090", "", ReportDefinitionResources.getFactory(), "InvalidSummaryOperationForField");
        }

        // One or more arguments may be invalid.
        if (secondSummarizedField == null &&
            SummaryOperation.requiresSecondField(summaryOperation))
        {
            // A null second field is accepted only for operations that do not require one.
            throw new GeneralException("JRC00001091", "", ReportDefinitionResources.getFactory(), "SecondSummariedFieldDoesNotExist");
        }

        // The parameter is checked only for operations that take one; for any other operation
        // every int, including zero or a negative value, passes.
        if (SummaryOperation.requiresParameter (summaryOperation) &&
            ! SummaryOperation.isValidParameter (summaryOperation, summaryOperationParameter))
        {
            throw new GeneralException("JRC00001092", "", ReportDefinitionResources.getFactory(), "InvalidParameterValueForSummary");
        }

        // Create the command.
        Command command = new EditRunningTotalCommand (reportDocument,
                runningTotalField.getFieldID(), summarizedField.getFieldID(), summaryOperation,
                secondSummarizedField == null ? null : secondSummarizedField.getFieldID(),
                        summaryOperationParameter,
                        resetConditionProperty, evaluateConditionProperty);

        // Logged again after construction so the output includes the built command.
        if (logger.isEnabled(debugLevel))
        {
            CommandLogHelper.logCommand(logger, debugLevel, commandName,
                    command, false, reportDocument, null);
        }

        // The returned command has not run setup or perform yet; only the IDs of the passed
        // definitions were kept.
        return command;
    }

    // -------------------------
    // Constructors.
    // -------------------------

    private EditRunningTotalCommand(ReportDocument reportDocument,
                                    FieldID runningTotalFieldID,
                                    FieldID summarizedFieldID,
                                    SummaryOperation summaryOperation,
                                    FieldID secondSummarizedFieldID,
                                    int summaryOperationParameter,
                                    RunningTotalConditionProperty resetConditionProperty,
                                    RunningTotalConditionProperty evaluateConditionProperty)
    {
        // The base class receives the document and the command name; the other arguments are
        // stored as given, with no checks beyond those already done in create.
        super(reportDocument, commandName);
        this.runningTotalFieldID = runningTotalFieldID;
        this.summarizedFieldID = summarizedFieldID;
        this.summaryOperation = summaryOperation;
        this.secondSummarizedFieldID = secondSummarizedFieldID;
        this.summaryOperationParameter = summaryOperationParameter;
        this.resetConditionProperty = resetConditionProperty;
        this.evaluateConditionProperty = evaluateConditionProperty;
    }

    // -------------------------
    // Instance methods.
    // -------------------------

    @Override
    protected void setup()
    {
        // setup, perform and undo each log on entry with true and on exit with false.
        if (logger.isEnabled(debugLevel))
        {
            CommandLogHelper.logSetup(logger, debugLevel, commandName, this,
                    true, getReportDocument());
        }

        ReportDefinitionModel reportDefinitionModel = getModel();
        assert reportDefinitionModel != null;

        // Get the running total for which we are editing.
        IFieldManager fieldManager = reportDefinitionModel.getFieldManager();
        assert fieldManager != null;

        // Looked up by ID at setup time rather than taken from the definition passed to create, so
        // the snapshot reflects the model when the command starts.
        FieldDefinition runningTotalFieldDef =
                fieldManager.getFieldById(runningTotalFieldID);
        if (runningTotalFieldDef == null)
        {
            throw new GeneralException("JRC00001093", "", ReportDefinitionResources.getFactory(), "RunningTotalFieldDoesNotExist");
        }

        // The cast relies on the ID naming a running total; the assert catches a mismatch only
        // when assertions are enabled, otherwise the cast throws ClassCastException.
        assert runningTotalFieldDef instanceof RunningTotalFieldDefinition;
        RunningTotalFieldDefinition runningTotalField =
                (RunningTotalFieldDefinition)runningTotalFieldDef;

        // Remember the current settings so that they can be restored on undo.
        currentSummarizedFieldID = runningTotalField.getDataField().getFieldID();
        currentSummaryOperation = runningTotalField.getOperation();
        // A running total may have no second field, in which case its ID is recorded as null.
        FieldDefinition fieldDef = runningTotalField.getSecondField();
        currentSecondSummarizedFieldID =
                (fieldDef == null ? null :
                    fieldDef.getFieldID());
        currentSummaryOperationParameter = runningTotalField.getParameter();
        currentResetConditionProperty =
            RunningTotalConditionProperty.fromCondition (runningTotalField.getStartCondition());
        currentEvaluateConditionProperty =
            RunningTotalConditionProperty.fromCondition (runningTotalField.getEndCondition());

        if (logger.isEnabled(debugLevel))
        {
            CommandLogHelper.logSetup(logger, debugLevel, commandName, this,
                    false, getReportDocument());
        }
    }

    @Override
    protected void perform()
    {
        if (logger.isEnabled(debugLevel))
        {
            CommandLogHelper.logPerform(logger, debugLevel, commandName, this,
                    true, getReportDocument());
        }

        ReportDefinitionModel reportDefinitionModel = getModel();
        assert reportDefinitionModel != null;

        IFieldManager fieldManager = reportDefinitionModel.getFieldManager();
        assert fieldManager != null;

        // Looked up again instead of kept from setup; if the field is no longer in the field
        // manager, perform throws before changing anything.
        FieldDefinition runningTotalFieldDef =
                fieldManager.getFieldById(runningTotalFieldID);
        if (runningTotalFieldDef == null)
        {
            throw new GeneralException("JRC00001094", "", ReportDefinitionResources.getFactory(), "RunningTotalFieldDoesNotExist");
        }
        assert runningTotalFieldDef instanceof RunningTotalFieldDefinition;
        RunningTotalFieldDefinition runningTotalField =
                (RunningTotalFieldDefinition)runningTotalFieldDef;

        FieldDefinition summarizedField =
                fieldManager.getFieldById(summarizedFieldID);
        if (summarizedField == null)
        {
            // The summarized field has to exist for a running total to exist.
            throw new GeneralException("JRC00001095", "", ReportDefinitionResources.getFactory(), "RunningTotalSummarizedFieldDoesNotExist");
        }

        // Stays null when no second field was requested, and then null is what the model receives.
        FieldDefinition secondSummarizedField = null;
        if (secondSummarizedFieldID != null)
        {
            secondSummarizedField =
                    fieldManager.getFieldById(secondSummarizedFieldID);
            // A requested second field missing from the model stops the edit here, before
            // updateRunningTotalField is called.
            if (secondSummarizedField == null)
            {
                throw new GeneralException("JRC00001096", "", ReportDefinitionResources.getFactory(), "RunningTotalSecondSummarizedFieldDoesNotExist");
            }
        }

        // Every lookup and check happens first, so the model is updated only once all referenced
        // fields have been found.
        reportDefinitionModel.updateRunningTotalField (runningTotalField, summarizedField,
                                              summaryOperation,
                                              secondSummarizedField,
                                              summaryOperationParameter,
                                              resetConditionProperty,
                                              evaluateConditionProperty);

        if (logger.isEnabled(debugLevel))
        {
            CommandLogHelper.logPerform(logger, debugLevel, commandName,
                    this, false, getReportDocument());
        }
    }

    @Override
    protected void undo()
    {
        if (logger.isEnabled(debugLevel))
        {
            CommandLogHelper.logUndo(logger, debugLevel, commandName, this,
                    true, getReportDocument());
        }

        ReportDefinitionModel reportDefinitionModel = getModel();
        assert reportDefinitionModel != null;

        IFieldManager fieldManager = reportDefinitionModel.getFieldManager();
        assert fieldManager != null;

        // Undo resolves the same running total, but takes the summarized and second fields from
        // the IDs recorded by setup rather than the requested ones.
        FieldDefinition runningTotalFieldDef =
                fieldManager.getFieldById(runningTotalFieldID);
        if (runningTotalFieldDef == null)
        {
            throw new GeneralException("JRC00001097", "", ReportDefinitionResources.getFactory(), "RunningTotalFieldDoesNotExist");
        }

        assert runningTotalFieldDef instanceof RunningTotalFieldDefinition;
        RunningTotalFieldDefinition runningTotalField =
                (RunningTotalFieldDefinition)runningTotalFieldDef;

        // If the summarized field recorded before the edit has since gone, undo throws rather than
        // restoring only part of the old settings.
        FieldDefinition summarizedField =
                fieldManager.getFieldById(currentSummarizedFieldID);
        if (summarizedField == null)
        {
            // The summarized field had to exist to get to this state.
            throw new GeneralException("JRC00001098", "", ReportDefinitionResources.getFactory(), "RunningTotalSummarizedFieldDoesNotExist");
        }

        FieldDefinition secondSummarizedField = null;
        if (currentSecondSummarizedFieldID != null)
        {
            secondSummarizedField =
                    fieldManager.getFieldById(currentSecondSummarizedFieldID);
            if (secondSummarizedField == null)
            {
                throw new GeneralException("JRC00001099", "", ReportDefinitionResources.getFactory(), "RunningTotalSecondSummarizedFieldDoesNotExist");
            }
        }

        // Writes back the settings captured in setup, including the conditions rebuilt from the
        // field's start and end conditions.
        reportDefinitionModel.updateRunningTotalField (runningTotalField, summarizedField,
                                              currentSummaryOperation,
                                              secondSummarizedField,
                                              currentSummaryOperationParameter,
                                              currentResetConditionProperty,
                                              currentEvaluateConditionProperty);


        if (logger.isEnabled(debugLevel))
        {
            CommandLogHelper.logUndo(logger, debugLevel, commandName, this,
                    false, getReportDocument());
        }
    }

    /**
     * Returns a bool indicating whether this command is undoable.
     *
     * @return a bool indicating whether this command is undoable.
     **/

    @Override
    public boolean isUndoable()
    {
        // Always undoable, because setup records each of the six settings that perform overwrites.
        return true;
    }

}
