/*
 * Holds a grid object's style: enabled and visibility flags, a colour, row and column flags and
 * options, a label-position flag, a size that defaults to 720 by 180, the line formatting options,
 * and lists of row, column and cell entries. Most members are plain accessors. The row flag, row
 * option, column flag, column option and trailing flag are each reached through more than one pair
 * of differently named methods. equals and hashCode cover the flags, colour, size and formatting
 * options, but not the entry lists or the layout settings further down. swapRowsAndColumns trades
 * the row and column settings together with the matching line formats.
 */
package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.NotImplementedException;
import com.jalrolor.reports.common.SaveLoadException;
import com.jalrolor.reports.common.archive.ArchiveException;
import com.jalrolor.reports.common.archive.IInputArchive;
import com.jalrolor.reports.common.archive.IOutputArchive;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

public class GridStyle {
   /**
    * These are the same values the constructors give width and height.
    */
   static final int DEFAULT_WIDTH = 720;
   static final int DEFAULT_HEIGHT = 180;
   private boolean enabled;
   private boolean visibleFlag;
   private Color color;
   private boolean secondaryFlag;
   private boolean primaryFlag;
   private boolean rowFlag;
   private boolean columnFlag;
   private boolean rowOption;
   private boolean columnOption;
   private boolean fixedLabelPosition;
   private boolean trailingFlag;
   private int width;
   private int height;
   /**
    * Must stay non-null, since equals and hashCode call into it.
    */
   private GridObjectFormattingOptions formattingOptions;
   /**
    * Raw lists that are handed out and replaced by reference. They are left out of equals,
    * hashCode and the copy constructor.
    */
   private List rowEntries;
   private List columnEntries;
   private List cellEntries;

   /**
    * Defaults: enabled, visible, black, primary flag on and every other flag off, 720 by 180, new
    * formatting options with the grand-total lines hidden, and empty entry lists.
    */
   protected GridStyle() {
      this.enabled = true;
      this.visibleFlag = true;
      this.color = Color.black;
      this.secondaryFlag = false;
      this.primaryFlag = true;
      this.rowFlag = false;
      this.columnFlag = false;
      this.rowOption = false;
      this.columnOption = false;
      this.fixedLabelPosition = false;
      this.trailingFlag = false;
      this.width = 720;
      this.height = 180;
      this.formattingOptions = new GridObjectFormattingOptions();
      this.rowEntries = new ArrayList();
      this.columnEntries = new ArrayList();
      this.cellEntries = new ArrayList();
   }

   /**
    * Starts from the defaults and then overwrites them from other. The formatting options are
    * copied into a new object, but the entry lists are not carried over and start empty. The
    * colour object is shared; a java.awt.Color cannot change after creation.
    */
   protected GridStyle(GridStyle other) {
      this.enabled = true;
      this.visibleFlag = true;
      this.color = Color.black;
      this.secondaryFlag = false;
      this.primaryFlag = true;
      this.rowFlag = false;
      this.columnFlag = false;
      this.rowOption = false;
      this.columnOption = false;
      this.fixedLabelPosition = false;
      this.trailingFlag = false;
      this.width = 720;
      this.height = 180;
      this.formattingOptions = new GridObjectFormattingOptions();
      this.rowEntries = new ArrayList();
      this.columnEntries = new ArrayList();
      this.cellEntries = new ArrayList();
      this.enabled = other.enabled;
      this.visibleFlag = other.visibleFlag;
      this.color = other.color;
      this.secondaryFlag = other.secondaryFlag;
      this.primaryFlag = other.primaryFlag;
      this.rowFlag = other.rowFlag;
      this.columnFlag = other.columnFlag;
      this.rowOption = other.rowOption;
      this.columnOption = other.columnOption;
      this.fixedLabelPosition = other.fixedLabelPosition;
      this.trailingFlag = other.trailingFlag;
      this.width = other.width;
      this.height = other.height;
      this.formattingOptions = new GridObjectFormattingOptions(other.formattingOptions);
      // The layout settings are declared further down, but their initializers run before this
      // body, so these copies are not overwritten.
      this.snapToGrid = other.snapToGrid;
      this.collapsed = other.collapsed;
      this.allowResize = other.allowResize;
      this.printEmpty = other.printEmpty;
      this.keepTogether = other.keepTogether;
      this.suppressed = other.suppressed;
      this.rowGap = other.rowGap;
      this.columnGap = other.columnGap;
      this.rowLabelWidth = other.rowLabelWidth;
   }

   /**
    * Requires an exact class match and compares fourteen fields. The entry lists and the layout
    * settings from snapToGrid to rowLabelWidth do not count.
    */
   @Override
   public boolean equals(Object other) {
      if (other == null) {
         return false;
      } else if (other == this) {
         return true;
      } else if (other.getClass() != this.getClass()) {
         return false;
      } else {
         GridStyle style = (GridStyle)other;
         return this.enabled == style.enabled && this.visibleFlag == style.visibleFlag && this.color.equals(style.color) && this.secondaryFlag == style.secondaryFlag && this.primaryFlag == style.primaryFlag && this.rowFlag == style.rowFlag && this.columnFlag == style.columnFlag && this.rowOption == style.rowOption && this.columnOption == style.columnOption && this.fixedLabelPosition == style.fixedLabelPosition && this.trailingFlag == style.trailingFlag && this.width == style.width && this.height == style.height && this.formattingOptions.equals(style.formattingOptions);
      }
   }

   /**
    * Uses the same fourteen fields as equals, each boolean as 0 for true and 1 for false.
    */
   @Override
   public int hashCode() {
      int hash = 19;
      hash = 37 * hash + (this.enabled ? 0 : 1);
      hash = 37 * hash + (this.visibleFlag ? 0 : 1);
      hash = 37 * hash + this.color.hashCode();
      hash = 37 * hash + (this.secondaryFlag ? 0 : 1);
      hash = 37 * hash + (this.primaryFlag ? 0 : 1);
      hash = 37 * hash + (this.columnFlag ? 0 : 1);
      hash = 37 * hash + (this.rowFlag ? 0 : 1);
      hash = 37 * hash + (this.rowOption ? 0 : 1);
      hash = 37 * hash + (this.columnOption ? 0 : 1);
      hash = 37 * hash + (this.fixedLabelPosition ? 0 : 1);
      hash = 37 * hash + (this.trailingFlag ? 0 : 1);
      hash = 37 * hash + this.width;
      hash = 37 * hash + this.height;
      hash = 37 * hash + this.formattingOptions.hashCode();
      return hash;
   }

   public boolean isEnabled() {
      return this.enabled;
   }

   public void setEnabled(boolean enabled) {
      this.enabled = enabled;
   }

   public boolean isVisibleFlag() {
      return this.visibleFlag;
   }

   public void setVisibleFlag(boolean visibleFlag) {
      this.visibleFlag = visibleFlag;
   }

   /**
    * The colour must not be null, since equals and hashCode call its methods.
    */
   public void setColor(Color color) {
      this.color = color;
   }

   public Color getColor() {
      return this.color;
   }

   public boolean isSecondaryFlag() {
      return this.secondaryFlag;
   }

   public void setSecondaryFlag(boolean secondaryFlag) {
      this.secondaryFlag = secondaryFlag;
   }

   public boolean isPrimaryFlag() {
      return this.primaryFlag;
   }

   public void setPrimaryFlag(boolean primaryFlag) {
      this.primaryFlag = primaryFlag;
   }

   public boolean isRowFlag() {
      return this.rowFlag;
   }

   public void setRowFlag(boolean rowFlag) {
      this.rowFlag = rowFlag;
   }

   public boolean isColumnFlag() {
      return this.columnFlag;
   }

   public void setColumnFlag(boolean columnFlag) {
      this.columnFlag = columnFlag;
   }

   public boolean isFlagUnset() {
      return false;
   }

   public boolean isFlagUnused() {
      return false;
   }

   public void setFlagUnset(boolean value) {
   }

   public void setFlagUnused(boolean value) {
   }

   public int getUnusedValue() {
      return -1;
   }

   public void setUnusedValue(int value) {
   }

   public boolean isRowOption() {
      return this.rowOption;
   }

   public void setRowOption(boolean rowOption) {
      this.rowOption = rowOption;
   }

   public boolean isColumnOption() {
      return this.columnOption;
   }

   public void setColumnOption(boolean columnOption) {
      this.columnOption = columnOption;
   }

   /**
    * The grid shows a total row (the row flag).
    */
   public boolean hasTotalRow() {
      return this.rowFlag;
   }

   /**
    * The total row is suppressed (the row option).
    */
   public boolean isTotalRowSuppressed() {
      return this.rowOption;
   }

   /**
    * The grid shows a total column (the column flag).
    */
   public boolean hasTotalColumn() {
      return this.columnFlag;
   }

   /**
    * The total column is suppressed (the column option).
    */
   public boolean isTotalColumnSuppressed() {
      return this.columnOption;
   }

   /**
    * When true, GridRow.setPosition leaves the row label at the point's x without shifting it left
    * by the label width.
    */
   public boolean isFixedLabelPosition() {
      return this.fixedLabelPosition;
   }

   public void setFixedLabelPosition(boolean fixedLabelPosition) {
      this.fixedLabelPosition = fixedLabelPosition;
   }

   public boolean isTrailingFlag() {
      return this.trailingFlag;
   }

   public void setTrailingFlag(boolean trailingFlag) {
      this.trailingFlag = trailingFlag;
   }

   public int getWidth() {
      return this.width;
   }

   /**
    * There is no range check; any int is kept and takes part in equals and hashCode.
    */
   public void setWidth(int width) {
      this.width = width;
   }

   public int getHeight() {
      return this.height;
   }

   public void setHeight(int height) {
      this.height = height;
   }

   /**
    * Returns the held object, so edits through it change this style and its equals and hashCode.
    */
   public GridObjectFormattingOptions getObjectFormattingOptions() {
      return this.formattingOptions;
   }

   /**
    * Stores the given object itself; it must not be null.
    */
   public void setObjectFormattingOptions(GridObjectFormattingOptions formattingOptions) {
      this.formattingOptions = formattingOptions;
   }

   /**
    * A line counts as shown only while the style is enabled and that line is visible. Unlike
    * getEffectiveThickness, linked lines are not consulted.
    */
   boolean isLineShown(GridObjectFormattingOptions.LineInGridObjectType type) {
      return this.enabled && this.formattingOptions.isLineVisible(type);
   }

   /**
    * These getters return the live lists, not copies.
    */
   public List getRowEntries() {
      return this.rowEntries;
   }

   public List getColumnEntries() {
      return this.columnEntries;
   }

   public List getCellEntries() {
      return this.cellEntries;
   }

   public void setRowEntries(List rowEntries) {
      this.rowEntries = rowEntries;
   }

   public void setColumnEntries(List columnEntries) {
      this.columnEntries = columnEntries;
   }

   public void setCellEntries(List cellEntries) {
      this.cellEntries = cellEntries;
   }

   /**
    * Trades rowFlag with columnFlag and rowOption with columnOption, which also trades what the
    * total, reversed and stacked accessors report. It then swaps the line formats. Width, height,
    * trailingFlag and fixedLabelPosition stay as they are.
    */
   void swapRowsAndColumns() {
      boolean swap = this.rowFlag;
      this.rowFlag = this.columnFlag;
      this.columnFlag = swap;
      swap = this.rowOption;
      this.rowOption = this.columnOption;
      this.columnOption = swap;
      this.formattingOptions.swapRowAndColumnLines();
   }

   // Layout settings the grid object reads and writes through its style; they are kept here and
   // copied with the style, but are not part of equals, hashCode or the saved form.
   private boolean snapToGrid = false;
   private boolean collapsed = false;
   private boolean allowResize = false;
   private boolean printEmpty = false;
   private boolean keepTogether = false;
   private boolean suppressed = false;
   private int rowGap = 0;
   private int columnGap = 0;
   private int rowLabelWidth = 0;

   public boolean isSnapToGrid() {
      return this.snapToGrid;
   }

   public void setSnapToGrid(boolean snapToGrid) {
      this.snapToGrid = snapToGrid;
   }

   public boolean isCollapsed() {
      return this.collapsed;
   }

   public void setCollapsed(boolean collapsed) {
      this.collapsed = collapsed;
   }

   public boolean isAllowResize() {
      return this.allowResize;
   }

   public void setAllowResize(boolean allowResize) {
      this.allowResize = allowResize;
   }

   public boolean isPrintEmpty() {
      return this.printEmpty;
   }

   public void setPrintEmpty(boolean printEmpty) {
      this.printEmpty = printEmpty;
   }

   public boolean isKeepTogether() {
      return this.keepTogether;
   }

   public void setKeepTogether(boolean keepTogether) {
      this.keepTogether = keepTogether;
   }

   public boolean isSuppressed() {
      return this.suppressed;
   }

   public void setSuppressed(boolean suppressed) {
      this.suppressed = suppressed;
   }

   public int getRowGap() {
      return this.rowGap;
   }

   public void setRowGap(int rowGap) {
      this.rowGap = rowGap;
   }

   public int getColumnGap() {
      return this.columnGap;
   }

   public void setColumnGap(int columnGap) {
      this.columnGap = columnGap;
   }

   public int getRowLabelWidth() {
      return this.rowLabelWidth;
   }

   public void setRowLabelWidth(int rowLabelWidth) {
      this.rowLabelWidth = rowLabelWidth;
   }

   /**
    * Reads rowFlag, the same field as hasTotalRow, so setRowsReversed also changes hasTotalRow.
    */
   public boolean isRowsReversed() {
      return this.rowFlag;
   }

   public void setRowsReversed(boolean rowsReversed) {
      this.rowFlag = rowsReversed;
   }

   /**
    * Reads columnFlag, the same field as hasTotalColumn and isColumnFlag.
    */
   public boolean isColumnsReversed() {
      return this.columnFlag;
   }

   public void setColumnsReversed(boolean columnsReversed) {
      this.columnFlag = columnsReversed;
   }

   /**
    * Reads rowOption, the same field as isTotalRowSuppressed.
    */
   public boolean isStackedRows() {
      return this.rowOption;
   }

   public void setStackedRows(boolean stackedRows) {
      this.rowOption = stackedRows;
   }

   /**
    * Reads columnOption, the same field as isTotalColumnSuppressed.
    */
   public boolean isStackedColumns() {
      return this.columnOption;
   }

   public void setStackedColumns(boolean stackedColumns) {
      this.columnOption = stackedColumns;
   }

   /**
    * Writes trailingFlag, the field isTrailingFlag reads.
    */
   public void setAlignRight(boolean alignRight) {
      this.trailingFlag = alignRight;
   }

   public void writeTo(IOutputArchive archive) throws SaveLoadException, ArchiveException, NotImplementedException {
      throw new NotImplementedException();
   }

   public void readFrom(IInputArchive archive, Section section) throws ArchiveException, SaveLoadException {
   }
}
