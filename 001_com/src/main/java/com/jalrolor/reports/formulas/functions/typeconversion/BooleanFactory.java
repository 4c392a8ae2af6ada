/*
 * Supplies the boolean-conversion formula functions through one shared factory instance. The count
 * and each definition are read by index, and the only entry is CBool, which takes one argument
 * from the currency argument list.
 */
package com.jalrolor.reports.formulas.functions.typeconversion;

import com.jalrolor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.jalrolor.reports.formulas.FormulaFunctionDefinition;
import com.jalrolor.reports.formulas.functions.CommonArguments;
import com.jalrolor.reports.formulas.functions.FormulaFunctionFactory;

class BooleanFactory implements FormulaFunctionFactory
{
    private static BooleanFactory booleanFactory = new BooleanFactory();
    
    private BooleanFactory()
    {
    }
    
    public static BooleanFactory getBooleanFactory()
    {
        return booleanFactory;
    }
    
    /**
     * Only index 0 exists; any other index throws ArrayIndexOutOfBoundsException from the array
     * access.
     */
    public FormulaFunctionDefinition getFunctionInstance(int i)
    {
        return booleanFunctions[i];
    }
    
    public int getNFunctionInstances()
    {
        return booleanFunctions.length;
    }
    
    /**
     * Declared before booleanFunctions because static fields initialize in textual order and that
     * initializer reads row 0 of this array.
     */
    private final static FormulaFunctionArgumentDefinition[][] booleanArguments =
    {
        { CommonArguments.currency }
    };
    
    private static FormulaFunctionDefinition[] booleanFunctions =
    {
        new BooleanFunction("CBool", "cbool", booleanArguments[0])
    };
}
