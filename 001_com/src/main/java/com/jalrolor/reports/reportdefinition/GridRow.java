/*
 * Lays out and places one row of a grid object, a GridGroup whose cells run side by side.
 * updateLayout adds up the cells' widths plus the cell vertical lines between them. The placing
 * methods pass a rectangle, a y or a point down to the cells, the label text object and the field
 * object. A row's parent group is the next row in the definition's row list. Its record form wraps
 * the GridGroup record in a record of type 205.
 */
package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.SaveLoadException;
import com.jalrolor.reports.common.TwipPoint;
import com.jalrolor.reports.common.TwipRect;
import com.jalrolor.reports.common.TwipSize;
import com.jalrolor.reports.common.archive.ArchiveException;
import com.jalrolor.reports.common.archive.ITslvInputRecordArchive;
import com.jalrolor.reports.common.archive.ITslvOutputRecordArchive;
import com.jalrolor.reports.common.asserts.CrystalAssert;

import java.util.List;

public abstract class GridRow extends GridGroup {
   protected GridRow() {
   }

   GridRow(GridObjectDefinition definition, short index) {
      super(definition, index);
   }

   @Override
   public boolean isRow() {
      return true;
   }

   @Override
   protected void updateLayout() {
      this.size = TwipSize.ZERO_SIZE;
      int width = 0;
      int height = 0;
      int count = this.cells.size();

      int index;
      for(index = 0; index < count; ++index) {
         GridCell cell = (GridCell)this.cells.get(index);
         CrystalAssert.assertTrue(cell != null);
         cell.layout();
         if (height == 0) {
            height = cell.getSize().getHeight();
         }

         width += cell.getSize().getWidth();
      }

      // With no cells, or no positive total width, the size stays zero and the grid object is
      // never consulted.
      if (width <= 0) {
         return;
      }

      CrystalAssert.assertTrue(this.definition != null && count > 0);
      GridObject gridObject = this.definition.getGridObject();
      CrystalAssert.assertTrue(gridObject != null);
      int lineThickness = gridObject.getLineWidth(GridObjectFormattingOptions.LineInGridObjectType.CELLS_VERTICAL_LINES_TYPE);
      width += lineThickness * (count - 1);
      this.size = new TwipSize(width, height);
   }

   /**
    * Stops at the first cell whose findCellAt locates the object in rect, then places the fields
    * of every cell in the row at that row and column number. Returns false, moving nothing, when
    * no cell matches.
    */
   @Override
   protected boolean placeObjectInBounds(ReportObject object, TwipRect rect) {
      RowColNumberPair pair = null;
      boolean found = false;
      int count = this.cells.size();

      int index;
      GridCell cell;
      for(index = 0; index < count; ++index) {
         cell = (GridCell)this.cells.get(index);
         CrystalAssert.assertTrue(cell != null);
         pair = cell.findCellAt(object, rect);
         if (pair != null) {
            found = true;
            break;
         }
      }

      if (found) {
         count = this.cells.size();

         for(index = 0; index < count; ++index) {
            cell = (GridCell)this.cells.get(index);
            CrystalAssert.assertTrue(cell != null);
            cell.positionFields(rect, pair.getRowNumber(), pair.getColumnNumber(), true);
         }
      }

      return found;
   }

   /**
    * Every cell places its fields at row 0 and column 0 of rect.
    */
   @Override
   protected void setBounds(TwipRect rect) {
      int row = 0;
      int column = 0;
      int count = this.cells.size();

      for(int index = 0; index < count; ++index) {
         GridCell cell = (GridCell)this.cells.get(index);
         CrystalAssert.assertTrue(cell != null);
         cell.positionFields(rect, row, column, true);
      }

   }

   @Override
   protected void setY(int y) {
      super.setY(y);
      int count = this.cells.size();

      for(int index = 0; index < count; ++index) {
         GridCell cell = (GridCell)this.cells.get(index);
         CrystalAssert.assertTrue(cell != null);
         cell.setPositionY(y);
      }

   }

   /**
    * recalculate runs first. The text object's width is width less border and padding on both
    * sides; for example, 1440 with border 15 and padding 30 gives 1440 - 30 - 60 = 1350.
    */
   void setLayoutWidth(int width) {
      super.recalculate();
      if (this.textObject != null) {
         this.textObject.setWidth(width - 2 * this.getBorderSize() - 2 * this.getPadding());
      }

   }

   @Override
   protected void setPosition(TwipPoint point) {
      CrystalAssert.assertTrue(this.definition != null);
      GridObject gridObject = this.definition.getGridObject();
      CrystalAssert.assertTrue(gridObject != null);
      int offset = this.getOffset();
      int labelWidth = this.getLabelWidth();
      int lineThickness = gridObject.getLineWidth(GridObjectFormattingOptions.LineInGridObjectType.ROW_LABELS_VERTICAL_LINES_TYPE);
      GridStyle style = this.definition.getStyle();
      CrystalAssert.assertTrue(style != null);
      // The text object's x starts from point.x, moved left by the offset and right by the
      // horizontal border and left padding. Without a fixed label position it also moves left by
      // the label width, and by one row-label vertical line when the offset is nonzero. The field
      // object uses the same x without the label shift and takes its top from the stored position,
      // not from point.
      if (this.textObject != null) {
         int x = point.x - offset + this.getHorizontalBorder() + this.getLeftPadding();
         if (!style.isFixedLabelPosition()) {
            x -= labelWidth;
            if (offset != 0) {
               x -= lineThickness;
            }
         }

         this.textObject.setLeft(x);
         this.textObject.setTop(point.y + this.getBorderSize() + this.getPadding());
      }

      if (this.fieldObject != null) {
         this.fieldObject.setLeft(point.x - offset + this.getHorizontalBorder() + this.getLeftPadding());
         this.fieldObject.setTop(this.position.y + this.getBorderSize() + this.getPadding());
      }

   }

   /**
    * The group must be a column. Returns the first cell whose column equals it, or null for a null
    * group or when nothing matches.
    */
   @Override
   protected GridCell findCellFor(GridGroup group) {
      if (group == null) {
         return null;
      } else {
         CrystalAssert.assertTrue(group.isColumn());
         int count = this.getCellCount();

         for(int index = 0; index < count; ++index) {
            GridCell cell = this.getCell(index);
            if (cell != null && cell.getColumn().equals(group)) {
               return cell;
            }
         }

         return null;
      }
   }

   void linkCellsToRow() {
      int count = this.cells.size();

      for(int index = 0; index < count; ++index) {
         GridCell cell = (GridCell)this.cells.get(index);
         cell.setRow(this);
      }

   }

   /**
    * The parent is the next row in the definition's list. The last row gets null, and so does a
    * row not in the list, since indexOf gives -1 and next becomes 0.
    */
   @Override
   protected GridGroup getParentGroup() {
      List rows = this.definition.getRows();
      int next = rows.indexOf(this) + 1;
      if (next == 0) {
         return null;
      } else {
         return next < rows.size() ? (GridGroup)rows.get(next) : null;
      }
   }

   @Override
   void writeRecord(ITslvOutputRecordArchive archive, ReportDefinition context) throws SaveLoadException, ArchiveException {
      archive.writeRecordInfo(205, 1792, 1);
      super.writeRecord(archive, context);
      archive.endRecord();
   }

   @Override
   void readRecord(ITslvInputRecordArchive archive) throws SaveLoadException, ArchiveException {
      archive.readRecordInfoAt(205, 1792, 101);
      super.readRecord(archive);
      archive.endRecord();
   }

   /**
    * The width comes from the parent row's outer width, so this needs a row with a next row; for
    * the last row getParentGroup returns null.
    */
   protected TwipSize getContentSize() {
      return new TwipSize(this.getParentGroup().getOuterWidth(), this.size.cy);
   }

   /**
    * Only the definition's row 0 is sortable.
    */
   @Override
   public boolean isSortable() {
      return this.equals(this.definition.getRow(0));
   }
}
