/*
 * Builds a summary formula result for one field grouped by an inner and an outer condition field,
 * each with its own condition string. evaluateField reads the five call values by position, checks
 * the operation against the summarized field, converts both condition strings to ints with
 * groupingConditionValue and hands all of them to findSummaryField. It has the same shape as
 * FieldPairSummaryFunction2, which leaves out the outer string and passes 0 in its place.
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

class FieldPairWithStringSummaryFunction extends SummaryFunctionBase
{
	/**
	 * Five entries, read as array[0] to array[4] by evaluateField; the strings follow the
	 * condition field they apply to.
	 */
	private static final FormulaFunctionArgumentDefinition[] arguments =
	{
	    CommonArguments.anyField,
	    innerCondFieldArgument, innerCondArgument,
	    outerCondFieldArgument, outerCondArgument
	};

	public FieldPairWithStringSummaryFunction( final SummaryOperation op )
	{
		super( op, true, arguments );
	}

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
		// Read from array[4], the position outerCondArgument holds in the list above.
		final String outerCondStr =
			((StringValue)array[4].getFormulaValue()).getString();

		// validate the operation is allowed on the specified field
		validateSummarizedField( summaryOperation, percentFlag, summarizedField, 0 );

		// Each condition string is converted against its own field, and the last argument is the
		// string's array position: 2 for the inner one, 4 for the outer one.
		int innerCondition = groupingConditionValue( innerCondField, innerCondStr, 2 );
		int outerCondition = groupingConditionValue( outerCondField, outerCondStr, 4 );

		// Both converted conditions go to findSummaryField in inner-then-outer order, alongside
		// their fields.
		return findSummaryField ( formulaEnv, summaryOperation, summarizedField,
				innerCondField, innerCondition, outerCondField, outerCondition );
	}
}
