package com.jalrolor.reports.formulas.functions.financial;

import com.jalrolor.reports.common.NumberUtil;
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

/**
 * Factory for DB, with an optional fifth argument for the months in the first year, which defaults
 * to 12.
 */
class DBFunctionFactory implements FormulaFunctionFactory {

    private static DBFunctionFactory instance = new DBFunctionFactory();

    private DBFunctionFactory() {
    }

    public static DBFunctionFactory getInstance() {
        return instance;
    }

    private static final FormulaFunctionArgumentDefinition[][] argumentLists = {new FormulaFunctionArgumentDefinition[]{CommonArguments.cost, CommonArguments.salvage, CommonArguments.life, CommonArguments.period}, new FormulaFunctionArgumentDefinition[]{CommonArguments.cost, CommonArguments.salvage, CommonArguments.life, CommonArguments.period, CommonArguments.month}};

    private static FormulaFunctionDefinition[] definitions = {new DBFunction(argumentLists[0]), new DBFunction(argumentLists[1])};

    @Override
    public FormulaFunctionDefinition getFunctionInstance(int index) {
        return definitions[index];
    }

    @Override
    public int getNFunctionInstances() {
        return definitions.length;
    }

    private static class DBFunction extends FormulaFunctionBase {
        public DBFunction(FormulaFunctionArgumentDefinition[] arguments) {
            super("DB", "db", arguments);
        }

        @Override
        public FormulaValueType validate(FormulaValueReference[] arguments, FormulaEnvironment formEnv) throws FormulaFunctionCallException {
            if (arguments[0].getFormulaValue() != null) {
                double c = ((NumericValue) arguments[0].getFormulaValue()).getDouble();
                if (c < 0.0d) {
                    throw new FormulaFunctionArgumentException(FormulaResources.getResourcesFactory(), "ArgumentOutOfRange", 0);
                }
            }
            if (arguments[1].getFormulaValue() != null) {
                double s = ((NumericValue) arguments[1].getFormulaValue()).getDouble();
                if (s < 0.0d) {
                    throw new FormulaFunctionArgumentException(FormulaResources.getResourcesFactory(), "ArgumentOutOfRange", 1);
                }
            }
            if (arguments[2].getFormulaValue() != null) {
                double d = ((NumericValue) arguments[2].getFormulaValue()).getDouble();
                if (d <= 0.0d) {
                    throw new FormulaFunctionArgumentException(FormulaResources.getResourcesFactory(), "ArgumentOutOfRange", 2);
                }
            }
            if (arguments[3].getFormulaValue() != null) {
                double p = ((NumberValue) arguments[3].getFormulaValue()).getDouble();
                if (p <= 0.0d) {
                    throw new FormulaFunctionArgumentException(FormulaResources.getResourcesFactory(), "ArgumentOutOfRange", 3);
                }
                double m = 12.0d;
                if (arguments[2].getFormulaValue() != null) {
                    double life = ((NumberValue) arguments[2].getFormulaValue()).getDouble();
                    if (arguments.length == 5 && arguments[4].getFormulaValue() != null) {
                        m = ((NumberValue) arguments[4].getFormulaValue()).getDouble();
                    }
                    // Period may go one past life only to cover the months left over from a
                    // partial first year; with a full 12-month first year nothing is left, so life
                    // + 1 is rejected.
                    if (p <= 0.0d || p > life + 1.0d || (p == life + 1.0d && m == 12.0d)) {
                        // The error is reported against the period, index 3.
                        throw new FormulaFunctionArgumentException(FormulaResources.getResourcesFactory(), "ArgumentOutOfRange", 3);
                    }
                }
            }
            return FormulaValueType.number;
        }

        @Override
        public FormulaValue evaluate(FormulaValueReference[] arguments, FormulaEnvironment formEnv) throws FormulaFunctionCallException {
            validate(arguments, formEnv);
            double cost = ((NumericValue) arguments[0].getFormulaValue()).getScaledDouble();
            double salvage = ((NumericValue) arguments[1].getFormulaValue()).getScaledDouble();
            double life = ((NumberValue) arguments[2].getFormulaValue()).getDouble();
            double period = Math.floor(((NumberValue) arguments[3].getFormulaValue()).getDouble());
            double month = 12.0d;
            if (arguments.length == 5) {
                month = Math.floor(((NumberValue) arguments[4].getFormulaValue()).getDouble());
            }
            // Zero cost returns early because the rate below divides salvage by cost.
            if (cost == 0.0d) {
                return NumberValue.zero;
            }
            // The rate is rounded to 3 places (scale 5 of the unscaled double) before use, so every
            // period uses the rounded value; for example cost 1000, salvage 100 and life 10 give 0.206.
            double rate = NumberUtil.roundToScale(1.0d - Math.pow(salvage / cost, 1.0d / life), 5);
            // The first period is prorated by month, for example 6 months takes half a year of
            // depreciation.
            double depreciation = ((cost * rate) * month) / 12.0d;
            double previousTotalDepreciation = depreciation;
            if (period > 1.0d) {
                int i = 1;
                // Each later period depreciates what remains after the running total, so the loop
                // must run in order from period 2 up to the requested one.
                while (i < period) {
                    depreciation = (cost - previousTotalDepreciation) * rate;
                    previousTotalDepreciation += depreciation;
                    i++;
                }
            }
            // Total before the requested period, used for the final partial period.
            double depreciation2 = previousTotalDepreciation - depreciation;
            // the period after the last full year covers the remaining months only
            if (period == life + 1.0d) {
                // Only the months not covered by the first year are charged here.
                depreciation = ((cost - depreciation2) * rate * (12.0d - month)) / 12.0d;
            }
            return NumberValue.fromScaledDouble(depreciation);
        }
    }
}
