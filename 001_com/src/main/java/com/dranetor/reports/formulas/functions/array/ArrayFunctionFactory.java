/*
 * Supplies two array-building formula functions, MakeArray and Array, which share one
 * implementation; only Array's constructor passes the basic syntax to the base. The factory is a
 * singleton that exposes them at indexes 0 and 1. For a call, validate finds a common element type
 * across all arguments and rejects nested arrays. evaluate repeats that check, coerces each
 * argument to the element type into a pooled buffer, builds the array value from it and returns
 * the buffer to the pool.
 */
package com.dranetor.reports.formulas.functions.array;

import com.dranetor.reports.common.value.ArrayValue;
import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.formulas.ArrayPool;
import com.dranetor.reports.formulas.FormulaEnvironment;
import com.dranetor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.dranetor.reports.formulas.FormulaFunctionArgumentException;
import com.dranetor.reports.formulas.FormulaFunctionBase;
import com.dranetor.reports.formulas.FormulaFunctionCallException;
import com.dranetor.reports.formulas.FormulaFunctionDefinition;
import com.dranetor.reports.formulas.FormulaInfo;
import com.dranetor.reports.formulas.FormulaResources;
import com.dranetor.reports.formulas.FormulaValueReference;
import com.dranetor.reports.formulas.FormulaValueUtil;
import com.dranetor.reports.formulas.functions.CommonArguments;
import com.dranetor.reports.formulas.functions.FormulaFunctionFactory;

/**
 * Provides the MakeArray and Array functions, which build an array from their arguments.
 */
class ArrayFunctionFactory implements FormulaFunctionFactory
{

    /**
     * Created eagerly with the class; the private constructor keeps it the only instance.
     */
    private static final FormulaFunctionFactory instance = new ArrayFunctionFactory();

    public static FormulaFunctionFactory getInstance()
    {
        return instance;
    }

    private ArrayFunctionFactory()
    {
    }


    public static final FormulaFunctionDefinition makeArrayFunction = new ArrayConstructorFunction("MakeArray", "makearray");
    public static final FormulaFunctionDefinition arrayFunction = new ArrayConstructorFunction("Array", "array", FormulaInfo.Syntax.basicSyntax);


    /**
     * Must match the cases handled by getFunctionInstance, where any index other than 0 or 1
     * throws IndexOutOfBoundsException.
     */
    public int getNFunctionInstances()
    {
        return 2;
    }


    public FormulaFunctionDefinition getFunctionInstance(int index)
    {
        switch (index)
        {
            case 0:
                return makeArrayFunction;
            case 1:
                return arrayFunction;
            default:
                throw new IndexOutOfBoundsException();
        }
    }


    private static class ArrayConstructorFunction extends FormulaFunctionBase
    {
        /**
         * Both functions share this single remainingValues entry, so they have the same argument
         * shape.
         */
        private static final FormulaFunctionArgumentDefinition[] argumentDefinitions =
            {
                CommonArguments.remainingValues
            };

        public ArrayConstructorFunction(String name, String identifier)
        {
            super(name, identifier, argumentDefinitions);
        }

        public ArrayConstructorFunction(String name, String identifier, FormulaInfo.Syntax triggerValue)
        {
            // Passes the syntax on to the base together with fixed flags; only Array is built
            // through this constructor.
            super(name, identifier, argumentDefinitions, false, triggerValue, true);
        }


        @Override
        public boolean allowNullArguments()
        {
            // Permit null arguments as contents of arrays
            return true;
        }

        public FormulaValueType validate(FormulaValueReference[] arguments, FormulaEnvironment environment) throws FormulaFunctionCallException
        {
            // An empty argument list has no first element to seed the common type, so it is
            // rejected before arguments[0] is read.
            if (arguments.length < 1)
            {
                throw new FormulaFunctionCallException("JRC00002270", "", FormulaResources.getInstance(),
                                                       "NotEnoughArguments");
            }

            FormulaValueType commonType = arguments[0].getFormulaValueType ();
            // The loop starts at index 0, so the first type is merged with itself. An array at any
            // position, including the first, is rejected with its index. A null result from
            // commonType means the types cannot share one array, and it is reported with the index
            // where it happened.
            for (int i = 0; i < arguments.length; i++)
            {
                FormulaValueType argType = arguments [i].getFormulaValueType();
                if (argType.isArray ())
                    {
                    throw new FormulaFunctionArgumentException ("JRC00002271", "", FormulaResources.getInstance(),
                                                                "NoArraysInArrays", i);
                }

                commonType = FormulaValueUtil.commonType(commonType, argType);
                if (commonType == null)
                {
                    throw new FormulaFunctionArgumentException("JRC00002272", "", FormulaResources.getInstance(),
                                                               "IncompatibleMakeArrayTypes", i);
                }
            }

            // The result is the array counterpart of the final common type; evaluate turns it back
            // into the element type.
            return commonType.getArrayFormulaValueType();
        }

        public FormulaValue evaluate(FormulaValueReference[] arguments, FormulaEnvironment environment)
                       throws FormulaFunctionCallException
        {
            // Validate...
            FormulaValueType arrayType = validate(arguments, environment);
            // evaluate reruns validate, so an array is never built from nested or incompatible
            // types, and then takes the element type from the array type.
            FormulaValueType contentType = arrayType.getNonArrayFormulaValueType();

            int nItems = arguments.length;

            // The buffer comes from a pool tied to the environment and is sized to the argument
            // count.
            FormulaValue[] valueArray = ArrayPool.allocateFormulaValues(nItems, environment);

            // The try makes sure the pooled buffer goes back even when a coercion or the array
            // construction throws.
            try
            {
                // Coerce the argument values to the appropriate type and add them to the array...
                for (int i = 0; i < arguments.length; i++)
                {
                    // Each argument value is coerced to the shared element type, so the array
                    // holds one type throughout.
                    valueArray[i] = FormulaValue.coerce(arguments[i].getFormulaValue(), contentType);
                }

                // finally, create an array from the given values...
                return ArrayValue.fromArray(valueArray);
            }
            finally
            {
                // and release the array of FormulaValues back to the pool for reuse...
                ArrayPool.releaseFormulaValues(valueArray, environment);
            }
        }
    }

    
}
