/*
 * Computes a bond's duration and modified duration, per 100 of face value, through one
 * DurationFunction class that selects its result from the identifier it was built with. The
 * factory publishes four definitions: duration and mduration, each with and without the optional
 * basis argument. evaluate re-runs validate, reads the dates, coupon rate, yield and frequency,
 * and gets the first-period fraction and the coupon count from BondDateHelper.getCouponInfo. It
 * combines these in closed-form geometric sums into a time-weighted average of discounted cash
 * flows, and mduration divides that by one plus the periodic yield.
 */
package com.jalrolor.reports.formulas.functions.financial;

import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.common.value.DateTimeValue;
import com.jalrolor.reports.common.value.DateValue;
import com.jalrolor.reports.common.value.FormulaValue;
import com.jalrolor.reports.common.value.FormulaValueType;
import com.jalrolor.reports.common.value.NumberValue;
import com.jalrolor.reports.formulas.FormulaEnvironment;
import com.jalrolor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.jalrolor.reports.formulas.FormulaFunctionArgumentException;
import com.jalrolor.reports.formulas.FormulaFunctionBase;
import com.jalrolor.reports.formulas.FormulaFunctionCallException;
import com.jalrolor.reports.formulas.FormulaFunctionDefinition;
import com.jalrolor.reports.formulas.FormulaResources;
import com.jalrolor.reports.formulas.FormulaValueReference;
import com.jalrolor.reports.formulas.functions.CommonArguments;
import com.jalrolor.reports.formulas.functions.FormulaFunctionFactory;

/**
 * A factory class for Duration function
 */
class DurationFunctionFactory implements FormulaFunctionFactory {

    private static DurationFunctionFactory instance = new DurationFunctionFactory();

    private DurationFunctionFactory() {
    } // prevent construction

    public static DurationFunctionFactory getInstance() {
        return instance;
    }

    /**
     * Row 0 holds the five required arguments (settlement, maturity, coupon rate, yield,
     * frequency); row 1 adds the basis at index 5.
     */
    private static final FormulaFunctionArgumentDefinition[][] argumentDefinitions = { {
            CommonArguments.settlementDate, CommonArguments.maturityDate,
            CommonArguments.couponRate, CommonArguments.yield, CommonArguments.frequency
    }, {
            CommonArguments.settlementDate, CommonArguments.maturityDate,
            CommonArguments.couponRate, CommonArguments.yield, CommonArguments.frequency,
            CommonArguments.basis
    } };

    private static final String durationName = "duration";

    private static final String mdurationName = "mduration";

    private static FormulaFunctionDefinition[] functionDefinitions = new FormulaFunctionDefinition[] {

            new DurationFunction("Duration", durationName, argumentDefinitions[0]),
            new DurationFunction("Duration", durationName, argumentDefinitions[1]),
            new DurationFunction("MDuration", mdurationName, argumentDefinitions[0]),
            new DurationFunction("MDuration", mdurationName, argumentDefinitions[1]) };

    // FormulaFunctionFactory interface functions
    public FormulaFunctionDefinition getFunctionInstance(int i) {
        // should never fail: we've implemented getNFunctionInstances()
        return functionDefinitions[i];
    }

    public int getNFunctionInstances() {
        return functionDefinitions.length;
    }

    /**
     * Duration financial function This function serves as two different function definitions -
     * ie. both "Duration" and "MDuration". Therefore, special handling of identifiers is
     * required.
     */
    private static class DurationFunction extends FormulaFunctionBase {

        public DurationFunction(String name, String identifier,
                FormulaFunctionArgumentDefinition[] argumentDefinitions) {
            super(name, identifier, argumentDefinitions);
        }

        /**
         * Null argument values are skipped so that only known arguments are checked; each
         * exception's number is the zero-based position of the rejected argument.
         */
        public FormulaValueType validate(FormulaValueReference[] actualArguments,
                FormulaEnvironment environment) throws FormulaFunctionCallException {
            if (actualArguments[0].getFormulaValue() != null
                    && actualArguments[1].getFormulaValue() != null) {
                double l_sdate;
                double l_mdate;

                DateValue a_sdate = ((DateTimeValue) actualArguments[0].getFormulaValue())
                        .getDateValue();
                l_sdate = a_sdate.getCRDate();

                DateValue a_mdate = ((DateTimeValue) actualArguments[1].getFormulaValue())
                        .getDateValue();
                l_mdate = a_mdate.getCRDate();

                // Maturity must come strictly after settlement; equal dates fail, and the error
                // points at argument 1.
                if (l_mdate <= l_sdate) {
                    String[] l_mdateSdate = { "maturityDate", "settlementDate" };
                    throw new FormulaFunctionArgumentException(FormulaResources.getInstance(),
                            "BadOrder", l_mdateSdate, 1);
                }

            }

            // Coupon rate and yield may be zero but not negative; a zero yield takes its own
            // branch in evaluate.
            if (actualArguments[2].getFormulaValue() != null) {
                double a_coupon = ((NumberValue) actualArguments[2].getFormulaValue()).getDouble();
                if (a_coupon < 0) {
                    throw new FormulaFunctionArgumentException(FormulaResources.getInstance(),
                            "ArgumentOutOfRange", 2);
                }
            }
            if (actualArguments[3].getFormulaValue() != null) {
                double a_yld = ((NumberValue) actualArguments[3].getFormulaValue()).getDouble();
                if (a_yld < 0) {
                    throw new FormulaFunctionArgumentException(FormulaResources.getInstance(),
                            "ArgumentOutOfRange", 3);
                }
            }

            if (actualArguments[4].getFormulaValue() != null) {
                int a_freq = ((NumberValue) actualArguments[4].getFormulaValue()).getInt();
                if (a_freq != 1 && a_freq != 2 && a_freq != 4) {
                    throw new FormulaFunctionArgumentException(FormulaResources.getInstance(),
                            "ArgumentOutOfRange", 4);
                }
            }

            if (actualArguments.length == 6) {
                if (actualArguments[5].getFormulaValue() != null) {
                    int a_basis = ((NumberValue) actualArguments[5].getFormulaValue()).getInt();
                    if (a_basis < 0 || a_basis > 4) {
                        throw new FormulaFunctionArgumentException(FormulaResources.getInstance(),
                                "ArgumentOutOfRange", 5);
                    }
                }
            }

            return FormulaValueType.number;
        }

        public FormulaValue evaluate(FormulaValueReference[] actualArguments,
                FormulaEnvironment environment) throws FormulaFunctionCallException {

            validate(actualArguments, environment);

            DateValue a_sdate = ((DateTimeValue) actualArguments[0].getFormulaValue()).getDateValue();
            DateValue a_mdate = ((DateTimeValue) actualArguments[1].getFormulaValue()).getDateValue();
            double a_coupon = ((NumberValue) actualArguments[2].getFormulaValue()).getDouble();
            double a_yld = ((NumberValue) actualArguments[3].getFormulaValue()).getDouble();
            int a_freq = ((NumberValue) actualArguments[4].getFormulaValue()).getInt();

            // With five arguments, the basis defaults to US 30/360.
            DayCountBasis l_basis = DayCountBasis.US_30_360;
            if (actualArguments.length == 6) {
                int option = ((NumberValue) actualArguments[5].getFormulaValue()).getInt();
                l_basis = DayCountBasis.fromValue(option);
            }

            // A 10% yield with frequency 2 gives a periodic yield of 0.05, so l_dur2 below becomes
            // 1.05.
            double l_periodicYld = a_yld / a_freq;
            double l_duration = 0;

            // dates[0] is used as the front fraction of a period and dates[1], truncated to int,
            // as the coupon count; backStub is the complement, so a front value of 0.25 leaves
            // 0.75.
            double[] dates = BondDateHelper.getCouponInfo(a_sdate, a_mdate, a_freq, l_basis, false);
            double frontStub = dates[0];
            int coupons = (int) dates[1];

            double backStub = 1 - frontStub;

            double l_dur1, l_dur2, l_dur4, l_dur5;

            // Coupon paid each period per 100 of face value: an 8% coupon with frequency 2 gives
            // 4.
            l_dur1 = 100.0 * a_coupon / a_freq;
            l_dur2 = 1 + l_periodicYld;

            // A zero yield makes l_dur2 exactly 1, so the general formulas would divide by zero
            // through 1 - 1/l_dur2; plain sums are used instead. l_dur5 is 1 + 2 + ... + coupons,
            // exact in integer arithmetic because coupons * (coupons + 1) is even, so four coupons
            // give 10.
            if (a_yld == 0) {
                l_dur4 = l_dur1 * coupons;
                l_dur5 = coupons * (coupons + 1) / 2;
            }
            else {
                // The bracket equals the sum of 1/l_dur2^k for k from 1 to coupons, which makes
                // this the discounted coupon total, shifted by the front fraction of the first
                // period.
                l_dur4 = l_dur1 * Math.pow(l_dur2, 1 - backStub)
                        * ((1 - Math.pow((1 / l_dur2), (coupons + 1))) / (1 - (1 / l_dur2)) - 1);
                // Closed form of the sum of k/l_dur2^k for k from 1 to coupons; it reduces to the
                // zero-yield value coupons * (coupons + 1) / 2 when l_dur2 is 1.
                l_dur5 = ((coupons + 1) / Math.pow(l_dur2, coupons + 1)) / ((1 / l_dur2) - 1)
                        + ((1 - Math.pow(1 / l_dur2, (coupons + 1))) / Math.pow(
                                (1 - 1 / l_dur2), 2))
                        / l_dur2;
            }

            // The redemption of 100 discounted over coupons - 1 + backStub periods; with a zero
            // yield it is exactly 100.
            double c3 = 100 / Math.pow(l_dur2, (coupons - 1 + backStub));

            // Time-weighted discounted cash flows divided by the total present value c3 + l_dur4
            // give a figure in periods; dividing by the frequency turns it into years, so 6
            // periods at frequency 2 give 3.
            l_duration = ((c3 * (backStub + coupons - 1) + l_dur4 * (backStub - 1) + l_dur1
                    * Math.pow(l_dur2, (1 - backStub)) * l_dur5) / (c3 + l_dur4))
                    / a_freq;

            // Distinguish which name was used during evaluation - this
            // is stored in this object,
            // as the same function class serves both Duration and
            // MDuration.
            if (this.getIdentifier() == durationName)
                return NumberValue.fromDouble(l_duration);
            else {
                // The reference comparison holds because each instance keeps the constant it was
                // built with; mduration divides the duration by l_dur2, so 3.15 with l_dur2 of
                // 1.05 gives 3.0.
                CrystalAssert.assertTrue(this.getIdentifier() == mdurationName);
                return NumberValue.fromDouble(l_duration / l_dur2);
            }
        }
    }
}
