/*
 * Provides the formula function Sqr, the non-negative square root, through one shared definition
 * handed out by a singleton factory. validate reports a number result and rejects a known negative
 * argument. evaluate reruns validate on the actual value, then applies Math.sqrt and wraps the
 * double as a number value.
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
 * Math Function Directory - Sqr(n) returns the non-negative square root of n.
 */
class SqrFunctionFactory implements FormulaFunctionFactory
{
    private static SqrFunctionFactory INSTANCE = new SqrFunctionFactory();

    //not meant to be instantiated.
    private SqrFunctionFactory(){}

    public static SqrFunctionFactory getInstance()
    {
        return INSTANCE;
    }

    private static final FormulaFunctionDefinition FUNCTION = new SqrFunction();

    private static class SqrFunction extends FormulaFunctionBase
    {
        /**
         * The single signature takes one number argument.
         */
        private static FormulaFunctionArgumentDefinition[] ARGUMENTS = {CommonArguments.numX};

        public SqrFunction()
        {
            super("Sqr", "sqr", ARGUMENTS);
        }

        /**
         * When the value is null because it is not known yet, the check is skipped and only the
         * number type is returned. Zero passes and yields 0.0.
         */
        public FormulaValueType validate(FormulaValueReference[] args, FormulaEnvironment environ) throws FormulaFunctionCallException
        {
            //
            // Check the range
            //
            if (args[0].getFormulaValue() != null &&
                ((NumberValue)args[0].getFormulaValue()).getDouble() < 0.0)
            {
                // The trailing 0 points the error at the first argument, so Sqr(-4) throws here
                // instead of returning NaN from Math.sqrt.
                throw new FormulaFunctionArgumentException("JRC00002463", "", FormulaResources.getResourcesFactory(), "ArgumentNegative", 0);
            }
            else {
                return FormulaValueType.number;     // always returns a number.
            }
        }

        public FormulaValue evaluate(FormulaValueReference[] args, FormulaEnvironment environ) throws FormulaFunctionCallException
        {
            // Runs the range check again now that the value is present, so a negative input fails
            // before it reaches Math.sqrt.
            validate(args, environ);

            //
            // Compute the result
            //
            double res = Math.sqrt( ((NumberValue)args[0].getFormulaValue()).getDouble() );

            // For example, Sqr(16) yields 4.0 here.
            return NumberValue.fromDouble(res);
        }
    }

    //
    // interface FunctionFactory
    //

    public FormulaFunctionDefinition getFunctionInstance(int id)
    {
        // The id is ignored, so every id maps to the one definition.
        return FUNCTION;
    }


    public int getNFunctionInstances()
    {
        // Matches the single definition returned by getFunctionInstance.
        return 1;
    }
}
