/*
 * Defines the OddFPrice and OddFYield formula functions for a security whose first coupon period
 * is irregular. Each is registered with and without a trailing day-count basis argument, so one
 * eagerly built factory instance serves four definitions by index. validate checks date order and
 * numeric ranges for whichever arguments already hold values, and reports a currency result.
 * evaluate measures three intervals with CouponSchedule.couponPeriodFraction and packs the counts
 * and fractions into an OddBondModel, which maps an annual yield to a price. It then either
 * applies the model directly for OddFPrice or hands it to an OffsetFunction solver for OddFYield.
 */
package com.dranetor.reports.formulas.functions.financial;

import com.jalrolor.reports.common.asserts.CrystalAssert;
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

class OddFunctionFactory implements FormulaFunctionFactory
{
    private static final OddFunctionFactory INSTANCE = new OddFunctionFactory();

    // prevent instantiation
    private OddFunctionFactory() { }

    /**
     * Get the OddFunction factory
     *
     * @return The OddFunction factory
     */
    public static OddFunctionFactory getOddFunctionFactory()
    {
        return INSTANCE;
    }

    /**
     * Price model filled once per evaluate call; only apply reads the fields. Coupon amounts are
     * 100 times couponPerPeriod, so couponPerPeriod is a fraction, for example 0.04 for rate 0.08
     * paid twice a year.
     */
    private static class OddBondModel implements DiscountFunction
    {
        private double redemption;
        private double couponPerPeriod;
        private double fractionToNextCoupon;
        /**
         * Multiplier on the first, irregular coupon amount.
         */
        private double weightedTerm;
        /**
         * Coupon periods subtracted from the price as accrued coupon.
         */
        private double accruedTerm;
        private int frequency;
        private int periodCount;

        OddBondModel(double redemption, int frequency, int periodCount,
                     double couponPerPeriod, double fractionToNextCoupon,
                     double weightedTerm, double accruedTerm) {
            this.redemption = redemption;
            this.frequency = frequency;
            this.periodCount = periodCount;
            this.couponPerPeriod = couponPerPeriod;
            this.fractionToNextCoupon = fractionToNextCoupon;
            this.weightedTerm = weightedTerm;
            this.accruedTerm = accruedTerm;
        }

        @Override
        public double apply(double periodRate)
        {
            // periodRate is annual, and dividing by frequency gives the per-period factor; e.g.
            // 0.06 with frequency 2 gives r = 1.03. A rate of exactly 0 makes r equal 1, where
            // the geometric sum reduces to periodCount + 1.
            double r = 1.0 + (periodRate / frequency);
            // series sums r^-k for k = 0..periodCount; for example, periodCount 2 and r 1.03 give
            // about 1 + 0.9709 + 0.9426 = 2.9135.
            double series = (r == 1.0) ? periodCount + 1
                : (1.0 - Math.pow(1.0/r, periodCount + 1)) / (1.0 - 1.0/r);
            // Redemption is discounted over periodCount + fractionToNextCoupon periods. The odd
            // coupon is discounted one period past the fraction. The regular coupons use series
            // less its first two terms, so they start from r^-2, shifted by the fraction. The
            // accrued coupon is subtracted undiscounted.
            return redemption / Math.pow(r, periodCount + fractionToNextCoupon)
                 + 100.0 * couponPerPeriod * weightedTerm / Math.pow(r, fractionToNextCoupon + 1.0)
                 + 100.0 * couponPerPeriod * Math.pow(r, -fractionToNextCoupon) * (
                    series - 1.0 - 1.0/r)
                 - 100.0 * couponPerPeriod * accruedTerm;
        }
    }

    /** an OddFunction is either ODDFPRICE or ODDFYIELD */
    private static class OddFunction extends FormulaFunctionBase
    {
        public OddFunction(String logicalName, String identifier,
                           FormulaFunctionArgumentDefinition[] args)
        {
            super(logicalName, identifier, args);
        }

        /**
         * Dates are compared only when all four are present and must strictly keep issue <
         * settlement < first coupon < maturity, so equal dates fail. Rate and args[5] must be at
         * least 0 and redemption above 0. Frequency must be 1, 2 or 4, and basis 0 to 4 is checked
         * only in the nine-argument signature. Both functions report currency.
         */
        public FormulaValueType validate(FormulaValueReference[] args, FormulaEnvironment env)
            throws FormulaFunctionCallException
        {
            // There is nothing to validate when all arguments are incomplete.  So check for null first.
            if (args[0].getFormulaValue() != null)
                if (args[1].getFormulaValue() != null)
                    if (args[2].getFormulaValue() != null)
                        if (args[3].getFormulaValue() != null) {
                            DateValue settlementDate = ((DateTimeValue)args[0].getFormulaValue()).getDateValue();
                            DateValue maturityDate = ((DateTimeValue)args[1].getFormulaValue()).getDateValue();
                            DateValue issueDate = ((DateTimeValue)args[2].getFormulaValue()).getDateValue();
                            DateValue firstCouponDate = ((DateTimeValue)args[3].getFormulaValue()).getDateValue();
                            if (issueDate.getCRDate() >= settlementDate.getCRDate())
                            {
                                String[] replacementObjects = {"settlementDate", "issueDate"};
                                throw new FormulaFunctionArgumentException("JRC00002398", "",
                                    FormulaResources.getResourcesFactory(), "BadOrder", replacementObjects, 0);
                            }
                            if (settlementDate.getCRDate() >= firstCouponDate.getCRDate())
                            {
                                String[] replacementObjects = {"firstCouponDate", "settlementDate"};
                                throw new FormulaFunctionArgumentException("JRC00002399", "",
                                    FormulaResources.getResourcesFactory(), "BadOrder", replacementObjects, 3);
                            }
                            if (firstCouponDate.getCRDate() >= maturityDate.getCRDate())
                            {
                                String[] replacementObjects = {"maturityDate", "firstCouponDate"};
                                throw new FormulaFunctionArgumentException("JRC00002400", "",
                                    FormulaResources.getResourcesFactory(), "BadOrder", replacementObjects, 1);
                            }
                        }
            // All the rest are numbers
            if (args[4].getFormulaValue() != null)  // rate
                if (((NumberValue)args[4].getFormulaValue()).getDouble() < 0)
                    throw new FormulaFunctionArgumentException("JRC00002401", "", FormulaResources.getResourcesFactory(), "ArgumentOutOfRange", 4);
            if (args[5].getFormulaValue() != null)  // yield
                if (((NumberValue)args[5].getFormulaValue()).getDouble() < 0)
                    throw new FormulaFunctionArgumentException("JRC00002402", "", FormulaResources.getResourcesFactory(), "ArgumentOutOfRange", 5);
            if (args[6].getFormulaValue() != null)  // redemption
                if (((NumericValue)args[6].getFormulaValue()).getDouble() <= 0)
                    throw new FormulaFunctionArgumentException("JRC00002403", "", FormulaResources.getResourcesFactory(), "ArgumentOutOfRange", 6);
            if (args[7].getFormulaValue() != null)
            {
                int frequency = ((NumberValue)args[7].getFormulaValue()).getInt();
                if (frequency != 1 && frequency != 2 && frequency != 4)
                    throw new FormulaFunctionArgumentException("JRC00002404", "", FormulaResources.getResourcesFactory(), "ArgumentOutOfRange", 7);
            }
            if (args.length == 9 && args[8].getFormulaValue() != null)
            {
                int basis = ((NumberValue)args[8].getFormulaValue()).getInt();
                if (basis < 0 || basis > 4)
                    throw new FormulaFunctionArgumentException("JRC00002405", "", FormulaResources.getResourcesFactory(), "ArgumentOutOfRange", 8);
            }
            return FormulaValueType.currency;
        }

        public FormulaValue evaluate(FormulaValueReference[] args, FormulaEnvironment env)
            throws FormulaFunctionCallException
        {
            // validate runs first, so date order and ranges hold below; the casts assume every
            // argument has a value.
            validate(args, env);
            DateValue settlementDate = ((DateTimeValue)args[0].getFormulaValue()).getDateValue();
            DateValue maturityDate = ((DateTimeValue)args[1].getFormulaValue()).getDateValue();
            DateValue issueDate = ((DateTimeValue)args[2].getFormulaValue()).getDateValue();
            DateValue firstCouponDate = ((DateTimeValue)args[3].getFormulaValue()).getDateValue();
            double rate = ((NumberValue)args[4].getFormulaValue()).getDouble();
            double yield = ((NumberValue)args[5].getFormulaValue()).getDouble();
            double redemption = ((NumericValue)args[6].getFormulaValue()).getDouble();
            int frequency = ((NumberValue)args[7].getFormulaValue()).getInt();
            // With eight arguments the basis defaults to US30360; with nine, the code is converted
            // through DayCountBasis.forCode.
            DayCountBasis dcb = DayCountBasis.US30360;
            if (args.length == 9) dcb = DayCountBasis.forCode(((NumberValue)args[8].getFormulaValue()).getInt());

            // For example, rate 0.08 with frequency 2 gives 0.04 per period.
            double couponPerPeriod = rate / frequency;
            // calculate the period fraction and period count based on the specified
            // frequency and the difference between the first coupon date and the maturity date
            double[] fFP = CouponSchedule.couponPeriodFraction(firstCouponDate, maturityDate, frequency, dcb, false);
            double fractionToNextCoupon = fFP[0];
            int periods = (int) fFP[1];
            // The span from first coupon to maturity must come out as whole coupon periods; a
            // fraction other than exactly 0 or 1 is rejected.
            if (fractionToNextCoupon != 1.0 && fractionToNextCoupon != 0.0)
                throw new FormulaFunctionArgumentException("JRC00002406", "", FormulaResources.getResourcesFactory(), "ArgumentOutOfRange", 4);
            // The incremented count becomes the model's periodCount, which sets both the
            // redemption discount exponent and the length of the coupon series.
            periods++;

            // repeat the calculation for the issueDate to firstCouponDate period, and for the
            // settleDate to firstCouponDate period
            double[] IFP = CouponSchedule.couponPeriodFraction(issueDate, firstCouponDate, frequency, dcb, true);
            double fractionFromIssueToFirst = IFP[0];
            int issueToFirst = (int) IFP[1];
            double[] SFP = CouponSchedule.couponPeriodFraction(settlementDate, firstCouponDate, frequency, dcb, true);
            double fractionFromSettlementToFirst = SFP[0];
            int settlementToFirst = (int) SFP[1];
            // Both assertions follow from validate's issue-before-settlement rule. The issue
            // interval spans at least as many periods as the settlement interval, and has the
            // larger fraction when the counts tie.
            CrystalAssert.ASSERT(issueToFirst >= settlementToFirst);
            CrystalAssert.ASSERT(issueToFirst != settlementToFirst || fractionFromIssueToFirst > fractionFromSettlementToFirst);
            // account for the number of 'full' periods between settlement and issue
            settlementToFirst--;
            // The model terms use the decremented settlement count. Take an issue interval of
            // count 2 with fraction 0.3 and a settlement count returned as 2 with fraction 0.1.
            // settlementToFirst becomes 1, so fractionToNextCoupon = 1 - 1 + 0.1 = 0.1,
            // weightedTerm = 2 - 1 + 0.3 = 1.3 and accruedTerm = 0.3 - 1 - 0.1 + 2 - 1 = 0.2.
            OddBondModel bond = new OddBondModel(redemption, frequency, periods, couponPerPeriod,
                   settlementToFirst - 1 + fractionFromSettlementToFirst,
                   issueToFirst - 1 + fractionFromIssueToFirst,
                   fractionFromIssueToFirst - 1.0 - fractionFromSettlementToFirst
                        + issueToFirst - settlementToFirst);

            // yearApprox is set and read only in the yield branch.
            double yearApprox, price;
            // OddFPrice passes args[5] to the model as the annual yield and returns the model
            // value directly.
            if (getIdentifier() == OddFunctionFactory.PRICE_IDENTIFIER)
                price = bond.apply(yield);
            else {
                CrystalAssert.ASSERT(getIdentifier() == OddFunctionFactory.YIELD_IDENTIFIER);
                // For OddFYield, the args[5] value and the model go to OffsetFunction, and the
                // solved value is what this method returns.
                OffsetFunction f = new OffsetFunction(yield, bond);
                // calculate a rough approximation of maturity by getting the day count difference and dividing by 365.25
                yearApprox = (maturityDate.getCRDate() - settlementDate.getCRDate()) / 365.25;
                // This is the starting estimate for the solver; args[5] enters only through its
                // difference from redemption. For example, yearApprox 2, rate 0.05, args[5] 98 and
                // redemption 100 give (10 + 2)/(200 - 2 - 0.5), about 0.0608.
                double o = (yearApprox * rate * 100 - (yield-redemption)) /
                           (yearApprox * 100 + yearApprox * (yield-redemption) / 2
                                + (yield-redemption) / 4);
                // 1.0e-7 is the tolerance passed to solve along with the starting estimate.
                price = f.solve(o, 1.0e-7);
            }

            // Converted with fromDouble, matching the unscaled getDouble reads that fed the model.
            return CurrencyValue.fromDouble(price);
        }
    }

    /**
     * one entry for each allowable argument signature
     */
    private static final FormulaFunctionArgumentDefinition[][] ARGUMENTS =
    {
        // DateValue settlementDate, DateValue maturityDate,
        // DateValue issueDate, DateValue firstCouponDate,
        // double rate, double yield, double redemption,
        // int frequency, (optional DCB basis)
        {
            CommonArguments.settlementDate, CommonArguments.maturityDate, CommonArguments.issueDate,
            CommonArguments.firstCouponDate, CommonArguments.rate, CommonArguments.yield,
            CommonArguments.redemptionValue, CommonArguments.frequency
        },
        {
            CommonArguments.settlementDate, CommonArguments.maturityDate, CommonArguments.issueDate,
            CommonArguments.firstCouponDate, CommonArguments.rate, CommonArguments.yield,
            CommonArguments.redemptionValue, CommonArguments.frequency, CommonArguments.basis
        }
    };

    /**
     * These strings are compared against getIdentifier() to choose the price or the yield branch.
     */
    private static final String PRICE_IDENTIFIER = "oddfprice";
    private static final String YIELD_IDENTIFIER = "oddfyield";

    /** functions in this array use the ARGUMENTS signatures */
    private static final FormulaFunctionDefinition[] functions = 
    {
        new OddFunction("OddFPrice", PRICE_IDENTIFIER, ARGUMENTS[0]),
        new OddFunction("OddFPrice", PRICE_IDENTIFIER, ARGUMENTS[1]),
        new OddFunction("OddFYield", YIELD_IDENTIFIER, ARGUMENTS[0]),
        new OddFunction("OddFYield", YIELD_IDENTIFIER, ARGUMENTS[1]),
    };

        /**
     * Return the n-th FormulaFunctionDefinition, indexed from zero.
     *
     * @return The FormulaFunctionDefinition
     */
    public FormulaFunctionDefinition getFunctionInstance(int i)
    {
        // Indices 0 and 1 are OddFPrice without and with basis, and 2 and 3 are OddFYield
        // likewise; any other index throws ArrayIndexOutOfBoundsException.
        return functions[i];
    }

    /**
     * Get the number of function instances in this factory
     *
     * @return The number of function instances in this factory
     */
    public int getNFunctionInstances()
    {
        // Returns 4: two functions, each in two signatures.
        return functions.length;
    }
}
