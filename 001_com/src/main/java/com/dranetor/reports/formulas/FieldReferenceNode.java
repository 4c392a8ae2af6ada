package com.dranetor.reports.formulas;

import com.dranetor.reports.common.value.FormulaValue;

/**
 * An expression which is a field reference.
 */
public final class FieldReferenceNode
    extends FieldNode
    implements OperandFieldReference
{
    FieldReferenceNode(final ExpressionNode node, final OperandField field)
    {
	super(node, ExpressionNodeType.FieldReference, field);
    }

    FieldReferenceNode(final FieldValueNode node)
    {
	// Turns a value node into a reference node with the same text, locations and field; the value
	// type is read from the field again.
	this(node, node.getField());
    }

    /**
     * Make a new field reference node for the field.
     */
    public FieldReferenceNode(final OperandField field)
    {
	super(ExpressionNodeType.FieldReference, field);
    }

    /**
     * @see com.dranetor.reports.formulas.OperandFieldReference#getOperandField()
     */
    @Override
    public OperandField getOperandField()
    {
        return getField();
    }

    @Override
    public FormulaValue getFormulaValue()
    {
        // A reference carries no value of its own, as in the base class.
        return null;
    }
}
