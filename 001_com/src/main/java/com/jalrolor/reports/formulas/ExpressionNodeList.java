package com.jalrolor.reports.formulas;

import java.util.ArrayList;
import java.util.List;

/**
 * A simple list of expression nodes.
 */
public class ExpressionNodeList
{
    /**
     * A shared empty ExpressionNodeList.
     */
    public static final ExpressionNodeList empty = new ExpressionNodeList();

    /**
     * The actual contents of the list.
     */
    private final List nodes = new ArrayList();

    /**
     * Appends the specified ExpressionNode to the end of this list.
     */
    public boolean add(final ExpressionNode n)
    {
        // Null nodes are accepted and stored.
        return nodes.add(n);
    }

    /**
     * Appends all nodes of the specified ExpressionNodeList to the end of this list.
     */
    public boolean add(final ExpressionNodeList nodeList)
    {
        // The node references are shared with nodeList, not copied.
        return nodes.addAll(nodeList.nodes);
    }

    /**
     * Appends all specified ExpressionNode objects to the end of this list.
     */
    public boolean add(final ExpressionNode[] n)
    {
        // Null entries are kept, and true is returned even for an empty array.
        for (int i = 0; i < n.length; i++)
        {
            nodes.add(n[i]);
        }
        return true;
    }

    /**
     * Get the ExpressionNode at the specified index of this list.
     */
    public ExpressionNode get(int index)
    {
        // The cast is needed because the list is raw; a bad index throws
        // IndexOutOfBoundsException.
        return (ExpressionNode)nodes.get(index);
    }

    /**
     * Set the ExpressionNode at the specified index of this list.
     */
    public ExpressionNode set(int index, final ExpressionNode n)
    {
        // Returns the node that was replaced.
        return (ExpressionNode)nodes.set(index, n);
    }

    /**
     * Remove the ExpressionNode at the specified index of this list.
     */
    public ExpressionNode remove(int index)
    {
        return (ExpressionNode)nodes.remove(index);
    }

    /**
     * Removes all elements from this list.
     */
    public void clear()
    {
        nodes.clear();
    }

    /**
     * Size of this list.
     */
    public int size()
    {
        return nodes.size();
    }

}
