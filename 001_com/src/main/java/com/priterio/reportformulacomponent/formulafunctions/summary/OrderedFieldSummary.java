/*
 * Builds the three-argument non-hierarchical summary from a summarized field, a condition field
 * and a condition string. evaluateField validates the summarized field and derives an order value
 * from the string against the condition field. It then resolves the summary through
 * findPercentSummaryField with the flag false and null in the second-field slot.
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

class OrderedFieldSummary extends SummaryFunctionBase
{
    private static final FormulaFunctionArgumentDefinition[] arguments;
    
    public OrderedFieldSummary(final SummaryOperation summaryOperation) {
        super(summaryOperation, false, OrderedFieldSummary.arguments);
    }
    
    @Override
    public OperandField evaluateField(final FormulaValueReference[] array, final FormulaEnvironment formulaEnvironment) throws FormulaFunctionCallException {
        final RFCFieldDefinition rfcFieldDefinition = (RFCFieldDefinition)((OperandFieldReference)array[0]).getOperandField();
        final RFCFieldDefinition rfcFieldDefinition2 = (RFCFieldDefinition)((OperandFieldReference)array[1]).getOperandField();
        final String string = ((StringValue)array[2].getFormulaValue()).getString();
        super.validateSummarizedField(super.summaryOperation, super.percentFlag, rfcFieldDefinition, 0);
        // The condition string is parsed against the field from slot 1, and 2 is the string's own
        // argument position.
        final int order = super.groupingConditionValue(rfcFieldDefinition2, string, 2);
        // This is the same call as in HierarchicalOrderedFieldSummary apart from the false flag;
        // the number slot stays 0, whereas RankedFieldSummary fills it with its argument.
        return super.findPercentSummaryField(formulaEnvironment, super.summaryOperation, false, 0, rfcFieldDefinition, null, rfcFieldDefinition2, order);
    }
    
    static {
        // This slot order must stay in step with the indexes 0, 1 and 2 read in evaluateField and
        // with the positions passed to the validators.
        arguments = new FormulaFunctionArgumentDefinition[] { CommonArguments.anyField, OrderedFieldSummary.condFieldArgument, OrderedFieldSummary.condArgument };
    }
}
