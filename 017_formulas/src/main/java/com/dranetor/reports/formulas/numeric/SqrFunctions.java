/*
 * Provides Sqr, the square root of a number. A single definition is shared for every index, and it
 * rejects negative arguments. validate throws ArgumentNegative against argument 0 when the value
 * is known and below zero, and evaluate runs that check again before calling Math.sqrt.
 */
package com.dranetor.reports.formulas.numeric;

import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.formulas.BaseFormulaFunction;
import com.dranetor.reports.formulas.ErrorMessages;
import com.dranetor.reports.formulas.FormulaEnvironment;
import com.dranetor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.dranetor.reports.formulas.FormulaFunctionArgumentException;
import com.dranetor.reports.formulas.FormulaFunctionCallException;
import com.dranetor.reports.formulas.FormulaFunctionDefinition;
import com.dranetor.reports.formulas.FormulaValueReference;
import com.dranetor.reports.formulas.builtins.FormulaFunctionArguments;
import com.dranetor.reports.formulas.functions.FormulaFunctionProvider;

class SqrFunctions
implements FormulaFunctionProvider {
    private static SqrFunctions instance = new SqrFunctions();
    private static SqrFunction sqrFunction = new SqrFunction();

    private SqrFunctions() {
    }

    public static SqrFunctions getInstance() {
        return instance;
    }

    public FormulaFunctionDefinition getFunction(int index) {
        // Any index returns the one definition, consistent with a count of 1.
        return sqrFunction;
    }

    public int getFunctionCount() {
        return 1;
    }

    private static class SqrFunction
    extends BaseFormulaFunction {
        private static FormulaFunctionArgumentDefinition[] ARGUMENTS = new FormulaFunctionArgumentDefinition[]{FormulaFunctionArguments.NUMBER};

        public SqrFunction() {
            super("Sqr", "sqr", ARGUMENTS);
        }

        @Override
        public FormulaValueType validate(FormulaValueReference[] formulaValueReferenceArray, FormulaEnvironment formulaEnvironment) throws FormulaFunctionCallException {
            // The test is skipped while the value is null, so a negative argument that is not yet
            // known passes here and is caught when evaluate repeats the call.
            if (formulaValueReferenceArray[0].getFormulaValue() != null && ((NumberValue)formulaValueReferenceArray[0].getFormulaValue()).getDouble() < 0.0) {
                throw new FormulaFunctionArgumentException(ErrorMessages.getMessageSource(), "ArgumentNegative", 0);
            }
            return FormulaValueType.number;
        }

        @Override
        public FormulaValue evaluate(FormulaValueReference[] formulaValueReferenceArray, FormulaEnvironment formulaEnvironment) throws FormulaFunctionCallException {
            this.validate(formulaValueReferenceArray, formulaEnvironment);
            // After the check the argument is zero or positive, so Math.sqrt returns a real root;
            // for example, 2.25 gives 1.5 and 0.0 gives 0.0.
            return NumberValue.fromDouble(Math.sqrt(((NumberValue)formulaValueReferenceArray[0].getFormulaValue()).getDouble()));
        }
    }
}
