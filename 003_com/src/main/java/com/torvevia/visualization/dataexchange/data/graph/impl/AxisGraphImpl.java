package com.torvevia.visualization.dataexchange.data.graph.impl;

import com.torvevia.visualization.common.exceptions.NotImplementedException;
import com.torvevia.visualization.dataexchange.data.graph.IAxisGraph;
import com.torvevia.visualization.dataexchange.data.graph.IEdge;
import com.torvevia.visualization.dataexchange.data.graph.INode;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Properties;

/**
 * Implementation of graph, can be a tree or general cyclic graph
 */
public class AxisGraphImpl implements IAxisGraph {
    /** List of all nodes */
    protected ArrayList nodeList_;

    /*
     * adjacency list of edges expandable adjacency list, expands when the size
     * exceeds the boundary
     */
    protected AdjNode[] adj_;

    /** Set of edges */
    private HashSet edges_;

    /** is Directed Graph */
    protected boolean bIsDiGraph_;

    /** is Tree */
    protected boolean bIsTree_;

    /** Internal class for an adjacency node */
    class AdjNode {
        /** absolute index of the node in node list */
        int nodeIndex_;

        /** next adjacency node */
        AdjNode next_;

        /** Edge leading to the node */
        EdgeImpl edge_;

        /**
         * Constructor for AdjNode
         * 
         * @param v
         *            the node index
         * @param next
         *            the next Adjacent node
         * @param edge
         *            the edge
         */
        AdjNode(int v, AdjNode next, EdgeImpl edge) {
            nodeIndex_ = v;
            next_ = next;
            edge_ = edge;
        }
    }

    /**
     * If true, edges are appended to the adjacency lists in the order they are
     * added, otherwise they are inserted at the head of the lists
     */
    protected boolean bKeepOrdered_ = true;

    /**
     * Constructor for the AxisGraphImpl
     * 
     * @param nodeList
     *            the list of nodes, can be null
     * @param maxNodesSize
     *            a hint of the number of nodes expected, used when nodeList is
     *            null
     * 
     * @param bIsDiGraph
     *            true if the graph represents a directed graph, false otherwise
     * @param bIsTree
     *            true if the graph is a tree false otherwise
     * @throws IllegalArgumentException
     *             if maxNodesSize is < 0
     */
    public AxisGraphImpl(ArrayList nodeList, int maxNodesSize, boolean bIsDiGraph, boolean bIsTree,
            boolean bKeepInsertionOrder) {

        // The hint only sizes the adjacency array; zero is accepted and the array then grows on
        // the first insertEdge.
        if (maxNodesSize < 0)
            throw new IllegalArgumentException("maxNodesSize must be >= 0");

        if (nodeList != null) {
            // The graph keeps its own copy of the list, but the node objects are shared, so their
            // internal indexes are rewritten here and tie each node to this graph.
            this.nodeList_ = new ArrayList(nodeList);
            int counter = 0;

            try {
                Iterator iter = nodeList.iterator();

                while (iter.hasNext()) {
                    // Each node's internal index is set to its position in the list, so node i
                    // owns adjacency slot i and a node can be found without searching.
                    NodeImpl node = (NodeImpl) iter.next();

                    node.internalIndex_ = counter;
                    counter++;
                }
            } catch (ClassCastException e) {
                // An element that is not a NodeImpl stops construction, but nodes before it have
                // already had their index overwritten.
                throw new IllegalArgumentException("ClassCast Exception, nodeList param must only have NodeImpl "
                        + "elements, currently:" + e.getMessage());
            }

            // With a node list, the array has exactly one slot per node, and maxNodesSize is not
            // used.
            this.adj_ = new AdjNode[nodeList_.size()];
        } else {
            this.nodeList_ = new ArrayList();
            /* init adjacency list */
            this.adj_ = new AdjNode[maxNodesSize];
        }

        this.edges_ = new HashSet();
        // bIsTree is stored for isTree(), and bKeepInsertionOrder selects appending or head
        // insertion.
        this.bIsDiGraph_ = bIsDiGraph;
        this.bIsTree_ = bIsTree;
        this.bKeepOrdered_ = bKeepInsertionOrder;
    }

    /**
     * <p>
     * Insert helper function, allows to enter an edge
     * <p>
     * Note: For a non-directed graph, we will automatically create the
     * reciprocal edge on the other side for the converse nodes
     * <p>
     * 
     * @param e
     *            the new entered edge
     */
    public void insert(EdgeImpl e) {
        // Both ends must index into adj_, otherwise the array writes below would throw.
        checkValidEdge(e);
        if (bKeepOrdered_ == false) {
            /* insert at head of linked list */
            adj_[e.srcIndex_] = new AdjNode(e.destlIndex_, adj_[e.srcIndex_], e);

            if (!bIsDiGraph_) {
                // In an undirected graph the same EdgeImpl object is stored in both lists, so the
                // edge set still counts it once.
                adj_[e.destlIndex_] = new AdjNode(e.srcIndex_, adj_[e.destlIndex_], e);
            }
        } else {
            /* keep order of insertion */
            addAdjToEnd(e, e.srcIndex_, e.destlIndex_);

            if (!bIsDiGraph_) {
                // The reverse entry points back to the source; getBoundNode relies on this to
                // return the far end from either side.
                addAdjToEnd(e, e.destlIndex_, e.srcIndex_);
            }
        }

        /* Insert edge in set */
        edges_.add(e);
    }

    /**
     * Helper function to add an adjacent node to the end of the adjacency list.
     * 
     * @param e
     *            the Edge
     * @param src
     *            the starting index of adjacent node
     * @param dest
     *            the ending index of adjacent node
     */
    private void addAdjToEnd(EdgeImpl e, int src, int dest) {
        // Finding the tail walks the whole list, so appending costs O(degree) and building a node
        // with k edges costs O(k²).
        AdjNode adj = adj_[src];

        if (adj == null) {
            adj_[src] = new AdjNode(dest, null, e);
        } else {
            /* find tail */
            while (adj.next_ != null) {
                adj = adj.next_;
            }

            adj.next_ = new AdjNode(dest, null, e);
        }
    }

    /**
     * Helper function, convenient when the nodes are created as <code>NodeImpl
     * </code> and no edges exists yet. Automatically creates the edge for the
     * user.
     * <p>
     * Nodes not yet in the graph (internal index -1) are added to it, other
     * nodes must already be part of the graph.
     * <p>
     * 
     * @param src
     *            source node
     * @param dest
     *            destination node
     * @param bIsParentChild
     *            is parent child relationship, useful for creating tree axis
     * @param name
     *            the optional name of the edge
     * @param edgeProperties
     *            the properties of the edge
     * @param relationIndex
     *            the relation index between two elements of the axis
     * 
     * @throws IllegalArgumentException
     *             if src or dest are null or contain an invalid index
     */
    public void insertEdge(NodeImpl src, NodeImpl dest, boolean bIsParentChild, String name, Properties edgeProperties,
            int relationIndex) {
        checkValidNode(src);
        checkValidNode(dest);

        /* Update the NodeList */
        if (src.internalIndex_ == -1) {
            // A node with index -1 is not in the graph yet; it gets the next free position and is
            // appended, so index and list position stay equal.
            src.internalIndex_ = nodeList_.size();

            nodeList_.add(src);
        } else {
            // A node that already has an index must be below the node count, or the call throws.
            checkValidNodeFromGraph(src);
        }
        if (dest.internalIndex_ == -1) {
            dest.internalIndex_ = nodeList_.size();

            nodeList_.add(dest);
        } else if (dest != src) {
            checkValidNodeFromGraph(dest);
        }

        /* Grow the adjacency list when the new nodes do not fit */
        if (nodeList_.size() > adj_.length) {
            // At most two nodes are added per call, so growing once is enough to cover the new
            // indexes.
            resizeAdjArray();
        }

        /* Create edge between two nodes */
        EdgeImpl edge = new EdgeImpl(src.internalIndex_, dest.internalIndex_, relationIndex, bIsParentChild, name,
                edgeProperties);
        insert(edge);
    }

    /** Increase size of Adjacency list */
    private void resizeAdjArray() {
        // The size doubles, but never drops below the node count. An empty array of length 0 grows
        // to nodeList_.size(): for example 0 becomes 2 after the first edge between two new nodes.
        AdjNode[] newData = new AdjNode[Math.max(adj_.length * 2, nodeList_.size())];
        System.arraycopy(adj_, 0, newData, 0, adj_.length);
        adj_ = newData;
    }

    /**
     * Returns number of edges in graph
     * 
     * @return int representing number of edges
     */
    public int getEdgesCount() {
        return edges_.size();
    }

    /**
     * Get count of nodes in the graph
     * 
     * @return number of nodes
     */
    public int getNodesCount() {
        return nodeList_.size();
    }

    /**
     * Lazy iterator to iterate all edges
     * @return 
     *            iterator on all edges
     */
    public Iterator iterAllEdges() {
        return this.edges_.iterator();
    }

    /**
     * Iterate all edges of the input node in question
     * 
     * @param node
     *            source node
     * @throws IllegalArgumentException
     *             if node is not part of the current graph
     * @return iterator on all edges of the node
     */
    public Iterator iterEdges(final INode node) {
        checkValidNodeFromGraph(node);

        return new Iterator() {
            // The cursor is taken when the iterator is created; an edge appended later still shows
            // up if the cursor has not yet passed the tail.
            private AdjNode currentNode_ = adj_[((NodeImpl) node).internalIndex_];

            public boolean hasNext() {
                // Past the last entry, next() returns null instead of throwing
                // NoSuchElementException.
                return ((currentNode_ != null) && (currentNode_.edge_ != null));
            }

            public Object next() {
                if (currentNode_ == null) {
                    return null;
                }

                EdgeImpl retEdge = currentNode_.edge_;

                currentNode_ = currentNode_.next_;

                return retEdge;
            }

            public void remove() {
                throw new NotImplementedException();
            }
        }; // Iterator
    }

    /**
     * Lazy iterate all bound nodes starting from a node
     * 
     * @param node
     *            node in question
     * @throws IllegalArgumentException
     *             if node is not part of the current graph
     * @return iterator on all nodes bound to the node
     */
    public Iterator iterBoundNodes(final INode node) {
        checkValidNodeFromGraph(node);

        return new Iterator() {
            // In an undirected graph this yields neighbours from both directions; a node linked
            // several times is returned once per edge.
            private AdjNode currentNode_ = adj_[((NodeImpl) node).internalIndex_];

            public boolean hasNext() {
                return ((currentNode_ != null) && (currentNode_.edge_ != null));
            }

            public Object next() {
                if (currentNode_ == null) {
                    return null;
                }

                // nodeIndex_ is an index into nodeList_, which stays valid because nodes are only
                // appended.
                INode retNode = (INode) nodeList_.get(currentNode_.nodeIndex_);

                currentNode_ = currentNode_.next_;

                return retNode;
            }

            public void remove() {
                throw new NotImplementedException();
            }
        }; // Iterator
    }

    /**
     * Lazy iterate all nodes in the current graph no particular order
     * 
     * @return iterator on all nodes in current graph
     */
    public Iterator iterAllNodes() {
        return nodeList_.iterator();
    }

    /**
     * Get the node bound to an edge
     * 
     * @param edge
     *            the edge, cannot be null
     * @param srcNode
     *            the node on the known side of the edge
     * @throws IllegalArgumentException
     *             if edge is null or if edge's source or destination node is
     *             not part of the current graph
     * @return corresponding node
     */
    public INode getBoundNode(IEdge edge, INode srcNode) {
        NodeImpl nodeImpl = checkValidNodeFromGraph(srcNode);
        EdgeImpl edgeImpl = checkValidEdge(edge);

        // srcNode is compared by index: if it is the destination, the source is returned. Any
        // other node, even one not on the edge, gets the destination.
        if (((EdgeImpl) edge).destlIndex_ == nodeImpl.internalIndex_) {
            return (INode) nodeList_.get(edgeImpl.srcIndex_);
        }

        return (INode) nodeList_.get(edgeImpl.destlIndex_);
    }

    /**
     * Retrieve if this graph is directed
     * 
     * @return true if is directed, false otherwise
     */
    public boolean isDirected() {
        return bIsDiGraph_;
    }

    /**
     * Retrieve whether it is a tree
     * 
     * @return true if is tree, false otherwise
     */
    public boolean isTree() {
        return bIsTree_;
    }

    /* Representation in Dot format */
    static final String NEWLINE = System.getProperty("line.separator");

    /**
     * Get an implementation in Dot format.
     * 
     * @return dot formated String
     */
    public String toDotFormat() {
        StringBuffer sb = new StringBuffer();

        if (bIsDiGraph_) {
            // Each node label holds the value, the absolute index and the hash code, so different
            // nodes with equal values stay separate in the Dot output.
            sb.append("digraph G {").append(NEWLINE);
        } else {
            sb.append("graph G {").append(NEWLINE);
        }

        Iterator iter = nodeList_.iterator();

        while (iter.hasNext()) {
            NodeImpl node = (NodeImpl) iter.next();

            // In an undirected graph each edge is printed from both of its ends, so it appears
            // twice.
            Iterator edgeIter = iterEdges(node);

            while (edgeIter.hasNext()) {
                EdgeImpl edge = (EdgeImpl) edgeIter.next();

                /* get bound node */
                NodeImpl toNode = (NodeImpl) getBoundNode(edge, node);

                sb.append("\"").append(node.getValue()).append(" (").append(node.getAbsoluteIndex()).append(",").append(
                        node.hashCode()).append(") ").append("\"").append(" -").append(bIsDiGraph_ ? ">" : "-").append(
                        " ");
                sb.append("\"").append(toNode.getValue()).append(" (").append(toNode.getAbsoluteIndex()).append(",")
                        .append(toNode.hashCode()).append(") ").append("\"").append(" ");
                sb.append(";").append(NEWLINE);
            }
        }

        sb.append("}");

        return sb.toString();
    }

    /**
     * Check if the index is a valid index
     * 
     * @param index
     *            index
     * @return true if the index is between 0 and the node count - 1,
     *         false otherwise
     */
    protected boolean isValidIndex(int index) {
        // The limit is the node count, not the array capacity, so an index of a slot not yet
        // filled does not pass.
        if ((index >= 0) && (index < nodeList_.size()))
            return true;

        return false;
    }

    /**
     * Convenient validation method, Confirm node validity
     * <p>
     * Precond: !=null
     * <p>
     * 
     * @param node
     *            node in question
     * @throws IllegalArgumentException
     *             if the node is null, or has an invalid inner internal index
     */
    protected NodeImpl checkValidNode(INode node) {
        if (node == null) {
            throw new IllegalArgumentException("Node cannot be null");
        }

        if (!(node instanceof NodeImpl)) {
            throw new IllegalArgumentException("Node must be of type NodeImpl");
        }

        NodeImpl n = (NodeImpl) node;

        // Only the upper bound is checked here: -1 passes on purpose, so nodes not yet in the
        // graph can be accepted by insertEdge.
        if (n.internalIndex_ >= adj_.length) {
            throw new IllegalArgumentException("Bad Index for node:" + n.internalIndex_);
        }

        return (NodeImpl) node;
    }

    /**
     * Convenient validation method, Confirm node validity, and must be already
     * part of the current nodeList
     * <p>
     * Precond: !=null
     * <p>
     * 
     * @param node
     *            node in question
     * @throws IllegalArgumentException
     *             if the node is null, or has an invalid inner internal index,
     *             or is not part of current graph
     */
    protected NodeImpl checkValidNodeFromGraph(INode node) {
        NodeImpl n = checkValidNode(node);
        boolean bValid = isValidIndex(n.internalIndex_);

        if (!bValid) {
            throw new IllegalArgumentException("Node must be part of the current graph");
        }

        return n;
    }

    /**
     * Convenient validation method, confirm edge validity
     * 
     * @param edge
     *            edge in question
     * @throws IllegalArgumentException
     *             if the edge is null, or has an invalid inner internal index
     */
    protected EdgeImpl checkValidEdge(IEdge edge) {
        if (edge == null) {
            throw new IllegalArgumentException("Cannot pass null edge");
        }

        if (!(edge instanceof EdgeImpl)) {
            throw new IllegalArgumentException("need an edge of type EdgeImpl");
        }

        EdgeImpl e = (EdgeImpl) edge;

        /* check source and destination */
        if (!isValidIndex(e.srcIndex_) || !isValidIndex(e.destlIndex_)) {
            throw new IllegalArgumentException("Edge needs to have valid indexes to the "
                    + "nodeList indexes");
        }

        return e;
    }

    /**
     * Determines whether srcNode and dstNode are bound by an edge.
     * 
     * @param srcNode
     *            the source node
     * @param dstNode
     *            the destination node
     * @throws IllegalArgumentException
     *             if srcNode or dstNode <code> are null,</code> or invalid
     * @return true if the nodes are linked by an edge false otherwise
     */
    public boolean areBoundNodes(INode srcNode, INode dstNode) {
        int srcIndex = checkValidNode(srcNode).internalIndex_;
        int dstIndex = checkValidNode(dstNode).internalIndex_;

        // A node that is not yet in the graph cannot be bound. A negative index other than -1 is
        // not caught here and would make the array access throw.
        if ((srcIndex == -1) || (dstIndex == -1)) {
            return false;
        }

        AdjNode currAdjNode = adj_[srcIndex];

        // Only the source's list is scanned, so in a directed graph the result depends on argument
        // order.
        while ((currAdjNode != null) && (currAdjNode.nodeIndex_ != dstIndex)) {
            currAdjNode = currAdjNode.next_;
        }

        return currAdjNode != null;
    }

    /**
     * Get the Number of edges of a node, this can be considered to be the
     * degree of the node
     * <p>
     * 
     * @param node
     *            the node in question
     * @throws IllegalArgumentException
     *             if node is null, not part of graph, or has a bad inner index
     * 
     * @return int representing the degree of the node
     */
    public int getEdgesCount(INode node) {
        NodeImpl nodeImpl = checkValidNodeFromGraph(node);
        AdjNode currentNode = adj_[nodeImpl.internalIndex_];

        int count = 0;

        // In an undirected graph both directions are listed, so a self-loop counts twice.
        while (currentNode != null) {
            count++;
            currentNode = currentNode.next_;
        }

        return count;
    }
}
