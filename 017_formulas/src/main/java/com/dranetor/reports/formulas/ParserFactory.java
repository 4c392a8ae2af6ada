package com.dranetor.reports.formulas;

/**
 * A node with children, with static methods to create or extend operator nodes.
 */
abstract class ParserFactory extends ArrayNode {

    /**
     * Clone a ParserFactory.
     * 
     * @param original A ParserFactory to copy.
     */
    ParserFactory(ParserFactory original) {
        // Copies the children and the flatten setting through ArrayNode.
        super(original);
    }

    /**
     * Instantiate a ParserFactory with the given children.
     * 
     * @param original The original node.
     * @param args The children.
     */
    ParserFactory(ParserFactory original, BoundArguments args) {
        super(original, args);
    }

    /**
     * Instantiate a ParserFactory with the given children.
     * 
     * @param original The original node.
     * @param args The children.
     */
    ParserFactory(ParserFactory original, ExpressionNode[] args) {
        super(original, args);
    }

    /**
     * Instantiate a ParserFactory with a node type.
     * 
     * @param source The initial source span.
     * @param kind A node type.
     */
    ParserFactory(ExpressionNode source, ExpressionKind kind) {
        super(source, kind);
    }

    /**
     * Create a wrapper node that drops empty wrappers among its children.
     * 
     * @param source The initial source span.
     * @return A new wrapper node.
     */
    static ParserFactory newNegation(ExpressionNode source) {
        // Flattening is turned on, so empty wrappers added later are dropped instead of kept as
        // children.
        ParserFactory onlyChange = new ChainNode(source, ExpressionKind.WRAPPER);
        onlyChange.setFlatten(true);
        return onlyChange;
    }

    /**
     * Create a sequence node.
     * 
     * @param source The initial source span.
     * @return A new sequence node.
     */
    static ParserFactory newSingleOperand(ExpressionNode source) {
        // Flattening stays off, so empty wrappers are kept as children.
        return new ChainNode(source, ExpressionKind.SEQUENCE);
    }

    /**
     * Instantiate a binary or multi-operand operator node.
     * 
     * @param source The initial source span.
     * @param operatorType An operator type handled by this class.
     * @return A new operator node.
     */
    static ParserFactory create(ExpressionNode source, ExpressionKind operatorType) {
        // dateValueTokens is checked first, so a kind in both sets gets a BinaryNode. A kind in
        // neither set throws IllegalArgumentException.
        if (TokenStream.dateValueTokens.contains(operatorType)) {
            return new BinaryNode(source, operatorType);
        } else if (TokenStream.fieldTokens.contains(operatorType)) {
            return new ChainNode(source, operatorType);
        }
        throw new IllegalArgumentException(
                "operatorType must be in the BinaryOperator or MultiOperator set.");
    }

    /**
     * Reuse an operator node or create a new one that contains it.
     * 
     * @param operatorChain The current operator node.
     * @param operandNode A node whose kind gives the operator.
     * @return operatorChain if it accepts more children and has the same kind, else a new
     *         operator node with operatorChain as its first child.
     */
    static ParserFactory extend(ParserFactory operatorChain, ExpressionNode operandNode) {

        // The chain is reused only if it has room and the same kind. Example: a BinaryNode already
        // holding a and b, given another operand of its kind, is nested as the first child of a
        // new node.
        if (operatorChain.acceptsChildren() && operandNode.kind == operatorChain.kind) {
            return operatorChain;
        } else {
            // The new node's range starts from operandNode; adding the chain widens it over the
            // chain's range.
            ParserFactory result = create(operandNode, operandNode.kind);
            result.addChild(operatorChain);
            return result;
        }
    }
}
