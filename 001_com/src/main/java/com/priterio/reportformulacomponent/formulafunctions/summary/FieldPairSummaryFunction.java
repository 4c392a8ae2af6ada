/*
 * Formula function that summarizes a pair of fields with one fixed summary operation. It unwraps
 * the two field arguments from their references, checks each against the operation, and then the
 * formula client returns the resulting summary field. There is no number argument here, so the
 * count passed to the client is always 0.
 */
package com.priterio.reportformulacomponent.formulafunctions.summary;

import com.dranetor.reports.formulas.FormulaEnvironment;
import com.dranetor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.dranetor.reports.formulas.FormulaFunctionCallException;
import com.dranetor.reports.formulas.FormulaValueReference;
import com.dranetor.reports.formulas.OperandField;
import com.dranetor.reports.formulas.OperandFieldReference;
import com.dranetor.reports.formulas.functions.CommonArguments;
import com.priterio.reportformulacomponent.RFCFieldDefinition;
import com.priterio.reportformulacomponent.RFCFormulaClient;
import com.priterio.sdk.enums.SummaryOperation;

class FieldPairSummaryFunction extends SummaryFunctionBase
{
	/**
	 * Two field slots: the first is the summarized field, and the second is the secondary field
	 * handed to the client alongside it.
	 */
	private static final FormulaFunctionArgumentDefinition[] args =
	{
		CommonArguments.anyField,
		CommonArguments.anyField
	};

	public FieldPairSummaryFunction(SummaryOperation op)
	{
		super(op, false, args);
	}

	@Override
	public OperandField evaluateField(FormulaValueReference[] temp_args, FormulaEnvironment environment) throws FormulaFunctionCallException
	{
		RFCFormulaClient myEnv = (RFCFormulaClient) environment.getFormulaClient();
		RFCFieldDefinition summarizedField = (RFCFieldDefinition) ((OperandFieldReference) temp_args[0]).getOperandField();
		RFCFieldDefinition secondarySummarizedField = (RFCFieldDefinition) ((OperandFieldReference) temp_args[1]).getOperandField();

		// The trailing index of each check matches that field's argument position, 0 and 1.
		validateSummarizedField(summaryOperation, percentFlag, summarizedField, 0);
		validateSummarizedField(summaryOperation, percentFlag, secondarySummarizedField, 1);
		return myEnv.getSummaryField(summaryOperation, 0, summarizedField, secondarySummarizedField);
	}
}
