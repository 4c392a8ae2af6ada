/*
 * Models a two-operand operator as an OperatorNode whose children hold the left operand at index 0
 * and the right at index 1, and prints it back as formula text. Constructors assert that the node
 * type is in TokenCursor.binaryOperators. The setters grow the child list in order and add a null
 * placeholder when the right operand comes first. toFormulaText chooses the operator text from the
 * type's numeric value and brackets operands that need it.
 */
package com.jalrolor.reports.formulas;

import com.jalrolor.reports.common.asserts.CrystalAssert;

/**
 * A BinaryOperatorNode represents a binary operator usage, such as (+)
 * or (-) with two operand expressions.
 */
public final class BinaryOperatorNode extends OperatorNode implements FieldExpression.BinaryOperator
{
    /**
     * Operands are set left then right, so on an empty child list each lands at its own index with
     * no placeholder.
     */
    BinaryOperatorNode(ExpressionNode copy, ExpressionNodeType nodeTypeArg, ExpressionNode left, ExpressionNode right)
    {
        this(copy, nodeTypeArg);
        setLeftOperand(left);
        setRightOperand(right);
    }

    public BinaryOperatorNode(ExpressionNodeType nodeTypeArg, ExpressionNode left, ExpressionNode right)
    {
        this(nodeTypeArg);
        setLeftOperand(left);
        setRightOperand(right);
    }

    /**
     * Backs shallowCopy and deepCopy through the deep flag; unlike the other constructors it does
     * not repeat the type assertion.
     */
    BinaryOperatorNode(BinaryOperatorNode copy, boolean deep)
    {
        super(copy, deep);
    }

    BinaryOperatorNode(ExpressionNode copy, ExpressionNodeType nodeTypeArg)
    {
        super(copy, nodeTypeArg);
        // Only types listed in TokenCursor.binaryOperators may back this class; the assert
        // runs after the base constructor has stored the type.
        CrystalAssert.assertTrue(TokenCursor.binaryOperators.contains(nodeTypeArg));
    }

    public BinaryOperatorNode(ExpressionNodeType nodeTypeArg)
    {
        super(nodeTypeArg);
        CrystalAssert.assertTrue(TokenCursor.binaryOperators.contains(nodeTypeArg));
    }

    @Override
    boolean canAdd()
    {  // fewer than two operands
       // A node whose left slot holds the null placeholder still has size 2, so it takes no more
       // operands (OperatorNode.combine starts a new node for the next operator of a chain).
       return size() < 2;
    }

    @Override
    ParentNode shallowCopy()
    {
       return new BinaryOperatorNode(this, false);
    }

    @Override
    ParentNode deepCopy()
    {
       return new BinaryOperatorNode(this, true);
    }

    /**
     * Returns null rather than failing when the list is too short; a placeholder at index 0 also
     * reads as null.
     */
    public ExpressionNode getLeftOperand()
    {
        return (size() < 1) ? null : get(0);
    }

    public ExpressionNode getRightOperand()
    {
        return (size() < 2) ? null : get(1);
    }

    /**
     * On an empty node the operand is appended and null returned; otherwise index 0 is replaced
     * and set's result is returned.
     */
    public ExpressionNode setLeftOperand(ExpressionNode newLeft)
    {
        if (size() == 0)
        {
            this.add(newLeft);
            return null;
        }

        return set(0, newLeft);
    }

    /**
     * Example: on an empty node, setRightOperand(r) gives [null, r] with size 2, and a later
     * setLeftOperand(l) replaces the null to give [l, r].
     */
    public ExpressionNode setRightOperand(ExpressionNode newRight)
    {
        if (size() == 0)
        {
            // placeholder for the missing left operand
            this.add(null);
            this.add(newRight);
            return null;
        }

        // With only a left operand present, appending puts the right operand at index 1.
        if (size() == 1)
        {
            this.add(newRight);
            return null;
        }

        return set(1, newRight);
    }

    // FieldExpression interface

    public FieldExpression getLeftSubexpression()
    {
       // Exposes the operands through FieldExpression.BinaryOperator, with the same null results
       // as the operand getters.
       return getLeftOperand();
    }

    public FieldExpression getRightSubexpression()
    {
       return getRightOperand();
    }

    @Override
    public String toFormulaText(FormulaInfo.Syntax syntax, int indent)
    {
       // Both operands must be set before rendering, since their size and type are read directly.
       StringBuilder ret = new StringBuilder();

       // An operand with more than one child, or a Semicolon node, is parenthesised, so a nested
       // two-operand node on the left of "*" prints as "(a + b) * c".
       boolean parensLeft = (getLeftOperand().size() > 1 ||
                             getLeftOperand().type == ExpressionNodeType.Semicolon);
       if (parensLeft)
          ret.append('(');
       ret.append(getLeftOperand().toFormulaText(syntax, indent));
       if (parensLeft)
          ret.append(')');

       boolean parensRight = (getRightOperand().size() > 1 ||
                              getRightOperand().type == ExpressionNodeType.Semicolon);
       boolean needSecondOperand = true;
       ExpressionNodeType type = this.type;
       // Maps type.value() to the operator text, padded with spaces.
       switch (type.value())
       {
          case 29:
             ret.append(" := ");
             // After " := " the right side is bracketed only when it is a Semicolon node, so "x :=
             // a + b" prints without parentheses.
             parensRight = (getRightOperand().type == ExpressionNodeType.Semicolon);
             break;
          case 36:
             ret.append(" % ");
             break;
          case 38:
             ret.append(" * ");
             break;
          case 39:
             ret.append(" / ");
             break;
          case 40:
             ret.append(" ^ ");
             break;
          case 41:
             ret.append(" \\ ");
             break;
          case 42:
             ret.append(" mod ");
             break;
          case 43:
             ret.append(" & ");
             break;
          case 44:
             ret.append(" + ");
             break;
          case 45:
             ret.append(" - ");
             break;
          case 47:
             ret.append(" to ");
             break;
          case 48:
             ret.append(" _to ");
             break;
          case 49:
             ret.append(" to_ ");
             break;
          case 50:
             ret.append(" _to_ ");
             break;
          case 56:
             ret.append(" in ");
             break;
          case 57:
             ret.append(" < ");
             break;
          case 58:
             ret.append(" > ");
             break;
          case 59:
             ret.append(" >= ");
             break;
          case 60:
             ret.append(" <= ");
             break;
          case 61:
             ret.append(" = ");
             break;
          case 62:
             ret.append(" <> ");
             break;
          case 65:
             ret.append(" xor ");
             break;
          case 66:
             ret.append(" eqv ");
             break;
          case 67:
             ret.append(" imp ");
             break;
          case 90:
             ret.append(" like ");
             break;
          case 91:
             ret.append(" startsWith ");
             break;
          // These three values print the right operand as a subscript, "left [right]", without
          // parentheses; clearing needSecondOperand only makes the closing bracket appear later.
          case 118:
          case 119:
          case 139:
             ret.append(" [");
             needSecondOperand = false;
             parensRight = false;
             break;

          // A type not listed here fails the assert and prints "?" as the operator, still followed
          // by the right operand.
          default:
          {
             CrystalAssert.assertTrue(false);
             ret.append("?");
          }
          break;
       }

       if (parensRight)
          ret.append('(');
       ret.append(getRightOperand().toFormulaText(syntax, indent));
       if (parensRight)
          ret.append(')');
       // Closes the bracket opened by the subscript cases.
       if (!needSecondOperand)
          ret.append(']');

       return ret.toString();
    }

}
