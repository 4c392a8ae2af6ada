/*
 * Represents one placed cell of a report's cell model: a position, a size taken from an
 * AbstractCellModel source, and a row and column placement, span, layer and consumed flag that are
 * set later through setters. Two overlap tests compare a cell with a list of others.
 * findOverlappingCell scans the whole list and measures overlap against this cell's own size.
 * isOverlapped looks only at cells after this one, measures against the other cell's size and
 * ignores consumed cells. Formatting queries such as hyperlink, rotation, adornments and borders
 * read the source's formatted object on each call, except the background colour, which is cached;
 * two comparators give the sort orders for cell lists.
 */
package com.dranetor.reports.formatter.formatter.lightmodel.cellmodel;

import com.dranetor.reports.common.TwipSize;
import com.dranetor.reports.formattedcontentmodel.cellmodel.CMCellTypeEnum;
import com.dranetor.reports.formattedcontentmodel.cellmodel.ICMCellObject;
import com.dranetor.reports.formatter.formatter.objectformatter.FormattedReportObject;
import com.dranetor.reports.formatter.formatter.objectformatter.IFormattedObject;
import com.dranetor.reports.formatter.formatter.objectformatter.IFormattedReportObject;
import com.dranetor.reports.formatter.formatter.objectformatter.IFormattedSection;
import com.dranetor.reports.reportdefinition.AdornmentProperties;
import com.dranetor.reports.reportdefinition.IAdornments;

import java.awt.Color;
import java.util.Comparator;
import java.util.List;

/**
 * A cell placed at (x, y) in the cell model for one AbstractCellModel. Width and height are copied
 * from the source once, then changed only through setWidth and setHeight.
 */
class CMCellObject implements ICMCellObject {
   /**
    * Source of the cell's starting size and of the formatting properties read below; the
    * constructor reads its size at once, so it must not be null.
    */
   private AbstractCellModel cellSource;
   private int height;
   private int width;
   private int x;
   private int y;
   private CMCellTypeEnum cellType;
   /**
    * Placement fields stay 0 until their setters run; getStartRow, getRowIndex and
    * getStartingRowIndex all return startingRow.
    */
   private int startingRow;
   /**
    * Returned by both getRowSpan and getRowCount.
    */
   private int rowSpan;
   /**
    * Read by isOverlapped on the other cells of a list: a consumed later cell no longer counts as
    * overlapping this one.
    */
   private boolean consumed;
   /**
    * Read only by LessCompPushDownComparator, where layer 0 sorts after non-zero layers.
    */
   private int layer;
   private int columnSpan;
   /**
    * Returned by both getColumnIndex and getStartingColumnIndex.
    */
   private int startingColumn;
   /**
    * Shared comparator instances; neither comparator class has fields, so one instance of each
    * serves every sort.
    */
   public static CMCellObject.LessCompPushDownComparator pushDownComparator = new CMCellObject.LessCompPushDownComparator();
   public static CMCellObject.LessCompComparator lessComparator = new CMCellObject.LessCompComparator();
   /** The order FCMCellModel.assignColumns places the cells in (written for this build): by x, then y, the taller cell
    * first at the same x and y; cells alike in all three compare equal, so the sort keeps their order. */
   public static final Comparator<CMCellObject> COLUMN_ORDER_COMPARATOR = Comparator.comparingInt(CMCellObject::getX)
      .thenComparingInt(CMCellObject::getY).thenComparing(Comparator.comparingInt(CMCellObject::getHeight).reversed());
   /**
    * Filled lazily by getBackgroundColour; while null, the next call resolves it again.
    */
   private Color backgroundColour = null;
   /**
    * Used by getHyperlink only when the formatted object's own link is empty.
    */
   private String hyperlink = null;

   public CMCellObject(AbstractCellModel cellSource, int x, int y) {
      // Cells made without a type are data page cells.
      this(cellSource, x, y, CMCellTypeEnum.DataPageCell);
   }

   public int getLayer() {
      return this.layer;
   }

   public CMCellObject(AbstractCellModel cellSource, int x, int y, CMCellTypeEnum cellType) {
      super();
      this.cellSource = cellSource;
      this.height = this.cellSource.getHeight();
      this.width = this.cellSource.getWidth();
      this.x = x;
      this.y = y;
      this.cellType = cellType;
   }

   /**
    * Built on each call from the current width and height; both overlap tests read cx and cy from
    * it.
    */
   public TwipSize getSize() {
      return new TwipSize(this.width, this.height);
   }

   public int getWidth() {
      return this.width;
   }

   public int getHeight() {
      return this.height;
   }

   void setWidth(int width) {
      this.width = width;
   }

   void setHeight(int height) {
      this.height = height;
   }

   public void setY(int y) {
      this.y = y;
   }

   public int getY() {
      return this.y;
   }

   /**
    * Top, left and right edges of the cell, and the row it starts at, under the names the cell
    * model uses.
    */
   public int getTop() {
      return this.y;
   }

   public int getLeft() {
      return this.x;
   }

   /**
    * Right edge, so a cell at x 300 with width 200 gives 500; it follows any later setWidth.
    */
   public int getX2() {
      return this.x + this.width;
   }

   public int getStartRow() {
      return this.startingRow;
   }

   public int getRowIndex() {
      return this.startingRow;
   }

   public void setRowSpan(int rowSpan) {
      this.rowSpan = rowSpan;
   }

   @Override
   public CMCellTypeEnum getCellType() {
      return this.cellType;
   }

   /**
    * Returns the first cell of the list that this cell overlaps sufficiently, or null.
    */
   public CMCellObject findOverlappingCell(List<CMCellObject> cells) {
      // A pair is measured when neither cell is an alignment or virtual page cell, or when both
      // share a non-virtual type and either source is null, or the sources differ, wrap different
      // formatted objects and report the same object type; a virtual cell is never matched.
      for (CMCellObject other : cells) {
         if (this.getCellType() != CMCellTypeEnum.AlignmentPageCell
               && other.getCellType() != CMCellTypeEnum.AlignmentPageCell
               && this.getCellType() != CMCellTypeEnum.VirtualPageCell
               && other.getCellType() != CMCellTypeEnum.VirtualPageCell
               || this.getCellType() == other.getCellType()
               && this.getCellType() != CMCellTypeEnum.VirtualPageCell
               && other.getCellType() != CMCellTypeEnum.VirtualPageCell
               && (this.getCellSource() == null
                  || other.getCellSource() == null
                  || other.getCellSource() != this.getCellSource()
                  && other.getCellSource().getFormattedObject() != this.getCellSource().getFormattedObject()
                  && other.getCellSource().getObjectType() == this.getCellSource().getObjectType())) {
            int left = this.getX();
            int top = this.getY();
            TwipSize size = this.getSize();
            // This cell starts before the other's right edge and its right edge reaches at least
            // the other's left edge, so touching at this cell's right edge still passes.
            if (left < other.getX() + other.getSize().cx && left + size.cx >= other.getX()) {
               double horizontalOverlap;
               // Share of this cell's width that the other covers: 1.0 when the other spans it,
               // else the covered part divided by this width.
               if (other.getX() <= left && other.getX() + other.getSize().cx >= left + size.cx) {
                  horizontalOverlap = 1.0D;
               } else if (other.getX() <= left) {
                  horizontalOverlap = (double)(other.getX() + other.getSize().cx - left) / (double)size.cx;
               } else {
                  horizontalOverlap = (double)(left + size.cx - other.getX()) / (double)size.cx;
               }

               // Other's bottom minus this top, over this height, capped at 1.0 once the other
               // reaches below this bottom; the other's top is not used.
               double verticalExtent = (double)(other.getY() + other.getSize().cy - top);
               double verticalOverlap = other.getY() + other.getSize().cy > top + size.cy ? 1.0D : verticalExtent / (double)size.cy;
               // E.g. this at (0,0) sized 100 by 200, other at (50,0) sized 100 by 100: horizontal
               // (100 - 50) / 100 = 0.5, vertical 100 / 200 = 0.5, and 0.5 >= 0.5 returns the
               // other.
               if (horizontalOverlap >= verticalOverlap || verticalOverlap > 0.5D && horizontalOverlap > 0.5D) {
                  return other;
               }
            }
         }
      }

      // Also the result for an empty list or when no eligible cell passes.
      return null;
   }

   protected AbstractCellModel getCellSource() {
      return this.cellSource;
   }

   public int getX() {
      return this.x;
   }

   /**
    * Checks whether a cell listed after this one overlaps it sufficiently and is not yet consumed.
    */
   public boolean isOverlapped(List cells) {
      // Cells before this one, matched by identity, are skipped; if this cell is not in the list
      // the result is false.
      boolean foundSelf = false;

      for(int i = 0; i < cells.size(); ++i) {
         CMCellObject other = (CMCellObject)cells.get(i);
         if (!foundSelf) {
            if (other == this) {
               foundSelf = true;
            }
         } else if (this.getCellType() != CMCellTypeEnum.AlignmentPageCell
               && other.getCellType() != CMCellTypeEnum.AlignmentPageCell
               && this.getCellType() != CMCellTypeEnum.VirtualPageCell
               && other.getCellType() != CMCellTypeEnum.VirtualPageCell
               || other.getCellType() == this.getCellType()
               && this.getCellType() != CMCellTypeEnum.VirtualPageCell
               && other.getCellType() != CMCellTypeEnum.VirtualPageCell
               && (other.getCellSource() == null
                  || this.getCellSource() == null
                  || other.getCellSource() != this.getCellSource()
                  && other.getCellSource().getFormattedObject() != this.getCellSource().getFormattedObject()
                  && other.getCellSource().getObjectType() == this.getCellSource().getObjectType())) {
            // Reached only for eligible pairs, by the same type and source rule as
            // findOverlappingCell.
            int left = this.getX();
            int top = this.getY();
            TwipSize size = this.getSize();
            // Unlike findOverlappingCell, the shares below are taken of the other cell's size.
            if (other.getX() < left + size.cx && other.getX() + other.getSize().cx >= left) {
               float horizontalOverlap;
               if (left <= other.getX() && left + size.cx >= other.getX() + other.getSize().cx) {
                  horizontalOverlap = 1.0F;
               } else {
                  // A later cell that starts left of this one and is not fully covered by it is
                  // passed over.
                  if (left > other.getX()) {
                     continue;
                  }

                  horizontalOverlap = (float)(left + size.cx - other.getX()) / (float)other.getSize().cx;
               }

               // This bottom minus the other's top, over the other's height, 1.0 once this cell
               // reaches below the other.
               float verticalExtent = (float)(top + size.cy - other.getY());
               float verticalOverlap = top + size.cy > other.getY() + other.getSize().cy ? 1.0F : verticalExtent / (float)other.getSize().cy;
               // E.g. this at (0,0) sized 100 by 100, other at (60,50) sized 80 by 100: horizontal
               // (100 - 60) / 80 = 0.5, vertical (100 - 50) / 100 = 0.5, so true unless the other
               // is consumed.
               if ((horizontalOverlap >= verticalOverlap || verticalOverlap > 0.5D && horizontalOverlap > 0.5D) && !other.isConsumed()) {
                  return true;
               }
            }
         }
      }

      return false;
   }

   public void setConsumed(boolean consumed) {
      this.consumed = consumed;
   }

   public boolean isConsumed() {
      return this.consumed;
   }

   public void setLayer(int layer) {
      this.layer = layer;
   }

   public void setStartingRow(int startingRow) {
      this.startingRow = startingRow;
   }

   public int getColumnIndex() {
      return this.startingColumn;
   }

   @Override
   public int getColumnSpan() {
      return this.columnSpan;
   }

   public int getRowCount() {
      return this.rowSpan;
   }

   public void setColumnSpan(int columnSpan) {
      this.columnSpan = columnSpan;
   }

   public void setStartingColumn(int startingColumn) {
      this.startingColumn = startingColumn;
   }

   @Override
   public int getStartingColumnIndex() {
      return this.startingColumn;
   }

   @Override
   public int getStartingRowIndex() {
      return this.startingRow;
   }

   @Override
   public int getRowSpan() {
      return this.rowSpan;
   }

   @Override
   public String getHyperlink() {
      // The formatted object's link wins and the stored hyperlink fills in only when it is empty;
      // the cast needs the formatted object to be a FormattedReportObject.
      String link = ((FormattedReportObject)this.cellSource.getFormattedObject()).getHyperlink();
      if (link.length() == 0 && this.hyperlink != null) {
         link = this.hyperlink;
      }

      return link;
   }

   public void setHyperlink(String hyperlink) {
      this.hyperlink = hyperlink;
   }

   @Override
   public boolean isSuppressed() {
      return this.cellSource.getFormattedObject().isSuppressed();
   }

   @Override
   public int getRotation() {
      // Needs a FormattedReportObject, as getHyperlink does.
      return ((FormattedReportObject)this.cellSource.getFormattedObject()).getObjectRotation();
   }

   @Override
   public IAdornments getAdornments() {
      return this.cellSource.getFormattedObject().getAdornmentProperties();
   }

   @Override
   public Color getBackgroundColour() {
      // Resolved once: the adornment colour, else the enclosing section's colour. With no
      // adornment properties it returns null without caching, and a null section colour leaves the
      // cache empty, so the lookup repeats on the next call.
      if (this.backgroundColour == null) {
         AdornmentProperties properties = this.cellSource.getFormattedObject().getAdornmentProperties();
         if (null == properties) {
            return null;
         }

         this.backgroundColour = properties.getBackgroundColour();
         if (this.backgroundColour == null) {
            // fall back to the colour of the enclosing section
            this.backgroundColour = ((IFormattedSection)this.cellSource.getOwner().getSection()).getSectionProperties().getBackgroundColour();
         }
      }

      return this.backgroundColour;
   }

   public void setBackgroundColour(Color backgroundColour) {
      // Replaces the cached value; null makes the next getBackgroundColour resolve from the source
      // again.
      this.backgroundColour = backgroundColour;
   }

   @Override
   public boolean canGrow() {
      IFormattedObject object = this.cellSource.getFormattedObject();
      // Objects that are not IFormattedReportObject cannot grow.
      return object instanceof IFormattedReportObject ? ((IFormattedReportObject)object).getObjectFormat().canGrow() : false;
   }

   @Override
   public boolean isClipped() {
      return this.cellSource.isClipped();
   }

   @Override
   public boolean isCloseBorder() {
      IFormattedObject object = this.cellSource.getFormattedObject();
      // Objects that are not IFormattedReportObject count as close-bordered, the opposite default
      // to canGrow.
      return object instanceof IFormattedReportObject ? ((IFormattedReportObject)object).getObjectFormat().isCloseBorder() : true;
   }

   @Override
   public boolean isCloseAtLeft() {
      return this.cellSource.getFormattedObject().isClosedAtLeft();
   }

   @Override
   public boolean isCloseAtRight() {
      return this.cellSource.getFormattedObject().isClosedAtRight();
   }

   @Override
   public boolean isCloseAtTop() {
      return this.cellSource.getFormattedObject().isClosedAtTop();
   }

   @Override
   public boolean isCloseAtBottom() {
      return this.cellSource.getFormattedObject().isClosedAtBottom();
   }

   /**
    * Orders cells by x position, with non-zero layers placed before cells of layer zero or higher layers.
    */
   public static class LessCompPushDownComparator implements Comparator<CMCellObject> {
      LessCompPushDownComparator() {
         super();
      }

      @Override
      public int compare(CMCellObject first, CMCellObject second) {
         // Returns 0 only when x and layer both match; within one layer cells go by x, and across
         // layers the lower non-zero layer comes first and layer 0 last, whatever the x values.
         if (first.getX() != second.getX() || first.getLayer() != second.getLayer()) {
            if (first.getX() < second.getX()) {
               if (first.getLayer() == second.getLayer() || second.getLayer() == 0 || first.getLayer() <= second.getLayer() && 0 != first.getLayer()) {
                  return -1;
               }

               return 1;
            }

            // E.g. first at x 100 on layer 1 against second at x 0 on layer 0: no condition holds,
            // so -1 puts the layer 1 cell first despite its larger x.
            if (first.getLayer() == second.getLayer() || first.getLayer() == 0 || first.getLayer() >= second.getLayer() && 0 != second.getLayer()) {
               return 1;
            }

            return -1;
         } else {
            return 0;
         }
      }
   }

   /**
    * Orders cells by x, then y, then taller cells first.
    */
   public static class LessCompComparator implements Comparator<CMCellObject> {
      public LessCompComparator() {
         super();
      }

      @Override
      public int compare(CMCellObject first, CMCellObject second) {
         // E.g. two cells at x 10 and y 5 with heights 200 and 300 give 1, placing the 300-high
         // one first; at equal x, a first cell with greater y falls through to 1.
         if (first.getX() < second.getX()) {
            return -1;
         } else {
            if (first.getX() == second.getX()) {
               if (first.getY() < second.getY()) {
                  return -1;
               }

               if (first.getY() == second.getY()) {
                  if (first.getSize().cy < second.getSize().cy) {
                     return 1;
                  }

                  return -1;
               }
            }

            return 1;
         }
      }
   }
}
