/*
 * Builds the field reference for a percent-of summary whose inner grouping field carries a
 * condition string while the outer grouping field has none. evaluateField unpacks the four
 * arguments in declaration order. It checks the summarized field, then parses the inner condition
 * through the shared SummaryFunction helpers, and only then asks the report's summary client for
 * the nested summary field. A failed check throws before the client is called.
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
 *  Percent-of summary function taking a summarized field, an inner
 *  condition field with its condition string and an outer condition field.
 * 
 */
class InnerConditionSummary extends SummaryFunction {
    /**
     * The order here fixes the indexes read below: summarized field 0, inner field 1, inner
     * condition 1+1=2, outer field 3.
     */
    private static final FormulaFunctionArgumentDefinition[] argumentDefinitions = {
            CommonArguments.fieldArgument,
            SummaryFunction.innerCondFieldArgument,
            SummaryFunction.innerCondArgument,
            SummaryFunction.outerCondFieldArgument};

    public InnerConditionSummary(Comparator2 summaryType) {
        // Passing true gives the PercentOf name where one exists, such as PercentOfSum for code 0;
        // other codes keep their plain names.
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

        // Parse the arguments
        SummaryFunction
                .validateSummarizedField(summaryType, percentOf, summarizedField, 0);
        // The 2 is the index named in any error. The call throws GroupingConditionStringNotAllowed
        // unless the inner field's formula value type is one the helper accepts, whatever the
        // string holds. It throws InvalidGroupingConditionString when the string is not a
        // condition name for that type.
        int innerConditionType = SummaryFunction.parseGroupingCondition(
                                                                                     innerCondField, innerCondition, 2);

        return reportClient.getNestedSummaryField(summaryType, summarizedField,
                                            innerCondField, innerConditionType, outerCondField, 0 /* no condition for outer field */);
    }
}
