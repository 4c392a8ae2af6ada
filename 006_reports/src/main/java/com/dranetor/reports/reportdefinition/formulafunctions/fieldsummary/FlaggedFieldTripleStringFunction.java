/*
 * Flagged four-argument shape taking a main field, a second field, a condition field and a
 * condition string. evaluate checks only the main field and resolves the string to a condition
 * index. It then calls createSummaryWithSecondField instead of createSummaryWithCondition, and
 * that call takes no flag argument.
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

class FlaggedFieldTripleStringFunction extends BaseFieldFunction {
    /**
     * Uses SORT_FIELD_ARG, CONDITION_FIELD_ARG and CONDITION_STRING_ARG where
     * FieldTripleStringFunction uses anyField, FIELD_ARG and STRING_ARG. The positions read in
     * evaluate are the same.
     */
    private static final FormulaFunctionArgumentDefinition[] FIELD_PAIR_STRING_ARGS = {CommonArguments.anyField,
            BaseFieldFunction.SORT_FIELD_ARG, BaseFieldFunction.CONDITION_FIELD_ARG, BaseFieldFunction.CONDITION_STRING_ARG};

    public FlaggedFieldTripleStringFunction(Comparator2 functionName) {
        // The true flag exists only in the definition; the client call below passes none.
        super(functionName, true, FIELD_PAIR_STRING_ARGS);
    }

    public OperandField evaluate(FormulaValueReference args[], FormulaEnvironment env) throws FormulaFunctionCallException {
        ReportFormulaClient client = (ReportFormulaClient) env.getFormulaClient();
        FieldDefinition2 mainField = (FieldDefinition2) ((OperandFieldReference) args[0]).getOperandField();
        FieldDefinition2 sortField = (FieldDefinition2) ((OperandFieldReference) args[1]).getOperandField();
        FieldDefinition2 condField = (FieldDefinition2) ((OperandFieldReference) args[2]).getOperandField();
        String condString = ((StringValue) args[3].getFormulaValue()).getString();

        // Unlike in FieldTripleStringFunction, the second field is not checked against
        // fieldRestriction here.
        validateFieldArg(functionName, fieldRestriction, mainField, 0);
        // 3 is the string's argument position, shifted one place by the second field.
        int condIndex = resolveFieldIndex(condField, condString, 3);
        // The argument order differs from createSummaryWithCondition: fields come first, with the
        // literal 0 between the second field and the condition field.
        return client.createSummaryWithSecondField(functionName, mainField, sortField, 0, condField, condIndex);
    }
}
