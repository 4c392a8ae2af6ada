/*
 * Builds a non-running summary of one field, grouped by a condition field and an option string.
 * evaluate validates the summarized field and parses the option against the condition field into a
 * condition code. It then passes the field, a null second field and that code to the base class's
 * createSummaryField.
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

class FieldWithKeySummary extends SummaryFunctionBase
{
    /**
     * Three arguments in order: the summarized field, the condition field and the option string.
     */
    private static final FormulaFunctionArgumentDefinition[] fieldWithKeyArgs;
    
    public FieldWithKeySummary(final SummaryOperation summaryOperation) {
        super(summaryOperation, false, FieldWithKeySummary.fieldWithKeyArgs);
    }
    
    @Override
    public OperandField evaluate(final FormulaValueReference[] array, final FormulaEnvironment formulaEnvironment) throws FormulaFunctionCallException {
        final FieldDefinition fieldDefinition = (FieldDefinition)((OperandFieldReference)array[0]).getOperandField();
        final FieldDefinition fieldDefinition2 = (FieldDefinition)((OperandFieldReference)array[1]).getOperandField();
        // The option string sits at index 2, and the cast expects a StringValue there.
        final String string = ((StringValue)array[2].getFormulaValue()).getString();
        validateSummarizedField(operation, percent, fieldDefinition, 0);
        // The condition field is not passed to validateSummarizedField; it goes only to
        // parseGroupingOption, together with the option and the option's position 2.
        final int conditionCode = parseGroupingOption(fieldDefinition2, string, 2);
        // null fills the second summarized-field slot that the pair forms use, and 0 fills the
        // unused numeric slot.
        return createSummaryField(formulaEnvironment, operation, false, 0, fieldDefinition, null, fieldDefinition2, conditionCode);
    }
    
    static {
        fieldWithKeyArgs = new FormulaFunctionArgumentDefinition[] { CommonArguments.anyField, SummaryFunctionBase.condFieldArgument, SummaryFunctionBase.condArgument };
    }
}
