/*
 * Formula function that takes a number, a field and a conditional field, for one fixed summary
 * operation. It checks the number, validates the summarized field, and then the base helper
 * findPercentSummaryField resolves the result. For percentile operations the first slot is
 * declared as a percent argument instead of a plain number, but the code that reads it stays the
 * same.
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
import com.priterio.sdk.enums.SummaryOperation;

class NumberedFieldPairSummaryFunction extends SummaryFunctionBase
{
	private static final FormulaFunctionArgumentDefinition[] defaultArgs =
	{
		numberArgument,
		CommonArguments.anyField,
		condFieldArgument
	};

	private static final FormulaFunctionArgumentDefinition[] percentileArgs =
	{
		percentArgument,
		CommonArguments.anyField,
		condFieldArgument
	};

	public NumberedFieldPairSummaryFunction(SummaryOperation op)
	{
		// Only percentile swaps the first argument definition; every other operation uses
		// defaultArgs.
		super(op, false, op == SummaryOperation.percentile ? percentileArgs : defaultArgs);
	}

	@Override
	public OperandField evaluateField(FormulaValueReference[] args, FormulaEnvironment environment) throws FormulaFunctionCallException
	{
		NumberValue numberVal = (NumberValue) args[0].getFormulaValue();
		RFCFieldDefinition summarizedField = (RFCFieldDefinition) ((OperandFieldReference) args[1]).getOperandField();
		RFCFieldDefinition conditionalField = (RFCFieldDefinition) ((OperandFieldReference) args[2]).getOperandField();

		validateNumberArgument(summaryOperation, numberVal, 0);
		validateSummarizedField(summaryOperation, percentFlag, summarizedField, 1);
		// The conditional field from args[2] goes to the helper without validation, and null is
		// passed for the secondary field. The number is passed as an int through getInt.
		return findPercentSummaryField(environment, summaryOperation, false, numberVal.getInt(), summarizedField, null, conditionalField, 0);
	}
}
