/*
 * Exposes a single PreviousValue formula function, a basic-syntax PreviousFunctions instance
 * taking one field, through a singleton factory.
 */
package com.jalrolor.reports.reportdefinition.formulafunctions.printstate;

import com.jalrolor.reports.formulas.FormulaFunction;
import com.jalrolor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.jalrolor.reports.formulas.FormulaFunctionDefinition;
import com.jalrolor.reports.formulas.FormulaInfo;
import com.jalrolor.reports.formulas.functions.CommonArguments;
import com.jalrolor.reports.formulas.functions.FormulaFunctionFactory;

public class PreviousValueFunctionFactory implements FormulaFunctionFactory
{
    /**
     * The singleton is created during class initialization, before the fields declared below it;
     * its private constructor reads none of them, so that order has no effect.
     */
    private static FormulaFunctionFactory instance = new PreviousValueFunctionFactory();
    
    private PreviousValueFunctionFactory() {};

    public static FormulaFunctionFactory getInstance()
    {
        return instance;
    }

    private static final FormulaFunctionArgumentDefinition[] fieldSignature = new FormulaFunctionArgumentDefinition[] {
        CommonArguments.anyField          
    };
    
    public static final FormulaFunction previousValueFunction = new PreviousFunctions(
        "PreviousValue",
        "previousvalue",
        fieldSignature,
        FormulaInfo.Syntax.basicSyntax);
    
    public int getNFunctionInstances()
    {
        return 1;
    }

    /**
     * The index is not checked; every call, whatever i is, returns previousValueFunction.
     */
    public FormulaFunctionDefinition getFunctionInstance(int i)
    {
        return previousValueFunction;
    }
}
