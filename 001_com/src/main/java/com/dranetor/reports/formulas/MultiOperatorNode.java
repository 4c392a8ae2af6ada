package com.dranetor.reports.formulas;

import com.jalrolor.reports.common.asserts.CrystalAssert;

import java.util.List;

/**
 * A MultiOperatorNode operates on a variable number of operands.
 */
final public class MultiOperatorNode extends OperatorNode implements FieldExpression.MultiOperator
{
    /**
     * Constructs a copy of o. copyChildren tells whether the children are copied as well.
     */
    MultiOperatorNode(MultiOperatorNode o, boolean copyChildren)
    {
        super(o, copyChildren);
    }

    MultiOperatorNode(MultiOperatorNode o, List<ExpressionNode> newop)
    {
        super(o, newop);
    }

    MultiOperatorNode(MultiOperatorNode o, ExpressionNode[] newop)
    {
        super(o, newop);
    }

    MultiOperatorNode(ExpressionNode o, ExpressionNodeType newop)
    {
        super(o, newop);
        // The type must be in the parser's multi-operator set. The list and array constructors do
        // not check this.
        CrystalAssert.ASSERT(FormulaParser.multiOperatorTypes.contains(newop));
    }

    public MultiOperatorNode(ExpressionNodeType newop)
    {
        super(newop);
        CrystalAssert.ASSERT(FormulaParser.multiOperatorTypes.contains(newop));
    }

    /**
     * Construct a MultiOperatorNode with an operator of type newop.
     *
     * @param newop The type of operator.
     */
    public MultiOperatorNode(ExpressionNodeType newop, List<ExpressionNode> operands)
    {
        super(newop, operands);
    }

    /**
     * Construct a MultiOperatorNode with an operator of type newop.
     *
     * @param newop The type of operator.
     */
    public MultiOperatorNode(ExpressionNodeType newop, ExpressionNode[] operands)
    {
        super(newop, operands);
    }

    /**
     * Access the ith operand of this node.
     *
     * @param index the operand you want to retrieve.
     * @return the operand at index.
     */
    public ExpressionNode getOperand(int index)
    {
        return get(index);
    }

    /**
     * Set the ith operand of this node.
     *
     * @param index the operand you want to set.
     * @param child the new value for this child
     * @return the previous value of this child.
     */
    public ExpressionNode setOperand(int index, ExpressionNode child)
    {
        return set(index, child);
    }

    @Override
    boolean isAddAllowed()
    {
        // This lets OperatorNode.appendOperand keep growing one node for a chain of the same
        // operator.
        return true;
    }

    /**
     * Constructs a new object with the same operator and argument list.
     */
    @Override
    ParentNode copyWithoutChildren()
    {
        return new MultiOperatorNode(this, false);
    }

    /**
     * Constructs a new object with a copy of each of the children.
     */
    @Override
    ParentNode copyWithChildren()
    {
        return new MultiOperatorNode(this, true);
    }

    @Override
    public int getNSubexpressions()
    {
        return size();
    }

    @Override
    public FieldExpression getSubexpression(int n)
    {
        return get(n);
    }

    @Override
    public String toFormulaText(FormulaInfo.Syntax syntax, int level)
    {
        // The level is the indent depth given to appendIndent and passed down to the operands.
        int currentLevel = level;
        StringBuilder forText = new StringBuilder();
        // This is only added to ease reading.
        if (nodeType == ExpressionNodeType.Semicolon && currentLevel > 0 && size() > 1)
        {
            // A nested statement sequence with more than one statement is wrapped in "( … )" and
            // indented two extra levels. A top-level sequence, at level 0, is not wrapped.
            forText.append("( ");
            currentLevel += 2;
        }

        for (int idx = 0; idx < size(); idx++)
        {
            ExpressionNode operand = getOperand(idx);
            // parenthesize operands with more than one child, except if-sequences and plain binary operators
            boolean useNeededParans =
                (operand.size() > 1
                    && operand.getNodeType() != ExpressionNodeType.IfSequence
                    && (!(operand instanceof BinaryOperatorNode) || operand instanceof ConditionalNode));

            if (idx > 0)
            {
                // A separator comes before every operand but the first. "and", "or" and ";" start
                // a new indented line, and "," stays inline.
                switch (nodeType.value())
                {
                    case 63: // and
                        forText.append(" and"); // CR_TRANSLATE_NAME
                        appendIndent(currentLevel, forText);
                        break;
                    case 64: // or
                        forText.append(" or"); // CR_TRANSLATE_NAME
                        appendIndent(currentLevel, forText);
                        break;
                    case 35: // comma
                        forText.append(", "); // CR_TRANSLATE_NAME
                        break;
                    case 30: // semicolon
                        forText.append(";"); // CR_TRANSLATE_NAME
                        appendIndent(currentLevel, forText);
                        break;
                    default:
                        CrystalAssert.ASSERT(false);
                        forText.append("?");
                        break;
                }

            }
            if (useNeededParans)
            {
                forText.append('(');
                // Text inside added parentheses is indented one level deeper. The level is
                // restored after the closing bracket.
                currentLevel++;
            }
            forText.append(getOperand(idx).toFormulaText(syntax, currentLevel));
            if (useNeededParans)
            {
                forText.append(')');
                currentLevel--;
            }
        }
        // This is only added to ease reading.
        if (nodeType == ExpressionNodeType.Semicolon && currentLevel > 0 && size() > 1)
        {
            // currentLevel was raised by two when the bracket opened and the loop leaves it
            // balanced, so this test gives the same answer as the opening one and the brackets
            // always pair.
            forText.append(" )");
            currentLevel -= 2;
        }
        return forText.toString();
    }

}
