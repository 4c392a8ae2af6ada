/*
 * Supplies ten number constants for boolean output styles through a singleton factory. Five
 * cr-prefixed names take the values 0 to 4, then the same five names follow without the prefix,
 * built with the extra true flag and crystalSyntax, with the same values in the same order.
 */
package com.jalrolor.reports.reportdefinition.formulafunctions.formatting;

import com.jalrolor.reports.formulas.FormulaFunctionDefinition;
import com.jalrolor.reports.formulas.FormulaInfo;
import com.jalrolor.reports.formulas.functions.FormulaFunctionFactory;
import com.jalrolor.reports.formulas.functions.NumberConstantFunction;

public class BooleanOutputTypeFunctionFactory implements FormulaFunctionFactory
{
    private BooleanOutputTypeFunctionFactory()
    {
    }

    public static FormulaFunctionFactory getInstance()
    {
        return instance;
    }

    public int getNFunctionInstances()
    {
        return booleanOutputTypeFunctions.length;
    }

    public FormulaFunctionDefinition getFunctionInstance(int i)
    {
        // Both halves count up from 0, so the value at index i is i for 0 to 4 and i - 5 for 5 to
        // 9; for example, index 7 is YesOrNo with value 2.
        return booleanOutputTypeFunctions[i];
    }

    private static FormulaFunctionFactory instance = new BooleanOutputTypeFunctionFactory();

    private static final FormulaFunctionDefinition booleanOutputTypeFunctions[] = {
        new NumberConstantFunction("crTrueOrFalse", "crtrueorfalse", 0.0D), new NumberConstantFunction("crTOrF", "crtorf", 1.0D), new NumberConstantFunction("crYesOrNo", "cryesorno", 2D), new NumberConstantFunction("crYOrN", "cryorn", 3D), new NumberConstantFunction("crOneOrZero", "croneorzero", 4D), new NumberConstantFunction("TrueOrFalse", "trueorfalse", 0.0D, true, FormulaInfo.Syntax.crystalSyntax), new NumberConstantFunction("TOrF", "torf", 1.0D, true, FormulaInfo.Syntax.crystalSyntax), new NumberConstantFunction("YesOrNo", "yesorno", 2D, true, FormulaInfo.Syntax.crystalSyntax), new NumberConstantFunction("YOrN", "yorn", 3D, true, FormulaInfo.Syntax.crystalSyntax), new NumberConstantFunction("OneOrZero", "oneorzero", 4D, true, FormulaInfo.Syntax.crystalSyntax)
    };

}
