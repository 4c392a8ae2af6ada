/*
 * Publishes the DateSystemDefaultType numbers to formulas as named constants through one shared
 * factory object. Each entry is a NumberConstantFunction that pairs a mixed-case name and an
 * all-lowercase name with the int value of an enum member. Callers obtain the factory from
 * instance(), read the count from getNFunctionInstances() and fetch entries by index.
 */
package com.priterio.reportformulacomponent.formulafunctions.formatting;

import com.dranetor.reports.formulas.FormulaFunctionDefinition;
import com.dranetor.reports.formulas.FormulaInfo;
import com.dranetor.reports.formulas.functions.FormulaFunctionFactory;
import com.dranetor.reports.formulas.functions.NumberConstantFunction;
import com.priterio.sdk.enums.DateSystemDefaultType;

public class WindowsDefaultTypeFunctionFactory implements FormulaFunctionFactory
{
    private static FormulaFunctionFactory instance = (FormulaFunctionFactory)new WindowsDefaultTypeFunctionFactory();

    /**
     * Six entries carry three values, and each cr-prefixed name has an unprefixed twin with the
     * same value. For example, crCustom and Custom both give notUsingWindowsDefaults. Only the
     * twins add true and crystalSyntax, and array order fixes the indexes 0 to 5.
     */
    private static final FormulaFunctionDefinition[] definitions =
    {
        new NumberConstantFunction("crWindowsLong",   "crwindowslong",  DateSystemDefaultType.useWindowsLongDate.intValue()),
        new NumberConstantFunction("crWindowsShort",  "crwindowsshort", DateSystemDefaultType.useWindowsShortDate.intValue()),
        new NumberConstantFunction("crCustom",        "crcustom",       DateSystemDefaultType.notUsingWindowsDefaults.intValue()),
        new NumberConstantFunction(  "WindowsLong",   "windowslong",    DateSystemDefaultType.useWindowsLongDate.intValue(),
                                                  true, FormulaInfo.Syntax.crystalSyntax),
        new NumberConstantFunction(  "WindowsShort",  "windowsshort",   DateSystemDefaultType.useWindowsShortDate.intValue(),
                                                  true, FormulaInfo.Syntax.crystalSyntax),
        new NumberConstantFunction(  "Custom",        "custom",         DateSystemDefaultType.notUsingWindowsDefaults.intValue(),
                                                  true, FormulaInfo.Syntax.crystalSyntax),
    };

    private WindowsDefaultTypeFunctionFactory()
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
        // There is no bounds check, so an index outside 0 to 5 throws
        // ArrayIndexOutOfBoundsException.
        return definitions[index];
    }
}
