/*
 * Provides four formula function definitions, Duration and MDuration, each with and without a
 * trailing basis argument, and serves them by index through the factory interface. The shared
 * nested class first checks the arguments whose values are known. Its evaluate then reads the bond
 * terms and gets from CouponSchedule.couponPeriodFraction the elapsed fraction of the current
 * coupon period and the number of coupons still to be paid. From these it computes the Macaulay
 * duration in years for a face value of 100, using closed-form geometric sums instead of a loop
 * over the coupons. MDuration divides that result by one plus the per-period yield.
 */
package com.dranetor.reports.formulas.functions.financial;

import com.jalrolor.reports.common.asserts.CrystalAssert;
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
 * Implements the Excel financial functions:
 * <ul>
 *    <li>Duration
 *    <li>MDuration
 * </ul>
 */
class DurationFunctionFactory implements FormulaFunctionFactory
{
    /**
     * The singleton instance of this class
     */
    private final static DurationFunctionFactory INSTANCE = new DurationFunctionFactory();

    /**
     * Private constructor (singleton class)
     */
    private DurationFunctionFactory()
    { }

    /**
     * Gets the singleton instance
     * @return the singleton instance
     */
    public static DurationFunctionFactory getInstance()
    {
        // Always the same instance; the private constructor keeps callers from creating others.
        return INSTANCE;
    }

    /**
     * Definitions for the two argument sets of the duration functions
     */
    private static final FormulaFunctionArgumentDefinition[][] ARGUMENT_SETS
        = {
            // 5-argument version
            {
                CommonArguments.settlementDate,
                CommonArguments.maturityDate,
                CommonArguments.couponRate,
                CommonArguments.yield,
                CommonArguments.frequency,
            },
            // 6-argument version
            {
                CommonArguments.settlementDate,
                CommonArguments.maturityDate,
                CommonArguments.couponRate,
                CommonArguments.yield,
                CommonArguments.frequency,
                CommonArguments.basis,
            }
        };


    /**
     * Identifiers that evaluate compares against; the two functions differ only in the final
     * division.
     */
    private static final String DURATION_NAME = "duration";
    private static final String MDURATION_NAME = "mduration";

    /**
     * The functions row
     */
    private static final FormulaFunctionDefinition[] FUNCTIONS =
        {
            new DurationFunction(
                "Duration",
                DURATION_NAME,
                ARGUMENT_SETS[0]),
            new DurationFunction(
                "Duration",
                DURATION_NAME,
                ARGUMENT_SETS[1]),
            new DurationFunction(
                "MDuration",
                MDURATION_NAME,
                ARGUMENT_SETS[0]),
            new DurationFunction(
                "MDuration",
                MDURATION_NAME,
                ARGUMENT_SETS[1]),
        };

    /**
     * Valid indexes run from 0 to getNFunctionInstances() - 1; other values make the array access
     * throw.
     */
    public FormulaFunctionDefinition getFunctionInstance(int index)
    {
        return FUNCTIONS[index];
    }

    public int getNFunctionInstances()
    {
        return FUNCTIONS.length;
    }

    /**
     * Duration function implementation class (used for both the Duration and
     * MDuration functions)
     */
    private static class DurationFunction extends FormulaFunctionBase
    {
        /**
         * Constructs a function
         * @param i18nName internationalized function name
         * @param identifier function identifier
         * @param defs argument definitions
         */
        public DurationFunction(String i18nName, String identifier, FormulaFunctionArgumentDefinition[] defs)
        {
            super(i18nName, identifier, defs);
        }

        /**
         * Only arguments with known (non-null) values are checked, and each failure reports that
         * argument's position.
         */
        public FormulaValueType validate(
            FormulaValueReference[] args,
            FormulaEnvironment env)
            throws FormulaFunctionCallException
        {
            //validate constant values
            if (args[0].getFormulaValue() != null && args[1].getFormulaValue() != null)
            {
                DateValue settlementDate = (((DateTimeValue) args[0].getFormulaValue()).getDateValue());
                DateValue maturityDate = (((DateTimeValue) args[1].getFormulaValue()).getDateValue());
    
                // Maturity must come strictly after settlement, so equal dates fail too.
                if (maturityDate.getCRDate() <= settlementDate.getCRDate())
                {
                    throw new FormulaFunctionArgumentException("JRC00002351", "", FormulaResources.getResources(), "BadOrder",
                                                                new String[] { "maturityDate", "settlementDate" }, 1);
                }
            }
            if (args[2].getFormulaValue() != null)
            {
                // Coupon rate, and yield in the next check, may be zero but not negative; a zero
                // yield takes its own branch in evaluate.
                if (((NumberValue)args[2].getFormulaValue()).getDouble() < 0)
                {
                    throw new FormulaFunctionArgumentException("JRC00002352", "", FormulaResources.getResources(), "ArgumentOutOfRange", 2);
                }
            }
            if (args[3].getFormulaValue() != null)
            {
                if (((NumberValue)args[3].getFormulaValue()).getDouble() < 0)
                {
                    throw new FormulaFunctionArgumentException("JRC00002353", "", FormulaResources.getResources(), "ArgumentOutOfRange", 3);
                }
            }
            if (args[4].getFormulaValue() != null)
            {
                int period = ((NumberValue)args[4].getFormulaValue()).getInt();
                // Frequency must be 1, 2 or 4, the only values CouponSchedule.monthsPerPeriod
                // accepts.
                if (period != 1 && period != 2 && period != 4)
                {
                    throw new FormulaFunctionArgumentException("JRC00002354", "", FormulaResources.getResources(), "ArgumentOutOfRange", 4);
                }
            }
            // Only the six-argument form has a basis, and codes 0 to 4 pass.
            if (args.length == 6 && args[5].getFormulaValue() != null)
            {
                int basis = ((NumberValue)args[5].getFormulaValue()).getInt();
                if (basis < 0 || basis > 4)
                {
                    throw new FormulaFunctionArgumentException("JRC00002355", "", FormulaResources.getResources(), "ArgumentOutOfRange", 5);
                }
            }

            return FormulaValueType.number;
        }

        public FormulaValue evaluate(
            FormulaValueReference[] args,
            FormulaEnvironment env)
            throws FormulaFunctionCallException
        {
            // The range checks run again before the values are used in the computation.
            validate(args, env);

            // we calculate MACAULEY DURATION
            DateValue settlement = ((DateTimeValue) args[0].getFormulaValue()).getDateValue();
            DateValue maturity = ((DateTimeValue) args[1].getFormulaValue()).getDateValue();
            double rate = ((NumberValue) args[2].getFormulaValue()).getDouble();
            double yield = ((NumberValue) args[3].getFormulaValue()).getDouble();
            int iPeriods = ((NumberValue) args[4].getFormulaValue()).getInt();
            DayCountBasis basis;
            if (args.length == 6) {
                basis =
                    DayCountBasis.forCode( ((NumberValue) args[5].getFormulaValue()).getInt() );
            } else {
                // Without a basis argument, US 30/360 is used.
                basis = DayCountBasis.US30360;
            }
    
            // Converts the annual yield to a per-period rate, e.g. 0.08 with semiannual coupons
            // gives 0.04.
            double ytm = yield / (double)iPeriods;
            // Returns the fraction of the current coupon period already elapsed at settlement and
            // the number of coupons still to be paid. Passing EXCLUDE_START_DATE (false) as
            // bringForward makes the day count run from the previous coupon date to settlement.
            double[] fracInPeriod = CouponSchedule.couponPeriodFraction(settlement, maturity, iPeriods, basis, CouponSchedule.EXCLUDE_START_DATE);
    
            double fracPeriod = fracInPeriod[0];
            int    periods = (int)fracInPeriod[1];
    
    
            double duration;
            double firstSummation;
            double firstSummationNumerator;
            double firstSummationDenominator;
            double secondSummation;
            double secondSummationDenominator = 0;
            double secondSummationNumerator = 0;
            double secondSummationNumeratorPartTwo = 0;
    
            //1-f
            double f = (1.0 - fracPeriod);
            // f is the part of a period left until the next coupon. Coupon k (k = 1..periods)
            // therefore falls k - 1 + f periods after settlement and is discounted by yieldPlusOne
            // raised to that power.
            double yieldPlusOne = (1.0+ytm);
    
    
            // Both branches compute two sums: secondSummationNumerator, the present value of all
            // coupons, and secondSummation, the sum of k times v^k for k = 1..periods with v = 1 /
            // yieldPlusOne. The general closed forms divide by 1 - v, which is zero at zero yield,
            // so that case sets v = 1 directly.
            if(yield==0)
            {
                // The coupon per period is 100 * rate / frequency on a face of 100; at zero yield
                // the coupons' total present value is that amount times the number of coupons.
                secondSummationNumerator = CouponSchedule.PERCENT_BASE * rate/iPeriods * periods;
                // Sum of 1..periods, e.g. 4 * 5 / 2 = 10; the product of two consecutive integers
                // is even, so the int division is exact.
                secondSummation = periods * (periods+1)/2;
            }
            else
            {
                // second summation, numerator pt 1
                secondSummationNumerator = (CouponSchedule.PERCENT_BASE * rate/(double)iPeriods)*Math.pow(yieldPlusOne,1-f)*((1-Math.pow(1/yieldPlusOne,periods+1))/(1-(1/yieldPlusOne))-1);
                // second summation, denominator
    
                secondSummationDenominator = 1/(yieldPlusOne) - 1;
                
                // second summation, numerator pt 2
                secondSummationNumeratorPartTwo = (1-Math.pow(1/yieldPlusOne,periods+1))/Math.pow(1-(1/yieldPlusOne),2)/yieldPlusOne;
    
                //second summation
                secondSummation = (periods+1 )/Math.pow(yieldPlusOne,periods+1)/secondSummationDenominator+secondSummationNumeratorPartTwo;
            }
    
    
            // apply to first summation    
            // first summation, numerator
            firstSummationNumerator = CouponSchedule.PERCENT_BASE / Math.pow(yieldPlusOne,periods-1+f);
    
            // first summation
            firstSummation = ((firstSummationNumerator*(f+(double)periods-1)) + (secondSummationNumerator * (f-1)) + (CouponSchedule.PERCENT_BASE * rate/(double)iPeriods * Math.pow(yieldPlusOne,1- f) * secondSummation))/(firstSummationNumerator + secondSummationNumerator)/(double)iPeriods;
            // The expression above is the mean payment time weighted by present value. It adds the
            // redemption of 100 discounted to periods - 1 + f and weighted by that time, then (f -
            // 1) times the coupons' present value, then the coupon times yieldPlusOne^(1 - f)
            // times secondSummation. The total is divided by the price and by the frequency to
            // turn periods into years. Example: zero yield, rate 0.1, semiannual, 2 coupons left,
            // f = 1 gives (200 + 0 + 15) / 110 / 2 ≈ 0.977.
            duration = firstSummation;
    
            // Duration returns the Macaulay figure unchanged; any other identifier is asserted to
            // be MDuration.
            if (getIdentifier() == DURATION_NAME)
            {
                return NumberValue.fromDouble(duration);
            }
            else
            {
                CrystalAssert.ASSERT(getIdentifier() == MDURATION_NAME);
                // Modified duration is the Macaulay duration divided by one plus the per-period
                // yield, e.g. divided by 1.04 for an 8% yield paid semiannually.
                return NumberValue.fromDouble(duration/yieldPlusOne);
            }
        }

    }


}
