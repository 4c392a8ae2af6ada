/*
 * Wraps a totaller node as a cross-tab node by pairing it with the group path that locates it and
 * the root subtotaller that owns the whole tree. Children come from the node's child group level,
 * and siblings come from the level that contains it. Moves that go past the current run of
 * siblings are handed to the root subtotaller, which looks nodes up by level and flat index.
 * Navigation never changes this wrapper, and the offset set through setOffset is its only mutable
 * state. Static helpers turn a node and its ancestors into a slash-separated path string.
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

class CrossTabNode implements ITotallerNode, OlapCube
{
  private final RootSubtotaller rootSubtotaller;
  private final AbstractTotallerNode totallerNode;
  private final GroupPath groupPath;
  /**
   * Amount subtracted from the node's index by getAdjustedIndex(true); it stays 0 until setOffset
   * is called.
   */
  private int offset = 0;
  private static final String CHILD_INDEX = "ChildIndex";

  CrossTabNode(RootSubtotaller __factory, AbstractTotallerNode data, GroupPath path)
  {
    this.rootSubtotaller = __factory;
    this.totallerNode = data;
    this.groupPath = path;
    // The node's kind is its depth, so it must equal the path length; a node of kind 0 pairs with
    // a path of length 0.
    CrystalAssert.assertTrue(this.totallerNode.getKind() == this.groupPath.getLength());
  }


  public void setOffset(int n) {
    this.offset = n;
  }

  public boolean hasChildren() {
    return this.totallerNode.getChildCount() != 0;
  }

  public int getChildCount() {
    return this.totallerNode.getChildCount();
  }

  public ITotallerNode getChild(int index) {
    // Only the upper bound is checked here. Child i gets this path extended by i and the i-th
    // record of the child level.
    if (index >= getChildCount())
    {
      throw new IndexOutOfBoundsException();
    }

    GroupLevel groupLevel = this.totallerNode.getChildNode();
    GroupPath path = this.groupPath.appendIndex(index);
    GroupSubtotaller sub = groupLevel.getRecord(index);
    CrystalAssert.assertTrue(sub != null);


    return new CrossTabNode(this.rootSubtotaller, sub, path);
  }

  public ITotallerNode findChild(int child) {
    CrossTabNode node = null;
    int idx = this.totallerNode.getIndex();
    // child is a flat index, not a child position, and must fall inside this node's span: index 10
    // with size 5 accepts 10 through 14, and anything outside throws.
    if (child >= idx && child <= idx + getSize() - 1)
    {
      GroupLevel groupLevel = this.totallerNode.getChildNode();
      // With no child level the call returns null, even for an index in range.
      if (groupLevel != null)
      {
        AbstractTotallerNode nodeData = groupLevel.findNode(this.groupPath.getLength(), child, null);
        CrystalAssert.assertTrue(nodeData != null);
        // The path needs the child's position within its level, so indexOf recovers it after the
        // flat-index lookup.
        int index = groupLevel.indexOf(nodeData);
        GroupPath path = this.groupPath.appendIndex(index);
        node = new CrossTabNode(this.rootSubtotaller, nodeData, path);
      }
      return node;
    }

    throw new IndexOutOfBoundsException();
  }

  public boolean hasNextSibling() {
    int currentLevel = this.groupPath.getLength();
    // createNode() yields the level containing this node, and a node at depth 0 never reports a
    // sibling.
    if (currentLevel > 0 && this.groupPath.getIndex(currentLevel) + 1 < this.totallerNode.createNode().size())
    {
      return true;
    }
    return false;
  }

  public ITotallerNode nextSibling() {
    CrossTabNode node = null;
    GroupLevel level = this.totallerNode.createNode();
    if (level != null)
    {
      int current_level = this.groupPath.getLength();
      int cur_index = this.groupPath.getIndex(current_level);
      // At the end of the level null is returned; crossing into the next parent's children is left
      // to nextNode.
      if (cur_index + 1 < level.size())
      {
        GroupSubtotaller nextGR = level.getRecord(cur_index + 1);
        GroupPath next_path = this.groupPath.getNextSibling();
        node = new CrossTabNode(this.rootSubtotaller, nextGR, next_path);
      }
    }
    return node;
  }

  public ITotallerNode previousSibling() {
    CrossTabNode node = null;
    int current_level = this.groupPath.getLength();
    int cur_index = this.groupPath.getIndex(current_level);
    // The first entry of a level has no previous sibling and yields null.
    if (cur_index > 0)
    {
      GroupPath previous = this.groupPath.getPreviousSibling();
      GroupLevel level = this.totallerNode.createNode();
      CrystalAssert.assertTrue(level != null);
      GroupSubtotaller previousGR = level.getRecord(cur_index - 1);
      CrystalAssert.assertTrue(previousGR != null);
      node = new CrossTabNode(this.rootSubtotaller, previousGR, previous);
    }

    return node;
  }

  public ITotallerNode nextNode() {
    ITotallerNode nextNode = null;
    GroupLevel level = this.totallerNode.createNode();
    if (level != null)
    {
      int current_level = this.groupPath.getLength();
      if (this.groupPath.getIndex(current_level) + 1 < level.size())
      {
        return nextSibling();
      }
      // Past the last sibling, the next node at the same level starts right after this node's
      // span. For example, adjusted index 13 with size 5 looks up index 18 in the root
      // subtotaller.
      int cur_index = getAdjustedIndex(true) + getSize();

      nextNode = this.rootSubtotaller.getNode(current_level, cur_index);
    }

    return nextNode;
  }

  public ITotallerNode previousNode() {
    ITotallerNode node = null;

    // An adjusted index of 0 means nothing precedes this node, so null is returned.
    if (getAdjustedIndex(true) > 0)
    {
      int level = this.groupPath.getLength();

      if (this.groupPath.getIndex(level) > 0)
      {
        return previousSibling();
      }

      // The first child of its parent asks the root subtotaller for the node just before its own
      // adjusted index, at the same level.
      int idx = getAdjustedIndex(true) - 1;
      node = this.rootSubtotaller.getNode(level, idx);
    }

    return node;
  }

  public ITotallerNode getParent() {
    if (this.groupPath.getLength() > 0)
    {
      GroupPath parentPath = this.groupPath.getParent();


      // The parent node comes from the level that contains this node, while its path comes from
      // trimming this path.
      AbstractTotallerNode parent = this.totallerNode.createNode().getParent();

      return new CrossTabNode(this.rootSubtotaller, parent, parentPath);
    }
    // A path of length 0 is the top of the tree, which has no parent.
    return null;
  }

  public int getSize() {
    return this.totallerNode.getSize();
  }

  public int getDepth() {
    return this.totallerNode.getDepth();
  }

  public int getAdjustedIndex(boolean includesummaries) {
    int result = this.totallerNode.getIndex();
    if (includesummaries)
    {
      // With includesummaries true the offset is removed, so index 12 with offset 2 gives 10.
      result -= this.offset;
    }

    return result;
  }

  public int getGroupLength() {
    // Only an expanded node takes its group length from its expandable form; any other node counts
    // as one.
    if (this.totallerNode.isExpanded())
    {
      CrystalAssert.assertTrue(this.totallerNode instanceof ExpandableTotallerNode);
      return ((ExpandableTotallerNode)this.totallerNode).getGroupLength();
    }
    return 1;
  }

  public int getIndexAt(int n) {
    // The assertion guards the cast, so this call is valid only when the wrapped node is
    // expandable.
    CrystalAssert.assertTrue(this.totallerNode instanceof ExpandableTotallerNode);
    return ((ExpandableTotallerNode)this.totallerNode).getIndexAt(n);
  }

  public int getIndexFor(int expandItemIndex) {
    CrystalAssert.assertTrue(this.totallerNode instanceof ExpandableTotallerNode);
    return ((ExpandableTotallerNode)this.totallerNode).getIndexFor(expandItemIndex);
  }

  public int getKind() {
    return this.totallerNode.getKind();
  }

  public GroupPath getPath() {
    return this.groupPath;
  }

  public boolean isEmpty() {
    return this.totallerNode.isEmpty();
  }

  public boolean isExpanded() {
    return this.totallerNode.isExpanded();
  }

  public boolean isHidden() {
    return this.totallerNode.isHidden();
  }

  public String getName()
    throws TotallerException
  {
    return this.totallerNode.getName();
  }

  public CrystalValue getValue() throws TotallerException {
    return this.totallerNode.getValue();
  }

  public Map<SummaryFieldDefinitionBase, CrystalValue> getSummaries() throws TotallerException {
    return this.totallerNode.getSummaries();
  }

  public CrystalValue getSummaryValue(SummaryFieldDefinition fieldDefinition) throws TotallerException {
    return this.totallerNode.getSummaryValue(fieldDefinition);
  }

  public int getStartIndex() {
    return this.totallerNode.getStartIndex();
  }

  public boolean hasNext() {
    return hasNextSibling();
  }

  public int getEnd() {
    return this.totallerNode.getEnd();
  }

  public int getSpanCount() {
    return this.totallerNode.getSpanCount();
  }

  public int getFirstChildIndex() {
    // The result is always 0, and the assertion expects a context without child-index support.
    CrystalAssert.assertTrue(!this.totallerNode.getContext().supportsChildIndex());
    return 0;
  }

  public int getLastChildIndex() {
    CrystalAssert.assertTrue(!this.totallerNode.getContext().supportsChildIndex());
    return 0;
  }

  public void applyFilter(String nodeName, boolean includeSelectedNode, boolean removeAll) {
    this.totallerNode.applyFilter(nodeName, includeSelectedNode, removeAll);
  }

  public FieldDefinition getGroupField() {
    // Kind 0 has no group subtotal and so no group field. Any other kind is cast to
    // GroupSubtotaller.
    if (this.totallerNode.getKind() == 0) {
      return null;
    }
    return ((GroupSubtotaller)this.totallerNode).getGroupSubtotalInfo().getPrimaryField();
  }

  public FieldDefinition getSummaryField() {
    if (this.totallerNode.getKind() == 0) {
      return null;
    }
    // The summary field is the secondary field of the group's subtotal info.
    return ((GroupSubtotaller)this.totallerNode).getGroupSubtotalInfo().getSecondaryField();
  }

  public IGridFieldValues getFieldValues(CrossTabObject ctObject) throws TotallerException {
    return this.totallerNode.getFieldValues(ctObject);
  }

  int getGridCellIndex() {
    return this.totallerNode.getGridCellIndex();
  }

  IGridFieldValues getGridFieldValues(int gridCellIndex, boolean isSurrogate) {
    return this.totallerNode.getGridFieldValues(gridCellIndex, isSurrogate);
  }

  // One "/field[name]" segment of a node id; levels below the group levels use "ChildIndex[n]".
  private static String buildSegment(ITotaller totaller, ITotallerNode node) throws TotallerException {
    StringBuilder id = new StringBuilder("");
    id.append('/');

    GroupPath ndPath = node.getPath();

    int auxDepth = node.getKind();
    TotallerInfo sti = totaller.getTotallerInfo();
    // With three group levels, kinds 0 to 2 take this branch and name the group field and node.
    // Kind 3 and deeper take the index branch.
    if (auxDepth <= sti.getGroupLevelCount() - 1)
    {
      id.append(sti.getGroupSubtotal(auxDepth).getGroupOptions().getGroupField().getName4());
      id.append('[');
      String nameOrValue = node.getName();
      // A null name cannot form a segment, so it aborts the whole path with TotallerException.
      if (nameOrValue != null)
      {
        id.append(nameOrValue);
      }
      else
      {
        throw new TotallerException(TotallerResources.getFactory(), "TotallerNodeNameEmpty");
      }
      id.append(']');
    }
    else
    {
      id.append("ChildIndex");

      id.append('[');
      // The position is read from the node's own path at its depth.
      id.append(ndPath.getIndex(auxDepth));
      id.append(']');
    }

    return id.toString();
  }

  static String buildPath(ITotallerNode startNode, ITotaller totaller)
    throws TotallerException
  {
    StringBuilder id = new StringBuilder("");
    // Walks up through parents, stopping at a null parent or the kind 0 top node, which adds no
    // segment. Each segment is inserted at the front, so the result reads top level first: a kind
    // 2 node named y under a parent named x gives "/A[x]/B[y]" for group fields A and B. A kind 0
    // start node gives an empty string.
    for (ITotallerNode node = startNode; node != null && node.getKind() >= 1; 
      node = node.getParent()) {
      id.insert(0, buildSegment(totaller, node));
    }

    return id.toString();
  }

  public String getPath2() throws TotallerException {
    // The root subtotaller serves as the totaller whose info names the group fields.
    return buildPath(this, this.rootSubtotaller);
  }
}
