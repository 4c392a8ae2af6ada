/*
 * Builds the field reference for a percent-of summary grouped by an inner and an outer condition
 * field, with no condition string for either. evaluateField reads the three field arguments by
 * position and validates only the summarized field. It then passes 0 as both condition types to
 * the summary client's nested summary lookup.
 */
package com.dranetor.reports.reportdefinition.formulafunctions.fieldfunctions;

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
 *  condition field and an outer condition field.
 * 
 */
class NestedConditionSummary extends SummaryFunction {
    /**
     * With no condition-string arguments, neither grouping field's value type is checked here,
     * unlike the variants that call parseGroupingCondition.
     */
    private static final FormulaFunctionArgumentDefinition[] argumentDefinitions = {
            CommonArguments.fieldArgument,
            SummaryFunction.innerCondFieldArgument,
            SummaryFunction.outerCondFieldArgument};

    public NestedConditionSummary(Comparator2 summaryType) {
        super(summaryType, true, argumentDefinitions);
    }

    public OperandField evaluateField(FormulaValueReference[] inputParameters,
                                 FormulaEnvironment environment)
            throws FormulaFunctionCallException
    {
        SummaryFormulaClient reportClient = (SummaryFormulaClient) environment
                .getFormulaClient();

        // Index 0 is the summarized field. The validation below rejects range and array fields
        // and, for numeric summary types such as sum or average, any non-numeric field, reporting
        // argument 0.
        CellValue summarizedField = ((CellValue) ((OperandFieldReference) inputParameters[0])
                .getOperandField());
        CellValue innerCondField = ((CellValue) ((OperandFieldReference) inputParameters[1])
                .getOperandField());
        CellValue outerCondField = ((CellValue) ((OperandFieldReference) inputParameters[2])
                .getOperandField());

        // Parse the arguments
        SummaryFunction
                .validateSummarizedField(summaryType, percentOf, summarizedField, 0);

        return reportClient.getNestedSummaryField(summaryType, summarizedField,
                                            innerCondField, 0 /* no condition for the inner condition */,
                                            outerCondField, 0 /* no condition for the outer condition */);
    }
}
