package com.jalrolor.reports.reportdefinition.formulafunctions.formatting;

import com.jalrolor.reports.common.enums.PageOrientationType;
import com.jalrolor.reports.formulas.FormulaFunctionDefinition;
import com.jalrolor.reports.formulas.functions.FormulaFunctionFactory;
import com.jalrolor.reports.formulas.functions.NumberConstantFunction;

/**
 * Singleton factory for the page orientation constants crLandscape (0) and crPortrait (1).
 */
public class PageOrientationFunctionFactory implements FormulaFunctionFactory
{
    private PageOrientationFunctionFactory()
    {
    }

    public static FormulaFunctionFactory getInstance()
    {
        return instance;
    }

    public int getNFunctionInstances()
    {
        return pageOrientationFunctions.length;
    }

    public FormulaFunctionDefinition getFunctionInstance(int i)
    {
        return pageOrientationFunctions[i];
    }

    private static FormulaFunctionFactory instance = new PageOrientationFunctionFactory();

    private static final FormulaFunctionDefinition pageOrientationFunctions[] = {
        new NumberConstantFunction("crLandscape", "crlandscape", PageOrientationType.landscape),
        new NumberConstantFunction("crPortrait", "crportrait", PageOrientationType.portrait)
    };
}
