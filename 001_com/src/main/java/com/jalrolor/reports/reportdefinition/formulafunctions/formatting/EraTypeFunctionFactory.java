/*
 * Supplies six era-type number constants as formula functions through one shared factory.
 */
package com.jalrolor.reports.reportdefinition.formulafunctions.formatting;

import com.jalrolor.reports.formulas.FormulaFunctionDefinition;
import com.jalrolor.reports.formulas.FormulaInfo;
import com.jalrolor.reports.formulas.functions.FormulaFunctionFactory;
import com.jalrolor.reports.formulas.functions.NumberConstantFunction;

/**
 * This is a factory for the era-type constant functions.
 */
public class EraTypeFunctionFactory implements FormulaFunctionFactory
{
    private static FormulaFunctionFactory instance = new EraTypeFunctionFactory();

    /**
     * Each value appears cr-prefixed at indexes 0 to 2 and again unprefixed with the crystalSyntax
     * argument at indexes 3 to 5, so crLongEra and LongEra both yield 1.0.
     */
    private static final FormulaFunctionDefinition [] functions = new FormulaFunctionDefinition [] {
        new NumberConstantFunction("crShortEra", "crshortera", 0.0),
        new NumberConstantFunction("crLongEra", "crlongera", 1.0),
        new NumberConstantFunction("crNoEra", "crnoera", 2.0),
        new NumberConstantFunction("ShortEra", "shortera", 0.0, true, FormulaInfo.Syntax.crystalSyntax),
        new NumberConstantFunction("LongEra", "longera", 1.0, true, FormulaInfo.Syntax.crystalSyntax),
        new NumberConstantFunction("NoEra", "noera", 2.0, true, FormulaInfo.Syntax.crystalSyntax)
    };

    /**
     * Private, so getInstance returns the one eagerly built factory.
     */
    private EraTypeFunctionFactory()
    {
        super();
    }

    public static FormulaFunctionFactory getInstance()
    {
        return instance;
    }

    @Override
    public int getNFunctionInstances()
    {
        // Returns 6, the array length, which bounds the indexes callers may pass to
        // getFunctionInstance.
        return functions.length;
    }

    @Override
    public FormulaFunctionDefinition getFunctionInstance(int i)
    {
        // Indexes 0 to 5 are valid; any other throws ArrayIndexOutOfBoundsException.
        return functions[i];
    }
}
