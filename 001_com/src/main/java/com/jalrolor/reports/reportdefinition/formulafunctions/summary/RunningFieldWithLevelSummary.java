/*
 * Builds a running summary of one field grouped on a condition field, with no option string. It
 * matches FieldWithLevelSummary except that true is passed as the running flag to the base
 * constructor and to createSummaryField.
 */
package com.jalrolor.reports.reportdefinition.formulafunctions.summary;

import com.jalrolor.reports.formulas.FormulaEnvironment;
import com.jalrolor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.jalrolor.reports.formulas.FormulaFunctionCallException;
import com.jalrolor.reports.formulas.FormulaValueReference;
import com.jalrolor.reports.formulas.OperandField;
import com.jalrolor.reports.formulas.OperandFieldReference;
import com.jalrolor.reports.formulas.functions.CommonArguments;
import com.jalrolor.reports.reportdefinition.FieldDefinition;
import com.jalrolor.reports.reportdefinition.SummaryOperation;

class RunningFieldWithLevelSummary extends SummaryFunctionBase
{
    /**
     * Two arguments in order: the summarized field, then the condition field.
     */
    private static final FormulaFunctionArgumentDefinition[] runningFieldWithLevelArgs;
    
    public RunningFieldWithLevelSummary(final SummaryOperation summaryOperation) {
        super(summaryOperation, true, RunningFieldWithLevelSummary.runningFieldWithLevelArgs);
    }
    
    @Override
    public OperandField evaluate(final FormulaValueReference[] array, final FormulaEnvironment formulaEnvironment) throws FormulaFunctionCallException {
        final FieldDefinition fieldDefinition = (FieldDefinition)((OperandFieldReference)array[0]).getOperandField();
        final FieldDefinition fieldDefinition2 = (FieldDefinition)((OperandFieldReference)array[1]).getOperandField();
        // Only the summarized field is validated, at position 0; the condition field is passed on
        // unchecked.
        validateSummarizedField(operation, percent, fieldDefinition, 0);
        // The condition code is 0 because no option is given, null fills the second-field slot,
        // and true marks the summary as running.
        return createSummaryField(formulaEnvironment, operation, true, 0, fieldDefinition, null, fieldDefinition2, 0);
    }
    
    static {
        runningFieldWithLevelArgs = new FormulaFunctionArgumentDefinition[] { CommonArguments.anyField, SummaryFunctionBase.condFieldArgument };
    }
}
