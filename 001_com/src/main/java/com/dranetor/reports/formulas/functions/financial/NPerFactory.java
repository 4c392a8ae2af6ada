/*
 * Computes the number of periods needed to reach a target value at a constant rate and payment, as
 * the NPer formula function. It has three overloads: rate, payment and present value, optionally
 * followed by future value and then payment type. Each overload is a separate NPerFunction over a
 * longer argument array, and evaluate detects the optional arguments by arguments.length. validate
 * only range-checks the payment type. evaluate reruns validate, defaults future value and type to
 * zero, and applies either the zero-rate linear formula or the logarithmic annuity formula.
 */
package com.dranetor.reports.formulas.functions.financial;

import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.common.value.NumericValue;
import com.dranetor.reports.formulas.FormulaEnvironment;
import com.dranetor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.dranetor.reports.formulas.FormulaFunctionArgumentException;
import com.dranetor.reports.formulas.FormulaFunctionBase;
import com.dranetor.reports.formulas.FormulaFunctionCallException;
import com.dranetor.reports.formulas.FormulaFunctionDefinition;
import com.dranetor.reports.formulas.FormulaResources;
import com.dranetor.reports.formulas.FormulaValueReference;
import com.dranetor.reports.formulas.functions.CommonArguments;
import com.dranetor.reports.formulas.functions.FormulaFunctionFactory;

class NPerFactory implements FormulaFunctionFactory {
    private static final NPerFactory instance = new NPerFactory();

    private NPerFactory() {
    }

    public static NPerFactory getInstance() {
        return instance;
    }

    private static final FormulaFunctionArgumentDefinition[][] argumentDefinitions = {new FormulaFunctionArgumentDefinition[]{CommonArguments.rate, CommonArguments.payment, CommonArguments.presentValue}, new FormulaFunctionArgumentDefinition[]{CommonArguments.rate, CommonArguments.payment, CommonArguments.presentValue, CommonArguments.futureValue}, new FormulaFunctionArgumentDefinition[]{CommonArguments.rate, CommonArguments.payment, CommonArguments.presentValue, CommonArguments.futureValue, CommonArguments.paymentType}};
    /**
     * Indexes 0, 1 and 2 hold the three-, four- and five-argument forms.
     */
    private static final FormulaFunctionDefinition[] functionDefinitions = {new NPerFunction(argumentDefinitions[0]), new NPerFunction(argumentDefinitions[1]), new NPerFunction(argumentDefinitions[2])};

    @Override
    public FormulaFunctionDefinition getFunctionInstance(int i) {
        return functionDefinitions[i];
    }

    @Override
    public int getNFunctionInstances() {
        return functionDefinitions.length;
    }

    private static class NPerFunction extends FormulaFunctionBase {
        public NPerFunction(FormulaFunctionArgumentDefinition[] argumentDefinitions) {
            super("NPer", "nper", argumentDefinitions);
        }

        @Override
        public FormulaValueType validate(FormulaValueReference[] arguments, FormulaEnvironment formulaEnvironment) throws FormulaFunctionCallException {
            // The type check applies only to the five-argument form and only when the value is
            // known; evaluate reruns it once values are present.
            if (arguments.length == 5 && arguments[4].getFormulaValue() != null) {
                int type = ((NumberValue) arguments[4].getFormulaValue()).getInt();
                // Only 0 and 1 pass, because evaluate uses the type as a multiplier: 1 grows each
                // payment by one period of interest through pmt * (1 + rate).
                if (type != 0 && type != 1) {
                    throw new FormulaFunctionArgumentException("JRC00002397", "", FormulaResources.getResources(), "ArgumentOutOfRange", 4);
                }
            }
            return FormulaValueType.number;
        }

        @Override
        public FormulaValue evaluate(FormulaValueReference[] arguments, FormulaEnvironment formulaEnvironment) throws FormulaFunctionCallException {
            validate(arguments, formulaEnvironment);
            double rate = ((NumberValue) arguments[0].getFormulaValue()).getDouble();
            // Payment and values are read scaled while the rate is a plain ratio; the scale
            // cancels in each division below, so the period count is unaffected.
            double pmt = ((NumericValue) arguments[1].getFormulaValue()).getScaledDouble();
            double pv = ((NumericValue) arguments[2].getFormulaValue()).getScaledDouble();
            double fv = 0.0d;
            if (arguments.length >= 4) {
                fv = ((NumericValue) arguments[3].getFormulaValue()).getScaledDouble();
            }
            int pMode = 0;
            if (arguments.length == 5) {
                pMode = ((NumberValue) arguments[4].getFormulaValue()).getInt();
            }
            // result is scaled by 100 for fromScaledDouble
            double nPer;
            // A zero rate would make log(1 + rate) zero, so that case uses the linear formula
            // instead. For example, rate 0, payment -100 and present value 1000 give 10 periods.
            if (rate == 0.0d) {
                nPer = (-(pv + fv)) / pmt * 100.0d;
            } else {
                // Example with rate 0.01, payment -100, present value 1000, future value 0 and
                // type 0: ln(-100 / (10 - 100)) / ln(1.01), about 0.10536 / 0.00995, which is
                // roughly 10.59 periods.
                nPer = Math.log((pmt * (1.0d + (rate * pMode)) - (fv * rate)) / ((pv * rate) + (pmt * (1.0d + (rate * pMode))))) / Math.log(1.0d + rate) * 100.0d;
            }
            return NumberValue.fromScaledDouble(nPer);
        }
    }
}
