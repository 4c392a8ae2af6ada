/*
 * Builds the three-argument summary that takes a number, a summarized field and a condition field;
 * the factory uses it for percentile and the three nth operations. The constructor chooses the
 * percent layout for percentile and the number layout otherwise. evaluateField validates the
 * number and the field, then passes the number's int value to findPercentSummaryField together
 * with the condition field and an order of 0.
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
import com.priterio.sdk.enums.SummaryOperation;

class RankedFieldSummary extends SummaryFunctionBase
{
    private static final FormulaFunctionArgumentDefinition[] numberArguments;
    private static final FormulaFunctionArgumentDefinition[] percentileArguments;
    
    public RankedFieldSummary(final SummaryOperation summaryOperation) {
        // Percentile is the only operation that gets percentileArguments; nthLargest, nthSmallest
        // and nthMostFrequent get numberArguments.
        super(summaryOperation, false, (summaryOperation == SummaryOperation.percentile) ? RankedFieldSummary.percentileArguments : RankedFieldSummary.numberArguments);
    }
    
    @Override
    public OperandField evaluateField(final FormulaValueReference[] array, final FormulaEnvironment formulaEnvironment) throws FormulaFunctionCallException {
        final NumberValue numberValue = (NumberValue)array[0].getFormulaValue();
        final RFCFieldDefinition rfcFieldDefinition = (RFCFieldDefinition)((OperandFieldReference)array[1]).getOperandField();
        final RFCFieldDefinition rfcFieldDefinition2 = (RFCFieldDefinition)((OperandFieldReference)array[2]).getOperandField();
        // The number is checked at position 0 and the field at position 1; the condition field in
        // slot 2 is not validated here and goes straight to the lookup.
        super.validateNumberArgument(super.summaryOperation, numberValue, 0);
        super.validateSummarizedField(super.summaryOperation, super.percentFlag, rfcFieldDefinition, 1);
        // The number slot gets the argument's int value here, while the ordered and paired forms
        // pass 0; for example, nthLargest with 3 sends 3 into that slot.
        return super.findPercentSummaryField(formulaEnvironment, super.summaryOperation, false, numberValue.getInt(), rfcFieldDefinition, null, rfcFieldDefinition2, 0);
    }
    
    static {
        numberArguments = new FormulaFunctionArgumentDefinition[] { RankedFieldSummary.numberArgument, CommonArguments.anyField, RankedFieldSummary.condFieldArgument };
        percentileArguments = new FormulaFunctionArgumentDefinition[] { RankedFieldSummary.percentArgument, CommonArguments.anyField, RankedFieldSummary.condFieldArgument };
    }
}
