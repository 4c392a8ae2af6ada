package com.dranetor.reports.formulas;

/*
 * This represents a formula or function that takes a delimited name,
 * which refers to a resource by its index. The unparsed form appends
 * a | followed by that index to the unparsed name.
 */

class DelimitedNameFormula extends ExitNode
{
    /**
     * Appended after a | when unparsing, for example name|3.
     */
    final int index;

    DelimitedNameFormula(ExpressionNode formula, int index)
    {
        super(formula, ExpressionKind.delimitedName);

        this.index = index;
    }

    public String decorate(String toUnparsed, String decoration)
    {
        // The caller's decoration goes after the index, not between the name and the |.
        return super.decorate(toUnparsed, "") + "|" + index + decoration;
    }
}
