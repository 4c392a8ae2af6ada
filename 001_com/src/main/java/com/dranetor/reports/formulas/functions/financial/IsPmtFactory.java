/*
 * Supplies one formula function, ISPMT, through a singleton factory that hands out a fixed table
 * of function definitions by index. The function takes a rate, a period, a number of periods and a
 * present value. validate rejects a zero period count when that argument has a value and reports a
 * currency result type. evaluate reruns validate, then reads the four arguments and computes the
 * interest part of the payment for the given period.
 */
package com.dranetor.reports.formulas.functions.financial;

import com.dranetor.reports.common.value.CurrencyValue;
import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.common.value.NumericValue;
import com.dranetor.reports.formulas.FormulaEnvironment;
import com.dranetor.reports.formulas.FormulaFunctionArgumentException;
import com.dranetor.reports.formulas.FormulaFunctionBase;
import com.dranetor.reports.formulas.FormulaFunctionCallException;
import com.dranetor.reports.formulas.FormulaResources;
import com.dranetor.reports.formulas.FormulaValueReference;
import com.dranetor.reports.formulas.functions.CommonArguments;
import com.dranetor.reports.formulas.functions.FormulaFunctionFactory;
import com.dranetor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.dranetor.reports.formulas.FormulaFunctionDefinition;

class IsPmtFactory implements FormulaFunctionFactory
{
    /**
     * Built when the class loads; the constructor is private, so getInstance returns this one
     * object every time.
     */
    private static final IsPmtFactory instance = new IsPmtFactory();

    private IsPmtFactory()
    {
    }

    public static IsPmtFactory getInstance()
    {
        return instance;
    }

    private static class IsPmtFunction extends FormulaFunctionBase
    {
        public IsPmtFunction(FormulaFunctionArgumentDefinition[] arguments)
        {
            super("ISPMT", "ispmt", arguments);
        }

        public FormulaValueType validate(FormulaValueReference[] arguments, FormulaEnvironment environment) throws FormulaFunctionCallException
        {
            // On vérifie que le argument 2 (nPeriods) est différent de zéro.
            if ((arguments[2].getFormulaValue() != null) &&
                (((NumberValue) arguments[2].getFormulaValue()).getDouble() == 0.0))
            {
                // Index 2 marks nPeriods as the offending argument; a zero there would divide by
                // zero in the formula in evaluate.
                throw new FormulaFunctionArgumentException("JRC00002448", "", FormulaResources.getResources(), "ArgumentOutOfRange", 2);
            }

            // Declares currency, matching the CurrencyValue that evaluate builds.
            return FormulaValueType.currency;
        }

        public FormulaValue evaluate(FormulaValueReference[] arguments, FormulaEnvironment environment) throws FormulaFunctionCallException
        {
            // Runs the zero check before any division; if the check fails, the exception
            // propagates and nothing is computed.
            validate(arguments, environment);

            // On commence par lire les paramètres
            double rate = ((NumberValue) arguments[0].getFormulaValue()).getDouble();
            double period = ((NumberValue) arguments[1].getFormulaValue()).getDouble();
            double nPeriods = ((NumberValue) arguments[2].getFormulaValue()).getDouble();
            // Only the present value is read in scaled form, and the result is rebuilt with
            // fromScaledDouble, so the amount keeps the same scale; rate, period and nPeriods are
            // plain doubles.
            double presentValue = ((NumericValue) arguments[3].getFormulaValue()).getScaledDouble();

            // Example: rate 0.1, period 1, nPeriods 4 and presentValue 1000 give ((1*1000/4) -
            // 1000) * 0.1 = (250 - 1000) * 0.1 = -75.
            double result = ((period * presentValue / nPeriods) - presentValue) * rate;

            return CurrencyValue.fromScaledDouble(result);
        }
    }

    /**
     * One row per overload; the single row lists the arguments in the order evaluate reads them,
     * indexes 0 to 3.
     */
    private static final FormulaFunctionArgumentDefinition[][] argumentDefinitions = {
        {
            CommonArguments.rate,
            CommonArguments.period,
            CommonArguments.nPeriods,
            CommonArguments.presentValue
        },
    };

    private static final FormulaFunctionDefinition[] functionDefinitions = {
        new IsPmtFunction(argumentDefinitions[0]),
    };

    public FormulaFunctionDefinition getFunctionInstance(int instanceIndex)
    {
        // instanceIndex must lie in 0 to getNFunctionInstances()-1; any other value throws
        // ArrayIndexOutOfBoundsException.
        return functionDefinitions[instanceIndex];
    }

    public int getNFunctionInstances()
    {
        return functionDefinitions.length;
    }
}
