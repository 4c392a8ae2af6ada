package com.torvevia.visualization.dataexchange.data.graph.impl;

import com.torvevia.visualization.common.internal.HashCodeHelper;
import com.torvevia.visualization.dataexchange.common.DataStructure;
import com.torvevia.visualization.dataexchange.data.AnalysisAxisAdapter;
import com.torvevia.visualization.dataexchange.data.Data;
import com.torvevia.visualization.dataexchange.data.DataRange;
import com.torvevia.visualization.dataexchange.data.DimensionLabelsAdapter;
import com.torvevia.visualization.dataexchange.data.graph.IAxisTree;
import com.torvevia.visualization.dataexchange.data.impl.TreeNode;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/**
 * Builds a tree for a given axis using different levels of treenodes.
 */
public class AxisTreeBuilder {
    /**
     * This label is used only when the first data is SIMPLE, to join the first-level values under
     * one root.
     */
    static final String DUMMY_ROOT = "Dummy Root";

    private Data[] stackedData_;

    private LinkedHashMap valuesToNodeNestedMapList_;

    private AxisTreeImpl axisTree_;

    private NodeImpl rootNode_;

    private NodeEntry rootNodeEntry_;

    private int nRows_;

    private int nCols_;

    private int nodeCount_;

    /**
     * List of connected ranges of rows to use, null to use all rows
     */
    private DataRange[] dataRangeList_;

    /**
     * Builds a tree for a given axis using a array of <code>Data</code> objects
     * that contain type <code>TreeNode.Object[]</code> and one of the
     * <code>Data</code> objects contains type
     * <code>DataType.DIMENSION_TREE_NODE</code>.
     * 
     * @param stackedData
     *            the list of <code>Data</code>
     */
    public AxisTreeBuilder(Data[] stackedData) {
        this(stackedData, null);
    }

    /**
     * Constructor for AxisTreeBuilder that allows forming the tree using only
     * connected <code>DataRange</code> objects
     * 
     * @param stackedData
     *            the list of <code>Data</code>
     * @param dataRangeList
     *            the list of data ranges to be used from the stackeddata
     */
    public AxisTreeBuilder(Data[] stackedData, DataRange[] dataRangeList) {
        dataRangeList_ = dataRangeList;
        init(stackedData);
    }

    /**
     * Builds a tree for a given analysis axis. The {@link AnalysisAxisAdapter}
     * have each of its <code>DimensionLabelsAdapter</code> containing a
     * <code>Data</code> object that contains type
     * <code>TreeNode.Object[]</code> and one of the <code>Data</code> object
     * contains type <code>DataType.DIMENSION_TREE_NODE</code>.
     * 
     * @param adapter
     *            the analysis axis adapter
     */
    public AxisTreeBuilder(AnalysisAxisAdapter adapter) {
        this(adapter, 0, null);
    }

    /**
     * Builds a tree for a given analysis axis starting from the given dimension
     * index. The {@link AnalysisAxisAdapter} have each of its
     * <code>DimensionLabelsAdapter</code> containing a <code>Data</code>
     * object that contains type <code>TreeNode.Object[]</code> and one of the
     * <code>Data</code> object contains type
     * <code>DataType.DIMENSION_TREE_NODE</code>.
     * 
     * @param adapter
     *            the analysis axis adapter
     * @param startDimIndex
     *            the start index of the dimension to be used to generate the
     *            tree
     * @param dataRangeList
     *            the list of data ranges to be used from the stackeddata
     */
    public AxisTreeBuilder(AnalysisAxisAdapter adapter, int startDimIndex, DataRange[] dataRangeList) {
        DimensionLabelsAdapter[] dlaList = adapter.getDimensionLabelsList();

        if (startDimIndex >= dlaList.length) {
            throw new IllegalArgumentException("invalid start dim index:" + startDimIndex);
        }

        dataRangeList_ = dataRangeList;

        // Only dimensions from startDimIndex on are copied, so the deepest dimension stays in the
        // last column.
        Data[] dataList = new Data[dlaList.length - startDimIndex];

        for (int i = startDimIndex; i < dlaList.length; i++) {
            dataList[i - startDimIndex] = dlaList[i].getData();
        }

        init(dataList);
    }

    private void init(Data[] stackedData) {
        stackedData_ = stackedData;
        valuesToNodeNestedMapList_ = new LinkedHashMap();

        // The row count comes from the first data only; every other column is assumed to have at
        // least this many values, or reading a row will throw.
        nRows_ = stackedData_[0].getValuesCount(1);
        nCols_ = stackedData_.length;
        nodeCount_ = 0;

        process();
    }

    /**
     * Retrieves the entry holding the leaves of a row, creating the
     * intermediate entries for the non-leaf values when missing.
     * 
     * @param values
     *            the values of the row
     * @param row
     *            the row index
     * @return the entry of the last non-leaf value
     */
    private NodeEntry getValuesToNodeMap(Object[] values, int row) {
        NodeEntry currEntry = getRoot();

        /*
         * We consider leaves as a special case, leaves are all of level n
         * (lastdim), where NOT mergeable!
         * 
         * To make further code generic, we will construct the last map node with
         * only ONE element (i= dim of last dim), that way we will find it, and
         * retrieve the actual node
         */
        for (int i = 0; i < values.length - 1; i++) {
            // Non-leaf values are keyed by value alone, so rows that share a prefix share the same
            // branch. For example, rows (A,X,1) and (A,Y,2) both go through the one node A.
            INodeKey nodeKey = new MergeableNodeKeyImpl(values[i]);

            if (currEntry.map_.get(nodeKey) == null) {
                NodeImpl node = null;

                if (values[i] instanceof TreeNode) {
                    TreeNode tnode = (TreeNode) values[i];

                    node = new NodeImpl(-1, tnode.getType(), i, tnode.getValue(),
                            tnode.getProperties(), tnode.getLevel());
                } else {
                    node = new NodeImpl(-1, stackedData_[i].getType(), i, values[i], null, 0);
                }

                // The count is used to size the tree's adjacency array; nodes added later by
                // resolveHierarchies make that array grow.
                nodeCount_++;

                currEntry.map_.put(nodeKey, new NodeEntry(node, new LinkedHashMap()));
            }

            // Retrieve the entry, better not to assume that put succeeded
            currEntry = (NodeEntry) currEntry.map_.get(nodeKey);
        }

        return currEntry;
    }

    /**
     * Puts node in tree.
     * 
     * @param values
     *            the values of the row
     * @param node
     *            the leaf node
     * @param row
     *            the row index
     * @return true if the node was added, false if a leaf with the same key
     *         already exists
     */
    private boolean putNode(Object[] values, NodeImpl node, int row) {
        NodeEntry entry = getValuesToNodeMap(values, row);

        // Retrieve last node
        INodeKey leafKey = new LeafNodeKeyImpl(row, values[values.length - 1]);

        if (entry.map_.containsKey(leafKey)) {
            return false;
        }

        entry.map_.put(leafKey, node);
        return true;
    }

    private NodeEntry getRoot() {
        if (rootNode_ == null) {
            // SIMPLE data has no hierarchy, so a dummy root is made. Otherwise the root of the
            // first tree node becomes the tree root.
            if (stackedData_[0].getStructure() == DataStructure.SIMPLE) {
                rootNode_ = new NodeImpl(-1, null, -1, DUMMY_ROOT, null, 0);
            } else {
                TreeNode[] firstList = (TreeNode[]) stackedData_[0].getValues();
                TreeNode currTreeNode = firstList[0].getRoot();

                int absIndex = -1;
                // Set the abs index only if stacked data has a single element
                if (stackedData_.length == 1) {
                    for (int i = 0; i < firstList.length; i++) {
                        if (currTreeNode == firstList[i]) {
                            absIndex = i;
                            break;
                        }
                    }
                }

                rootNode_ = new NodeImpl(absIndex, currTreeNode.getType(), 0, currTreeNode.getValue(),
                        currTreeNode.getProperties(), currTreeNode.getLevel());
                // The real root is also placed in the top map as a mergeable key, so searchKey can
                // find it when the hierarchy is resolved.
                valuesToNodeNestedMapList_.put(new MergeableNodeKeyImpl(currTreeNode), new NodeEntry(rootNode_,
                        new LinkedHashMap()));
            }

            rootNodeEntry_ = new NodeEntry(rootNode_, valuesToNodeNestedMapList_);
            nodeCount_++;
        }

        return rootNodeEntry_;
    }

    /* Creates the leaf node of a row and puts it in the tree */
    private void putNode(Object[] values, int row) {
        NodeImpl node = null;

        // The last column holds the leaves. The leaf gets the row as its absolute index, so it can
        // be traced back to the data.
        if (values[nCols_ - 1] instanceof TreeNode) {
            TreeNode tnode = (TreeNode) values[nCols_ - 1];

            node = new NodeImpl(row, tnode.getType(), nCols_ - 1, tnode.getValue(), tnode.getProperties(), tnode
                    .getLevel());
        } else {
            Properties[] props = (Properties[]) stackedData_[nCols_ - 1].getProperties();

            node = new NodeImpl(row, stackedData_[nCols_ - 1].getType(), nCols_ - 1, values[nCols_ - 1],
                    // Get the properties as well
                    props != null ? props[row] : null, 0);
        }

        if (putNode(values, node, row)) {
            nodeCount_++;
        }
    }

    private void process() {

        int startIdx = 0;
        int endIdx = nRows_;

        int nRange = dataRangeList_ == null ? 1 : dataRangeList_.length;

        for (int currRange = 0; currRange < nRange; currRange++) {
            if (dataRangeList_ != null) {
                startIdx = dataRangeList_[currRange].getLower();
                // Dataranges return inclusive lower and inclusive upper
                endIdx = dataRangeList_[currRange].getUpper() + 1;
            }

            for (int i = startIdx; i < endIdx; i++) {
                Object[] rowValues = new Object[nCols_];

                for (int j = 0; j < nCols_; j++) {
                    // Rows come from all columns at the same index, so the columns must be aligned
                    // row by row.
                    rowValues[j] = ((Object[]) stackedData_[j].getValues())[i];
                }

                putNode(rowValues, i);
            } // rows
        } // ranges

        // The extra slot is only a size hint; getRoot() has already counted the root in
        // nodeCount_.
        getRoot();
        axisTree_ = new AxisTreeImpl(null, nodeCount_ + 1, rootNode_);

        // Important first to resolve the hierarchies
        resolveHierarchies(getRoot());
        recurseMaps(getRoot());
    }

    /**
     * Retrieves a node Impl from a collection. The collection can contain
     * either nodeimpl or nodeentry.
     * 
     * @param mapValueEntry
     *            the map value
     * @return the node, or null if the value is null
     */
    private NodeImpl getNodeFromMap(Object mapValueEntry) {
        NodeImpl currNodeImpl = null;

        if (mapValueEntry instanceof NodeEntry) {
            currNodeImpl = ((NodeEntry) mapValueEntry).node_;
        } else if (mapValueEntry != null) {
            currNodeImpl = (NodeImpl) mapValueEntry;
        }

        return currNodeImpl;
    }

    /**
     * This Function is used to create the hierarchies completely. In cases
     * where at the top level the root doesnot qualify for a parent child
     * relationship create a parent node for the root and create a relationship
     * for all nodes upto the root and also complete the hashmaps also. This
     * should be a one time operation.
     * 
     */
    private void resolveHierarchies(NodeEntry nodeEntry) {
        Set entrySet = nodeEntry.map_.entrySet();

        Iterator iter = entrySet.iterator();
        LinkedHashMap newMap = new LinkedHashMap();

        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry) iter.next();

            if (entry.getValue() instanceof NodeEntry) {
                resolveHierarchies((NodeEntry) entry.getValue());
            }

            INodeKey nodeKey = (INodeKey) entry.getKey();

            if (!(nodeKey.getValue() instanceof TreeNode)) {
                /* Not interested for other cases */
                continue;
            }

            TreeNode node = (TreeNode) nodeKey.getValue();

            NodeImpl currNodeImpl = getNodeFromMap(entry.getValue());

            // Each ancestor is found in this level's map or created once per level in newMap. This
            // keeps shared ancestors single and links the chain child to parent up to the tree
            // root.
            for (TreeNode pnode = node.getParent(); pnode != null; pnode = pnode.getParent()) {
                NodeImpl nodeimpl = null;

                INodeKey pnodeKey = nodeEntry.searchKey(pnode);

                if (pnodeKey == null) {
                    if (nodeKey instanceof LeafNodeKeyImpl) {
                        // Generated ancestors of leaves use row -1, so they match each other
                        // across rows but never a real leaf.
                        pnodeKey = new LeafNodeKeyImpl(-1, pnode);
                    } else {
                        pnodeKey = new MergeableNodeKeyImpl(pnode);
                    }
                }

                if (!nodeEntry.map_.containsKey(pnodeKey)) {
                    if (!newMap.containsKey(pnodeKey)) {
                        // A created ancestor takes the child's dimension index, so recurseMaps
                        // does not link it directly from the parent level.
                        nodeimpl = new NodeImpl(-1, pnode.getType(), currNodeImpl
                                .getDimensionIndex(), pnode.getValue(), pnode.getProperties(), pnode.getLevel());
                        newMap.put(pnodeKey, nodeimpl);
                    } else {
                        nodeimpl = (NodeImpl) newMap.get(pnodeKey);
                    }
                } else {
                    nodeimpl = getNodeFromMap(nodeEntry.map_.get(pnodeKey));
                }

                if (!axisTree_.areBoundNodes(nodeimpl, currNodeImpl)) {
                    axisTree_.insertEdge(nodeimpl, currNodeImpl);
                }
                currNodeImpl = nodeimpl;
            }
        }

        // Now complete the parent dummy node insertion by inserting the new
        // collected Map into the original map.
        nodeEntry.map_.putAll(newMap);
    }

    private void recurseMaps(NodeEntry nodeEntry) {
        Set entrySet = nodeEntry.map_.entrySet();
        NodeImpl parentNode = nodeEntry.node_;

        for (Iterator iter = entrySet.iterator(); iter.hasNext();) {
            Map.Entry entry = (Map.Entry) iter.next();

            NodeImpl childNode = null;

            if (entry.getValue() instanceof NodeEntry) {
                recurseMaps((NodeEntry) entry.getValue());
            }

            childNode = getNodeFromMap(entry.getValue());
            // Only entries one dimension below the parent are linked across dimensions. Within a
            // dimension, links come from resolveHierarchies.
            if (childNode.getDimensionIndex() == parentNode.getDimensionIndex() + 1) {
                INodeKey nodeKey = (INodeKey) entry.getKey();

                if (nodeKey.getValue() instanceof TreeNode) {
                    // Link the parent to the root of the child's hierarchy
                    TreeNode t = (TreeNode) nodeKey.getValue();
                    INodeKey daRootKey = nodeEntry.searchKey(t.getRoot());

                    // The child is replaced by the root of its hierarchy, so the next dimension
                    // hangs from that root. This assumes the root key exists in the map after
                    // resolveHierarchies.
                    childNode = getNodeFromMap(nodeEntry.map_.get(daRootKey));
                }

                if (!axisTree_.areBoundNodes(parentNode, childNode)) {
                    axisTree_.insertEdge(parentNode, childNode);
                }
            }
        }
    }

    /**
     * Retrieves the tree of the current axis
     * 
     * @return IAxisTree the tree corresponding to the input data
     */
    public IAxisTree getAxisTree() {
        return axisTree_;
    }

    /** Nested Key Interface */
    private interface INodeKey {
        public Object getValue();
    } // INodeKey

    /**
     * Node key implementation WITHOUT rows
     */
    private class MergeableNodeKeyImpl implements INodeKey {
        private Object value_;

        public MergeableNodeKeyImpl(Object value) {
            value_ = value;
        }

        public Object getValue() {
            return value_;
        }

        public boolean equals(Object oThat) {
            if (this == oThat)
                return true;
            if (!(oThat instanceof MergeableNodeKeyImpl))
                return false;

            Object thatValue = ((MergeableNodeKeyImpl) oThat).value_;
            if (value_ == null ? thatValue == null : value_.equals(thatValue)) {
                return true;
            }

            return false;

        }

        public int hashCode() {
            // The key is hashed and compared by value only; a null value hashes to 0.
            return value_ == null ? 0 : value_.hashCode();
        }

    } // MergeableNodeKeyImpl

    /** Node key implementation with different rows */
    private class LeafNodeKeyImpl implements INodeKey {
        private Object value_;

        /** index of the row, -1 for generated parent nodes */
        private int ordinal_;

        public LeafNodeKeyImpl(int ordinal, Object value) {
            value_ = value;
            ordinal_ = ordinal;
        }

        public Object getValue() {
            return value_;
        }

        public boolean equals(Object oThat) {
            if (this == oThat)
                return true;
            if (!(oThat instanceof LeafNodeKeyImpl))
                return false;

            if (value_.equals(((LeafNodeKeyImpl) oThat).value_) && (ordinal_ == ((LeafNodeKeyImpl) oThat).ordinal_)) {
                return true;
            }

            return false;

        }

        public int hashCode() {
            int result = 23;

            result = HashCodeHelper.hash(result, value_);
            result = HashCodeHelper.hash(result, ordinal_);

            return result;
        }

    } // LeafNodeKeyImpl

    /**
     * Recursive Nesting node entry
     */
    private class NodeEntry {
        private NodeImpl node_;

        private LinkedHashMap map_;

        public NodeEntry(NodeImpl node, LinkedHashMap map) {
            node_ = node;
            map_ = map;
        }

        /**
         * This is a linear search by value that ignores the key type and row, so the first
         * matching key in insertion order is returned.
         */
        public INodeKey searchKey(Object value) {
            INodeKey key = null;

            Set keySet = map_.keySet();
            Iterator keyIter = keySet.iterator();

            while (keyIter.hasNext()) {
                INodeKey akey = (INodeKey) keyIter.next();

                if (akey == null) {
                    continue;
                }

                // A key with a null value only matches a null value
                if (akey.getValue() == null) {
                    if (value == null) {
                        key = akey;
                        break;
                    } else {
                        continue;
                    }
                }

                if (akey.getValue().equals(value)) {
                    key = akey;
                    break;
                }
            }

            return key;
        }

        public String toString() {
            StringBuffer sb = new StringBuffer();

            sb.append("NodeImpl Value:" + (node_ != null ? node_.getValue() : null) + "\n");
            sb.append("LinkedHashMap Value:");
            if (map_ == null) {
                sb.append("null\n");
            } else {
                sb.append("\n");

                Set entrySet = map_.entrySet();
                Iterator iter = entrySet.iterator();

                while (iter.hasNext()) {
                    Map.Entry entry = (Map.Entry) iter.next();

                    sb.append("  key=" + entry.getKey().toString() + "=");
                    sb.append(entry.getValue().toString() + "\n");
                }
            }

            return sb.toString();
        }

    } // NodeEntry
}
