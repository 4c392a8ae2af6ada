/*
 * Builds a running summary of one field with an inner condition field and an outer condition field
 * plus an option string. The constructor passes true to the base class to mark the summary as
 * running. evaluate validates only the summarized field and parses the option against the outer
 * condition field. It then calls a createSummaryField overload, used by no other class here, that
 * takes the inner and outer fields in separate slots.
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

class RunningFieldTripleWithKeySummary extends SummaryFunctionBase
{
    /**
     * Four arguments in order: the summarized field, the inner condition field, the outer
     * condition field and the outer option string.
     */
    private static final FormulaFunctionArgumentDefinition[] runningFieldTripleWithKeyArgs;
    
    public RunningFieldTripleWithKeySummary(final SummaryOperation summaryOperation) {
        super(summaryOperation, true, RunningFieldTripleWithKeySummary.runningFieldTripleWithKeyArgs);
    }
    
    @Override
    public OperandField evaluate(final FormulaValueReference[] array, final FormulaEnvironment formulaEnvironment) throws FormulaFunctionCallException {
        final FieldDefinition fieldDefinition = (FieldDefinition)((OperandFieldReference)array[0]).getOperandField();
        final FieldDefinition fieldDefinition2 = (FieldDefinition)((OperandFieldReference)array[1]).getOperandField();
        final FieldDefinition fieldDefinition3 = (FieldDefinition)((OperandFieldReference)array[2]).getOperandField();
        final String string = ((StringValue)array[3].getFormulaValue()).getString();
        // Only the summarized field is validated; neither condition field is passed to
        // validateSummarizedField.
        validateSummarizedField(operation, percent, fieldDefinition, 0);
        // The option is parsed against the outer field (index 2) with its own position 3; the
        // inner field takes no option.
        final int conditionCode = parseGroupingOption(fieldDefinition3, string, 3);
        // The 0 between the inner and outer fields fills the numeric slot, and the parsed code is
        // passed last for the outer field.
        return createSummaryField(formulaEnvironment, operation, fieldDefinition, fieldDefinition2, 0, fieldDefinition3, conditionCode);
    }
    
    static {
        runningFieldTripleWithKeyArgs = new FormulaFunctionArgumentDefinition[] { CommonArguments.anyField, SummaryFunctionBase.innerCondFieldArgument, SummaryFunctionBase.outerCondFieldArgument, SummaryFunctionBase.outerCondArgument };
    }
}
