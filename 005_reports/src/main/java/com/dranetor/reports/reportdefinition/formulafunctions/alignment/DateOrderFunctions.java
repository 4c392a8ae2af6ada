package com.dranetor.reports.reportdefinition.formulafunctions.alignment;

import com.dranetor.reports.formulas.FormulaFunctionDefinition;
import com.dranetor.reports.formulas.FormulaInfo;
import com.dranetor.reports.formulas.functions.ConstantDefinition;
import com.dranetor.reports.formulas.functions.FormulaFunctionList;

public class DateOrderFunctions implements FormulaFunctionList
{
    private static FormulaFunctionList instance = new DateOrderFunctions();
    /**
     * MonthDayYear is 2 and DayMonthYear is 1, so the order of the entries does not give the
     * value. Each prefixed name and its unprefixed twin must stay equal.
     */
    private static final FormulaFunctionDefinition[] definitions =
    {
        new ConstantDefinition("crYearMonthDay", "cryearmonthday", 0.0),
        new ConstantDefinition("crMonthDayYear", "crmonthdayyear", 2.0),
        new ConstantDefinition("crDayMonthYear", "crdaymonthyear", 1.0),
        new ConstantDefinition("YearMonthDay", "yearmonthday", 0.0, true, FormulaInfo.Variant.unprefixed),
        new ConstantDefinition("MonthDayYear", "monthdayyear", 2.0, true, FormulaInfo.Variant.unprefixed),
        new ConstantDefinition("DayMonthYear", "daymonthyear", 1.0, true, FormulaInfo.Variant.unprefixed)
    };

    private DateOrderFunctions()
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
     * The index must lie in 0 to getFunctionCount() - 1, or the array access throws.
     */
    public FormulaFunctionDefinition getFunction(int i)
    {
        return definitions[i];
    }
}
