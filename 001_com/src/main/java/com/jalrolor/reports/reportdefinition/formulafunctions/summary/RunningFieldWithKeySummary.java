/*
 * Builds a running summary of one field, grouped by a condition field and an option string. It
 * mirrors FieldWithKeySummary and uses the same argument definitions, but passes true to both the
 * base constructor and createSummaryField. evaluate validates the field, parses the option against
 * the condition field into a code, and hands both to the base class.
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

class RunningFieldWithKeySummary extends SummaryFunctionBase
{
    /**
     * Three arguments in order: the summarized field, the condition field and the option string.
     */
    private static final FormulaFunctionArgumentDefinition[] runningFieldWithKeyArgs;
    
    public RunningFieldWithKeySummary(final SummaryOperation summaryOperation) {
        super(summaryOperation, true, RunningFieldWithKeySummary.runningFieldWithKeyArgs);
    }
    
    @Override
    public OperandField evaluate(final FormulaValueReference[] array, final FormulaEnvironment formulaEnvironment) throws FormulaFunctionCallException {
        final FieldDefinition fieldDefinition = (FieldDefinition)((OperandFieldReference)array[0]).getOperandField();
        final FieldDefinition fieldDefinition2 = (FieldDefinition)((OperandFieldReference)array[1]).getOperandField();
        final String string = ((StringValue)array[2].getFormulaValue()).getString();
        validateSummarizedField(operation, percent, fieldDefinition, 0);
        // The option at index 2 is parsed against the condition field, with 2 as its position.
        final int conditionCode = parseGroupingOption(fieldDefinition2, string, 2);
        // true is the running flag, matching the constructor; null fills the unused second-field
        // slot, and 0 fills the numeric slot.
        return createSummaryField(formulaEnvironment, operation, true, 0, fieldDefinition, null, fieldDefinition2, conditionCode);
    }
    
    static {
        runningFieldWithKeyArgs = new FormulaFunctionArgumentDefinition[] { CommonArguments.anyField, SummaryFunctionBase.condFieldArgument, SummaryFunctionBase.condArgument };
    }
}
