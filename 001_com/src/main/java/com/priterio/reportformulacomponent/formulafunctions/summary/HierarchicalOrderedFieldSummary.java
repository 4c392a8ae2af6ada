/*
 * Builds the three-argument hierarchical summary from a summarized field, a condition field and a
 * condition string. evaluateField first validates the summarized field. It then uses
 * groupingConditionValue to turn the string into an order value against the condition field. Last,
 * it asks findPercentSummaryField for the matching summary field, with the flag set to true and
 * null in the second-field slot.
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

class HierarchicalOrderedFieldSummary extends SummaryFunctionBase
{
    private static final FormulaFunctionArgumentDefinition[] arguments;
    
    public HierarchicalOrderedFieldSummary(final SummaryOperation summaryOperation) {
        super(summaryOperation, true, HierarchicalOrderedFieldSummary.arguments);
    }
    
    @Override
    public OperandField evaluateField(final FormulaValueReference[] array, final FormulaEnvironment formulaEnvironment) throws FormulaFunctionCallException {
        // Each cast assumes the slot holds a field reference, as the arguments array declares; any
        // other reference type in that slot fails with ClassCastException before validation runs.
        final RFCFieldDefinition rfcFieldDefinition = (RFCFieldDefinition)((OperandFieldReference)array[0]).getOperandField();
        final RFCFieldDefinition rfcFieldDefinition2 = (RFCFieldDefinition)((OperandFieldReference)array[1]).getOperandField();
        final String string = ((StringValue)array[2].getFormulaValue()).getString();
        // The trailing int is the argument position being checked or parsed: 0 for the summarized
        // field here, and 2 for the condition string below.
        super.validateSummarizedField(super.summaryOperation, super.percentFlag, rfcFieldDefinition, 0);
        final int order = super.groupingConditionValue(rfcFieldDefinition2, string, 2);
        return super.findPercentSummaryField(formulaEnvironment, super.summaryOperation, true, 0, rfcFieldDefinition, null, rfcFieldDefinition2, order);
    }
    
    static {
        // The inherited condFieldArgument and condArgument are already set here, because the
        // superclass is initialized before this static block runs.
        arguments = new FormulaFunctionArgumentDefinition[] { CommonArguments.anyField, HierarchicalOrderedFieldSummary.condFieldArgument, HierarchicalOrderedFieldSummary.condArgument };
    }
}
