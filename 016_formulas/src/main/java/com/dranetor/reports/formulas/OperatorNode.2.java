/*
 * Leaf expression node that carries only an operator's node type; rendering it as formula text is
 * asserted against and yields "?".
 */
package com.dranetor.reports.formulas;

import com.dranetor.reports.common.diagnostics.Assertions;

final class OperatorNode extends LeafNode
{
    OperatorNode(ExpressionNode parent, ExpressionNodeType type)
    {
        super(parent, type);
    }

    public String toFormulaText(FormulaInfo.Syntax syntax, int depth)
    {
        Assertions.check(false);
        return "?";
    }

}
