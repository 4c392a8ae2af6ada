/*
 * Supplies the single UBound formula function, which returns the element count of an array
 * argument. Validation accepts an array or a range array and rejects anything else with
 * ArrayRequired. Evaluation repeats that check before reading the length.
 */
package com.dranetor.reports.formulas.functions.array;

import com.dranetor.reports.common.value.ArrayValue;
import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.formulas.FormulaEnvironment;
import com.dranetor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.dranetor.reports.formulas.FormulaFunctionBase;
import com.dranetor.reports.formulas.FormulaFunctionCallException;
import com.dranetor.reports.formulas.FormulaFunctionDefinition;
import com.dranetor.reports.formulas.FormulaResources;
import com.dranetor.reports.formulas.FormulaValueReference;
import com.dranetor.reports.formulas.functions.CommonArguments;
import com.dranetor.reports.formulas.functions.FormulaFunctionFactory;

// Get the ubound of an array
class UBoundFunctions implements FormulaFunctionFactory
{
    private UBoundFunctions()
    {        
    }
    
    private static UBoundFunctions instance = new UBoundFunctions();

    static public UBoundFunctions getInstance()
    {
        return instance;
    }
    
    /**
     * One argument list with one any-value entry. The real type test lives in validate, not in the
     * argument definition.
     */
    private static final FormulaFunctionArgumentDefinition argumentDefintions[][] = 
    {
        {
            CommonArguments.anyValue
        }
    };

    /**
     * Holds only one definition, so getFunctionInstance accepts only index 0. Any other index
     * fails at the array access.
     */
    private static FormulaFunctionDefinition[] functions = 
    {
        new UBoundFunction(argumentDefintions[0])
    };

    public FormulaFunctionDefinition getFunctionInstance(int functionIndex)
    {
        return functions[functionIndex];
    }

    public int getNFunctionInstances()
    {
        return functions.length;
    }

    private static class UBoundFunction extends FormulaFunctionBase
    {
        public UBoundFunction(FormulaFunctionArgumentDefinition[] formulaFunctionArgumentDefinitions)
        {
            super("UBound", "ubound", formulaFunctionArgumentDefinitions);
        }

        public FormulaValueType validate(FormulaValueReference[] allArguments, FormulaEnvironment formulaEnvironment)
            throws FormulaFunctionCallException
        {
            FormulaValueType type = allArguments[0].getFormulaValueType();
            // A plain number, or a single range that is not a range array, throws here.
            if (!(type.isArray() || type.isRangeArray()))
            {
                throw new FormulaFunctionCallException("JRC00002274", "", FormulaResources.getFactory(), "ArrayRequired");
            }
            return FormulaValueType.number;
        }

        public FormulaValue evaluate(FormulaValueReference[] allArguments, FormulaEnvironment formulaEnvironment)
            throws FormulaFunctionCallException
        {
            // Calling validate first means a non-array argument fails with ArrayRequired before
            // the cast below.
            validate(allArguments,formulaEnvironment);
            ArrayValue value = (ArrayValue)allArguments[0].getFormulaValue();
            // The element count is returned as is. For example, an array of three elements gives
            // 3.
            return NumberValue.fromLong(value.getLength());
        }
    
    }
    
}
