/*
 * Builds a singly linked list of TableNode objects through their sibling links, keeping both head
 * and tail so that appends need no walk along the list.
 */
package com.torvevia.reports.jdbinterface.connection;

public class TableList
{
    public TableNode headNode = null;
    public TableNode tailNode = null;

    public TableList(TableNode headNode, TableNode tailNode)
    {
        this.headNode = headNode;
        this.tailNode = tailNode;
    }

    public TableList()
    {
    }

    /**
     * Splices another list on by linking this tail to its head, so both lists then share the same
     * nodes. An empty list simply takes over the other list's head and tail.
     */
    public void addToList(TableList currentList)
    {
        if (this.headNode == null)
        {
            this.headNode = currentList.headNode;
            this.tailNode = currentList.tailNode;
        }
        else if (currentList.headNode != null)
        {
            // appending an empty list leaves this list unchanged
            this.tailNode.sibling = currentList.headNode;
            this.tailNode = currentList.tailNode;
        }
    }

    /**
     * Appends one node without clearing its sibling, so a chain already hanging off it becomes
     * part of the list while tailNode points only at the new node.
     */
    public void addNode(TableNode newTableNode)
    {
        if (this.headNode == null)
        {
            this.headNode = newTableNode;
        }
        else
        {
            this.tailNode.sibling = newTableNode;
        }
        this.tailNode = newTableNode;
    }
}
