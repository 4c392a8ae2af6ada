/*
 * An immutable leaf node that holds a piece of raw text. It matches another node only when that
 * node is a TextNode that the base check also accepts and that carries equal text, and it renders
 * its text unchanged as formula text.
 */
package com.jalrolor.reports.formulas;

public final class TextNode extends LeafNode
{
    private final String text;

    public TextNode(String text)
    {
        super(ExpressionNodeType.Text);
        this.text = text;
    }

    public String getText()
    {
        return text;
    }

    @Override
    boolean matchesType(ExpressionNode node)
    {
        if (node == this)
            return true;
        else
        {
            return node instanceof TextNode &&
                    super.matchesType(node) &&
                    text.equals(((TextNode)node).text);
        }
    }

    public String toString(String prefix, String hilite)
    {
        // The base rendering gets an empty highlight, and the highlight is appended after |text
        // instead.
        return super.toString(prefix, "") + "|" + text + hilite;
    }

    public String toFormulaText(FormulaInfo.Syntax syntax, int resolveType)
    {
        // Returned as stored for every syntax and resolve type.
        return this.text;
    }
}
