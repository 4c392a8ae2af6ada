/*
 * Builds a plain, non-percentage summary that takes a number argument, such as NthLargest or
 * PthPercentile, over a field with one grouping condition. evaluate checks the number, then the
 * field, then the condition string. It then passes the number as an int to the report client.
 */
package com.dranetor.reports.reportdefinition.formulafunctions.fieldsummary;

import com.dranetor.reports.common.value.NumberValue;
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

class NumberConditionFunction extends BaseFieldFunction
{

    private static final FormulaFunctionArgumentDefinition nArgs[] =
    {
        nArg, CommonArguments.fieldArgument, condFieldArg, condArg
    };
    private static final FormulaFunctionArgumentDefinition pArgs[] =
    {
        pArg, CommonArguments.fieldArgument, condFieldArg, condArg
    };


    public NumberConditionFunction(Comparator2 summary)
    {
        // The two arrays differ only in the first argument's name: P for pthPercentile and N for
        // every other kind.
        super(summary, false, summary == Comparator2.pthPercentile ? pArgs : nArgs);
    }

    public OperandField evaluate(FormulaValueReference parms[], FormulaEnvironment env) throws FormulaFunctionCallException
    {
        ReportFormulaClient client = (ReportFormulaClient)env.getFormulaClient();
        NumberValue iV = (NumberValue)parms[0].getFormulaValue();
        FieldDefinition2 field = (FieldDefinition2)((OperandFieldReference) parms[1]).getOperandField();
        FieldDefinition2 conditionField = (FieldDefinition2)((OperandFieldReference) parms[2]).getOperandField();
        String condition = ((StringValue)(parms[3]).getFormulaValue()).getString();
        // Positions 0, 1 and 3 match the order of nArgs and pArgs, so each error names the right
        // argument.
        checkNumberArgument(summary, iV, 0);
        checkFieldArgument(summary, percent, field, 1);
        int c = toGroupingCondition(conditionField, condition, 3);
        // No second field applies here, so null is passed. iV has already been checked as a whole
        // number in range, so getInt carries no dropped fraction.
        return client.createSummary(summary, false, iV.getInt(), field, null, conditionField, c);
    }
}
