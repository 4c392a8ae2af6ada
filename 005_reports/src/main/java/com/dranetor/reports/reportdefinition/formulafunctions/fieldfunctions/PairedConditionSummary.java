package com.dranetor.reports.reportdefinition.formulafunctions.fieldfunctions;

import com.dranetor.reports.formulas.FieldOperandReference;
import com.dranetor.reports.formulas.FormulaEnvironment;
import com.dranetor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.dranetor.reports.formulas.FormulaFunctionCallException;
import com.dranetor.reports.formulas.FormulaValueReference;
import com.dranetor.reports.formulas.OperandField;
import com.dranetor.reports.formulas.arguments.FormulaFunctionArgument;
import com.dranetor.reports.reportdefinition.CellValue;
import com.dranetor.reports.reportdefinition.ReportFormulaClient;
import com.dranetor.reports.reportdefinition.SummaryType;

/**
 *  Summary function over two summarized fields and a condition field.
 * 
 */
class PairedConditionSummary extends SummaryFunction {
    private static final FormulaFunctionArgumentDefinition[] argumentDefinitions = {
            FormulaFunctionArgument.fieldArgument, FormulaFunctionArgument.fieldArgument,
            SummaryFunction.condFieldArgument};

    /**
     * Never a PercentOf function; both summarized fields get the same per-type check.
     */
    public PairedConditionSummary(SummaryType summaryType) {
        super(summaryType, false, argumentDefinitions);
    }

    public OperandField evaluate(FormulaValueReference[] inputParameters,
                                 FormulaEnvironment environment)
            throws FormulaFunctionCallException
    {
        ReportFormulaClient reportClient = (ReportFormulaClient) environment
                .getFormulaClient();

        // Indices follow argumentDefinitions: 0 and 1 summarized fields, 2 condition field.
        CellValue summarizedField = (CellValue) ((FieldOperandReference) inputParameters[0])
                .getField();
        CellValue summarizedField2 = (CellValue) ((FieldOperandReference) inputParameters[1])
                .getField();
        CellValue condField = ((CellValue) ((FieldOperandReference) inputParameters[2])
                .getField());

        // Parse the arguments
        SummaryFunction
                .validateSummarizedField(summaryType, percentOf, summarizedField, 0);
        SummaryFunction
                .validateSummarizedField(summaryType, percentOf, summarizedField2, 1);

        // No number argument and no condition string are taken, so 0 is passed for both.
        return reportClient.createSummaryField(summaryType, false, 0, summarizedField,
                                            summarizedField2, condField, 0);
    }
}
