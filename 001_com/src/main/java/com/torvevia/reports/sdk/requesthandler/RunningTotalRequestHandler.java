/*
 * Turns running-total add, modify and remove requests into report-definition commands and runs
 * each one through executeCommand inherited from BaseRequestHandler, against the currentDocument
 * given to create. Add and modify both go through buildCommand, which resolves several pieces into
 * field definitions from the report definition's field manager: the summarized field, an optional
 * secondary field, the operation, the numeric parameter, and the reset and evaluate conditions.
 * From these it yields either a new-running-total or an edit-running-total command. Remove needs
 * only the running total's name and builds its delete command directly.
 */
package com.torvevia.reports.sdk.requesthandler;

import com.torvevia.reports.datainterface.SummaryOperation;
import com.torvevia.reports.sdk.JRCAdapterResources;
import com.dranetor.proxy.remoteagent.AddObjectRequest;
import com.dranetor.proxy.remoteagent.ModifyObjectRequest;
import com.dranetor.proxy.remoteagent.RemoveObjectRequest;
import com.dranetor.reports.common.Command;
import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.GeneralException;
import com.dranetor.reports.reportdefinition.AreaPair;
import com.dranetor.reports.reportdefinition.DeleteRunningTotalCommand;
import com.dranetor.reports.reportdefinition.EditRunningTotalCommand;
import com.dranetor.reports.reportdefinition.FieldDefinition;
import com.dranetor.reports.reportdefinition.FormulaDescription;
import com.dranetor.reports.reportdefinition.IFieldManager;
import com.dranetor.reports.reportdefinition.IReportDefinition;
import com.dranetor.reports.reportdefinition.NewRunningTotalCommand;
import com.dranetor.reports.reportdefinition.ReportDocument;
import com.dranetor.reports.reportdefinition.ReportHelper;
import com.dranetor.reports.reportdefinition.RunningTotalCondition;
import com.dranetor.reports.reportdefinition.RunningTotalConditionProperty;
import com.dranetor.reports.reportdefinition.RunningTotalFieldDefinition;
import com.dranetor.sdk.occa.report.data.IDataConditionFormula;
import com.dranetor.sdk.occa.report.data.IField;
import com.dranetor.sdk.occa.report.data.IGroup;
import com.dranetor.sdk.occa.report.data.IRunningTotalField;
import com.dranetor.sdk.occa.report.data.ISummaryField;

import java.util.Locale;

public class RunningTotalRequestHandler extends BaseRequestHandler
{
	/**
	 * The constructor is private, so instances come only from this factory, each bound to one
	 * report document.
	 */
	public static RunningTotalRequestHandler create( ReportDocument reportDocument )
	{
		return new RunningTotalRequestHandler( reportDocument );
	}

	private RunningTotalRequestHandler( ReportDocument reportDocument )
	{
		super( reportDocument );
	}

	/**
	 * Builds the command shared by add and modify; isNew selects a validated create command,
	 * otherwise an edit command aimed at the existing field found by long name.
	 */
	private Command buildCommand( IRunningTotalField erotmRunningTotal, boolean isNew )
			throws CrystalException
	{
		// Stays null unless the running total has a secondary summarized field, and is passed to
		// either command as it stands.
		FieldDefinition conditionField = null;
		int resetGroupLevel = 0;

		IReportDefinition reportDefinition = this.currentDocument.getReportDefinition();
		IFieldManager jrcFieldManager = reportDefinition.getFieldManager();

		// get summarized field
		IField erotmSummarizedField = erotmRunningTotal.getSummarizedField();
		assert (erotmSummarizedField != null);
		// The operation parameter is handed on unchanged to whichever command is built.
		int numParam = erotmRunningTotal.getOperationParameter();

		// reset condition
		RunningTotalCondition.ConditionType resetConditionType = EROMToJRCTypeUtility
				.convertRunningTotalResetCondition( erotmRunningTotal.getResetConditionType() );
		Object resetCondition = erotmRunningTotal.getResetCondition();

		// evaluate condition
		RunningTotalCondition.ConditionType evaluateConditionType = EROMToJRCTypeUtility
				.convertRunningTotalEvaluateCondition( erotmRunningTotal.getEvaluateConditionType() );
		Object evaluateCondition = erotmRunningTotal.getEvaluateCondition();

		// pre-process the conditions
		RunningTotalConditionProperty resetEvaluateCondition = null;
		RunningTotalConditionProperty evaluateCond = null;
		FieldDefinition resetField;
		Object eCondition;

		// Codes 0 to 3 mean no condition, field, group and formula; any other code is logged and
		// raises IllegalArgumentException, so a new condition type needs its own case here.
		switch (resetConditionType.getCode())
		{
			case 0:
				resetEvaluateCondition = RunningTotalConditionProperty.empty();
				break;
			case 1: // field
				// The cast is unchecked; a condition object of another type fails here with
				// ClassCastException.
				IField tempCondField = (IField) resetCondition;
				// A summary field is looked up within the area of its scope group, or the area
				// returned by getReportAreaPair when it has no group, because summaries are found per area rather
				// than by formula form alone.
				if (tempCondField instanceof ISummaryField)
				{
					ISummaryField erotmSummaryField = (ISummaryField) tempCondField;
					IGroup erotmScopeGroup = erotmSummaryField.getGroup();
					AreaPair scopeAreaPair;
					if (erotmScopeGroup == null)
					{
						scopeAreaPair = reportDefinition.getReportAreaPair();
					}
					else
					{
						// The group index is used directly as a position in the list from
						// getGroupAreaPairs, so index 1 selects the second group area pair.
						int scopeLevel = erotmScopeGroup.getGroupIndex();
						scopeAreaPair = (AreaPair) ReportHelper
								.getGroupAreaPairs( reportDefinition ).get(
										scopeLevel );
					}
					resetField = ResultFieldRequestHandler.createSummaryDefinition(scopeAreaPair,
							jrcFieldManager, (ISummaryField) tempCondField);
				}
				else
				{
					// Non-summary fields are resolved by formula form only; a missing field gives
					// null, which the assert below catches only when assertions are enabled.
					resetField = jrcFieldManager.getFieldByName(tempCondField
							.getFormulaForm());
				}

				assert (resetField != null);

				resetEvaluateCondition = RunningTotalConditionProperty.forField(
						resetField );
				break;
			case 2: // group
				// The same index lookup as for summary scopes, but the group area pair itself
				// becomes the reset condition.
				resetGroupLevel = ((IGroup) resetCondition).getGroupIndex();
				AreaPair.GroupAreaPair gap = ReportHelper
						.getGroupAreaPairs( reportDefinition ).get(
								resetGroupLevel );
				assert (gap != null);
				resetEvaluateCondition = RunningTotalConditionProperty.forGroupAreaPair( gap );
				break;
			case 3: // formula
				IDataConditionFormula erotmFormula = (IDataConditionFormula) resetCondition;
				// Text, syntax and null treatment are all converted so the formula condition keeps
				// the request's formula settings.
				resetEvaluateCondition = RunningTotalConditionProperty
						.forFormula( new FormulaDescription( erotmFormula.getText(),

								EROMToJRCTypeUtility.convertFormulaSyntax( erotmFormula.getSyntax() ),
								EROMToJRCTypeUtility
										.convertFormulaNullTreatment( erotmFormula.getFormulaNullTreatment() ) ) );
				break;
			default:
				log.error( "Failed to get running total reset condition" );
				throw new IllegalArgumentException();
		}
		assert (resetEvaluateCondition != null);

		// Mirrors the reset switch case by case, with the same codes and the same failure on an
		// unknown code.
		switch (evaluateConditionType.getCode())
		{
			case 0:
				evaluateCond = RunningTotalConditionProperty.empty();
				break;

			case 1: // field
				IField evaluateCondField = (IField) evaluateCondition;
				if (evaluateCondField instanceof ISummaryField)
				{
					ISummaryField summaryField = (ISummaryField) evaluateCondField;
					IGroup erotmScopeGroup = summaryField.getGroup();
					AreaPair scopeAreaPair;
					if (erotmScopeGroup == null)
					{
						scopeAreaPair = reportDefinition.getReportAreaPair();
					}
					else
					{
						int scopeLevel = erotmScopeGroup.getGroupIndex();
						scopeAreaPair = (AreaPair) ReportHelper
								.getGroupAreaPairs( reportDefinition ).get(
										scopeLevel );
					}
					// eCondition is held as Object and cast to FieldDefinition when the condition
					// property is built.
					eCondition = ResultFieldRequestHandler.createSummaryDefinition(scopeAreaPair,

					jrcFieldManager, (ISummaryField) evaluateCondField);
				}
				else
				{
					eCondition = jrcFieldManager.getFieldByName(evaluateCondField
							.getFormulaForm());
				}

				assert (eCondition != null);

				evaluateCond = RunningTotalConditionProperty
						.forField( (FieldDefinition) eCondition );
				break;
			case 2: // group
				int evaluateGroupLevel = ((IGroup) evaluateCondition)
						.getGroupIndex();
				AreaPair.GroupAreaPair evaluateGroup = ReportHelper
						.getGroupAreaPairs( reportDefinition ).get(
								evaluateGroupLevel );
				evaluateCond = RunningTotalConditionProperty
						.forGroupAreaPair( evaluateGroup );
				break;
			case 3: // formula
				IDataConditionFormula erotmFormula = (IDataConditionFormula) evaluateCondition;
				evaluateCond = RunningTotalConditionProperty
						.forFormula( new FormulaDescription( erotmFormula.getText(),
								EROMToJRCTypeUtility.convertFormulaSyntax( erotmFormula
										.getSyntax() ),
								EROMToJRCTypeUtility.convertFormulaNullTreatment( erotmFormula
										.getFormulaNullTreatment() ) ) );
				break;
			default:
				log.error( "Failed to get running total evaluate condition" );
				throw new IllegalArgumentException();
		}

		// Unlike the condition fields, the summarized field is always looked up by formula form,
		// even when it is a summary.
		FieldDefinition erotmSummarizedFieldTmp = jrcFieldManager
				.getFieldByName(erotmSummarizedField.getFormulaForm());
		assert (erotmSummarizedFieldTmp != null);

		// get the operation
		SummaryOperation so = EROMToJRCTypeUtility.convertSummaryOperation( erotmRunningTotal
				.getOperation() );
		IField erotmSummOp2Operand2 = erotmRunningTotal
				.getSecondarySummarizedField();

		if (erotmSummOp2Operand2 != null)
		{
			conditionField = jrcFieldManager
					.getFieldByName(erotmSummOp2Operand2.getFormulaForm());
			assert (conditionField != null);
		}

		// Add and modify share all the conversion above and differ only in the command produced.
		if (isNew)
		{
			// new running total and set condition
			String rtName = erotmRunningTotal.getName();
			// The new field is named with getName, the same short name that handleRemove uses to
			// delete it.
			return NewRunningTotalCommand.createValidated(this.currentDocument,
					rtName, erotmSummarizedFieldTmp, so, conditionField,
					numParam, resetEvaluateCondition, evaluateCond);
		}
		else
		{
			// edit running total and set
			String rtName = erotmRunningTotal.getLongName( Locale
					.getDefault() );

			FieldDefinition fd = jrcFieldManager.getFieldByName(rtName);
			if (fd == null)
			{
				log
						.error( "Edit running total field failed because underlying field was not found" );
				// The missing name is the single message parameter for the FieldNotFound resource.
				String[] params = new String[1];
				params[0] = rtName;
				throw new GeneralException(
						"JRC00001893",
						"",
						JRCAdapterResources.getFactory(),
						"FieldNotFound", params );
			}

			// The cast expects the field found under that name to be a running-total definition;
			// any other field type throws ClassCastException.
			return EditRunningTotalCommand.create(this.currentDocument,
					(RunningTotalFieldDefinition) fd, erotmSummarizedFieldTmp,
					so, conditionField, numParam,
					resetEvaluateCondition, evaluateCond);
		}
	}

	public void handleAdd( AddObjectRequest addRequest )
			throws CrystalException
	{
		IRunningTotalField erotmField = (IRunningTotalField) addRequest
				.getReqObject();
		assert (erotmField != null);
		// true selects the new-running-total command in buildCommand.
		Command command = this.buildCommand( erotmField, true);
		assert (command != null);
		this.executeCommand( command );
	}

	/**
	 * Deletion needs no conversion of the running total's fields or conditions; only its name
	 * reaches the command.
	 */
	public void handleRemove( RemoveObjectRequest removeRequest )
			throws CrystalException
	{
		IRunningTotalField erotmField = (IRunningTotalField) removeRequest.getReqObject();
		String runningTotalName = erotmField.getName();
		Command command = DeleteRunningTotalCommand.create(
				this.currentDocument, runningTotalName);
		this.executeCommand( command );
	}

	public void handleModify( ModifyObjectRequest modifyRequest )
			throws CrystalException
	{
		IRunningTotalField erotmField = (IRunningTotalField) modifyRequest
				.getReqObject();
		// false makes buildCommand find the current field by long name and build an edit command
		// for it.
		Command command = this.buildCommand( erotmField, false );
		assert (command != null);
		this.executeCommand( command );
	}
}
