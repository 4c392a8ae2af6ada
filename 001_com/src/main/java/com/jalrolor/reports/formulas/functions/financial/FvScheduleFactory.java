/*
 * Registers the FVSchedule formula function, which grows a starting value through a list of
 * per-period rates. A singleton factory exposes a single overload. validate performs no checks and
 * reports a currency type, and evaluate compounds the starting value by each rate in array order.
 */
package com.jalrolor.reports.formulas.functions.financial;

import com.jalrolor.reports.common.value.ArrayValue;
import com.jalrolor.reports.common.value.CurrencyValue;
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

class FvScheduleFactory
implements FormulaFunctionFactory {
    private static FvScheduleFactory instance = new FvScheduleFactory();

    private FvScheduleFactory() {
    }

    public static FvScheduleFactory getInstance() {
        return instance;
    }

    /**
     * Only one signature exists, so getNFunctionInstances returns 1 and index 0 is the only valid
     * instance.
     */
    private static final FormulaFunctionArgumentDefinition[][] FV_SCHEDULE_ARGUMENTS = new FormulaFunctionArgumentDefinition[][]{{CommonArguments.value, CommonArguments.numberRatesArray}};
    private static FormulaFunctionDefinition[] FV_SCHEDULE_FUNCTIONS = new FormulaFunctionDefinition[]{new FvScheduleFunction(FV_SCHEDULE_ARGUMENTS[0])};

    @Override
    public FormulaFunctionDefinition getFunctionInstance(int instanceIdx) {
        return FV_SCHEDULE_FUNCTIONS[instanceIdx];
    }

    @Override
    public int getNFunctionInstances() {
        return FV_SCHEDULE_FUNCTIONS.length;
    }

    private static class FvScheduleFunction
    extends FormulaFunctionBase {
        public FvScheduleFunction(FormulaFunctionArgumentDefinition[] arrformulaFunctionArgumentDefinition) {
            super("FVSchedule", "fvschedule", arrformulaFunctionArgumentDefinition);
        }

        @Override
        public FormulaValueType validate(FormulaValueReference[] arrformulaFunctionArguments, FormulaEnvironment environment) throws FormulaFunctionCallException {
            // No argument is range-checked here; every rate value reaches evaluate as given.
            return FormulaValueType.currency;
        }

        @Override
        public FormulaValue evaluate(FormulaValueReference[] arrformulaFunctionArguments, FormulaEnvironment environment) throws FormulaFunctionCallException {
            NumberValue n;
            FormulaValue[] rates;
            ArrayValue ratesArray;
            this.validate(arrformulaFunctionArguments, environment);
            // The starting value is read in scaled form and rebuilt with fromScaledDouble, so the
            // scale is kept while each rate stays a plain fraction.
            double carriedForward = ((NumericValue) arrformulaFunctionArguments[0].getFormulaValue()).getScaledDouble();
            // Each array element is cast to NumberValue; an empty array leaves the starting value
            // unchanged.
            for (FormulaValue rate : rates = (ratesArray = (ArrayValue) arrformulaFunctionArguments[1].getFormulaValue()).getArray()) {
                n = (NumberValue) rate;
                // Multiplication runs in array order; for example 1000 with rates 0.1 and 0.05
                // gives 1000 * 1.1 = 1100, then 1100 * 1.05 = 1155.
                carriedForward *= 1.0 + n.getDouble();
            }
            return CurrencyValue.fromScaledDouble(carriedForward);
        }
    }

}
