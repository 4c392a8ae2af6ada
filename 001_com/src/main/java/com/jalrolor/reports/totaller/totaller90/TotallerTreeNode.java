/*
 * Read-only ITotallerNode view over one node of a RootSubtotaller, paired with the GroupPath that
 * reaches it. Navigation methods build new views: children come from the node's next level, and
 * entries before and after it come from the level returned by createNode. When the end of that
 * level is reached, the tree is asked by depth and by an offset built from the page index,
 * position and row count. buildPath and getText walk upward through getLastNode to produce a
 * slash-separated text path.
 */
package com.jalrolor.reports.totaller.totaller90;

import com.jalrolor.reports.common.GroupPath;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.common.value.CrystalValue;
import com.jalrolor.reports.reportdefinition.CrossTabObject;
import com.jalrolor.reports.reportdefinition.FieldDefinition;
import com.jalrolor.reports.reportdefinition.SummaryFieldDefinition;
import com.jalrolor.reports.reportdefinition.SummaryFieldDefinitionBase;
import com.jalrolor.reports.totaller.IGridFieldValues;
import com.jalrolor.reports.totaller.ITotaller;
import com.jalrolor.reports.totaller.ITotallerNode;
import com.jalrolor.reports.totaller.TotallerException;
import com.jalrolor.reports.totaller.TotallerResources;
import com.jalrolor.reports.totaller.totallerinfo.TotallerInfo;

import java.util.Map;

/**
 * View of a node of the in-memory totaller, addressed by its group path.
 *
 * @see ITotallerNode
 */
class TotallerTreeNode implements ITotallerNode, ExtendedTotallerNode {
	private final RootSubtotaller tree;
	private final TotallerNode nodeInfo;
	private final GroupPath path;
	private int position = 0; // subtracted from the start index in getCount(true)

	/**
	 * Creates the view of a node, given the tree, the node itself and
	 * the group path which leads to the node.
	 *
	 * @param tree the tree the node belongs to
	 * @param nodeInfo tree node
	 * @param path path which leads to this node; its length is the node's depth
	 */
	TotallerTreeNode(RootSubtotaller tree, TotallerNode nodeInfo, GroupPath path) {
		super();
		this.tree = tree;
		this.nodeInfo = nodeInfo;
		this.path = path;
		CrystalAssert.ASSERT(nodeInfo.getGroupLevel() == path.getLength());
	}

	@Override
	public void setIndex(int n) {
		this.position = n;
	}

	/**
	 * True when the node has at least one child entry.
	 */
	@Override
	public boolean isLeaf() {
		return nodeInfo.getNodeCount() != 0;
	}

	@Override
	public int getIndex() {
		return nodeInfo.getNodeCount();
	}

	/**
	 * The upper bound is the node count returned by getIndex. The child's path is this path
	 * extended by i.
	 */
	@Override
	public ITotallerNode getChild(int i) {
		if (i >= this.getIndex()) {
			throw new IndexOutOfBoundsException();
		}
		GroupTotaller nextlevel = nodeInfo.getNextLevel();
		GroupPath nextpath = this.path.appendIndex(i);
		GroupSubtotaller node = nextlevel.getNode(i);
		CrystalAssert.ASSERT(node != null);
		return new TotallerTreeNode(tree, node, nextpath);
	}

	/**
	 * i must lie in the window starting at the page index and spanning the row count. For example,
	 * page index 10 and row count 4 allow 10 to 13. The result is null when the node has no next
	 * level.
	 */
	@Override
	public ITotallerNode getSibling(int i) {
		TotallerTreeNode result = null;
		int qStart = nodeInfo.getPageIndex();
		if (i < qStart || i > qStart + getLevel() - 1)
		{
			throw new IndexOutOfBoundsException();
		}
		GroupTotaller level = nodeInfo.getNextLevel();
		if (level != null) {
			TotallerNode node = level.findNode(path.getLength(), i, null);
			CrystalAssert.ASSERT(node != null);

			int nIndex = level.indexOf(node);
			GroupPath nPath = path.appendIndex(nIndex);
			result = new TotallerTreeNode(tree, node, nPath);
		}
		return result;
	}

	/**
	 * The root, with an empty path, never has a next entry. Otherwise there is one when the index
	 * at the path's last position is not the last in the createNode level.
	 */
	@Override
	public boolean hasNext() {
		int size = path.getLength();
		if ((size > 0) && ((path.getIndex(size) + 1) < nodeInfo.createNode().size()))
		{
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Builds the view of the entry following this one in the createNode level, using
	 * path.getNextSibling(). The result is null when this entry is last.
	 */
	@Override
	public ITotallerNode getParent() {
		TotallerTreeNode result = null;
		GroupTotaller parentNext = nodeInfo.createNode();
		if (parentNext != null) {
			int parLen = path.getLength();
			int index = path.getIndex(parLen);
			if (index + 1 < parentNext.size()) {
				GroupSubtotaller node = parentNext.getNode(index + 1);
				GroupPath nPath = path.getNextSibling();
				result = new TotallerTreeNode(tree, node, nPath);
			}
		}
		return result;
	}

	/**
	 * Builds the view of the entry before this one in the same level. The result is null when this
	 * entry is first, at index 0.
	 */
	@Override
	public ITotallerNode getLastChild() {
		TotallerTreeNode result = null;
		int parLen = path.getLength();
		int start = path.getIndex(parLen);
		if (start > 0) {
			GroupPath nPath = path.getPreviousSibling();
			GroupTotaller parentNext = nodeInfo.createNode();
			CrystalAssert.ASSERT(parentNext != null);
			GroupSubtotaller node = parentNext.getNode(start - 1);
			CrystalAssert.ASSERT(node != null);
			result = new TotallerTreeNode(tree, node, nPath);
		}
		return result;
	}

	/**
	 * Inside the level, this is getParent's view. Past the last entry, the tree is asked at the
	 * same depth for the offset just after this node's rows.
	 */
	@Override
	public ITotallerNode getNextSibling() {
		ITotallerNode result = null;
		GroupTotaller parentNext = nodeInfo.createNode();
		if (parentNext != null) {
			int size = path.getLength();
			int index = path.getIndex(size);
			if (index + 1 < parentNext.size()) {
				result = getParent();
			} else {
				// Example: page index 10, position 0 and row count 4 ask the tree for offset 14.
				int cnt = getCount(true) + getLevel();
				result = tree.getNode(size, cnt);
			}
		}
		return result;
	}

	@Override
	public ITotallerNode getPreviousSibling() {
		ITotallerNode result = null;
		// No earlier node exists when the restricted count is 0. At index 0 the tree is asked for
		// the offset just before this one.
		if (getCount(true) > 0) {
			int size = path.getLength();
			int index = path.getIndex(size);
			if (index > 0) {
				result = getLastChild();
			} else {
				result = tree.getNode(size, getCount(true) - 1);
			}
		}
		return result;
	}

	/**
	 * Returns the view of the node that owns the createNode level, with the path shortened by one.
	 * Returns null at the root.
	 */
	@Override
	public ITotallerNode getLastNode() {
		if (path.getLength() > 0) {
			GroupPath parentPath = path.getParent();
			TotallerNode parent = nodeInfo.createNode().getParent();
			return new TotallerTreeNode(tree, parent, parentPath);
		} else {
			return null;
		}
	}

	@Override
	public int getLevel() {
		return nodeInfo.getRowCount();
	}

	@Override
	public int getEndIndex() {
		return nodeInfo.getSummaryOffset();
	}

	@Override
	public int getCount(boolean restrict) {
		int qStart = nodeInfo.getPageIndex();
		return restrict ? (qStart - position) : qStart;
	}

	/**
	 * Non-run nodes count as a single span, while runs report their number of pairs. getNodeIndex
	 * and getIndexAt read the parts of those pairs and require a run node.
	 */
	@Override
	public int getLength() {
		if (nodeInfo.isRun()) {
			CrystalAssert.ASSERT(nodeInfo instanceof RunLengthNode);
			return ((RunLengthNode) nodeInfo).getPairCount();
		} else {
			return 1;
		}
	}

	@Override
	public int getNodeIndex(int index) {
		CrystalAssert.ASSERT(nodeInfo instanceof RunLengthNode);
		return ((RunLengthNode) nodeInfo).getFirstValue(index);
	}

	@Override
	public int getIndexAt(int index) {
		CrystalAssert.ASSERT(nodeInfo instanceof RunLengthNode);
		return ((RunLengthNode) nodeInfo).getSecondValue(index);
	}

	@Override
	public int getSize() {
		return nodeInfo.getGroupLevel();
	}

	@Override
	public GroupPath getGroupPath() {
		return path;
	}

	@Override
	public boolean isTopLevel() {
		return nodeInfo.isAggregate();
	}

	@Override
	public boolean isFirst() {
		return nodeInfo.isRun();
	}

	@Override
	public boolean isEndOfLevel() {
		return !hasNext();
	}

	@Override
	public String getName() throws TotallerException {
		return nodeInfo.getGroupName();
	}

	@Override
	public CrystalValue getSummaryValue() throws TotallerException {
		return nodeInfo.getGroupValue();
	}

	@Override
	public Map<SummaryFieldDefinitionBase, CrystalValue> getSummaryValues() throws TotallerException {
		return nodeInfo.getSummaries();
	}

	@Override
	public CrystalValue getSummaryValueFor(SummaryFieldDefinition def)
			throws TotallerException {
		return nodeInfo.getSummary(def);
	}

	@Override
	public int getRecordOffset() {
		return nodeInfo.getLevel();
	}

	@Override
	public boolean hasMoreSiblings() {
		return hasNext();
	}

	@Override
	public int getGroupIndex() {
		return nodeInfo.getStartCount();
	}

	@Override
	public int getRecordIndex() {
		return nodeInfo.getEndCount();
	}

	/**
	 * Meaningful only outside cross-tabs: the assertion rejects nodes whose subtotal info carries
	 * cross-tab info, and the value is 0 whenever it returns.
	 */
	@Override
	public int getChildCount() {
		CrystalAssert.ASSERT(!(nodeInfo.getSubtotalInfo().getCrossTabInfo() != null));
		return 0;
	}

	@Override
	public int getDisplayIndex() {
		CrystalAssert.ASSERT(!(nodeInfo.getSubtotalInfo().getCrossTabInfo() != null));
		return 0;
	}

	@Override
	public void setName(String name, boolean forData, boolean modifiable) {
		nodeInfo.dump(name, forData, modifiable);
	}

	@Override
	public FieldDefinition getGroupField() {
		// Depth 0 is the root, which has no group field; deeper nodes are cast to GroupSubtotaller.
		if (nodeInfo.getGroupLevel() == 0) {
			return null;
		}
		return ((GroupSubtotaller) nodeInfo).getGroupSubtotalInfo().getPrimaryField();
	}

	@Override
	public FieldDefinition getConditionField() {
		if (nodeInfo.getGroupLevel() == 0) {
			return null;
		}
		return ((GroupSubtotaller) nodeInfo).getGroupSubtotalInfo().getSecondaryField();
	}

	@Override
	public IGridFieldValues getGridFieldValues(CrossTabObject xtab)
			throws TotallerException {
		return nodeInfo.getGridValues(xtab);
	}

	int getRowNumber() {
		return nodeInfo.getGroupCount();
	}

	IGridFieldValues getValuesAt(int row, boolean subs) {
		return nodeInfo.getGridValuesAt(row, subs);
	}

	private static final String CHILD_INDEX_LABEL = "ChildIndex"; //$NON-NLS-1$

	/**
	 * Depths below the subtotal count give "/" plus the group field's name plus the node name in
	 * brackets, and a null name throws. Deeper nodes give "/ChildIndex[n]" from the path index.
	 */
	private static String nodeSegment(ITotaller totaller, ITotallerNode node)
			throws TotallerException {
		StringBuilder buf = new StringBuilder("");
		buf.append('/');
		GroupPath path = node.getGroupPath();
		int size = node.getSize();
		TotallerInfo info = totaller.getInfo();
		if (size <= info.getSubtotalCount() - 1) {
			buf.append(info.getGroupSubtotal(size).getGroupOptions().getGroupField().getName());
			buf.append('[');
			String s = node.getName();
			if (s == null) {
				throw new TotallerException(TotallerResources.getFactory(),
						"TotallerNodeNameEmpty");
			}
			buf.append(s);
			buf.append(']');
		} else {
			buf.append(CHILD_INDEX_LABEL);
			buf.append('[');
			buf.append(path.getIndex(size));
			buf.append(']');
		}
		return buf.toString();
	}

	/**
	 * Builds a String path up to <code>rootnode</code> using ITotallerNode.getLastNode().
	 * @param rootnode The ITotallerNode to start building the path to.
	 * @param totaller the totaller whose info names the group levels
	 */
	static String buildPath(ITotallerNode rootnode, ITotaller totaller)
			throws TotallerException {
		StringBuilder buf = new StringBuilder("");
		ITotallerNode node = rootnode;
		// Segments are prepended while walking up, so the root-most segment comes first. The
		// depth-0 root contributes nothing, giving for example "/Region[East]/City[Leeds]".
		while (node != null && node.getSize() >= 1) {
			buf.insert(0, nodeSegment(totaller, node));
			node = node.getLastNode();
		}
		return buf.toString();
	}

	/**
	 * The tree doubles as the ITotaller whose info names the group fields.
	 */
	@Override
	public String getText() throws TotallerException {
		return buildPath(this, tree);
	}

}
