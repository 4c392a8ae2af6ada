/*
 * Builds three Treasury-bill formula functions, TBillEq, TBillPrice and TBillYield, and hands them
 * out by index from one shared singleton factory. All three are instances of TBillFunction, which
 * picks its formula by comparing its identifier string. TBillEq and TBillPrice take a discount
 * rate as the third argument, while TBillYield takes a price. evaluate first runs validate, which
 * checks the date order, the one-year maturity limit and a positive third argument, then computes
 * from the day count between settlement and maturity.
 */
package com.dranetor.reports.formulas.functions.financial;

import com.dranetor.reports.common.DateTimeUtil;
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

class TBillFactory implements FormulaFunctionFactory {

    private static final TBillFactory instance = new TBillFactory();

    private TBillFactory() {
    }

    public static TBillFactory getInstance() {
        return instance;
    }

    /**
     * Row 0 (settlement, maturity, discount rate) is shared by TBillEq and TBillPrice; row 1 swaps
     * the rate for a price and is used only by TBillYield.
     */
    private static final FormulaFunctionArgumentDefinition[][] argumentDefinitions = new FormulaFunctionArgumentDefinition[][]{{CommonArguments.settlementDate, CommonArguments.maturityDate, CommonArguments.discountRate}, {CommonArguments.settlementDate, CommonArguments.maturityDate, CommonArguments.price}};
    private static final String TBILL_EQ = "tbilleq";
    private static final String TBILL_PRICE = "tbillprice";
    private static final String TBILL_YIELD = "tbillyield";
    /**
     * The order here fixes the indexes served by getFunctionInstance: 0 is TBillEq, 1 is
     * TBillPrice and 2 is TBillYield.
     */
    private static final FormulaFunctionDefinition[] functionDefinitions = new FormulaFunctionDefinition[]{new TBillFactory.TBillFunction("TBillEq", "tbilleq", argumentDefinitions[0]), new TBillFactory.TBillFunction("TBillPrice", "tbillprice", argumentDefinitions[0]), new TBillFactory.TBillFunction("TBillYield", "tbillyield", argumentDefinitions[1])};

    public FormulaFunctionDefinition getFunctionInstance(int index) {
        return functionDefinitions[index];
    }

    public int getNFunctionInstances() {
        return functionDefinitions.length;
    }

    private static class TBillFunction extends FormulaFunctionBase {

        public TBillFunction(String name, String identifier, FormulaFunctionArgumentDefinition[] definitions) {
            super(name, identifier, definitions);
        }

        public FormulaValueType validate(FormulaValueReference[] references, FormulaEnvironment environment) throws FormulaFunctionCallException {
            // The date checks run only when both dates are present; a null on either side skips
            // them. Settlement equal to maturity is rejected as well as settlement after it.
            if(references[0].getFormulaValue() != null && references[1].getFormulaValue() != null) {
                DateValue settlementDate = ((DateTimeValue)references[0].getFormulaValue()).getDateValue();
                DateValue maturityDate = ((DateTimeValue)references[1].getFormulaValue()).getDateValue();
                if(settlementDate.getCRDate() >= maturityDate.getCRDate()) {
                    String[] names = new String[]{"maturityDate", "settlementDate"};
                    throw new FormulaFunctionArgumentException("JRC00002449", "", FormulaResources.getResources(), "BadOrder", names, 1);
                }

                // maturity may be at most one year after settlement
                int year = settlementDate.getYear();
                int month = settlementDate.getMonth();
                // The settlement day is capped by the day count of the matching month in the
                // following year before the date one year later is built.
                int day = Math.min(settlementDate.getDay(), DateTimeUtil.NDaysInMonth(year + 1, month - 1));
                DateValue oneYearLater = DateValue.fromYMD(year + 1, month, day);
                // A maturity exactly one year after settlement passes; only a later maturity
                // fails, reported against argument 0.
                if(oneYearLater.getCRDate() < maturityDate.getCRDate()) {
                    throw new FormulaFunctionArgumentException("JRC00002450", "", FormulaResources.getResources(), "ArgumentOutOfRange", 0);
                }
            }

            // The third argument, a rate or a price, must be strictly positive, so zero is
            // rejected too.
            if(references[2].getFormulaValue() != null && ((NumericValue)references[2].getFormulaValue()).getDouble() <= 0.0D) {
                throw new FormulaFunctionArgumentException("JRC00002451", "", FormulaResources.getResources(), "ArgumentOutOfRange", 2);
            } else {
                // Only TBillPrice produces a currency value; TBillEq and TBillYield produce a
                // number.
                return this.getIdentifier() == "tbillprice"?FormulaValueType.currency:FormulaValueType.number;
            }
        }

        public FormulaValue evaluate(FormulaValueReference[] references, FormulaEnvironment environment) throws FormulaFunctionCallException {
            this.validate(references, environment);
            DateValue settlementDate = ((DateTimeValue)references[0].getFormulaValue()).getDateValue();
            DateValue maturityDate = ((DateTimeValue)references[1].getFormulaValue()).getDateValue();
            // Every formula below uses the scaled form of the third argument, and days is positive
            // because validate rejects settlement on or after maturity.
            double scaledValue = ((NumericValue)references[2].getFormulaValue()).getScaledDouble();
            double days = (double)(maturityDate.getCRDate() - settlementDate.getCRDate());
            double result;
            if(this.getIdentifier() == "tbilleq") {
                int halfYearDays = 182;
                // Terms over 182 days use the quadratic form with years = days / 365. Shorter
                // terms use the simple ratio: scaled 4 over 90 days gives 365 * 4 / (360 - 3.6) ≈
                // 4.0965.
                if(days > 182.0D) {
                    double years = days / 365.0D;
                    result = (-2.0D * years + 2.0D * Math.sqrt(years * years - (2.0D * years - 1.0D) * scaledValue / 100.0D * days / (scaledValue / 100.0D * days - 360.0D))) / (2.0D * years - 1.0D) * 100.0D;
                } else {
                    result = 365.0D * scaledValue / (360.0D - scaledValue / 100.0D * days);
                }
            } else if(this.getIdentifier() == "tbillyield") {
                // Example: scaled price 9800 over 180 days gives (200 / 9800) * 360 / 180 * 100 ≈
                // 4.0816.
                result = (10000.0D - scaledValue) / scaledValue * 360.0D / days * 100.0D;
            } else {
                if(this.getIdentifier() == "tbillprice") {
                    // Example: scaled rate 4 over 90 days gives 100 * (100 - 1) = 9900, returned
                    // as currency without reaching the shared return below.
                    return CurrencyValue.fromScaledDouble(100.0D * (100.0D - scaledValue * days / 360.0D));
                }

                // Reached only for an identifier other than the three registered ones; null is
                // returned after the assertion.
                CrystalAssert.ASSERT(false);
                return null;
            }

            return NumberValue.fromScaledDouble(result);
        }
    }
}
