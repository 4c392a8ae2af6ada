package com.dranetor.reports.exporters.format.page.pdf.dom;

import com.dranetor.reports.exporters.format.page.pdf.pdflib.PdfDictionary;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * A PdfTreeNode is a node in a tree.
 * <p>
 */
abstract class PdfTreeNode extends PdfDictionary
{
    /** Children of this node */
    final List<PdfTreeNode> children = new ArrayList<PdfTreeNode>();

    /**
     * 
     * Default constructor
     */
    public PdfTreeNode()
    {
        super();
    }

    /**
     * 
     * This function gets the previous sibling (based on node list ordering).
     * 
     * @param node Node to use.
     * @return previous sibling
     */
    PdfTreeNode previousSibling(PdfTreeNode node)
    {
        if (null == node)
        {
            return null;
        }

        boolean found = false; 
        for (int childNum = children.size() - 1; childNum >= 0; --childNum)
        {
            PdfTreeNode curChild = children.get(childNum);
            if (curChild == node)
            {
                found = true;
            }
            else if (found && curChild != null)
            {
                return curChild;
            }
        }
        
        return null;
    }
    
    /**
     * This function gets the next sibling (based on node list ordering).
     * 
     * @param node Node to use.
     * @return next sibling
     */
    PdfTreeNode nextSibling(PdfTreeNode node)
    {
        if (null == node)
        {
            return null;
        }

        boolean found = false; 
        for (int childNum = 0; childNum < children.size(); ++childNum)
        {
            PdfTreeNode curChild = children.get(childNum);

            if (curChild == node)
            {
                found = true;
            }
            else if (found && curChild != null)
            {
                return curChild;
            }
        }
        
        return null;
    }

    /**
     * 
     * This function gets the last child in the children list
     * 
     * @return last child
     */
    protected PdfTreeNode getLastChild()
    {
        PdfTreeNode lastChild = null;
        int childNum;
        
        for (childNum = children.size() - 1; childNum >= 0; --childNum)
        {
            lastChild = children.get(childNum);
            if (lastChild != null)
            {
                return lastChild;
            }
        }
        return null;
    }

    /**
     * 
     * This function gets the first child in the children list
     * 
     * @return first child
     */
    protected PdfTreeNode getFirstChild()
    {
        PdfTreeNode firstChild = null;
        int childNum;
        
        for (childNum = 0; childNum < children.size(); ++childNum)
        {
            firstChild = children.get(childNum);
            if (firstChild != null)
            {
                return firstChild;
            }
        }
        return null;
    }

    /**
     * 
     * This function counts all the nodes in a tree below this node.
     * 
     * @return number of descendant nodes
     */
    protected int countNodes()
    {
        int nodeSum = 0;
        int childCount = children.size();

        for (int i=0; i<childCount; i++)
        {
            PdfTreeNode child = children.get(i);
            if (null != child)
            {
                nodeSum += child.countNodes();
                nodeSum++;
            }
        }
        return nodeSum;
    }

    /**
     * 
     * This function gets a specific child in the children list
     * 
     * @param index Index of the child to get
     */
    public PdfTreeNode getChild(int index)
    {
        if (index >= children.size())
        {
            return null;
        }
        return children.get(index);
    }

    /**
     * 
     * This function sets a specific child in the children list
     * 
     * @param index Index to set the child into.
     * @param node  Node to set.
     */
    public void setChild(int index, PdfTreeNode node)
    {
        while (index >= children.size())
        {
            children.add(null);
        }
        ((List)children).set(index, node);
    }
}
