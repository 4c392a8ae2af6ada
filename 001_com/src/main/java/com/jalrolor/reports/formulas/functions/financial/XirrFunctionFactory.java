/*
 * Provides the XIRR formula function, with and without a guess argument. It finds the annual rate
 * at which a series of dated cash flows has zero net present value. validate requires equal-length
 * value and date arrays, no date before the first, and at least one positive and one negative
 * amount. evaluate re-runs validate and returns 0 when every date equals the first. Otherwise it
 * passes the arrays to XirrCashFlowSolver, whose valueAt gives the present value that the
 * inherited solveRate drives to zero.
 */
package com.jalrolor.reports.formulas.functions.financial;

import com.jalrolor.reports.common.value.ArrayValue;
import com.jalrolor.reports.common.value.DateTimeValue;
import com.jalrolor.reports.common.value.DateValue;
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

class XirrFunctionFactory
implements FormulaFunctionFactory {
    private static XirrFunctionFactory instance = new XirrFunctionFactory();

    private XirrFunctionFactory() {
    }

    public static XirrFunctionFactory getInstance() {
        return instance;
    }

    /**
     * The second overload adds a guess argument, which evaluate uses to start the search.
     */
    private static final FormulaFunctionArgumentDefinition[][] argumentDefinitions = new FormulaFunctionArgumentDefinition[][]{{CommonArguments.currencyValuesArray, CommonArguments.datetimeArray}, {CommonArguments.currencyValuesArray, CommonArguments.datetimeArray, CommonArguments.guess}};
    private static FormulaFunctionDefinition[] functionDefinitions = new FormulaFunctionDefinition[]{new XirrFunction(argumentDefinitions[0]), new XirrFunction(argumentDefinitions[1])};

    @Override
    public FormulaFunctionDefinition getFunctionInstance(int n) {
        return functionDefinitions[n];
    }

    @Override
    public int getNFunctionInstances() {
        return functionDefinitions.length;
    }

    private static class XirrFunction
    extends FormulaFunctionBase {
        public XirrFunction(FormulaFunctionArgumentDefinition[] aFormulaFunctionArgumentDefinition) {
            super("XIRR", "xirr", aFormulaFunctionArgumentDefinition);
        }

        @Override
        public FormulaValueType validate(FormulaValueReference[] aFormulaValueReference, FormulaEnvironment process) throws FormulaFunctionCallException {
            // Array checks run only when both arrays are present.
            if (aFormulaValueReference[0].getFormulaValue() != null && aFormulaValueReference[1].getFormulaValue() != null) {
                FormulaValue[] values = ((ArrayValue)aFormulaValueReference[0].getFormulaValue()).getArray();
                FormulaValue[] dates = ((ArrayValue)aFormulaValueReference[1].getFormulaValue()).getArray();
                if (values.length != dates.length) {
                    throw new FormulaFunctionArgumentException(FormulaResources.getResourcesFactory(), "ArraysMustBeSameSize", 1);
                }
                boolean hasPositive = false;
                boolean hasNegative = false;
                // Each amount sets at most one flag, and zero amounts set neither.
                for (int i = 0; i < values.length; ++i) {
                    double amount = ((NumericValue)values[i]).getDouble();
                    if (!hasPositive && amount > 0.0) {
                        hasPositive = true;
                    } else if (!hasNegative && amount < 0.0) {
                        hasNegative = true;
                    }
                    DateValue date = ((DateTimeValue)dates[i]).getDateValue();
                    DateValue firstDate = ((DateTimeValue)dates[0]).getDateValue();
                    // Every date is compared only with the first, so the first must be the
                    // earliest; later dates need not be in order.
                    if (date.getCRDate() < firstDate.getCRDate()) {
                        throw new FormulaFunctionArgumentException(FormulaResources.getResourcesFactory(), "BadDateArrayValues", 1);
                    }
                }
                // Amounts all of one sign give a present value that never changes sign, so the
                // solver would have nothing to find.
                if (!hasPositive || !hasNegative) {
                    String[] args = new String[]{"XIRR"};
                    throw new FormulaFunctionArgumentException(FormulaResources.getResourcesFactory(), "InvalidValuesArray", args, 0);
                }
            }
            return FormulaValueType.number;
        }

        @Override
        public FormulaValue evaluate(FormulaValueReference[] aFormulaValueReference, FormulaEnvironment process) throws FormulaFunctionCallException {
            this.validate(aFormulaValueReference, process);
            FormulaValue[] values = ((ArrayValue)aFormulaValueReference[0].getFormulaValue()).getArray();
            FormulaValue[] dates = ((ArrayValue)aFormulaValueReference[1].getFormulaValue()).getArray();
            // When no guess argument is given, the search starts from 0.1.
            double guess = 0.1;
            if (aFormulaValueReference.length == 3) {
                guess = ((NumberValue)aFormulaValueReference[2].getFormulaValue()).getDouble();
            }
            int count = values.length;
            // Once a differing date is found, the remaining iterations skip. If none differs,
            // every day offset is zero, the present value does not depend on the rate, and 0 is
            // returned instead of solving.
            boolean allSameDate = true;
            for (int i = 0; i < count; ++i) {
                if (!allSameDate) continue;
                DateValue date = ((DateTimeValue)dates[i]).getDateValue();
                DateValue firstDate = ((DateTimeValue)dates[0]).getDateValue();
                if (date.getCRDate() == firstDate.getCRDate()) continue;
                allSameDate = false;
            }
            if (allSameDate) {
                return NumberValue.zero;
            }
            XirrCashFlowSolver xirrCashFlowSolver = new XirrCashFlowSolver(values, dates);
            // Passes 1e-7 as the precision; FailedToConverge propagates from either solver stage.
            double rate = xirrCashFlowSolver.solveRate(guess, 1.0E-7);
            return NumberValue.fromDouble(rate);
        }
    }

    /**
     * Keeps the validated arrays and evaluates their present value at any rate the inherited
     * search asks for.
     */
    private static class XirrCashFlowSolver
    extends BrentRootSolver {
        private FormulaValue[] cashFlows;
        private FormulaValue[] dates;

        XirrCashFlowSolver(FormulaValue[] cashFlows, FormulaValue[] dates) {
            this.cashFlows = cashFlows;
            this.dates = dates;
        }

        // Net present value of the cash flows, discounted by days elapsed since the first date
        @Override
        public double valueAt(double rate) {
            double factor = 1.0;
            double sum = 0.0;
            for (int i = 0; i < this.cashFlows.length; ++i) {
                // Offsets are counted in days from dates[0] over a 365-day year, so a flow 730
                // days later at rate 0.1 is divided by 1.1² = 1.21.
                double days = ((DateTimeValue)this.dates[i]).getDateValue().getCRDate() - ((DateTimeValue)this.dates[0]).getDateValue().getCRDate();
                double discount = factor * Math.pow(1.0 + rate, days / 365.0);
                double amount = ((NumericValue)this.cashFlows[i]).getDouble();
                // For −1000 on day 0 and 1100 on day 365, the value at 0.1 is −1000 + 1100 / 1.1 =
                // 0, so 0.1 is the root.
                sum += amount / discount;
            }
            return sum;
        }
    }
}
