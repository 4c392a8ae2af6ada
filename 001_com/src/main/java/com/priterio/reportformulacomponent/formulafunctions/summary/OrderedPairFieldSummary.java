/*
 * Builds the four-argument summary for two-field operations such as correlation, covariance and
 * weighted average, narrowed by a condition field and a condition string. evaluateField validates
 * both summarized fields, at positions 0 and 1. It then turns the string into an order value
 * against the condition field and passes all three fields to findPercentSummaryField with the flag
 * false.
 */
package com.priterio.reportformulacomponent.formulafunctions.summary;

import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.formulas.FormulaEnvironment;
import com.dranetor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.dranetor.reports.formulas.FormulaFunctionCallException;
import com.dranetor.reports.formulas.FormulaValueReference;
import com.dranetor.reports.formulas.OperandField;
import com.dranetor.reports.formulas.OperandFieldReference;
import com.dranetor.reports.formulas.functions.CommonArguments;
import com.priterio.reportformulacomponent.RFCFieldDefinition;
import com.priterio.sdk.enums.SummaryOperation;

class OrderedPairFieldSummary extends SummaryFunctionBase
{
    private static final FormulaFunctionArgumentDefinition[] arguments;
    
    public OrderedPairFieldSummary(final SummaryOperation summaryOperation) {
        super(summaryOperation, false, OrderedPairFieldSummary.arguments);
    }
    
    @Override
    public OperandField evaluateField(final FormulaValueReference[] array, final FormulaEnvironment formulaEnvironment) throws FormulaFunctionCallException {
        final RFCFieldDefinition rfcFieldDefinition = (RFCFieldDefinition)((OperandFieldReference)array[0]).getOperandField();
        final RFCFieldDefinition rfcFieldDefinition2 = (RFCFieldDefinition)((OperandFieldReference)array[1]).getOperandField();
        final RFCFieldDefinition rfcFieldDefinition3 = (RFCFieldDefinition)((OperandFieldReference)array[2]).getOperandField();
        final String string = ((StringValue)array[3].getFormulaValue()).getString();
        super.validateSummarizedField(super.summaryOperation, super.percentFlag, rfcFieldDefinition, 0);
        // The second summarized field gets the same check as the first, this time at position 1.
        super.validateSummarizedField(super.summaryOperation, super.percentFlag, rfcFieldDefinition2, 1);
        // The string sits in slot 3, so its position is 3, and it is matched against the condition
        // field from slot 2.
        final int order = super.groupingConditionValue(rfcFieldDefinition3, string, 3);
        // Unlike the one-field forms, the second-field slot carries a real field here instead of
        // null.
        return super.findPercentSummaryField(formulaEnvironment, super.summaryOperation, false, 0, rfcFieldDefinition, rfcFieldDefinition2, rfcFieldDefinition3, order);
    }
    
    static {
        // The two anyField slots come first for the paired fields, and the condition field and
        // condition text follow at slots 2 and 3.
        arguments = new FormulaFunctionArgumentDefinition[] { CommonArguments.anyField, CommonArguments.anyField, OrderedPairFieldSummary.condFieldArgument, OrderedPairFieldSummary.condArgument };
    }
}
