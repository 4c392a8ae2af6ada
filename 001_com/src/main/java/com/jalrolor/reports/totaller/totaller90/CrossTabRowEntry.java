/*
 * Represents one row entry in a cross-tab group tree. A node gets a child row collection only
 * while column groupings remain below its depth. When positions are placed, the children are laid
 * out first and then the entry itself, and the entry's span becomes the child's total span plus
 * one. When values are added, the child's group entries are emitted before this entry's own entry,
 * so the running grid index passes through the whole subtree.
 */
package com.jalrolor.reports.totaller.totaller90;

import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.common.mutablevalue.MutableInteger;
import com.jalrolor.reports.common.value.CrystalValue;
import com.jalrolor.reports.totaller.TotallerException;
import com.jalrolor.reports.totaller.totallerinfo.CrossTabGroupSubtotalInfo;

class CrossTabRowEntry extends CrossTabGroupSubtotaller {
   private int spanCount = 0;

   CrossTabRowEntry(GroupLevel parent, CrystalValue groupValue, CrystalValue displayValue, CrystalValue totalValue) {
      super(parent, groupValue, displayValue, totalValue);
   }

   @Override
   GroupLevel createChildNode() {
      CrossTabRowCollection child = null;
      // A child exists only while the column count exceeds depth minus row count. With 2 rows and
      // 3 columns, depth 4 gives 3 > 2, so a child is made; depth 5 gives 3 > 3, which is false,
      // so the result is null and the node is a leaf.
      if (this.getCrossTabInfo().getCrossTab().getNumColumns() > this.getDepth() - this.getCrossTabInfo().getCrossTab().getNumRows()) {
         CrossTabGroupSubtotalInfo subtotalInfo = this.getCrossTabInfo().getGroupSubtotalInfoAt(this.getDepth());
         child = new CrossTabRowCollection(this.getContext(), subtotalInfo, this);
      }

      return child;
   }

   /**
    * Counts one row for this entry plus every row the child collection reports, so a leaf spans
    * exactly 1.
    */
   int countSpanRows() {
      int childRows = 0;
      if (this.getChildNode() != null) {
         childRows = ((CrossTabRowCollection)this.getChildNode()).countRows();
      }

      int rows = 1 + childRows;
      return rows;
   }

   @Override
   int countRecords() {
      return 0;
   }

   int getSpanCount() {
      return this.spanCount;
   }

   @Override
   void accumulatePosition(CrossTabGrid grid, CrossTabRowCollection collection, MutableInteger outerIndex, MutableInteger innerIndex) throws TotallerException {
      // The child collection is positioned before this entry, so descendants take earlier inner
      // slots at the same outer index.
      CrossTabRowCollection child = (CrossTabRowCollection)this.getChildNode();
      if (child != null) {
         child.accumulatePositions(grid, collection, outerIndex, innerIndex);
         this.spanCount = child.getTotalSpan();
      }

      // The span is the child's total span plus one for this entry; for example, a child span of 3
      // gives 4.
      ++this.spanCount;
      // innerIndex is post-incremented so the next placement lands one slot further on.
      grid.placeEntry(outerIndex.value, innerIndex.value++, this);
   }

   @Override
   int addGridValue(CrossTabGrid grid, int index) {
      CrossTabRowCollection child = (CrossTabRowCollection)this.getChildNode();
      if (child != null) {
         index = child.addGridValues(grid, index);
      }

      CrystalAssert.assertTrue(grid != null);
      int numRows = this.getCrossTabInfo().getCrossTab().getNumRows();
      CrystalValue groupValue = null;
      CrystalValue displayValue = null;
      CrystalValue totalValue = null;
      if (this.getGroupValue() != null) {
         groupValue = this.getGroupValue();
      }

      if (this.getDisplayValue() != null) {
         displayValue = this.getDisplayValue();
      }

      if (this.getTotalValue() != null) {
         totalValue = this.getTotalValue();
      }

      // The result is groupLevel - 1 - (numRows - 1), which equals groupLevel - numRows; for
      // example, level 4 with 2 rows gives 2.
      int groupIndex = this.getGroupSubtotalInfo().getGroupLevel();
      groupIndex = groupIndex - 1;
      groupIndex -= numRows - 1;
      ValueGridGroupInfo groupInfo = new ValueGridGroupInfo(groupIndex, 0, "", "", "", groupValue, displayValue);
      grid.addGroupEntry(groupInfo, totalValue, index++, false);
      return index;
   }
}
