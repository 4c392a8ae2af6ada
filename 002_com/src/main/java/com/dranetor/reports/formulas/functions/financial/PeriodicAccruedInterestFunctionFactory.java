/*
 * Registers the accrued-interest function "ACCRINT" as two overloads, with and without a trailing
 * day-count basis. validate checks date order and the ranges of rate, par value, frequency and
 * basis. evaluate runs the same checks again and then measures how many coupon periods lie between
 * issue and settlement. It does this with FinancialHelper.getDataForPeriodicDates, once from the
 * issue date and once from the settlement date, both against the first interest date. The result
 * is the per-period coupon (par times rate over frequency) multiplied by that span, returned as a
 * currency value.
 */
package com.dranetor.reports.formulas.functions.financial;

import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.value.CurrencyValue;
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

class PeriodicAccruedInterestFunctionFactory implements FormulaFunctionFactory {
    /**
     * The constructor is empty, so creating the singleton before the static overload tables are
     * initialized is harmless.
     */
    private static final PeriodicAccruedInterestFunctionFactory instance = new PeriodicAccruedInterestFunctionFactory();

    private PeriodicAccruedInterestFunctionFactory() {
    }

    public static PeriodicAccruedInterestFunctionFactory getInstance() {
        return instance;
    }

    private static class PeriodicAccruedInterestFunction extends FormulaFunctionBase {
        public PeriodicAccruedInterestFunction(FormulaFunctionArgumentDefinition[] fArgs) {
            super("ACCRINT", "accrint", fArgs);
        }

        @Override // com.dranetor.reports.formulas.FormulaFunctionDefinition
        public FormulaValueType validate(FormulaValueReference[] fArgs, FormulaEnvironment env) throws FormulaFunctionCallException {
            // The issue date must be strictly earlier than the settlement date. The check is
            // skipped unless both values are present.
            if (fArgs[0].getFormulaValue() != null && fArgs[2].getFormulaValue() != null) {
                DateValue issueDate = ((DateTimeValue) fArgs[0].getFormulaValue()).getDateValue();
                DateValue settlDate = ((DateTimeValue) fArgs[2].getFormulaValue()).getDateValue();
                if (issueDate.getCRDate() >= settlDate.getCRDate()) {
                    String[] args = {"issueDate", "interestDate"};
                    throw new FormulaFunctionArgumentException("JRC00002416", "", FormulaResources.getFactory(), "BadOrder", args, 0);
                }
            }
            // Rate and par value must both be strictly positive. A null value skips its check
            // here.
            if (fArgs[3].getFormulaValue() != null && ((NumberValue) fArgs[3].getFormulaValue()).getDouble() <= 0.0d) {
                throw new FormulaFunctionArgumentException("JRC00002417", "", FormulaResources.getFactory(), "ArgumentOutOfRange", 3);
            }
            if (fArgs[4].getFormulaValue() != null && ((NumberValue) fArgs[4].getFormulaValue()).getDouble() <= 0.0d) {
                throw new FormulaFunctionArgumentException("JRC00002418", "", FormulaResources.getFactory(), "ArgumentOutOfRange", 4);
            }
            if (fArgs[5].getFormulaValue() != null) {
                // Only annual, semiannual and quarterly frequencies (1, 2, 4) are accepted.
                int frequency = ((NumberValue) fArgs[5].getFormulaValue()).getInt();
                if (frequency != 1 && frequency != 2 && frequency != 4) {
                    throw new FormulaFunctionArgumentException("JRC00002419", "", FormulaResources.getFactory(), "ArgumentOutOfRange", 5);
                }
            }
            // Basis must be in 0..4 to be a value accepted by DayCountBasis.forCode.
            if (fArgs.length == 7 && fArgs[6].getFormulaValue() != null) {
                int basis = ((NumberValue) fArgs[6].getFormulaValue()).getInt();
                if (basis < 0 || basis > 4) {
                    throw new FormulaFunctionArgumentException("JRC00002420", "", FormulaResources.getFactory(), "ArgumentOutOfRange", 6);
                }
            }
            // The declared result type is currency, matching the CurrencyValue that evaluate
            // returns.
            return FormulaValueType.currency;
        }

        @Override // com.dranetor.reports.formulas.FormulaFunctionDefinition
        public FormulaValue evaluate(FormulaValueReference[] args, FormulaEnvironment env) throws FormulaFunctionCallException {
            // Validation is repeated so that every value read below has passed its range checks.
            validate(args, env);
            DateValue issueDate = ((DateTimeValue) args[0].getFormulaValue()).getDateValue();
            DateValue firstInterestDate = ((DateTimeValue) args[1].getFormulaValue()).getDateValue();
            DateValue settlDate = ((DateTimeValue) args[2].getFormulaValue()).getDateValue();
            double rate = ((NumberValue) args[3].getFormulaValue()).getDouble();
            double parValue = ((NumberValue) args[4].getFormulaValue()).getScaledDouble();
            int frequency = ((NumberValue) args[5].getFormulaValue()).getInt();
            // Without a seventh argument the day-count basis defaults to US 30/360.
            DayCountBasis basis = DayCountBasis.US30360;
            if (args.length == 7) {
                basis = DayCountBasis.forCode(((NumberValue) args[6].getFormulaValue()).getInt());
            }
            int addFirstIntNumber = 1;
            int subIntNumber = 0;
            // Each call returns a pair: element 0 is kept as a fraction of a period and element 1
            // is truncated to an int count. The issue-date call passes true and the
            // settlement-date call passes false.
            double[] res1 = FinancialHelper.getDataForPeriodicDates(issueDate, firstInterestDate, frequency, basis, true);
            double partOfPeriod1 = res1[0];
            addFirstIntNumber = (int) res1[1];
            double[] res2 = FinancialHelper.getDataForPeriodicDates(settlDate, firstInterestDate, frequency, basis, false);
            double partOfPeriod2 = res2[0];
            subIntNumber = (int) res2[1];
            // The count taken from the issue date is expected to be no smaller than the count
            // taken from the settlement date.
            CrystalAssert.ASSERT(addFirstIntNumber >= subIntNumber);
            double interestDays = 0.0d;
            // Equal counts with a basis other than actual/actual use a direct day count between
            // issue and settlement instead of the period fractions.
            if (addFirstIntNumber == subIntNumber && basis != DayCountBasis.ACTUAL_ACTUAL) {
                double[] res = FinancialHelper.financialSubtractDates(issueDate, settlDate, basis);
                int days = (int) res[0];
                // The truncated day count is divided by the second element of the result and
                // scaled by frequency. For example, 90 and 360 with frequency 2 give 0.5 periods.
                interestDays = days / res[1] * frequency;
            } else {
                // Otherwise the span is both fractions plus the difference of the counts, minus
                // one. Fractions 0.3 and 0.4 with counts 5 and 3 give 1.7 periods.
                interestDays = (partOfPeriod1 + partOfPeriod2 + addFirstIntNumber) - subIntNumber;
                interestDays -= 1.0d;
            }
            // This is the coupon per period. Par 1000, rate 0.1 and frequency 2 give 50, so 0.5
            // periods accrue 25.
            double value = (parValue * rate) / frequency;
            return CurrencyValue.fromScaledDouble(value * interestDays);
        }
    }

    /**
     * Row 0 has six arguments and row 1 adds the basis, which is how evaluate and validate tell
     * the overloads apart by length.
     */
    private static final FormulaFunctionArgumentDefinition[][] argumentList = {new FormulaFunctionArgumentDefinition[]{CommonArguments.issueDate, CommonArguments.firstInterestDate, CommonArguments.settlementDate, CommonArguments.rate, CommonArguments.parValue, CommonArguments.frequency}, new FormulaFunctionArgumentDefinition[]{CommonArguments.issueDate, CommonArguments.firstInterestDate, CommonArguments.settlementDate, CommonArguments.rate, CommonArguments.parValue, CommonArguments.frequency, CommonArguments.basis}};
    private static final FormulaFunctionDefinition[] overloads = {new PeriodicAccruedInterestFunction(argumentList[0]), new PeriodicAccruedInterestFunction(argumentList[1])};

    @Override // com.dranetor.reports.formulas.functions.FormulaFunctionFactory
    public FormulaFunctionDefinition getFunctionInstance(int i) {
        // Indexes other than 0 or 1 throw ArrayIndexOutOfBoundsException.
        return overloads[i];
    }

    @Override // com.dranetor.reports.formulas.functions.FormulaFunctionFactory
    public int getNFunctionInstances() {
        return overloads.length;
    }
}
