/*
 * Leaf expression node of type Name that stores a name exactly as given. Two name nodes match when
 * they are the same object, or when the inherited check passes and the names are equal ignoring
 * case under the parser's US locale. For example, "Total" matches "TOTAL".
 */
package com.dranetor.reports.formulas;

import com.dranetor.reports.common.StringUtil;
import com.dranetor.reports.common.diagnostics.Assertions;

/**
 * Expression node that holds a name in an expression.
 */
final class NameNode extends LeafNode
{
    NameNode(ExpressionNode parent, String name)
    {
        super(parent, ExpressionNodeType.Name);
        m_name = name;
    }

    public NameNode(String name)
    {
        super(ExpressionNodeType.Name);
        m_name = name;
    }

    public String getName()
    {
        return m_name;
    }

    boolean matchesNode(ExpressionNode otherNode)
    {
        if (otherNode == this)
        {
            return true;
        }
        if ((otherNode instanceof NameNode) && (super.matchesNode(otherNode)))
        {
            return StringUtil.equalsIgnoreCase(m_name, ((NameNode) otherNode).m_name, FormulaParserBase.US_LOCALE);
        }
        return false;
    }

    public String toString(String indent, String suffix)
    {
        return super.toString(indent, "") + "|" + m_name + suffix;
    }

    public String toFormulaText(FormulaInfo.Syntax syntax, int depth)
    {
        // A name node is not meant to be rendered as formula text; the assertion flags such a
        // call, and the raw name is returned if execution goes on.
        Assertions.check(false);
        // just return the name
        return m_name;
    }

    private String m_name;
}
