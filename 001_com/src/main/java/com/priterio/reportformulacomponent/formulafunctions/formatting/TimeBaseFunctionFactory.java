/*
 * Publishes the clock-type numbers to formulas as named constants through one shared factory
 * object. Each definition is a NumberConstantFunction that holds a mixed-case name, an
 * all-lowercase name and the int value of a ClockType member. Callers take the factory from
 * instance(), ask getNFunctionInstances() for the count and then fetch each definition by index.
 */
package com.priterio.reportformulacomponent.formulafunctions.formatting;

import com.dranetor.reports.formulas.FormulaFunctionDefinition;
import com.dranetor.reports.formulas.FormulaInfo;
import com.dranetor.reports.formulas.functions.FormulaFunctionFactory;
import com.dranetor.reports.formulas.functions.NumberConstantFunction;
import com.priterio.sdk.enums.ClockType;

/**
 * Used by TimeBase constants
 */
public class TimeBaseFunctionFactory implements FormulaFunctionFactory
{
    private static FormulaFunctionFactory instance = (FormulaFunctionFactory)new TimeBaseFunctionFactory();

    /**
     * Four entries carry two values. crTwelveHour and TwelveHour share mod12, while
     * crTwentyFourHour and TwentyFourHour share mod24. Only the unprefixed pair also passes true
     * and crystalSyntax, and array order fixes each index from 0 to 3.
     */
    private static final FormulaFunctionDefinition[] definitions =
    {
        new NumberConstantFunction("crTwelveHour",    "crtwelvehour",   ClockType.mod12.intValue()),
        new NumberConstantFunction("crTwentyFourHour","crtwentyfourhour", ClockType.mod24.intValue()),
        new NumberConstantFunction(  "TwelveHour",     "twelvehour",     ClockType.mod12.intValue(),
                                                  true, FormulaInfo.Syntax.crystalSyntax),
        new NumberConstantFunction(  "TwentyFourHour", "twentyfourhour", ClockType.mod24.intValue(),
                                                  true, FormulaInfo.Syntax.crystalSyntax),
    };

    private TimeBaseFunctionFactory()
    {
    }

    public static FormulaFunctionFactory instance()
    {
        return instance;
    }

    public int getNFunctionInstances()
    {
        return definitions.length;
    }

    public FormulaFunctionDefinition getFunctionInstance(int index)
    {
        return definitions[index];
    }
}
