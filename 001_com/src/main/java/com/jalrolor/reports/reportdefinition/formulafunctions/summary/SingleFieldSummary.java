/*
 * Builds a non-running summary of a single field, such as a sum or a count. As a selective
 * definition it first rejects calls whose argument is a range or an array. evaluate then validates
 * the field and asks the report's formula client to create the summary field, with no number and
 * no second field.
 */
package com.jalrolor.reports.reportdefinition.formulafunctions.summary;

import com.jalrolor.reports.common.value.FormulaValueType;
import com.jalrolor.reports.formulas.FormulaEnvironment;
import com.jalrolor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.jalrolor.reports.formulas.FormulaFunctionCallException;
import com.jalrolor.reports.formulas.FormulaValueReference;
import com.jalrolor.reports.formulas.OperandField;
import com.jalrolor.reports.formulas.OperandFieldReference;
import com.jalrolor.reports.formulas.SelectiveFormulaFunctionDefinition;
import com.jalrolor.reports.formulas.functions.CommonArguments;
import com.jalrolor.reports.reportdefinition.FieldDefinition;
import com.jalrolor.reports.reportdefinition.ReportFormulaClient;
import com.jalrolor.reports.reportdefinition.SummaryOperation;

class SingleFieldSummary extends SummaryFunctionBase implements SelectiveFormulaFunctionDefinition
{
    /**
     * A single argument of any field type; accepts and evaluate both read it at index 0.
     */
    private static final FormulaFunctionArgumentDefinition[] singleFieldArgs = { CommonArguments.anyField };
    
    public SingleFieldSummary(final SummaryOperation summaryOperation) {
        super(summaryOperation, false, SingleFieldSummary.singleFieldArgs);
    }
    
    // Only plain fields qualify; ranges and arrays are left to other functions.
    @Override
    public boolean accepts(final FormulaValueReference[] array) {
        // Only the first argument is inspected, so at least one argument must be present; an empty
        // array raises ArrayIndexOutOfBoundsException.
        final FormulaValueType formulaValueType = array[0].getFormulaValueType();
        return !formulaValueType.isRange() && !formulaValueType.isArray();
    }
    
    @Override
    public OperandField evaluate(final FormulaValueReference[] array, final FormulaEnvironment formulaEnvironment) throws FormulaFunctionCallException {
        final ReportFormulaClient reportFormulaClient = (ReportFormulaClient)formulaEnvironment.getFormulaClient();
        // The cast to OperandFieldReference expects a field reference; this matches accepts
        // letting only non-range, non-array values through.
        final FieldDefinition fieldDefinition = (FieldDefinition)((OperandFieldReference)array[0]).getOperandField();
        validateSummarizedField(operation, percent, fieldDefinition, 0);
        // 0 and null fill the numeric and second-field slots, which the numbered and pair forms
        // use.
        return reportFormulaClient.createSummaryField(operation, 0, fieldDefinition, null);
    }
}
