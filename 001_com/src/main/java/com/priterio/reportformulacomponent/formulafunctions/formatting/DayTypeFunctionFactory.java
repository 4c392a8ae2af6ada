/*
 * Publishes six number-constant formula functions for day display types through a singleton
 * factory, enumerated by index. The three cr-prefixed names and the three unprefixed names share
 * the same three DayType values. The unprefixed entries add a true flag and a syntax argument.
 */
package com.priterio.reportformulacomponent.formulafunctions.formatting;

import com.dranetor.reports.formulas.FormulaFunctionDefinition;
import com.dranetor.reports.formulas.FormulaInfo;
import com.dranetor.reports.formulas.functions.FormulaFunctionFactory;
import com.dranetor.reports.formulas.functions.NumberConstantFunction;
import com.priterio.sdk.enums.DayType;

public class DayTypeFunctionFactory implements FormulaFunctionFactory
{
    private static FormulaFunctionFactory instance = new DayTypeFunctionFactory();
    private final static FormulaFunctionDefinition dayTypeFunctions[] =
    {
        new NumberConstantFunction("crNumericDay", "crnumericday", DayType.numericDay.intValue()),
        new NumberConstantFunction("crLeadingZeroDay", "crleadingzeroday", DayType.leadingZeroNumericDay.intValue()),
        new NumberConstantFunction("crNoDay", "crnoday", DayType.noDay.intValue()),
        new NumberConstantFunction("NumericDay", "numericday", DayType.numericDay.intValue(), true, FormulaInfo.Syntax.crystalSyntax),
        new NumberConstantFunction("LeadingZeroDay", "leadingzeroday", DayType.leadingZeroNumericDay.intValue(), true, FormulaInfo.Syntax.crystalSyntax),
        new NumberConstantFunction("NoDay", "noday", DayType.noDay.intValue(), true, FormulaInfo.Syntax.crystalSyntax),
    };

    private DayTypeFunctionFactory()
    {
    }

    public static FormulaFunctionFactory getInstance()
    {
        return (instance);
    }

    public int getNFunctionInstances()
    {
        return (dayTypeFunctions.length);
    }

    public FormulaFunctionDefinition getFunctionInstance(int instanceNum)
    {
      // There is no bounds check, so an index outside 0..5 throws ArrayIndexOutOfBoundsException.
      return(dayTypeFunctions[instanceNum]);
    }
}
