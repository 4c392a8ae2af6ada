/*
 * Exposes one constant function, crPi (old name crpi), whose value is Math.PI, through a shared
 * factory instance.
 */
package com.jalrolor.reports.formulas.functions.math;

import com.jalrolor.reports.formulas.FormulaFunctionDefinition;
import com.jalrolor.reports.formulas.functions.FormulaFunctionFactory;
import com.jalrolor.reports.formulas.functions.NumberConstantFunction;

class PiFunctionFactory implements FormulaFunctionFactory
{
    private static FormulaFunctionFactory instance = new PiFunctionFactory();
    private static final FormulaFunctionDefinition piFunction = new NumberConstantFunction("crPi", "crpi", Math.PI);

    private PiFunctionFactory() {}

    public static FormulaFunctionFactory getInstance()
    {
        return instance;
    }

    public int getNFunctionInstances()
    {
        return 1;
    }

    /**
     * The ordinal is ignored, so every index returns the same definition; with a reported count of
     * 1, callers only need index 0.
     */
    public FormulaFunctionDefinition getFunctionInstance(int ordinal)
    {
        return piFunction;
    }
}
