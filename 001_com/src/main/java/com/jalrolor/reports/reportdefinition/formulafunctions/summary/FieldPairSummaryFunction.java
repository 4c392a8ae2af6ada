/*
 * Summarizes two fields together and has no condition field. Each field is validated at its own
 * argument position, and both are then handed straight to the report formula client. The base
 * class's createSummaryField is not used.
 */
package com.jalrolor.reports.reportdefinition.formulafunctions.summary;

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

class FieldPairSummaryFunction extends SummaryFunctionBase
{
    private static final FormulaFunctionArgumentDefinition[] fieldPairArgs =
    {
        CommonArguments.anyField,
        CommonArguments.anyField
    };


    public FieldPairSummaryFunction(SummaryOperation operation)
    {
        super(operation, false, fieldPairArgs);
    }



    public OperandField evaluate(FormulaValueReference[] args, FormulaEnvironment environment) throws FormulaFunctionCallException
    {
        // If the environment's formula client is not a ReportFormulaClient, this cast throws
        // ClassCastException.
        ReportFormulaClient client = (ReportFormulaClient)environment.getFormulaClient();
        FieldDefinition field1 = (FieldDefinition)((OperandFieldReference)args[0]).getOperandField();
        FieldDefinition field2 = (FieldDefinition)((OperandFieldReference)args[1]).getOperandField();
        // The last argument is the position in args (0 here, 1 on the next line), so each field is
        // validated against its own argument slot before any summary field is created.
        validateSummarizedField(operation, percent, field1, 0);
        validateSummarizedField(operation, percent, field2, 1);
        // The count is 0 because this function takes no count argument.
        return client.createSummaryField(operation, 0, field1, field2);
    }
}
