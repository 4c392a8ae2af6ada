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
 *  Percent-of summary function taking a summarized field, an inner
 *  condition field and an outer condition field.
 * 
 */
class NestedConditionSummary extends SummaryFunction {
    private static final FormulaFunctionArgumentDefinition[] argumentDefinitions = {
            FormulaFunctionArgument.fieldArgument,
            SummaryFunction.innerCondFieldArgument,
            SummaryFunction.outerCondFieldArgument};

    /**
     * Always a PercentOf function; neither condition field takes a condition string.
     */
    public NestedConditionSummary(SummaryType summaryType) {
        super(summaryType, true, argumentDefinitions);
    }

    public OperandField evaluate(FormulaValueReference[] inputParameters,
                                 FormulaEnvironment environment)
            throws FormulaFunctionCallException
    {
        ReportFormulaClient reportClient = (ReportFormulaClient) environment
                .getFormulaClient();

        // Indices follow argumentDefinitions: 0 summarized field, 1 inner condition field, 2 outer
        // condition field.
        CellValue summarizedField = ((CellValue) ((FieldOperandReference) inputParameters[0])
                .getField());
        CellValue innerCondField = ((CellValue) ((FieldOperandReference) inputParameters[1])
                .getField());
        CellValue outerCondField = ((CellValue) ((FieldOperandReference) inputParameters[2])
                .getField());

        // Parse the arguments
        SummaryFunction
                .validateSummarizedField(summaryType, percentOf, summarizedField, 0);

        // Passing 0 for both condition types means neither field takes a grouping condition
        // string.
        return reportClient.createNestedSummaryField(summaryType, summarizedField,
                                            innerCondField, 0 /* no condition for the inner condition */,
                                            outerCondField, 0 /* no condition for the outer condition */);
    }
}
