package com.jalrolor.reports.formulas;

import com.jalrolor.reports.common.value.FormulaValue;
import com.jalrolor.reports.common.value.FormulaValueType;

/**
 * Abstract class for a node in a formula expression tree.
 */
public abstract class ExpressionNode implements FieldExpression, FormulaValueReference
{
    /**
     * Never null: every constructor throws NullPointerException on a null type.
     */
    final ExpressionNodeType type;
    /**
     * Stays unknown until the node is typed or copied from a typed source.
     */
    FormulaValueType valueType = FormulaValueType.unknown;

    /*
     * Diagnostic fields
     */
    /** Text from which the node was compiled. */
    String text = ""; //$NON-NLS-1$

    /** Offset within text at which this node was defined. */
    int startLocation = -1; // N.B. start location is always inclusive

    /** Offset within text at which this node ended. */
    int endLocation = -1; // N.B. end location is always exclusive

    // Cached line separator.
    static final String lineSeparator = System.getProperty("line.separator"); //$NON-NLS-1$

    /**
     * Constructor used by copy-constructors.
     */
    ExpressionNode(ExpressionNode source, ExpressionNodeType t)
    {
        // copyFrom runs after this(...), so valueType and both locations come from source as well
        // as the text.
        this(source.text, t);
        copyFrom(source);
    }

    /**
     * The constructor called by most subclasses.
     * 
     * @param inputText
     *            Text from which the node was compiled. (optional)
     * @param t
     *            The {@link ExpressionNodeType} of this node.
     */
    ExpressionNode(String inputText, ExpressionNodeType t)
    {
        if (t == null)
        {
            throw new NullPointerException("Node type cannot be null"); //$NON-NLS-1$
        }
        this.text = inputText;
        this.type = t;
    }

    /**
     * The constructor called by some subclasses.
     * 
     * @param t
     *            The {@link ExpressionNodeType} of this node.
     */
    ExpressionNode(ExpressionNodeType t)
    {
        // text keeps its field default here.
        if (t == null)
        {
            throw new NullPointerException("Node type cannot be null"); //$NON-NLS-1$
        }
        this.type = t;
    }

    /**
     * Initialize the diagnostic fields of this {@link ExpressionNode} to the value of
     * {@code sourceNode}.
     * 
     * @param sourceNode
     *            The {@link ExpressionNode} from which diagnostic info is to be set.
     */
    void copyFrom(ExpressionNode sourceNode)
    {
        // Only valueType and the diagnostic fields are copied; type and any children are not.
        this.valueType = sourceNode.valueType;
        this.text = sourceNode.text;
        this.startLocation = sourceNode.startLocation;
        this.endLocation = sourceNode.endLocation;
    }
    
    static ExpressionNode makeUnknownCopy (ExpressionNode source) {
        return new LeafNode(source, ExpressionNodeType.Unknown);
    }
    
    static ExpressionNode makeNamedUnknownNode (String name) {
        return new LeafNode(name, ExpressionNodeType.Unknown);
    }

    public static ExpressionNode makeUnknownNode() {
        return new LeafNode(ExpressionNodeType.Unknown);
    }
    
    /**
     * Gets the {@link ExpressionNodeType} of this {@link ExpressionNode}.
     * 
     * @return the {@link ExpressionNodeType} of this {@link ExpressionNode}.
     */
    public ExpressionNodeType getNodeType()
    {
        return this.type;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public FormulaValueType getFormulaValueType()
    {
        return this.valueType;
    }

    /**
     * Returns the offset within the source text at which this node was defined.
     * 
     * @return Offset within the source text at which this node was defined.
     */
    public int getStartLocation()
    {
        return this.startLocation;
    }

    /**
     * Returns the offset within the source text just after this node.
     * 
     * @return Offset within the source text just after this node.
     */
    public int getEndLocation()
    {
        return this.endLocation;
    }

    /**
     * Returns a reference to the value type of this node; field references get their own kind.
     */
    public FormulaValueTypeReference getFormulaValueTypeReference()
    {
        FormulaValueTypeReference.Type kind;
        if (this.type == ExpressionNodeType.FieldReference)
        {
            kind = FormulaValueTypeReference.Type.fieldKind;
        }
        else
        {
            kind = FormulaValueTypeReference.Type.valueKind;
        }
        return FormulaValueTypeReference.getFormulaValueTypeReference(valueType, kind);
    }

    /**
     * Returns the constant value of this node; {@code null} unless overridden (e.g. by
     * {@link ValueNode}).
     */
    @Override
    public FormulaValue getFormulaValue()
    {
        return null;
    }

    /** Makes a {@link MultiOperatorNode} with this node as its child. */
    static ExpressionNode wrapInSemicolon(ExpressionNode wrappee)
    {
        return new MultiOperatorNode(wrappee, ExpressionNodeType.Semicolon);
    }

    /**
     * Indicates if this node is an empty statement list.
     * 
     * @return if {@code this} is a semicolon node without children.
     */
    public final boolean isEmptyExpression()
    {
        // A Semicolon node with children is a statement list, not an empty expression.
        return this.type == ExpressionNodeType.Semicolon && this.size() == 0;
    }

    /**
     * This should be overriden by all ParentNodes
     */
    abstract int size();

    /**
     * {@inheritDoc}
     */
    @Override
    public FieldExpression.Type getType()
    {
        return FieldExpression.Type.fromNodeType(this.type);
    }

    /**
     * Returns the part of the source text covered by this node, or {@code null} if the locations
     * are not valid.
     */
    public String getFormulaExcerpt()
    {
        // These guards cover every case where substring would throw. For example, text "abc" with
        // start 1 and end 3 gives "bc"; start is inclusive and end is exclusive.
        if (this.startLocation >= 0 && this.endLocation >= 0 && this.startLocation <= this.endLocation
                && this.text != null && this.endLocation <= this.text.length())
        {
            return this.text.substring(this.startLocation, this.endLocation);
        }
        return null;
    }

    /**
     * indicate if two nodes are considered semantically equivalent.
     * 
     * @param n1
     *            the first node to test.
     * @param n2
     *            the second node to test.
     * @return if {@code n1} and {@code n2} are semantically equivalent or not.
     */
    public static boolean isSameExpression(final ExpressionNode n1, final ExpressionNode n2)
    {
        // This also covers both being null.
        if (n1 == n2)
        {
            return true;
        }
        if (n1 == null)
        {
            // n2 is non-null here
            return false;
        }
        else
        {
            // n2 may be null here; matchesType returns false for it.
            return n1.matchesType(n2);
        }
    }

    /**
     * Test if this node has the same type as {@code otherNode}.
     * <p>
     * Subclasses will most likely override this method.
     * 
     * @param otherNode
     *            the node to compare the type with.
     * @return if this node matches the {@code otherNode} for the type.
     */
    boolean matchesType(ExpressionNode otherNode)
    {
        if (otherNode == this)
        {
            return true;
        }
        if (otherNode == null)
        {
            return false;
        }
        // The base check compares only type and valueType, not children, text or locations.
        return type == otherNode.type && valueType == otherNode.valueType;
    }

    /**
     * Provide a best-effort String for debugging. This version assumes no children.
     */
    @Override
    public final String toString()
    {
        return toString("(", ")"); //$NON-NLS-1$//$NON-NLS-2$
    }

    /**
     * Provide a best-effort String for debugging. This version assumes no children.
     * 
     * @param insideLeft
     *            The string which should be appended before the text contribution from this object.
     * @param insideRight
     *            The string which should be appended after the text contribution from this object.
     * @return A string representation of the object; includes the class name as well for clarity
     */
    public String toString(String insideLeft, String insideRight)
    {
        String className = this.getClass().getName();

        // If an innerclass, the name will have a $ within it. Strip out the package
        // name and all, then.
        String strippedName;
        // An inner class keeps only the part after the last '$'. For example,
        // "...ConditionalNode$ForwardConditionNode" becomes "ForwardConditionNode".
        if (className.lastIndexOf('$') != -1)
        {
            strippedName = className.substring(className.lastIndexOf('$') + 1);
        }
        else
        {
            // Strip out the package name and all to leave the class name.
            strippedName = className.substring(className.lastIndexOf('.') + 1);
        }

        StringBuilder stringWriter = new StringBuilder();
        // The format is insideLeft, then name|type|valueType|start|end, then insideRight.
        stringWriter.append(insideLeft).append(strippedName).append('|').append(this.type).append('|').append(this.valueType);
        stringWriter.append('|').append(this.startLocation).append('|').append(this.endLocation);
        stringWriter.append(insideRight);
        return stringWriter.toString();
    }

    /**
     * Handy tool for nodes which may be null.
     */
    public static String toString(ExpressionNode node, String insideLeft, String insideRight)
    {
        if (node == null)
        {
            return insideLeft + "null" + insideRight; //$NON-NLS-1$
        }
        else
        {
            return node.toString(insideLeft, insideRight);
        }
    }

    /**
     * Convert this node into a text representation. The leftIndent parameter is used to align the
     * new-line statements after this node.
     */
    public abstract String toFormulaText(FormulaInfo.Syntax syntax, int leftIndent);

    /**
     * @param level
     *            The desired number of spaces to indent.
     * @param toAppendTo
     *            The {@link StringBuilder} to which lines are to be appended.
     * @return The {@link StringBuilder} to which lines were appended.
     */
    StringBuilder appendNewlineIndent(int level, StringBuilder toAppendTo)
    {
        // Uses the platform line separator, so the formula text differs between systems.
        toAppendTo.append(lineSeparator);
        for (int i = 0; i < level; i++)
        {
            toAppendTo.append(' ');
        }
        return toAppendTo;
    }

}
