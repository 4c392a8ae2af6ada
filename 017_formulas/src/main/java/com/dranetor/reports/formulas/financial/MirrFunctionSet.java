/*
 * Defines the MIRR formula function behind a provider with one definition, which takes a values
 * array, a finance rate and a reinvest rate. validate requires a known array to hold at least one
 * negative and one positive entry. evaluate compounds each positive entry forward to the last
 * position at the reinvest rate and discounts each negative entry back to the first position at
 * the finance rate. It returns the (length - 1)th root of minus the ratio of the two sums, minus
 * one, as a number.
 */
package com.dranetor.reports.formulas.financial;

import com.dranetor.reports.common.value.ArrayValue;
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

class MirrFunctionSet implements FormulaFunctionProvider
{

    private static MirrFunctionSet instance                         = new MirrFunctionSet();
    /**
     * The argument order gives the indices used below: 0 values, 1 finance rate, 2 reinvest rate.
     */
    private static final FormulaFunctionArgumentDefinition[][] mirrArguments = {{
                                                                                                                            FormulaFunctionArguments.valuesArgument,
                                                                                                                            FormulaFunctionArguments.financeRateArgument,
                                                                                                                            FormulaFunctionArguments.reinvestRateArgument }};
    private static FormulaFunctionDefinition[] functions = { new MirrFunction( mirrArguments[0] ) };



    private MirrFunctionSet()
    {

    }



    public static MirrFunctionSet getInstance()
    {
        return instance;
    }



    public FormulaFunctionDefinition getFunction( int index )
    {
        return functions[index];
    }



    public int getFunctionCount()
    {
        return functions.length;
    }

    private static class MirrFunction extends BaseFormulaFunction
    {

        public MirrFunction( FormulaFunctionArgumentDefinition[] arguments )
        {
            super( "MIRR", "mirr", arguments );

        }



        public FormulaValueType validate( FormulaValueReference[] helperArgs, FormulaEnvironment helperEnvObj ) throws FormulaFunctionCallException
        {

            if (helperArgs[0].getFormulaValue() != null)
            {
                FormulaValue[] values = ((ArrayValue) helperArgs[0].getFormulaValue()).getArray();
                // These are flags, not counts: each records only whether that sign was seen, and
                // zeros set neither, so {0, 10} fails while {-100, 50} passes.
                int hasPos = 0;
                int hasNeg = 0;
                for (int valuesIndex = 0; valuesIndex < values.length; valuesIndex++)
                {
                    double value = ((NumericValue) values[valuesIndex]).getDouble();

                    if (value < 0)
                        hasNeg = 1;
                    else if (hasPos == 0 && value > 0)
                        hasPos = 1;
                }

                // Without both signs, one of the sums in evaluate would stay zero, so the ratio
                // there would not come from both parts.
                if (hasPos == 0 || hasNeg == 0)
                {
                    String[] runtimeError = {
                                                                    "MIRR"
                    };
                    throw new FormulaFunctionArgumentException( ErrorMessages.getResources(), "InvalidValuesArray",
                                                                                    runtimeError, 0 );
                }
            }
            return FormulaValueType.number;
        }



        public FormulaValue evaluate( FormulaValueReference[] args, FormulaEnvironment env ) throws FormulaFunctionCallException
        {
            validate( args, env );
            FormulaValue[] values = ((ArrayValue) args[0].getFormulaValue()).getArray();
            double fin_rate = ((NumberValue) args[1].getFormulaValue()).getDouble();
            double re_rate = ((NumberValue) args[2].getFormulaValue()).getDouble();
            double cum_re_rate = 1.0;
            double cum_fin_rate = 1.0;
            double neg = 0.0;
            double pos = 0.0;
            int length = values.length;
            // One pass covers both ends. values[length - i - 1] is multiplied by (1 + re_rate)^i,
            // its distance from the last entry, and values[i] is divided by (1 + fin_rate)^i, its
            // distance from the first entry.
            for (int i = 0; i < length; i++)
            {
                double value = ((NumericValue) values[length - i - 1]).getDouble();
                if (value > 0)
                    pos += value * cum_re_rate;

                double v2 = ((NumericValue) values[i]).getDouble();
                if (v2 < 0)
                    neg += v2 / cum_fin_rate;

                cum_re_rate *= (1.0 + re_rate);
                cum_fin_rate *= (1.0 + fin_rate);
            }
            // Example: values {-100, 50, 60} with both rates at 0.1 give pos = 60 + 50*1.1 = 115
            // and neg = -100, so the result is (115/100)^(1/2) - 1, about 0.0724.
            return NumberValue.fromDouble( Math.pow( -pos / neg, 1.0 / (length - 1) ) - 1.0 );

        }
    }
}
