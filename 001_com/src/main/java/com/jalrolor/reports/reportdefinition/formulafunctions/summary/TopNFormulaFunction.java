/*
 * Takes a number followed by the field to summarize, has no condition field and delegates to the
 * report formula client. The constructor chooses the first argument by operation: pthPercentile
 * gets pArgument, and every other operation gets nArgument. evaluate validates the number, then
 * the field, and passes the number as an int count.
 */
package com.jalrolor.reports.reportdefinition.formulafunctions.summary;

import com.jalrolor.reports.common.value.NumberValue;
import com.jalrolor.reports.formulas.FormulaEnvironment;
import com.jalrolor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.jalrolor.reports.formulas.FormulaFunctionCallException;
import com.jalrolor.reports.formulas.FormulaValueReference;
import com.jalrolor.reports.formulas.OperandField;
import com.jalrolor.reports.formulas.OperandFieldReference;
import com.jalrolor.reports.formulas.functions.CommonArguments;
import com.jalrolor.reports.reportdefinition.FieldDefinition;
import com.jalrolor.reports.reportdefinition.ReportFormulaClient;
import com.jalrolor.reports.reportdefinition.SummaryOperation;

class TopNFormulaFunction extends SummaryFunctionBase
{
    /**
     * The number is at index 0 and the field at index 1. evaluate reads them in that order.
     */
    private static final FormulaFunctionArgumentDefinition[] numericArgsB =
    {
        TopNFormulaFunction.nArgument,
        CommonArguments.anyField
    };
    private static final FormulaFunctionArgumentDefinition[] quantileArgsB =
    {
        pArgument,
        CommonArguments.anyField
    };


    public TopNFormulaFunction(SummaryOperation operation)
    {
        // Only the definition of the first argument changes. evaluate casts args[0] to NumberValue
        // either way.
        super(operation, false, operation == SummaryOperation.pthPercentile ? quantileArgsB : numericArgsB);
    }



    public OperandField evaluate(FormulaValueReference[] args, FormulaEnvironment environment) throws FormulaFunctionCallException
    {
        ReportFormulaClient client = (ReportFormulaClient)environment.getFormulaClient();
        NumberValue n = (NumberValue)args[0].getFormulaValue();
        FieldDefinition field = (FieldDefinition)((OperandFieldReference)args[1]).getOperandField();
        // The count is checked at position 0 before the field is checked at position 1.
        validateCount(operation, n, 0);
        validateSummarizedField(operation, percent, field, 1);
        // getInt turns the validated number into the count, and null leaves the second field slot
        // empty.
        return client.createSummaryField(operation, n.getInt(), field, null);
    }
}
