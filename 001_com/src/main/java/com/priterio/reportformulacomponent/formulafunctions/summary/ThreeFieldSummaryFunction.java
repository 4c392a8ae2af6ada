/*
 * Builds a summary formula result from two fields plus a condition field, with no condition string
 * and no leading number. evaluateField reads the three fields by position, validates the first two
 * against the operation and calls findPercentSummaryField with the number and the condition both
 * set to 0.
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
import com.priterio.sdk.enums.SummaryOperation;

class ThreeFieldSummaryFunction extends SummaryFunctionBase
{
	/**
	 * Both leading entries accept any field; the third is the grouping field, read as array[2].
	 */
	private static final FormulaFunctionArgumentDefinition[] arguments =
	{
	    CommonArguments.anyField,
	    CommonArguments.anyField,
	    condFieldArgument
	};

	public ThreeFieldSummaryFunction( final SummaryOperation op )
	{
		super( op, false, arguments );
	}

	public OperandField evaluateField( FormulaValueReference[] array, FormulaEnvironment formulaEnv ) throws FormulaFunctionCallException
	{
        final RFCFieldDefinition summarizedField =
			(RFCFieldDefinition) ( (OperandFieldReference) array[0] ).getOperandField();
        final RFCFieldDefinition secondField =
				(RFCFieldDefinition) ( (OperandFieldReference) array[1] ).getOperandField();
        final RFCFieldDefinition conditionField =
				(RFCFieldDefinition) ( (OperandFieldReference) array[2] ).getOperandField();

		// validate the operation is allowed on the specified field
		validateSummarizedField( summaryOperation, percentFlag, summarizedField, 0 );
		// The second field goes through the same check as the first, with position 1 instead of 0.
		validateSummarizedField( summaryOperation, percentFlag, secondField, 1 );

        // With no number or condition string in the argument list, 0 fills both of those slots,
        // and the false is the same constant NumberedSummaryFunction passes.
        return findPercentSummaryField( formulaEnv, summaryOperation, false, 0,
        		summarizedField, secondField, conditionField, 0 );
    }
}
