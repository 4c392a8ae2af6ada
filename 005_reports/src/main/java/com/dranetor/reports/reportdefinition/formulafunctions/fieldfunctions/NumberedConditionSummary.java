package com.dranetor.reports.reportdefinition.formulafunctions.fieldfunctions;

import com.dranetor.reports.common.value.NumberValue;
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
 *  Summary function taking a number argument (N, or P for the percentile),
 *  a summarized field, a condition field and a condition string.
 * 
 */
class NumberedConditionSummary extends SummaryFunction {
    private static final FormulaFunctionArgumentDefinition[] argumentDefinitions = {
            numberArgument, FormulaFunctionArgument.fieldArgument, condFieldArgument,
            condArgument};

    private static final FormulaFunctionArgumentDefinition[] percentArgumentDefinitions = {
            percentArgument, FormulaFunctionArgument.fieldArgument, condFieldArgument,
            condArgument};

    /**
     * PthPercentile reads its first argument as P; other types read it as N, with the same
     * position and type.
     */
    public NumberedConditionSummary(SummaryType summaryType) {
        super(summaryType, false, summaryType == SummaryType.pthPercentile
                ? percentArgumentDefinitions
                : argumentDefinitions);
    }

    public OperandField evaluate(FormulaValueReference[] inputParameters,
                                 FormulaEnvironment environment)
            throws FormulaFunctionCallException
    {
        ReportFormulaClient reportClient = (ReportFormulaClient) environment
                .getFormulaClient();

        // Indices follow the definition arrays: 0 number, 1 summarized field, 2 condition field, 3
        // condition string.
        NumberValue argument0Value = (NumberValue) inputParameters[0]
                .getFormulaValue();
        CellValue summarizedField = (CellValue) ((FieldOperandReference) inputParameters[1])
                .getField();
        CellValue condField = ((CellValue) ((FieldOperandReference) inputParameters[2])
                .getField());
        String condition = ((StringValue) inputParameters[3].getFormulaValue())
                .getString();

        // Parse the arguments
        SummaryFunction.validateNumberArgument(summaryType, argument0Value, 0);
        SummaryFunction.validateSummarizedField(summaryType, percentOf,
                                                               summarizedField, 1);
        int conditionType = SummaryFunction.parseGroupingCondition(condField,
                                                                   condition, 3);

        // The number is passed as an int; validateNumberArgument has already limited it to an
        // integer no greater than 100.
        return reportClient.createSummaryField(summaryType, false,
                                            argument0Value.intValue(), summarizedField, null,
                                            condField, conditionType);
    }
}
