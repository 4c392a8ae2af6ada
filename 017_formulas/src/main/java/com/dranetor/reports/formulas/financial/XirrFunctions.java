/*
 * Supplies XIRR, the annual rate at which dated cash flows have a present value of zero. It has a
 * two-argument form and a three-argument form that adds a starting guess. validate checks that the
 * arrays match in length, that the values include a positive and a negative amount, and that no
 * date precedes the first. evaluate reruns validate and returns zero when every date equals the
 * first. Otherwise it hands an XirrResidual over both arrays to RootFinder.solve, which widens a
 * bracket around the guess and then narrows it to TOLERANCE.
 */
package com.dranetor.reports.formulas.financial;

import com.dranetor.reports.common.value.ArrayValue;
import com.dranetor.reports.common.value.DateTimeValue;
import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.common.value.NumericValue;
import com.dranetor.reports.formulas.BaseFormulaFunction;
import com.dranetor.reports.formulas.ErrorMessages;
import com.dranetor.reports.formulas.FormulaEnvironment;
import com.dranetor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.dranetor.reports.formulas.FormulaFunctionArgumentException;
import com.dranetor.reports.formulas.FormulaFunctionCallException;
import com.dranetor.reports.formulas.FormulaFunctionDefinition;
import com.dranetor.reports.formulas.FormulaValueReference;
import com.dranetor.reports.formulas.builtins.FormulaFunctionArguments;
import com.dranetor.reports.formulas.functions.FormulaFunctionProvider;

class XirrFunctions implements FormulaFunctionProvider
{

    // singleton idiom...
    private static XirrFunctions INSTANCE = new XirrFunctions();

    /**
     * Row 1 adds GUESS at index 2; evaluate detects it by arguments.length == 3.
     */
    private static final FormulaFunctionArgumentDefinition[][] ARGUMENT_DEFS =
    {
    	{ FormulaFunctionArguments.VALUES_ARRAY, FormulaFunctionArguments.DATES_ARRAY },
    	{ FormulaFunctionArguments.VALUES_ARRAY, FormulaFunctionArguments.DATES_ARRAY, FormulaFunctionArguments.GUESS}
    };

    // in the order described above in ARGUMENT_DEFS array...
    private static FormulaFunctionDefinition[] FUNCTIONS =
    {
        new XirrFunction( ARGUMENT_DEFS[0] ),
        new XirrFunction( ARGUMENT_DEFS[1] )
    };

    private XirrFunctions() { }

    public static XirrFunctions getInstance()
    {
        return INSTANCE;
    }

    /* (non-Javadoc)
     * @see com.dranetor.reports.formulas.functions.FormulaFunctionProvider#getFunction(int)
     */
    public FormulaFunctionDefinition getFunction(int functionIndex)
    {
        return FUNCTIONS[functionIndex];
    }

    /* (non-Javadoc)
     * @see com.dranetor.reports.formulas.functions.FormulaFunctionProvider#getFunctionCount()
     */
    public int getFunctionCount()
    {
        return FUNCTIONS.length;
    }


    private static class XirrFunction extends BaseFormulaFunction
    {

        public XirrFunction(FormulaFunctionArgumentDefinition[] arguments)
        {
            super("XIRR", "xirr", arguments);
        }

        public FormulaValueType validate(FormulaValueReference[] arguments, FormulaEnvironment environment)
            throws FormulaFunctionCallException
        {
            // Checks run only when both arrays are present. Value elements are read as
            // NumericValue and date elements as DateTimeValue.
            if (arguments[0].getFormulaValue() != null && arguments[1].getFormulaValue() != null)
            {
                // can cast here because the static argument type says so...
                FormulaValue[] values = ((ArrayValue)arguments[0].getFormulaValue()).getArray();
                FormulaValue[] dates = ((ArrayValue)arguments[1].getFormulaValue()).getArray();

                if (values.length != dates.length)
                {
                    throw new FormulaFunctionArgumentException(ErrorMessages.getResources(),
                        "ArraysMustBeSameSize", 1);
                }

                // Each flag is set once. An empty array leaves both false and fails with
                // InvalidValuesArray, as does a series such as 100, 200 with no negative amount.
                boolean gotNeg = false;
                boolean gotPos = false;
                for (int i=0; i < values.length; i++)
                {
                    double v = ((NumericValue)values[i]).getDouble();
                    if (!gotPos && v > 0.0)
                        gotPos = true;
                    else if (!gotNeg && v < 0.0)
                        gotNeg = true;
                    // Dates are compared only with dates[0], so later dates need not be in order
                    // among themselves, but none may fall before the first.
                    if (((DateTimeValue)dates[i]).getDateValue().getCRDate() <
                            ((DateTimeValue)dates[0]).getDateValue().getCRDate())
                        throw new FormulaFunctionArgumentException(ErrorMessages.getResources(),
                            "BadDateArrayValues", 1);
                }
                if (!gotPos || !gotNeg)
                {
                    String[] s = new String[1];
                    s[0] = "XIRR";
                    throw new FormulaFunctionArgumentException(ErrorMessages.getResources(),
                        "InvalidValuesArray", s, 0);
                }
            }
            return FormulaValueType.number;
        }

        public FormulaValue evaluate(FormulaValueReference[] arguments, FormulaEnvironment environment)
            throws FormulaFunctionCallException
        {
            validate(arguments, environment);
            // can cast here because the static argument type says so...
            FormulaValue[] values = ((ArrayValue)arguments[0].getFormulaValue()).getArray();
            FormulaValue[] dates = ((ArrayValue)arguments[1].getFormulaValue()).getArray();

            // 0.1 is the starting guess for the two-argument form.
            double guess = 0.1;
            if (arguments.length == 3)
                guess = ((NumberValue)arguments[2].getFormulaValue()).getDouble();

            int sz = values.length;

            // When all dates equal the first, every exponent in the residual is zero. Its value is
            // then the plain sum of the flows whatever the rate, so no sign change can be
            // bracketed, and zero is returned without calling the solver.
            boolean allsame = true;
            for (int iter=0; iter < sz; iter++)
            {
            	if (allsame && ((DateTimeValue)dates[iter]).getDateValue().getCRDate() !=
                    ((DateTimeValue)dates[0]).getDateValue().getCRDate())
            		allsame = false;
            }

            if (allsame)
            	return NumberValue.zero;

            // solve starts from guess ± 0.005 and grows the interval by 20% per step, for up to 50
            // steps, until the residuals change sign. It then refines within the bracket, and
            // failure throws FailedToConverge.
            RootFinder finder = new XirrResidual(values, dates);
            return NumberValue.fromDouble(finder.solve(guess, RootFinder.TOLERANCE));
        }

    }

    /**
     * Defines a residual for finding the XIRR of a series of cash flows.  This residual's root is the rate that
     * will make the present value of the underlying cash flows exactly zero.
     */
    private static class XirrResidual extends RootFinder
    {

        /**
         * The constructor stores the caller's arrays by reference without copying; both are read
         * on every residual call.
         */
        private FormulaValue[] values;
        private FormulaValue[] dates;

        XirrResidual(FormulaValue[] values, FormulaValue[] dates)
        {
            this.values = values;
            this.dates = dates;
        }

        /**
         * Computes the residual between the present values of the cash flows at a proposed discount rate and
         * zero.
         *
         * @param rate the proposed discount rate
         *
         * @return the residual between the present value of the cash flows and zero
         */
        public double residual(double rate)
        {
            double pv = 0.0;
            double time0 = 1.0;
            for (int i=0; i < values.length; i++)
            {
                // Each flow is discounted by (1 + rate) raised to its getCRDate distance from the
                // first date over 365. Flows of -1000 and 1100 exactly 365 apart give -1000 + 1100
                // / 1.1 = 0 at rate 0.1, so 0.1 is the root.
                double periods =  (((DateTimeValue)dates[i]).getDateValue().getCRDate() -
                    ((DateTimeValue)dates[0]).getDateValue().getCRDate())/365.0;

                time0 = Math.pow(1.0 + rate, periods);
                pv = pv + ((NumericValue)values[i]).getDouble() / time0;
            }
            // For the -1000, 1100 example the sum is +100 at rate 0 and falls as the rate rises,
            // crossing zero at 0.1.
            return pv;
        }

    }

}
