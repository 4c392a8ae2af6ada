/*
 * Defines the NPV formula function. It divides the i-th cash flow of the array by (1 +
 * rate)^(i+1), sums the results and returns the sum as a number. validate performs no checks and
 * only reports the result type. The factory is a singleton with a one-entry definition table.
 */
package com.jalrolor.reports.formulas.functions.financial;

import com.jalrolor.reports.common.value.ArrayValue;
import com.jalrolor.reports.common.value.FormulaValue;
import com.jalrolor.reports.common.value.FormulaValueType;
import com.jalrolor.reports.common.value.NumberValue;
import com.jalrolor.reports.common.value.NumericValue;
import com.jalrolor.reports.formulas.FormulaEnvironment;
import com.jalrolor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.jalrolor.reports.formulas.FormulaFunctionBase;
import com.jalrolor.reports.formulas.FormulaFunctionCallException;
import com.jalrolor.reports.formulas.FormulaFunctionDefinition;
import com.jalrolor.reports.formulas.FormulaValueReference;
import com.jalrolor.reports.formulas.functions.CommonArguments;
import com.jalrolor.reports.formulas.functions.FormulaFunctionFactory;

class NetPresentValueFactory implements FormulaFunctionFactory {
    private static NetPresentValueFactory instance = new NetPresentValueFactory();

    private NetPresentValueFactory() {
    }

    public static NetPresentValueFactory getInstance() {
        return instance;
    }

    private static class NetPresentValueFunction extends FormulaFunctionBase {
        public NetPresentValueFunction(FormulaFunctionArgumentDefinition[] arguments) {
            super("NPV", "npv", arguments);
        }

        @Override
        public FormulaValueType validate(FormulaValueReference[] formulaValues, FormulaEnvironment environment) throws FormulaFunctionCallException {
            // Neither argument is inspected, so any rate and any array reach evaluate as given.
            return FormulaValueType.number;
        }

        @Override
        public FormulaValue evaluate(FormulaValueReference[] formulaValues, FormulaEnvironment environment) throws FormulaFunctionCallException {
            validate(formulaValues, environment);
            double rate = ((NumberValue) formulaValues[0].getFormulaValue()).getDouble();
            ArrayValue array = (ArrayValue) formulaValues[1].getFormulaValue();
            FormulaValue[] currencyValues = array.getArray();
            // The factor is multiplied before its first use, so even the first flow is discounted
            // one full period. With rate 0.1 and flows 110 and 121, this gives 110/1.1 + 121/1.21
            // = 100 + 100 = 200.
            double discountFactor = 1.0d;
            double npv = 0.0d;
            // An empty array skips the loop and yields 0.
            for (int i = 0; i < currencyValues.length; i++) {
                discountFactor *= 1.0d + rate;
                npv += ((NumericValue) currencyValues[i]).getScaledDouble() / discountFactor;
            }
            // The flows are read scaled and the sum is rebuilt with fromScaledDouble. NPV is
            // linear in the flows, so the scale is preserved.
            return NumberValue.fromScaledDouble(npv);
        }
    }

    /**
     * Unlike MIRR, the rate comes first (index 0) and the array second (index 1).
     */
    private static final FormulaFunctionArgumentDefinition[][] argumentDefinitions = {new FormulaFunctionArgumentDefinition[]{CommonArguments.rate, CommonArguments.currencyValuesArray}};
    private static FormulaFunctionDefinition[] functionDefinitions = {new NetPresentValueFunction(argumentDefinitions[0])};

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
