/*
 * Flagged counterpart of FieldPairWithFlagFunction: it takes the same two field arguments and
 * makes the same checks. The difference is that the flag is true both in the definition and in the
 * request to the ReportFormulaClient.
 */
package com.dranetor.reports.reportdefinition.formulafunctions.fieldsummary;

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

class FlaggedFieldPairFunction extends BaseFieldFunction {
    private static final FormulaFunctionArgumentDefinition[] FIELD_PAIR_ARGS = {CommonArguments.anyField, BaseFieldFunction.FIELD_ARG};

    public FlaggedFieldPairFunction(Comparator2 functionName) {
        // true marks this definition as the flagged shape; the catalog builds this class only for
        // FLAGGABLE constants.
        super(functionName, true, FIELD_PAIR_ARGS);
    }

    public OperandField evaluate(FormulaValueReference args[], FormulaEnvironment env) throws FormulaFunctionCallException {
        ReportFormulaClient client = (ReportFormulaClient) env.getFormulaClient();
        FieldDefinition2 mainField   = (FieldDefinition2)((OperandFieldReference) args[0]).getOperandField();
        FieldDefinition2 condField   = (FieldDefinition2)((OperandFieldReference) args[1]).getOperandField();

        // Only the main field is checked; the condition field is passed on as given.
        validateFieldArg(functionName,fieldRestriction,mainField,0);
        // Condition index is 0 because this shape has no condition string; the number slot is 0
        // and the sort slot is null.
        return client.createSummaryWithCondition(functionName,true,0,mainField,null,condField,0);
    }
}
