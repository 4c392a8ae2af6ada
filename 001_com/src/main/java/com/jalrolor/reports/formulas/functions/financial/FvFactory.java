/*
 * Registers the FV formula function with three overloads. Each takes rate, period count and
 * payment, and the longer ones add a present value and then a payment-timing flag. A singleton
 * factory hands out the shared instances by index. evaluate validates, sets missing optional
 * arguments to zero and computes the future value in closed form, using a separate linear formula
 * when the rate is zero.
 */
package com.jalrolor.reports.formulas.functions.financial;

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

class FvFactory
implements FormulaFunctionFactory {
    private static FvFactory instance = new FvFactory();

    private FvFactory() {
    }

    public static FvFactory getInstance() {
        return instance;
    }

    /**
     * Each row adds one trailing optional argument to the previous one, so the row index equals
     * the number of optional arguments supplied.
     */
    private static final FormulaFunctionArgumentDefinition[][] FV_ARGUMENTS = new FormulaFunctionArgumentDefinition[][]{{CommonArguments.rate, CommonArguments.nPeriods, CommonArguments.payment}, {CommonArguments.rate, CommonArguments.nPeriods, CommonArguments.payment, CommonArguments.presentValue}, {CommonArguments.rate, CommonArguments.nPeriods, CommonArguments.payment, CommonArguments.presentValue, CommonArguments.paymentType}};
    private static FormulaFunctionDefinition[] FV_FUNCTIONS = new FormulaFunctionDefinition[]{new FvFunction(FV_ARGUMENTS[0]), new FvFunction(FV_ARGUMENTS[1]), new FvFunction(FV_ARGUMENTS[2])};

    @Override
    public FormulaFunctionDefinition getFunctionInstance(int instanceIdx) {
        // An index outside 0 to 2 throws ArrayIndexOutOfBoundsException.
        return FV_FUNCTIONS[instanceIdx];
    }

    @Override
    public int getNFunctionInstances() {
        return FV_FUNCTIONS.length;
    }

    private static class FvFunction
    extends FormulaFunctionBase {
        public FvFunction(FormulaFunctionArgumentDefinition[] arrformulaFunctionArgumentDefinition) {
            super("FV", "fv", arrformulaFunctionArgumentDefinition);
        }

        @Override
        public FormulaValueType validate(FormulaValueReference[] arrformulaFunctionArguments, FormulaEnvironment environment) throws FormulaFunctionCallException {
            // The period count is checked through getDouble, and must be greater than zero.
            if (arrformulaFunctionArguments[1].getFormulaValue() != null && ((NumberValue) arrformulaFunctionArguments[1].getFormulaValue()).getDouble() <= 0) {
                throw new FormulaFunctionArgumentException(FormulaResources.getResourcesFactory(), "ArgumentOutOfRange", 1);
            }
            // The timing flag exists only in the five-argument form, and only 0 or 1 passes.
            if (arrformulaFunctionArguments.length == 5 && arrformulaFunctionArguments[4].getFormulaValue() != null) {
                int whenDue = ((NumberValue) arrformulaFunctionArguments[4].getFormulaValue()).getInt();
                if (whenDue != 0 && whenDue != 1) {
                    throw new FormulaFunctionArgumentException(FormulaResources.getResourcesFactory(), "ArgumentOutOfRange", 4);
                }
            }
            // Reported type is number, matching the NumberValue that evaluate returns.
            return FormulaValueType.number;
        }

        @Override
        public FormulaValue evaluate(FormulaValueReference[] arrformulaFunctionArguments, FormulaEnvironment environment) throws FormulaFunctionCallException {
            this.validate(arrformulaFunctionArguments, environment);
            double rate = ((NumberValue) arrformulaFunctionArguments[0].getFormulaValue()).getDouble();
            double nper = ((NumberValue) arrformulaFunctionArguments[1].getFormulaValue()).getDouble();
            // Payment and present value are read through NumericValue in scaled form, so any
            // numeric subtype is accepted, and the result is rebuilt with fromScaledDouble on the
            // same scale.
            double payment = ((NumericValue) arrformulaFunctionArguments[2].getFormulaValue()).getScaledDouble();
            // Defaults for the shorter overloads are no present value and payments at period end.
            double presentValue = 0.0;
            if (arrformulaFunctionArguments.length >= 4) {
                NumericValue pvalue = (NumericValue) arrformulaFunctionArguments[3].getFormulaValue();
                presentValue = pvalue.getScaledDouble();
            }
            int whenDue = 0;
            if (arrformulaFunctionArguments.length == 5) {
                NumberValue nvalue = (NumberValue) arrformulaFunctionArguments[4].getFormulaValue();
                whenDue = nvalue.getInt();
            }
            double futureValue = 0.0;
            // With a zero rate the growth formula below would divide by zero, so the value is
            // every payment plus the present value, negated; for example payment -100, 2 periods
            // and present value -50 give 200 + 50 = 250.
            if (rate == 0.0) {
                futureValue = -payment * nper - presentValue;
            } else {
                // Compounds the present value and adds the annuity, scaled by 1 + rate when
                // payments fall at period start; for example rate 0.1, 2 periods, payment -100 and
                // present value 0 give temp 1.21 and 100 / 0.1 * 0.21 = 210, or 231 with whenDue
                // 1.
                double temp = Math.pow(1.0 + rate, nper);
                futureValue = -presentValue * temp - payment * (1.0 + rate * (double)whenDue) / rate * (temp - 1.0);
            }
            return NumberValue.fromScaledDouble(futureValue);
        }
    }

}
