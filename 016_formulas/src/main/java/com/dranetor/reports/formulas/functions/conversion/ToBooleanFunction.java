/*
 * Converts a numeric formula value to a boolean for CBool. validate fixes the result type without
 * looking at the arguments. evaluate maps zero to false and any other number to true.
 */
package com.dranetor.reports.formulas.functions.conversion;

import com.dranetor.reports.common.diagnostics.Assertions;
import com.dranetor.reports.common.value.BooleanValue;
import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.common.value.NumericValue;
import com.dranetor.reports.formulas.FormulaEnvironment;
import com.dranetor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.dranetor.reports.formulas.FormulaFunctionBase;
import com.dranetor.reports.formulas.FormulaFunctionCallException;
import com.dranetor.reports.formulas.FormulaValueReference;

class ToBooleanFunction
extends FormulaFunctionBase {
    public ToBooleanFunction(String name, String identifier, FormulaFunctionArgumentDefinition[] arguments) {
        super(name, identifier, arguments);
    }

    /**
     * The declared result is bool for every call, whatever the argument types are.
     */
    public FormulaValueType validate(FormulaValueReference[] references, FormulaEnvironment environment) throws FormulaFunctionCallException {
        return FormulaValueType.bool;
    }

    public FormulaValue evaluate(FormulaValueReference[] references, FormulaEnvironment environment) throws FormulaFunctionCallException {
        FormulaValue formulaValue = references[0].getFormulaValue();
        if (formulaValue.getFormulaValueType().isNumeric()) {
            NumericValue numericValue = (NumericValue)formulaValue;
            // Only an exact 0.0 gives false. Negative zero compares equal to 0.0, so it is also
            // false, while 0.5 or -3 give true. NaN is not equal to 0.0, so it gives true.
            if (numericValue.getDouble() == 0.0) {
                return BooleanValue.fromBoolean(false);
            }
            return BooleanValue.fromBoolean(true);
        }
        // Only numeric input is expected; any other type reaches Assertions.check(false) before
        // the input is returned unchanged.
        Assertions.check(false);
        return formulaValue;
    }
}
