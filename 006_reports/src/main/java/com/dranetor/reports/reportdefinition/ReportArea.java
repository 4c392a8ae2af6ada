/*
 * Abstract report object that owns a list of item children, each tied to a section, and keeps
 * their layout in step with its own. layoutChildren stacks the items vertically to work out the
 * area's size, and setX, setBounds and applyChange push positions and changes down to every item.
 * setLocation places the frame and top objects relative to a given point, and attachElements links
 * each current child back to this area. serialize and deserialize wrap the base fields in record
 * 204.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.TwipRect;
import com.dranetor.reports.common.TwipPoint;
import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.TwipSize;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.archive.ArchiveException;

import java.util.List;

public abstract class ReportArea extends ReportObject {
   protected ReportArea() {
   }

   ReportArea(ElementList elements, short kind) {
      super(elements, kind);
   }

   public boolean isSpecial() {
      return true;
   }

   /**
    * Does not create anything: it returns the first child whose section equals the given one, and
    * null when the section is null or no child matches.
    */
   protected ReportObjectBase createItem(ReportObject section) {
      if(section == null) {
         return null;
      } else {
         CrystalAssert.check(section.isContainer());
         int count = this.getItemCount();

         for(int i = 0; i < count; ++i) {
            ReportObjectBase item = this.getItem(i);
            if(item != null && item.getSection().equals(section)) {
               return item;
            }
         }

         return null;
      }
   }

   /**
    * Links only the children present now; items added later are not linked by this call.
    */
   void attachElements() {
      int count = this.children.size();

      for(int i = 0; i < count; ++i) {
         ReportObjectBase item = (ReportObjectBase)this.children.get(i);
         item.setArea(this);
      }

   }

   /**
    * Resets size to zero, then clears each child's objects, takes the width of the first child
    * whose width is non-zero, and sums all child heights. A grid spacing is added once for each
    * gap between items, so heights 200, 300 and 100 with a spacing of 20 give 600 + 2 * 20 = 640.
    * When the summed height is 0, the size stays ZERO_SIZE and the grid is never consulted.
    */
   protected void layoutChildren() {
      this.size = TwipSize.ZERO_SIZE;
      int width = 0;
      int totalHeight = 0;
      int count = this.children.size();

      for(int i = 0; i < count; ++i) {
         ReportObjectBase item = (ReportObjectBase)this.children.get(i);
         CrystalAssert.check(item != null);
         item.clearObjects();
         // width stays 0 until some child reports a non-zero width, and after that later children
         // cannot change it.
         if(width == 0) {
            width = item.getAlignment().getWidth();
         }

         totalHeight += item.getAlignment().getHeight();
      }

      if(totalHeight > 0) {
         CrystalAssert.check(this.section != null && count > 0);
         ReportGridBase grid = this.section.getGrid();
         CrystalAssert.check(grid != null);
         int height = totalHeight + grid.getStyleValue(LineMetricKind.CrossTabBorderLocation.ROW_LABELS_HORIZONTAL_LINES) * (count - 1);
         this.size = new TwipSize(width, height);
      }
   }

   /**
    * Asks the children in order for a record describing the change and stops at the first non-null
    * one; only then is that pair applied to every child through containsPoint. When no child
    * produces a record, it returns false and moves no child.
    */
   protected boolean applyChange(GridChild child, TwipRect bounds) {
      IntPair record = null;
      int count = this.children.size();
      boolean changed = false;

      for(int i = 0; i < count; ++i) {
         ReportObjectBase item = (ReportObjectBase)this.children.get(i);
         CrystalAssert.check(item != null);
         record = item.createRecord(child, bounds);
         if(record != null) {
            changed = true;
            break;
         }
      }

      if(changed) {
         for(int i = 0; i < count; ++i) {
            ReportObjectBase item = (ReportObjectBase)this.children.get(i);
            CrystalAssert.check(item != null);
            item.containsPoint(bounds, record.getFirst(), record.getSecond(), false);
         }
      }

      return changed;
   }

   /**
    * Passes the fixed offsets 0 and 0 to every child.
    */
   protected void setBounds(TwipRect bounds) {
      int first = 0;
      int second = 0;
      int count = this.children.size();

      for(int i = 0; i < count; ++i) {
         ReportObjectBase item = (ReportObjectBase)this.children.get(i);
         CrystalAssert.check(item != null);
         item.containsPoint(bounds, first, second, false);
      }

   }

   /**
    * After the area's own x is set, the new x becomes each child's x offset.
    */
   protected void setX(int x) {
      super.setX(x);
      int count = this.children.size();

      for(int i = 0; i < count; ++i) {
         ReportObjectBase item = (ReportObjectBase)this.children.get(i);
         CrystalAssert.check(item != null);
         item.setOffsetX(x);
      }

   }

   /**
    * The frame's content width loses each padding twice: a width of 1000 with left padding 50 and
    * right padding 30 leaves 1000 - 100 - 60 = 840. fitHeightToContent runs first whether or not a
    * frame exists.
    */
   void setInnerWidth(int width) {
      super.fitHeightToContent();
      if(this.frameObject != null) {
         this.frameObject.setContentWidth(width - 2 * this.getLeftPadding() - 2 * this.getRightPadding());
      }

   }

   /**
    * Places the frame and top object upward from state.height. With height 2000, top height 300,
    * frame height 500, top and bottom padding 20 and 10, and spacing 40, the frame goes to 2000 -
    * 300 - 500 + 30 - 40 = 1190 and the top object to 2000 - 300 + 30 = 1730. The spacing is
    * subtracted only when a top object adds height, and the frame's x comes from state.x while the
    * top object's x comes from this area's own location.
    */
   protected void setLocation(TwipPoint state) {
      CrystalAssert.check(this.section != null);
      int topHeight = 0;
      if(this.topObject != null) {
         topHeight = this.getTotalHeight();
      }

      int frameHeight = 0;
      if(this.frameObject != null) {
         frameHeight = this.getFrameHeight();
      }

      ReportGridBase grid = this.section.getGrid();
      CrystalAssert.check(grid != null);
      int spacing = grid.getStyleValue(LineMetricKind.CrossTabBorderLocation.COLUMN_LABELS_HORIZONTAL_LINES);
      if(this.frameObject != null) {
         int frameY = state.height - topHeight - frameHeight + this.getTopPadding() + this.getBottomPadding();
         if(topHeight != 0) {
            frameY -= spacing;
         }

         this.frameObject.setContainerX(state.x + this.getLeftPadding() + this.getRightPadding());
         this.frameObject.setContainerY(frameY);
      }

      if(this.topObject != null) {
         this.topObject.setContainerY(state.height - topHeight + this.getTopPadding() + this.getBottomPadding());
         this.topObject.setContainerX(this.location.x + this.getLeftPadding() + this.getRightPadding());
      }

   }

   // Returns the area that follows this one in its section, or null if there is none.
   protected ReportObject getParent() {
      List areas = this.section.getAreas();
      int next = areas.indexOf(this) + 1;
      // indexOf returns -1 when this area is not in its section's list, which makes next 0.
      if(next == 0) {
         return null;
      } else if(next < areas.size()) {
         return (ReportObject)areas.get(next);
      } else {
         return null;
      }
   }

   void serialize(ITslvOutputRecordArchive writer, ReportDocument2 document) throws ReportException, ArchiveException {
      writer.startRecord(204, 1792, 1);
      super.serialize(writer, document);
      writer.endRecord();
   }

   void deserialize(ITslvInputRecordArchive reader) throws ReportException, ArchiveException {
      // Expects record 204 as written by serialize, and skips whatever the base class leaves
      // unread.
      reader.loadRecord(204, 1792, 101);
      super.deserialize(reader);
      reader.skipRestOfRecord();
   }

   /**
    * Only the area at position 0 of its section counts as displayable.
    */
   public boolean isDisplayable() {
      return this.equals(this.section.getAreaAt(0));
   }
}
