/*
 * Builds an unflagged summary of exactly one field. Besides the evaluate path, it implements
 * ValueCheck so its single argument can be rejected when it is a range or an array.
 */
package com.dranetor.reports.reportdefinition.formulafunctions.fieldsummary;

import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.formulas.FormulaEnvironment;
import com.dranetor.reports.formulas.OperandFieldReference;
import com.dranetor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.dranetor.reports.formulas.FormulaFunctionCallException;
import com.dranetor.reports.formulas.FormulaValueReference;
import com.dranetor.reports.formulas.OperandField;
import com.dranetor.reports.formulas.ValueCheck;
import com.dranetor.reports.formulas.functions.CommonArguments;
import com.dranetor.reports.reportdefinition.Comparator2;
import com.dranetor.reports.reportdefinition.FieldDefinition2;
import com.dranetor.reports.reportdefinition.ReportFormulaClient;

class SingleFieldFunction extends BaseFieldFunction implements ValueCheck {
    /**
     * There is only one argument, so acceptsArguments and evaluate both read position 0.
     */
    private final static FormulaFunctionArgumentDefinition[] FIELD_ARGS = {CommonArguments.anyField};

    public SingleFieldFunction(Comparator2 functionName) {
        super(functionName, false, FIELD_ARGS);
    }

    // Only plain values are accepted, neither ranges nor arrays.
    public boolean acceptsArguments(FormulaValueReference[] fieldRefs) {
        // Only the first reference is inspected; an empty array would throw
        // ArrayIndexOutOfBoundsException here.
        FormulaValueType fieldType = fieldRefs[0].getFormulaValueType();
        // For example, a plain field reference yields true, while a range or an array yields
        // false.
        return !fieldType.isRange() && !fieldType.isArray();
    }

    public OperandField evaluate(FormulaValueReference args[], FormulaEnvironment env) throws FormulaFunctionCallException {
        ReportFormulaClient client       = (ReportFormulaClient)env.getFormulaClient();
        FieldDefinition2 mainField   = (FieldDefinition2)((OperandFieldReference) args[0]).getOperandField();
        // The main field is checked at argument position 0.
        validateFieldArg(functionName,fieldRestriction,mainField,0);
        // The number slot is 0 and there is no sort field, the fewest inputs any shape in this
        // package passes to the client.
        return client.createSummary(functionName,0,mainField,null);
    }
}
