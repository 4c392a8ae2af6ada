/*
 * Presents one entry of one level of a SpilledTotaller as a tree node, identified by the totaller,
 * its index on that level and its GroupPath. The constructor picks the level from the path's group
 * level and builds a cursor at that entry, which supplies counts, flags and values. Parent and
 * child runs are worked out lazily from record positions: children are the next level's entries
 * inside this node's records, and siblings are this level's entries inside the parent's records.
 * Navigation returns new node objects, and siblings are handed the parent run already computed.
 */
package com.dranetor.reports.totaller.totaller90;

import com.torvevia.reports.datainterface.fields.IField;
import com.torvevia.reports.dpom.IAdvancedSummaryField;
import com.torvevia.reports.dpom.IHierarchyInfo;
import com.dranetor.reports.common.FieldFetchException;
import com.dranetor.reports.common.GroupPath;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.totaller.ITotallerNode;
import com.dranetor.reports.totaller.TotallerException;

// A group node in the tree.
class GroupTotallerNode extends TotallerNodeBase implements ITotallerNode, SubtotalNodeView {
  private final SpilledTotaller hierarchy;
  private final int groupIndex;
  private final GroupPath groupPath;
  private final SpilledSubtotallerLevel levelList;
  private final SummaryCursor position;

  // stuff for parent navigation
  private boolean parentsLoaded = false;
  /**
   * Start index and length, on this node's level, of the run of entries that share this node's
   * parent; at level 0 loadParentRange keeps these defaults.
   */
  private int parentStart = 0;
  private int parentCount = 1;

  // stuff for child navigation
  private boolean childrenLoaded = false;
  /**
   * Index on the next level of the first child, and the number of children.
   */
  private int childStart = 0;
  private int childCount = 0;

  // stuff for sibling linking
  private int baseOffset = 0;

  private IHierarchyInfo hierarchyInfo = null;

  // groupPath.getGroupLevel() is group level of this
  public GroupTotallerNode(SpilledTotaller hierarchy, int groupIndex, GroupPath groupPath) {
    this.hierarchy = hierarchy;
    this.groupIndex = groupIndex;
    this.groupPath = groupPath;

    // The path's group level selects the level; groupIndex is a position among that level's
    // entries.
    this.levelList = hierarchy.getLevel(getGroupPathLevel());
    SummaryCursor start = this.levelList.getNthSubtotaller(groupIndex);
    this.position = new SummaryCursor(start);
  }

  @Override
  public boolean equals(Object other) {
    if (this == other) {
      return true;
    }

    if (!(other instanceof GroupTotallerNode)) {
      return false;
    }

    GroupTotallerNode b = (GroupTotallerNode) other;
    // Loaded runs, baseOffset and the cached hierarchy info are not compared; hashCode uses the
    // same three fields, so equal nodes hash alike.
    return this.hierarchy.equals(b.hierarchy) 
              && this.groupIndex == b.groupIndex
              && this.groupPath.equals(b.groupPath);
  }

  @Override
  public int hashCode() {
    int m = 17;

    m = m * 37 + this.groupIndex;
    m = m * 37 + this.hierarchy.hashCode();
    m = m * 37 + this.groupPath.hashCode();

    return m;
  }

  @Override
  public boolean isLastChild() {
    // True whenever a level exists below this one, whatever the position among siblings: with 3
    // levels, levels 0 and 1 give true and level 2 gives false.
    return ((this.getGroupPathLevel() + 1) < this.hierarchy.getLevelCount()) ? true
                                                                    : false;
  }

  @Override
  public int getChildCount() {
    if (!this.childrenLoaded) {
      this.loadChildRange();
    }

    return this.childCount;
  }

  @Override
  public ITotallerNode getChild(int n) {
    if (n >= this.getChildCount()) {
      throw new IndexOutOfBoundsException();
    }

    // Child n is entry childStart + n on the next level.
    GroupPath g = this.groupPath.getChildGroupPath(n);
    return new GroupTotallerNode(this.hierarchy, this.childStart + n, g);
  }

  @Override
  public ITotallerNode getSubtotalChild(int i) {
    // i is a record position: a node starting at 20 with size 5 accepts 20 to 24.
    int left = this.getPosition(false);
    if (i < left || i > left + this.getSize() - 1) {
      throw new IndexOutOfBoundsException();
    }

    int level = this.getGroupPathLevel();

    // The deepest level has no child level, so null is returned after the range check.
    if (level + 1 >= this.hierarchy.getLevelCount()) {
      return null;
    }

    SpilledSubtotallerLevel childLevel = this.hierarchy.getLevel(level + 1);
    int index = childLevel.getSubtotallerIndex(i);

    if (!this.childrenLoaded) {
      this.loadChildRange();
    }

    // The child level's entry index, less childStart, gives the child's number within this node's
    // path.
    GroupPath g = this.groupPath.getChildGroupPath(index - this.childStart);
    return new GroupTotallerNode(this.hierarchy, index, g);
  }

  @Override
  public boolean hasNextSibling() {
    if (!this.parentsLoaded) {
      this.loadParentRange();
    }

    // The run is half-open: parentStart 4 and parentCount 3 cover indices 4 to 6, so index 6 has
    // no next sibling.
    return ((this.groupIndex + 1) < (this.parentStart + this.parentCount)) ? true
                                                                          : false;
  }

  @Override
  public ITotallerNode getNextSibling() {
    if (!this.parentsLoaded) {
      this.loadParentRange();
    }

    if ((this.groupIndex + 1) < (this.parentStart + this.parentCount)) {
      GroupPath g = this.groupPath.getNextSiblingGroupPath();
      GroupTotallerNode result = new GroupTotallerNode(this.hierarchy, this.groupIndex + 1,
                                                       g);
      // This is always true after the load above; the sibling shares this parent, so the run is
      // handed over instead of looked up again.
      if (this.parentsLoaded) {
        result.setParentRange(this.parentStart, this.parentCount);
      }
      return result;
    } else {
      return null;
    }
  }

  @Override
  public ITotallerNode getPreviousSibling() {
    if (!this.parentsLoaded) {
      this.loadParentRange();
    }

    // The first entry of the parent's run has no previous sibling.
    if (this.groupIndex > this.parentStart) {
      GroupPath g = this.groupPath.getPrevSiblingGroupPath();
      GroupTotallerNode result = new GroupTotallerNode(this.hierarchy, this.groupIndex - 1,
                                                       g);
      if (this.parentsLoaded) {
        result.setParentRange(this.parentStart, this.parentCount);
      }
      return result;
    } else {
      return null;
    }
  }

  @Override
  public ITotallerNode getNextNode() {
    ITotallerNode n = null;

    if (!this.parentsLoaded) {
      this.loadParentRange();
    }

    // Inside the run this is the same as getNextSibling; otherwise it crosses into the next parent's
    // run by looking up the position right after this node's rows.
    if ((this.groupIndex + 1) < (this.parentStart + this.parentCount)) {
      n = this.getNextSibling();
    } else {

      int level = this.getGroupPathLevel();
      // The level's last entry has no next node.
      if ((this.groupIndex + 1) < this.levelList.getNSubtotallers()) {
        // This is the record right after this node: base 40, no offset and size 5 give 45.
        int index = this.getPosition(true) + this.getSize();
        n = this.hierarchy.findNode(level, index);
      }
    }

    return n;
  }

  @Override
  public ITotallerNode getPreviousNode() {
    ITotallerNode n = null;

    if (!this.parentsLoaded) {
      this.loadParentRange();
    }

    if (this.groupIndex > this.parentStart) {
      n = this.getPreviousSibling();
    } else if (this.groupIndex > 0) {
      n = this.hierarchy.findNode(this.getGroupPathLevel(), this.getPosition(true) - 1);
    }

    return n;
  }

  @Override
  public ITotallerNode getParent() {

    // Level 0 has no parent. The checked TotallerException is rethrown unchecked because this
    // method declares none.
    if (this.getGroupPathLevel() > 0) {
      GroupPath g = this.groupPath.getParentGroupPath();
      try {
        return this.hierarchy.findNodeByPath(g);
      } catch (TotallerException e) {
        throw new RuntimeException(e);
      }
    } else {
      return null;
    }
  }

  @Override
  public int getRowCount() {
    return this.position.getCount();
  }

  @Override
  public int getStartOffset() {
    // When the merged-group flag is set, the flags come from the state resolved at the start index, not from
    // this node's own state.
    if ((this.position.isMergedGroup())) {
      SummaryCursor first = this.levelList.getMergedSubtotaller(this.position,
                                                       this.position.getBaseIndex());
      return first.getSortFlags();
    } else {
      return this.position.getSortFlags();
    }
  }

  /**
   * Zero unless set here; only getPosition(true), and through it getNextNode and getPreviousNode,
   * uses it.
   */
  public void setBaseOffset(int n) {
    this.baseOffset = n;
  }

  @Override
  public int getPosition(boolean excludeTotaller) {
    int o = this.position.getBaseIndex();
    // Base 40 and offset 10 give 30 when the totaller is excluded.
    return excludeTotaller ? o - this.baseOffset
                           : o;
  }

  @Override
  public int getRangeCount() {
    if ((this.position.isMergedGroup())) {

      // With the merged-group flag set, flags and summary index are the inclusive first and last store entries,
      // so 4..6 gives 3. Otherwise the count is 1.
      int startIndex = this.position.getSortFlags();
      int stopIndex = this.position.getSummaryIndex();

      CrystalAssert.ASSERT(startIndex < this.levelList.getNMergedSubtotallers());
      CrystalAssert.ASSERT(stopIndex < this.levelList.getNMergedSubtotallers());
      CrystalAssert.ASSERT(startIndex <= stopIndex);

      return stopIndex - startIndex + 1;

    } else {
      return 1;
    }
  }

  @Override
  public int getRangeStart(int i) {
    CrystalAssert.ASSERT(this.position.isMergedGroup());
    int startIndex = this.position.getSortFlags();
    // i runs from 0 to summaryIndex - first, both ends included, and is only meaningful with the
    // merged-group flag set.
    CrystalAssert.ASSERT(i <= this.position.getSummaryIndex() - startIndex);
    // getRangeStart reads the flags of merged entry startIndex + i, and getRangeEnd reads the
    // count of that same entry.
    return this.levelList.getNthMergedSubtotaller(startIndex + i).getSortFlags();
  }

  @Override
  public int getRangeEnd(int i) {
    CrystalAssert.ASSERT(this.position.isMergedGroup());
    int startIndex = this.position.getSortFlags();
    CrystalAssert.ASSERT(i <= this.position.getSummaryIndex() - startIndex);
    return this.levelList.getNthMergedSubtotaller(startIndex + i).getCount();
  }

  @Override
  public int getGroupPathLevel() {
    return this.groupPath.getGroupLevel();
  }

  @Override
  public GroupPath getGroupPath() {
    return this.groupPath;
  }

  @Override
  public boolean isMergeable() {
    // Mergeable follows the others-group flag, while isRange below follows the merged-group flag.
    return ((this.position.isOthersGroup())) ? true : false;
  }

  @Override
  public boolean isRange() {
    return (this.position.isMergedGroup()) ? true : false;
  }

  @Override
  public int getLookupKey() {
    return this.position.getLookupKey();
  }

  @Override
  public FormulaValue getStartFormula() throws TotallerException {
    // Name and value are fetched from the level by this node's index, not read from the cursor.
    return this.levelList.fetchNodeName(this.groupIndex);
  }

  @Override
  public FormulaValue getEndFormula() throws TotallerException {
    return this.levelList.fetchNodeValue(this.groupIndex);
  }

  @Override
  public CrystalValue getFieldValue(IAdvancedSummaryField field)
      throws TotallerException {
    // Reads from the same resolved state as getStartOffset, so the value and the flags match.
    if ((this.position.isMergedGroup())) {

      SummaryCursor first = this.levelList.getMergedSubtotaller(this.position,
                                                       this.position.getBaseIndex());
      return this.hierarchy.getSummaryManager().getValue(first, field);

    } else {

      return this.hierarchy.getSummaryManager().getValue(this.position, field);
    }
  }

  /**
   * Logs nothing; all arguments are ignored.
   */
  @Override
  public void logNode(String head, boolean noknids, boolean showIndex) {
  }

  public int getSummaryIndex() {
    return this.position.getSummaryIndex();
  }

  private void loadChildRange() {
    if (this.childrenLoaded) {
      return;
    }

    // Marked before the lookup. At the deepest level childStart and childCount stay 0, so getChildCount
    // returns 0.
    this.childrenLoaded = true;

    int level = this.groupPath.getGroupLevel();

    if (level + 1 < this.hierarchy.getLevelCount()) {
      // This is the node's first record; the child level's entries inside [i, i + size) are the
      // children. A node at 20 with size 5 whose child entries start at 20, 22 and 23 gets the
      // entry at 20 as childStart and a count of 3.
      int i = this.getPosition(false);

      SpilledSubtotallerLevel childLevel = this.hierarchy.getLevel(level + 1);

      this.childStart = childLevel.getSubtotallerIndex(i);
      this.childCount = childLevel.getNSubtotallersInRange(i, this.getSize());
    }
  }

  private void loadParentRange() {
    if (this.parentsLoaded) {
      return;
    }

    this.parentsLoaded = true;

    int level = this.groupPath.getGroupLevel();

    if (level > 0) {
      SpilledSubtotallerLevel parentLevel = this.hierarchy.getLevel(level - 1);
      // The parent is the entry on the level above whose records contain this node's first record.
      SummaryCursor intrvl = parentLevel.findSubtotaller(this.getPosition(false));

      // The run is counted on this node's own level, within the parent's records, as
      // loadChildRange counts a node's children on the level below.
      this.parentStart = this.levelList.getSubtotallerIndex(intrvl.getBaseIndex());
      this.parentCount = this.levelList.getNSubtotallersInRange(intrvl.getBaseIndex(), intrvl.getCount());
    }
  }

  /**
   * Lets a sibling take over a run already known, marking it loaded so no lookup follows.
   */
  private void setParentRange(int start, int count) {
    this.parentsLoaded = true;
    this.parentStart = start;
    this.parentCount = count;
  }

  @Override
  public boolean isGroup() {
    // The level-wide flag of the deepest group level, whose rows are records (the 002 twin
    // SpilledTotallerNode.isLeafNode); a node above it has its child groups as rows.
    return this.levelList.isBottomLevel();
  }

  @Override
  public IHierarchyInfo getHierarchyInfo() {
    // Built on the first call and reused afterwards.
    if (this.hierarchyInfo == null) {
      int groupLevel = -1;
      int startIndex = 0;
      int stopIndex = 0;
      // Starts with this node's own records, and with a hierarchy level adds each descendant's
      // count. The descendants are the entries right after this one on the same level: size 4 with
      // two descendants of 3 and 1 gives 8.
      int recordCount = this.getSize();

      SpilledSubtotallerLevel.ExtendedHierarchyInfo bounds = this.levelList.getNthExtendedHierarchyInfo(this.groupIndex);

      if (bounds != null) {
        groupLevel = bounds.getLevelInHierarchy();
        // startIndex and stopIndex hold the child and descendant counts, passed on in that order.
        startIndex = bounds.getNChildrenInHierarchy();
        stopIndex = bounds.getNDescendantsInHierarchy();

        // Without bounds, or with a negative hierarchy level, only the node's own size counts.
        if (groupLevel >= 0) {
          for (int i = 0; i < stopIndex; i++) {
            SummaryCursor state = this.levelList.getNthSubtotaller(this.groupIndex
                                                                 + 1 + i);
            recordCount = recordCount + state.getCount();
          }
        }

      }

      this.hierarchyInfo = new HierarchyInfo(groupLevel, startIndex,
                                             stopIndex, recordCount);
    }
    return this.hierarchyInfo;
  }

  @Override
  public CrystalValue getValue(IField field) throws FieldFetchException {
    if (field instanceof IAdvancedSummaryField) {
      try {
        return this.getFieldValue((IAdvancedSummaryField) field);
      } catch (TotallerException err) {
        // The cause is kept inside the FieldFetchException.
        throw new FieldFetchException("JRC00003611", "", err);
      }
    } else {
      // With assertions enabled, this fails with AssertionError before the
      // IllegalArgumentException is reached.
      assert false;
      throw new IllegalArgumentException("TotallerNode only support get value for summary field");
    }
  }

  @Override
  public IConditionFieldValue getConditionFieldValue() throws TotallerException {
    // Condition matching is not supported on group nodes; both methods always throw.
    throw new UnsupportedOperationException();
  }

  @Override
  public boolean matchesCondition(IConditionFieldValue conditionField) throws TotallerException {
    throw new UnsupportedOperationException();
  }

  @Override
  public boolean hasChildren() {
    // Loads the child run on first use.
    return this.getChildCount() != 0;
  }

  @Override
  public int getLevel() {
    // The group level of this node, as SubtotalTotallerNode's subtotaller level (asserted equal to
    // its path's group level there).
    return this.getGroupPathLevel();
  }

  @Override
  public boolean hasNoLookup() {
    // This is the negation of isLastChild, so it is true only at the deepest level.
    return !this.isLastChild();
  }

  @Override
  public boolean isHierarchical() {
    // The level holds hierarchy entries only when it is grouped hierarchically (see
    // getHierarchyInfo).
    return this.levelList.getNthExtendedHierarchyInfo(this.groupIndex) != null;
  }

  @Override
  public int getGroupLevel() {
    // The level SpilledSubtotallerLevel.fetchRecordTranslationInfo reports as group start/end.
    return this.levelList.getGroupingLevel();
  }

  /*
   * SubtotalNodeView, answered as SubtotalTotallerNode answers it.
   */

  @Override
  public int getGroupValue() {
    // This is the record position including baseOffset, unlike getPosition(true).
    return this.getPosition(false);
  }

  @Override
  public String getName() {
    // The group condition value, as the key below. The checked TotallerException is wrapped because
    // this method declares none.
    try {
      return String.valueOf(this.getEndFormula());
    } catch (TotallerException e) {
      throw new RuntimeException(e);
    }
  }

  /**
   * A node below the top that is the first of its parent's children opens a new group.
   */
  @Override
  public boolean startsNewGroup() {
    int level = this.groupPath.getGroupLevel();
    // A level-2 path whose index at level 2 is 0 gives true; level 0 always gives false.
    return level > 0 && this.groupPath.getGroupIndex(level) == 0;
  }

  @Override
  public GroupKey getKey() {
    // The key defers getEndFormula until it is evaluated, so a TotallerException surfaces only
    // then.
    return this::getEndFormula;
  }
}
