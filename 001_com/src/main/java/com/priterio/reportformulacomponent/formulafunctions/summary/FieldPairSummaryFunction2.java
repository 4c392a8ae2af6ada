/*
 * Builds a summary formula result for one field grouped by an inner and an outer condition field,
 * where only the inner grouping takes a condition string. The constructor hands the fixed argument
 * list to SummaryFunctionBase. evaluateField reads the call's values by the positions of that
 * list, checks that the operation suits the summarized field, turns the inner condition string
 * into an int and passes everything to findSummaryField.
 */
package com.priterio.reportformulacomponent.formulafunctions.summary;

import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.formulas.FormulaEnvironment;
import com.dranetor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.dranetor.reports.formulas.FormulaFunctionCallException;
import com.dranetor.reports.formulas.FormulaValueReference;
import com.dranetor.reports.formulas.OperandField;
import com.dranetor.reports.formulas.OperandFieldReference;
import com.dranetor.reports.formulas.functions.CommonArguments;
import com.priterio.reportformulacomponent.RFCFieldDefinition;
import com.priterio.sdk.enums.SummaryOperation;

class FieldPairSummaryFunction2 extends SummaryFunctionBase
{
	/**
	 * Order matters: evaluateField reads array[0] to array[3] in exactly this order, so reordering
	 * or inserting entries makes its casts fail.
	 */
	private static final FormulaFunctionArgumentDefinition[] arguments =
	{
	    CommonArguments.anyField,
	    innerCondFieldArgument, innerCondArgument,
	    outerCondFieldArgument
	};

	public FieldPairSummaryFunction2( final SummaryOperation op )
	{
		super( op, true, arguments );
	}

	/**
	 * Each array entry is cast without a check, so the framework must supply values matching the
	 * argument list above.
	 */
	public OperandField evaluateField( FormulaValueReference[] array, FormulaEnvironment formulaEnv ) throws FormulaFunctionCallException
	{
        final RFCFieldDefinition summarizedField =
			(RFCFieldDefinition) ( (OperandFieldReference) array[0] ).getOperandField();
		final RFCFieldDefinition innerCondField =
			(RFCFieldDefinition) ( (OperandFieldReference) array[1] ).getOperandField();
		final String innerCondStr =
			((StringValue)array[2].getFormulaValue()).getString();
		final RFCFieldDefinition outerCondField =
			(RFCFieldDefinition) ( (OperandFieldReference) array[3] ).getOperandField();

		// validate the operation is allowed on the specified field
		validateSummarizedField( summaryOperation, percentFlag, summarizedField, 0 );

		// The trailing 2 is the position the string was read from (array[2]), as the 0 passed to
		// validateSummarizedField matches array[0].
		int innerCondition = groupingConditionValue( innerCondField, innerCondStr, 2 );

		// No outer condition string is taken, so 0 is passed as the outer condition where
		// FieldPairWithStringSummaryFunction passes a converted value.
		return findSummaryField ( formulaEnv, summaryOperation, summarizedField,
				innerCondField, innerCondition, outerCondField, 0 );
	}
}
