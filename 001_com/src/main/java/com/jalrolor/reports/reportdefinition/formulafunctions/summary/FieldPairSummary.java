/*
 * Builds a non-running summary over two fields, for operations such as correlation, covariance and
 * weighted average. The constructor registers a two-field argument list with the base class.
 * evaluate validates both fields through the inherited validator, then asks the report's formula
 * client to create the summary field.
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

class FieldPairSummary extends SummaryFunctionBase
{
    /**
     * Shared by every instance and filled by the static initializer below; evaluate reads the two
     * fields at indexes 0 and 1 in this order.
     */
    private static final FormulaFunctionArgumentDefinition[] fieldPairArgs;
    
    public FieldPairSummary(final SummaryOperation summaryOperation) {
        super(summaryOperation, false, FieldPairSummary.fieldPairArgs);
    }
    
    @Override
    public OperandField evaluate(final FormulaValueReference[] array, final FormulaEnvironment formulaEnvironment) throws FormulaFunctionCallException {
        final ReportFormulaClient reportFormulaClient = (ReportFormulaClient)formulaEnvironment.getFormulaClient();
        // The casts expect each argument to be a field reference holding a FieldDefinition; any
        // other kind raises ClassCastException before any validation runs.
        final FieldDefinition fieldDefinition = (FieldDefinition)((OperandFieldReference)array[0]).getOperandField();
        final FieldDefinition fieldDefinition2 = (FieldDefinition)((OperandFieldReference)array[1]).getOperandField();
        // Both fields are validated before the summary field is created, each with a trailing
        // number equal to its index in the argument array.
        validateSummarizedField(operation, percent, fieldDefinition, 0);
        validateSummarizedField(operation, percent, fieldDefinition2, 1);
        // The int slot is 0 because this form takes no number; numbered variants fill it with
        // their N or P value.
        return reportFormulaClient.createSummaryField(operation, 0, fieldDefinition, fieldDefinition2);
    }
    
    static {
        fieldPairArgs = new FormulaFunctionArgumentDefinition[] { CommonArguments.anyField, CommonArguments.anyField };
    }
}
