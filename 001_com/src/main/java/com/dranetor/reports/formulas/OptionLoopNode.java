package com.dranetor.reports.formulas;

import com.dranetor.reports.common.CommonUtils;

import java.security.MessageDigest;

/**
 *  Represents the option max_iterations keyword.  option keywords
 *  are followed by a parameter (in this case max_iterations).
 *  This parameter is recorded in the node so the nodes
 *  can be cloned correctly.
 */


public final class OptionLoopNode extends LeafNode {


    /**
     * The maximum number of loop iterations allowed by the formula.
     */
    private int maxIterations;  // readonly

    /**
     * Copies the settings of the given node and keeps the iteration limit, which is part of the
     * node's identity for matching and digests.
     */
    OptionLoopNode( ExpressionNode node, int iterations ) {
        super( node, ExpressionNodeType.OptionLoop );
        this.maxIterations = iterations;
    }

    public OptionLoopNode( int iterations ) {
        super( ExpressionNodeType.OptionLoop );
        maxIterations = iterations;
    }

    public int getMaxIterations() {
        return maxIterations;
    }

/* end of structural interface to the node*/


/* methods implementing standard ExpressionNode interface*/

    @Override
    boolean matches( ExpressionNode node ) {
        if ( node == this ) {
            return true;
        }
        if ( ! (node instanceof OptionLoopNode) ) {
            return false;
        }
        if ( ! ( super.matches(node) ) ) {
            return false;
        }
        // Two option loop nodes match only when their limits are equal as well as their base
        // settings.
        return maxIterations == ((OptionLoopNode) node).maxIterations;
    }

    @Override
    public String toString( String indentFirst, String indent ) {
        // The limit is placed after a bar so debug output tells nodes with different limits apart.
        return super.toString( indentFirst, "" ) + "|" + maxIterations + indent;
    }


/* required methods for FormulaText support*/

    @Override
    public String toFormulaText( FormulaInfo.Syntax syntax, int indent ) {
        return "option loop " + maxIterations;
    }

    @Override
    void updateDigest( MessageDigest digest ) {
        super.updateDigest( digest );
        // The limit is fed to the digest so formulas differing only in their loop limit hash
        // differently.
        digest.update(CommonUtils.intToBytes(maxIterations));
    }
}
