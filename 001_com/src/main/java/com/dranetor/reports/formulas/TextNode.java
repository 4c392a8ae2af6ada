package com.dranetor.reports.formulas;

/**
 *  Represents a chunk of text comment or out of place text.
 */


public final class TextNode extends LeafNode {

    private final String text;

    public TextNode( String text ) {
        super( ExpressionNodeType.Text );
        this.text = text;
    }

    public String getText() {
        return text;
    }

/* methods implementing standard ExpressionNode interface*/

    @Override
    boolean matches( ExpressionNode node ) {
        if ( node == this ) {
            return true;
        }
        if ( ! ( node instanceof TextNode ) ) {
            return false;
        }
        if ( ! ( super.matches(node) ) ) {
            return false;
        }
        // Text is compared exactly, case and spacing included; a null text would fail here.
        return text.equals( ((TextNode) node).text );
    }

    @Override
    public String toString( String indentFirst, String indent ) {
        return super.toString( indentFirst, "" ) + "|" + text + indent;
    }

/* required methods for FormulaText support*/

    @Override
    public String toFormulaText( FormulaInfo.Syntax syntax, int indent ) {
        // The text is written back unchanged, whatever the syntax or indent.
        return text;
    }
}
