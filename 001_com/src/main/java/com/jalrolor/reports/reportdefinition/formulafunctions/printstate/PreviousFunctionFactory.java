/*
 * Exposes a single Previous formula function through a singleton factory. It uses the same
 * PreviousFunctions class as PreviousValue, but with a different syntax constant from the basic
 * syntax PreviousValue uses.
 */
package com.jalrolor.reports.reportdefinition.formulafunctions.printstate;

import com.jalrolor.reports.formulas.FormulaFunction;
import com.jalrolor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.jalrolor.reports.formulas.FormulaFunctionDefinition;
import com.jalrolor.reports.formulas.FormulaInfo;
import com.jalrolor.reports.formulas.functions.CommonArguments;
import com.jalrolor.reports.formulas.functions.FormulaFunctionFactory;

public class PreviousFunctionFactory implements FormulaFunctionFactory
{
    private static FormulaFunctionFactory instance = new PreviousFunctionFactory();
    
    private PreviousFunctionFactory() {};

    public static FormulaFunctionFactory getInstance()
    {
        return instance;
    }

    /**
     * The only argument accepts any field; PreviousFunctions.validate narrows this further at
     * compile time.
     */
    private static final FormulaFunctionArgumentDefinition[] fieldSignature = new FormulaFunctionArgumentDefinition[] {
        CommonArguments.anyField          
    };
    
    public static final FormulaFunction previousFunction = new PreviousFunctions(
        "Previous",
        "previous",
        fieldSignature,
        FormulaInfo.Syntax.crystalSyntax);
    
    public int getNFunctionInstances()
    {
        return 1;
    }

    /**
     * Returns previousFunction for any index, matching the count of 1 from getNFunctionInstances.
     */
    public FormulaFunctionDefinition getFunctionInstance(int i)
    {
        return previousFunction;
    }
}
