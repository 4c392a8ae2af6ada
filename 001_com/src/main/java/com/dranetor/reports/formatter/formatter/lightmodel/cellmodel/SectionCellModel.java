/*
 * Lays out the child objects of one formatted section as cells grouped into rows by vertical
 * offset, then distributes those rows into a shared list of page lines ordered by y. layoutCells
 * builds a cell model for each child, merges the child's rows into cellRows, adds rows at the
 * section's top and bottom, and folds together rows that are closer than the minimum object
 * height. It then calls placeLines, which reuses, inserts or appends a line for each row and
 * settles background colours and summary markers. cellRows and gapHeights are working state that
 * is emptied by the end of each layout, and getLinesAdded then reports the growth of the line
 * list.
 */
package com.dranetor.reports.formatter.formatter.lightmodel.cellmodel;

import com.dranetor.reports.common.TwipPoint;
import com.dranetor.reports.common.TwipSize;
import com.dranetor.reports.formattedcontentmodel.cellmodel.CMCellModelOptions;
import com.dranetor.reports.formatter.formatter.objectformatter.IFormattedObject;
import com.dranetor.reports.formatter.formatter.objectformatter.IFormattedSection;

import java.awt.Color;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

class SectionCellModel {
   private final IFormattedSection m_section;
   /**
    * Maps a row's y to the cells starting there. The TreeMap keeps rows in ascending y, and
    * placeLines and addCellRow depend on that order.
    */
   private final SortedMap<Integer, List<CMCellObject>> cellRows = new TreeMap();
   // Gap heights keyed by row offset, collected while rows are merged.
   private final SortedMap<Integer, Integer> gapHeights = new TreeMap();
   private int addedLineCount = -1;
   private AreaCellContext owner;

   SectionCellModel(IFormattedSection section, AreaCellContext owner) {
      this.m_section = section;
      this.owner = owner;
   }

   boolean isRepeatOnNewPage() {
      return this.m_section.getSection().isSpecialSection();
   }

   boolean isNewPageAfter() {
      return this.m_section.getSection().isNewPageAfter();
   }

   boolean isNewPageBefore() {
      return this.m_section.getSection().isNewPageBefore();
   }

   boolean isResetPageNumber() {
      return this.m_section.getSection().isResetPageNumber();
   }

   boolean isKeepTogether() {
      return this.m_section.getSection().isKeepTogether();
   }

   boolean isSummaryRow() {
      return this.m_section.getSection().isNewSection();
   }

   boolean isSuppressedWhenBlank() {
      return this.m_section.getSection().getSectionProperties().isSuppressBlankSection();
   }

   boolean isPageHeader() {
      return this.m_section.getSection().isPageHeader();
   }

   boolean isPageFooter() {
      return this.m_section.getSection().isPageFooter();
   }

   TwipPoint getOwnerOffset() {
      return this.owner.getSectionOffset(this);
   }

   TwipPoint getOffsetOf(AbstractCellModel model) {
      return this.m_section.getChildOffset(model.getFormattedObject());
   }

   /**
    * Cells of rows already present are appended to those rows, and the remaining rows are moved
    * over whole; the child's map is emptied as a side effect. Example: cellRows {0, 240} and a
    * child map {240, 480} leave cellRows {0, 240, 480}, with row 240 holding both sets of cells.
    */
   private void mergeCellMap(Map<Integer, List<CMCellObject>> cellsByRow) {
      Set<Integer> rowKeys = this.cellRows.keySet();
      ArrayList<Integer> rows = new ArrayList<>(rowKeys);

      for(Integer row : rows) {
         List<CMCellObject> cells = cellsByRow.remove(row);
         if (null != cells) {
            this.cellRows.get(row).addAll(cells);
         }
      }

      rowKeys = cellsByRow.keySet();
      rows = new ArrayList<>(rowKeys);

      for(Integer row : rows) {
         List<CMCellObject> cells = cellsByRow.remove(row);
         this.cellRows.put(row, cells);
      }

      assert 0 == cellsByRow.size();

   }

   public void layoutCells(List<CMPageLine> lines, CMCellModelOptions options, boolean markSummaryLines, int yOffset) {
      // top is the section's y in the coordinate space of the lines: an origin y of 1440 with a
      // yOffset of 1000 gives 440.
      int top = this.getOrigin().y - yOffset;
      // A top row exists even if no child starts there, so the section's first line starts at its
      // top edge.
      this.ensureRow(top);

      for(int i = 0; i < this.m_section.getChildCount(); ++i) {
         IFormattedObject child = this.m_section.getChild(i);

         assert child != null;

         if (null == child) {
            break;
         }

         if (!child.hasFlagSet()) {
            AbstractCellModel childModel = FCMCellModel.createCellModel(child, this);
            if (childModel != null) {
               childModel.layoutCells(options, this.getOrigin().x, top);
               this.mergeCellMap(childModel.getCellsByRow());
            }
         }
      }

      // A bottom row at top plus the section's minimum height marks where the section ends.
      // placeLines compares cell bottoms against this same value.
      this.ensureRow(top + this.m_section.getMinimumSize().cy);
      this.mergeShortRows(options);
      int lineCountBefore = lines.size();
      this.placeLines(lines, options, markSummaryLines, yOffset);
      this.gapHeights.clear();
      // Counts only lines that were inserted or appended; lines reused at a matching y are not
      // counted. Example: 5 lines before and 7 after give 2.
      this.addedLineCount = lines.size() - lineCountBefore;
   }

   static void dumpCells(PrintStream stream, List<CMCellObject> cells) {
      for(int i = 0; i < cells.size(); ++i) {
         CMCellObject cell = cells.get(i);
         stream.println("\t\tcell offset: " + cell.getX() + ", " + cell.getY() + "; height: " + cell.getHeight());
      }

   }

   static void dumpPageLines(PrintStream stream, List<CMPageLine> lines) {
   }

   static void dumpCellMap(PrintStream stream, Map<Integer, List<CMCellObject>> cellsByRow) {
   }

   int getLinesAdded() {
      return this.addedLineCount;
   }

   /**
    * Returns the index of the first line whose y is not less than yOffset, or the list size when
    * there is none. This is a valid insertion point only while the lines stay in ascending y.
    * Example: lines at 0, 240 and 480 with a yOffset of 300 give 2.
    */
   int findLineIndex(List lines, int yOffset) {
      for(int i = 0; i < lines.size(); ++i) {
         if (yOffset <= ((CMPageLine)lines.get(i)).getYOffset()) {
            return i;
         }
      }

      return lines.size();
   }

   void insertLine(List<CMPageLine> lines, CMPageLine line, int unused) {
      int index = this.findLineIndex(lines, line.getYOffset());
      lines.add(index, line);
   }

   static final Color OPAQUE_WHITE = new Color(-1, true);

   /**
    * Each row, in ascending y, is matched to the first line at or after its y. A line at the same
    * y is reused; otherwise a new line is inserted before the found one, or appended when there is
    * none. Cells then move onto the line with their y snapped to the row.
    */
   private void placeLines(List<CMPageLine> lines, CMCellModelOptions options, boolean markSummaryLines, int yOffset) {
      Set rowKeys = this.cellRows.keySet();
      ArrayList rows = new ArrayList(rowKeys);
      CMPageLine lastLine = null;
      boolean markSummaryStart = true;
      int rowIndex = 0;

      while(rowIndex < rows.size()) {
         int rowY = (Integer)rows.get(rowIndex);
         List rowCells = (List)this.cellRows.get(rows.get(rowIndex));
         Color sectionColour = this.m_section.getSectionProperties().getBackgroundColour();
         CMPageLine.LineType lineType = CMPageLine.LineType.DataPageLine;
         CMPageLine line = null;
         int lineIndex = this.findLineIndex(lines, rowY);
         if (lineIndex < lines.size()) {
            line = lines.get(lineIndex);
            if (line.getYOffset() != rowY) {
               // When the section's top row opens a new line after an existing one, the line just
               // above it turns opaque white, together with its cells that have no background of
               // their own. The same happens when the top line is appended.
               if (rowY == this.getOrigin().y - yOffset && lineIndex > 0) {
                  CMPageLine previousLine = lines.get(lineIndex - 1);
                  previousLine.setBackColour(OPAQUE_WHITE);
                  this.applyBackground(previousLine, OPAQUE_WHITE);
               }

               // Without a section colour, the new line copies the colour of the line it is
               // inserted before.
               if (sectionColour == null) {
                  line = new CMPageLine(0, rowY, 0, line.getBackColour(), lineType);
               } else {
                  line = new CMPageLine(0, rowY, 0, sectionColour, lineType);
               }

               lines.add(lineIndex, line);
            } else if (sectionColour != null) {
               line.setBackColour(sectionColour);
               this.applyBackground(line, sectionColour);
            } else if (rowY == this.getOrigin().y - yOffset) {
               if (lineIndex < lines.size() - 1) {
                  Color nextColour = lines.get(lineIndex + 1).getBackColour();
                  line.setBackColour(nextColour);
                  this.applyBackground(line, nextColour);
               } else {
                  line.setBackColour(sectionColour);
                  this.applyBackground(line, sectionColour);
               }
            }

            // A coloured section recolours every line from its top row to the end of the list,
            // including lines already present further down.
            if (sectionColour != null && rowY == this.getOrigin().y - yOffset) {
               int lineCount = lines.size();

               for(int i = lineIndex; i < lineCount; ++i) {
                  CMPageLine followingLine = lines.get(i);
                  followingLine.setBackColour(sectionColour);
                  this.applyBackground(followingLine, sectionColour);
               }
            }
         }

         if (line == null) {
            if (rowY == this.getOrigin().y - yOffset && lineIndex > 0) {
               lines.get(lineIndex - 1).setBackColour(OPAQUE_WHITE);
               this.applyBackground(lines.get(lineIndex - 1), OPAQUE_WHITE);
            }

            line = new CMPageLine(0, rowY, 0, sectionColour, lineType);
            lines.add(line);
         }

         // markSummaryStart is cleared after the first row, so when markSummaryLines is set only
         // the first row of a summary or keep-together section is marked.
         boolean startsSummary = this.isSummaryRow() || this.isKeepTogether();
         if (markSummaryStart && markSummaryLines && startsSummary) {
            line.setLineType(CMPageLine.LineType.SummaryStartPageLine);
         }
         markSummaryStart = false;

         int cellCount = rowCells.size();

         for(int i = 0; i < cellCount; ++i) {
            CMCellObject cell = (CMCellObject)rowCells.get(i);
            // A cell that does not end at the section's bottom gets a row at its bottom edge, and
            // rows is refreshed. With a positive height, the new key sorts after the current row,
            // so the loop reaches it later. Example: top 440 and section height 480 give a bottom
            // of 920, so a cell of height 240 on row 440 adds row 680.
            if (this.getOrigin().y - yOffset + this.m_section.getMinimumSize().cy != rowY + cell.getSize().cy) {
               this.addCellRow(rowY + cell.getSize().cy, options);
               Set updatedKeys = this.cellRows.keySet();
               rows = new ArrayList(updatedKeys);
            }

            cell.setY(rowY);
            if (cell.getBackgroundColour() == null) {
               cell.setBackgroundColour(line.getBackColour());
            }

            line.addCell(cell);
         }

         rowCells.clear();
         lastLine = line;
         ++rowIndex;
      }

      // The end marker goes on the last line only, and only when markSummaryLines is set and the
      // section breaks the page before or resets the page number.
      if (null != lastLine) {
         boolean endsSummary = this.isNewPageBefore() || this.isResetPageNumber();
         if (endsSummary && markSummaryLines) {
            lastLine.setLineType(CMPageLine.LineType.SummaryEndPageLine);
         }
      }

      this.cellRows.clear();
   }

   private void applyBackground(CMPageLine line, Color colour) {
      for(CMCellObject cell : line.getCellList()) {
         if (cell.getAdornments().getBackgroundColour() == null) {
            cell.setBackgroundColour(colour);
         }
      }

   }

   TwipPoint getOrigin() {
      TwipPoint ownerPosition = this.owner.getAbsolutePosition();
      TwipPoint sectionOffset = this.owner.getSectionOffset(this);
      return new TwipPoint(ownerPosition.x + sectionOffset.x, ownerPosition.y + sectionOffset.y);
   }

   // Adds a row at rowY unless an existing row lies within the minimum object height below it;
   // an empty preceding row that is too close is dropped and its gap recorded.
   private void addCellRow(int rowY, CMCellModelOptions options) {
      Integer previousRow = null;
      Integer nextRow = null;
      Set rowKeys = this.cellRows.keySet();
      ArrayList rows = new ArrayList(rowKeys);

      int index;
      // nextRow ends as the first row at or after rowY, and previousRow as the last row before it.
      // When every row is less than rowY, index equals rows.size().
      for(index = 0; index < rows.size(); ++index) {
         nextRow = (Integer)rows.get(index);
         if (rowY <= nextRow) {
            break;
         }

         previousRow = nextRow;
      }

      // A row is added when no row lies at or after rowY, or when the next row is more than the
      // minimum height away. Example: with a minimum of 120, rows 0 and 480, and rowY 200, the
      // distance of 280 exceeds 120, so row 200 is added.
      if (index == rows.size() || nextRow - rowY > options.getMinObjectHeight()) {
         // An empty previous row within the minimum height is dropped, and the gap is recorded at
         // rowY. Example: with a gap of 40 recorded at the dropped row and a step of 50, the
         // combined 90, within a minimum of 120, replaces that entry.
         if (previousRow != null && 0 == ((List)this.cellRows.get(previousRow)).size() && rowY - previousRow <= options.getMinObjectHeight()) {
            Integer previousGap = this.gapHeights.get(previousRow);
            int gap;
            if (null != previousGap) {
               gap = previousGap + rowY - previousRow;
               if (gap <= options.getMinObjectHeight()) {
                  Set gapKeys = this.gapHeights.keySet();
                  ArrayList gapRows = new ArrayList(gapKeys);

                  for(int gapIndex = 0; gapIndex < gapRows.size(); ++gapIndex) {
                     Integer gapRow = (Integer)gapRows.get(gapIndex);
                     if (gapRow.equals(previousRow)) {
                        ++gapIndex;
                        this.gapHeights.remove(gapRow);
                        break;
                     }
                  }
               }
            } else {
               gap = rowY - previousRow;
            }

            if (gap <= options.getMinObjectHeight()) {
               this.gapHeights.put(rowY, gap);
               this.cellRows.remove(previousRow);
            }
         }

         this.cellRows.put(rowY, new ArrayList());
      } else {
         // No row is added here. The distance to the close next row is recorded as that row's gap,
         // keeping the larger of the old and new values. Example: rowY 440 and a next row at 480
         // record 40 at 480.
         if (nextRow - rowY > 0) {
            Integer existingGap = this.gapHeights.get(nextRow);
            if (existingGap != null) {
               if (existingGap < nextRow - rowY) {
                  this.gapHeights.remove(nextRow);
                  this.gapHeights.put(nextRow, nextRow - rowY);
               }
            } else {
               this.gapHeights.put(nextRow, nextRow - rowY);
            }
         }

      }

   }

   private void ensureRow(int rowY) {
      Integer row = new Integer(rowY);
      if (!this.cellRows.containsKey(row)) {
         this.cellRows.put(row, new ArrayList());
      }

   }

   // Moves the cells of rows closer together than the minimum object height into the following row.
   private void mergeShortRows(CMCellModelOptions options) {
      Set<Integer> rowKeys = this.cellRows.keySet();
      ArrayList<Integer> rows = new ArrayList<>(rowKeys);
      int previousRow = 0;
      List previousCells = null;
      int mergedHeight = 0;

      for(Integer row : rows) {
         List rowCells = (List)this.cellRows.get(row);
         // mergedHeight sums consecutive short steps, so a chain of merges cannot span more than
         // the minimum. Example: with a minimum of 120 and rows 0, 50, 100 and 300, row 0 moves
         // into 50 (sum 50) and row 50 moves into 100 (sum 100). The step from 100 to 300 resets
         // the sum, leaving rows 100 and 300.
         if (mergedHeight + row - previousRow < options.getMinObjectHeight() && previousCells != null) {
            mergedHeight += row - previousRow;
            if (previousCells != null) {
               rowCells.addAll(previousCells);
               previousCells.clear();
            }

            this.cellRows.remove(previousRow);
         } else {
            mergedHeight = 0;
         }

         previousRow = row;
         previousCells = rowCells;
      }

   }

   public IFormattedObject getSection() {
      return this.m_section;
   }

   public TwipSize getSectionSize() {
      return this.m_section.getMinimumSize();
   }
}
