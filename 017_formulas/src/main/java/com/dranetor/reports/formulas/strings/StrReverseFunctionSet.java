package com.dranetor.reports.formulas.strings;

import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.formulas.BaseFormulaFunction;
import com.dranetor.reports.formulas.FormulaEnvironment;
import com.dranetor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.dranetor.reports.formulas.FormulaFunctionCallException;
import com.dranetor.reports.formulas.FormulaFunctionDefinition;
import com.dranetor.reports.formulas.FormulaValueReference;
import com.dranetor.reports.formulas.builtins.FormulaFunctionArguments;
import com.dranetor.reports.formulas.functions.FormulaFunctionProvider;

import java.util.ArrayList;

/**
 * A set of functions to handle strings.
 */
class StrReverseFunctionSet implements FormulaFunctionProvider
{

    //The single function that this provider serves
    private static StrReverseFunction function = new StrReverseFunction();


    //Not used by this set
    private ArrayList cache = new ArrayList();

    //Our singleton instance for access to all object
    private static StrReverseFunctionSet instance = new StrReverseFunctionSet();

    /**
     * Accesses the singleton instance
     * @return The only instance for this class.
     */
    public static StrReverseFunctionSet getInstance() { return instance; }

    //Private constructor ensures only one instance exists
    private StrReverseFunctionSet() {}

    /**
     * Gets a function from this group.
     * @param index Index of function to retrieve.
     * @throws IndexOutOfBoundsException If index is bad.
     * @return A function for the specified index.
     */
    public FormulaFunctionDefinition getFunction(int index)
    {
        // Only StrReverse lives in this set; any other index is rejected.
        if (index != 0)
        {
            throw new IndexOutOfBoundsException();
        }

        return function;
    }


    /**
     * Gets number of functions in this provider.
     * @return Number of functions available in this provider.
     */
    public int getFunctionCount()
    {
        return 1;
    }


    /**
     * An instance of the StrReverse() function
     * <P>This function reverses the string that is passed
     */
    private static class StrReverseFunction extends BaseFormulaFunction
    {
        private static FormulaFunctionArgumentDefinition [] arguments =
        {
            FormulaFunctionArguments.stringExpression
        };

        public StrReverseFunction() { super("StrReverse", "strreverse", arguments); }

        public FormulaValueType validate(FormulaValueReference[] args, FormulaEnvironment parseEnvironment)
        throws FormulaFunctionCallException
        {
            return FormulaValueType.string;
        }

        public FormulaValue evaluate
        (
            FormulaValueReference [] argValues, FormulaEnvironment environment
        )
        throws FormulaFunctionCallException
        {           
            // The cast relies on the argument definition having typed the value as a string.
            StringValue inString = (StringValue)argValues[0].getFormulaValue();
            // Reverses by char, so a character stored as a surrogate pair has its two halves
            // swapped.
            return StringValue.fromString( (new StringBuffer(inString.getString())).reverse().toString() );
        }
    }

}
