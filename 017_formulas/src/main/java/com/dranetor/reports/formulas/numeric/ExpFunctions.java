/*
 * Supplies the formula language with one function, Exp, which raises e to a numeric argument. The
 * singleton provider hands out one shared definition: its validate always declares a number
 * result, and its evaluate reads the argument as a double and wraps Math.exp of it in a new number
 * value.
 */
package com.dranetor.reports.formulas.numeric;

import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.formulas.BaseFormulaFunction;
import com.dranetor.reports.formulas.FormulaEnvironment;
import com.dranetor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.dranetor.reports.formulas.FormulaFunctionCallException;
import com.dranetor.reports.formulas.FormulaFunctionDefinition;
import com.dranetor.reports.formulas.FormulaValueReference;
import com.dranetor.reports.formulas.builtins.FormulaFunctionArguments;
import com.dranetor.reports.formulas.functions.FormulaFunctionProvider;

class ExpFunctions
implements FormulaFunctionProvider {
    private static ExpFunctions instance = new ExpFunctions();
    private static ExpFunction expFunction = new ExpFunction();

    private ExpFunctions() {
    }

    public static ExpFunctions getInstance() {
        return instance;
    }

    /**
     * The index is never consulted, so any value, in range or not, yields the one Exp definition,
     * in line with the count of 1 below.
     */
    public FormulaFunctionDefinition getFunction(int index) {
        return expFunction;
    }

    public int getFunctionCount() {
        return 1;
    }

    private static class ExpFunction
    extends BaseFormulaFunction {
        private static FormulaFunctionArgumentDefinition[] ARGUMENTS = new FormulaFunctionArgumentDefinition[]{FormulaFunctionArguments.NUMBER};

        public ExpFunction() {
            super("Exp", "exp", ARGUMENTS);
        }

        @Override
        public FormulaValueType validate(FormulaValueReference[] formulaValueReferenceArray, FormulaEnvironment formulaEnvironment) throws FormulaFunctionCallException {
            return FormulaValueType.number;
        }

        @Override
        public FormulaValue evaluate(FormulaValueReference[] formulaValueReferenceArray, FormulaEnvironment formulaEnvironment) throws FormulaFunctionCallException {
            // Math.exp returns positive infinity once the argument passes about 709.78 and 0.0 for
            // large negative arguments, so extreme inputs come back as those values rather than as
            // errors.
            return NumberValue.fromDouble(Math.exp(((NumberValue)formulaValueReferenceArray[0].getFormulaValue()).getDouble()));
        }
    }
}
