package com.dranetor.reports.formulas.functions.financial;

import com.dranetor.reports.common.DateTimeUtil;
import com.dranetor.reports.common.NumberUtil;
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

/**
 * Factory for the AmorDEGRC and AmorLINC depreciation functions, each offered with and without the
 * trailing basis argument, so four overloads in all.
 */
class DepreciationPerPeriodFunctionsFactory implements FormulaFunctionFactory {
    private static final DepreciationPerPeriodFunctionsFactory instance = new DepreciationPerPeriodFunctionsFactory();

    private DepreciationPerPeriodFunctionsFactory() {
    }

    public static DepreciationPerPeriodFunctionsFactory getInstance() {
        return instance;
    }

    /**
     * Row 0 holds the six required arguments and row 1 adds basis, so a call with seven references
     * is the one that carries a basis.
     */
    private static final FormulaFunctionArgumentDefinition[][] argumentList = {
            { //cost, purchaseDate, firstPeriodEndDate, salvage, period, rate
            CommonArguments.cost, CommonArguments.purchaseDate,
                    CommonArguments.firstPeriodEndDate, CommonArguments.salvage,
                    CommonArguments.period, CommonArguments.rate },

            { //same, plus: basis
            CommonArguments.cost, CommonArguments.purchaseDate,
                    CommonArguments.firstPeriodEndDate, CommonArguments.salvage,
                    CommonArguments.period, CommonArguments.rate,
                    CommonArguments.basis }
            };

    /**
     * Identifiers are compared with == in the function, which holds only because every instance is
     * built from these same constants.
     */
    private static final String AmorDEGRC = "amordegrc";
    private static final String AmorLINC = "amorlinc";

    /**
     * The order here fixes the indexes that getFunctionInstance hands out, so new overloads go at
     * the end.
     */
    private static final FormulaFunctionDefinition[] overloads = {
            new DepreciationPerPeriodFunction("AmorDEGRC", AmorDEGRC,
                    argumentList[0]),
            new DepreciationPerPeriodFunction("AmorDEGRC", AmorDEGRC,
                    argumentList[1]),
            new DepreciationPerPeriodFunction("AmorLINC", AmorLINC,
                    argumentList[0]),
            new DepreciationPerPeriodFunction("AmorLINC", AmorLINC,
                    argumentList[1]) };

    /**
     * 
     * @see com.dranetor.reports.formulas.functions.FormulaFunctionFactory#getFunctionInstance(int)
     */
    public FormulaFunctionDefinition getFunctionInstance(int i) {
        // No bounds check; callers must keep i below getNFunctionInstances().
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
    private static class DepreciationPerPeriodFunction extends
            FormulaFunctionBase {
        public DepreciationPerPeriodFunction(String name, String identifier,
                FormulaFunctionArgumentDefinition[] argumentList) {
            super(name, identifier, argumentList);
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
            //
            if (formulaValueReferences[0].getFormulaValue() != null) {
                //PC0 is cost
                NumericValue np0 = (NumericValue) formulaValueReferences[0]
                        .getFormulaValue();
                // The cost check runs only when a value is present, so an argument without a value
                // passes validation.
                double n0 = np0.getDouble();
                if (n0 < 0.0) {
                    throw new FormulaFunctionArgumentException(
                    // Cost cannot be negative
                            "JRC00002328", //$NON-NLS-1$
                            "", //$NON-NLS-1$
                            FormulaResources.getFactory(),
                            "ArgumentOutOfRange", //$NON-NLS-1$
                            0);
                }
            }
            //
            if ((formulaValueReferences[1].getFormulaValue() != null)
                    && (formulaValueReferences[2].getFormulaValue() != null)) {
                //PC1 is purchaseDate, PC2 is firstPeriodEndDate
                DateTimeValue n1 = (DateTimeValue) formulaValueReferences[1]
                        .getFormulaValue();
                DateValue d1 = n1.getDateValue();
                DateTimeValue n2 = (DateTimeValue) formulaValueReferences[2]
                        .getFormulaValue();
                DateValue d2 = n2.getDateValue();
                // Equal dates pass, so a zero-length first period is allowed here.
                if (d1.getCRDate() > d2.getCRDate()) {
                    String[] sv2 = { "periodDate", "purchaseDate" }; //$NON-NLS-1$ //$NON-NLS-2$
                    throw new FormulaFunctionArgumentException(
                    // Period end date must be after the purchase date
                            "JRC00002329", //$NON-NLS-1$
                            "", //$NON-NLS-1$
                            FormulaResources.getFactory(),
                            "BadOrder", //$NON-NLS-1$
                            sv2, 2);
                }
            }
            //
            if ((formulaValueReferences[3].getFormulaValue() != null)
                    && (formulaValueReferences[0].getFormulaValue() != null)) {
                //PC3 is salvage, PC0 is cost
                NumericValue n3 = (NumericValue) formulaValueReferences[3]
                        .getFormulaValue();
                double d3 = n3.getDouble();
                NumericValue np0 = (NumericValue) formulaValueReferences[0]
                        .getFormulaValue();
                double n0 = np0.getDouble();
                String[] sv2 = { "Cost", "Salvage" }; //$NON-NLS-1$ //$NON-NLS-2$
                // Salvage equal to cost passes, which makes cost minus salvage zero and caps every
                // period at zero.
                if (d3 > n0) {
                    throw new FormulaFunctionArgumentException(
                    // Salvage cannot be greater than Cost
                            "JRC00002330", //$NON-NLS-1$
                            "", //$NON-NLS-1$
                            FormulaResources.getFactory(),
                            "BadOrder", //$NON-NLS-1$
                            sv2, 0);
                }
            }
            //
            if (formulaValueReferences[4].getFormulaValue() != null) {
                //PC4 is period
                NumberValue np = (NumberValue) formulaValueReferences[4]
                        .getFormulaValue();
                double nd = np.getDouble();
                // A fractional period is not rejected here; both schedules use it as a double.
                if (nd < 0.0) {
                    throw new FormulaFunctionArgumentException(
                    // Period cannot be negative
                            "JRC00002331", //$NON-NLS-1$
                            "", //$NON-NLS-1$
                            FormulaResources.getFactory(), "ArgumentOutOfRange", //$NON-NLS-1$
                            4);
                }
            }
            //
            if (formulaValueReferences[5].getFormulaValue() != null) {
                //PC5 is Rate
                double rate = ((NumberValue) formulaValueReferences[5]
                        .getFormulaValue()).getDouble();
                // For AmorDEGRC a rate of 0.5 or more means a life of two periods or less, which
                // the accelerated schedule below does not handle.
                if ((rate <= 0.0)
                        || (((getIdentifier() == AmorDEGRC) && (rate >= 0.5)))) {
                    throw new FormulaFunctionArgumentException(
                    // Rate must be positive (or < 0.5 , for AmorDEGRC)
                            "JRC00002332", //$NON-NLS-1$
                            "", //$NON-NLS-1$
                            FormulaResources.getFactory(), "ArgumentOutOfRange", //$NON-NLS-1$
                            5);
                }
            }
            //
            if ((formulaValueReferences.length == 7)
                    && (formulaValueReferences[6].getFormulaValue() != null)) {
                //PC6 is Basis
                NumberValue np6 = (NumberValue) formulaValueReferences[6]
                        .getFormulaValue();
                int nd6 = np6.getInt();
                // Only 0, 1, 3 and 4 are accepted; basis 2 is excluded for these two functions.
                if ((nd6 < 0) || (nd6 > 4) || (nd6 == 2)) {
                    throw new FormulaFunctionArgumentException(
                    // Basis is invalid
                            "JRC00002333", //$NON-NLS-1$
                            "", //$NON-NLS-1$
                            FormulaResources.getFactory(), "ArgumentOutOfRange", //$NON-NLS-1$
                            6);
                }
            }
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

            // Validation is repeated here because evaluate reads every argument without null
            // checks.
            validate(formulaValueReferences, formulaEnvironment);

            //PC0 is cost
            NumericValue np0 = (NumericValue) formulaValueReferences[0]
                    .getFormulaValue();
            double n0 = np0.getDouble();

            //PC1 is purchaseDate, PC2 is firstPeriodEndDate
            DateTimeValue n1 = (DateTimeValue) formulaValueReferences[1]
                    .getFormulaValue();
            DateValue d1 = n1.getDateValue();
            DateTimeValue n2 = (DateTimeValue) formulaValueReferences[2]
                    .getFormulaValue();
            DateValue d2 = n2.getDateValue();

            //PC3 is salvage
            NumericValue n3 = (NumericValue) formulaValueReferences[3]
                    .getFormulaValue();
            double d3 = n3.getDouble();

            //PC4 is period
            NumberValue np = (NumberValue) formulaValueReferences[4]
                    .getFormulaValue();
            double nd = np.getDouble();

            //PC5 is Rate
            double rate = ((NumberValue) formulaValueReferences[5]
                    .getFormulaValue()).getDouble();

            //PC6 is Basis
            DayCountBasis basis = DayCountBasis.US30360;
            // Without a basis argument the 30/360 calendar is used.
            if (formulaValueReferences.length == 7) {
                NumberValue np6 = (NumberValue) formulaValueReferences[6]
                        .getFormulaValue();
                int nd6 = np6.getInt();
                basis = DayCountBasis.forCode(nd6);
            }

            // do a financialSubtractDates from purchaseDate to firstPeriodEndDate
            double[] ds = FinancialHelper.financialSubtractDates(d1, d2, basis);
            // ds[0] is the day count from purchase to the first period end and ds[1] is the year
            // length under the chosen basis.
            int days = (int) ds[0];
            double betweenDates = ds[1];
            // With the actual/actual basis the year length is taken from the purchase year, so 366
            // in a leap year and 365 otherwise.
            if (basis == DayCountBasis.ACTUAL_ACTUAL) {
                betweenDates = DateTimeUtil.NDaysInYear(d1.getYear());
            }

            if (getIdentifier() == AmorLINC) {
                // schedule is just straight line depreciation
                double money_of_depreciation_first_full_year;
                // First period is prorated by days held, e.g. cost 1000, rate 0.1, 180 of 360 days
                // gives 50.
                money_of_depreciation_first_full_year = n0 * rate * days
                        / betweenDates;
                // Period 0 returns the prorated first period, never more than cost minus salvage.
                if (nd == 0.0) {
                    return CurrencyValue.fromDouble(Math.min(
                            money_of_depreciation_first_full_year, n0 - d3));
                } else {
                    // Later periods take a full cost times rate, capped by what remains after the
                    // first period and the earlier full periods, and never below zero. With cost
                    // 1000, salvage 100, rate 0.1 and first period 50, period 9 gives min(100,
                    // 900-50-800)=50.
                    return CurrencyValue.fromDouble(Math.max(Math.min(n0
                            * rate, (n0 - d3
                            - money_of_depreciation_first_full_year - (nd - 1.0)
                            * n0 * rate)), 0.0));
                }
            } else {
                // else of if(AmorLINC), so DEGRC

                // this is the accelerated schedule
                // k value
                double k = 0.0;
                double factor = 1.5;
                double factor0 = 2.0;
                double factor1 = 2.5;
                double factor15 = 0.5;
                double factor2 = 1.0;

                // life Periods
                double life_periods = 1.0 / rate;

                // fp, the starting factor depends on number of life periods
                double fp = rate;
                // Rate 0.25 or more, a life of 4 periods or less, uses 1.5; a life under 6 uses 2;
                // longer lives use 2.5.
                if (life_periods <= 4.0) {
                    fp = factor * rate; //1.5*rate;
                } else if (life_periods < 6.0) {
                    fp = factor0 * rate; //2*rate;
                } else {
                    fp = factor1 * rate; //2.5*rate;
                }

                // The depreciation for the first period
                double money_of_depreciation_first_full_year;
                // First period is prorated by days held and capped by cost minus salvage, then
                // rounded to a whole number.
                money_of_depreciation_first_full_year = Math.min(n0 - d3, n0
                        * days / betweenDates * fp);
                // round to a whole number (scale 2)
                money_of_depreciation_first_full_year = NumberUtil
                        .roundFractional(money_of_depreciation_first_full_year,
                                2);

                // Any period at or beyond the rounded-up life, e.g. period 5 or later for a 0.2
                // rate, returns zero.
                if (nd >= Math.ceil(life_periods)) {
                    // if the requested period is after the last year
                    return CurrencyValue.zero;

                } else if (nd == 0.0) {
                    // the 0th period is the first period's depreciation
                    k = money_of_depreciation_first_full_year;
                    return CurrencyValue.fromDouble(k);

                } else {
                    // else, is some intermediate year, must countdown

                    // PART 1 - The depreciation up to the last year
                    double k1 = Math
                            .pow(1.0 - fp, Math.min(nd - 1.0, Math
                                    .floor(life_periods) - 2.0));
                    // k2 is the total already taken before this period: the first period, then
                    // declining balance at fp per full period. The exponent stops at two periods
                    // before the end of life.
                    double k2 = n0 - (n0 - money_of_depreciation_first_full_year)
                            * k1;

                    // Part 2 The depreciation for this beyond the last full year
                    // if go into the beyond years,
                    double extra = fp;
                    // The last two periods of life replace the declining factor: the next-to-last
                    // takes half the remainder, and the last takes the rest after the earlier
                    // half.
                    if (nd >= (Math.floor(life_periods) - 1.0)) {
                        // we have to compute the k2 for the last depreciation
                        if (nd >= Math.floor(life_periods)) {
                            // if this is the last life period
                            k2 = k2 + (n0 - k2) * factor15; //0.5;

                            extra = factor2; // 1.0;
                        } else {
                            // if nd == Floor(life_periods)-1.0
                            extra = factor15; //0.5;
                        }
                    } else {
                        // it isn't in the 'last year', so keeps the starting factor
                        extra = fp;
                    }

                    // Rounded to a whole number to match the rounded first-period amount.
                    k = (n0 - k2) * extra;
                    k = NumberUtil.roundFractional(k, 2);

                    // bounded by what remains of cost - salvage
                    double k3 = n0 - d3 - k2;
                    k3 = NumberUtil.roundFractional(k3, 2);
                    return CurrencyValue.fromDouble(Math.max(0.0, Math
                            .min(k, k3)));
                }
            }

        }
    }

}
