/*
 * Registers one formula function, EvaluateAfter, which takes a single argument of any field kind,
 * reports a number type when validated and returns zero when evaluated, whatever the argument
 * holds. The factory is a singleton, and it hands out the same function for every index, so a loop
 * from 0 to getNFunctionInstances() sees that function exactly once.
 */
package com.jalrolor.reports.reportdefinition.formulafunctions.evaluationtime;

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

public final class EvaluateAfterFunctionFactory implements FormulaFunctionFactory
{
    private EvaluateAfterFunctionFactory()
    {
    }

    public static FormulaFunctionFactory getInstance()
    {
        return instance;
    }

    public int getNFunctionInstances()
    {
        return 1;
    }

    public FormulaFunctionDefinition getFunctionInstance(int i)
    {
        // The index is ignored, so any value of i, in range or not, returns the same shared
        // function object.
        return function;
    }

    private static EvaluateAfterFunctionFactory instance = new EvaluateAfterFunctionFactory();
    private static EvaluateAfterFunction function = new EvaluateAfterFunction();

    private static class EvaluateAfterFunction extends FormulaFunctionBase
    {
        private static FormulaFunctionArgumentDefinition[] arguments;

        public EvaluateAfterFunction()
        {
            // The static block below has already filled arguments when this constructor runs,
            // because the nested class finishes initializing before its first instance is built.
            super("EvaluateAfter", "evaluateafter", arguments);
        }

        public FormulaValueType validate(FormulaValueReference[] args, FormulaEnvironment fe)
                throws FormulaFunctionCallException
        {
            return FormulaValueType.number;
        }

        public FormulaValue evaluate(FormulaValueReference[] args, FormulaEnvironment fe)
                throws FormulaFunctionCallException
        {
            // The argument is never read; the call only has to succeed and produce a number.
            return NumberValue.zero;
        }

        static
        {
            arguments = (new FormulaFunctionArgumentDefinition[] {
                CommonArguments.anyField
            });
        }
    }
}
