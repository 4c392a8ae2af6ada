/*
 * Builds a non-running summary from a number and one field, with no condition field. Like
 * NumberedFieldPairSummary, the constructor uses the pArgument list for pthPercentile and the
 * nArgument list otherwise. evaluate validates the number, then the field, and asks the report's
 * formula client directly to create the summary field.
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

class NumberedFieldSummary extends SummaryFunctionBase
{
    /**
     * Argument list for every operation except pthPercentile: the number, then the summarized
     * field.
     */
    private static final FormulaFunctionArgumentDefinition[] numberFieldArgs = { SummaryFunctionBase.nArgument, CommonArguments.anyField };
    /**
     * pthPercentile variant: the same two positions, with pArgument in place of nArgument.
     */
    private static final FormulaFunctionArgumentDefinition[] numberFieldArgsAlt = { SummaryFunctionBase.pArgument, CommonArguments.anyField };
    
    public NumberedFieldSummary(final SummaryOperation summaryOperation) {
        super(summaryOperation, false, (summaryOperation == SummaryOperation.pthPercentile) ? NumberedFieldSummary.numberFieldArgsAlt : NumberedFieldSummary.numberFieldArgs);
    }
    
    @Override
    public OperandField evaluate(final FormulaValueReference[] array, final FormulaEnvironment formulaEnvironment) throws FormulaFunctionCallException {
        final ReportFormulaClient reportFormulaClient = (ReportFormulaClient)formulaEnvironment.getFormulaClient();
        final NumberValue numberValue = (NumberValue)array[0].getFormulaValue();
        final FieldDefinition fieldDefinition = (FieldDefinition)((OperandFieldReference)array[1]).getOperandField();
        // The number is validated at position 0 before the field at position 1; these positions
        // match their array indexes.
        validateCount(operation, numberValue, 0);
        validateSummarizedField(operation, percent, fieldDefinition, 1);
        // getInt fills the numeric slot, so nthSmallest with 2 calls
        // createSummaryField(nthSmallest, 2, field, null); the null means there is no second
        // field.
        return reportFormulaClient.createSummaryField(operation, numberValue.getInt(), fieldDefinition, null);
    }
}
