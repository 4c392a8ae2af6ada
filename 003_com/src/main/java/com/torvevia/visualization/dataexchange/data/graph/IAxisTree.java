package com.torvevia.visualization.dataexchange.data.graph;

import java.util.Iterator;

/**
 * An axis graph that is a tree: a root, parents and children, levels, and walks breadth first,
 * depth first or by level.
 */
public interface IAxisTree extends IAxisGraph
{
    Iterator getChildsIterator(INode node);

    INode getParent(INode node);

    INode getRootNode();

    boolean isLeaf(INode node);

    int getChildrenCount(INode node);

    Iterator getBFSIterator(INode node);

    Iterator getDFSIterator(INode node);

    int getLevel(INode node);

    Iterator getLevelBasedIterator(int level);
}
