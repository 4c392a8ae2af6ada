/*
 * Provides the PriceDisc formula function, which prices a discounted security as its redemption
 * value minus the discount earned over the span from settlement to maturity. One shared factory
 * exposes two overloads, one without and one with a trailing basis argument, through
 * getFunctionInstance and getNFunctionInstances. Each overload's validate checks the range and
 * order of whichever argument values are already known and reports a currency result type.
 * evaluate calls validate again, reads the arguments by position, picks a day-count basis, gets
 * the day count and year base from FinancialHelper and applies the price formula.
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

class DiscountSecurityPriceFunctionFactory implements FormulaFunctionFactory {
    /**
     * The only instance; the constructor is private, so callers reach the factory through
     * getInstance.
     */
    private static final DiscountSecurityPriceFunctionFactory instance = new DiscountSecurityPriceFunctionFactory();

    private DiscountSecurityPriceFunctionFactory() {
    }

    public static DiscountSecurityPriceFunctionFactory getInstance() {
        return instance;
    }

    /**
     * The argument order fixes the positions that validate and evaluate read by index: 0
     * settlementDate, 1 maturityDate, 2 discountRate, 3 redemptionValue, and 4 basis in the second
     * row only.
     */
    private static final FormulaFunctionArgumentDefinition[][] argumentList = {
            { //settlementDate, maturityDate, discountRate, redemptionValue
            CommonArguments.settlementDate, CommonArguments.maturityDate,
                    CommonArguments.discountRate,
                    CommonArguments.redemptionValue },

            { //settlementDate, maturityDate, discountRate, redemptionValue, basis
            CommonArguments.settlementDate, CommonArguments.maturityDate,
                    CommonArguments.discountRate,
                    CommonArguments.redemptionValue, CommonArguments.basis } };

    /**
     * Both entries are the same PriceDisc function with different argument lists; index 0 takes
     * four arguments and index 1 takes five, and evaluate tells them apart by whether the
     * reference array has length 5.
     */
    private static final FormulaFunctionDefinition[] overloads = {
            new DiscountSecurityPriceFunction(argumentList[0]), // no basis
            new DiscountSecurityPriceFunction(argumentList[1]), // with basis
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
    private static class DiscountSecurityPriceFunction extends
            FormulaFunctionBase {
        public DiscountSecurityPriceFunction(
                FormulaFunctionArgumentDefinition[] argumentList) {
            // Name and identifier are fixed here, so both overloads register under the same
            // function name and differ only in their argument lists.
            super("PriceDisc", "pricedisc", argumentList); //$NON-NLS-1$ //$NON-NLS-2$
        }

        /**
         * 
         * @param formulaEnvironment -
         *            FormalEvaluationEngine
         * @param formulaValueReferences -
         *            array of valueReferences
         * @return FormulaValueType - currency
         * @throws FormulaFunctionCallException
         */
        public FormulaValueType validate(
                FormulaValueReference[] formulaValueReferences,
                FormulaEnvironment formulaEnvironment)
                throws FormulaFunctionCallException {

            // Each check runs only when its values are present, so a null value skips that rule
            // instead of failing, which lets validate be called while some arguments are still
            // unknown.
            if ((formulaValueReferences[0].getFormulaValue() != null)
                    && (formulaValueReferences[1].getFormulaValue() != null)) {
                //POS0 is settlementDate, POS1 is maturityDate
                DateTimeValue n0 = (DateTimeValue) formulaValueReferences[0]
                        .getFormulaValue();
                DateValue d0 = n0.getDateValue();
                DateTimeValue n1 = (DateTimeValue) formulaValueReferences[1]
                        .getFormulaValue();
                DateValue d1 = n1.getDateValue();
                // The comparison is greater-or-equal, so identical settlement and maturity dates
                // are rejected as well as reversed ones; the final 1 is the position of
                // maturityDate.
                if (d0.getCRDate() >= d1.getCRDate()) {
                    String[] sv2 = { "maturityDate", "settlementDate" }; //$NON-NLS-1$ //$NON-NLS-2$
                    throw new FormulaFunctionArgumentException(
                    // Settlement date must be before maturityDate date
                            "JRC00002334", //$NON-NLS-1$
                            "", //$NON-NLS-1$
                            FormulaResources.getFactory(),
                            "BadOrder", //$NON-NLS-1$
                            sv2, 1);
                }
            }

            if (formulaValueReferences[2].getFormulaValue() != null) {
                //POS2 is discountRate
                NumberValue n2 = (NumberValue) formulaValueReferences[2]
                        .getFormulaValue();
                double d2 = n2.getDouble();
                // Zero is rejected along with negative rates, so a priced security always carries
                // some discount.
                if (d2 <= 0.0) {
                    throw new FormulaFunctionArgumentException(
                    // Discount rate cannot be negative or zero
                            "JRC00002335", //$NON-NLS-1$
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
                // Zero is rejected as well as negative values, because the price is computed as a
                // reduction from this amount.
                if (d3 <= 0.0) {
                    throw new FormulaFunctionArgumentException(
                    // Redemption value cannot be negative or zero
                            "JRC00002336", //$NON-NLS-1$
                            "", //$NON-NLS-1$
                            FormulaResources.getFactory(), "ArgumentOutOfRange", //$NON-NLS-1$
                            3);
                }
            }

            // Basis is checked only for the five-argument overload; codes 0 through 4 pass, and
            // anything else, such as 5 or -1, throws.
            if (formulaValueReferences.length == 5) {
                //if Basis is present
                if (formulaValueReferences[4].getFormulaValue() != null) {
                    //POS4 is Basis
                    NumberValue np4 = (NumberValue) formulaValueReferences[4]
                            .getFormulaValue();
                    int nd4 = np4.getInt();
                    if ((nd4 < 0) || (nd4 > 4)) {
                        throw new FormulaFunctionArgumentException(
                        // Basis is invalid
                                "JRC00002337", //$NON-NLS-1$
                                "", //$NON-NLS-1$
                                FormulaResources.getFactory(),
                                "ArgumentOutOfRange", //$NON-NLS-1$
                                4);
                    }
                }
            }

            // The result type is reported without computing anything; evaluate produces the
            // matching currency value.
            return FormulaValueType.currency;
        }

        /**
         * main evaluate routine
         * 
         * @param formulaEnvironment -
         *            FormalEvaluationEngine
         * @param formulaValueReferences -
         *            array of valueReferences
         * @return FormulaValue - CurrencyValue
         * @throws FormulaFunctionCallException
         */
        public FormulaValue evaluate(
                FormulaValueReference[] formulaValueReferences,
                FormulaEnvironment formulaEnvironment)
                throws FormulaFunctionCallException {

            // Re-running validate makes evaluate enforce the same date order and range rules
            // before any arithmetic, so a bad call ends in the argument exception rather than in a
            // computed price.
            validate(formulaValueReferences, formulaEnvironment);

            //POS0 is settlementDate, POS1 is maturityDate,
            //POS2 is discountRate, POS3 is Redemption value
            DateTimeValue n0 = (DateTimeValue) formulaValueReferences[0]
                    .getFormulaValue();
            DateValue d0 = n0.getDateValue();
            DateTimeValue n1 = (DateTimeValue) formulaValueReferences[1]
                    .getFormulaValue();
            DateValue d1 = n1.getDateValue();
            double d2 = ((NumberValue) formulaValueReferences[2]
                    .getFormulaValue()).getDouble();
            double d3 = ((NumericValue) formulaValueReferences[3]
                    .getFormulaValue()).getDouble();

            // With four arguments the basis stays US30360; otherwise the code, already limited to
            // 0 through 4 by validate, is converted through DayCountBasis.forCode.
            DayCountBasis basis = DayCountBasis.US30360;
            if (formulaValueReferences.length == 5) {
                //POS4 is Basis
                NumberValue np4 = (NumberValue) formulaValueReferences[4]
                        .getFormulaValue();
                int nd4 = np4.getInt();
                basis = DayCountBasis.forCode(nd4);
            }

            // do a financialSubtractDates from settlement  to maturityDate date
            double[] ds = FinancialHelper.financialSubtractDates(d0, d1, basis);
            // ds[0] is used as the day count between the dates and ds[1] as the year base that
            // divides it; the cast drops any fractional part of the day count.
            int days = (int) ds[0];
            double betweenDates = ds[1];

            // Price is redemption minus discountRate times redemption times days over the year
            // base. Example: redemption 100, rate 0.05 and 180 days on a 360-day base give 100 -
            // 0.05 * 100 * 180 / 360 = 100 - 2.5 = 97.5.
            double result = d3 - ((d2 * d3 * days) / betweenDates);

            return CurrencyValue.fromDouble(result);

        }
    }

}
