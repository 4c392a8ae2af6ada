/*
 * Builds a summary field from two field arguments: the first is summarized and the second goes in
 * as the condition field. There is no grouping string, so the group is always 0. It matches
 * RunningFieldPairSummaryFunction except that it passes false where that class passes true.
 */
package com.jalrolor.reports.reportdefinition.formulafunctions.summary;

import com.jalrolor.reports.formulas.FormulaEnvironment;
import com.jalrolor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.jalrolor.reports.formulas.FormulaFunctionCallException;
import com.jalrolor.reports.formulas.FormulaValueReference;
import com.jalrolor.reports.formulas.OperandField;
import com.jalrolor.reports.formulas.OperandFieldReference;
import com.jalrolor.reports.formulas.functions.CommonArguments;
import com.jalrolor.reports.reportdefinition.FieldDefinition;
import com.jalrolor.reports.reportdefinition.SummaryOperation;

class FieldPairNumberSummaryFunction extends SummaryFunctionBase
{
    /**
     * The order of these entries fixes the indexes that evaluate reads: args[0] is the summarized
     * field and args[1] is the condition field.
     */
    private static final FormulaFunctionArgumentDefinition[] fieldPairNumberArgs =
    {
        CommonArguments.anyField,
        condFieldArgument
    };

    public FieldPairNumberSummaryFunction(SummaryOperation operation)
    {
        super(operation, false, fieldPairNumberArgs);
    }


    public OperandField evaluate(FormulaValueReference[] args, FormulaEnvironment environment) throws FormulaFunctionCallException
    {
        FieldDefinition summarizedField = (FieldDefinition)((OperandFieldReference)args[0]).getOperandField();
        FieldDefinition conditionField = (FieldDefinition)((OperandFieldReference)args[1]).getOperandField();
        // Index 0 is the argument position of the summarized field. The condition field is not
        // checked by validateSummarizedField.
        validateSummarizedField(operation, percent, summarizedField, 0);
        // The two zeros are the count and the group. null fills the second summarized-field slot
        // because this function takes only one field to summarize.
        return createSummaryField(environment, operation, false, 0, summarizedField, null, conditionField, 0);
    }
}
