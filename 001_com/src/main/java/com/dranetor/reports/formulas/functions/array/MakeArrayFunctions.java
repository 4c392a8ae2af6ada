/*
 * Builds an array value from a variable number of arguments, exposed as two definitions:
 * MakeArray, and Array, which is built with the basic-syntax setting. Validation rejects an empty
 * call and any argument that is itself an array, then folds the argument types into one common
 * type and returns that type's array form. Evaluation repeats the validation and coerces every
 * argument to the common element type in a pooled buffer. It then wraps the buffer into an
 * ArrayValue and hands the buffer back to the pool.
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

//A variable length function
//Packs any number of values of compatible types into one array
//So you'd write MakeArray ("a", "b", "c")
class MakeArrayFunctions implements FormulaFunctionFactory
{
    private MakeArrayFunctions()
    {
    }
    
    private static final FormulaFunctionFactory instance = new MakeArrayFunctions();
    
    public static FormulaFunctionFactory getInstance()
    {
        return instance;
    }
        
    /**
     * Both definitions share MakeArrayFunction and differ only in which constructor built them.
     */
    public static final FormulaFunctionDefinition makeArrayDefinition = new MakeArrayFunction("MakeArray", "makearray");
    public static final FormulaFunctionDefinition arrayDefinition = new MakeArrayFunction("Array", "array", FormulaInfo.Syntax.basicSyntax);
    
    private static class MakeArrayFunction extends FormulaFunctionBase
    {
        /**
         * The single remainingValues entry lets a call take any number of arguments.
         */
        private static final FormulaFunctionArgumentDefinition[] argumentDefinitions = 
        {
            CommonArguments.remainingValues
        };
        
        public MakeArrayFunction(String displayName, String identifier)
        {
            super(displayName, identifier, argumentDefinitions);
        }
        
        public MakeArrayFunction(String displayname, String identifier, FormulaInfo.Syntax syntax)
        {
            // Passes the syntax and two further flags to the base class, which defines their
            // meaning.
            super( displayname, identifier, argumentDefinitions, false, syntax, true);
        }
        
        /**
         * Opts in to null argument values, which then reach FormulaValue.coerce in evaluate.
         */
        public boolean allowNullArguments()
        {
            return true;
        }
        
        public FormulaValueType validate(FormulaValueReference[] allArguments, FormulaEnvironment formulaEnvironment)
        throws FormulaFunctionCallException
        {
            // A call with zero arguments throws NotEnoughArguments, which, unlike the other errors
            // here, carries no argument index.
            if (allArguments.length < 1)
            { 
                throw new FormulaFunctionCallException("JRC00002270", "", FormulaResources.getFactory(), "NotEnoughArguments");
            }
            
            FormulaValueType formulaValueType = allArguments[0].getFormulaValueType();
            // Every argument, the first included, is checked for being an array; the first
            // argument's type seeds the common type.
            if (formulaValueType.isArray())
            {
                throw new FormulaFunctionArgumentException("JRC00002271", "", FormulaResources.getFactory(), "NoArraysInArrays", 0);
            }
            for (int i = 1; i < allArguments.length; i++)
            {
                FormulaValueType type = allArguments[i].getFormulaValueType();
                if (type.isArray())
                {
                    throw new FormulaFunctionArgumentException("JRC00002271", "", FormulaResources.getFactory(), "NoArraysInArrays", i);
                }
                // Left fold: after step i the type covers arguments 0 through i. The exception
                // reports index i, the first argument that could not be merged, even when its
                // clash is with the combined type of earlier arguments.
                formulaValueType = FormulaValueUtil.commonType(formulaValueType, type);
                if (formulaValueType == null)
                {
                    throw new FormulaFunctionArgumentException("JRC00002272", "", FormulaResources.getFactory(), "IncompatibleMakeArrayTypes", i);
                }
            }
            
            // For example, three string arguments yield the string array type.
            return formulaValueType.getArrayFormulaValueType();
        }
        
        public FormulaValue evaluate(FormulaValueReference[] allArguments, FormulaEnvironment formulaEnvironment)
        throws FormulaFunctionCallException
        {
            // Calls validate again so evaluate still rejects arrays and incompatible types. It
            // then strips the array wrapper to get the element type used for coercion.
            FormulaValueType formulaValueType = validate(allArguments,  formulaEnvironment);
            formulaValueType = formulaValueType.getNonArrayFormulaValueType();
            // The buffer is sized to exactly the argument count and drawn from a pool tied to the
            // environment.
            FormulaValue[] arrayValues = ArrayPool.allocateFormulaValues(allArguments.length, formulaEnvironment);
            try
            {
                for (int i = 0; i < allArguments.length; i++)
                {
                    // Force all the items in the array to the correct type.
                    arrayValues[i] = FormulaValue.coerce(allArguments[i].getFormulaValue(), formulaValueType);
                }
                return ArrayValue.fromArray(arrayValues);
            }
            finally
            {
                // Runs on every exit path, including a failed coercion, so the pooled buffer
                // always goes back to the pool.
                ArrayPool.releaseFormulaValues(arrayValues, formulaEnvironment);
            }
        }
    }
    
    //returns 2
    public int getNFunctionInstances()
    {
        return 2;
    }
    
    /**
     * Index 0 is MakeArray and index 1 is Array. Any other index throws IndexOutOfBoundsException,
     * matching the count of 2 above.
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
}
