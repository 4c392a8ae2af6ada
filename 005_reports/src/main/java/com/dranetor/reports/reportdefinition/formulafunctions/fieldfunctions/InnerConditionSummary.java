package com.dranetor.reports.reportdefinition.formulafunctions.fieldfunctions;

import com.dranetor.reports.common.value.StringValue;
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
 *  condition field with its condition string and an outer condition field.
 * 
 */
class InnerConditionSummary extends SummaryFunction {
    private static final FormulaFunctionArgumentDefinition[] argumentDefinitions = {
            FormulaFunctionArgument.fieldArgument,
            SummaryFunction.innerCondFieldArgument,
            SummaryFunction.innerCondArgument,
            SummaryFunction.outerCondFieldArgument};

    /**
     * Always a PercentOf function; only the inner condition field takes a condition string.
     */
    public InnerConditionSummary(SummaryType summaryType) {
        super(summaryType, true, argumentDefinitions);
    }

    public OperandField evaluate(FormulaValueReference[] inputParameters,
                                 FormulaEnvironment environment)
            throws FormulaFunctionCallException
    {
        ReportFormulaClient reportClient = (ReportFormulaClient) environment
                .getFormulaClient();

        // Indices follow argumentDefinitions: 0 field, 1 inner condition field, 2 inner condition
        // string, 3 outer condition field.
        CellValue summarizedField = (CellValue) ((FieldOperandReference) inputParameters[0])
                .getField();
        CellValue innerCondField = (CellValue) ((FieldOperandReference) inputParameters[1])
                .getField();
        String innerCondition = ((StringValue) inputParameters[2]
                .getFormulaValue()).getString();
        CellValue outerCondField = ((CellValue) ((FieldOperandReference) inputParameters[3])
                .getField());

        // Parse the arguments
        SummaryFunction
                .validateSummarizedField(summaryType, percentOf, summarizedField, 0);
        // Argument number 2 is the position of the inner condition string, so errors point at that
        // string rather than at its field.
        int innerConditionType = SummaryFunction.parseGroupingCondition(
                                                                                     innerCondField, innerCondition, 2);

        // The outer condition type is 0 because this function takes no outer condition string.
        return reportClient.createNestedSummaryField(summaryType, summarizedField,
                                            innerCondField, innerConditionType, outerCondField, 0 /* no condition for outer field */);
    }
}
