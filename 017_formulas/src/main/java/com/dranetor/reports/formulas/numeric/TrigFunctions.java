/*
 * Provides the four trigonometric functions Sin, Cos, Tan and Atn. An abstract base fixes the
 * shared single-number argument list and a number result type. Each concrete subclass supplies
 * only its name and an evaluate that passes the argument's double to the matching Math method. The
 * provider exposes the four definitions by index from one array.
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

class TrigFunctions
implements FormulaFunctionProvider {
    private static TrigFunctions instance = new TrigFunctions();
    /**
     * Array order sets the indices: 0 is Sin, 1 is Cos, 2 is Tan and 3 is Atn; any other index
     * throws ArrayIndexOutOfBoundsException.
     */
    private static final FormulaFunctionDefinition[] functions = new FormulaFunctionDefinition[]{new SinFunction(), new CosFunction(), new TanFunction(), new AtnFunction()};

    private TrigFunctions() {
    }

    public static TrigFunctions getInstance() {
        return instance;
    }

    public FormulaFunctionDefinition getFunction(int index) {
        return functions[index];
    }

    public int getFunctionCount() {
        return functions.length;
    }

    private static abstract class TrigFunction
    extends BaseFormulaFunction {
        /**
         * One static argument array is passed up by every subclass, so all four share the same
         * one-entry argument list.
         */
        private static FormulaFunctionArgumentDefinition[] ARGUMENTS = new FormulaFunctionArgumentDefinition[]{FormulaFunctionArguments.NUMBER};

        public TrigFunction(String name, String lowerCaseName) {
            super(name, lowerCaseName, ARGUMENTS);
        }

        @Override
        public FormulaValueType validate(FormulaValueReference[] formulaValueReferenceArray, FormulaEnvironment formulaEnvironment) throws FormulaFunctionCallException {
            // No argument check is made: Sin, Cos and Tan of an infinite argument give NaN rather
            // than raising an error.
            return FormulaValueType.number;
        }
    }

    private static class AtnFunction
    extends TrigFunction {
        public AtnFunction() {
            super("Atn", "atn");
        }

        @Override
        public FormulaValue evaluate(FormulaValueReference[] formulaValueReferenceArray, FormulaEnvironment formulaEnvironment) throws FormulaFunctionCallException {
            // Math.atan returns an angle in radians between -pi/2 and pi/2; for example, 1.0 gives
            // about 0.7854.
            return NumberValue.fromDouble(Math.atan(((NumberValue)formulaValueReferenceArray[0].getFormulaValue()).getDouble()));
        }
    }

    private static class TanFunction
    extends TrigFunction {
        public TanFunction() {
            super("Tan", "tan");
        }

        @Override
        public FormulaValue evaluate(FormulaValueReference[] formulaValueReferenceArray, FormulaEnvironment formulaEnvironment) throws FormulaFunctionCallException {
            // The argument is in radians. Near odd multiples of pi/2 the result grows very large
            // instead of failing, because the double nearest pi/2 is not an exact pole.
            return NumberValue.fromDouble(Math.tan(((NumberValue)formulaValueReferenceArray[0].getFormulaValue()).getDouble()));
        }
    }

    private static class CosFunction
    extends TrigFunction {
        public CosFunction() {
            super("Cos", "cos");
        }

        @Override
        public FormulaValue evaluate(FormulaValueReference[] formulaValueReferenceArray, FormulaEnvironment formulaEnvironment) throws FormulaFunctionCallException {
            // The argument is in radians, so Cos of the crPi constant gives -1.
            return NumberValue.fromDouble(Math.cos(((NumberValue)formulaValueReferenceArray[0].getFormulaValue()).getDouble()));
        }
    }

    private static class SinFunction
    extends TrigFunction {
        public SinFunction() {
            super("Sin", "sin");
        }

        @Override
        public FormulaValue evaluate(FormulaValueReference[] formulaValueReferenceArray, FormulaEnvironment formulaEnvironment) throws FormulaFunctionCallException {
            // The argument is in radians. Sin of 0 gives 0, while Sin of the crPi constant gives a
            // tiny nonzero value near 1.2e-16 rather than exactly 0.
            return NumberValue.fromDouble(Math.sin(((NumberValue)formulaValueReferenceArray[0].getFormulaValue()).getDouble()));
        }
    }
}
