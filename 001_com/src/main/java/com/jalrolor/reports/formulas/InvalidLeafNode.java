/*
 * Leaf node standing for an invalid expression; it cannot be rendered as formula text, so
 * toFormulaText fails an assertion and returns a question mark.
 */
package com.jalrolor.reports.formulas;

import com.jalrolor.reports.common.asserts.CrystalAssert;

final class InvalidLeafNode extends LeafNode {
    InvalidLeafNode(ExpressionNode ifOriginal, ExpressionNodeType ifType) {
        super(ifOriginal, ifType);
    }

    @Override
    public String toFormulaText(FormulaInfo.Syntax ifSyntax, int ifIndent) {
        CrystalAssert.assertTrue(false);
        return "?";
    }
}
