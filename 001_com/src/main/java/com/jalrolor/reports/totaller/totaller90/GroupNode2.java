/*
 * Each instance stands for one group in a stack of subtotal levels. Its depth is the length of its
 * GroupPath, and its index points into that level's SubtotalSavedData. The first group on the next
 * level that this group covers, and the run of same-parent groups on its own level, are both
 * looked up lazily from the range's start and count. The lookups are cached in the resolved flags.
 * Navigation calls return new instances, which are found by position or path. Summary reads go to
 * the tree's summary manager; when flag one is set, they go through findRangeFor first.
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
import com.jalrolor.reports.totaller.ITotallerNode;
import com.jalrolor.reports.totaller.TotallerException;
import com.jalrolor.reports.totaller.totallerinfo.GroupSubtotalInfo;

import java.util.Map;

class GroupNode2 implements ITotallerNode, ExtendedTotallerNode {
   /**
    * Shared tree that owns every level; each node built from this one receives the same reference.
    */
   private final SpillableTotaller tree;
   private final int index;
   private final GroupPath groupPath;
   private final SubtotalSavedData summaryTable;
   private final RecordGroup range;
   private boolean rangeResolved = false;
   /**
    * rangeStart and rangeLength are the same-parent run on this level, valid once rangeResolved is
    * set. At depth 0 they stay 0 and 1, so index + 1 < 1 never holds and no run neighbour exists.
    */
   private int rangeStart = 0;
   private int rangeLength = 1;
   private boolean childrenResolved = false;
   /**
    * childOffset is the next-level index where this group's child-level groups begin, and
    * childCount is how many there are; both stay 0 when no deeper level exists.
    */
   private int childOffset = 0;
   private int childCount = 0;
   /**
    * Set only through setIndex and subtracted only by getCount(true).
    */
   private int extraRows = 0;

   public GroupNode2(SpillableTotaller argTree, int argIndex, GroupPath argGroupPath) {
      this.tree = argTree;
      this.index = argIndex;
      this.groupPath = argGroupPath;
      // The level table is picked by depth, which is the path length; depth 0 reads level 0.
      this.summaryTable = argTree.getLevel(this.getSize());
      RecordGroup groupRange = this.summaryTable.getGroupRange(argIndex);
      // The node keeps its own RecordGroup built from the level's group range at this index; all
      // row, extra-row and summary lookups below read it.
      this.range = new RecordGroup(groupRange);
   }

   public boolean isLeaf() {
      // True when a level exists below this depth, for example depth 1 with three levels (1 + 1 <
      // 3).
      return this.getSize() + 1 < this.tree.levelCount();
   }

   /**
    * Returns the child count, resolving children on first call.
    */
   public int getIndex() {
      if (!this.childrenResolved) {
         this.loadChildren();
      }

      return this.childCount;
   }

   public ITotallerNode getChild(int i) {
      // Calling getIndex here also triggers loadChildren, so childOffset is set before use; with
      // childOffset 5 and i 2 the new node has index 7 and path plus 2.
      if (i >= this.getIndex()) {
         throw new IndexOutOfBoundsException();
      } else {
         GroupPath childPath = this.groupPath.appendIndex(i);
         return new GroupNode2(this.tree, this.childOffset + i, childPath);
      }
   }

   public ITotallerNode getSibling(int i) {
      int rangeEnd = this.getCount(false);
      // i must be a position inside this group, from start to start + count - 1; for start 10 and
      // count 3 that is 10 through 12.
      if (i >= rangeEnd && i <= rangeEnd + this.getLevel() - 1) {
         int depth = this.getSize();
         if (depth + 1 < this.tree.levelCount()) {
            int groupStart = this.tree.getLevel(depth + 1).getGroupStart(i);
            // childOffset must be loaded before it is subtracted to give the child's path index.
            if (!this.childrenResolved) {
               this.loadChildren();
            }

            GroupPath childPath = this.groupPath.appendIndex(groupStart - this.childOffset);
            return new GroupNode2(this.tree, groupStart, childPath);
         } else {
            return null;
         }
      } else {
         throw new IndexOutOfBoundsException();
      }
   }

   public boolean hasNext() {
      if (!this.rangeResolved) {
         this.loadParent();
      }

      // True when the following index still lies inside the same-parent run.
      if (this.index + 1 < this.rangeStart + this.rangeLength) {
         return true;
      } else {
         return false;
      }
   }

   public ITotallerNode getParent() {
      GroupNode2 node = null;
      if (!this.rangeResolved) {
         this.loadParent();
      }

      // Returns the next node of the run, not a parent, and passes the run along so the new node
      // skips its own loadParent lookup.
      if (this.index + 1 < this.rangeStart + this.rangeLength) {
         GroupPath nextPath = this.groupPath.getNextSibling();
         node = new GroupNode2(this.tree, this.index + 1, nextPath);
         if (this.rangeResolved) {
            node.restoreRange(this.rangeStart, this.rangeLength);
         }
      }

      return node;
   }

   public ITotallerNode getLastChild() {
      GroupNode2 node = null;
      if (!this.rangeResolved) {
         this.loadParent();
      }

      // Returns the previous node of the run; null at the run's first node.
      if (this.index > this.rangeStart) {
         this.getSize();
         GroupPath previousPath = this.groupPath.getPreviousSibling();
         node = new GroupNode2(this.tree, this.index - 1, previousPath);
         if (this.rangeResolved) {
            node.restoreRange(this.rangeStart, this.rangeLength);
         }
      }

      return node;
   }

   public ITotallerNode getNextSibling() {
      ITotallerNode node = null;
      if (!this.rangeResolved) {
         this.loadParent();
      }

      // Within the sibling run this is the next node of the run (getParent()); past its end the walk crosses into the next
      // parent's children on the same depth.
      if (this.index + 1 < this.rangeStart + this.rangeLength) {
         node = this.getParent();
      } else {
         int depth = this.getSize();
         if (this.index + 1 < this.summaryTable.getGroupCount()) {
            // getCount(true) subtracts the extraRows field, which only setIndex changes,
            // while getLevel() reads the range count; the two are separate values.
            int position = this.getCount(true) + this.getLevel();
            // Adjusted start plus count is the first position after this group; for start 20, no
            // extra rows and count 4, the node at position 24 on the same depth is fetched.
            node = this.tree.getNode(depth, position);
         }
      }

      return node;
   }

   public ITotallerNode getPreviousSibling() {
      ITotallerNode node = null;
      if (!this.rangeResolved) {
         this.loadParent();
      }

      if (this.index > this.rangeStart) {
         node = this.getLastChild();
      } else if (this.index > 0) {
         int depth = this.getSize();
         // At the start of a run but not of the level, the node covering the position just before
         // this group's adjusted start is used.
         node = this.tree.getNode(depth, this.getCount(true) - 1);
      }

      return node;
   }

   public ITotallerNode getLastNode() {
      ITotallerNode node = null;
      // Resolves the parent by looking up the path's parent; depth 0 gives null.
      if (this.getSize() > 0) {
         GroupPath parentPath = this.groupPath.getParent();
         node = this.tree.findNode(parentPath);
      }

      return node;
   }

   public int getLevel() {
      return this.range.getCount();
   }

   public int getEndIndex() {
      // When flag one is set, the flag bits come from the range that findRangeFor returns for this
      // start, not from this node's own copy.
      if (this.range.isFlagOne()) {
         RecordGroup found = this.summaryTable.findRangeFor(this.range, this.range.getStart());
         return found.getFlagBits();
      } else {
         return this.range.getFlagBits();
      }
   }

   public void setIndex(int argExtra) {
      this.extraRows = argExtra;
   }

   public int getCount(boolean argAdjusted) {
      int position = this.range.getStart();
      // For start 20 and extraRows 3 the adjusted position is 17.
      return argAdjusted ? position - this.extraRows : position;
   }

   public int getLength() {
      // With flag one set, the flag bits and the index bound an inclusive block of range entries;
      // 4 to 6 gives 3. The asserts keep both ends within the range count and in order.
      if (this.range.isFlagOne()) {
         int first = this.range.getFlagBits();
         int last = this.range.getIndex();

         CrystalAssert.assertTrue(first < this.summaryTable.getRangeCount());

         CrystalAssert.assertTrue(last < this.summaryTable.getRangeCount());

         CrystalAssert.assertTrue(first <= last);

         return last - first + 1;
      } else {
         return 1;
      }
   }

   public int getNodeIndex(int i) {
      CrystalAssert.assertTrue(this.range.isFlagOne());

      int first = this.range.getFlagBits();

      // i is an offset into that block, at most index minus first; the entry at first + i supplies
      // its flag bits here and its count in getIndexAt.
      CrystalAssert.assertTrue(i <= this.range.getIndex() - first);

      int rangeIndex = first + i;
      RecordGroup entry = this.summaryTable.getRangeAt(rangeIndex);
      return entry.getFlagBits();
   }

   public int getIndexAt(int i) {
      CrystalAssert.assertTrue(this.range.isFlagOne());

      int first = this.range.getFlagBits();

      CrystalAssert.assertTrue(i <= this.range.getIndex() - first);

      int rangeIndex = first + i;
      RecordGroup entry = this.summaryTable.getRangeAt(rangeIndex);
      return entry.getCount();
   }

   public int getSize() {
      return this.groupPath.getLength();
   }

   public GroupPath getGroupPath() {
      return this.groupPath;
   }

   public boolean isTopLevel() {
      return this.range.isFlagTwo();
   }

   public boolean isFirst() {
      return this.range.isFlagOne();
   }

   public boolean isEndOfLevel() {
      return false;
   }

   public String getName() throws TotallerException {
      // Name and condition value are keyed by this node's index in its own level table.
      return this.summaryTable.getSummaryText(this.index);
   }

   public CrystalValue getSummaryValue() throws TotallerException {
      return this.summaryTable.getConditionValue(this.index);
   }

   public Map<SummaryFieldDefinitionBase, CrystalValue> getSummaryValues() throws TotallerException {
      // Uses the same findRangeFor redirect as getEndIndex, so flag-one groups report the
      // summaries of the found range.
      if (this.range.isFlagOne()) {
         RecordGroup found = this.summaryTable.findRangeFor(this.range, this.range.getStart());
         return this.tree.getSummaryManager().getSummaryValues(found);
      } else {
         return this.tree.getSummaryManager().getSummaryValues(this.range);
      }
   }

   public CrystalValue getSummaryValueFor(SummaryFieldDefinition argField) throws TotallerException {
      if (this.range.isFlagOne()) {
         RecordGroup found = this.summaryTable.findRangeFor(this.range, this.range.getStart());
         return this.tree.getSummaryManager().getSummaryValue(found, argField);
      } else {
         return this.tree.getSummaryManager().getSummaryValue(this.range, argField);
      }
   }

   public boolean hasMoreSiblings() {
      return true;
   }

   public int getGroupIndex() {
      SubtotalSavedData.RangeInfo info = this.summaryTable.getSummaryNode(this.index);
      // Without summary node info the group index is -1, and getDisplayIndex then counts only this
      // group.
      if (info != null) {
         return info.getFirst();
      } else {
         return -1;
      }
   }

   public int getRecordIndex() {
      SubtotalSavedData.RangeInfo info = this.summaryTable.getSummaryNode(this.index);
      return info != null ? info.getCount() : 0;
   }

   public int getChildCount() {
      SubtotalSavedData.RangeInfo info = this.summaryTable.getSummaryNode(this.index);
      return info != null ? info.getChildCount() : 0;
   }

   public int getDisplayIndex() {
      int total = this.getLevel();
      int order = this.getGroupIndex();
      if (order >= 0) {
         int span = this.getChildCount();

         // Adds the counts of the childCount group ranges directly after this index; own count 2
         // plus following counts 3 and 1 gives 6.
         for(int offset = 0; offset < span; ++offset) {
            RecordGroup groupRange = this.summaryTable.getGroupRange(this.index + 1 + offset);
            int extra = groupRange.getCount();
            total += extra;
         }
      }

      return total;
   }

   public void setName(String argHint, boolean argKeepStyles, boolean argRecursive) {
   }

   public int getRecordOffset() {
      return this.range.getIndex();
   }

   // Lazily locates this group's children on the next level.
   private void loadChildren() {
      // The flag is set before the lookup, so later calls return at once even on the deepest level
      // where offset and count stay 0.
      if (!this.childrenResolved) {
         this.childrenResolved = true;
         int depth = this.groupPath.getLength();
         if (depth + 1 < this.tree.levelCount()) {
            int rangeEnd = this.getCount(false);
            SubtotalSavedData childLevel = this.tree.getLevel(depth + 1);
            // The unadjusted start and count select the next-level groups covering the same
            // positions; extraRows does not affect child lookup.
            this.childOffset = childLevel.getGroupStart(rangeEnd);
            this.childCount = childLevel.getRecordSpan(rangeEnd, this.getLevel());
         }
      }

   }

   // Lazily determines the run of sibling groups that share this group's parent.
   private void loadParent() {
      if (!this.rangeResolved) {
         // Marked resolved before the lookup, so depth 0 keeps the default run of one.
         this.rangeResolved = true;
         int depth = this.groupPath.getLength();
         if (depth > 0) {
            SubtotalSavedData parentLevel = this.tree.getLevel(depth - 1);
            int rangeEnd = this.getCount(false);
            // The parent-level group covering this start defines the run; for a parent at start 10
            // with count 5, the run begins at this level's group starting at position 10 and spans
            // the groups over those 5 positions.
            RecordGroup parentRange = parentLevel.findGroupRange(rangeEnd);
            this.rangeStart = this.summaryTable.getGroupStart(parentRange.getStart());
            this.rangeLength = this.summaryTable.getRecordSpan(parentRange.getStart(), parentRange.getCount());
         }
      }

   }

   /**
    * Siblings share a parent and therefore the same run, so copying it avoids repeating the
    * parent-level search.
    */
   private void restoreRange(int argStart, int argLength) {
      this.rangeResolved = true;
      this.rangeStart = argStart;
      this.rangeLength = argLength;
   }

   public FieldDefinition getGroupField() {
      // Depth 0 has no grouping field and returns null; deeper levels cast their subtotal info to
      // GroupSubtotalInfo.
      if (this.getSize() == 0) {
         return null;
      } else {
         GroupSubtotalInfo info = (GroupSubtotalInfo)this.summaryTable.getSubtotalInfo();
         return info.getPrimaryField();
      }
   }

   public FieldDefinition getConditionField() {
      if (this.getSize() == 0) {
         return null;
      } else {
         GroupSubtotalInfo info = (GroupSubtotalInfo)this.summaryTable.getSubtotalInfo();
         return info.getSecondaryField();
      }
   }

   public IGridFieldValues getGridFieldValues(CrossTabObject argObject) throws TotallerException {
      // Grid values are fetched by depth and unadjusted start position.
      return this.tree.getGridFieldValues(this.getSize(), this.getCount(false), argObject);
   }

   public String getText() throws TotallerException {
      // The text is built by TotallerTreeNode.buildPath from this node and the tree.
      return TotallerTreeNode.buildPath(this, this.tree);
   }
}
