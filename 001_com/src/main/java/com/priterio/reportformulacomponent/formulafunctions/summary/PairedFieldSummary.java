/*
 * Builds the two-field summary without a condition; the factory uses it for correlation,
 * covariance and weighted average. evaluateField validates each field at its own position. It then
 * calls the formula client's getSummaryField directly, with 0 in the number slot, and skips
 * findPercentSummaryField.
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
import com.priterio.reportformulacomponent.RFCFormulaClient;
import com.priterio.sdk.enums.SummaryOperation;

class PairedFieldSummary extends SummaryFunctionBase
{
    private static final FormulaFunctionArgumentDefinition[] arguments;
    
    public PairedFieldSummary(final SummaryOperation summaryOperation) {
        super(summaryOperation, false, PairedFieldSummary.arguments);
    }
    
    @Override
    public OperandField evaluateField(final FormulaValueReference[] array, final FormulaEnvironment formulaEnvironment) throws FormulaFunctionCallException {
        // The client cast runs before the argument casts, so an environment whose client is not an
        // RFCFormulaClient fails first.
        final RFCFormulaClient rfcFormulaClient = (RFCFormulaClient)formulaEnvironment.getFormulaClient();
        final RFCFieldDefinition rfcFieldDefinition = (RFCFieldDefinition)((OperandFieldReference)array[0]).getOperandField();
        final RFCFieldDefinition rfcFieldDefinition2 = (RFCFieldDefinition)((OperandFieldReference)array[1]).getOperandField();
        super.validateSummarizedField(super.summaryOperation, super.percentFlag, rfcFieldDefinition, 0);
        // The second field goes through the same check as the first, at position 1, before the
        // client is asked for anything.
        super.validateSummarizedField(super.summaryOperation, super.percentFlag, rfcFieldDefinition2, 1);
        // The only difference from the call in SingleFieldSummary is that the second field takes
        // the place of null.
        return rfcFormulaClient.getSummaryField(super.summaryOperation, 0, rfcFieldDefinition, rfcFieldDefinition2);
    }
    
    static {
        arguments = new FormulaFunctionArgumentDefinition[] { CommonArguments.anyField, CommonArguments.anyField };
    }
}
