/*
 * Builds a percentage summary from a field and two condition fields, neither of which has a
 * condition string. evaluate checks only the summarized field, then asks the report client for the
 * percentage summary.
 */
package com.dranetor.reports.reportdefinition.formulafunctions.fieldsummary;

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

class TwoFieldConditionFunction extends BaseFieldFunction
{

    /**
     * The order is field, inner condition field, outer condition field, and evaluate reads parms 0
     * to 2 in that order.
     */
    private static final FormulaFunctionArgumentDefinition[] arguments =
    {
        CommonArguments.fieldArgument, innerCondFieldArg, outerCondFieldArg
    };


    public TwoFieldConditionFunction(Comparator2 summary)
    {
        super(summary, true, arguments);
    }

    public OperandField evaluate(FormulaValueReference parms[], FormulaEnvironment env) throws FormulaFunctionCallException
    {
        ReportFormulaClient client = (ReportFormulaClient)env.getFormulaClient();
        FieldDefinition2 field = (FieldDefinition2)((OperandFieldReference) parms[0]).getOperandField();
        FieldDefinition2 conditionField = (FieldDefinition2)((OperandFieldReference) parms[1]).getOperandField();
        FieldDefinition2 secondConditionField = (FieldDefinition2)((OperandFieldReference) parms[2]).getOperandField();
        checkFieldArgument(summary, percent, field, 0);
        // Both condition codes are 0 because no condition strings are read, and neither condition
        // field is type-checked here.
        return client.createPercentageSummary(summary, field, conditionField, 0, secondConditionField, 0);
    }
}
