/*
 * Registers OddLPrice and OddLYield, the odd-last-period bond functions. Each comes in a
 * seven-argument form and an eight-argument form that adds a day-count basis. validate checks date
 * order and value ranges. evaluate measures settlement and maturity against the last interest date
 * through FinancialHelper and reduces the results to fractional period counts. It then applies a
 * closed-form price formula, or the algebraic inverse of that formula for yield, so no solver is
 * involved, and both results come back as currency values.
 */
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
 * Code reaches this factory only through getInstance, because the constructor is private.
 */
class OddLastPeriodFunctionsFactory implements FormulaFunctionFactory
{
    private static final OddLastPeriodFunctionsFactory instance = new OddLastPeriodFunctionsFactory();

    private OddLastPeriodFunctionsFactory()
    {
    }

    public static OddLastPeriodFunctionsFactory getInstance()
    {
        return instance;
    }

    /**
     * Row 1 appends basis as the eighth argument. validate and evaluate tell the overloads apart
     * only by whether Arguments.length is 8.
     */
    private static final FormulaFunctionArgumentDefinition argumentList[][] = { { CommonArguments.settlementDate,
        CommonArguments.maturityDate, CommonArguments.lastInterestDate, CommonArguments.rate, CommonArguments.yield,
        CommonArguments.redemptionValue, CommonArguments.frequency },
        { CommonArguments.settlementDate, CommonArguments.maturityDate, CommonArguments.lastInterestDate,
            CommonArguments.rate, CommonArguments.yield, CommonArguments.redemptionValue, CommonArguments.frequency,
            CommonArguments.basis } };

    private static final String OddLPrice = "oddlprice";
    private static final String OddLYield = "oddlyield";

    /**
     * The four definitions are in a fixed order: price without and with basis, then yield without
     * and with basis. getFunctionInstance indexes into this order.
     */
    private static final FormulaFunctionDefinition overloads[] = {
        new OddLastPeriodFunction("OddLPrice", OddLPrice, argumentList[0]),
        new OddLastPeriodFunction("OddLPrice", OddLPrice, argumentList[1]),
        new OddLastPeriodFunction("OddLYield", OddLYield, argumentList[0]),
        new OddLastPeriodFunction("OddLYield", OddLYield, argumentList[1]), };

    /**
     * Valid n runs from 0 to getNFunctionInstances() - 1. Any other value throws
     * ArrayIndexOutOfBoundsException.
     */
    public FormulaFunctionDefinition getFunctionInstance(int n)
    {
        return overloads[n];
    }

    public int getNFunctionInstances()
    {
        return overloads.length;
    }

    private static class OddLastPeriodFunction extends FormulaFunctionBase
    {

        public OddLastPeriodFunction(String Name, String Identifier, FormulaFunctionArgumentDefinition Arguments[])
        {
            super(Name, Identifier, Arguments);
        }

        /**
         * Each argument is checked only when its value is non-null, and the date checks need all
         * three dates. Failures carry the index of the blamed argument, and success reports
         * currency.
         */
        public FormulaValueType validate(FormulaValueReference Arguments[], FormulaEnvironment formulaEnvironment)
                throws FormulaFunctionCallException
        {
            // validate dates
            if (Arguments[0].getFormulaValue() != null && Arguments[1].getFormulaValue() != null &&
                    Arguments[2].getFormulaValue() != null)
            {
                DateValue settlementDate = ((DateTimeValue) Arguments[0].getFormulaValue()).getDateValue();
                DateValue maturityDate = ((DateTimeValue) Arguments[1].getFormulaValue()).getDateValue();
                // The last interest date must be before settlement, and settlement must be before
                // maturity. Equal dates fail, because both comparisons use >=.
                if (((DateTimeValue) Arguments[2].getFormulaValue()).getDateValue().getCRDate() >= settlementDate.getCRDate())
                {
                    String[] substitutions = { "settlementDate", "lastCouponDate" };
                    // The Last Coupon Date must be earlier than the Settlement Date.
                    throw new FormulaFunctionArgumentException("JRC00002407", "", FormulaResources.getFactory(),
                            "BadOrder", substitutions, 0);
                }
                if (settlementDate.getCRDate() >= maturityDate.getCRDate())
                {
                    String[] substitutions = { "maturityDate", "settlementDate" };
                    // The Settlement Date must be earlier than the Maturity Date.
                    throw new FormulaFunctionArgumentException("JRC00002408", "", FormulaResources.getFactory(),
                            "BadOrder", substitutions, 1);
                }
            }

            // Rate at index 3 and the value at index 4 may be zero but not negative. Index 5 must
            // be strictly positive.
            if (Arguments[3].getFormulaValue() != null && ((NumberValue) Arguments[3].getFormulaValue()).getDouble() < 0)
            {
                // argument 4 must be greater than or equal to zero
                throw new FormulaFunctionArgumentException("JRC00002409", "", FormulaResources.getFactory(),
                        "ArgumentOutOfRange", 3);
            }
            if (Arguments[4].getFormulaValue() != null && ((NumberValue) Arguments[4].getFormulaValue()).getDouble() < 0)
            {
                // argument 5 must be greater than or equal to zero
                throw new FormulaFunctionArgumentException("JRC00002410", "", FormulaResources.getFactory(),
                        "ArgumentOutOfRange", 4);
            }
            if (Arguments[5].getFormulaValue() != null && ((NumericValue) Arguments[5].getFormulaValue()).getDouble() <= 0)
            {
                // argument 6 must be greater than zero
                throw new FormulaFunctionArgumentException("JRC00002411", "", FormulaResources.getFactory(),
                        "ArgumentOutOfRange", 5);
            }
            // check if value_frequency is 1, 2, or 4 if it isn't then an exception is thrown.
            if (Arguments[6].getFormulaValue() != null)
            {
                // Frequency divides the rate and the yield term in evaluate, so 1, 2 or 4 also
                // keeps those divisors non-zero.
                int frequency = ((NumberValue) Arguments[6].getFormulaValue()).getInt();
                if (frequency != 1 && frequency != 2 && frequency != 4)
                {
                    // argument 7 must be one of 1, 2, or 4
                    throw new FormulaFunctionArgumentException("JRC00002412", "", FormulaResources.getFactory(),
                            "ArgumentOutOfRange", 6);
                }
            }
            if (Arguments.length == 8 && Arguments[7].getFormulaValue() != null)
            {
                // Only the eight-argument overload has a basis, and codes 0 through 4 are accepted
                // before forCode converts them.
                int basis = ((NumberValue) Arguments[7].getFormulaValue()).getInt();
                if (basis < 0 || basis > 4)
                {
                    throw new FormulaFunctionArgumentException("JRC00002413", "", FormulaResources.getFactory(),
                            "ArgumentOutOfRange", 7);
                }
            }
            return FormulaValueType.currency;
        }

        public FormulaValue evaluate(FormulaValueReference[] Arguments, FormulaEnvironment formulaEnvironment)
                throws FormulaFunctionCallException
        {
            // validate runs first, so ordering and range errors are raised before the period
            // arithmetic.
            this.validate(Arguments, formulaEnvironment);
            DateValue settlementDate = ((DateTimeValue) Arguments[0].getFormulaValue()).getDateValue();
            DateValue maturityDate = ((DateTimeValue) Arguments[1].getFormulaValue()).getDateValue();
            DateValue lastInterestDate = ((DateTimeValue) Arguments[2].getFormulaValue()).getDateValue();
            double rate = ((NumberValue) Arguments[3].getFormulaValue()).getDouble();
            double yield = ((NumberValue) Arguments[4].getFormulaValue()).getDouble();
            double redemptionValue = ((NumericValue) Arguments[5].getFormulaValue()).getDouble();
            int frequency = ((NumberValue) Arguments[6].getFormulaValue()).getInt();
            // Without an eighth argument, the calculation uses the US 30/360 basis.
            DayCountBasis basis = DayCountBasis.US30360;
            if (Arguments.length == 8)
            {
                basis = DayCountBasis.forCode(((NumberValue) Arguments[7].getFormulaValue()).getInt());
            }

            double ratePerPeriod = rate / frequency; // Rate per period
            DayCountBasis couponBasis;
            // the 30/360 bases keep their own calendar, all others use actual/actual
            switch (basis.getCode())
            {
                // The chosen couponBasis also decides which branch below measures maturity against
                // the last interest date.
                case 0:
                case 4:
                    couponBasis = basis;
                    break;
                default:
                    couponBasis = DayCountBasis.ACTUAL_ACTUAL;
                    break;
            }
            // Measures settlement against the last interest date with the flag false, using the
            // coupon basis rather than the caller's basis.
            double exactCouponPeriods[] = FinancialHelper.getDataForPeriodicDates(settlementDate, lastInterestDate, frequency,
                    couponBasis, false);
            double ratioFirstCouponToMaturity = exactCouponPeriods[0]; // is m: a stub fraction, 0 <= m <= 1
            int settlementDateCouponsToFirstCoupon = (int) exactCouponPeriods[1]; // is t: the number of whole coupon periods between the
                                                                                  // settlement date and the last interest date.

            double ratioSettlementToCoupon = 1.0 - ratioFirstCouponToMaturity; // size of the 1st stub i.e. (1-m)
            int lastInterestDateCouponsToMaturity;
            double ratioLastInterestToMaturity;

            // Both branches fill the same two variables. The flag-true branch takes one minus the
            // returned ratio, while the actual/actual branch uses the ratio as returned.
            if (couponBasis != DayCountBasis.ACTUAL_ACTUAL)
            {
                double exactCouponPeriods2[] = FinancialHelper.getDataForPeriodicDates(maturityDate, lastInterestDate, frequency,
                        couponBasis, true);
                double ratioSettlementToCoupon2 = exactCouponPeriods2[0];
                lastInterestDateCouponsToMaturity = (int) exactCouponPeriods2[1];
                ratioLastInterestToMaturity = 1.0 - ratioSettlementToCoupon2;
            }
            else
            {
                double exactCouponPeriods2[] = FinancialHelper.getDataForPeriodicDates(maturityDate, lastInterestDate, frequency,
                        couponBasis, false);
                ratioLastInterestToMaturity = exactCouponPeriods2[0];
                lastInterestDateCouponsToMaturity = (int) exactCouponPeriods2[1];
            }

            // num_periods is N: the number of periods between the maturityDate and settlementDate
            double N = ratioLastInterestToMaturity + ratioSettlementToCoupon +
                    (-lastInterestDateCouponsToMaturity + settlementDateCouponsToFirstCoupon - 1);

            // Worked example: m is 0.6, so the settlement stub is 0.4; t is 0,
            // ratioLastInterestToMaturity is 0.9 and its count is 0. That gives N = 0.9 + 0.4 + (0
            // + 0 - 1) = 0.3. This line then gives 1 - 0.4 - 0 = 0.6, the accrued fraction charged
            // below, and the next line gives 0.9.
            double numEquivalentPeriodsB = 1.0 - ratioSettlementToCoupon - settlementDateCouponsToFirstCoupon;

            double numEquivalentPeriodsWeCareAbout = ratioLastInterestToMaturity - lastInterestDateCouponsToMaturity;

            double result;
            // Continuing the example with rate 0.06, frequency 2 (0.03 per period), redemption 100
            // and yield 0.05: (100 + 2.7) / (1 + 0.3 * 0.025) - 1.8 = 101.9357 - 1.8 = 100.1357.
            if (getIdentifier() == OddLPrice)
            {
                result = (redemptionValue + numEquivalentPeriodsWeCareAbout * 100.0 * ratePerPeriod)
                        / (1.0 + N * yield / frequency) - numEquivalentPeriodsB * 100.0 * ratePerPeriod;
            }
            else
            {
                // This is the price formula solved for yield. Passing 100.1357 as the fifth
                // argument gives (102.7 / 101.9357 - 1) / 0.3 * 2 = 0.0075 / 0.3 * 2 = 0.05, which
                // recovers the yield from the price example. N is a divisor here, so an N of 0
                // produces an infinite or NaN double rather than an exception.
                result = ((redemptionValue + numEquivalentPeriodsWeCareAbout * 100.0 * ratePerPeriod)
                        / (yield + numEquivalentPeriodsB * 100.0 * ratePerPeriod) - 1.0) / N * frequency;
            }
            // Both results are wrapped as currency, the type that validate reports.
            return CurrencyValue.fromDouble(result);
        }
    }
}
