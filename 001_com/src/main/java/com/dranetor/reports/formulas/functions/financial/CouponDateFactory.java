/*
 * Supplies two date-valued formula functions, CoupNCD and CoupPCD. They share one argument list
 * (settlement date, maturity date, frequency) and one implementation class. The factory exposes
 * them through getNFunctionInstances and getFunctionInstance, which index a fixed static array.
 * Each evaluation first runs validate, which checks the date order and the frequency when those
 * values are known. It then computes a coupon date through CouponSchedule and picks the returned
 * date by comparing the function's identifier.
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

class CouponDateFactory implements FormulaFunctionFactory {
    /**
     * This field is initialized before the static definition arrays below it, so the private
     * constructor must not read those arrays.
     */
    private static final CouponDateFactory instance = new CouponDateFactory();

    private CouponDateFactory() {
    }

    public static CouponDateFactory getInstance() {
        return instance;
    }

    /**
     * Both functions are built from argumentDefinitions[0], so they accept exactly the same three
     * arguments.
     */
    private static final FormulaFunctionArgumentDefinition[][] argumentDefinitions = {new FormulaFunctionArgumentDefinition[]{CommonArguments.settlementDate, CommonArguments.maturityDate, CommonArguments.frequency}};
    private static final String coupncdName = "coupncd";
    private static final String couppcdName = "couppcd";
    private static final FormulaFunctionDefinition[] functionDefinitions = {new CouponDateFunction("CoupNCD", coupncdName, argumentDefinitions[0]), new CouponDateFunction("CoupPCD", couppcdName, argumentDefinitions[0])};

    @Override
    public FormulaFunctionDefinition getFunctionInstance(int i) {
        // Only 0 and 1 are valid indexes here; any other value throws
        // ArrayIndexOutOfBoundsException, so callers should loop up to getNFunctionInstances.
        return functionDefinitions[i];
    }

    @Override
    public int getNFunctionInstances() {
        return functionDefinitions.length;
    }

    private static class CouponDateFunction extends FormulaFunctionBase {
        public CouponDateFunction(String name, String identifier, FormulaFunctionArgumentDefinition[] argumentDefinitions) {
            super(name, identifier, argumentDefinitions);
        }

        @Override
        public FormulaValueType validate(FormulaValueReference[] arguments, FormulaEnvironment formulaEnvironment) throws FormulaFunctionCallException {
            // Each check runs only when its values are present, so a call with null arguments
            // passes here and is checked again when evaluate calls validate.
            if (arguments[0].getFormulaValue() != null && arguments[1].getFormulaValue() != null) {
                DateValue settlementDate = ((DateTimeValue) arguments[0].getFormulaValue()).getDateValue();
                DateValue maturityDate = ((DateTimeValue) arguments[1].getFormulaValue()).getDateValue();
                // Equal dates are rejected too, so settlement must be strictly before maturity.
                if (settlementDate.getCRDate() >= maturityDate.getCRDate()) {
                    String[] effectInputs = {"maturityDate", "settlementDate"};
                    throw new FormulaFunctionArgumentException("JRC00002311", "", FormulaResources.getResources(), "BadOrder", effectInputs, 1);
                }
            }
            if (arguments[2].getFormulaValue() != null) {
                int freq = ((NumberValue) arguments[2].getFormulaValue()).getInt();
                // Only 1, 2 and 4 pass; the argument is read with getInt, so the test sees its
                // integer form.
                if (freq != 1 && freq != 2 && freq != 4) {
                    throw new FormulaFunctionArgumentException("JRC00002312", "", FormulaResources.getResources(), "ArgumentOutOfRange", 2);
                }
            }
            return FormulaValueType.date;
        }

        @Override
        public FormulaValue evaluate(FormulaValueReference[] arguments, FormulaEnvironment formulaEnvironment) throws FormulaFunctionCallException {
            // Rerunning validate applies any check that was skipped earlier because a value was
            // null; the casts below then assume all three values are non-null.
            validate(arguments, formulaEnvironment);
            DateValue settlementDate = ((DateTimeValue) arguments[0].getFormulaValue()).getDateValue();
            DateValue maturityDate = ((DateTimeValue) arguments[1].getFormulaValue()).getDateValue();
            int freq = ((NumberValue) arguments[2].getFormulaValue()).getInt();
            int freqMonths = CouponSchedule.monthsPerPeriod(freq);
            // A null result from CouponSchedule is passed on as a null formula value by both
            // functions.
            DateValue coupncd = CouponSchedule.couponDateBefore(settlementDate, maturityDate, freqMonths, false);
            if (coupncd == null) {
                return null;
            }
            // The identifier is compared by reference against the same string constants that were
            // passed to the constructors.
            if (getIdentifier() == CouponDateFactory.coupncdName) {
                return coupncd;
            }
            if (getIdentifier() == CouponDateFactory.couppcdName) {
                // Moves the computed date back by one period, e.g. six months when monthsPerPeriod
                // yields 6, then aligns its day with adjustToDayOf against the maturity date.
                return CouponSchedule.adjustToDayOf(maturityDate, DateTimeHelper.addInterval("m", -freqMonths, coupncd));
            }
            // This is reached only if a definition carries an identifier other than the two
            // constants; it asserts and returns null.
            CrystalAssert.ASSERT(false);
            return null;
        }
    }
}
