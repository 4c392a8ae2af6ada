/*
 * Builds a percentage summary in which both the inner and the outer grouping condition come with a
 * condition string. evaluate reads the summarized field, the two condition fields and their
 * strings. It checks the field, converts each string into a condition code, then asks the report
 * client for the percentage summary.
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

class BothConditionFunction extends BaseFieldFunction
{

    /**
     * Order matters: evaluate reads parms by index in this order, and the positions 0, 2 and 4
     * passed to the checks refer to it.
     */
    private static final FormulaFunctionArgumentDefinition arguments[] =
    {
        CommonArguments.fieldArgument, innerCondFieldArg, innerCondArg, outerCondFieldArg, outerCondArg
    };


    public BothConditionFunction(Comparator2 summary)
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
        String outerCondition = ((StringValue)(parms[4]).getFormulaValue()).getString();
        // The field is checked first, so a bad field is reported before a bad condition string.
        // The inner string is converted before the outer one.
        checkFieldArgument(summary, percent, field, 0);
        int a = toGroupingCondition(innerConditionField, innerCondition, 2);
        int b = toGroupingCondition(outerConditionField, outerCondition, 4);
        return client.createPercentageSummary(summary, field, innerConditionField, a, outerConditionField, b);
    }
}
