/*
 * Creates a conditional summary field from a summarized field, a condition field and a condition
 * string. The summarized field is validated first. The string is then parsed against the condition
 * field into an integer group. That group goes to the base class's createSummaryField with the
 * running flag set to false.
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

class FieldStringSummaryFunction extends SummaryFunctionBase
{
    private static final FormulaFunctionArgumentDefinition[] fieldStringArgs =
    {
        CommonArguments.anyField,
        condFieldArgument,
        condArgument
    };

    public FieldStringSummaryFunction(SummaryOperation operation)
    {
        super(operation, false, fieldStringArgs);
    }


    public OperandField evaluate(FormulaValueReference[] args, FormulaEnvironment environment) throws FormulaFunctionCallException
    {
        FieldDefinition summarizedField = (FieldDefinition)((OperandFieldReference)args[0]).getOperandField();
        FieldDefinition fieldForCondition = (FieldDefinition)((OperandFieldReference)args[1]).getOperandField();
        // The condition text comes from the third argument, whose formula value is cast to
        // StringValue.
        String condition = ((StringValue)args[2].getFormulaValue()).getString();
        validateSummarizedField(operation, percent, summarizedField, 0);
        // 2 is the position of the condition string in args, the same convention as the indexes
        // given to validateSummarizedField. The condition field is only used for parsing here; it
        // is not validated as a summarized field.
        int group = parseGroupingOption(fieldForCondition, condition, 2);
        // null stands for the absent second summarized field, and 0 is the count.
        return createSummaryField(environment, operation, false, 0, summarizedField, null, fieldForCondition, group);
    }
}
