/*
 * Supplies four number constant functions through a singleton factory: crAMPMBefore and
 * crAMPMAfter with values 0 and 1, then AMPMBefore and AMPMAfter with the same values, built with
 * the extra true flag and crystalSyntax.
 */
package com.jalrolor.reports.reportdefinition.formulafunctions.formatting;

import com.jalrolor.reports.formulas.FormulaFunctionDefinition;
import com.jalrolor.reports.formulas.FormulaInfo;
import com.jalrolor.reports.formulas.functions.FormulaFunctionFactory;
import com.jalrolor.reports.formulas.functions.NumberConstantFunction;

public class AMPMTypeFunctionFactory implements FormulaFunctionFactory
{
    private AMPMTypeFunctionFactory()
    {
    }

    public static FormulaFunctionFactory getInstance()
    {
        return instance;
    }

    public int getNFunctionInstances()
    {
        return ampmTypeFunctions.length;
    }

    public FormulaFunctionDefinition getFunctionInstance(int i)
    {
        // Indices 0 to 3 follow array order, so getFunctionInstance(1) gives crAMPMAfter with
        // value 1; any other index throws ArrayIndexOutOfBoundsException.
        return ampmTypeFunctions[i];
    }

    private static FormulaFunctionFactory instance = new AMPMTypeFunctionFactory();

    private static final FormulaFunctionDefinition ampmTypeFunctions[] = {
        new NumberConstantFunction("crAMPMBefore", "crampmbefore", 0.0D), new NumberConstantFunction("crAMPMAfter", "crampmafter", 1.0D), new NumberConstantFunction("AMPMBefore", "ampmbefore", 0.0D, true, FormulaInfo.Syntax.crystalSyntax), new NumberConstantFunction("AMPMAfter", "ampmafter", 1.0D, true, FormulaInfo.Syntax.crystalSyntax)
    };

}
