/*
 * Places a group format relative to the report grid of its owning group section by storing an x/y
 * offset. getOffset adds that offset to the grid's position and caches the resulting point;
 * without an owner or grid the base is the zero position. The offset is saved as two Int32 values
 * in record 331 and read back with negative values raised to zero.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.TwipPoint;
import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.archive.ArchiveException;
import com.jalrolor.reports.common.asserts.CrystalAssert;

class GroupFormat extends FormatAdapter {
   private GroupSection owner = null;
   private int xOffset = 0;
   private int yOffset = 0;
   private TwipPoint cachedPosition;

   /**
    * Used only by read, which fills the offsets from the archive; the owner stays null until
    * setOwner is called.
    */
   private GroupFormat() {
      this.cachedPosition = TwipPoint.ZERO_POSITION;
   }

   /**
    * A null offset leaves both offsets at zero.
    */
   GroupFormat(GroupSection owner, TwipPoint offset) {
      this.cachedPosition = TwipPoint.ZERO_POSITION;
      this.owner = owner;
      if (offset != null) {
         this.xOffset = offset.x;
         this.yOffset = offset.y;
      }

   }

   boolean isEmpty() {
      return true;
   }

   /**
    * The argument is ignored; getSection always derives the section from the owner's grid.
    */
   void setSection(Formatting section) {
   }

   Formatting getSection() {
      ReportGridBase grid = this.getOwnerObject();
      return grid != null ? grid.getFormatting() : null;
   }

   void setOffset(TwipPoint offset) {
      this.xOffset = offset.x;
      this.yOffset = offset.y;
   }

   /**
    * Copies other's stored offset, since getOffset returns other's owner position plus its offset.
    * Example: owner at (100,50) with offset (10,5) sets this offset to (10,5).
    */
   void copyFrom(FormatAdapter other) {
      CrystalAssert.check(other instanceof GroupFormat);
      GroupFormat source = (GroupFormat) other;
      this.xOffset = source.xOffset;
      this.yOffset = source.yOffset;
   }

   // Returns the owner's position moved by this offset, rebuilt only when it changed.
   TwipPoint getOffset() {
      TwipPoint base = TwipPoint.ZERO_POSITION;
      if (this.getOwnerObject() != null) {
         base = this.getOwnerObject().getPosition();
      }

      // Compares the cache against base plus offset, so moving the grid or changing the offset
      // both force a new point; otherwise the same cached instance is returned.
      if (this.cachedPosition.x != base.x + this.xOffset || this.cachedPosition.y != base.y + this.yOffset) {
         this.cachedPosition = base.addOffset(this.xOffset, this.yOffset);
      }

      return this.cachedPosition;
   }

   GroupSection getOwner() {
      return this.owner;
   }

   void setOwner(GroupSection owner) {
      this.owner = owner;
   }

   /**
    * Null when there is no owning section.
    */
   ReportGridBase getOwnerObject() {
      return this.owner != null ? this.owner.getReportGrid() : null;
   }

   void write(ITslvOutputRecordArchive writer) throws ReportException, ArchiveException {
      writer.startRecord(331, 1792, 1);
      writer.storeInt32(this.xOffset);
      writer.storeInt32(this.yOffset);
      writer.endRecord();
   }

   /**
    * Reads x then y, the order write stores them; a stored -20 becomes 0, and anything left in the
    * record is skipped.
    */
   void readOffsetFields(ITslvInputRecordArchive reader) throws ReportException, ArchiveException {
      this.xOffset = reader.loadInt32();
      this.yOffset = reader.loadInt32();
      if (this.xOffset < 0) {
         this.xOffset = 0;
      }

      if (this.yOffset < 0) {
         this.yOffset = 0;
      }

      reader.skipRestOfRecord();
   }

   /**
    * The result has no owner, so getOffset uses the zero position as its base until setOwner is
    * called.
    */
   static FormatAdapter read(ITslvInputRecordArchive reader) throws ReportException, ArchiveException {
      GroupFormat format = new GroupFormat();
      format.readOffsetFields(reader);
      return format;
   }
}
