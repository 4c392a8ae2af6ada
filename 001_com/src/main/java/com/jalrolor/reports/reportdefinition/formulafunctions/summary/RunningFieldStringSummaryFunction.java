/*
 * Takes the same three arguments as FieldStringSummaryFunction and evaluates them the same way: a
 * summarized field, a condition field and a condition string. The difference is that true is
 * passed to the base constructor and to createSummaryField. The summarized field is validated
 * before the condition string is parsed into a group.
 */
package com.jalrolor.reports.reportdefinition.formulafunctions.summary;

import com.jalrolor.reports.common.value.StringValue;
import com.jalrolor.reports.formulas.FormulaEnvironment;
import com.jalrolor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.jalrolor.reports.formulas.FormulaFunctionCallException;
import com.jalrolor.reports.formulas.FormulaValueReference;
import com.jalrolor.reports.formulas.OperandField;
import com.jalrolor.reports.formulas.OperandFieldReference;
import com.jalrolor.reports.formulas.functions.CommonArguments;
import com.jalrolor.reports.reportdefinition.FieldDefinition;
import com.jalrolor.reports.reportdefinition.SummaryOperation;

class RunningFieldStringSummaryFunction extends SummaryFunctionBase
{
    private static final FormulaFunctionArgumentDefinition[] runningFieldStringArgs =
    {
        CommonArguments.anyField,
        condFieldArgument,
        condArgument
    };

    public RunningFieldStringSummaryFunction(SummaryOperation operation)
    {
        super(operation, true, runningFieldStringArgs);
    }


    public OperandField evaluate(FormulaValueReference[] args, FormulaEnvironment environment) throws FormulaFunctionCallException
    {
        FieldDefinition summarizedField = (FieldDefinition)((OperandFieldReference)args[0]).getOperandField();
        FieldDefinition fieldForCondition = (FieldDefinition)((OperandFieldReference)args[1]).getOperandField();
        // The condition text comes from args[2], the slot defined by condArgument, cast to
        // StringValue.
        String condition = ((StringValue)args[2].getFormulaValue()).getString();
        validateSummarizedField(operation, percent, summarizedField, 0);
        // 2 is the argument position of the condition string being parsed.
        int group = parseGroupingOption(fieldForCondition, condition, 2);
        // null stands for the absent second summarized field, and 0 is the count.
        return createSummaryField(environment, operation, true, 0, summarizedField, null, fieldForCondition, group);
    }
}
