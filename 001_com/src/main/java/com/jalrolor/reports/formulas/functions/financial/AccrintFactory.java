/*
 * Registers the ACCRINT formula function in a six-argument form and a seven-argument form that
 * adds a day-count basis. Both forms share one AccrintFunction class, handed out by index from a
 * singleton factory. For each call, validate checks whichever arguments already have values and
 * reports a currency type. evaluate re-runs validate, reads the dates, rate, par value, frequency
 * and basis, and asks BondDateHelper where the issue and settlement dates sit relative to the
 * first interest date. It turns those positions into a count of coupon periods and multiplies par
 * times the per-period rate by that count.
 */
package com.jalrolor.reports.formulas.functions.financial;

import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.common.value.CurrencyValue;
import com.jalrolor.reports.common.value.DateTimeValue;
import com.jalrolor.reports.common.value.DateValue;
import com.jalrolor.reports.common.value.FormulaValue;
import com.jalrolor.reports.common.value.FormulaValueType;
import com.jalrolor.reports.common.value.NumberValue;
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

class AccrintFactory
implements FormulaFunctionFactory {
    /**
     * Eager singleton; the private constructor leaves getInstance as the only way to reach it.
     */
    private static AccrintFactory instance = new AccrintFactory();

    private AccrintFactory() {
    }

    public static AccrintFactory getInstance() {
        return instance;
    }

    /**
     * Row 0 is the signature without basis and row 1 appends basis; the row order fixes the
     * instance index each overload gets.
     */
    private static final FormulaFunctionArgumentDefinition[][] ACCRINT_ARGUMENTS = new FormulaFunctionArgumentDefinition[][]{{CommonArguments.issueDate, CommonArguments.firstInterestDate, CommonArguments.settlementDate, CommonArguments.rate, CommonArguments.parValue, CommonArguments.frequency}, {CommonArguments.issueDate, CommonArguments.firstInterestDate, CommonArguments.settlementDate, CommonArguments.rate, CommonArguments.parValue, CommonArguments.frequency, CommonArguments.basis}};
    /**
     * Built once at class load; both overloads run the same code and tell the forms apart only by
     * argument count.
     */
    private static FormulaFunctionDefinition[] ACCRINT_FUNCTIONS = new FormulaFunctionDefinition[]{new AccrintFunction(ACCRINT_ARGUMENTS[0]), new AccrintFunction(ACCRINT_ARGUMENTS[1])};

    @Override
    public FormulaFunctionDefinition getFunctionInstance(int instanceIdx) {
        // An index outside 0 to getNFunctionInstances() minus one throws
        // ArrayIndexOutOfBoundsException.
        return ACCRINT_FUNCTIONS[instanceIdx];
    }

    @Override
    public int getNFunctionInstances() {
        return ACCRINT_FUNCTIONS.length;
    }

    private static class AccrintFunction
    extends FormulaFunctionBase {
        public AccrintFunction(FormulaFunctionArgumentDefinition[] arrformulaFunctionArgumentDefinition) {
            super("ACCRINT", "accrint", arrformulaFunctionArgumentDefinition);
        }

        @Override
        public FormulaValueType validate(FormulaValueReference[] arrformulaFunctionArguments, FormulaEnvironment environment) throws FormulaFunctionCallException {
            // Arguments whose value is still null are skipped, so this check runs only once both
            // dates are known; the issue date must fall strictly before the settlement date, and
            // equal dates are rejected too.
            if (arrformulaFunctionArguments[0].getFormulaValue() != null && arrformulaFunctionArguments[2].getFormulaValue() != null) {
                DateValue issueDate = ((DateTimeValue) arrformulaFunctionArguments[0].getFormulaValue()).getDateValue();
                DateValue settlementDate = ((DateTimeValue) arrformulaFunctionArguments[2].getFormulaValue()).getDateValue();
                if (issueDate.getCRDate() >= settlementDate.getCRDate()) {
                    String[] detail = new String[]{"issueDate", "interestDate"};
                    throw new FormulaFunctionArgumentException(FormulaResources.getResourcesFactory(), "BadOrder", detail, 0);
                }
            }
            // Rate and par value must be strictly positive, so zero is rejected along with
            // negatives; the trailing integer tells the exception which argument position failed.
            if (arrformulaFunctionArguments[3].getFormulaValue() != null && ((NumberValue) arrformulaFunctionArguments[3].getFormulaValue()).getDouble() <= 0.0) {
                throw new FormulaFunctionArgumentException(FormulaResources.getResourcesFactory(), "ArgumentOutOfRange", 3);
            }
            if (arrformulaFunctionArguments[4].getFormulaValue() != null && ((NumberValue) arrformulaFunctionArguments[4].getFormulaValue()).getDouble() <= 0.0) {
                throw new FormulaFunctionArgumentException(FormulaResources.getResourcesFactory(), "ArgumentOutOfRange", 4);
            }
            // Frequency is read as an integer and only 1, 2 or 4 pass, so for example 12 fails at
            // position 5.
            if (arrformulaFunctionArguments[5].getFormulaValue() != null) {
                int frequency = ((NumberValue) arrformulaFunctionArguments[5].getFormulaValue()).getInt();
                if (frequency != 1 && frequency != 2 && frequency != 4) {
                    throw new FormulaFunctionArgumentException(FormulaResources.getResourcesFactory(), "ArgumentOutOfRange", 5);
                }
            }
            // Basis exists only in the seven-argument form; the values 0 to 4 each map onto one
            // shared DayCountBasis constant in evaluate.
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
            // Re-running validate applies the range checks to the values actually being evaluated.
            this.validate(arrformulaFunctionArguments, environment);
            DateValue issueDate = ((DateTimeValue) arrformulaFunctionArguments[0].getFormulaValue()).getDateValue();
            DateValue firstInterestDate = ((DateTimeValue) arrformulaFunctionArguments[1].getFormulaValue()).getDateValue();
            DateValue settlementDate = ((DateTimeValue) arrformulaFunctionArguments[2].getFormulaValue()).getDateValue();
            double coupon = ((NumberValue) arrformulaFunctionArguments[3].getFormulaValue()).getDouble();
            // Par value is taken in scaled form to match the fromScaledDouble that builds the
            // result, while the rate stays a plain fraction.
            double parValue = ((NumberValue) arrformulaFunctionArguments[4].getFormulaValue()).getScaledDouble();
            nvalue = (NumberValue) arrformulaFunctionArguments[5].getFormulaValue();
            int frequency = nvalue.getInt();
            // Without a basis argument the US 30/360 convention is the default.
            DayCountBasis basis = DayCountBasis.US_30_360;
            if (arrformulaFunctionArguments.length == 7) {
                nvalue = (NumberValue) arrformulaFunctionArguments[6].getFormulaValue();
                basis = DayCountBasis.fromValue(nvalue.getInt());
            }
            // Element 0 is used as a period fraction and element 1 as a whole coupon count; the
            // last flag is true for the issue date here and false for the settlement date below.
            double[] tofirstInterest = BondDateHelper.getCouponInfo(issueDate, firstInterestDate, frequency, basis, true);
            double firstCouponFraction = tofirstInterest[0];
            int firstCouponNumber = (int)tofirstInterest[1];
            double[] toSettlement = BondDateHelper.getCouponInfo(settlementDate, firstInterestDate, frequency, basis, false);
            double settlementFraction = toSettlement[0];
            int couponNumber = (int)toSettlement[1];
            // The general branch below subtracts couponNumber from firstCouponNumber, so this
            // ordering keeps that difference at zero or more.
            CrystalAssert.assertTrue(firstCouponNumber >= couponNumber);
            double nTerms;
            // When issue and settlement fall in the same coupon count and the basis is not
            // actual/actual, interest is prorated by plain day count instead of by coupon
            // fractions.
            if (firstCouponNumber == couponNumber && basis != DayCountBasis.ACTUAL_ACTUAL) {
                double[] daysInfo = BondDateHelper.daysAndBasis(issueDate, settlementDate, basis);
                // Only the day count is cast to int before dividing by the year length, so the
                // quotient stays fractional; for example 90 days on a 360-day year at frequency 2
                // gives 90 / 360 * 2 = 0.5 periods.
                nTerms = (int)daysInfo[0] / daysInfo[1] * frequency;
            } else {
                // Adds the partial periods at both ends to the whole periods between them; for
                // example fractions 0.5 and 0.25 with coupon counts 3 and 2 give 0.5 + 0.25 + 3 -
                // 2 - 1 = 0.75 periods.
                nTerms = firstCouponFraction + settlementFraction + (double)firstCouponNumber - (double)couponNumber - 1.0;
            }
            // Par times the per-period rate times the period count; for example par 1000, rate
            // 0.1, frequency 2 and 0.5 periods give 1000 * 0.1 / 2 * 0.5 = 25.
            double result = parValue * coupon / (double)frequency * nTerms;
            return CurrencyValue.fromScaledDouble(result);
        }
    }

}
