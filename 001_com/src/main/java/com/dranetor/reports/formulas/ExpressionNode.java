package com.dranetor.reports.formulas;

import com.dranetor.reports.common.CommonUtils;
import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.FormulaValueType;

import java.security.MessageDigest;

/**
 * Base class for all Crystal formula expression parse
 * tree nodes.
 */
public abstract class ExpressionNode
implements FieldExpression, FormulaValueReference
{
    /**
     * Set once by every constructor, and the constructors reject null; copyFrom never touches it,
     * so a copied node can take a different type.
     */
    final ExpressionNodeType nodeType;

    FormulaValueType valueType = FormulaValueType.unknown;

    /**
     * The text-taking constructor may store null here; getFormulaExcerpt then returns null instead
     * of throwing.
     */
    String text = "";

    /**
     * Formula text location.
     * There is no constructor parameter for this field.
     */
    int startLocation = -1;
    /**
     * Formula text location.
     * There is no constructor parameter for this field.
     */
    int endLocation = -1;

    /**
     * Initialize the node type and copy everything else from node.
     */
    ExpressionNode(final ExpressionNode node, final ExpressionNodeType nodeType)
    {
	// this(...) must run first; copyFrom then sets text again and also copies value type and
	// locations, so the result equals node in everything but its type.
	this(node.text, nodeType);
	copyFrom(node);
    }

    /**
     * Initialize the expression text and node type.
     */
    ExpressionNode(final String text, final ExpressionNodeType nodeType)
    {
	// Checked before any assignment so no node exists with a null type; getType, toString and
	// updateDigest all dereference it.
	if (nodeType == null)
	    throw new NullPointerException("Node type cannot be null");
	this.text = text;
	this.nodeType = nodeType;
    }

    /**
     * Initialize the node type.
     */
    ExpressionNode(final ExpressionNodeType nodeType)
    {
	if (nodeType == null)
	    throw new NullPointerException("Node type cannot be null");
	this.nodeType = nodeType;
    }

    /**
     * Copy all except node type.
     */
    void copyFrom(final ExpressionNode node)
    {
	this.valueType = node.valueType;
	this.text = node.text;
	this.startLocation = node.startLocation;
	this.endLocation = node.endLocation;
    }

    /**
     * Compares the base node fields: the same node type and the same value type. A subclass adds
     * its own fields on top (TextLeafNode compares its text after this).
     */
    boolean equalsNode(ExpressionNode other)
    {
	return other != null && this.nodeType == other.nodeType && this.valueType == other.valueType;
    }

    /**
     * Make an unknown leaf equivalent to this node for error replacement.
     */
    static ExpressionNode makeUnknownLeaf(ExpressionNode node)
    {
        // The replacement keeps the original's text, locations and value type, so error reporting
        // still points at the same span.
        return new LeafNode(node, ExpressionNodeType.Unknown);
    }

    /**
     * Make and return an unknown leaf with only the text field set.
     */
    static ExpressionNode fromString(String formulaText){
    	// Locations stay -1, so getFormulaExcerpt returns null for this leaf until they are set.
    	return new LeafNode(formulaText, ExpressionNodeType.Unknown);
    }

    /**
     * Make an unknown node.
     */
    public static ExpressionNode makeUnknownNode()
    {
	return new LeafNode(ExpressionNodeType.Unknown);
    }

    /**
     * Get the node type of this formula expression.
     *
     * @return The node type.
     */
    public ExpressionNodeType getNodeType()
    {
	return nodeType;
    }

    /**
     * Gets the formula value type of this formula expression.
     *
     * @return The formula value type.
     */
    @Override
    public FormulaValueType getFormulaValueType()
    {
	return this.valueType;
    }

    /**
     * Set the value type of this node.
     */
    void setFormulaValueType(FormulaValueType valueType)
    {
	this.valueType = valueType;
    }

    /**
     * Get the location of the start of this expression
     * within the formula text.
     *
     * @return The location of the start of this expression within the formula text.
     */
    public int getStartLocation()
    {
	return startLocation;
    }

    /**
     * Get the location of the end of this expression
     * within the formula text.
     *
     * @return The location of the end of this expression within the formula text.
     */
    public int getEndLocation()
    {
	return endLocation;
    }

    /**
     * Get the formula value type reference of this formula expression.
     */
    public FormulaValueTypeReference getFormulaValueTypeReference()
    {
	final FormulaValueTypeReference.Type type;
	// Only FieldReference nodes give a reference type; every other node type, FieldValue included,
	// gives a value type.
	if (nodeType == ExpressionNodeType.FieldReference)
	    type = FormulaValueTypeReference.Type.FIELD;
	else
	    type = FormulaValueTypeReference.Type.VALUE;
	return FormulaValueTypeReference.getFormulaValueTypeReference(valueType, type);
    }

    /**
     * Get the value of this formula expression. Always null here.
     */
    @Override
    public FormulaValue getFormulaValue()
    {
	return null;
    }

    /**
     * Make and return a semicolon empty expression based on node.
     */
    public static ExpressionNode makeEmptyExpression(ExpressionNode node)
    {
        // The result copies node's text, locations and value type; isEmptyExpression accepts it
        // only while it holds no operands.
        return new MultiOperatorNode(node, ExpressionNodeType.Semicolon);
    }

    /**
     * return true if this is a semicolon empty expression
     */
    public final boolean isEmptyExpression()
    {
        // Both tests are needed: a Semicolon node that holds statements is not empty.
        return nodeType == ExpressionNodeType.Semicolon && this.size() == 0;
    }

    abstract int size();

    /**
     * Get the field expression type of this expression.
     */
    @Override
    public FieldExpression.Type getType()
    {
	// fromNodeType throws IndexOutOfBoundsException for node types it does not map, so this throws
	// for such nodes too.
	return FieldExpression.Type.fromNodeType(nodeType);
    }

    /**
     * Get the part of the formula text that this expression represents.
     */
    public String getFormulaExcerpt()
    {
	// These guards keep substring in range. With text "abc", start 1 and end 3 give "bc"; end 4
	// gives null; equal start and end give "".
	if (startLocation < 0 || endLocation < 0 ||
		startLocation > endLocation || text == null ||
		endLocation > text.length())
	{
	    return null;
	}

	return text.substring(startLocation, endLocation);
    }
    
    /**
     * Returns true if both nodes are trees for the same expression.
     */
    public static boolean isSameExpression(ExpressionNode node1, ExpressionNode node2)
    {
	// Covers two nulls (true); a null node2 with non-null node1 is left to matches, which
	// returns false.
	if (node1 == node2)
	    return true;
	if (node1 == null)
	    return false;
	return node1.matches(node2);
    }

    /**
     * Returns true if the given node and this node are tree for the same expressions.
     * This ignores differences in the text and start and end location fields.
     * 
     * @param node The node to compare to this node. May be null.
     * @return true if the given node and this node are tree for the same expressions.
     */
    boolean matches(ExpressionNode node)
    {
        if (node == this)
            return true;
        if (node == null)
            return false;
        // Sub-class is responsible for checking its subtree
    	return nodeType == node.nodeType && valueType == node.valueType;
    }
    
    /**
     * Make a string representation of this node in parentheses.
     */
    @Override
    public final String toString()
    {
	return toString("(", ")");
    }

    /**
     * Make a string representation of this node with the given string
     * as preamble and postfix.
     */
    public String toString(final String pre, final String post)
    {
	final String className;
	final String fullClassName = getClass().getName();
	// Nested classes drop the outer name: "a.b.Outer$Inner" gives "Inner", "a.b.LeafNode" gives
	// "LeafNode".
	if (fullClassName.lastIndexOf('$') == -1)
	{
	    className = fullClassName.substring(
		fullClassName.lastIndexOf('.') + 1);
	}
	else
	{
	    className = fullClassName.substring(
		fullClassName.lastIndexOf('$') + 1);
	}
	// Form is pre + class|nodeType|valueType|start|end + post; a fresh node shows -1|-1 for its
	// locations.
	return pre + className + "|" + nodeType + "|" +
		valueType + "|" + startLocation + "|" + endLocation + post;
    }

    /**
     * Make a string representation of this node with the given string
     * as preamble and postfix.
     */
    public static String toString(final ExpressionNode node,final String pre, final String post)
    {
        // A null node prints as pre + "null" + post instead of throwing.
        return node == null ? pre+"null"+post : node.toString(pre, post);
    }
    
    /**
     * Get the full formula text representation of this node.
     * 
     * @param syntax The syntax to use.
     * @param maxLength The maximum length of the returned text.
     */
    public abstract String toFormulaText(FormulaInfo.Syntax syntax,int maxLength);

     /**
      * New line constant.
      */
     static final String NEWLINE = "\n";

    /**
     * Start a new line with the amount of space given by indent.
     */
    StringBuilder appendIndent(final int indent, final StringBuilder sb)
    {
	sb.append(NEWLINE);
	// A zero or negative indent appends only the newline.
	for (int i = 0; i < indent; ++i)
	    sb.append(' ');
	return sb;
    }

    /**
     * Whether this node acts as a leaf marker; false by default.
     */
    boolean isLeafMarker()
    {
        return false;
    }

    /**
     * Whether this node is dynamic; false for a plain node. A parent node is dynamic when one of
     * its children is.
     */
    boolean isDynamic()
    {
        return false;
    }
    
    /**
     * Update the digest with the data of this formula node.
     * Sub-classes should call super.updateDigest() and then add in their own bytes.
     * 
     * @param digest The digest to update.
     */
    void updateDigest(final MessageDigest digest)
    {
        // Node type then value type, each as int bytes; subclasses append after these, so
        // reordering changes every digest.
        digest.update(CommonUtils.intToBytes(nodeType.value()));
        digest.update(CommonUtils.intToBytes(valueType.value()));
    }

    static final byte[] NULL_BYTES = "null".getBytes();
    
    /**
     * Update the digest with the data of this formula node.
     * <P>
     * This is a convenience method equivalent to the following
     * if node is null:<br>
     *    digest.update("null".getBytes());<br>
     * else<br>
     *    node.updateDigest(digest);
     * 
     * @param digest The digest to update.
     */
    static void updateDigest(final ExpressionNode node, final MessageDigest digest)
    {
        // A null child still feeds fixed bytes, so trees that differ only in where a child is
        // missing give different input.
        if (node == null)
            digest.update(NULL_BYTES);
        else
            node.updateDigest(digest);
    }
}
