/*
 * Provides the coupncd and couppcd formula functions, which return the next and the previous
 * coupon date around a settlement date, given a maturity date and a coupon frequency. Both
 * overloads share one class and one three-argument list, and the identifier passed to the
 * constructor selects the result in evaluate. Evaluation validates the arguments, converts the
 * frequency to months per period and asks FinancialHelper for the next periodic date. It derives
 * the previous date by stepping back one period from that date.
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

class CouponDatesFunctionsFactory
implements FormulaFunctionFactory {
    private static final CouponDatesFunctionsFactory instance = new CouponDatesFunctionsFactory();
    private CouponDatesFunctionsFactory() {
    }

    public static CouponDatesFunctionsFactory getInstance() {
        return instance;
    }

    /**
     * A single list of settlement, maturity and frequency; neither function takes a basis.
     */
    private static final FormulaFunctionArgumentDefinition[][] argumentList = new FormulaFunctionArgumentDefinition[][]{{CommonArguments.settlementDate, CommonArguments.maturityDate, CommonArguments.frequency}};
    /**
     * evaluate compares identifiers by reference, so overloads must be built from these very
     * constants for either branch to match.
     */
    private static final String CoupNCD = "coupncd";
    private static final String CoupPCD = "couppcd";
    private static final FormulaFunctionDefinition[] overloads = new FormulaFunctionDefinition[]{new CouponDatesFunction("CoupNCD", CoupNCD, argumentList[0]), new CouponDatesFunction("CoupPCD", CoupPCD, argumentList[0])};

    public FormulaFunctionDefinition getFunctionInstance(int index) {
        return overloads[index];
    }

    public int getNFunctionInstances() {
        return overloads.length;
    }

    private static class CouponDatesFunction
    extends FormulaFunctionBase {
        public CouponDatesFunction(String name, String identifier, FormulaFunctionArgumentDefinition[] formulaFunctionArgumentDefinitionArray) {
            super(name, identifier, formulaFunctionArgumentDefinitionArray);
        }

        /**
         * Each check is skipped when its argument's value is null, and a successful check reports
         * a date result type.
         */
        public FormulaValueType validate(FormulaValueReference[] formulaValueReferenceArray, FormulaEnvironment formulaEnvironment) throws FormulaFunctionCallException {
            if (formulaValueReferenceArray[0].getFormulaValue() != null && formulaValueReferenceArray[1].getFormulaValue() != null) {
                DateValue settlementDate = ((DateTimeValue)formulaValueReferenceArray[0].getFormulaValue()).getDateValue();
                DateValue maturityDate = ((DateTimeValue)formulaValueReferenceArray[1].getFormulaValue()).getDateValue();
                // A settlement date on or after maturity is rejected, so equal dates fail too.
                if (settlementDate.getCRDate() >= maturityDate.getCRDate()) {
                    String[] stringArray = new String[]{"maturityDate", "settlementDate"};
                    throw new FormulaFunctionArgumentException("JRC00002311", "", FormulaResources.getFactory(), "BadOrder", stringArray, 1);
                }
            }
            if (formulaValueReferenceArray[2].getFormulaValue() != null) {
                int frequency = ((NumberValue)formulaValueReferenceArray[2].getFormulaValue()).getInt();
                // Only frequencies 1, 2 and 4 pass; 3, 0 or 12 raise ArgumentOutOfRange for the
                // third argument.
                if (!(frequency == 1 || frequency == 2 || frequency == 4)) {
                    throw new FormulaFunctionArgumentException("JRC00002312", "", FormulaResources.getFactory(), "ArgumentOutOfRange", 2);
                }
            }
            return FormulaValueType.date;
        }

        public FormulaValue evaluate(FormulaValueReference[] formulaValueReferenceArray, FormulaEnvironment formulaEnvironment) throws FormulaFunctionCallException {
            this.validate(formulaValueReferenceArray, formulaEnvironment);
            DateValue settlementDate = ((DateTimeValue)formulaValueReferenceArray[0].getFormulaValue()).getDateValue();
            DateValue maturityDate = ((DateTimeValue)formulaValueReferenceArray[1].getFormulaValue()).getDateValue();
            int monthsPerPeriod = FinancialHelper.getMonthsPerPeriod(((NumberValue)formulaValueReferenceArray[2].getFormulaValue()).getInt());
            // A null result from the helper is passed on as a null formula value, not turned into
            // an error.
            DateValue nextPeriodicDate = FinancialHelper.getNextPeriodicDate(settlementDate, maturityDate, monthsPerPeriod, false);
            if (nextPeriodicDate == null) {
                return null;
            }
            // The == test holds because getIdentifier returns the same constant instance that the
            // constructor received.
            if (this.getIdentifier() == CoupNCD) {
                return nextPeriodicDate;
            }
            if (this.getIdentifier() == CoupPCD) {
                // The previous date is the next date moved back by monthsPerPeriod months and then
                // passed to alignPeriodicDate with maturity as the reference. For example, with 6
                // months per period and a next coupon in month 9, the step back lands in month 3
                // before alignment.
                return FinancialHelper.alignPeriodicDate(maturityDate, DateTimeHelper.addInterval("m", -monthsPerPeriod, nextPeriodicDate));
            }
            // Reached only by an identifier other than the two constants, which the overloads
            // array never creates.
            CrystalAssert.ASSERT(false);
            return null;
        }
    }
}
