/*
 * Implements the Abs formula function for plain numbers and for currency, with one definition per
 * overload served by a singleton factory. Evaluation takes the value's scaled double, flips a
 * negative sign, and rebuilds a value of the same kind as the input, so currency stays currency.
 */
package com.dranetor.reports.formulas.functions.math;

import com.dranetor.reports.common.value.CurrencyValue;
import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.common.value.NumericValue;
import com.dranetor.reports.formulas.FormulaEnvironment;
import com.dranetor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.dranetor.reports.formulas.FormulaFunctionBase;
import com.dranetor.reports.formulas.FormulaFunctionCallException;
import com.dranetor.reports.formulas.FormulaFunctionDefinition;
import com.dranetor.reports.formulas.FormulaValueReference;
import com.dranetor.reports.formulas.functions.CommonArguments;
import com.dranetor.reports.formulas.functions.FormulaFunctionFactory;

class AbsFunctionFactory implements FormulaFunctionFactory
{
    private static AbsFunctionFactory instance = new AbsFunctionFactory();

    public static AbsFunctionFactory getInstance()
    {
        return instance;
    }

    private AbsFunctionFactory()
    {}

    private static final FormulaFunctionArgumentDefinition[][] argumentList =
            {
                new FormulaFunctionArgumentDefinition[]{CommonArguments.numX},
                new FormulaFunctionArgumentDefinition[] {CommonArguments.currX}
            };

    /**
     * Index 0 is the number overload and index 1 the currency overload; getFunctionInstance
     * returns entries by this index.
     */
    private static final FormulaFunctionDefinition[] absFunctions = { 
        new AbsFunction(argumentList[0]),
        new AbsFunction(argumentList[1])};

    private static class AbsFunction extends FormulaFunctionBase
    {
        public AbsFunction(FormulaFunctionArgumentDefinition[] args)
        {
            super ("Abs", "abs", args);
        }

        /**
         * The result type follows argument 0, so the number overload reports number and the
         * currency overload reports currency.
         */
        public FormulaValueType validate(FormulaValueReference[] args, FormulaEnvironment environment) throws FormulaFunctionCallException
        {
            return args[0].getFormulaValueType();
        }

        public FormulaValue evaluate(FormulaValueReference[] args, FormulaEnvironment environment) throws FormulaFunctionCallException
        {
            NumericValue numX = (NumericValue)args[0].getFormulaValue();
            // Reads and rebuilds through the scaled form on both ends, so only the sign of the
            // magnitude changes.
            double value = numX.getScaledDouble();
            boolean isCurrencyValue = numX.getFormulaValueType() == FormulaValueType.currency ? true : false;

            // Example: -12.5 becomes 12.5, while zero and positive values are returned as they
            // are. A negative zero compares false here and is kept as is.
            if (value < 0)
            {
                value = - value;
            }

            if (isCurrencyValue)
            {
                return CurrencyValue.fromScaledDouble(value);
            }
            else
            {
                return NumberValue.fromScaledDouble(value);
            }
        }
    }

    /**
     * n must be 0 or 1, matching the two entries in absFunctions.
     */
    public FormulaFunctionDefinition getFunctionInstance(int n)
    {
        return absFunctions[n];
    }

    public int getNFunctionInstances()
    {
        return absFunctions.length;
    }
}
