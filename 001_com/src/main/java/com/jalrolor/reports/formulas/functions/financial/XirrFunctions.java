/*
 * Computes XIRR, the rate at which dated cash flows discount to a net present value of zero. Index
 * 0 takes amounts and dates, and index 1 adds a starting guess. validate checks that the arrays
 * pair up, that no date precedes the first, and that the flows include both signs. evaluate
 * returns zero when every date equals the first. Otherwise it hands the arrays to XirrSolver,
 * whose valueAt supplies the discounted sum that the inherited solveRate searches with the guess
 * and tolerance.
 */
package com.jalrolor.reports.formulas.functions.financial;

import com.jalrolor.reports.common.value.ArrayValue;
import com.jalrolor.reports.common.value.DateTimeValue;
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

/** "Extended Internal Rate of Return"
 *  Like IRR but takes cashflow values and cashflow dates.
 **/

class XirrFunctions implements FormulaFunctionFactory
{
    private static XirrFunctions instance = new XirrFunctions();

    private XirrFunctions()
    {
    }

    public static XirrFunctions getInstance()
    {
        return instance;
    }

    /**
     * Row 0 has the two arrays and row 1 appends guess as a third argument; evaluate detects the
     * guess by inputs.length == 3.
     */
    private static final FormulaFunctionArgumentDefinition[][] argumentDefinitions;
    static {
        FormulaFunctionArgumentDefinition[] xirrArguments = new FormulaFunctionArgumentDefinition[2];
        xirrArguments[0] = CommonArguments.currencyValuesArray;
        xirrArguments[1] = CommonArguments.datetimeArray;
        FormulaFunctionArgumentDefinition[] xirrGuessArguments = new FormulaFunctionArgumentDefinition[3];
        xirrGuessArguments[0] = CommonArguments.currencyValuesArray;
        xirrGuessArguments[1] = CommonArguments.datetimeArray;
        xirrGuessArguments[2] = CommonArguments.guess;
        argumentDefinitions = new FormulaFunctionArgumentDefinition[][] { xirrArguments, xirrGuessArguments };
    }

    private static FormulaFunctionDefinition[] functionDefinitions =
    {
        new XirrFunction( argumentDefinitions[0] ),
        new XirrFunction( argumentDefinitions[1] )
    };

    public FormulaFunctionDefinition getFunctionInstance(int id)
    {
        return functionDefinitions[id];
    }

    public int getNFunctionInstances()
    {
        return functionDefinitions.length;
    }

    // private classes

    private static class XirrFunction extends FormulaFunctionBase
    {
        public XirrFunction(FormulaFunctionArgumentDefinition[] args)
        {
            super( "XIRR", "xirr", args );
        }

        public FormulaValueType validate(FormulaValueReference[] inputs, FormulaEnvironment env)
            throws FormulaFunctionCallException
        {

            // All checks are skipped when either array is null.
            if (inputs[0].getFormulaValue()==null || inputs[1].getFormulaValue()==null)
                return FormulaValueType.number;

            ArrayValue amts=(ArrayValue)inputs[0].getFormulaValue();
            FormulaValue[] amounts=amts.getArray();
            ArrayValue dts=(ArrayValue)inputs[1].getFormulaValue();
            FormulaValue[] dates=dts.getArray();
            // Amounts and dates are paired by position, so their lengths must match; the error
            // names argument index 1.
            if (amounts.length != dates.length)
                throw new FormulaFunctionArgumentException(FormulaResources.getResources(), "ArraysMustBeSameSize", 1);

            boolean iPositive = false;
            boolean iNegative = false;
            // One pass records whether any amount is above zero and any below, and checks each
            // date against dates[0]. Zero amounts count as neither sign. Empty arrays never enter
            // the loop and then fail the sign test below.
            for ( int i=0; i<amounts.length; ++i ) {

                double amount = ((NumericValue)amounts[i]).getDouble();

                // Each flag only needs setting once; each element must be a NumericValue or the
                // cast above throws ClassCastException.
                if (!iPositive && amount > 0)
                    iPositive = true;
                else if (!iNegative && amount < 0)
                    iNegative = true;

                // Dates may not precede dates[0] but need not be sorted among themselves, so
                // offsets 0, 5, 2 from the first date pass.
                DateTimeValue date = (DateTimeValue)dates[i];
                DateTimeValue first = (DateTimeValue)dates[0];

                // no date may lie before the first one
                if (date.getDateValue().getCRDate()<first.getDateValue().getCRDate())
                    throw new FormulaFunctionArgumentException(FormulaResources.getResources(), "BadDateArrayValues", 1);
            }

            // check that we found both negative and positive cashflow values
            if (!iPositive || !iNegative)
                throw new FormulaFunctionArgumentException(FormulaResources.getResources(),
                    "InvalidValuesArray", new String[] { "XIRR" }, 0);


            return FormulaValueType.number;

        }

        public FormulaValue evaluate(FormulaValueReference[] inputs, FormulaEnvironment env)
            throws FormulaFunctionCallException
        {
            // When the arrays are non-null, validate has ensured they are non-empty and of equal
            // length, so dates[0] below exists.
            validate(inputs, env);

            ArrayValue amts=(ArrayValue)inputs[0].getFormulaValue();
            FormulaValue[] amounts=amts.getArray();
            ArrayValue dts=(ArrayValue)inputs[1].getFormulaValue();
            FormulaValue[] dates=dts.getArray();

            // get value for "guess" argument -- if not present,
            // use a default for it.
            double guess = 0.1D;
            // The guess is read only for the three-argument definition; otherwise 0.1 is the
            // starting point.
            if (inputs.length == 3)
                guess = ((NumberValue) inputs[2].getFormulaValue()).getDouble();

            // zeroResult stays true only if every date equals dates[0]. Then every exponent in
            // valueAt is 0, each discount factor is 1, and the sum does not depend on the rate.
            boolean zeroResult=true;
            for (int i=0, n=amounts.length; i<n; ++i ) {
                DateTimeValue date=(DateTimeValue)dates[i];
                DateTimeValue first=(DateTimeValue)dates[0];
                if (zeroResult && date.getDateValue().getCRDate()!=first.getDateValue().getCRDate())
                    zeroResult=false;
            }
            if (zeroResult) {
                // all cash flows fall on the same date
                return NumberValue.zero;
            }

            // The tolerance of 1.0E-7 is passed to BrentRootSolver.solveRate together with the starting
            // guess.
            return NumberValue.fromDouble( new XirrSolver( amounts, dates ).solveRate( guess, 1.0E-7) );
        }
    }

    /**
     * Supplies the NPV function whose root BrentRootSolver searches for; it keeps the caller's arrays
     * rather than copies.
     */
    private static class XirrSolver extends BrentRootSolver
    {
        /**
         * These arrays are read on every valueAt call, and index i of each array belongs to the
         * same cash flow.
         */
        private FormulaValue[] cashFlows;
        private FormulaValue[] dates;

        XirrSolver( FormulaValue[] cashFlowValues, FormulaValue[] dateValues )
        {
            cashFlows = cashFlowValues;
            dates = dateValues;
        }

        @Override
        public double valueAt(double irr)
        {
            double netPresentVal = 1.0D;
            double result = 0.0D;
            for ( int i=0, n=cashFlows.length; i<n; ++i )
            {
                // Each flow is divided by (1 + irr) raised to its date offset from dates[0] over
                // 365. Example: -1000 at dates[0] and 1100 at an offset of 365 give -1000 + 1100 /
                // 1.1 = 0 at irr 0.1, so 0.1 is the root.
                netPresentVal = Math.pow(1.0D+irr,(((DateTimeValue)dates[i]).getDateValue().getCRDate()-((DateTimeValue)dates[0]).getDateValue().getCRDate())/365.0D);
                result += ((NumericValue) cashFlows[i]).getDouble() / netPresentVal;
            }

            return result;
        }
    }
}
