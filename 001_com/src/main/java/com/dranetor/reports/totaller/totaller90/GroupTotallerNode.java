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
  /**
   * Identity of this node is the hierarchy, groupIndex and groupPath; equals and hashCode use only
   * these three.
   */
  private final SerializableTotaller hierarchy;
  private final int groupIndex;
  private final GroupPath groupPath;
  private final LevelStore levelList;
  private final SummaryState position;

  // stuff for parent navigation
  private boolean parentsLoaded = false;
  private int parentStart = 0;
  /**
   * Defaults describe a run of one starting at 0; a level-0 node keeps them, because
   * loadParentRange only changes them below level 0.
   */
  private int parentCount = 1;

  // stuff for child navigation
  private boolean childrenLoaded = false;
  private int childStart = 0;
  private int childCount = 0;

  // stuff for sibling linking
  private int baseOffset = 0;

  private IHierarchyInfo hierarchyInfo = null;

  // groupPath.getGroupLevel() is group level of this
  public GroupTotallerNode(SerializableTotaller hierarchy, int groupIndex, GroupPath groupPath) {
    this.hierarchy = hierarchy;
    this.groupIndex = groupIndex;
    this.groupPath = groupPath;

    // The store is picked by this node's own group level, so every later index lookup is within
    // that level.
    this.levelList = hierarchy.getLevelStore(getSize3());
    SummaryState start = this.levelList.getStateForIndex(groupIndex);
    this.position = new SummaryState(start);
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
    // Cached navigation ranges and baseOffset are left out, so two nodes at the same spot are
    // equal whatever they have loaded.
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
    return ((this.getSize3() + 1) < this.hierarchy.getLevelCount()) ? true
                                                                    : false;
  }

  @Override
  public int getLevel() {
    if (!this.childrenLoaded) {
      this.loadChildRange();
    }

    return this.childCount;
  }

  @Override
  public ITotallerNode getAncestor(int n) {
    // n must be below the child count, which is loaded lazily; the node index is childStart + n.
    if (n >= this.getLevel()) {
      throw new IndexOutOfBoundsException();
    }

    GroupPath g = this.groupPath.getChildGroupPath(n);
    return new GroupTotallerNode(this.hierarchy, this.childStart + n, g);
  }

  @Override
  public ITotallerNode getChild(int i) {
    // i is an absolute position, not an offset: with start 5 and size 3 only 5, 6 and 7 pass.
    int left = this.countChildren(false);
    if (i < left || i > left + this.getSize() - 1) {
      throw new IndexOutOfBoundsException();
    }

    int level = this.getSize3();

    // At the deepest level a valid i still gives null.
    if (level + 1 >= this.hierarchy.getLevelCount()) {
      return null;
    }

    LevelStore childLevel = this.hierarchy.getLevelStore(level + 1);
    int index = childLevel.getChildStart(i);

    // childStart must be loaded before the store index can be turned into an offset for the child
    // path.
    if (!this.childrenLoaded) {
      this.loadChildRange();
    }

    GroupPath g = this.groupPath.getChildGroupPath(index - this.childStart);
    return new GroupTotallerNode(this.hierarchy, index, g);
  }

  @Override
  public boolean hasChildren() {
    if (!this.parentsLoaded) {
      this.loadParentRange();
    }

    // True while another node follows inside the same parent's run, e.g. run 4..6 and groupIndex
    // 5.
    return ((this.groupIndex + 1) < (this.parentStart + this.parentCount)) ? true
                                                                          : false;
  }

  @Override
  public ITotallerNode getParent() {
    if (!this.parentsLoaded) {
      this.loadParentRange();
    }

    // Steps to the next node in the parent's run. The new node is handed this run, so it does not
    // look it up again.
    if ((this.groupIndex + 1) < (this.parentStart + this.parentCount)) {
      GroupPath g = this.groupPath.getNextSiblingGroupPath();
      GroupTotallerNode result = new GroupTotallerNode(this.hierarchy, this.groupIndex + 1,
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
  public ITotallerNode getFirstChild() {
    if (!this.parentsLoaded) {
      this.loadParentRange();
    }

    // Steps back within the parent's run; null at the run's first node.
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
  public ITotallerNode getNextSibling() {
    ITotallerNode n = null;

    if (!this.parentsLoaded) {
      this.loadParentRange();
    }

    // Inside the run this is the same as getParent; otherwise it crosses into the next parent's
    // run by looking up the position right after this node's rows.
    if ((this.groupIndex + 1) < (this.parentStart + this.parentCount)) {
      n = this.getParent();
    } else {

      int level = this.getSize3();
      if ((this.groupIndex + 1) < this.levelList.getLength()) {
        int index = this.countChildren(true) + this.getSize();
        n = this.hierarchy.findNode(level, index);
      }
    }

    return n;
  }

  @Override
  public ITotallerNode getPreviousSibling() {
    ITotallerNode n = null;

    if (!this.parentsLoaded) {
      this.loadParentRange();
    }

    // At the start of a run it looks up the node ending just before this node's start position;
    // groupIndex 0 has no predecessor.
    if (this.groupIndex > this.parentStart) {
      n = this.getFirstChild();
    } else if (this.groupIndex > 0) {
      n = this.hierarchy.findNode(this.getSize3(), this.countChildren(true) - 1);
    }

    return n;
  }

  @Override
  public ITotallerNode getNextNode() {

    // Level 0 has no parent path. The checked TotallerException is wrapped because this method
    // declares none.
    if (this.getSize3() > 0) {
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
  public int getSize() {
    return this.position.getLength();
  }

  @Override
  public int getLevel2() {
    // When flag one is set, the flags come from the state resolved at the start index, not from
    // this node's own state.
    if ((this.position.hasFlagOne())) {
      SummaryState first = this.levelList.resolveState(this.position,
                                                       this.position.getStartIndex());
      return first.getFlags();
    } else {
      return this.position.getFlags();
    }
  }

  public void setBaseOffset(int n) {
    this.baseOffset = n;
  }

  @Override
  public int countChildren(boolean excludeTotaller) {
    int o = this.position.getStartIndex();
    // Example: start index 12 and baseOffset 10 give 2 with true and 12 with false.
    return excludeTotaller ? o - this.baseOffset
                           : o;
  }

  @Override
  public int getIndex() {
    if ((this.position.hasFlagOne())) {

      // With flag one set, flags and summary index are the inclusive first and last store entries,
      // so 4..6 gives 3. Otherwise the count is 1.
      int startIndex = this.position.getFlags();
      int stopIndex = this.position.getSummaryIndex();

      CrystalAssert.ASSERT(startIndex < this.levelList.getSize());
      CrystalAssert.ASSERT(stopIndex < this.levelList.getSize());
      CrystalAssert.ASSERT(startIndex <= stopIndex);

      return stopIndex - startIndex + 1;

    } else {
      return 1;
    }
  }

  @Override
  public int getValueIndex(int i) {
    CrystalAssert.ASSERT(this.position.hasFlagOne());
    int startIndex = this.position.getFlags();
    // i runs from 0 to summaryIndex - first, both ends included, and is only meaningful with flag
    // one set.
    CrystalAssert.ASSERT(i <= this.position.getSummaryIndex() - startIndex);
    return this.levelList.getStateAt(startIndex + i).getFlags();
  }

  @Override
  public int getRecordIndex(int i) {
    CrystalAssert.ASSERT(this.position.hasFlagOne());
    int startIndex = this.position.getFlags();
    CrystalAssert.ASSERT(i <= this.position.getSummaryIndex() - startIndex);
    return this.levelList.getStateAt(startIndex + i).getLength();
  }

  @Override
  public int getSize3() {
    return this.groupPath.getGroupLevel();
  }

  @Override
  public GroupPath getGroupPath() {
    return this.groupPath;
  }

  @Override
  public boolean isComplete() {
    return ((this.position.hasFlagTwo())) ? true : false;
  }

  @Override
  public boolean isEmpty() {
    return (this.position.hasFlagOne()) ? true : false;
  }

  @Override
  public boolean isRange() {
    return false;
  }

  @Override
  public FormulaValue getFormulaValue() throws TotallerException {
    return this.levelList.getStartFormula(this.groupIndex);
  }

  @Override
  public FormulaValue getDefaultValue() throws TotallerException {
    return this.levelList.getEndFormula(this.groupIndex);
  }

  @Override
  public CrystalValue getNodeSummaryValue(IAdvancedSummaryField field)
      throws TotallerException {
    // Reads from the same resolved state as getLevel2, so the value and the flags match.
    if ((this.position.hasFlagOne())) {

      SummaryState first = this.levelList.resolveState(this.position,
                                                       this.position.getStartIndex());
      return this.hierarchy.getFieldStore().getSummaryValue(first, field);

    } else {

      return this.hierarchy.getFieldStore().getSummaryValue(this.position, field);
    }
  }

  @Override
  public void describe(String head, boolean noknids, boolean showIndex) {
  }

  @Override
  public int getSummaryIndex() {
    return this.position.getSummaryIndex();
  }

  private void loadChildRange() {
    if (this.childrenLoaded) {
      return;
    }

    // Marked before the lookup. At the deepest level childStart and childCount stay 0, so getLevel
    // returns 0.
    this.childrenLoaded = true;

    int level = this.groupPath.getGroupLevel();

    if (level + 1 < this.hierarchy.getLevelCount()) {
      int i = this.countChildren(false);

      LevelStore childLevel = this.hierarchy.getLevelStore(level + 1);

      this.childStart = childLevel.getChildStart(i);
      this.childCount = childLevel.getChildCount(i, this.getSize());
    }
  }

  private void loadParentRange() {
    if (this.parentsLoaded) {
      return;
    }

    this.parentsLoaded = true;

    int level = this.groupPath.getGroupLevel();

    if (level > 0) {
      LevelStore parentLevel = this.hierarchy.getLevelStore(level - 1);
      // The parent state is found from this node's start position; its children form the run used
      // for sibling steps.
      SummaryState intrvl = parentLevel.getStateByPosition(this.countChildren(false));

      this.parentStart = parentLevel.getChildStart(intrvl.getStartIndex());
      this.parentCount = parentLevel.getChildCount(intrvl.getStartIndex(), intrvl.getLength());
    }
  }

  /**
   * Marks the range as loaded, so loadParentRange will not overwrite it.
   */
  private void setParentRange(int start, int count) {
    this.parentsLoaded = true;
    this.parentStart = start;
    this.parentCount = count;
  }

  @Override
  public boolean isGroup() {
    return this.levelList.isGroup();
  }

  @Override
  public IHierarchyInfo getHierarchyInfo() {
    // Built once and cached; later changes to the store are not reflected.
    if (this.hierarchyInfo == null) {
      int groupLevel = -1;
      int startIndex = 0;
      int stopIndex = 0;
      int recordCount = this.getSize();

      LevelStore.Bounds bounds = this.levelList.getBounds(this.groupIndex);

      if (bounds != null) {
        groupLevel = bounds.getGroupLevel();
        startIndex = bounds.getStartIndex();
        stopIndex = bounds.getEndIndex();

        // Adds the lengths of the stopIndex states after groupIndex to this node's size: size 3
        // with following lengths 4 and 5 gives 12.
        if (groupLevel >= 0) {
          for (int i = 0; i < stopIndex; i++) {
            SummaryState state = this.levelList.getStateForIndex(this.groupIndex
                                                                 + 1 + i);
            recordCount = recordCount + state.getLength();
          }
        }

      }

      this.hierarchyInfo = new HierarchyInfo(groupLevel, startIndex,
                                             stopIndex, recordCount);
    }
    return this.hierarchyInfo;
  }

  @Override
  public CrystalValue getFieldValue(IField field) throws FieldFetchException {
    // Only summary fields are served. Other fields trip the assert when assertions are enabled and
    // throw IllegalArgumentException either way.
    if (field instanceof IAdvancedSummaryField) {
      try {
        return this.getNodeSummaryValue((IAdvancedSummaryField) field);
      } catch (TotallerException err) {
        throw new FieldFetchException("JRC00003611", "", err);
      }
    } else {
      assert false;
      throw new IllegalArgumentException("TotallerNode only support get value for summary field");
    }
  }

  @Override
  public IConditionFieldValue getConditionValue() throws TotallerException {
    throw new UnsupportedOperationException();
  }

  @Override
  public boolean matches(IConditionFieldValue conditionField) throws TotallerException {
    throw new UnsupportedOperationException();
  }
}
