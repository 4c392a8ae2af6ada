/*
 * Provides the Rate formula function in overloads of three to six arguments; it finds the interest
 * rate per period for an annuity. evaluate reruns validate and fills missing values with defaults:
 * future value 0, payment type 0, guess 0.1. It then passes them to RateFunctionRootSolver, whose
 * functionValue is the time-value balance equation. The solve method it inherits from
 * FunctionRootSolver is started from the guess.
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

class RateFunctionFactory implements FormulaFunctionFactory
{
    private static final RateFunctionFactory instance = new RateFunctionFactory();
    private RateFunctionFactory() {}
    public static RateFunctionFactory getInstance() { return instance;}

    /**
     * Each row appends one argument, so evaluate decides which optional values to read from
     * arguments.length; guess appears only in the six-argument row.
     */
    private static final FormulaFunctionArgumentDefinition[][] argumentList = {
        {
            CommonArguments.nPeriods,
            CommonArguments.payment,
            CommonArguments.presentValue
        },
        {
            CommonArguments.nPeriods,
            CommonArguments.payment,
            CommonArguments.presentValue,
            CommonArguments.futureValue
        },
        {
            CommonArguments.nPeriods,
            CommonArguments.payment,
            CommonArguments.presentValue,
            CommonArguments.futureValue,
            CommonArguments.paymentType
        },
        {
            CommonArguments.nPeriods,
            CommonArguments.payment,
            CommonArguments.presentValue,
            CommonArguments.futureValue,
            CommonArguments.paymentType,
            CommonArguments.guess
        }
    };

    /**
     * Implements the Rate function :
     * <pre>
     * Rate(nPeriods: Number, payment: Number, presentValue: Number, futureValue: Number, paymentType: Number, guess: Number) : Number
     * </pre>
     */

    private static class RateFunction extends FormulaFunctionBase
    {
        public RateFunction(FormulaFunctionArgumentDefinition[] _argumentList)
        {
            super("Rate","rate",_argumentList);
        }

        public FormulaValueType validate(FormulaValueReference[] arguments, FormulaEnvironment environment) throws FormulaFunctionCallException
        {
            // nPeriods, the exponent in functionValue, must be strictly positive.
            if (arguments[0].getFormulaValue() != null)
            {
                if (((NumberValue)arguments[0].getFormulaValue()).getDouble() <= 0)
                {
                    throw new FormulaFunctionArgumentException("JRC00002438", "", FormulaResources.getFactory(),"ArgumentOutOfRange",0);
                }
            }
            // paymentType is range-checked whenever it is given.
            if (arguments.length >= 5)
            {
                if (arguments[4].getFormulaValue() != null)
                {
                    int paymentTiming = ((NumberValue) arguments[4].getFormulaValue()).getInt();
                    if ((paymentTiming != 0) && (paymentTiming != 1))
                    {
                        throw new FormulaFunctionArgumentException("JRC00002439", "", FormulaResources.getFactory(),"ArgumentOutOfRange",4);
                    }
                }
            }
            return FormulaValueType.number;
        }

        public FormulaValue evaluate(FormulaValueReference[] arguments, FormulaEnvironment environment) throws FormulaFunctionCallException
        {
            validate (arguments,environment);
            int paymentTiming = 0;
            // Starting rate when no guess argument is given.
            double guess = 0.1;

            double NPeriods = ((NumberValue)arguments[0].getFormulaValue()).getDouble();
            // Amounts are read with getDouble and the rate returned with fromDouble, not through
            // the scaled variants.
            double payment = ((NumericValue)arguments[1].getFormulaValue()).getDouble();
            double presentValue = ((NumericValue)arguments[2].getFormulaValue()).getDouble();
            double futureValue = 0;
            if (arguments.length >= 4)
            {
                futureValue = ((NumericValue) arguments[3].getFormulaValue()).getDouble();
            }
            if (arguments.length >= 5)
            {
                paymentTiming = ((NumberValue)arguments[4].getFormulaValue()).getInt();
            }
            if (arguments.length == 6)
            {
                guess = ((NumberValue)arguments[5].getFormulaValue()).getDouble();
            }

            double rate;
            // solve starts at guess, and its result is returned unchanged.
            rate = new RateFunctionRootSolver(NPeriods,payment,presentValue,futureValue,paymentTiming)
                       .solve(guess,0.0000001);
            return NumberValue.fromDouble(rate);
        }
    }

    /**
     * Carries the annuity terms for one evaluation; functionValue is the net future value at a
     * trial rate, which is zero at a rate that balances the cash flows.
     */
    private static class RateFunctionRootSolver extends FunctionRootSolver
    {
        private double nPeriods;
        private double payment;
        private double presentValue;
        private double futureValue;
        private double type;

        RateFunctionRootSolver(double nPeriods, double payment, double presentValue, double futureValue, double type)
        {
            this.nPeriods = nPeriods;
            this.payment = payment;
            this.presentValue = presentValue;
            this.futureValue = futureValue;
            this.type = type;
        }

        @Override
        public double functionValue(double x)
        {
            // Example: nPeriods 2, payment -576.19, present value 1000, type 0, x 0.1: 1000*1.21 =
            // 1210 plus -576.19 * 2.1 ≈ -1210, so the value is about 0.
            double factor = Math.pow (1+x,nPeriods);
            // At x 0, (factor - 1)/x is 0/0 with limit nPeriods, which gives this plain sum; the
            // same inputs give -1152.38 + 1000 = -152.38.
            if (x == 0)
            {
                return (payment*nPeriods)+presentValue + futureValue;
            }
            else
            {
                // For type 1, (1 + x*type) gives each payment one extra period of growth.
                return (presentValue*factor)+(payment*(1+(x*type))*((factor-1)/x))+futureValue;
            }
        }
    }

    /**
     * Declared after argumentList because of static initialization order; indices 0 to 3 take
     * three to six arguments.
     */
    private static final FormulaFunctionDefinition[] overloads = new FormulaFunctionDefinition[] {
        new RateFunction (argumentList[0]),
        new RateFunction (argumentList[1]),
        new RateFunction (argumentList[2]),
        new RateFunction (argumentList[3])
    };

    /**
     * Return the i-th formula definition instance for the RATE function.
     */
    public FormulaFunctionDefinition getFunctionInstance(int index)
    {
        return overloads[index];
    }

    /**
     * Returns the number of overloaded instances of this function.
     */
    public int getNFunctionInstances()
    {
        return overloads.length;
    }
}
