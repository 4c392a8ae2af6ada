package com.dranetor.reports.formulas;

import com.dranetor.reports.common.diagnostics.Assertions;

/**
 * Expression tree node with a single operand: a prefix operator such as
 * not, unary + or -, or an operator written without a prefix.
 */
public final class UnaryOperatorNode extends OperatorNode
        implements EvaluationResult.UnaryFormula
{
    //
    // Constructors.
    //


    /**
     * Construct from a node, taking over its type.
     */
    UnaryOperatorNode(ExpressionNode sub)
    {
        // The operator type is taken from sub, so sub's type must itself be a unary operator, or
        // the assertion in the next constructor fails.
        this(sub, sub.nodeType);
    }

    /**
     * Copies another node, optionally together with its children.
     */
    UnaryOperatorNode(UnaryOperatorNode p, boolean children)
    {
        // The child cap of one also limits the copy loop in the parent constructor.
        super(p, children);
    }



    /**
     * Construct a unary operator node.
     *
     * @param p Previous node
     * @param typ Operator ExpressionNodeType. Must be in the unary operator set.
     */
    UnaryOperatorNode(ExpressionNode p, ExpressionNodeType typ)
    {
        super(p, typ);
        // The check runs after super, so an invalid type is caught only when assertions are
        // enabled.
        Assertions.check(ExpressionNodeTypeSet.unaryOps.containsType(typ));

    }

    /**
     * Construct an unary operator node.
     *
     * @param typ Operator ExpressionNodeType. Must be in the unary operator set.
     */
    public UnaryOperatorNode(ExpressionNodeType typ)
    {
        super(typ);
        Assertions.check(ExpressionNodeTypeSet.unaryOps.containsType(typ));

    }


    /**
     * Construct a unary operator node with one child.
     *
     * @param p Previous node
     * @param typ Operator ExpressionNodeType. Must be in the unary operator set.
     * @param arg
     */
    UnaryOperatorNode(ExpressionNode p, ExpressionNodeType typ, ExpressionNode arg)
    {
        this(p, typ);

        // add enforces the one-operand cap through canAddChild.
        add(arg);
    }

    /**
     * Construct an unary operator node with one child.
     *
     * @param typ Operator ExpressionNodeType. Must be in the unary operator set.
     * @param arg
     */
    public UnaryOperatorNode(ExpressionNodeType typ, ExpressionNode arg)
    {
        this(typ);

        add(arg);
    }

    /**
     * Construct UnaryOperatorNode with previous node and one arg.
     *
     * @param p Previous
     * @param arg Single argument
     */
    UnaryOperatorNode(ExpressionNode p, ExpressionNode arg)
    {
        // The type comes from p, so p must carry a unary operator type.
        this(p);

        add(arg);
    }



    //
    // Public properties.
    //


    /**
     * Gets the single argument of this unary operator.
     *
     * @return A read-only reference to the operand node. This is null if
     *             there is no operand.
     */
    public ExpressionNode getOperand()
    {
        // A node without an operand yields null here, not an index exception.
        return size() < 1? null : get(0);
    }


    /**
     * Sets the single argument of this unary operator and returns the
     * previous argument.
     *
     * @param arg The new argument.
     * @return The previous argument.
     */
    public ExpressionNode setOperand(ExpressionNode arg)
    {
        // On an empty node there is no index 0 to replace, so the operand is appended instead.
        if(this.size() == 0)
        {
            this.add(arg);
            return null;
        }
        else
        {
            // If skipEmpty is on and arg is an empty expression, set removes the operand, and the
            // node ends up with none.
            return this.set(0, arg);
        }
    }


    //
    // implements UnaryFormula
    //


    /**
     * Returns the subexpression on which we're performing some
     * calculation.
     *
     * @return The subexpression. This is the same as returned by
     *         getOperand.
     */
    public EvaluationResult getSubexpression()
    {
        return getOperand();
    }




    /**
     * Indicate whether another child can be added.
     *
     * @return True if a single operand has not been added.
     */
    boolean canAddChild()
    {
        // The cap is one operand; a second add throws IllegalStateException.
        return (size() < 1);

    }


    //
    // Non-public methods.
    //


    /**
     * Creates an empty clone of this node.
     *
     * @return A new node with the same type and range as this node.
     */
    ParentNode copyEmpty()
    {
        return new UnaryOperatorNode(this, false);
    }


    /**
     * Creates a clone of this node, complete with children,
     *
     * @return A new node with the same type and range as this node as well as
     *          children cloned from the children of this node.
     */
    ParentNode copyWithChildren()
    {
        return new UnaryOperatorNode(this, true);
    }



    /**
     * Renders this node as formula text.
     *
     * @param sy
     * @param indent
     */
    public String toFormulaText(FormulaInfo.Syntax sy, int indent)
     {
       StringBuffer sb = new StringBuffer();

        // Parentheses are used when the operand has more than one child or is a semicolon node.
        // For example, an operand with two children is written as "(...)".
        ExpressionNode operand = getOperand();
        boolean parens = operand != null && (operand.size() > 1 || operand.nodeType == ExpressionNodeType.Semicolon);

        switch (nodeType.value())
        {
            // prefix notation

            case 37:    sb.append("not ");      break;
            case 51:    sb.append("upTo ");     break;
            case 52:    sb.append("upTo_ ");   break;
            case 53:    sb.append("upFrom ");   break;
            case 54:    sb.append("upFrom_ "); break;
            case 110:   sb.append("isNull ");   break;

            // Symbol prefixes are attached with no space; keyword prefixes above end in a space.
            case 121:                sb.append('+');        break;
            case 122:                sb.append('-');        break;

            case 46:          sb.append('$');      break;

            // no prefix

            case 131:
            case 132:
            case 134:
            case 135:
            case 136:
            // These types write no prefix and always drop the parentheses, so the operand text
            // appears as is.
            case 150: parens = false;   break;

            default:
            {
            // An unexpected type asserts, then writes "?" in front of the operand text.
            Assertions.check(false);
            sb.append("?");

            }
            break;
        }

        if ( parens ) sb.append('(');
        if ( operand != null ) sb.append(operand.toFormulaText(sy, indent));
        if ( parens ) sb.append(')');

        return sb.toString();
    }

}
