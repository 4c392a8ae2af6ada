/*
 * Models a redim statement as a parent node with two child slots, the variable at index 0 and the
 * dimension expression at index 1, plus a preserved flag. The constructors fill both slots through
 * add, and isAddAllowed blocks any further add. The flag takes part in matching, the digest, debug
 * printing and the formula text, so two redims that differ only in preservation are treated as
 * different.
 */
package com.dranetor.reports.formulas;

import java.security.MessageDigest;

/**
 *  Represents the array redim keyword.  Redim statements
 *  have two children.  The first is the variable, the second
 *  is the expression that evaluates to the dimensions.
 *  If the optional keyword preserve is used, isPreserved is true
 */


public final class RedimNode extends ParentNode {

    /**
     * Whether the preserve keyword is written in the formula text.
     */
    private boolean preserved;

    RedimNode( ExpressionNode node, boolean preserved, ExpressionNode variable, ExpressionNode dimensions ) {
        super( node, ExpressionNodeType.Redim );
        this.preserved = preserved;
        // Add order fixes the slots: getVariable reads index 0 and getDimension reads index 1.
        this.add(variable);
        this.add(dimensions);
    }

    public RedimNode( boolean preserved, ExpressionNode variable, ExpressionNode dimensions ) {
        super( ExpressionNodeType.Redim );
        this.preserved = preserved;
        this.add(variable);
        this.add(dimensions);
    }

    RedimNode( RedimNode node, boolean cloneChildren ) {
        // The parent copy adds children through add, which this class allows while fewer than two
        // are present.
        super( node, cloneChildren );
        this.preserved = node.preserved;
    }

    @Override
    boolean isAddAllowed() { return size()<2; }

    @Override
    ParentNode copyWithoutChildren() {
        return new RedimNode( this, false );
    }

    @Override
    ParentNode copyWithChildren() {
        return new RedimNode( this, true );
    }


    public ExpressionNode getVariable() {
        return get(0);
    }

    public ExpressionNode getDimension() {
        return get(1);
    }

    public boolean isPreserved() {
        return preserved;
    }

    public ExpressionNode setVariable( ExpressionNode node) {
        return set(0, node);
    }

    public ExpressionNode setDimension( ExpressionNode node) {
        return set(1, node);
    }

    public void setIsPreserved(boolean isPreserved) {
        preserved = isPreserved;
    }


/* methods implementing standard ExpressionNode interface*/

    @Override
    boolean matches( ExpressionNode node ) {
        if ( node == this ) {
            return true;
        }
        // The flag is compared before the parent walks the children.
        if ( ( ! (node instanceof RedimNode) ) || ( this.preserved != ( (RedimNode) node ).preserved ) ) {
            return false;
        }

        return super.matches( node );
    }

    @Override
    public String toString( String indentFirst, String indent ) {
        return super.toString( indentFirst, "|" + preserved, indent );
    }


    @Override
    void updateDigest( MessageDigest digest ) {
        super.updateDigest( digest );
        // One byte after the parent's data, so preserved and non-preserved redims give different
        // digests.
        digest.update( preserved ? (byte)1 : (byte)0 );
    }


/* required methods for FormulaText support*/

    @Override
    public String toFormulaText( FormulaInfo.Syntax syntax, int indent ) {
        // Example: preserved with variable x and dimension 5 gives redim preserve x [5].
        StringBuilder sb = new StringBuilder();
        sb.append( "redim " );
        if ( preserved ) {
            sb.append( "preserve " );
        }

        sb.append( getVariable().toFormulaText( syntax, indent ) ).append( " [" );
        sb.append( getDimension().toFormulaText( syntax, indent ) ).append( ']' );

        return sb.toString();
    }
}
