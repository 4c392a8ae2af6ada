/*
 * Leaf expression node that stands for a single OperandField. It copies the field's formula value
 * type at construction, matches other nodes only by the identity of their field, and prints as the
 * field's formula form.
 */
package com.jalrolor.reports.formulas;

public abstract class FieldNode extends LeafNode
    implements FieldExpression.Field
{

    FieldNode(ExpressionNode node, ExpressionNodeType nodeType, OperandField f)
    {
        super(node, nodeType);
        field = f;
        // f must not be null, because getFormulaValueType is called on it right away.
        valueType = f.getFormulaValueType();
    }

    FieldNode(ExpressionNodeType nodeType, OperandField f)
    {
        super(nodeType);
        field = f;
        valueType = f.getFormulaValueType();
    }

    @Override
    public OperandField getField()
    {
        return field;
    }

    /**
     * valueType is assigned only in the constructors, so swapping the field here leaves it as
     * computed from the first field.
     */
    public void setField(OperandField f)
    {
        field = f;
    }

    /**
     * A node always matches itself. Any other node must be a FieldNode that passes the parent's
     * check and holds the very same OperandField object, so two distinct field objects never match
     * here even if they print alike.
     */
    @Override
    boolean matchesType(ExpressionNode node)
    {
        if(node == this)
            return true;
        if(node instanceof FieldNode)
        {
            if(!super.matchesType(node))
                return false;
            return field == ((FieldNode)node).field;
        } else
        {
            return false;
        }
    }

    @Override
    public String toString(String indent, String eolIndent)
    {
        return super.toString(indent, "") + "|" + field.getFormulaForm() + eolIndent;
    }

    @Override
    public String toFormulaText(FormulaInfo.Syntax syntax, int caps)
    {
        return field.getFormulaForm();
    }

    private OperandField field;
}
