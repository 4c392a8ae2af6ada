/*
 * Builds array values from separate arguments for the MakeArray and Array formula functions, which
 * share one ArrayBuilderFunction class and differ only in the constructor used. validate walks the
 * arguments left to right, rejects array arguments, and folds the argument types into one common
 * element type whose array type becomes the result. evaluate repeats that check and coerces each
 * argument to the element type into a buffer borrowed from ObjectPool. It then builds the
 * ArrayValue and returns the buffer to the pool whether or not building succeeded.
 */
package com.dranetor.reports.formulas.a.extremes;

import com.dranetor.reports.common.value.ArrayValue;
import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.formulas.BaseFormulaFunction;
import com.dranetor.reports.formulas.ErrorMessages;
import com.dranetor.reports.formulas.FormulaComparisons;
import com.dranetor.reports.formulas.FormulaEnvironment;
import com.dranetor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.dranetor.reports.formulas.FormulaFunctionArgumentException;
import com.dranetor.reports.formulas.FormulaFunctionCallException;
import com.dranetor.reports.formulas.FormulaFunctionDefinition;
import com.dranetor.reports.formulas.FormulaInfo;
import com.dranetor.reports.formulas.FormulaValueReference;
import com.dranetor.reports.formulas.ObjectPool;
import com.dranetor.reports.formulas.builtins.FormulaFunctionArguments;
import com.dranetor.reports.formulas.functions.FormulaFunctionProvider;

class MakeArrayFunctions implements FormulaFunctionProvider
{
    /*-------------------------------------------------------------------------
      Singleton
    -------------------------------------------------------------------------*/
    private static final FormulaFunctionProvider instance = new MakeArrayFunctions();

    public static FormulaFunctionProvider getInstance()
    {
        return instance;
    }

    private MakeArrayFunctions()
    {
    }


    /*-------------------------------------------------------------------------
      impl of FormulaFunctionProvider interface
    -------------------------------------------------------------------------*/
    public int getFunctionCount()
    {
        // Fixed at two, so it must stay in step with the cases of getFunction.
        return 2;
    }

    public FormulaFunctionDefinition getFunction(int index)
    {
        // Index 0 is MakeArray and index 1 is Array; any other index throws
        // IndexOutOfBoundsException.
        switch (index) {
            case 0:
                return makeArrayDefinition;
            case 1:
                return arrayDefinition;
            default:
                throw new IndexOutOfBoundsException();
        }
    }

    /*-------------------------------------------------------------------------
      MakeArray and Array functions
	 ------------------------------------------------------------------------*/

    private static class ArrayBuilderFunction extends BaseFormulaFunction
    {
        /**
         * Shared by both constructors; validate below checks the argument count itself and
         * requires at least one value.
         */
        private static final FormulaFunctionArgumentDefinition[] argumentDefinitions =
            { FormulaFunctionArguments.remainingValuesArgument };

        public ArrayBuilderFunction(String displayName, String identifier)
        {
            super(displayName, identifier, argumentDefinitions);
        }

        public ArrayBuilderFunction(String displayName, String identifier, FormulaInfo.Syntax formulaKind) {
            // Used only by the Array definition, which passes basicSyntax as its formula kind.
            super(displayName, identifier, argumentDefinitions, false, formulaKind, true);
        }
        
        public boolean allowNullArguments()
        {
            return true;
        }

        public FormulaValueType validate(FormulaValueReference[] args, FormulaEnvironment env)
            throws FormulaFunctionCallException
        {
            // An empty argument list has no type to build from, so it fails with
            // NotEnoughArguments.
            if (args.length < 1)
            {
                throw new FormulaFunctionCallException(ErrorMessages.getResources(), "NotEnoughArguments");
            }

            // The element type starts as the first value's type and is widened by each later
            // value. Every value, the first included, is checked for being an array.
            FormulaValueType accumulatedType = args[0].getFormulaValueType();
            if (accumulatedType.isArray())
            {
                throw new FormulaFunctionArgumentException(ErrorMessages.getResources(), "NoArraysInArrays", 0);
            }
            for (int i = 1; i < args.length; i++)
            {
                FormulaValueType t = args[i].getFormulaValueType();
                if (t.isArray())
                {
                    throw new FormulaFunctionArgumentException(ErrorMessages.getResources(), "NoArraysInArrays", i);
                }
                // Widens the running type with each argument. A null result means no common type
                // exists, and the error names argument i, the first one that broke compatibility.
                accumulatedType = FormulaComparisons.commonType(accumulatedType, t);
                if (accumulatedType == null)
                {
                    throw new FormulaFunctionArgumentException(ErrorMessages.getResources(), "IncompatibleMakeArrayTypes", i);
                }
            }
            // The common element type is turned into its array type; for example, all-number
            // arguments yield a number array.
            return accumulatedType.getArrayFormulaValueType();
        }

        public FormulaValue evaluate(FormulaValueReference[] args, FormulaEnvironment env)
            throws FormulaFunctionCallException
        {
            // Recomputes the common type and converts the array type back to its element type, so
            // every value is coerced to that same type.
            FormulaValueType elementType = validate(args, env).getNonArrayFormulaValueType();
            // Borrows a buffer sized to the argument count; the finally block returns it even when
            // a coercion throws.
            FormulaValue[] evalValues = ObjectPool.acquireFormulaValues(args.length, env);
            try {
                for (int i = 0; i < args.length; i++) {
                    evalValues[i] = FormulaValue.coerce(args[i].getFormulaValue(), elementType);
                }
                // The result is built before the buffer is released in the finally block.
                return ArrayValue.fromArray(evalValues);
            } finally {
                ObjectPool.releaseFormulaValues(evalValues, env);
            }
        }
    }

    /*-------------------------------------------------------------------------
      actual function definitions
    -------------------------------------------------------------------------*/
    public static final FormulaFunctionDefinition makeArrayDefinition =
        new ArrayBuilderFunction("MakeArray", "makearray");

    public static final FormulaFunctionDefinition arrayDefinition =
        new ArrayBuilderFunction("Array", "array", FormulaInfo.Syntax.basicSyntax);
}
