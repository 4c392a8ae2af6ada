/*
 * Publishes the NumericText function as the single entry of a provider reached through
 * getNumericTextGroup; the definition is an IsCurrencyFunction instance named NumericText and
 * registered for crystal syntax, so its checking and evaluation are whatever that class
 * implements.
 */
package com.dranetor.reports.formulas.strings;

import com.dranetor.reports.formulas.FormulaFunctionDefinition;
import com.dranetor.reports.formulas.FormulaInfo;
import com.dranetor.reports.formulas.functions.FormulaFunctionProvider;

class NumericTextFunctions implements FormulaFunctionProvider
{
    private static FormulaFunctionProvider INSTANCE = new NumericTextFunctions();
    /**
     * Created once when the class loads and returned for every call to getFunction with index 0.
     */
    private static FormulaFunctionDefinition numericTextDefinition = new IsCurrencyFunction("NumericText", "numerictext", FormulaInfo.Syntax.crystalSyntax);
    
    private NumericTextFunctions()
    {
    }

    
    public static FormulaFunctionProvider getNumericTextGroup()
    {
        return INSTANCE;
    }

    
    /**
     * Only index 0 is valid, matching getFunctionCount() returning 1. Every other index throws
     * IndexOutOfBoundsException.
     */
    public FormulaFunctionDefinition getFunction(int index)
    {
        if (index == 0)
        {
            return numericTextDefinition;
        }
        
        throw new IndexOutOfBoundsException();
    }

    
    public int getFunctionCount()
    {
        return 1;
    }
}
