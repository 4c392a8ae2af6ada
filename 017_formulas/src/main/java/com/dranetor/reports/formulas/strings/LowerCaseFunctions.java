/*
 * Publishes one function, LCase, as a LowerCaseFunction registered for basic syntax, through the
 * shared provider returned by getLowerCaseGroup.
 */
package com.dranetor.reports.formulas.strings;

import com.dranetor.reports.formulas.FormulaFunctionDefinition;
import com.dranetor.reports.formulas.FormulaInfo;
import com.dranetor.reports.formulas.functions.FormulaFunctionProvider;

class LowerCaseFunctions implements FormulaFunctionProvider
{
    private static FormulaFunctionProvider INSTANCE = new LowerCaseFunctions();
    private static FormulaFunctionDefinition lowerCaseDefinition = new LowerCaseFunction("LCase", "lcase", FormulaInfo.Syntax.basicSyntax);
    
    private LowerCaseFunctions()
    {
    }

    
    public static FormulaFunctionProvider getLowerCaseGroup()
    {
        return INSTANCE;
    }

    
    public FormulaFunctionDefinition getFunction(int index)
    {
        // Index 0 is the only valid position, consistent with getFunctionCount returning 1; every
        // other index, negative ones included, throws IndexOutOfBoundsException.
        if (index == 0)
        {
            return lowerCaseDefinition;
        }
        
        throw new IndexOutOfBoundsException();
    }

    
    public int getFunctionCount()
    {
        return 1;
    }
}
