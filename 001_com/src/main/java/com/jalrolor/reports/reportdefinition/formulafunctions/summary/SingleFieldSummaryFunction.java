/*
 * Summarizes one field by delegating to the report formula client, with no second field and a
 * count of 0. It also implements the selective-definition interface. Its accepts method looks at
 * the first argument's value type and returns false when that value is a range or an array.
 */
package com.jalrolor.reports.reportdefinition.formulafunctions.summary;

import com.jalrolor.reports.common.value.FormulaValueType;
import com.jalrolor.reports.formulas.FormulaEnvironment;
import com.jalrolor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.jalrolor.reports.formulas.FormulaFunctionCallException;
import com.jalrolor.reports.formulas.FormulaValueReference;
import com.jalrolor.reports.formulas.OperandField;
import com.jalrolor.reports.formulas.OperandFieldReference;
import com.jalrolor.reports.formulas.SelectiveFormulaFunctionDefinition;
import com.jalrolor.reports.formulas.functions.CommonArguments;
import com.jalrolor.reports.reportdefinition.FieldDefinition;
import com.jalrolor.reports.reportdefinition.ReportFormulaClient;
import com.jalrolor.reports.reportdefinition.SummaryOperation;

class SingleFieldSummaryFunction extends SummaryFunctionBase implements SelectiveFormulaFunctionDefinition
{
    private static final FormulaFunctionArgumentDefinition[] singleFieldArgs =
    {
        CommonArguments.anyField
    };

    public SingleFieldSummaryFunction(SummaryOperation operation)
    {
        super(operation, false, singleFieldArgs);
    }


    /**
     * Only args[0] is read, so an empty array would throw ArrayIndexOutOfBoundsException. For
     * example, a plain field value with isRange false and isArray false returns true. If either
     * check is true, the method returns false.
     */
    public boolean accepts(FormulaValueReference[] args)
    {
        FormulaValueType valueType = args[0].getFormulaValueType();
        return ! (valueType.isRange() || valueType.isArray());
    }



    public OperandField evaluate(FormulaValueReference[] args, FormulaEnvironment environment) throws FormulaFunctionCallException
    {
        // This cast throws ClassCastException if the formula client is not a ReportFormulaClient.
        ReportFormulaClient client = (ReportFormulaClient)environment.getFormulaClient();
        FieldDefinition field = (FieldDefinition)((OperandFieldReference)args[0]).getOperandField();
        validateSummarizedField(operation, percent, field, 0);
        // null leaves the second field slot empty, and 0 is the count.
        return client.createSummaryField(operation, 0, field, null);
    }
}
