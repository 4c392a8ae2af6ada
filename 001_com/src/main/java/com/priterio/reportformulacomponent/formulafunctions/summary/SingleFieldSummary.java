/*
 * Builds the plain one-field summary, such as a sum or a count over a single field. It implements
 * the selective interface, so selects can turn down calls whose first argument is a range or an
 * array. evaluateField validates the field and asks the formula client's getSummaryField for the
 * result, with 0 in the number slot and null as the second field.
 */
package com.priterio.reportformulacomponent.formulafunctions.summary;

import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.formulas.FormulaEnvironment;
import com.dranetor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.dranetor.reports.formulas.FormulaFunctionCallException;
import com.dranetor.reports.formulas.FormulaValueReference;
import com.dranetor.reports.formulas.OperandField;
import com.dranetor.reports.formulas.OperandFieldReference;
import com.dranetor.reports.formulas.SelectiveFormulaFunctionDefinition;
import com.dranetor.reports.formulas.functions.CommonArguments;
import com.priterio.reportformulacomponent.RFCFieldDefinition;
import com.priterio.reportformulacomponent.RFCFormulaClient;
import com.priterio.sdk.enums.SummaryOperation;

class SingleFieldSummary extends SummaryFunctionBase implements SelectiveFormulaFunctionDefinition
{
    private static final FormulaFunctionArgumentDefinition[] arguments;
    
    public SingleFieldSummary(final SummaryOperation summaryOperation) {
        super(summaryOperation, false, SingleFieldSummary.arguments);
    }
    
    @Override
    public boolean selects(final FormulaValueReference[] array) {
        // Only the type of array[0] is inspected; the value itself and any other slot are ignored.
        final FormulaValueType formulaValueType = array[0].getFormulaValueType();
        // Either check alone decides the result: a range type, or an array type, is enough to
        // return false.
        return !formulaValueType.isRange() && !formulaValueType.isArray();
    }
    
    @Override
    public OperandField evaluateField(final FormulaValueReference[] array, final FormulaEnvironment formulaEnvironment) throws FormulaFunctionCallException {
        // The client is cast before the field, so an environment with a different client type
        // fails before the argument is read.
        final RFCFormulaClient rfcFormulaClient = (RFCFormulaClient)formulaEnvironment.getFormulaClient();
        final RFCFieldDefinition rfcFieldDefinition = (RFCFieldDefinition)((OperandFieldReference)array[0]).getOperandField();
        super.validateSummarizedField(super.summaryOperation, super.percentFlag, rfcFieldDefinition, 0);
        // The number slot is 0 and the second field is null, because this form summarizes a single
        // field and takes no ranking number.
        return rfcFormulaClient.getSummaryField(super.summaryOperation, 0, rfcFieldDefinition, null);
    }
    
    static {
        arguments = new FormulaFunctionArgumentDefinition[] { CommonArguments.anyField };
    }
}
