/*
 * Builds a plain summary over two fields with one condition field and no condition string.
 * evaluate checks each field against the summary kind separately, then asks the report client for
 * a non-percentage summary.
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

class PairConditionFunction extends BaseFieldFunction
{

    /**
     * The same field definition appears twice; evaluate reads the two fields from parms 0 and 1.
     */
    private static final FormulaFunctionArgumentDefinition arguments[] =
    {
        CommonArguments.fieldArgument, CommonArguments.fieldArgument, condFieldArg
    };


    public PairConditionFunction(Comparator2 summary)
    {
        super(summary, false, arguments);
    }

    public OperandField evaluate(FormulaValueReference parms[], FormulaEnvironment env) throws FormulaFunctionCallException
    {
        ReportFormulaClient client = (ReportFormulaClient)env.getFormulaClient();
        FieldDefinition2 field = (FieldDefinition2)((OperandFieldReference) parms[0]).getOperandField();
        FieldDefinition2 field2 = (FieldDefinition2)((OperandFieldReference) parms[1]).getOperandField();
        FieldDefinition2 conditionField = (FieldDefinition2)((OperandFieldReference) parms[2]).getOperandField();
        checkFieldArgument(summary, percent, field, 0);
        // The second field is checked at position 1 so that a failure points at it. No number or
        // condition string exists here, so 0 goes in both places.
        checkFieldArgument(summary, percent, field2, 1);
        return client.createSummary(summary, false, 0, field, field2, conditionField, 0);
    }
}
