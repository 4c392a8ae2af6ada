/*
 * Registers seven formula function definitions: CoupDayBS, CoupDays and CoupDaysNC each come in a
 * three-argument form and a four-argument form, and CoupNum comes only in the three-argument form.
 * They are handed out by index through the factory interface. One nested class serves all of them.
 * Its validate rejects out-of-range argument values that are already known. Its evaluate runs
 * validate, then uses CouponSchedule to find the next coupon date after settlement and the coupon
 * date one period earlier, and picks the computation by comparing its identifier with the name
 * constants. Day counts come from CouponSchedule.dayCountAndBasis under the chosen basis, which is
 * US 30/360 when no basis argument is given.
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
import com.dranetor.reports.formulas.functions.dateandtime.DateTimeHelper;

/**
 * Implements the Excel financial functions:
 * <ul>
 *    <li>CoupDayBS
 *    <li>CoupDays
 *    <li>CoupDaysNC
 *    <li>CoupNum
 * </ul>
 */
class CouponFunctionFactory implements FormulaFunctionFactory
{
    /**
     * The singleton instance of this class
     */
    private final static CouponFunctionFactory INSTANCE = new CouponFunctionFactory();

    /**
     * Private constructor (singleton class)
     */
    private CouponFunctionFactory()
    { }

    /**
     * Gets the singleton instance
     * @return the singleton instance
     */
    public static CouponFunctionFactory getInstance()
    {
        // Always the same instance; the private constructor keeps callers from creating others.
        return INSTANCE;
    }

    /**
     * Definitions for the two argument sets of the coupon functions
     */
    private static final FormulaFunctionArgumentDefinition[][] ARGUMENT_SETS
        = {
            // 3-argument version
            {
                CommonArguments.settlementDate,
                CommonArguments.maturityDate,
                CommonArguments.frequency,
            },
            // 4-argument version
            {
                CommonArguments.settlementDate,
                CommonArguments.maturityDate,
                CommonArguments.frequency,
                CommonArguments.basis,
            }
        };


    /**
     * These identifiers are what evaluate compares against to choose a computation; the display
     * names passed alongside them in FUNCTIONS play no part in that choice.
     */
    private static final String COUPDAYBS_NAME = "coupdaybs";
    private static final String COUPDAYS_NAME = "coupdays";
    private static final String COUPDAYSNC_NAME = "coupdaysnc";
    private static final String COUPNUM_NAME = "coupnum";

    /**
     * The functions row
     */
    private static final FormulaFunctionDefinition[] FUNCTIONS =
        {
            new CouponFunction(
                "CoupDayBS",
                COUPDAYBS_NAME,
                ARGUMENT_SETS[0]),
            new CouponFunction(
                "CoupDayBS",
                COUPDAYBS_NAME,
                ARGUMENT_SETS[1]),
            new CouponFunction(
                "CoupDays",
                COUPDAYS_NAME,
                ARGUMENT_SETS[0]),
            new CouponFunction(
                "CoupDays",
                COUPDAYS_NAME,
                ARGUMENT_SETS[1]),
            new CouponFunction(
                "CoupDaysNC",
                COUPDAYSNC_NAME,
                ARGUMENT_SETS[0]),
            new CouponFunction(
                "CoupDaysNC",
                COUPDAYSNC_NAME,
                ARGUMENT_SETS[1]),
            new CouponFunction(
                "CoupNum",
                COUPNUM_NAME,
                ARGUMENT_SETS[0]),

        };

    /**
     * Valid indexes run from 0 to getNFunctionInstances() - 1; any other index makes the array
     * access throw ArrayIndexOutOfBoundsException.
     */
    public FormulaFunctionDefinition getFunctionInstance(int index)
    {
        return FUNCTIONS[index];
    }

    /**
     * Seven: three functions in two forms each, plus the three-argument CoupNum.
     */
    public int getNFunctionInstances()
    {
        return FUNCTIONS.length;
    }

    /**
     * Coupon function implementation class (used for all coupon functions)
     */
    private static class CouponFunction extends FormulaFunctionBase
    {
        /**
         * Constructs a function
         * @param i18nName internationalized function name
         * @param identifier function identifier
         * @param defs argument definitions
         */
        public CouponFunction(String i18nName, String identifier, FormulaFunctionArgumentDefinition[] defs)
        {
            super(i18nName, identifier, defs);
        }

        /**
         * Only arguments whose value is already known (non-null) are checked; the others pass
         * without a check here. Each failure reports the position of the offending argument, and
         * the declared result type is always number.
         */
        public FormulaValueType validate(
            FormulaValueReference[] args,
            FormulaEnvironment env)
            throws FormulaFunctionCallException
        {
            //validate constant values
            if (args[0].getFormulaValue() != null && args[1].getFormulaValue() != null)
            {
                DateValue	settlement = ((DateTimeValue) args[0].getFormulaValue()).getDateValue();
                DateValue	maturity = ((DateTimeValue) args[1].getFormulaValue()).getDateValue();
        
                // Settlement must come strictly before maturity, so equal dates are rejected too;
                // the error points at argument 1, the maturity date.
                if (settlement.getCRDate() >= maturity.getCRDate())
                {
                    throw new FormulaFunctionArgumentException("JRC00002313", "", FormulaResources.getResources(), "BadOrder", new String[] { "maturityDate", "settlementDate" }, 1);
                }
            }
            if (args[2].getFormulaValue() != null)
            {
                int period = ((NumberValue)args[2].getFormulaValue()).getInt();
                // Frequency must be 1, 2 or 4 coupons a year, the only values
                // CouponSchedule.monthsPerPeriod accepts.
                if (period != 1 && period != 2 && period != 4)
                {
                    throw new FormulaFunctionArgumentException("JRC00002314", "", FormulaResources.getResources(), "ArgumentOutOfRange", 2);
                }
            }
            // Only the four-argument form has a basis, so the length check keeps the read inside
            // the array; codes 0 to 4 pass.
            if (args.length == 4 && args[3].getFormulaValue() != null)
            {
                int basis = ((NumberValue)args[3].getFormulaValue()).getInt();
                if (basis < 0 || basis > 4)
                {
                    throw new FormulaFunctionArgumentException("JRC00002315", "", FormulaResources.getResources(), "ArgumentOutOfRange", 3);
                }
            }
    
            return FormulaValueType.number;
        }

        public FormulaValue evaluate(
            FormulaValueReference[] args,
            FormulaEnvironment env)
            throws FormulaFunctionCallException
        {
            // The range checks run again before any value is used in the date arithmetic below.
            validate(args, env);

            DateValue    settlement = ((DateTimeValue) args[0].getFormulaValue()).getDateValue();
            DateValue    maturity = ((DateTimeValue) args[1].getFormulaValue()).getDateValue();
            int    iPeriods = ((NumberValue) args[2].getFormulaValue()).getInt();
            DayCountBasis basis;
            if (args.length == 4) {
                basis =
                    DayCountBasis.forCode( ((NumberValue) args[3].getFormulaValue()).getInt() );
            } else {
                // Without a basis argument, the US 30/360 basis (code 0 in dayCountAndBasis) is
                // used.
                basis = DayCountBasis.US30360;
            }
    
            // Frequencies 1, 2 and 4 give 12, 6 and 3 months.
            int monthsPerPeriod = CouponSchedule.monthsPerPeriod(iPeriods);

            // By the contract of couponDateBefore, this is the first coupon date strictly after
            // settlement in the schedule anchored on maturity's month and day; a settlement that
            // falls exactly on a coupon date moves on to the following coupon.
            DateValue couponBefore =
                CouponSchedule.couponDateBefore(settlement, maturity, monthsPerPeriod, CouponSchedule.EXCLUDE_START_DATE);
            // Null means the date arithmetic left the DateValue range, and the function then
            // yields null.
            if (couponBefore == null)
                return null;

            // Steps back one period and resets the day to maturity's day of month, clamped to the
            // month's end, giving the coupon date on or before settlement. For example, a maturity
            // on the 31st lands on the 30th in a 30-day month, which keeps end-of-month schedules
            // in phase.
            DateValue approxCoupDate =
                CouponSchedule.adjustToDayOf(
                    maturity,
                    DateTimeHelper.addInterval("m", -monthsPerPeriod, couponBefore));

            double[] dayCountAndBasis;
            if(getIdentifier() == COUPDAYS_NAME)
            {
                // calculate days between two coupons
                dayCountAndBasis = CouponSchedule.dayCountAndBasis(approxCoupDate,couponBefore,basis);
                double dayCount;
                // Actual/actual uses the real number of days between the two coupon dates. Every
                // other basis uses its year length divided by the frequency, e.g. 360 / 2 = 180
                // for semiannual 30/360, or 365 / 4 = 91.25 for quarterly actual/365.
                if (basis == DayCountBasis.ACTUAL_ACTUAL)
                {
                    dayCount = dayCountAndBasis[0];
                }
                else
                {
                    // o.w.  it's the Basis / Periods
                    dayCount = dayCountAndBasis[1] / (double)iPeriods;
                }

                return NumberValue.fromDouble(dayCount);
            }
            else if(getIdentifier() == COUPDAYSNC_NAME)
            {
                // calculate days between settlement and next coupon from settlement
                if (basis == DayCountBasis.US30360)
                {
                    // Under US 30/360 the days left are a full 30/360 period minus the 30/360 days
                    // already elapsed. For example, semiannual with 10 elapsed days gives 360 / 2
                    // - 10 = 170; 360 divides exactly by 1, 2 and 4.
                    int numerator, denominator, dayCount;
                    
                    dayCountAndBasis = CouponSchedule.dayCountAndBasis(approxCoupDate,settlement,basis);
                    numerator = 360 / iPeriods;
                    denominator = (int)dayCountAndBasis[0];
                    
                    dayCount = numerator - denominator;        
                    return NumberValue.fromDouble(dayCount);
                }
                else
                {
                    // If we're not US/NASD, then return #days
                    dayCountAndBasis = CouponSchedule.dayCountAndBasis(settlement,couponBefore,basis);
                    // Other bases count the days from settlement up to the next coupon date
                    // directly.
                    return NumberValue.fromDouble(dayCountAndBasis[0]);
                }
            }
            else if(getIdentifier()== COUPDAYBS_NAME)
            {
                // Days from the previous coupon date to settlement, counted under the chosen
                // basis.
                dayCountAndBasis = CouponSchedule.dayCountAndBasis(approxCoupDate,settlement,basis);
                return NumberValue.fromDouble(dayCountAndBasis[0]);
            }
            else if(getIdentifier()== COUPNUM_NAME)
            {
                int couponBeforeYear = couponBefore.getYear();
                int couponBeforeMonth = couponBefore.getMonth();

                // Whole periods from the next coupon's month to maturity's month, plus one for the
                // next coupon itself. For example, 18 months apart at 6 months per period gives 18
                // / 6 + 1 = 4. The day of month is ignored, and integer division drops any
                // remainder.
                int monthSinceBeforeCoupon = ((maturity.getYear() - couponBeforeYear) * 12 + (maturity.getMonth() - couponBeforeMonth)) / monthsPerPeriod;
                return NumberValue.fromDouble(monthSinceBeforeCoupon + 1);
            }
            else
            {
                // a call to us with a different name is an internal error
                CrystalAssert.ASSERT(false);
                // Reached only for an identifier that is none of the four names; if the assertion
                // does not stop execution, 0 is returned.
                return NumberValue.fromDouble(0.0);
            }
        }
    }

}
