package com.dranetor.reports.formulas;

/**
 * An (field) expression which represents the value of a field.<br>
 *
 */
public final class FieldValueNode
extends FieldNode
{
    /**
     * Copy value type and text but not node type.
     */
    FieldValueNode(final ExpressionNode node, final OperandField field)
    {
	// Text and locations come from node; the node type becomes FieldValue and the value type comes
	// from field.
	super(node, ExpressionNodeType.FieldValue, field);
    }

    /**
     * Make a new field value node for the field.
     */
    public FieldValueNode(final OperandField field)
    {
	super(ExpressionNodeType.FieldValue, field);
    }
}
