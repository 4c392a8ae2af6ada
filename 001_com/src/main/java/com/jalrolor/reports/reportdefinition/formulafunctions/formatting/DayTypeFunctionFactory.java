/*
 * Supplies six day-type number constants as formula functions through one shared factory.
 */
package com.jalrolor.reports.reportdefinition.formulafunctions.formatting;

import com.jalrolor.reports.formulas.FormulaFunctionDefinition;
import com.jalrolor.reports.formulas.FormulaInfo;
import com.jalrolor.reports.formulas.functions.FormulaFunctionFactory;
import com.jalrolor.reports.formulas.functions.NumberConstantFunction;

/**
 * This is a factory for the day type functions.
 */
public class DayTypeFunctionFactory implements FormulaFunctionFactory
{
    /**
     * Built during class initialization ahead of the functions array, which works because the
     * constructor never reads that array.
     */
    private static FormulaFunctionFactory instance = new DayTypeFunctionFactory();

    /**
     * Each value appears twice: cr-prefixed at indexes 0 to 2, and unprefixed with the
     * crystalSyntax argument at indexes 3 to 5. For example, crNoDay and NoDay both yield 2.0.
     */
    private static final FormulaFunctionDefinition [] functions = new FormulaFunctionDefinition [] {
        new NumberConstantFunction("crNumericDay", "crnumericday", 0.0),
        new NumberConstantFunction("crLeadingZeroDay", "crleadingzeroday", 1.0),
        new NumberConstantFunction("crNoDay", "crnoday", 2.0),
        new NumberConstantFunction("NumericDay", "numericday", 0.0, true, FormulaInfo.Syntax.crystalSyntax),
        new NumberConstantFunction("LeadingZeroDay", "leadingzeroday", 1.0, true, FormulaInfo.Syntax.crystalSyntax),
        new NumberConstantFunction("NoDay", "noday", 2.0, true, FormulaInfo.Syntax.crystalSyntax)
    };

    /**
     * Private, so getInstance returns the single eagerly built factory.
     */
    private DayTypeFunctionFactory()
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
        return functions.length;
    }

    @Override
    public FormulaFunctionDefinition getFunctionInstance(int i)
    {
        // Indexes 0 to 5 are valid; any other throws ArrayIndexOutOfBoundsException.
        return functions[i];
    }
}
