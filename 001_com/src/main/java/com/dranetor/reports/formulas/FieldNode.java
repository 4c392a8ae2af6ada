package com.dranetor.reports.formulas;

import java.security.MessageDigest;

/**
 * An expression which is a field value or field reference.
 */
public abstract class FieldNode
    extends LeafNode
    implements FieldExpression.Field
{
    /**
     * The operand field.
     */
    private OperandField field;

    /**
     * Copy value type and text from node but not node type;
     * the value type is then taken from the field.
     */
    FieldNode(final ExpressionNode node, final ExpressionNodeType nodeType, final OperandField field)
    {
	// super copies text, locations and value type from node. The value type is then replaced with
	// the field's, so field must not be null.
	super(node, nodeType);
	this.field = field;
        valueType = field.getFormulaValueType();
    }

    /**
     * Make a new node of the given type for the field.
     */
    FieldNode(final ExpressionNodeType nodeType, final OperandField field)
    {
	// field is dereferenced here and must not be null.
	super(nodeType);
	this.field = field;
        valueType = field.getFormulaValueType();
    }

    /**
     * Get the field of this field reference or value.
     *
     * @return The field of this field reference or value.
     */
    @Override
    public OperandField getField()
    {
	return field;
    }

    /**
     * Set the field of this field reference or value.
     *
     * @param field The field of this field reference or value.
     */
    public void setField(final OperandField field)
    {
	// valueType is not updated; it keeps the type read from the field given to the constructor.
	this.field = field;
    }

    /**
     * Returns true if the given node and this node are trees for the same expressions.
     * This ignores differences in the text and start and end location fields.
     * 
     * @param node The node to compare to this node. May be null.
     * @return true if the given node and this node are trees for the same expressions.
     */
    @Override
    boolean matches(final ExpressionNode node)
    {
        if (node == this)
            return true;
        if (!(node instanceof FieldNode))
            return false;
        if (!super.matches(node))
            return false;
        // Fields are compared by identity, so two distinct objects describing the same field are
        // not equal. A reference node and a value node on one field already differ in node type
        // through super.
        return this.field == ((FieldNode)node).field;
    }

    /**
     * Make a string representation of this node with the given string
     * as preamble and postfix.
     */
    @Override
    public String toString(final String pre,final String post)
    {
        return super.toString(pre, "")+"|"+field.getFormulaForm() + post;
    }
    
    /**
     * Get the formula form of the field.
     */
    @Override
    public String toFormulaText(final FormulaInfo.Syntax syntax, final int maxLength)
    {
	return this.field.getFormulaForm();
    }
    
    @Override
    void updateDigest(final MessageDigest digest)
    {
        super.updateDigest(digest);
        // A formula field feeds its formula's digest, so editing that formula changes this digest.
        // Other fields feed their formula form in the platform default charset.
        if (field instanceof FormulaDefinitionBase)
        {
            digest.update(((FormulaDefinitionBase)field).getFormulaInfo().getDigest());
        }
        else
        {
            digest.update(this.field.getFormulaForm().getBytes());
        }
    }
}
