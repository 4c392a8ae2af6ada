package com.dranetor.reports.formulas;

import com.jalrolor.reports.common.asserts.CrystalAssert;

/**
 * A for condition consists of three or four child nodes: the first serves as
 * the variable, the second as the initial value, the third as the terminating
 * value, the fourth (optional) as the step.
 */
public final class ForConditionNode extends ParentNode
{
    /**
     * Children are stored in fixed positions: variable at index 0, start at 1, end at 2 and the
     * optional step at 3. The accessors below rely on this order.
     */
    ForConditionNode(ExpressionNode parentNode, VariableNode var,
            ExpressionNode initValue, ExpressionNode termValue,
            ExpressionNode step)
    {
        super(parentNode, ExpressionNodeType.ForCondition);
        this.add(var);
        this.add(initValue);
        this.add(termValue);
        if (step != null)
        {
            this.add(step);
        }
    }

    /**
     * Public constructor for general expression node without a parent
     * 
     * @param var the loop variable.
     * @param initValue the initial value.
     * @param termValue the terminating value.
     * @param step the step; may be null.
     */
    public ForConditionNode(VariableNode var, ExpressionNode initValue,
            ExpressionNode termValue, ExpressionNode step)
    {
        super(ExpressionNodeType.ForCondition);
        this.add(var);
        this.add(initValue);
        this.add(termValue);
        if (step != null)
        {
            this.add(step);
        }
    }

    private ForConditionNode(ForConditionNode that,
            boolean copyChildren)
    {
        super(that, copyChildren);
    }

    /**
     * Create a copy of itself without copying the parent or children
     * @see ParentNode#copyWithoutChildren
     */
    @Override
    ParentNode copyWithoutChildren()
    {
        return new ForConditionNode(this, false);
    }

    /**
     * Cast is safe only while index 0 holds a VariableNode, which both constructors and
     * setVariable keep true.
     */
    public VariableNode getVariable()
    {
        return (VariableNode) this.get(0);
    }
    public VariableNode setVariable(VariableNode newVar)
    {
        return (VariableNode) this.set(0, newVar);
    }
    public ExpressionNode getStart()
    {
        return this.get(1);
    }
    public ExpressionNode setStart(ExpressionNode newStart)
    {
        return this.set(1, newStart);
    }
    public ExpressionNode getEnd()
    {
        return this.get(2);
    }
    public ExpressionNode setEnd(ExpressionNode newEnd)
    {
        return this.set(2, newEnd);
    }
    /**
     * The step is present exactly when a fourth child exists; isAddAllowed caps the count at four.
     */
    public boolean hasStep()
    {
        return (this.size() >= 4);
    }
    public ExpressionNode getStep()
    {
        return hasStep() ? this.get(3) : null;
    }
    /**
     * When there is no step yet, the new node is appended and so lands at index 3 because the
     * first three slots are always filled. Otherwise the old step is replaced and returned.
     */
    public ExpressionNode setStep(ExpressionNode newStep)
    {
        if (!hasStep())
        {
            this.add(newStep);
            CrystalAssert.ASSERT(hasStep());
            return newStep;
        }
        else
        {
            return this.set(3, newStep);
        }
    }

    /**
     * Override so that we can protect against more than four children since the
     * step node is optional.
     */
    @Override
    boolean isAddAllowed()
    {
        return this.size() < 4;
    }

    /**
     * Create a copy of itself and all its children
     * @see ParentNode#copyWithChildren
     */
    @Override
    ParentNode copyWithChildren()
    {
        return new ForConditionNode(this, true);
    }

}
