/*
 * Takes an inner condition field, an outer condition field and a condition string. Only the
 * summarized field is validated. The string is parsed against the outer field, not the inner one.
 * The result goes to a different createSummaryField overload from the other classes use: 0 is
 * passed after the inner field and the parsed group after the outer field. The base constructor
 * still receives true.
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

class RunningThreeFieldStringSummaryFunction extends SummaryFunctionBase
{
    /**
     * evaluate depends on these four positions: the inner field is at index 1, the outer field at
     * index 2 and the condition string at index 3.
     */
    private static final FormulaFunctionArgumentDefinition[] runningThreeFieldStringArgs =
    {
        CommonArguments.anyField,
        innerCondFieldArgument,
        outerCondFieldArgument,
        outerCondArgument
    };

    public RunningThreeFieldStringSummaryFunction(SummaryOperation operation)
    {
        super(operation, true, runningThreeFieldStringArgs);
    }


    public OperandField evaluate(FormulaValueReference[] args, FormulaEnvironment environment) throws FormulaFunctionCallException
    {
        FieldDefinition summarizedField = (FieldDefinition)((OperandFieldReference)args[0]).getOperandField();
        FieldDefinition innerCondFieldForRS = (FieldDefinition)((OperandFieldReference)args[1]).getOperandField();
        FieldDefinition outerCondFieldForRS = (FieldDefinition)((OperandFieldReference)args[2]).getOperandField();
        String condition = ((StringValue)args[3].getFormulaValue()).getString();
        validateSummarizedField(operation, percent, summarizedField, 0);
        // 3 is the position of the condition string. Grouping is derived from the outer condition
        // field only.
        int group = parseGroupingOption(outerCondFieldForRS, condition, 3);
        // Unlike the other classes, this call takes no boolean flag, no count and no second
        // summarized field.
        return createSummaryField(environment, operation, summarizedField, innerCondFieldForRS, 0, outerCondFieldForRS, group);
    }
}
