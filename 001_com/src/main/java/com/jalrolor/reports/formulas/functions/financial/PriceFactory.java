/*
 * Registers the Price formula function in a six-argument form and a seven-argument form that adds
 * a day-count basis, both backed by one PriceFunction class in a singleton factory. validate
 * checks the arguments that already have values and reports a currency type. evaluate re-validates
 * and gets the settlement date's coupon fraction and coupon count toward maturity from
 * BondDateHelper. It then prices the bond as a figure per 100, either with a one-coupon closed
 * form or through YieldPriceFunction evaluated at the yield.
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

class PriceFactory
implements FormulaFunctionFactory {
    private static PriceFactory instance = new PriceFactory();

    private PriceFactory() {
    }

    public static PriceFactory getInstance() {
        return instance;
    }

    /**
     * Row 0 omits basis and row 1 appends it; the row order gives each overload its instance
     * index.
     */
    private static final FormulaFunctionArgumentDefinition[][] PRICE_ARGUMENTS = new FormulaFunctionArgumentDefinition[][]{{CommonArguments.settlementDate, CommonArguments.maturityDate, CommonArguments.couponRate, CommonArguments.yield, CommonArguments.redemptionValue, CommonArguments.frequency}, {CommonArguments.settlementDate, CommonArguments.maturityDate, CommonArguments.couponRate, CommonArguments.yield, CommonArguments.redemptionValue, CommonArguments.frequency, CommonArguments.basis}};
    private static FormulaFunctionDefinition[] PRICE_FUNCTIONS = new FormulaFunctionDefinition[]{new PriceFunction(PRICE_ARGUMENTS[0]), new PriceFunction(PRICE_ARGUMENTS[1])};

    @Override
    public FormulaFunctionDefinition getFunctionInstance(int instanceIdx) {
        // An index outside 0 to 1 throws ArrayIndexOutOfBoundsException.
        return PRICE_FUNCTIONS[instanceIdx];
    }

    @Override
    public int getNFunctionInstances() {
        return PRICE_FUNCTIONS.length;
    }

    private static class PriceFunction
    extends FormulaFunctionBase {
        public PriceFunction(FormulaFunctionArgumentDefinition[] arrformulaFunctionArgumentDefinition) {
            super("Price", "price", arrformulaFunctionArgumentDefinition);
        }

        @Override
        public FormulaValueType validate(FormulaValueReference[] arrformulaFunctionArguments, FormulaEnvironment environment) throws FormulaFunctionCallException {
            // Runs only when both dates are known; maturity must come strictly after settlement,
            // so equal dates are rejected.
            if (arrformulaFunctionArguments[0].getFormulaValue() != null && arrformulaFunctionArguments[1].getFormulaValue() != null) {
                DateValue settlementDate = ((DateTimeValue) arrformulaFunctionArguments[0].getFormulaValue()).getDateValue();
                DateValue maturityDate = ((DateTimeValue) arrformulaFunctionArguments[1].getFormulaValue()).getDateValue();
                if (maturityDate.getCRDate() <= settlementDate.getCRDate()) {
                    String[] detail = new String[]{"settlementDate", "maturityDate"};
                    throw new FormulaFunctionArgumentException(FormulaResources.getResourcesFactory(), "BadOrder", detail, 0);
                }
            }
            // Coupon rate and yield may be zero but not negative, unlike the strictly positive
            // redemption checked next.
            if (arrformulaFunctionArguments[2].getFormulaValue() != null && ((NumberValue) arrformulaFunctionArguments[2].getFormulaValue()).getDouble() < 0.0) {
                throw new FormulaFunctionArgumentException(FormulaResources.getResourcesFactory(), "ArgumentOutOfRange", 2);
            }
            if (arrformulaFunctionArguments[3].getFormulaValue() != null && ((NumberValue) arrformulaFunctionArguments[3].getFormulaValue()).getDouble() < 0.0) {
                throw new FormulaFunctionArgumentException(FormulaResources.getResourcesFactory(), "ArgumentOutOfRange", 3);
            }
            // Redemption is read through NumericValue, so any numeric subtype passes this cast,
            // and it must be greater than zero.
            if (arrformulaFunctionArguments[4].getFormulaValue() != null && ((NumericValue) arrformulaFunctionArguments[4].getFormulaValue()).getDouble() <= 0.0) {
                throw new FormulaFunctionArgumentException(FormulaResources.getResourcesFactory(), "ArgumentOutOfRange", 4);
            }
            // Only frequencies 1, 2 and 4 pass; any other integer is reported at position 5.
            if (arrformulaFunctionArguments[5].getFormulaValue() != null) {
                int frequency = ((NumberValue) arrformulaFunctionArguments[5].getFormulaValue()).getInt();
                if (frequency != 1 && frequency != 2 && frequency != 4) {
                    throw new FormulaFunctionArgumentException(FormulaResources.getResourcesFactory(), "ArgumentOutOfRange", 5);
                }
            }
            // Basis is checked only in the seven-argument form, and 0 to 4 are exactly the values
            // DayCountBasis.fromValue maps to shared constants.
            if (arrformulaFunctionArguments.length == 7 && arrformulaFunctionArguments[6].getFormulaValue() != null) {
                int rawBasis = ((NumberValue) arrformulaFunctionArguments[6].getFormulaValue()).getInt();
                if (!(rawBasis >= 0 && rawBasis <= 4)) {
                    throw new FormulaFunctionArgumentException(FormulaResources.getResourcesFactory(), "ArgumentOutOfRange", 6);
                }
            }
            return FormulaValueType.currency;
        }

        @Override
        public FormulaValue evaluate(FormulaValueReference[] arrformulaFunctionArguments, FormulaEnvironment environment) throws FormulaFunctionCallException {
            NumberValue nvalue;
            // Re-validating applies the checks to the values actually being priced.
            this.validate(arrformulaFunctionArguments, environment);
            DateValue settlementDate = ((DateTimeValue) arrformulaFunctionArguments[0].getFormulaValue()).getDateValue();
            DateValue maturityDate = ((DateTimeValue) arrformulaFunctionArguments[1].getFormulaValue()).getDateValue();
            double couponRate = ((NumberValue) arrformulaFunctionArguments[2].getFormulaValue()).getDouble();
            double yield = ((NumberValue) arrformulaFunctionArguments[3].getFormulaValue()).getDouble();
            // Redemption is read unscaled with getDouble, unlike the scaled par value in ACCRINT.
            double redemption = ((NumericValue) arrformulaFunctionArguments[4].getFormulaValue()).getDouble();
            nvalue = (NumberValue) arrformulaFunctionArguments[5].getFormulaValue();
            int frequency = nvalue.getInt();
            // Without a basis argument US 30/360 is used.
            DayCountBasis basis = DayCountBasis.US_30_360;
            if (arrformulaFunctionArguments.length == 7) {
                nvalue = (NumberValue) arrformulaFunctionArguments[6].getFormulaValue();
                basis = DayCountBasis.fromValue(nvalue.getInt());
            }
            // Converts the annual yield to a per-coupon rate; for example 0.1 at frequency 2 gives
            // 0.05.
            double yieldPerCoupon = yield / (double)frequency;
            // Element 0 is read as the period fraction and element 1 as the coupon count; the
            // false flag matches the one ACCRINT passes for its settlement date.
            double[] couponInfo = BondDateHelper.getCouponInfo(settlementDate, maturityDate, frequency, basis, false);
            double fraction = couponInfo[0];
            // In the one-coupon case, redemption 100, coupon rate 0.08, frequency 2, fraction 0.5
            // and yield 0.1 give (1 + 0.04) / (1 + 0.5 * 0.05) - 0.5 * 0.04 = 0.99463, times 100 =
            // 99.46.
            int nCoupons = (int)couponInfo[1];
            // A single remaining coupon has a closed form; otherwise the odd-period pricer is used.
            double result = nCoupons == 1 ? ((redemption / 100.0 + couponRate / (double)frequency) / (1.0 + (1.0 - fraction) * yieldPerCoupon) - fraction * couponRate / (double)frequency) * 100.0 : new YieldPriceFunction(fraction, redemption, couponRate, frequency, nCoupons).compute(yield);
            // fromDouble rather than fromScaledDouble keeps the price on the same unscaled footing
            // as the redemption it was built from.
            return CurrencyValue.fromDouble(result);
        }
    }

}
