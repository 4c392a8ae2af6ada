/*
 * Lays out section children in rows and assigns each a vertical top, keeping per-slot extents so
 * that an object is not placed above the bottom of related earlier ones. Before each position is
 * formatted, updateRowLayout finishes a complete row, using nextPosition as the look-ahead for its
 * last child, and records the latest group field value. computeObjectTop picks a slot from the
 * kind of end position (suppressed, empty, repeated per section, right-aligned) and raises the top
 * to a related extent unless requiresSeparateRow splits the row. canUseSavedPosition allows reuse
 * unless too little height was used before that position.
 */
package com.dranetor.reports.formatter.formatter.objectformatter;

import com.dranetor.reports.common.GroupPath;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.dataengine.DataContext;
import com.dranetor.reports.dataengine.DataEngineException;
import com.dranetor.reports.formatter.formatter.FormatException;

class LayoutAwareFormatter extends ContainerFormatter {
   /**
    * Latest non-null group value seen at a non-top position. requiresSeparateRow uses it as the
    * previous value when comparing groups.
    */
   protected GroupPath lastFieldValue = null;
   /**
    * Set only while layoutRow runs, so the row's last child can be compared with the position that
    * follows it.
    */
   private DataContext nextPosition = null;
   // Slot 0 and 1 for the two outer levels, one slot per section index, then one for the right-aligned level.
   private int[] slotExtents;
   /**
    * Where placeTopDown stopped, so each call places only the children added since the previous
    * call.
    */
   private int placedOffset = 0;
   private int placedCount = 0;
   protected final PendingBreak pendingBreak;

   public LayoutAwareFormatter(FormatterContext context, ObjectFormatParams params, int spacing, PendingBreak pendingBreak) {
      super(context, params, spacing);
      this.slotExtents = new int[this.getReportDefinition().getSectionCount() + 3];
      this.pendingBreak = pendingBreak;
   }

   protected FormattedObject formatAtPosition(DataContext position, LayoutOutcome outcome) throws FormatException {
      // Clears the skip flag and settles any finished row before the base class formats the new
      // position.
      this.formattingSkipped = false;
      this.updateRowLayout(position);
      return super.formatAtPosition(position, outcome);
   }

   protected void updateRowLayout(DataContext position) throws FormatException {
      // nextPosition is visible to dataPositionAfter only during layoutRow and is cleared straight
      // after. maxSize is recomputed after layout and before finishRow.
      if (this.isRowComplete()) {
         this.nextPosition = position;
         this.layoutRow();
         this.nextPosition = null;
         this.maxSize = this.computeMaxSize();
         this.finishRow();
      }

      try {
         // Top positions leave the stored value alone, and a null value never overwrites it.
         if (!position.isAtTop()) {
            GroupPath value = this.dataSource.getFieldValue();
            if (value != null) {
               this.lastFieldValue = value;
            }
         }
      } catch (DataEngineException e) {
         // A data engine failure only fails an assertion; the previous value is kept.
         CrystalAssert.check(false, e.getMessage());
      }

   }

   /**
    * Resumes at the first unplaced child with the saved offset, raises span.length to the largest
    * slot extent, and saves the new offset and count for the next call.
    */
   protected void placeTopDown(ItemSpan span) {
      span.items = null;
      span.offset = this.placedOffset;
      int childCount = this.columnGrid.getChildCount();

      for(int index = this.placedCount; index < childCount; ++index) {
         this.placeItem(span, index);
      }

      for(int slot = 0; slot < this.slotExtents.length; ++slot) {
         if (span.length < this.slotExtents[slot]) {
            span.length = this.slotExtents[slot];
         }
      }

      this.placedOffset = span.offset;
      this.placedCount = childCount;
   }

   /**
    * Gives the start of the next child or, for the last child, the look-ahead position, which is
    * null outside updateRowLayout.
    */
   protected DataContext dataPositionAfter(int index, int childCount) {
      Object position = null;
      if (index + 1 < childCount) {
         position = this.columnGrid.getChild(index + 1).getStartPosition(true);
      } else {
         position = this.nextPosition;
      }

      return (DataContext)position;
   }

   /**
    * Returns top plus the object's own offset, raised to a related slot's extent when the object
    * shares a row with what follows. Objects with a special child also store their own top in the
    * slot for their end kind. Every object must be a CompositeFormatter, or the cast fails.
    */
   protected int computeObjectTop(int top, FormattedObject object, int index) {
      int sectionCount = this.getReportDefinition().getSectionCount();
      int slotCount = sectionCount + 3;
      int firstSlot = 0;
      int secondSlot = firstSlot + 1;
      // For example, with 4 sections there are 7 slots: a repeated section 0 maps to slot 2,
      // section 3 to slot 5, and right-aligned positions to slot 6.
      int lastSlot = secondSlot + sectionCount + 1;
      int result = 0;
      DataContext endPosition = object.getEndPosition(true);
      int childCount = this.currentContainer.getChildCount();
      CompositeFormatter composite = (CompositeFormatter)object;
      if (composite.hasSpecialChild()) {
         if (endPosition.isSuppressed()) {
            result = top + object.getTopOffset();
            this.slotExtents[0] = result;
         } else if (endPosition.isEmpty()) {
            result = top + object.getTopOffset();
            this.slotExtents[1] = result;
         } else if (endPosition.isRepeated()) {
            int slot = secondSlot + endPosition.getFormat().getSectionIndex() + 1;
            result = top + object.getTopOffset();
            this.slotExtents[slot] = result;
         } else if (endPosition.isRightAligned()) {
            result = top + object.getTopOffset();
            this.slotExtents[lastSlot] = result;
         }

         // A successor exists when another child follows or a look-ahead position is set.
         boolean hasNext = index + 1 < childCount || this.nextPosition != null;
         if (hasNext) {
            DataContext following = this.dataPositionAfter(index, childCount);
            // When a new row starts, the top becomes top plus the area's section index.
            if (requiresSeparateRow(endPosition, following, this.lastFieldValue)) {
               FormattedAreaObject area = (FormattedAreaObject)object;
               result = top + area.getSectionIndex();
            } else {
               int extent = 0;
               // The extent comes from this end position's own slot. A left-aligned or
               // right-aligned end whose follower is left-aligned takes the largest extent from
               // the follower's slot to the end of the array.
               if (endPosition.isContinued()) {
                  extent = this.slotExtents[firstSlot];
               } else if (endPosition.isFull()) {
                  extent = this.slotExtents[secondSlot];
               } else if (endPosition.isLeftAligned()) {
                  int slot = secondSlot + endPosition.getFormat().getSectionIndex() + 1;
                  extent = this.slotExtents[slot];
                  if (following.isLeftAligned()) {
                     for(slot = secondSlot + following.getFormat().getSectionIndex() + 1; slot < this.slotExtents.length; ++slot) {
                        if (extent < this.slotExtents[slot]) {
                           extent = this.slotExtents[slot];
                        }
                     }
                  }
               } else if (endPosition.isRightAligned()) {
                  extent = this.slotExtents[lastSlot];
                  if (following.isLeftAligned()) {
                     for(int slot = secondSlot + following.getFormat().getSectionIndex() + 1; slot < this.slotExtents.length; ++slot) {
                        if (extent < this.slotExtents[slot]) {
                           extent = this.slotExtents[slot];
                        }
                     }
                  }
               }

               int ownTop = top + object.getTopOffset();
               // The object never moves above its own top: own top 120 with extent 200 gives 200,
               // and extent 90 gives 120.
               result = extent > ownTop ? extent : top + object.getTopOffset();
            }
         } else {
            result = top + object.getTopOffset();
         }
      } else {
         // Without a special child nothing is recorded, and the extent is chosen from the kind of
         // the following position instead.
         boolean hasNext = index + 1 < childCount || this.nextPosition != null;
         if (hasNext) {
            DataContext following = this.dataPositionAfter(index, childCount);
            if (requiresSeparateRow(endPosition, following, this.lastFieldValue)) {
               FormattedAreaObject area = (FormattedAreaObject)object;
               result = top + object.getTopOffset();
            } else {
               int extent = 0;
               if (following.isContinued()) {
                  extent = this.slotExtents[firstSlot];
               } else if (following.isFull()) {
                  extent = this.slotExtents[secondSlot];
               } else if (following.isLeftAligned()) {
                  // A left-aligned follower takes the extent for this object's kind, with bottom
                  // and top ends reading slots 0 and 1.
                  int slot;
                  if (endPosition.isLeftAligned()) {
                     slot = secondSlot + endPosition.getFormat().getSectionIndex() + 1;
                     extent = this.slotExtents[slot];
                  } else if (endPosition.isRightAligned()) {
                     extent = this.slotExtents[lastSlot];
                  } else if (endPosition.isAtBottom()) {
                     extent = this.slotExtents[0];
                  } else if (endPosition.isAtTop()) {
                     extent = this.slotExtents[1];
                  }

                  if (following.isLeftAligned()) {
                     for(slot = secondSlot + following.getFormat().getSectionIndex() + 1; slot < this.slotExtents.length; ++slot) {
                        if (extent < this.slotExtents[slot]) {
                           extent = this.slotExtents[slot];
                        }
                     }
                  }
               } else if (following.isRightAligned()) {
                  extent = this.slotExtents[lastSlot];
                  if (following.isLeftAligned()) {
                     for(int slot = secondSlot + following.getFormat().getSectionIndex() + 1; slot < this.slotExtents.length; ++slot) {
                        if (extent < this.slotExtents[slot]) {
                           extent = this.slotExtents[slot];
                        }
                     }
                  }
               }

               int ownTop = top + object.getTopOffset();
               result = ownTop < extent ? extent : ownTop;
            }
         } else {
            result = top + object.getTopOffset();
         }
      }

      return result;
   }

   /**
    * While a look-ahead row is being laid out, usedSpace becomes the span offset plus the amount
    * the base class placed.
    */
   protected int placeBottomUp(ItemSpan span) {
      int placed = super.placeBottomUp(span);
      if (this.nextPosition != null) {
         this.usedSpace = span.offset + placed;
      }

      return placed;
   }

   /**
    * Decides whether the object ending at first and the one starting at second go into separate
    * rows. Missing positions or an incomplete row never split. The checks run in order: a
    * suppressed first splits unless second is continued; a continued second stays; an empty first
    * splits unless second is full; a full second stays; a right-aligned first stays with a
    * right-aligned or non-header second; two non-headers stay together; and a second before the
    * data source's first position stays.
    */
   protected boolean requiresSeparateRow(DataContext first, DataContext second, GroupPath previousValue) {
      if (first == null) {
         return false;
      } else if (second == null) {
         return false;
      } else if (!this.isRowComplete()) {
         return false;
      } else {
         boolean firstIsHeader = first.getFormat().isHeader();
         boolean secondIsHeader = second.getFormat().isHeader();
         if (first.isSuppressed() && !second.isContinued()) {
            return true;
         } else if (second.isContinued()) {
            return false;
         } else if (first.isEmpty() && !second.isFull()) {
            return true;
         } else if (second.isFull()) {
            return false;
         } else if (first.isRightAligned() && (second.isRightAligned() || !secondIsHeader)) {
            return false;
         } else if (!firstIsHeader && !secondIsHeader) {
            return false;
         } else if (second.compareTo(this.dataSource.getFirstPosition()) < 0) {
            return false;
         } else {
            // From here second must be the data source's first position, so getFieldValue reads
            // the current group value.
            CrystalAssert.check(this.dataSource.getFirstPosition().equals(second));
            GroupPath currentValue = null;

            try {
               currentValue = this.dataSource.getFieldValue();
            } catch (DataEngineException e) {
               CrystalAssert.check(false, e.getMessage());
            }

            // A missing value splits the row. Two left-aligned positions stay together when the
            // previous value is at least as deep. Otherwise they split only when all shared levels
            // match; previous depth 2 and current depth 3 compare levels 1 and 2.
            if (previousValue != null && currentValue != null) {
               int previousCount = previousValue.getGroupLevel();
               int currentCount = currentValue.getGroupLevel();
               if (first.isLeftAligned() && second.isLeftAligned() && previousCount >= currentCount) {
                  return false;
               } else {
                  int count = Math.min(previousCount, currentCount);
                  return count > 0 ? !hasDifferentValues(previousValue, currentValue, count) : false;
               }
            } else {
               return true;
            }
         }
      }
   }

   /**
    * Compares levels 1 to count with != and returns true at the first mismatch. A null path, or
    * one shallower than count, throws IndexOutOfBoundsException, so callers pass at most the
    * smaller depth.
    */
   static boolean hasDifferentValues(GroupPath first, GroupPath second, int count) throws IndexOutOfBoundsException {
      if (first == null) {
         throw new IndexOutOfBoundsException();
      } else if (second == null) {
         throw new IndexOutOfBoundsException();
      } else {
         for(int index = 1; index <= count; ++index) {
            if (first.getGroupLevel() < index) {
               throw new IndexOutOfBoundsException();
            }

            if (second.getGroupLevel() < index) {
               throw new IndexOutOfBoundsException();
            }

            if (first.getValueAt(index) != second.getValueAt(index)) {
               return true;
            }
         }

         return false;
      }
   }

   protected PendingBreak getPendingBreak() {
      return this.pendingBreak;
   }

   protected boolean canUseSavedPosition(DataContext position) {
      if (super.canUseSavedPosition(position)) {
         return true;
      } else {
         int usedHeight = 0;

         // Adds up child heights plus gaps until a child ends after position. Reuse is refused if
         // less than half the parameter height came before it: with height 1000, 400 used refuses
         // and 500 allows. If no child ends after position, reuse is allowed.
         for(int index = 0; index < this.currentContainer.getChildCount(); ++index) {
            FormattedObject child = this.currentContainer.getChild(index);
            DataContext endPosition = child.getEndPosition(true);
            if (endPosition != null && endPosition.compareTo(position) > 0) {
               if ((double)usedHeight < (double)this.params.getSize().getHeight() * 0.5) {
                  return false;
               }

               return true;
            }

            usedHeight += child.getFormatSize().getHeight() + this.gap;
         }

         return true;
      }
   }
}
