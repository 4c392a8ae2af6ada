/*
 * Lays out one page-sized piece of a cross-tab grid. It starts from a row and column taken from
 * the format target or source, walks the totalled grid column by column, fits each column into the
 * available width and its rows into the available height, and builds row, column and cell elements
 * for what fits. prepare drives the run in a fixed order: start position, label size, cell layout,
 * label positions, row and column labels, borders, then continuation state for rows or columns
 * left over. The layout helpers share mutable cursor fields (offsets, limits, end row and column,
 * overflow flags), so each step depends on what the previous one left behind. Formatted cell nodes
 * may be reused through a map from CrossTabCell definitions to nodes supplied at construction.
 */
package com.dranetor.reports.formatter.formatter.objectformatter;

import com.dranetor.reports.common.ScreenPoint;
import com.dranetor.reports.common.TwipSize;
import com.dranetor.reports.common.diagnostics.Assertions;
import com.dranetor.reports.dataengine.FieldKind;
import com.dranetor.reports.dataengine.PageKey;
import com.dranetor.reports.formatter.formatter.FormatterException;
import com.dranetor.reports.formatter.formatter.FormatterResources;
import com.dranetor.reports.reportdefinition.BorderSettings;
import com.dranetor.reports.reportdefinition.CrossTabBase;
import com.dranetor.reports.reportdefinition.CrossTabBorders;
import com.dranetor.reports.reportdefinition.CrossTabBorders.BorderPosition;
import com.dranetor.reports.reportdefinition.CrossTabCell;
import com.dranetor.reports.reportdefinition.CrossTabColumn;
import com.dranetor.reports.reportdefinition.CrossTabObject;
import com.dranetor.reports.reportdefinition.CrossTabRow;
import com.dranetor.reports.reportdefinition.FieldKey;
import com.dranetor.reports.reportdefinition.GridHeader;
import com.dranetor.reports.reportdefinition.GridPosition;
import com.dranetor.reports.reportdefinition.GridSection;
import com.dranetor.reports.reportdefinition.LayoutElement;
import com.dranetor.reports.reportdefinition.ReportObject2;
import com.dranetor.reports.reportdefinition.TextObject;
import com.dranetor.reports.totaller.CrossTabGrid;
import com.dranetor.reports.totaller.PositionInfo;
import com.dranetor.reports.totaller.SpanInfo;
import com.dranetor.reports.totaller.TotallerException;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Base for grid formatters; subclasses supply the cell element wrappers through
 * createFormattedCell and createFormattedNode, and create only ever builds a CrossTabFormatter.
 * The fields below are per-run layout state, written by layoutCells and its helpers and read by
 * the label, border and continuation steps.
 */
abstract class GridObjectFormatter extends ObjectFormatterBase {
  private static final Logger LOG = Logger.getLogger("com.dranetor.reports.formatter.formatter.objectformatter.gridobject");
  private final GridSection gridDefinition;
  private final FieldKey gridPosition;
  private final PageKey dataSource;
  protected final CrossTabGrid totalGrid;
  protected final FormatContext cellFactory;
  /**
   * The formatted result built in prepare and handed out by createObject; it is null until prepare
   * has run.
   */
  private FormatDocument formattedGrid = null;
  /**
   * Whether row labels are drawn; fixed by computeHasRowLabels at the start of prepare and reused
   * when placing and building labels.
   */
  private boolean hasRowLabels = false;
  /**
   * Copied from the definition in layoutCells; when set, a column that would cross
   * pageRowLimitBase after another column was already taken is refused instead of being split.
   */
  private boolean keepColumnsTogether = false;
  /**
   * Set once the first laid-out column is finished. From then on fitsVertically answers true
   * without checking, and endRow stays as that first column decided, so every later column covers
   * the same rows.
   */
  private boolean firstPassDone = false;
  /**
   * Becomes true once any column has been taken whole; until then a column too wide for the limit
   * may grow pageRowLimit, afterwards it cannot.
   */
  private boolean horizontalBreakStarted = false;
  /**
   * Horizontal cursor that includes the left padding and the row label width; it is the value
   * compared against pageRowLimit.
   */
  private int currentRowOffset = 0;
  /**
   * Width of the formatted grid built so far, starting at the row label width and excluding left
   * padding; it becomes the format width.
   */
  private int currentColumnOffset = 0;
  /**
   * Height of the grid so far, starting at the column label height; only the rows of the first
   * column advance it.
   */
  private int currentVerticalPos = 0;
  /**
   * Right edge for columns on this page; it starts at or below options.maxWidth() and, when grown
   * in whole page widths, is clamped back to maxWidth.
   */
  private int pageRowLimit = 0;
  /**
   * The limit before clamping: availableWidth at first, or the grown page multiple after
   * growPageRowLimit.
   */
  private int pageRowLimitBase = 0;
  /**
   * Exclusive end of the columns taken: the column count at first, then cut to the first column
   * that did not fit.
   */
  private int endColumn = 0;
  /**
   * Exclusive end of the rows taken, cut to the first row that did not fit in the first column.
   */
  private int endRow = 0;
  /**
   * Set when not even the first cell fits but top padding exists; prepare then skips labels, size
   * and continuation, leaving a zero-size result.
   */
  private boolean doneFlag = false;
  /**
   * Set when a column was taken only partly; fitsInRow then refuses any further column, so the
   * loop ends right after it.
   */
  private boolean overflowRight = false;
  /**
   * Part of the split column's width that lies on this page: the room left before pageRowLimit,
   * which is negative when the cursor was already past the limit.
   */
  private int overflowAmount = 0;
  /**
   * Four border widths read in layoutCells: rowGap is the line between columns, columnGap the
   * cells' right border, rowSpacing the line between rows and columnSpacing the cells' bottom
   * border. The inner line is added after each column or row, and the outer border replaces the
   * last one at the end.
   */
  private int rowGap = 0;
  private int columnGap = 0;
  private int rowSpacing = 0;
  private int columnSpacing = 0;
  /**
   * Label inset taken from the first row definition's margins; set once in makeLabels and passed
   * to every label.
   */
  protected ScreenPoint gridLabelSize = null;
  /**
   * Built lazily by getFormatOptions and getCellContext and then reused for every cell and label
   * formatted by this object.
   */
  SectionSettings cachedFormatOptions = null;
  FormatState3 cachedCellContext = null;
  /**
   * Maps a CrossTabCell definition to a formatted node for reuse; it may arrive null, in which
   * case cacheCell creates it on the first store.
   */
  Map cellCache;

  protected GridObjectFormatter(ReportObject2 definition, FieldKey gridPosition, PageKey dataSource, SectionSettings formatOptions, FormatContext cellFactory, CrossTabGrid totalGrid, Map cellCache) {
    super(formatOptions);
    // The cast means a definition that is not a GridSection fails here with ClassCastException.
    this.gridDefinition = (GridSection)definition;
    this.gridPosition = gridPosition;
    this.dataSource = dataSource;
    this.cellFactory = cellFactory;
    this.totalGrid = totalGrid;
    this.cellCache = cellCache;
  }

  public static GridObjectFormatter create(ReportObject2 definition, FieldKey gridPosition, PageKey dataSource, SectionSettings formatOptions, FormatContext cellFactory, CrossTabGrid totalGrid, Map cellCache) {
    // Only CrossTabObject definitions are supported; every other definition, null included, raises
    // IllegalArgumentException.
    if (definition instanceof CrossTabObject) {
      return new CrossTabFormatter(definition, gridPosition, dataSource, formatOptions, cellFactory, totalGrid, cellCache);
    } else {
      throw new IllegalArgumentException();
    }
  }

  protected GridSection getGridDefinition() {
    return this.gridDefinition;
  }

  private boolean hasLabelOwner() {
    // True when the format target is a TextPosition; that target then supplies the start row and
    // column and the last-on-line flag, and the left padding is left out of the offsets.
    return this.options.target instanceof TextPosition;
  }

  /**
   * Without a TextPosition target, or when that position is not last on its line, row labels are
   * always drawn; only a last-on-line position defers to the definition's repeatRowLabels setting.
   */
  private boolean computeHasRowLabels() {
    if (!this.hasLabelOwner()) {
      return true;
    } else {
      TextPosition position = null;
      if (this.hasLabelOwner()) {
        position = (TextPosition)this.options.target;
      }

      if (position != null && !position.isLastOnLine()) {
        return true;
      } else {
        return this.gridDefinition.repeatRowLabels();
      }
    }
  }

  /**
   * Runs the whole layout. The steps must keep this order because each one reads cursor fields
   * written by the one before. An unfittable label area or first cell ends the run early, with
   * isMarked set or a zero-size result.
   */
  protected void prepare() throws FormatterException {
    this.formattedGrid = (FormatDocument)FormatObjectFactory.create(this.options.source, this.options.target, this.gridDefinition, this.gridPosition, this.dataSource);
    this.formattedGrid.initialise(this.gridPosition, this.options.minimal, this.options.flags);
    // Formatting requires a grid of totals and an object that is not suppressed; callers are
    // expected to filter both out first.
    Assertions.checkWithMessage(this.totalGrid != null && !this.formattedGrid.isSuppressed(), "Suppressed grid objects or null value grids should not be formatted");
    GridPosition start = this.computeStartPosition();
    int startColumn = start.getColumn();
    int startRow = start.getRow();
    // Decided before getLabelSize so that the row label width is counted only when labels will be
    // drawn.
    this.hasRowLabels = this.computeHasRowLabels();
    int leftOffset = 0;
    // Left padding is added only when the target is not a TextPosition, the same rule
    // positionLabelsAt applies when placing rows and columns.
    if (!this.hasLabelOwner()) {
      leftOffset += this.formattedGrid.getPadding().width;
    }

    int topPadding = this.formattedGrid.getPadding().height;
    TwipSize labelSize = this.getLabelSize(this.hasRowLabels, topPadding);
    // Null means the column labels plus top padding already fill maxHeight: nothing is laid out
    // and the object is marked.
    if (labelSize == null) {
      this.isMarked = true;
      return;
    }

    this.layoutCells(startColumn, startRow, leftOffset, topPadding, labelSize);
    // Either flag means no cells were placed on this page, so labels, size and continuation are
    // all skipped.
    if (!this.isMarked && !this.doneFlag) {
      this.positionLabels(labelSize, leftOffset);
      this.makeLabels();
      // Width and height come from the cursors after layoutCells has swapped the trailing inner
      // line for the outer border.
      this.formattedGrid.setFormatSize(new TwipSize(this.currentColumnOffset, this.currentVerticalPos));
      this.formattedGrid.setHasRowLabels(this.hasRowLabels);
      // Minimal runs build no cell elements, so no border lines are added either.
      if (!this.options.minimal) {
        this.formatGridCells(this.formattedGrid);
      }

      // Records where the next page resumes, from the rows and columns cut off during layout.
      this.computeContinuation(startRow, startColumn);
    }
  }

  protected FormatObject createObject() {
    return this.formattedGrid;
  }

  protected abstract FormatElement createFormattedCell(CrossTabCell cell);

  protected abstract FormatElement createFormattedNode(FormatNode node);

  /**
   * Rows get a GroupLevelFormatter and columns a DetailLevelFormatter; a header that is neither
   * yields null, which placeCell rejects by assertion.
   */
  protected FormatBase createChildObject(FormatDocument document, GridHeader header, int index) {
    if (header.isRow()) {
      return new GroupLevelFormatter(document, header, index);
    } else {
      return header.isColumn() ? new DetailLevelFormatter(document, header, index) : null;
    }
  }

  /**
   * The start comes from a target TextPosition, else a source TextPosition, else row and column
   * zero, and then moves forward past skipped rows and columns. Either index is -1 when nothing
   * from the start onward remains to show. Example: start column 2 where column 2 is a suppressed
   * grand total gives column 3.
   */
  private GridPosition computeStartPosition() throws FormatterException {
    int startColumn = 0;
    int startRow = 0;
    TextPosition position = null;
    if (this.hasLabelOwner()) {
      position = (TextPosition)this.options.target;
    } else if (this.options.source instanceof TextPosition) {
      position = (TextPosition)this.options.source;
    }

    if (position != null) {
      startColumn = position.getStartColumn();
      startRow = position.getStartRow();
    }

    Assertions.checkWithMessage(startRow < this.totalGrid.getRowCount() && startColumn < this.totalGrid.getColumnCount(), "Start row/column number not valid");
    int firstColumn = this.findNextColumnFree(startColumn);
    int firstRow = this.findNextRowFree(startRow);
    // GridPosition takes the row first and the column second.
    return new GridPosition(firstRow, firstColumn);
  }

  /**
   * Decides whether the next column goes on this page and advances the cursors when it does. gap
   * is the larger of the inner and outer vertical border, so the test leaves room for whichever
   * follows the column. Example: limit 10000, cursor 9000, width 1500, gaps 0: 10500 exceeds the
   * limit; if no column has been taken yet and maxWidth is 20000, the limit grows by page widths
   * to cover 10500 and the column is taken whole.
   */
  private boolean fitsInRow(PositionInfo position) {
    if (this.overflowRight) {
      return false;
    }

    int gap = Math.max(this.rowGap, this.columnGap);
    int width = position.getHeader(this.gridDefinition).getSize().getWidth();
    if (this.currentRowOffset + width + gap <= this.pageRowLimit) {
      return this.acceptColumn(width);
    }

    if (!this.horizontalBreakStarted) {
      // Only a page with no column yet may grow the limit, and only while the limit is below
      // maxWidth; if even maxWidth cannot hold the column, the limit is clamped to maxWidth and
      // the column is split.
      if (this.pageRowLimit < this.options.maxWidth()) {
        Assertions.check(this.pageRowLimitBase == this.pageRowLimit);
        int required = this.currentRowOffset + width + gap;
        if (required <= this.options.maxWidth()) {
          this.growPageRowLimit(required);
          return this.acceptColumn(width);
        }

        this.pageRowLimit = this.options.maxWidth();
      }

      return this.acceptOverflowingColumn(width);
    }

    // With keepColumnsTogether, a later column crossing the unclamped limit is refused. The format
    // width is padded up to pageRowLimit, counting the right border in place of the trailing inner
    // line, and the caller ends its loop.
    if (this.keepColumnsTogether && this.currentRowOffset + width + gap > this.pageRowLimitBase) {
      this.currentColumnOffset += this.pageRowLimit - (this.currentRowOffset - this.rowGap + this.columnGap);
      return false;
    }

    // Otherwise the column is split at the limit, or taken whole if it fits once only the inner
    // line is counted.
    return this.acceptOverflowingColumn(width);
  }

  private boolean acceptColumn(int width) {
    // Both cursors move by the same amount, width plus the inner line; they differ only by the
    // left padding they started with.
    this.currentRowOffset += width + this.rowGap;
    this.currentColumnOffset += width + this.rowGap;
    this.horizontalBreakStarted = true;
    return true;
  }

  // A column that does not fit is taken only partly; the rest continues on the next page.
  private boolean acceptOverflowingColumn(int width) {
    // A column fits whole when only the inner line, not the wider gap, is needed. Otherwise the
    // room left, limit minus cursor, becomes overflowAmount, and only that much is added to the
    // format width while the cursor still moves by the full width. Example: limit 10000, cursor
    // 9000, width 1500 gives overflowAmount 1000 and adds 1000 to the format width.
    if (this.currentRowOffset + width + this.rowGap > this.pageRowLimit) {
      this.overflowAmount = this.pageRowLimit - this.currentRowOffset;
      this.overflowRight = true;
      this.currentRowOffset += width + this.rowGap;
      this.currentColumnOffset += this.overflowAmount;
      return true;
    }

    return this.acceptColumn(width);
  }

  /**
   * Grows the limit in whole page widths from its current value until required fits, keeps that as
   * the base, then clamps the working limit to maxWidth. Example: limit 10000, page width 12000,
   * required 15000, maxWidth 20000: limit and base become 22000, working limit 20000. Callers only
   * come here when required is at most maxWidth, which the final assertion relies on.
   */
  private void growPageRowLimit(int required) {
    Assertions.check(this.pageRowLimitBase == this.pageRowLimit);
    while (required > this.pageRowLimit) {
      this.pageRowLimit += this.gridDefinition.getPageSettings().getPageWidth();
    }

    this.pageRowLimitBase = this.pageRowLimit;
    if (this.pageRowLimit > this.options.maxWidth()) {
      this.pageRowLimit = this.options.maxWidth();
    }

    Assertions.check(required <= this.pageRowLimit);
  }

  /**
   * Checks the first column's rows against the usable height and advances the height cursor for
   * each one that fits. The test uses the larger row gap and keeps 20 units spare when there is no
   * bottom border; the cursor moves by height plus the inner line only. Example: usable 5000,
   * cursor 4500, height 400, gaps 0: 4900 is within 4980, so it fits and the cursor becomes 4900;
   * height 500 would need 5000 and fails.
   */
  private boolean fitsVertically(int availableHeight, CrossTabCell cell) {
    if (this.firstPassDone) {
      return true;
    } else {
      int gap = Math.max(this.rowSpacing, this.columnSpacing);
      int height = cell.getCellSize().getHeight();
      int required = this.currentVerticalPos + (height + gap);
      int reserve = 0;
      if (this.columnSpacing == 0) {
        reserve = 20;
      }

      if (required > availableHeight - reserve) {
        return false;
      } else {
        this.currentVerticalPos += height + this.rowSpacing;
        return true;
      }
    }
  }

  /**
   * Without keepColumnsTogether the whole maxWidth is usable; with it, columns start limited to
   * availableWidth, capped by maxWidth.
   */
  private int getPageRowLimit() {
    if (!this.keepColumnsTogether) {
      return this.options.maxWidth();
    } else {
      return Math.min(this.options.availableWidth, this.options.maxWidth());
    }
  }

  /**
   * Lays cells out column by column, with rows inside each column, from the start position. Hidden
   * or skipped rows and columns are counted so that placed cells get compact page slots: a slot is
   * the grid index minus the start index minus the skipped entries before it. Layout stops at the
   * first column that does not fit; endRow is cut by the first column and then bounds every later
   * one.
   */
  private void layoutCells(int startColumn, int startRow, int leftOffset, int topPadding, TwipSize labelSize) throws FormatterException {
    // Both cursors start past the label area; only currentRowOffset includes the left padding.
    this.currentColumnOffset = labelSize.getWidth();
    if (!this.firstPassDone) {
      this.currentVerticalPos = labelSize.getHeight();
    }

    this.currentRowOffset = leftOffset + labelSize.getWidth();
    this.keepColumnsTogether = this.gridDefinition.isKeepColumnsTogether();
    this.rowGap = this.gridDefinition.getBorderWidth(BorderPosition.CELLS_VERTICAL_LINES);
    this.columnGap = this.gridDefinition.getBorderWidth(BorderPosition.CELLS_RIGHT_BORDER);
    this.rowSpacing = this.gridDefinition.getBorderWidth(BorderPosition.CELLS_HORIZONTAL_LINES);
    this.columnSpacing = this.gridDefinition.getBorderWidth(BorderPosition.CELLS_BOTTOM_BORDER);
    // endRow is reset only before the first pass, so a height cut made by the first column is
    // kept.
    if (!this.firstPassDone) {
      this.endRow = this.totalGrid.getRowCount();
    }

    this.endColumn = this.totalGrid.getColumnCount();
    // Top padding comes out of the usable height; the column label height is already in the height
    // cursor.
    int availableHeight = this.options.maxHeight() - topPadding;
    this.pageRowLimit = this.getPageRowLimit();
    this.pageRowLimitBase = this.options.availableWidth;
    int skippedColumns = 0;

    for(int column = startColumn; column < this.endColumn; ++column) {
      PositionInfo columnPosition = this.totalGrid.getColumnPosition(column, true);
      // Once a column has overflowed, the next column reaches fitsInRow whatever its visibility,
      // which refuses it and ends the loop.
      if (this.overflowRight || !columnPosition.isHidden() && !this.isColumnSkipped(column)) {
        if (!this.fitsInRow(columnPosition)) {
          this.endColumn = column;
          break;
        }

        int skippedRows = 0;

        for(int row = startRow; row < this.endRow; ++row) {
          if (!this.totalGrid.getRowPosition(row, true).isHidden() && !this.isRowSkipped(row)) {
            SpanInfo span = this.totalGrid.getCell(row, column);
            int rowIndex = span.getRowIndex();
            int columnIndex = span.getColumnIndex();
            CrossTabCell cell = this.gridDefinition.getCell(rowIndex, columnIndex);
            // A cell that does not fit ends the row range here; because endRow now equals row, the
            // inner loop exits at its next check.
            if (!this.fitsVertically(availableHeight, cell)) {
              this.endRow = row;
              // If not even the first cell fits: with no top padding this is an error in strict
              // mode and otherwise marks the object; with top padding the result is sized zero and
              // doneFlag set, so prepare does nothing further.
              if (row == startRow && column == startColumn) {
                if (topPadding == 0) {
                  if (this.options.isStrict()) {
                    LOG.error("Grid Row Too Large in makeCells");
                    throw new FormatterException(FormatterResources.getFactory(), "GridRowTooLarge");
                  }

                  this.isMarked = true;
                  return;
                }

                this.currentVerticalPos = 0;
                this.currentColumnOffset = 0;
                this.formattedGrid.setFormatSize(TwipSize.ZERO_SIZE);
                this.doneFlag = true;
                return;
              }
            } else {
              FormatElement element = null;
              // In minimal mode no element is built, but placeCell still creates the row and
              // column formatters that carry the layout.
              if (!this.options.minimal) {
                element = this.createCellObject(cell, span.isCacheable(), row, column);
              }

              this.placeCell(row - startRow - skippedRows, column - startColumn - skippedColumns, element, span, row, column);
            }
          } else {
            ++skippedRows;
          }
        }

        // After the first column, fitsVertically stops checking height.
        if (!this.firstPassDone) {
          this.firstPassDone = true;
        }
      } else {
        ++skippedColumns;
      }
    }

    // Swaps the trailing inner line for the outer border. Example: column label height 200, three
    // rows of 300, rowSpacing 10, columnSpacing 20: the cursor is 200 + 3 × 310 = 1130, then 1130
    // − 10 + 20 = 1140.
    this.currentVerticalPos = this.currentVerticalPos - this.rowSpacing + this.columnSpacing;
    // A split column added only overflowAmount, with no inner line, so there is nothing to swap on
    // the width.
    if (!this.overflowRight) {
      this.currentColumnOffset = this.currentColumnOffset - this.rowGap + this.columnGap;
    }

  }

  /**
   * Returns the label area as row label width (zero when row labels are off) by column label
   * height. Null when the column labels plus top padding reach maxHeight; example: height 800,
   * padding 100, maxHeight 900 gives 900, not below 900, so null. Strict mode with no padding
   * throws instead.
   */
  private TwipSize getLabelSize(boolean withRowLabels, int topPadding) throws FormatterException {
    int rowLabelWidth;
    if (withRowLabels) {
      rowLabelWidth = this.gridDefinition.getRowLabelWidth();
    } else {
      rowLabelWidth = 0;
    }

    int columnLabelHeight = this.gridDefinition.getColumnLabelHeight();
    if (columnLabelHeight + topPadding >= this.options.maxHeight()) {
      if (this.options.isStrict() && topPadding == 0) {
        LOG.error("Grid Label Too Large in checkLabelSize");
        throw new FormatterException(FormatterResources.getFactory(), "GridLabelTooLarge");
      } else {
        return null;
      }
    } else {
      return new TwipSize(rowLabelWidth, columnLabelHeight);
    }
  }

  /**
   * Returns a cell element, taken from the shared cache when the span and cell allow reuse and
   * built fresh otherwise. A fresh element gets one child node per summary field that is not
   * hidden, keyed by the grid position of the row and column and placed at that field's bounds;
   * fields for which the factory returns null are left out. Shareable cells are then cached, so
   * later cells with the same definition reuse this node through createFormattedNode.
   */
  private FormatElement createCellObject(CrossTabCell cell, boolean cacheable, int row, int column) throws FormatterException {
    if (cacheable && cell.isShareable()) {
      FormatNode cached = this.getCachedCell(cell);
      if (cached != null) {
        FormatElement element = this.createFormattedNode(cached);
        // A reused node is still sized to the cell being placed.
        element.applyCellSize(cell.getCellSize());
        return element;
      }
    }

    if (LOG.isDebugEnabled()) {
      LOG.debug((new StringBuffer()).append("creating formatted cell, row: ").append(row).append(" col: ").append(column).toString());
    }

    FormatElement element = this.createFormattedCell(cell);
    PositionInfo rowPosition = this.totalGrid.getRowPosition(row, true);
    PositionInfo columnPosition = this.totalGrid.getColumnPosition(column, true);
    // The key uses the positions' own indexes, not the page row and column, so it names the data
    // behind this cell.
    FieldKey key = this.totalGrid.getFieldKey(rowPosition.getIndex(), columnPosition.getIndex());
    int summaryCount = this.totalGrid.getSummaryCount();

    for(int i = 0; i < summaryCount; ++i) {
      FormatState3 state = this.getCellContext();
      LayoutElement field = cell.getSummaryField(i);
      if (!this.isHiddenCell(field, key)) {
        SectionSettings formatOptions = this.getFormatOptions();
        FormatNode node = this.cellFactory.createFormatNode(field, key, formatOptions, state);
        if (node != null) {
          element.addChild(node);
          element.setChildBounds(node, cell.getFieldBounds(field));
        }
      }
    }

    element.applyCellSize(cell.getCellSize());
    if (cacheable && cell.isShareable()) {
      this.cacheCell(cell, element.getNode());
    }

    return element;
  }

  private FormatNode getCachedCell(CrossTabCell cell) {
    // No map yet means nothing has been cached.
    return this.cellCache != null ? (FormatNode)this.cellCache.get(cell) : null;
  }

  private void cacheCell(CrossTabCell cell, FormatNode node) {
    // The map is created on first store; only this field holds it, so a caller that passed null
    // reaches it only through getCellCache.
    if (this.cellCache == null) {
      this.cellCache = new HashMap();
    }

    this.cellCache.put(cell, node);
  }

  /**
   * A field is hidden when it is never visible, when it is conditionally visible and the factory
   * reports it not visible for this key, or when CellSkipChecker skips it for the key.
   */
  protected boolean isHiddenCell(ReportObject2 field, FieldKey key) throws FormatterException {
    FieldKind visibility = FieldKind.visibilityOf(field);
    if (visibility == FieldKind.NEVER_VISIBLE) {
      return true;
    } else if (visibility == FieldKind.CONDITIONALLY_VISIBLE && !this.cellFactory.isVisible(field, key)) {
      return true;
    } else {
      return CellSkipChecker.isSkipped(key, field);
    }
  }

  /**
   * Adds an element at page slot (rowSlot, columnSlot), creating the row or column formatter when
   * the slot is past the current count. This relies on slots arriving in order: the first column
   * creates each row formatter, and each later column creates its column formatter at its first
   * row. New formatters are built from the span's definition indexes, keep the grid row or column
   * index, and take the size of the cell that created them.
   */
  private void placeCell(int rowSlot, int columnSlot, FormatElement element, SpanInfo span, int row, int column) {
    // Minimal runs pass no element; other runs must pass one.
    if (this.options.minimal) {
      Assertions.check(span != null && element == null);
    } else {
      Assertions.check(element != null);
    }

    GroupLevelFormatter rowFormatter = null;
    DetailLevelFormatter columnFormatter = null;
    if (rowSlot < this.formattedGrid.getRowCount()) {
      rowFormatter = this.formattedGrid.getRow(rowSlot);
      Assertions.check(rowFormatter != null);
    }

    if (columnSlot < this.formattedGrid.getColumnCount()) {
      columnFormatter = this.formattedGrid.getColumn(columnSlot);
      Assertions.check(columnFormatter != null);
    }

    if (rowFormatter == null) {
      CrossTabColumn rowDefinition = this.gridDefinition.getRowDefinition(span.getRowIndex());
      Assertions.check(rowDefinition != null);
      rowFormatter = (GroupLevelFormatter)this.createChildObject(this.formattedGrid, rowDefinition, row);
      Assertions.check(rowFormatter != null);
      this.formattedGrid.addRow(rowFormatter);
      rowFormatter.setCellSize(this.gridDefinition.getCell(span.getRowIndex(), span.getColumnIndex()).getCellSize());
    }

    if (columnFormatter == null) {
      CrossTabRow columnDefinition = this.gridDefinition.getColumnDefinition(span.getColumnIndex());
      Assertions.check(columnDefinition != null);
      columnFormatter = (DetailLevelFormatter)this.createChildObject(this.formattedGrid, columnDefinition, column);
      Assertions.check(columnFormatter != null);
      this.formattedGrid.addColumn(columnFormatter);
      columnFormatter.setCellSize(this.gridDefinition.getCell(span.getRowIndex(), span.getColumnIndex()).getCellSize());
    }

    // An element is registered with its row, its column and the document, each told the slot it
    // occupies.
    if (element != null) {
      element.setRow(rowSlot);
      rowFormatter.addCell(element);
      element.setColumn(columnSlot);
      columnFormatter.addCell(element);
      this.formattedGrid.addCell(element);
    }

  }

  /**
   * Builds labels after positionLabels has set row and column positions, since label boxes are
   * placed relative to them. Row labels are built only when shown, column labels always, and then
   * every label on the document finishes its layout. Nothing is built in minimal mode.
   */
  private void makeLabels() throws FormatterException {
    if (!this.options.minimal) {
      // The inset is computed once, from the first row definition's left plus right and top plus
      // bottom margins.
      if (this.gridDefinition.getRowGroupCount() > 0 && this.gridLabelSize == null) {
        CrossTabColumn firstRow = this.gridDefinition.getRowDefinition(0);
        this.gridLabelSize = new ScreenPoint(firstRow.getLeftMargin() + firstRow.getRightMargin(), firstRow.getTopMargin() + firstRow.getBottomMargin());
      }

      if (this.hasRowLabels) {
        if (LOG.isDebugEnabled()) {
          LOG.debug("Making row labels.");
        }

        this.makeGridCells(this.formattedGrid);
      }

      if (LOG.isDebugEnabled()) {
        LOG.debug("Making column labels.");
      }

      this.layoutColumns(this.formattedGrid);
      int labelCount = this.formattedGrid.getLabelCount();

      for(int i = 0; i < labelCount; ++i) {
        this.formattedGrid.getLabel(i).finishLayout();
      }

    }
  }

  /**
   * Derives the cell area from the cursors. Width is currentRowOffset minus label width, left
   * padding and the last inner line. Example: padding 100, labels 1000, two columns of 2000 with
   * rowGap 10 give a cursor of 5120 and a width of 4010, the two columns and one line between
   * them. Height is derived the same way from the height cursor and the bottom border.
   */
  private void positionLabels(TwipSize labelSize, int leftOffset) {
    int cellAreaWidth = this.currentRowOffset - labelSize.getWidth() - leftOffset - this.rowGap;
    this.formattedGrid.setCellAreaWidth(cellAreaWidth);
    int cellAreaHeight = this.currentVerticalPos - labelSize.getHeight() - this.columnSpacing;
    this.formattedGrid.setCellAreaHeight(cellAreaHeight);
    this.positionLabelsAt(this.hasRowLabels);
  }

  /**
   * Stacks rows downward from the column label height plus top padding, each below the last by its
   * height plus the horizontal line width. All columns share that same top and run rightward from
   * the row label width, plus left padding when the target is not a TextPosition, each after the
   * last by its width plus the vertical line width.
   */
  private void positionLabelsAt(boolean withRowLabels) {
    int top = this.gridDefinition.getColumnLabelHeight() + this.formattedGrid.getPadding().height;
    int rowLabelWidth;
    if (withRowLabels) {
      rowLabelWidth = this.gridDefinition.getRowLabelWidth();
    } else {
      rowLabelWidth = 0;
    }

    int left = rowLabelWidth + (this.hasLabelOwner() ? 0 : this.formattedGrid.getPadding().width);
    int initialLeft = left;
    int initialTop = top;
    int rowCount = this.formattedGrid.getRowCount();

    for(int i = 0; i < rowCount; ++i) {
      GroupLevelFormatter rowFormatter = this.formattedGrid.getRow(i);
      // A row without cells is only expected in the last position and is removed there instead of
      // being placed.
      if (rowFormatter.getCellCount() == 0 && !this.options.minimal) {
        Assertions.checkWithMessage(false, "row.getNCells () == 0  && !formatOptions.minimal");
        Assertions.check(i == rowCount - 1);
        this.formattedGrid.removeRow(rowFormatter);
      } else {
        rowFormatter.setTop(top);
        rowFormatter.setLeft(left);
        top += rowFormatter.getSize().getHeight() + this.gridDefinition.getBorderWidth(BorderPosition.CELLS_HORIZONTAL_LINES);
      }
    }

    int columnTop = initialTop;
    int columnLeft = initialLeft;
    int columnCount = this.formattedGrid.getColumnCount();

    for(int i = 0; i < columnCount; ++i) {
      DetailLevelFormatter columnFormatter = this.formattedGrid.getColumn(i);
      Assertions.check(columnFormatter != null);
      columnFormatter.setLeft(columnLeft);
      columnFormatter.setTop(columnTop);
      columnLeft += columnFormatter.getSize().getWidth() + this.gridDefinition.getBorderWidth(BorderPosition.CELLS_VERTICAL_LINES);
    }

  }

  /**
   * Builds the state the next page starts from. Rows left over give a vertical continuation from
   * the current height and endRow at the start column. Columns left over, or a split column, give
   * a horizontal continuation whose width depends on the case below.
   */
  private void computeContinuation(int startRow, int startColumn) throws FormatterException {
    if (this.endRow < this.totalGrid.getRowCount()) {
      this.parentArea = this.formattedGrid.getVerticalContinuedState(this.currentVerticalPos, this.endRow, startColumn, this.options.isStrict());
      if (LOG.isDebugEnabled()) {
        LOG.debug((new StringBuffer()).append("### Grid vertical continued state: ").append(this.parentArea).toString());
      }
    }

    if (this.endColumn < this.totalGrid.getColumnCount() || this.overflowRight) {
      int lastColumn = this.endColumn;
      int unused = 0;
      boolean complete = true;
      int continuedWidth;
      if (this.overflowRight) {
        // A negative overflow means the cursor was already past the limit: resume at the start
        // column with the whole width and flag the page as incomplete.
        if (this.overflowAmount < 0) {
          lastColumn = startColumn;
          continuedWidth = this.currentColumnOffset;
          complete = false;
        } else {
          if (!this.horizontalBreakStarted) {
            Assertions.checkWithMessage(startColumn == this.endColumn - 1, "Failed Assert: nStartColumn == nColEnd - 1");
          } else {
            Assertions.checkWithMessage(!this.keepColumnsTogether || !this.isOnHorizontalBreak(), "Failed Assert: !keepColsTogether || !isOnHorizontalBreak ()");
          }

          // A non-negative overflow resumes at the split column with the part already shown,
          // widened by the row label width when row labels repeat.
          lastColumn = this.endColumn - 1;
          continuedWidth = this.overflowAmount;
          if (this.gridDefinition.repeatRowLabels()) {
            continuedWidth += this.gridDefinition.getRowLabelWidth();
          }
        }
      } else {
        // A clean cut resumes at endColumn, the first column not taken, with a negative width from
        // BREAK_MARGIN plus how far the base exceeds the clamped limit; example: base 22000 and
        // limit 20000 give −(BREAK_MARGIN + 2000).
        continuedWidth = -(FormatDocument.BREAK_MARGIN + this.pageRowLimitBase - this.pageRowLimit);
      }

      this.horizontalContinuation = this.formattedGrid.getHorizontalContinuedState(continuedWidth, startRow, lastColumn, complete);
      if (LOG.isDebugEnabled()) {
        LOG.debug((new StringBuffer()).append("### Grid horizontal continued state: ").append(this.horizontalContinuation).toString());
      }
    }

  }

  /**
   * True when the working limit was not clamped below its base.
   */
  private boolean isOnHorizontalBreak() {
    return this.pageRowLimit == this.pageRowLimitBase;
  }

  /**
   * Picks one of three row label layouts: spanned levels, labels built in a top-down pass that
   * stretches them down, or labels built in a bottom-up pass that moves them up.
   */
  protected void makeGridCells(FormatDocument document) throws FormatterException {
    int groupCount = this.gridDefinition.getRowGroupCount();
    if (this.gridDefinition.useSpannedRowLabels()) {
      document.setRowLabelOffsets(this.makeSpanCells(groupCount, document, this.gridDefinition));
    } else if (this.gridDefinition.useTopAlignedRowLabels()) {
      this.makeRowCells(groupCount, document, this.gridDefinition);
    } else {
      this.makeRowCellsReversed(groupCount, document, this.gridDefinition);
    }

  }

  /**
   * Spanned row labels. It first works out, for each row group, how far left of the cells its
   * label starts, going from the innermost level outward. Then it walks each row up its ancestors,
   * creating a blank box covering the whole level and a field label for each ancestor not yet
   * labelled. Returns the per-group offsets, which makeGridCells stores on the document.
   */
  private long[] makeSpanCells(int groupCount, FormatDocument document, GridSection section) throws FormatterException {
    long[] offsets = new long[groupCount];
    PositionInfo[] lastPositions = new PositionInfo[groupCount];
    Assertions.check(lastPositions != null);
    int levelCount = section.getRowLevelCount();
    LabelRange[] blankLabels = new LabelRange[levelCount];
    Assertions.check(blankLabels != null);
    LabelRange[] fieldLabels = new LabelRange[levelCount];
    Assertions.check(fieldLabels != null);
    int[] levelStarts = new int[levelCount];
    int levelSeparator = section.getBorderWidth(BorderPosition.ROW_LABELS_VERTICAL_LINES);

    for(int i = groupCount - 1; i >= 0; --i) {
      offsets[i] = 0L;
      lastPositions[i] = null;
    }

    for(int i = 0; i < levelCount; ++i) {
      fieldLabels[i] = null;
      blankLabels[i] = null;
      levelStarts[i] = 0;
    }

    int indent = section.getRowLevelIndent();
    int position = section.getBorderWidth(BorderPosition.ROW_LABELS_RIGHT_BORDER);

    // Levels are laid out from the innermost one outwards, each offset measured from the cells.
    for(int level = section.getRowLevelCount(); level > 0; --level) {
      // A level's width is its widest label, where each further visible label in the level counts
      // one more indent. Example: indent 100, labels of 1000 and 900 give 1000 and 900 + 100 =
      // 1000, so the level is 1000 wide.
      int levelIndex = level - 1;
      int levelWidth = 0;
      int visibleCount = 0;
      int firstGroup = section.getRowLevelStart(levelIndex);
      int groupsInLevel = section.getRowLevelSize(levelIndex);
      levelStarts[levelIndex] = firstGroup;

      for(int group = firstGroup; group < firstGroup + groupsInLevel; ++group) {
        CrossTabColumn rowDefinition = section.getRowDefinition(group);
        int width = 0;
        // Group 0 with a grand total uses its total label width, or nothing when row grand totals
        // are suppressed.
        if (group == 0 && section.hasGrandTotal()) {
          if (!section.suppressRowGrandTotals()) {
            width = rowDefinition.getTotalLabelWidth();
            ++visibleCount;
          }
        } else if (!rowDefinition.getGroupOptions().isLabelHidden()) {
          width = rowDefinition.getLabelWidth();
          ++visibleCount;
        }

        if (visibleCount > 0 && width + indent * (visibleCount - 1) > levelWidth) {
          levelWidth = width + indent * (visibleCount - 1);
        }
      }

      // position is now this level's outer edge; each group's offset steps back one indent per
      // earlier visible label, so later groups start nearer the cells. Continuing the example with
      // a right border of 50: position 1050, offsets 1050 and 950.
      position += levelWidth;
      int visible = 0;

      for(int group = firstGroup; group < groupsInLevel + firstGroup; ++group) {
        CrossTabColumn rowDefinition = section.getRowDefinition(group);
        if (group == 0 && section.hasGrandTotal()) {
          if (!section.suppressRowGrandTotals()) {
            ++visible;
          }

          offsets[group] = (long)position;
        } else {
          if (!rowDefinition.getGroupOptions().isLabelHidden()) {
            ++visible;
          }

          offsets[group] = (long)(position - indent * (visible == 0 ? 0 : visible - 1));
        }
      }

      // The separator goes between levels, never outside the outermost one.
      if (levelIndex != 0) {
        position += levelSeparator;
      }
    }

    boolean includeHidden = false;
    int rowOffset = section.getRowLabelRowOffset();
    int labelColumnCount = section.getRowLabelColumnCount(includeHidden);
    int rowCount = document.getRowCount();

    for(int row = 0; row < rowCount; ++row) {
      GroupLevelFormatter rowFormatter = document.getRow(row);
      Assertions.check(rowFormatter != null);
      ScreenPoint rowPoint = rowFormatter.getPosition();
      int rowHeight = rowFormatter.getSize().getHeight();
      PositionInfo rowPosition = this.getPositionOf(rowFormatter);
      int group = rowPosition.getLevel();
      int level = section.getRowLevelOf(group);
      GridHeader header = section.getRowDefinition(group);
      int labelRow = row + rowOffset;
      // Rows other than the grand total walk their ancestors until reaching one already labelled
      // by an earlier row, or the root. newLabel is zero when the parent sits one level up in the
      // same group, and no label is made for such a parent.
      if (group != 0 || !section.hasGrandTotal()) {
        PositionInfo current = rowPosition;
        int previousLevel = -1;
        int newLabel = 1;

        while(!current.equals(lastPositions[group])) {
          LayoutElement field = header.getLabelField();
          if (field != null && newLabel != 0) {
            LabelRange blank = this.createLabelBox(document, TwipSize.ZERO_SIZE, current);
            int hiddenCount = section.getHiddenLevelCount();
            if (section.hasGrandTotal() && !section.suppressRowGrandTotals()) {
              --hiddenCount;
            }

            // The label column is the count of visible outer levels minus hidden levels, with one
            // fewer hidden level when the grand total row is shown.
            int firstColumn = this.countVisibleLevels(section, current) - hiddenCount;
            int levelStart = levelStarts[level];
            int lastColumn = firstColumn - 1;
            // When the label opens its level's first column, the blank box runs up to the column
            // before the child level just visited, or to the last label column for the row's own
            // level.
            if (firstColumn == levelStarts[level]) {
              if (previousLevel >= 0) {
                lastColumn = levelStarts[previousLevel] - 1;
              } else {
                lastColumn = labelColumnCount == 0 ? 0 : labelColumnCount - 1;
              }
            }

            blank.setStart(labelRow, levelStart);
            blank.setEnd(labelRow, labelColumnCount == 0 ? 0 : lastColumn);
            ScreenPoint blankPoint = rowPoint.offsetX((int)offsets[section.getRowLevelStart(level)] * -1);
            int width = this.spanWidth(level, offsets);
            blank.setPosition(blankPoint);
            blank.setWidth(width);
            blank.setHeight(0);
            // A new box at a level other than the innermost closes the previous box at that level
            // on the row before.
            if (level + 1 < levelCount && blankLabels[level] != null && !blankLabels[level].equals(blank)) {
              blankLabels[level].setEndRow(labelRow - 1);
            }

            blankLabels[level] = blank;
            LabelRange label = this.createLabelBox(document, field, current);
            int labelColumn = this.countVisibleLevels(section, current) - hiddenCount;
            int labelEndColumn = labelColumnCount - 1;
            if (previousLevel >= 0) {
              labelEndColumn = levelStarts[previousLevel] - 1;
            }

            Assertions.check(labelColumn >= levelStarts[level]);
            Assertions.check(labelColumn <= labelEndColumn);
            label.setStart(labelRow, labelColumn);
            label.setEnd(labelRow, labelColumnCount == 0 ? 0 : labelEndColumn);
            label.setPosition(rowPoint.offsetX((int)offsets[group] * -1));
            label.setWidth(header.getLabelWidth());
            label.setHeight(rowHeight);
            label.setLabelInset(this.gridLabelSize);
            if (level + 1 < levelCount && fieldLabels[level] != null && !fieldLabels[level].equals(label)) {
              fieldLabels[level].setEndRow(labelRow - 1);
            }

            fieldLabels[level] = label;
            // Remembering the labelled position stops the walk when later rows reach the same
            // ancestor, so the existing label keeps spanning downward.
            lastPositions[group] = current;
          }

          PositionInfo child = current;
          current = child.getParent();
          if (current == null) {
            break;
          }

          group = current.getLevel();
          previousLevel = level;
          level = section.getRowLevelOf(group);
          if (child.getLevel() - group <= 1 && child.isSameGroup(current, section)) {
            newLabel = 0;
          } else {
            newLabel = 1;
          }

          header = section.getRowDefinition(group);
        }

        // Every open blank box is stretched to the bottom of this row.
        for(int i = 0; i < levelCount; ++i) {
          if (blankLabels[i] != null) {
            blankLabels[i].setBottom(rowPoint.y + rowHeight);
          }
        }
      } else {
        // The grand total row gets a blank box over all label columns and, when its header has
        // one, the total label at the outermost offset.
        LabelRange blank = this.createLabelBox(document, TwipSize.ZERO_SIZE, rowPosition);
        section.getHiddenLevelCount();
        blank.setStart(labelRow, 0);
        blank.setEnd(labelRow, labelColumnCount == 0 ? 0 : labelColumnCount - 1);
        blank.setPosition(rowPoint.offsetX((int)offsets[section.getRowLevelStart(level)] * -1));
        blank.setWidth(this.spanWidth(level, offsets));
        blank.setHeight(rowHeight);
        Assertions.check(header.hasTotalLabel(0));
        TextObject totalLabel = header.getTotalLabel();
        Object o = null;
        if (totalLabel != null) {
          LabelRange label = this.createLabelBox(document, totalLabel, rowPosition);
          label.setStart(labelRow, 0);
          label.setEnd(labelRow, labelColumnCount == 0 ? 0 : labelColumnCount - 1);
          label.setPosition(rowPoint.offsetX((int)offsets[0] * -1));
          label.setWidth(header.getTotalLabelWidth());
          label.setHeight(rowHeight);
          label.setLabelInset(this.gridLabelSize);
        }
      }
    }

    return offsets;
  }

  /**
   * Width of a level's labels: its first group's offset minus the next inner level's first offset
   * and one vertical line, or minus the column labels' left border for the innermost level.
   * Example: offsets 3000 and 1500 with a line of 10 give 1490.
   */
  private int spanWidth(int level, long[] offsets) {
    int start = this.gridDefinition.getRowLevelStart(level);
    Assertions.check(start < offsets.length);
    long left = offsets[start];
    long right = (long)this.gridDefinition.getBorderWidth(BorderPosition.COLUMN_LABELS_LEFT_BORDER);
    if (level < this.gridDefinition.getRowLevelCount() - 1) {
      int next = this.gridDefinition.getRowLevelStart(level + 1);
      Assertions.check(next < offsets.length);
      right = offsets[next] + (long)this.gridDefinition.getBorderWidth(BorderPosition.ROW_LABELS_VERTICAL_LINES);
    }

    return (int)(left - right);
  }

  /**
   * Empty box of the given size, styled from its header and added to the document's labels.
   */
  private LabelRange createLabelBox(FormatDocument document, TwipSize size, PositionInfo position) {
    LabelRange label = new LabelRange(document, size, position, false);
    Assertions.check(label != null);
    label.setStyle(position.getHeader(this.gridDefinition).getLabelStyle());
    document.addLabel(label);
    return label;
  }

  /**
   * Field label for a header position: the key uses -1 for the other axis, so it names the header
   * alone. A hidden field gives an empty box of the field's size instead of formatted content.
   */
  private LabelRange createLabelBox(FormatDocument document, LayoutElement field, PositionInfo position) throws FormatterException {
    Assertions.check(!field.getFieldDefinition().isPlaceholder());
    Object o = null;
    FieldKey key;
    if (position.isColumn()) {
      key = this.totalGrid.getFieldKey(-1, position.getIndex());
    } else {
      key = this.totalGrid.getFieldKey(position.getIndex(), -1);
    }

    Assertions.check(key != null);
    FormatNode node = null;
    if (key != null && !this.isHiddenCell(field, key)) {
      FormatState3 state = this.getCellContext();
      SectionSettings formatOptions = this.getFormatOptions();
      node = this.cellFactory.createFormatNode(field, key, formatOptions, state);
    }

    FormatObject formatted = (FormatObject)node;
    Object o1 = null;
    LabelRange label;
    if (formatted != null) {
      label = new LabelRange(document, formatted, position);
    } else {
      label = new LabelRange(document, field.getSize(), position, false);
    }

    document.addLabel(label);
    label.setStyle(position.getHeader(this.gridDefinition).getLabelStyle());
    return label;
  }

  /**
   * Total label counterpart: content is formatted only when the document formats total labels and
   * the label is not hidden; otherwise the box is empty and sized like the label object.
   */
  private LabelRange createLabelBox(FormatDocument document, TextObject totalLabel, PositionInfo position) throws FormatterException {
    Object o = null;
    FieldKey key;
    if (position.isColumn()) {
      key = this.totalGrid.getFieldKey(-1, position.getIndex());
    } else {
      key = this.totalGrid.getFieldKey(position.getIndex(), -1);
    }

    TextObjectFormatter formatted = null;
    if (document.formatTotalLabels() && !this.isHiddenCell(totalLabel, key)) {
      Assertions.check(!totalLabel.getFieldDefinition().isPlaceholder());
      SectionSettings formatOptions = this.getFormatOptions();
      FormatState3 state = this.getCellContext();
      formatted = (TextObjectFormatter)this.cellFactory.createFormatNode(totalLabel, key, formatOptions, state);
    }

    Object o1 = null;
    LabelRange label;
    if (formatted == null) {
      label = new LabelRange(document, totalLabel.getSize(), position, false);
    } else {
      label = new LabelRange(document, formatted, position);
    }

    Assertions.check(label != null);
    label.setStyle(position.getHeader(this.gridDefinition).getLabelStyle());
    document.addLabel(label);
    return label;
  }

  /**
   * Row labels walked top-down. Each row climbs its ancestors, creating field and total labels
   * until it reaches a level whose current label already belongs to that ancestor. Outer labels
   * are then stretched down one row at a time while the row's own label reaches further down.
   */
  private void makeRowCells(int groupCount, FormatDocument document, GridSection section) throws FormatterException {
    boolean includeHidden = false;
    int rowOffset = section.getRowLabelRowOffset();
    int labelColumnCount = section.getRowLabelColumnCount(includeHidden);
    int[] offsets = new int[groupCount];
    Assertions.check(offsets != null);
    int[] totalWidths = new int[groupCount];
    Assertions.check(totalWidths != null);
    LabelRange[] fieldLabels = new LabelRange[groupCount];
    Assertions.check(fieldLabels != null);
    LabelRange[] totalLabels = new LabelRange[groupCount];
    Assertions.check(totalLabels != null);

    for(int i = groupCount - 1; i >= 0; --i) {
      fieldLabels[i] = null;
      totalLabels[i] = null;
    }

    // Offsets are distances left of the cells per group level; totalWidths are the total label
    // widths (see computeSpans).
    this.computeSpans(offsets, totalWidths, section, groupCount);
    int rowCount = document.getRowCount();

    for(int row = 0; row < rowCount; ++row) {
      GroupLevelFormatter rowFormatter = document.getRow(row);
      Assertions.check(rowFormatter != null);
      ScreenPoint rowPoint = rowFormatter.getPosition();
      ScreenPoint originalPoint = rowPoint;
      int rowHeight = rowFormatter.getSize().getHeight();
      PositionInfo current = this.getPositionOf(rowFormatter);
      PositionInfo previous = null;
      int rowLevel = current.getLevel();
      int newLabel = 1;

      while(current != null) {
        int level = current.getLevel();
        int visibleLevels = this.countVisibleLevels(section, current);
        GridHeader header = section.getRowDefinition(level);
        LayoutElement field = null;
        // A level with suppressed subtotals gets no field label, except the innermost level.
        if (!header.getGroupOptions().isSubtotalSuppressed() || level == groupCount - 1) {
          field = header.getLabelField();
        }

        // Reaching a level from its direct child clears its stored total label, so the stretching
        // step after the walk does not extend it.
        if (newLabel == 0) {
          totalLabels[level] = null;
        }

        if (field != null) {
          // Stopping here lets the existing label keep spanning; nothing above it needs a new
          // label.
          if (fieldLabels[level] != null && current.equals(fieldLabels[level].getPositionInfo())) {
            break;
          }

          LabelRange label = this.createLabelBox(document, field, current);
          int hiddenCount = section.getHiddenLevelCount();
          // The column is the visible outer levels minus hidden levels, floored at zero.
          int column = visibleLevels < hiddenCount ? 0 : visibleLevels - hiddenCount;
          label.setStart(row + rowOffset, column);
          label.setEnd(row + rowOffset, column);
          label.setPosition(rowPoint.offsetX(offsets[level] * -1));
          label.setWidth(header.getLabelWidth());
          label.setHeight(rowHeight);
          label.setLabelInset(this.gridLabelSize);
          fieldLabels[level] = label;
        }

        TextObject totalLabel = null;
        // Total labels are only made for the row's own position, or for a parent more than one
        // level above the child.
        if (!header.getGroupOptions().isSubtotalSuppressed() && header.hasTotalLabel(level) && newLabel != 0) {
          totalLabel = header.getTotalLabel();
        }

        Object o = null;
        if (totalLabel != null) {
          LabelRange label = this.createLabelBox(document, totalLabel, current);
          // A total label starts at the visible-level column, one further right when total labels
          // are shifted, and ends just before the child's field label column, or at the last label
          // column for the row's own level.
          int column = visibleLevels;
          if (section.shiftTotalLabels()) {
            ++column;
          }

          label.setStart(row + rowOffset, column);
          int endColumn = labelColumnCount - 1;
          if (previous != null) {
            endColumn = fieldLabels[previous.getLevel()].getStartColumn() - 1;
          }

          label.setEnd(row + rowOffset, labelColumnCount == 0 ? 0 : endColumn);
          // Placed at the next inner level's offset; a single group with a grand total uses offset
          // 0.
          int offsetLevel = level + 1;
          if (section.hasGrandTotal() && groupCount == 1) {
            offsetLevel = 0;
          }

          label.setPosition(rowPoint.offsetX(offsets[offsetLevel] * -1));
          label.setWidth(totalWidths[level]);
          label.setHeight(rowHeight);
          label.setLabelInset(this.gridLabelSize);
          totalLabels[level] = label;
        }

        previous = current;
        current = current.getParent();
        // Levels skipped between child and parent lose their stored labels, so those are not
        // stretched past this row.
        if (current != null && current.getLevel() != level - 1) {
          for(int i = current.getLevel() + 1; i < level; ++i) {
            fieldLabels[i] = null;
          }
        }

        newLabel = current != null && level - current.getLevel() > 1 ? 1 : 0;
      }

      // Stretches each outer field label down by one row when it ends above the row's own label.
      for(int i = 0; i < rowLevel; ++i) {
        if (fieldLabels[i] != null && fieldLabels[i].getEndRow() < fieldLabels[rowLevel].getEndRow()) {
          fieldLabels[i].setBottom(rowPoint.y + rowHeight);
          fieldLabels[i].setEndRow(fieldLabels[i].getEndRow() + 1);
        }

        // With extendTotalLabels, a total label also grows into the next row when isSameLabelRun
        // says that row continues it.
        if (document.extendTotalLabels() && totalLabels[i] != null) {
          int nextRow = row + 1;
          if (nextRow < document.getRowCount() && isSameLabelRun(document.getRow(row), document.getRow(nextRow), i, this.totalGrid)) {
            totalLabels[i].setBottom(rowPoint.y + rowHeight + document.getRow(nextRow).getSize().getHeight());
            totalLabels[i].setEndRow(totalLabels[i].getEndRow() + 1);
          }
        }
      }
    }

  }

  /**
   * True only when the second position has no ancestor at level + 1 and both positions have the
   * identical ancestor object at level. A null second formatter or a null position throws
   * NullPointerException.
   */
  private static boolean isSameLabelRun(FormatBase first, FormatBase second, int level, CrossTabGrid grid) {
    if (second == null) {
      throw new NullPointerException();
    } else {
      PositionInfo secondPosition = getPositionOf(grid, second);
      if (secondPosition == null) {
        throw new NullPointerException();
      } else if (secondPosition.getAncestor(level + 1) == null) {
        PositionInfo firstPosition = getPositionOf(grid, first);
        if (firstPosition == null) {
          throw new NullPointerException();
        } else {
          return firstPosition.getAncestor(level) == secondPosition.getAncestor(level);
        }
      } else {
        return false;
      }
    }
  }

  /**
   * Offsets per row group level, measured leftward from the cells. The innermost is its label
   * width plus the right border; each outer level adds its label width and a separator when it
   * shows a labelled subtotal, and otherwise repeats the inner offset. A single group with a grand
   * total and total label uses the total label width. Example: widths 1000, 800, 600, border 20,
   * separator 10 give 620, 1430, 2440.
   */
  private void computeSpans(int[] offsets, int[] totalWidths, GridSection section, int groupCount) {
    int edge = section.getBorderWidth(BorderPosition.ROW_LABELS_RIGHT_BORDER);
    int separator = section.getBorderWidth(BorderPosition.ROW_LABELS_VERTICAL_LINES);

    for(int level = groupCount; level > 0; --level) {
      CrossTabColumn rowDefinition = section.getRowDefinition(level - 1);
      Assertions.check(rowDefinition != null);
      if (groupCount == 1 && section.hasGrandTotal() && rowDefinition.hasTotalLabel(level - 1)) {
        offsets[level - 1] = rowDefinition.getTotalLabelWidth() + edge;
      } else if (level == groupCount) {
        offsets[level - 1] = rowDefinition.getLabelWidth() + edge;
      } else if (!rowDefinition.getGroupOptions().isSubtotalSuppressed() && rowDefinition.getLabelField() != null) {
        if (rowDefinition.getLabelField() != null) {
          offsets[level - 1] = offsets[level] + rowDefinition.getLabelWidth() + separator;
        }
      } else {
        offsets[level - 1] = offsets[level];
      }
    }

    // With one group, its total label spans the whole label area minus the border.
    if (groupCount < 2) {
      totalWidths[0] = offsets[0] - edge;
      return;
    }

    // A level with a total label spans from runStart to the next inner offset; a level without one
    // moves runStart just past its inner neighbour. Continuing the example with total labels on
    // levels 0 and 1: widths 1410 and 600.
    totalWidths[groupCount - 1] = 0;
    int runStart = edge;

    for(int level = groupCount - 1; level > 0; --level) {
      int index = level - 1;
      CrossTabColumn rowDefinition = section.getRowDefinition(index);
      Assertions.check(rowDefinition != null);
      if (!rowDefinition.hasTotalLabel(index)) {
        runStart = offsets[index + 1] + separator;
      } else {
        totalWidths[index] = offsets[index + 1] - runStart;
      }
    }

  }

  /**
   * Row labels walked bottom-up. A label is created at the lowest row of its group and moved up
   * one row at a time as earlier rows of the same group are seen. Each row first clears stored
   * labels for its own level and deeper, since those groups end at that row.
   */
  private void makeRowCellsReversed(int groupCount, FormatDocument document, GridSection section) throws FormatterException {
    // Only labels added from here on take part in the final cleanup.
    int initialLabelCount = document.getLabelCount();
    int[] offsets = new int[groupCount];
    Assertions.check(offsets != null);
    int[] totalWidths = new int[groupCount];
    Assertions.check(totalWidths != null);
    LabelRange[] fieldLabels = new LabelRange[groupCount];
    LabelRange[] totalLabels = new LabelRange[groupCount];

    for(int i = 0; i < groupCount; ++i) {
      fieldLabels[i] = null;
      totalLabels[i] = null;
    }

    this.computeSpans(offsets, totalWidths, section, groupCount);
    boolean includeHidden = false;
    int rowOffset = section.getRowLabelRowOffset();
    int labelColumnCount = section.getRowLabelColumnCount(includeHidden);

    for(int row = document.getRowCount() - 1; row >= 0; --row) {
      GroupLevelFormatter rowFormatter = document.getRow(row);
      Assertions.check(rowFormatter != null);

      for(int level = this.getRowIndexOf(rowFormatter); level < groupCount; ++level) {
        fieldLabels[level] = null;
        totalLabels[level] = null;
      }

      PositionInfo current = this.getPositionOf(rowFormatter);
      section.getTopLevel();
      ScreenPoint rowPoint = rowFormatter.getPosition();
      int rowHeight = rowFormatter.getSize().getHeight();
      int newLabel = 1;

      PositionInfo parent;
      for(; current != null; current = parent) {
        GridHeader header = current.getHeader(this.gridDefinition);
        Assertions.check(header != null);
        int level = current.getLevel();
        LayoutElement field = null;
        if (!header.getGroupOptions().isSubtotalSuppressed() || current.getLevel() == groupCount - 1) {
          field = header.getLabelField();
        }

        TextObject totalLabel = null;
        // Total labels are made only for the row's own position or a parent more than one level
        // up, when the header has one for this level.
        if (newLabel != 0 && header.hasTotalLabel(current.getLevel())) {
          totalLabel = header.getTotalLabel();
        }

        LabelRange total = null;
        if (totalLabel != null) {
          total = this.createLabelBox(document, totalLabel, current);
          // The total label spans from the visible-level column to the last label column.
          total.setStart(row + rowOffset, this.countVisibleLevels(section, current));
          total.setEnd(row + rowOffset, labelColumnCount == 0 ? 0 : labelColumnCount - 1);
          int offsetLevel = level + 1;
          if (section.hasGrandTotal() && groupCount == 1) {
            offsetLevel = 0;
          }

          total.setPosition(rowPoint.offsetX(offsets[offsetLevel] * -1));
          total.setWidth(totalWidths[level]);
          total.setHeight(rowHeight);
          total.setLabelInset(this.gridLabelSize);
        }

        if (field != null) {
          Object o = null;
          LabelRange label = this.createLabelBox(document, field, current);
          int visibleLevels = this.countVisibleLevels(section, current);
          int hiddenCount = section.getHiddenLevelCount();
          label.setStart(row + rowOffset, visibleLevels < hiddenCount ? 0 : visibleLevels - hiddenCount);
          // The start row is raised by one when this is not the last visible label column; the
          // step after the walk lowers the start row of each stored label by one for every row it
          // reaches, this row included.
          if (visibleLevels + 1 - hiddenCount < section.getRowLabelColumnCount(false)) {
            label.setStartRow(label.getStartRow() + 1);
          }

          label.setEnd(row + rowOffset, visibleLevels < hiddenCount ? 0 : visibleLevels - hiddenCount);
          label.setPosition(rowPoint.offsetX(offsets[level] * -1));
          label.setHeight(rowHeight);
          label.setWidth(label.getLabelSize().width);
          label.setLabelInset(this.gridLabelSize);
          // Innermost-level labels are not stored, so they stay on their own row.
          if (current.getLevel() != groupCount - 1) {
            int labelLevel = current.getLevel();
            Assertions.check(labelLevel < groupCount);
            fieldLabels[labelLevel] = label;
            totalLabels[labelLevel] = total;
          }
        }

        parent = current.getParent();
        if (parent != null) {
          LabelRange parentLabel = fieldLabels[parent.getLevel()];
          // The parent already has a label from a lower row, which the step after the walk will
          // move up, so climbing stops.
          if (parentLabel != null && parentLabel.getPositionInfo().equals(parent)) {
            break;
          }

          newLabel = current.getLevel() - parent.getLevel() > 1 ? 1 : 0;

          for(int i = parent.getLevel() + 1; i < current.getLevel(); ++i) {
            fieldLabels[i] = null;
            totalLabels[i] = null;
          }
        }
      }

      int rowLevel = this.getRowIndexOf(rowFormatter);

      // Moves each stored label at or above the row's level up to this row's top. A stored total
      // label moves only with extendTotalLabels, and when the nearest deeper stored label's
      // position, or the row's own position, is in the same group.
      for(int i = 0; i <= rowLevel; ++i) {
        Assertions.check(i < groupCount);
        LabelRange label = fieldLabels[i];
        if (label != null) {
          LabelRange total = totalLabels[i];
          if (total != null && document.extendTotalLabels()) {
            PositionInfo next = findNextRowGroup(fieldLabels, rowLevel, i);
            if (next == null) {
              next = this.getPositionOf(rowFormatter);
            }

            if (next != null && document.isSameGroup(next, total.getPositionInfo())) {
              total.setTop(rowPoint.y);
            }
          }

          label.setTop(rowPoint.y);
          label.setStartRow(label.getStartRow() == 0 ? 0 : label.getStartRow() - 1);
        }
      }
    }

    // Cleanup over the labels added by this method: an unformatted label matching the next one's
    // rows and start column moves one column right; otherwise, if both end on the same row above
    // 0, the next one is shortened by a row.
    for(int i = initialLabelCount; document.getLabelCount() > 0 && i < document.getLabelCount() - 1; ++i) {
      LabelRange label = document.getLabel(i);
      if (label.getFormattedObject() == null) {
        LabelRange next = document.getLabel(i + 1);
        if (label.getStartRow() == next.getStartRow() && label.getEndRow() == next.getEndRow() && label.getStartColumn() == next.getStartColumn()) {
          label.setStartColumn(label.getStartColumn() + 1);
        } else if (next.getEndRow() == label.getEndRow() && next.getEndRow() > 0) {
          next.setEndRow(next.getEndRow() - 1);
        }
      }
    }

  }

  /**
   * Returns the position of the first stored label deeper than level, up to lastLevel, or null
   * when there is none.
   */
  private static PositionInfo findNextRowGroup(LabelRange[] labels, int lastLevel, int level) {
    PositionInfo result = null;

    for(int i = level + 1; i <= lastLevel; ++i) {
      LabelRange label = labels[i];
      if (label != null) {
        result = label.getPositionInfo();
        break;
      }
    }

    return result;
  }

  /**
   * Left-aligned column labels use the forward pass that stretches labels rightward; otherwise the
   * backward pass that moves them left.
   */
  protected void layoutColumns(FormatDocument document) throws FormatterException {
    int groupCount = this.gridDefinition.getColumnGroupCount();
    if (this.gridDefinition.useLeftAlignedColumnLabels()) {
      this.makeColumnCellsRight(groupCount, document, this.gridDefinition);
    } else {
      this.makeColumnCells(groupCount, document, this.gridDefinition);
    }

  }

  /**
   * Column counterpart of makeRowCellsReversed with the axes swapped. Columns are walked right to
   * left; labels are created at the rightmost column of their group and moved left as earlier
   * columns of the group are seen, and label rows count visible levels. Field labels take the
   * column width and their own formatted height; total labels span down to the last label row.
   */
  private void makeColumnCells(int groupCount, FormatDocument document, GridSection section) throws FormatterException {
    int initialLabelCount = document.getLabelCount();
    int[] offsets = new int[groupCount];
    Assertions.check(offsets != null);
    int[] totalHeights = new int[groupCount];
    Assertions.check(totalHeights != null);
    LabelRange[] fieldLabels = new LabelRange[groupCount];
    LabelRange[] totalLabels = new LabelRange[groupCount];

    for(int i = 0; i < groupCount; ++i) {
      fieldLabels[i] = null;
      totalLabels[i] = null;
    }

    int labelRowCount = section.getColumnLabelRowCount(false);
    int columnOffset = section.getColumnLabelColumnOffset();
    this.computeLabelOffsets(offsets, totalHeights, section, groupCount);

    for(int column = document.getColumnCount() - 1; column >= 0; --column) {
      DetailLevelFormatter columnFormatter = document.getColumn(column);
      Assertions.check(columnFormatter != null);

      for(int level = this.getColumnIndexOf(columnFormatter); level < groupCount; ++level) {
        fieldLabels[level] = null;
        totalLabels[level] = null;
      }

      PositionInfo current = this.getPositionOf(columnFormatter);
      ScreenPoint columnPoint = columnFormatter.getPosition();
      int columnWidth = columnFormatter.getSize().getWidth();
      int newLabel = 1;

      PositionInfo parent;
      for(; current != null; current = parent) {
        GridHeader header = current.getHeader(this.gridDefinition);
        Assertions.check(header != null);
        int level = current.getLevel();
        LayoutElement field = null;
        if (!header.getGroupOptions().isSubtotalSuppressed() || current.getLevel() == groupCount - 1) {
          field = header.getLabelField();
        }

        TextObject totalLabel = null;
        if (newLabel != 0 && header.hasTotalLabel(current.getLevel())) {
          totalLabel = header.getTotalLabel();
        }

        LabelRange total = null;
        if (totalLabel != null) {
          total = this.createLabelBox(document, totalLabel, current);
          total.setStart(this.countVisibleLevels(section, current), column + columnOffset);
          total.setEnd(labelRowCount == 0 ? 0 : labelRowCount - 1, column + columnOffset);
          int offsetLevel = level + 1;
          if (section.hasGrandTotal() && groupCount == 1) {
            offsetLevel = 0;
          }

          total.setPosition(columnPoint.offsetY(-1 * offsets[offsetLevel]));
          total.setWidth(columnWidth);
          total.setHeight(totalHeights[level]);
          total.setLabelInset(this.gridLabelSize);
        }

        if (field != null) {
          LabelRange label = this.createLabelBox(document, field, current);
          int visibleLevels = this.countVisibleLevels(section, current);
          int hiddenCount = section.getHiddenLevelCount();
          label.setStart(visibleLevels < hiddenCount ? 0 : visibleLevels - hiddenCount, column + columnOffset);
          if (visibleLevels + 1 - hiddenCount < section.getColumnLabelRowCount(false)) {
            label.setStartColumn(label.getStartColumn() + 1);
          }

          label.setEnd(visibleLevels < hiddenCount ? 0 : visibleLevels - hiddenCount, column + columnOffset);
          TwipSize labelSize = label.getLabelSize();
          ScreenPoint labelPoint = columnPoint.offsetY(-1 * offsets[level]);
          label.setWidth(columnWidth);
          label.setHeight(labelSize.cy);
          label.setPosition(labelPoint);
          label.setLabelInset(this.gridLabelSize);
          if (current.getLevel() != groupCount - 1) {
            int labelLevel = current.getLevel();
            Assertions.check(labelLevel < groupCount);
            fieldLabels[labelLevel] = label;
            totalLabels[labelLevel] = total;
          }
        }

        parent = current.getParent();
        if (parent != null) {
          LabelRange parentLabel = fieldLabels[parent.getLevel()];
          if (parentLabel != null && parentLabel.getPositionInfo().equals(parent)) {
            break;
          }

          newLabel = current.getLevel() - parent.getLevel() > 1 ? 1 : 0;

          for(int i = parent.getLevel() + 1; i < current.getLevel(); ++i) {
            fieldLabels[i] = null;
            totalLabels[i] = null;
          }
        }
      }

      int columnLevel = this.getColumnIndexOf(columnFormatter);

      for(int i = 0; i <= columnLevel; ++i) {
        Assertions.check(i < groupCount);
        LabelRange label = fieldLabels[i];
        if (label != null) {
          LabelRange total = totalLabels[i];
          if (total != null && document.extendTotalLabels()) {
            PositionInfo next = findNextRowGroup(fieldLabels, columnLevel, i);
            if (next == null) {
              next = this.getPositionOf(columnFormatter);
            }

            if (next != null && document.isSameGroup(next, total.getPositionInfo())) {
              total.setLeft(columnPoint.x);
            }
          }

          label.setLeft(columnPoint.x);
          label.setStartColumn(label.getStartColumn() == 0 ? 0 : label.getStartColumn() - 1);
        }
      }

      // After each column, the labels of the first page column may be widened for groups begun on
      // an earlier page.
      this.applySpanBorders(column == 0, document, groupCount, fieldLabels);
    }

    // Same cleanup as the row pass, with rows and columns swapped.
    for(int i = initialLabelCount; document.getLabelCount() > 0 && i < document.getLabelCount() - 1; ++i) {
      LabelRange label = document.getLabel(i);
      if (label.getFormattedObject() == null) {
        LabelRange next = document.getLabel(i + 1);
        if (label.getStartColumn() == next.getStartColumn() && label.getEndColumn() == next.getEndColumn() && label.getStartRow() == next.getStartRow()) {
          label.setStartRow(label.getStartRow() + 1);
        } else if (next.getEndColumn() == label.getEndColumn() && next.getEndColumn() > 0) {
          next.setEndColumn(next.getEndColumn() - 1);
        }
      }
    }

  }

  // On a continued page, labels of the first column are widened left by the columns of the same group already printed.
  private void applySpanBorders(boolean firstColumn, FormatDocument document, int groupCount, LabelRange[] labels) throws FormatterException {
    // Applies only to the first column of a continued TextPosition target that is last on its
    // line, when that column is below the outermost level and there are more than two column
    // groups.
    if (firstColumn && this.hasLabelOwner() && this.options.target.getContinuationCount() > 0) {
      if (!((TextPosition)this.options.target).isLastOnLine()) {
        return;
      }

      DetailLevelFormatter columnFormatter = document.getColumn(0);
      int level = this.getColumnIndexOf(columnFormatter);
      if (level != 0 && groupCount > 2) {
        int[] hiddenWidths = new int[level + 1];
        PositionInfo[] ancestors = new PositionInfo[level + 1];
        PositionInfo position = this.totalGrid.getColumnPosition(columnFormatter.getIndex(), true);

        // ancestors[i] is the first column's position climbed level − i parents, for each level
        // from level down to 1.
        for(int i = level; i > 0; --i) {
          ancestors[i] = position;
          if (position != null) {
            position = position.getParent();
          }
        }

        // The innermost level keeps no stored label, so collection starts one level up.
        if (level == groupCount - 1) {
          --level;
        }

        // Walks earlier grid columns leftward, adding each shown column's width plus the inner
        // line to every level whose ancestor it shares. A level whose ancestor differs lowers the
        // levels checked for the next columns, and the walk ends when none remain.
        for(int column = columnFormatter.getIndex() - 1; column >= 0; --column) {
          PositionInfo columnPosition = this.totalGrid.getColumnPosition(column, true);
          if (!columnPosition.isHidden() && !this.isColumnSkipped(column)) {
            int width = columnPosition.getHeader(this.gridDefinition).getSize().getWidth() + this.rowGap;

            for(int i = level; i > 0; --i) {
              if (this.isSameRowGroup(ancestors, columnPosition, i)) {
                hiddenWidths[i] += width;
              } else {
                level = i - 1;
              }
            }

            if (level == 0) {
              break;
            }
          }
        }

        // Each stored label moves left by its level's collected width, so it starts where its
        // group started.
        for(int i = this.getColumnIndexOf(columnFormatter); i > 0; --i) {
          Assertions.check(i < groupCount);
          LabelRange label = labels[i];
          if (label != null && hiddenWidths[i] > 0) {
            label.setLeft(label.getTopLeft().x - hiddenWidths[i]);
          }
        }

        return;
      }
    }
  }

  /**
   * A column is in the same group when its ancestor at that level is the identical object; with
   * left-aligned column labels, the column position itself matching also counts.
   */
  private boolean isSameRowGroup(PositionInfo[] ancestors, PositionInfo position, int level) {
    if (this.ancestorAtLevel(position, level) == ancestors[level]) {
      return true;
    } else if (this.gridDefinition.useLeftAlignedColumnLabels()) {
      return position == ancestors[level];
    } else {
      return false;
    }
  }

  /**
   * Climbs parents until at or above level; null when the chain runs out first.
   */
  private PositionInfo ancestorAtLevel(PositionInfo position, int level) {
    while(position != null && position.getLevel() > level) {
      position = position.getParent();
    }

    return position;
  }

  /**
   * Column label counterpart of computeSpans: offsets are heights above the cells per column group
   * level, using the top border and the lines between column labels; totalHeights follow the same
   * run rule.
   */
  private void computeLabelOffsets(int[] offsets, int[] totalHeights, GridSection section, int groupCount) {
    int edge = section.getBorderWidth(BorderPosition.ROW_LABELS_TOP_BORDER);
    int separator = section.getBorderWidth(BorderPosition.COLUMN_LABELS_HORIZONTAL_LINES);
    Assertions.check(offsets != null);

    for(int level = groupCount; level > 0; --level) {
      CrossTabRow columnDefinition = section.getColumnDefinition(level - 1);
      if (groupCount == 1 && section.hasGrandTotal() && columnDefinition.hasTotalLabel(level - 1)) {
        offsets[level - 1] = columnDefinition.getTotalLabelHeight() + edge;
      } else if (level == groupCount) {
        offsets[level - 1] = columnDefinition.getLabelHeight() + edge;
      } else if (!columnDefinition.getGroupOptions().isSubtotalSuppressed() && columnDefinition.getLabelField() != null) {
        if (columnDefinition.getLabelField() != null) {
          offsets[level - 1] = offsets[level] + columnDefinition.getLabelHeight() + separator;
        }
      } else {
        offsets[level - 1] = offsets[level];
      }
    }

    if (groupCount < 2) {
      totalHeights[0] = offsets[0] - edge;
      return;
    }

    totalHeights[groupCount - 1] = 0;
    int runStart = edge;

    for(int level = groupCount - 1; level > 0; --level) {
      int index = level - 1;
      CrossTabRow columnDefinition = section.getColumnDefinition(index);
      Assertions.check(columnDefinition != null);
      if (!columnDefinition.hasTotalLabel(index)) {
        runStart = offsets[index + 1] + separator;
      } else {
        totalHeights[index] = offsets[index + 1] - runStart;
      }
    }

  }

  /**
   * Column counterpart of makeRowCells. Columns are walked left to right; each climbs its
   * ancestors making labels until it reaches a level whose label already belongs to that ancestor,
   * and outer labels are stretched right one column at a time.
   */
  private void makeColumnCellsRight(int groupCount, FormatDocument document, GridSection section) throws FormatterException {
    int labelRowCount = section.getColumnLabelRowCount(false);
    int columnOffset = section.getColumnLabelColumnOffset();
    int[] offsets = new int[groupCount];
    Assertions.check(offsets != null);
    int[] totalHeights = new int[groupCount];
    Assertions.check(totalHeights != null);
    LabelRange[] fieldLabels = new LabelRange[groupCount];
    Assertions.check(fieldLabels != null);
    LabelRange[] totalLabels = new LabelRange[groupCount];
    Assertions.check(totalLabels != null);

    for(int i = groupCount - 1; i >= 0; --i) {
      fieldLabels[i] = null;
      totalLabels[i] = null;
    }

    this.computeLabelOffsets(offsets, totalHeights, section, groupCount);
    int columnCount = document.getColumnCount();

    for(int column = 0; column < columnCount; ++column) {
      DetailLevelFormatter columnFormatter = document.getColumn(column);
      Assertions.check(columnFormatter != null);
      ScreenPoint columnPoint = columnFormatter.getPosition();
      ScreenPoint originalPoint = columnPoint;
      int columnWidth = columnFormatter.getSize().getWidth();
      PositionInfo current = this.getPositionOf(columnFormatter);
      PositionInfo previous = null;
      int columnLevel = current.getLevel();
      int newLabel = 1;

      while(current != null) {
        int level = current.getLevel();
        int visibleLevels = this.countVisibleLevels(section, current);
        GridHeader header = section.getColumnDefinition(level);
        LayoutElement field = null;
        if (!header.getGroupOptions().isSubtotalSuppressed() || level == groupCount - 1) {
          field = header.getLabelField();
        }

        if (newLabel == 0) {
          totalLabels[level] = null;
        }

        if (field != null) {
          if (fieldLabels[level] != null && current.equals(fieldLabels[level].getPositionInfo())) {
            break;
          }

          LabelRange label = this.createLabelBox(document, field, current);
          int hiddenCount = section.getHiddenLevelCount();
          int labelRow = visibleLevels < hiddenCount ? 0 : visibleLevels - hiddenCount;
          label.setStart(labelRow, column + columnOffset);
          label.setEnd(labelRow, column + columnOffset);
          label.setPosition(columnPoint.offsetY(-1 * offsets[level]));
          label.setHeight(header.getLabelHeight());
          label.setWidth(columnWidth);
          label.setLabelInset(this.gridLabelSize);
          fieldLabels[level] = label;
        }

        TextObject totalLabel = null;
        if (!header.getGroupOptions().isSubtotalSuppressed() && header.hasTotalLabel(level) && newLabel != 0) {
          totalLabel = header.getTotalLabel();
        }

        Object o = null;
        if (totalLabel != null) {
          LabelRange total = this.createLabelBox(document, totalLabel, current);
          section.getHiddenLevelCount();
          int labelRow = visibleLevels;
          if (section.shiftTotalLabels()) {
            ++labelRow;
          }

          total.setStart(labelRow, column + columnOffset);
          int endRow = labelRowCount - 1;
          if (previous != null) {
            endRow = fieldLabels[previous.getLevel()].getStartRow() - 1;
          }

          total.setEnd(labelRowCount == 0 ? 0 : endRow, column + columnOffset);
          int offsetLevel = level + 1;
          if (section.hasGrandTotal() && groupCount == 1) {
            offsetLevel = 0;
          }

          total.setPosition(columnPoint.offsetY(-1 * offsets[offsetLevel]));
          total.setHeight(totalHeights[level]);
          total.setWidth(columnWidth);
          total.setLabelInset(this.gridLabelSize);
          // A new total label replaces the stored one only when the two differ.
          if (!total.equals(totalLabels[level])) {
            totalLabels[level] = total;
          }
        }

        previous = current;
        current = current.getParent();
        if (current != null && current.getLevel() != level - 1) {
          for(int i = current.getLevel() + 1; i < level; ++i) {
            fieldLabels[i] = null;
          }
        }

        newLabel = current != null && level - current.getLevel() > 1 ? 1 : 0;
      }

      // Stretches each outer field label right by one column when it ends before the column's own
      // label; total labels also grow into the next column when isSameLabelRun allows.
      for(int i = 0; i < columnLevel; ++i) {
        if (fieldLabels[i] != null && fieldLabels[i].getEndColumn() < fieldLabels[columnLevel].getEndColumn()) {
          fieldLabels[i].setRight(columnPoint.x + columnWidth);
          fieldLabels[i].setEndColumn(fieldLabels[i].getEndColumn() + 1);
        }

        if (document.extendTotalLabels() && totalLabels[i] != null) {
          int nextColumn = column + 1;
          if (nextColumn < document.getColumnCount() && isSameLabelRun(document.getColumn(column), document.getColumn(nextColumn), i, this.totalGrid)) {
            totalLabels[i].setRight(columnPoint.x + columnWidth + document.getColumn(nextColumn).getSize().getWidth());
            totalLabels[i].setEndColumn(totalLabels[i].getEndColumn() + 1);
          }
        }
      }

      this.applySpanBorders(column == 0, document, groupCount, fieldLabels);
    }

  }

  /**
   * Adds border lines: inner cell lines and label lines first, then the outer borders. Row label
   * top, bottom and left borders are added only when the document has labels. Vertical lines
   * between spanned row label levels need that border set, spanned labels, labels present and more
   * than one level.
   */
  protected void formatGridCells(FormatDocument document) throws FormatterException {
    this.applyRowLines(document);
    this.applyColumnBorders(document);
    this.applyCellBorders(document);
    if (document.hasLabels()) {
      this.applyRowLabelsTopBorder(document);
      applyRowLabelsBottomBorder(document);
      this.applyRowLabelsLeftBorder(document);
    }

    this.applyRowLabelsRightBorder(document);
    this.applyCellsTopBorder(document);
    this.applyColumnLabelsLeftBorder(document);
    applyColumnLabelsRightBorder(document);
    this.applyColumnLabelsBottomBorder(document);
    this.applyCellsBottomBorder(document);
    this.applyCellsRightBorder(document);
    int levelCount = this.gridDefinition.getRowLevelCount();
    if (this.gridDefinition.hasBorder(BorderPosition.ROW_LABELS_VERTICAL_LINES) && this.gridDefinition.useSpannedRowLabels() && document.hasLabels() && levelCount > 1) {
      this.applyRowLabelVerticalLines(document);
    }

  }

  private void applyRowLines(FormatDocument document) {
    CrossTabBorders borders = this.gridDefinition.getBorders();
    BorderPosition position = BorderPosition.CELLS_HORIZONTAL_LINES;
    if (this.gridDefinition.hasBorder(position)) {
      BorderSettings settings = borders.getBorder(position);

      for(int i = 0; i < document.getRowCount(); ++i) {
        // Row 0 is skipped, so lines fall only between rows; applyColumnBorders skips column 0 the
        // same way.
        if (i != 0) {
          LineDrawParams line = document.getRow(i).getHorizontalLine(settings);
          if (line != null) {
            addBorderInverted(document, line, position);
          }
        }
      }

    }
  }

  private void applyColumnBorders(FormatDocument document) {
    CrossTabBorders borders = this.gridDefinition.getBorders();
    BorderPosition position = BorderPosition.CELLS_VERTICAL_LINES;
    if (this.gridDefinition.hasBorder(position)) {
      BorderSettings settings = borders.getBorder(position);

      for(int i = 0; i < document.getColumnCount(); ++i) {
        if (i != 0) {
          LineDrawParams line = document.getColumn(i).getVerticalLine(settings);
          if (line != null) {
            addBorder(document, line, position);
          }
        }
      }

    }
  }

  private void applyCellBorders(FormatDocument document) {
    int labelCount = document.getLabelCount();

    for(int i = 0; i < labelCount; ++i) {
      this.applyFormattedBorders(document, document.getLabel(i));
    }

  }

  /**
   * Each label's own lines are anchored at its top-left corner and filed under the row label or
   * column label position.
   */
  protected void applyFormattedBorders(FormatDocument document, LabelRange label) {
    LineDrawParams horizontal = label.getHorizontalLine();
    if (horizontal != null) {
      horizontal.origin = label.getTopLeft();
      Object o = null;
      BorderPosition position;
      if (label.isRowLabel()) {
        position = BorderPosition.ROW_LABELS_HORIZONTAL_LINES;
      } else {
        position = BorderPosition.COLUMN_LABELS_HORIZONTAL_LINES;
      }

      addBorderInverted(document, horizontal, position);
    }

    LineDrawParams vertical = label.getVerticalLine();
    if (vertical != null) {
      vertical.origin = label.getTopLeft();
      Object o = null;
      BorderPosition position;
      if (label.isRowLabel()) {
        position = BorderPosition.ROW_LABELS_VERTICAL_LINES;
      } else {
        position = BorderPosition.COLUMN_LABELS_VERTICAL_LINES;
      }

      addBorder(document, vertical, position);
    }

  }

  private void applyRowLabelsTopBorder(FormatDocument document) {
    LineDrawParams line = document.getRowLabelsTopBorder();
    if (line != null) {
      addBorderInverted(document, line, BorderPosition.ROW_LABELS_TOP_BORDER);
    }

  }

  static void applyRowLabelsBottomBorder(FormatDocument document) {
    LineDrawParams line = document.getRowLabelsBottomBorder();
    if (line != null) {
      addBorderInverted(document, line, BorderPosition.ROW_LABELS_BOTTOM_BORDER);
    }

  }

  private void applyRowLabelsLeftBorder(FormatDocument document) {
    LineDrawParams line = document.getRowLabelsLeftBorder();
    if (line != null) {
      addBorder(document, line, BorderPosition.ROW_LABELS_LEFT_BORDER);
    }

  }

  private void applyRowLabelsRightBorder(FormatDocument document) {
    LineDrawParams line = document.getRowLabelsRightBorder();
    if (line != null) {
      addBorder(document, line, BorderPosition.ROW_LABELS_RIGHT_BORDER);
    }

  }

  private void applyCellsTopBorder(FormatDocument document) {
    LineDrawParams line = document.getCellsTopBorder();
    if (line != null) {
      addBorderInverted(document, line, BorderPosition.CELLS_TOP_BORDER);
    }

  }

  private void applyColumnLabelsLeftBorder(FormatDocument document) {
    LineDrawParams line = document.getColumnLabelsLeftBorder();
    if (line != null) {
      addBorder(document, line, BorderPosition.COLUMN_LABELS_LEFT_BORDER);
    }

  }

  static void applyColumnLabelsRightBorder(FormatDocument document) {
    LineDrawParams line = document.getColumnLabelsRightBorder();
    if (line != null) {
      addBorder(document, line, BorderPosition.COLUMN_LABELS_RIGHT_BORDER);
    }

  }

  private void applyColumnLabelsBottomBorder(FormatDocument document) {
    LineDrawParams line = document.getColumnLabelsBottomBorder();
    if (line != null) {
      addBorderInverted(document, line, BorderPosition.COLUMN_LABELS_BOTTOM_BORDER);
    }

  }

  private void applyCellsBottomBorder(FormatDocument document) {
    LineDrawParams line = document.getCellsBottomBorder();
    if (line != null) {
      addBorderInverted(document, line, BorderPosition.CELLS_BOTTOM_BORDER);
    }

  }

  private void applyCellsRightBorder(FormatDocument document) {
    LineDrawParams line = document.getCellsRightBorder();
    if (line != null) {
      addBorder(document, line, BorderPosition.CELLS_RIGHT_BORDER);
    }

  }

  private void applyRowLabelVerticalLines(FormatDocument document) {
    for (LineDrawParams line : (List<LineDrawParams>)document.getRowLabelVerticalLines()) {
      if (line != null) {
        addBorder(document, line, BorderPosition.ROW_LABELS_VERTICAL_LINES);
      }
    }

  }

  // Vertical line: runs downwards from the origin.
  static void addBorder(FormatDocument document, LineDrawParams line, BorderPosition position) {
    ScreenPoint origin = line.origin;
    int leadingOffset = line.leadingOffset;
    int halfWidth = line.getHalfWidth();
    int length = line.length;
    int extension = line.trailingExtension;
    boolean extended = line.extendEnd;
    // The start moves left by half the width and up by the leading offset; the end lies straight
    // below the origin, extended by trailingExtension when extendEnd is set. Example: origin
    // (1000, 500), half width 5, leading 10, length 300, extension 20: start (995, 490), end
    // (1000, 820).
    ScreenPoint start = origin.offset(-1 * halfWidth, -1 * leadingOffset);
    ScreenPoint end = origin.offsetY(length + (extended ? extension : 0));
    document.addBorder(new ObjectBorder(document, start, end, position));
  }

  // Horizontal line: runs to the right of the origin.
  static void addBorderInverted(FormatDocument document, LineDrawParams line, BorderPosition position) {
    ScreenPoint origin = line.origin;
    int leadingOffset = line.leadingOffset;
    int halfWidth = line.getHalfWidth();
    int length = line.length;
    int extension = line.trailingExtension;
    boolean extended = line.extendEnd;
    // The start moves left by the leading offset and up by half the width; the end lies straight
    // right of the origin, extended the same way.
    ScreenPoint start = origin.offset(-leadingOffset, -halfWidth);
    ScreenPoint end = origin.offsetX(length + (extended ? extension : 0));
    document.addBorder(new ObjectBorder(document, start, end, position));
  }

  private static PositionInfo getPositionOf(CrossTabGrid grid, FormatBase formatter) {
    // Row formatters look up row positions and all others column positions.
    if (formatter.isRow()) {
      return grid.getRowPosition(formatter.getIndex(), true);
    }
    return grid.getColumnPosition(formatter.getIndex(), true);
  }

  protected PositionInfo getPositionOf(FormatBase formatter) {
    return getPositionOf(this.totalGrid, formatter);
  }

  private int getRowIndexOf(GroupLevelFormatter rowFormatter) {
    return this.totalGrid.getRowPosition(rowFormatter.getIndex(), true).getLevel();
  }

  private int getColumnIndexOf(DetailLevelFormatter columnFormatter) {
    return this.totalGrid.getColumnPosition(columnFormatter.getIndex(), true).getLevel();
  }

  /**
   * Counts the outer levels on the position's axis whose subtotals are not suppressed. Example:
   * level 3 with level 1 suppressed gives 2.
   */
  private int countVisibleLevels(GridSection section, PositionInfo position) {
    int count = 0;
    CrossTabBase crossTab = this.gridDefinition.getCrossTabBase();
    int level = position.getLevel();

    for(int i = 0; i < level; ++i) {
      int unused = 0;
      boolean suppressed;
      if (position.isRow()) {
        suppressed = crossTab.getRowGroup(i).getGroupOptions().isSubtotalSuppressed();
      } else {
        suppressed = crossTab.getColumnGroup(i).getGroupOptions().isSubtotalSuppressed();
      }

      if (!suppressed) {
        ++count;
      }
    }

    return count;
  }

  /**
   * Returns the first row from start that is not skipped, or -1 when all remaining rows are
   * skipped.
   */
  private int findNextRowFree(int start) throws FormatterException {
    int rowCount = this.totalGrid.getRowCount();

    for(int row = start; row < rowCount; ++row) {
      if (!this.isRowSkipped(row)) {
        return row;
      }
    }

    return -1;
  }

  private int findNextColumnFree(int start) throws FormatterException {
    int columnCount = this.totalGrid.getColumnCount();

    for(int column = start; column < columnCount; ++column) {
      if (!this.isColumnSkipped(column)) {
        return column;
      }
    }

    return -1;
  }

  /**
   * In this class these hooks report nothing blocked or hidden; isRowSkipped and isColumnSkipped
   * consult them after the grand total check.
   */
  protected boolean isRowBlocked(int row) throws FormatterException {
    return false;
  }

  protected boolean isColumnBlockedCell(int column) throws FormatterException {
    return false;
  }

  protected boolean isRowHidden(int level) {
    return false;
  }

  protected boolean isLabelRowBlocked(int level) {
    return false;
  }

  /**
   * A grid with rows skips its grand total row (level 0) when row grand totals are suppressed;
   * otherwise the hooks decide.
   */
  private boolean isRowSkipped(int row) throws FormatterException {
    int level = this.totalGrid.getRowPosition(row, true).getLevel();
    if (this.totalGrid.getRowCount() > 0 && this.gridDefinition.suppressRowGrandTotals() && level == 0) {
      return true;
    } else if (this.isLabelRowBlocked(level)) {
      return true;
    } else {
      return this.isRowBlocked(row);
    }
  }

  /**
   * Column counterpart: the grand total column when suppressed, then isRowHidden with the column's
   * level, then isColumnBlockedCell.
   */
  private boolean isColumnSkipped(int column) throws FormatterException {
    int level = this.totalGrid.getColumnPosition(column, true).getLevel();
    if (this.totalGrid.getColumnCount() > 0 && this.gridDefinition.suppressColumnGrandTotals() && level == 0) {
      return true;
    } else if (this.isRowHidden(level)) {
      return true;
    } else {
      return this.isColumnBlockedCell(column);
    }
  }

  /**
   * True only when every row's cell in the column is blank; a grid with no rows gives true.
   */
  protected boolean fitsAllRows(int column) throws TotallerException {
    int rowCount = this.totalGrid.getRowCount();

    for(int row = 0; row < rowCount; ++row) {
      SpanInfo span = this.totalGrid.getCell(row, column);
      int rowIndex = span.getRowIndex();
      int columnIndex = span.getColumnIndex();
      if (!span.isBlank(this.gridDefinition.getCell(rowIndex, columnIndex))) {
        return false;
      }
    }

    return true;
  }

  /**
   * True only when every column's cell in the row is blank; a grid with no columns gives true.
   */
  protected boolean fitsAllColumns(int row) throws TotallerException {
    int columnCount = this.totalGrid.getColumnCount();

    for(int column = 0; column < columnCount; ++column) {
      SpanInfo span = this.totalGrid.getCell(row, column);
      int rowIndex = span.getRowIndex();
      int columnIndex = span.getColumnIndex();
      if (!span.isBlank(this.gridDefinition.getCell(rowIndex, columnIndex))) {
        return false;
      }
    }

    return true;
  }

  /**
   * Built once from the options as they are at the first call and reused afterwards; two settings
   * are passed as null.
   */
  protected SectionSettings getFormatOptions() {
    if (this.cachedFormatOptions == null) {
      this.cachedFormatOptions = new SectionSettings(this.options.x, this.options.maxHeight, this.options.minimal, this.options.y, this.options.width, null, null, this.options.isStrict(), this.options.offset, this.options.flags);
    }

    return this.cachedFormatOptions;
  }

  /**
   * One object is reused and reset on every call, so state from an earlier call is cleared;
   * callers must finish with it before asking again.
   */
  protected FormatState3 getCellContext() {
    if (this.cachedCellContext == null) {
      this.cachedCellContext = new FormatState3();
    } else {
      this.cachedCellContext.reset();
    }

    return this.cachedCellContext;
  }

  protected Map getCellCache() {
    return this.cellCache;
  }
}
