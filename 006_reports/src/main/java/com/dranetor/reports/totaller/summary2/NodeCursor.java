/*
 * Lets report code walk the in-memory group tree one node at a time. Each cursor pairs a GroupNode
 * with the GroupPath of child indices that leads to it. Moves to a child, sibling, neighbour or
 * parent build a new cursor over the same owning totaller, and only the ordinal offset can change
 * on a cursor. When a sibling is missing, the cursors for the next and previous nodes ask the
 * owning totaller for the node at an ordinal. getName climbs parents to build a readable path.
 */
package com.dranetor.reports.totaller.summary2;

import com.dranetor.reports.common.GroupPath;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.value.Value;
import com.dranetor.reports.reportdefinition.CrossTabObject;
import com.dranetor.reports.reportdefinition.FieldDefinition2;
import com.jalrolor.reports.reportdefinition.SummaryFieldDefinition;
import com.dranetor.reports.totaller.Grid;
import com.dranetor.reports.totaller.GridCell;
import com.dranetor.reports.totaller.Totaller;
import com.dranetor.reports.totaller.TotallerException;
import com.dranetor.reports.totaller.TotallerResources;
import com.dranetor.reports.totaller.summaries.GroupTree2;

class NodeCursor implements Totaller, NodeInfo {

    private final InMemoryTotaller tree; // owning totaller
    private final GroupNode node; // the current node
    /**
     * Child indices from the root down to this node; their group level must equal the node's
     * level, as the constructor checks.
     */
    private final GroupPath indices;
    /**
     * Subtracted from the node's absolute ordinal when getOrdinal is asked for a relative value;
     * zero until setOrdinal is called.
     */
    private int offset = 0;
    private static final String childIndexLabel = "ChildIndex";

    NodeCursor(InMemoryTotaller tree, GroupNode node, GroupPath indices) {
        this.tree = tree;
        this.node = node;
        this.indices = indices;

        CrystalAssert.check(this.node.getLevel() == this.indices.getGroupLevel());
    }

    public void setOrdinal(int ordinal) {
        this.offset = ordinal;
    }

    public boolean isDefault() {
        return (node.getChildCount() != 0);
    }

    public int getDepth() {
        return node.getChildCount();
    }

    /**
     * Index must be below getDepth, the number of children; the new path adds the index as its
     * last step.
     */
    public Totaller withIndex(int index) {
        if (index >= getDepth()) {
            throw new IndexOutOfBoundsException();
        }
        GroupLevel2 _groupLevel = node.getChild();
        GroupPath newIndices = indices.getChildGroupPath(index);
        GroupNode3 newNode = _groupLevel.getEntry(index);
        CrystalAssert.check(newNode != null);
        return new NodeCursor(tree, newNode, newIndices);
    }

    /**
     * Picks the child that covers a given count. The count must fall within this node's own
     * ordinal span: ordinal 10 and length 3 accept 10 to 12 only. Returns null when the node has
     * no child level.
     */
    public Totaller withCount(int count) {
        Totaller ret = null;
        // This local reads the node's absolute ordinal and hides the offset field.
        int offset = node.getOrdinal();
        if (count < offset || count > offset + getLength() - 1) {
            throw new IndexOutOfBoundsException();
        }
        GroupLevel2 groupLevel = node.getChild();
        if (groupLevel != null) {
            GroupNode groupNode = groupLevel.findEntry(indices.getGroupLevel(), count, null);
            CrystalAssert.check(groupNode != null);
            int newIndex = groupLevel.indexOf(groupNode);
            GroupPath newIndices = indices.getChildGroupPath(newIndex);
            ret = new NodeCursor(tree, groupNode, newIndices);
        }
        return ret;
    }

    /**
     * True only below the root and when the level from newChild, which holds this node and its
     * siblings, has an entry after this node's index.
     */
    public boolean isActive() {
        int length = indices.getGroupLevel();
        if (length > 0 && indices.getGroupIndex(length) + 1 < node.newChild().size()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Next sibling: takes the entry after this node's last path index in the shared level. Returns
     * null at the last sibling or when there is no level.
     */
    public Totaller copy() {
        Totaller newTotal = null;
        GroupLevel2 level = node.newChild();
        if (level != null) {
            int final_index = indices.getGroupLevel();
            final_index = indices.getGroupIndex(final_index);
            if (final_index + 1 < level.size()) {
                GroupNode3 newNode = level.getEntry(final_index + 1);
                GroupPath newIndices = indices.getNextSiblingGroupPath();
                newTotal = new NodeCursor(tree, newNode, newIndices);
            }
        }
        return newTotal;
    }

    /**
     * Previous sibling; returns null when this node is the first entry (index 0).
     */
    public Totaller reset() {
        Totaller totaller = null;
        int length = indices.getGroupLevel();
        int index = indices.getGroupIndex(length);
        if (index > 0) {
            GroupPath newIndices = indices.getPrevSiblingGroupPath();
            GroupLevel2 level = node.newChild();
            CrystalAssert.check(level != null);
            GroupNode3 newNode = level.getEntry(index - 1);
            CrystalAssert.check(newNode != null);
            totaller = new NodeCursor(tree, newNode, newIndices);
        }
        return totaller;
    }

    /**
     * Next node at the same level. A next sibling is used if there is one. Otherwise the owning
     * totaller is asked for the node starting right after this one, so relative ordinal 4 and
     * length 3 ask for ordinal 7 at this level.
     */
    public Totaller normalize() {
        Totaller totaller = null;
        GroupLevel2 level = node.newChild();
        if (level != null) {
            int length = indices.getGroupLevel();
            if (indices.getGroupIndex(length) + 1 < level.size()) {
                totaller = copy();
            } else {
                int index = getOrdinal(true);
                totaller = tree.getTotal(length, index + getLength());
            }
        }
        return totaller;
    }

    /**
     * Previous node at the same level, or null when the relative ordinal is 0. A previous sibling
     * is used if there is one. Otherwise the owning totaller returns the node at relative ordinal
     * minus one.
     */
    public Totaller getGroupLevel() {
        Totaller totaller = null;
        if (getOrdinal(true) > 0) {
            int index = indices.getGroupLevel();
            if (indices.getGroupIndex(index) > 0) {
                totaller = reset();
            } else {
                totaller = tree.getTotal(index, getOrdinal(true) - 1);
            }
        }
        return totaller;
    }

    /**
     * Parent cursor: drops the last path index and takes the parent of the level that holds this
     * node. At the root (level 0) it returns null, which stops buildPath.
     */
    public Totaller withDirection() {
        Totaller up = null;
        int directions = indices.getGroupLevel();
        if (directions > 0) {
            GroupPath upindices = indices.getParentGroupPath();
            GroupNode groupNode = node.newChild().getParent();
            return new NodeCursor(tree, groupNode, upindices);
        } else {
            return up;
        }
    }

    public int getLength() {
        return node.getLength();
    }

    public int getValue() {
        return node.getValue();
    }

    /**
     * With setOrdinal(2), an absolute ordinal of 7 reads as 5 when relative is true.
     */
    public int getOrdinal(boolean relative) {
        int absolute = node.getOrdinal();
        return (relative) ? absolute - offset : absolute;
    }

    /**
     * A plain node counts as one run; a RunNode reports how many runs it holds.
     */
    public int getRunCount() {
        if (node.isRun()) {
            CrystalAssert.check(node instanceof RunNode);
            return ((RunNode) node).size();
        } else {
            return 1;
        }
    }

    /**
     * Valid only on a RunNode; index selects one of getRunCount runs.
     */
    public int getStart(int index) {
        CrystalAssert.check(node instanceof RunNode);
        return ((RunNode) node).getKey(index);
    }

    public int getRunLength(int index) {
        CrystalAssert.check(node instanceof RunNode);
        return ((RunNode) node).getSpan(index);
    }

    public int getWidth() {
        return node.getLevel();
    }

    public GroupPath getAlignment() {
        return indices;
    }

    public boolean hasNull() {
        return node.isNull();
    }

    public boolean isRun() {
        return node.isRun();
    }

    public boolean isLeaf() {
        return node.isLeaf();
    }

    public String getTitle() throws TotallerException {
        return node.getName();
    }

    public String getSubtitle() throws TotallerException {
        return node.getName();
    }

    public Value getValue(SummaryFieldDefinition var) throws TotallerException {
        return node.getSummaryValue(var);
    }

    public int getIndex2() {
        return node.getGroupIndex();
    }

    public boolean hasNext() {
        return isActive();
    }

    public int getCount() {
        return node.childOffset();
    }

    public int getIndex() {
        return node.childSize();
    }

    /**
     * Only checks that the node's settings are not enabled; it always returns 0.
     */
    public int getSize() {
        CrystalAssert.check(!node.getSettings().isEnabled());
        return 0;
    }

    public int getPosition() {
        CrystalAssert.check(!node.getSettings().isEnabled());
        return 0;
    }

    public void setFormat(String fieldText, boolean leftaligned, boolean strikeOut) {
        node.setFormat(fieldText, leftaligned, strikeOut);
    }

    /**
     * Returns null at the root. Any deeper node is cast to GroupNode3 and asked through its cursor
     * node.
     */
    public FieldDefinition2 getOrderField() {
        if (node.getLevel() == 0) {
            return null;
        }
        GroupNode3 g3 = (GroupNode3) node;
        return g3.getCursorNode().getOrderField();
    }

    public FieldDefinition2 getGroupField() {
        if (node.getLevel() == 0) {
            return null;
        }
        GroupNode3 g3 = (GroupNode3) node;
        return g3.getCursorNode().getGroupField();
    }

    public Grid getTotals(CrossTabObject crossTabDefinition) throws TotallerException {
        return node.getTotals(crossTabDefinition);
    }

    int getNodeCount() {
        return node.getNodeCount();
    }

    Grid resolveAt(int size, boolean crossTab) {
        return node.resolveAt(size, crossTab);
    }

    /**
     * Builds one "/name[value]" segment. Levels within the group tree's level count use the
     * level's group field formula name and the node title. With level count 2, levels 0 and 1 are
     * named this way, and level 2 gives "ChildIndex[i]" from the last path index.
     */
    private static String formatPathSegment(GridCell gridCell, Totaller totaller) throws TotallerException{
        StringBuffer result = new StringBuffer("");
        result.append('/');

        GroupPath indices = totaller.getAlignment();
        int level = totaller.getWidth();
        GroupTree2 gt2 = gridCell.getGroupTree();
        if (level <= gt2.getLevelCount() - 1) {
            result.append(gt2.getLevel(level).getGroupField().getFieldDefinition().getFormulaName());
            result.append('[');
            String str = totaller.getTitle();
            if (str == null) {
                // A named level needs a title, so a null title stops the whole path.
                throw new TotallerException(TotallerResources.getFactory(), "TotallerNodeNameEmpty");
            }
            result.append(str);
            result.append(']');
        } else {
            result.append(childIndexLabel);
            result.append('[');
            result.append(indices.getGroupIndex(level));
            result.append(']');
        }
        return result.toString();
    }

    /**
     * Walks from the given node up to the root, prepending a segment per level. Level 0 adds
     * nothing, so a node at level 2 gives "/F1[a]/F2[b]" with the level-1 segment first.
     */
    static String buildPath(Totaller totaller, GridCell gridCell) throws TotallerException {
        StringBuffer buffer = new StringBuffer("");
        while (totaller != null && totaller.getWidth() >= 1) {
            buffer.insert(0, formatPathSegment(gridCell, totaller));
            totaller = totaller.withDirection();
        }
        return buffer.toString();
    }

    /**
     * Get name of group level node as a [/fieldname[value]]* series.
     * Levels beyond the grouped levels are represented as
     * ChildIndex[int] where int is the child index.
     * @return name of group level
     * @throws TotallerException if a node on the path has no name
     */
    public String getName() throws TotallerException {
        // The owning totaller is passed as the grid cell that supplies the group tree.
        return buildPath(this, tree);
    }
}
