/*
 * Formula function that summarizes a single field with one fixed operation, with no number and no
 * secondary field. As a selective definition, it first reports through selects whether it accepts
 * the given arguments. Evaluation then unwraps the field, validates it, and has the formula client
 * build the summary with a count of 0.
 */
package com.priterio.reportformulacomponent.formulafunctions.summary;

import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.formulas.FormulaEnvironment;
import com.dranetor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.dranetor.reports.formulas.FormulaFunctionCallException;
import com.dranetor.reports.formulas.FormulaValueReference;
import com.dranetor.reports.formulas.OperandField;
import com.dranetor.reports.formulas.OperandFieldReference;
import com.dranetor.reports.formulas.SelectiveFormulaFunctionDefinition;
import com.dranetor.reports.formulas.functions.CommonArguments;
import com.priterio.reportformulacomponent.RFCFieldDefinition;
import com.priterio.reportformulacomponent.RFCFormulaClient;
import com.priterio.sdk.enums.SummaryOperation;

class SingleFieldSummaryFunction extends SummaryFunctionBase implements SelectiveFormulaFunctionDefinition
{
	private static final FormulaFunctionArgumentDefinition[] args =
	{ CommonArguments.anyField
	};

	public SingleFieldSummaryFunction(SummaryOperation op)
	{
		super(op, false, args);
	}

	// Applies only to arguments that are neither ranges nor arrays.
	@Override
	public boolean selects(FormulaValueReference[] args)
	{
		// Only the first argument's type is inspected, since the definition declares a single
		// field argument; for example, a range argument makes selects return false.
		FormulaValueType type = args[0].getFormulaValueType();

		return !type.isRange() && !type.isArray();
	}

	@Override
	public OperandField evaluateField(FormulaValueReference[] args, FormulaEnvironment environment) throws FormulaFunctionCallException
	{
		RFCFormulaClient myEnv = (RFCFormulaClient) environment.getFormulaClient();
		// The cast throws ClassCastException if the argument is not a field reference.
		RFCFieldDefinition summarizedField = (RFCFieldDefinition) ((OperandFieldReference) args[0]).getOperandField();

		validateSummarizedField(summaryOperation, percentFlag, summarizedField, 0);
		return myEnv.getSummaryField(summaryOperation, 0, summarizedField, null);
	}
}
