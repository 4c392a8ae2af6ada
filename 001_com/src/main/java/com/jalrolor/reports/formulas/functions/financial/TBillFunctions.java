/*
 * Provides the Treasury-bill functions tbilleq, tbillprice and tbillyield through one shared
 * factory instance. The first two take a discount rate as their third argument, and tbillyield
 * takes a price. validate checks that settlement comes before maturity and no more than one year
 * before it, and that the third argument is positive. It reports currency for tbillprice and
 * number for the other two. evaluate runs validate again and counts the days between the dates. It
 * then applies the formula for its identifier to the scaled third argument and returns a scaled
 * value.
 */
package com.jalrolor.reports.formulas.functions.financial;

import com.jalrolor.reports.common.DateTimeUtil;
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

class TBillFunctions implements FormulaFunctionFactory {
    private static TBillFunctions tBillInstance = new TBillFunctions();

    private TBillFunctions() {
    }

    public static TBillFunctions getTBillFunctionFactory() {
        return tBillInstance;
    }

    /**
     * Index 0 ends with a discount rate, and index 1 ends with a price.
     */
    private static final FormulaFunctionArgumentDefinition[][] tBillArgumentSets = new FormulaFunctionArgumentDefinition[][]{new FormulaFunctionArgumentDefinition[]{CommonArguments.settlementDate, CommonArguments.maturityDate, CommonArguments.discountRate}, new FormulaFunctionArgumentDefinition[]{CommonArguments.settlementDate, CommonArguments.maturityDate, CommonArguments.price}};
    private static final String TBILL_EQ_NAME = "tbilleq";
    private static final String TBILL_PRICE_NAME = "tbillprice";
    private static final String TBILL_YIELD_NAME = "tbillyield";
    /**
     * Index 0 is TBillEq, 1 is TBillPrice and 2 is TBillYield.
     */
    private static FormulaFunctionDefinition[] tBillFunctions = {new TBillFunction("TBillEq", "tbilleq", tBillArgumentSets[0]), new TBillFunction("TBillPrice", "tbillprice", tBillArgumentSets[0]), new TBillFunction("TBillYield", "tbillyield", tBillArgumentSets[1])};

    public FormulaFunctionDefinition getFunctionInstance(int index) {
        return tBillFunctions[index];
    }

    public int getNFunctionInstances() {
        return tBillFunctions.length;
    }

    private static class TBillFunction extends FormulaFunctionBase {
        public TBillFunction(String name, String identifier, FormulaFunctionArgumentDefinition[] arguments) {
            super(name, identifier, arguments);
        }

        public FormulaValueType validate(FormulaValueReference[] references, FormulaEnvironment environment) throws FormulaFunctionCallException {
            // Both date checks run only when settlement and maturity are both known.
            if (references[0].getFormulaValue() != null && references[1].getFormulaValue() != null) {
                DateValue settlement = ((DateTimeValue)references[0].getFormulaValue()).getDateValue();
                DateValue maturity = ((DateTimeValue)references[1].getFormulaValue()).getDateValue();
                if (settlement.getCRDate() >= maturity.getCRDate()) {
                    String[] names = new String[]{"maturityDate", "settlementDate"};
                    throw new FormulaFunctionArgumentException(FormulaResources.getResources(), "BadOrder", names, 1);
                }

                // maturity may be at most one year after settlement
                int year = settlement.getYear();
                int month = settlement.getMonth();
                // The day is clamped to the month length that DateTimeUtil reports for the
                // following year, so that fromYMD gets a day that exists.
                int day = Math.min(settlement.getDay(), DateTimeUtil.daysInMonth(year + 1, month - 1));
                DateValue oneYearLater = DateValue.fromYMD(year + 1, month, day);
                // A maturity exactly one year later is allowed. Any later maturity is reported
                // against argument 0.
                if (oneYearLater.getCRDate() < maturity.getCRDate()) {
                    throw new FormulaFunctionArgumentException(FormulaResources.getResources(), "ArgumentOutOfRange", 0);
                }
            }

            // A rate or price of 0 or below is rejected.
            if (references[2].getFormulaValue() != null && ((NumericValue)references[2].getFormulaValue()).getDouble() <= 0.0D) {
                throw new FormulaFunctionArgumentException(FormulaResources.getResources(), "ArgumentOutOfRange", 2);
            } else {
                // Only tbillprice reports currency, and tbilleq and tbillyield report number.
                return this.getIdentifier() == "tbillprice" ? FormulaValueType.currency : FormulaValueType.number;
            }
        }

        public FormulaValue evaluate(FormulaValueReference[] references, FormulaEnvironment environment) throws FormulaFunctionCallException {
            this.validate(references, environment);
            DateValue settlement = ((DateTimeValue)references[0].getFormulaValue()).getDateValue();
            DateValue maturity = ((DateTimeValue)references[1].getFormulaValue()).getDateValue();
            double rateOrPrice = ((NumericValue)references[2].getFormulaValue()).getScaledDouble();
            double days = maturity.getCRDate() - settlement.getCRDate();
            double result;
            if (this.getIdentifier() == "tbilleq") {
                // Spans over 182 days use the square-root form with a 365-day year. Shorter spans
                // use the simple conversion. Example: an input of 9 over 90 days gives 365 * 9 /
                // (360 - 8.1) = 3285 / 351.9 ≈ 9.335.
                if (days > 182.0D) {
                    double yearFraction = days / 365.0D;
                    double numerator = -2.0D * yearFraction + 2.0D * Math.sqrt(yearFraction * yearFraction - (2.0D * yearFraction - 1.0D) * rateOrPrice / 100.0D * days / (rateOrPrice / 100.0D * days - 360.0D));
                    result = numerator / (2.0D * yearFraction - 1.0D) * 100.0D;
                } else {
                    result = 365.0D * rateOrPrice / (360.0D - rateOrPrice / 100.0D * days);
                }
            } else if (this.getIdentifier() == "tbillyield") {
                // Example: a price of 9800 over 90 days gives 200 / 9800 * 4 * 100 ≈ 8.163.
                result = (10000.0D - rateOrPrice) / rateOrPrice * 360.0D / days * 100.0D;
            } else {
                if (this.getIdentifier() == "tbillprice") {
                    // Example: a rate of 9 over 90 days gives 100 * (100 - 2.25) = 9775, which is
                    // built as a scaled currency value.
                    return CurrencyValue.fromScaledDouble(100.0D * (100.0D - rateOrPrice * days / 360.0D));
                }

                // Only the three registered identifiers are handled. Any other identifier reaches
                // a false assertion and returns null.
                CrystalAssert.assertTrue(false);
                return null;
            }

            // The tbilleq and tbillyield results are returned through fromScaledDouble as numbers.
            return NumberValue.fromScaledDouble(result);
        }
    }
}
