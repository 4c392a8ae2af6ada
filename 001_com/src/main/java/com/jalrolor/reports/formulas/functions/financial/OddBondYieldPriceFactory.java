/*
 * Defines the OddLPrice and OddLYield formula functions. Both read settlement, maturity and
 * last-coupon dates, a coupon rate, a yield (or price), a redemption value, a frequency and an
 * optional day-count basis. One function class serves both names and picks its formula by
 * identifier. validate checks date order and value ranges. evaluate maps the basis, then asks
 * BondDateHelper.getCouponInfo for period fractions and counts of the settlement and maturity
 * dates relative to the last coupon date, and combines them into a price or a yield. The table
 * holds four definitions: each name with a seven- and an eight-argument signature.
 */
package com.jalrolor.reports.formulas.functions.financial;

import com.jalrolor.reports.common.value.CurrencyValue;
import com.jalrolor.reports.common.value.DateTimeValue;
import com.jalrolor.reports.common.value.DateValue;
import com.jalrolor.reports.common.value.FormulaValue;
import com.jalrolor.reports.common.value.FormulaValueType;
import com.jalrolor.reports.common.value.NumberValue;
import com.jalrolor.reports.common.value.NumericValue;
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

class OddBondYieldPriceFactory implements FormulaFunctionFactory {
    private static OddBondYieldPriceFactory instance = new OddBondYieldPriceFactory();

    private OddBondYieldPriceFactory() {
    }

    public static OddBondYieldPriceFactory getInstance() {
        return instance;
    }

    private static class OddBondYieldPriceFunction extends FormulaFunctionBase {
        /**
         * Takes the display name and identifier from the caller so the same class can back both
         * functions. evaluate branches on the identifier.
         */
        public OddBondYieldPriceFunction(String displayName, String identifier, FormulaFunctionArgumentDefinition[] arguments) {
            super(displayName, identifier, arguments);
        }

        @Override
        public FormulaValueType validate(FormulaValueReference[] formulaValues, FormulaEnvironment environment) throws FormulaFunctionCallException {
            // The date checks run only when all three dates are present. Together they require
            // lastCouponDate < settlementDate < maturityDate, so equal dates are rejected too.
            if (formulaValues[0].getFormulaValue() != null && formulaValues[1].getFormulaValue() != null && formulaValues[2].getFormulaValue() != null) {
                DateValue settlementDate = ((DateTimeValue) formulaValues[0].getFormulaValue()).getDateValue();
                DateValue maturityDate = ((DateTimeValue) formulaValues[1].getFormulaValue()).getDateValue();
                // A last coupon date on or after settlement is reported against index 0.
                if (((DateTimeValue) formulaValues[2].getFormulaValue()).getDateValue().getCRDate() >= settlementDate.getCRDate()) {
                    throw new FormulaFunctionArgumentException(FormulaResources.getResourcesFactory(), "BadOrder", new String[]{"settlementDate", "lastCouponDate"}, 0);
                }
                // Settlement on or after maturity is reported against index 1.
                if (settlementDate.getCRDate() >= maturityDate.getCRDate()) {
                    throw new FormulaFunctionArgumentException(FormulaResources.getResourcesFactory(), "BadOrder", new String[]{"maturityDate", "settlementDate"}, 1);
                }
            }
            // Rate and yield may not be negative, and redemption must be greater than zero.
            if (formulaValues[3].getFormulaValue() != null && ((NumberValue) formulaValues[3].getFormulaValue()).getDouble() < 0) {
                throw new FormulaFunctionArgumentException(FormulaResources.getResourcesFactory(), "ArgumentOutOfRange", 3);
            }
            if (formulaValues[4].getFormulaValue() != null && ((NumberValue) formulaValues[4].getFormulaValue()).getDouble() < 0) {
                throw new FormulaFunctionArgumentException(FormulaResources.getResourcesFactory(), "ArgumentOutOfRange", 4);
            }
            // The redemption value is read through NumericValue, so either a number or a currency
            // value passes the cast. Zero is rejected along with negatives.
            if (formulaValues[5].getFormulaValue() != null && ((NumericValue) formulaValues[5].getFormulaValue()).getDouble() <= 0) {
                throw new FormulaFunctionArgumentException(FormulaResources.getResourcesFactory(), "ArgumentOutOfRange", 5);
            }
            if (formulaValues[6].getFormulaValue() != null) {
                // Only frequencies 1, 2 and 4 (annual, semiannual, quarterly) are accepted. Every
                // other integer is reported against index 6.
                int freq = ((NumberValue) formulaValues[6].getFormulaValue()).getInt();
                if (freq != 1 && freq != 2 && freq != 4) {
                    throw new FormulaFunctionArgumentException(FormulaResources.getResourcesFactory(), "ArgumentOutOfRange", 6);
                }
            }
            // Only the eight-argument signature carries a basis, so the array length tells which
            // definition was called. Bases 0 to 4 are accepted.
            if (formulaValues.length == 8 && formulaValues[7].getFormulaValue() != null) {
                int basis = ((NumberValue) formulaValues[7].getFormulaValue()).getInt();
                if (basis < 0 || basis > 4) {
                    throw new FormulaFunctionArgumentException(FormulaResources.getResourcesFactory(), "ArgumentOutOfRange", 7);
                }
            }
            return FormulaValueType.currency;
        }

        @Override
        public FormulaValue evaluate(FormulaValueReference[] formulaValues, FormulaEnvironment environment) throws FormulaFunctionCallException {
            validate(formulaValues, environment);
            DateValue settlementDate = ((DateTimeValue) formulaValues[0].getFormulaValue()).getDateValue();
            DateValue maturityDate = ((DateTimeValue) formulaValues[1].getFormulaValue()).getDateValue();
            DateValue lastCouponDate = ((DateTimeValue) formulaValues[2].getFormulaValue()).getDateValue();
            double rate = ((NumberValue) formulaValues[3].getFormulaValue()).getDouble();
            double yield = ((NumberValue) formulaValues[4].getFormulaValue()).getDouble();
            double redemptionValue = ((NumericValue) formulaValues[5].getFormulaValue()).getDouble();
            int frequency = ((NumberValue) formulaValues[6].getFormulaValue()).getInt();
            // When the basis argument is omitted, US_30_360 is used.
            DayCountBasis basis = DayCountBasis.US_30_360;
            if (formulaValues.length == 8) {
                // The value was limited to 0–4 by validate, so fromValue only sees those integers.
                basis = DayCountBasis.fromValue(((NumberValue) formulaValues[7].getFormulaValue()).getInt());
            }
            // The annual coupon rate is spread over the periods of a year. For example, rate 0.08
            // with frequency 2 gives 0.04 per period.
            double periodRate = rate / frequency;
            // Bases 0 and 4 are kept; every other basis falls back to actual/actual.
            switch (basis.getValue()) {
                case 0:
                case 4:
                    break;
                default:
                    basis = DayCountBasis.ACTUAL_ACTUAL;
                    break;
            }
            // Per its use here, getCouponInfo returns the period fraction at index 0 and the
            // coupon count at index 1. The settlement fraction is complemented to get
            // daysAfterLastCoupon.
            double[] settlementResults = BondDateHelper.getCouponInfo(settlementDate, lastCouponDate, frequency, basis, false);
            double settlementFraction = settlementResults[0];
            int settlementCouponCount = (int) settlementResults[1];
            double daysAfterLastCoupon = 1.0d - settlementFraction;
            double couponPeriodFraction;
            int couponPeriods;
            // For ACTUAL_ACTUAL, the maturity info is requested with the flag false and its
            // fraction is used directly. For the other bases it is requested with the flag true
            // and the fraction is complemented. Both paths fill couponPeriodFraction and
            // couponPeriods for the shared formulas below.
            if (basis != DayCountBasis.ACTUAL_ACTUAL) {
                double[] maturityResults = BondDateHelper.getCouponInfo(maturityDate, lastCouponDate, frequency, basis, true);
                couponPeriodFraction = 1.0d - maturityResults[0];
                couponPeriods = (int) maturityResults[1];
            } else {
                double[] maturityResults = BondDateHelper.getCouponInfo(maturityDate, lastCouponDate, frequency, basis, false);
                couponPeriodFraction = maturityResults[0];
                couponPeriods = (int) maturityResults[1];
            }
            // Adds the maturity and settlement fractions and corrects by the difference in coupon
            // counts minus one. The result is the divisor used in both the price and the yield
            // formula.
            double totalPeriods = couponPeriodFraction + daysAfterLastCoupon + (-couponPeriods + settlementCouponCount - 1);
            double daysBeforeNextCoupon = (1.0d - daysAfterLastCoupon) - settlementCouponCount;
            double nDaysL = couponPeriodFraction - couponPeriods;
            double result;
            // The identifier is compared by reference. It matches when the identifier is the
            // oddLPriceKey constant used in the functionDefinitions table; every other identifier
            // takes the yield branch.
            if (getIdentifier() == oddLPriceKey) {
                // Price per 100 face value. Example with redemption 100, periodRate 0.04, nDaysL
                // 1, totalPeriods 1, yield 0.08, frequency 2 and daysBeforeNextCoupon 0.5: (100 +
                // 4)/(1 + 0.04) − 2 = 98.
                result = ((redemptionValue + (nDaysL * 100.0d * periodRate)) / (1.0d + (totalPeriods * yield / frequency))) - (daysBeforeNextCoupon * 100.0d * periodRate);
            } else {
                // For OddLYield the fifth argument is used as a price, and the price formula is
                // inverted. With price 98 and the same inputs as the price example: (104/(98 + 2)
                // − 1)/1 × 2 = 0.08, recovering that example's yield.
                result = (((redemptionValue + (nDaysL * 100.0d * periodRate)) / (yield + (daysBeforeNextCoupon * 100.0d * periodRate))) - 1.0d) / totalPeriods * frequency;
            }
            // Unlike ISPMT, the result is built with fromDouble, not from a scaled value.
            return CurrencyValue.fromDouble(result);
        }
    }

    /**
     * The two signatures differ only in the trailing basis. Their argument order matches the
     * indices 0 to 7 read by validate and evaluate.
     */
    private static final FormulaFunctionArgumentDefinition[][] argumentDefinitions = {new FormulaFunctionArgumentDefinition[]{CommonArguments.settlementDate, CommonArguments.maturityDate, CommonArguments.lastInterestDate, CommonArguments.rate, CommonArguments.yield, CommonArguments.redemptionValue, CommonArguments.frequency}, new FormulaFunctionArgumentDefinition[]{CommonArguments.settlementDate, CommonArguments.maturityDate, CommonArguments.lastInterestDate, CommonArguments.rate, CommonArguments.yield, CommonArguments.redemptionValue, CommonArguments.frequency, CommonArguments.basis}};
    private static final String oddLPriceKey = "oddlprice";
    private static final String oddLYieldKey = "oddlyield";
    /**
     * Each name appears once per signature. This line must stay below argumentDefinitions because
     * static initializers run in textual order; the two string keys are compile-time constants, so
     * their place does not matter.
     */
    private static FormulaFunctionDefinition[] functionDefinitions = {new OddBondYieldPriceFunction("OddLPrice", oddLPriceKey, argumentDefinitions[0]), new OddBondYieldPriceFunction("OddLPrice", oddLPriceKey, argumentDefinitions[1]), new OddBondYieldPriceFunction("OddLYield", oddLYieldKey, argumentDefinitions[0]), new OddBondYieldPriceFunction("OddLYield", oddLYieldKey, argumentDefinitions[1])};

    @Override
    public FormulaFunctionDefinition getFunctionInstance(int index) {
        // The index must lie in 0 to 3. Anything else throws ArrayIndexOutOfBoundsException.
        return functionDefinitions[index];
    }

    @Override
    public int getNFunctionInstances() {
        return functionDefinitions.length;
    }
}
