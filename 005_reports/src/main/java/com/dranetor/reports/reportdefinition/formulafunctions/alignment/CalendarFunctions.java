package com.dranetor.reports.reportdefinition.formulafunctions.alignment;

import com.dranetor.reports.formulas.FormulaFunctionDefinition;
import com.dranetor.reports.formulas.FormulaInfo;
import com.dranetor.reports.formulas.functions.ConstantDefinition;
import com.dranetor.reports.formulas.functions.FormulaFunctionList;

public class CalendarFunctions implements FormulaFunctionList
{
    private static FormulaFunctionList instance = new CalendarFunctions();
    /**
     * The values start at 1, not 0, so 0 corresponds to no constant in this list. Each prefixed
     * name and its unprefixed twin share a value.
     */
    private static final FormulaFunctionDefinition[] definitions =
    {
        new ConstantDefinition("crGregorianCalendar", "crgregoriancalendar", 1.0),
        new ConstantDefinition("crGregorianEnglishCalendar", "crgregorianenglishcalendar", 2.0),
        new ConstantDefinition("crJapaneseCalendar", "crjapanesecalendar", 3.0),
        new ConstantDefinition("GregorianCalendar", "gregoriancalendar", 1.0, true, FormulaInfo.Variant.unprefixed),
        new ConstantDefinition("GregorianEnglishCalendar", "gregorianenglishcalendar", 2.0, true, FormulaInfo.Variant.unprefixed),
        new ConstantDefinition("JapaneseCalendar", "japanesecalendar", 3.0, true, FormulaInfo.Variant.unprefixed)
    };

    private CalendarFunctions()
    {
    }


    public static FormulaFunctionList getInstance()
    {
        return instance;
    }


    public int getFunctionCount()
    {
        return definitions.length;
    }


    /**
     * An out-of-range index throws from the array access.
     */
    public FormulaFunctionDefinition getFunction(int i)
    {
        return definitions[i];
    }
}
