/*
 * Builds the two-argument hierarchical summary, where a summarized field is grouped by a condition
 * field and no condition string is given. evaluateField validates the summarized field. It then
 * resolves the summary through findPercentSummaryField with the flag true, no second field, a
 * number of 0 and an order of 0, because there is no string to derive an order from.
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

class HierarchicalPairedFieldSummary extends SummaryFunctionBase
{
    private static final FormulaFunctionArgumentDefinition[] arguments;
    
    public HierarchicalPairedFieldSummary(final SummaryOperation summaryOperation) {
        super(summaryOperation, true, HierarchicalPairedFieldSummary.arguments);
    }
    
    @Override
    public OperandField evaluateField(final FormulaValueReference[] array, final FormulaEnvironment formulaEnvironment) throws FormulaFunctionCallException {
        final RFCFieldDefinition rfcFieldDefinition = (RFCFieldDefinition)((OperandFieldReference)array[0]).getOperandField();
        final RFCFieldDefinition rfcFieldDefinition2 = (RFCFieldDefinition)((OperandFieldReference)array[1]).getOperandField();
        super.validateSummarizedField(super.summaryOperation, super.percentFlag, rfcFieldDefinition, 0);
        // This matches the call in PairedOrderFieldSummary, except for the true flag here and in
        // the constructor; that class passes false in both places.
        return super.findPercentSummaryField(formulaEnvironment, super.summaryOperation, true, 0, rfcFieldDefinition, null, rfcFieldDefinition2, 0);
    }
    
    static {
        // There are only two slots, so evaluateField reads array[0] and array[1] and nothing
        // further.
        arguments = new FormulaFunctionArgumentDefinition[] { CommonArguments.anyField, HierarchicalPairedFieldSummary.condFieldArgument };
    }
}
