/*
 * Builds the field reference for an ordered summary that takes a number, a summarized field and a
 * grouping field with a condition string. evaluateField reads the four arguments by position and
 * validates the number, the field and the condition in argument order. It passes the number as an
 * int to the summary client's conditional summary lookup, with no second field. The number check
 * accepts only the PthPercentile, NthLargest, NthSmallest and NthMostFrequent types; passing false
 * for percentOf keeps the plain function names.
 */
package com.dranetor.reports.reportdefinition.formulafunctions.fieldfunctions;

import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.formulas.OperandFieldReference;
import com.dranetor.reports.formulas.FormulaEnvironment;
import com.dranetor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.dranetor.reports.formulas.FormulaFunctionCallException;
import com.dranetor.reports.formulas.FormulaValueReference;
import com.dranetor.reports.formulas.OperandField;
import com.dranetor.reports.formulas.functions.CommonArguments;
import com.dranetor.reports.reportdefinition.CellValue;
import com.dranetor.reports.reportdefinition.SummaryFormulaClient;
import com.dranetor.reports.reportdefinition.Comparator2;

/**
 *  Summary function taking a number argument (N, or P for the percentile),
 *  a summarized field, a condition field and a condition string.
 * 
 */
class NumberedConditionSummary extends SummaryFunction {
    private static final FormulaFunctionArgumentDefinition[] argumentDefinitions = {
            numberArgument, CommonArguments.fieldArgument, condFieldArgument,
            condArgument};

    /**
     * Same as argumentDefinitions except the number is named P; the constructor picks it only for
     * the percentile type.
     */
    private static final FormulaFunctionArgumentDefinition[] percentArgumentDefinitions = {
            percentArgument, CommonArguments.fieldArgument, condFieldArgument,
            condArgument};

    public NumberedConditionSummary(Comparator2 summaryType) {
        super(summaryType, false, summaryType == Comparator2.PERCENTILE
                ? percentArgumentDefinitions
                : argumentDefinitions);
    }

    public OperandField evaluateField(FormulaValueReference[] inputParameters,
                                 FormulaEnvironment environment)
            throws FormulaFunctionCallException
    {
        SummaryFormulaClient reportClient = (SummaryFormulaClient) environment
                .getFormulaClient();

        // Index 0 must be an integer value within range. The range is 0 to 100 for the percentile
        // and 1 to 100 for the nth types. So P = 50 passes, while N = 0, N = 101 or N = 2.5 throws
        // with argument index 0.
        NumberValue argument0Value = (NumberValue) inputParameters[0]
                .getFormulaValue();
        CellValue summarizedField = (CellValue) ((OperandFieldReference) inputParameters[1])
                .getOperandField();
        CellValue condField = ((CellValue) ((OperandFieldReference) inputParameters[2])
                .getOperandField());
        String condition = ((StringValue) inputParameters[3].getFormulaValue())
                .getString();

        // Parse the arguments
        SummaryFunction.validateNumberArgument(summaryType, argument0Value, 0);
        SummaryFunction.validateSummarizedField(summaryType, percentOf,
                                                               summarizedField, 1);
        // The condition string at index 3 is parsed against the condition field's formula value
        // type. Types the helper does not accept throw GroupingConditionStringNotAllowed.
        int conditionType = SummaryFunction.parseGroupingCondition(condField,
                                                                   condition, 3);

        // The false and null say this is not percent-of and there is no second summarized field.
        // The int is the number already checked above.
        return reportClient.getConditionalSummaryField(summaryType, false,
                                            argument0Value.getInt(), summarizedField, null,
                                            condField, conditionType);
    }
}
