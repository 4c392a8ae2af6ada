/*
 * Provides the single-argument square-root formula function through one shared factory instance.
 * The factory reports one definition and returns the same SqrFunction object for any index. That
 * definition rejects negative inputs in validate. On evaluate it runs validate again before taking
 * Math.sqrt of the argument's double value, so the square root is never taken of a negative value.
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

class SqrFunctionFactory
    implements FormulaFunctionFactory
{

    private SqrFunctionFactory()
    {
    }

    public static SqrFunctionFactory getInstance()
    {
        return instance;
    }

    /**
     * The index is ignored, so any value, including one past the single reported instance, yields
     * the same definition.
     */
    public FormulaFunctionDefinition getFunctionInstance(int nInstance)
    {
        return SqrFunction;
    }

    public int getNFunctionInstances()
    {
        return 1;
    }

    private static SqrFunctionFactory instance = new SqrFunctionFactory();

    // A single shared definition serves every call.
    private static SqrFunction SqrFunction = new SqrFunction();

    private static class SqrFunction extends FormulaFunctionBase
    {
        private static FormulaFunctionArgumentDefinition arguments[] = {
            CommonArguments.numX
        };

        public FormulaValueType validate(FormulaValueReference args[], FormulaEnvironment scriptEnv)
            throws FormulaFunctionCallException
        {
            // A null argument value skips the sign check and still reports a number result; a
            // value such as -4 throws an argument exception naming argument index 0.
            if (args[0].getFormulaValue() != null &&
                 ((NumberValue)args[0].getFormulaValue()).getDouble() < 0.0D)
                throw new FormulaFunctionArgumentException("JRC00002463", "", FormulaResources.getFactory(), "ArgumentNegative", 0);
            else
                return FormulaValueType.number;
        }

        public FormulaValue evaluate(FormulaValueReference args[], FormulaEnvironment scriptEnv)
            throws FormulaFunctionCallException
        {
            // Checked again here so a negative input raises the argument error instead of
            // Math.sqrt returning NaN; for 9 the result is 3.
            validate(args, scriptEnv);
            NumberValue numX = (NumberValue)args[0].getFormulaValue();
            double result = Math.sqrt(numX.getDouble());
            return NumberValue.fromDouble(result);
        }

        public SqrFunction()
        {
            super("Sqr", "sqr", arguments);
        }
    }

}
