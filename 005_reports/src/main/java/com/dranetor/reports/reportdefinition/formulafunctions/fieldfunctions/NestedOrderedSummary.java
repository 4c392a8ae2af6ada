/*
 * Builds the field reference for a percent-of summary grouped by an inner and an outer field, each
 * with its own condition string. evaluateField unpacks five arguments in declaration order,
 * validates the summarized field and parses both condition strings into condition types. It then
 * hands everything to the summary client's nested summary lookup. The checks run summarized field
 * first, then inner, then outer, so the first bad argument in that order is the one reported.
 */
package com.dranetor.reports.reportdefinition.formulafunctions.fieldfunctions;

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
 *  Percent-of summary function taking a summarized field and an inner and
 *  an outer condition field, each with its condition string.
 * 
 */
class NestedOrderedSummary extends SummaryFunction {
    /**
     * Indexes are 0 field, 1 inner field, 2 inner condition, 3 outer field and 4 outer condition.
     * The numbers passed to the parse calls below match them.
     */
    private static final FormulaFunctionArgumentDefinition[] argumentDefinitions = {
            CommonArguments.fieldArgument,
            SummaryFunction.innerCondFieldArgument,
            SummaryFunction.innerCondArgument,
            SummaryFunction.outerCondFieldArgument,
            SummaryFunction.outerCondArgument};

    public NestedOrderedSummary(Comparator2 summaryType) {
        super(summaryType, true, argumentDefinitions);
    }

    public OperandField evaluateField(FormulaValueReference[] inputParameters,
                                 FormulaEnvironment environment)
            throws FormulaFunctionCallException
    {
        SummaryFormulaClient reportClient = (SummaryFormulaClient) environment
                .getFormulaClient();

        CellValue summarizedField = (CellValue) ((OperandFieldReference) inputParameters[0])
                .getOperandField();
        CellValue innerCondField = (CellValue) ((OperandFieldReference) inputParameters[1])
                .getOperandField();
        String innerCondition = ((StringValue) inputParameters[2]
                .getFormulaValue()).getString();
        CellValue outerCondField = ((CellValue) ((OperandFieldReference) inputParameters[3])
                .getOperandField());
        String outerCondition = ((StringValue) inputParameters[4]
                .getFormulaValue()).getString();

        // Parse the arguments
        SummaryFunction
                .validateSummarizedField(summaryType, percentOf, summarizedField, 0);
        int innerConditionType = SummaryFunction.parseGroupingCondition(
                innerCondField, innerCondition, 2);
        // The outer field is held to the same rule as the inner one. Its formula value type must
        // be one parseGroupingCondition accepts, otherwise the call throws, with index 4, whatever
        // the condition string holds.
        int outerConditionType = SummaryFunction.parseGroupingCondition(
                outerCondField, outerCondition, 4);

        return reportClient.getNestedSummaryField(summaryType, summarizedField,
                                            innerCondField, innerConditionType, outerCondField, outerConditionType);
    }
}
