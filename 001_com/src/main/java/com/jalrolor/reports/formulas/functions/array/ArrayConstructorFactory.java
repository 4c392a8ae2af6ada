/*
 * Builds the two array-constructor formula functions, MakeArray and Array, which share one
 * implementation and differ only in how they are registered. validate folds the argument types
 * into one common element type and rejects nested arrays. evaluate repeats that check, coerces
 * every argument to the element type in a pooled scratch buffer, and wraps the result in an
 * ArrayValue. The factory is a stateless singleton that exposes both definitions by index.
 */
package com.jalrolor.reports.formulas.functions.array;

import com.jalrolor.reports.common.value.ArrayValue;
import com.jalrolor.reports.common.value.FormulaValue;
import com.jalrolor.reports.common.value.FormulaValueType;
import com.jalrolor.reports.formulas.ArrayPool;
import com.jalrolor.reports.formulas.FormulaEnvironment;
import com.jalrolor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.jalrolor.reports.formulas.FormulaFunctionArgumentException;
import com.jalrolor.reports.formulas.FormulaFunctionBase;
import com.jalrolor.reports.formulas.FormulaFunctionCallException;
import com.jalrolor.reports.formulas.FormulaFunctionDefinition;
import com.jalrolor.reports.formulas.FormulaInfo;
import com.jalrolor.reports.formulas.FormulaResources;
import com.jalrolor.reports.formulas.FormulaValueReference;
import com.jalrolor.reports.formulas.FormulaValueUtil;
import com.jalrolor.reports.formulas.functions.CommonArguments;
import com.jalrolor.reports.formulas.functions.FormulaFunctionFactory;

class ArrayConstructorFactory implements FormulaFunctionFactory
{

    private ArrayConstructorFactory()
    {
    }

    private final static FormulaFunctionFactory instance = new ArrayConstructorFactory();

    public static FormulaFunctionFactory getInstance()
    {
        return instance;
    }


    public int getNFunctionInstances()
    {
        return 2;
    }

    /**
     * Index 0 yields MakeArray and index 1 yields Array, matching the count of 2 reported above;
     * any other index throws IndexOutOfBoundsException.
     */
    public FormulaFunctionDefinition getFunctionInstance(int index)
    {
        switch (index)
        {
            case 0:
                return makeArrayDefinition;
            case 1:
                return arrayDefinition;
            default:
              throw new IndexOutOfBoundsException();
        }
    }

    public static final FormulaFunctionDefinition makeArrayDefinition = new MakeArrayFunction("MakeArray", "makearray");
    /**
     * Array uses the second constructor, which passes basic syntax, marks the function as not
     * cacheable and sets the trailing flag to true; MakeArray keeps the base class defaults.
     */
    public static final FormulaFunctionDefinition arrayDefinition = new MakeArrayFunction("Array", "array", FormulaInfo.Syntax.basicSyntax);

    private static class MakeArrayFunction extends FormulaFunctionBase
    {
        /**
         * A single definition taking the remaining values lets one call accept a variable number
         * of arguments.
         */
        private final static FormulaFunctionArgumentDefinition [] arguments = { CommonArguments.remainingValues };
        public MakeArrayFunction(String displayName, String identifier)
        {
            super(displayName, identifier, arguments);
        }

        public MakeArrayFunction(String displayName, String identifier, FormulaInfo.Syntax syntax)
        {
            super(displayName, identifier, arguments,
                  false,                    // not cacheable
                  syntax,
                  true
                  );
        }

        @Override
        public boolean allowNullArguments()
        {
            // null elements are allowed in the array
            return true;
        }

        /**
         * Derives the result type by folding FormulaValueUtil.commonType over the arguments from
         * left to right, starting from the first argument's type. Each later argument that is
         * itself an array, or whose type has no common type with the running result, raises an
         * argument exception carrying its index. A call with no arguments raises
         * NotEnoughArguments before any type is read.
         */
        public FormulaValueType validate(FormulaValueReference[] args, FormulaEnvironment env) throws FormulaFunctionCallException
        {
            if (args.length < 1) throw new FormulaFunctionCallException(FormulaResources.getResources(), "NotEnoughArguments");

            FormulaValueType valueType = args[0].getFormulaValueType();
            for (int i = 1; i < args.length; ++i)
            {
                FormulaValueType valueType2 = args[i].getFormulaValueType();
                if (valueType2.isArray()) throw new FormulaFunctionArgumentException( FormulaResources.getResources(), "NoArraysInArrays", i);
                valueType = FormulaValueUtil.commonType(valueType, valueType2);
                if (valueType == null)throw new FormulaFunctionArgumentException(FormulaResources.getResources(), "IncompatibleMakeArrayTypes", i);
            }

            return valueType.getArrayFormulaValueType();
        }

        public FormulaValue evaluate(FormulaValueReference[] args, FormulaEnvironment env) throws FormulaFunctionCallException
        {
            // validate runs again here so the element type matches the one reported to the caller;
            // stripping the array part gives the type each element is coerced to.
            FormulaValueType elementType = validate(args, env).getNonArrayFormulaValueType();

            FormulaValue[] elements;
            // The scratch buffer has one slot per argument and is filled in argument order, so
            // element i of the array comes from argument i.
            elements = ArrayPool.borrowFormulaValues(args.length, env);
            try
            {
                for(int i = 0; i < args.length; i++)
                {
                    FormulaValue value = args[i].getFormulaValue();
                    elements[i] = FormulaValue.coerce(value, elementType);
                }
                return ArrayValue.fromArray(elements);
            }
            finally
            {
                // Releasing in finally returns the buffer to the pool even when reading or
                // coercing an argument throws.
                ArrayPool.releaseFormulaValues(elements, env);
            }
        }
    }

}
