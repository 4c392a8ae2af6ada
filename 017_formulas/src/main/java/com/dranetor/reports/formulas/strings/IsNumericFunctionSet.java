package com.dranetor.reports.formulas.strings;

import com.dranetor.reports.formulas.FormulaFunctionDefinition;
import com.dranetor.reports.formulas.FormulaInfo;
import com.dranetor.reports.formulas.functions.FormulaFunctionProvider;

/**
 * Class that contains all ISNUMERIC functions.
 */
class IsNumericFunctionSet implements FormulaFunctionProvider
{
    //Class exists only as a singleton, no need for constructors.
    private IsNumericFunctionSet() {};

    //The one and only instance for this class.
    private static FormulaFunctionProvider instance = new IsNumericFunctionSet();

    /**
     * Returns the single instance of this class.
     * @return The only instance of this class.
     */
    public static FormulaFunctionProvider getInstance() 
    { 
        return instance; 
    }

    //String identifiers
    private static final String isNumericIdentifier = "isnumeric";

    //The single function in this set
    private static FormulaFunctionDefinition function =
        new IsCurrencyFunction("IsNumeric", isNumericIdentifier, FormulaInfo.Syntax.basicSyntax);

    /**
     * Returns a function definition at specific position
     * @param pos The position to check for function definition
     * @return The function definition at specified position
     */
    public FormulaFunctionDefinition getFunction(int pos)
    {
        // Only IsNumeric lives in this set; any other index is rejected.
        if(pos != 0)
        {
            throw new IndexOutOfBoundsException();
        }

        return function;
    }

    /**
     * Returns count of functions in this set.
     * @return The number of functions in this set.
     */
    public int getFunctionCount() 
    { 
        return 1;
    }

}
