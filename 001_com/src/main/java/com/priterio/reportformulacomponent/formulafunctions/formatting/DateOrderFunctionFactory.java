/*
 * Publishes six number-constant formula functions for date order values through a singleton
 * factory. Callers enumerate them by index, from 0 to getNFunctionInstances() - 1. Each value
 * comes from a DateOrder enum constant's intValue, so the three cr-prefixed names and the three
 * unprefixed names pair up on the same three numbers. The unprefixed entries also pass a true flag
 * and a syntax argument to the constructor.
 */
package com.priterio.reportformulacomponent.formulafunctions.formatting;

import com.dranetor.reports.formulas.FormulaFunctionDefinition;
import com.dranetor.reports.formulas.FormulaInfo;
import com.dranetor.reports.formulas.functions.FormulaFunctionFactory;
import com.dranetor.reports.formulas.functions.NumberConstantFunction;
import com.priterio.sdk.enums.DateOrder;

public class DateOrderFunctionFactory implements FormulaFunctionFactory
{
    private static FormulaFunctionFactory instance = new DateOrderFunctionFactory();
    /**
     * Array order fixes each function's instance number, and getNFunctionInstances follows the
     * length. For example, index 3 is YearMonthDay, which has the same value as index 0,
     * crYearMonthDay.
     */
    private final static FormulaFunctionDefinition dateOrderFunctions[] =
    {
        new NumberConstantFunction("crYearMonthDay", "cryearmonthday", DateOrder.yearMonthDay.intValue()),
        new NumberConstantFunction("crMonthDayYear", "crmonthdayyear", DateOrder.monthDayYear.intValue()),
        new NumberConstantFunction("crDayMonthYear", "crdaymonthyear", DateOrder.dayMonthYear.intValue()),
        new NumberConstantFunction("YearMonthDay", "yearmonthday", DateOrder.yearMonthDay.intValue(), true, FormulaInfo.Syntax.crystalSyntax),
        new NumberConstantFunction("MonthDayYear", "monthdayyear", DateOrder.monthDayYear.intValue(), true, FormulaInfo.Syntax.crystalSyntax),
        new NumberConstantFunction("DayMonthYear", "daymonthyear", DateOrder.dayMonthYear.intValue(), true, FormulaInfo.Syntax.crystalSyntax),

    };

    private DateOrderFunctionFactory()
    {
    }

    public static FormulaFunctionFactory getInstance()
    {
        return (instance);
    }

    public int getNFunctionInstances()
    {
        return (dateOrderFunctions.length);
    }

    public FormulaFunctionDefinition getFunctionInstance(int instanceNum)
    {
      // There is no bounds check, so an index outside 0..5 throws ArrayIndexOutOfBoundsException.
      return(dateOrderFunctions[instanceNum]);
    }
}
