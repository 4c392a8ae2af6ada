package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.Command;
import com.jalrolor.reports.common.CrystalException;
import com.jalrolor.reports.common.InvalidArgumentException;
import com.jalrolor.reports.common.asserts.CrystalAssert;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Concrete command for adding new running total fields.
 */
public class NewRunningTotalCommand extends ReportCommand
{
    /**
     * The class name for logger prefix.
     */
    private static String className = "NewRunningTotalCommand";

    /**
     * The logger for this class.
     */
    private static Logger logger
            = LogManager.getLogger(ReportCommand.class.getName() + "." + className);

    //
    // Fields passed by caller.
    //

    /**
     * The name of the running total.
     */
    private String runningTotalName = null;

    /**
     * The ID of the created running total field. It is set in redo() and used in undo() to
     * find the field to remove.
     */
    private FieldID createdFieldId = null;

    /**
     * The field being summarized.
     */
    private FieldID summarizedFieldId = null;

    /**
     * The summary operation to perform.
     */
    private SummaryOperation summaryOperation = SummaryOperation.STANDARD_DEFAULT;

    /**
     * The second field being summarized.
     */
    private FieldID secondSummarizedFieldId = null;

    /**
     * The summary operation parameter.
     */
    private int operationParameter = 0;

    /**
     * The reset condition.
     */
    private RunningTotalConditionProperty resetCondition = null;

    /**
     * The evaluate condition.
     */
    private RunningTotalConditionProperty evaluateCondition = null;

    /**
     * A static helper for the factory methods.
     * @param reportDocument The ReportDocument to receive the created running total.
     * @param runningTotalName The name of the running total.
     * @param summarizedField The field to summarize.
     * @param summaryOperation The summary operation to perform.
     * @param secondSummarizedField The second field to summarize, if any.
     * @param operationParameter The summary operation parameter, if any.
     * @param resetCondition The condition controlling running total reset.
     * @param evaluateCondition The condition controlling running total evaluation.
     * @param isValidated If set, the operation is not checked against the fields.
     * @return A command that adds a running total field.
     * @exception InvalidArgumentException null:reportDocument or runningTotalName or
     * summarizedField or summaryOperation or resetCondition or evaluateCondition.
     */
    private static Command createRunningTotalInternal(
            ReportDocument reportDocument,
            String runningTotalName,
            FieldDefinition summarizedField,
            SummaryOperation summaryOperation,
            FieldDefinition secondSummarizedField,
            int operationParameter,
            RunningTotalConditionProperty resetCondition,
            RunningTotalConditionProperty evaluateCondition,
            boolean isValidated)
            throws InvalidArgumentException
    {
        // log command arguments
        if (logger.isEnabled(logLevel))
        {
            // Logging runs before argument checks, so a rejected call is still recorded.
            Object[] args = new Object[]{
                    "name=" + runningTotalName,
                    "summarizedField=" + summarizedField,
                    "summaryOperation=" + summaryOperation,
                    "secondSummarizedField=" + secondSummarizedField,
                    "summaryOperationParameter=" + operationParameter,
                    "resetConditionProperty=" + resetCondition,
                    "evaluateConditionProperty=" + evaluateCondition};
            CommandLogHelper.logCreateCommand(logger, logLevel, className, null, true, reportDocument, args);
        }

        // check arguments
        if ((reportDocument == null)
            || (runningTotalName == null)
            || (summarizedField == null)
            || (summaryOperation == null)
            || (resetCondition == null)
            || (evaluateCondition == null) )
        {
            // The second summarized field may be null at this point; whether it is needed depends
            // on the operation.
            throw new InvalidArgumentException();
        }

        // Unless isValidated is set, check if the summary operation is valid for the field type.
        if (!isValidated)
        {

            // Skipped when isValidated is set, so createUnvalidatedRunningTotal accepts any
            // operation for the field type.
            if (!SummaryOperation.getAvailableOperations(summarizedField).contains(summaryOperation))
            {
                throw new InvalidArgumentException(
                        ReportDefinitionResources.getFactory(),
                        "InvalidSummaryOperationForField");
            }

            // Check that a second field is given when the operation needs one.
            if (secondSummarizedField == null
                && SummaryOperation.requiresSecondField(summaryOperation))
            {
                // This key is thrown when the operation needs a second field and none was given.
                throw new InvalidArgumentException(
                        ReportDefinitionResources.getFactory(),
                        "SecondSummariedFieldDoesNotExist");
            }
        }

        // check operation parameter
        if (SummaryOperation.requiresParameter(summaryOperation)
            && !SummaryOperation.isValidParameter(summaryOperation, operationParameter))
        {
            // The parameter check runs even for unvalidated creation; when the operation takes no
            // parameter, any int, such as 0, is accepted.
            throw new InvalidArgumentException(
                    ReportDefinitionResources.getFactory(),
                    "InvalidParameterValueForSummary");
        }

        // Only field IDs are stored, so redo() looks up the current field objects each time rather
        // than holding the originals.
        Command result = new NewRunningTotalCommand(
            reportDocument,
            runningTotalName,
            summarizedField.getFieldID(),
            summaryOperation,
            (secondSummarizedField == null) ? null : secondSummarizedField.getFieldID(),
            operationParameter,
            resetCondition,
            evaluateCondition );

        ((NewRunningTotalCommand)result).checkNameAvailable();

        // log command result
        if (logger.isEnabled(logLevel))
        {
            CommandLogHelper.logCreateCommand(logger, logLevel, className, result, false, reportDocument, null);
        }

        return result;

    }

    /**
     * Create a command to add a new running total field.
     * @param reportDocument The ReportDocument to receive the created running total.
     * @param runningTotalName The name of the running total.
     * @param summarizedField The field to summarize.
     * @param summaryOperation The summary operation to perform.
     * @param secondSummarizedField The second field to summarize, if any.
     * @param operationParameter The summary operation parameter, if any.
     * @param resetCondition The condition controlling running total reset.
     * @param evaluateCondition The condition controlling running total evaluation.
     * @return A command that adds a running total field.
     * @exception InvalidArgumentException null:reportDocument or runningTotalName or
     * summarizedField or summaryOperation or resetCondition or evaluateCondition.
     * @exception InvalidArgumentException There is no second field but one is required.
     * @exception InvalidArgumentException The summary operation parameter is not valid.
     * @exception InvalidArgumentException The summary operation is not valid for the field.
     */
    public static Command createRunningTotal(
            ReportDocument reportDocument,
            String runningTotalName,
            FieldDefinition summarizedField,
            SummaryOperation summaryOperation,
            FieldDefinition secondSummarizedField,
            int operationParameter,
            RunningTotalConditionProperty resetCondition,
            RunningTotalConditionProperty evaluateCondition)
            throws InvalidArgumentException
    {
        // false keeps the operation and second-field checks on.
        return NewRunningTotalCommand.createRunningTotalInternal(
                        reportDocument,
                        runningTotalName,
                        summarizedField,
                        summaryOperation,
                        secondSummarizedField,
                        operationParameter,
                        resetCondition,
                        evaluateCondition,
                        false);

    }

    /**
     * Create a command to add a new running total field, without checking the summary
     * operation against the fields.
     * @param reportDocument The ReportDocument to receive the created running total.
     * @param runningTotalName The name of the running total.
     * @param summarizedField The field to summarize.
     * @param summaryOperation The summary operation to perform.
     * @param secondSummarizedField The second field to summarize, if any.
     * @param operationParameter The summary operation parameter, if any.
     * @param resetCondition The condition controlling running total reset.
     * @param evaluateCondition The condition controlling running total evaluation.
     * @return A command that adds a running total field.
     * @exception InvalidArgumentException null:reportDocument or runningTotalName or
     * summarizedField or summaryOperation or resetCondition or evaluateCondition.
     * @exception InvalidArgumentException The summary operation parameter is not valid.
     */
    public static Command createUnvalidatedRunningTotal(
            ReportDocument reportDocument,
            String runningTotalName,
            FieldDefinition summarizedField,
            SummaryOperation summaryOperation,
            FieldDefinition secondSummarizedField,
            int operationParameter,
            RunningTotalConditionProperty resetCondition,
            RunningTotalConditionProperty evaluateCondition)
            throws InvalidArgumentException
    {
        // true skips the operation and second-field checks, but the null, parameter and name
        // checks still run.
        return NewRunningTotalCommand.createRunningTotalInternal(
                        reportDocument,
                        runningTotalName,
                        summarizedField,
                        summaryOperation,
                        secondSummarizedField,
                        operationParameter,
                        resetCondition,
                        evaluateCondition,
                        true);

    }

    /**
     * Constructor. The factory objects are responsible for checking arguments.
     * @param reportDocument The ReportDocument to receive the created running total.
     * @param runningTotalName The name of the running total.
     * @param summarizedFieldId The representation of a field to summarize.
     * @param summaryOperation The summary operation to perform.
     * @param secondSummarizedFieldId The representation of a second field to summarize.
     * @param operationParameter The summary operation parameter, if any.
     * @param resetCondition The condition controlling running total reset.
     * @param evaluateCondition The condition controlling running total evaluation.
     */
    private NewRunningTotalCommand(
            ReportDocument reportDocument,
            String runningTotalName,
            FieldID summarizedFieldId,
            SummaryOperation summaryOperation,
            FieldID secondSummarizedFieldId,
            int operationParameter,
            RunningTotalConditionProperty resetCondition,
            RunningTotalConditionProperty evaluateCondition )
    {
        // The document goes to the base command, which the field manager lookups go through.
        super(reportDocument, className );
        this.runningTotalName = runningTotalName;
        this.summarizedFieldId = summarizedFieldId;
        this.summaryOperation = summaryOperation;
        this.secondSummarizedFieldId = secondSummarizedFieldId;
        this.operationParameter = operationParameter;
        this.resetCondition = resetCondition;
        this.evaluateCondition = evaluateCondition;
    }

    /**
     * Check whether the running total name is available. The factory for a new
     * running total field calls this method; it throws if a running total with
     * the name already exists.
     */
    public void checkNameAvailable()
            throws InvalidArgumentException
    {
        // check the running total name
        FieldDefinition field =
                getCurrentReportDefinition().getFieldManager().findFieldByName(runningTotalName);
		// findFieldByName is used here, while the parameter command uses getFieldByName, and
		// redo() does not repeat this check.
		if (field != null)
		{
			throw new InvalidArgumentException(
					ReportDefinitionResources.getFactory(),
					"RunningTotalFieldNameIsDuplicate",
					runningTotalName);
		}
	}

    /**
     * Redo the command. It simply invokes the create method on the ReportDefinition.
     * @exception CrystalException Something went wrong.
     */
    @Override
    protected void redo()
            throws CrystalException
    {
        // log redo command start
        if (logger.isEnabled(logLevel))
        {
            CommandLogHelper.logRedo(logger, logLevel, className, this, true, getReportDocument());
        }

        // get the summarized field
        ReportDefinition reportDefinition = getCurrentReportDefinition();
        CrystalAssert.assertTrue(reportDefinition != null);
        IFieldManager fieldManager = reportDefinition.getFieldManager();
        CrystalAssert.assertTrue(fieldManager != null);
        // The summarized field is looked up again by ID, so a field removed after the command was
        // built makes redo throw.
        FieldDefinition summarizedField = fieldManager.getFieldByID(summarizedFieldId);
		if (summarizedField == null)
		{
			throw new ReportModificationException(
					ReportDefinitionResources.getFactory(),
					"RunningTotalSummarizedFieldDoesNotExist");
		}

        // get the second summarized field, if any
        FieldDefinition secondSummarizedField = null;
        // A null ID means no second field was given, and null is passed to
        // createRunningTotalField.
        if (secondSummarizedFieldId != null)
        {
            secondSummarizedField = fieldManager.getFieldByID(secondSummarizedFieldId);
            if (secondSummarizedField == null)
            {
                throw new ReportModificationException(
                        ReportDefinitionResources.getFactory(),
                        "RunningTotalSecondSummarizedFieldDoesNotExist");
            }
        }

        // create the running total field
        RunningTotalFieldDefinition created = reportDefinition.createRunningTotalField(
                                                        runningTotalName,
                                                        summarizedField,
                                                        summaryOperation,
                                                        secondSummarizedField,
                                                        operationParameter,
                                                        resetCondition,
                                                        evaluateCondition );
        // The new field's ID is kept so undo() can find the field to remove.
        createdFieldId = created.getFieldID();

        // log redo command result
        if (logger.isEnabled(logLevel))
        {
            CommandLogHelper.logRedo(logger, logLevel, className, this, false, getReportDocument());
        }
    }

    /**
     * Is this command undoable? Yes.
     */
    @Override
    public boolean isUndoable()
    {
        return true;
    }

    /**
     * Undo the command. It simply invokes the delete method on the ReportDefinition.
     * @exception CrystalException Something went wrong.
     */
    @Override
    protected void undo()
            throws CrystalException
    {
        // log undo command start
        if (logger.isEnabled(logLevel))
        {
            CommandLogHelper.logUndo(logger, logLevel, className, this, true, getReportDocument());
        }

        // check field manager state
        ReportDefinition reportDefinition = getCurrentReportDefinition();
        CrystalAssert.assertTrue(reportDefinition != null);
        IFieldManager fieldManager = reportDefinition.getFieldManager();
        CrystalAssert.assertTrue(reportDefinition != null);

        // get the running total field
        FieldDefinition fieldDef = fieldManager.getFieldByID(createdFieldId);
        // Undo before redo, or after the field was removed, throws here.
        if (fieldDef == null)
        {
            throw new ReportModificationException(
                ReportDefinitionResources.getFactory(),
                "RunningTotalFieldDoesNotExist");
        }
        // The stored ID came from a created running total, so any other field type breaks that
        // invariant.
        CrystalAssert.assertTrue(fieldDef instanceof RunningTotalFieldDefinition);
        RunningTotalFieldDefinition runningTotalField = (RunningTotalFieldDefinition)fieldDef;

        // remove the running total field
        reportDefinition.removeRunningTotalField(runningTotalField);

        // log undo command result
        if (logger.isEnabled(logLevel))
        {
            CommandLogHelper.logUndo(logger, logLevel, className, this, false, getReportDocument());
        }
    }
}
