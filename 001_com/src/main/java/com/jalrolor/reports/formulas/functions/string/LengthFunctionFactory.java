/*
 * Exposes one shared function definition for the length function in Crystal syntax, built once
 * when the class loads and handed out for index 0.
 */
package com.jalrolor.reports.formulas.functions.string;

import com.jalrolor.reports.formulas.FormulaFunctionDefinition;
import com.jalrolor.reports.formulas.FormulaInfo;
import com.jalrolor.reports.formulas.functions.FormulaFunctionFactory;

/**
 * A factory which creates 'length' instances.
 */
class LengthFunctionFactory implements FormulaFunctionFactory
{
    private static FormulaFunctionFactory instance = new LengthFunctionFactory();

    /**
     * Set once by the static block at class load; every call to getFunctionInstance(0) returns
     * this same object.
     */
    private static FormulaFunctionDefinition lengthFunction;

    private LengthFunctionFactory() { /* prevent instantiation */ }
    
    public static FormulaFunctionFactory getInstance()
    { return instance; }
    
    public FormulaFunctionDefinition getFunctionInstance(int i)
    {
        // Only index 0 exists, matching the count of 1 from getNFunctionInstances; any other
        // index, negative or larger, throws.
        if (i!=0) throw new IndexOutOfBoundsException();
        else return lengthFunction;
    }
    
    public int getNFunctionInstances()
    { return 1; }
    
    static {
        lengthFunction = new LenFunction("Length",                  // $NON-NLS-1$
                                            "length",                  // $NON-NLS-1$
                                            FormulaInfo.Syntax.crystalSyntax);
    }
    
}
