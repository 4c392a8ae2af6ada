/*
 * Publishes one function, Length, as a LenFunction registered for crystal syntax, through the
 * shared provider returned by getLengthGroup.
 */
package com.dranetor.reports.formulas.strings;

import com.dranetor.reports.formulas.FormulaFunctionDefinition;
import com.dranetor.reports.formulas.FormulaInfo;
import com.dranetor.reports.formulas.functions.FormulaFunctionProvider;

class LengthFunctions implements FormulaFunctionProvider
{
    private static FormulaFunctionProvider INSTANCE = new LengthFunctions();
    private static FormulaFunctionDefinition lengthDefinition = new LenFunction("Length", "length", FormulaInfo.Syntax.crystalSyntax);
    
    private LengthFunctions()
    {
    }

    
    public static FormulaFunctionProvider getLengthGroup()
    {
        return INSTANCE;
    }

    
    public FormulaFunctionDefinition getFunction(int index)
    {
        // Only index 0 exists, matching the count of 1 from getFunctionCount; any other index
        // throws IndexOutOfBoundsException.
        if (index == 0)
        {
            return lengthDefinition;
        }
        
        throw new IndexOutOfBoundsException();
    }

    
    public int getFunctionCount()
    {
        return 1;
    }
}
