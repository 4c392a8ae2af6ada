/*
 * Provides the odd-first-period bond functions oddfprice and oddfyield through one shared factory
 * instance. Each comes in an eight-argument form and a nine-argument form that adds a day-count
 * basis. validate checks the arguments that already hold values and reports currency. evaluate
 * runs validate again and uses BondDateHelper.getCouponInfo to measure three spans: issue to first
 * coupon, settlement to first coupon, and first coupon to maturity. It packs those spans into a
 * BondPriceCalculator. The price function evaluates the calculator at the given yield. The yield
 * function passes the given price and the calculator to OffsetYieldFunction and calls solveRate
 * from an estimated starting yield.
 */
package com.jalrolor.reports.formulas.functions.financial;

import com.jalrolor.reports.common.asserts.CrystalAssert;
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

class OddPriceYieldFunctions implements FormulaFunctionFactory {
    private static OddPriceYieldFunctions oddPriceYieldInstance = new OddPriceYieldFunctions();

    private OddPriceYieldFunctions() {
    }

    public static OddPriceYieldFunctions getOddPriceYieldFactory() {
        return oddPriceYieldInstance;
    }

    /**
     * Index 0 holds settlement, maturity, issue, first coupon, rate, yield or price, redemption
     * and frequency. Index 1 adds basis as a ninth argument.
     */
    private static final FormulaFunctionArgumentDefinition[][] oddArgumentSets = new FormulaFunctionArgumentDefinition[][]{new FormulaFunctionArgumentDefinition[]{CommonArguments.settlementDate, CommonArguments.maturityDate, CommonArguments.issueDate, CommonArguments.firstCouponDate, CommonArguments.rate, CommonArguments.yield, CommonArguments.redemptionValue, CommonArguments.frequency}, new FormulaFunctionArgumentDefinition[]{CommonArguments.settlementDate, CommonArguments.maturityDate, CommonArguments.issueDate, CommonArguments.firstCouponDate, CommonArguments.rate, CommonArguments.yield, CommonArguments.redemptionValue, CommonArguments.frequency, CommonArguments.basis}};
    private static final String ODD_PRICE_NAME = "oddfprice";
    private static final String ODD_YIELD_NAME = "oddfyield";
    /**
     * Indexes 0 and 1 are the price function in its eight- and nine-argument forms, and indexes 2
     * and 3 are the yield function. Both price entries share the display name OddFPrice.
     */
    private static FormulaFunctionDefinition[] oddFunctions = {new OddFunction("OddFPrice", "oddfprice", oddArgumentSets[0]), new OddFunction("OddFPrice", "oddfprice", oddArgumentSets[1]), new OddFunction("OddFYield", "oddfyield", oddArgumentSets[0]), new OddFunction("OddFYield", "oddfyield", oddArgumentSets[1])};

    public FormulaFunctionDefinition getFunctionInstance(int index) {
        return oddFunctions[index];
    }

    public int getNFunctionInstances() {
        return oddFunctions.length;
    }

    private static class OddFunction extends FormulaFunctionBase {
        public OddFunction(String name, String identifier, FormulaFunctionArgumentDefinition[] arguments) {
            super(name, identifier, arguments);
        }

        public FormulaValueType validate(FormulaValueReference[] references, FormulaEnvironment environment) throws FormulaFunctionCallException {
            // The date-order check runs only when all four dates are known. If any one date is
            // missing, the whole check is skipped.
            if (references[0].getFormulaValue() != null && references[1].getFormulaValue() != null && references[2].getFormulaValue() != null && references[3].getFormulaValue() != null) {
                DateValue settlement = ((DateTimeValue)references[0].getFormulaValue()).getDateValue();
                DateValue maturity = ((DateTimeValue)references[1].getFormulaValue()).getDateValue();
                DateValue issue = ((DateTimeValue)references[2].getFormulaValue()).getDateValue();
                DateValue firstCoupon = ((DateTimeValue)references[3].getFormulaValue()).getDateValue();
                // dates must run issue < settlement < first coupon < maturity
                if (issue.getCRDate() >= settlement.getCRDate()) {
                    String[] names = new String[]{"settlementDate", "issueDate"};
                    throw new FormulaFunctionArgumentException(FormulaResources.getResources(), "BadOrder", names, 0);
                }
                if (settlement.getCRDate() >= firstCoupon.getCRDate()) {
                    String[] names = new String[]{"firstCouponDate", "settlementDate"};
                    throw new FormulaFunctionArgumentException(FormulaResources.getResources(), "BadOrder", names, 3);
                }
                if (firstCoupon.getCRDate() >= maturity.getCRDate()) {
                    String[] names = new String[]{"maturityDate", "firstCouponDate"};
                    throw new FormulaFunctionArgumentException(FormulaResources.getResources(), "BadOrder", names, 1);
                }
            }

            // The rate and the yield-or-price argument may be 0 but not negative. The redemption
            // value must be above 0.
            if (references[4].getFormulaValue() != null && ((NumberValue)references[4].getFormulaValue()).getDouble() < 0) {
                throw new FormulaFunctionArgumentException(FormulaResources.getResources(), "ArgumentOutOfRange", 4);
            } else if (references[5].getFormulaValue() != null && ((NumberValue)references[5].getFormulaValue()).getDouble() < 0) {
                throw new FormulaFunctionArgumentException(FormulaResources.getResources(), "ArgumentOutOfRange", 5);
            } else if (references[6].getFormulaValue() != null && ((NumericValue)references[6].getFormulaValue()).getDouble() <= 0) {
                throw new FormulaFunctionArgumentException(FormulaResources.getResources(), "ArgumentOutOfRange", 6);
            } else {
                if (references[7].getFormulaValue() != null) {
                    // The frequency is read as an int and must be 1, 2 or 4, so a value of 3 is
                    // rejected.
                    int frequency = ((NumberValue)references[7].getFormulaValue()).getInt();
                    if (frequency != 1 && frequency != 2 && frequency != 4) {
                        throw new FormulaFunctionArgumentException(FormulaResources.getResources(), "ArgumentOutOfRange", 7);
                    }
                }

                // Only the nine-argument form carries a basis, and it must lie between 0 and 4.
                if (references.length == 9 && references[8].getFormulaValue() != null) {
                    int basis = ((NumberValue)references[8].getFormulaValue()).getInt();
                    if (basis < 0 || basis > 4) {
                        throw new FormulaFunctionArgumentException(FormulaResources.getResources(), "ArgumentOutOfRange", 8);
                    }
                }

                return FormulaValueType.currency;
            }
        }

        public FormulaValue evaluate(FormulaValueReference[] references, FormulaEnvironment environment) throws FormulaFunctionCallException {
            this.validate(references, environment);
            DateValue settlement = ((DateTimeValue)references[0].getFormulaValue()).getDateValue();
            DateValue maturity = ((DateTimeValue)references[1].getFormulaValue()).getDateValue();
            DateValue issue = ((DateTimeValue)references[2].getFormulaValue()).getDateValue();
            DateValue firstCoupon = ((DateTimeValue)references[3].getFormulaValue()).getDateValue();
            double rate = ((NumberValue)references[4].getFormulaValue()).getDouble();
            double yieldOrPrice = ((NumberValue)references[5].getFormulaValue()).getDouble();
            double redemption = ((NumericValue)references[6].getFormulaValue()).getDouble();
            int frequency = ((NumberValue)references[7].getFormulaValue()).getInt();
            // Without a basis argument, US 30/360 is used.
            DayCountBasis basis = DayCountBasis.US_30_360;
            if (references.length == 9) {
                basis = DayCountBasis.fromValue(((NumberValue)references[8].getFormulaValue()).getInt());
            }

            // Example: an annual rate of 0.06 paid twice a year gives 0.03 per period.
            double couponPerPeriod = rate / frequency;
            // evaluate reads element 0 of the returned array as a fractional part and element 1 as
            // a whole count. The final flag is false for this span and true for the two spans that
            // end at the first coupon.
            double[] periods = BondDateHelper.getCouponInfo(firstCoupon, maturity, frequency, basis, false);
            double regularFraction = periods[0];
            int regularCount = (int)periods[1];
            // the span from the first coupon to maturity must be a whole number of periods
            if (regularFraction == 1.0D || regularFraction == 0.0D) {
                ++regularCount;
                periods = BondDateHelper.getCouponInfo(issue, firstCoupon, frequency, basis, true);
                double issueFraction = periods[0];
                int issueCount = (int)periods[1];
                periods = BondDateHelper.getCouponInfo(settlement, firstCoupon, frequency, basis, true);
                double settlementFraction = periods[0];
                int settlementCount = (int)periods[1];
                // Validate has already required issue to fall before settlement. So the issue span
                // must hold at least as many periods as the settlement span, and it must hold more
                // of a period when the counts are equal.
                CrystalAssert.assertTrue(issueCount >= settlementCount);
                CrystalAssert.assertTrue(issueCount != settlementCount || issueFraction > settlementFraction);
                --settlementCount;
                // Example: issue gives count 2 and fraction 0.5, and settlement gives count 1 and
                // fraction 0.25, which the decrement turns into count 0. The calculator then gets
                // fractionalPeriods -0.75, accruedFactor 1.5 and finalTermDiscount 1.25.
                BondPriceCalculator calculator = new BondPriceCalculator(redemption, frequency, regularCount, couponPerPeriod, settlementCount - 1 + settlementFraction, issueCount - 1 + issueFraction, issueFraction - 1.0D - settlementFraction + issueCount - settlementCount);
                double result;
                // The identifier alone selects the branch. The price function treats argument 5 as
                // a yield, and the yield function treats it as a price.
                if (this.getIdentifier() == "oddfprice") {
                    result = calculator.compute(yieldOrPrice);
                } else {
                    CrystalAssert.assertTrue(this.getIdentifier() == "oddfyield");
                    OffsetYieldFunction solver = new OffsetYieldFunction(yieldOrPrice, calculator);
                    // The bond's life in years is counted with a 365.25-day year and feeds the
                    // starting estimate.
                    double years = (maturity.getCRDate() - settlement.getCRDate()) / 365.25D;
                    // approximate yield used as the solver's starting point
                    double initialGuess = ((rate * years * 100.0D - (yieldOrPrice - redemption)) / (years * 100.0D + years * (yieldOrPrice - redemption) / 2.0D + (yieldOrPrice - redemption) / 4.0D));
                    // solveRate gets the estimate and 1.0E-7 as its second argument. The solver's
                    // result is returned as the function's currency value.
                    result = solver.solveRate(initialGuess, 1.0E-7D);
                }

                return CurrencyValue.fromDouble(result);
            } else {
                // A first-coupon-to-maturity span whose fraction is neither 0 nor 1 is rejected
                // and reported against argument 4.
                throw new FormulaFunctionArgumentException(FormulaResources.getResources(), "ArgumentOutOfRange", 4);
            }
        }
    }

    /**
     * Holds the period counts and coupon factors fixed for one call. compute maps a yield to a
     * price using them, so the same object serves both the direct price and the yield solver.
     */
    private static class BondPriceCalculator implements DoubleToDoubleFunction {
        private double redemptionValue;
        private double couponRatePerPeriod;
        private double fractionalPeriods;
        private double accruedFactor;
        private double finalTermDiscount;
        private int frequency;
        private int periodCount;

        BondPriceCalculator(double redemptionValue, int frequency, int periodCount, double couponRatePerPeriod, double fractionalPeriods, double accruedFactor, double finalTermDiscount) {
            this.redemptionValue = redemptionValue;
            this.frequency = frequency;
            this.periodCount = periodCount;
            this.couponRatePerPeriod = couponRatePerPeriod;
            this.fractionalPeriods = fractionalPeriods;
            this.accruedFactor = accruedFactor;
            this.finalTermDiscount = finalTermDiscount;
        }

        /**
         * The price is built from four terms. The first is redemption discounted over periodCount
         * + fractionalPeriods. The second is a coupon term scaled by accruedFactor and discounted
         * one period more than fractionalPeriods. The third is the remaining coupon series. The
         * fourth subtracts an undiscounted coupon times finalTermDiscount. Example: a yield of
         * 0.08 at frequency 2 gives a base of 1.04.
         */
        public double compute(double yield) {
            double base = 1.0D + yield / this.frequency;
            double price = this.redemptionValue / Math.pow(base, this.periodCount + this.fractionalPeriods);
            price += 100.0D * this.couponRatePerPeriod * this.accruedFactor / Math.pow(base, this.fractionalPeriods + 1.0D);
            // With v = 1/base, the quotient is 1 + v + ... + v^periodCount. Taking off 1 and v
            // leaves v^2 through v^periodCount. A yield of exactly 0 makes base 1, where the
            // quotient is periodCount + 1.
            double series = base == 1.0D ? this.periodCount + 1 : (1.0D - Math.pow(1.0D / base, this.periodCount + 1)) / (1.0D - 1.0D / base);
            price += 100.0D * this.couponRatePerPeriod * Math.pow(base, -this.fractionalPeriods) * (series - 1.0D - 1.0D / base);
            // This term is not discounted, so it lowers the price by exactly 100 *
            // couponRatePerPeriod * finalTermDiscount.
            price -= 100.0D * this.couponRatePerPeriod * this.finalTermDiscount;
            return price;
        }
    }
}
