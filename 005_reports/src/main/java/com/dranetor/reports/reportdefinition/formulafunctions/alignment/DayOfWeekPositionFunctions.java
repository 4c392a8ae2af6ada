package com.dranetor.reports.reportdefinition.formulafunctions.alignment;

import com.dranetor.reports.formulas.FormulaFunctionDefinition;
import com.dranetor.reports.formulas.FormulaInfo;
import com.dranetor.reports.formulas.functions.ConstantDefinition;
import com.dranetor.reports.formulas.functions.FormulaFunctionList;

public class DayOfWeekPositionFunctions implements FormulaFunctionList
{
    private static FormulaFunctionList instance = new DayOfWeekPositionFunctions();
    /**
     * There are only two positions, 0 for leading and 1 for trailing. That gives four entries, so
     * getFunctionCount returns 4.
     */
    private static final FormulaFunctionDefinition[] definitions =
    {
        new ConstantDefinition("crLeadingDayOfWeek", "crleadingdayofweek", 0.0),
        new ConstantDefinition("crTrailingDayOfWeek", "crtrailingdayofweek", 1.0),
        new ConstantDefinition("LeadingDayOfWeek", "leadingdayofweek", 0.0, true, FormulaInfo.Variant.unprefixed),
        new ConstantDefinition("TrailingDayOfWeek", "trailingdayofweek", 1.0, true, FormulaInfo.Variant.unprefixed)
    };

    private DayOfWeekPositionFunctions()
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
     * Valid indexes are 0 to 3. Anything else throws from the array access.
     */
    public FormulaFunctionDefinition getFunction(int i)
    {
        return definitions[i];
    }
}
