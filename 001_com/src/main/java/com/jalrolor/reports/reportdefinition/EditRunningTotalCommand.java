/*
 * Builds and applies an undoable edit of a running total field's summarized field, summary
 * operation, second field, parameter, and reset and evaluate conditions. createCommand checks the
 * arguments and keeps only field IDs, not definitions. prepare reads the running total's current
 * settings into the old* fields. redo looks up the stored IDs in the current field manager and
 * passes the new settings to editRunningTotal. undo does the same lookup and call with the
 * settings that prepare recorded, so prepare must have run before undo is useful.
 */
package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.Command;
import com.jalrolor.reports.common.CrystalException;
import com.jalrolor.reports.common.InvalidArgumentException;
import com.jalrolor.reports.common.asserts.CrystalAssert;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class EditRunningTotalCommand extends ReportCommand
{
	/**
	 * Checks the arguments and returns the command, or throws InvalidArgumentException.
	 * secondSummarizedField may be null unless the operation needs a second field, and
	 * summaryOperationParameter is only checked when the operation takes a parameter.
	 */
	public static Command createCommand(
		ReportDocument reportDocument,
		RunningTotalFieldDefinition runningTotalField1,
		FieldDefinition summarizedField,
		SummaryOperation summaryOperation,
		FieldDefinition secondSummarizedField,
		int summaryOperationParameter,
		RunningTotalConditionProperty resetConditionProperty,
		RunningTotalConditionProperty evaluateConditionProperty)
		throws InvalidArgumentException
	{
		// The inputs are logged before any check, so a call that is later rejected still leaves
		// its arguments in the log.
		if (logger12.isEnabled(logLevel))
		{
			Object[] inputs =
			{
				"runningTotal=" + runningTotalField1,
				"summarizedField=" + summarizedField,
				"summaryOperation=" + summaryOperation,
				"secondSummarizedField=" + secondSummarizedField,
				"summaryOperationParameter=" + summaryOperationParameter,
				"resetConditionProperty=" + resetConditionProperty,
				"evaluateConditionProperty=" + evaluateConditionProperty };

			// This first call passes no command and the flag true; the call after construction
			// passes the created command and false.
			CommandLogHelper.logCreateCommand(
				logger12,
				logLevel,
				COMMAND_NAME,
				null,
				true,
				reportDocument,
				inputs);
		}

		// The if below repeats these null checks, so a null argument ends in the plain
		// InvalidArgumentException of the else branch whatever this assert does.
		CrystalAssert.assertTrue(
			reportDocument != null
				&& summarizedField != null
				&& summaryOperation != null
				&& resetConditionProperty!=null
				&& evaluateConditionProperty!=null
				&& runningTotalField1!=null);

		// Verify that the parameters are valid.
		if (reportDocument!=null && summarizedField!=null && summaryOperation!=null && runningTotalField1!=null && resetConditionProperty!=null && evaluateConditionProperty!=null)
		{
			// Check that the summarized field can be summarized by
			// the specified summary operation at all.
			if (!SummaryOperation.getAvailableOperations(summarizedField).contains(summaryOperation))
			{
				// The operation must be one of those listed for this field; any other pairing is
				// refused before the command exists.
				throw new InvalidArgumentException(ReportDefinitionResources.getFactory(),"InvalidSummaryOperationForField");
			}
			// If the summary operation requires a second summarized field,
			// then one must exist.
			if (secondSummarizedField==null && SummaryOperation.requiresSecondField(summaryOperation))
			{
				throw new InvalidArgumentException(ReportDefinitionResources.getFactory(),"SecondSummariedFieldDoesNotExist");
			}

			// If the summary operation wants a parameter, then verify that
			// the provided parameter is a valid one.
			if (SummaryOperation.requiresParameter(summaryOperation))
			{
				// An invalid parameter is only an error when the operation uses one; otherwise any
				// int is stored unchecked.
				if (!SummaryOperation.isValidParameter(summaryOperation, summaryOperationParameter))
				{
					throw new InvalidArgumentException(ReportDefinitionResources.getFactory(),"InvalidParameterValueForSummary");
				}
			}

			// Create the command and return it.
			EditRunningTotalCommand editRunningTotalCommand =
				new EditRunningTotalCommand(
					reportDocument,
					runningTotalField1.getFieldID(),
					summarizedField.getFieldID(),
					summaryOperation,
					secondSummarizedField==null ? null : secondSummarizedField.getFieldID(),
					summaryOperationParameter,
					resetConditionProperty,
					evaluateConditionProperty);

			if (logger12.isEnabled(logLevel))
			{
				CommandLogHelper.logCreateCommand(
					logger12,
					logLevel,
					COMMAND_NAME,
					editRunningTotalCommand,
					false,
					reportDocument,
					null);
			}

			// The command keeps IDs rather than definitions, so redo and undo always work on
			// whatever definitions the field manager holds at that time.
			return editRunningTotalCommand;
		}
		else
		{
			throw new InvalidArgumentException();
		}
	}


	/**
	 * Private, so createCommand and its checks are the only way to build one.
	 */
	private EditRunningTotalCommand(
		ReportDocument reportDocument,
		FieldID runningTotalField,
		FieldID summarizedField,
		SummaryOperation summaryOperation,
		FieldID secondSummarizedField,
		int summaryOperationParameter,
		RunningTotalConditionProperty resetConditionProperty,
		RunningTotalConditionProperty evaluateConditionProperty)
	{
		// COMMAND_NAME becomes the command's name in the base class as well as the logger suffix.
		super(reportDocument, COMMAND_NAME);

		this.runningTotalId = runningTotalField;
		this.summarizedFieldId = summarizedField;
		this.operation = summaryOperation;
		// Null when the operation uses no second field; redo then skips that lookup and passes
		// null on.
		this.secondSummarizedFieldId = secondSummarizedField;
		this.operationParameter = summaryOperationParameter;
		this.resetCondition = resetConditionProperty;
		this.evaluateCondition = evaluateConditionProperty;
	}


	/**
	 * Records the running total's current settings in the old* fields for undo. It throws
	 * ReportModificationException when the running total ID no longer matches any field.
	 */
	@Override
	protected void prepare() throws CrystalException
	{
		if (logger12.isEnabled(logLevel))
		{
			CommandLogHelper.logSetup(
				logger12,
				logLevel,
				COMMAND_NAME,
				this,
				true,
				getReportDocument());
		}

		ReportDefinition reportDefinition2 = getCurrentReportDefinition();
		CrystalAssert.assertTrue(reportDefinition2 != null);
		IFieldManager fieldManager = reportDefinition2.getFieldManager();
		CrystalAssert.assertTrue(fieldManager != null);

		// Find the running total field definition.
		FieldDefinition runningTotalDef = fieldManager.getFieldByID(runningTotalId);
		if (runningTotalDef == null)
		{
			throw new ReportModificationException(ReportDefinitionResources.getFactory(),"RunningTotalFieldDoesNotExist");
		}

		// The cast on the next line is guarded only by this assert.
		CrystalAssert.assertTrue(runningTotalDef instanceof RunningTotalFieldDefinition);
		RunningTotalFieldDefinition runningTotal = (RunningTotalFieldDefinition)runningTotalDef;

		// Remember all of the original settings.
		oldSummarizedFieldId = runningTotal.getField().getFieldID();
		oldOperation = runningTotal.getOperation();
		FieldDefinition secondSummarizedFieldDef = runningTotal.getSecondField();
		// Stored as null when there is no second field, which makes undo skip the second lookup.
		oldSecondSummarizedFieldId = secondSummarizedFieldDef==null ? null : secondSummarizedFieldDef.getFieldID();
		oldOperationParameter = runningTotal.getParameter();
		// The conditions are turned into RunningTotalConditionProperty values so undo can pass
		// them to editRunningTotal in the same form as the new ones.
		oldResetCondition = RunningTotalConditionProperty.fromCondition(runningTotal.getResetCondition());
		oldEvaluateCondition = RunningTotalConditionProperty.fromCondition(runningTotal.getEvalCondition());

		if (logger12.isEnabled(logLevel))
		{
			CommandLogHelper.logSetup(
				logger12,
				logLevel,
				COMMAND_NAME,
				this,
				false,
				getReportDocument());
		}
	}


	/**
	 * Every stored ID is looked up before editRunningTotal is called, so a missing field throws
	 * ReportModificationException before anything is changed.
	 */
	@Override
	protected void redo() throws CrystalException
	{
		if (logger12.isEnabled(logLevel))
		{
			CommandLogHelper.logRedo(
				logger12,
				logLevel,
				COMMAND_NAME,
				this,
				true,
				getReportDocument());
		}

		ReportDefinition reportDefinition2 = getCurrentReportDefinition();
		CrystalAssert.assertTrue(reportDefinition2 != null);
		IFieldManager fieldManager = reportDefinition2.getFieldManager();
		CrystalAssert.assertTrue(fieldManager!=null);

		// Find the running total field definition.
		FieldDefinition runningTotalDef = fieldManager.getFieldByID(runningTotalId);
		if (runningTotalDef == null)
		{
			throw new ReportModificationException(ReportDefinitionResources.getFactory(),"RunningTotalFieldDoesNotExist");
		}

		CrystalAssert.assertTrue(runningTotalDef instanceof RunningTotalFieldDefinition);
		RunningTotalFieldDefinition runningTotal = (RunningTotalFieldDefinition)runningTotalDef;

		// Find the summarized field definition.
		FieldDefinition summarizedFieldDef = fieldManager.getFieldByID(summarizedFieldId);
		if (summarizedFieldDef == null)
		{
			throw new ReportModificationException(ReportDefinitionResources.getFactory(),"RunningTotalSummarizedFieldDoesNotExist");
		}

		// Find the second summarized field definition, if needed.
		FieldDefinition secondSummarizedFieldDef = null;
		// Only looked up when an ID was stored; otherwise null goes to editRunningTotal.
		if (secondSummarizedFieldId != null)
		{
			secondSummarizedFieldDef = fieldManager.getFieldByID(secondSummarizedFieldId);
			if (secondSummarizedFieldDef == null)
			{
				throw new ReportModificationException(ReportDefinitionResources.getFactory(),"RunningTotalSecondSummarizedFieldDoesNotExist");
			}
		}

		// Applies all the new settings in one call on the current report definition.
		reportDefinition2.editRunningTotal(
			runningTotal,
			summarizedFieldDef,
			operation,
			secondSummarizedFieldDef,
			operationParameter,
			resetCondition,
			evaluateCondition);

		if (logger12.isEnabled(logLevel))
		{
			CommandLogHelper.logRedo(
				logger12,
				logLevel,
				COMMAND_NAME,
				this,
				false,
				getReportDocument());
		}
	}


	/**
	 * Mirrors redo but uses the settings recorded by prepare. If prepare never ran, the old fields
	 * are still null and 0.
	 */
	@Override
	protected void undo() throws CrystalException
	{
		if (logger12.isEnabled(logLevel))
		{
			CommandLogHelper.logUndo(
				logger12,
				logLevel,
				COMMAND_NAME,
				this,
				true,
				getReportDocument());
		}

		ReportDefinition reportDefinition2 = getCurrentReportDefinition();
		CrystalAssert.assertTrue(reportDefinition2 != null);
		IFieldManager fieldManager = reportDefinition2.getFieldManager();
		CrystalAssert.assertTrue(fieldManager != null);

		// Find the running total field definition.
		FieldDefinition runningTotalDef = fieldManager.getFieldByID(runningTotalId);
		if (runningTotalDef == null)
		{
			throw new ReportModificationException(ReportDefinitionResources.getFactory(),"RunningTotalFieldDoesNotExist");
		}

		CrystalAssert.assertTrue(runningTotalDef instanceof RunningTotalFieldDefinition);
		RunningTotalFieldDefinition runningTotal = (RunningTotalFieldDefinition)runningTotalDef;

		// The originally summarized field may have been removed since prepare, in which case undo
		// fails here before changing anything.
		FieldDefinition summarizedFieldDef = fieldManager.getFieldByID(oldSummarizedFieldId);
		if (summarizedFieldDef == null)
		{
			throw new ReportModificationException(ReportDefinitionResources.getFactory(),"RunningTotalSummarizedFieldDoesNotExist");
		}

		// Find the second summarized field definition, if needed.
		FieldDefinition secondSummarizedFieldDef = null;
		if (oldSecondSummarizedFieldId != null)
		{
			secondSummarizedFieldDef = fieldManager.getFieldByID(oldSecondSummarizedFieldId);
			if (secondSummarizedFieldDef == null)
			{
				throw new ReportModificationException(ReportDefinitionResources.getFactory(),"RunningTotalSecondSummarizedFieldDoesNotExist");
			}
		}

		// Restores the earlier settings through the same call redo uses, so both directions update
		// the running total the same way.
		reportDefinition2.editRunningTotal(
			runningTotal,
			summarizedFieldDef,
			oldOperation,
			secondSummarizedFieldDef,
			oldOperationParameter,
			oldResetCondition,
			oldEvaluateCondition);

		if (logger12.isEnabled(logLevel))
		{
			CommandLogHelper.logUndo(
				logger12,
				logLevel,
				COMMAND_NAME,
				this,
				false,
				getReportDocument());
		}
	}


	/**
	 * Always undoable: prepare keeps everything that undo needs.
	 */
	@Override
	public boolean isUndoable()
	{
		return true;
	}


	/**
	 * Declared before logger12 because static fields are initialized in text order; in the other
	 * order the logger name would end in "null".
	 */
	private static String COMMAND_NAME = "EditRunningTotalCommand";
	private static Logger logger12 = LogManager.getLogger("com.jalrolor.reports.reportdefinition.ReportCommand." + EditRunningTotalCommand.COMMAND_NAME);

	// Final (immutable) variables.
	private final FieldID runningTotalId;
	/**
	 * These are fixed when the command is built and reused unchanged on each redo.
	 */
	private final FieldID summarizedFieldId;
	private final SummaryOperation operation;
	private final FieldID secondSummarizedFieldId;
	private final int operationParameter;
	private final RunningTotalConditionProperty resetCondition;
	private final RunningTotalConditionProperty evaluateCondition;

	// Original settings, remembered in prepare().
	private FieldID oldSummarizedFieldId;
	/**
	 * Unset until prepare runs; oldOperationParameter stays 0 and the others stay null until then.
	 */
	private SummaryOperation oldOperation;
	private FieldID oldSecondSummarizedFieldId;
	private int oldOperationParameter;
	private RunningTotalConditionProperty oldResetCondition;
	private RunningTotalConditionProperty oldEvaluateCondition;
}
