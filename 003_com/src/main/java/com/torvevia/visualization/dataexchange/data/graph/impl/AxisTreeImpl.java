package com.torvevia.visualization.dataexchange.data.graph.impl;

import com.torvevia.visualization.dataexchange.data.graph.IAxisTree;
import com.torvevia.visualization.dataexchange.data.graph.INode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Stack;

/**
 * This class is an implementation of the IAxis interface as well as the
 * ITree interface This classes extends the AxisGraphImpl class
 * 
 */
public class AxisTreeImpl
	extends AxisGraphImpl
	implements IAxisTree {

	private NodeImpl rootNode_;
	/**
	 * Maps each child to the parent it was linked under; only edges added through the two-argument
	 * insertEdge are recorded, so a node with no entry reports a null parent.
	 */
	private HashMap parentMap_;

	/**
	 * The root must not be null; the three flags passed up mark this graph as directed and as a
	 * tree.
	 */
	public AxisTreeImpl(ArrayList nodeList, int maxNodesSize, NodeImpl rootNode) {
		super(nodeList, maxNodesSize, true, true, true);

		if (rootNode == null) {
			throw new IllegalArgumentException("Need a non-null root for this tree");
		}

		this.rootNode_ = rootNode;
		parentMap_ = new HashMap();

		bIsDiGraph_ = true;
		bIsTree_ = true;
	}

	/**
	 * inserting an edge between nodes.
	 * 
	 */
	public void insertEdge(NodeImpl parentNode, NodeImpl childNode) {
		insertEdge(parentNode, childNode, true, "", null, 0);
		// A second edge to the same child replaces its recorded parent here, while the edge added
		// just above stays in the graph.
		parentMap_.put(childNode, parentNode);
	}

	/**
	 * returns an Iterator to iterate over the immediate children this node.
	 * 
	 */
	public Iterator getChildsIterator(INode node) {
		return iterBoundNodes(node);
	}

	/**
	 * returns the parent of the specified node.
	 */
	public INode getParent(INode node) {
		return (INode) parentMap_.get(node);
	}

	/**
	 * returns the root of this tree
	 * 
	 */
	public INode getRootNode() {
		return rootNode_;
	}

	/**
	 * returns true if a node is a leaf, else returns false.
	 */
	public boolean isLeaf(INode node) {
		// A node counts as a leaf when it has no outgoing edges.
		return getChildrenCount(node) == 0 ? true : false;
	}

	/**
	 * returns the total number of childs the specified node has
	 */
	public int getChildrenCount(INode node) {
		return getEdgesCount(node);
	}


	/*
	 *  Mini inner class with a simple Queue implementation.
	 */
	private final class SimpleQueue {
		private LinkedList items_ = new LinkedList();

		public int enqueue(int element) {
			if (element < 0) {
				throw new IllegalArgumentException(
					element + " only positive int allowed for this queue");
			}
			items_.add(new Integer(element));
			return element;
		}

		public int dequeue() {

			if (items_.size() == 0) {
				return -1;
			}

			return ((Integer) items_.removeFirst()).intValue();
		}

		public int front() {

			if (items_.size() == 0) {
				return -1;
			}

			return ((Integer) items_.getFirst()).intValue();
		}

		public int size() {
			return items_.size();
		}

		public boolean empty() {
			return size() == 0;
		}

		public void clear() {
			items_.clear();
		}
	}

	/**
	 * Returns a Breadth-First iterator starting at the node specified.
	 * This is based on the Breadth-First Search algorithm that uses a 
	 * "Queue" as its main data structure 
	 * 
	 */
	public Iterator getBFSIterator(INode node) {
		checkValidNodeFromGraph(node);

		return new Iterator() {
			private SimpleQueue queue_ = new SimpleQueue();
			// Iteration state is held as internal indices; -1 marks the end, which is why a node's
			// own index must be 0 or more.
			private int currentIndex_ = ((NodeImpl) node).internalIndex_;
			private AdjNode currentAdjNode_ = adj_[((NodeImpl) node).internalIndex_];

			public boolean hasNext() {
				// -1 is a reserved value used as a terminator
				return (currentIndex_ >= 0);
			}

			public Object next() {
				if (currentIndex_ == -1) {
					return null;
				}

				INode retNode = (INode) nodeList_.get(currentIndex_);

				// The adjacency list of the current node is walked one entry at a time, and each
				// visited child is queued so its own children come later.
				if (currentAdjNode_ != null) {
					currentIndex_ = currentAdjNode_.nodeIndex_;
					currentAdjNode_ = currentAdjNode_.next_;

				} else {
					// null means that this particular node doesn't 
					// have any edges coming out of it, so take it from 
					// the queue
					if (!queue_.empty()) {
						int lastDequeue = queue_.dequeue();
						// Resuming from a queued node starts at the first entry of its adjacency
						// list and keeps the rest for later calls.
						currentIndex_ = adj_[lastDequeue].nodeIndex_;
						currentAdjNode_ = adj_[lastDequeue].next_;
					} else if (queue_.empty() && (currentAdjNode_ == null)) {
						// in order to generate the last value of -1 for currentIndex_
						// which essentially leads to the iterator returning false 
						// for hasNext()
						currentIndex_ = -1;
					}
				}
				// this is so that the bad indices don't get thru
				if (currentIndex_ != -1 && adj_[currentIndex_] != null) {
					queue_.enqueue(currentIndex_);
				}

				return retNode;

			}

			public void remove() {
				throw new UnsupportedOperationException();
			}
		};
	}

	/**
	 * Returns a Depth-First iterator starting at the node specified.
	 * This is based on the Depth-First Search algorithm that uses a 
	 * "Stack" as its main data structure 
	 * 
	 */
	public Iterator getDFSIterator(INode node) {
		checkValidNodeFromGraph(node);

		return new Iterator() {
			private Stack stack_ = new Stack();
			private int currentIndex_ = ((NodeImpl) node).internalIndex_;
			// Unlike the queue version, the iterator steps straight into the first child and
			// pushes that child's siblings for later.
			private AdjNode currentAdjNode_ = adj_[((NodeImpl) node).internalIndex_];

			public boolean hasNext() {
				// -1 is a reserved value used as a terminator
				return (currentIndex_ >= 0);
			}

			public Object next() {
				if (currentIndex_ == -1) {
					return null;
				}

				INode retNode = (INode) nodeList_.get(currentIndex_);

				if (currentIndex_ != -1 && currentAdjNode_ != null) {
					AdjNode tmpNode = currentAdjNode_.next_;
					while (tmpNode != null) {
						// Siblings are pushed first to last, so the last sibling is popped first.
						stack_.push(new Integer(tmpNode.nodeIndex_));
						tmpNode = tmpNode.next_;
					}
				}

				if (currentAdjNode_ != null) {
					currentIndex_ = currentAdjNode_.nodeIndex_;
					// Descending moves to the child's own adjacency list; a null list means the
					// child has no edges and the stack is popped on the next call.
					currentAdjNode_ = adj_[currentIndex_];
				} else {
					// null means that this particular node doesn't 
					// have any edges coming out of it, so take it from 
					// the stack
					if (stack_.empty() && currentAdjNode_ == null) {
						// in order to generate the last value of -1 for currentIndex_
						// which essentially leads to the iterator returning false 
						// for hasNext()
						currentIndex_ = -1;

					} else if (!stack_.empty()) {
						int lastDequeue = ((Integer) stack_.pop()).intValue();
						currentIndex_ = lastDequeue;
						currentAdjNode_ = adj_[lastDequeue];
					}
				}

				return retNode;

			}

			public void remove() {
				throw new UnsupportedOperationException();
			}
		};
	}

	/**
	 * returns the level or depth this node is at in the tree, meaning the
	 * number of links you should be able to traverse to get to the root of the
	 * tree.
	 * 
	 * if you take the example:
	 * 
	 * 			rootNode
	 * 	    /  \      \
	  * 	3   20   30    
	 * 	/\        /\  /\
	 *  4  5      6 7 8 9
	 * 
	 *   ==
	 * 	getLevel(20) = 1 (since 20 takes only one node to reach the rootNode)
	 * 	etc
	 * 
	 */
	public int getLevel(INode node) {

		checkValidNodeFromGraph(node);

		// Depth is found by following recorded parents, so each call costs one step per level; a
		// node with no recorded parent counts as level 0.
		INode parNode = getParent(node);

		if (parNode != null) {
			// recursive calls: as long as the parent exists - go up the tree
			return getLevel(parNode) + 1;
		}

		// this is the base case to exit a previous call when parNode = null
		// meaning that you've reached the rootNode
		return 0;
	}

	/**
	 * This method returns an iterator over the nodes of the tree in
	 * breadth-first order, skipping nodes above the given level and
	 * stopping once a node deeper than the given level is reached.
	 * 
	 * @param  level  the level to go down to in the tree; must be 0 or positive
	 * 
	 */
	public Iterator getLevelBasedIterator(final int level) {
		if (level < 0) {
			throw new IllegalArgumentException(
				"level must be 0 or positive, current:" + level);
		}

		return new Iterator() {
			private Iterator bfsIterator_ = getBFSIterator(getRootNode());
			// One node is read ahead so hasNext can check its level without moving the BFS.
			private INode nextNode_ = bfsIterator_.hasNext() ? (INode) bfsIterator_.next() : null;

			private int targetLevel_ = level;

			public boolean hasNext() {
				// Breadth-first order returns levels in non-decreasing order, so the first node
				// deeper than the target ends the iteration.
				return nextNode_ != null && (getLevel(nextNode_) <= targetLevel_);
			}

			public Object next() {
				INode current = nextNode_;

				// skip over the nodes that are above the target level
				while ((getLevel(current) < targetLevel_) && bfsIterator_.hasNext()) {
					current = (INode) bfsIterator_.next();
				}

				if (bfsIterator_.hasNext()) {
					nextNode_ = (INode) bfsIterator_.next();
				} else {
					nextNode_ = null;
				}

				return current;
			}

			public void remove() {
				throw new UnsupportedOperationException();
			}
		};
	}

}
