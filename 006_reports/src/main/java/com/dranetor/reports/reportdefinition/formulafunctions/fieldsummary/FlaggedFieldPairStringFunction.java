/*
 * Flagged counterpart of FieldPairStringFunction. It reads a main field, a condition field and a
 * condition string, checks the main field, resolves the string to an index in the condition field,
 * and requests a summary with the flag set.
 */
package com.dranetor.reports.reportdefinition.formulafunctions.fieldsummary;

import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.formulas.FormulaEnvironment;
import com.dranetor.reports.formulas.OperandFieldReference;
import com.dranetor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.dranetor.reports.formulas.FormulaFunctionCallException;
import com.dranetor.reports.formulas.FormulaValueReference;
import com.dranetor.reports.formulas.OperandField;
import com.dranetor.reports.formulas.functions.CommonArguments;
import com.dranetor.reports.reportdefinition.Comparator2;
import com.dranetor.reports.reportdefinition.FieldDefinition2;
import com.dranetor.reports.reportdefinition.ReportFormulaClient;

class FlaggedFieldPairStringFunction extends BaseFieldFunction {
    /**
     * Same argument layout as FieldPairStringFunction, so both shapes are called the same way and
     * differ only in the flag.
     */
    private static final FormulaFunctionArgumentDefinition[] FIELD_STRING_ARGS = {CommonArguments.anyField, BaseFieldFunction.FIELD_ARG, BaseFieldFunction.STRING_ARG};

    public FlaggedFieldPairStringFunction(Comparator2 functionName) {
        // evaluate repeats this flag as a literal rather than reading it back, so the value
        // appears in both places.
        super(functionName, true, FIELD_STRING_ARGS);
    }

    public OperandField evaluate(FormulaValueReference args[], FormulaEnvironment env) throws FormulaFunctionCallException {
        ReportFormulaClient client = (ReportFormulaClient) env.getFormulaClient();
        FieldDefinition2 mainField = (FieldDefinition2) ((OperandFieldReference) args[0]).getOperandField();
        FieldDefinition2 condField = (FieldDefinition2) ((OperandFieldReference) args[1]).getOperandField();
        String condString = ((StringValue) args[2].getFormulaValue()).getString();

        validateFieldArg(functionName, fieldRestriction, mainField, 0);
        // 2 is the string's argument position, passed to resolveFieldIndex.
        int condIndex = resolveFieldIndex(condField, condString, 2);
        // The number slot is 0 and the sort slot is null, as in the unflagged version.
        return client.createSummaryWithCondition(functionName, true, 0, mainField, null, condField, condIndex);
    }
}
