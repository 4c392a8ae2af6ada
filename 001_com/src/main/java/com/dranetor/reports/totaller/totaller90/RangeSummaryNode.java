package com.dranetor.reports.totaller.totaller90;

import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.collections.IntegerPairArray;
import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.totaller.TotallerException;

/**
 * Specialization of SummaryNode for storing a range of values
 * Internally a list of (start offset, row count) pairs
 * 
 */

class RangeSummaryNode extends SummaryNode {

   // pairs of: first = start offset, second = row count

   private IntegerPairArray pairs = new IntegerPairArray();

   /**
    * A range node holds a set of disjoint row ranges built up by merging, so it is finished from
    * the start and never goes through finish().
    */
   RangeSummaryNode(CrystalValue startValue,
                    CrystalValue endValue,
                    SubtotallerLevel childLevel) {
      super(startValue, endValue, childLevel);
      finished = true;
   }

   @Override
   boolean isRange() {
      return true;
   }

   int getPairCount() {
      return pairs.size();
   }

   int getFirstAt(int index) {
      return pairs.getFirst(index);
   }

   int getSecondAt(int index) {
      return pairs.getSecond(index);
   }

   private void setPair(int index, int first, int second) {
      pairs.set(index, first, second);
   }

   private void addPair(int index, int first, int second) {
      pairs.insert(index, first, second);
   }

   private void removePair(int index) {
      pairs.remove(index);
   }

   /*
    *
    * Merges another SummaryNode into this one: summaries, row counts
    *     and start offsets are combined, and the ranges of the
    *     incoming node are added to the ranges of this node.
    *
    */
   void mergeFrom(SummaryNode other) throws TotallerException {

      CrystalAssert.ASSERT(other != null);
      CrystalAssert.ASSERT(other != this) ;
      CrystalAssert.ASSERT(other.isMergeable() == false);

      // Group data is taken from the other node only when this one has none and there is no
      // condition.
      if (subtree == null && isConditionAbsent()) subtree = other.subtree;

      getSummaryManager().linkSummaries(this, other);

      rowCount  += other.getRowCount();

      // Callers must only merge nodes whose start offset has been set.
      assert(other.startOffset >= 0);

      // The node's start offset is the smallest of all merged offsets.
      if (-1 == startOffset || (other.startOffset < startOffset)) {

         startOffset = other.startOffset;
      }

      // A plain node adds its single span; a range node adds each of its pairs, and both may join
      // neighbours.
      if (other.isRange() == false) {

         addRange(other.getStartOffset(), other.getRowCount());
      }
      else {
         /// Merge the Ranges of the other node

         CrystalAssert.ASSERT(other instanceof RangeSummaryNode);

         RangeSummaryNode otherRangeNode = (RangeSummaryNode) other;

         int count = otherRangeNode.getPairCount();

         for (int i = 0; i < count; i++) {

            addRange(otherRangeNode.getFirstAt(i), otherRangeNode.getSecondAt(i));
         }
      }

      // not all of the summary nodes have a child SubtotallerLevel.

      if (getChildLevel() != null) {

         CrystalAssert.ASSERT(other.getChildLevel() != null);

         // Child levels are merged as well, so the two nodes must agree on whether they have one.
         getChildLevel().mergeFrom(other.getChildLevel());

      }
   }

   /*
    *
    * The pairs are kept sorted by start offset. A new range is joined
    *     with the preceding and/or following range when they touch,
    *     otherwise it is inserted as a new pair.
    */
   void addRange(int start, int count) {

      int midpoint;

      /***********     BINARY SEARCH LOOP     ***************/

      // find the insertion point by start offset

      int lower = 0;
      // Search for the first pair whose start is greater than start; pairs are kept sorted and
      // disjoint by start.
      int upper = getPairCount();
      boolean gotOne = true;
      // Starts at the last pair, so appending after the end, the usual case, finishes in one step.
      midpoint = (upper == 0) ? 0 : upper -1;

      while (lower < upper) {

         if (getFirstAt(midpoint) > start) {

            // upper stays exclusive, so the result is an insertion index from 0 to pairCount.
            upper = midpoint;  //NOTE: _NOT_ minus 1
         } else {
            lower = midpoint + 1;
         }

         midpoint = (lower + upper) / 2;
      }

      if (true == gotOne) { // APPEND to already found buffer

         final int count_of_quanta = getPairCount();

         // midpoint - 1 is the last pair starting at or before start; it is extended if it ends
         // exactly where the new range begins.
         if (midpoint <= count_of_quanta && midpoint != 0) {
            final int startOfBuffer = getFirstAt(midpoint - 1);
            final int usedInBuffer = getSecondAt(midpoint - 1);

            // now we have to decide JOIN or ADD
            if (start == (startOfBuffer + usedInBuffer)) {

               // JOIN - add_to_buffer

               setPair(midpoint-1, startOfBuffer, usedInBuffer + count);  // append

               // test for merge

               final int freshlyAdded = usedInBuffer + count;
               // After the extension the pair may now touch the next one, e.g. (0,5) plus (5,3)
               // next to (8,2) becomes (0,10).
               if (midpoint < count_of_quanta) {
                  final int following_buffer_start = getFirstAt(midpoint);
                  final int following_buffer_count = getSecondAt(midpoint);
                  if (following_buffer_start == startOfBuffer + freshlyAdded) {
                     // reassign size and remove range
                     setPair(midpoint-1, startOfBuffer, freshlyAdded + following_buffer_count);
                     removePair(midpoint);
                  }
               }
               return;
            }
         }

         //========= CHECK NEXT BLOCK FOR JOIN OR ADD ===========

         if (midpoint < count_of_quanta) {

            int following_buffer_start = getFirstAt(midpoint);
            int following_buffer_count = getSecondAt(midpoint);

            // Otherwise the new range may end exactly where the next pair begins, e.g. (5,3)
            // before (8,2) becomes (5,5).
            if (following_buffer_start == start + count) {
               // join next_buffer - add before start
               setPair(midpoint, start, count + following_buffer_count);
               return;
            }
         }

         // Touching neither neighbour, it is inserted at the sorted position; overlapping ranges
         // are not joined.
         addPair(midpoint, start, count);
      }
      else {
         addPair(midpoint, start, count);
      }
   }
}
