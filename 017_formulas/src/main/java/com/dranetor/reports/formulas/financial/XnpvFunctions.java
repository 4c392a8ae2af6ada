/*
 * Provides XNPV, a single function that discounts an array of payments at a rate, using the gap
 * between each payment's date and the first date. validate checks the rate, the array lengths and
 * the date order. evaluate reruns validate, then sums each payment divided by (1 + rate) raised to
 * that gap over 365, and returns the total as a currency value.
 */
package com.dranetor.reports.formulas.financial;

import com.dranetor.reports.common.value.ArrayValue;
import com.dranetor.reports.common.value.CurrencyValue;
import com.dranetor.reports.common.value.DateTimeValue;
import com.dranetor.reports.common.value.NumericValue;
import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.formulas.ErrorMessages;
import com.dranetor.reports.formulas.FormulaEnvironment;
import com.dranetor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.dranetor.reports.formulas.FormulaFunctionArgumentException;
import com.dranetor.reports.formulas.FormulaFunctionCallException;
import com.dranetor.reports.formulas.FormulaFunctionDefinition;
import com.dranetor.reports.formulas.FormulaValueReference;
import com.dranetor.reports.formulas.BaseFormulaFunction;
import com.dranetor.reports.formulas.builtins.FormulaFunctionArguments;
import com.dranetor.reports.formulas.functions.FormulaFunctionProvider;

class XnpvFunctions
    implements FormulaFunctionProvider
{
    /**
     * Eagerly created. The constructor reads none of the static arrays.
     */
    private static XnpvFunctions instance = new XnpvFunctions();

    /**
     * Only one row exists, so XNPV has a single three-argument form: rate, payments, dates.
     */
    private static final FormulaFunctionArgumentDefinition[][] argumentSets =
    {
        // xnpv
        {FormulaFunctionArguments.rateArgument, FormulaFunctionArguments.valuesArgument, FormulaFunctionArguments.dateTimesArgument}
    };

    private static FormulaFunctionDefinition[] functions =
    {
        new XnpvFunction(argumentSets[0])
    };

    private XnpvFunctions()
    {
    }

    public static XnpvFunctions getInstance()
    {
        return instance;
    }

    private static class XnpvFunction extends BaseFormulaFunction
    {
        public XnpvFunction(FormulaFunctionArgumentDefinition[] args_)
        {
            super("XNPV", "xnpv", args_);
        }

        public FormulaValueType validate(FormulaValueReference[] args_, FormulaEnvironment env_)
        throws FormulaFunctionCallException
        {
            // The rate must be strictly positive. A null rate skips the check.
            if (args_[0].getFormulaValue() != null && ((NumberValue)args_[0].getFormulaValue()).getDouble() <= 0)
                throw new FormulaFunctionArgumentException(ErrorMessages.getResources(), "ArgumentOutOfRange", 0);
            // The array checks run only when both arrays are present. Payment i is paired with
            // date i, so the lengths must match.
            if (args_[1].getFormulaValue() != null && args_[2].getFormulaValue() != null)
            {
                FormulaValue[] payments = ((ArrayValue)args_[1].getFormulaValue()).getArray();
                FormulaValue[] dates = ((ArrayValue)args_[2].getFormulaValue()).getArray();
                if (payments.length != dates.length)
                    throw new FormulaFunctionArgumentException(ErrorMessages.getResources(), "ArraysMustBeSameSize", 2);
                else
                {
                    // The first date is the reference point. Equal dates pass, and later dates
                    // need not be sorted among themselves, so d0, d0+30, d0+10 is accepted. Empty
                    // arrays skip the loop entirely.
                    for (int i = 0; i < payments.length; ++i)
                        if (((DateTimeValue)dates[i]).getDateValue().getCRDate() < ((DateTimeValue)dates[0]).getDateValue().getCRDate())
                        { // no date may precede the first date
                            throw new FormulaFunctionArgumentException(ErrorMessages.getResources(), "BadDateArrayValues", 2);
                        }
                }
            }

            // The declared result type is currency, unlike the number type used by the sibling
            // functions.
            return FormulaValueType.currency;
        }

        public FormulaValue evaluate(FormulaValueReference[] args_, FormulaEnvironment env_)
        throws FormulaFunctionCallException
        {
            validate(args_, env_);

            double dblRate = ((NumberValue)args_[0].getFormulaValue()).getDouble();
            FormulaValue[] adblPayments = ((ArrayValue)args_[1].getFormulaValue()).getArray();
            FormulaValue[] adatPayments = ((ArrayValue)args_[2].getFormulaValue()).getArray();

            // With empty arrays the loop never runs and the result is 0.
            int n = adblPayments.length;
            double dblPV = 0;
            for (int i = 0; i < n; ++i)
            {
                // The first entry gets exponent 0 and is undiscounted. For example, at rate 0.1,
                // -1000 on d0 plus 1100 on d0+365 gives -1000 + 1100 / 1.1 = 0.
                double dblYears = (((DateTimeValue)adatPayments[i]).getDateValue().getCRDate() - ((DateTimeValue)adatPayments[0]).getDateValue().getCRDate()) / 365d;
                dblPV += ((NumericValue)adblPayments[i]).getDouble()/Math.pow((1+dblRate), dblYears);
            }

            return CurrencyValue.fromDouble(dblPV);
        }
    }

    public FormulaFunctionDefinition getFunction(int i) { return functions[i]; }
    public int getFunctionCount() { return functions.length; }
}
