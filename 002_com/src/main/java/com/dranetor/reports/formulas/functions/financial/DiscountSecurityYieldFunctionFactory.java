/*
 * Provides the YieldDisc formula function, which computes the annualised yield of a discounted
 * security from its price and redemption value over the span from settlement to maturity. One
 * shared factory hands out a four-argument and a five-argument overload through
 * getFunctionInstance and getNFunctionInstances. validate checks date order, positive amounts and
 * the basis code for whichever values are already known and reports a number result type. evaluate
 * calls validate again, reads the arguments by position, picks a day-count basis, gets the day
 * count and year base from FinancialHelper, and divides the gain by the price, scaled by the year
 * base over the day count.
 */
package com.dranetor.reports.formulas.functions.financial;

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

class DiscountSecurityYieldFunctionFactory implements FormulaFunctionFactory {
    /**
     * The only instance; the private constructor leaves getInstance as the way to obtain the
     * factory.
     */
    private static final DiscountSecurityYieldFunctionFactory instance = new DiscountSecurityYieldFunctionFactory();

    private DiscountSecurityYieldFunctionFactory() {
    }

    public static DiscountSecurityYieldFunctionFactory getInstance() {
        return instance;
    }

    /**
     * The argument order fixes the positions read by index in validate and evaluate: 0
     * settlementDate, 1 maturityDate, 2 price, 3 redemptionValue, and 4 basis in the second row
     * only.
     */
    private static final FormulaFunctionArgumentDefinition[][] argumentList = {
            { //settlementDate, maturityDate, price, redemptionValue
            CommonArguments.settlementDate, CommonArguments.maturityDate,
                    CommonArguments.price, CommonArguments.redemptionValue },

            { //settlementDate, maturityDate, price, redemptionValue, basis
            CommonArguments.settlementDate, CommonArguments.maturityDate,
                    CommonArguments.price, CommonArguments.redemptionValue,
                    CommonArguments.basis } };

    /**
     * Both entries are the YieldDisc function; index 0 takes four arguments and index 1 five, and
     * evaluate detects the basis argument by the reference array having length 5.
     */
    private static final FormulaFunctionDefinition[] overloads = {
            new DiscountSecurityYieldFunction(argumentList[0]), // no basis
            new DiscountSecurityYieldFunction(argumentList[1]), // with basis
    };

    /**
     * 
     * @see com.dranetor.reports.formulas.functions.FormulaFunctionFactory#getFunctionInstance(int)
     */
    public FormulaFunctionDefinition getFunctionInstance(int i) {
        // Valid indexes are 0 and 1, matching getNFunctionInstances; any other index throws
        // ArrayIndexOutOfBoundsException.
        return overloads[i];
    }

    /**
     * 
     * @see com.dranetor.reports.formulas.functions.FormulaFunctionFactory#getNFunctionInstances()
     */
    public int getNFunctionInstances() {
        return overloads.length;
    }

    // the actual function implementation
    private static class DiscountSecurityYieldFunction extends
            FormulaFunctionBase {
        public DiscountSecurityYieldFunction(
                FormulaFunctionArgumentDefinition[] argumentList) {
            // Name and identifier are fixed, so both overloads share the same function name.
            super("YieldDisc", "yielddisc", argumentList); //$NON-NLS-1$ //$NON-NLS-2$
        }

        /**
         * 
         * @param formulaEnvironment -
         *            FormalEvaluationEngine
         * @param formulaValueReferences -
         *            array of valueReferences
         * @return FormulaValueType - number
         * @throws FormulaFunctionCallException
         */
        public FormulaValueType validate(
                FormulaValueReference[] formulaValueReferences,
                FormulaEnvironment formulaEnvironment)
                throws FormulaFunctionCallException {

            // Checks run only for values that are present, so a null argument skips its rule and
            // validate can still report the result type.
            if ((formulaValueReferences[0].getFormulaValue() != null)
                    && (formulaValueReferences[1].getFormulaValue() != null)) {
                //PC0 is settlementDate, PC1 is maturityDate
                DateTimeValue n0 = (DateTimeValue) formulaValueReferences[0]
                        .getFormulaValue();
                DateValue d0 = n0.getDateValue();
                DateTimeValue n1 = (DateTimeValue) formulaValueReferences[1]
                        .getFormulaValue();
                DateValue d1 = n1.getDateValue();
                // Greater-or-equal rejects identical dates as well as reversed ones, keeping an
                // empty span from reaching evaluate, where the day count is a divisor; the final 1
                // is the position of maturityDate.
                if (d0.getCRDate() >= d1.getCRDate()) {
                    String[] sv2 = { "maturityDate", "settlementDate" }; //$NON-NLS-1$ //$NON-NLS-2$
                    throw new FormulaFunctionArgumentException(
                    // Settlement date must be before maturityDate date
                            "JRC00002338", //$NON-NLS-1$
                            "", //$NON-NLS-1$
                            FormulaResources.getFactory(),
                            "BadOrder", //$NON-NLS-1$
                            sv2, 1);
                }
            }

            if (formulaValueReferences[2].getFormulaValue() != null) {
                //POS2 is price
                NumericValue n2 = (NumericValue) formulaValueReferences[2]
                        .getFormulaValue();
                double d2 = n2.getDouble();
                // Zero is rejected as well as negative values because evaluate divides by the
                // price.
                if (d2 <= 0.0) {
                    throw new FormulaFunctionArgumentException(
                    // Price cannot be negative or zero
                            "JRC00002339", //$NON-NLS-1$
                            "", //$NON-NLS-1$
                            FormulaResources.getFactory(), "ArgumentOutOfRange", //$NON-NLS-1$
                            2);
                }
            }

            if (formulaValueReferences[3].getFormulaValue() != null) {
                //POS3 is redemption value
                NumericValue n3 = (NumericValue) formulaValueReferences[3]
                        .getFormulaValue();
                double d3 = n3.getDouble();
                // Zero and negative redemption values are rejected, so the gain is always measured
                // against a positive amount.
                if (d3 <= 0.0) {
                    throw new FormulaFunctionArgumentException(
                    // Redemption value cannot be negative or zero
                            "JRC00002340", //$NON-NLS-1$
                            "", //$NON-NLS-1$
                            FormulaResources.getFactory(), "ArgumentOutOfRange", //$NON-NLS-1$
                            3);
                }
            }

            // Basis is checked only for the five-argument overload; codes 0 through 4 pass, and
            // anything outside that range throws.
            if (formulaValueReferences.length == 5) {
                //if Basis is present
                if (formulaValueReferences[4].getFormulaValue() != null) {
                    //PC4 is Basis
                    NumberValue np4 = (NumberValue) formulaValueReferences[4]
                            .getFormulaValue();
                    int nd4 = np4.getInt();
                    if ((nd4 < 0) || (nd4 > 4)) {
                        throw new FormulaFunctionArgumentException(
                        // Basis is invalid
                                "JRC00002341", //$NON-NLS-1$
                                "", //$NON-NLS-1$
                                FormulaResources.getFactory(),
                                "ArgumentOutOfRange", //$NON-NLS-1$
                                4);
                    }
                }

            }

            // The yield is a plain rate, so the result type is number rather than currency.
            return FormulaValueType.number;

        }

        /**
         * main evaluate routine
         * 
         * @param formulaEnvironment -
         *            FormalEvaluationEngine
         * @param formulaValueReferences -
         *            array of valueReferences
         * @return FormulaValue - NumberValue
         * @throws FormulaFunctionCallException
         */
        public FormulaValue evaluate(
                FormulaValueReference[] formulaValueReferences,
                FormulaEnvironment formulaEnvironment)
                throws FormulaFunctionCallException {

            // Re-running validate makes evaluate enforce the same order and range rules before
            // dividing by the price and the day count.
            validate(formulaValueReferences, formulaEnvironment);

            //PC0 is settlementDate, PC1 is maturityDate, PC2 is price, PC3 is redemption value
            DateTimeValue n0 = (DateTimeValue) formulaValueReferences[0]
                    .getFormulaValue();
            DateValue d0 = n0.getDateValue();
            DateTimeValue n1 = (DateTimeValue) formulaValueReferences[1]
                    .getFormulaValue();
            DateValue d1 = n1.getDateValue();
            double d2 = ((NumericValue) formulaValueReferences[2]
                    .getFormulaValue()).getScaledDouble();
            double d3 = ((NumericValue) formulaValueReferences[3]
                    .getFormulaValue()).getScaledDouble();

            // With four arguments the basis stays US30360; otherwise the validated code 0 through
            // 4 is converted through DayCountBasis.forCode.
            DayCountBasis basis = DayCountBasis.US30360;
            if (formulaValueReferences.length == 5) {
                NumberValue np4 = (NumberValue) formulaValueReferences[4]
                        .getFormulaValue();
                int nd4 = np4.getInt();
                basis = DayCountBasis.forCode(nd4);
            }

            // do a financialSubtractDates from settlement  to maturityDate date
            double[] ds = FinancialHelper.financialSubtractDates(d0, d1, basis);
            // ds[0] is used as the day count and ds[1] as the year base; the cast drops any
            // fractional part of the day count.
            int days = (int) ds[0];
            double betweenDates = ds[1];

            // yield = (redemption - price) / price * yearBase / days
            double result = ((d3 - d2) / d2) * betweenDates / days;

            // Example: price 97.5, redemption 100 and 180 days on a 360-day base give (2.5 / 97.5)
            // * 360 / 180 ≈ 0.0513, a yield of about 5.13 percent; only the ratio of redemption to
            // price matters, since (d3 - d2) / d2 equals d3 / d2 - 1.
            return NumberValue.fromDouble(result);

        }
    }

}
