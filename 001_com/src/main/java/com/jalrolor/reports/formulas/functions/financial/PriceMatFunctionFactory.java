/*
 * Provides the PRICEMAT formula function in two overloads, with and without a basis argument, both
 * backed by PriceMatFunction. When all three dates are present, validate checks their order (issue
 * before settlement before maturity); it also range-checks rate, yield and basis. evaluate re-runs
 * validate and gets day counts and year lengths for three date pairs from BondDateHelper under the
 * chosen basis. It combines these into a price scaled by 100, returned as a currency value.
 */
package com.jalrolor.reports.formulas.functions.financial;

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

class PriceMatFunctionFactory
implements FormulaFunctionFactory {
    private static PriceMatFunctionFactory instance = new PriceMatFunctionFactory();

    private PriceMatFunctionFactory() {
    }

    public static PriceMatFunctionFactory getInstance() {
        return instance;
    }

    /**
     * Row 0 has the five required arguments and row 1 adds basis, matching the two
     * functionDefinitions entries in order.
     */
    private static final FormulaFunctionArgumentDefinition[][] argumentDefinitions = new FormulaFunctionArgumentDefinition[][]{{CommonArguments.settlementDate, CommonArguments.maturityDate, CommonArguments.issueDate, CommonArguments.interestRate, CommonArguments.yield}, {CommonArguments.settlementDate, CommonArguments.maturityDate, CommonArguments.issueDate, CommonArguments.interestRate, CommonArguments.yield, CommonArguments.basis}};
    private static FormulaFunctionDefinition[] functionDefinitions = new FormulaFunctionDefinition[]{new PriceMatFunction(argumentDefinitions[0]), new PriceMatFunction(argumentDefinitions[1])};

    @Override
    public FormulaFunctionDefinition getFunctionInstance(int n) {
        return functionDefinitions[n];
    }

    @Override
    public int getNFunctionInstances() {
        return functionDefinitions.length;
    }

    private static class PriceMatFunction
    extends FormulaFunctionBase {
        public PriceMatFunction(FormulaFunctionArgumentDefinition[] aFormulaFunctionArgumentDefinition) {
            super("PriceMat", "pricemat", aFormulaFunctionArgumentDefinition);
        }

        @Override
        public FormulaValueType validate(FormulaValueReference[] aFormulaValueReference, FormulaEnvironment process) throws FormulaFunctionCallException {
            // Date order is checked only when all three dates are present; if any one is missing,
            // both order tests are skipped.
            if (aFormulaValueReference[0].getFormulaValue() != null && aFormulaValueReference[1].getFormulaValue() != null && aFormulaValueReference[2].getFormulaValue() != null) {
                DateValue settlement = ((DateTimeValue)aFormulaValueReference[0].getFormulaValue()).getDateValue();
                DateValue maturity = ((DateTimeValue)aFormulaValueReference[1].getFormulaValue()).getDateValue();
                DateValue issue = ((DateTimeValue)aFormulaValueReference[2].getFormulaValue()).getDateValue();
                // Settlement on or after maturity fails, reported against argument 1 with the two
                // argument names for the message.
                if (settlement.getCRDate() >= maturity.getCRDate()) {
                    String[] args = new String[]{"maturityDate", "settlementDate"};
                    throw new FormulaFunctionArgumentException(FormulaResources.getResourcesFactory(), "BadOrder", args, 1);
                }
                // Issue on or after settlement fails, so the same day is rejected too; this is
                // reported against argument 0.
                if (issue.getCRDate() >= settlement.getCRDate()) {
                    String[] args = new String[]{"settlementDate", "issueDate"};
                    throw new FormulaFunctionArgumentException(FormulaResources.getResourcesFactory(), "BadOrder", args, 0);
                }
            }
            // Rate and yield may be zero but not negative; each is checked only when present.
            if (aFormulaValueReference[3].getFormulaValue() != null && ((NumberValue)aFormulaValueReference[3].getFormulaValue()).getDouble() < 0.0) {
                throw new FormulaFunctionArgumentException(FormulaResources.getResourcesFactory(), "ArgumentOutOfRange", 3);
            }
            if (aFormulaValueReference[4].getFormulaValue() != null && ((NumberValue)aFormulaValueReference[4].getFormulaValue()).getDouble() < 0.0) {
                throw new FormulaFunctionArgumentException(FormulaResources.getResourcesFactory(), "ArgumentOutOfRange", 4);
            }
            if (aFormulaValueReference.length == 6 && aFormulaValueReference[5].getFormulaValue() != null) {
                // Basis must map to one of the five values 0 to 4 before evaluate converts it.
                int basis = ((NumberValue)aFormulaValueReference[5].getFormulaValue()).getInt();
                if (basis < 0 || basis > 4) {
                    throw new FormulaFunctionArgumentException(FormulaResources.getResourcesFactory(), "ArgumentOutOfRange", 5);
                }
            }
            // Declares a currency result, matching the CurrencyValue that evaluate builds.
            return FormulaValueType.currency;
        }

        @Override
        public FormulaValue evaluate(FormulaValueReference[] aFormulaValueReference, FormulaEnvironment process) throws FormulaFunctionCallException {
            this.validate(aFormulaValueReference, process);
            DateValue settlement = ((DateTimeValue)aFormulaValueReference[0].getFormulaValue()).getDateValue();
            DateValue maturity = ((DateTimeValue)aFormulaValueReference[1].getFormulaValue()).getDateValue();
            DateValue issue = ((DateTimeValue)aFormulaValueReference[2].getFormulaValue()).getDateValue();
            double rate = ((NumberValue)aFormulaValueReference[3].getFormulaValue()).getDouble();
            double yieldRate = ((NumberValue)aFormulaValueReference[4].getFormulaValue()).getDouble();
            // Without a basis argument, DayCountBasis.US_30_360 is used.
            DayCountBasis dayCountBasis = DayCountBasis.US_30_360;
            if (aFormulaValueReference.length == 6) {
                // validate has already range-checked a present basis before fromValue maps it.
                dayCountBasis = DayCountBasis.fromValue(((NumberValue)aFormulaValueReference[5].getFormulaValue()).getInt());
            }
            // Each result holds the day count and the year length for the basis
            double[] days = BondDateHelper.daysAndBasis(settlement, maturity, dayCountBasis);
            // The day count is truncated to int, while the second element, the year length, is
            // kept as a double for each pair.
            int daysToMaturity = (int)days[0];
            double yearToMaturity = days[1];
            days = BondDateHelper.daysAndBasis(issue, settlement, dayCountBasis);
            int daysSinceIssue = (int)days[0];
            double yearSinceIssue = days[1];
            days = BondDateHelper.daysAndBasis(issue, maturity, dayCountBasis);
            int daysIssueToMaturity = (int)days[0];
            double yearIssueToMaturity = days[1];
            // Trace with a year length of 360, 90 days since issue, 270 days to maturity, 360 days
            // from issue to maturity, rate 0.06 and yield 0.05: numerator 1.06, denominator
            // 1.0375, accrued 0.015.
            double numerator = 1.0 + (double)daysIssueToMaturity * rate / yearSinceIssue;
            double denominator = 1.0 + yieldRate * (double)daysToMaturity / yearSinceIssue;
            double accrued = (double)daysSinceIssue * rate / yearSinceIssue;
            // Continuing the trace: (1.06 / 1.0375 − 0.015) × 100 ≈ 100.67, the discounted
            // redemption value less accrued interest, times 100.
            double price = (numerator / denominator - accrued) * 100.0;
            return CurrencyValue.fromDouble(price);
        }
    }
}
