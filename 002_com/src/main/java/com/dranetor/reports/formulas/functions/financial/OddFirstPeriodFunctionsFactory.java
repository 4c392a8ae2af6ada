/*
 * Registers the odd-first-period bond functions OddFPrice and OddFYield with the formula engine.
 * Each comes in an eight-argument form and a nine-argument form that adds a day-count basis. One
 * shared function class checks date order and value ranges, then turns the four dates into
 * whole-period counts and fractional ratios through FinancialHelper. Those values configure a
 * calculator that maps a yield to a price. The price variant calls the calculator once, while the
 * yield variant hands it to a root solver, and both results come back as currency values.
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

/**
 * Code reaches this factory only through getInstance, because the constructor is private.
 */
class OddFirstPeriodFunctionsFactory implements FormulaFunctionFactory
{

    private static final OddFirstPeriodFunctionsFactory instance = new OddFirstPeriodFunctionsFactory();

    private OddFirstPeriodFunctionsFactory()
    {
    }

    public static OddFirstPeriodFunctionsFactory getInstance()
    {
        return instance;
    }

    /**
     * Row 0 holds the eight arguments without a basis, and row 1 appends basis as the ninth.
     * validate and evaluate tell the two overloads apart only by whether the array length is 9.
     */
    private static final FormulaFunctionArgumentDefinition argumentList[][] = { { CommonArguments.settlementDate,
        CommonArguments.maturityDate, CommonArguments.issueDate, CommonArguments.firstCouponDate, CommonArguments.rate,
        CommonArguments.yield, CommonArguments.redemptionValue, CommonArguments.frequency },
        { CommonArguments.settlementDate, CommonArguments.maturityDate, CommonArguments.issueDate,
            CommonArguments.firstCouponDate, CommonArguments.rate, CommonArguments.yield,
            CommonArguments.redemptionValue, CommonArguments.frequency, CommonArguments.basis } };

    /**
     * Each function receives one of these strings as its identifier at construction. evaluate
     * compares getIdentifier() against OddFPrice to choose between price and yield.
     */
    private static final String OddFPrice = "oddfprice";
    private static final String OddFYield = "oddfyield";

    /**
     * The four definitions are in a fixed order: price without and with basis, then yield without
     * and with basis. The index n of getFunctionInstance follows this order.
     */
    private static final FormulaFunctionDefinition overloads[] = {
        new OddFirstPeriodFunction("OddFPrice", OddFPrice, argumentList[0]),
        new OddFirstPeriodFunction("OddFPrice", OddFPrice, argumentList[1]),
        new OddFirstPeriodFunction("OddFYield", OddFYield, argumentList[0]),
        new OddFirstPeriodFunction("OddFYield", OddFYield, argumentList[1]), };

    /**
     * Valid n runs from 0 to getNFunctionInstances() - 1. Any other value throws
     * ArrayIndexOutOfBoundsException from the array access.
     */
    public FormulaFunctionDefinition getFunctionInstance(int n)
    {
        return overloads[n];
    }

    public int getNFunctionInstances()
    {
        return overloads.length;
    }

    private static class OddFirstPeriodFunction extends FormulaFunctionBase
    {

        public OddFirstPeriodFunction(String Name, String Identifier, FormulaFunctionArgumentDefinition[] arguments)
        {
            super(Name, Identifier, arguments);
        }

        /**
         * Each argument is checked only when its value is non-null, so a call with some values
         * still unknown passes the checks that can be made. The date-order checks run only when
         * all four dates are present. Every failure throws with the index of the argument to
         * blame, and a passing call reports currency as the result type.
         */
        public FormulaValueType validate(FormulaValueReference[] Arguments, FormulaEnvironment formulaEnvironment)
                throws FormulaFunctionCallException
        {
            // check validity of the argument values
            // validate dates
            if (Arguments[0].getFormulaValue() != null && Arguments[1].getFormulaValue() != null &&
                    Arguments[2].getFormulaValue() != null && Arguments[3].getFormulaValue() != null)
            {
                DateValue settlementDate = ((DateTimeValue) Arguments[0].getFormulaValue()).getDateValue();
                DateValue maturityDate = ((DateTimeValue) Arguments[1].getFormulaValue()).getDateValue();
                DateValue issueDate = ((DateTimeValue) Arguments[2].getFormulaValue()).getDateValue();
                DateValue couponDate = ((DateTimeValue) Arguments[3].getFormulaValue()).getDateValue();
                // The enforced order is issue before settlement, settlement before first coupon,
                // and first coupon before maturity. Equal dates also fail, because every
                // comparison uses >=.
                if (issueDate.getCRDate() >= settlementDate.getCRDate())
                {
                    String[] substitutions = { "settlementDate", "issueDate" };
                    // The Issue Date must be earlier than the Settlement Date.
                    throw new FormulaFunctionArgumentException("JRC00002398", "", FormulaResources.getFactory(),
                            "BadOrder", substitutions, 0);
                }
                if (settlementDate.getCRDate() >= couponDate.getCRDate())
                {
                    String[] substitutions = { "firstCouponDate", "settlementDate" };
                    // The Settlement Date must be earlier than the First Coupon Date.
                    throw new FormulaFunctionArgumentException("JRC00002399", "", FormulaResources.getFactory(),
                            "BadOrder", substitutions, 3);
                }
                else if (couponDate.getCRDate() >= maturityDate.getCRDate())
                {
                    String[] substitutions = { "maturityDate", "firstCouponDate" };
                    // The First Coupon Date must be earlier than the Maturity Date.
                    throw new FormulaFunctionArgumentException("JRC00002400", "", FormulaResources.getFactory(),
                            "BadOrder", substitutions, 1);
                }
            }
            // Rate at index 4 and yield at index 5 may be zero but not negative. The redemption
            // value at index 6 must be strictly positive.
            if (Arguments[4].getFormulaValue() != null && ((NumberValue) Arguments[4].getFormulaValue()).getDouble() < 0)
            {
                // argument 5 must be greater than or equal to zero
                throw new FormulaFunctionArgumentException("JRC00002401", "", FormulaResources.getFactory(),
                        "ArgumentOutOfRange", 4);
            }
            if (Arguments[5].getFormulaValue() != null && ((NumberValue) Arguments[5].getFormulaValue()).getDouble() < 0)
            {
                // argument 6 must be greater than or equal to zero
                throw new FormulaFunctionArgumentException("JRC00002402", "", FormulaResources.getFactory(),
                        "ArgumentOutOfRange", 5);
            }
            if (Arguments[6].getFormulaValue() != null && ((NumericValue) Arguments[6].getFormulaValue()).getDouble() <= 0)
            {
                // argument 7 must be greater than zero
                throw new FormulaFunctionArgumentException("JRC00002403", "", FormulaResources.getFactory(),
                        "ArgumentOutOfRange", 6);
            }
            // check if value_frequency is 1, 2, or 4 if it isn't throw an exception
            if (Arguments[7].getFormulaValue() != null)
            {
                // Frequency later divides both rate and yield, so limiting it to 1, 2 or 4 also
                // keeps those divisors non-zero.
                int frequency = ((NumberValue) Arguments[7].getFormulaValue()).getInt();
                if (frequency != 1 && frequency != 2 && frequency != 4)
                {
                    // argument 8 must be one of 1, 2, or 4
                    throw new FormulaFunctionArgumentException("JRC00002404", "", FormulaResources.getFactory(),
                            "ArgumentOutOfRange", 7);
                }
            }
            // Only the nine-argument overload has a basis. Codes 0 through 4 are accepted here and
            // are later turned into a DayCountBasis by forCode.
            if (Arguments.length == 9 && Arguments[8].getFormulaValue() != null)
            {
                int value_basis = ((NumberValue) Arguments[8].getFormulaValue()).getInt();
                if (value_basis < 0 || value_basis > 4)
                {
                    throw new FormulaFunctionArgumentException("JRC00002405", "", FormulaResources.getFactory(),
                            "ArgumentOutOfRange", 8);
                }
            }

            return FormulaValueType.currency;
        }

        /**
         * validate runs first, so ordering and range errors are raised before any of the period
         * arithmetic below.
         */
        public FormulaValue evaluate(FormulaValueReference[] Arguments, FormulaEnvironment formulaEnvironment)
                throws FormulaFunctionCallException
        {
            this.validate(Arguments, formulaEnvironment);

            DateValue settlementDate = ((DateTimeValue) Arguments[0].getFormulaValue()).getDateValue();
            DateValue maturityDate = ((DateTimeValue) Arguments[1].getFormulaValue()).getDateValue();
            DateValue issueDate = ((DateTimeValue) Arguments[2].getFormulaValue()).getDateValue();
            DateValue couponDate = ((DateTimeValue) Arguments[3].getFormulaValue()).getDateValue();

            double rate = ((NumberValue) Arguments[4].getFormulaValue()).getDouble();
            double yield = ((NumberValue) Arguments[5].getFormulaValue()).getDouble();
            double redemptionValue = ((NumericValue) Arguments[6].getFormulaValue()).getDouble();
            int frequency = ((NumberValue) Arguments[7].getFormulaValue()).getInt();

            // Without a ninth argument, the calculation uses the US 30/360 basis.
            DayCountBasis basis = DayCountBasis.US30360;

            if (Arguments.length == 9)
            {
                basis = DayCountBasis.forCode(((NumberValue) Arguments[8].getFormulaValue()).getInt());
            }

            // For example, a rate of 0.08 paid quarterly gives 0.02 per period.
            double ratePerPeriod = rate / frequency;
            // Index 0 of the returned array is used as a fractional period ratio and index 1 as a
            // whole-period count. This call measures from the first coupon to maturity with the
            // final flag false.
            double exactCouponPeriods[] = FinancialHelper.getDataForPeriodicDates(couponDate, maturityDate, frequency, basis, false);

            int firstCouponDateCouponsToRedemption = (int) exactCouponPeriods[1];

            // A fraction of exactly 0 or 1 is accepted. Any other value is rejected, and the error
            // is reported against argument index 4.
            if (exactCouponPeriods[0] != 1.0 && exactCouponPeriods[0] != 0.0) // Making sure the coupon date conforms to the same rules as the maturity date.
            {
                // argument 5 must be an integral number of coupon payment intervals
                throw new FormulaFunctionArgumentException("JRC00002406", "", FormulaResources.getFactory(),
                        "ArgumentOutOfRange", 4);
            }
            // Start to count from day 1
            firstCouponDateCouponsToRedemption++;

            // Issue and settlement are each measured to the first coupon with the flag true. Each
            // call gives a ratio and a count, which are combined into fractional spans for the
            // calculator.
            double exactIssuePeriods[] = FinancialHelper.getDataForPeriodicDates(issueDate, couponDate, frequency, basis, true);
            double ratioIssueToFirstCoupon = exactIssuePeriods[0];
            int issueDateCouponsToFirstCoupon = (int) exactIssuePeriods[1];

            double exactSettlementPeriods[] = FinancialHelper.getDataForPeriodicDates(settlementDate, couponDate, frequency, basis,
                    true);
            double ratioSettlementToFirstCoupon = exactSettlementPeriods[0];
            int settlementDateCouponsToFirstCoupon = (int) exactSettlementPeriods[1];

            // The issue date lies before the settlement date
            CrystalAssert.ASSERT(issueDateCouponsToFirstCoupon >= settlementDateCouponsToFirstCoupon);
            // Together these asserts require the issue count to be at least the settlement count,
            // and the issue ratio to be strictly larger when the counts match. With matching
            // counts, the issue-to-settlement span passed below reduces to the issue ratio minus
            // the settlement ratio, which is then positive.
            CrystalAssert.ASSERT(issueDateCouponsToFirstCoupon != settlementDateCouponsToFirstCoupon ||
                    ratioIssueToFirstCoupon > ratioSettlementToFirstCoupon);

            // To make this more readable, settlementDateCouponsToFirstCoupon refers to this value for the rest of the method
            --settlementDateCouponsToFirstCoupon;

            // Worked example: issue count 1 with ratio 0.8, and settlement count 1 with ratio 0.5.
            // After the decrement the settlement count is 0, so the settlement span is 0 - 1 + 0.5
            // = -0.5 and the issue span is 1 - 1 + 0.8 = 0.8. Issue-to-settlement is (0.8 - 1 -
            // 0.5) + 1 - 0 = 0.3, which equals 0.8 minus 0.5. The coupon count passed in already
            // includes the increment made after the schedule check.
            OddFirstPriceFunctionCalculator calculator = new OddFirstPriceFunctionCalculator(redemptionValue, frequency,
                    firstCouponDateCouponsToRedemption, ratePerPeriod, settlementDateCouponsToFirstCoupon - 1
                            + ratioSettlementToFirstCoupon, issueDateCouponsToFirstCoupon - 1 + ratioIssueToFirstCoupon, (ratioIssueToFirstCoupon
                            - 1.0 - ratioSettlementToFirstCoupon)
                            + issueDateCouponsToFirstCoupon - settlementDateCouponsToFirstCoupon);

            double result;
            // The price variant evaluates the calculator once at the given yield. Any other
            // identifier is asserted to be the yield variant.
            if (getIdentifier() == OddFPrice)
            {
                result = calculator.calculate(yield);
            }
            else
            {
                CrystalAssert.ASSERT(getIdentifier() == OddFYield);
                // The solver is built from the sixth argument value and the calculator. The search
                // itself belongs to SingleParameterFunctionRootSolver.
                SingleParameterFunctionRootSolver rootSolver = new SingleParameterFunctionRootSolver(yield, calculator);
                // Years is the CRDate difference divided by 365.25, so a gap of 730.5 gives 2.0.
                // This value feeds only the expression passed to solve.
                double years = (maturityDate.getCRDate() - settlementDate.getCRDate()) / 365.25;
                // The expression weighs rate times years times 100 against the difference between
                // the sixth argument and the redemption value. For example, rate 0.05, years 2 and
                // a difference of 0 give 10 / 200 = 0.05. It is passed to solve together with
                // 1e-7.
                result = rootSolver.solve((rate * years * 100.0 - (yield - redemptionValue))
                        / (years * 100.0 + (years * (yield - redemptionValue) / 2.0) + ((yield - redemptionValue) / 4.0)), 1e-7);

            }

            // Both variants return currency, the same type that validate reports.
            return CurrencyValue.fromDouble(result);
        }
    }

    /**
     * Maps a yield to a price for fixed period data. No code writes the fields after construction,
     * so repeated calls with different yields all see the same spans and counts.
     */
    private static class OddFirstPriceFunctionCalculator implements SingleParameterFunction
    {
        private double redemptionPrice;
        private double ratePerPeriod;
        /**
         * This value can be negative, as with the -0.5 in the example in evaluate. It is added to
         * the exponents used in calculate.
         */
        private double ratioSettlementToCoupon;
        private double ratioIssueToCoupon;
        /**
         * Scales the accrued coupon that is subtracted at the end of calculate.
         */
        private double ratioIssueToSettlement;
        private int frequency;
        /**
         * Already includes the increment applied in evaluate.
         */
        private int numberOfCoupons;

        OddFirstPriceFunctionCalculator(double redemptionPrice, int frequency, int numberOfCoupons, double ratePerPeriod,
                double ratioSettlementToCoupon, double ratioIssueToCoupon, double ratioIssueToSettlement)
        {
            this.redemptionPrice = redemptionPrice;
            this.frequency = frequency;
            this.numberOfCoupons = numberOfCoupons;
            this.ratePerPeriod = ratePerPeriod;
            this.ratioSettlementToCoupon = ratioSettlementToCoupon;
            this.ratioIssueToCoupon = ratioIssueToCoupon;
            this.ratioIssueToSettlement = ratioIssueToSettlement;
        }

        /**
         * Example: yield 0.06 with frequency 2 gives 1.03. The redemption is discounted over
         * numberOfCoupons plus the settlement span, and the odd first coupon is scaled by
         * ratioIssueToCoupon. With v = 1/onePlusYieldPerPeriod, (1 - v^(n+1))/(1 - v) is the sum
         * of v^0..v^n; its first two terms, 1 and v, are dropped. Accrued interest from issue to
         * settlement is subtracted. A yield of exactly 0 makes v equal 1, where the series is
         * numberOfCoupons + 1.
         */
        public double calculate(double Yield)
        {
            double onePlusYieldPerPeriod = 1.0 + Yield / frequency;
            // Example with numberOfCoupons 2 and onePlusYieldPerPeriod 1.03: v is about 0.97087,
            // and series is about 1 + 0.97087 + 0.94260 = 2.91347. In the return, series - 1 - v
            // then leaves 0.94260, the single v^2 term.
            double series = (onePlusYieldPerPeriod == 1.0) ? numberOfCoupons + 1
                    : (1.0 - Math.pow(1.0 / onePlusYieldPerPeriod, numberOfCoupons + 1))
                            / (1.0 - (1.0 / onePlusYieldPerPeriod));

            // we have to calculate the price of the security at the settlement date to equal
            // the present value of the future cash flows.
            return ((redemptionPrice / Math.pow(onePlusYieldPerPeriod, numberOfCoupons + ratioSettlementToCoupon))
                    + (100.0 * ratePerPeriod * ratioIssueToCoupon / Math.pow(onePlusYieldPerPeriod,
                            ratioSettlementToCoupon + 1.0))
                    + (100.0
                            * ratePerPeriod
                            * Math.pow(onePlusYieldPerPeriod, -ratioSettlementToCoupon)
                            * (series - 1.0 - 1.0 / onePlusYieldPerPeriod)) - (100.0
                    * ratePerPeriod * ratioIssueToSettlement));
        }
    }
}
