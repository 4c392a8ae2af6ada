/*
 * Reads a summarized field and a condition field and creates the summary field with group 0. True
 * is passed both to the base constructor and as the third argument of createSummaryField.
 * FieldPairNumberSummaryFunction passes false in both places but otherwise evaluates the same way.
 */
package com.jalrolor.reports.reportdefinition.formulafunctions.summary;

import com.jalrolor.reports.formulas.FormulaEnvironment;
import com.jalrolor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.jalrolor.reports.formulas.FormulaFunctionCallException;
import com.jalrolor.reports.formulas.FormulaValueReference;
import com.jalrolor.reports.formulas.OperandField;
import com.jalrolor.reports.formulas.OperandFieldReference;
import com.jalrolor.reports.formulas.functions.CommonArguments;
import com.jalrolor.reports.reportdefinition.FieldDefinition;
import com.jalrolor.reports.reportdefinition.SummaryOperation;

class RunningFieldPairSummaryFunction extends SummaryFunctionBase
{
    /**
     * Same layout as the non-running pair: the summarized field is at index 0 and the condition
     * field at index 1.
     */
    private static final FormulaFunctionArgumentDefinition[] runningFieldPairArgs =
    {
        CommonArguments.anyField,
        condFieldArgument
    };

    public RunningFieldPairSummaryFunction(SummaryOperation operation)
    {
        super(operation, true, runningFieldPairArgs);
    }


    public OperandField evaluate(FormulaValueReference[] args, FormulaEnvironment environment) throws FormulaFunctionCallException
    {
        FieldDefinition summarizedField = (FieldDefinition)((OperandFieldReference)args[0]).getOperandField();
        FieldDefinition fieldForCondition = (FieldDefinition)((OperandFieldReference)args[1]).getOperandField();
        validateSummarizedField(operation, percent, summarizedField, 0);
        // The group is 0 because this variant has no condition string to parse.
        return createSummaryField(environment, operation, true, 0, summarizedField, null, fieldForCondition, 0);
    }
}
