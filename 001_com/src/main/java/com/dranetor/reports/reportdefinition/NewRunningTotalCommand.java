package com.dranetor.reports.reportdefinition;

import java.util.Set;

import com.torvevia.reports.datainterface.SummaryOperation;
import com.dranetor.reports.common.Command;
import com.dranetor.reports.common.GeneralException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Creates a command to insert a new running total into a report.
 */
public class NewRunningTotalCommand extends ReportCommand
{
    /**
     * The logger name is built from the ReportCommand logger name, so configuring the parent
     * logger also affects this command.
     */
    private static String commandName = "NewRunningTotalCommand";
    private static Logger logger = LogManager.getLogger("com.dranetor.reports.reportdefinition.ReportCommand." + commandName);

    private String fieldName  =null;
    /**
     * The field defaults are overwritten by the constructor; runningTotalFieldId stays null until
     * execute runs.
     */
    private SummaryOperation summaryOperation =SummaryOperation.SUM;
    private FieldID runningTotalFieldId =null;
    private FieldID summarizedFieldId =null;
    private FieldID secondSummarizedFieldId =null;
    private int operationParameter =0;
    private RunningTotalConditionProperty resetCondition =null;
    private RunningTotalConditionProperty evaluateCondition =null;

    /**
	 * Factory method that performs validation of the parameters before returning the command to the caller.
	 * @param document The document to update with the new running total.
	 * @param name The name of the new running total
	 * @param field The field to be summarized.
	 * @param summaryOperation The summary operation to apply. 
	 * @param secondField A second field required by some operations.
	 * @param summaryOperationParameter An integer parameter used by some operations.
	 * @param resetCondition Condition to meet before reseting the running total.
	 * @param evaluateCondition Condition to meet before including a record in the running total.
	 * @return The command that can be performed to create the running total in the Report Definition.
	 */
    public static Command createValidated(final ReportDocument document,
                                          final String name,
                                          final FieldDefinition field,
                                          final SummaryOperation summaryOperation,
                                          final FieldDefinition secondField,
                                          final int summaryOperationParameter,
                                          final RunningTotalConditionProperty resetCondition,
                                          final RunningTotalConditionProperty evaluateCondition)
    {
    	return createInternal(document, name, field, summaryOperation, secondField, summaryOperationParameter, resetCondition, evaluateCondition, false);
    }

    /**
	 * Factory method that skips checking the summary operation against the summarized fields.
	 * @param document The document to update with the new running total.
	 * @param name The name of the new running total
	 * @param field The field to be summarized.
	 * @param summaryOperation The summary operation to apply. 
	 * @param secondField A second field required by some operations.
	 * @param summaryOperationParameter An integer parameter used by some operations.
	 * @param resetCondition Condition to meet before reseting the running total.
	 * @param evaluateCondition Condition to meet before including a record in the running total.
	 * @return The command that can be performed to create the running total in the Report Definition.
     */
    public static Command createUnvalidated(final ReportDocument document,
                                            final String name,
                                            final FieldDefinition field,
                                            final SummaryOperation summaryOperation,
                                            final FieldDefinition secondField,
                                            final int summaryOperationParameter,
                                            final RunningTotalConditionProperty resetCondition,
                                            final RunningTotalConditionProperty evaluateCondition)
    {
    	return createInternal(document, name, field, summaryOperation, secondField, summaryOperationParameter, resetCondition, evaluateCondition, true);
    }
    
    /**
	 * Internal factory method that may skip validation depending on the value of the skipValidation parameter.
	 * @param document The document to update with the new running total.
	 * @param name The name of the new running total
	 * @param field The field to be summarized.
	 * @param summaryOperation The summary operation to apply. 
	 * @param secondField A second field required by some operations.
	 * @param summaryOperationParameter An integer parameter used by some operations.
	 * @param resetCondition Condition to meet before reseting the running total.
	 * @param evaluateCondition Condition to meet before including a record in the running total.
     * @param skipValidation True to skip checking the summary operation against the summarized fields.
	 * @return The command that can be performed to create the running total in the Report Definition.
     */
    private static Command createInternal(final ReportDocument document,
                                          final String name,
                                          final FieldDefinition field, 
                                          final SummaryOperation summaryOperation, 
                                          final FieldDefinition secondField,
                                          final int summaryOperationParameter,
                                          final RunningTotalConditionProperty resetCondition,
                                          final RunningTotalConditionProperty evaluateCondition,
                                          final boolean skipValidation)
    {
        // logLevel is inherited from ReportCommand, the same level the parameter command uses.
        if (logger.isEnabled(logLevel)) {
            final Object[] args = 
                new Object[]
                {
                    "name="                    + name
                ,   "summarizedField="         + field
                ,   "summaryOperation="        + summaryOperation
                ,   "secondSummarizedField="   + secondField
                ,   "summaryOperationParameter=" + summaryOperationParameter
                ,   "resetConditionProperty="  + resetCondition
                ,   "evaluateConditionProperty=" + evaluateCondition
                };
            CommandLogHelper.logCommand(logger, logLevel, commandName, null, true, document, args);
        }
        // Only the asserted references are checked. secondField may legitimately be null, and
        // these checks disappear when assertions are off.
        assert(    document    != null
                && name        != null
                && field       != null
                && summaryOperation       != null
                && resetCondition   != null
                && evaluateCondition != null);
        // The two checks below confirm that the operation suits the field's type and length, and
        // that a required second field was supplied. Unvalidated creation skips both.
        if (!skipValidation){
            // The allowed operations depend on both the value type and the value length of the
            // summarized field.
            final Set opsAllowed = SummaryOperation.getApplicableOperations(field.getValueType(), field.getDataSize());
                if (!opsAllowed.contains(summaryOperation)) {
                    throw new GeneralException("JRC00001290", "",
                                                ReportDefinitionResources.getFactory(),"InvalidSummaryOperationForField");
                }
            // Some operations require a second field.
            if (secondField == null && SummaryOperation.requiresSecondField(summaryOperation)){
                throw new GeneralException("JRC00001291", "",
                                            ReportDefinitionResources.getFactory(),"SecondSummariedFieldDoesNotExist");
            }
        }
        // Unlike the checks above, the operation's integer parameter is validated even when
        // skipValidation is true. Operations without a parameter ignore it, so 0 is then harmless.
        if (SummaryOperation.requiresParameter(summaryOperation)) {
            if (!SummaryOperation.isValidParameter(summaryOperation, summaryOperationParameter)) {
                throw new GeneralException("JRC00001292", "",
                                            ReportDefinitionResources.getFactory(),"InvalidParameterValueForSummary");
            }
        }
        // The command stores field IDs rather than field objects, and execute looks the fields up
        // again. Because of this, a field that is removed in the meantime is reported at execute
        // time.
        final Command cmdCreate = new NewRunningTotalCommand(document,
                                                             name,
                                                             field.getFieldID(),
                                                             summaryOperation,
                                                             (secondField == null ? null : secondField.getFieldID()),
                                                             summaryOperationParameter,
                                                             resetCondition,
                                                             evaluateCondition);
        ((NewRunningTotalCommand)cmdCreate).checkNameUnique();
        if (logger.isEnabled(logLevel))
        {
            CommandLogHelper.logCommand(logger, logLevel, commandName, cmdCreate, false,
                                        document, null);
        }

        return cmdCreate;
    }
    /**
     * Constructor.
     * @param document The report document on which to operate.
     * @param fieldName The name of the new running total.
     * @param summarizedFieldId The Id of the field to be summarized.
     * @param summaryOperation The summary operation to apply. 
     * @param secondSummarizedFieldId The Id of a second field required by some operations.
     * @param operationParameter An integer parameter used by some operations.
     * @param resetConditionProperty Condition to meet before reseting the running total.
     * @param evaluateConditionProperty Condition to meet before including a record in the running total.
     */
    private NewRunningTotalCommand(final ReportDocument document,
                                   final String fieldName,
                                   final FieldID summarizedFieldId,
                                   final SummaryOperation summaryOperation,
                                   final FieldID secondSummarizedFieldId,
                                   final int operationParameter,
                                   final RunningTotalConditionProperty resetConditionProperty,
                                   final RunningTotalConditionProperty evaluateConditionProperty)
    {
        super(document, commandName);
        this.fieldName                = fieldName;
        this.summarizedFieldId        = summarizedFieldId;
        this.summaryOperation         = summaryOperation;
        this.secondSummarizedFieldId  = secondSummarizedFieldId;
        this.operationParameter       = operationParameter;
        this.resetCondition    = resetConditionProperty;
        this.evaluateCondition  = evaluateConditionProperty;
    }

    /**
     * Check that the specified running total name is not already in use.
     */
    void checkNameUnique() 
    {
        // Only running-total fields are searched, so a parameter or other field with the same name
        // does not conflict.
        FieldDefinition existingField =getModel().getFieldManager().findRunningTotalField(fieldName);
        if (existingField!=null) {
            throw new GeneralException("JRC00001293", "",ReportDefinitionResources.getFactory(),"RunningTotalFieldNameIsDuplicate",fieldName);
        }
    }
    
    /**
     * Perform the command to add a running total into the report.
     */
    @Override
    protected void execute()
    {
        if (logger.isEnabled(logLevel)) {
            CommandLogHelper.logPerform(logger, logLevel, commandName, this, true, getDocument());
        }

        final ReportDefinitionModel model = getModel();
        assert model!=null;
        final IFieldManager fieldManager = model.getFieldManager();
        assert fieldManager!=null;
        // A summarized field that was removed after the command was built makes execute fail here,
        // before anything is added to the model.
        final FieldDefinition summarizedFieldDef = fieldManager.getField(summarizedFieldId);
        if (summarizedFieldDef == null) {
            throw new GeneralException("JRC00001294", "",
                                        ReportDefinitionResources.getFactory(),"RunningTotalSummarizedFieldDoesNotExist");
        }
        FieldDefinition secondSummarizedFieldDef = null;
        // The second field is optional; it is resolved only when an ID was stored. An ID whose
        // field has since vanished throws.
        if (secondSummarizedFieldId != null) {
            secondSummarizedFieldDef = fieldManager.getField(secondSummarizedFieldId);
            if (secondSummarizedFieldDef == null) {
                throw new GeneralException("JRC00001295", "",
                                            ReportDefinitionResources.getFactory(),"RunningTotalSecondSummarizedFieldDoesNotExist");
            }
        }
        RunningTotalFieldDefinition fieldDef;
        fieldDef = model.addRunningTotalField(fieldName, summarizedFieldDef, summaryOperation, secondSummarizedFieldDef, operationParameter, resetCondition, evaluateCondition);
        // The new field's ID is kept for undo, which removes the field by this ID.
        runningTotalFieldId = fieldDef.getFieldID();
        if (logger.isEnabled(logLevel)) CommandLogHelper.logPerform(logger, logLevel, commandName, this, false, getDocument());
    }

    /**
     * @return Simply returns true because the command can be reversed.
     */
    @Override
    public boolean isUndoable() 
    {
        return true;
    }

    /**
     * This method removes the running total.
     */
    @Override
    protected void undo() 
    {
        if (logger.isEnabled(logLevel)) {
            CommandLogHelper.logUndo(logger, logLevel, commandName, this, true, getDocument());
        }
        ReportDefinitionModel model =getModel();
        assert model!=null;
        IFieldManager fieldManager = model.getFieldManager();
        assert fieldManager!=null;
        // If execute never ran, runningTotalFieldId is still null, and the result depends on how
        // getField treats a null ID.
        FieldDefinition fieldDef =fieldManager.getField(runningTotalFieldId);
        // If the running total has already been removed, undo reports an error.
        if (fieldDef==null) {
            throw new GeneralException("JRC00001296", "",ReportDefinitionResources.getFactory(),"RunningTotalFieldDoesNotExist");
        }
        assert fieldDef instanceof RunningTotalFieldDefinition;
        model.removeRunningTotalField((RunningTotalFieldDefinition) fieldDef);
        if (logger.isEnabled(logLevel)) {
            CommandLogHelper.logUndo(logger, logLevel, commandName, this, false, getDocument());
        }
     }
}
