package com.jalrolor.reports.formulas.functions.financial;

import com.jalrolor.reports.common.asserts.CrystalAssert;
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
import com.jalrolor.reports.formulas.functions.dateandtime.DateTimeHelper;

/**
 * Factory for CoupNCD and CoupPCD, which share one argument list and differ only by identifier.
 */
class CoupFunctionFactory implements FormulaFunctionFactory {

    private static CoupFunctionFactory instance = new CoupFunctionFactory();

    private CoupFunctionFactory() {
    }

    public static CoupFunctionFactory getInstance() {
        return instance;
    }

    private static final FormulaFunctionArgumentDefinition[][] argumentLists = {new FormulaFunctionArgumentDefinition[]{CommonArguments.settlementDate, CommonArguments.maturityDate, CommonArguments.frequency}};

    private static final String NEXT_COUPON_DATE_ID = "coupncd";

    private static final String PREVIOUS_COUPON_DATE_ID = "couppcd";

    private static FormulaFunctionDefinition[] definitions = {new CoupFunction("CoupNCD", NEXT_COUPON_DATE_ID, argumentLists[0]), new CoupFunction("CoupPCD", PREVIOUS_COUPON_DATE_ID, argumentLists[0])};

    @Override
    public FormulaFunctionDefinition getFunctionInstance(int index) {
        return definitions[index];
    }

    @Override
    public int getNFunctionInstances() {
        return definitions.length;
    }

    private static class CoupFunction extends FormulaFunctionBase {
        public CoupFunction(String name, String identifier, FormulaFunctionArgumentDefinition[] arguments) {
            super(name, identifier, arguments);
        }

        @Override
        public FormulaValueType validate(FormulaValueReference[] arguments, FormulaEnvironment formEnv) throws FormulaFunctionCallException {
            if (arguments[0].getFormulaValue() != null && arguments[1].getFormulaValue() != null) {
                DateValue sd = ((DateTimeValue) arguments[0].getFormulaValue()).getDateValue();
                DateValue md = ((DateTimeValue) arguments[1].getFormulaValue()).getDateValue();
                // Settlement must be strictly before maturity; equal dates are rejected.
                if (sd.getCRDate() >= md.getCRDate()) {
                    throw new FormulaFunctionArgumentException(FormulaResources.getResourcesFactory(), "BadOrder", new String[]{"maturityDate", "settlementDate"}, 1);
                }
            }
            if (arguments[2].getFormulaValue() != null) {
                int freq = ((NumberValue) arguments[2].getFormulaValue()).getInt();
                // Only annual, semiannual or quarterly frequencies of 1, 2 or 4 are accepted.
                if (freq != 1 && freq != 2 && freq != 4) {
                    throw new FormulaFunctionArgumentException(FormulaResources.getResourcesFactory(), "ArgumentOutOfRange", 2);
                }
            }
            return FormulaValueType.date;
        }

        @Override
        public FormulaValue evaluate(FormulaValueReference[] arguments, FormulaEnvironment formEnv) throws FormulaFunctionCallException {
            validate(arguments, formEnv);
            DateValue sd = ((DateTimeValue) arguments[0].getFormulaValue()).getDateValue();
            DateValue md = ((DateTimeValue) arguments[1].getFormulaValue()).getDateValue();
            int monthsPerPeriod = BondDateHelper.monthsPerPeriod(((NumberValue) arguments[2].getFormulaValue()).getInt());
            // A null coupon date gives a null result for both functions.
            DateValue ncd = BondDateHelper.findCouponDate(sd, md, monthsPerPeriod, false);
            if (ncd == null) {
                return null;
            }
            // Identifiers are compared by reference; this works because each definition is built
            // from the same string constants used here.
            if (getIdentifier() == CoupFunctionFactory.NEXT_COUPON_DATE_ID) {
                return ncd;
            }
            if (getIdentifier() == CoupFunctionFactory.PREVIOUS_COUPON_DATE_ID) {
                // previous coupon date is one period before the next one
                return BondDateHelper.clampToDate(md, DateTimeHelper.addToDate("m", -monthsPerPeriod, ncd));
            }
            // Reached only if a new identifier is added without a branch above.
            CrystalAssert.assertTrue(false);
            return null;
        }
    }
}
