/*
 * Takes a number, a summarized field and a condition field. The constructor picks pArgument or
 * nArgument as the first entry by operation, the same way TopNFormulaFunction does. evaluate
 * validates the number and then the field. It creates the summary through the base class with
 * running flag false, the number as the count and group 0.
 */
package com.jalrolor.reports.reportdefinition.formulafunctions.summary;

import com.jalrolor.reports.common.value.NumberValue;
import com.jalrolor.reports.formulas.FormulaEnvironment;
import com.jalrolor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.jalrolor.reports.formulas.FormulaFunctionCallException;
import com.jalrolor.reports.formulas.FormulaValueReference;
import com.jalrolor.reports.formulas.OperandField;
import com.jalrolor.reports.formulas.OperandFieldReference;
import com.jalrolor.reports.formulas.functions.CommonArguments;
import com.jalrolor.reports.reportdefinition.FieldDefinition;
import com.jalrolor.reports.reportdefinition.SummaryOperation;

class TopNSummaryFunction extends SummaryFunctionBase
{
    /**
     * The third entry, condFieldArgument, makes args[2] the condition field. In
     * TopNFormulaFunction the list stops after the field.
     */
    private static final FormulaFunctionArgumentDefinition[] numericArgs =
    {
        TopNSummaryFunction.nArgument,
        CommonArguments.anyField,
        condFieldArgument
    };
    private static final FormulaFunctionArgumentDefinition[] quantileArgs =
    {
        TopNSummaryFunction.pArgument,
        CommonArguments.anyField,
        condFieldArgument
    };


    public TopNSummaryFunction(SummaryOperation operation)
    {
        super(operation, false, operation == SummaryOperation.pthPercentile ? quantileArgs : numericArgs);
    }



    public OperandField evaluate(FormulaValueReference[] args, FormulaEnvironment environment) throws FormulaFunctionCallException
    {
        NumberValue n = (NumberValue)args[0].getFormulaValue();
        FieldDefinition field = (FieldDefinition)((OperandFieldReference)args[1]).getOperandField();
        // Like the condition fields elsewhere, this one is passed through without validation.
        FieldDefinition condField = (FieldDefinition)((OperandFieldReference)args[2]).getOperandField();
        validateCount(operation, n, 0);
        validateSummarizedField(operation, percent, field, 1);
        // The group is 0 because there is no condition string to parse, and null fills the second
        // summarized-field slot.
        return createSummaryField(environment, operation, false, n.getInt(), field, null, condField, 0);
    }
}
