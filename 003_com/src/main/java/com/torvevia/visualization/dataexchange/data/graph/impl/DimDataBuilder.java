/*
 * Turns an axis tree into per-dimension label data for one analysis axis and stores it in the
 * adapter's DimensionLabelsAdapter list. The work happens once, on the first call to
 * getAnalysisAxisAdapter or getData, which both run process. process walks the tree depth-first
 * and hands each dimension node to updateSimpleData. That method writes flat string labels, or
 * TreeNode references built through getTreeNode, addNode and findOrAddRoot, into arrays indexed by
 * the row's absolute index. process then wraps each dimension's array in a data object.
 */
package com.torvevia.visualization.dataexchange.data.graph.impl;

import com.torvevia.visualization.common.exceptions.NotImplementedException;
import com.torvevia.visualization.common.exceptions.VisualizationInternalException;
import com.torvevia.visualization.dataexchange.common.DataStructure;
import com.torvevia.visualization.dataexchange.common.DataType;
import com.torvevia.visualization.dataexchange.data.AnalysisAxisAdapter;
import com.torvevia.visualization.dataexchange.data.Data;
import com.torvevia.visualization.dataexchange.data.DimensionLabelsAdapter;
import com.torvevia.visualization.dataexchange.data.graph.IAxisTree;
import com.torvevia.visualization.dataexchange.data.graph.INode;
import com.torvevia.visualization.dataexchange.data.impl.StringLabelData;
import com.torvevia.visualization.dataexchange.data.impl.TreeNode;
import com.torvevia.visualization.dataexchange.data.impl.TreeNodeArray;
import com.torvevia.visualization.dataexchange.definition.AnalysisAxis;
import com.torvevia.visualization.dataexchange.definition.DimensionLabels;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

/*
 * This class takes an IAxisTree of a single AnalysisAxis
 * and fills in the DimensionLabelsAdapter based on the tree.
 * The tree is processed lazily on the first call to
 * getAnalysisAxisAdapter or getData.
 */
public class DimDataBuilder {

	private IAxisTree tree_;
	/**
	 * Length of every per-dimension row array, so each absolute index written must lie in [0,
	 * rowCount_).
	 */
	private int rowCount_;
	private AnalysisAxis aaDescriptor_;
	private AnalysisAxisAdapter aaAdapter_;

	private String [][] flatData_;
	/**
	 * Each row stays zero-length until a node of that dimension carries properties, then grows to
	 * rowCount_.
	 */
	private Properties [][] flatProperties_;
	private TreeNode[][] treeNodeArrays_;

	/* memorize trees */ 
	private List [] treeRoots_;

	public DimDataBuilder(
		IAxisTree tree,
		int rowCount,
		AnalysisAxis aaDescriptor,
		AnalysisAxisAdapter aaAdapter) {
		
		super();
		this.tree_ = tree;
		this.aaDescriptor_ = aaDescriptor;
		this.aaAdapter_ = aaAdapter;
		this.rowCount_ = rowCount;
	}

	/**
	 * process assigns flatData_ first, so any completed or started run counts as processed.
	 */
	private boolean wasProcessed() {
		return flatData_ != null ||
			treeNodeArrays_ !=  null;
	}

	private void process() {
		if(wasProcessed()) {
			return;
		}
		
		DimensionLabels[] dlList = aaDescriptor_.getDimensionLabelsList();
		
		flatData_ = new String[dlList.length][rowCount_];
		flatProperties_ = new Properties[dlList.length][0];  // zero length to signify NO properties are present.
		treeRoots_ = new List[dlList.length];
		treeNodeArrays_ = new TreeNode[dlList.length][rowCount_];
	
		// Depth-first order matters for tree-structured dimensions, because a node's parent then
		// reaches getTreeNode before the node itself, and addNode can find the parent in the
		// memorized tree.
		Iterator dfsIter = tree_.getDFSIterator(tree_.getRootNode());
		while(dfsIter.hasNext()) {
			INode node = (INode) dfsIter.next(); 
			int dimIndex = node.getDimensionIndex();
			// A dimension index of -1 marks a node that belongs to no dimension, so it has no
			// labels to record.
			if(dimIndex == -1) {
				continue;
			}
			
			System.out.println("dfs, node:" + node.getValue());
			updateSimpleData(dimIndex, node, null);
		}
		
		DimensionLabelsAdapter [] dlaList = aaAdapter_.getDimensionLabelsList();
		// The adapter list and the descriptor's DimensionLabels list are read by the same index i,
		// so both are expected to have the same order and length.
		for(int i= 0; i<dlaList.length; i++) {
			if(dlList[i].getDataStructure() == DataStructure.TREE) {
				dlaList[i].setData(new TreeNodeArray(
					dlList[i].getDataType(),  treeNodeArrays_[i]));
				
			} else if(dlList[i].getDataType() == DataType.STRING){
				dlaList[i].setData(new StringLabelData(flatData_[i], flatProperties_[i]));
				
			} else {
				throw new NotImplementedException();
				
			}
		}
	}

	/**
	 * @param walkingNode
	 */
	private void updateSimpleData(int dimIndex, INode node, INode walkingNode)  {
		
		
		// With no walkingNode, the node's own row is used; with one, the label of node is written
		// at walkingNode's row.
		int absoluteIndex = walkingNode == null ? node.getAbsoluteIndex() : walkingNode.getAbsoluteIndex();
		// An absolute index of -1 means the node spans several rows, so its label is copied to
		// every descendant row of another dimension.
		if(absoluteIndex  == -1) {

			// called for its side effect of building the memorized tree
			getTreeNode(dimIndex, node);
			
			Iterator descendantsIter = 
				tree_.getBFSIterator(
					walkingNode == null ? node : walkingNode);
			
			while(descendantsIter.hasNext()) {
				INode childNode = (INode) descendantsIter.next();
				System.out.println("bfs, node:" + childNode.getValue());
				
				// descendants of another dimension that have an absolute
				// index get this node's label at that index
				if(childNode.getAbsoluteIndex()  != -1 &&
					childNode.getDimensionIndex() != dimIndex) { 
					// For example, a dimension-0 node "East" at index -1 with dimension-1
					// descendants at rows 2 and 5 makes flatData_[0][2] and flatData_[0][5] both
					// "East".
					updateSimpleData(dimIndex, node, childNode);
				}
			}
			return;
		} 
			
		if(aaDescriptor_.getDimensionLabelsList()[dimIndex].getDataStructure()
			== DataStructure.TREE) {
			
			// Every row in a tree-structured dimension refers to a node inside one of the memorized
			// trees for that dimension.
			treeNodeArrays_[dimIndex][absoluteIndex] = getTreeNode(dimIndex, node);
		
		} else {
			flatData_[dimIndex][absoluteIndex] = (String) node.getValue();
			if(node.getProperties() != null) {
				// Lazy allocation, so StringLabelData gets a zero-length properties array when no
				// node of this dimension has properties.
				if(flatProperties_[dimIndex].length == 0) {
					flatProperties_[dimIndex] = new Properties[rowCount_];
				}
				flatProperties_[dimIndex][absoluteIndex] = node.getProperties();
			}
		}
	}

	/**
	 * @param startNode
	 * @param parentValue
	 * @param level
	 * @param value
	 * @param props
	 */
	private TreeNode addNode(
		TreeNode startNode, 
		Object parentValue, 
		int level, 
		Object value,
		Properties props) {

		// Level 0 means a root, which findOrAddRoot handles; a null parent value cannot match, so
		// null signals no insertion point.
		if(parentValue == null || level == 0) {
			return null;
		}
		
		TreeNode retNode = null;
		// A match needs both the parent's value and depth level-1, so equal values at other depths
		// are not confused.
		if(startNode.getValue().equals(parentValue) && startNode.getLevel() == level - 1) {
			if(!startNode.isLeaf()) {
				Iterator children = startNode.getChildrenCollection().iterator();
				while(children.hasNext()) {
					TreeNode aNode = (TreeNode) children.next();
					if(aNode.getValue().equals(value)) {
						retNode = aNode;
						break;
					}
				}
			}
			// A new child is created only when no existing child of the parent has this value, so
			// repeated labels share one TreeNode.
			if(retNode == null) {
				retNode = new TreeNode((String) value, startNode, props);
			}
		} else {
			if(!startNode.isLeaf()) {
				// this is a branch
				Iterator children = startNode.getChildrenCollection().iterator();
				while(children.hasNext()) {
					TreeNode aNode = (TreeNode) children.next();
		
					// The first subtree that yields a node wins; null here means the parent was
					// not found below aNode.
					retNode = addNode(aNode, parentValue, level, value, props);
					if(retNode != null) {
						break;
					}
				}
			}
		}
		
		return retNode;
	}

	/**
	 * @param dimIndex
	 * @param node
	 */
	private TreeNode getTreeNode(int dimIndex, INode node) {
		
		node.getDimensionBasedLevel();
		
		// On first use for a dimension, the topmost consecutive ancestor of the same dimension
		// seeds the root list, or the node itself when its parent is of another dimension.
		if(treeRoots_[dimIndex]  == null) {
			INode rootNode = null;
			INode parentNode =  tree_.getParent(node);
			while(parentNode != null && parentNode.getDimensionIndex() == dimIndex) {
				rootNode = parentNode;
				parentNode =  tree_.getParent(parentNode);
			}
			treeRoots_[dimIndex] = new ArrayList();
			if(rootNode == null) {
				treeRoots_[dimIndex].add(new TreeNode((String) node.getValue(), null, node.getProperties()));
			} else {
				treeRoots_[dimIndex].add(new TreeNode((String) rootNode.getValue(), null, rootNode.getProperties()));
			}
		}
		
		if(node.getDimensionBasedLevel() == 0) {
			return findOrAddRoot(dimIndex, node);
		}
		
		TreeNode retNode = null;
		// Roots are tried in order until one contains the parent; the result stays null if none
		// does.
		for(int i = 0; retNode == null && i < treeRoots_[dimIndex].size(); i++) {
			retNode = addNode(
				(TreeNode) treeRoots_[dimIndex].get(i), 
				tree_.getParent(node).getValue(),
				node.getDimensionBasedLevel(),
				node.getValue(),
				node.getProperties());
		}
		return retNode;
		
	}

	/**
	 * Roots are matched by value, so equal top-level labels map to one root.
	 */
	private TreeNode findOrAddRoot(int dimIndex, INode node) {
		Iterator roots = treeRoots_[dimIndex].iterator();
		while(roots.hasNext()) {
			TreeNode root = (TreeNode) roots.next();
			if(root.getValue().equals(node.getValue())) {
				return root;
			}
		}
		TreeNode newRoot = new TreeNode((String) node.getValue(), null, node.getProperties());
		treeRoots_[dimIndex].add(newRoot);
		return newRoot;
	}

	public AnalysisAxisAdapter getAnalysisAxisAdapter() {
		 process();
		 return aaAdapter_; 
	}
	
	/**
	 * @param adapter
	 */
	public Data getData(DimensionLabelsAdapter adapter) {
		process();

		DimensionLabelsAdapter [] dlList = aaAdapter_.getDimensionLabelsList();
		for(int i = 0; i < dlList.length; i++) {
			// Adapters are compared by identity, not equals.
			if (adapter == dlList[i]) {
				return adapter.getData();
			}
		}

		throw new VisualizationInternalException("Could not find matching dimensionLabels adapter");
	}

}
