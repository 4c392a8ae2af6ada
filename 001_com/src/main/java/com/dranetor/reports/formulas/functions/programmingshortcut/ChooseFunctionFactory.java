/*
 * Implements the choose formula function: the first argument is a number picking one of the
 * remaining arguments, counting from 1, and the call yields that argument converted to a type
 * shared by all candidates. The factory hands out one shared ChooseFunction. validate computes the
 * shared type and rejects calls with fewer than two arguments or with candidates that have no
 * common type. evaluate reruns validate before reading the index, so those errors also surface at
 * evaluation.
 */
package com.dranetor.reports.formulas.functions.programmingshortcut;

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
import com.dranetor.reports.formulas.FormulaValueTypeReference;
import com.dranetor.reports.formulas.FormulaValueUtil;
import com.dranetor.reports.formulas.functions.CommonArguments;
import com.dranetor.reports.formulas.functions.FormulaFunctionFactory;

class ChooseFunctionFactory implements FormulaFunctionFactory
{
    private ChooseFunctionFactory()
    {
        // do nothing
    }
    /**
     * The only factory object; the private constructor keeps other code from making more.
     */
    private static final FormulaFunctionFactory instance = new ChooseFunctionFactory();
    public static FormulaFunctionFactory getFactory()
    {
        return instance;
    }

    public static final FormulaFunctionDefinition function = new ChooseFunction();

    // FormulaFunctionFactory overrides

    @Override
    public int getNFunctionInstances()
    {
        return 1;
    }

    /**
     * The index is ignored because the factory holds a single definition, matching the count of 1
     * above.
     */
    @Override
    public FormulaFunctionDefinition getFunctionInstance(int index)
    {
        return function;
    }

    // Function

    private static class ChooseFunction extends FormulaFunctionBase
    {
        private static final FormulaFunctionArgumentDefinition indexArgument =
            new CommonArguments("index", FormulaValueTypeReference.numberValue);
        private static final FormulaFunctionArgumentDefinition[] argumentDefinitions =
        {
            indexArgument,
            CommonArguments.remainingValues
        };
        public ChooseFunction()
        {
            super("Choose", "choose", argumentDefinitions);
        }

        @Override
        public FormulaValueType validate(FormulaValueReference[] arguments, FormulaEnvironment environment)
                throws FormulaFunctionCallException
        {
            if (arguments.length < 2)
            {
                throw new FormulaFunctionCallException("JRC00002465", "", FormulaResources.getResources(), "NotEnoughArguments");
            }

            // The result type starts at the first candidate and is folded with each later one
            // through commonType; with four arguments the loop visits i = 2 and 3, and a null
            // result names position i in the exception.
            FormulaValueType returnType = arguments[1].getFormulaValueType();
            // must be between 1 and arguments.length - 1
            for (int i = 2; i < arguments.length; i++)
            {
                // coercibility -- if the exprs have at least a common union, then we are OK
                returnType = FormulaValueUtil.commonType(returnType, arguments[i].getFormulaValueType());
                if (returnType == null)
                {
                    throw new FormulaFunctionArgumentException( "JRC00002466",
                            "", FormulaResources.getResources(), "IncompatibleChooseTypes", i);
                }
            }

            return returnType;
        }

        @Override
        public FormulaValue evaluate(FormulaValueReference[] arguments, FormulaEnvironment environment)
                throws FormulaFunctionCallException
        {
            FormulaValueType returnType = validate(arguments, environment);
            NumberValue indexValue = (NumberValue) arguments[0].getFormulaValue();
            int index = indexValue.getInt();

            // arguments[0] is the index, so a 1-based index lands directly on its candidate:
            // choose(2, "a", "b", "c") has four arguments and returns arguments[2], "b", while 0,
            // a negative index or 4 falls through to the zero value of the result type instead of
            // throwing.
            if (1 <= index && index < arguments.length)
            {
                return FormulaValue.coerce(arguments[index].getFormulaValue(), returnType);
            }
            // index out of range
            // return the zeroValue of the argument
            return FormulaValue.makeZeroValue(returnType);
        }
    }
}
