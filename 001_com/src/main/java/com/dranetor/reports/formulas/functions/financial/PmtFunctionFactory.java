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
 * Factory for the Pmt functions.<br>
 */
class PmtFunctionFactory implements FormulaFunctionFactory
{
    // singleton
    private PmtFunctionFactory() {}
    
    /**
     * Get the instance of this class.
     *
     * @return Singleton instance.
     */
    public static PmtFunctionFactory getInstance()
    {
        // The instance is created during class initialization and shared by all callers.
        return _instance;
    }

    // the instance of this class
    private static final PmtFunctionFactory _instance = new PmtFunctionFactory();

    // argument definitions
    private static final FormulaFunctionArgumentDefinition[][] _argumentDefinitions = {
        // no optional parameters
        {
            CommonArguments.rate,
            CommonArguments.nPeriods,
            CommonArguments.presentValue
        },
        // optional parameter (futureValue)
        {
            CommonArguments.rate,
            CommonArguments.nPeriods,
            CommonArguments.presentValue,
            CommonArguments.futureValue
        },
        // optional parameter (futureValue, paymentType)
        {
            CommonArguments.rate,
            CommonArguments.nPeriods,
            CommonArguments.presentValue,
            CommonArguments.futureValue,
            CommonArguments.paymentType
        }
    };

    // available function definitions
    private static final FormulaFunctionDefinition[] _functionInstances = {
        new PmtFunction(_argumentDefinitions[0]),
        new PmtFunction(_argumentDefinitions[1]),
        new PmtFunction(_argumentDefinitions[2])
    };

    /**
     * @see FormulaFunctionFactory#getFunctionInstance
     */
    @Override
    public FormulaFunctionDefinition getFunctionInstance(int index)
    {
        // Index 0 takes three arguments, 1 adds futureValue, and 2 adds paymentType. Any other
        // index throws ArrayIndexOutOfBoundsException.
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
     * Returns the payment for a loan based on constant payments and a constant interest rate.
     * <p>
     * <b>Syntax:</b><br>
     * <code>Pmt(rate:Number; nPeriods:Number; presentValue:Numeric; futureValue:Numeric = 0; paymentType:{0,1} = 0) : Number</code>
     * <ul>
     *     <li><code>rate</code> is a Number value that specifies the interest rate per period.</li>
     *     <li><code>nPeriods</code> is a Number value that specifies the number of payment periods.</li>
     *     <li><code>presentValue</code> is a Numeric value that specifies the present value of the annuity.</li>
     *     <li><code>futureValue</code> (optional parameter) is a Numeric value that specifies the future value
     *         of the annuity. If this argument is omitted, its default value is <code>futureValue = 0</code>.</li>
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
     * <pre>
     *    <code>
     *     rate == 0:
     *         Pmt = - (presentValue + futureValue) / nPeriods
     *     otherwise:
     *         Pmt = - rate * (presentValue * (1 + rate)^nPeriods + futureValue)
     *               / (1 + rate * paymentType) / ((1 + rate)^nPeriods - 1)
     *    </code>
     * </pre>
     * </p>
     */
    private static class PmtFunction extends FormulaFunctionBase
    {
        /**
         * Constructor.
         *
         * @param arguments the arguments this function takes
         */
        public PmtFunction(FormulaFunctionArgumentDefinition[] arguments)
        {
            // All three overloads register under the same function names and differ only in their
            // argument list.
            super("Pmt", "pmt", arguments);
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
                && ((NumberValue) inputArguments[1].getFormulaValue()).getInt() <= 0.0)
            {
                // getInt truncates before the comparison, so a period count such as 0.5 becomes 0
                // and is rejected. Evaluation itself reads the count with getDouble.
                throw new FormulaFunctionArgumentException("JRC00002414", "", FormulaResources.getResources(),
                    "ArgumentOutOfRange", 1);
            }

            // paymentType exists only in the five-argument overload, and a null value skips the
            // check.
            if (inputArguments.length == 5 && inputArguments[4].getFormulaValue() != null)
            {
                // test for paymentType other than 0 or 1
                int  paymentForm = ((NumberValue) inputArguments[4].getFormulaValue()).getInt();
                // paymentType is used as a multiplier in evaluate, so only 0 or 1 gives the
                // end-of-period or start-of-period form.
                if (paymentForm != 0 && paymentForm != 1)
                {
                    throw new FormulaFunctionArgumentException("JRC00002415", "", FormulaResources.getResources(),
                        "ArgumentOutOfRange", 4);
                }
            }

            // return value type
            return FormulaValueType.number;
        }


        /**
         *  Implements the PMT Functions calculation algorithm.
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

            // presentValue:Numeric <- inputArguments[2]
            double presentValue = ((NumericValue) inputArguments[2].getFormulaValue()).getScaledDouble();

            // futureValue:Numeric <- (optional parameter) or 0 (default value) if not provided
            double futureValue = 0.0;
            // futureValue is present in both the four-argument and five-argument overloads, so the
            // check is >= rather than ==.
            if (inputArguments.length >= 4)
                futureValue = ((NumericValue) inputArguments[3].getFormulaValue()).getScaledDouble();
            
            // paymentType:{0,1} <- (optional parameter) or 0 (default value) if not provided
            int paymentForm = 0;
            // When paymentType is omitted, the default of 0 set above applies.
            if (inputArguments.length == 5)
                paymentForm = ((NumberValue) inputArguments[4].getFormulaValue()).getInt();

            // get result
            double pmtValue;
            // An exact zero is checked because the general formula would divide by (1+0)^n - 1 =
            // 0. For example, with rate 0, presentValue 1200 and 12 periods, the payment is -100.
            if (rate == 0.0)
            {
                // - (presentValue + futureValue) / nPeriod
                pmtValue = - (presentValue + futureValue) / nPeriod;
            }
            else
            {
                // (1 + rate)^nPeriod
                double powRatePeriods = Math.pow((1 + rate), nPeriod);
                // pmtValue
                pmtValue = - rate * ((presentValue * powRatePeriods) + futureValue) / (1 + rate * paymentForm)
                            / (powRatePeriods - 1.0);
            }

            // return the result.
            return NumberValue.fromScaledDouble(pmtValue);
        }

    }

}
