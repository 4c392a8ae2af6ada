package com.dranetor.reports.formulas;

/**
 * A preserve/redim expression node.
 */
public final class RedimNode extends ParentNode
{
    //
    // Constructors.
    //


    /**
     * Construct from another node with the variable and dimension children.
     */
    RedimNode(ExpressionNode other, boolean _preserved, ExpressionNode _arg, ExpressionNode _dims)
    {
        // Copies the range of other under the Redim type, with no children. The two add calls
        // below then fill index 0 and index 1.
        super(other, ExpressionNodeType.Redim);
        preserved = _preserved;
        // A null argument is stored as a placeholder, so the dimensions still land at index 1.
        add(_arg);
        add(_dims);
    }

    /**
     * Construct with the variable and dimension children.
     */
    public RedimNode(boolean _preserved, ExpressionNode _arg, ExpressionNode _dims)
    {
        super(ExpressionNodeType.Redim);
        preserved = _preserved;
        add(_arg);
        add(_dims);
    }


    /**
     * Copies another node, optionally together with its children.
     */
    RedimNode(RedimNode other, boolean withChildren)
    {
        // preserved is copied after super, whose child loop depends only on size through
        // canAddChild.
        super(other, withChildren);
        this.preserved = other.preserved;
    }



    /** {@inheritDoc} */
    boolean canAddChild()
    {
        // The cap is two children: the variable at 0 and the dimensions at 1. A third add throws
        // IllegalStateException.
        return size() < 2;
    }

    /** {@inheritDoc} */
    ParentNode copyEmpty()
    {
        return new RedimNode(this, false);
    }

    /** {@inheritDoc} */
    ParentNode copyWithChildren()
    {
        return new RedimNode(this, true);
    }



    /**
     * Returns the variable being redim/preserved.
     *
     * @return The variable expression.
     */
    public ExpressionNode getVariable()
    {
        return get(0);
    }


    /**
     * Returns the dimension list expression.
     *
     * @return The dimension list expression.
     */
    public ExpressionNode getDimension()
    {
        return get(1);
    }


    /**
     * Gets a value identifying whether this node's Redim is Preserve or not.
     *
     * @return True if this array is Preserve; false otherwise.
     */
    public boolean isPreserved()
    {
        return preserved;
    }


    /**
     * Sets the variable being redim/preserved.
     *
     * @param a_smth The variable expression.
     * @return The old variable expression.
     */
    public ExpressionNode setVariable(ExpressionNode a_smth)
    {
        // If skipEmpty is on and the new value is an empty expression, set removes index 0. The
        // dimensions then move to index 0.
        return set(0, a_smth);
    }


    /**
     * Sets dimension list expression.
     *
     * @param a_smth The new expression.
     * @return The old dimension list expression.
     */
    public ExpressionNode setDimension(ExpressionNode a_smth)
    {
        return set(1, a_smth);
    }


    /**
     * Updates a value identifying whether this node's Redim is Preserve or not.
     *
     * @param val
     */
    public void setIsPreserved(boolean val)
    {
        preserved = val;
    }


    //
    // structural equality override
    //

    /** {@inheritDoc} */
    boolean sameAs(ExpressionNode a_other)
    {
        if (a_other == this)
            return true;
        // The preserve flag must match as well as the structure checked by the parent.
        return a_other instanceof RedimNode &&
            preserved == ((RedimNode)a_other).preserved &&
            super.sameAs(a_other);
    }


    //
    // debugging methods & interfaces
    //


    /**
     * Makes a string representation of this expression tree for debugging and
     * trace purposes.
     *
     * @param a_indent Amount of indentation string to use.
     * @return Debugging string.
     */
    public String toString(String a_indent, String a_customStuff)
    {
        // Adds "|true" or "|false" after the node's own text.
        return super.toString(a_indent, new StringBuffer().append("|").append(preserved).toString(), a_customStuff);
    }


    /**
     * Renders this node as formula text.
     *
     * @param sy
     * @param indent
     */
    public String toFormulaText(FormulaInfo.Syntax sy, int indent)
     {
        StringBuffer sb = new StringBuffer();
        sb.append("redim ");

        if (preserved)
            sb.append("preserve ");

        // The output has the form "redim " + optional "preserve " + variable + " [" + dimensions +
        // "]".
        sb.append(getVariable().toFormulaText(sy, indent)).append(" [");
        sb.append(getDimension().toFormulaText(sy, indent)).append(']');

        return sb.toString();
    }


    //
    // Non-public state.
    //

    private boolean preserved;
}
