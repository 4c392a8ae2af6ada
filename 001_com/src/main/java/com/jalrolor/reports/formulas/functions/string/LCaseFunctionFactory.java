/*
 * Registers one formula function, LCase, backed by a LowerCaseFunction with basic syntax. The
 * static block creates the factory and the function once, at class load, and every lookup returns
 * that same function object.
 */
package com.jalrolor.reports.formulas.functions.string;

import com.jalrolor.reports.formulas.FormulaFunctionDefinition;
import com.jalrolor.reports.formulas.FormulaInfo;
import com.jalrolor.reports.formulas.functions.FormulaFunctionFactory;

class LCaseFunctionFactory implements FormulaFunctionFactory
{
    private static FormulaFunctionFactory instance;
    
    private static FormulaFunctionDefinition lcaseFunction;
    
    private LCaseFunctionFactory()
    {
        
    }
    
    public static FormulaFunctionFactory getInstance() {
        return instance;
    }

    static {
        instance = new LCaseFunctionFactory();
        lcaseFunction = new LowerCaseFunction("LCase", "lcase", FormulaInfo.Syntax.basicSyntax);
    }
        
    public FormulaFunctionDefinition getFunctionInstance(int index) {
        // Only index 0 is valid, matching the count of 1 from getNFunctionInstances; any other
        // index throws IndexOutOfBoundsException.
        if (index != 0) throw new IndexOutOfBoundsException();
        return lcaseFunction;
    }
    
    public int getNFunctionInstances() {
        return 1;
    }

}
