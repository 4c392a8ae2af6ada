/*
 * Serves as the base for expression nodes that have no children. size is final and always 0. Text
 * rendering handles only the two loop-exit node types.
 */
package com.dranetor.reports.formulas;

/**
 * A Node with no children.
 */
public class LeafNode extends ExpressionNode
{
    LeafNode(ExpressionNode o, ExpressionNodeType newtype)
    {
        super(o, newtype);
    }

    LeafNode(String comment, ExpressionNodeType newtype)
    {
        super(comment, newtype);
    }

    LeafNode(ExpressionNodeType newtype)
    {
        super(newtype);
    }

    @Override
    final int size()
    {
        return 0;
    }

    @Override
    public String toFormulaText(FormulaInfo.Syntax syntax, int level)
    {
        // Only node type values 127 and 128 produce text. Any other type fails the assertion, and
        // when assertions are off it renders as "?".
        switch (nodeType.value())
        {
            case 127: // exit while
                return "exit while"; // CR_TRANSLATE_NAME
            case 128: // exit for
                return "exit for"; // CR_TRANSLATE_NAME
            default:
                assert false;
        }
        return "?";
    }

}
