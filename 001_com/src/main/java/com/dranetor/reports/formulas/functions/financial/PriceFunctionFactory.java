package com.dranetor.reports.formulas.functions.financial;

import com.dranetor.reports.common.value.CurrencyValue;
import com.dranetor.reports.common.value.DateTimeValue;
import com.dranetor.reports.common.value.DateValue;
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
 * Factory for the Price functions.<br>
 */
class PriceFunctionFactory implements FormulaFunctionFactory
{
    // singleton
    private PriceFunctionFactory() {}

    /**
     * Get the instance of this class.
     *
     * @return Singleton instance.
     */
    public static PriceFunctionFactory getInstance()
    {
        // The instance is created during class initialization, so every caller shares the one
        // object and no synchronization is needed.
        return _instance;
    }

    // the instance of this class
    private static final PriceFunctionFactory _instance = new PriceFunctionFactory();

    // argument definitions
    private static final FormulaFunctionArgumentDefinition[][] _argumentDefinitions = {
        {
            CommonArguments.settlementDate,
            CommonArguments.maturityDate,
            CommonArguments.couponRate,
            CommonArguments.yield,
            CommonArguments.redemptionValue,
            CommonArguments.frequency,
        },
        // optional parameter (basis)
        {
            CommonArguments.settlementDate,
            CommonArguments.maturityDate,
            CommonArguments.couponRate,
            CommonArguments.yield,
            CommonArguments.redemptionValue,
            CommonArguments.frequency,
            CommonArguments.basis,
        }
    };

    // available function definitions
    private static final FormulaFunctionDefinition[] _functionInstances = {
        new PriceFunction(_argumentDefinitions[0]),
        new PriceFunction(_argumentDefinitions[1]),
    };

    /**
     * @see FormulaFunctionFactory#getFunctionInstance
     */
    @Override
    public FormulaFunctionDefinition getFunctionInstance(int index)
    {
        // The index selects an overload: 0 takes six arguments and 1 adds basis. Any index other
        // than 0 or 1 throws ArrayIndexOutOfBoundsException.
        return _functionInstances[index];
    }

    /**
     * @see FormulaFunctionFactory#getNFunctionInstances
     */
    @Override
    public int getNFunctionInstances()
    {
        // There are two overloads, which is one more than the number of optional arguments.
        return _functionInstances.length;
    }


    /**
     * <b>Description:</b><br>
     * Returns the price per 100 face value of a security that pays periodic interest.
     * <p>
     * <b>Syntax:</b><br>
     * <code>
     *     Price(settlement, maturity, ratePerAnnum, yearlyYieldRate, redemptionValue, frequency, basis = 0)
     * </code>
     * <ul>
     *     <li><code>settlement</code> is a DateTime value that specifies the settlement date of the security.</li>
     *     <li><code>maturity</code> is a DateTime value that specifies the maturity date of the security.</li>
     *     <li><code>ratePerAnnum</code> is a Number value that specifies the annual rate of the security's coupon.</li>
     *     <li><code>yearlyYieldRate</code> is a Number value that specifies the annual yield of the security.</li>
     *     <li><code>redemptionValue</code> is a Numeric value that specifies the redemption value of the security.</li>
     *     <li><code>frequency</code> is a Number value that specifies the number of coupon payments per year
     *         (1, 2 or 4).</li>
     *     <li><code>basis</code> (optional parameter) specifies the day count basis code (0 to 4). If this
     *         argument is omitted, the day count basis defaults to 0.</li>
     * </ul>
     * </p>
     * <p>
     * <b>Remarks:</b>
     * <ul>
     *     <li>If <code>maturity</code> is less than or equal to <code>settlement</code>, then the function call
     *         yields an error.</li>
     *     <li>If <code>ratePerAnnum</code> is less than 0, then the function call yields an error.</li>
     *     <li>If <code>yearlyYieldRate</code> is less than 0, then the function call yields an error.</li>
     *     <li>If <code>redemptionValue</code> is less than or equal to 0, then the function call yields an error.</li>
     *     <li>If <code>frequency</code> is a value other than 1, 2, or 4, then the function call yields an error.</li>
     *     <li>If <code>basis</code> is outside 0 to 4, then the function call yields an error.</li>
     *     <li>The result of this function is a Currency value.</li>
     * </ul>
     * </p>
     * <p>
     * <b>Algorithm:</b><br>
     * 1. Compute the interest rate per coupon period and the coupon period fraction.
     * <pre>
     * <code>
     *         IR = YearlyYieldRate / Frequency
     *         (CouponPeriodFraction, CouponCount) = CouponSchedule.couponPeriodFraction(...)
     * </code>
     * </pre>
     * 2. If there's only a single coupon payment left:
     * <pre>
     *         Price = (((RedemptionValue / 100) + (CouponRate / Frequency))
     *                     / (1 + ((1 - CouponPeriodFraction) * IR))
     *                     - (CouponPeriodFraction * CouponRate / Frequency)) * 100
     * </pre>
     * 3. Otherwise the remaining payments are discounted:
     * <pre>
     *         bondPrice.calculate(YearlyYieldRate)
     * </pre>
     * </p>
     */
    private static class PriceFunction extends FormulaFunctionBase
    {
        /**
         * Constructor.
         *
         * @param arguments the arguments this function takes
         */
        public PriceFunction(FormulaFunctionArgumentDefinition[] arguments)
        {
            // Both overloads register under the same names and differ only in their argument list.
            super("Price", "price", arguments);
        }

        /**
         * @see FormulaFunctionDefinition#validate
         */
        @Override
        public FormulaValueType validate(FormulaValueReference[] inputArguments, FormulaEnvironment environment)
            throws FormulaFunctionCallException
        {
            DateValue settlementDate = null;
            DateValue maturityDate;

            // We treat 'nulls' as unknown parameters, but require a valid date.
            if (inputArguments[0].getFormulaValue() != null && inputArguments[1].getFormulaValue() != null)
            {
                // get settlement date
                settlementDate = ((DateTimeValue) inputArguments[0].getFormulaValue()).getDateValue();
                
                // get maturity
                maturityDate = ((DateTimeValue) inputArguments[1].getFormulaValue()).getDateValue();
                // Equal dates are rejected as well, so a settlement on the maturity date is an
                // error and the coupon schedule always spans at least one day.
                if (maturityDate.getCRDate() <= settlementDate.getCRDate())
                {
                    // These names fill the "BadOrder" message. Parameter index 0 identifies
                    // settlement as the argument being reported.
                    String[] parameters = {"settlementDate", "maturityDate"};
                    throw new FormulaFunctionArgumentException("JRC00002421", "", FormulaResources.getResources(),
                        "BadOrder", parameters, 0);
                }
            }

            // A zero coupon rate passes this check; only negative rates are rejected. The
            // redemption check below is stricter and also rejects zero.
            if (inputArguments[2].getFormulaValue() != null
                && ((NumberValue) inputArguments[2].getFormulaValue()).getDouble() < 0.0)
                throw new FormulaFunctionArgumentException("JRC00002422", "", FormulaResources.getResources(),
                        "ArgumentOutOfRange", 2);

            if (inputArguments[3].getFormulaValue() != null
                && ((NumberValue) inputArguments[3].getFormulaValue()).getDouble() < 0.0)
                throw new FormulaFunctionArgumentException("JRC00002423", "", FormulaResources.getResources(),
                        "ArgumentOutOfRange", 3);

            // Redemption must be strictly positive, whereas the rate and yield checks accept zero.
            if (inputArguments[4].getFormulaValue() != null
                && ((NumericValue) inputArguments[4].getFormulaValue()).getDouble() <= 0.0)
                throw new FormulaFunctionArgumentException("JRC00002424", "", FormulaResources.getResources(),
                        "ArgumentOutOfRange", 4);

            if (inputArguments[5].getFormulaValue() != null)
            {
                // getInt is applied to a Number, so a value such as 2.0 passes. The check sees
                // only the integer that getInt returns.
                int frequency = ((NumberValue) inputArguments[5].getFormulaValue()).getInt();
                if (frequency != 1 && frequency != 2 && frequency != 4)
                    throw new FormulaFunctionArgumentException("JRC00002425", "", FormulaResources.getResources(),
                            "ArgumentOutOfRange", 5);
            }

            // the basis parameter can be omitted
            if (inputArguments.length == 7 && (inputArguments[6].getFormulaValue() != null))
            {
                // The range is bounded by the first and last basis codes, so this check depends on
                // the codes in DayCountBasis staying contiguous from 0 to 4.
                int basisputArguments = ((NumberValue) inputArguments[6].getFormulaValue()).getInt();
                if (basisputArguments < DayCountBasis.BASIS_30_360_US
                    || basisputArguments > DayCountBasis.BASIS_30_360_EU)
                {
                    throw new FormulaFunctionArgumentException("JRC00002426", "", FormulaResources.getResources(),
                            "ArgumentOutOfRange", 6);
                }
            }

            // Null arguments skip their checks here, so validate can report the result type for
            // arguments that are not yet known.
            return FormulaValueType.currency;
        }


        /**
         *  Implements the Price Functions calculation algorithm.
         *  @see FormulaFunctionDefinition#evaluate(FormulaValueReference[],FormulaEnvironment)
         */
        @Override
        public FormulaValue evaluate(FormulaValueReference[] inputArguments, FormulaEnvironment environment)
            throws FormulaFunctionCallException
        {
            // make sure all input arguments are valid.
            validate(inputArguments, environment);

            // get function arguments
            // settlement date
            DateValue settlementDate = ((DateTimeValue) inputArguments[0].getFormulaValue()).getDateValue();
            // maturity
            DateValue maturityDate = ((DateTimeValue) inputArguments[1].getFormulaValue()).getDateValue();
            // annual coupon rate
            double coupRate = ((NumberValue) inputArguments[2].getFormulaValue()).getDouble();
            // annual yield rate
            double yieldRate = ((NumberValue) inputArguments[3].getFormulaValue()).getDouble();
            // redemption value
            double redVal = ((NumericValue) inputArguments[4].getFormulaValue()).getDouble();
            // get coupon frequency
            int frequency = ((NumberValue) inputArguments[5].getFormulaValue()).getInt();

            // get basis
            DayCountBasis basis = DayCountBasis.US30360;
            // If the basis is omitted, the default set above applies; with six arguments, 30/360
            // US is used.
            if (inputArguments.length == 7)
                basis = DayCountBasis.forCode(((NumberValue) inputArguments[6].getFormulaValue()).getInt());

            // interest rate per coupon period.
            double interestCoupon = yieldRate / frequency;
            // get coupon period ratio
            double[] couponRatio = CouponSchedule.couponPeriodFraction(settlementDate, maturityDate, frequency, basis, false);
            // fraction of the coupon period
            double cpRatio = couponRatio[0];
            // get number of remaining coupons
            int couponColntCount = (int) couponRatio[1];

            // In both branches the result is a price per 100 of face value.
            double securityPrice;
            // if we have only 1 remaining coupon payment... just process and exit.
            if (couponColntCount == 1)
            {
                // This is the coupon paid per period. For example, a rate of 0.08 with frequency 2
                // gives 0.04.
                double coupValue = coupRate / frequency;

                // Redemption is scaled to a fraction of 100 face, so 100 becomes 1.0. The final
                // coupon is then added: 1.0 + 0.04 = 1.04.
                double advPayment = (redVal / 100) + (coupValue);
                // This is the simple interest over the remaining part of the period. For example,
                // a fraction of 0.25 with a yield of 0.06 and frequency 2 gives 0.75 * 0.03 =
                // 0.0225.
                double fracPayment = (1 - cpRatio) * interestCoupon;
                // This subtracts the coupon accrued so far, which gives a clean price. For
                // example, 0.25 * 0.08 / 2 = 0.01.
                double fracInterestOffset = cpRatio * coupRate / frequency;
                // Using the example values: (1.04 / 1.0225 - 0.01) * 100 ≈ 100.71.
                securityPrice = (advPayment / (1 + fracPayment) - fracInterestOffset) * 100;
            }
            else
            {
                // otherwise if we have more than 1 coupon payment left, we must discount the cash flow schedule to
                // get the sum of the remaining payments and return the result as the securityPrice.
                PriceFunctionCalculator bondPrice = new PriceFunctionCalculator(cpRatio, redVal, coupRate, frequency, couponColntCount);
                // calculate price
                securityPrice = bondPrice.calculate(yieldRate);
            }

            // return the result.
            return CurrencyValue.fromDouble(securityPrice);
        }


    }
}
