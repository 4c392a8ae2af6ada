package com.dranetor.reports.formulas;

/**
 * A leaf node that carries a name.
 */
class NamedNode extends ExitNode {

    /**
     * The name annotation.
     */
    final String name;

    /**
     * Instantiate a named node.
     * 
     * @param source The text region.
     * @param name The name.
     */
    NamedNode(ExpressionNode source, String name) {
        super(source, ExpressionKind.NAME);
        // The kind is always NAME; the source node supplies only the text, range, flags and value
        // type.
        this.name = name;
    }
}
