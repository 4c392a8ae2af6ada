/*
 * Supplies the Sin, Cos, Tan and Atn formula functions, each with a single number argument and a
 * number result. TrigFunctionBase fixes the argument list and the result type, and each subclass
 * supplies only its names and the matching java.lang.Math call in evaluate. The factory builds one
 * instance of each and returns them by index in the order Sin, Cos, Tan, Atn.
 */
package com.jalrolor.reports.formulas.functions.math;

import com.jalrolor.reports.common.value.FormulaValue;
import com.jalrolor.reports.common.value.FormulaValueType;
import com.jalrolor.reports.common.value.NumberValue;
import com.jalrolor.reports.formulas.FormulaEnvironment;
import com.jalrolor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.jalrolor.reports.formulas.FormulaFunctionBase;
import com.jalrolor.reports.formulas.FormulaFunctionCallException;
import com.jalrolor.reports.formulas.FormulaFunctionDefinition;
import com.jalrolor.reports.formulas.FormulaValueReference;
import com.jalrolor.reports.formulas.functions.CommonArguments;
import com.jalrolor.reports.formulas.functions.FormulaFunctionFactory;

class TrigFunctionFactory implements FormulaFunctionFactory
{
    private static TrigFunctionFactory instance = new TrigFunctionFactory();

    private TrigFunctionFactory() {}

    public static TrigFunctionFactory getInstance()
    {
        return instance;
    }

    /**
     * Index 0 is Sin, 1 is Cos, 2 is Tan and 3 is Atn; getNFunctionInstances reports 4.
     */
    private static final FormulaFunctionDefinition[] functions = {
            new SinFunction(),
            new CosFunction(),
            new TanFunction(),
            new AtnFunction() };

    public FormulaFunctionDefinition getFunctionInstance(int whichInstance)
    {
        return functions[whichInstance];
    }

    public int getNFunctionInstances()
    {
        return functions.length;
    }

    private abstract static class TrigFunctionBase extends FormulaFunctionBase
    {
        /**
         * One static argument array is passed to every subclass constructor, so all four functions
         * declare the same single number argument.
         */
        private static FormulaFunctionArgumentDefinition argDefinitions[] = { CommonArguments.numX };

        public TrigFunctionBase(String name, String oldName)
        {
            super(name, oldName, argDefinitions);
        }

        /**
         * All four functions return a number, so the result type does not depend on the arguments.
         */
        public FormulaValueType validate(FormulaValueReference arguments[], FormulaEnvironment env) throws FormulaFunctionCallException
        {
            return FormulaValueType.number;
        }
    }

    private static class SinFunction extends TrigFunctionBase
    {
        public SinFunction()
        {
            super("Sin", "sin");
        }

        public FormulaValue evaluate(FormulaValueReference[] arguments, FormulaEnvironment environment) throws FormulaFunctionCallException
        {
            // The argument is taken as an angle in radians, as Math.sin expects; for example, Pi/2
            // gives 1.
            double value = ((NumberValue)arguments[0].getFormulaValue()).getDouble();
            return NumberValue.fromDouble(Math.sin(value));
        }
    }

    private static class CosFunction extends TrigFunctionBase
    {
        public CosFunction()
        {
            super("Cos", "cos");
        }

        public FormulaValue evaluate(FormulaValueReference[] arguments, FormulaEnvironment environment) throws FormulaFunctionCallException
        {
            // Math.cos also works in radians; an input of 0 gives 1.
            double value = ((NumberValue)arguments[0].getFormulaValue()).getDouble();
            return NumberValue.fromDouble(Math.cos(value));
        }
    }

    private static class TanFunction extends TrigFunctionBase
    {
        public TanFunction()
        {
            super("Tan", "tan");
        }

        public FormulaValue evaluate(FormulaValueReference[] arguments, FormulaEnvironment environment) throws FormulaFunctionCallException
        {
            // Math.tan returns very large finite values near odd multiples of Pi/2 rather than
            // failing, because Math.PI/2 is not exact.
            double value = ((NumberValue)arguments[0].getFormulaValue()).getDouble();
            return NumberValue.fromDouble(Math.tan(value));
        }
    }

    private static class AtnFunction extends TrigFunctionBase
    {
        public AtnFunction()
        {
            super("Atn", "atn");
        }

        public FormulaValue evaluate(FormulaValueReference[] arguments, FormulaEnvironment environment) throws FormulaFunctionCallException
        {
            // Math.atan returns an angle in radians between -Pi/2 and Pi/2; an input of 1 gives
            // Pi/4.
            double value = ((NumberValue)arguments[0].getFormulaValue()).getDouble();
            return NumberValue.fromDouble(Math.atan(value));
        }
    }
}
