/*
 * Summarizes two fields under a condition field and a condition string. Both summarized fields are
 * validated at positions 0 and 1. The string is then parsed against the condition field into a
 * group. Everything goes to the base createSummaryField with the running flag false and count 0.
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

class ThreeFieldStringSummaryFunction extends SummaryFunctionBase
{
    /**
     * Because there are two anyField entries first, the condition field is at index 2 and the
     * string at index 3. That is one position later than in FieldStringSummaryFunction.
     */
    private static final FormulaFunctionArgumentDefinition[] threeFieldStringArgs =
    {
        CommonArguments.anyField,
        CommonArguments.anyField,
        condFieldArgument,
        condArgument
    };


    public ThreeFieldStringSummaryFunction(SummaryOperation operation)
    {
        super(operation, false, threeFieldStringArgs);
    }



    public OperandField evaluate(FormulaValueReference[] args, FormulaEnvironment environment) throws FormulaFunctionCallException
    {
        FieldDefinition summarizedField1 = (FieldDefinition)((OperandFieldReference)args[0]).getOperandField();
        FieldDefinition summarizedField2 = (FieldDefinition)((OperandFieldReference)args[1]).getOperandField();
        FieldDefinition fieldForCondition = (FieldDefinition)((OperandFieldReference)args[2]).getOperandField();
        String condition = ((StringValue)args[3].getFormulaValue()).getString();
        // Validation follows argument order. The condition field is not validated as a summarized
        // field.
        validateSummarizedField(operation, percent, summarizedField1, 0);
        validateSummarizedField(operation, percent, summarizedField2, 1);
        // 3 is the position of the condition string in args.
        int group = parseGroupingOption(fieldForCondition, condition, 3);
        // Unlike the single-field variants, both summarized-field slots are filled here.
        return createSummaryField(environment, operation, false, 0, summarizedField1, summarizedField2, fieldForCondition, group);
    }
}
