/*
 * Field node whose only addition to FieldNode is fixing the node type to FieldValue.
 */
package com.jalrolor.reports.formulas;

public final class FieldValueNode extends FieldNode
{

    FieldValueNode(ExpressionNode parent, OperandField field)
    {
        super(parent, ExpressionNodeType.FieldValue, field);
    }

    public FieldValueNode(OperandField field)
    {
        super(ExpressionNodeType.FieldValue, field);
    }
}
