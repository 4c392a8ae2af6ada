package com.dranetor.reports.formulas;

/**
 * A node representing an "option loop" statement.
 */
public final class OptionLoopNode extends LeafNode {
    /** 
     * The maximum number of loop iterations.
     */
    private int maxIterations;

    OptionLoopNode(ExpressionNode original, int maxIterations) {
        super(original, ExpressionNodeType.OptionLoop);
        this.maxIterations = maxIterations;
    }

    /**
     * @see LeafNode
     */
    public OptionLoopNode(int maxIterations) {
        super(ExpressionNodeType.OptionLoop);
        this.maxIterations = maxIterations;
    }

    /**
     * Returns the maximum number of loop iterations.
     * @return maximum number of iterations
     */
    public int getMaxIterations() {
        return this.maxIterations;
    }

    /**
     * Returns <tt>true</tt> if this ExpressionNode is the same type of node as
     *  <tt>node</tt>, the parent comparison succeeds and both have the same
     *  maximum number of iterations.
     */
    boolean sameAs(ExpressionNode node) {
        if (node == this) {
            return true;
        }
        else if (   (node instanceof OptionLoopNode && super.sameAs(node))
                 && (this.maxIterations == ((OptionLoopNode) node).maxIterations) ) {
           return true;
        }
        else {
            return false;
        }
    }

    public String toString(String header, String trailer) {
        // The parent gets an empty trailer so the limit comes before the caller's trailer.
        return super.toString(header, "") + "|" + this.maxIterations + trailer;
    }

    /**
     * Print the node to a String, as if it were written in the script.
     * @return A String representing the formula text.
     */
    public String toFormulaText(FormulaInfo.Syntax syntax, int tabLevel) {
        StringBuffer t = new StringBuffer();
        // For example, a limit of 100 prints as "option loop 100".
        t.append("option loop ").append(this.maxIterations);
        return t.toString();
    }
}
