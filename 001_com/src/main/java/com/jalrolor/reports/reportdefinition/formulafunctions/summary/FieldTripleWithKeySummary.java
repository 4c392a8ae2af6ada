/*
 * Builds a non-running summary over two fields, restricted by a condition field and an option
 * string. evaluate reads four arguments in a fixed order and validates both summarized fields. It
 * then turns the condition field and option into a numeric condition code through the base class's
 * parseGroupingOption. All of these go to the base class's createSummaryField, so the summary is
 * only created once every check and the parse have passed.
 */
package com.jalrolor.reports.reportdefinition.formulafunctions.summary;

import com.jalrolor.reports.common.value.StringValue;
import com.jalrolor.reports.formulas.FormulaEnvironment;
import com.jalrolor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.jalrolor.reports.formulas.FormulaFunctionCallException;
import com.jalrolor.reports.formulas.FormulaValueReference;
import com.jalrolor.reports.formulas.OperandField;
import com.jalrolor.reports.formulas.OperandFieldReference;
import com.jalrolor.reports.formulas.functions.CommonArguments;
import com.jalrolor.reports.reportdefinition.FieldDefinition;
import com.jalrolor.reports.reportdefinition.SummaryOperation;

class FieldTripleWithKeySummary extends SummaryFunctionBase
{
    /**
     * Four arguments in order: two summarized fields, the condition field and the condition option
     * string; evaluate's array indexes depend on this order.
     */
    private static final FormulaFunctionArgumentDefinition[] fieldTripleWithKeyArgs;
    
    public FieldTripleWithKeySummary(final SummaryOperation summaryOperation) {
        super(summaryOperation, false, FieldTripleWithKeySummary.fieldTripleWithKeyArgs);
    }
    
    @Override
    public OperandField evaluate(final FormulaValueReference[] array, final FormulaEnvironment formulaEnvironment) throws FormulaFunctionCallException {
        final FieldDefinition fieldDefinition = (FieldDefinition)((OperandFieldReference)array[0]).getOperandField();
        final FieldDefinition fieldDefinition2 = (FieldDefinition)((OperandFieldReference)array[1]).getOperandField();
        final FieldDefinition fieldDefinition3 = (FieldDefinition)((OperandFieldReference)array[2]).getOperandField();
        // The fourth argument is cast to StringValue, so it must carry a string value; another
        // value type raises ClassCastException.
        final String string = ((StringValue)array[3].getFormulaValue()).getString();
        validateSummarizedField(operation, percent, fieldDefinition, 0);
        validateSummarizedField(operation, percent, fieldDefinition2, 1);
        // The option is parsed against the condition field, and 3 is passed as the option's
        // position in the argument array.
        final int conditionCode = parseGroupingOption(fieldDefinition3, string, 3);
        // false marks the summary as non-running, matching the constructor, and 0 fills the
        // numeric slot this form does not use.
        return createSummaryField(formulaEnvironment, operation, false, 0, fieldDefinition, fieldDefinition2, fieldDefinition3, conditionCode);
    }
    
    static {
        fieldTripleWithKeyArgs = new FormulaFunctionArgumentDefinition[] { CommonArguments.anyField, CommonArguments.anyField, SummaryFunctionBase.condFieldArgument, SummaryFunctionBase.condArgument };
    }
}
