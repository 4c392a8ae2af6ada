/*
 * Leaf expression node of type Text holding a fixed string, which is printed back unchanged as
 * formula text for every syntax.
 */
package com.dranetor.reports.formulas;

public final class TextLeafNode extends LeafNode
{
    private final String text;

    public TextLeafNode(String aText)
    {
        super(ExpressionNodeType.Text);
        text = aText;
    }

    public String getText()
    {
        return text;
    }

    boolean equalsNode(ExpressionNode other)
    {
        if (other == this)
            return true;

        // Both nodes must be TextLeafNode and pass the base leaf comparison before their texts are
        // compared with case-sensitive equals.
        if (other instanceof TextLeafNode && super.equalsNode(other))
            return this.text.equals(((TextLeafNode)other).text);
        else
            return false;
    }

    public String toString(String indent, String title)
    {
        return super.toString(indent, "") + "|" + text + title;
    }

    public String toFormulaText(FormulaInfo.Syntax syntax, int childIndex)
    {
        return text;
    }
}
