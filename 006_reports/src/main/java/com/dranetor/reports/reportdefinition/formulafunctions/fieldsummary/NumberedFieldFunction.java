/*
 * Works like NumberFieldFunction but adds a condition field after the main field. The number and
 * main field are checked, then createSummaryWithCondition receives the number, the main field and
 * the condition field, with condition index 0 and the flag off.
 */
package com.dranetor.reports.reportdefinition.formulafunctions.fieldsummary;

import com.dranetor.reports.common.value.NumberValue;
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

class NumberedFieldFunction extends BaseFieldFunction {

    private final static FormulaFunctionArgumentDefinition[] STANDARD_ARGS = {
            BaseFieldFunction.NUMBER_ARG, CommonArguments.anyField, BaseFieldFunction.FIELD_ARG };
    /**
     * Identical to STANDARD_ARGS except for the number argument; positions 0, 1 and 2 hold the
     * number, main field and condition field in both.
     */
    private final static FormulaFunctionArgumentDefinition[] ALTERNATE_ARGS = {
            BaseFieldFunction.ALT_NUMBER_ARG, CommonArguments.anyField, BaseFieldFunction.FIELD_ARG };

    public NumberedFieldFunction(Comparator2 functionName) {
        // Only the NUMBERED_ALTERNATE constant, compared by reference, selects ALTERNATE_ARGS;
        // NUMBERED_ONE, for example, gets STANDARD_ARGS.
        super(functionName, false, (functionName == Comparator2.NUMBERED_ALTERNATE) ? ALTERNATE_ARGS : STANDARD_ARGS);
    }

    public OperandField evaluate(FormulaValueReference args[], FormulaEnvironment env) throws FormulaFunctionCallException {
        ReportFormulaClient client = (ReportFormulaClient)env.getFormulaClient();
        NumberValue numberRef = (NumberValue)args[0].getFormulaValue();
        FieldDefinition2 mainField = (FieldDefinition2)((OperandFieldReference) args[1]).getOperandField();
        // The condition field is read but not checked against fieldRestriction.
        FieldDefinition2 condField = (FieldDefinition2)((OperandFieldReference) args[2]).getOperandField();

        // The number comes first both in the checks and in the arguments, so the main field's
        // position is 1, not 0.
        validateNumberArg(functionName, numberRef, 0);
        validateFieldArg(functionName, fieldRestriction, mainField, 1);
        // The number goes in the third parameter, where the field-only conditional shapes pass 0.
        // There is no condition string, so the condition index is 0.
        return client.createSummaryWithCondition(functionName, false,
                numberRef.getInt(), mainField, null, condField, 0);
    }
}
