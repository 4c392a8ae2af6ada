/*
 * Defines the present-value formula function, PV, in three overloads that differ only in how many
 * trailing arguments they accept. The factory hands out a fixed set of definitions by index, and
 * each definition shares one PresentValueFunction implementation. evaluate first runs validate to
 * reject a non-positive period count or a payment type other than 0 or 1. It then reads rate,
 * period count, payment and optional future value, and applies the closed-form annuity formula,
 * with a separate branch when the rate is zero.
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

class PresentValueFunctionFactory implements FormulaFunctionFactory
{
    /**
     * Static fields initialize in textual order, so INSTANCE is built while FUNCTIONS is still
     * null. That is harmless only because the constructor touches nothing.
     */
    private static final PresentValueFunctionFactory INSTANCE;
    static
    {
        INSTANCE = new PresentValueFunctionFactory();
    }

    private PresentValueFunctionFactory()
    {
    }

    public static PresentValueFunctionFactory getInstance()
    {
        return INSTANCE;
    }

    /**
     * Row k holds the overload with 3+k arguments. Future value and payment type are appended at
     * the end, so their positions stay 3 and 4 in every overload.
     */
    private static final FormulaFunctionArgumentDefinition[][] ARGUMENT_LISTS = {
        {
            CommonArguments.rate, CommonArguments.nPeriods, CommonArguments.payment
        }, 
        {
            CommonArguments.rate, CommonArguments.nPeriods, CommonArguments.payment, CommonArguments.futureValue
        }, 
        {
            CommonArguments.rate, CommonArguments.nPeriods, CommonArguments.payment, CommonArguments.futureValue, CommonArguments.paymentType
        }
    };
    private static final FormulaFunctionDefinition[] FUNCTIONS = {
        new PresentValueFunction(ARGUMENT_LISTS[0]), new PresentValueFunction(ARGUMENT_LISTS[1]), new PresentValueFunction(ARGUMENT_LISTS[2])
    };

    /**
     * index must lie in 0 to getNFunctionInstances()-1; any other value throws
     * ArrayIndexOutOfBoundsException.
     */
    public FormulaFunctionDefinition getFunctionInstance(int index)
    {
        return FUNCTIONS[index];
    }

    public int getNFunctionInstances()
    {
        return PresentValueFunctionFactory.FUNCTIONS.length;
    }

    private static class PresentValueFunction extends FormulaFunctionBase
    {
        /**
         * All three overloads register under the same name and identifier and differ only in their
         * argument list.
         */
        public PresentValueFunction(FormulaFunctionArgumentDefinition[] args)
        {
            super("PV", "pv", args);
        }

        /**
         * A null argument value skips its check. The period count must be strictly positive, and
         * the payment type, when present, must truncate to 0 or 1. Each error carries the index of
         * the offending argument.
         */
        public FormulaValueType validate(FormulaValueReference[] args, FormulaEnvironment environment)
            throws FormulaFunctionCallException
        {
            if(args[1].getFormulaValue() != null && ((NumberValue)args[1].getFormulaValue()).getDouble() <= 0.0D)
                throw new FormulaFunctionArgumentException("JRC00002432", "", FormulaResources.getResourcesFactory(), "ArgumentOutOfRange", 1);
            if(args.length == 5 && args[4].getFormulaValue() != null)
            {
                int paymentType = ((NumberValue)args[4].getFormulaValue()).getInt();
                if(paymentType != 0 && paymentType != 1)
                    throw new FormulaFunctionArgumentException("JRC00002433", "", FormulaResources.getResourcesFactory(), "ArgumentOutOfRange", 4);
            }
            return FormulaValueType.number;
        }

        public FormulaValue evaluate(FormulaValueReference[] args, FormulaEnvironment environment)
            throws FormulaFunctionCallException
        {
            // evaluate re-runs validate, so the range rules also hold for the values it actually
            // computes with.
            validate(args, environment);
            double rate = ((NumberValue)args[0].getFormulaValue()).getDouble();
            double nPers = ((NumberValue)args[1].getFormulaValue()).getDouble();
            // Payment and future value are read as scaled doubles, and the result is built with
            // fromScaledDouble, so all three share one scaling.
            double pmt = ((NumericValue)args[2].getFormulaValue()).getScaledDouble();
            double fv = 0.0D;
            if(args.length >= 4)
                fv = ((NumericValue)args[3].getFormulaValue()).getScaledDouble();
            int type = 0;
            if(args.length == 5)
                type = ((NumberValue)args[4].getFormulaValue()).getInt();
            double val;
            // With a zero rate the general formula would divide by zero, so the value is just the
            // negated total of payments and future value. For example, pmt 100, n 3, fv 0 gives
            // -300.
            if(rate == 0.0D)
            {
                val = (-pmt * nPers - fv) / 1.0D;
            } else
            {
                double d = Math.pow(1.0D + rate, nPers);
                // Type 1 scales each payment by (1+rate). Example: rate 0.1, n 2, pmt 100, fv 0,
                // type 0 gives d 1.21 and -100/0.1*0.21 = -210, so the result is -210/1.21 ≈
                // -173.55. With type 1 the numerator becomes -231 and the result ≈ -190.91.
                val = (-pmt * (1.0D + rate * (double)type) / rate * (d - 1.0D) - fv) / d;
            }
            return NumberValue.fromScaledDouble(val);
        }
    }

}
