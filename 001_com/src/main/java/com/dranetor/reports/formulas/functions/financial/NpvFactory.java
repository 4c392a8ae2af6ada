/*
 * Supplies the NPV formula function through a singleton factory. It takes a rate and an array of
 * amounts and returns the sum of each amount divided by (1 + rate) raised to its 1-based position.
 * validate performs no checks and only reports a number result; evaluate does the discounting
 * loop.
 */
package com.dranetor.reports.formulas.functions.financial;

import com.dranetor.reports.common.value.ArrayValue;
import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.common.value.NumericValue;
import com.dranetor.reports.formulas.FormulaEnvironment;
import com.dranetor.reports.formulas.FormulaFunctionBase;
import com.dranetor.reports.formulas.FormulaFunctionCallException;
import com.dranetor.reports.formulas.FormulaValueReference;
import com.dranetor.reports.formulas.functions.CommonArguments;
import com.dranetor.reports.formulas.functions.FormulaFunctionFactory;
import com.dranetor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.dranetor.reports.formulas.FormulaFunctionDefinition;

class NpvFactory implements FormulaFunctionFactory
{
    private static final NpvFactory instance = new NpvFactory();

    private NpvFactory()
    {
    }

    public static NpvFactory getInstance()
    {
        return instance;
    }

    private static class NpvFunction extends FormulaFunctionBase
    {
        public NpvFunction(FormulaFunctionArgumentDefinition[] arguments)
        {
            super("NPV", "npv", arguments);
        }

        public FormulaValueType validate(FormulaValueReference[] arguments, FormulaEnvironment environment) throws FormulaFunctionCallException
        {
            // Accepts any arguments; a rate of -1 makes the first discount factor zero, so the
            // division yields an infinite or NaN double rather than an exception.
            return FormulaValueType.number;
        }

        public FormulaValue evaluate(FormulaValueReference[] arguments, FormulaEnvironment environment) throws FormulaFunctionCallException
        {
            validate(arguments, environment);

            // On commence par lire les paramètres
            double rate = ((NumberValue) arguments[0].getFormulaValue()).getDouble();
            ArrayValue array = ((ArrayValue) arguments[1].getFormulaValue());

            double nvp = 0.0;
            double currentDiscountFactor = 1.0;
            // An empty array leaves the loop unrun and returns 0.
            FormulaValue[] values = array.getArray();
            for (FormulaValue value : values)
            {
                // The factor is multiplied before dividing, so the first amount is discounted one
                // full period. Example: rate 0.1 and values [110, 121] give 110/1.1 + 121/1.21 =
                // 100 + 100 = 200.
                currentDiscountFactor *= (1 + rate);
                nvp += ((NumericValue) value).getScaledDouble() / currentDiscountFactor;
            }

            // The amounts were read in scaled form, so the sum goes back through fromScaledDouble;
            // the declared type is number, not currency.
            return NumberValue.fromScaledDouble(nvp);
        }
    }

    private static final FormulaFunctionArgumentDefinition[][] argumentDefinitions = {
        {
            CommonArguments.rate,
            CommonArguments.currencyValuesArray
        },
    };

    private static final FormulaFunctionDefinition[] functionDefinitions = {
        new NpvFunction(argumentDefinitions[0]),
    };

    public FormulaFunctionDefinition getFunctionInstance(int instanceIndex)
    {
        return functionDefinitions[instanceIndex];
    }

    public int getNFunctionInstances()
    {
        return functionDefinitions.length;
    }
}
