/*
 * Publishes fixed numeric calendar constants to the formula language as a function group, reached
 * through a shared singleton. Callers read getFunctionCount and then fetch each definition by
 * index from getFunction.
 */
package com.dranetor.reports.reportdefinition.formulafunctions.alignment;

import com.dranetor.reports.formulas.FormulaFunctionDefinition;
import com.dranetor.reports.formulas.FormulaInfo;
import com.dranetor.reports.formulas.functions.ConstantFunction;
import com.dranetor.reports.formulas.functions.FunctionGroup;

public class CalendarFunctions implements FunctionGroup
{
    private static FunctionGroup instance = new CalendarFunctions();
    /**
     * There are six entries: three names carry the cr prefix and three drop it and are tagged for
     * basic syntax. Each pair shares one value, so crGregorianCalendar and GregorianCalendar both
     * carry 1.0.
     */
    private static final FormulaFunctionDefinition[] definitions =
    {
        new ConstantFunction("crGregorianCalendar", "crgregoriancalendar", 1.0),
        new ConstantFunction("crGregorianEnglishCalendar", "crgregorianenglishcalendar", 2.0),
        new ConstantFunction("crJapaneseCalendar", "crjapanesecalendar", 3.0),
        new ConstantFunction("GregorianCalendar", "gregoriancalendar", 1.0, true, FormulaInfo.Syntax.basicSyntax),
        new ConstantFunction("GregorianEnglishCalendar", "gregorianenglishcalendar", 2.0, true, FormulaInfo.Syntax.basicSyntax),
        new ConstantFunction("JapaneseCalendar", "japanesecalendar", 3.0, true, FormulaInfo.Syntax.basicSyntax)
    };

    private CalendarFunctions()
    {
    }


    public static FunctionGroup getInstance()
    {
        return instance;
    }


    public int getFunctionCount()
    {
        return definitions.length;
    }


    public FormulaFunctionDefinition getFunction(int i)
    {
        // Valid indexes run from 0 to 5; any other index throws ArrayIndexOutOfBoundsException.
        return definitions[i];
    }
}
