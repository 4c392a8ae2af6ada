package com.dranetor.reports.reportdefinition.formulafunctions.alignment;

import com.dranetor.reports.formulas.FormulaFunctionDefinition;
import com.dranetor.reports.formulas.FormulaInfo;
import com.dranetor.reports.formulas.functions.ConstantDefinition;
import com.dranetor.reports.formulas.functions.FormulaFunctionList;

public class DayOfWeekFunctions implements FormulaFunctionList
{
    private static FormulaFunctionList instance = new DayOfWeekFunctions();
    /**
     * The LeadingDay names repeat the DayOfWeek values: No is 2, Short is 0 and Long is 1. This
     * holds for both the prefixed and unprefixed forms. All twelve entries must stay in step when
     * a value changes.
     */
    private static final FormulaFunctionDefinition[] definitions =
    {
        new ConstantDefinition("crNoDayOfWeek", "crnodayofweek", 2.0),
        new ConstantDefinition("crShortDayOfWeek", "crshortdayofweek", 0.0),
        new ConstantDefinition("crLongDayOfWeek", "crlongdayofweek", 1.0),
        new ConstantDefinition("crNoLeadingDay", "crnoleadingday", 2.0, true),
        new ConstantDefinition("crShortLeadingDay", "crshortleadingday", 0.0, true),
        new ConstantDefinition("crLongLeadingDay", "crlongleadingday", 1.0, true),
        new ConstantDefinition("NoDayOfWeek", "nodayofweek", 2.0, true, FormulaInfo.Variant.unprefixed),
        new ConstantDefinition("ShortDayOfWeek", "shortdayofweek", 0.0, true, FormulaInfo.Variant.unprefixed),
        new ConstantDefinition("LongDayOfWeek", "longdayofweek", 1.0, true, FormulaInfo.Variant.unprefixed),
        new ConstantDefinition("NoLeadingDay", "noleadingday", 2.0, true, FormulaInfo.Variant.unprefixed),
        new ConstantDefinition("ShortLeadingDay", "shortleadingday", 0.0, true, FormulaInfo.Variant.unprefixed),
        new ConstantDefinition("LongLeadingDay", "longleadingday", 1.0, true, FormulaInfo.Variant.unprefixed)
    };

    private DayOfWeekFunctions()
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
     * Valid indexes are 0 to 11. Anything else throws ArrayIndexOutOfBoundsException.
     */
    public FormulaFunctionDefinition getFunction(int i)
    {
        return definitions[i];
    }
}
