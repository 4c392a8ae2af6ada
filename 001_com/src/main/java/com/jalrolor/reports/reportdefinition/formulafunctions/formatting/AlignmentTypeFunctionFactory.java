/*
 * Supplies eighteen alignment number constants through a singleton factory that exposes them by
 * array position. The first nine carry a cr prefix, and the four vertical ones among them are
 * built with an extra true flag. The last nine repeat the same names without the prefix, are built
 * with true and crystalSyntax, and carry the same values.
 */
package com.jalrolor.reports.reportdefinition.formulafunctions.formatting;

import com.jalrolor.reports.formulas.FormulaFunctionDefinition;
import com.jalrolor.reports.formulas.FormulaInfo;
import com.jalrolor.reports.formulas.functions.FormulaFunctionFactory;
import com.jalrolor.reports.formulas.functions.NumberConstantFunction;

public class AlignmentTypeFunctionFactory implements FormulaFunctionFactory
{
    private AlignmentTypeFunctionFactory()
    {
    }

    public static FormulaFunctionFactory getInstance()
    {
        return instance;
    }

    public int getNFunctionInstances()
    {
        return alignmentTypeFunctions.length;
    }

    public FormulaFunctionDefinition getFunctionInstance(int i)
    {
        // Array position is not the constant's value: getFunctionInstance(3) returns
        // crCenteredHorizontally, whose value is 2, while index 2 is crRightAligned, whose value
        // is 3.
        return alignmentTypeFunctions[i];
    }

    private static FormulaFunctionFactory instance = new AlignmentTypeFunctionFactory();

    /**
     * Horizontal values run 0, 1, 3, 2, 4 and vertical ones 0, 6, 8, 7, so crDefaultHorAligned and
     * crDefaultVerAligned both evaluate to 0 and the value alone cannot tell them apart; no
     * constant uses 5.
     */
    private static final FormulaFunctionDefinition alignmentTypeFunctions[] = {
        new NumberConstantFunction("crDefaultHorAligned", "crdefaulthoraligned", 0.0D), new NumberConstantFunction("crLeftAligned", "crleftaligned", 1.0D), new NumberConstantFunction("crRightAligned", "crrightaligned", 3.0D), new NumberConstantFunction("crCenteredHorizontally", "crcenteredhorizontally", 2D), new NumberConstantFunction("crJustified", "crjustified", 4D), new NumberConstantFunction("crDefaultVerAligned", "crdefaultveraligned", 0.0D, true), new NumberConstantFunction("crTopAligned", "crtopaligned", 6D, true), new NumberConstantFunction("crBottomAligned", "crbottomaligned", 8D, true), new NumberConstantFunction("crCenteredVertically", "crcenteredvertically", 7D, true), 
        new NumberConstantFunction("DefaultHorAligned", "defaulthoraligned", 0.0D, true, FormulaInfo.Syntax.crystalSyntax), new NumberConstantFunction("LeftAligned", "leftaligned", 1.0D, true, FormulaInfo.Syntax.crystalSyntax), new NumberConstantFunction("RightAligned", "rightaligned", 3.0D, true, FormulaInfo.Syntax.crystalSyntax), new NumberConstantFunction("CenteredHorizontally", "centeredhorizontally", 2D, true, FormulaInfo.Syntax.crystalSyntax), new NumberConstantFunction("Justified", "justified", 4D, true, FormulaInfo.Syntax.crystalSyntax), new NumberConstantFunction("DefaultVerAligned", "defaultveraligned", 0.0D, true, FormulaInfo.Syntax.crystalSyntax), new NumberConstantFunction("TopAligned", "topaligned", 6D, true, FormulaInfo.Syntax.crystalSyntax), new NumberConstantFunction("BottomAligned", "bottomaligned", 8D, true, FormulaInfo.Syntax.crystalSyntax), 
        new NumberConstantFunction("CenteredVertically", "centeredvertically", 7D, true, FormulaInfo.Syntax.crystalSyntax)
    };

}
