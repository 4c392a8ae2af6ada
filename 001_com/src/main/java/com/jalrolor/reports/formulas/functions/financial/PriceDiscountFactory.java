/*
 * Defines the PriceDisc formula function, which prices a discounted security as redemption −
 * discountRate × redemption × days / basisDays and returns currency. Two definitions share the
 * name: one without and one with a trailing basis argument. validate enforces settlement before
 * maturity, a positive discount rate, a positive redemption and a basis of 0 to 4. evaluate
 * validates, picks the basis, and gets the day count and year length from
 * BondDateHelper.daysAndBasis.
 */
package com.jalrolor.reports.formulas.functions.financial;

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

class PriceDiscountFactory implements FormulaFunctionFactory {
    private static PriceDiscountFactory instance = new PriceDiscountFactory();

    private PriceDiscountFactory() {
    }

    public static PriceDiscountFactory getInstance() {
        return instance;
    }

    private static class PriceDiscountFunction extends FormulaFunctionBase {
        /**
         * Both definitions use the same display name and identifier and differ only in their
         * argument lists.
         */
        public PriceDiscountFunction(FormulaFunctionArgumentDefinition[] arguments) {
            super("PriceDisc", "pricedisc", arguments);
        }

        @Override
        public FormulaValueType validate(FormulaValueReference[] formulaValues, FormulaEnvironment environment) throws FormulaFunctionCallException {
            // The check runs only when both dates are present. Equal dates are rejected and
            // reported against index 1.
            if (formulaValues[0].getFormulaValue() != null && formulaValues[1].getFormulaValue() != null) {
                DateValue settlementDate = ((DateTimeValue) formulaValues[0].getFormulaValue()).getDateValue();
                DateValue maturityDate = ((DateTimeValue) formulaValues[1].getFormulaValue()).getDateValue();
                if (settlementDate.getCRDate() >= maturityDate.getCRDate()) {
                    throw new FormulaFunctionArgumentException(FormulaResources.getResourcesFactory(), "BadOrder", new String[]{"maturityDate", "settlementDate"}, 1);
                }
            }
            // The discount rate must be strictly positive, so zero is rejected here.
            if (formulaValues[2].getFormulaValue() != null && ((NumberValue) formulaValues[2].getFormulaValue()).getDouble() <= 0.0d) {
                throw new FormulaFunctionArgumentException(FormulaResources.getResourcesFactory(), "ArgumentOutOfRange", 2);
            }
            // The redemption value is read through NumericValue, so number or currency values pass
            // the cast. It must be above zero.
            if (formulaValues[3].getFormulaValue() != null && ((NumericValue) formulaValues[3].getFormulaValue()).getDouble() <= 0.0d) {
                throw new FormulaFunctionArgumentException(FormulaResources.getResourcesFactory(), "ArgumentOutOfRange", 3);
            }
            // Only the five-argument definition has a basis, so the length identifies it before
            // index 4 is read.
            if (formulaValues.length == 5 && formulaValues[4].getFormulaValue() != null) {
                int basis = ((NumberValue) formulaValues[4].getFormulaValue()).getInt();
                if (basis < 0 || basis > 4) {
                    throw new FormulaFunctionArgumentException(FormulaResources.getResourcesFactory(), "ArgumentOutOfRange", 4);
                }
            }
            return FormulaValueType.currency;
        }

        @Override
        public FormulaValue evaluate(FormulaValueReference[] formulaValues, FormulaEnvironment environment) throws FormulaFunctionCallException {
            validate(formulaValues, environment);
            DateValue settlementDate = ((DateTimeValue) formulaValues[0].getFormulaValue()).getDateValue();
            DateValue maturityDate = ((DateTimeValue) formulaValues[1].getFormulaValue()).getDateValue();
            double discountRate = ((NumberValue) formulaValues[2].getFormulaValue()).getDouble();
            double redemptionValue = ((NumericValue) formulaValues[3].getFormulaValue()).getDouble();
            // When no basis argument is given, US_30_360 is used.
            DayCountBasis basis = DayCountBasis.US_30_360;
            if (formulaValues.length == 5) {
                basis = DayCountBasis.fromValue(((NumberValue) formulaValues[4].getFormulaValue()).getInt());
            }
            // Per its use here, index 0 holds the days from settlement to maturity and index 1 the
            // days in the basis year.
            double[] daysAndBasis = BondDateHelper.daysAndBasis(settlementDate, maturityDate, basis);
            // The day count is truncated to an int before use. Example with redemption 100,
            // discount rate 0.05, 90 days and a 360-day basis: 100 − 0.05 × 100 × 90 / 360 =
            // 98.75.
            return CurrencyValue.fromDouble(redemptionValue - discountRate * redemptionValue * ((int) daysAndBasis[0]) / daysAndBasis[1]);
        }
    }

    /**
     * The order is settlement, maturity, discount rate, redemption and optional basis, matching
     * indices 0 to 4.
     */
    private static final FormulaFunctionArgumentDefinition[][] argumentDefinitions = {new FormulaFunctionArgumentDefinition[]{CommonArguments.settlementDate, CommonArguments.maturityDate, CommonArguments.discountRate, CommonArguments.redemptionValue}, new FormulaFunctionArgumentDefinition[]{CommonArguments.settlementDate, CommonArguments.maturityDate, CommonArguments.discountRate, CommonArguments.redemptionValue, CommonArguments.basis}};
    /**
     * Must follow argumentDefinitions, since static initializers run in textual order.
     */
    private static FormulaFunctionDefinition[] functionDefinitions = {new PriceDiscountFunction(argumentDefinitions[0]), new PriceDiscountFunction(argumentDefinitions[1])};

    @Override
    public FormulaFunctionDefinition getFunctionInstance(int index) {
        // The index must be 0 or 1. Anything else throws ArrayIndexOutOfBoundsException.
        return functionDefinitions[index];
    }

    @Override
    public int getNFunctionInstances() {
        return functionDefinitions.length;
    }
}
