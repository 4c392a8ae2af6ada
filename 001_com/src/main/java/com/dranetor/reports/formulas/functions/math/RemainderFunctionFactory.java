package com.dranetor.reports.formulas.functions.math;

import com.dranetor.reports.common.value.CurrencyValue;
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

/**
 *
 * Math Function Directory - Remainder(n1,n2)
 * The Remainder function computes the remainder when the first number n1 is divided by the second number n2
 * Remainder(x1,x2) = x1 % x2
 */
public class RemainderFunctionFactory implements FormulaFunctionFactory
{
    private static RemainderFunctionFactory INSTANCE = new RemainderFunctionFactory();

    //not meant to be instantiated.
    private RemainderFunctionFactory(){}

    public static RemainderFunctionFactory getInstance()
    {
        return INSTANCE;
    }

    private static final FormulaFunctionArgumentDefinition[][] ARGUMENTS =
    {
        new FormulaFunctionArgumentDefinition[]        // signature 1
        {
            CommonArguments.num,
            CommonArguments.denom
        },
        new FormulaFunctionArgumentDefinition[]        // signature 2
        {
            CommonArguments.numCurr,
            CommonArguments.denom
        },
        new FormulaFunctionArgumentDefinition[]        // signature 3
        {
            CommonArguments.num,
            CommonArguments.denomCurr
        },
        new FormulaFunctionArgumentDefinition[]        // signature 4
        {
            CommonArguments.numCurr,
            CommonArguments.denomCurr
        }
    };

    /**
     * There is one definition for each number/currency pairing of the arguments. Every definition
     * runs the same code and only accepts different argument types.
     */
    private static final FormulaFunctionDefinition[] FUNCTIONS =
    {
        new RemainderFunction(ARGUMENTS[0]),
        new RemainderFunction(ARGUMENTS[1]),
        new RemainderFunction(ARGUMENTS[2]),
        new RemainderFunction(ARGUMENTS[3])
    };

    /** FormulaFuncDef
     Remainder calculates the remainder after a number is divided by a divisor.  To determine the remainder, the number will be divided by the divisor until the absolute value of the remainder is less than the divisor.
     */
    private static class RemainderFunction extends FormulaFunctionBase
    {
        public RemainderFunction(FormulaFunctionArgumentDefinition[] args)
        {
            super("Remainder","remainder",  args);
        }

        public FormulaValueType validate(FormulaValueReference[] args, FormulaEnvironment environ) throws FormulaFunctionCallException
        {
            //
            // Check division by zero
            //
            if (args[1].getFormulaValue() != null &&
                ((NumericValue)args[1].getFormulaValue()).getDouble() == 0.0)
            {
                throw new FormulaFunctionArgumentException("JRC00002461", "", FormulaResources.getResourcesFactory(), "DivisionByZero", 1);
            }
            else {
                // The result type follows the first argument, so a currency dividend gives a
                // currency remainder.
                return args[0].getFormulaValueType();     // return the value type of the first argument.
            }
        }

        public FormulaValue evaluate(FormulaValueReference[] args, FormulaEnvironment environ) throws FormulaFunctionCallException
        {
            validate(args, environ);

            NumericValue n1 = (NumericValue)(args[0].getFormulaValue());
            NumericValue n2 = (NumericValue)(args[1].getFormulaValue());

            // the result
            //
            double res = n1.getScaledDouble() % n2.getScaledDouble();


            // x1 and x2 can be any of the basic numbers or currency

            // the result returns the same base type as the first argument

            // also, if n1 is smaller than n2, return n1.

            FormulaValueType type1 = args[0].getFormulaValue().getFormulaValueType();
            // type2 also reads the first argument, so only the first argument's type decides
            // whether the result is currency.
            FormulaValueType type2 = args[0].getFormulaValue().getFormulaValueType();
            // currency if the first argument is currency
            boolean bReturnCurrencyValue = (type1 == FormulaValueType.currency || type2==FormulaValueType.currency);
            if (bReturnCurrencyValue) {
                return  CurrencyValue.fromScaledDouble(res);
            } else {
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
