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

/**
 * <b>Description:</b><br>
 * Factory for the FV functions.<br>
 */
class FvFunctionFactory implements FormulaFunctionFactory
{
    // singleton
    private FvFunctionFactory() {}

    /**
     * Get the instance of this class.
     *
     * @return Singleton instance.
     */
    public static FvFunctionFactory getInstance()
    {
        // The instance is created during class initialization and shared by all callers.
        return _instance;
    }

    // the instance of this class
    private static final FvFunctionFactory _instance = new FvFunctionFactory();


    // argument definitions
    private static final FormulaFunctionArgumentDefinition[][] _argumentDefinitions = {
        // no optional parameters
        {
            CommonArguments.rate,
            CommonArguments.nPeriods,
            CommonArguments.payment
        },
        // optional parameter (presentValue)
        {
            CommonArguments.rate,
            CommonArguments.nPeriods,
            CommonArguments.payment,
            CommonArguments.presentValue
        },
        // optional parameter (presentValue, paymentType)
        {
            CommonArguments.rate,
            CommonArguments.nPeriods,
            CommonArguments.payment,
            CommonArguments.presentValue,
            CommonArguments.paymentType
        }
    };

    // available function definitions
    private static final FormulaFunctionDefinition[] _functionInstances = {
        new FvFunction(_argumentDefinitions[0]),
        new FvFunction(_argumentDefinitions[1]),
        new FvFunction(_argumentDefinitions[2])
    };

    /**
     * @see FormulaFunctionFactory#getFunctionInstance
     */
    @Override
    public FormulaFunctionDefinition getFunctionInstance(int index)
    {
        // Index 0 takes three arguments, 1 adds presentValue, and 2 adds paymentType.
        return _functionInstances[index];
    }

    /**
     * @see FormulaFunctionFactory#getNFunctionInstances
     */
    @Override
    public int getNFunctionInstances()
    {
        // There are three overloads, one for each number of trailing optional arguments.
        return _functionInstances.length;
    }


    /**
     * <b>Description:</b><br>
     * Returns the future value of an annuity based on constant payments and a constant interest rate.
     * <p>
     * <b>Syntax:</b><br>
     * <code>FV(rate:Number; nPeriods:Number; payment:Numeric; presentValue:Numeric = 0; paymentType:{0,1} = 0) : Number</code>
     * <ul>
     *     <li><code>rate</code> is a Number value that specifies the interest rate per period.</li>
     *     <li><code>nPeriods</code> is a Number value that specifies the number of payment periods.</li>
     *     <li><code>payment</code> is a Numeric value that specifies the fixed amount paid at each
     *         payment period.</li>
     *     <li><code>presentValue</code> (optional parameter) is a Numeric value that specifies the present value.
     *         If this argument is omitted, its default value is presentValue = 0.</li>
     *     <li><code>paymentType</code> (optional parameter) indicates whether payments are due at the end
     *         (0) or at the beginning (1) of each period. If this parameter is omitted, it defaults to 0.</li>
     * </ul>
     * </p>
     * <p>
     * <b>Remarks:</b>
     * <ul>
     *     <li>If <code>nPeriods</code> is less than or equal to 0, then the function call yields an error.</li>
     *     <li>If <code>paymentType</code> is neither 0 nor 1, then the function call yields an error.</li>
     * </ul>
     * </p>
     * <p>
     * <b>Algorithm:</b><br>
     * </p>
     * <pre>
     * <code>
     *         rate == 0:
     *             FV = - payment * nPeriods - presentValue
     *         otherwise:
     *             FV = - presentValue * (1 + rate)^nPeriods
     *                  - payment * (1 + rate * paymentType) / rate * ((1 + rate)^nPeriods - 1)
     * </code>
     * </pre>
     */
    private static class FvFunction extends FormulaFunctionBase
    {
        /**
         * Constructor.
         *
         * @param arguments the arguments this function takes
         */
        public FvFunction(FormulaFunctionArgumentDefinition[] arguments)
        {
            // All three overloads register under the same names and differ only in their argument
            // list.
            super("FV", "fv", arguments);
        }

        /**
         * @see FormulaFunctionDefinition#validate
         */
        @Override
        public FormulaValueType validate(FormulaValueReference[] inputArguments, FormulaEnvironment environment)
            throws FormulaFunctionCallException
        {
            // test for nPeriod <= 0
            if (inputArguments[1].getFormulaValue() != null
                && ((NumberValue) inputArguments[1].getFormulaValue()).getDouble() <= 0)
            {
                // The check uses the full double value of the period count, as evaluate does.
                throw new FormulaFunctionArgumentException("JRC00002365", "", FormulaResources.getResources(),
                    "ArgumentOutOfRange", 1);
            }

            // paymentType exists only in the five-argument overload, and a null value skips the
            // check.
            if (inputArguments.length == 5 && inputArguments[4].getFormulaValue() != null)
            {
                // test for paymentType other than 0 or 1
                int  paymentForm = ((NumberValue) inputArguments[4].getFormulaValue()).getInt();
                // paymentType multiplies rate in evaluate, so 1 shifts each payment one period
                // earlier.
                if (paymentForm != 0 && paymentForm != 1)
                {
                    throw new FormulaFunctionArgumentException("JRC00002366", "", FormulaResources.getResources(),
                        "ArgumentOutOfRange", 4);
                }
            }

            // return value type
            return FormulaValueType.number;
        }


        /**
         *  Implements the FV Functions calculation algorithm.
         *  @see FormulaFunctionDefinition#evaluate(FormulaValueReference[],FormulaEnvironment)
         */
        @Override
        public FormulaValue evaluate(FormulaValueReference[] inputArguments, FormulaEnvironment environment)
            throws FormulaFunctionCallException
        {
            // make sure all input arguments are valid.
            validate(inputArguments, environment);

            // rate:Number <- inputArguments[0]
            double rate = ((NumberValue) inputArguments[0].getFormulaValue()).getDouble();

            // nPeriods:Number <- inputArguments[1]
            double nPeriod = ((NumberValue) inputArguments[1].getFormulaValue()).getDouble();

            // payment:Numeric <- inputArguments[2]
            double amount = ((NumericValue) inputArguments[2].getFormulaValue()).getScaledDouble();

            // presentValue:Numeric <- (optional parameter) or 0 (default value) if not provided
            double daValue = 0.0;
            // presentValue exists in both the four-argument and five-argument overloads.
            if (inputArguments.length >= 4)
                daValue = ((NumericValue) inputArguments[3].getFormulaValue()).getScaledDouble();
            
            // paymentType:{0,1} <- (optional parameter) or 0 (default value) if not provided
            int paymentForm = 0;
            // When paymentType is omitted, the default of 0 set above applies.
            if (inputArguments.length == 5)
                paymentForm = ((NumberValue) inputArguments[4].getFormulaValue()).getInt();

            // get result
            double fvValue;
            // An exact zero avoids dividing by rate below. For example, a payment of -100 over 12
            // periods with presentValue 0 gives 1200.
            if (rate == 0.0)
            {
                // -amount * nPeriod - daValue
                fvValue = -amount * nPeriod - daValue;
            }
            else
            {
                // For example, with rate 0.1 and 2 periods this is 1.21. A payment of -100 at
                // period end then gives 100 / 0.1 * 0.21 = 210.
                double powRatePeriod = Math.pow((1 + rate), nPeriod);
                // fvValue
                fvValue = -daValue * powRatePeriod - amount * (1 + rate * paymentForm)
                            / rate * (powRatePeriod - 1.0);
            }

            // return the result.
            return NumberValue.fromScaledDouble(fvValue);
        }

    }

}
