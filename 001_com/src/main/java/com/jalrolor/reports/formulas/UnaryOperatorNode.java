/*
 * Expression node for a prefix operator that owns at most one child, its operand. The constructors
 * assert that the node type is one of TokenCursor's unary operators. toFormulaText prints the
 * operator's prefix followed by the operand's own text, adding parentheses when the operand is
 * compound.
 */
package com.jalrolor.reports.formulas;

import com.jalrolor.reports.common.asserts.CrystalAssert;

public final class UnaryOperatorNode extends OperatorNode implements FieldExpression.UnaryOperator {
    UnaryOperatorNode(ExpressionNode ifChild) {
        // Uses the given node's own type as this node's type, so that type must itself be a unary
        // operator for the assertion to pass.
        this(ifChild, ifChild.type);
    }

    UnaryOperatorNode(UnaryOperatorNode ifOriginal, boolean ifCopyChildren) {
        super(ifOriginal, ifCopyChildren);
    }

    UnaryOperatorNode(ExpressionNode ifType, ExpressionNodeType ifChild) {
        super(ifType, ifChild);
        CrystalAssert.assertTrue(TokenCursor.unaryOperators.contains(ifChild));
    }

    public UnaryOperatorNode(ExpressionNodeType ifType) {
        super(ifType);
        CrystalAssert.assertTrue(TokenCursor.unaryOperators.contains(ifType));
    }

    UnaryOperatorNode(ExpressionNode ifType, ExpressionNodeType ifChild, ExpressionNode ifOperand) {
        this(ifType, ifChild);
        add(ifOperand);
    }

    public UnaryOperatorNode(ExpressionNodeType ifType, ExpressionNode ifOperand) {
        this(ifType);
        add(ifOperand);
    }

    /**
     * Goes through the single-node constructor, which takes ifType's own type, and then attaches
     * ifOperand as the operand.
     */
    UnaryOperatorNode(ExpressionNode ifType, ExpressionNode ifOperand) {
        this(ifType);
        add(ifOperand);
    }

    public ExpressionNode getOperand() {
        return super.size() < 1 ? null : super.get(0);
    }

    /**
     * Returns the operand that was replaced, or null when there was none and the operand was
     * simply added.
     */
    public ExpressionNode setOperand(ExpressionNode ifOperand) {
        if (super.size() == 0) {
            add(ifOperand);
            return null;
        }
        return super.set(0, ifOperand);
    }

    @Override
    public FieldExpression getSubexpression() {
        return getOperand();
    }

    @Override
    boolean canAdd() {
        // Reports room for a child only while there is none, keeping the node at a single operand.
        return super.size() < 1;
    }

    @Override
    ParentNode shallowCopy() {
        return new UnaryOperatorNode(this, false);
    }

    @Override
    ParentNode deepCopy() {
        return new UnaryOperatorNode(this, true);
    }

    @Override
    public String toFormulaText(FormulaInfo.Syntax ifSyntax, int ifIndent) {
        StringBuilder stringbuffer = new StringBuilder();
        // Parentheses are needed when the operand has more than one child or is a Semicolon node;
        // for example, a two-child operand under the minus prefix prints as -( operand text ).
        boolean bool = getOperand().size() > 1 || getOperand().type == ExpressionNodeType.Semicolon;
        switch (type.value()) {
            case 122:
                stringbuffer.append('-');
                break;
            case 121:
                stringbuffer.append('+');
                break;
            case 46:
                stringbuffer.append('$');
                break;
            case 110:
                stringbuffer.append("isNull ");
                break;
            case 37:
                stringbuffer.append("not ");
                break;

            case 53:
                stringbuffer.append("upFrom ");
                break;
            case 54:
                stringbuffer.append("upFrom_ ");
                break;
            case 51:
                stringbuffer.append("upTo ");
                break;
            case 52:
                stringbuffer.append("upTo_ ");
                break;

            // these types print only their operand, without parentheses
            case 131:
            case 132:
            case 134:
            case 135:
            case 136:
            case 150:
                bool = false;
                break;

            // Any other type fails the assertion and prints a question mark before the operand.
            default:
                CrystalAssert.assertTrue(false);
                stringbuffer.append("?");
                break;
        }
        if (bool) {
            stringbuffer.append('(');
        }
        stringbuffer.append(getOperand().toFormulaText(ifSyntax, ifIndent));
        if (bool) {
            stringbuffer.append(')');
        }
        return stringbuffer.toString();
    }
}
