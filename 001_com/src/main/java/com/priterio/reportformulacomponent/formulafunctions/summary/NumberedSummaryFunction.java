/*
 * Builds a summary formula result that takes a leading number, such as a count or a percent, ahead
 * of the summarized field and a grouping condition. The constructor picks one of two argument
 * lists by operation, and they differ only in the first entry. evaluateField reads all four values
 * by position, validates the number and the field, converts the condition string and calls
 * findPercentSummaryField with no second field.
 */
package com.priterio.reportformulacomponent.formulafunctions.summary;

import com.dranetor.reports.common.value.NumberValue;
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

class NumberedSummaryFunction extends SummaryFunctionBase
{
	private static final FormulaFunctionArgumentDefinition[] defaultArguments =
	{
	    numberArgument,
	    CommonArguments.anyField,
	    condFieldArgument,
	    condArgument
	};

	/**
	 * Same shape as defaultArguments; only position 0 changes, so evaluateField can read both
	 * lists the same way.
	 */
	private static final FormulaFunctionArgumentDefinition[] percentileArguments =
	{
		percentArgument,
		CommonArguments.anyField,
		condFieldArgument,
		condArgument
	};

	public NumberedSummaryFunction( final SummaryOperation op )
	{
		// For example, SummaryOperation.percentile gets percentArgument first; every other
		// operation gets numberArgument.
		super( op, false, ( op == SummaryOperation.percentile ) ? percentileArguments : defaultArguments );
	}

	public OperandField evaluateField( FormulaValueReference[] array, FormulaEnvironment formulaEnv ) throws FormulaFunctionCallException
	{
        // Read as a NumberValue under either list, since both first arguments supply a number.
        final NumberValue nArg = (NumberValue)array[0].getFormulaValue();
        final RFCFieldDefinition summarizedField =
            (RFCFieldDefinition) ( (OperandFieldReference) array[1] ).getOperandField();
        final RFCFieldDefinition conditionField =
            (RFCFieldDefinition) ( (OperandFieldReference) array[2] ).getOperandField();
        final String conditionStr = ((StringValue)array[3].getFormulaValue()).getString();

        // validate the number argument
        validateNumberArgument( summaryOperation, nArg, 0 );

		// validate the operation is allowed on the specified field
		validateSummarizedField( summaryOperation, percentFlag, summarizedField, 1 );

		int condition = groupingConditionValue( conditionField, conditionStr, 3 );

        // The number goes through as an int. The null stands for the second field, which
        // ThreeFieldSummaryFunction fills instead.
        return findPercentSummaryField( formulaEnv, summaryOperation, false /* percent */,
        		nArg.getInt(), summarizedField, null, conditionField, condition );
	}
}
