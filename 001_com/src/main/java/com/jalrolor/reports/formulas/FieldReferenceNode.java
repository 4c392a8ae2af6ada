/*
 * Field node of kind FieldReference that also serves as an OperandFieldReference: it returns its
 * field and reports no formula value of its own.
 */
package com.jalrolor.reports.formulas;

import com.jalrolor.reports.common.value.FormulaValue;

public final class FieldReferenceNode extends FieldNode
    implements OperandFieldReference
{

    FieldReferenceNode(ExpressionNode parent, OperandField field)
    {
        super(parent, ExpressionNodeType.FieldReference, field);
    }

    /**
     * Reuses the FieldValueNode's field and passes that node itself as the first constructor
     * argument.
     */
    FieldReferenceNode(FieldValueNode fvNode)
    {
        this(fvNode, fvNode.getField());
    }

    public FieldReferenceNode(OperandField field)
    {
        super(ExpressionNodeType.FieldReference, field);
    }

    public OperandField getOperandField()
    {
        return getField();
    }

    /**
     * Always null.
     */
    public FormulaValue getFormulaValue()
    {
        return null;
    }
}
