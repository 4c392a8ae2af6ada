/*
 * Lays out an in-place subreport as cells: first one alignment cell at its position, then the
 * subreport container's areas, columns and rows, walked to any depth. Each section yields a
 * virtual cell covering the section, followed by the cells of that section's children. Columns and
 * rows add their own offsets to their children's as they nest, while the subreport's position is
 * passed down unchanged. A section's background, or failing that the subreport's adornment
 * background, is handed to text and field child models before they lay out.
 */
package com.dranetor.reports.formatter.formatter.lightmodel.cellmodel;

import com.dranetor.reports.common.TwipPoint;
import com.dranetor.reports.formattedcontentmodel.FormattedObjectType;
import com.dranetor.reports.formattedcontentmodel.cellmodel.CMCellModelOptions;
import com.dranetor.reports.formattedcontentmodel.cellmodel.CMCellTypeEnum;
import com.dranetor.reports.formatter.formatter.objectformatter.FormattedArea;
import com.dranetor.reports.formatter.formatter.objectformatter.FormattedColumn;
import com.dranetor.reports.formatter.formatter.objectformatter.FormattedInPlaceSubreportObject;
import com.dranetor.reports.formatter.formatter.objectformatter.FormattedRow;
import com.dranetor.reports.formatter.formatter.objectformatter.IFormattedObject;
import com.dranetor.reports.formatter.formatter.objectformatter.IFormattedObjectContainer;
import com.dranetor.reports.formatter.formatter.objectformatter.IFormattedSection;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

class SubreportCellModel extends AbstractCellModel {
   private final FormattedInPlaceSubreportObject subreportObject;

   SubreportCellModel(FormattedInPlaceSubreportObject subreportObject, SectionCellModel section) {
      super(section, subreportObject.getPreferredSize());
      this.subreportObject = subreportObject;
   }

   @Override
   protected IFormattedObject getFormattedObject() {
      return this.subreportObject;
   }

   @Override
   FormattedObjectType getObjectType() {
      return FormattedObjectType.subreport;
   }

   @Override
   void layoutCells(CMCellModelOptions options, int x, int y) {
      CMCellObject alignmentCell = new CMCellObject(this, x + this.getOffset().x, y + this.getOffset().y, CMCellTypeEnum.AlignmentPageCell);
      alignmentCell.setWidth(alignmentCell.getX2());
      alignmentCell.setHeight(alignmentCell.getHeight());
      this.addCellToList(alignmentCell);
      IFormattedObjectContainer container = this.subreportObject.getContainer();
      int childCount = container.getChildCount();

      for(int i = 0; i < childCount; ++i) {
         IFormattedObject child = container.getChild(i);
         // Children other than areas, columns and rows add no cells. origin is the unshifted (x,
         // y); this object's offset is added for each section in addAreaCells.
         if (child instanceof FormattedArea || child instanceof FormattedColumn || child instanceof FormattedRow) {
            TwipPoint origin = new TwipPoint(x, y);
            TwipPoint childOffset = container.getChildOffset(child);
            if (child instanceof FormattedArea) {
               this.addAreaCells((FormattedArea)child, options, origin, childOffset);
            } else if (child instanceof FormattedColumn) {
               this.addColumnCells((FormattedColumn)child, options, origin, childOffset);
            } else {
               this.addRowCells((FormattedRow)child, options, origin, childOffset);
            }
         }
      }

   }

   /**
    * Files a single cell under its own y through addCells.
    */
   private void addCellToList(CMCellObject cell) {
      List cells = new ArrayList();
      cells.add(cell);
      this.addCells(cell.getY(), cells);
   }

   void addAreaCells(FormattedArea area, CMCellModelOptions options, TwipPoint origin, TwipPoint areaOffset) {
      // With no container, each section's absolute position is areaOffset plus origin. Example: an
      // origin of (100, 200), an areaOffset of (0, 500) and a section at (0, 240) within the area
      // give (100, 940), to which this object's offset is then added.
      AreaCellContext context = new AreaCellContext(area, (IFormattedObjectContainer)null, origin, areaOffset);
      int sectionCount = context.getSectionCount();

      for(int i = 0; i < sectionCount; ++i) {
         SectionCellModel sectionModel = context.getSectionCell(i);
         IFormattedSection section = (IFormattedSection)sectionModel.getSection();
         int sectionX = this.getOffset().x + sectionModel.getOrigin().x;
         int sectionY = this.getOffset().y + sectionModel.getOrigin().y;
         Color colour = section.getSectionProperties().getBackgroundColour();
         // The fallback adornment colour may itself be null, which leaves the section cell without
         // a colour.
         if (colour == null) {
            colour = this.getFormattedObject().getAdornmentProperties().getBackgroundColour();
         }

         int childCount = section.getChildCount();
         // The virtual cell spans the whole section size and is filed before the cells of the
         // section's children.
         CMCellObject sectionCell = new CMCellObject(this, sectionX, sectionY, CMCellTypeEnum.VirtualPageCell);
         sectionCell.setHeight(sectionModel.getSectionSize().cy);
         sectionCell.setWidth(sectionModel.getSectionSize().cx);
         sectionCell.setBackgroundColour(colour);
         this.addCellToList(sectionCell);

         for(int j = 0; j < childCount; ++j) {
            IFormattedObject child = section.getChild(j);
            // Null and flagged children add nothing.
            if (null != child && !child.hasFlagSet()) {
               Object childModel = FCMCellModel.createCellModel(child, sectionModel);
               // The colour is handed over before layoutCells runs, so a field's cell picks it up
               // when it has no colour of its own. Other model types get no colour here.
               if (childModel instanceof CMFormattedTextualObject) {
                  ((CMFormattedTextualObject)childModel).setBackgroundColor(colour);
               } else if (childModel instanceof FieldCellModel) {
                  ((FieldCellModel)childModel).setBackColour(colour);
               }

               ((AbstractCellModel)childModel).layoutCells(options, sectionX, sectionY);
               // The child's rows are copied into this model under the same keys. Unlike
               // SectionCellModel.mergeCellMap, this leaves the child's map as it is.
               Map cellsByRow = ((AbstractCellModel)childModel).getCellsByRow();
               Set rowKeys = cellsByRow.keySet();
               ArrayList<Integer> rows = new ArrayList<Integer>(rowKeys);

               for(Integer row : rows) {
                  List cells = (List)cellsByRow.get(row);
                  this.addCells(row, cells);
               }
            }
         }
      }

   }

   /**
    * Each child's offset within the column is shifted by the column's own offset, so nested
    * offsets add up. Areas and rows recurse, and other children are skipped.
    */
   void addColumnCells(FormattedColumn column, CMCellModelOptions options, TwipPoint origin, TwipPoint columnOffset) {
      int childCount = column.getChildCount();

      for(int i = 0; i < childCount; ++i) {
         IFormattedObject child = column.getChild(i);
         TwipPoint childOffset = column.getChildOffset(child);
         childOffset = childOffset.addOffset(columnOffset.x, columnOffset.y);
         if (child instanceof FormattedArea) {
            this.addAreaCells((FormattedArea)child, options, origin, childOffset);
         } else if (child instanceof FormattedRow) {
            this.addRowCells((FormattedRow)child, options, origin, childOffset);
         }
      }

   }

   /**
    * Works like addColumnCells but for rows: the row's offset is added, and areas and columns
    * recurse.
    */
   void addRowCells(FormattedRow row, CMCellModelOptions options, TwipPoint origin, TwipPoint rowOffset) {
      int childCount = row.getChildCount();

      for(int i = 0; i < childCount; ++i) {
         IFormattedObject child = row.getChild(i);
         TwipPoint childOffset = row.getChildOffset(child);
         childOffset = childOffset.addOffset(rowOffset.x, rowOffset.y);
         if (child instanceof FormattedArea) {
            this.addAreaCells((FormattedArea)child, options, origin, childOffset);
         } else if (child instanceof FormattedColumn) {
            this.addColumnCells((FormattedColumn)child, options, origin, childOffset);
         }
      }

   }
}
