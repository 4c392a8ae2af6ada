/*
 * Builds the field reference for a summary over two summarized fields grouped by a condition
 * field. evaluateField reads three field arguments and validates each summarized field on its own
 * against the summary type. It passes both to the summary client's conditional summary lookup with
 * number 0 and condition type 0, since this variant takes no number or condition string.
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
 *  Summary function over two summarized fields and a condition field.
 * 
 */
class PairedConditionSummary extends SummaryFunction {
    /**
     * The field argument definition appears twice, so the first two positions both take a field.
     * The grouping field comes third and has no condition-string partner.
     */
    private static final FormulaFunctionArgumentDefinition[] argumentDefinitions = {
            CommonArguments.fieldArgument, CommonArguments.fieldArgument,
            SummaryFunction.condFieldArgument};

    public PairedConditionSummary(Comparator2 summaryType) {
        super(summaryType, false, argumentDefinitions);
    }

    public OperandField evaluateField(FormulaValueReference[] inputParameters,
                                 FormulaEnvironment environment)
            throws FormulaFunctionCallException
    {
        SummaryFormulaClient reportClient = (SummaryFormulaClient) environment
                .getFormulaClient();

        CellValue summarizedField = (CellValue) ((OperandFieldReference) inputParameters[0])
                .getOperandField();
        CellValue summarizedField2 = (CellValue) ((OperandFieldReference) inputParameters[1])
                .getOperandField();
        CellValue condField = ((CellValue) ((OperandFieldReference) inputParameters[2])
                .getOperandField());

        // Parse the arguments
        SummaryFunction
                .validateSummarizedField(summaryType, percentOf, summarizedField, 0);
        // The second field gets the same check with index 1, so an error names which of the two
        // fields failed. For a numeric type such as covariance, both must be numeric and neither
        // may be a range or array.
        SummaryFunction
                .validateSummarizedField(summaryType, percentOf, summarizedField2, 1);

        // Because no condition string is parsed here, the grouping field's value type is never
        // checked before the client call.
        return reportClient.getConditionalSummaryField(summaryType, false, 0, summarizedField,
                                            summarizedField2, condField, 0);
    }
}
