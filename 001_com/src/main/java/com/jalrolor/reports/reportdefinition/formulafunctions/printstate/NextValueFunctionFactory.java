/*
 * Exposes a single NextValue formula function through a singleton factory; the function is built
 * from NextFunctions with one field argument and basic syntax, and the factory's index lookup
 * always returns it.
 */
package com.jalrolor.reports.reportdefinition.formulafunctions.printstate;

import com.jalrolor.reports.formulas.FormulaFunction;
import com.jalrolor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.jalrolor.reports.formulas.FormulaFunctionDefinition;
import com.jalrolor.reports.formulas.FormulaInfo;
import com.jalrolor.reports.formulas.functions.CommonArguments;
import com.jalrolor.reports.formulas.functions.FormulaFunctionFactory;

public class NextValueFunctionFactory implements FormulaFunctionFactory
{
    private static FormulaFunctionFactory instance = new NextValueFunctionFactory();
    
    private NextValueFunctionFactory() {};

    public static FormulaFunctionFactory getInstance()
    {
        return instance;
    }

    private static final FormulaFunctionArgumentDefinition[] fieldSignature = new FormulaFunctionArgumentDefinition[] {
        CommonArguments.anyField          
    };
    
    public static final FormulaFunction nextValueFunction = new NextFunctions(
        "NextValue",
        "nextvalue",
        fieldSignature,
        FormulaInfo.Syntax.basicSyntax);
    
    public int getNFunctionInstances()
    {
        return 1;
    }

    /**
     * The index is ignored. Since getNFunctionInstances reports 1, callers are expected to pass
     * only 0, but any value yields nextValueFunction.
     */
    public FormulaFunctionDefinition getFunctionInstance(int i)
    {
        return nextValueFunction;
    }
}
