/*
 * Provides Int, which drops the fractional part of a value by rounding down toward negative
 * infinity. Two overloads are built from the argument lists, one taking a plain number and one
 * taking any numeric value, and both share the same evaluation. The result keeps the argument's
 * type: currency input comes back as currency and everything else as a number.
 */
package com.dranetor.reports.formulas.numeric;

import com.dranetor.reports.common.value.CurrencyValue;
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

class IntFunctions
implements FormulaFunctionProvider {
    private static IntFunctions instance = new IntFunctions();
    /**
     * Row order fixes the overload index: 0 takes a number and 1 takes a numeric value, and
     * getFunction indexes the functions array below by the same positions.
     */
    private static final FormulaFunctionArgumentDefinition[][] argumentLists = new FormulaFunctionArgumentDefinition[][]{{FormulaFunctionArguments.NUMBER}, {FormulaFunctionArguments.NUMERIC}};
    private static final FormulaFunctionDefinition[] functions = new FormulaFunctionDefinition[]{new IntFunction(argumentLists[0]), new IntFunction(argumentLists[1])};

    private IntFunctions() {
    }

    public static IntFunctions getInstance() {
        return instance;
    }

    public FormulaFunctionDefinition getFunction(int index) {
        return functions[index];
    }

    public int getFunctionCount() {
        return functions.length;
    }

    private static class IntFunction
    extends BaseFormulaFunction {
        public IntFunction(FormulaFunctionArgumentDefinition[] formulaFunctionArgumentDefinitionArray) {
            super("Int", "int", formulaFunctionArgumentDefinitionArray);
        }

        @Override
        public FormulaValueType validate(FormulaValueReference[] formulaValueReferenceArray, FormulaEnvironment formulaEnvironment) throws FormulaFunctionCallException {
            // The declared result type is the argument's own type, which evaluate mirrors by
            // rebuilding currency as currency.
            return formulaValueReferenceArray[0].getFormulaValueType();
        }

        @Override
        public FormulaValue evaluate(FormulaValueReference[] formulaValueReferenceArray, FormulaEnvironment formulaEnvironment) throws FormulaFunctionCallException {
            // The plain double is read here, not the scaled double that Round and Remainder use.
            double value = ((NumericValue)formulaValueReferenceArray[0].getFormulaValue()).getDouble();
            boolean isCurrency = formulaValueReferenceArray[0].getFormulaValue().getFormulaValueType() == FormulaValueType.currency;
            if (isCurrency) {
                // Math.floor rounds toward negative infinity, so 2.7 gives 2 and -2.3 gives -3
                // rather than -2.
                return CurrencyValue.fromDouble(Math.floor(value));
            }
            return NumberValue.fromDouble(Math.floor(value));
        }
    }
}
