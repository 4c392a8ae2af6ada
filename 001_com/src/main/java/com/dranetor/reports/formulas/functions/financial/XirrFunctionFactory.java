/*
 * Provides the XIRR formula function, which finds the rate at which cash flows on given dates have
 * a net present value of zero. validate requires value and date arrays of equal length, no date
 * before the first, and at least one positive and one negative value. evaluate reruns validate and
 * returns 0 when every date equals the first. Otherwise it hands the arrays to XirrCashFlow, whose
 * npv discounts each flow by its years since the first date. The inherited CashFlowFunction.solve
 * then brackets and narrows the root, starting from the guess.
 */
package com.dranetor.reports.formulas.functions.financial;

import com.dranetor.reports.common.value.ArrayValue;
import com.dranetor.reports.common.value.DateTimeValue;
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

//implements the XIrr financial function.
class XirrFunctionFactory implements FormulaFunctionFactory 
{
    /**
     * Private, so the static instance below is the only factory object.
     */
    private XirrFunctionFactory() {}

    static private final XirrFunctionFactory instance = new XirrFunctionFactory();

    public static XirrFunctionFactory getInstance() { return instance; }

    static private class XirrFunction extends FormulaFunctionBase
    {
        public XirrFunction(FormulaFunctionArgumentDefinition[] p_argumentInfo)
        {
            super("XIRR", "xirr", p_argumentInfo);
        }

        public FormulaValueType validate(FormulaValueReference[] args, FormulaEnvironment fenv) throws FormulaFunctionCallException
        {
            FormulaValue[] values;
            FormulaValue[] dates;

            // All array checks run only when both arrays are present.
            if (args[0].getFormulaValue() != null && args[1].getFormulaValue() != null)
            {
                values = ((ArrayValue)args[0].getFormulaValue()).getArray();
                dates = ((ArrayValue)args[1].getFormulaValue()).getArray();
                // check if values and dates are of same size
                if (values.length != dates.length)
                    throw new FormulaFunctionArgumentException("JRC00002376", "", FormulaResources.getResources(),
                                        "ArraysMustBeSameSize", 1);

                // The if/else-if sets each flag at most once. Zero values count as neither sign.
                boolean bPosFound = false, bNegFound = false;
                // no date may precede the first date
                for (int i = 0; i < values.length; ++i)
                {
                    double val = ((NumericValue)values[i]).getDouble();

                    if (!bPosFound && (val > 0)) bPosFound = true;
                    else if (!bNegFound && (val < 0)) bNegFound = true;

                    // Every date is compared only with dates[0], so the first date must be the
                    // earliest; the later dates need not be sorted.
                    if (((DateTimeValue)dates[i]).getDateValue().getCRDate() < ((DateTimeValue)dates[0]).getDateValue().getCRDate())
                        throw new FormulaFunctionArgumentException("JRC00002377", "", FormulaResources.getResources(),
                                                    "BadDateArrayValues", 1);
                }

                // Empty arrays also fail here, since neither flag gets set.
                if (!bPosFound || !bNegFound)
                {
                    String [] xirr = {"XIRR"};
                    throw new FormulaFunctionArgumentException("JRC00002378", "", FormulaResources.getResources(),
                                                    "InvalidValuesArray", xirr, 0);
                }
            }

            return FormulaValueType.number;
        }

        public FormulaValue evaluate(FormulaValueReference[] args, FormulaEnvironment fenv)
            throws FormulaFunctionCallException
        {
            // Runs first, so the array casts and the solver below see validated input.
            validate(args, fenv);
            final FormulaValue[] values = ((ArrayValue)args[0].getFormulaValue()).getArray();
            final FormulaValue[] dates = ((ArrayValue)args[1].getFormulaValue()).getArray();

            // Starting point for the solver when no guess argument is given.
            double guess = 0.1;
            if (args.length == 3)
                guess = ((NumberValue)args[2].getFormulaValue()).getDouble();

            int size = values.length;
            // diffDates stays true only while every date equals dates[0]. The first differing date
            // clears it, and the short-circuit skips later comparisons.
            boolean diffDates = true;
            for (int i = 0; i < size; ++i)
            {
                if (diffDates && ((DateTimeValue)dates[i]).getDateValue().getCRDate() != ((DateTimeValue)dates[0]).getDateValue().getCRDate())
                    diffDates = false;
            }

            // all payments on the same date
            if (diffDates) 
                return(NumberValue.zero);
            // solve starts from the bracket guess ± 0.005 and widens it by 20% of its width per
            // step, up to 50 times, until npv changes sign. It then narrows the bracket to within
            // 1e-7, throwing FormulaFunctionCallException if either stage fails to converge.
            double answer = new XirrCashFlow(values, dates).solve(guess, CashFlowFunction.TOLERANCE);
            return NumberValue.fromDouble(answer);
        }
    }

    //XirrCashFlow needs only the NPV: CashFlowFunction.solve does the rest.
    private static class XirrCashFlow extends CashFlowFunction
    {
        /** Initialized only by constructor. */
        private FormulaValue[] values;
        /**
         * Both arrays are kept as passed, not copied, and are read again on every npv call.
         */
        private FormulaValue[] dates;

        XirrCashFlow(FormulaValue[] values, FormulaValue[] dates)
        {
            this.values = values;
            this.dates = dates;
        }

        /** Answers the NPV function f(x): the root is # returned by Xirr(). */
        public double npv(double guess)
        {
            // Example: -1000 on the first date and 1100 365 days later give npv(0.1) = -1000 +
            // 1100 / 1.1 = 0, so 0.1 is the root.
            final double uninitialized = 1.0;
            double v;                       //current cash value
            double sum = 0.0;               //sum of all values
            double xa;                             //discount value
            double xb;                             //exponent for discount

            //Loop xcf times, taking the
            // value of each payment and dividing it
            // by (1 + x) ^ ((t2 - t1) / 365)
            for (int dx = 0; dx < values.length; dx++)
            {
                // days since the first date, in years
                xb = (((DateTimeValue) dates[dx]).getDateValue().getCRDate()
                        - ((DateTimeValue) dates[0]).getDateValue().getCRDate()) / 365.0;
                // discount factor
                xa = Math.pow(uninitialized + guess, xb);
                //figure the value
                v =  ((NumericValue) values[dx]).getDouble();
                // The first flow always has exponent 0 and so counts at face value. Later flows
                // are divided by (1 + guess) raised to their years from the first date.
                sum += v / xa;
            }
            //sum=0: here's our root!
            return sum;
        }
    }

    /**
     * Index 0 is the two-argument list and index 1 adds the guess.
     */
    static private final FormulaFunctionArgumentDefinition[][] argumentDefinitions =
    {
        { CommonArguments.currencyValuesArray, CommonArguments.datetimeArray },
        { CommonArguments.currencyValuesArray, CommonArguments.datetimeArray, CommonArguments.guess }
    };

    static private final FormulaFunctionDefinition[] functionInstances =
    {
        new XirrFunction(argumentDefinitions[0]),
        new XirrFunction(argumentDefinitions[1])
    };

    /**
     * Returns index 0 or 1. Any other index throws ArrayIndexOutOfBoundsException.
     */
    public FormulaFunctionDefinition getFunctionInstance(int nArgs) { return functionInstances[nArgs]; }

    public int getNFunctionInstances() { return functionInstances.length; }
}
