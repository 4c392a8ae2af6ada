/*
 * Converts between nominal and effective annual rates: Effect turns a nominal rate into an
 * effective one and Nominal does the reverse. Both definitions share one argument list (rate,
 * compounding periods per year) and one function class that branches on identifier. The factory
 * singleton exposes Effect at index 0 and Nominal at index 1. evaluate calls validate first, so a
 * non-positive rate or fewer than one period raises an argument exception instead of producing a
 * number.
 */
package com.jalrolor.reports.formulas.functions.financial;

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

/** "Effect interest rate" functions
 *  Given a nominal value and an interest compounding frequency,
 *  compute the effective interest rate.
 *  The two functions, Effect() and Nominal(), are inverses of one another.
 **/

class EffectNominalFunctions implements FormulaFunctionFactory
{
    private static EffectNominalFunctions instance = new EffectNominalFunctions();

    private EffectNominalFunctions()
    {
    }

    public static EffectNominalFunctions getInstance()
    {
        return instance;
    }

    /**
     * A single row is shared by both definitions because Effect and Nominal take the same two
     * arguments.
     */
    private static final FormulaFunctionArgumentDefinition[][] argumentDefinitions = {
        { CommonArguments.rate, CommonArguments.nCompoundingPeriods }
    };

    private static final String effectName = "effect";
    private static final String nominalName = "nominal";

    private static FormulaFunctionDefinition[] functionDefinitions =
    {
        new EffectNominalFunction( "Effect", effectName, argumentDefinitions[0] ),
        new EffectNominalFunction( "Nominal", nominalName, argumentDefinitions[0] )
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

    private static class EffectNominalFunction extends FormulaFunctionBase
    {
        public EffectNominalFunction(String name, String identifier, FormulaFunctionArgumentDefinition[] args)
        {
            super( name, identifier, args );
        }

        /**
         * A rate or npery that is null skips its check; a present rate must be above zero and a
         * present npery at least one.
         */
        public FormulaValueType validate(FormulaValueReference[] inputs, FormulaEnvironment env)
            throws FormulaFunctionCallException
        {
            // check that "rate" is > 0.
            if ((inputs[0].getFormulaValue() != null) &&
                (((NumberValue) inputs[0].getFormulaValue()).getDouble() <= 0.0))
            {
                throw new FormulaFunctionArgumentException(FormulaResources.getResources(), "ArgumentOutOfRange", 0);
            }

            // check that "npery" is >= 1.0.
            if ((inputs[1].getFormulaValue() != null) &&
                (((NumberValue) inputs[1].getFormulaValue()).getDouble() < 1.0))
            {
                throw new FormulaFunctionArgumentException(FormulaResources.getResources(), "ArgumentOutOfRange", 1);
            }

            // The result type is number even when null inputs caused the checks to be skipped.
            return FormulaValueType.number;
        }

        public FormulaValue evaluate(FormulaValueReference[] inputs, FormulaEnvironment env)
            throws FormulaFunctionCallException
        {
            validate(inputs, env);

            // rate is used as a plain fraction, so 12% must arrive as 0.12.
            double rate  = ((NumberValue) inputs[0].getFormulaValue()).getDouble();
            // npery is truncated; validate rejects values below 1, so it never becomes 0 here.
            double npery = Math.floor(((NumberValue) inputs[1].getFormulaValue()).getDouble());
            double result;
            // Effect example: rate 0.12 with npery 12 gives 1.01^12 - 1, about 0.126825. Nominal
            // reverses it: rate 0.126825 with npery 12 gives 12 * (1.126825^(1/12) - 1), about
            // 0.12.
            if (getIdentifier() == effectName)
                result = Math.pow(1.0 + (rate / npery), npery) - 1.0;
            else
                result = npery * (Math.pow(1.0 + rate, 1.0 / npery) - 1.0);

            return NumberValue.fromDouble(result);
        }
    }
}
