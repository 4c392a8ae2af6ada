/*
 * Models one group as a Subtotaller whose totaller, subtotal info and summary manager all come
 * from the SubtotallerLevel that owns it, and whose createChild hands back that same level. When
 * the group condition is absent, the first processed row fixes a cached name and condition value.
 * For hierarchical grouping, initGroupValues reads the row's parent and instance values into a
 * SubtotallerState whose children list forms a tree. addToCollection flattens that tree in
 * pre-order into a sorted collection, recording each node's depth and child count, and
 * collectSubtotals links summaries from the leaves up.
 */
package com.dranetor.reports.totaller.totaller90;

class SummaryNode extends com.dranetor.reports.totaller.totaller90.Subtotaller {
  /**
   * The owning level; every delegating getter reads it, and setNodeContext can swap it.
   */
  private SubtotallerLevel node = null;

  // Cached group name, set from the first processed row
  com.dranetor.reports.common.value.FormulaValue groupName = null;

  // Cached group condition value, set together with groupName
  com.dranetor.reports.common.value.FormulaValue groupCondition = null;

  SummaryNode(com.dranetor.reports.common.value.CrystalValue startValue, com.dranetor.reports.common.value.CrystalValue endValue, 
              SubtotallerLevel parent) {
    super(startValue, endValue);
    this.node = parent;
    // Called only after node is set.
    onStart();
  }

  @Override
  public Totaller getTotaller() {
    return this.node.getTotaller();
  }

  @Override
  public com.dranetor.reports.totaller.totallerinfo.SubtotalInfo getSubtotalInfo() {
    return this.node.getSubtotalInfo();
  }

  protected com.dranetor.reports.totaller.totallerinfo.GroupSubtotalInfo getGroupSubtotalInfo()
  {
    // Assumes the level's subtotal info is a GroupSubtotalInfo; any other type fails the cast.
    return (com.dranetor.reports.totaller.totallerinfo.GroupSubtotalInfo) this.node.getSubtotalInfo();
  }

  @Override
  public com.dranetor.reports.totaller.summaries.SummaryManager getSummaryManager() {
    return this.node.getSummaryManager();
  }

  @Override
  protected SubtotallerLevel createChild() {
    // Returns the owning level itself rather than a new one.
    return this.node;
  }

  void setNodeContext(SubtotallerLevel node) {
    this.node = node;
  }


  @Override
  public void processRow(com.torvevia.reports.datainterface.dataset.IRow row)
          throws com.dranetor.reports.totaller.TotallerException {
    super.processRow(row);

    // Names are taken only when no condition is present, and computeGroupNames returns at once
    // once groupName is set, so only the first such row fixes them.
    if (this.isConditionAbsent()) {
      this.computeGroupNames(row);
    }
  }

  @Override
  protected com.dranetor.reports.common.value.FormulaValue getStartFormula() throws com.dranetor.reports.totaller.TotallerException {
    if (this.groupName != null) {
      return this.groupName;
    }

    // Compute what the group name would be
    com.dranetor.reports.totaller.IFetchGroupName groupNameFetcher = this.getTotaller().getFetchGroupName();
    com.torvevia.reports.dpom.IGroupOptions options = this.getGroupSubtotalInfo().getGroupOptions();
    // Hierarchical groups use the key index; other groups use this node's start offset.
    return groupNameFetcher.fetch((this.getGroupSubtotalInfo().isHierarchical() ? this.getGroupKeyIndex() : this.getStartOffset()), options
            ,this.getGroupSubtotalInfo().isSpecifiedOrder());
 
  }

  @Override
  protected com.dranetor.reports.common.value.FormulaValue getEndFormula() throws com.dranetor.reports.totaller.TotallerException {
    // Null until a row has set it, and it stays null when a condition is present.
    return this.groupCondition;
  }

  private int getGroupKeyIndex() {
    // An empty level falls back to this node's start offset; otherwise the level's first
    // subtotaller supplies the first index.
    return (this.node.getEntryCount() == 0) ? this.getStartOffset()
            : this.node.getSubtotaller(0).getFirstIndex();
  }





  //
  // Support for Totaller processing
  //
  static class SubtotallerState {
    com.dranetor.reports.common.value.CrystalValue  startValue      = null;
    com.dranetor.reports.common.value.CrystalValue  endValue        = null;
    /**
     * -1 until addToCollection records the depth.
     */
    int                             level           = -1;
    int                             position        = 0;
    int                             childCount      = 0;
    SummaryNode                     parent          = null;
    /**
     * Tree links for hierarchical grouping; after optional sorting, the list's order is the
     * collection order.
     */
    java.util.List<SummaryNode>     children        = new java.util.ArrayList<SummaryNode>();

    static SubtotallerState create() {
      return new SubtotallerState();
    }
  }

  SubtotallerState subtree = null;

  @Override
  int getUnsetIndex() {
    // Without a subtree, as with non-hierarchical grouping, there is no depth, so -1 is returned.
    return (this.subtree == null) ? -1
            : this.subtree.level;
  }

  @Override
  int getDefaultIndex() {
    return (this.subtree == null) ? 0
            : this.subtree.childCount;
  }

  @Override
  int getDefaultCount() {
    if (this.subtree == null) return 0;
    // Counts every descendant: two children, one of which has three childless children, give 2 + 3
    // = 5.
    int size = this.subtree.children.size();
    int result = size;
    for (int i = 0; i < size; i++) {
      result += this.subtree.children.get(i).getDefaultCount();
    }
    return result;
  }

  @Override
  int getLength() {
    // Own rows plus the lengths of all descendants, recursively.
    int result = this.getRowCount();

    if (this.subtree != null) {
      int n = this.subtree.children.size();
      for (int i = 0; i < n; i++) {
        result += this.subtree.children.get(i).getLength();
      }
    }

    return result;
  }

  boolean hasSubtotal() {
    com.dranetor.reports.totaller.totallerinfo.SubtotalInfo subtotalInfo = this.getSubtotalInfo();
    return (subtotalInfo.isHierarchical()) ? true : false;
  }

  void addToCollection(com.jalrolor.reports.common.collection.SortedCollection collection, int level, boolean sorted) {
    // Appending before recursing gives pre-order: a parent precedes its children, which get level
    // + 1. This requires a subtree from initGroupValues.
    collection.insertAt(collection.size(), this);

    this.subtree.level = level;
    // Recorded before the sort, which changes only the order.
    this.subtree.childCount = this.subtree.children.size();

    if (sorted) {
      java.util.Collections.sort(this.subtree.children, this.getTotallerInfo().getConditionValueComparator());
    }

    int size = this.subtree.children.size();
    for (int i = 0; i < size; i++) {
      SummaryNode node = this.subtree.children.get(i);
      // A node listed as its own child would recurse without end.
      if (node == this) {
        throw new IllegalStateException("Programming error, there is something wrong in the implementation!");
      }
      node.addToCollection(collection, level + 1, sorted);
    }
  }

  void collectSubtotals(java.util.List arrayList) throws com.dranetor.reports.totaller.TotallerException {
    if (this.subtree == null) return;

    for (int i = 0; i < this.subtree.children.size(); i++) {
      SummaryNode child = this.subtree.children.get(i);
      if (child == this) {
        throw new IllegalStateException("Programming error, there is something wrong in the implementation!");
      }
      // The child's own subtree is linked first, so links run from the leaves upward.
      child.collectSubtotals(arrayList);
      this.getSummaryManager().linkSummariesWithList(this, child, arrayList);
    }
  }

  void initGroupValues(com.torvevia.reports.datainterface.dataset.IRow row) throws com.dranetor.reports.common.FieldFetchException {
    com.dranetor.reports.totaller.totallerinfo.GroupSubtotalInfo info = this.getGroupSubtotalInfo();

    // Non-hierarchical groups keep subtree null, so the state-based methods return their defaults.
    if (!info.isHierarchical()) {
      return;
    }

    com.torvevia.reports.datainterface.fields.IField startField = info.getParentField();
    com.torvevia.reports.datainterface.fields.IField endField = info.getInstanceField();
    com.jalrolor.reports.common.asserts.CrystalAssert.ASSERT((startField != null && endField != null));

    this.subtree = SubtotallerState.create();
    this.subtree.startValue = row.getValue(startField);
    this.subtree.endValue = row.getValue(endField);
  }

  private void computeGroupNames(com.torvevia.reports.datainterface.dataset.IRow row) {
    if (this.groupName != null) {
      return;
    }

    com.torvevia.reports.dpom.IGroupOptions options = this.getGroupSubtotalInfo().getGroupOptions();

    // Compute what the group name would be
    this.groupName = com.dranetor.reports.totaller.FetchGroupNameHelper.fetch(row, options, this.getGroupSubtotalInfo().isSpecifiedOrder());

    if (this.groupName == null) {
      // Keeps groupName non-null so later rows skip the fetch.
      this.groupName = com.dranetor.reports.common.value.StringValue.empty;
    }

    // Fetched with fetchOrDefault, unlike the name.
    this.groupCondition = com.dranetor.reports.totaller.FetchGroupNameHelper.fetchOrDefault(row, options, this.getGroupSubtotalInfo().isSpecifiedOrder());
  }
}
