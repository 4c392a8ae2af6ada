/*
 * Evaluates four bond coupon-period functions (coupdaybs, coupdays, coupdaysnc and coupnum)
 * through one CouponFunction class, whose result depends on the identifier each instance was built
 * with. The factory exposes a fixed table of seven definitions, one for each argument form a
 * function accepts. For each call, evaluate first re-runs validate and then reads the dates and
 * frequency. It asks BondDateHelper for the coupon date l_pcd, derives l_ncd from it, and then
 * branches on the identifier to compute a single day count or coupon count.
 */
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
 * A factory class for Coupon functions - coupdaybs, coupdays, coupdaysnc and coupnum
 */
class CouponFunctionFactory implements FormulaFunctionFactory {

    /**
     * Created eagerly; the private constructor below keeps it the only instance.
     */
    private static CouponFunctionFactory instance = new CouponFunctionFactory();

    private CouponFunctionFactory() {
    } // prevent construction

    public static CouponFunctionFactory getInstance() {
        return instance;
    }

    /**
     * Row 0 is the three-argument form (settlement, maturity, frequency) and row 1 adds the basis,
     * so argument indexes 0 to 3 in validate and evaluate follow this order.
     */
    private static final FormulaFunctionArgumentDefinition[][] argumentDefinitions = { {
            CommonArguments.settlementDate, CommonArguments.maturityDate, CommonArguments.frequency
    }, {
            CommonArguments.settlementDate, CommonArguments.maturityDate, CommonArguments.frequency,
            CommonArguments.basis
    } };

    private static final String coupDayBsName = "coupdaybs";

    private static final String coupDaysName = "coupdays";

    private static final String coupDaysNcName = "coupdaysnc";

    private static final String coupNumName = "coupnum";

    /**
     * Each identifier appears once per argument form it accepts; coupnum has only the
     * three-argument form, so its a_basis always stays at the default.
     */
    private static FormulaFunctionDefinition[] functionDefinitions = new FormulaFunctionDefinition[] {

            new CouponFunction("CoupDayBS", coupDayBsName, argumentDefinitions[0]),
            new CouponFunction("CoupDayBS", coupDayBsName, argumentDefinitions[1]),
            new CouponFunction("CoupDays", coupDaysName, argumentDefinitions[0]),
            new CouponFunction("CoupDays", coupDaysName, argumentDefinitions[1]),
            new CouponFunction("CoupDaysNC", coupDaysNcName, argumentDefinitions[0]),
            new CouponFunction("CoupDaysNC", coupDaysNcName, argumentDefinitions[1]),
            new CouponFunction("CoupNum", coupNumName, argumentDefinitions[0]) };

    // FormulaFunctionFactory interface functions
    public FormulaFunctionDefinition getFunctionInstance(int i) {
        // should never fail: we've implemented getNFunctionInstances()
        return functionDefinitions[i];
    }

    /**
     * Callers index getFunctionInstance from 0 to this count minus one; a larger index fails with
     * an array bounds exception.
     */
    public int getNFunctionInstances() {
        return functionDefinitions.length;
    }

    /**
     * Coupon financial function This function serves as four different function definitions -
     * ie. coupdaybs, coupdays, coupdaysnc and coupnum. Therefore, special handling of
     * identifiers is required.
     */
    private static class CouponFunction extends FormulaFunctionBase {

        public CouponFunction(String name, String identifier,
                FormulaFunctionArgumentDefinition[] argumentDefinitions) {
            super(name, identifier, argumentDefinitions);
        }

        /**
         * Arguments whose value is still null are skipped, so only known arguments are checked;
         * the last number given to each exception is the zero-based position of the rejected
         * argument.
         */
        public FormulaValueType validate(FormulaValueReference[] actualArguments,
                FormulaEnvironment environment) throws FormulaFunctionCallException {
            if (actualArguments[0].getFormulaValue() != null
                    && actualArguments[1].getFormulaValue() != null) {
                DateValue l_sdate;
                DateValue l_mdate;

                l_sdate = ((DateTimeValue) actualArguments[0].getFormulaValue()).getDateValue();
                l_mdate = ((DateTimeValue) actualArguments[1].getFormulaValue()).getDateValue();
                // Settlement must fall strictly before maturity; equal dates are rejected too, and
                // the error is reported against argument 1, the maturity date.
                if ((l_sdate.getCRDate()) >= (l_mdate.getCRDate())) {
                    String[] l_mdateSdate = { "maturityDate", "settlementDate" };
                    throw new FormulaFunctionArgumentException(FormulaResources.getInstance(),
                            "BadOrder", l_mdateSdate, 1);
                }
            }

            if (actualArguments[2].getFormulaValue() != null) {
                int a_freq = ((NumberValue) actualArguments[2].getFormulaValue()).getInt();
                // Only frequencies 1, 2 and 4 pass, and the coupdaysnc branch depends on this
                // because 360 divides evenly by each of them.
                if (a_freq != 1 && a_freq != 2 && a_freq != 4) {
                    throw new FormulaFunctionArgumentException(FormulaResources.getInstance(),
                            "ArgumentOutOfRange", 2);
                }
            }

            // The basis is checked only in the four-argument form; codes 0 to 4 are accepted and
            // later mapped by DayCountBasis.fromValue.
            if (actualArguments.length == 4) {
                if (actualArguments[3].getFormulaValue() != null) {
                    int a_basis = ((NumberValue) actualArguments[3].getFormulaValue()).getInt();
                    if (a_basis < 0 || a_basis > 4) {
                        throw new FormulaFunctionArgumentException(FormulaResources.getInstance(),
                                "ArgumentOutOfRange", 3);
                    }
                }
            }

            return FormulaValueType.number;
        }

        public FormulaValue evaluate(FormulaValueReference[] actualArguments,
                FormulaEnvironment environment) throws FormulaFunctionCallException {

            // Once validate has run, evaluate assumes every argument carries a value and casts
            // each one directly.
            validate(actualArguments, environment);

            DateValue a_sdate = ((DateTimeValue) actualArguments[0].getFormulaValue()).getDateValue();
            DateValue a_mdate = ((DateTimeValue) actualArguments[1].getFormulaValue()).getDateValue();
            int a_freq = ((NumberValue) actualArguments[2].getFormulaValue()).getInt();
            DayCountBasis a_basis = DayCountBasis.US_30_360;
            if (actualArguments.length == 4) {
                int option = ((NumberValue) actualArguments[3].getFormulaValue()).getInt();
                a_basis = DayCountBasis.fromValue(option);
            }

            double l_coupNum, l_coupDaybs, l_coupDays, l_coupDaysnc;

            int l_months = BondDateHelper.monthsPerPeriod(a_freq);

            // When no coupon date is found, the function yields null rather than a number.
            DateValue l_pcd = BondDateHelper.findCouponDate(a_sdate, a_mdate, l_months, false);
            if (l_pcd == null)
                return null;

            // l_ncd lies l_months months before l_pcd (six months earlier when l_months is 6) and
            // is passed through clampToDate together with the maturity date.
            DateValue l_ncd = BondDateHelper.clampToDate(a_mdate, DateTimeHelper.addToDate("m",
                    -l_months, l_pcd));

            // Identifiers are compared by reference, which works because each instance holds the
            // very String constant it was constructed with.
            if (this.getIdentifier() == coupDaysName) {
                // Need to distinguish the logic of the 'coupdays'
                // calculation
                // dependent on the original function name used.
                double[] dates = BondDateHelper.daysAndBasis(l_ncd, l_pcd, a_basis);
                // Actual/actual takes the first value from daysAndBasis directly; other bases
                // divide the second value by the frequency, so a second value of 360 with
                // frequency 2 gives 180.
                if (a_basis == DayCountBasis.ACTUAL_ACTUAL)
                    l_coupDays = dates[0];
                else
                    l_coupDays = dates[1] / a_freq;

                return NumberValue.fromDouble(l_coupDays);
            }

            else if (this.getIdentifier() == coupDaysNcName) {
                // Under US 30/360 the result is a fixed period length minus the elapsed days:
                // frequency 4 gives 360 / 4 = 90, and 30 days from l_ncd to settlement leave 60.
                if (a_basis == DayCountBasis.US_30_360) {
                    double[] dates = BondDateHelper.daysAndBasis(l_ncd, a_sdate, a_basis);
                    l_coupDaysnc = 360 / a_freq - dates[0];
                }
                else {
                    double[] dates = BondDateHelper.daysAndBasis(a_sdate, l_pcd, a_basis);
                    l_coupDaysnc = dates[0];
                }
                return NumberValue.fromDouble(l_coupDaysnc);
            }

            else if (this.getIdentifier() == coupDayBsName) {
                // Days from l_ncd to the settlement date under the chosen basis.
                double[] dates = BondDateHelper.daysAndBasis(l_ncd, a_sdate, a_basis);
                l_coupDaybs = dates[0];
                return NumberValue.fromDouble(l_coupDaybs);
            }
            else if (this.getIdentifier() == coupNumName) {
                int year1 = l_pcd.getYear();
                int month1 = l_pcd.getMonth();
                int day1 = l_pcd.getDay();
                int year2 = a_mdate.getYear();
                int month2 = a_mdate.getMonth();
                int day2 = a_mdate.getDay();

                // Whole months from l_pcd to maturity are divided by l_months using integer
                // division, and then one is added. With l_pcd in January 2020, maturity in January
                // 2021 and l_months of 6, the result is 1 + 12 / 6 = 3. Eleven months would give 1
                // + 1 = 2.
                l_coupNum = 1 + ((year2 - year1) * 12 + (month2 - month1)) / l_months;
                return NumberValue.fromDouble(l_coupNum);
            }
            else
            {
                // Reached only for an identifier outside the four constants, which the definitions
                // table never creates; the assertion flags it and 0 is returned.
                CrystalAssert.assertTrue(false);
                return NumberValue.fromDouble(0.0);
            }

        }
    }
}
