/*
 * Provides the coupdaybs, coupdays, coupdaysnc and coupnum formula functions, which count days
 * within the coupon period that contains a settlement date, or count the coupons left. One class
 * serves all seven overloads, and the identifier chosen at construction selects the branch in
 * evaluate. Every evaluation validates the arguments, then finds the next coupon date through
 * FinancialHelper and derives the previous one by stepping back one period. The day-count
 * functions measure between those dates and settlement under the chosen basis, and coupnum counts
 * months to maturity instead.
 */
package com.dranetor.reports.formulas.functions.financial;

import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.value.DateTimeValue;
import com.dranetor.reports.common.value.DateValue;
import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.common.value.NumberValue;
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
import com.dranetor.reports.formulas.functions.dateandtime.DateTimeHelper;

class CouponDaysFunctionsFactory
implements FormulaFunctionFactory {
    private static final CouponDaysFunctionsFactory instance = new CouponDaysFunctionsFactory();
    private CouponDaysFunctionsFactory() {
    }

    public static CouponDaysFunctionsFactory getInstance() {
        return instance;
    }

    /**
     * Row 1 adds basis as a fourth argument, which validate and evaluate detect by an array length
     * of 4.
     */
    private static final FormulaFunctionArgumentDefinition[][] argumentList = new FormulaFunctionArgumentDefinition[][]{{CommonArguments.settlementDate, CommonArguments.maturityDate, CommonArguments.frequency}, {CommonArguments.settlementDate, CommonArguments.maturityDate, CommonArguments.frequency, CommonArguments.basis}};
    private static final String CoupDayBS = "coupdaybs";
    /**
     * evaluate compares identifiers by reference, so the overloads must use these exact constants.
     */
    private static final String CoupDays = "coupdays";
    private static final String CoupDaysNC = "coupdaysnc";
    private static final String CoupNum = "coupnum";
    /**
     * Coupdaybs, coupdays and coupdaysnc each appear with and without basis, but coupnum has only
     * the three-argument form, so a basis never reaches its branch.
     */
    private static final FormulaFunctionDefinition[] overloads = new FormulaFunctionDefinition[]{new CouponDaysFunction("CoupDayBS", CoupDayBS, argumentList[0]), new CouponDaysFunction("CoupDayBS", CoupDayBS, argumentList[1]), new CouponDaysFunction("CoupDays", CoupDays, argumentList[0]), new CouponDaysFunction("CoupDays", CoupDays, argumentList[1]), new CouponDaysFunction("CoupDaysNC", CoupDaysNC, argumentList[0]), new CouponDaysFunction("CoupDaysNC", CoupDaysNC, argumentList[1]), new CouponDaysFunction("CoupNum", CoupNum, argumentList[0])};

    public FormulaFunctionDefinition getFunctionInstance(int index) {
        return overloads[index];
    }

    public int getNFunctionInstances() {
        return overloads.length;
    }

    private static class CouponDaysFunction
    extends FormulaFunctionBase {
        public CouponDaysFunction(String name, String identifier, FormulaFunctionArgumentDefinition[] formulaFunctionArgumentDefinitionArray) {
            super(name, identifier, formulaFunctionArgumentDefinitionArray);
        }

        /**
         * Null-valued arguments skip their checks, so only values that are present and out of
         * range raise errors; the result type is number.
         */
        public FormulaValueType validate(FormulaValueReference[] formulaValueReferenceArray, FormulaEnvironment formulaEnvironment) throws FormulaFunctionCallException {
            if (formulaValueReferenceArray[0].getFormulaValue() != null && formulaValueReferenceArray[1].getFormulaValue() != null) {
                DateValue settlementDate = ((DateTimeValue)formulaValueReferenceArray[0].getFormulaValue()).getDateValue();
                DateValue maturityDate = ((DateTimeValue)formulaValueReferenceArray[1].getFormulaValue()).getDateValue();
                if (settlementDate.getCRDate() >= maturityDate.getCRDate()) {
                    String[] stringArray = new String[]{"maturityDate", "settlementDate"};
                    throw new FormulaFunctionArgumentException("JRC00002313", "", FormulaResources.getFactory(), "BadOrder", stringArray, 1);
                }
            }
            if (formulaValueReferenceArray[2].getFormulaValue() != null) {
                int frequency = ((NumberValue)formulaValueReferenceArray[2].getFormulaValue()).getInt();
                // Frequencies other than 1, 2 or 4 are rejected.
                if (!(frequency == 1 || frequency == 2 || frequency == 4)) {
                    throw new FormulaFunctionArgumentException("JRC00002314", "", FormulaResources.getFactory(), "ArgumentOutOfRange", 2);
                }
            }
            if (formulaValueReferenceArray.length == 4 && formulaValueReferenceArray[3].getFormulaValue() != null) {
                int basis = ((NumberValue)formulaValueReferenceArray[3].getFormulaValue()).getInt();
                // Basis codes 0 to 4 inclusive pass, and the check runs only for four-argument
                // calls.
                if (basis < 0 || basis > 4) {
                    throw new FormulaFunctionArgumentException("JRC00002315", "", FormulaResources.getFactory(), "ArgumentOutOfRange", 3);
                }
            }
            return FormulaValueType.number;
        }

        public FormulaValue evaluate(FormulaValueReference[] formulaValueReferenceArray, FormulaEnvironment formulaEnvironment) throws FormulaFunctionCallException {
            this.validate(formulaValueReferenceArray, formulaEnvironment);
            DateValue settlementDate = ((DateTimeValue)formulaValueReferenceArray[0].getFormulaValue()).getDateValue();
            DateValue maturityDate = ((DateTimeValue)formulaValueReferenceArray[1].getFormulaValue()).getDateValue();
            int frequency = ((NumberValue)formulaValueReferenceArray[2].getFormulaValue()).getInt();
            // Three-argument calls use the US 30/360 basis.
            DayCountBasis financialCalendarType = DayCountBasis.US30360;
            if (formulaValueReferenceArray.length == 4) {
                financialCalendarType = DayCountBasis.forCode(((NumberValue)formulaValueReferenceArray[3].getFormulaValue()).getInt());
            }
            int monthsPerPeriod = FinancialHelper.getMonthsPerPeriod(frequency);
            DateValue nextPeriodicDate = FinancialHelper.getNextPeriodicDate(settlementDate, maturityDate, monthsPerPeriod, false);
            // If there is no next periodic date, the function yields null instead of a count.
            if (nextPeriodicDate == null) {
                return null;
            }
            // The previous coupon is the next one moved back by monthsPerPeriod months and aligned
            // against maturity, and every day count below is measured between these two dates and
            // settlement.
            DateValue previousPeriodicDate = FinancialHelper.alignPeriodicDate(maturityDate, DateTimeHelper.addInterval("m", -monthsPerPeriod, nextPeriodicDate));
            double days;
            // Under actual/actual the period length is the real day count between the two coupons.
            // Other bases split the basis year evenly; for example, a 360-day year at frequency 2
            // gives 180.
            if (this.getIdentifier() == CoupDays) {
                double[] dateDifference = FinancialHelper.financialSubtractDates(previousPeriodicDate, nextPeriodicDate, financialCalendarType);
                if (financialCalendarType == DayCountBasis.ACTUAL_ACTUAL) {
                    days = dateDifference[0];
                } else {
                    days = dateDifference[1] / frequency;
                }
            } else if (this.getIdentifier() == CoupDaysNC) {
                // Under 30/360 the days left are the nominal period 360 / frequency minus the days
                // already elapsed. For example, at frequency 4 the period is 90 days, and after 30
                // elapsed days 60 remain. The integer division is exact for 1, 2 and 4, and other
                // bases count straight from settlement to the next coupon.
                if (financialCalendarType == DayCountBasis.US30360) {
                    double[] dateDifference = FinancialHelper.financialSubtractDates(previousPeriodicDate, settlementDate, financialCalendarType);
                    days = 360 / frequency - dateDifference[0];
                } else {
                    days = FinancialHelper.financialSubtractDates(settlementDate, nextPeriodicDate, financialCalendarType)[0];
                }
            } else if (this.getIdentifier() == CoupDayBS) {
                // Counts the days from the previous coupon up to settlement under the chosen
                // basis.
                days = FinancialHelper.financialSubtractDates(previousPeriodicDate, settlementDate, financialCalendarType)[0];
            } else {
                // Integer division drops any partial period. For example, with 6 months per
                // period, a next coupon in month 3 of year Y and maturity in month 9 of year Y+2
                // give (24 + 6) / 6 + 1 = 6.
                if (this.getIdentifier() == CoupNum) {
                    int year = nextPeriodicDate.getYear();
                    int month = nextPeriodicDate.getMonth();
                    // whole periods between the next coupon date and maturity, plus the next coupon itself
                    return NumberValue.fromDouble(((maturityDate.getYear() - year) * 12 + (maturityDate.getMonth() - month)) / monthsPerPeriod + 1);
                }
                // Reached only by an identifier outside the four constants, which the overloads
                // array never builds.
                CrystalAssert.ASSERT(false);
                days = 0.0;
            }
            return NumberValue.fromDouble(days);
        }
    }
}
