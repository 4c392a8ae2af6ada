/*
 * Presents a list of child cursors as one continuous cursor, numbering records across the children
 * in list order. Navigation crosses into the next or previous child when the current one runs out.
 * The pair activeIndex and activeCursor records where the composite stands, and activateCursor
 * keeps the two in step. Adding or deleting records throws UnsupportedOperationException. Only
 * non-null ICursor elements may be added to the list.
 */
package com.jalrolor.sdk.occa.report.data;

import com.jalrolor.sdk.occa.report.lib.ReportSDKException;
import com.jalrolor.sdk.occa.report.lib.ReportSDKVector;

public class CompositeCursor extends ReportSDKVector implements ICursor {
   /**
    * Index of the active child, or -1 after a failed activation or move. It starts at 0 with no
    * cursor, so the first navigation call activates child 0.
    */
   private int activeIndex = 0;
   /**
    * Stays null until a child is activated; isEOF reports true while it is null.
    */
   private ICursor activeCursor = null;

   public CompositeCursor(CompositeCursor cursor) {
      cursor.copyTo(this, true);
   }

   public CompositeCursor() {
   }

   @Override
   public void addNew() {
      throw new UnsupportedOperationException();
   }

   // Makes the cursor at the given index the active one; returns false if the index is out of range.
   private boolean activateCursor(int index) {
      // Reuses the current child when it is already active. Otherwise both fields are cleared
      // first, so an out-of-range index leaves no active child and activeIndex at -1.
      if (this.activeIndex == index && this.activeCursor != null) {
         return true;
      } else {
         int size = this.size();
         this.activeCursor = null;
         this.activeIndex = -1;
         if (0 <= index && size > index) {
            this.activeCursor = (ICursor)this.get(index);
            this.activeIndex = index;
            // A null element is replaced by an EmptyCursor so later calls can use activeCursor
            // without null checks.
            if (this.activeCursor == null) {
               this.activeCursor = new EmptyCursor();
            }

            return true;
         } else {
            return false;
         }
      }
   }

   @Override
   public void delete() {
      throw new UnsupportedOperationException();
   }

   public int getActiveCursorIndex() {
      return this.activeIndex;
   }

   @Override
   public Record getCurrentRecord() throws ReportSDKException {
      // If activeIndex is out of range, for example -1 after a failed moveTo, no child can be
      // activated and this throws NullPointerException.
      if (!this.activateCursor(this.activeIndex)) {
         throw new NullPointerException();
      } else {
         return this.activeCursor.getCurrentRecord();
      }
   }

   @Override
   public int getCurrentRecordNumber() throws ReportSDKException {
      FetchedRecordCountInfo info = new FetchedRecordCountInfo();
      return this.getCurrentRecordNumber(info);
   }

   public int getCurrentRecordNumber(FetchedRecordCountInfo info) throws ReportSDKException {
      int size = this.size();
      if (this.activeIndex >= 0 && this.activeIndex < size) {
         // The result is the total record count of every child before the active one, plus the
         // active child's own current number. For example, with children of 3 and 5 records and
         // the second at its record 2, the result is 3 + 2 = 5.
         int recordNumber = 0;
         Object lastCursor = null;

         for(int index = 0; index < this.activeIndex; ++index) {
            ICursor cursor = (ICursor)this.get(index);
            if (cursor != null) {
               recordNumber += cursor.getRecordCount(new FetchedRecordCountInfo());
            }
         }

         if (this.activateCursor(this.activeIndex)) {
            ICursor cursor = (ICursor)this.get(this.activeIndex);
            if (cursor != null) {
               recordNumber += cursor.getCurrentRecordNumber();
            }
         }

         return recordNumber;
      } else {
         // With no valid active child, the record number is 0.
         return 0;
      }
   }

   @Override
   public boolean getIsTotalRecordKnown() throws ReportSDKException {
      // True only if every non-null child knows its total. Null children are skipped, and an empty
      // list gives true.
      boolean known = true;
      ICursor cursor = null;

      for(int index = 0; index < this.size(); ++index) {
         cursor = (ICursor)this.get(index);
         if (cursor != null && !cursor.getIsTotalRecordKnown()) {
            known = false;
            break;
         }
      }

      return known;
   }

   @Override
   public int getRecordCount(FetchedRecordCountInfo info) throws ReportSDKException {
      boolean totalKnown = true;
      int size = this.size();
      int total = 0;

      // Sums the children's counts, treating a null child as 0. The total is reported unknown as
      // soon as any child's info says so; for a null child, that check reads an info object no
      // child filled in.
      for(int index = 0; index < size; ++index) {
         ICursor cursor = (ICursor)this.get(index);
         FetchedRecordCountInfo cursorInfo = new FetchedRecordCountInfo();
         int recordCount = 0;
         if (cursor != null) {
            recordCount = cursor.getRecordCount(cursorInfo);
         }

         if (!cursorInfo.isTotalRecordsKnown()) {
            totalKnown = false;
         }

         total += recordCount;
      }

      info.setIsTotalRecordsKnown(totalKnown);
      return total;
   }

   @Override
   public boolean isEOF() throws ReportSDKException {
      // No active child counts as end of data.
      return this.activeCursor != null ? this.activeCursor.isEOF() : true;
   }

   @Override
   public void moveFirst() throws ReportSDKException {
      // Starts at -1 so the pre-increment tries child 0 first. It then moves forward past children
      // still at EOF after moveFirst, stopping at the first child with data or when activation
      // fails past the end.
      int index = -1;
      int size = this.size();

      while(this.activateCursor(++index)) {
         this.activeCursor.moveFirst();
         if (!this.isEOF() || index >= size) {
            break;
         }
      }
   }

   @Override
   public void moveLast() throws ReportSDKException {
      // Mirrors moveFirst: starting from size, the pre-decrement tries the last child first and
      // walks backwards with moveLast.
      int index = this.size();

      while(this.activateCursor(--index)) {
         this.activeCursor.moveLast();
         if (!this.isEOF() || index < 0) {
            break;
         }
      }
   }

   @Override
   public boolean moveNext() throws ReportSDKException {
      if (!this.activateCursor(this.activeIndex)) {
         return false;
      } else {
         // Tries to move within the current child first. If that fails, it activates each
         // following child, calls moveFirst, and skips those at EOF. Running past the last child
         // returns false and leaves no active child.
         boolean moved = this.activeCursor.moveNext();
         if (!moved) {
            moved = true;

            do {
               if (!this.activateCursor(this.activeIndex + 1)) {
                  return false;
               }

               this.activeCursor.moveFirst();
            } while(this.isEOF());
         }

         return moved;
      }
   }

   @Override
   public boolean movePrevious() throws ReportSDKException {
      if (!this.activateCursor(this.activeIndex)) {
         return false;
      } else {
         boolean moved = this.activeCursor.movePrevious();
         if (!moved) {
            // At the first child there is nothing earlier, so the child's false result is returned
            // and that child stays active.
            if (this.activeIndex <= 0) {
               return moved;
            }

            moved = true;

            // Steps to earlier children, calling moveLast on each and skipping any that stay at
            // EOF.
            do {
               if (!this.activateCursor(this.activeIndex - 1)) {
                  return false;
               }

               this.activeCursor.moveLast();
            } while(this.isEOF());
         }

         return moved;
      }
   }

   @Override
   public boolean moveTo(int position) throws ReportSDKException {
      // Negative positions are rejected without changing the active child.
      if (position < 0) {
         return false;
      } else {
         int size = this.size();
         int total = 0;
         int targetIndex = -1;
         int previousTotal = 0;
         int found = 0;
         Object lastCursor = null;

         // Accumulates child counts until the running total passes the position, then moves that
         // child to the position relative to its own start. With counts 3 and 5 and position 4,
         // the first total is 3, which is not above 4. The second total is 8, so the second child
         // moves to 4 - 3 = 1.
         for(int index = 0; index < size; ++index) {
            ICursor cursor = (ICursor)this.get(index);
            FetchedRecordCountInfo info = new FetchedRecordCountInfo();
            int recordCount = 0;
            if (cursor != null) {
               recordCount = cursor.getRecordCount(info);
            }

            previousTotal = total;
            total += recordCount;
            if (position < total) {
               targetIndex = index;
               cursor.moveTo(position - previousTotal);
               found = 1;
               break;
            }

            // The count of this cursor is not final yet, so try to reach the position inside it.
            if (cursor != null && !info.isTotalRecordsKnown()) {
               // The offset is taken from the child's start, and the move counts as a success
               // only if the child lands on that record number.
               int offset = position - previousTotal;
               cursor.moveTo(offset);
               int reached = cursor.getCurrentRecordNumber();
               if (offset == reached) {
                  targetIndex = index;
                  found = 1;
                  break;
               }

               // After the probe, the count is read again, since moving may have changed what the
               // child reports, and the running total is rebuilt from previousTotal.
               recordCount = cursor.getRecordCount(info);
               total = previousTotal + recordCount;
            }
         }

         if (found == 0) {
            // When no child holds the position, no child stays active, so isEOF returns true and
            // getCurrentRecord throws.
            this.activeCursor = null;
            this.activeIndex = -1;
            return false;
         } else {
            // Only switches to the found child; that child was already positioned above.
            this.activateCursor(targetIndex);
            return true;
         }
      }
   }

   @Override
   public boolean add(Object element) {
      // Rejecting null and non-ICursor elements keeps the casts to ICursor elsewhere in this class
      // valid.
      if (element == null) {
         throw new NullPointerException();
      } else if (!(element instanceof ICursor)) {
         throw new ClassCastException();
      } else {
         return super.add(element);
      }
   }

   @Override
   public void add(int index, Object element) {
      // Same check for insertion at an index.
      if (element == null) {
         throw new NullPointerException();
      } else if (!(element instanceof ICursor)) {
         throw new ClassCastException();
      } else {
         super.add(index, element);
      }
   }
}
