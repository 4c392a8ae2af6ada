/*
 * Defines the MIRR formula function over an array of cash flows, a finance rate and a reinvest
 * rate. validate requires the array to hold at least one positive and one negative value. evaluate
 * then compounds the positive flows forward to the last period at the reinvest rate and discounts
 * the negative flows back to the first period at the finance rate. The result is (−positiveSum /
 * negativeSum)^(1/(n−1)) − 1, returned as a number. The factory is a singleton with a one-entry
 * definition table.
 */
package com.jalrolor.reports.formulas.functions.financial;

import com.jalrolor.reports.common.value.ArrayValue;
import com.jalrolor.reports.common.value.FormulaValue;
import com.jalrolor.reports.common.value.FormulaValueType;
import com.jalrolor.reports.common.value.NumberValue;
import com.jalrolor.reports.common.value.NumericValue;
import com.jalrolor.reports.formulas.FormulaEnvironment;
import com.jalrolor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.jalrolor.reports.formulas.FormulaFunctionArgumentException;
import com.jalrolor.reports.formulas.FormulaFunctionBase;
import com.jalrolor.reports.formulas.FormulaFunctionCallException;
import com.jalrolor.reports.formulas.FormulaFunctionDefinition;
import com.jalrolor.reports.formulas.FormulaResources;
import com.jalrolor.reports.formulas.FormulaValueReference;
import com.jalrolor.reports.formulas.functions.CommonArguments;
import com.jalrolor.reports.formulas.functions.FormulaFunctionFactory;

class ModifiedIrrFactory implements FormulaFunctionFactory {
    private static ModifiedIrrFactory instance = new ModifiedIrrFactory();

    private ModifiedIrrFactory() {
    }

    public static ModifiedIrrFactory getInstance() {
        return instance;
    }

    private static class ModifiedIrrFunction extends FormulaFunctionBase {
        public ModifiedIrrFunction(FormulaFunctionArgumentDefinition[] arguments) {
            super("MIRR", "mirr", arguments);
        }

        @Override
        public FormulaValueType validate(FormulaValueReference[] formulaValues, FormulaEnvironment environment) throws FormulaFunctionCallException {
            // The sign check is skipped while the array value is absent.
            if (formulaValues[0].getFormulaValue() != null) {
                ArrayValue array = (ArrayValue) formulaValues[0].getFormulaValue();
                FormulaValue[] currencyValues = array.getArray();
                boolean foundPositive = false;
                boolean foundNegative = false;
                // Every element is cast to NumericValue, so a non-numeric element fails with a
                // ClassCastException. Zero elements count as neither positive nor negative.
                for (int i = 0; i < currencyValues.length; i++) {
                    double value = ((NumericValue) currencyValues[i]).getScaledDouble();
                    if (value < 0.0d) {
                        foundNegative = true;
                    } else if (!foundPositive && value > 0.0d) {
                        foundPositive = true;
                    }
                }
                // Empty arrays, all-zero arrays and arrays of one sign are rejected at argument
                // index 0. Passing this check means evaluate adds at least one term to each sum
                // and has at least two elements, so nValues − 1 is never zero.
                if (!foundPositive || !foundNegative) {
                    throw new FormulaFunctionArgumentException(FormulaResources.getResourcesFactory(), "InvalidValuesArray", new String[]{"MIRR"}, 0);
                }
            }
            return FormulaValueType.number;
        }

        @Override
        public FormulaValue evaluate(FormulaValueReference[] formulaValues, FormulaEnvironment environment) throws FormulaFunctionCallException {
            validate(formulaValues, environment);
            ArrayValue array = (ArrayValue) formulaValues[0].getFormulaValue();
            FormulaValue[] currencyValues = array.getArray();
            double financeRate = ((NumberValue) formulaValues[1].getFormulaValue()).getDouble();
            double reinvestRate = ((NumberValue) formulaValues[2].getFormulaValue()).getDouble();
            // After i loop passes, reinvestMult is (1 + reinvestRate)^i and financeMult is (1 +
            // financeRate)^i. Both start at 1, so the first element in each direction is not
            // scaled.
            double reinvestMult = 1.0d;
            double financeMult = 1.0d;
            double negValueSum = 0.0d;
            double posValueSum = 0.0d;
            int nValues = currencyValues.length;
            // Positive values are compounded from the end, negative values discounted from the start.
            for (int i = 0; i < nValues; i++) {
                // Walks from the end: the element i places before the last is compounded i periods
                // forward to the final period.
                double value = ((NumericValue) currencyValues[(nValues - i) - 1]).getScaledDouble();
                if (value > 0.0d) {
                    posValueSum += value * reinvestMult;
                }
                // Walks from the start in the same pass: element i is discounted i periods back to
                // period 0.
                double earlyValue = ((NumericValue) currencyValues[i]).getScaledDouble();
                if (earlyValue < 0.0d) {
                    negValueSum += earlyValue / financeMult;
                }
                // The multipliers grow only after both uses, so each factor matches the current i.
                reinvestMult *= 1.0d + reinvestRate;
                financeMult *= 1.0d + financeRate;
            }
            // Example with values −1000 and 1100 and both rates 0.1: posValueSum = 1100 and
            // negValueSum = −1000, giving (1100/1000)^(1/1) − 1 = 0.1.
            double result = Math.pow((-posValueSum) / negValueSum, 1.0d / (nValues - 1)) - 1.0d;
            return NumberValue.fromDouble(result);
        }
    }

    /**
     * The order is cash-flow array, finance rate, reinvest rate, matching the indices 0 to 2 used
     * above.
     */
    private static final FormulaFunctionArgumentDefinition[][] argumentDefinitions = {new FormulaFunctionArgumentDefinition[]{CommonArguments.currencyValuesArray, CommonArguments.financeRate, CommonArguments.reinvestRate}};
    private static FormulaFunctionDefinition[] functionDefinitions = {new ModifiedIrrFunction(argumentDefinitions[0])};

    @Override
    public FormulaFunctionDefinition getFunctionInstance(int index) {
        // The index must be 0, the only entry in the table.
        return functionDefinitions[index];
    }

    @Override
    public int getNFunctionInstances() {
        return functionDefinitions.length;
    }
}
