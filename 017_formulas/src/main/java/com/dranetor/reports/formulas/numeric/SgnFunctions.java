/*
 * Provides Sgn, which reports whether a numeric value is positive, negative or zero as 1, -1 or 0.
 * One overload taking any numeric value is registered, and its result is always a plain number,
 * even for currency input. Evaluation compares the value's double form against zero and builds the
 * result from a long.
 */
package com.dranetor.reports.formulas.numeric;

import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.common.value.NumericValue;
import com.dranetor.reports.formulas.BaseFormulaFunction;
import com.dranetor.reports.formulas.FormulaEnvironment;
import com.dranetor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.dranetor.reports.formulas.FormulaFunctionCallException;
import com.dranetor.reports.formulas.FormulaFunctionDefinition;
import com.dranetor.reports.formulas.FormulaValueReference;
import com.dranetor.reports.formulas.builtins.FormulaFunctionArguments;
import com.dranetor.reports.formulas.functions.FormulaFunctionProvider;

class SgnFunctions
implements FormulaFunctionProvider {
    private static SgnFunctions instance = new SgnFunctions();
    /**
     * There is a single argument list, so getFunction accepts only index 0, and any other index
     * throws ArrayIndexOutOfBoundsException.
     */
    private static final FormulaFunctionArgumentDefinition[][] argumentLists = new FormulaFunctionArgumentDefinition[][]{{FormulaFunctionArguments.NUMERIC}};
    private static final FormulaFunctionDefinition[] functions = new FormulaFunctionDefinition[]{new SgnFunction(argumentLists[0])};

    private SgnFunctions() {
    }

    public static SgnFunctions getInstance() {
        return instance;
    }

    public FormulaFunctionDefinition getFunction(int index) {
        return functions[index];
    }

    public int getFunctionCount() {
        return functions.length;
    }

    private static class SgnFunction
    extends BaseFormulaFunction {
        public SgnFunction(FormulaFunctionArgumentDefinition[] formulaFunctionArgumentDefinitionArray) {
            super("Sgn", "sgn", formulaFunctionArgumentDefinitionArray);
        }

        @Override
        public FormulaValueType validate(FormulaValueReference[] formulaValueReferenceArray, FormulaEnvironment formulaEnvironment) throws FormulaFunctionCallException {
            // The declared type is number whatever the argument type, which matches the fromLong
            // result below.
            return FormulaValueType.number;
        }

        @Override
        public FormulaValue evaluate(FormulaValueReference[] formulaValueReferenceArray, FormulaEnvironment formulaEnvironment) throws FormulaFunctionCallException {
            int sign;
            double value = ((NumericValue)formulaValueReferenceArray[0].getFormulaValue()).getDouble();
            if (value > 0.0) {
                sign = 1;
            } else if (value < 0.0) {
                sign = -1;
            } else {
                // Both 0.0 and -0.0 land here, as does NaN, because neither comparison holds for
                // them; each of these gives 0.
                sign = 0;
            }
            return NumberValue.fromLong(sign);
        }
    }
}
