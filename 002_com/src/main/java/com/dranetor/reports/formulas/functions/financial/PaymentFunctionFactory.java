/*
 * Registers the payment function "Pmt" as three overloads taking three, four or five arguments,
 * which differ only in whether the future value and the payment timing are supplied. The formula
 * engine reaches them through the shared singleton's getFunctionInstance and
 * getNFunctionInstances. Each overload uses the same validate and evaluate logic, keyed on how
 * many arguments arrive. It computes the periodic payment of an annuity from rate, period count,
 * present value, optional future value and optional payment type.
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

class PaymentFunctionFactory implements FormulaFunctionFactory {
    /**
     * The constructor does nothing, so building this before the static overload tables below are
     * initialized is harmless.
     */
    private static final PaymentFunctionFactory instance = new PaymentFunctionFactory();

    private PaymentFunctionFactory() {
    }

    public static PaymentFunctionFactory getInstance() {
        return instance;
    }

    private static class PaymentFunction extends FormulaFunctionBase {
        public PaymentFunction(FormulaFunctionArgumentDefinition[] fArgs) {
            super("Pmt", "pmt", fArgs);
        }

        @Override // com.dranetor.reports.formulas.FormulaFunctionDefinition
        public FormulaValueType validate(FormulaValueReference[] fArgs, FormulaEnvironment env) throws FormulaFunctionCallException {
            // Any check whose argument value is null is skipped, so validation can run before
            // every value is known. The period count is read as an int and must be positive,
            // because evaluate divides by it when the rate is zero.
            if (fArgs[1].getFormulaValue() != null && ((NumberValue) fArgs[1].getFormulaValue()).getInt() <= 0.0d) {
                throw new FormulaFunctionArgumentException("JRC00002414", "", FormulaResources.getFactory(), "ArgumentOutOfRange", 1);
            }
            // The payment type exists only in the five-argument overload and may be only 0 or 1.
            if (fArgs.length == 5 && fArgs[4].getFormulaValue() != null) {
                int paymentType = ((NumberValue) fArgs[4].getFormulaValue()).getInt();
                if (paymentType != 0 && paymentType != 1) {
                    throw new FormulaFunctionArgumentException("JRC00002415", "", FormulaResources.getFactory(), "ArgumentOutOfRange", 4);
                }
            }
            return FormulaValueType.number;
        }

        @Override // com.dranetor.reports.formulas.FormulaFunctionDefinition
        public FormulaValue evaluate(FormulaValueReference[] args, FormulaEnvironment env) throws FormulaFunctionCallException {
            // Validation runs again here so the same range rules hold on every evaluation, not
            // only when the call is checked.
            validate(args, env);
            double rate = ((NumberValue) args[0].getFormulaValue()).getDouble();
            double nPeriods = ((NumberValue) args[1].getFormulaValue()).getDouble();
            double presentValue = ((NumericValue) args[2].getFormulaValue()).getScaledDouble();
            // Omitted optional arguments default to a zero future value and payment type 0.
            double futureValue = 0.0d;
            if (args.length >= 4) {
                futureValue = ((NumericValue) args[3].getFormulaValue()).getScaledDouble();
            }
            int paymentType = 0;
            if (args.length == 5) {
                paymentType = ((NumberValue) args[4].getFormulaValue()).getInt();
            }
            double value = 0.0d;
            // With a zero rate the compound formula would divide by zero, so the total is spread
            // evenly: present value 1200, future value 0 and 12 periods give -100.
            if (rate == 0.0d) {
                value = (-(presentValue + futureValue)) / nPeriods;
            } else {
                // Example: rate 0.01 and 12 periods give about 1.126825.
                double rateOverPeriodsFactor = Math.pow(1.0d + rate, nPeriods);
                // With present value 1000 and future value 0 this gives -11.26825, and payment
                // type 1 divides it further by 1 + rate. The next step divides by 0.126825, giving
                // about -88.85 per period.
                value = ((-((presentValue * rateOverPeriodsFactor) + futureValue)) * rate) / (1.0d + (rate * paymentType));
                double value2 = value / (rateOverPeriodsFactor - 1.0d);
                value = value2 / 1.0d;
            }
            return NumberValue.fromScaledDouble(value);
        }
    }

    /**
     * Row i holds the argument list of overload i, and each row adds one trailing argument to the
     * one before.
     */
    private static final FormulaFunctionArgumentDefinition[][] argumentList = {new FormulaFunctionArgumentDefinition[]{CommonArguments.rate, CommonArguments.nPeriods, CommonArguments.presentValue}, new FormulaFunctionArgumentDefinition[]{CommonArguments.rate, CommonArguments.nPeriods, CommonArguments.presentValue, CommonArguments.futureValue}, new FormulaFunctionArgumentDefinition[]{CommonArguments.rate, CommonArguments.nPeriods, CommonArguments.presentValue, CommonArguments.futureValue, CommonArguments.paymentType}};
    private static final FormulaFunctionDefinition[] overloads = {new PaymentFunction(argumentList[0]), new PaymentFunction(argumentList[1]), new PaymentFunction(argumentList[2])};

    @Override // com.dranetor.reports.formulas.functions.FormulaFunctionFactory
    public FormulaFunctionDefinition getFunctionInstance(int i) {
        // Indexes outside 0..2 throw ArrayIndexOutOfBoundsException.
        return overloads[i];
    }

    @Override // com.dranetor.reports.formulas.functions.FormulaFunctionFactory
    public int getNFunctionInstances() {
        return overloads.length;
    }
}
