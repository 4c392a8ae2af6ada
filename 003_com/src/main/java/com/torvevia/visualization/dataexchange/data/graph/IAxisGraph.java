package com.torvevia.visualization.dataexchange.data.graph;

import java.util.Iterator;

/**
 * The labels of an analysis axis as a graph of nodes and edges.
 */
public interface IAxisGraph
{
    int getEdgesCount(INode node);

    int getNodesCount();

    Iterator iterAllEdges();

    Iterator iterEdges(INode node);

    Iterator iterBoundNodes(INode node);

    Iterator iterAllNodes();

    INode getBoundNode(IEdge edge, INode srcNode);

    boolean isDirected();

    boolean isTree();

    String toDotFormat();

    boolean areBoundNodes(INode srcNode, INode dstNode);
}
