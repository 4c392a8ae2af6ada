/*
 * Provides Round, which rounds a value to zero places or to a given whole number of decimal
 * places. Four overloads, with and without a decimal-places argument over number and numeric
 * inputs, share one RoundFunction. validate rejects a place count that is not an integer. evaluate
 * repeats that check with the real values, rounds the scaled double through
 * NumberUtil.roundToScale, and keeps currency input as currency.
 */
package com.dranetor.reports.formulas.numeric;

import com.dranetor.reports.common.NumberUtil;
import com.dranetor.reports.common.value.CurrencyValue;
import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.common.value.NumericValue;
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

class RoundFunctions
implements FormulaFunctionProvider {
    private static RoundFunctions instance = new RoundFunctions();
    /**
     * Even indices take the value alone and odd indices add decimal places; indices 0 and 1 take a
     * number, and 2 and 3 take any numeric value.
     */
    private static final FormulaFunctionArgumentDefinition[][] argumentLists = new FormulaFunctionArgumentDefinition[][]{{FormulaFunctionArguments.NUMBER}, {FormulaFunctionArguments.NUMBER, FormulaFunctionArguments.DECIMAL_PLACES}, {FormulaFunctionArguments.NUMERIC}, {FormulaFunctionArguments.NUMERIC, FormulaFunctionArguments.DECIMAL_PLACES}};
    private static final FormulaFunctionDefinition[] functions = new FormulaFunctionDefinition[]{new RoundFunction(argumentLists[0]), new RoundFunction(argumentLists[1]), new RoundFunction(argumentLists[2]), new RoundFunction(argumentLists[3])};

    private RoundFunctions() {
    }

    public static RoundFunctions getInstance() {
        return instance;
    }

    public FormulaFunctionDefinition getFunction(int index) {
        return functions[index];
    }

    public int getFunctionCount() {
        return functions.length;
    }

    private static class RoundFunction
    extends BaseFormulaFunction {
        public RoundFunction(FormulaFunctionArgumentDefinition[] formulaFunctionArgumentDefinitionArray) {
            super("Round", "round", formulaFunctionArgumentDefinitionArray);
        }

        @Override
        public FormulaValueType validate(FormulaValueReference[] formulaValueReferenceArray, FormulaEnvironment formulaEnvironment) throws FormulaFunctionCallException {
            // Only a two-argument call with a known place count is checked. A count such as 1.5
            // raises InvalidNumberOfDecimalPlaces against argument 1, while 2 passes.
            if (formulaValueReferenceArray.length == 2 && formulaValueReferenceArray[1].getFormulaValue() != null && !((NumberValue)formulaValueReferenceArray[1].getFormulaValue()).isIntegerValue()) {
                throw new FormulaFunctionArgumentException(ErrorMessages.getMessageSource(), "InvalidNumberOfDecimalPlaces", 1);
            }
            return formulaValueReferenceArray[0].getFormulaValueType();
        }

        @Override
        public FormulaValue evaluate(FormulaValueReference[] formulaValueReferenceArray, FormulaEnvironment formulaEnvironment) throws FormulaFunctionCallException {
            // Rerunning validate catches a fractional place count that was still null when the
            // formula was first validated.
            this.validate(formulaValueReferenceArray, formulaEnvironment);
            double value = ((NumericValue)formulaValueReferenceArray[0].getFormulaValue()).getScaledDouble();
            // Without a second argument the count stays 0, so Round(x) passes a scale of 0 to
            // roundToScale.
            int decimalPlaces = 0;
            if (formulaValueReferenceArray.length == 2) {
                // getInt is read only after validate has confirmed that the value is integral.
                decimalPlaces = ((NumberValue)formulaValueReferenceArray[1].getFormulaValue()).getInt();
            }
            // Only currency is preserved; every other input is returned as a number value.
            boolean isCurrency = formulaValueReferenceArray[0].getFormulaValue().getFormulaValueType() == FormulaValueType.currency;
            value = NumberUtil.roundToScale(value, decimalPlaces);
            if (isCurrency) {
                return CurrencyValue.fromScaledDouble(value);
            }
            return NumberValue.fromScaledDouble(value);
        }
    }
}
