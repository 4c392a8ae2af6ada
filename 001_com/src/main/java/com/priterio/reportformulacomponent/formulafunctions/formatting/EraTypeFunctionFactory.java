/*
 * Publishes six number-constant formula functions for era display types through a singleton
 * factory, enumerated by index from 0 to getNFunctionInstances() - 1. The three cr-prefixed names
 * use the three-argument constructor. The three unprefixed names repeat the same EraType values
 * and add a true flag and a syntax argument.
 */
package com.priterio.reportformulacomponent.formulafunctions.formatting;

import com.dranetor.reports.formulas.FormulaFunctionDefinition;
import com.dranetor.reports.formulas.FormulaInfo;
import com.dranetor.reports.formulas.functions.FormulaFunctionFactory;
import com.dranetor.reports.formulas.functions.NumberConstantFunction;
import com.priterio.sdk.enums.EraType;

public class EraTypeFunctionFactory implements FormulaFunctionFactory
{
    private static FormulaFunctionFactory instance = new EraTypeFunctionFactory();
    /**
     * Index n and index n + 3 evaluate to the same number. For example, crLongEra at index 1 and
     * LongEra at index 4 both take EraType.longEra.
     */
    private final static FormulaFunctionDefinition eraFunctions[] =
    {
        new NumberConstantFunction("crShortEra", "crshortera", EraType.shortEra.intValue()),
        new NumberConstantFunction("crLongEra", "crlongera", EraType.longEra.intValue()),
        new NumberConstantFunction("crNoEra", "crnoera", EraType.noEra.intValue()),
        new NumberConstantFunction("ShortEra", "shortera", EraType.shortEra.intValue(), true, FormulaInfo.Syntax.crystalSyntax),
        new NumberConstantFunction("LongEra", "longera", EraType.longEra.intValue(), true, FormulaInfo.Syntax.crystalSyntax),
        new NumberConstantFunction("NoEra", "noera", EraType.noEra.intValue(), true, FormulaInfo.Syntax.crystalSyntax),
    };

    private EraTypeFunctionFactory()
    {
    }

    public static FormulaFunctionFactory getInstance()
    {
        return (instance);
    }

    public int getNFunctionInstances()
    {
        return (eraFunctions.length);
    }

    public FormulaFunctionDefinition getFunctionInstance(int instanceNum)
    {
      // There is no bounds check, so an index outside 0..5 throws ArrayIndexOutOfBoundsException.
      return(eraFunctions[instanceNum]);
    }
}
