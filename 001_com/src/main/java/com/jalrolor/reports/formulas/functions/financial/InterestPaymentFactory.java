/*
 * Defines the ISPMT formula function, which returns ((period × presentValue / nPeriods) −
 * presentValue) × rate as a currency value. The factory is a single eagerly built instance holding
 * a one-entry table of function definitions, which callers read through getNFunctionInstances and
 * getFunctionInstance. The function's evaluate runs validate first, so a zero period count is
 * rejected before any division happens.
 */
package com.jalrolor.reports.formulas.functions.financial;

import com.jalrolor.reports.common.value.CurrencyValue;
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

class InterestPaymentFactory implements FormulaFunctionFactory {
    /**
     * Built once when the class initializes. The private constructor keeps this the only instance,
     * and getInstance hands it out.
     */
    private static InterestPaymentFactory instance = new InterestPaymentFactory();

    private InterestPaymentFactory() {
    }

    public static InterestPaymentFactory getInstance() {
        return instance;
    }

    private static class InterestPaymentFunction extends FormulaFunctionBase {
        public InterestPaymentFunction(FormulaFunctionArgumentDefinition[] arguments) {
            super("ISPMT", "ispmt", arguments);
        }

        @Override
        public FormulaValueType validate(FormulaValueReference[] formulaValues, FormulaEnvironment environment) throws FormulaFunctionCallException {
            // Checks run only when the period-count value is present. A zero count is rejected and
            // reported against argument index 2 because evaluate divides by it.
            if (formulaValues[2].getFormulaValue() != null && ((NumberValue) formulaValues[2].getFormulaValue()).getDouble() == 0.0d) {
                throw new FormulaFunctionArgumentException(FormulaResources.getResourcesFactory(), "ArgumentOutOfRange", 2);
            }
            return FormulaValueType.currency;
        }

        @Override
        public FormulaValue evaluate(FormulaValueReference[] formulaValues, FormulaEnvironment environment) throws FormulaFunctionCallException {
            // Runs validate again so a zero nPeriods raises an argument exception here instead of
            // producing an infinite or NaN result.
            validate(formulaValues, environment);
            double rate = ((NumberValue) formulaValues[0].getFormulaValue()).getDouble();
            double period = ((NumberValue) formulaValues[1].getFormulaValue()).getDouble();
            double nPeriods = ((NumberValue) formulaValues[2].getFormulaValue()).getDouble();
            // The present value stays in its scaled form and the result is rebuilt with
            // fromScaledDouble. The formula is linear in presentValue, so the scale passes through
            // unchanged.
            double presentValue = ((NumericValue) formulaValues[3].getFormulaValue()).getScaledDouble();
            // Example with rate 0.1, nPeriods 4 and presentValue 1000: period 1 gives (250 − 1000)
            // × 0.1 = −75, and period 4 gives (1000 − 1000) × 0.1 = 0.
            double payment = ((period * presentValue / nPeriods) - presentValue) * rate;
            return CurrencyValue.fromScaledDouble(payment);
        }
    }

    /**
     * There is one signature, and its order rate, period, nPeriods, presentValue matches the
     * indices 0 to 3 read in evaluate.
     */
    private static final FormulaFunctionArgumentDefinition[][] argumentDefinitions = {new FormulaFunctionArgumentDefinition[]{CommonArguments.rate, CommonArguments.period, CommonArguments.nPeriods, CommonArguments.presentValue}};
    /**
     * Must stay below argumentDefinitions, because static initializers run in textual order and
     * this line reads argumentDefinitions[0].
     */
    private static FormulaFunctionDefinition[] functionDefinitions = {new InterestPaymentFunction(argumentDefinitions[0])};

    @Override
    public FormulaFunctionDefinition getFunctionInstance(int index) {
        // The index must lie in 0 to getNFunctionInstances() − 1. Anything else throws
        // ArrayIndexOutOfBoundsException.
        return functionDefinitions[index];
    }

    @Override
    public int getNFunctionInstances() {
        return functionDefinitions.length;
    }
}
