/*
 * Checks makeFormulaTextForColour in two cases. An RGB value equal to a named colour comes back as
 * that constant. Any other colour becomes a call on its components whose name depends on the
 * syntax: Color in crystal syntax and RGB in basic syntax.
 */
package com.jalrolor.reports.reportdefinition.formulafunctions.formatting;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.jalrolor.reports.common.value.ColourValue;
import com.jalrolor.reports.formulas.FormulaInfo;
import org.junit.jupiter.api.Test;

class ColourFunctionFactoryTest {

    @Test
    void namedColourIsWrittenAsItsConstant() {
        assertEquals("crNavy", ColourFunctionFactory.makeFormulaTextForColour(ColourValue.fromRGB(0, 0, 128), FormulaInfo.Syntax.crystalSyntax));
    }

    @Test
    void otherColourIsWrittenAsACallInTheSyntaxGiven() {
        // 10, 20, 30 matches no named constant, so both syntaxes get the call form, with
        // components in fromRGB's argument order.
        ColourValue colour = ColourValue.fromRGB(10, 20, 30);
        assertEquals("Color(10, 20, 30)", ColourFunctionFactory.makeFormulaTextForColour(colour, FormulaInfo.Syntax.crystalSyntax));
        assertEquals("RGB(10, 20, 30)", ColourFunctionFactory.makeFormulaTextForColour(colour, FormulaInfo.Syntax.basicSyntax));
    }
}
