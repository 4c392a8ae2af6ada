/*
 * Publishes the era display constants to the formula language as a function group, reached through
 * a shared singleton. Callers fetch the definitions by index.
 */
package com.dranetor.reports.reportdefinition.formulafunctions.alignment;

import com.dranetor.reports.formulas.FormulaFunctionDefinition;
import com.dranetor.reports.formulas.FormulaInfo;
import com.dranetor.reports.formulas.functions.ConstantFunction;
import com.dranetor.reports.formulas.functions.FunctionGroup;

public class EraFunctions implements FunctionGroup
{
    private static FunctionGroup instance = new EraFunctions();
    /**
     * Short is 0.0, Long 1.0 and No 2.0. Each appears under a cr name and again without the prefix
     * for basic syntax.
     */
    private static final FormulaFunctionDefinition[] definitions =
    {
        new ConstantFunction("crShortEra", "crshortera", 0.0),
        new ConstantFunction("crLongEra", "crlongera", 1.0),
        new ConstantFunction("crNoEra", "crnoera", 2.0),
        new ConstantFunction("ShortEra", "shortera", 0.0, true, FormulaInfo.Syntax.basicSyntax),
        new ConstantFunction("LongEra", "longera", 1.0, true, FormulaInfo.Syntax.basicSyntax),
        new ConstantFunction("NoEra", "noera", 2.0, true, FormulaInfo.Syntax.basicSyntax)
    };

    private EraFunctions()
    {
    }


    public static FunctionGroup getInstance()
    {
        return instance;
    }


    public int getFunctionCount()
    {
        return definitions.length;
    }


    public FormulaFunctionDefinition getFunction(int i)
    {
        // Valid indexes run from 0 to 5; any other index throws ArrayIndexOutOfBoundsException.
        return definitions[i];
    }
}
