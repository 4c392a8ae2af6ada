package com.dranetor.reports.formulas.functions.financial;

import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.value.CurrencyValue;
import com.dranetor.reports.common.value.DateTimeValue;
import com.dranetor.reports.common.value.DateValue;
import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.common.value.NumberValue;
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
 * Factory for the ACCRINT functions.<br>
 */
class AccrintFunctionFactory implements FormulaFunctionFactory
{
    // singleton
    private AccrintFunctionFactory() {}

    /**
     * Get the instance of this class.
     *
     * @return Singleton instance.
     */
    public static AccrintFunctionFactory getInstance()
    {
        // The instance is created during class initialization and shared by all callers.
        return _instance;
    }

    // the instance of this class
    private static final AccrintFunctionFactory _instance = new AccrintFunctionFactory();

    // argument definitions
    private static final FormulaFunctionArgumentDefinition[][] _argumentDefinitions = {
        {
            CommonArguments.issueDate,
            CommonArguments.firstInterestDate,
            CommonArguments.settlementDate,
            CommonArguments.rate,
            CommonArguments.parValue,
            CommonArguments.frequency,
        },
        // optional parameter (basis)
        {
            CommonArguments.issueDate,
            CommonArguments.firstInterestDate,
            CommonArguments.settlementDate,
            CommonArguments.rate,
            CommonArguments.parValue,
            CommonArguments.frequency,
            CommonArguments.basis,
        }
    };

    // available function definitions
    private static final FormulaFunctionDefinition[] _functionInstances = {
        new AccrintFunction(_argumentDefinitions[0]),
        new AccrintFunction(_argumentDefinitions[1]),
    };

    /**
     * @see FormulaFunctionFactory#getFunctionInstance
     */
    @Override
    public FormulaFunctionDefinition getFunctionInstance(int index)
    {
        // Index 0 takes six arguments and 1 adds basis.
        return _functionInstances[index];
    }

    /**
     * @see FormulaFunctionFactory#getNFunctionInstances
     */
    @Override
    public int getNFunctionInstances()
    {
        // There are two overloads: with and without basis.
        return _functionInstances.length;
    }


    /**
     * <b>Description:</b><br>
     * Returns the accrued interest for a security that pays periodic interest.
     * <p>
     * <b>Syntax:</b><br>
     * <code>ACCRINT(issue, firstInterest, settlement, rate, parValue, frequency, basis = 0)</code>
     * <ul>
     *     <li><code>issue</code> is a DateTime value that specifies the security's issue date.</li>
     *     <li><code>firstInterest</code> is a DateTime value that specifies the security's first interest date.</li>
     *     <li><code>settlement</code> is a DateTime value that specifies the settlement date of the security.</li>
     *     <li><code>rate</code> is a Number value that specifies the security's annual coupon rate.</li>
     *     <li><code>parValue</code> is a Number value that specifies the security's par value.</li>
     *     <li><code>frequency</code> is a Number value that specifies the number of coupon payments per year.
     *         Frequency must be 1, 2 or 4; any other value yields an error.</li>
     *     <li><code>basis</code> (optional parameter) specifies the day count basis code (0 to 4).
     *         If this argument is omitted, the day count basis defaults to 0.
     *         Any other value yields an error.</li>
     * </ul>
     * </p>
     * <p>
     * <b>Remarks:</b>
     * <ul>
     *     <li>If <code>issue</code> is greater than or equal to <code>settlement</code>,
     *         then the function call yields an error.</li>
     *     <li>If <code>rate</code> is less than or equal to 0, then the function call yields an error.</li>
     *     <li>If <code>parValue</code> is less than or equal to 0, then the function call yields an error.</li>
     *     <li>If <code>frequency</code> is a value other than 1, 2, or 4, then the function call yields an error.</li>
     *     <li>If <code>basis</code> is outside 0 to 4, then the function call yields an error.</li>
     *     <li>The result of this function is a Currency value.</li>
     * </ul>
     * </p>
     */
    private static class AccrintFunction extends FormulaFunctionBase
    {
        /**
         * Constructor.
         *
         * @param arguments the arguments this function takes
         */
        public AccrintFunction(FormulaFunctionArgumentDefinition[] arguments)
        {
            // Both overloads register under the same names and differ only in their argument list.
            super("ACCRINT", "accrint", arguments);
        }

        /**
         * @see FormulaFunctionDefinition#validate
         */
        @Override
        public FormulaValueType validate(FormulaValueReference[] inputArguments, FormulaEnvironment environment)
            throws FormulaFunctionCallException
        {
            // We treat 'nulls' as unknown parameters, but require a valid date.
            if (inputArguments[0].getFormulaValue() != null && inputArguments[2].getFormulaValue() != null)
            {
                // get issue date
                DateValue issueDate = ((DateTimeValue) inputArguments[0].getFormulaValue()).getDateValue();
                // get settlement date
                DateValue settlementDate = ((DateTimeValue) inputArguments[2].getFormulaValue()).getDateValue();
                
                // Only the issue and settlement dates are compared. The first interest date is not
                // ordered against either.
                if (issueDate.getCRDate() >= settlementDate.getCRDate())
                {
                    // These names fill the "BadOrder" message. Parameter index 0 identifies issue
                    // as the argument being reported.
                    String[] parameters = {"issueDate", "interestDate"};
                    throw new FormulaFunctionArgumentException("JRC00002416", "", FormulaResources.getResources(),
                        "BadOrder", parameters, 0);
                }
            }

            // Zero is rejected here, unlike Price, which accepts a zero coupon rate.
            if (inputArguments[3].getFormulaValue() != null
                && ((NumberValue) inputArguments[3].getFormulaValue()).getDouble() <= 0.0)
                throw new FormulaFunctionArgumentException("JRC00002417", "", FormulaResources.getResources(),
                    "ArgumentOutOfRange", 3);

            if (inputArguments[4].getFormulaValue() != null
                && ((NumberValue) inputArguments[4].getFormulaValue()).getDouble() <= 0.0)
                throw new FormulaFunctionArgumentException("JRC00002418", "", FormulaResources.getResources(),
                    "ArgumentOutOfRange", 4);

            if (inputArguments[5].getFormulaValue() != null)
            {
                // getInt is applied to a Number, so only its integer result is tested against 1, 2
                // and 4.
                int frequency = ((NumberValue) inputArguments[5].getFormulaValue()).getInt();
                if (frequency != 1 && frequency != 2 && frequency != 4)
                    throw new FormulaFunctionArgumentException("JRC00002419", "", FormulaResources.getResources(),
                        "ArgumentOutOfRange", 5);
            }

            // the basis parameter can be omitted
            if (inputArguments.length == 7 && (inputArguments[6].getFormulaValue() != null))
            {
                int basis = ((NumberValue) inputArguments[6].getFormulaValue()).getInt();
                // This is the same 0 to 4 range that DayCountBasis codes cover, written here as
                // literals.
                if (basis < 0 || basis > 4)
                    throw new FormulaFunctionArgumentException("JRC00002420", "", FormulaResources.getResources(),
                        "ArgumentOutOfRange", 6);
            }

            // return value type
            return FormulaValueType.currency;
        }


        /**
         *  Implements the ACCRINT Functions calculation algorithm.
         *  @see FormulaFunctionDefinition#evaluate(FormulaValueReference[],FormulaEnvironment)
         */
        @Override
        public FormulaValue evaluate(FormulaValueReference[] inputArguments, FormulaEnvironment environment)
            throws FormulaFunctionCallException
        {
            // make sure all input arguments are valid.
            validate(inputArguments, environment);

            // get issue date
            DateValue issueDate = ((DateTimeValue) inputArguments[0].getFormulaValue()).getDateValue();
            // get interest date
            DateValue interestDate = ((DateTimeValue) inputArguments[1].getFormulaValue()).getDateValue();
            // get settlement date
            DateValue settlementDate = ((DateTimeValue) inputArguments[2].getFormulaValue()).getDateValue();
            // get coupon rate
            double couponRate = ((NumberValue) inputArguments[3].getFormulaValue()).getDouble();
            // get parValue
            double parValue = ((NumberValue) inputArguments[4].getFormulaValue()).getScaledDouble();
            // get coupon frequency
            int couponFrequency = ((NumberValue) inputArguments[5].getFormulaValue()).getInt();

            // get basis
            DayCountBasis basis = DayCountBasis.US30360;
            // If the basis is omitted, the 30/360 US default set above applies.
            if (inputArguments.length == 7)
                basis = DayCountBasis.forCode(((NumberValue) inputArguments[6].getFormulaValue()).getInt());

            // not used
            int one = 1;
            // The variables one and zero are assigned but never read.
            int zero = 0;

            // get coupon period ratio for <issueDate, interestDate>
            double[] ratio = CouponSchedule.couponPeriodFraction(issueDate, interestDate, couponFrequency, basis, true);
            // The final true argument is passed here, while the settlement call below passes
            // false.
            double couponPeriodRatio1 = ratio[0];
            int couponPeriodCount1 = (int) ratio[1];        // number of coupon periods

            // get coupon period ratio for <settlementDate, interestDate>
            ratio = CouponSchedule.couponPeriodFraction(settlementDate, interestDate, couponFrequency, basis, false);
            double couponPeriodRatio2 = ratio[0];
            int couponPeriodCount2 = (int) ratio[1];        // number of coupon periods
            
            // The issue-to-interest span is expected to contain at least as many coupon periods as
            // the settlement-to-interest span, because issue precedes settlement.
            CrystalAssert.ASSERT(couponPeriodCount1 >= couponPeriodCount2);
            
            // accrued interest in coupon periods
            double nrRemainingInterestDays;
            // if the number of coupon periods between <issueDate,interestDate> and <settlementDate,interestDate>
            // is equal and if we are not using ACTUAL_ACTUAL
            if (couponPeriodCount1 == couponPeriodCount2 && basis != DayCountBasis.ACTUAL_ACTUAL)
            {
                // Element 0 is the day count and element 1 is the basis year length. Both are read
                // only in this branch.
                double[] actualDayRatio = CouponSchedule.dayCountAndBasis(issueDate, settlementDate, basis);
                
                // The cast binds to the day count alone, so fractional days are dropped before
                // dividing. For example, 90 days on a 360-day basis with frequency 2 gives 90 /
                // 360 * 2 = 0.5 periods.
                nrRemainingInterestDays = (int) actualDayRatio[0] / actualDayRatio[1] * couponFrequency;
            }
            else
            {
                // This branch adds the partial periods of both spans and the difference in whole
                // periods, minus 1.
                nrRemainingInterestDays = couponPeriodRatio1 + couponPeriodRatio2 + couponPeriodCount1
                    - couponPeriodCount2 - 1.0;
            }

            // return the result.
            return CurrencyValue.fromScaledDouble(parValue * couponRate / couponFrequency * nrRemainingInterestDays);
        }


    }
}
