/*
 * Formula function for a numbered summary of one field. It reads the number from the first
 * argument and the field from the second, and validates both against the operation. It then asks
 * the formula client for the summary field, passing that number as an int and no secondary field.
 */
package com.priterio.reportformulacomponent.formulafunctions.summary;

import com.dranetor.reports.common.value.NumberValue;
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

class NumberedFieldSummaryFunction extends SummaryFunctionBase
{
	private static final FormulaFunctionArgumentDefinition[] defaultArgs =
	{
		numberArgument,
		CommonArguments.anyField
	};

	/**
	 * The constructor picks this when the operation is percentile, so the first argument is
	 * described as a percent rather than a plain number.
	 */
	private static final FormulaFunctionArgumentDefinition[] percentileArgs =
	{
		percentArgument,
		CommonArguments.anyField
	};

	public NumberedFieldSummaryFunction(SummaryOperation op)
	{
		super(op, false, op == SummaryOperation.percentile ? percentileArgs : defaultArgs);
	}

	@Override
	public OperandField evaluateField(FormulaValueReference[] args, FormulaEnvironment environment) throws FormulaFunctionCallException
	{
		RFCFormulaClient myEnv = (RFCFormulaClient) environment.getFormulaClient();
		NumberValue numberVal = (NumberValue) args[0].getFormulaValue();
		RFCFieldDefinition summarizedField = (RFCFieldDefinition) ((OperandFieldReference) args[1]).getOperandField();

		validateNumberArgument(summaryOperation, numberVal, 0);
		validateSummarizedField(summaryOperation, percentFlag, summarizedField, 1);
		return myEnv.getSummaryField(summaryOperation, numberVal.getInt(), summarizedField, null);
	}
}
