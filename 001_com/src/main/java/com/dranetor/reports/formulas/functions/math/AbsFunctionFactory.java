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

/**
 *
 * Math Function Directory - Abs(n)
 */
class AbsFunctionFactory implements FormulaFunctionFactory
{
    private static AbsFunctionFactory INSTANCE = new AbsFunctionFactory();

    //not meant to be instantiated.
    private AbsFunctionFactory(){}

    public static AbsFunctionFactory getInstance()
    {
        return INSTANCE;
    }

    private static final FormulaFunctionArgumentDefinition[][] ARGUMENTS =
    {
        new FormulaFunctionArgumentDefinition[]     // signature 1
        {
            CommonArguments.numX
        },
        new FormulaFunctionArgumentDefinition[]     // signature 2
        {
            CommonArguments.currX
        }
    };

    /**
     * Number and currency share one implementation. The argument's own type decides what is
     * returned.
     */
    private static final FormulaFunctionDefinition[] FUNCTIONS =
    {
        new AbsFunction(ARGUMENTS[0]),
        new AbsFunction(ARGUMENTS[1])
    };

    private static class AbsFunction extends FormulaFunctionBase
    {
        public AbsFunction(FormulaFunctionArgumentDefinition[] args)
        {
            super("Abs", "abs", args);
        }

        /**
         * Returns the type of the return value.
         * @param args
         * @param environ
         * @return the type of the return type
         */
        public FormulaValueType validate(FormulaValueReference[] args, FormulaEnvironment environ) throws FormulaFunctionCallException
        {
            // Abs keeps the argument's type, so the return type is the declared type of the first
            // argument.
            return args[0].getFormulaValueType();
        }

        public FormulaValue evaluate(FormulaValueReference[] args, FormulaEnvironment environ) throws FormulaFunctionCallException
        {
            // we allow any of the number base values to be passed in
            // abs returns the same type and makes it positive.
            NumericValue n = (NumericValue)args[0].getFormulaValue();
            // Using the scaled value keeps currency in its own units, so the magnitude survives
            // the round trip through fromScaledDouble.
            double res = n.getScaledDouble();

            boolean bReturnCurrencyValueType = (n.getFormulaValueType() == FormulaValueType.currency);

            // Absolute value of a negative number is the positive number
            // e.g. abs(-99.49) is 99.49.
            if (res < 0) {
                res = - res;
            }

            if (bReturnCurrencyValueType) {
                // The result is built with the same type as the input, so abs of a currency value
                // stays currency.
                return CurrencyValue.fromScaledDouble(res);
            }
            else {
                return NumberValue.fromScaledDouble(res);
            }
        }
    }

    //
    // interface FunctionFactory
    //

    public FormulaFunctionDefinition getFunctionInstance(int id)
    {
        return FUNCTIONS[id];
    }


    public int getNFunctionInstances()
    {
        return FUNCTIONS.length;
    }

}
