/*
 * Models a grid-shaped report object whose rows, columns and cells live in an ElementList, with
 * its formatting flags held in that list's ObjectFormatInfo; most members simply forward to one of
 * these two. layoutCells measures row and column headers, sets label margins and extents, computes
 * the label band (totalWidth, totalHeight) and enlarges the object's size by it. updateLayout then
 * places rows and columns starting from that band combined with the formatted size. Resizing
 * through onResize, resizeToFit and findAdjacentIndex feeds back into layoutCells. Two
 * serialization paths exist, each with its own field order: the record archive
 * (writeBody/writeChildren, readObject/readContent, finishLoad) and the property stream
 * (writeProperties/readBody).
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.Utilities.Extent;
import com.dranetor.reports.common.TwipPoint;
import com.dranetor.reports.common.TwipRect;
import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.archive.PropertyReader;
import com.dranetor.reports.common.archive.PropertyWriter;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.GroupPath;
import java.awt.Color;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Subclasses supply getTypeName, getTypeId, getMaxColumns and getColumnCountMax. grid must be set
 * before any forwarding, layout or flag method runs, because none of them checks it for null. The
 * two public constructors leave it null.
 */
public abstract class ReportGridBase extends ConnectionTarget implements ReportObjectHolder {
   /**
    * Height that allCellsNew compares the current cell against, and the height that
    * applyCellFlags(true) writes into every active cell.
    */
   private static final int cellNewFlag = ReportObjectBase.defaultHeight;
   /**
    * Width that applyCellFlags(true) writes into every active cell. With false, both width and
    * height become 0 instead.
    */
   private static final int cellCaseFlag = ReportObjectBase.defaultWidth;
   private static final int NO_VALUE = 0;
   private static final int maxDistance = 60;
   private static final int defaultMargin = 60;
   static final int maxColorValue = 255;
   /**
    * Set only while loading (readObject, readBody) and written by both serializers; this class has
    * no setter for it.
    */
   protected short borderStyle = 0;
   /**
    * Replaced by updateLayout with the formatted size state it used; stored and loaded in both
    * archive formats.
    */
   protected TwipPoint alignment;
   /**
    * Column label band height plus top and bottom margins, computed at the end of layoutCells.
    * getAlignmentState pairs it with totalWidth to give updateLayout its origin offset.
    */
   protected int totalHeight;
   /**
    * Row label band width plus left and right margins, computed by layoutCells or loaded; 0 until
    * one of those runs.
    */
   protected int totalWidth;
   /**
    * Holds rows, columns, cells and the ObjectFormatInfo that nearly every method here reaches
    * through. It is null after the public constructors and after reset.
    */
   protected ElementList grid;

   /**
    * Leaves grid null; of the constructors here, only the protected one taking an ElementList sets
    * it.
    */
   public ReportGridBase(Formatting formatting) {
      super(formatting);
      this.alignment = TwipPoint.ZERO_POSITION;
      this.totalHeight = 0;
      this.totalWidth = 0;
      this.grid = null;
   }

   public ReportGridBase(Formatting formatting, FormatOptions formatOptions, AdornmentProperties adornments) {
      super(formatting, formatOptions, adornments);
      this.alignment = TwipPoint.ZERO_POSITION;
      this.totalHeight = 0;
      this.totalWidth = 0;
      this.grid = null;
   }

   /**
    * Base implementation has no owner section, so callers must be ready for null.
    */
   public FieldDefinition2 getOwnerSection() {
      return null;
   }

   int getExtraCount() {
      return 0;
   }

   protected abstract String getTypeName();

   protected abstract int getTypeId();

   /**
    * Runs the plain constructor first, so alignment and totals are reset, then asserts the list is
    * non-null and adopts it.
    */
   protected ReportGridBase(Formatting formatting, ElementList ellist) {
      this(formatting);
      CrystalAssert.check(ellist != null);
      this.grid = ellist;
   }

   /**
    * Drops the grid through setGrid, which marks the report part dirty if a grid was present, and
    * then lets the superclass reset. Afterwards grid is null, and forwarding methods fail until a
    * new list is set.
    */
   public void reset() {
      this.setGrid((ElementList)null);
      super.reset();
   }

   public boolean isDefaultGridEnabled() {
      return true;
   }

   public ElementList getGrid() {
      return this.grid;
   }

   /**
    * Compares references, so the report part is marked dirty only when a different list, or null,
    * replaces the current one. Setting the same list again has no effect. getReportPart must
    * return non-null whenever the reference changes.
    */
   void setGrid(ElementList ellist) {
      if (ellist != this.grid) {
         this.grid = ellist;
         this.getReportPart().markDirty();
      }

   }

   public short getBorderStyle() {
      return this.borderStyle;
   }

   void clearRows() {
      this.grid.clearRows();
   }

   void clearColumns() {
      this.grid.clearColumns();
   }

   void addRowAt(int index, CompositeReportObject row) {
      this.grid.addRowAt(index, row);
   }

   void addColumnAt(int index, ReportArea column) {
      this.grid.addColumnAt(index, column);
   }

   /**
    * Checks only the grid's current cell, not every cell. The result is true when there is no
    * current cell or when its height equals cellNewFlag. For example, a current cell at the
    * default height gives true, and one resized to any other height gives false.
    */
   boolean allCellsNew() {
      boolean flag = true;
      ReportObjectBase bo = this.grid.getCurrentCell();
      if (bo != null && bo.getHeight() != cellNewFlag) {
         flag = false;
      }

      return flag;
   }

   /**
    * Only cells whose row and column are both active are visited. true gives each such cell
    * cellCaseFlag width and cellNewFlag height; false collapses each to 0 by 0. Cells in inactive
    * rows or columns keep their sizes.
    */
   void applyCellFlags(boolean flag) {
      int newSize = 0;
      int caseSize = 0;
      if (flag) {
         newSize = cellCaseFlag;
         caseSize = cellNewFlag;
      }

      int numRows = this.grid.getRowCount();
      int numColumns = this.grid.getColumnCount();

      for(int rowIndex = 0; rowIndex < numRows; ++rowIndex) {
         CompositeReportObject row = this.grid.getRow(rowIndex);
         CrystalAssert.check(row != null);
         if (row.isActive()) {
            for(int columnIndex = 0; columnIndex < numColumns; ++columnIndex) {
               ReportArea column = this.grid.getColumn(columnIndex);
               CrystalAssert.check(column != null);
               if (column.isActive()) {
                  ReportObjectBase cell = this.grid.getCell(rowIndex, columnIndex);
                  CrystalAssert.check(cell != null);
                  cell.setWidth(newSize);
                  cell.setHeight(caseSize);
               }
            }
         }
      }

   }

   CompositeReportObject getCurrentRow() {
      return this.grid.getCurrentRow();
   }

   ReportArea getCurrentColumn() {
      return this.grid.getCurrentColumn();
   }

   ReportObjectBase getCurrentCell() {
      return this.grid.getCurrentCell();
   }

   public ReportObjectBase getCellAt(int rowIndex, int columnIndex) {
      return this.grid.getCell(rowIndex, columnIndex);
   }

   int indexOfColumn(ReportArea column) {
      return this.grid.indexOfColumn(column);
   }

   CompositeReportObject getRowAtIndex(int i) {
      return this.grid.getRowAtIndex(i);
   }

   ReportArea getColumnAtIndex(int i) {
      return this.grid.getColumnAtIndex(i);
   }

   void addRow(CompositeReportObject row) {
      this.grid.addRow(row);
   }

   void setCellIndex(int i) {
      this.grid.setCellIndex(i);
   }

   void addColumn(ReportArea column) {
      this.grid.addColumn(column);
   }

   void setByteIndex(int i) {
      this.grid.setByteIndex(i);
   }

   /**
    * Counts grid subobjects, while getRowsTotal and getRowNumber count the grid's rows.
    */
   public int getRowCount() {
      return this.grid.getSubobjectCount();
   }

   public GridSubobject getSubobject(int i) {
      return this.grid.getSubobject(i);
   }

   void addSubobject(GridSubobject subobject) {
      this.grid.addSubobject(subobject);
   }

   void setCaseIndex(int i) {
      this.grid.setCaseIndex(i);
   }

   boolean hasFlag(int i) {
      return this.grid.hasFlag(i);
   }

   int getFirstCellIndex() {
      return this.grid.getFirstCellIndex();
   }

   /**
    * Requires index to be below the grid's row count, which an assertion checks before the row's
    * color is set.
    */
   void setRowColor(int index, Color c) {
      CrystalAssert.check(index < this.grid.getRowCount());
      CompositeReportObject row = this.grid.getRow(index);
      CrystalAssert.check(row != null);
      row.setColor(c);
   }

   Color getRowColor(int index) {
      CrystalAssert.check(index < this.grid.getRowCount());
      CompositeReportObject row = this.grid.getRow(index);
      CrystalAssert.check(row != null);
      return row.getColor();
   }

   void setColumnColor(int index, Color c) {
      CrystalAssert.check(index < this.grid.getColumnCount());
      ReportArea column = this.grid.getColumn(index);
      CrystalAssert.check(column != null);
      column.setColor(c);
   }

   /**
    * Column counterpart of getRowColor, with the index checked against the column count.
    */
   Color getColumnColor(int index) {
      CrystalAssert.check(index < this.grid.getColumnCount());
      ReportArea column = this.grid.getColumn(index);
      CrystalAssert.check(column != null);
      return column.getColor();
   }

   void setRowText(int index, String text) {
      this.grid.setRowText(index, text);
   }

   String getRowText(int i) {
      return this.grid.getRowText(i);
   }

   void setColumnText(int i, String text) {
      this.grid.setColumnText(i, text);
   }

   String getColumnText(int i) {
      return this.grid.getColumnText(i);
   }

   public GroupPath getValueByName(String name) {
      return this.grid.getValueByName(name);
   }

   public GridSubobject getSubobjectByName(String name) {
      return this.grid.getSubobjectByName(name);
   }

   /**
    * A group-area holder yields its group level plus one, so group level 2 gives 3. A report-level
    * holder yields 0. Both the formatting and its definition holder must be non-null.
    */
   public int getNestingLevel() {
      Formatting formatting = this.getFormatting();
      CrystalAssert.check(formatting != null);
      ReportDefinitionHolder reportDefn = formatting.getDefinitionHolder();
      CrystalAssert.check(reportDefn != null);
      if (reportDefn.isGroup()) {
         CrystalAssert.check(reportDefn instanceof ReportDefinitionHolder.GroupAreaPair);
         return ((ReportDefinitionHolder.GroupAreaPair)reportDefn).getGroupLevel() + 1;
      } else {
         CrystalAssert.check(reportDefn.isReportLevel());
         return 0;
      }
   }

   List getRowList() {
      return this.grid.getRowList();
   }

   List getColumnsView() {
      return this.grid.getColumnList();
   }

   /**
    * Formatted width of the grid, via getWidthFor(true).
    */
   public int getWidthAuto() {
      return this.getWidthFor(true);
   }

   public int getWidthFor(boolean format) {
      return this.grid.getWidth(format);
   }

   public int getWidthWithDefault() {
      return this.getHeightFor(true);
   }

   public int getHeightFor(boolean format) {
      return this.grid.getHeight(format);
   }

   /**
    * Same grid row count as getRowNumber.
    */
   public int getRowsTotal() {
      return this.grid.getRowCount();
   }

   public int getColumnTotal() {
      return this.grid.getColumnCount();
   }

   int getRowSize() {
      return this.grid.getRowSize();
   }

   int getColumnSize() {
      return this.grid.getColumnSize();
   }

   public CompositeReportObject getRow(int i) {
      return this.grid.getRow(i);
   }

   public ReportArea getColumn(int i) {
      return this.grid.getColumn(i);
   }

   public int getOffsetX() {
      return this.grid.getOffsetX();
   }

   public int getRowNumber() {
      return this.grid.getRowCount();
   }

   public int getColumnNumber() {
      return this.grid.getColumnCount();
   }

   public CompositeReportObject getRowAt(int i) {
      return this.grid.getRow(i);
   }

   public ReportArea getColumnAt(int i) {
      return this.grid.getColumn(i);
   }

   int getSpanCount() {
      return this.grid.getSpanCount();
   }

   int getMaxRows() {
      return this.grid.getMaxRows();
   }

   boolean hasBorderAll() {
      return this.grid.hasBorderAll();
   }

   boolean hasBorderFlag() {
      return this.grid.hasBorderFlag();
   }

   /**
    * This and the flag accessors below read or write the grid's ObjectFormatInfo, asserting it
    * exists. The same object's values are what writeBody and writeProperties serialize.
    */
   public boolean hasCells() {
      ObjectFormatInfo format = this.grid.getFormatInfo();
      CrystalAssert.check(format != null);
      return format.hasCells();
   }

   void setHasCells(boolean f) {
      ObjectFormatInfo format = this.grid.getFormatInfo();
      CrystalAssert.check(format != null);
      format.setHasCells(f);
   }

   public boolean isKeepTogether() {
      ObjectFormatInfo format = this.grid.getFormatInfo();
      CrystalAssert.check(format != null);
      return format.isKeepTogether();
   }

   void setKeepTogether(boolean f) {
      ObjectFormatInfo format = this.grid.getFormatInfo();
      CrystalAssert.check(format != null);
      format.setKeepTogether(f);
   }

   void setBackground(Color c) {
      ObjectFormatInfo format = this.grid.getFormatInfo();
      CrystalAssert.check(format != null);
      format.setBackgroundColor(c);
   }

   Color getBackgroundColor() {
      ObjectFormatInfo format = this.grid.getFormatInfo();
      CrystalAssert.check(format != null);
      return format.getBackgroundColor();
   }

   public int getTotalWidth() {
      return this.totalWidth;
   }

   int getTotalHeight() {
      return this.totalHeight;
   }

   public abstract int getMaxColumns();

   public abstract int getColumnCountMax();

   public boolean isEnabled() {
      ObjectFormatInfo format = this.grid.getFormatInfo();
      CrystalAssert.check(format != null);
      return format.isEnabled();
   }

   void setEnabled(boolean f) {
      ObjectFormatInfo format = this.grid.getFormatInfo();
      CrystalAssert.check(format != null);
      format.setEnabled(f);
   }

   public boolean isHidden() {
      ObjectFormatInfo format = this.grid.getFormatInfo();
      CrystalAssert.check(format != null);
      return format.isHidden();
   }

   void setHidden(boolean f) {
      ObjectFormatInfo format = this.grid.getFormatInfo();
      CrystalAssert.check(format != null);
      format.setHidden(f);
   }

   public boolean isCanGrow() {
      ObjectFormatInfo format = this.grid.getFormatInfo();
      CrystalAssert.check(format != null);
      return format.isCanGrow();
   }

   void setCanGrow(boolean f) {
      ObjectFormatInfo format = this.grid.getFormatInfo();
      CrystalAssert.check(format != null);
      format.setCanGrow(f);
   }

   public boolean isCanShrink() {
      ObjectFormatInfo format = this.grid.getFormatInfo();
      CrystalAssert.check(format != null);
      return format.isCanShrink();
   }

   void setCanShrink(boolean f) {
      ObjectFormatInfo format = this.grid.getFormatInfo();
      CrystalAssert.check(format != null);
      format.setCanShrink(f);
   }

   public boolean isSuppressed() {
      ObjectFormatInfo format = this.grid.getFormatInfo();
      CrystalAssert.check(format != null);
      return format.isSuppressed();
   }

   public boolean isRepeated() {
      ObjectFormatInfo format = this.grid.getFormatInfo();
      CrystalAssert.check(format != null);
      return format.isRepeated();
   }

   /**
    * Base value -1; subclasses may report a real distance.
    */
   int getMaxDistance() {
      return -1;
   }

   void setNoIndex(int i) {
   }

   /**
    * Grouped makes updateLayout place rows first to last and put each row label at that row's own
    * y. findAdjacentIndex does not consult this flag.
    */
   void setGrouped(boolean f) {
      ObjectFormatInfo format = this.grid.getFormatInfo();
      CrystalAssert.check(format != null);
      format.setGrouped(f);
   }

   public boolean isGrouped() {
      ObjectFormatInfo format = this.grid.getFormatInfo();
      CrystalAssert.check(format != null);
      return format.isGrouped();
   }

   /**
    * Sorted makes updateLayout place columns first to last and put each column label at that
    * column's own x.
    */
   void setSorted(boolean f) {
      ObjectFormatInfo format = this.grid.getFormatInfo();
      CrystalAssert.check(format != null);
      format.setSorted(f);
   }

   public boolean isSorted() {
      ObjectFormatInfo format = this.grid.getFormatInfo();
      CrystalAssert.check(format != null);
      return format.isSorted();
   }

   /**
    * Formatted selects the indented row-label layout in layoutCells and makes findAdjacentIndex
    * treat row titles and labels as grouped.
    */
   void setFormatted(boolean f) {
      ObjectFormatInfo format = this.grid.getFormatInfo();
      CrystalAssert.check(format != null);
      format.setFormatted(f);
   }

   public boolean isFormatted() {
      ObjectFormatInfo format = this.grid.getFormatInfo();
      CrystalAssert.check(format != null);
      return format.isFormatted();
   }

   /**
    * Writes the alwaysVisible flag, which selects the indented column-label layout in layoutCells
    * and the grouped column branch of findAdjacentIndex.
    */
   public void setVisible(boolean f) {
      ObjectFormatInfo format = this.grid.getFormatInfo();
      CrystalAssert.check(format != null);
      format.setAlwaysVisible(f);
   }

   public boolean isAlwaysVisible() {
      ObjectFormatInfo format = this.grid.getFormatInfo();
      CrystalAssert.check(format != null);
      return format.isAlwaysVisible();
   }

   /**
    * layoutCells uses this value as the per-level indent of row labels in the formatted layout.
    * readObject loads 720 when an older record lacks it.
    */
   void setKeepTogetherFlag(int f) {
      ObjectFormatInfo format = this.grid.getFormatInfo();
      CrystalAssert.check(format != null);
      format.setKeepTogetherFlag(f);
   }

   public int getKeepTogetherFlag() {
      ObjectFormatInfo format = this.grid.getFormatInfo();
      CrystalAssert.check(format != null);
      return format.getKeepTogetherFlag();
   }

   /**
    * Per-level indent for column labels when alwaysVisible is set. readObject loads 180 when an
    * older record lacks it.
    */
   public void setRepeatCount(int f) {
      ObjectFormatInfo format = this.grid.getFormatInfo();
      CrystalAssert.check(format != null);
      format.setRepeatCount(f);
   }

   public int getRepeatCount() {
      ObjectFormatInfo format = this.grid.getFormatInfo();
      CrystalAssert.check(format != null);
      return format.getRepeatCount();
   }

   public LineMetricKind getBorder() {
      ObjectFormatInfo format = this.grid.getFormatInfo();
      CrystalAssert.check(format != null);
      return format.getBorder();
   }

   /**
    * The border object set here supplies every margin, gap and corner metric through
    * getStyleValue, and it is what writeChildren and writeProperties write out.
    */
   void applyCellBorder(LineMetricKind border) {
      ObjectFormatInfo format = this.grid.getFormatInfo();
      CrystalAssert.check(format != null);
      format.setBorder(border);
   }

   List getCellList() {
      ObjectFormatInfo format = this.grid.getFormatInfo();
      CrystalAssert.check(format != null);
      return format.getCellList();
   }

   List getSpanList() {
      ObjectFormatInfo format = this.grid.getFormatInfo();
      CrystalAssert.check(format != null);
      return format.getSpanList();
   }

   List getFormatList() {
      ObjectFormatInfo format = this.grid.getFormatInfo();
      CrystalAssert.check(format != null);
      return format.getFormatList();
   }

   void setFormatList(List list) {
      ObjectFormatInfo format = this.grid.getFormatInfo();
      CrystalAssert.check(format != null);
      format.setFormatList(list);
   }

   void setCellList(List list) {
      ObjectFormatInfo format = this.grid.getFormatInfo();
      CrystalAssert.check(format != null);
      format.setCellList(list);
   }

   void setSpanList(List list) {
      ObjectFormatInfo format = this.grid.getFormatInfo();
      CrystalAssert.check(format != null);
      format.setSpanList(list);
   }

   public int getRowHeight(int index) {
      return this.grid.getRowHeight(index);
   }

   public int getColumnWidth(int index) {
      return this.grid.getColumnWidth(index);
   }

   public int getRowSpacing() {
      return this.grid.getRowSpacing();
   }

   public int getRowSpan(int index) {
      return this.grid.getRowSpan(index);
   }

   public int getColumnSpan(int index) {
      return this.grid.getColumnSpan(index);
   }

   public int getColumnSpacing() {
      return this.grid.getColumnSpacing();
   }

   public int getCellHeight(int index) {
      return this.grid.getCellHeight(index);
   }

   public int getCellWidth(int index) {
      return this.grid.getCellWidth(index);
   }

   /**
    * Invalidates every row and every column, then asks each non-null object in every cell to reset
    * its own subobject cells. Null entries inside a cell are skipped rather than asserted.
    */
   void resetSubobjectCells() {
      for(int rowIndex = 0; rowIndex < this.getRowsTotal(); ++rowIndex) {
         this.getRow(rowIndex).invalidate();
      }

      for(int columnIndex = 0; columnIndex < this.getColumnTotal(); ++columnIndex) {
         this.getColumn(columnIndex).invalidate();
      }

      ElementList elements = this.getGrid();
      for(int cellIndex = 0; cellIndex < elements.getCellCount(); ++cellIndex) {
         ReportObjectBase bo = elements.getCellByIndex(cellIndex);
         int numCases = bo.getObjectCount();

         for(int caseIndex = 0; caseIndex < numCases; ++caseIndex) {
            FieldInsertFactory fieldObject = bo.getObject(caseIndex);
            if (fieldObject != null) {
               fieldObject.resetSubobjectCells();
            }
         }
      }

   }

   /**
    * Locates the cell's row and column by position so that FormatHolder can key the shared format
    * list by grid coordinates.
    */
   FormatHolder collectReferencesFormat(ReportObjectBase bo) {
      ObjectFormatInfo format = this.grid.getFormatInfo();
      CrystalAssert.check(format != null);
      List formatList = format.getFormatList();
      // An empty format list means no holder is built and callers get null.
      if (formatList.size() == 0) {
         return null;
      } else {
         CompositeReportObject row = bo.getRow();
         CrystalAssert.check(row != null);
         // Stays -1 if no grid row equals the cell's row. That still passes the later bound check
         // and is encoded as -1.
         int rowIndex = -1;
         int rowCount = this.getRowsTotal();

         for(int currentRowIndex = 0; currentRowIndex < rowCount; ++currentRowIndex) {
            if (this.grid.getRow(currentRowIndex).equals(row)) {
               rowIndex = currentRowIndex;
               break;
            }
         }

         ReportArea column = bo.getColumn();
         CrystalAssert.check(column != null);
         int columnIndex = -1;
         int columnCount = this.getColumnTotal();

         for(int currentColumnIndex = 0; currentColumnIndex < columnCount; ++currentColumnIndex) {
            if (this.getColumn(currentColumnIndex).equals(column)) {
               columnIndex = currentColumnIndex;
               break;
            }
         }

         // Both indexes must be below 256 before they are narrowed to short. For example, row 3
         // and column 7 give FormatHolder.create(3, 7, formatList).
         CrystalAssert.check(rowIndex < 256);
         CrystalAssert.check(columnIndex < 256);
         return FormatHolder.create((short)rowIndex, (short)columnIndex, formatList);
      }
   }

   void setObjectAt(GridSubobject subobject, FieldInsertFactory fieldObject) {
      this.grid.setObjectAt(subobject, fieldObject);
   }

   /**
    * For each row, then each column, scans the title, the label and every object of every cell for
    * the largest edge differences between inner and outer bounds, and stores their mean as the
    * label margin. layoutCells calls it before any sizes are recomputed.
    */
   protected void layoutRowAndColumnSpacing() {
      int numRows = this.grid.getRowCount();

      for(int rowIndex = 0; rowIndex < numRows; ++rowIndex) {
         int titleWidth = 0;
         int titleHeight = 0;
         CompositeReportObject row = this.grid.getRow(rowIndex);
         CrystalAssert.check(row != null);
         FieldInsertFactory title = row.getTitle();
         if (title != null) {
            TwipRect topLeft = title.getBounds();
            TwipRect bottomRight = title.getOuterBounds();
            // For rows, the width candidate is outer bottom minus inner bottom and the height
            // candidate is inner top minus outer top. Both maxima start at 0, so negative
            // differences are ignored.
            titleWidth = Math.max(titleWidth, bottomRight.bottom - topLeft.bottom);
            titleHeight = Math.max(titleHeight, topLeft.top - bottomRight.top);
         }

         TextObject2 textObj = row.getLabel();
         if (textObj != null) {
            TwipRect topLeft = textObj.getBounds();
            TwipRect bottomRight = textObj.getOuterBounds();
            titleWidth = Math.max(titleWidth, bottomRight.bottom - topLeft.bottom);
            titleHeight = Math.max(titleHeight, topLeft.top - bottomRight.top);
         }

         int numCases = row.getCellCount();

         for(int caseIndex = 0; caseIndex < numCases; ++caseIndex) {
            ReportObjectBase caseObj = row.getCellAt(caseIndex);
            CrystalAssert.check(caseObj != null);
            int numLines = caseObj.getObjectCount();

            for(int lineIndex = 0; lineIndex < numLines; ++lineIndex) {
               FieldInsertFactory line = caseObj.getObject(lineIndex);
               CrystalAssert.check(line != null);
               TwipRect tl = line.getBounds();
               TwipRect br = line.getOuterBounds();
               titleWidth = Math.max(titleWidth, br.bottom - tl.bottom);
               titleHeight = Math.max(titleHeight, tl.top - br.top);
            }
         }

         // Integer mean of the two maxima. For example, 45 and 20 give a margin of 32.
         row.setLabelMargin((titleWidth + titleHeight) / 2);
      }

      int numColumns = this.grid.getColumnCount();

      for(int colIndex = 0; colIndex < numColumns; ++colIndex) {
         int titleWidth = 0;
         int titleHeight = 0;
         ReportArea column = this.grid.getColumn(colIndex);
         CrystalAssert.check(column != null);
         FieldInsertFactory title = column.getTitle();
         if (title != null) {
            TwipRect topLeft = title.getBounds();
            TwipRect bottomRight = title.getOuterBounds();
            // Columns use the right and left edges where rows use bottom and top; otherwise the
            // scan matches the row pass.
            titleWidth = Math.max(titleWidth, bottomRight.right - topLeft.right);
            titleHeight = Math.max(titleHeight, topLeft.left - bottomRight.left);
         }

         TextObject2 textObj = column.getLabel();
         if (textObj != null) {
            TwipRect topLeft = textObj.getBounds();
            TwipRect bottomRight = textObj.getOuterBounds();
            titleWidth = Math.max(titleWidth, bottomRight.right - topLeft.right);
            titleHeight = Math.max(titleHeight, topLeft.left - bottomRight.left);
         }

         int numCases = column.getCellCount();

         for(int caseIndex = 0; caseIndex < numCases; ++caseIndex) {
            ReportObjectBase caseObj = column.getCellAt(caseIndex);
            CrystalAssert.check(caseObj != null);
            int numLines = caseObj.getObjectCount();

            for(int lineIndex = 0; lineIndex < numLines; ++lineIndex) {
               FieldInsertFactory line = caseObj.getObject(lineIndex);
               CrystalAssert.check(line != null);
               TwipRect tl = line.getBounds();
               TwipRect br = line.getOuterBounds();
               titleWidth = Math.max(titleWidth, br.right - tl.right);
               titleHeight = Math.max(titleHeight, tl.left - br.left);
            }
         }

         // Same truncated mean as for rows, stored on the column.
         column.setLabelMargin((titleWidth + titleHeight) / 2);
      }

   }

   /**
    * Returns the label band from the last layout or load, not the alignment field. updateLayout
    * combines it with the formatted size to find its origin.
    */
   TwipPoint getAlignmentState() {
      return new TwipPoint(this.totalWidth, this.totalHeight);
   }

   Extent getSizeValue() {
      return this.getFormattedSize();
   }

   /**
    * Searches rows, then columns, then every cell, and returns at the first one that contains the
    * target. Returns false when none does.
    */
   boolean containsSubobject(ConnectionTarget target) {
      int numRows = this.grid.getRowCount();

      for(int rowIndex = 0; rowIndex < numRows; ++rowIndex) {
         CompositeReportObject row = this.grid.getRow(rowIndex);
         CrystalAssert.check(row != null);
         if (row.contains(target)) {
            return true;
         }
      }

      int numColumns = this.grid.getColumnCount();

      for(int colIndex = 0; colIndex < numColumns; ++colIndex) {
         ReportArea column = this.grid.getColumn(colIndex);
         CrystalAssert.check(column != null);
         if (column.contains(target)) {
            return true;
         }
      }

      int numCells = this.grid.getCellCount();

      for(int cellIndex = 0; cellIndex < numCells; ++cellIndex) {
         ReportObjectBase cell = this.grid.getCellByIndex(cellIndex);
         CrystalAssert.check(cell != null);
         if (cell.contains(target)) {
            return true;
         }
      }

      return false;
   }

   /**
    * Releases columns before rows; cells are not released here.
    */
   void releaseCells() {
      int numColumns = this.grid.getColumnCount();

      for(int columnIndex = 0; columnIndex < numColumns; ++columnIndex) {
         ReportArea column = this.grid.getColumn(columnIndex);
         CrystalAssert.check(column != null);
         column.release();
      }

      int numRows = this.grid.getRowCount();

      for(int rowIndex = 0; rowIndex < numRows; ++rowIndex) {
         CompositeReportObject row = this.grid.getRow(rowIndex);
         CrystalAssert.check(row != null);
         row.release();
      }

   }

   /**
    * updateLayout runs before layoutCells, so rows and columns are positioned using the totals
    * from the previous layout. layoutCells then recomputes the totals and the size.
    */
   void onResize(TwipRect sizeDiff) {
      super.onResize(sizeDiff);
      this.updateLayout();
      this.layoutCells();
   }

   /**
    * Rows of zero height are ignored. With no rows, or only zero-height rows, the result stays
    * Integer.MAX_VALUE. For example, heights 0, 300 and 240 give 240.
    */
   int getMinRowHeight() {
      int minHeight = Integer.MAX_VALUE;
      int numRows = this.grid.getRowCount();

      for(int rowIndex = 0; rowIndex < numRows; ++rowIndex) {
         CompositeReportObject row = this.grid.getRow(rowIndex);
         CrystalAssert.check(row != null);
         int rowHeight = row.getExtent().getHeight();
         if (minHeight > rowHeight && rowHeight != 0) {
            minHeight = rowHeight;
         }
      }

      return minHeight;
   }

   /**
    * Computes the object's size: the body from the last row and column plus corner metrics, then
    * the row label band (totalWidth) and column label band (totalHeight), each with margins, added
    * on top. It also sets each row's bottom and label extent and each column's right and label
    * extent.
    */
   void layoutCells() {
      // With no rows or no columns, nothing changes, not even size.
      if (this.grid.getRowCount() != 0 && this.grid.getColumnCount() != 0) {
         // Label margins must be set before rows and columns recompute their sizes, because
         // updateSize follows here.
         this.layoutRowAndColumnSpacing();
         int rowCount = this.grid.getRowCount();

         for(int rowIndex = 0; rowIndex < rowCount; ++rowIndex) {
            CompositeReportObject row = this.grid.getRow(rowIndex);
            CrystalAssert.check(row != null);
            row.updateSize();
         }

         int columnCount = this.grid.getColumnCount();

         for(int colIndex = 0; colIndex < columnCount; ++colIndex) {
            ReportArea column = this.grid.getColumn(colIndex);
            CrystalAssert.check(column != null);
            column.updateSize();
         }

         // Body size is the last row's width plus CORNER_WIDTH and the last column's height plus
         // CORNER_HEIGHT. All style values are 0 when the format has no cells.
         int lastColumnHeight = this.grid.getColumn(columnCount - 1).getExtent().height;
         int xOffset = this.grid.getRow(rowCount - 1).getExtent().width + this.getStyleValue(LineMetricKind.Element.CORNER_WIDTH);
         int yOffset = lastColumnHeight + this.getStyleValue(LineMetricKind.Element.CORNER_HEIGHT);
         this.size = new Extent(xOffset, yOffset);
         int rowGroupCount = this.grid.getRowSpacing();
         // With no row groups the method stops here. size then holds only the body and corner, and
         // totalWidth and totalHeight keep their previous values.
         if (rowGroupCount == 0) {
            return;
         }

         // Limits how many row gaps the unformatted walk below adds; asserted to be positive.
         int repeatRows = this.grid.getColumnWidth(rowGroupCount - 1);
         CrystalAssert.check(repeatRows > 0);
         int columnGroupCount = this.grid.getColumnSpacing();
         if (columnGroupCount == 0) {
            return;
         }

         // Limits how many column gaps the unformatted column walk adds; asserted to be positive.
         int repeatColumns = this.grid.getColumnSpan(columnGroupCount - 1);
         CrystalAssert.check(repeatColumns > 0);
         ObjectFormatInfo infoOptions = this.grid.getFormatInfo();
         CrystalAssert.check(infoOptions != null);
         // Formatted rows are laid out as indented levels from firstIndex down, with label right
         // edges aligned, while rows before firstIndex stack outward. The unformatted branch
         // instead accumulates labels from the last row upward.
         if (infoOptions.isFormatted()) {
            int indent = infoOptions.getKeepTogetherFlag();
            int maxLabelWidth = 0;
            int groupCount = this.grid.getRowSpacing();
            int firstIndex = 0;
            CrystalAssert.check(groupCount > 0);
            if (groupCount != 0) {
               // The assertion above makes groupCount positive, so firstIndex comes from the last
               // row group. Rows before it are the outer levels handled after the two passes.
               firstIndex = this.grid.getRowHeight(groupCount - 1);
            }

            for(int rowIndex = firstIndex; rowIndex < this.grid.getRowCount(); ++rowIndex) {
               CompositeReportObject row = this.grid.getRow(rowIndex);
               CrystalAssert.check(row != null);
               int labelWidth = row.getLabelWidth();
               // A zero label width is expected only for a nested first row when isDoubleFirstRow
               // holds. With a stored default size, the width is that size plus padding and border
               // on both sides, for example 1000 + 2*40 + 2*10 = 1100. Otherwise the label is set
               // to 1440, measured, and 1440 is saved as the default for later layouts.
               if (labelWidth == 0) {
                  CrystalAssert.check(this.isDoubleFirstRow() && rowIndex == 0 && row.isNested(rowIndex));
                  if (infoOptions.getDefaultLabelSize() > 0) {
                     labelWidth = infoOptions.getDefaultLabelSize() + 2 * row.getPadding() + 2 * row.getBorderWidth();
                     row.setLabelOffset(labelWidth);
                  } else {
                     // fall back to a one-inch (1440 twips) label
                     row.getLabel().setWidth(1440);
                     labelWidth = row.measureLabelWidth();
                     infoOptions.setDefaultLabelSize(1440);
                  }
               }

               // The widest label plus its indent wins. For example, with indent 100 and widths
               // 400, 350 and 300 at offsets 0, 1 and 2, the candidates are 400, 450 and 500, so
               // the maximum is 500.
               if (labelWidth + indent * (rowIndex - firstIndex) > maxLabelWidth) {
                  maxLabelWidth = labelWidth + indent * (rowIndex - firstIndex);
               }
            }

            int heightSum = 0;

            // The second pass sums row heights, sets each row's bottom to its own height, and
            // gives it extent maxLabelWidth minus its indent; the example above gives 500, 400 and
            // 300. Label text width is zeroed for every row except row 0 of a double first row.
            for(int rowIndex = firstIndex; rowIndex < this.grid.getRowCount(); ++rowIndex) {
               CompositeReportObject row = this.grid.getRow(rowIndex);
               CrystalAssert.check(row != null);
               heightSum += row.getExtent().getHeight();
               row.setBottom(row.getExtent().getHeight());
               row.setLabelExtent(maxLabelWidth - indent * (rowIndex - firstIndex));
               if (rowIndex != 0 || !this.isDoubleFirstRow()) {
                  TextObject2 rowText = row.getLabel();
                  if (rowText != null) {
                     rowText.setWidth(0);
                  }
               }
            }

            CrystalAssert.check(firstIndex < this.grid.getRowCount());
            // Height spanned by the inner rows, including the gaps between them. For example,
            // heights 300 and 200 with ROW_GAP 20 give 520.
            int spannedHeight = heightSum + this.getStyleValue(LineMetricKind.Element.ROW_GAP) * (this.grid.getRowCount() - firstIndex - 1);
            int labelGap = this.getStyleValue(LineMetricKind.Element.ROW_LABEL_GAP);

            // Outer rows, walked from firstIndex back to row 0, each widen the band by their own
            // label plus ROW_LABEL_GAP and span the inner rows' full height. Continuing the
            // example, an outer row with label 250 and gap 20 gets extent 770.
            for(int rowIndex = firstIndex; rowIndex > 0; --rowIndex) {
               CompositeReportObject row = this.grid.getRow(rowIndex - 1);
               maxLabelWidth += labelGap + row.getLabelWidth();
               row.setLabelExtent(maxLabelWidth);
               row.setBottom(spannedHeight);
               TextObject2 rowText = row.getLabel();
               if (rowText != null) {
                  rowText.setWidth(0);
               }
            }

            // Band width before margins. In the example it is 770.
            this.totalWidth = maxLabelWidth;
         } else {
            // Unformatted layout walks rows from last to first, stacking bottoms and building
            // label offsets and extents cumulatively.
            int rowBottom = 0;
            int labelTotal = 0;
            int labelOffset = 0;
            int rowGap = this.getStyleValue(LineMetricKind.Element.ROW_GAP);
            int labelGap = this.getStyleValue(LineMetricKind.Element.ROW_LABEL_GAP);
            int gapCount = 0;

            for(int rowIndex = rowCount; rowIndex > 0; --rowIndex) {
               CompositeReportObject row = this.grid.getRow(rowIndex - 1);
               CrystalAssert.check(row != null);
               rowBottom += row.getExtent().getHeight();
               row.setBottom(rowBottom);
               // Gaps follow only the first repeatRows - 1 rows walked. For example, with heights
               // 200, 150 and 100 for rows 2, 1 and 0, ROW_GAP 20 and repeatRows 2, the bottoms
               // are 200, 370 and 470.
               if (gapCount < repeatRows - 1) {
                  ++gapCount;
                  rowBottom += rowGap;
               }

               // A non-nested row restarts the offset at 0. A nested row keeps the running offset,
               // but only when there is more than one row. In both cases the extent is the band
               // built so far, before this row's own label is added.
               if (!row.isNested(rowIndex - 1)) {
                  labelOffset = 0;
                  row.setLabelOffset(labelOffset);
                  row.setLabelExtent(labelTotal);
               } else if (rowCount > 1) {
                  row.setLabelOffset(labelOffset);
                  row.setLabelExtent(labelTotal);
               }

               labelTotal += row.getLabelWidth();
               labelOffset += row.getLabelWidth();
               if (row.isNested(rowIndex - 1)) {
                  labelOffset += labelGap;
               }

               // A label gap is added after every row except the first one walked, and except row
               // 0 when isDoubleFirstRow holds. For example, with widths 100, 200 and 300 for rows
               // 0 to 2 and gap 20, the extents are 0, 300 and 520, and the total is 640 (620 with
               // a double first row).
               if (rowIndex != rowCount && (!this.isDoubleFirstRow() || rowIndex != 1)) {
                  labelTotal += labelGap;
               }
            }

            // If every label had zero width, row 0's label width plus padding and border on both
            // sides becomes the band. getLabel() must be non-null here.
            if (labelTotal == 0 && rowCount > 0) {
               labelTotal = this.grid.getRow(0).getLabel().getWidth() + (2 * this.grid.getRow(0).getPadding() + 2 * this.grid.getRow(0).getBorderWidth());
               this.grid.getRow(0).setLabelExtent(labelTotal);
            }

            this.totalWidth = labelTotal;
         }

         // Both side margins are added to either branch's band width.
         this.totalWidth += this.getStyleValue(LineMetricKind.Element.RIGHT_MARGIN);
         this.totalWidth += this.getStyleValue(LineMetricKind.Element.LEFT_MARGIN);
         int maxHeight = 0;
         int columnRight = 0;
         int heightOffset = 0;
         int columnGap = this.getStyleValue(LineMetricKind.Element.COLUMN_GAP);
         int columnLabelGap = this.getStyleValue(LineMetricKind.Element.COLUMN_LABEL_GAP);
         int gapCount = 0;
         // Column counterpart of the formatted row layout. It indents by getRepeatCount and takes
         // firstIndex from getRowSpan of the last column group.
         if (infoOptions.isAlwaysVisible()) {
            int maxLabelHeight = 0;
            int firstIndex = 0;
            CrystalAssert.check(columnGroupCount > 0);
            if (columnGroupCount != 0) {
               firstIndex = this.grid.getRowSpan(columnGroupCount - 1);
            }

            int numColumns = this.grid.getColumnCount();

            for(int colIndex = firstIndex; colIndex < numColumns; ++colIndex) {
               ReportArea column = this.grid.getColumn(colIndex);
               CrystalAssert.check(column != null);
               int labelHeight = column.getLabelHeight();
               // A zero label height is expected only for a nested first column under
               // isDoubleFirstRow. The measured height replaces it and becomes the label offset.
               if (labelHeight == 0) {
                  CrystalAssert.check(this.isDoubleFirstRow() && colIndex == 0 && column.isNested(colIndex));
                  labelHeight += column.measureLabelHeight();
                  column.setLabelOffset(labelHeight);
               }

               // The tallest label plus its indent wins, mirroring maxLabelWidth for rows.
               int indentedHeight = labelHeight + infoOptions.getRepeatCount() * (colIndex - firstIndex);
               if (indentedHeight > maxLabelHeight) {
                  maxLabelHeight = indentedHeight;
               }
            }

            int widthSum = 0;

            // Each column's extent is the maximum minus its indent. Label text height is zeroed
            // except for column 0 of a double first row.
            for(int colIndex = firstIndex; colIndex < this.grid.getColumnCount(); ++colIndex) {
               ReportArea column = this.grid.getColumn(colIndex);
               CrystalAssert.check(column != null);
               int extentHeight = column.getExtent().getHeight();
               widthSum += extentHeight;
               column.setRight(extentHeight);
               column.setLabelExtent(maxLabelHeight - infoOptions.getRepeatCount() * (colIndex - firstIndex));
               if (colIndex != 0 || !this.isDoubleFirstRow()) {
                  TextObject2 colTextObj = column.getLabel();
                  if (colTextObj != null) {
                     colTextObj.setHeight(0);
                  }
               }
            }

            CrystalAssert.check(firstIndex < this.grid.getColumnCount());
            int spannedWidth = widthSum + this.getStyleValue(LineMetricKind.Element.COLUMN_GAP) * (this.grid.getColumnCount() - firstIndex - 1);
            int labelGap = this.getStyleValue(LineMetricKind.Element.COLUMN_LABEL_GAP);

            // Outer columns before firstIndex stack outward, each adding COLUMN_LABEL_GAP plus its
            // own label height, and span the inner columns.
            for(int colIndex = firstIndex; colIndex > 0; --colIndex) {
               ReportArea c = this.grid.getColumn(colIndex - 1);
               maxLabelHeight += labelGap + c.getLabelHeight();
               c.setLabelExtent(maxLabelHeight);
               c.setRight(spannedWidth);
               TextObject2 tobj = c.getLabel();
               if (tobj != null) {
                  tobj.setHeight(0);
               }
            }

            maxHeight = maxLabelHeight;
         } else {
            // Unformatted columns mirror the unformatted row walk. They accumulate right edges
            // with at most repeatColumns - 1 gaps, and build label offsets and extents from the
            // last column back.
            for(int colIndex = columnCount; colIndex > 0; --colIndex) {
               ReportArea column = this.grid.getColumn(colIndex - 1);
               CrystalAssert.check(column != null);
               columnRight += column.getExtent().getWidth();
               column.setRight(columnRight);
               if (gapCount < repeatColumns - 1) {
                  ++gapCount;
                  columnRight += columnGap;
               }

               if (!column.isNested(colIndex - 1)) {
                  heightOffset = 0;
                  column.setLabelOffset(heightOffset);
                  column.setLabelExtent(maxHeight);
               } else if (columnCount > 1) {
                  column.setLabelOffset(heightOffset);
                  column.setLabelExtent(maxHeight);
               }

               maxHeight += column.getLabelHeight();
               heightOffset += column.getLabelHeight();
               if (column.isNested(colIndex - 1)) {
                  heightOffset += columnLabelGap;
               }

               if (colIndex != columnCount && (!this.isDoubleFirstRow() || colIndex != 1)) {
                  maxHeight += columnLabelGap;
               }
            }
         }

         // If every column label had zero height, column 0's label height plus padding and border
         // on both sides becomes the band.
         if (maxHeight == 0 && columnCount > 0) {
            maxHeight = this.grid.getColumn(0).getLabel().getHeight() + (2 * this.grid.getColumn(0).getPadding() + 2 * this.grid.getColumn(0).getBorderWidth());
            this.grid.getColumn(0).setLabelExtent(maxHeight);
         }

         // Both vertical margins are added, and the body size from above grows by both bands.
         this.totalHeight = maxHeight + this.getStyleValue(LineMetricKind.Element.BOTTOM_MARGIN) + this.getStyleValue(LineMetricKind.Element.TOP_MARGIN);
         this.size = new Extent(this.size.width + this.totalWidth, this.size.height + this.totalHeight);
      }
   }

   /**
    * Positions rows down from the origin and columns across from it, and assigns label positions.
    * The origin is getAlignmentState offset by the formatted size state through addOffset, so the
    * label bands from layoutCells lie before the body.
    */
   protected void updateLayout() {
      TwipPoint state = this.getAlignmentState();
      TwipPoint newSize = this.getFormattedSizeState();
      TwipPoint origin = state.addOffset(newSize.x, newSize.y);
      int yLoc = origin.y;
      int colSpanCount = this.grid.getRowSpacing() - 1;
      // Shared row-label anchor: the origin shifted by negative LEFT_MARGIN through offsetX.
      TwipPoint crt = (new TwipPoint(origin.x, origin.y)).offsetX(-1 * this.getStyleValue(LineMetricKind.Element.LEFT_MARGIN));
      ObjectFormatInfo infoOptions = this.grid.getFormatInfo();
      CrystalAssert.check(infoOptions != null);
      boolean reverseRows = infoOptions.isGrouped();
      int rowCount = this.grid.getRowCount();

      for(int index = 0; index < rowCount; ++index) {
         // Rows are placed from last to first unless grouped is set, in which case they go first
         // to last.
         int rowIndex = rowCount - index - 1;
         if (reverseRows) {
            rowIndex = index;
         }

         CompositeReportObject row = this.grid.getRow(rowIndex);
         CrystalAssert.check(row != null);
         row.setY(yLoc);
         row.setX(origin.x);
         int rowGroup = this.grid.getCellHeight(rowIndex);
         // && binds first, so a per-row label y is used when rows are grouped, or when rows are
         // formatted and this row's getCellHeight value equals getRowSpacing() - 1. Every other
         // row gets the single shared anchor crt.
         if (infoOptions.isFormatted() && rowGroup == colSpanCount || reverseRows) {
            row.setLabelPosition(new TwipPoint(crt.x, yLoc));
         } else {
            row.setLabelPosition(crt);
         }

         int rowHeight = row.getExtent().getHeight();
         yLoc += rowHeight;
         // Zero-height rows take no gap. For example, from y 100 with heights 200, 0 and 150 and
         // ROW_GAP 20, the rows start at 100, 320 and 320.
         if (rowHeight != 0) {
            yLoc += this.getStyleValue(LineMetricKind.Element.ROW_GAP);
         }
      }

      int xLoc = origin.x;
      // Column-label anchor: the origin shifted up by negative TOP_MARGIN through offsetY.
      TwipPoint cct = (new TwipPoint(origin.x, origin.y)).offsetY(-this.getStyleValue(LineMetricKind.Element.TOP_MARGIN));
      boolean reverseColumns = infoOptions.isSorted();
      int columnCount = this.grid.getColumnCount();

      for(int index = 0; index < columnCount; ++index) {
         int columnIndex = columnCount - index - 1;
         if (reverseColumns) {
            columnIndex = index;
         }

         ReportArea column = this.grid.getColumn(columnIndex);
         CrystalAssert.check(column != null);
         column.setX(xLoc);
         column.setY(origin.y);
         // Unless alwaysVisible or sorted is set, every column shares the anchor cct; otherwise
         // each label sits at its column's x.
         if (!infoOptions.isAlwaysVisible() && !reverseColumns) {
            column.setLabelPosition(cct);
         } else {
            column.setLabelPosition(new TwipPoint(xLoc, cct.y));
         }

         int columnWidth = column.getExtent().getWidth();
         xLoc += columnWidth;
         if (columnWidth != 0) {
            xLoc += this.getStyleValue(LineMetricKind.Element.COLUMN_GAP);
         }
      }

      // Records the formatted size state used for this placement; it is stored with the object.
      this.alignment = newSize;
   }

   void refreshLayout(ReportDocument doc) {
      this.refreshLayout(doc, false);
   }

   void refreshLayout(ReportDocument doc, boolean isPreview) {
      this.getBounds();
      this.layoutCells();
      this.getBounds();
      this.getFormatting();
      CrystalAssert.check(false);
   }

   void updateGrid() {
      this.grid.update();
   }

   /**
    * Returns 0 when the format has no cells, which removes every margin, gap and corner from
    * layout. Otherwise the value comes from the border object's metric for key.
    */
   public int getStyleValue(LineMetricKind.Element key) {
      ObjectFormatInfo infoOptions = this.grid.getFormatInfo();
      CrystalAssert.check(infoOptions != null);
      int value = 0;
      if (!infoOptions.hasCells()) {
         return value;
      } else {
         return infoOptions.getBorder().getMetric(key);
      }
   }

   public boolean hasStyle(LineMetricKind.Element key) {
      ObjectFormatInfo infoOptions = this.grid.getFormatInfo();
      CrystalAssert.check(infoOptions != null);
      return infoOptions.hasStyle(key);
   }

   /**
    * Matches bmt against a row or column title or label, applies the requested extent, and returns
    * that header's index, or -1 when nothing matches. rows selects rows with the formatted flag,
    * or columns with alwaysVisible as the grouped flag.
    */
   int findAdjacentIndex(boolean rows, ConnectionTarget bmt, TwipRect extent) {
      boolean handled = false;
      ObjectFormatInfo infoOptions = this.grid.getFormatInfo();
      CrystalAssert.check(infoOptions != null);
      // Size differences between the requested extent and bmt's formatted size. For example, a
      // 2000 by 500 extent over an 1800 by 400 size gives offsetX 200 and offsetY 100.
      int offsetY = extent.getHeight() - bmt.getFormattedSize().getHeight();
      int offsetX = extent.getWidth() - bmt.getFormattedSize().getWidth();
      boolean isGrouped;
      int count;
      if (rows) {
         isGrouped = infoOptions.isFormatted();
         count = this.grid.getRowCount();
      } else {
         isGrouped = infoOptions.isAlwaysVisible();
         count = this.grid.getColumnCount();
      }

      int targetIndex = 0;
      while(targetIndex < count) {
         ReportObject header;
         if (rows) {
            header = this.grid.getRow(targetIndex);
         } else {
            header = this.grid.getColumn(targetIndex);
         }

         CrystalAssert.check(header != null);
         // A title match sets bmt's width for rows or height for columns. When grouped, it also
         // sets the header's title height or width and relays out before returning.
         if (bmt == header.getTitle()) {
            if (rows) {
               bmt.setWidth(extent.getWidth());
            } else {
               bmt.setHeight(extent.getHeight());
            }

            if (isGrouped) {
               if (rows) {
                  header.setTitleHeight(extent.getHeight());
               } else {
                  header.setTitleWidth(extent.getWidth());
               }

               this.layoutCells();
            }

            handled = true;
            break;
         }

         // Headers matching neither title nor label are skipped; the first label match ends the
         // loop.
         if (bmt != header.getLabel()) {
            ++targetIndex;
            continue;
         }

         // A grouped label is expected only at index 0. For rows, the new width is also stored as
         // the default label size that layoutCells falls back on.
         if (isGrouped) {
            CrystalAssert.check(targetIndex == 0);
            if (rows) {
               bmt.setWidth(extent.getWidth());
               infoOptions.setDefaultLabelSize(extent.getWidth());
               header.setTitleHeight(extent.getHeight());
            } else {
               bmt.setHeight(extent.getHeight());
               header.setTitleWidth(extent.getWidth());
            }

            this.layoutCells();
            handled = true;
         } else {
            // For ungrouped labels, bmt is resized and the label shifted by the offset only when
            // there is a single header. With more headers nothing is resized, but the index is
            // still returned.
            if (count == 1) {
               if (rows) {
                  bmt.setWidth(extent.getWidth());
                  header.resizeLabelWidth(offsetX);
               } else {
                  bmt.setHeight(extent.getHeight());
                  header.resizeLabelHeight(offsetY);
               }
            }

            handled = true;
         }
         break;
      }

      if (handled) {
         return targetIndex;
      } else {
         return -1;
      }
   }

   /**
    * Spreads delta over the row or column range startIndex..endIndex by inflating cell objects'
    * outer bounds. Only the first cell of each active header is touched. The step is taken from
    * the start header's first cell.
    */
   protected void expandCellsRange(boolean dimension, int startIndex, int endIndex, int delta) {
      CrystalAssert.check(startIndex <= endIndex);
      ReportObject row;
      if (dimension) {
         row = this.grid.getRow(startIndex);
      } else {
         row = this.grid.getColumn(startIndex);
      }

      CrystalAssert.check(row != null);
      // A start header without cells leaves everything unchanged. Otherwise its first cell must
      // hold at least one object.
      if (row.getCellCount() > 0) {
         ReportObjectBase cellObj = row.getCellAt(0);
         CrystalAssert.check(cellObj != null);
         int objectCount = cellObj.getObjectCount();
         CrystalAssert.check(objectCount > 0);
         int step;
         if (dimension) {
            // Integer division drops the remainder. For rows, delta 300 over 3 rows with 2 objects
            // gives a step of 50; for columns, 100 over 3 columns gives 33.
            step = delta / (objectCount * (endIndex - startIndex + 1));
         } else {
            step = delta / (endIndex - startIndex + 1);
         }

         for(int index = startIndex; index <= endIndex; ++index) {
            ReportObject current;
            if (dimension) {
               current = this.grid.getRow(index);
            } else {
               current = this.grid.getColumn(index);
            }

            CrystalAssert.check(current != null);
            // Inactive headers are skipped but still counted in the step's divisor.
            if (current.isActive()) {
               ReportObjectBase cell = current.getCellAt(0);
               CrystalAssert.check(cell != null);
               if (dimension) {
                  for(int objectIndex = 0; objectIndex < objectCount; ++objectIndex) {
                     FieldInsertFactory fieldObject = cell.getObject(objectIndex);
                     CrystalAssert.check(fieldObject != null);
                     TwipRect rect = fieldObject.getOuterBounds();
                     rect.inflate(0, step);
                     // A resize is applied only when the inflated height exceeds 60; smaller
                     // results leave the object as it was.
                     if (rect.getHeight() > 60) {
                        current.resizeCellObject(fieldObject, rect);
                     }
                  }
                  continue;
               }

               // For columns, only the last object in the cell is widened, with the same rule of
               // more than 60.
               FieldInsertFactory fieldObject = cell.getObject(cell.getObjectCount() - 1);
               CrystalAssert.check(fieldObject != null);
               TwipRect rect = fieldObject.getOuterBounds();
               rect.inflate(step, 0);
               if (rect.getWidth() > 60) {
                  current.resizeCellObject(fieldObject, rect);
               }
            }
         }
      }

   }

   /**
    * Adds delta to each title's width for rows, or height for columns, from startIndex to
    * endIndex. A change is skipped when the result would be 60 or less, and headers without a
    * title are ignored.
    */
   protected void distributeCellSpace(boolean dimension, int startIndex, int endIndex, int delta) {
      for(int index = startIndex; index <= endIndex; ++index) {
         ReportObject item;
         if (dimension) {
            item = this.grid.getRow(index);
         } else {
            item = this.grid.getColumn(index);
         }

         CrystalAssert.check(item != null);
         FieldInsertFactory title = item.getTitle();
         if (title != null) {
            if (dimension) {
               int newWidth = title.getWidth() + delta;
               if (newWidth > 60) {
                  title.setWidth(newWidth);
               }
            } else {
               int newHeight = title.getHeight() + delta;
               if (newHeight > 60) {
                  title.setHeight(newHeight);
               }
            }
         }
      }

   }

   /**
    * Applies a new rectangle pt to bmt, which may sit inside a row or column or be one of their
    * titles or labels. Returns true if a header's resizeChild accepted it.
    */
   boolean resizeToFit(ConnectionTarget bmt, TwipRect pt) {
      boolean handled = false;
      // A rectangle 60 or less in either dimension is rejected without change, yet reported as
      // true.
      if (pt.getHeight() > 60 && pt.getWidth() > 60) {
         int rowCount = this.grid.getRowCount();

         for(int rowIndex = 0; rowIndex < rowCount; ++rowIndex) {
            CompositeReportObject row = this.grid.getRow(rowIndex);
            CrystalAssert.check(row != null);
            if (row.resizeChild(bmt, pt)) {
               handled = true;
               break;
            }
         }

         int columnCount = this.grid.getColumnCount();

         // The column search runs even when a row already handled the resize.
         for(int colIndex = 0; colIndex < columnCount; ++colIndex) {
            ReportArea col = this.grid.getColumn(colIndex);
            CrystalAssert.check(col != null);
            if (col.resizeChild(bmt, pt)) {
               handled = true;
               break;
            }
         }

         boolean toEnd = true;
         boolean found = false;
         // Height and width changes between pt and bmt's current size drive the spreading below.
         int offsetY = pt.getHeight() - bmt.getHeight();
         int offsetX = pt.getWidth() - bmt.getWidth();
         CrystalAssert.check(this.grid.getFormatInfo() != null);
         if (!handled) {
            boolean isRow = true;
            int index = this.findAdjacentIndex(isRow, bmt, pt);
            if (index >= 0) {
               found = true;
            }

            if (found && offsetY != 0) {
               int endIndex = index;
               // toEnd is true, so the height change is spread from the matched row through the
               // last row.
               if (toEnd) {
                  endIndex = rowCount - 1;
               }

               CrystalAssert.check(endIndex < rowCount);
               CrystalAssert.check(index <= endIndex);
               this.expandCellsRange(isRow, index, endIndex, offsetY);
            }

            if (found && !toEnd && offsetX != 0) {
               int startIndex = index + 1;
               this.distributeCellSpace(isRow, startIndex, rowCount - 1, offsetX / (rowCount - startIndex));
            }
         }

         // Columns are tried only when rows found neither a resizeChild match nor a title or label
         // match. There the width change is spread from the matched column to the last.
         if (!handled && !found) {
            boolean isRow = false;
            int index = this.findAdjacentIndex(isRow, bmt, pt);
            if (index >= 0) {
               found = true;
            }

            if (found && offsetX != 0) {
               int endIndex = index;
               if (toEnd) {
                  endIndex = columnCount - 1;
               }

               CrystalAssert.check(endIndex < columnCount);
               CrystalAssert.check(index <= endIndex);
               this.expandCellsRange(isRow, index, endIndex, offsetX);
            }

            if (found && !toEnd && offsetY != 0) {
               int startIndex = index + 1;
               this.distributeCellSpace(isRow, startIndex, columnCount - 1, offsetY / (columnCount - startIndex));
            }
         }

         // Only a resizeChild match triggers a relayout here and makes the result true. Title and
         // label matches return false, though findAdjacentIndex may already have relaid out.
         if (handled) {
            this.layoutCells();
         }

         return handled;
      } else {
         return true;
      }
   }

   boolean hasBorderOpen() {
      return this.grid.hasBorderOpen();
   }

   /**
    * Row headings contribute their cells before column headings. includeSections is passed through
    * unchanged.
    */
   void collectCellSet(Set cells, boolean includeSections) {
      int gridSize = this.grid.getRowHeadingCount();

      int i;
      for(i = 0; i < gridSize; ++i) {
         ReportObject section = this.grid.getRowHeading(i);
         CrystalAssert.check(section != null);
         section.collectCells(cells, includeSections);
      }

      gridSize = this.grid.getColumnHeadingCount();

      for(i = 0; i < gridSize; ++i) {
         ReportObject section = this.grid.getColumnHeading(i);
         CrystalAssert.check(section != null);
         section.collectCells(cells, includeSections);
      }

   }

   void applyMarginHit(ConnectionTarget bmt, int position, int layoutSide, boolean atBottom, TwipRect mousePoint) {
      CrystalAssert.check(false);
   }

   /**
    * Beyond the superclass references, descends only when the collector asks for children. It then
    * covers row titles and labels, column titles and labels, and every object of every cell.
    */
   public void collectReferences(Set refs, DependencyCollector collector) {
      super.collectReferences(refs, collector);
      if (collector.includeChildren) {
         int size = this.grid.getRowCount();

         int row;
         for(row = 0; row < size; ++row) {
            CompositeReportObject sourceRow = this.grid.getRow(row);
            CrystalAssert.check(sourceRow != null);
            FieldInsertFactory field = sourceRow.getTitle();
            if (field != null) {
               field.collectReferences(refs, collector);
            }

            TextObject2 fieldTo = sourceRow.getLabel();
            if (fieldTo != null) {
               fieldTo.collectReferences(refs, collector);
            }
         }

         size = this.grid.getColumnCount();

         int col;
         FieldInsertFactory field;
         for(row = 0; row < size; ++row) {
            ReportArea sourceCol = this.grid.getColumn(row);
            CrystalAssert.check(sourceCol != null);
            field = sourceCol.getTitle();
            if (field != null) {
               field.collectReferences(refs, collector);
            }

            TextObject2 fieldTo = sourceCol.getLabel();
            if (fieldTo != null) {
               fieldTo.collectReferences(refs, collector);
            }
         }

         size = this.grid.getCellCount();

         for(row = 0; row < size; ++row) {
            ReportObjectBase cell = this.grid.getCellByIndex(row);
            CrystalAssert.check(cell != null);
            int fieldCount = cell.getObjectCount();

            for(col = 0; col < fieldCount; ++col) {
               field = cell.getObject(col);
               CrystalAssert.check(field != null);
               field.collectReferences(refs, collector);
            }
         }
      }

   }

   /**
    * Disconnects the superclass part first, then the same children that collectReferences visits,
    * in the same order.
    */
   void disconnect() {
      super.disconnect();
      int size = this.grid.getRowCount();

      int row;
      for(row = 0; row < size; ++row) {
         CompositeReportObject sourceRow = this.grid.getRow(row);
         CrystalAssert.check(sourceRow != null);
         FieldInsertFactory field = sourceRow.getTitle();
         if (field != null) {
            field.disconnect();
         }

         TextObject2 fieldTo = sourceRow.getLabel();
         if (fieldTo != null) {
            fieldTo.disconnect();
         }
      }

      size = this.grid.getColumnCount();

      int col;
      FieldInsertFactory field;
      for(row = 0; row < size; ++row) {
         ReportArea sourceCol = this.grid.getColumn(row);
         CrystalAssert.check(sourceCol != null);
         field = sourceCol.getTitle();
         if (field != null) {
            field.disconnect();
         }

         TextObject2 fieldTo = sourceCol.getLabel();
         if (fieldTo != null) {
            fieldTo.disconnect();
         }
      }

      size = this.grid.getCellCount();

      for(row = 0; row < size; ++row) {
         ReportObjectBase cell = this.grid.getCellByIndex(row);
         CrystalAssert.check(cell != null);
         int fieldCount = cell.getObjectCount();

         for(col = 0; col < fieldCount; ++col) {
            field = cell.getObject(col);
            CrystalAssert.check(field != null);
            field.disconnect();
         }
      }

   }

   /**
    * Field order must match readObject exactly: flags, colour, totals, alignment, then border
    * style. The three counts written here tell readObject how long to make the lists.
    */
   void writeBody(ITslvOutputRecordArchive out, ReportDocument2 document) throws ReportException, ArchiveException {
      out.startRecord(184, 1792, 2);
      super.writeBody(out, document);
      ObjectFormatInfo infoOptions = this.grid.getFormatInfo();
      CrystalAssert.check(infoOptions != null);
      out.storeBoolean(infoOptions.hasCells());
      out.storeBoolean(infoOptions.isKeepTogether());
      out.storeColour(infoOptions.getBackgroundColor());
      out.storeInt32(this.totalHeight);
      out.storeInt32(this.totalWidth);
      this.alignment.store(out);
      out.storeInt16s(this.borderStyle);
      out.storeBoolean(infoOptions.isHidden());
      out.storeBoolean(infoOptions.isEnabled());
      out.storeBoolean(infoOptions.isCanShrink());
      out.storeBoolean(infoOptions.isCanGrow());
      int numColumns = this.grid.getColumnCount();
      int numRows = this.grid.getRowCount();
      int numCells = this.grid.getCellCount();
      out.storeInt32(numColumns);
      out.storeInt32(numRows);
      out.storeInt32(numCells);
      out.storeBoolean(infoOptions.isGrouped());
      out.storeBoolean(infoOptions.isSorted());
      out.storeBoolean(infoOptions.isFormatted());
      out.storeInt32(infoOptions.getKeepTogetherFlag());
      out.storeBoolean(infoOptions.isAlwaysVisible());
      out.storeInt32(infoOptions.getRepeatCount());
      out.endRecord();
   }

   /**
    * Builds the same name that matchesReportName expects. A subreport appends " + " and its name,
    * for example "Sales + Detail". An empty result falls back to the file name.
    */
   public void writeTitle(PropertyWriter out) throws ReportException, ArchiveException {
      ReportDocument doc = this.getReportPart().getDocument();
      String extraTitle = "";
      if (!doc.isMainReport()) {
         extraTitle = " + " + doc.getSubreportName();
      }

      String fullName = doc.getTitle() + extraTitle;
      if (fullName.length() == 0) {
         fullName = doc.getFileName();
      }

      out.storeString(fullName);
   }

   /**
    * Writes the border style, then every column, every row and every cell, in the order of the
    * counts stored by writeBody. finishLoad visits them in the same order.
    */
   void writeChildren(ITslvOutputRecordArchive out, ReportDocument2 document) throws ReportException, ArchiveException {
      super.writeChildren(out, document);
      ObjectFormatInfo infoOptions = this.grid.getFormatInfo();
      CrystalAssert.check(infoOptions != null);
      LineMetricKind customStyle = infoOptions.getBorder();
      customStyle.write(out);
      int numColumns = this.grid.getColumnCount();
      int numRows = this.grid.getRowCount();
      int numCells = this.grid.getCellCount();

      int index;
      for(index = 0; index < numColumns; ++index) {
         ReportArea col = this.grid.getColumn(index);
         CrystalAssert.check(col != null);
         col.write(out, document);
      }

      for(index = 0; index < numRows; ++index) {
         CompositeReportObject row = this.grid.getRow(index);
         CrystalAssert.check(row != null);
         row.write(out, document);
      }

      for(index = 0; index < numCells; ++index) {
         ReportObjectBase cell = this.grid.getCellByIndex(index);
         CrystalAssert.check(cell != null);
         cell.write(out, document);
      }

   }

   /**
    * Reads the fields writeBody stores in the same order, then applies them to the format info at
    * the end. The counts are used only to grow the existing column, row and cell lists.
    */
   void readObject(ITslvInputRecordArchive in, ReportDocument2 document) throws ReportException, ArchiveException {
      in.loadRecord(184, 1792, 101);
      super.readObject(in, document);
      boolean hasCells = in.loadBoolean();
      boolean keepTogether = in.loadBoolean();
      Color cellColor = in.loadColour();
      this.totalHeight = in.loadInt32();
      this.totalWidth = in.loadInt32();
      this.alignment = TwipPoint.Load(in);
      this.borderStyle = (short)in.loadInt16s();
      boolean isHidden = in.loadBoolean();
      boolean isEnabled = in.loadBoolean();
      boolean canShrink = in.loadBoolean();
      boolean canGrow = in.loadBoolean();
      int numColumns = in.loadInt32();
      int numRows = in.loadInt32();
      int numCells = in.loadInt32();
      // The lists must be ArrayLists, since entries are appended to them directly.
      CrystalAssert.check(this.grid.getColumnList() instanceof ArrayList);
      CrystalAssert.check(this.grid.getRowList() instanceof ArrayList);
      CrystalAssert.check(this.grid.getCellList() instanceof ArrayList);
      ArrayList columnList = (ArrayList)this.grid.getColumnList();
      ArrayList rowList = (ArrayList)this.grid.getRowList();
      ArrayList cellList = (ArrayList)this.grid.getCellList();

      int index;
      // Appends one null entry per stored column, row and cell, so the lists reach the stored
      // lengths. finishLoad later asserts that each fetched column, row and cell is non-null.
      for(index = 0; index < numColumns; ++index) {
         columnList.add((Object)null);
      }

      for(index = 0; index < numRows; ++index) {
         rowList.add((Object)null);
      }

      for(index = 0; index < numCells; ++index) {
         cellList.add((Object)null);
      }

      // later record versions append optional values
      boolean isGrouped = false;
      boolean isSorted = false;
      boolean isFormatted = false;
      // Shorter records stop early, so each trailing group is read only if bytes remain, and
      // otherwise keeps the defaults set just before it.
      if (in.getNBytesLeftInRecord() > 0) {
         isGrouped = in.loadBoolean();
         isSorted = in.loadBoolean();
         isFormatted = in.loadBoolean();
      }

      int keepTogetherFlag = 720;
      if (in.getNBytesLeftInRecord() > 0) {
         keepTogetherFlag = in.loadInt32();
      }

      boolean alwaysVisible = false;
      int repeatCount = 180;
      if (in.getNBytesLeftInRecord() > 0) {
         alwaysVisible = in.loadBoolean();
         repeatCount = in.loadInt32();
      }

      // One further boolean is read when present and not used.
      if (in.getNBytesLeftInRecord() > 0) {
         in.loadBoolean();
      }

      // Any bytes left over are skipped, so records with extra trailing values still load.
      in.skipRestOfRecord();
      ObjectFormatInfo infoOptions = this.grid.getFormatInfo();
      CrystalAssert.check(infoOptions != null);
      infoOptions.setHasCells(hasCells);
      infoOptions.setKeepTogether(keepTogether);
      infoOptions.setBackgroundColor(cellColor);
      infoOptions.setHidden(isHidden);
      infoOptions.setEnabled(isEnabled);
      infoOptions.setCanShrink(canShrink);
      infoOptions.setCanGrow(canGrow);
      infoOptions.setGrouped(isGrouped);
      infoOptions.setSorted(isSorted);
      infoOptions.setFormatted(isFormatted);
      infoOptions.setAlwaysVisible(alwaysVisible);
      infoOptions.setKeepTogetherFlag(keepTogetherFlag);
      infoOptions.setRepeatCount(repeatCount);
   }

   /**
    * Completes loading of columns, then rows, then cells, mirroring the writeChildren order. Each
    * entry is asserted to be non-null.
    */
   void finishLoad() {
      int numColumns = this.grid.getColumnCount();
      int numRows = this.grid.getRowCount();
      int numCells = this.grid.getCellCount();

      int index;
      for(index = 0; index < numColumns; ++index) {
         ReportArea col = this.grid.getColumn(index);
         CrystalAssert.check(col != null);
         col.finishLoad();
      }

      for(index = 0; index < numRows; ++index) {
         CompositeReportObject row = this.grid.getRow(index);
         CrystalAssert.check(row != null);
         row.finishLoad();
      }

      for(index = 0; index < numCells; ++index) {
         ReportObjectBase cell = this.grid.getCellByIndex(index);
         CrystalAssert.check(cell != null);
         cell.finishLoad();
      }

   }

   /**
    * Reads the stored title string and compares it with the current document's name, built as in
    * writeTitle.
    */
   private boolean matchesReportName(PropertyReader in, Formatting format) throws ArchiveException {
      ReportDocument doc = format.getReportPart().getDocument();
      String extraTitle = "";
      if (!doc.isMainReport()) {
         extraTitle = " + " + doc.getSubreportName();
      }

      String fullName = doc.getTitle() + extraTitle;
      if (fullName.length() == 0) {
         fullName = doc.getFileName();
      }

      return in.loadString().equals(fullName);
   }

   /**
    * Property-stream order differs from writeBody: border style comes before alignment, canGrow
    * before canShrink, and no counts are written. readBody must read fields in exactly this order,
    * then the border style, then the title.
    */
   public void writeProperties(PropertyWriter out) throws ReportException, ArchiveException, ArchiveException {
      super.writeProperties(out);
      ObjectFormatInfo infoOptions = this.grid.getFormatInfo();
      CrystalAssert.check(infoOptions != null);
      out.storeBoolean(infoOptions.hasCells());
      out.storeBoolean(infoOptions.isKeepTogether());
      out.storeColour(infoOptions.getBackgroundColor());
      out.storeInt32(this.totalHeight);
      out.storeInt32(this.totalWidth);
      out.storeInt16s(this.borderStyle);
      this.alignment.store(out);
      out.storeBoolean(infoOptions.isHidden());
      out.storeBoolean(infoOptions.isEnabled());
      out.storeBoolean(infoOptions.isCanGrow());
      out.storeBoolean(infoOptions.isCanShrink());
      out.storeBoolean(infoOptions.isGrouped());
      out.storeBoolean(infoOptions.isSorted());
      out.storeBoolean(infoOptions.isFormatted());
      out.storeInt32(infoOptions.getKeepTogetherFlag());
      out.storeBoolean(infoOptions.isAlwaysVisible());
      out.storeInt32(infoOptions.getRepeatCount());
      LineMetricKind customStyle = infoOptions.getBorder();
      customStyle.write(out);
      this.writeTitle(out);
   }

   /**
    * Owner must be a Formatting. The object is registered with its report part when there is one,
    * and the context is set before reading.
    */
   void readBody(PropertyReader in, ReportObjectHolder owner) throws ArchiveException, ReportException {
      CrystalAssert.check(owner instanceof Formatting);
      super.readBody(in, owner);
      ReportDocument2 doc = this.getReportPart();
      if (doc != null) {
         doc.registerObject(this);
      }

      Formatting format = (Formatting)owner;
      this.setReportContext(format);
      boolean hasCells = in.loadBoolean();
      boolean keepTogether = in.loadBoolean();
      Color cellColor = in.loadColour();
      this.totalHeight = in.loadInt32();
      this.totalWidth = in.loadInt32();
      // This order mirrors writeProperties, not readObject: border style before alignment, and
      // canGrow before canShrink.
      this.borderStyle = (short)in.loadInt16s();
      this.alignment = TwipPoint.Load(in);
      boolean isHidden = in.loadBoolean();
      boolean isEnabled = in.loadBoolean();
      boolean canGrow = in.loadBoolean();
      boolean canShrink = in.loadBoolean();
      boolean isGrouped = in.loadBoolean();
      boolean isSorted = in.loadBoolean();
      boolean isFormatted = in.loadBoolean();
      int keepTogetherFlag = in.loadInt32();
      boolean alwaysVisible = in.loadBoolean();
      int repeatCount = in.loadInt32();
      ObjectFormatInfo infoOptions = this.grid.getFormatInfo();
      infoOptions.setKeepTogether(keepTogether);
      infoOptions.setHasCells(hasCells);
      infoOptions.setBackgroundColor(cellColor);
      infoOptions.setHidden(isHidden);
      infoOptions.setEnabled(isEnabled);
      infoOptions.setCanGrow(canGrow);
      infoOptions.setCanShrink(canShrink);
      infoOptions.setGrouped(isGrouped);
      infoOptions.setSorted(isSorted);
      infoOptions.setFormatted(isFormatted);
      infoOptions.setKeepTogetherFlag(keepTogetherFlag);
      infoOptions.setAlwaysVisible(alwaysVisible);
      infoOptions.setRepeatCount(repeatCount);
      LineMetricKind customStyle = infoOptions.getBorder();
      // The border style is read in place into the existing border object of the format info.
      customStyle.read(in);
      // Consumes the title written by writeTitle; the comparison result is not used.
      this.matchesReportName(in, format);
   }

   /**
    * After the superclass content, any format override is copied with enabled turned off and no
    * parent. The border style is then read with a selector that depends on isDoubleFirstRow.
    */
   void readContent(ITslvInputRecordArchive in, ReportDocument2 document, Formatting format) throws ReportException, ArchiveException {
      super.readContent(in, document, format);
      if (this.formatOverride != null) {
         this.formatOverride = this.formatOverride.withEnabled(false);
         this.formatOverride = this.formatOverride.withParent(null);
      }

      int instrumentToLoad = 206;
      if (!this.isDoubleFirstRow()) {
         instrumentToLoad = 208;
      }

      ObjectFormatInfo infoOptions = this.grid.getFormatInfo();
      CrystalAssert.check(infoOptions != null);
      LineMetricKind customStyle = infoOptions.getBorder();
      customStyle.read(in, instrumentToLoad);
   }

   boolean isEmptyGrid() {
      return false;
   }

   public boolean isFixed() {
      return false;
   }

   /**
    * For example, with getColumnCountMax() returning 10, a threshold of 11 gives true and 10 gives
    * false.
    */
   public boolean isBelowThreshold(int threshold) {
      return threshold > this.getColumnCountMax();
   }

   boolean isFlagSet() {
      return true;
   }

   void noop() {
   }

   public boolean isVisible() {
      return true;
   }

   /**
    * Finds what holds bmt, searching rows, then columns, then cells. It records the row index, the
    * column index, or both for a cell, and then lets that holder finish the locator. Returns false
    * when nothing contains bmt.
    */
   boolean findCellForTarget(ConnectionTarget bmt, CellLocator idx) {
      int rowCount = this.grid.getRowCount();

      int i;
      for(i = 0; i < rowCount; ++i) {
         CompositeReportObject row = this.grid.getRow(i);
         CrystalAssert.check(row != null);
         if (row.contains(bmt)) {
            idx.rowIndex = i;
            return row.locate(bmt, idx);
         }
      }

      int columnCount = this.grid.getColumnCount();

      for(i = 0; i < columnCount; ++i) {
         ReportArea column = this.grid.getColumn(i);
         CrystalAssert.check(column != null);
         if (column.contains(bmt)) {
            idx.columnIndex = i;
            return column.locate(bmt, idx);
         }
      }

      int cellCount = this.grid.getCellCount();

      for(i = 0; i < cellCount; ++i) {
         ReportObjectBase cell = this.grid.getCellByIndex(i);
         CrystalAssert.check(cell != null);
         // For a cell, both indexes come from indexOf on the row and column lists. These are -1 if
         // the cell's row or column is not in them.
         if (cell.contains(bmt)) {
            CompositeReportObject row = cell.getRow();
            CrystalAssert.check(row != null);
            idx.rowIndex = this.grid.getRowList().indexOf(row);
            ReportArea column = cell.getColumn();
            CrystalAssert.check(column != null);
            idx.columnIndex = this.grid.getColumnList().indexOf(column);
            return cell.locate(bmt, idx);
         }
      }

      return false;
   }

   /**
    * Resolves a locator filled by findCellForTarget. A set labelIndex prefers a column over a row.
    * Otherwise a set objectIndex requires both indexes within range and asks that cell. Any other
    * combination gives null.
    */
   ConnectionTarget getTargetCell(CellLocator idx) {
      if (idx.labelIndex != -1) {
         if (idx.columnIndex != -1) {
            CrystalAssert.check(idx.columnIndex < this.grid.getColumnCount());
            ReportArea column = this.grid.getColumn(idx.columnIndex);
            CrystalAssert.check(column != null);
            return column.getTarget(idx);
         }

         if (idx.rowIndex != -1) {
            CrystalAssert.check(idx.rowIndex < this.grid.getRowCount());
            CompositeReportObject row = this.grid.getRow(idx.rowIndex);
            CrystalAssert.check(row != null);
            return row.getTarget(idx);
         }
      }

      if (idx.objectIndex != -1) {
         CrystalAssert.check(idx.columnIndex != -1 && idx.rowIndex != -1 && idx.columnIndex < this.grid.getColumnCount() && idx.rowIndex < this.grid.getRowCount());
         ReportObjectBase cell = this.grid.getCell(idx.rowIndex, idx.columnIndex);
         CrystalAssert.check(cell != null);
         return cell.getTarget(idx);
      } else {
         return null;
      }
   }

   /**
    * Builds a row layout command over the current grid and executes it at once.
    */
   void applyLayoutRows() {
      (new RowLayoutCommand(this.grid)).execute();
   }

   /**
    * Builds a text pair command over the current grid and executes it at once.
    */
   void setTextPair(String first, String second) {
      (new TextPairCommand(this.grid, first, second)).execute();
   }

   /**
    * Fixed set of grid element kinds, each tied to an integer code from -1 to 10. Named instances
    * are shared, so they can be compared by reference.
    */
   public static final class ElementKind {
      public static final int CODE_NOTHING = -1;
      public static final int CODE_BOTTOM_BORDER = 0;
      public static final int CODE_RIGHT_BORDER = 1;
      public static final int CODE_BOTTOM_RIGHT_CORNER = 2;
      public static final int CODE_ROW = 3;
      public static final int CODE_CELL = 4;
      public static final int CODE_COLUMN = 5;
      public static final int CODE_ROW_LABEL = 6;
      public static final int CODE_FIELD = 7;
      public static final int CODE_COLUMN_LABEL = 8;
      public static final int CODE_SECT_HEAD = 9;
      public static final int CODE_OBJ_IN_SECT_HEAD = 10;
      public static final ElementKind NOTHING = new ElementKind(-1);
      public static final ElementKind BOTTOM_BORDER = new ElementKind(0);
      public static final ElementKind RIGHT_BORDER = new ElementKind(1);
      public static final ElementKind BOTTOM_RIGHT_CORNER = new ElementKind(2);
      public static final ElementKind ROW = new ElementKind(3);
      public static final ElementKind CELL = new ElementKind(4);
      public static final ElementKind COLUMN = new ElementKind(5);
      public static final ElementKind ROW_LABEL = new ElementKind(6);
      public static final ElementKind FIELD = new ElementKind(7);
      public static final ElementKind COLUMN_LABEL = new ElementKind(8);
      public static final ElementKind SECT_HEAD = new ElementKind(9);
      public static final ElementKind OBJ_IN_SECT_HEAD = new ElementKind(10);
      private final int code;

      private ElementKind(int c) {
         this.code = c;
      }

      /**
       * Maps codes -1 to 10 to their shared instances. Any other code fails the assertion, and if
       * execution continues it gets a fresh instance that equals none of the constants.
       */
      public static ElementKind fromCode(int c) {
         switch (c) {
            case 0:
               return BOTTOM_BORDER;
            case 1:
               return RIGHT_BORDER;
            case 2:
               return BOTTOM_RIGHT_CORNER;
            case 3:
               return ROW;
            case 4:
               return CELL;
            case 5:
               return COLUMN;
            case 6:
               return ROW_LABEL;
            case 7:
               return FIELD;
            case 8:
               return COLUMN_LABEL;
            case 9:
               return SECT_HEAD;
            case 10:
               return OBJ_IN_SECT_HEAD;
            case -1:
               return NOTHING;
            default:
               CrystalAssert.check(false);
               return new ElementKind(c);
         }
      }

      /**
       * True for exactly the codes fromCode maps to named constants.
       */
      public static boolean isValidCode(int c) {
         return c >= -1 && c <= 10;
      }

      public int getCode() {
         return this.code;
      }

      /**
       * Names follow the constant names in camel case; codes outside -1 to 10 give "?".
       */
      public String toString() {
         switch (this.code) {
            case -1:
               return "nothing";
            case 0:
               return "bottomBorder";
            case 1:
               return "rightBorder";
            case 2:
               return "bottomRightCorner";
            case 3:
               return "row";
            case 4:
               return "cell";
            case 5:
               return "column";
            case 6:
               return "rowLabel";
            case 7:
               return "field";
            case 8:
               return "columnLabel";
            case 9:
               return "sectHead";
            case 10:
               return "objInSectHead";
            default:
               return "?";
         }
      }
   }
}
