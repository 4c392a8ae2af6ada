/*
 * Builds a non-running summary of one field grouped on a condition field, with no option string.
 * evaluate validates the summarized field and calls the base class's createSummaryField. The
 * condition code is fixed at 0 because there is no option to parse.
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

class FieldWithLevelSummary extends SummaryFunctionBase
{
    /**
     * Two arguments in order: the summarized field and the condition field.
     */
    private static final FormulaFunctionArgumentDefinition[] fieldWithLevelArgs;
    
    public FieldWithLevelSummary(final SummaryOperation summaryOperation) {
        super(summaryOperation, false, FieldWithLevelSummary.fieldWithLevelArgs);
    }
    
    @Override
    public OperandField evaluate(final FormulaValueReference[] array, final FormulaEnvironment formulaEnvironment) throws FormulaFunctionCallException {
        final FieldDefinition fieldDefinition = (FieldDefinition)((OperandFieldReference)array[0]).getOperandField();
        final FieldDefinition fieldDefinition2 = (FieldDefinition)((OperandFieldReference)array[1]).getOperandField();
        // Only the summarized field is validated; the condition field goes straight to
        // createSummaryField.
        validateSummarizedField(operation, percent, fieldDefinition, 0);
        // Unlike FieldWithKeySummary, the condition code is the constant 0 rather than a parsed
        // value, and null fills the unused second-field slot.
        return createSummaryField(formulaEnvironment, operation, false, 0, fieldDefinition, null, fieldDefinition2, 0);
    }
    
    static {
        fieldWithLevelArgs = new FormulaFunctionArgumentDefinition[] { CommonArguments.anyField, SummaryFunctionBase.condFieldArgument };
    }
}
