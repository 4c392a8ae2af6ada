/*
 * Describes the span of report data between the end of one page and the start of the next, as two
 * DataContext keys built from a RecordFilter's section positions; callers ask whether the span is
 * empty and whether paging may move on from a suppressed start.
 */
package com.dranetor.reports.dataengine;

import com.jalrolor.reports.common.asserts.CrystalAssert;

class PageRange {
   private final DataContext startKey;
   private final DataContext endKey;

   /**
    * For page 3 the start key is the filter's before-footer position on page 2 and the end key is
    * its after-header position on page 3, so pageNumber must be at least 1.
    */
   PageRange(RecordFilter filter, int pageNumber) {
      CrystalAssert.check(pageNumber > 0);
      this.startKey = new DataContext(filter.getBeforeFooter(), pageNumber - 1);
      this.endKey = new DataContext(filter.getAfterHeader(), pageNumber);
      CrystalAssert.check(this.startKey.compareTo(this.endKey) <= 0);
   }

   int getStartPage() {
      return this.startKey.getPageNumber();
   }

   int getEndPage() {
      CrystalAssert.check(this.endKey.getPageNumber() == this.getStartPage() + 1);
      return this.endKey.getPageNumber();
   }

   boolean isSamePosition() {
      SectionPosition startPos = this.startKey.getPosition();
      SectionPosition endPos = this.endKey.getPosition();
      CrystalAssert.check(startPos.compareTo(endPos) <= 0);
      return startPos == endPos;
   }

   boolean isNotEmpty() {
      return !this.isSamePosition();
   }

   DataContext getStart() {
      return this.startKey;
   }

   DataContext getEnd() {
      return this.endKey;
   }

   /**
    * Equivalent to: the start is not suppressed, or a jump is forced.
    */
   boolean canAdvance(boolean jumpForced) {
      return !this.startKey.isSuppressed() || this.startKey.isSuppressed() && jumpForced;
   }

   boolean hasMore() {
      return !this.startKey.isSuppressed() || this.isNotEmpty();
   }
}
