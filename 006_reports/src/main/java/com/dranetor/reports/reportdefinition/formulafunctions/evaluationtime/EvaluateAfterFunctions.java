/*
 * Supplies the EvaluateAfter formula function, declared with one field argument, through a
 * provider that holds one shared instance and one private function object. The nested function
 * class never reads its argument: validation always reports a number type and evaluation always
 * yields zero.
 */
package com.dranetor.reports.reportdefinition.formulafunctions.evaluationtime;

import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.formulas.FormulaEnvironment;
import com.dranetor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.dranetor.reports.formulas.FormulaFunctionCallException;
import com.dranetor.reports.formulas.FormulaFunctionDefinition;
import com.dranetor.reports.formulas.FormulaValueReference;
import com.dranetor.reports.formulas.functions.CommonArguments;
import com.dranetor.reports.formulas.functions.FormulaFunctionProvider;
import com.dranetor.reports.formulas.BaseFormulaFunction;

/**
 * Provides access to the EvaluateAfter formula function.
 */
public final class EvaluateAfterFunctions implements FormulaFunctionProvider
{

    /** The static instance of this class. */
    private static EvaluateAfterFunctions m_instance = new EvaluateAfterFunctions();

    /**
     * Formula function that indicates that this formula must be evaluated after the specified formula in the formula chain.
     */
    private static EvaluateAfterFunction evaluateAfter = new EvaluateAfterFunction();

    /** Not publicly instantiable. */
    private EvaluateAfterFunctions()
    {
    }

    public static FormulaFunctionProvider getInstance()
    {
        return m_instance;
    }

    public int getFunctionCount()
    {
        return 1;
    }

    /**
     * Ignores i and returns the single function for any index, matching the count of 1 reported
     * above.
     */
    public FormulaFunctionDefinition getFunction(int i)
    {
        return evaluateAfter;
    }

    private static class EvaluateAfterFunction extends BaseFormulaFunction
    {
        /**
         * Holds one field argument definition, shared by every instance of the function through
         * the superclass constructor.
         */
        private static FormulaFunctionArgumentDefinition[] aStringArgument = { CommonArguments.fieldArgument };

        public EvaluateAfterFunction()
        {
            super("EvaluateAfter", "evaluateafter", aStringArgument);
        }

        /**
         * Reports number as the result type without inspecting the arguments or the environment,
         * so this method raises no error for any argument passed to it.
         */
        public FormulaValueType validate(FormulaValueReference[] aFormulaValue, FormulaEnvironment aFormulaEnvironment)
            throws FormulaFunctionCallException
        {
            return FormulaValueType.number;
        }

        /**
         * Always yields the shared zero number value; neither the field argument nor the
         * environment is read.
         */
        public FormulaValue evaluate(FormulaValueReference[] aFormulaValue, FormulaEnvironment aFormulaEnvironment)
            throws FormulaFunctionCallException
        {
            return NumberValue.zero;
        }
    }
}
