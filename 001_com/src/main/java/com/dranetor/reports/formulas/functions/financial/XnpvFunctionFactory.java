/*
 * Defines the XNPV formula function: net present value of cash flows that fall on arbitrary dates,
 * returned as a currency value. The factory exposes a single definition with rate, value-array and
 * date-array arguments. validate requires a positive rate, equal-length arrays, and no date
 * earlier than the first one. evaluate then discounts each value by (1+rate) raised to its
 * distance in years from the first date and sums the results.
 */
package com.dranetor.reports.formulas.functions.financial;

import com.dranetor.reports.common.value.ArrayValue;
import com.dranetor.reports.common.value.CurrencyValue;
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

class XnpvFunctionFactory implements FormulaFunctionFactory
{
    private static final XnpvFunctionFactory INSTANCE;
    static
    {
        INSTANCE = new XnpvFunctionFactory();
    }

    private XnpvFunctionFactory()
    {
    }

    public static XnpvFunctionFactory getInstance()
    {
        return INSTANCE;
    }

    /**
     * The single overload. Positions 0, 1 and 2 are the rate, the values and the dates that
     * validate and evaluate index directly.
     */
    private static final FormulaFunctionArgumentDefinition[][] ARGUMENT_LISTS = {
        {
            CommonArguments.rate, CommonArguments.currencyValuesArray, CommonArguments.datetimeArray
        }
    };
    private static final FormulaFunctionDefinition[] FUNCTIONS = {
        new XnpvFunction(ARGUMENT_LISTS[0])
    };

    public FormulaFunctionDefinition getFunctionInstance(int index)
    {
        return FUNCTIONS[index];
    }

    public int getNFunctionInstances()
    {
        return XnpvFunctionFactory.FUNCTIONS.length;
    }

    private static class XnpvFunction extends FormulaFunctionBase
    {
        public XnpvFunction(FormulaFunctionArgumentDefinition[] args)
        {
            super("XNPV", "xnpv", args);
        }

        public FormulaValueType validate(FormulaValueReference[] args, FormulaEnvironment environment)
            throws FormulaFunctionCallException
        {
            // A null value skips this check; a present rate must be strictly positive.
            if(args[0].getFormulaValue() != null && ((NumberValue)args[0].getFormulaValue()).getDouble() <= 0.0D)
                throw new FormulaFunctionArgumentException("JRC00002394", "", FormulaResources.getResourcesFactory(), "ArgumentOutOfRange", 0);
            // The array checks run only when both arrays are present. Size and date errors both
            // report argument 2.
            if(args[1].getFormulaValue() != null && args[2].getFormulaValue() != null)
            {
                FormulaValue valueArray[] = ((ArrayValue)args[1].getFormulaValue()).getArray();
                FormulaValue dateArray[] = ((ArrayValue)args[2].getFormulaValue()).getArray();
                if(valueArray.length != dateArray.length)
                    throw new FormulaFunctionArgumentException("JRC00002395", "", FormulaResources.getResourcesFactory(), "ArraysMustBeSameSize", 2);
                // The first date is the reference point, so every later date must be on or after
                // it. Index 0 compares with itself and always passes, and dates after the first
                // need not be sorted among themselves.
                for(int i = 0; i < valueArray.length; i++)
                    if(((DateTimeValue)dateArray[i]).getDateValue().getCRDate() < ((DateTimeValue)dateArray[0]).getDateValue().getCRDate())
                        throw new FormulaFunctionArgumentException("JRC00002396", "", FormulaResources.getResourcesFactory(), "BadDateArrayValues", 2);

            }
            return FormulaValueType.currency;
        }

        public FormulaValue evaluate(FormulaValueReference[] args, FormulaEnvironment environment)
            throws FormulaFunctionCallException
        {
            validate(args, environment);
            // Values come from NumericValue.getDouble without scaling, and the result is built
            // with CurrencyValue.fromDouble.
            double arg1Value = ((NumberValue)args[0].getFormulaValue()).getDouble();
            FormulaValue valueArray[] = ((ArrayValue)args[1].getFormulaValue()).getArray();
            FormulaValue dateArray[] = ((ArrayValue)args[2].getFormulaValue()).getArray();
            int nVals = valueArray.length;
            double ret = 0.0D;
            // Empty arrays skip the loop and give a result of 0.
            for(int i = 0; i < nVals; i++)
            {
                // The getCRDate difference is divided by 365, so it is treated as a day count with
                // 365 days per year. Example: rate 0.1, values -1000 on the first date and 1100
                // exactly 365 days later give -1000 + 1100/1.1 = 0.
                double nYears = (double)(((DateTimeValue)dateArray[i]).getDateValue().getCRDate() - ((DateTimeValue)dateArray[0]).getDateValue().getCRDate()) / 365D;
                ret += ((NumericValue)valueArray[i]).getDouble() / Math.pow(1.0D + arg1Value, nYears);
            }

            // The sum is returned as currency, matching the type that validate reports.
            return CurrencyValue.fromDouble(ret);
        }
    }

}
