/*
 * Provides the formula function Log, the natural logarithm, as one shared definition handed out by
 * a singleton factory. validate checks the argument and reports a number result; evaluate reruns
 * validate on the actual value, then applies Math.log and wraps the double as a number value.
 */
package com.dranetor.reports.formulas.functions.math;

import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.common.value.NumberValue;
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
 * Math Function Directory - Log(n)
 * - returns the natural logarithm (log) of n
 */
class LogFunctionFactory implements FormulaFunctionFactory
{
    private static LogFunctionFactory INSTANCE = new LogFunctionFactory();

    //not meant to be instantiated.
    private LogFunctionFactory(){}

    public static LogFunctionFactory getInstance()
    {
        return INSTANCE;
    }

    /**
     * One definition serves every request, because the function has a single signature taking one
     * number.
     */
    private static final FormulaFunctionDefinition FUNCTION = new LogFunction();

    private static class LogFunction extends FormulaFunctionBase
    {
        private static FormulaFunctionArgumentDefinition[] ARGUMENTS = {CommonArguments.numX};

        public LogFunction()
        {
            super("Log", "log", ARGUMENTS);
        }


        /**
         * A null value means the argument is not known yet, so the range check is skipped and only
         * the result type is reported. Zero passes the check, and Math.log(0.0) then gives
         * negative infinity.
         */
        public FormulaValueType validate(FormulaValueReference[] args, FormulaEnvironment environ) throws FormulaFunctionCallException
        {
            //
            // Check the range
            //
            if (args[0].getFormulaValue() != null &&
                ((NumberValue)args[0].getFormulaValue()).getDouble() < 0.0)
            {
                // The trailing 0 marks the first argument as the one out of range, so Log(-2)
                // stops here.
                throw new FormulaFunctionArgumentException("JRC00002460", "", FormulaResources.getResourcesFactory(), "ArgumentNegative", 0);
            }
            else {
                return FormulaValueType.number;     // always returns a number.
            }
        }

        public FormulaValue evaluate(FormulaValueReference[] args, FormulaEnvironment environ) throws FormulaFunctionCallException
        {
            // Repeats the range check now that the value is present, so a negative argument fails
            // before Math.log would return NaN.
            validate(args, environ);
            //
            // Compute the result
            //
            double res = Math.log( ((NumberValue)args[0].getFormulaValue()).getDouble() );

            return NumberValue.fromDouble(res);
        }
    }

    //
    // interface FunctionFactory
    //

    public FormulaFunctionDefinition getFunctionInstance(int id)
    {
        // The id is not checked, so any id returns the one definition.
        return FUNCTION;
    }


    public int getNFunctionInstances()
    {
        return 1;
    }
}
