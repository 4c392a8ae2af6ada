/*
 * Builds the summary that takes a number and then a field; the factory uses it for percentile,
 * nthLargest, nthSmallest and nthMostFrequent. The constructor chooses the percent argument layout
 * for percentile and the number layout for every other operation. evaluateField validates the
 * number, then the field, and passes the number's int value to the formula client's
 * getSummaryField.
 */
package com.priterio.reportformulacomponent.formulafunctions.summary;

import com.dranetor.reports.common.value.NumberValue;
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

class NumberedFieldSummary extends SummaryFunctionBase
{
    /**
     * Both layouts put the number first and the field second, so evaluateField reads the same
     * slots whichever array the constructor picked.
     */
    private static final FormulaFunctionArgumentDefinition[] numberArguments;
    private static final FormulaFunctionArgumentDefinition[] percentileArguments;
    
    public NumberedFieldSummary(final SummaryOperation summaryOperation) {
        // For example, percentile gets percentileArguments, while nthLargest or nthSmallest gets
        // numberArguments.
        super(summaryOperation, false, (summaryOperation == SummaryOperation.percentile) ? NumberedFieldSummary.percentileArguments : NumberedFieldSummary.numberArguments);
    }
    
    @Override
    public OperandField evaluateField(final FormulaValueReference[] array, final FormulaEnvironment formulaEnvironment) throws FormulaFunctionCallException {
        // The environment's client is cast to RFCFormulaClient before any argument is read, so an
        // environment with another client type fails here first.
        final RFCFormulaClient rfcFormulaClient = (RFCFormulaClient)formulaEnvironment.getFormulaClient();
        final NumberValue numberValue = (NumberValue)array[0].getFormulaValue();
        final RFCFieldDefinition rfcFieldDefinition = (RFCFieldDefinition)((OperandFieldReference)array[1]).getOperandField();
        // The number is checked at position 0 before the field at position 1, which matches the
        // slot order of both layouts.
        super.validateNumberArgument(super.summaryOperation, numberValue, 0);
        super.validateSummarizedField(super.summaryOperation, super.percentFlag, rfcFieldDefinition, 1);
        // Null means no second field. The summary comes straight from the client rather than from
        // findPercentSummaryField.
        return rfcFormulaClient.getSummaryField(super.summaryOperation, numberValue.getInt(), rfcFieldDefinition, null);
    }
    
    static {
        numberArguments = new FormulaFunctionArgumentDefinition[] { NumberedFieldSummary.numberArgument, CommonArguments.anyField };
        percentileArguments = new FormulaFunctionArgumentDefinition[] { NumberedFieldSummary.percentArgument, CommonArguments.anyField };
    }
}
