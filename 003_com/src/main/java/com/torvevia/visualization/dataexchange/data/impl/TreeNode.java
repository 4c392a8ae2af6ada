package com.torvevia.visualization.dataexchange.data.impl;

import com.torvevia.visualization.dataexchange.common.DataType;
import com.torvevia.visualization.dataexchange.data.DataContainerIndex;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Properties;

/**
 * Represent a generic Tree Node so that it can be manipulated by Visualization.
 * TreeNode represents a Tree structure, that basically consists in a set of
 * nodes organized in a hierarchical structure. A TreeNode can either: a- split
 * in further TreeNode if it has children; b- can be linked to visual properties
 * in the case it is a leaf.
 */
public class TreeNode implements Serializable
{
	private static final long serialVersionUID = 2623601998900130045L;
	private ArrayList childNodeList_;
	private TreeNode parentNode_;
	private Object value_;
	private Properties properties_; // a TreeNode could have a set of Properties
									// if defined by a generic Metadata
	private long index_;
	private static long mlIndexCounter = 0;

	/**
	 * Construct an empty TreeNode without value, parent or properties.
	 */
	public TreeNode()
	{
	}

	/**
	 * Build a node tree structure from the given String label or a null value,
	 * set the corresponding properties and attach the given parent node if any.
	 * 
	 * @param value
	 *            : The node label, null if undefined
	 * @param parentNode
	 *            : The parent node.
	 * @param props
	 *            : The set of property objects. Can be null.
	 */
	public TreeNode(String value, TreeNode parentNode, Properties props)
	{
		// Link this node as child of the given parent node
		parentNode_ = parentNode;
		if (parentNode != null)
			parentNode.addChild(this);

		// Set the node value
		value_ = value;

		// Link this node to the given property object
		if (props != null)
			setProperties(props);
	}

	/**
	 * Build a node tree structure from the given String label or a null value,
	 * set a single String parameted coming from Metadata and attach the given
	 * parent node if any.
	 * 
	 * @param value
	 *            : The node label, null if undefined
	 * @param parentNode
	 *            : The parent node.
	 * @param propKey
	 *            : Property key in String format
	 * @param propValue
	 *            : Property value in String format
	 */
	public TreeNode(String value, TreeNode parentNode, String propKey,
			String propValue)
	{
		this(value, parentNode, null);
		Properties props = new Properties();
		props.setProperty(propKey, propValue);
		this.setProperties(props);
	}

	/**
	 * Build a node tree structure from the given String label or a null value,
	 * null value can be used to represent missing nodes, corresponding to empty
	 * nodes for visualization, and attach the given parent node if any.
	 * 
	 * @param value
	 *            : The node label, null if undefined
	 * @param parentNode
	 *            : The parent node.
	 */
	public TreeNode(String value, TreeNode parentNode)
	{
		this(value, parentNode, null);
	}

	/**
	 * Construct an orphan TreeNode that will be attached to another TreeNode
	 * using addChild method.
	 * 
	 * @param value
	 *            : The node label, null if undefined
	 */
	public TreeNode(String value)
	{
		this(value, null, null);
	}

	/**
	 * Checks if the Children ArrayList is initialized, if not initializes it
	 */
	private void createChildNodeList()
	{
		if (childNodeList_ == null)
			childNodeList_ = new ArrayList();
	}

	/**
	 * Add the given child node to this node and return the current node for
	 * chaining purpose.
	 * 
	 * @param child
	 *            : The TreeNode child to link to the current node.
	 * @return The current TreeNode to chain addChild method.
	 */
	public TreeNode addChild(TreeNode child)
	{
		createChildNodeList();
		childNodeList_.add(child);
		child.parentNode_ = this;
		return this;
	}

	/**
	 * Add the given child node array to this node and return the current node
	 * for chaining purpose.
	 * 
	 * @param children
	 *            : An array of children TreeNode to link to the current node.
	 * @return The current TreeNode to chain addChild method.
	 */
	public TreeNode addChildren(TreeNode[] children)
	{
		createChildNodeList();
		for (int i = 0; i < children.length; i++)
		{
			childNodeList_.add(children[i]);
			children[i].parentNode_ = this;
		}
		return this;
	}

	/**
	 * Return an array of children for this node, and return a null value if the
	 * given node is a leaf.
	 * 
	 * @return returned_ is a TreeNode array that stores the TreeNode children
	 *         that can be retrieved by index, starting from 0 up to
	 *         (NodeCount-1)
	 */
	public TreeNode[] getChildren()
	{
		if (childNodeList_ == null)
			return null;
		return (TreeNode[]) childNodeList_.toArray(new TreeNode[0]);
	}

	/**
	 * @param None
	 * @return Returns a copy of the Collection of the Children TreeNode of the
	 *         current node, null if the node is a leaf.
	 */
	public Collection getChildrenCollection()
	{
		if (childNodeList_ == null)
			return null;
		return (Collection) childNodeList_.clone();
	}

	/**
	 * Get the depth level of the current node into the hierarchical structure.
	 * 
	 * @param None
	 * @return integer value representing the expected level, starting from 0
	 *         for root nodes
	 */
	public int getLevel()
	{
		if (parentNode_ != null)
			return parentNode_.getLevel() + 1;
		return 0;
	}

	/**
	 * Get the parent TreeNode object for a given node, null is returned if it
	 * is the root element.
	 * 
	 * @param noparam
	 * @return returned_ TreeNode object corresponding to the parent of the
	 *         current TreeNode, null in case of root elements.
	 */
	public TreeNode getParent()
	{
		return parentNode_;
	}

	/**
	 * Get the value of a node as simple java typed object.
	 * 
	 * @param noparam
	 * @return returned_ Simple java object representing the given value for
	 *         this TreeNode. It can be treat as String for the moment.
	 */
	public Object getValue()
	{
		return value_;
	}

	/**
	 * Get the Data Exchange Type of a Tree Node.
	 * 
	 * @param noparam
	 * @return DataType defined per TreeNode, basically String for the moment.
	 */
	public DataType getType()
	{
		return DataType.STRING;
	}

	/**
	 * Tells if a TreeNode is a leaf, meaning that it has no children, so the
	 * child list has not been created
	 * 
	 * @param noparam
	 * @return Boolean value show the leaf state of the child array list.
	 */
	public boolean isLeaf()
	{
		return (childNodeList_ == null);
	}

	/**
	 * Tells if a TreeNode is the root of the structure, meaning that it has no
	 * parent, so parentNode_ is a null object.
	 * 
	 * @param noparam
	 * @return Boolean value showing that parentNode_ instance is null.
	 */
	public boolean isRoot()
	{
		return (parentNode_ == null);
	}

	/**
	 * Get the node depth defined by a node. Leave node have a depth equal to 0,
	 * and parent node have a 1 incremented depht than its deepest child.
	 * 
	 * @param noparam
	 * @return Maximum depth of current node by navigating through all leaf
	 *         children.
	 */
	public int getDepth()
	{
		if (isLeaf())
			return 0;
		Iterator iter = childNodeList_.iterator();
		int iMaxDepth = 0;
		while (iter.hasNext())
		{
			int currDepth = ((TreeNode) iter.next()).getDepth() + 1;
			if (iMaxDepth < currDepth)
				iMaxDepth = currDepth;
		}
		return iMaxDepth;
	}

	/**
	 * Retrieves an array of TreeNode that correspond to a given level in the
	 * hierarchical structure. Returns an empty array in case level doesn't
	 * match.
	 * 
	 * @param int
	 *            iTargetLevel describes the level when the current node should
	 *            be
	 * @return TreeNode[] Returns an array of TreeNode belonging to the given
	 *         level.
	 */
	public TreeNode[] getTreeNodesByLevel(int iTargetLevel)
	{
		Collection returnedTree = getTreeNodesByLevelInternal(iTargetLevel);
		if (returnedTree == null)
			return new TreeNode[0];
		return (TreeNode[]) returnedTree.toArray(new TreeNode[0]);
	}

	/**
	 * Retrieves a collection of TreeNode that correspond to a given level in
	 * the hierarchical structure. Returns null in case level doesn't match.
	 * 
	 * @param int
	 *            iTargetLevel describes the level when the current node should
	 *            be
	 * @return Collection Returns a collection of TreeNode belonging to the
	 *         given level.
	 */
	private Collection getTreeNodesByLevelInternal(int iTargetLevel)
	{
		ArrayList theTreeList = null;
		int iCurrLevel = this.getLevel();
		if (iCurrLevel == iTargetLevel)
		{
			theTreeList = new ArrayList();
			theTreeList.add(this);
		}
		else if (iCurrLevel < iTargetLevel)
		{
			Collection c = getChildrenCollection();
			if (c == null)
				return null;

			Iterator iter = c.iterator();
			while (iter.hasNext())
			{
				ArrayList newAl = (ArrayList) ((TreeNode) iter.next())
						.getTreeNodesByLevelInternal(iTargetLevel);
				if (newAl != null)
				{
					if (theTreeList == null)
						theTreeList = new ArrayList();
					theTreeList.addAll(newAl);
				}
			}
		}
		return theTreeList;
	}

	/**
	 * Basic method to test if a node corresponds to a provided DataIndex.
	 * Mainly used to fetch a part of the hierarchical TreeNode structure.
	 * 
	 * @param dataIndex
	 *            : DataIndex object.
	 * @return boolean : True if this TreeNode is indexed by the provided
	 *         dataIndex.
	 */
	public boolean isIndexedBy(DataContainerIndex dataIndex)
	{
		// Test if a node fits one of the provided indexes.
		if (dataIndex.getX() == getIndex())
			return true;
		return false;
	}

	/**
	 * Retrieves an array of TreeNode that correspond to a set of DataIndex.
	 * 
	 * @param : DataContainerIndex [] dataIndex describes the available dataIndex
	 *          (min/max for example) for the returned TreeNode array.
	 * @return TreeNode[] Returns an array of TreeNode indexed by the
	 *         DataIndexes provided
	 */
	public TreeNode[] getTreeNodesByIndex(DataContainerIndex[] dataIndex)
	{
		Collection returnedTree = getTreeNodesByIndexInternal(dataIndex);
		if (returnedTree == null)
			return new TreeNode[0];
		return (TreeNode[]) returnedTree.toArray(new TreeNode[0]);
	}

	/**
	 * Retrieves an collection of TreeNode matching a set of DataContainerIndex,
	 * worth to know only matches can be retrieved.
	 * 
	 * @param : DataContainerIndex [] dataIndex describes the available
	 *          dataIndex (min/max for example) for the returned TreeNode
	 *          collection.
	 * @return Collection of TreeNode indexed by the DataIndexes provided
	 */
	private Collection getTreeNodesByIndexInternal(
			DataContainerIndex[] dataIndexes)
	{
		ArrayList theTreeList = null;
		for (int i = 0; i < dataIndexes.length; i++)
		{
			if (isIndexedBy(dataIndexes[i]))
			{
				theTreeList = new ArrayList();
				theTreeList.add(this);
				break;
			}
		}
		Collection c = getChildrenCollection();
		if (c == null)
			return theTreeList;

		Iterator iter = c.iterator();
		while (iter.hasNext())
		{
			ArrayList newAl = (ArrayList) ((TreeNode) iter.next())
					.getTreeNodesByIndexInternal(dataIndexes);
			if (newAl != null)
			{
				if (theTreeList == null)
					theTreeList = new ArrayList();
				theTreeList.addAll(newAl);
			}
		}
		return theTreeList;
	}

	/**
	 * Retrieves the overall node count for the current TreeNode. The overall
	 * node count representes the total amount of nodes for the current node.
	 * 
	 * @param : None
	 * @return int Returns the node count for the given node.
	 */
	public int getNodeCount()
	{
		if (childNodeList_ == null)
			return 0;
		Iterator iter = childNodeList_.iterator();
		int returnedSize = 0;
		while (iter.hasNext())
		{
			returnedSize += ((TreeNode) iter.next()).getNodeCount() + 1;
		}
		return returnedSize;
	}

	public void setProperties(Properties props)
	{
		properties_ = props;
	}

	public Properties getProperties()
	{
		return properties_;
	}

	/**
	 * Retrieves the Root node of a subtree
	 * 
	 * @param : None
	 * @return TreeNode Returns the root node of the given node.
	 */
	public TreeNode getRoot()
	{
		TreeNode node = this;
		while (node.getParent() != null)
		{
			node = node.getParent();
		}
		return node;
	}

	/**
	 * Builds a unique Index in case one has not yet been affected to a TreeNode
	 * object. This index is incremented automatically through the use of a
	 * static counter shared by the TreeNode class.
	 * 
	 * @param : None
	 * @return Long Returns the index for this instance of a TreeNode.
	 */
	private long getIndex()
	{
		if (index_ == 0)
			index_ = getNextIndex();
		return index_;
	}

	/**
	 * Builds a unique Index in case one has not yet been affected to a TreeNode
	 * object. This index is incremented automatically through the use of a
	 * static counter shared by the TreeNode class. The key thing is that
	 * methods are synchronized, so in case we add node asynchronously, we get a
	 * correct index that matches the TreeNode.
	 * 
	 * @param : None
	 * @return Long Returns the next index held by the TreeNode static counter.
	 */
	private static synchronized long getNextIndex()
	{
		return ++mlIndexCounter;
	}

	/**
	 * Get the DataIndex related to this node.
	 * 
	 * @param : None
	 * @return DataContainerIndex : Data Index based on the Index of the current
	 *         TreeNode.
	 */
	public DataContainerIndex getDataIndex()
	{
		return new DataContainerIndex((int) getIndex());
	}

	public String toString()
	{
		StringBuffer buffer = new StringBuffer();
		buffer.append("TreeNode[");
		buffer.append("value_ = ").append(value_);
		buffer.append("]");
		return buffer.toString();
	}

	public static TreeNode newMissingNodeInstance()
	{
		return new TreeNode(null, null, null);
	}
}
