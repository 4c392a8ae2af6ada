/*
 * Publishes the YearType numbers to formulas as named constants through one shared factory object.
 * Each NumberConstantFunction pairs a mixed-case name and an all-lowercase name with the int value
 * of a YearType member. Callers get the factory from instance(), read getNFunctionInstances() and
 * fetch entries by index.
 */
package com.priterio.reportformulacomponent.formulafunctions.formatting;

import com.dranetor.reports.formulas.FormulaFunctionDefinition;
import com.dranetor.reports.formulas.FormulaInfo;
import com.dranetor.reports.formulas.functions.FormulaFunctionFactory;
import com.dranetor.reports.formulas.functions.NumberConstantFunction;
import com.priterio.sdk.enums.YearType;

/**
 * Used by YearType constants
 */
public class YearTypeFunctionFactory implements FormulaFunctionFactory
{
    private static FormulaFunctionFactory instance = (FormulaFunctionFactory)new YearTypeFunctionFactory();

    /**
     * Six entries map to three values. Each cr-prefixed name is mirrored by an unprefixed one with
     * the same value; for example, crShortYear and ShortYear both give shortYear. Only the
     * unprefixed ones pass true and crystalSyntax.
     */
    private static final FormulaFunctionDefinition[] definitions =
    {
        new NumberConstantFunction("crLongYear",  "crlongyear",  YearType.longYear.intValue()),
        new NumberConstantFunction("crShortYear", "crshortyear", YearType.shortYear.intValue()),
        new NumberConstantFunction("crNoYear",    "crnoyear",    YearType.noYear.intValue()),
        new NumberConstantFunction(  "LongYear",  "longyear",    YearType.longYear.intValue(),
                                                 true, FormulaInfo.Syntax.crystalSyntax),
        new NumberConstantFunction(  "ShortYear", "shortyear",   YearType.shortYear.intValue(),
                                                  true, FormulaInfo.Syntax.crystalSyntax),
        new NumberConstantFunction(  "NoYear",    "noyear",      YearType.noYear.intValue(),
                                                  true, FormulaInfo.Syntax.crystalSyntax),
    };

    private YearTypeFunctionFactory()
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
        // Valid indexes are 0 to 5, and anything else throws ArrayIndexOutOfBoundsException.
        return definitions[index];
    }
}
