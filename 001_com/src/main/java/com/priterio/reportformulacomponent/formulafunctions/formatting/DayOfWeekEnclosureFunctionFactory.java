/*
 * Publishes five number-constant formula functions for day-of-week enclosure styles through a
 * singleton factory, enumerated by index from 0 to getNFunctionInstances() - 1. Every entry uses
 * the three-argument constructor with a DayOfWeekEnclosure intValue. None of them has an
 * unprefixed duplicate or a syntax argument, so each value appears under exactly one name.
 */
package com.priterio.reportformulacomponent.formulafunctions.formatting;

import com.dranetor.reports.formulas.FormulaFunctionDefinition;
import com.dranetor.reports.formulas.functions.FormulaFunctionFactory;
import com.dranetor.reports.formulas.functions.NumberConstantFunction;
import com.priterio.sdk.enums.DayOfWeekEnclosure;

public class DayOfWeekEnclosureFunctionFactory implements FormulaFunctionFactory
{
    private static FormulaFunctionFactory instance = new DayOfWeekEnclosureFunctionFactory();
    /**
     * Adding or reordering entries changes the instance numbers callers see, because
     * getFunctionInstance indexes this array directly.
     */
    private final static FormulaFunctionDefinition enclosureFunctions[] =
    {
        new NumberConstantFunction("crDayOfWeekNotEnclosed", "crdayofweeknotenclosed", DayOfWeekEnclosure.none.intValue()),
        new NumberConstantFunction("crDayOfWeekInParentheses", "crdayofweekinparentheses", DayOfWeekEnclosure.inParentheses.intValue()),
        new NumberConstantFunction("crDayOfWeekInFWParentheses", "crdayofweekinfwparentheses", DayOfWeekEnclosure.inFWParentheses.intValue()),
        new NumberConstantFunction("crDayOfWeekInSquareBrackets", "crdayofweekinsquarebrackets", DayOfWeekEnclosure.inSquareBrackets.intValue()),
        new NumberConstantFunction("crDayOfWeekInFWSquareBrackets", "crdayofweekinfwsquarebrackets", DayOfWeekEnclosure.inFWSquareBrackets.intValue()),
    };

    private DayOfWeekEnclosureFunctionFactory()
    {
    }

    public static FormulaFunctionFactory getInstance()
    {
        return (instance);
    }

    public int getNFunctionInstances()
    {
        return (enclosureFunctions.length);
    }

    public FormulaFunctionDefinition getFunctionInstance(int instanceNum)
    {
      // There is no bounds check, so an index outside 0..4 throws ArrayIndexOutOfBoundsException.
      return(enclosureFunctions[instanceNum]);
    }
}
