/*
 * Builds the four-argument hierarchical summary of one field, using an inner condition field, an
 * outer condition field and an outer condition string. evaluateField validates the summarized
 * field and derives an order value from the string against the outer field. It then resolves the
 * result through findSummaryField rather than the percent lookup that the two- and three-argument
 * hierarchical forms use.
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

class HierarchicalOrderedPairFieldSummary extends SummaryFunctionBase
{
    private static final FormulaFunctionArgumentDefinition[] arguments;
    
    public HierarchicalOrderedPairFieldSummary(final SummaryOperation summaryOperation) {
        super(summaryOperation, true, HierarchicalOrderedPairFieldSummary.arguments);
    }
    
    @Override
    public OperandField evaluateField(final FormulaValueReference[] array, final FormulaEnvironment formulaEnvironment) throws FormulaFunctionCallException {
        // The casts rely on slots 0 to 2 holding field references, in the order the arguments
        // array declares them; another reference type fails with ClassCastException.
        final RFCFieldDefinition rfcFieldDefinition = (RFCFieldDefinition)((OperandFieldReference)array[0]).getOperandField();
        final RFCFieldDefinition rfcFieldDefinition2 = (RFCFieldDefinition)((OperandFieldReference)array[1]).getOperandField();
        final RFCFieldDefinition rfcFieldDefinition3 = (RFCFieldDefinition)((OperandFieldReference)array[2]).getOperandField();
        final String string = ((StringValue)array[3].getFormulaValue()).getString();
        super.validateSummarizedField(super.summaryOperation, super.percentFlag, rfcFieldDefinition, 0);
        // The string from slot 3 is matched against the outer condition field taken from slot 2,
        // and 3 is passed as the string's own argument position.
        final int order = super.groupingConditionValue(rfcFieldDefinition3, string, 3);
        // Uses findSummaryField, which takes no percentage flag. The
        // hierarchy field sits in the second-field slot, followed by 0 and then the order.
        return super.findSummaryField(formulaEnvironment, super.summaryOperation, rfcFieldDefinition, rfcFieldDefinition2, 0, rfcFieldDefinition3, order);
    }
    
    static {
        // This slot order must match the indexes read in evaluateField: summarized field, inner
        // condition field, outer condition field, then the outer condition text.
        arguments = new FormulaFunctionArgumentDefinition[] { CommonArguments.anyField, HierarchicalOrderedPairFieldSummary.innerCondFieldArgument, HierarchicalOrderedPairFieldSummary.outerCondFieldArgument, HierarchicalOrderedPairFieldSummary.outerCondArgument };
    }
}
