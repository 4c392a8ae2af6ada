/*
 * Serves eleven fixed numeric constants to the formula engine through one shared factory instance:
 * callers read the count from getNFunctionInstances and fetch each constant by index from
 * getFunctionInstance. The weekday constants run 1 through 7 from crSunday to crSaturday,
 * crUseSystem is 0, and the three crFirst constants reuse 1 through 3, so a bare number only has
 * meaning in the argument it is passed to.
 */
package com.jalrolor.reports.formulas.functions.dateandtime;

import com.jalrolor.reports.formulas.FormulaFunctionDefinition;
import com.jalrolor.reports.formulas.functions.FormulaFunctionFactory;
import com.jalrolor.reports.formulas.functions.NumberConstantFunction;

class CalendarConstantsFactory implements FormulaFunctionFactory
{

    private CalendarConstantsFactory()
    {
    }
    public static FormulaFunctionFactory getInstance()
    {
        return instance;
    }

    public int getNFunctionInstances()
    {
        return constants.length;
    }

    public FormulaFunctionDefinition getFunctionInstance(int index)
    {
        // Indexes the array directly, so any index outside 0..10 throws
        // ArrayIndexOutOfBoundsException.
        return constants[index];
    }

    private static FormulaFunctionFactory instance = new CalendarConstantsFactory();
    private static final FormulaFunctionDefinition constants[] = {
        new NumberConstantFunction("crUseSystem", "crusesystem", 0.0D), new NumberConstantFunction("crSunday", "crsunday", 1.0D), new NumberConstantFunction("crMonday", "crmonday", 2D), new NumberConstantFunction("crTuesday", "crtuesday", 3D), new NumberConstantFunction("crWednesday", "crwednesday", 4D), new NumberConstantFunction("crThursday", "crthursday", 5D), new NumberConstantFunction("crFriday", "crfriday", 6D),
        new NumberConstantFunction("crSaturday", "crsaturday", 7D), new NumberConstantFunction("crFirstJan1", "crfirstjan1", 1.0D), new NumberConstantFunction("crFirstFourDays", "crfirstfourdays", 2.0D), new NumberConstantFunction("crFirstFullWeek", "crfirstfullweek", 3.0D)
    };

}
