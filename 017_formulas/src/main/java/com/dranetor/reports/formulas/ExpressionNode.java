package com.dranetor.reports.formulas;

import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.FormulaValueType;

/**
 * The base class for all nodes handled by the parser, both operators and literals.
 */
class ExpressionNode implements Formula, FormulaValueReference {

    /**
     * The type of this node.
     */
    final ExpressionKind kind;

    /**
     * The value type of this node.
     */
    FormulaValueType valueType = FormulaValueType.unknown;

    /**
     * The complete formula text containing this node.
     */
    String text;

    /**
     * The inclusive index of this node's starting position within the formula text, or
     * -1 if unknown.
     */
    int startIndex = -1;

    /**
     * The exclusive end index, or -1 if unknown.
     * 
     * @see #startIndex
     */
    int endIndex = -1;

    /**
     * Flag bits.
     */
    int flags;

    /**
     * A copy-constructor.
     * 
     * @param original The original to copy from.
     * @param type Override the copied node type with this one.
     */
    ExpressionNode(ExpressionNode original, ExpressionKind type) {
        // original.text must not be null, or the private constructor throws NullPointerException
        // before anything is copied.
        this(original.text, type); // Need this to set fields to non-null values.
        // Overwrites text, range, flags and value type with the original's. The kind stays the one
        // passed in, because kind is final.
        copyFrom(original);
    }

    /**
     * Create a node for a formula text and a type.
     * 
     * @param text The entire text.
     * @param type The node type.
     */
    private ExpressionNode(String text, ExpressionKind type) {
        // Null text or kind is rejected here, so getSubstring and describe never see a null text
        // or kind.
        if (text == null) {
            throw new NullPointerException("Formula text cannot be null");
        }
        if (type == null) {
            throw new NullPointerException("Node type cannot be null");
        }

        this.text = text;
        this.kind = type;
        // A new node starts with no flag bits set and an unknown range of -1 to -1.
        this.flags = 0;
    }

    /**
     * Copy the value type, text, range and flags of another node.
     * 
     * @param original The original node.
     */
    void copyFrom(ExpressionNode original) {
        // kind is not copied because it is final; a copy keeps the kind it was built with.
        this.valueType = original.valueType;
        this.text = original.text;
        this.startIndex = original.startIndex;
        this.endIndex = original.endIndex;
        this.flags = original.flags;
    }

    /**
     * Create a root node that copies the given node.
     * 
     * @return The new root node.
     */
    static ExpressionNode newRoot(ExpressionNode operand) {
        // The result is a plain ExpressionNode of kind ROOT. Any children of an ArrayNode operand
        // are not carried over; only text, range, flags and value type are.
        return new ExpressionNode(operand, ExpressionKind.ROOT);
    }

    /**
     * Create a root node for a formula text.
     * 
     * @param text Source text for a formula to be parsed.
     * @return the new node.
     */
    static ExpressionNode fromText(String text) {
        // The range stays -1 to -1 until a caller sets it.
        return new ExpressionNode(text, ExpressionKind.ROOT);
    }

    public FormulaValueType getFormulaValueType() {
        return valueType;
    }

    public FormulaValue getFormulaValue() {
        // The base node never holds a value.
        return null;
    }

    /**
     * Create a wrapper node that copies the given node.
     * 
     * @param node The node to copy.
     * @return The wrapper node.
     */
    static ExpressionNode wrap(ExpressionNode node) {
        // The result has kind WRAPPER, and its range and text come from the given node.
        return new ChainNode(node, ExpressionKind.WRAPPER);
    }

    /**
     * Test for a wrapper with zero children.
     * 
     * @return true only if this is a wrapper without children.
     */
    final boolean isEmptyWrapper() {
        // A wrapper counts as empty only by child count, so a wrapper holding null placeholders is
        // not empty.
        return kind == ExpressionKind.WRAPPER && getChildCount() == 0;
    }

    /**
     * A hook for ArrayNode.
     * 
     * @return the number of ArrayNode children.
     */
    int getChildCount() {
        // Leaves report zero; ArrayNode overrides this with its real child count.
        return 0;
    }

    /**
     * Get the formula type matching this node's kind.
     */
    public FormulaType getType() {
        // Kinds that fromNodeKind does not map throw IndexOutOfBoundsException.
        return FormulaType.fromNodeKind(kind);
    }

    /**
     * Get the substring matched by this node or return null if its bounds are invalid.
     * <p>
     * This does not recurse into children.
     * 
     * @return This node's corresponding source text.
     */
    String getSubstring() {
        // Example: text "a+b" with start 0 and end 3 gives "a+b"; start 1 and end 1 gives "";
        // start 2 and end 1, any -1, or an end past 3 gives null.
        if (startIndex >= 0 && endIndex >= 0 && startIndex <= endIndex
                && endIndex <= text.length()) {
            return text.substring(startIndex, endIndex);
        } else {
            return null;
        }
    }

    /**
     * Describe this node, enclosed in parentheses.
     */
    public final String toString() {
        return describe("(", ")");
    }

    /**
     * Single-line summary of this node.
     * 
     * @param prefix A string to prefix once.
     * @param suffix A string to append once.
     */
    public String describe(String prefix, String suffix) {
        // Example: a node whose range is unknown prints as prefix, kind, "|", value type, then
        // "|-1|-1" and the suffix.
        return prefix + kind + "|" + valueType + "|" + startIndex + "|" + endIndex
                + suffix;
    }

    /**
     * Describe a node that might be null.
     * 
     * @param node The node to describe or null.
     * @param prefix Text to prefix.
     * @param suffix Text to append.
     * @return The description of the node or "null".
     */
    public static String describe(ExpressionNode node, String prefix, String suffix) {
        // A null node still produces text, so callers can describe optional children without a
        // null check.
        if (node == null) {
            return prefix + "null" + suffix;
        } else {
            return node.describe(prefix, suffix);
        }
    }
}
