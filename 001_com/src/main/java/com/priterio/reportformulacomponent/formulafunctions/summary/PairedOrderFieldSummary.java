/*
 * Builds the non-hierarchical two-argument summary, where a summarized field is grouped by a
 * condition field and no condition string is given. evaluateField validates the summarized field.
 * It then resolves the summary through findPercentSummaryField with the flag false, no second
 * field, a number of 0 and an order of 0.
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

class PairedOrderFieldSummary extends SummaryFunctionBase
{
    private static final FormulaFunctionArgumentDefinition[] arguments;
    
    public PairedOrderFieldSummary(final SummaryOperation summaryOperation) {
        super(summaryOperation, false, PairedOrderFieldSummary.arguments);
    }
    
    @Override
    public OperandField evaluateField(final FormulaValueReference[] array, final FormulaEnvironment formulaEnvironment) throws FormulaFunctionCallException {
        final RFCFieldDefinition rfcFieldDefinition = (RFCFieldDefinition)((OperandFieldReference)array[0]).getOperandField();
        final RFCFieldDefinition rfcFieldDefinition2 = (RFCFieldDefinition)((OperandFieldReference)array[1]).getOperandField();
        super.validateSummarizedField(super.summaryOperation, super.percentFlag, rfcFieldDefinition, 0);
        // The order is 0 because no condition string is supplied to convert;
        // HierarchicalPairedFieldSummary makes the same call with true.
        return super.findPercentSummaryField(formulaEnvironment, super.summaryOperation, false, 0, rfcFieldDefinition, null, rfcFieldDefinition2, 0);
    }
    
    static {
        // Slot 1 holds the condition field, which goes to the lookup as the grouping argument
        // rather than through validateSummarizedField.
        arguments = new FormulaFunctionArgumentDefinition[] { CommonArguments.anyField, PairedOrderFieldSummary.condFieldArgument };
    }
}
