/*
 * Registers the bond price function "Price" as two overloads, with and without a trailing
 * day-count basis. validate requires maturity after settlement, a non-negative coupon rate and
 * yield, a positive redemption value, a frequency of 1, 2 or 4, and a basis in 0..4. evaluate
 * repeats those checks and asks FinancialHelper.getDataForPeriodicDates for the fraction of a
 * period and the number of remaining coupons. A single remaining coupon is priced in closed form
 * here; more coupons are handed to PriceFunctionCalculator. The price is returned as a currency
 * value.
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

class PeriodicSecurityPriceFunctionFactory implements FormulaFunctionFactory {
    /**
     * The private constructor does nothing, so initializing this field ahead of the overload
     * tables is harmless.
     */
    private static final PeriodicSecurityPriceFunctionFactory instance = new PeriodicSecurityPriceFunctionFactory();

    private PeriodicSecurityPriceFunctionFactory() {
    }

    public static PeriodicSecurityPriceFunctionFactory getInstance() {
        return instance;
    }

    private static class PeriodicSecurityPriceFunction extends FormulaFunctionBase {
        public PeriodicSecurityPriceFunction(FormulaFunctionArgumentDefinition[] fArgs) {
            super("Price", "price", fArgs);
        }

        @Override // com.dranetor.reports.formulas.FormulaFunctionDefinition
        public FormulaValueType validate(FormulaValueReference[] fArgs, FormulaEnvironment env) throws FormulaFunctionCallException {
            if (fArgs[0].getFormulaValue() != null && fArgs[1].getFormulaValue() != null) {
                DateValue settlDate = ((DateTimeValue) fArgs[0].getFormulaValue()).getDateValue();
                DateValue matDate = ((DateTimeValue) fArgs[1].getFormulaValue()).getDateValue();
                // Maturity must fall strictly after settlement. Equal dates are rejected, and a
                // null date skips the check.
                if (matDate.getCRDate() <= settlDate.getCRDate()) {
                    String[] args = {"settlementDate", "maturityDate"};
                    throw new FormulaFunctionArgumentException("JRC00002421", "", FormulaResources.getFactory(), "BadOrder", args, 0);
                }
            }
            // Coupon rate and yield may be zero but not negative, whereas the redemption value
            // below must be strictly positive.
            if (fArgs[2].getFormulaValue() != null && ((NumberValue) fArgs[2].getFormulaValue()).getDouble() < 0.0d) {
                throw new FormulaFunctionArgumentException("JRC00002422", "", FormulaResources.getFactory(), "ArgumentOutOfRange", 2);
            }
            if (fArgs[3].getFormulaValue() != null && ((NumberValue) fArgs[3].getFormulaValue()).getDouble() < 0.0d) {
                throw new FormulaFunctionArgumentException("JRC00002423", "", FormulaResources.getFactory(), "ArgumentOutOfRange", 3);
            }
            if (fArgs[4].getFormulaValue() != null && ((NumericValue) fArgs[4].getFormulaValue()).getDouble() <= 0.0d) {
                throw new FormulaFunctionArgumentException("JRC00002424", "", FormulaResources.getFactory(), "ArgumentOutOfRange", 4);
            }
            if (fArgs[5].getFormulaValue() != null) {
                int frequency = ((NumberValue) fArgs[5].getFormulaValue()).getInt();
                if (frequency != 1 && frequency != 2 && frequency != 4) {
                    throw new FormulaFunctionArgumentException("JRC00002425", "", FormulaResources.getFactory(), "ArgumentOutOfRange", 5);
                }
            }
            // Basis must be in 0..4 to be a value accepted by DayCountBasis.forCode. When
            // omitted, it defaults to US 30/360.
            if (fArgs.length == 7 && fArgs[6].getFormulaValue() != null) {
                int basis = ((NumberValue) fArgs[6].getFormulaValue()).getInt();
                if (basis < 0 || basis > 4) {
                    throw new FormulaFunctionArgumentException("JRC00002426", "", FormulaResources.getFactory(), "ArgumentOutOfRange", 6);
                }
            }
            return FormulaValueType.currency;
        }

        @Override // com.dranetor.reports.formulas.FormulaFunctionDefinition
        public FormulaValue evaluate(FormulaValueReference[] args, FormulaEnvironment env) throws FormulaFunctionCallException {
            // Validation runs again so that evaluation never proceeds on out-of-range values.
            validate(args, env);
            DateValue settlDate = ((DateTimeValue) args[0].getFormulaValue()).getDateValue();
            DateValue matDate = ((DateTimeValue) args[1].getFormulaValue()).getDateValue();
            double couponRate = ((NumberValue) args[2].getFormulaValue()).getDouble();
            double yield = ((NumberValue) args[3].getFormulaValue()).getDouble();
            double redemption = ((NumericValue) args[4].getFormulaValue()).getDouble();
            int frequency = ((NumberValue) args[5].getFormulaValue()).getInt();
            DayCountBasis basis = DayCountBasis.US30360;
            if (args.length == 7) {
                basis = DayCountBasis.forCode(((NumberValue) args[6].getFormulaValue()).getInt());
            }
            // This is the yield per coupon period, used only by the single-coupon formula. The
            // calculator below receives the annual yield.
            double yield2 = yield / frequency;
            // Element 0 is the fraction of a period and element 1, truncated to an int, is the
            // number of coupons left.
            double[] res = FinancialHelper.getDataForPeriodicDates(settlDate, matDate, frequency, basis, false);
            double partOfPeriod = res[0];
            int numberOfCoupons = (int) res[1];
            double price = 0.0d;
            // One remaining coupon: redemption plus the last coupon, discounted by simple interest
            // over the rest of the period, minus the part of the coupon already accrued.
            if (numberOfCoupons == 1) {
                double redemPercent = redemption / 100.0d;
                double redemPercent2 = redemPercent + (couponRate / frequency);
                // Example: redemption 100, coupon 0.06, frequency 2 and fraction 0.5 give 1.03.
                // Discounting at yield 0.05 divides by 1.0125, giving about 1.017284.
                double redemPercent3 = redemPercent2 / (1.0d + ((1.0d - partOfPeriod) * yield2));
                double b = partOfPeriod * couponRate;
                // Continuing the example, 0.03 / 2 = 0.015 is subtracted, leaving 1.002284, which
                // becomes 100.23 after scaling by 100.
                price = redemPercent3 - (b / frequency);
                price *= 100.0d;
            } else {
                // Two or more coupons are handed to PriceFunctionCalculator with the fraction,
                // redemption, coupon rate, frequency and coupon count. The yield is passed to
                // calculate.
                PriceFunctionCalculator calculator = new PriceFunctionCalculator(partOfPeriod, redemption, couponRate, frequency, numberOfCoupons);
                price = calculator.calculate(yield);
            }
            return CurrencyValue.fromDouble(price);
        }
    }

    /**
     * The second row appends the basis. Argument length 7 is how validate and evaluate detect it.
     */
    private static final FormulaFunctionArgumentDefinition[][] argumentList = {new FormulaFunctionArgumentDefinition[]{CommonArguments.settlementDate, CommonArguments.maturityDate, CommonArguments.couponRate, CommonArguments.yield, CommonArguments.redemptionValue, CommonArguments.frequency}, new FormulaFunctionArgumentDefinition[]{CommonArguments.settlementDate, CommonArguments.maturityDate, CommonArguments.couponRate, CommonArguments.yield, CommonArguments.redemptionValue, CommonArguments.frequency, CommonArguments.basis}};
    private static final FormulaFunctionDefinition[] overloads = {new PeriodicSecurityPriceFunction(argumentList[0]), new PeriodicSecurityPriceFunction(argumentList[1])};

    @Override // com.dranetor.reports.formulas.functions.FormulaFunctionFactory
    public FormulaFunctionDefinition getFunctionInstance(int i) {
        // Only 0 and 1 are valid indexes; anything else throws ArrayIndexOutOfBoundsException.
        return overloads[i];
    }

    @Override // com.dranetor.reports.formulas.functions.FormulaFunctionFactory
    public int getNFunctionInstances() {
        return overloads.length;
    }
}
