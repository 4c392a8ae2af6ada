/*
 * Wraps one formatted area and hands out a cached section model for each child section, creating
 * each one the first time it is requested. The area's absolute position is the container's offset
 * for the area, or the fallback origin when there is no container, plus a fixed offset. Section
 * models add their own offset within the area to this position to get their origin.
 */
package com.dranetor.reports.formatter.formatter.lightmodel.cellmodel;

import com.dranetor.reports.common.TwipPoint;
import com.dranetor.reports.formatter.formatter.objectformatter.FormattedArea;
import com.dranetor.reports.formatter.formatter.objectformatter.IFormattedObjectContainer;
import com.dranetor.reports.formatter.formatter.objectformatter.IFormattedSection;
import com.dranetor.reports.formatter.formatter.paginator.FormattedPage;

import java.util.ArrayList;
import java.util.List;

class AreaCellContext {
   private IFormattedObjectContainer container;
   private FormattedArea area;
   private List<SectionCellModel> sectionCells;
   private TwipPoint fallbackOrigin;
   private TwipPoint offset;

   public AreaCellContext(FormattedArea area, IFormattedObjectContainer container, TwipPoint offset, TwipPoint fallbackOrigin) {
      this.area = area;
      // The capacity is only a sizing hint. The list starts empty and getSectionCell fills it
      // lazily.
      this.sectionCells = new ArrayList(area.getChildCount());
      this.container = container;
      this.offset = offset;
      this.fallbackOrigin = fallbackOrigin;
   }

   public AreaCellContext(FormattedArea area, IFormattedObjectContainer container, TwipPoint offset) {
      this(area, container, offset, TwipPoint.ZERO_POSITION);
   }

   public AreaCellContext(FormattedArea area, FormattedPage page) {
      this(area, page, TwipPoint.ZERO_POSITION);
   }

   public AreaCellContext(FormattedArea area, TwipPoint fallbackOrigin) {
      this(area, (IFormattedObjectContainer)null, TwipPoint.ZERO_POSITION, fallbackOrigin);
   }

   TwipPoint getAbsolutePosition() {
      TwipPoint origin;
      if (this.container != null) {
         origin = this.container.getChildOffset(this.area);
      } else {
         origin = this.fallbackOrigin;
      }

      // Example: a container offset of (1000, 2000) plus an offset of (100, 50) gives (1100,
      // 2050). With no container, the fallback origin takes the container's place.
      return new TwipPoint(origin.x + this.offset.x, origin.y + this.offset.y);
   }

   int getSectionCount() {
      return this.area.getChildCount();
   }

   /**
    * The index must be below getSectionCount. The list is padded with nulls up to the index so
    * that set succeeds; for example, an empty list and index 2 get three nulls before slot 2 is
    * filled. Later calls return the same instance.
    */
   SectionCellModel getSectionCell(int index) {
      SectionCellModel cell = null;
      if (index < this.sectionCells.size()) {
         cell = this.sectionCells.get(index);
      }

      if (null == cell) {
         cell = new SectionCellModel((IFormattedSection)this.area.getChild(index), this);

         while(this.sectionCells.size() <= index) {
            this.sectionCells.add((SectionCellModel)null);
         }

         ((List)this.sectionCells).set(index, cell);
      }

      return cell;
   }

   TwipPoint getSectionOffset(SectionCellModel cell) {
      return this.area.getChildOffset(cell.getSection());
   }
}
