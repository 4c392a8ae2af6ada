/*
 * Registers the Pmt formula function with three overloads. Each takes rate, period count and
 * present value, and the longer ones add a future value and then a payment-timing flag. A
 * singleton factory hands out the shared instances by index. evaluate validates, sets missing
 * optional arguments to zero and solves the annuity relation for the periodic payment, using a
 * linear formula when the rate is zero.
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

class PmtFactory
implements FormulaFunctionFactory {
    private static PmtFactory instance = new PmtFactory();

    private PmtFactory() {
    }

    public static PmtFactory getInstance() {
        return instance;
    }

    /**
     * The rows grow by one trailing optional argument each, and their order fixes the index
     * getFunctionInstance uses for each overload.
     */
    private static final FormulaFunctionArgumentDefinition[][] PMT_ARGUMENTS = new FormulaFunctionArgumentDefinition[][]{{CommonArguments.rate, CommonArguments.nPeriods, CommonArguments.presentValue}, {CommonArguments.rate, CommonArguments.nPeriods, CommonArguments.presentValue, CommonArguments.futureValue}, {CommonArguments.rate, CommonArguments.nPeriods, CommonArguments.presentValue, CommonArguments.futureValue, CommonArguments.paymentType}};
    private static FormulaFunctionDefinition[] PMT_FUNCTIONS = new FormulaFunctionDefinition[]{new PmtFunction(PMT_ARGUMENTS[0]), new PmtFunction(PMT_ARGUMENTS[1]), new PmtFunction(PMT_ARGUMENTS[2])};

    @Override
    public FormulaFunctionDefinition getFunctionInstance(int instanceIdx) {
        // An index outside 0 to 2 throws ArrayIndexOutOfBoundsException.
        return PMT_FUNCTIONS[instanceIdx];
    }

    @Override
    public int getNFunctionInstances() {
        return PMT_FUNCTIONS.length;
    }

    private static class PmtFunction
    extends FormulaFunctionBase {
        public PmtFunction(FormulaFunctionArgumentDefinition[] arrformulaFunctionArgumentDefinition) {
            super("Pmt", "pmt", arrformulaFunctionArgumentDefinition);
        }

        @Override
        public FormulaValueType validate(FormulaValueReference[] arrformulaFunctionArguments, FormulaEnvironment environment) throws FormulaFunctionCallException {
            // The period count must be positive and is checked in its integer form through getInt;
            // evaluate later reads the same argument with getDouble.
            if (arrformulaFunctionArguments[1].getFormulaValue() != null && ((NumberValue) arrformulaFunctionArguments[1].getFormulaValue()).getInt() <= 0.0) {
                throw new FormulaFunctionArgumentException(FormulaResources.getResourcesFactory(), "ArgumentOutOfRange", 1);
            }
            // Only the five-argument form has the timing flag, and only 0 or 1 passes.
            if (arrformulaFunctionArguments.length == 5 && arrformulaFunctionArguments[4].getFormulaValue() != null) {
                int whenDue = ((NumberValue) arrformulaFunctionArguments[4].getFormulaValue()).getInt();
                if (whenDue != 0 && whenDue != 1) {
                    throw new FormulaFunctionArgumentException(FormulaResources.getResourcesFactory(), "ArgumentOutOfRange", 4);
                }
            }
            return FormulaValueType.number;
        }

        @Override
        public FormulaValue evaluate(FormulaValueReference[] arrformulaFunctionArguments, FormulaEnvironment environment) throws FormulaFunctionCallException {
            this.validate(arrformulaFunctionArguments, environment);
            double rate = ((NumberValue) arrformulaFunctionArguments[0].getFormulaValue()).getDouble();
            double nper = ((NumberValue) arrformulaFunctionArguments[1].getFormulaValue()).getDouble();
            // Present and future value are read in scaled form through NumericValue, and the
            // payment is rebuilt with fromScaledDouble on the same scale.
            double presentValue = ((NumericValue) arrformulaFunctionArguments[2].getFormulaValue()).getScaledDouble();
            double futureValue = 0.0;
            if (arrformulaFunctionArguments.length >= 4) {
                NumericValue fvalue = (NumericValue) arrformulaFunctionArguments[3].getFormulaValue();
                futureValue = fvalue.getScaledDouble();
            }
            // Defaults for the shorter overloads are a future value of 0 and payments at period
            // end.
            int whenDue = 0;
            if (arrformulaFunctionArguments.length == 5) {
                NumberValue nvalue = (NumberValue) arrformulaFunctionArguments[4].getFormulaValue();
                whenDue = nvalue.getInt();
            }
            double payment = 0.0;
            // A zero rate would make temp - 1 zero in the formula below, so the amounts are spread
            // evenly instead; for example present value 1000, future value 0 and 4 periods give
            // -250.
            if (rate == 0.0) {
                payment = -(presentValue + futureValue) / nper;
            } else {
                // Divides the compounded amounts by the annuity factor, with an extra 1 + rate for
                // payments at period start; for example present value 1000, rate 0.1 and 2 periods
                // give temp 1.21 and -1210 * 0.1 / 0.21 = -576.19, or -523.81 with whenDue 1.
                double temp = Math.pow(1.0 + rate, nper);
                payment = -(presentValue * temp + futureValue) * rate / (1.0 + rate * (double)whenDue) / (temp - 1.0);
            }
            return NumberValue.fromScaledDouble(payment);
        }
    }

}
