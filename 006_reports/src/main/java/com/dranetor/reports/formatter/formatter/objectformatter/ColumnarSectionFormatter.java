/*
 * Lays out a section as a row of side-by-side columns. Formatted objects are collected into one
 * FormattedRowObject, one child per column, and each column's left edge is its index times (column
 * width plus gap), shifted left by horizontalOffset. formatObjects creates the row if needed, lets
 * the base container loop fill it, and turns a break requested during that loop into a full
 * container. isWithinLimit stops accepting objects once the row holds columnCount children, and
 * finishContainer then positions each child and grows the row to fit. breakRequested is shared
 * state: applyVerticalBreak sets it and adoptChild clears it.
 */
package com.dranetor.reports.formatter.formatter.objectformatter;

import com.dranetor.reports.common.TwipPoint;
import com.dranetor.reports.common.TwipSize;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.dataengine.DataContext;
import com.dranetor.reports.formatter.formatter.FormatException;

class ColumnarSectionFormatter extends ContainerFormatter2 {
   /**
    * The row that receives every column child. It is created on the first formatObjects call and
    * reused afterwards, and the child-count arithmetic below relies on it already being set.
    */
   protected FormattedRowObject formattedRow = null;
   private final int columnWidth;
   private final int columnGap;
   private final int columnCount;
   /**
    * Set by applyVerticalBreak instead of breaking at once. formatObjects acts on it after the
    * base loop, and adoptChild clears it.
    */
   protected boolean breakRequested = false;
   // Shift applied to every column position.
   private final int horizontalOffset;
   protected final PendingBreak pendingBreak;

   public ColumnarSectionFormatter(FormatterContext context, ObjectFormatParams formatParams, int columnWidth, int columnGap, PendingBreak pendingBreak) {
      super(context, formatParams);
      this.columnWidth = columnWidth;
      this.columnGap = columnGap;
      // Runs after super so the width and cut limit in params are available, and the count stays
      // fixed for the life of the formatter.
      this.columnCount = this.computeColumnCount();
      this.pendingBreak = pendingBreak;
      // Taken from the height of the following object when there is one, otherwise zero. It is
      // subtracted from every column's left edge below.
      this.horizontalOffset = formatParams.hasNextObject() ? formatParams.next.getHeight() : 0;
   }

   /**
    * Gives the room for the next column. Its left edge is the child count times (width plus gap)
    * less the offset, and both edges are clamped into 0..width. For example, with width 1000,
    * column 300, gap 50, offset 0 and two children, left is 700, right is 1000 and the size is 300
    * wide. With three children both edges clamp to 1000, giving zero width.
    */
   protected TwipSize computeMaxSize() {
      int left = (this.columnWidth + this.columnGap) * this.formattedRow.getChildCount() - this.horizontalOffset;
      int right = left + this.columnWidth;
      if (left < 0) {
         left = 0;
      } else if (left > this.params.getWidth()) {
         left = this.params.getWidth();
      }

      if (right < 0) {
         right = 0;
      } else if (right > this.params.getWidth()) {
         right = this.params.getWidth();
      }

      TwipSize size = new TwipSize(right - left, this.params.getHeight());
      return size;
   }

   protected void onObjectAdded(FormattedObject object) {
   }

   protected void onRepeatedHeaderRemoved(FormattedObject object) {
   }

   protected void formatObjects() throws FormatException {
      if (this.formattedRow == null) {
         this.formattedRow = new FormattedRowObject(this.params.previous, this.params.next, this.columnWidth, this.columnGap);
      }

      // The base loop adds objects to currentContainer, so the row must be selected before it
      // runs.
      this.currentContainer = this.formattedRow;
      super.formatObjects();
      // A break requested while the row still had room ends the row here, and the break position
      // must then equal the row's end.
      if (!this.containerFull && this.breakRequested && !this.finished) {
         this.containerFull = true;
         CrystalAssert.check(this.breakPosition.equals(this.currentContainer.getEndPosition(false)));
      }

      // Only here is the base class's real vertical break applied; the override below merely
      // records the request.
      if (this.containerFull && !this.finished) {
         super.applyVerticalBreak();
      }

   }

   /**
    * A break is allowed only on the last column. With 3 columns, that means once 2 children are
    * placed. The assertion expects the row never to be full already.
    */
   protected boolean isBreakAllowed() {
      CrystalAssert.check(this.formattedRow.getChildCount() < this.columnCount, "Failed Assert: formattedRow.getNContainedObjects () < nColumns,");
      return this.formattedRow.getChildCount() >= this.columnCount - 1;
   }

   protected boolean tryAddObject(FormattedObject object, LayoutOutcome outcome) throws FormatException {
      boolean added = super.tryAddObject(object, outcome);
      // After a successful add, when parent differs from the outcome's overflow position, the
      // assertion requires that position to be null and parent takes it.
      if (added && this.parent != outcome.overflowPosition) {
         CrystalAssert.check(outcome.overflowPosition == null);
         this.parent = outcome.overflowPosition;
      }

      return added;
   }

   protected boolean isWithinLimit(DataContext position) throws FormatException {
      if (!super.isWithinLimit(position)) {
         return false;
      } else {
         CrystalAssert.check(this.formattedRow.getChildCount() <= this.columnCount, "Failed Assert: formattedRow.getNContainedObjects () <= nColumns");
         // Besides the base checks, no object is accepted once every column is filled or a header
         // has been inserted.
         if (this.formattedRow.getChildCount() >= this.columnCount) {
            return false;
         } else {
            return !this.headerInserted;
         }
      }
   }

   /**
    * Only records the request; formatObjects reads the flag after the base loop finishes.
    */
   protected void applyVerticalBreak() throws FormatException {
      this.breakRequested = true;
   }

   // Number of columns that fit across the available width, at least one.
   private int computeColumnCount() {
      int width = this.params.getWidth();
      // A positive cut limit replaces the full width.
      if (this.params.cutLimit > 0) {
         width = this.params.cutLimit;
      }

      // Adding one gap to the width allows for the last column needing no trailing gap. Width
      // 1000, column 300, gap 50 gives 1050 / 350 = 3 columns; width 200 gives 0, which is raised
      // to 1.
      int count = (width + this.columnGap) / (this.columnWidth + this.columnGap);
      if (count < 1) {
         count = 1;
      }

      return count;
   }

   protected void finishContainer() throws FormatException {
      TwipSize rowSize = this.formattedRow.getSize();
      int width = rowSize.getWidth();
      int height = rowSize.getHeight();
      int childCount = this.formattedRow.getChildCount();
      if (childCount > 0) {
         // Spans the occupied columns with gaps only between them, less the offset, capped at the
         // available width. For example, 3 children of 300 with gap 50 give 1000.
         width = this.columnWidth * childCount + this.columnGap * (childCount - 1) - this.horizontalOffset;
         if (width > this.params.getWidth()) {
            width = this.params.getWidth();
         }
      }

      for(int index = 0; index < childCount; ++index) {
         FormattedObject child = this.formattedRow.getChild(index);
         // Drawing objects get no column position here.
         if (!(child instanceof DrawingObjectFormatter)) {
            TwipSize childSize = child.getSize();
            int top = 0;
            // A child needing a new page is pushed down so its base sits at the row bottom, after
            // the row height is raised to at least the page height.
            if (child.needsNewPage()) {
               int pageHeight = this.params.getHeight();
               if (height < pageHeight) {
                  height = pageHeight;
               }

               top = height - childSize.base;
            }

            // A column that starts left of zero but still reaches past it is pinned to zero. One
            // lying entirely left of zero keeps its negative left.
            int left = index * (this.columnWidth + this.columnGap) - this.horizontalOffset;
            if (left < 0 && left + this.columnWidth > 0) {
               left = 0;
            }

            TwipPoint state = new TwipPoint(left, top);
            this.formattedRow.putState(child, state);
            TwipSize formatSize = child.getFormatSize();
            if (height < formatSize.getHeight()) {
               height = formatSize.getHeight();
            }
         }
      }

      // The row never shrinks below its current size, and its size is only replaced when width or
      // height actually changed.
      if (width < rowSize.getWidth()) {
         width = rowSize.getWidth();
      }

      if (height < rowSize.getHeight()) {
         height = rowSize.getHeight();
      }

      if (width != rowSize.getWidth() || height != rowSize.getHeight()) {
         TwipSize newSize = new TwipSize(width, height);
         this.formattedRow.setSize(newSize);
      }

   }

   protected boolean isForcedPageBreak() {
      return true;
   }

   /**
    * Passes the latest child to the base only when its column straddles the right edge, starting
    * inside the available width and ending beyond it.
    */
   protected void recordObjectData(FormattedObject object, LayoutOutcome outcome) {
      int left = (this.formattedRow.getChildCount() - 1) * (this.columnWidth + this.columnGap) - this.horizontalOffset;
      int right = left + this.columnWidth;
      if (left < this.params.getWidth() && right > this.params.getWidth()) {
         super.recordObjectData(object, outcome);
      }

   }

   protected FormattedObject adoptChild(ContainerFormatter2 child, LayoutOutcome outcome) throws FormatException {
      // Adopting a child cancels any deferred break request before the base handling runs.
      this.breakRequested = false;
      return super.adoptChild(child, outcome);
   }

   protected PendingBreak getPendingBreak() {
      return this.pendingBreak;
   }

   protected boolean canStartBlock(boolean flag) {
      return this.params.isKeepTogether();
   }

   protected boolean hasRecord(DataContext position) {
      return true;
   }

   protected ContainerLayout getRecordFor(DataContext position) {
      // Returns the base record only when the next column straddles the left edge. That needs a
      // positive offset larger than the space taken by the placed columns; otherwise the result is
      // null.
      int left = this.formattedRow.getChildCount() * (this.columnWidth + this.columnGap) - this.horizontalOffset;
      int right = left + this.columnWidth;
      if (left < 0 && right > 0) {
         return super.getRecordFor(position);
      } else {
         return null;
      }
   }
}
