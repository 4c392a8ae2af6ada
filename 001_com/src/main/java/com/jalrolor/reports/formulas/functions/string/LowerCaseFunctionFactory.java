/*
 * Exposes one shared function definition for the lowercase function in Crystal syntax, created
 * once when the class loads and returned for index 0.
 */
package com.jalrolor.reports.formulas.functions.string;

import com.jalrolor.reports.formulas.FormulaFunctionDefinition;
import com.jalrolor.reports.formulas.FormulaInfo;
import com.jalrolor.reports.formulas.functions.FormulaFunctionFactory;

/**
 * A factory which creates 'lowerCase' instances.
 */
class LowerCaseFunctionFactory implements FormulaFunctionFactory
{
    private static FormulaFunctionFactory instance = new LowerCaseFunctionFactory();

    /**
     * Filled by the static block at class load and then shared by all callers; no code here
     * reassigns it.
     */
    private static FormulaFunctionDefinition lowerCaseFunction;

    private LowerCaseFunctionFactory() { /* prevent instantiation */ }
    
    public static FormulaFunctionFactory getInstance()
    { return instance; }
    
    public FormulaFunctionDefinition getFunctionInstance(int i)
    {
        // Index 0 is the only valid one, as getNFunctionInstances reports 1; negative or larger
        // indexes throw IndexOutOfBoundsException.
        if (i!=0) throw new IndexOutOfBoundsException();
        else return lowerCaseFunction;
    }
    
    public int getNFunctionInstances()
    { return 1; }
    
    static {
        lowerCaseFunction = new LowerCaseFunction("LowerCase",                  // $NON-NLS-1$
                                                  "lowercase",                  // $NON-NLS-1$
                                                  FormulaInfo.Syntax.crystalSyntax);
    }
    
}
