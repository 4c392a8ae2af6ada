/*
 * Holds the header of a for loop as ordered children: the loop variable at index 0, the start at
 * 1, the end at 2 and an optional step at 3. Every accessor reads a fixed index, so the order in
 * which the constructors add children is what the getters and setters rely on. canAdd caps the
 * children at four, and setStep appends a step when there is none.
 */
package com.jalrolor.reports.formulas;

import com.jalrolor.reports.common.asserts.CrystalAssert;

public final class ForConditionNode extends ParentNode
{

    ForConditionNode(ExpressionNode parent, VariableNode variable, ExpressionNode startValue, ExpressionNode endValue, ExpressionNode stepValue)
    {
        super(parent, ExpressionNodeType.ForCondition);
        add(variable);
        add(startValue);
        add(endValue);
        // With no step the node has three children and hasStep is false.
        if(stepValue != null)
            add(stepValue);
    }

    public ForConditionNode(VariableNode variable, ExpressionNode startValue, ExpressionNode endValue, ExpressionNode stepValue)
    {
        super(ExpressionNodeType.ForCondition);
        add(variable);
        add(startValue);
        add(endValue);
        if(stepValue != null)
            add(stepValue);
    }

    /**
     * Backs both shallowCopy and deepCopy; the flag is passed unchanged to ParentNode.
     */
    private ForConditionNode(ForConditionNode other, boolean deepCopy)
    {
        super(other, deepCopy);
    }

    @Override
    ParentNode shallowCopy()
    {
        return new ForConditionNode(this, false);
    }

    public VariableNode getVariable()
    {
        return (VariableNode)get(0);
    }

    public VariableNode setVariable(VariableNode replacement)
    {
        return (VariableNode)set(0, replacement);
    }

    public ExpressionNode getStart()
    {
        return get(1);
    }

    public ExpressionNode setStart(ExpressionNode replacement)
    {
        return set(1, replacement);
    }

    public ExpressionNode getEnd()
    {
        return get(2);
    }

    public ExpressionNode setEnd(ExpressionNode replacement)
    {
        return set(2, replacement);
    }

    /**
     * True once a fourth child exists, which only a step supplies.
     */
    public boolean hasStep()
    {
        return size() >= 4;
    }

    public ExpressionNode getStep()
    {
        return hasStep() ? get(3) : null;
    }

    /**
     * Without a step the replacement is appended, landing at index 3 only because the node then
     * holds exactly three children. In that case the new node itself is returned, as there was
     * none to replace; otherwise the result comes from set(3, ...).
     */
    public ExpressionNode setStep(ExpressionNode replacement)
    {
        if(!hasStep())
        {
            add(replacement);
            CrystalAssert.assertTrue(hasStep());
            return replacement;
        } else
        {
            return set(3, replacement);
        }
    }

    /**
     * Stops growth at four children: variable, start, end and step.
     */
    @Override
    boolean canAdd()
    {
        return size() < 4;
    }

    @Override
    ParentNode deepCopy()
    {
        return new ForConditionNode(this, true);
    }
}
