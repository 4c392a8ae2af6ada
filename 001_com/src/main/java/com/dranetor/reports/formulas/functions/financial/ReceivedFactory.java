/*
 * Computes the amount received at maturity for a discounted investment, as the Received formula
 * function, and returns a currency value. It comes in a four-argument form and a five-argument
 * form that adds a day-count basis code, both sharing ReceivedFunction. validate checks, for
 * whichever values are known, the date order, a positive investment and discount, and the basis
 * range. evaluate reruns validate and gets a pair of counts from CouponSchedule for the chosen
 * DayCountBasis. It then divides the investment by one minus the discount times the ratio of those
 * counts.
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

class ReceivedFactory implements FormulaFunctionFactory {
    private static final ReceivedFactory instance = new ReceivedFactory();

    private ReceivedFactory() {
    }

    public static ReceivedFactory getInstance() {
        return instance;
    }

    private static final FormulaFunctionArgumentDefinition[][] argumentDefinitions = {new FormulaFunctionArgumentDefinition[]{CommonArguments.settlementDate, CommonArguments.maturityDate, CommonArguments.value, CommonArguments.discountRate}, new FormulaFunctionArgumentDefinition[]{CommonArguments.settlementDate, CommonArguments.maturityDate, CommonArguments.value, CommonArguments.discountRate, CommonArguments.basis}};
    /**
     * Index 0 is the four-argument form and index 1 the five-argument form; evaluate distinguishes
     * them by arguments.length.
     */
    private static final FormulaFunctionDefinition[] functionDefinitions = {new ReceivedFunction(argumentDefinitions[0]), new ReceivedFunction(argumentDefinitions[1])};

    @Override
    public FormulaFunctionDefinition getFunctionInstance(int i) {
        return functionDefinitions[i];
    }

    @Override
    public int getNFunctionInstances() {
        return functionDefinitions.length;
    }

    private static class ReceivedFunction extends FormulaFunctionBase {
        public ReceivedFunction(FormulaFunctionArgumentDefinition[] argumentDefinitions) {
            super("Received", "received", argumentDefinitions);
        }

        @Override
        public FormulaValueType validate(FormulaValueReference[] arguments, FormulaEnvironment formulaEnvironment) throws FormulaFunctionCallException {
            if (arguments[0].getFormulaValue() != null && arguments[1].getFormulaValue() != null) {
                DateValue settlementDate = ((DateTimeValue) arguments[0].getFormulaValue()).getDateValue();
                DateValue maturityDate = ((DateTimeValue) arguments[1].getFormulaValue()).getDateValue();
                // Equal dates are rejected, so maturity must fall strictly after settlement.
                if (maturityDate.getCRDate() <= settlementDate.getCRDate()) {
                    String[] effectInputs = {"settlementDate", "issueDate"};
                    throw new FormulaFunctionArgumentException("JRC00002306", "", FormulaResources.getResources(), "BadOrder", effectInputs, 1);
                }
            }
            // Investment and discount must both be strictly positive; zero is rejected as well as
            // negative values.
            if (arguments[2].getFormulaValue() != null && ((NumericValue) arguments[2].getFormulaValue()).getDouble() <= 0.0d) {
                throw new FormulaFunctionArgumentException("JRC00002307", "", FormulaResources.getResources(), "ArgumentOutOfRange", 2);
            }
            if (arguments[3].getFormulaValue() != null && ((NumericValue) arguments[3].getFormulaValue()).getDouble() <= 0.0d) {
                throw new FormulaFunctionArgumentException("JRC00002308", "", FormulaResources.getResources(), "ArgumentOutOfRange", 3);
            }
            // Basis is range-checked only in the five-argument overload; the four-argument form
            // falls back to DayCountBasis.US30360.
            if (arguments.length == 5 && arguments[4].getFormulaValue() != null) {
                int basis = ((NumberValue) arguments[4].getFormulaValue()).getInt();
                if (basis < 0 || basis > 4) {
                    throw new FormulaFunctionArgumentException("JRC00002309", "", FormulaResources.getResources(), "ArgumentOutOfRange", 4);
                }
            }
            return FormulaValueType.currency;
        }

        @Override
        public FormulaValue evaluate(FormulaValueReference[] arguments, FormulaEnvironment formulaEnvironment) throws FormulaFunctionCallException {
            // Rerunning validate covers checks that were skipped while a value was null; the casts
            // below assume every argument is present.
            validate(arguments, formulaEnvironment);
            DateValue settlementDate = ((DateTimeValue) arguments[0].getFormulaValue()).getDateValue();
            DateValue maturityDate = ((DateTimeValue) arguments[1].getFormulaValue()).getDateValue();
            // The investment stays scaled and goes back out through
            // CurrencyValue.fromScaledDouble, so the scale passes through the division unchanged.
            double scaledInvestment = ((NumericValue) arguments[2].getFormulaValue()).getScaledDouble();
            double discount = ((NumberValue) arguments[3].getFormulaValue()).getDouble();
            DayCountBasis basis = DayCountBasis.US30360;
            if (arguments.length == 5) {
                // Codes reach forCode only after validate has limited them to 0 through 4.
                basis = DayCountBasis.forCode(((NumberValue) arguments[4].getFormulaValue()).getInt());
            }
            double[] dayCounts = CouponSchedule.dayCountAndBasis(settlementDate, maturityDate, basis);
            // The cast truncates only the first count to an int; the second is used as a double.
            // For example, discount 0.05 with counts 180 and 360 gives 1 - 0.05 * 180 / 360 =
            // 0.975.
            double denom = 1.0d - discount * (int) dayCounts[0] / dayCounts[1];
            // A zero or negative denominator would give an infinite or sign-flipped amount. For
            // example, discount 2 with 180 over 360 makes it exactly 0 and raises NumberTooBig.
            if (denom <= 0.0d) {
                throw new FormulaFunctionCallException("JRC00002310", "", FormulaResources.getResources(), "NumberTooBig");
            }
            // Example: an investment of 1000 over a denominator of 0.975 yields about 1025.64.
            return CurrencyValue.fromScaledDouble(scaledInvestment / denom);
        }
    }
}
