/*
 * Supplies six calendar number constants through a singleton factory: three cr-prefixed names,
 * then the same three names without the prefix, built with the extra true flag and crystalSyntax.
 */
package com.jalrolor.reports.reportdefinition.formulafunctions.formatting;

import com.jalrolor.reports.formulas.FormulaFunctionDefinition;
import com.jalrolor.reports.formulas.FormulaInfo;
import com.jalrolor.reports.formulas.functions.FormulaFunctionFactory;
import com.jalrolor.reports.formulas.functions.NumberConstantFunction;

public class CalendarTypeFunctionFactory implements FormulaFunctionFactory
{
    private CalendarTypeFunctionFactory()
    {
    }

    public static FormulaFunctionFactory getInstance()
    {
        return instance;
    }

    public int getNFunctionInstances()
    {
        return calendarTypeFunctions.length;
    }

    public FormulaFunctionDefinition getFunctionInstance(int i)
    {
        // Values start at 1 rather than 0, so index i gives value i + 1 for 0 to 2 and i - 2 for 3
        // to 5; for example, index 4 is GregorianEnglishCalendar with value 2. Indices outside 0
        // to 5 throw ArrayIndexOutOfBoundsException.
        return calendarTypeFunctions[i];
    }

    private static FormulaFunctionFactory instance = new CalendarTypeFunctionFactory();

    private static final FormulaFunctionDefinition calendarTypeFunctions[] = {
        new NumberConstantFunction("crGregorianCalendar", "crgregoriancalendar", 1.0D), new NumberConstantFunction("crGregorianEnglishCalendar", "crgregorianenglishcalendar", 2D), new NumberConstantFunction("crJapaneseCalendar", "crjapanesecalendar", 3D), new NumberConstantFunction("GregorianCalendar", "gregoriancalendar", 1.0D, true, FormulaInfo.Syntax.crystalSyntax), new NumberConstantFunction("GregorianEnglishCalendar", "gregorianenglishcalendar", 2D, true, FormulaInfo.Syntax.crystalSyntax), new NumberConstantFunction("JapaneseCalendar", "japanesecalendar", 3D, true, FormulaInfo.Syntax.crystalSyntax)
    };

}
