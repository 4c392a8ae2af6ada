/*
 * Registers the "received" formula function in two overloads, with and without a day-count basis,
 * and computes the amount paid back at maturity on a discounted investment. The factory is an
 * eager singleton that holds a fixed array of definitions, which callers read by index. Each
 * evaluate call first reruns validate on the same arguments. It then gets the term and year day
 * counts from FinancialHelper and divides the investment by the resulting discount factor.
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

class AmountReceivedMaturityFunctionFactory
implements FormulaFunctionFactory {
    /**
     * Created once when the class loads; the private constructor leaves getInstance as the only
     * way to obtain it.
     */
    private static final AmountReceivedMaturityFunctionFactory instance = new AmountReceivedMaturityFunctionFactory();
    private AmountReceivedMaturityFunctionFactory() {
    }

    public static AmountReceivedMaturityFunctionFactory getInstance() {
        return instance;
    }

    /**
     * Row 0 is the four-argument form and row 1 adds basis as a fifth argument, which is why
     * validate and evaluate test for a length of 5.
     */
    private static final FormulaFunctionArgumentDefinition[][] argumentList = new FormulaFunctionArgumentDefinition[][]{{CommonArguments.settlementDate, CommonArguments.maturityDate, CommonArguments.value, CommonArguments.discountRate}, {CommonArguments.settlementDate, CommonArguments.maturityDate, CommonArguments.value, CommonArguments.discountRate, CommonArguments.basis}};
    private static final FormulaFunctionDefinition[] overloads = new FormulaFunctionDefinition[]{new AmountReceivedMaturityFunction(argumentList[0]), new AmountReceivedMaturityFunction(argumentList[1])};

    /**
     * The index must be in 0 to getNFunctionInstances() - 1, since an out-of-range index throws
     * ArrayIndexOutOfBoundsException from the array access.
     */
    public FormulaFunctionDefinition getFunctionInstance(int index) {
        return overloads[index];
    }

    public int getNFunctionInstances() {
        return overloads.length;
    }

    private static class AmountReceivedMaturityFunction
    extends FormulaFunctionBase {
        public AmountReceivedMaturityFunction(FormulaFunctionArgumentDefinition[] formulaFunctionArgumentDefinitionArray) {
            super("Received", "received", formulaFunctionArgumentDefinitionArray);
        }

        /**
         * A check is skipped whenever its argument's value is null, so a call can be validated
         * while some arguments are still unknown; only a value that is present and out of range
         * raises an error.
         */
        public FormulaValueType validate(FormulaValueReference[] formulaValueReferenceArray, FormulaEnvironment formulaEnvironment) throws FormulaFunctionCallException {
            if (formulaValueReferenceArray[0].getFormulaValue() != null && formulaValueReferenceArray[1].getFormulaValue() != null) {
                DateValue settlementDate = ((DateTimeValue)formulaValueReferenceArray[0].getFormulaValue()).getDateValue();
                DateValue maturityDate = ((DateTimeValue)formulaValueReferenceArray[1].getFormulaValue()).getDateValue();
                // Equal dates are rejected as well as reversed ones, so a valid pair always spans
                // at least one day.
                if (maturityDate.getCRDate() <= settlementDate.getCRDate()) {
                    String[] stringArray = new String[]{"settlementDate", "issueDate"};
                    throw new FormulaFunctionArgumentException("JRC00002306", "", FormulaResources.getFactory(), "BadOrder", stringArray, 1);
                }
            }
            // Zero counts as out of range here, not only negative amounts.
            if (formulaValueReferenceArray[2].getFormulaValue() != null && ((NumericValue)formulaValueReferenceArray[2].getFormulaValue()).getDouble() <= 0.0) {
                throw new FormulaFunctionArgumentException("JRC00002307", "", FormulaResources.getFactory(), "ArgumentOutOfRange", 2);
            }
            if (formulaValueReferenceArray[3].getFormulaValue() != null && ((NumericValue)formulaValueReferenceArray[3].getFormulaValue()).getDouble() <= 0.0) {
                throw new FormulaFunctionArgumentException("JRC00002308", "", FormulaResources.getFactory(), "ArgumentOutOfRange", 3);
            }
            // Basis codes 0 to 4 inclusive are accepted, and the check runs only for the
            // five-argument overload.
            if (formulaValueReferenceArray.length == 5 && formulaValueReferenceArray[4].getFormulaValue() != null) {
                int basis = ((NumberValue)formulaValueReferenceArray[4].getFormulaValue()).getInt();
                if (basis < 0 || basis > 4) {
                    throw new FormulaFunctionArgumentException("JRC00002309", "", FormulaResources.getFactory(), "ArgumentOutOfRange", 4);
                }
            }
            return FormulaValueType.currency;
        }

        public FormulaValue evaluate(FormulaValueReference[] formulaValueReferenceArray, FormulaEnvironment formulaEnvironment) throws FormulaFunctionCallException {
            // Rerunning validate applies the range rules before any arithmetic, so a bad order or
            // a non-positive rate fails with its own error and not inside the formula.
            this.validate(formulaValueReferenceArray, formulaEnvironment);
            DateValue settlementDate = ((DateTimeValue)formulaValueReferenceArray[0].getFormulaValue()).getDateValue();
            DateValue maturityDate = ((DateTimeValue)formulaValueReferenceArray[1].getFormulaValue()).getDateValue();
            // The investment is read in scaled form and the result is rebuilt with
            // fromScaledDouble, so only the plain discount factor sits between the two.
            double scaledInvestment = ((NumericValue)formulaValueReferenceArray[2].getFormulaValue()).getScaledDouble();
            double discountRate = ((NumberValue)formulaValueReferenceArray[3].getFormulaValue()).getDouble();
            // Four-argument calls fall back to the US 30/360 basis.
            DayCountBasis financialCalendarType = DayCountBasis.US30360;
            if (formulaValueReferenceArray.length == 5) {
                financialCalendarType = DayCountBasis.forCode(((NumberValue)formulaValueReferenceArray[4].getFormulaValue()).getInt());
            }
            // Index 0 holds the days in the term and index 1 the days in the year; the int cast
            // below applies only to the term days, so they are truncated before the division.
            double[] dateDifference = FinancialHelper.financialSubtractDates(settlementDate, maturityDate, financialCalendarType);
            // discount factor: 1 - rate * (days in term / days in year)
            double denominator = 1.0 - discountRate * (int)dateDifference[0] / dateDifference[1];
            // Example: rate 0.1 over 180 of 360 days gives 1 - 0.05 = 0.95, and 1000 becomes about
            // 1052.63. A rate of 1.0 over a full 360-day year gives 0, which would divide by zero,
            // so any factor at or below zero is reported as NumberTooBig.
            if (denominator <= 0.0) {
                throw new FormulaFunctionCallException("JRC00002310", "", FormulaResources.getFactory(), "NumberTooBig");
            }
            return CurrencyValue.fromScaledDouble(scaledInvestment / denominator);
        }
    }
}
