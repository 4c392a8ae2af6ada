/*
 * Builds a percentage summary whose inner grouping condition has a condition string while the
 * outer condition field has none. evaluate checks the summarized field, converts only the inner
 * string, and asks the report client for the percentage summary.
 */
package com.dranetor.reports.reportdefinition.formulafunctions.fieldsummary;

import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.formulas.FormulaEnvironment;
import com.dranetor.reports.formulas.OperandFieldReference;
import com.dranetor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.dranetor.reports.formulas.FormulaFunctionCallException;
import com.dranetor.reports.formulas.FormulaValueReference;
import com.dranetor.reports.formulas.OperandField;
import com.dranetor.reports.formulas.functions.CommonArguments;
import com.dranetor.reports.reportdefinition.Comparator2;
import com.dranetor.reports.reportdefinition.FieldDefinition2;
import com.dranetor.reports.reportdefinition.ReportFormulaClient;

class InnerConditionFunction extends BaseFieldFunction
{

    /**
     * There is no outer condition string, so evaluate reads parms 0 to 3 in exactly this order.
     */
    private static final FormulaFunctionArgumentDefinition arguments[] =
    {
        CommonArguments.fieldArgument, innerCondFieldArg, innerCondArg, outerCondFieldArg
    };


    public InnerConditionFunction(Comparator2 summary)
    {
        super(summary, true, arguments);
    }

    public OperandField evaluate(FormulaValueReference parms[], FormulaEnvironment env) throws FormulaFunctionCallException
    {
        ReportFormulaClient client = (ReportFormulaClient)env.getFormulaClient();
        FieldDefinition2 field = (FieldDefinition2)((OperandFieldReference) parms[0]).getOperandField();
        FieldDefinition2 innerConditionField = (FieldDefinition2)((OperandFieldReference) parms[1]).getOperandField();
        String innerCondition = ((StringValue)(parms[2]).getFormulaValue()).getString();
        FieldDefinition2 outerConditionField = (FieldDefinition2)((OperandFieldReference) parms[3]).getOperandField();
        checkFieldArgument(summary, percent, field, 0);
        int c = toGroupingCondition(innerConditionField, innerCondition, 2);
        // The outer condition code is 0 because no outer string is read to convert; the outer
        // condition field itself is not checked here.
        return client.createPercentageSummary(summary, field, innerConditionField, c, outerConditionField, 0);
    }
}
