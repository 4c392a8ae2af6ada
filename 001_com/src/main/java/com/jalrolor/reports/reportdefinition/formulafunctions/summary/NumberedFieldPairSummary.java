/*
 * Builds a non-running summary from a number, a field and a condition field, for operations such
 * as percentile and nth largest. The constructor chooses its argument list by operation:
 * pthPercentile gets the list led by pArgument, and every other operation gets the list led by
 * nArgument. evaluate validates the number and the field, then passes the number's integer value
 * to the base class's createSummaryField.
 */
package com.jalrolor.reports.reportdefinition.formulafunctions.summary;

import com.jalrolor.reports.common.value.NumberValue;
import com.jalrolor.reports.formulas.FormulaEnvironment;
import com.jalrolor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.jalrolor.reports.formulas.FormulaFunctionCallException;
import com.jalrolor.reports.formulas.FormulaValueReference;
import com.jalrolor.reports.formulas.OperandField;
import com.jalrolor.reports.formulas.OperandFieldReference;
import com.jalrolor.reports.formulas.functions.CommonArguments;
import com.jalrolor.reports.reportdefinition.FieldDefinition;
import com.jalrolor.reports.reportdefinition.SummaryOperation;

class NumberedFieldPairSummary extends SummaryFunctionBase
{
    /**
     * Default argument list, used for every operation except pthPercentile: the number, the
     * summarized field, then the condition field.
     */
    private static final FormulaFunctionArgumentDefinition[] numberFieldPairArgs = { SummaryFunctionBase.nArgument, CommonArguments.anyField, SummaryFunctionBase.condFieldArgument };
    /**
     * Same shape as numberFieldPairArgs but led by pArgument; it is selected only when the
     * operation is pthPercentile.
     */
    private static final FormulaFunctionArgumentDefinition[] numberFieldPairArgsAlt = { SummaryFunctionBase.pArgument, CommonArguments.anyField, SummaryFunctionBase.condFieldArgument };
    
    public NumberedFieldPairSummary(final SummaryOperation summaryOperation) {
        super(summaryOperation, false, (summaryOperation == SummaryOperation.pthPercentile) ? NumberedFieldPairSummary.numberFieldPairArgsAlt : NumberedFieldPairSummary.numberFieldPairArgs);
    }
    
    @Override
    public OperandField evaluate(final FormulaValueReference[] array, final FormulaEnvironment formulaEnvironment) throws FormulaFunctionCallException {
        // The first argument is cast to NumberValue, so it must carry a numeric value.
        final NumberValue numberValue = (NumberValue)array[0].getFormulaValue();
        final FieldDefinition fieldDefinition = (FieldDefinition)((OperandFieldReference)array[1]).getOperandField();
        final FieldDefinition fieldDefinition2 = (FieldDefinition)((OperandFieldReference)array[2]).getOperandField();
        // The number is checked at position 0 before the field at position 1, so an invalid count
        // is reported before any field problem.
        validateCount(operation, numberValue, 0);
        validateSummarizedField(operation, percent, fieldDefinition, 1);
        // The number's integer value fills the numeric slot; for example, nthLargest with 3 passes
        // 3. The condition code is 0 because there is no option string.
        return createSummaryField(formulaEnvironment, operation, false, numberValue.getInt(), fieldDefinition, null, fieldDefinition2, 0);
    }
}
