/*
 * Places the labels and value cells of a grid object onto fixed-height text lines. addObject first
 * lets layoutLabels draw header and row labels. It then walks every value row, moving down by the
 * same number of lines per row, a number countRowLines takes from the first row only. In
 * drawCells, each child gets a one-line rectangle on the section modeller and is then modelled.
 * All vertical positions are whole multiples of the section modeller's lineHeight below the grid's
 * top.
 */
package com.dranetor.reports.formatter.formatter.linemodel.txt;

import com.dranetor.reports.common.TwipPoint;
import com.dranetor.reports.common.TwipRect;
import com.dranetor.reports.common.TwipSize;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.formattedcontentmodel.IFCMGridLabel;
import com.dranetor.reports.formattedcontentmodel.IFCMGridObject;
import com.dranetor.reports.formattedcontentmodel.IFCMGridRowColumn;
import com.dranetor.reports.formattedcontentmodel.IFCMObjectContents;
import com.dranetor.reports.formattedcontentmodel.IFCMObjectInfo;
import com.dranetor.reports.formatter.formatter.linemodel.AbstractLMSectionModeller;
import com.dranetor.reports.formatter.formatter.linemodel.IGridObjectModeller;

import java.util.Iterator;
import java.util.List;

public class LMPlainTextGridObjectModeller implements IGridObjectModeller {
   private LMPlainTextSectionModeller sectionModeller;

   public LMPlainTextGridObjectModeller(AbstractLMSectionModeller sectionModeller) {
      // Cast once here, so a section modeller of any other type fails with ClassCastException.
      this.sectionModeller = (LMPlainTextSectionModeller)sectionModeller;
   }

   @Override
   public void addObject(IFCMObjectInfo objectInfo) {
      IFCMGridObject gridObject = (IFCMGridObject)objectInfo;
      // A grid with no value rows yields nothing, not even its labels.
      if (gridObject.getValueGridRowCount() == 0) {
         return;
      }

      IFCMGridRowColumn row = gridObject.getNthValueGridRowByIndex(0);
      int linesPerRow = countRowLines(row);
      int top = objectInfo.getLocation().y;
      // Value rows start below the header label rows; e.g. two header rows at lineHeight 240 move
      // top down by 480.
      top += this.layoutLabels(gridObject, top, linesPerRow) * this.sectionModeller.lineHeight;

      for(int rowIndex = 0; rowIndex < gridObject.getValueGridRowCount(); ++rowIndex) {
         row = gridObject.getNthValueGridRowByIndex(rowIndex);
         // Rows with several lines let drawCells spread children across lines; single-line rows
         // put every child on the row's first line.
         this.drawRow(row, top, linesPerRow > 1);
         top += linesPerRow * this.sectionModeller.lineHeight;
      }

   }

   private void drawRow(IFCMGridRowColumn row, int top, boolean multiLine) {
      for(int cellIndex = 0; cellIndex < row.getValueGridCellCount(); ++cellIndex) {
         this.drawCells(row.getNthValueGridCellByIndex(cellIndex), top, multiLine);
      }

   }

   private void drawCells(IFCMObjectInfo cell, int top, boolean multiLine) {
      List children = ((IFCMObjectContents)cell).getChildObjects();
      if (children.size() <= 0) {
         return;
      }

      int firstOffset = ((IFCMObjectInfo)children.get(0)).getLocation().y - top;
      int childHeight = ((IFCMObjectInfo)children.get(0)).getSize().getHeight();
      Iterator iterator = children.iterator();

      while(iterator.hasNext()) {
         IFCMObjectInfo child = (IFCMObjectInfo)iterator.next();
         int lineOffset = 0;
         if (multiLine) {
            // place each child on the text line matching its vertical position in the cell
            int lineIndex = (child.getLocation().y - top - firstOffset) / childHeight;
            lineOffset += lineIndex * this.sectionModeller.lineHeight;
         }

         TwipPoint location = child.getLocation();
         TwipSize size = child.getSize();
         TwipRect rect = new TwipRect(location.x, top + lineOffset, location.x + size.getWidth(), top + lineOffset + this.sectionModeller.lineHeight);
         // Each child's rectangle keeps its own x and width but is one lineHeight tall, and it is
         // set on the section modeller just before the child is modelled.
         this.sectionModeller.startCurrentRect(rect);
         this.sectionModeller.modelObject(child);
      }

   }

   // Lays out the grid labels and returns the number of label rows placed above the value rows.
   private int layoutLabels(IFCMGridObject gridObject, int top, int linesPerRow) {
      int maxRow = 0;
      int maxColumn = 0;
      int labelCount = gridObject.getLabelCount();

      for(int labelIndex = 0; labelIndex < labelCount; ++labelIndex) {
         IFCMGridLabel label = gridObject.getNthLabelByIndex(labelIndex);
         if (label.getStartRowN() > maxRow) {
            maxRow = label.getStartRowN();
         }

         if (label.getStartColumnN() > maxColumn) {
            maxColumn = label.getStartColumnN();
         }
      }

      // Example: with 3 value rows and a highest label start row of 4, headerRows is 4 - 3 + 1 =
      // 2; with a highest start row of 1, below the row count, it is 1 + 1 = 2.
      int headerRows;
      if (maxRow >= gridObject.getValueGridRowCount()) {
         headerRows = maxRow - gridObject.getValueGridRowCount() + 1;
      } else {
         headerRows = maxRow + 1;
      }

      int headerColumns;
      if (maxColumn >= gridObject.getValueGridColumnCount()) {
         headerColumns = maxColumn - gridObject.getValueGridColumnCount() + 1;
      } else {
         headerColumns = maxColumn + 1;
      }

      // Counts, per value row and header column, how many row labels have already been stacked
      // there.
      int[][] labelCounts = new int[gridObject.getValueGridRowCount()][headerColumns];

      for(int rowIndex = 0; rowIndex < labelCounts.length; ++rowIndex) {
         for(int columnIndex = 0; columnIndex < headerColumns; ++columnIndex) {
            labelCounts[rowIndex][columnIndex] = 0;
         }
      }

      // Labels that start outside both the header rows and the header columns are not drawn.
      for(int labelIndex = 0; labelIndex < labelCount; ++labelIndex) {
         IFCMGridLabel label = gridObject.getNthLabelByIndex(labelIndex);
         int row;
         // Labels starting in a header row are column headers, drawn on line startRowN of the
         // header block.
         if (label.getStartRowN() < headerRows) {
            row = label.getStartRowN();
            int offset = row * this.sectionModeller.lineHeight;
            this.drawCells(label, top + offset, true);
         } else if (label.getStartColumnN() < headerColumns) {
            // row labels are stacked one line apart within their value row
            row = label.getStartRowN() - headerRows;
            CrystalAssert.ASSERT(row < labelCounts.length);
            int line = headerRows + labelCounts[row][label.getStartColumnN()] + row * linesPerRow;
            int labelTop = top + line * this.sectionModeller.lineHeight;
            // Labels with no children take no line, so the next label in that slot reuses it.
            if (label.getChildObjects().size() > 0) {
               labelCounts[row][label.getStartColumnN()]++;
            }

            this.drawCells(label, labelTop, true);
         }
      }

      return headerRows;
   }

   private static int countRowLines(IFCMGridRowColumn row) {
      // Example: if the first cell's first two children sit at y 0 and 200, the row spans as many
      // lines as that cell has children; if they share a y, or the row has no cells, it is one
      // line.
      if (row.getValueGridCellCount() > 0) {
         List children = row.getNthValueGridCellByIndex(0).getChildObjects();
         if (children.size() > 1 && ((IFCMObjectInfo)children.get(0)).getLocation().y != ((IFCMObjectInfo)children.get(1)).getLocation().y) {
            return children.size();
         }
      }

      return 1;
   }
}
