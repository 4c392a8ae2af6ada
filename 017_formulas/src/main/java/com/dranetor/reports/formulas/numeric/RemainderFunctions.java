/*
 * Provides Remainder, the remainder of a dividend divided by a divisor, for each pairing of number
 * and currency operands. Four overloads are built from the argument lists, and all of them share
 * RemainderFunction. Validation rejects a divisor already known to be zero. Evaluation repeats
 * that check with the actual values and then computes the remainder on scaled doubles, and the
 * result type follows the dividend.
 */
package com.dranetor.reports.formulas.numeric;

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

public class RemainderFunctions
implements FormulaFunctionProvider {
    private static RemainderFunctions instance = new RemainderFunctions();
    /**
     * The rows pair a number or currency dividend with a number or currency divisor, and their
     * order gives the overload indices 0 to 3 that getFunction uses.
     */
    private static final FormulaFunctionArgumentDefinition[][] argumentLists = new FormulaFunctionArgumentDefinition[][]{{FormulaFunctionArguments.DIVIDEND, FormulaFunctionArguments.DIVISOR}, {FormulaFunctionArguments.CURRENCY_DIVIDEND, FormulaFunctionArguments.DIVISOR}, {FormulaFunctionArguments.DIVIDEND, FormulaFunctionArguments.CURRENCY_DIVISOR}, {FormulaFunctionArguments.CURRENCY_DIVIDEND, FormulaFunctionArguments.CURRENCY_DIVISOR}};
    private static final FormulaFunctionDefinition[] functions = new FormulaFunctionDefinition[]{new RemainderFunction(argumentLists[0]), new RemainderFunction(argumentLists[1]), new RemainderFunction(argumentLists[2]), new RemainderFunction(argumentLists[3])};

    private RemainderFunctions() {
    }

    public static RemainderFunctions getInstance() {
        return instance;
    }

    public FormulaFunctionDefinition getFunction(int index) {
        return functions[index];
    }

    public int getFunctionCount() {
        return functions.length;
    }

    private static class RemainderFunction
    extends BaseFormulaFunction {
        public RemainderFunction(FormulaFunctionArgumentDefinition[] formulaFunctionArgumentDefinitionArray) {
            super("Remainder", "remainder", formulaFunctionArgumentDefinitionArray);
        }

        /**
         * The zero test uses the full scaled value, so fractional divisors such as 0.5 are
         * accepted. A null divisor is not checked here.
         */
        @Override
        public FormulaValueType validate(FormulaValueReference[] formulaValueReferenceArray, FormulaEnvironment formulaEnvironment) throws FormulaFunctionCallException {
            if (formulaValueReferenceArray[1].getFormulaValue() != null && ((NumericValue)formulaValueReferenceArray[1].getFormulaValue()).getScaledDouble() == 0) {
                throw new FormulaFunctionArgumentException(ErrorMessages.getMessageSource(), "DivisionByZero", 1);
            }
            // The declared type is the dividend's, so a currency divisor alone does not make the
            // declared result currency.
            return formulaValueReferenceArray[0].getFormulaValueType();
        }

        @Override
        public FormulaValue evaluate(FormulaValueReference[] formulaValueReferenceArray, FormulaEnvironment formulaEnvironment) throws FormulaFunctionCallException {
            FormulaValueType formulaValueType;
            FormulaValueType formulaValueType2;
            // validate skips the zero test while the divisor is null, so rerunning it here with
            // the values in hand raises DivisionByZero instead of letting % 0 produce NaN.
            this.validate(formulaValueReferenceArray, formulaEnvironment);
            NumericValue dividend = (NumericValue)formulaValueReferenceArray[0].getFormulaValue();
            NumericValue divisor = (NumericValue)formulaValueReferenceArray[1].getFormulaValue();
            // Java's % on doubles truncates the quotient and keeps the dividend's sign, so -7 % 3
            // is -1 and 7 % -3 is 1. Both operands are read in the same scaled form, and the
            // result is rebuilt with fromScaledDouble.
            double remainder = dividend.getScaledDouble() % divisor.getScaledDouble();
            boolean isCurrency = (formulaValueType2 = formulaValueReferenceArray[0].getFormulaValue().getFormulaValueType()) == FormulaValueType.currency || (formulaValueType = formulaValueReferenceArray[0].getFormulaValue().getFormulaValueType()) == FormulaValueType.currency;
            // The result is currency when the dividend is currency, which matches the type
            // validate declares.
            if (isCurrency) {
                return CurrencyValue.fromScaledDouble(remainder);
            }
            return NumberValue.fromScaledDouble(remainder);
        }
    }
}
