/*
 * Lays out a grid report object (create builds one only for cross-tabs) as one formatted piece
 * that fits the space the options give, and records where the next piece must resume.
 * prepareFormat drives the work. It restores any saved continuation and sizes the label block.
 * layoutCells then walks value-grid columns and rows, asking fitColumn and fitRow whether each
 * fits before createCell and placeCell build the cells. positionGrid and the label methods place
 * rows, columns and group labels, addGridLines adds lines, and saveContinuedState stores the
 * vertical and horizontal resume points. The width, height and overflow counters are instance
 * fields that these steps read and update in that order.
 */
package com.dranetor.reports.formatter.formatter.objectformatter;

import com.torvevia.reports.dpom.IHandleDataRequest;
import com.dranetor.reports.common.GeneralException;
import com.dranetor.reports.common.GroupPath;
import com.dranetor.reports.common.TwipPoint;
import com.dranetor.reports.common.TwipSize;
import com.dranetor.reports.common.value.BooleanValue;
import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.common.value.CurrencyValue;
import com.dranetor.reports.common.value.DateTimeValue;
import com.dranetor.reports.common.value.DateValue;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.common.value.SpecialCrystalValue;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.common.value.TimeValue;
import com.dranetor.reports.common.value.ValueType;
import com.dranetor.reports.dataengine.DataPosition;
import com.dranetor.reports.dataengine.ObjectVisibility;
import com.dranetor.reports.formatter.formatter.FormatterResources;
import com.dranetor.reports.reportdefinition.CrossTabObject;
import com.dranetor.reports.reportdefinition.FieldObject;
import com.dranetor.reports.reportdefinition.GridCell;
import com.dranetor.reports.reportdefinition.GridColumn;
import com.dranetor.reports.reportdefinition.GridGroup;
import com.dranetor.reports.reportdefinition.GridObject;
import com.dranetor.reports.reportdefinition.GridObjectDefinition;
import com.dranetor.reports.reportdefinition.GridObjectFormattingOptions;
import com.dranetor.reports.reportdefinition.GridRow;
import com.dranetor.reports.reportdefinition.LineInGridObjectOptions;
import com.dranetor.reports.reportdefinition.LineInGridType;
import com.dranetor.reports.reportdefinition.ReportObject;
import com.dranetor.reports.reportdefinition.ReportObjectProperties;
import com.jalrolor.reports.reportdefinition.RowColNumberPair;
import com.dranetor.reports.reportdefinition.TextObject;
import com.dranetor.reports.valuegrid.IValueGrid;
import com.dranetor.reports.valuegrid.ValueGridFetchFieldValues;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * Base of the grid formatters; create builds only CrossTabFormatter and rejects every other report
 * object. Subclasses must supply getFieldValues and may override the hidden hooks, which by
 * default hide nothing.
 */
abstract class GridObjectFormatter extends BaseObjectFormatter
{
    private static final Logger LOG;
    protected final GridObject gridObject;
    protected final IHandleDataRequest dataRequest;
    private final DataPosition dataPosition;
    protected final IValueGrid valueGrid;
    protected final IObjectFormatter objectFormatter;
    /**
     * Built by prepareFormat and handed out by createObject; every layout, label and line method
     * writes into this one object, so none of them may run before prepareFormat has created it.
     */
    private FormattedGridObject formattedGridObject = null;
    /**
     * Whether this piece lays out row labels; fixed by shouldShowLabels at the start of
     * prepareFormat and read by getLabelSize, positionChildren and formatLabels.
     */
    private boolean showLabels = false;
    /**
     * Copied from the grid definition in layoutCells. When set, a column that would cross
     * lastWidthLimit after another column was placed moves whole to the next piece instead of
     * being cut.
     */
    private boolean keepColsTogether = false;
    /**
     * Becomes true once the first laid-out column has had its rows measured. From then on fitRow
     * accepts every row and layoutCells stops resetting gridHeight and rowCount, so the row cut
     * chosen in that first column holds for every later column.
     */
    private boolean cellsComplete = false;
    /**
     * True after any column was placed in full or cut; fitColumn allows widening the width limit
     * only while this is false, that is for the first column of a piece.
     */
    private boolean hasPlacedColumn = false;
    /**
     * Horizontal position in twips, starting at the origin x plus the row label width, the same
     * frame as widthLimit. Each placed column adds its width and one vertical cell line; a cut
     * column adds its full width too, so usedWidth can pass widthLimit.
     */
    private int usedWidth = 0;
    /**
     * Width of this piece in twips: row label width plus placed columns and their lines, but only
     * the visible part of a cut column. prepareFormat adds 20 when the grid has no right border.
     */
    private int gridWidth = 0;
    /**
     * Height of this piece in twips: column label height plus each fitted row and its horizontal
     * line; layoutCells later swaps the last line for the bottom border.
     */
    private int gridHeight = 0;
    /**
     * Right edge, measured like usedWidth, that columns may reach in this piece; fitColumn may
     * raise it through extendWidthLimit but never above the available width.
     */
    private int widthLimit = 0;
    /**
     * The limit as widened in whole section widths before it is capped at the available width.
     * When it equals widthLimit the piece ends on a horizontal break; otherwise saveContinuedState
     * passes the gap between the two as a negative offset.
     */
    private int lastWidthLimit = 0;
    /**
     * After layoutCells, the value-grid column index where this piece stopped; it stays the grid's
     * column count when every column fitted, which saveContinuedState tests.
     */
    private int columnCount = 0;
    /**
     * After layoutCells, the value-grid row index where this piece stopped; below the grid's row
     * count when rows are left for a vertical continuation.
     */
    private int rowCount = 0;
    /**
     * Set when a column was placed only in part; fitColumn then refuses every further column.
     */
    private boolean columnsOverflow = false;
    /**
     * Visible width of the cut column, widthLimit minus usedWidth just before it was placed;
     * negative when usedWidth had already passed the limit, which saveContinuedState and
     * shiftLastColumnLabels treat apart.
     */
    private int overflowWidth = 0;
    /**
     * Cell line and border widths, read from the grid definition in layoutCells. A zero bottom or
     * right border width makes fitRow reserve, and prepareFormat add, the 20-twip allowance on
     * that side.
     */
    private int cellVerticalLineWidth = 0;
    private int rightBorderWidth = 0;
    private int cellHorizontalLineWidth = 0;
    private int bottomBorderWidth = 0;
    /** Set when the grid does not fit where it is placed; it is then given zero size. */
    private boolean notFormatted = false;
    /**
     * Components still to build in newPage mode; empty in full mode, where every check tests
     * !newPage first and so builds everything.
     */
    private Set<GridObject.gridComponent> componentsToFormat;
    /**
     * Options for nested field and text formatting, built once by getFormattingOptions and reused
     * for every cell and label.
     */
    private ObjectFormattingOptions formattingOptions;
    /**
     * Formatted content reused by cell definitions whose values are all special; may be null until
     * cacheCell adds the first entry. The map passed to the constructor is kept as the same
     * reference.
     */
    private Map<GridCell, IFormattedObject> cellFormattedObjects;

    /**
     * Factory used by callers; the raw map becomes the formatted-cell cache. Any report object
     * that is not a CrossTabObject raises IllegalArgumentException.
     */
    public static GridObjectFormatter create(final ReportObject reportObject, final IHandleDataRequest dataRequest, final DataPosition dataPosition, final ObjectFormattingOptions objectFormattingOptions, final IObjectFormatter objectFormatter, final IValueGrid valueGrid, final Map map) {
        if (reportObject instanceof CrossTabObject) {
            return new CrossTabFormatter(reportObject, dataRequest, dataPosition, objectFormattingOptions, objectFormatter, valueGrid, map);
        }
        throw new IllegalArgumentException();
    }

    /**
     * Only stores collaborators and resets counters; reportObject must be a GridObject or the cast
     * throws ClassCastException. No layout happens until prepareFormat.
     */
    protected GridObjectFormatter(final ReportObject reportObject, final IHandleDataRequest dataRequest, final DataPosition dataPosition, final ObjectFormattingOptions objectFormattingOptions, final IObjectFormatter objectFormatter, final IValueGrid valueGrid, final Map<GridCell, IFormattedObject> cellFormattedObjects) {
        super(objectFormattingOptions);
        this.formattedGridObject = null;
        this.showLabels = false;
        this.keepColsTogether = false;
        this.cellsComplete = false;
        this.hasPlacedColumn = false;
        this.usedWidth = 0;
        this.gridWidth = 0;
        this.gridHeight = 0;
        this.widthLimit = 0;
        this.lastWidthLimit = 0;
        this.columnCount = 0;
        this.rowCount = 0;
        this.columnsOverflow = false;
        this.overflowWidth = 0;
        this.cellVerticalLineWidth = 0;
        this.rightBorderWidth = 0;
        this.cellHorizontalLineWidth = 0;
        this.bottomBorderWidth = 0;
        this.componentsToFormat = EnumSet.noneOf(GridObject.gridComponent.class);
        this.formattingOptions = null;
        this.gridObject = (GridObject)reportObject;
        this.dataRequest = dataRequest;
        this.dataPosition = dataPosition;
        this.objectFormatter = objectFormatter;
        this.valueGrid = valueGrid;
        this.cellFormattedObjects = cellFormattedObjects;
    }

    protected GridObject getGridObject() {
        return this.gridObject;
    }

    /**
     * True when the keep state is a grid state, meaning this call formats a continuation of a grid
     * an earlier piece began; any other keep state counts as a fresh start.
     */
    private boolean hasFormattedState() {
        return this.options.keepState instanceof FormattedGridObjectState;
    }

    /**
     * Row labels show on a fresh grid, on a continuation that is not horizontal, and on a
     * horizontal continuation only when the grid repeats its row labels. A piece holding the
     * right-hand columns of a wide grid therefore shows labels only with repeatRowLabels.
     */
    private boolean shouldShowLabels() {
        if (!this.hasFormattedState()) {
            return true;
        }
        FormattedGridObjectState formattedGridObjectState = null;
        if (this.hasFormattedState()) {
            formattedGridObjectState = (FormattedGridObjectState)this.options.keepState;
        }
        if (formattedGridObjectState != null && !formattedGridObjectState.isHorizontalContinuation()) {
            return true;
        }
        if (this.gridObject.repeatRowLabels()) {
            return true;
        }
        return false;
    }

    @Override
    protected void prepareFormat() throws GeneralException {
        // Must come first: every later step writes into formattedGridObject.
        this.formattedGridObject = (FormattedGridObject)FormattedReportObject.create(this.options.hiddenState, this.options.keepState, this.gridObject, this.objectFormatter, this.dataPosition);
        // Loaded from the data row the way DataObjectFormatter loads its objects: the row, the
        // minimal flag, the sibling list and the bounds of the options.
        this.formattedGridObject.format(this.dataRequest, this.options.newPage, this.options.objects, this.options.getBounds());
        assert !((this.valueGrid == null || this.formattedGridObject.hasFlagSet()) && this.objectFormatter.isGroupFooter()) : "Suppressed grid objects or null value grids should not be formatted";
        // Resume point from the saved state, already moved past skipped rows and columns; -1 in
        // either means nothing visible remains from there.
        final RowColNumberPair startRowColumn = this.getStartRowColumn();
        final int startColumn = startRowColumn.getColumnNumber();
        final int startRow = startRowColumn.getRowNumber();
        this.showLabels = this.shouldShowLabels();
        // Horizontal origin for width accounting; only a fresh grid counts its origin x, a
        // continuation starts its width count at zero.
        int n = 0;
        if (!this.hasFormattedState()) {
            n += this.formattedGridObject.getOrigin().x;
        }
        final int y = this.formattedGridObject.getOrigin().y;
        // Label block size: row label width (zero when labels are hidden) by column label height.
        // A null result means the column labels do not fit below y, so the piece gets zero size
        // and is marked notFormatted.
        final TwipSize labelSize = this.getLabelSize(this.showLabels, y);
        if (labelSize == null) {
            this.formattedGridObject.setSize(TwipSize.ZERO_SIZE);
            this.notFormatted = true;
            return;
        }
        // No visible row or column is left from the start point, so no cells, labels, lines or
        // continued state are built.
        if (startColumn < 0 || startRow < 0) {
            return;
        }
        // Restores the saved formula state into the field values before layoutCells fetches any
        // cell value, so those fetches start from it.
        this.setInitFormulaState(startRow, startColumn);
        this.componentsToFormat = (this.options.newPage ? this.gridObject.getComponentsToFormat() : EnumSet.noneOf(GridObject.gridComponent.class));
        // Decides which rows and columns fit and builds their cells; it sets notFormatted when not
        // even the first row fits, which gives the piece zero size.
        this.layoutCells(startColumn, startRow, n, y, labelSize);
        if (this.notFormatted) {
            this.formattedGridObject.setSize(TwipSize.ZERO_SIZE);
            return;
        }
        // Positioning must come before formatLabels, because the label methods read the positions
        // and sizes of the formatted rows and columns.
        this.positionGrid(labelSize, n);
        this.formatLabels();
        // This size holds while lines are added and state saved; the final size set below adds the
        // allowances.
        this.formattedGridObject.setSize(new TwipSize(this.gridWidth, this.gridHeight));
        this.formattedGridObject.setShowLabels(this.showLabels);
        // Lines are built only in full mode; newPage mode builds just the listed components.
        if (!this.options.newPage) {
            this.addGridLines(this.formattedGridObject);
        }
        // Uses the rowCount and columnCount that layoutCells cut, so it must follow layout.
        this.saveContinuedState(startRow, startColumn);
        // A grid with nothing laid out keeps its zero size; otherwise 20 twips go on each side
        // with no border, matching the room fitRow reserved. Example: a 5000 by 3000 grid with
        // neither border ends as 5020 by 3020.
        if (this.gridWidth != 0 || this.gridHeight != 0) {
            if (this.bottomBorderWidth == 0) {
                this.gridHeight += 20;
            }
            if (this.rightBorderWidth == 0) {
                this.gridWidth += 20;
            }
        }
        this.formattedGridObject.setSize(new TwipSize(this.gridWidth, this.gridHeight));
    }

    /**
     * Returns the object prepareFormat built; null before prepareFormat has run.
     */
    @Override
    protected FormattedObject createObject() {
        return this.formattedGridObject;
    }

    /**
     * A new, empty formatted cell for the definition, attached to the grid formatted here.
     */
    protected FormattedGridCell createFormattedCell(final GridCell gridCell) {
        return new FormattedGridCell((FormattedGridObject)this.createObject(), gridCell);
    }

    /**
     * Wraps cached formatted content so cells holding only special values share one formatted
     * object; to must be a FormattedFieldGrid or the cast fails.
     */
    protected FormattedGridCell createFormattedCellFromObject(final IFormattedObject to) {
        return new FormattedGridCell((FormattedGridObject)this.createObject(), (FormattedFieldGrid)to);
    }

    /**
     * Makes a formatted row or column for the group, carrying the value-grid index n that
     * getGroupPath later resolves; null for a group that is neither.
     */
    protected FormattedGridGroup createGroup(final FormattedGridObject formattedGridObject, final GridGroup gridGroup, final int n) {
        if (gridGroup.isRow()) {
            return new FormattedGridRow(formattedGridObject, gridGroup, n);
        }
        if (gridGroup.isColumn()) {
            return new FormattedGridColumn(formattedGridObject, gridGroup, n);
        }
        return null;
    }

    /**
     * The saved grid state for this piece: the keep state when it is a grid state, else the hidden
     * state when that is one, else null.
     */
    private FormattedGridObjectState getFormattedGridObjectState() {
        FormattedGridObjectState formattedGridObjectState = null;
        if (this.hasFormattedState()) {
            formattedGridObjectState = (FormattedGridObjectState)this.options.keepState;
        }
        else if (this.options.hiddenState instanceof FormattedGridObjectState) {
            formattedGridObjectState = (FormattedGridObjectState)this.options.hiddenState;
        }
        return formattedGridObjectState;
    }

    /**
     * Starts from the saved row and column when a state exists, else 0, then moves forward to the
     * next row and column that isRowSkipped and isColumnSkipped let through. Example: with row
     * grand totals suppressed and row 0 at group level 0, a fresh start gives row 1.
     */
    private RowColNumberPair getStartRowColumn() {
        int startColumn = 0;
        int startRow = 0;
        final FormattedGridObjectState formattedGridObjectState = this.getFormattedGridObjectState();
        if (formattedGridObjectState != null) {
            startColumn = formattedGridObjectState.getStartColumn();
            startRow = formattedGridObjectState.getStartRow();
        }
        assert startRow < this.valueGrid.getNRows() && startColumn < this.valueGrid.getNColumns() : "Start row/column number not valid";
        final int nextVisibleColumn = this.findNextVisibleColumn(startColumn);
        final int nextVisibleRow = this.findNextVisibleRow(startRow);
        return new RowColNumberPair(nextVisibleRow, nextVisibleColumn);
    }

    private boolean fitColumn(final int n) {
        if (this.columnsOverflow) {
            return false;
        }
        // Reserves room for whichever line follows the column, the cell line or the right border,
        // whichever is wider.
        final int max = Math.max(this.cellVerticalLineWidth, this.rightBorderWidth);
        final int groupLevel = this.valueGrid.getColumnGroupPath(n).getGroupLevel();
        final int width = this.gridObject.getColumnAt(groupLevel).getSize().getWidth();
        if (this.usedWidth + width + max <= this.widthLimit) {
            return this.placeColumn(width);
        }
        if (!this.hasPlacedColumn) {
            // The limit is below the available width when keepColumnsTogether capped it at the
            // next horizontal break; a first column too wide for that stretch may widen it.
            if (this.widthLimit < this.options.getAvailableWidth()) {
                assert this.lastWidthLimit == this.widthLimit;
                final int n2 = this.usedWidth + width + max;
                if (n2 <= this.options.getAvailableWidth()) {
                    this.extendWidthLimit(n2);
                    return this.placeColumn(width);
                }
                // Even widened it cannot fit, so the whole available width is used and the column
                // is cut there.
                this.widthLimit = this.options.getAvailableWidth();
            }
            return this.placeColumnPartial(width);
        }
        if (this.keepColsTogether && this.usedWidth + width + max > this.lastWidthLimit) {
            // The piece stops before this column; gridWidth is padded by the gap between the last
            // placed column's end, with its trailing cell line swapped for the right border, and
            // widthLimit.
            this.gridWidth += this.widthLimit - (this.usedWidth - this.cellVerticalLineWidth + this.rightBorderWidth);
            return false;
        }
        return this.placeColumnPartial(width);
    }

    private boolean placeColumn(final int n) {
        this.usedWidth += n + this.cellVerticalLineWidth;
        this.gridWidth += n + this.cellVerticalLineWidth;
        this.hasPlacedColumn = true;
        return true;
    }

    private boolean placeColumnPartial(final int n) {
        if (this.usedWidth + n + this.cellVerticalLineWidth > this.widthLimit) {
            this.overflowWidth = this.widthLimit - this.usedWidth;
            this.columnsOverflow = true;
            this.usedWidth += n + this.cellVerticalLineWidth;
            this.gridWidth += this.overflowWidth;
            return true;
        }
        return this.placeColumn(n);
    }

    /**
     * Widens widthLimit in whole section widths until it reaches n, records that as
     * lastWidthLimit, then caps widthLimit at the available width. Example: limit 5000, section
     * 5000, n 12000 gives 15000; with 14000 available, widthLimit becomes 14000 while
     * lastWidthLimit stays 15000.
     */
    private void extendWidthLimit(final int n) {
        assert this.lastWidthLimit == this.widthLimit;
        while (n > this.widthLimit) {
            this.widthLimit += this.gridObject.getSection().getWidth();
        }
        this.lastWidthLimit = this.widthLimit;
        if (this.widthLimit > this.options.getAvailableWidth()) {
            this.widthLimit = this.options.getAvailableWidth();
        }
        assert n <= this.widthLimit;
    }

    private boolean fitRow(final int n, final GridCell gridCell) {
        if (this.cellsComplete) {
            return true;
        }
        final int max = Math.max(this.cellHorizontalLineWidth, this.bottomBorderWidth);
        final int height = gridCell.getSize().getHeight();
        final int n2 = this.gridHeight + (height + max);
        int n3 = 0;
        if (this.bottomBorderWidth == 0) {
            n3 = 20;
        }
        if (n2 > n - n3) {
            return false;
        }
        // Adds the cell line rather than the wider value used in the check; layoutCells later
        // replaces the last line with the bottom border.
        this.gridHeight += height + this.cellHorizontalLineWidth;
        return true;
    }

    /**
     * With keepColumnsTogether the width is also capped at the distance to the next horizontal page
     * break (the options' pageNumber, as the section and grid container formatters pass it), so that
     * boundary is where columns start to be pushed to the next piece.
     */
    private int getWidthLimit() {
        if (!this.keepColsTogether) {
            return this.options.getAvailableWidth();
        }
        return Math.min(this.options.pageNumber, this.options.getAvailableWidth());
    }

    /**
     * Lays out the cells of this piece. n and n2 are the first visible column and row, n3 and n4
     * the origin, twipSize the label block. Columns run in the outer loop and rows in the inner
     * one, so rows are measured only in the first column. Skipped rows and columns are counted so
     * placed cells get compact indexes within the piece.
     */
    private void layoutCells(final int n, final int n2, final int n3, final int n4, final TwipSize twipSize) throws GeneralException {
        this.gridWidth = twipSize.getWidth();
        if (!this.cellsComplete) {
            this.gridHeight = twipSize.getHeight();
        }
        // usedWidth starts after the origin and the row labels, in the same frame as widthLimit.
        this.usedWidth = n3 + twipSize.getWidth();
        this.keepColsTogether = this.gridObject.keepColumnsTogether();
        this.cellVerticalLineWidth = this.gridObject.getLineWidth(LineInGridType.cellsVerticalLines);
        this.rightBorderWidth = this.gridObject.getLineWidth(LineInGridType.cellsRightBorder);
        this.cellHorizontalLineWidth = this.gridObject.getLineWidth(LineInGridType.cellsHorizontalLines);
        this.bottomBorderWidth = this.gridObject.getLineWidth(LineInGridType.cellsBottomBorder);
        // Rows are counted only while cellsComplete is false; once set, the rowCount cut in an
        // earlier column is kept.
        if (!this.cellsComplete) {
            this.rowCount = this.valueGrid.getNRows();
        }
        this.columnCount = this.valueGrid.getNColumns();
        // Height left for the grid below its origin; fitRow compares every row against it.
        final int n5 = this.options.getAvailableHeight() - n4;
        this.widthLimit = this.getWidthLimit();
        // lastWidthLimit starts at the next horizontal page break, so it differs from widthLimit whenever the
        // available width or keepColumnsTogether gives a different limit.
        this.lastWidthLimit = this.options.pageNumber;
        int n6 = 0;
        for (int i = n; i < this.columnCount; ++i) {
            // Once a column was cut, skipped columns are no longer passed over: the next column
            // goes straight to fitColumn, which refuses it, so columnCount ends just after the cut
            // column, as saveContinuedState assumes when it resumes at columnCount - 1.
            if (!this.columnsOverflow && this.isColumnSkipped(i)) {
                ++n6;
            }
            else {
                if (!this.fitColumn(i)) {
                    // Column i did not fit; it and every later column belong to the next piece.
                    this.columnCount = i;
                    break;
                }
                int n7 = 0;
                for (int j = n2; j < this.rowCount; ++j) {
                    if (this.isRowSkipped(j)) {
                        ++n7;
                    }
                    else {
                        // The cell definition is picked by row and column group level, so every
                        // value-grid cell at the same pair of levels shares one GridCell.
                        final int rowGroupLevel = this.valueGrid.getRowGroupPath(j).getGroupLevel();
                        final int columnGroupLevel = this.valueGrid.getColumnGroupPath(i).getGroupLevel();
                        final GridCell gridCell = this.gridObject.getCell(rowGroupLevel, columnGroupLevel);
                        if (!this.fitRow(n5, gridCell)) {
                            // Lowering rowCount ends this inner loop and limits every later column
                            // to the same rows.
                            this.rowCount = j;
                            // Not even the first row of the first column fits. For the first
                            // object on a page this is an error; otherwise notFormatted makes
                            // prepareFormat give the grid zero size.
                            if (j == n2 && i == n) {
                                assert n4 == 0;
                                if (this.options.isFirstOnPage()) {
                                    GridObjectFormatter.LOG.error((Object)"Grid Row Too Large in makeCells");
                                    throw new GeneralException("JRC00002186", "", FormatterResources.getFactory(), "GridRowTooLarge");
                                }
                                this.notFormatted = true;
                                return;
                            }
                        }
                        else {
                            FormattedGridCell formattedGridCell = null;
                            // Full mode builds and places a formatted cell; newPage mode passes
                            // null to placeCell, which then creates only the rows and columns.
                            if (!this.options.newPage) {
                                formattedGridCell = this.createCell(gridCell, j, i);
                            }
                            else if (this.componentsToFormat.contains(GridObject.gridComponent.CELL)) {
                                this.createCell(gridCell, j, i);
                            }
                            // Relative indexes are the position minus the start minus the skipped
                            // rows or columns seen so far. Example: start row 2 with one skipped
                            // row before row 5 gives relative row 2.
                            this.placeCell(j - n2 - n7, i - n - n6, formattedGridCell, j, i);
                        }
                    }
                }
                // After the first column all rows are decided; later columns reuse that rowCount
                // and fitRow accepts each row.
                if (!this.cellsComplete) {
                    this.cellsComplete = true;
                }
            }
        }
        this.gridHeight = this.gridHeight - this.cellHorizontalLineWidth + this.bottomBorderWidth;
        if (!this.columnsOverflow) {
            this.gridWidth = this.gridWidth - this.cellVerticalLineWidth + this.rightBorderWidth;
        }
    }

    /**
     * Gives the label block size for a piece whose top is at n. If the column labels plus n reach
     * the available height, the first object on a page at the very top cannot fit and raises
     * GeneralException; any other case returns null so the caller abandons this placement.
     */
    private TwipSize getLabelSize(final boolean b, final int n) throws GeneralException {
        int ed = 0;
        if (b) {
            ed = this.gridObject.getRowLabelsWidth();
        }
        final int eT = this.gridObject.getColumnLabelsHeight();
        if (eT + n >= this.options.getAvailableHeight()) {
            if (this.options.isFirstOnPage() && n == 0) {
                GridObjectFormatter.LOG.error((Object)"Grid Label Too Large in checkLabelSize");
                throw new GeneralException("JRC00002187", "", FormatterResources.getFactory(), "GridLabelTooLarge");
            }
            return null;
        }
        return new TwipSize(ed, eT);
    }

    /**
     * Builds the formatted cell for value-grid cell (n, n2). Each visible field of the definition
     * is formatted with that cell's field values and placed at its offset. A cell whose values are
     * all special and whose definition is complete reuses a cached result or fills the cache.
     */
    private FormattedGridCell createCell(final GridCell gridCell, final int n, final int n2) throws GeneralException {
        boolean b = gridCell.getFieldCount() > 0;
        // b stays true only when every field value of the cell is special.
        for (int fieldCount = gridCell.getFieldCount(), i = 0; i < fieldCount; ++i) {
            if (!isSpecialValue((CrystalValue)this.valueGrid.fetchCellValue(n, n2, i))) {
                b = false;
            }
        }
        // cells holding only special values may reuse an earlier formatted cell
        if (b && gridCell.isComplete()) {
            final IFormattedObject cachedCell = this.getCachedCell(gridCell);
            if (cachedCell != null) {
                final FormattedGridCell formattedGridCellFromObject = this.createFormattedCellFromObject(cachedCell);
                formattedGridCellFromObject.setSize(gridCell.getSize());
                return formattedGridCellFromObject;
            }
        }
        if (GridObjectFormatter.LOG.isDebugEnabled()) {
            GridObjectFormatter.LOG.debug((Object)("creating formatted cell, row: " + n + " col: " + n2));
        }
        final FormattedGridCell formattedCell = this.createFormattedCell(gridCell);
        // Field values for this exact cell, used both to decide hiding and as the data source of
        // each field.
        final ValueGridFetchFieldValues fieldValues = this.getFieldValues(n, n2);
        for (int fieldCount2 = gridCell.getFieldCount(), j = 0; j < fieldCount2; ++j) {
            final FieldObject field = gridCell.getFieldObject(j);
            // Hidden fields are left out; the cell still takes the definition's full size below.
            if (!isHidden(field, fieldValues, this.options.ignoreSuppression, this.objectFormatter)) {
                final ObjectFormattingOptions formattingOptions = this.getFormattingOptions();
                final ObjectFormattingResults objectFormattingResults = new ObjectFormattingResults();
                // A null result adds nothing to the cell.
                final IFormattedObject to = this.objectFormatter.formatWithRequestHandler(field, fieldValues, formattingOptions, objectFormattingResults);
                if (to != null) {
                    formattedCell.addChild(to);
                    formattedCell.addChildAt(to, gridCell.getOffsetOf(field));
                }
            }
        }
        // The cell takes the definition's size whichever fields were formatted.
        formattedCell.setSize(gridCell.getSize());
        // The cache entry is keyed by the grid cell definition, so every later cell of that
        // definition that also holds only special values shares this formatted object.
        if (b && gridCell.isComplete()) {
            this.cacheCell(gridCell, formattedCell.getFieldGridObject());
        }
        return formattedCell;
    }

    /**
     * Null when no cache exists yet or the definition has no entry.
     */
    private IFormattedObject getCachedCell(final GridCell gridCell) {
        if (this.cellFormattedObjects != null) {
            return this.cellFormattedObjects.get(gridCell);
        }
        return null;
    }

    /**
     * Creates the cache lazily; a later entry for the same definition replaces the earlier one.
     */
    private void cacheCell(final GridCell gridCell, final IFormattedObject to) {
        if (this.cellFormattedObjects == null) {
            this.cellFormattedObjects = new HashMap<GridCell, IFormattedObject>();
        }
        this.cellFormattedObjects.put(gridCell, to);
    }

    /**
     * Decides whether a report object is left out. With b set, field objects are never hidden.
     * Otherwise never-visible objects are hidden, conditionally visible ones ask the object
     * formatter with this request, and objects SectionFormatter.isEmptyFieldObject reports as
     * empty are hidden.
     */
    static boolean isHidden(final ReportObject reportObject, final IHandleDataRequest handleDataRequest, final boolean b, final IObjectFormatter objectFormatter) throws GeneralException {
        if (b && reportObject instanceof FieldObject) {
            return false;
        }
        final ObjectVisibility visibility = ObjectVisibility.forObject(reportObject);
        if (visibility == ObjectVisibility.NEVER_VISIBLE) {
            return true;
        }
        if (visibility == ObjectVisibility.CONDITIONALLY_VISIBLE && !objectFormatter.isObjectVisible(reportObject, handleDataRequest)) {
            return true;
        }
        if (SectionFormatter.isEmptyFieldObject(handleDataRequest, reportObject)) {
            return true;
        }
        return false;
    }

    /**
     * Adds a cell at piece-relative row n and column n2, creating the formatted row or column the
     * first time that index is reached; n3 and n4 are the value-grid indexes. In newPage mode the
     * cell must be null, in full mode non-null, as the asserts state.
     */
    private void placeCell(final int n, final int n2, final FormattedGridCell formattedGridCell, final int n3, final int n4) {
        if (this.options.newPage) {
            assert formattedGridCell == null;
        }
        else {
            assert formattedGridCell != null;
        }
        FormattedGridRow formattedGridRow = null;
        FormattedGridColumn formattedGridColumn = null;
        // An existing row or column at that index is reused, so the first column creates all rows
        // and each column's first row creates that column.
        if (n < this.formattedGridObject.getRowCount()) {
            formattedGridRow = this.formattedGridObject.getRow(n);
            assert formattedGridRow != null;
        }
        if (n2 < this.formattedGridObject.getColumnCount()) {
            formattedGridColumn = this.formattedGridObject.getColumn(n2);
            assert formattedGridColumn != null;
        }
        final int groupLevel = this.valueGrid.getRowGroupPath(n3).getGroupLevel();
        final int groupLevel2 = this.valueGrid.getColumnGroupPath(n4).getGroupLevel();
        if (formattedGridRow == null) {
            final GridRow gridRow = this.gridObject.getRowAt(groupLevel);
            assert gridRow != null;
            formattedGridRow = (FormattedGridRow)this.createGroup(this.formattedGridObject, gridRow, n3);
            assert formattedGridRow != null;
            this.formattedGridObject.addRow(formattedGridRow);
            // A new row or column takes the size of the cell definition at this row and column
            // level, that is of the cell that created it.
            formattedGridRow.setSize(this.gridObject.getCell(groupLevel, groupLevel2).getSize());
        }
        if (formattedGridColumn == null) {
            final GridColumn gridColumn = this.gridObject.getColumnAt(groupLevel2);
            assert gridColumn != null;
            formattedGridColumn = (FormattedGridColumn)this.createGroup(this.formattedGridObject, gridColumn, n4);
            assert formattedGridColumn != null;
            this.formattedGridObject.addColumn(formattedGridColumn);
            formattedGridColumn.setSize(this.gridObject.getCell(groupLevel, groupLevel2).getSize());
        }
        // In newPage mode there is no cell, so only the row and column skeleton is kept.
        if (formattedGridCell != null) {
            formattedGridCell.setRowIndex(n);
            formattedGridRow.addCell(formattedGridCell);
            formattedGridCell.setColumnIndex(n2);
            formattedGridColumn.addCell(formattedGridCell);
            this.formattedGridObject.addCell(formattedGridCell);
        }
    }

    /**
     * Builds row labels when shown, then column labels, and then resizes every label. In newPage
     * mode each part runs only when componentsToFormat lists it.
     */
    private void formatLabels() throws GeneralException {
        if (this.showLabels && (!this.options.newPage || this.componentsToFormat.contains(GridObject.gridComponent.ROW))) {
            if (GridObjectFormatter.LOG.isDebugEnabled() && !this.options.newPage) {
                GridObjectFormatter.LOG.debug((Object)"Making row labels.");
            }
            this.formatRowLabels(this.formattedGridObject);
        }
        if (GridObjectFormatter.LOG.isDebugEnabled() && !this.options.newPage) {
            GridObjectFormatter.LOG.debug((Object)"Making column labels.");
        }
        if (!this.options.newPage || this.componentsToFormat.contains(GridObject.gridComponent.COL)) {
            this.formatColumnLabels(this.formattedGridObject);
        }
        // Each label is resized after both label passes have set its position and extent.
        for (int labelCount = this.formattedGridObject.getLabelCount(), i = 0; i < labelCount; ++i) {
            final FormattedGridObjectLabel label = this.formattedGridObject.getLabel(i);
            label.resizeObject();
            if (label.getReportObject() != null && label.hasContent() && label.getObject() != null && !this.gridObject.isRowLabelsTabular()) {
                final ReportObjectProperties properties = ((ReportObject)label.getObject().getReportObject()).getObjectProperties();
                // rotated labels are prepared again with their row request
                if (properties.getRotation() != 0 && properties.getRotation() != 180) {
                    final IHandleDataRequest request = this.getRequest(label.getGroupPath(), true);
                    label.getObject().format(request, this.options.newPage, this.options.siblings, label.getObject().getPreferredSize());
                }
            }
        }
    }

    /**
     * Records the size of the cell area without labels. rowsWidth removes the origin, the row
     * labels and the trailing cell line from usedWidth; columnsHeight removes the column labels
     * and bottom border from gridHeight. Example: origin 0, labels 1000, two columns of 2000 with
     * lines of 20: 5040 - 1000 - 20 = 4020.
     */
    private void positionGrid(final TwipSize twipSize, final int n) {
        final int rowsWidth = this.usedWidth - twipSize.getWidth() - n - this.cellVerticalLineWidth;
        this.formattedGridObject.setRowsWidth(rowsWidth);
        final int columnsHeight = this.gridHeight - twipSize.getHeight() - this.bottomBorderWidth;
        this.formattedGridObject.setColumnsHeight(columnsHeight);
        this.positionChildren(this.showLabels);
    }

    /**
     * Places rows below the column labels and columns to the right of the row labels (counted only
     * when b), stacking rows by height plus horizontal line and columns by width plus vertical
     * line; both start at the top-left corner of the cell area.
     */
    private void positionChildren(final boolean b) {
        int eT = this.gridObject.getColumnLabelsHeight() + this.formattedGridObject.getOrigin().y;
        int ed = 0;
        if (b) {
            ed = this.gridObject.getRowLabelsWidth();
        }
        final int x = ed + this.formattedGridObject.getOrigin().x;
        final int n = x;
        final int n2 = eT;
        for (int rowCount = this.formattedGridObject.getRowCount(), i = 0; i < rowCount; ++i) {
            final FormattedGridRow r = this.formattedGridObject.getRow(i);
            // A row with no cells in full mode is not expected; it is dropped, and only as the
            // last row.
            if (r.getCellCount() == 0 && !this.options.newPage) {
                assert false : "row.getNCells () == 0  && !formatOptions.minimal";
                assert i == rowCount - 1;
                this.formattedGridObject.removeRow(r);
            }
            else {
                r.setY(eT);
                r.setX(x);
                eT += r.getHeight() + this.gridObject.getLineWidth(LineInGridType.cellsHorizontalLines);
            }
        }
        final int y = n2;
        int x2 = n;
        for (int columnCount = this.formattedGridObject.getColumnCount(), j = 0; j < columnCount; ++j) {
            final FormattedGridColumn t = this.formattedGridObject.getColumn(j);
            assert t != null;
            t.setX(x2);
            t.setY(y);
            x2 += t.getWidth() + this.gridObject.getLineWidth(LineInGridType.cellsVerticalLines);
        }
    }

    /**
     * Records where the next piece resumes; n and n2 are this piece's start row and column. Rows
     * left below give a vertical state, kept in state. Columns left to the right, or a cut column,
     * give a horizontal state, kept in cachedState, with the column and offset to resume at.
     */
    private void saveContinuedState(final int n, final int n2) {
        if (this.rowCount < this.valueGrid.getNRows()) {
            // Passes the piece height, the first row not laid out, and this piece's start column,
            // so the next piece keeps the same columns.
            this.state = this.formattedGridObject.createState(this.gridHeight, this.rowCount, n2, this.options.isFirstOnPage());
            if (GridObjectFormatter.LOG.isDebugEnabled()) {
                GridObjectFormatter.LOG.debug((Object)("### Grid vertical continued state: " + this.state));
            }
        }
        if (this.columnCount < this.valueGrid.getNColumns() || this.columnsOverflow) {
            // Default resume column: the first one that did not fit.
            int column = this.columnCount;
            boolean b = true;
            int firstColumn = 0;
            final FormattedGridObjectState formattedGridObjectState = this.getFormattedGridObjectState();
            if (formattedGridObjectState != null) {
                firstColumn = formattedGridObjectState.pageStartColumn;
            }
            int offset;
            if (this.columnsOverflow) {
                // The cut began before the visible area, so the next piece starts again at this
                // piece's start column, offset by the whole grid width, with the flag cleared.
                if (this.overflowWidth < 0) {
                    column = n2;
                    offset = this.gridWidth;
                    b = false;
                }
                else {
                    if (this.hasPlacedColumn) {
                        assert !this.keepColsTogether || !this.isOnHorizontalBreak() : "Failed Assert: !keepColsTogether || !isOnHorizontalBreak ()";
                    }
                    // The cut column is columnCount - 1 and resumes overflowWidth twips in;
                    // repeated row labels add their width to that offset. Example: overflowWidth
                    // 2000 with 1500 of repeated labels gives 3500.
                    column = this.columnCount - 1;
                    offset = this.overflowWidth;
                    if (this.gridObject.repeatRowLabels()) {
                        offset += this.gridObject.getRowLabelsWidth();
                    }
                }
            }
            else {
                // A clean stop: the offset is minus the gap between the widened and the capped
                // limit, zero on a horizontal break, and the resume column is passed as the
                // first-column value.
                offset = -(this.lastWidthLimit - this.widthLimit);
                firstColumn = column;
            }
            final FormattedGridObjectState formattedGridObjectState2 = this.formattedGridObject.createStateWithIndex(offset, n, column, b, firstColumn);
            // Captures the formula state of the field values at the start row and resume column
            // together with the state.
            formattedGridObjectState2.setGlobalFormulaState(this.getFieldValues(n, column).getGlobalFormulaState());
            this.cachedState = formattedGridObjectState2;
            if (GridObjectFormatter.LOG.isDebugEnabled()) {
                GridObjectFormatter.LOG.debug((Object)("### Grid horizontal continued state: " + this.cachedState));
            }
        }
    }

    /**
     * True when widthLimit was not capped below the widened limit, so the piece ends exactly on a
     * horizontal break.
     */
    private boolean isOnHorizontalBreak() {
        return this.widthLimit == this.lastWidthLimit;
    }

    /**
     * Chooses the row label layout: tabular labels get offsets from computeLabelOffsets, inline
     * labels go through placeRowGroupLines, and any other style through placeRowGroupLabels.
     */
    protected void formatRowLabels(final FormattedGridObject formattedGridObject) throws GeneralException {
        // One per group level, level 0 (a cross-tab's grand total) included: the label arrays are
        // indexed by group level (a cross-tab's getRowGroupCount leaves level 0 out).
        final int ex = this.gridObject.getRowCount();
        final boolean b = true;
        if (this.gridObject.isRowLabelsTabular()) {
            formattedGridObject.setRowOffsets(this.computeLabelOffsets(b, ex, formattedGridObject, this.gridObject));
        }
        else if (this.gridObject.isRowLabelsInline()) {
            this.placeRowGroupLines(ex, formattedGridObject, this.gridObject);
        }
        else {
            this.placeRowGroupLabels(ex, formattedGridObject, this.gridObject);
        }
    }

    /**
     * For tabular labels, computes each group level's distance from the cell area (b true for
     * rows) and places a label for every formatted row or column. array collects the offsets,
     * array4 the first group of each label column, and array2 and array3 the latest background and
     * field label of each label column.
     */
    private long[] computeLabelOffsets(final boolean b, final int n, final FormattedGridObject formattedGridObject, final GridObject gridObject) throws GeneralException {
        final long[] array = new long[n];
        int n2 = 0;
        if (b) {
            n2 = gridObject.getRowLabelColumnCount();
        }
        else {
            n2 = gridObject.getColumnLabelRowCount();
        }
        assert n2 > 0;
        final FormattedGridObjectLabel[] array2 = new FormattedGridObjectLabel[n2];
        final FormattedGridObjectLabel[] array3 = new FormattedGridObjectLabel[n2];
        final int[] array4 = new int[n2];
        for (int i = n - 1; i >= 0; --i) {
            array[i] = 0L;
        }
        for (int j = 0; j < n2; ++j) {
            array3[j] = null;
            array2[j] = null;
            array4[j] = 0;
        }
        // Must run before placing, because the placers read the offsets and first-group indexes it
        // fills.
        this.layoutLabelLevels(b, array4, array);
        final boolean b2 = !b;
        final int e = gridObject.getLabelSpan(b);
        final int e2 = gridObject.getLabelDepth(b2);
        final int n4 = b ? formattedGridObject.getRowCount() : formattedGridObject.getColumnCount();
        for (int k = 0; k < n4; ++k) {
            FormattedGridGroup formattedGridGroup;
            if (b) {
                formattedGridGroup = formattedGridObject.getRow(k);
            }
            else {
                formattedGridGroup = formattedGridObject.getColumn(k);
            }
            assert formattedGridGroup != null;
            final TwipPoint long1 = formattedGridGroup.getPosition();
            final int int1 = formattedGridGroup.getWidth();
            final int do1 = formattedGridGroup.getHeight();
            final GroupPath groupPath = this.getGroupPath(formattedGridGroup);
            final int groupLevel = groupPath.getGroupLevel();
            GridGroup gridGroup = null;
            if (b) {
                gridGroup = gridObject.getRowAt(groupLevel);
            }
            else {
                gridGroup = gridObject.getColumnAt(groupLevel);
            }
            // The group's label-grid coordinate is its index plus the label span for rows or the
            // label depth for columns.
            final int n7 = k + (b ? e : e2);
            // Level 0 of a cross-tab is the grand total and gets one label across the whole label
            // block.
            if (groupLevel == 0 && gridObject instanceof CrossTabObject) {
                this.placeCrossTabLabel(b, n7, e, e2, long1, int1, do1, gridGroup, groupPath, array);
            }
            else {
                this.placeGroupLabels(b, n7, e, e2, long1, int1, do1, array4, array2, array3, gridGroup, groupPath, array);
            }
        }
        return array;
    }

    private int layoutLabelLevels(final boolean b, final int[] array, final long[] array2) {
        final GridObject gridObject = this.getGridObject();
        assert gridObject != null;
        int n3 = 0;
        int eI = 0;
        int n4 = 0;
        int n5 = 0;
        if (b) {
            n3 = gridObject.getRowLabelColumnCount();
            eI = gridObject.getRowLabelIndent();
            n4 = gridObject.getLineWidth(LineInGridType.rowLabelsRightBorder);
            n5 = gridObject.getLineWidth(LineInGridType.rowLabelsVerticalLines);
        }
        else {
            n3 = gridObject.getColumnLabelRowCount();
            eI = gridObject.getColumnLabelIndent();
            n4 = gridObject.getLineWidth(LineInGridType.columnLabelsBottomBorder);
            n5 = gridObject.getLineWidth(LineInGridType.columnLabelsHorizontalLines);
        }
        for (int n7 = n3; n7 > 0; --n7) {
            final int n8 = n7 - 1;
            int n10 = 0;
            int n9 = 0;
            int n11 = 0;
            int n12 = 0;
            if (b) {
                n11 = gridObject.getFirstRowGroupOfLabel(n8);
                n12 = gridObject.getRowGroupCountOfLabel(n8);
            }
            else {
                n11 = gridObject.getFirstColumnGroupOfLabel(n8);
                n12 = gridObject.getColumnGroupCountOfLabel(n8);
            }
            array[n8] = n11;
            for (int i = n11; i < n11 + n12; ++i) {
                GridGroup gridGroup = null;
                if (b) {
                    gridGroup = gridObject.getRowAt(i);
                }
                else {
                    gridGroup = gridObject.getColumnAt(i);
                }
                int n14 = 0;
                if (i == 0 && gridObject instanceof CrossTabObject) {
                    if (b) {
                        if (!gridObject.suppressRowGrandTotals()) {
                            n14 = gridGroup.getTotalLabelSize();
                            ++n9;
                        }
                    }
                    else if (!gridObject.suppressColumnGrandTotals()) {
                        n14 = gridGroup.getTotalLabelSize();
                        ++n9;
                    }
                }
                else if (!gridGroup.getCondition().isLabelSuppressed()) {
                    if (b) {
                        n14 = gridGroup.getTextWidth();
                    }
                    else {
                        n14 = gridGroup.getTextHeight();
                    }
                    ++n9;
                }
                // Each further visible group in the same label column is indented one more step,
                // so its width counts that indent.
                final int n15 = n14 + eI * (n9 - 1);
                if (n9 > 0 && n15 > n10) {
                    n10 = n15;
                }
            }
            n4 += n10;
            int n16 = 0;
            for (int j = n11; j < n12 + n11; ++j) {
                GridGroup gridGroup2 = null;
                if (b) {
                    gridGroup2 = gridObject.getRowAt(j);
                }
                else {
                    gridGroup2 = gridObject.getColumnAt(j);
                }
                if (j == 0 && gridObject instanceof CrossTabObject) {
                    if ((b && !gridObject.suppressRowGrandTotals()) || (!b && !gridObject.suppressColumnGrandTotals())) {
                        ++n16;
                    }
                    // The grand total sits at the label column's far edge with no indent.
                    array2[j] = n4;
                }
                else {
                    if (!gridGroup2.getCondition().isLabelSuppressed()) {
                        ++n16;
                    }
                    if (n16 > 0) {
                        // Deeper visible groups sit one indent closer to the cells; a group before
                        // any visible one is set back one indent.
                        array2[j] = n4 - eI * (n16 - 1);
                    }
                    else {
                        array2[j] = n4 - eI;
                    }
                }
            }
            // A separator line is counted between label columns but not after the outermost one.
            if (n8 != 0) {
                n4 += n5;
            }
        }
        return n4;
    }

    /**
     * Places the cross-tab grand total label: a background label at the outermost offset across
     * the whole label depth (rows) or span (columns), plus the group's title text when it has one.
     * Its width or height comes from getRowLabelOffset or getColumnLabelOffset for label column 0.
     */
    private void placeCrossTabLabel(final boolean b, final int n, final int n2, final int n3, final TwipPoint twipPoint, final int n4, final int n5, final GridGroup gridGroup, final GroupPath groupPath, final long[] array) throws GeneralException {
        final GridObject gridObject = this.getGridObject();
        assert gridObject != null;
        assert gridObject instanceof CrossTabObject;
        final TwipSize zero_SIZE = TwipSize.ZERO_SIZE;
        final FormattedGridObjectLabel label = this.createLabel(this.formattedGridObject, zero_SIZE, groupPath, b);
        final int n7 = 0;
        int startX = 0;
        int startY = 0;
        int endX = 0;
        int endY = 0;
        int n11 = 0;
        int n12 = 0;
        if (b) {
            startX = n;
            startY = 0;
            endX = n;
            endY = ((n3 == 0) ? 0 : (n3 - 1));
            n11 = this.getRowLabelOffset(n7, array);
            n12 = n5;
        }
        else {
            startX = 0;
            startY = n;
            endX = ((n2 == 0) ? 0 : (n2 - 1));
            endY = n;
            n11 = n4;
            n12 = this.getColumnLabelOffset(n7, array);
        }
        label.setStart(startX, startY);
        label.setEnd(endX, endY);
        TwipPoint twipPoint2 = null;
        if (b) {
            twipPoint2 = twipPoint.addXOffset((int)array[n7] * -1);
        }
        else {
            twipPoint2 = twipPoint.addYOffset((int)array[n7] * -1);
        }
        label.setPosition(twipPoint2);
        label.setWidth(n11);
        label.setHeight(n12);
        assert gridGroup.hasTitle(0);
        final TextObject titleText = gridGroup.getTextObject();
        if (titleText != null) {
            final FormattedGridObjectLabel label2 = this.createTextLabel(this.formattedGridObject, titleText, groupPath, b);
            label2.setStart(startX, startY);
            label2.setEnd(endX, endY);
            TwipPoint twipPoint3 = null;
            int h = 0;
            int g = 0;
            if (b) {
                twipPoint3 = twipPoint.addXOffset((int)array[n7] * -1);
                h = gridGroup.getTotalLabelSize();
                g = n5;
            }
            else {
                twipPoint3 = twipPoint.addYOffset((int)array[n7] * -1);
                h = n4;
                g = gridGroup.getTotalLabelSize();
            }
            label2.setPosition(twipPoint3);
            label2.setWidth(h);
            label2.setHeight(g);
        }
    }

    /**
     * Places the tabular labels of one row or column, walking from its group up through its
     * parents. Each level with a label field gets a background label over its label column and a
     * field label from its own index to just before the next deeper label column, positioned by
     * the offsets in array4. Labels left in the same label column by earlier groups are closed
     * just before this one.
     */
    private void placeGroupLabels(final boolean b, final int n, final int n2, final int n3, final TwipPoint twipPoint, final int n4, final int n5, final int[] array, final FormattedGridObjectLabel[] array2, final FormattedGridObjectLabel[] array3, GridGroup gridGroup, GroupPath groupPath, final long[] array4) throws GeneralException {
        assert this.gridObject != null;
        int groupLevel = groupPath.getGroupLevel();
        boolean b2 = false;
        int n6 = -1;
        int n9 = 0;
        int n10 = 0;
        if (b) {
            n9 = this.gridObject.getRowLabelColumnCount();
            n10 = this.gridObject.getRowLabelIndex(groupLevel);
        }
        else {
            n9 = this.gridObject.getColumnLabelRowCount();
            n10 = this.gridObject.getColumnLabelIndex(groupLevel);
        }
        GroupPath parentGroupPath;
        for (; groupPath != null; groupPath = parentGroupPath) {
            // b2 is true when the parent shares a label column with the level below, which already
            // covered it, so no second label is made.
            if (!b2) {
                final FieldObject labelField = gridGroup.getFieldObject();
                if (labelField != null) {
                    final TwipSize zero_SIZE = TwipSize.ZERO_SIZE;
                    final FormattedGridObjectLabel label2 = this.createLabel(this.formattedGridObject, zero_SIZE, groupPath, b);
                    int eo2 = this.gridObject.getLabelLevelOffset();
                    // With cross-tab grand totals shown, level 0 takes a label slot, so one less
                    // is subtracted from the computed index.
                    if (this.gridObject instanceof CrossTabObject && ((b && !this.gridObject.suppressRowGrandTotals()) || (!b && !this.gridObject.suppressColumnGrandTotals()))) {
                        --eo2;
                    }
                    final int n13 = this.computeRowOrColumnIndex(this.gridObject, groupLevel, b) - eo2;
                    int n14 = 0;
                    int n15 = 0;
                    int n16 = 0;
                    int n17 = 0;
                    if (b) {
                        n14 = n;
                        n15 = n;
                        n16 = array[n10];
                        n17 = n13 - 1;
                        // When this level opens its label column, the background label reaches to
                        // just before the child's label column, or to the end of the depth when
                        // there is no child.
                        if (n13 == array[n10]) {
                            if (n6 >= 0) {
                                n17 = array[n6] - 1;
                            }
                            else {
                                n17 = ((n3 == 0) ? 0 : (n3 - 1));
                            }
                        }
                    }
                    else {
                        n14 = array[n10];
                        n15 = n13 - 1;
                        n16 = n;
                        n17 = n;
                        if (n13 == array[n10]) {
                            if (n6 >= 0) {
                                n15 = array[n6] - 1;
                            }
                            else {
                                n15 = ((n2 == 0) ? 0 : (n2 - 1));
                            }
                        }
                    }
                    label2.setStart(n14, n16);
                    label2.setEnd(n15, n17);
                    int h = 0;
                    int g = 0;
                    TwipPoint twipPoint2 = null;
                    if (b) {
                        h = this.getRowLabelOffset(n10, array4);
                        twipPoint2 = twipPoint.addXOffset((int)array4[this.gridObject.getFirstRowGroupOfLabel(n10)] * -1);
                    }
                    else {
                        g = this.getColumnLabelOffset(n10, array4);
                        twipPoint2 = twipPoint.addYOffset((int)array4[this.gridObject.getFirstColumnGroupOfLabel(n10)] * -1);
                    }
                    label2.setPosition(twipPoint2);
                    label2.setWidth(h);
                    label2.setHeight(g);
                    // Closes the previous background label of this label column one position
                    // before this group, except in the last label column.
                    if (n10 + 1 < n9 && array2[n10] != null && array2[n10] != label2) {
                        if (b) {
                            array2[n10].setEndX(n - 1);
                        }
                        else {
                            array2[n10].setEndY(n - 1);
                        }
                    }
                    array2[n10] = label2;
                    final FormattedGridObjectLabel label3 = this.createFieldLabel(this.formattedGridObject, labelField, groupPath, b);
                    int n18 = 0;
                    int n19 = 0;
                    int n20 = 0;
                    int n21 = 0;
                    if (b) {
                        n18 = n;
                        n19 = n;
                        n20 = this.computeRowOrColumnIndex(this.gridObject, groupLevel, b) - eo2;
                        n21 = n3 - 1;
                        if (n6 >= 0) {
                            n21 = array[n6] - 1;
                        }
                        assert n20 >= array[n10];
                        assert n20 <= n21;
                    }
                    else {
                        n18 = this.computeRowOrColumnIndex(this.gridObject, groupLevel, b) - eo2;
                        n19 = n2 - 1;
                        if (n6 >= 0) {
                            n19 = array[n6] - 1;
                        }
                        n20 = n;
                        n21 = n;
                        assert n18 >= array[n10];
                        assert n18 <= n19;
                    }
                    label3.setStart(n18, n20);
                    label3.setEnd(n19, n21);
                    int n22 = 0;
                    int n23 = 0;
                    TwipPoint twipPoint3 = null;
                    if (b) {
                        n22 = gridGroup.getTextWidth();
                        n23 = n5;
                        twipPoint3 = twipPoint.addXOffset((int)array4[groupLevel] * -1);
                    }
                    else {
                        n22 = n4;
                        n23 = gridGroup.getTextHeight();
                        twipPoint3 = twipPoint.addYOffset((int)array4[groupLevel] * -1);
                    }
                    label3.setPosition(twipPoint3);
                    label3.setWidth(n22);
                    label3.setHeight(n23);
                    if (n10 + 1 < n9 && array3[n10] != null && array3[n10] != label3) {
                        if (b) {
                            array3[n10].setEndX(n - 1);
                        }
                        else {
                            array3[n10].setEndY(n - 1);
                        }
                    }
                    array3[n10] = label3;
                }
            }
            // Moving to the parent, the current label column becomes the child column n6.
            parentGroupPath = this.getParentPath(groupPath);
            if (parentGroupPath != null) {
                groupLevel = parentGroupPath.getGroupLevel();
                n6 = n10;
                if (b) {
                    n10 = this.gridObject.getRowLabelIndex(groupLevel);
                    gridGroup = this.gridObject.getRowAt(groupLevel);
                }
                else {
                    n10 = this.gridObject.getColumnLabelIndex(groupLevel);
                    gridGroup = this.gridObject.getColumnAt(groupLevel);
                }
                b2 = this.isSameGroup(groupPath.getGroupLevel(), parentGroupPath.getGroupLevel(), this.gridObject, b);
            }
        }
        // Stretches each open background label to the far edge of this row or column, so it covers
        // every group placed so far.
        for (int j = 0; j < n9; ++j) {
            if (array2[j] != null) {
                if (b) {
                    array2[j].setBottomEdge(twipPoint.y + n5);
                }
                else {
                    array2[j].setRightEdge(twipPoint.x + n4);
                }
            }
        }
    }

    /**
     * Null at level 0, which ends the upward walks in the label placers.
     */
    private final GroupPath getParentPath(final GroupPath groupPath) {
        if (groupPath.getGroupLevel() > 0) {
            return groupPath.getParentGroupPath();
        }
        return null;
    }

    /**
     * Two levels share a label when they map to the same label index.
     */
    protected boolean isSameGroup(final int n, final int n2, final GridObject gridObject, final boolean b) {
        if (b) {
            return gridObject.getRowLabelIndex(n) == gridObject.getRowLabelIndex(n2);
        }
        return gridObject.getColumnLabelIndex(n) == gridObject.getColumnLabelIndex(n2);
    }

    /**
     * Width of label column n: the offset of its first group minus the offset of the next label
     * column's first group and one separator line; for the last label column the column labels'
     * left border width is subtracted instead. Example with the offsets above: 1430 - (820 + 10) =
     * 600.
     */
    private int getRowLabelOffset(final int n, final long[] array) {
        final int b = this.gridObject.getFirstRowGroupOfLabel(n);
        assert b < array.length;
        final long n2 = array[b];
        long n3 = this.gridObject.getLineWidth(LineInGridType.columnLabelsLeftBorder);
        if (n < this.gridObject.getRowLabelColumnCount() - 1) {
            final int b2 = this.gridObject.getFirstRowGroupOfLabel(n + 1);
            assert b2 < array.length;
            n3 = array[b2] + this.gridObject.getLineWidth(LineInGridType.rowLabelsVerticalLines);
        }
        return (int)(n2 - n3);
    }

    /**
     * Height of column label row n, worked out like getRowLabelOffset from the top border and
     * horizontal separator lines.
     */
    private int getColumnLabelOffset(final int n, final long[] array) {
        final int o = this.gridObject.getFirstColumnGroupOfLabel(n);
        assert o < array.length;
        final long n2 = array[o];
        long n3 = this.gridObject.getLineWidth(LineInGridType.rowLabelsTopBorder);
        if (n < this.gridObject.getColumnLabelRowCount() - 1) {
            final int o2 = this.gridObject.getFirstColumnGroupOfLabel(n + 1);
            assert o2 < array.length;
            n3 = array[o2] + this.gridObject.getLineWidth(LineInGridType.columnLabelsHorizontalLines);
        }
        return (int)(n2 - n3);
    }

    /**
     * Adds an empty label of the given size with the group's background colour; formatLabelValue
     * may fill it later.
     */
    private FormattedGridObjectLabel createLabel(final FormattedGridObject formattedGridObject, final TwipSize twipSize, final GroupPath groupPath, final boolean b) {
        final FormattedGridObjectLabel formattedGridObjectLabel = new FormattedGridObjectLabel(formattedGridObject, twipSize, groupPath, b, false);
        formattedGridObjectLabel.setBackground(this.getGridGroup(this.gridObject, groupPath, b).getColor());
        formattedGridObject.addLabel(formattedGridObjectLabel);
        return formattedGridObjectLabel;
    }

    /**
     * Formats the group's label field with the data request of that row or column group and wraps
     * it in a label; when the field is hidden or formats to null, an empty label of the field's
     * size stands in. The label takes the group's colour and is added to the grid.
     */
    private FormattedGridObjectLabel createFieldLabel(final FormattedGridObject formattedGridObject, final FieldObject fieldObject, final GroupPath groupPath, final boolean b) throws GeneralException {
        assert !fieldObject.getObjectProperties().isSuppressed();
        final IHandleDataRequest request = this.getRequest(groupPath, b);
        assert request != null;
        IFormattedObject formatted = null;
        if (request != null && !isHidden(fieldObject, request, this.options.ignoreSuppression, this.objectFormatter)) {
            final ObjectFormattingResults objectFormattingResults = new ObjectFormattingResults();
            final ObjectFormattingOptions formattingOptions = this.getFormattingOptions();
            formatted = this.objectFormatter.formatWithRequestHandler(fieldObject, request, formattingOptions, objectFormattingResults);
        }
        final FormattedObject formattedObject = (FormattedObject)formatted;
        FormattedGridObjectLabel formattedGridObjectLabel = null;
        if (formattedObject != null) {
            formattedGridObjectLabel = new FormattedGridObjectLabel(formattedGridObject, formattedObject, groupPath, b);
        }
        else {
            formattedGridObjectLabel = new FormattedGridObjectLabel(formattedGridObject, fieldObject.getSize(), groupPath, b, false);
        }
        formattedGridObject.addLabel(formattedGridObjectLabel);
        formattedGridObjectLabel.setBackground(this.getGridGroup(this.gridObject, groupPath, b).getColor());
        return formattedGridObjectLabel;
    }

    /**
     * Text titles are formatted only when the formatted object shows its labels. Otherwise an
     * empty label of the text object's size stands in.
     */
    private FormattedGridObjectLabel createTextLabel(final FormattedGridObject formattedGridObject, final TextObject textObject, final GroupPath groupPath, final boolean b) throws GeneralException {
        final IHandleDataRequest request = this.getRequest(groupPath, b);
        FormattedTextObject formattedTextObject = null;
        if (formattedGridObject.isShowLabels() && !isHidden(textObject, request, this.options.ignoreSuppression, this.objectFormatter)) {
            assert !textObject.getObjectProperties().isSuppressed();
            final ObjectFormattingOptions formattingOptions = this.getFormattingOptions();
            final ObjectFormattingResults objectFormattingResults = new ObjectFormattingResults();
            formattedTextObject = (FormattedTextObject)this.objectFormatter.formatWithRequestHandler(textObject, request, formattingOptions, objectFormattingResults);
        }
        FormattedGridObjectLabel formattedGridObjectLabel = null;
        if (formattedTextObject == null) {
            formattedGridObjectLabel = new FormattedGridObjectLabel(formattedGridObject, textObject.getSize(), groupPath, b, false);
        }
        else {
            formattedGridObjectLabel = new FormattedGridObjectLabel(formattedGridObject, formattedTextObject, groupPath, b);
        }
        formattedGridObjectLabel.setBackground(this.getGridGroup(this.gridObject, groupPath, b).getColor());
        formattedGridObject.addLabel(formattedGridObjectLabel);
        return formattedGridObjectLabel;
    }

    /**
     * Places inline row labels, visiting rows top to bottom. Each row gets a field label per level
     * on its own row, and titles to the left of them; labels of groups that span several rows are
     * extended one row at a time as their rows follow. array3 and array4 hold the open field and
     * title labels per level.
     */
    private void placeRowGroupLines(final int n, final FormattedGridObject formattedGridObject, final GridObject gridObject) throws GeneralException {
        final boolean b = false;
        final int b2 = gridObject.getRowLabelStart();
        final int u = gridObject.getLabelDepth(b);
        final int[] array = new int[n];
        final int[] array2 = new int[n];
        final FormattedGridObjectLabel[] array3 = new FormattedGridObjectLabel[n];
        final FormattedGridObjectLabel[] array4 = new FormattedGridObjectLabel[n];
        for (int i = n - 1; i >= 0; --i) {
            array3[i] = null;
            array4[i] = null;
        }
        // array gets each level's distance from the cells, array2 the width of each level's title.
        this.computeLabelPositions(array, array2, gridObject, n);
        for (int rowCount = formattedGridObject.getRowCount(), j = 0; j < rowCount; ++j) {
            final FormattedGridRow r = formattedGridObject.getRow(j);
            assert r != null;
            final TwipPoint twipPoint = r.getPosition();
            final int do1 = r.getHeight();
            GroupPath groupPath = this.getGroupPath((FormattedGridGroup)r);
            GroupPath groupPath2 = null;
            final int groupLevel = groupPath.getGroupLevel();
            boolean b3 = true;
            // Walks from the row's own level up; it stops as soon as a level already has a label
            // for the same group path, because a row above labelled it and its ancestors.
            while (groupPath != null) {
                final int groupLevel2 = groupPath.getGroupLevel();
                final int computeRowOrColumnIndex = this.computeRowOrColumnIndex(gridObject, groupLevel2, true);
                final GridGroup f = gridObject.getRowAt(groupLevel2);
                FieldObject fieldObject = null;
                // The deepest level keeps its field even when its label is suppressed.
                if (!f.getCondition().isLabelSuppressed() || groupLevel2 == n - 1) {
                    fieldObject = f.getFieldObject();
                }
                // Titles are made only for the first level walked or one reached across a skipped
                // level; otherwise this level's tracked title is dropped.
                if (!b3) {
                    array4[groupLevel2] = null;
                }
                if (fieldObject != null) {
                    if (array3[groupLevel2] != null && groupPath.equals(array3[groupLevel2].getGroupPath())) {
                        break;
                    }
                    final FormattedGridObjectLabel createFieldLabel = this.createFieldLabel(formattedGridObject, fieldObject, groupPath, true);
                    final int eo = gridObject.getLabelLevelOffset();
                    // The label's coordinate is its visible-level index less the label level
                    // offset, never below 0.
                    final int n2 = (computeRowOrColumnIndex < eo) ? 0 : (computeRowOrColumnIndex - eo);
                    createFieldLabel.setStart(j + b2, n2);
                    createFieldLabel.setEnd(j + b2, n2);
                    createFieldLabel.setPosition(twipPoint.addXOffset(array[groupLevel2] * -1));
                    createFieldLabel.setWidth(f.getTextWidth());
                    createFieldLabel.setHeight(do1);
                    array3[groupLevel2] = createFieldLabel;
                }
                TextObject titleText = null;
                if (!f.getCondition().isLabelSuppressed() && f.hasTitle(groupLevel2) && b3) {
                    titleText = f.getTextObject();
                }
                if (titleText != null) {
                    final FormattedGridObjectLabel createTextLabel = this.createTextLabel(formattedGridObject, titleText, groupPath, true);
                    // A title runs from its level's index to just before the field label of the
                    // level walked before it, or to the last label position.
                    createTextLabel.setStart(j + b2, computeRowOrColumnIndex);
                    int n3 = u - 1;
                    if (groupPath2 != null) {
                        n3 = array3[groupPath2.getGroupLevel()].getStartY() - 1;
                    }
                    createTextLabel.setEnd(j + b2, (u == 0) ? 0 : n3);
                    // It sits at the offset of the next deeper level, or at the outer offset for a
                    // single-level cross-tab.
                    int n4 = groupLevel2 + 1;
                    if (gridObject instanceof CrossTabObject && n == 1) {
                        n4 = 0;
                    }
                    createTextLabel.setPosition(twipPoint.addXOffset(array[n4] * -1));
                    createTextLabel.setWidth(array2[groupLevel2]);
                    createTextLabel.setHeight(do1);
                    array4[groupLevel2] = createTextLabel;
                }
                groupPath2 = groupPath;
                groupPath = this.getParentPath(groupPath);
                // Levels jumped over between this group and its parent lose their tracked field
                // labels.
                if (groupPath != null && groupPath.getGroupLevel() != groupLevel2 - 1) {
                    for (int k = groupPath.getGroupLevel() + 1; k < groupLevel2; ++k) {
                        array3[k] = null;
                    }
                }
                b3 = (groupPath != null && groupLevel2 - groupPath.getGroupLevel() > 1);
            }
            // Extends each shallower field label that ends before this row's label down over this
            // row, and with spanning each title over the next row when that row is in the same
            // group at that level.
            for (int l = 0; l < groupLevel; ++l) {
                if (array3[l] != null && array3[l].getEndX() < array3[groupLevel].getEndX()) {
                    array3[l].setBottomEdge(twipPoint.y + do1);
                    array3[l].setEndX(array3[l].getEndX() + 1);
                }
                if (formattedGridObject.isLabelSpanningEnabled() && array4[l] != null) {
                    final int n5 = j + 1;
                    if (n5 < formattedGridObject.getRowCount() && sameGroupAtLevel(formattedGridObject.getRow(j), formattedGridObject.getRow(n5), l, this.valueGrid)) {
                        array4[l].setBottomEdge(twipPoint.y + do1 + formattedGridObject.getRow(n5).getHeight());
                        array4[l].setEndX(array4[l].getEndX() + 1);
                    }
                }
            }
        }
    }

    /**
     * True when the second group reaches level n and both paths have the same group index at level
     * n; the first path's level is not checked.
     */
    private static boolean sameGroupAtLevel(final FormattedGridGroup formattedGridGroup, final FormattedGridGroup formattedGridGroup2, final int n, final IValueGrid valueGrid) {
        final GroupPath groupPathFromGrid = getGroupPathFromGrid(valueGrid, formattedGridGroup);
        final GroupPath groupPathFromGrid2 = getGroupPathFromGrid(valueGrid, formattedGridGroup2);
        if (groupPathFromGrid2.getGroupLevel() < n) {
            return false;
        }
        return groupPathFromGrid.getGroupIndex(n) == groupPathFromGrid2.getGroupIndex(n);
    }

    private void computeLabelPositions(final int[] array, final int[] array2, final GridObject gridObject, final int n) {
        final int if__20 = gridObject.getLineWidth(LineInGridType.rowLabelsRightBorder);
        final int if__21 = gridObject.getLineWidth(LineInGridType.rowLabelsVerticalLines);
        for (int i = n; i > 0; --i) {
            final GridRow f = gridObject.getRowAt(i - 1);
            assert f != null;
            if (n == 1 && gridObject instanceof CrossTabObject && f.hasTitle(i - 1)) {
                array[i - 1] = f.getTotalLabelSize() + if__20;
            }
            else if (i == n) {
                array[i - 1] = f.getTextWidth() + if__20;
            }
            else if (!f.getCondition().isLabelSuppressed() && f.getTextObject() != null) {
                if (f.getTextObject() != null) {
                    array[i - 1] = array[i] + f.getTextWidth() + if__21;
                }
            }
            else {
                array[i - 1] = array[i];
            }
        }
        // With one level the title width is the offset less the border.
        if (n < 2) {
            array2[0] = array[0] - if__20;
            return;
        }
        // A titled level's title spans from the next deeper level's offset back to just past the
        // last untitled level. Example with the offsets above, level 1 untitled and level 0
        // titled: 520 + 10 = 530, so level 0's title is 930 - 530 = 400 wide.
        array2[n - 1] = 0;
        int n4 = if__20;
        for (int j = n - 1; j > 0; --j) {
            final int n5 = j - 1;
            final GridRow f2 = gridObject.getRowAt(n5);
            assert f2 != null;
            if (!f2.hasTitle(n5)) {
                n4 = array[n5 + 1] + if__21;
            }
            else {
                array2[n5] = array[n5 + 1] - n4;
            }
        }
    }

    /**
     * Places the remaining row label style, visiting rows from the last upward. array3 and array4
     * track per level the open field and title labels. Each row labels its levels until it reaches
     * a parent already labelled by a row below; then every open label of this row's levels moves
     * up to this row, so each group's label ends at its group's first row.
     */
    private void placeRowGroupLabels(final int n, final FormattedGridObject formattedGridObject, final GridObject gridObject) throws GeneralException {
        final int eC = formattedGridObject.getLabelCount();
        final int[] array = new int[n];
        final int[] array2 = new int[n];
        final FormattedGridObjectLabel[] array3 = new FormattedGridObjectLabel[n];
        final FormattedGridObjectLabel[] array4 = new FormattedGridObjectLabel[n];
        for (int i = 0; i < n; ++i) {
            array3[i] = null;
            array4[i] = null;
        }
        this.computeLabelPositions(array, array2, gridObject, n);
        final boolean b = false;
        final int b2 = gridObject.getRowLabelStart();
        final int u = gridObject.getLabelDepth(b);
        for (int j = formattedGridObject.getRowCount() - 1; j >= 0; --j) {
            final FormattedGridRow r = formattedGridObject.getRow(j);
            assert r != null;
            // Levels at or below this row's level belong to groups that ended below it, so their
            // tracked labels are dropped.
            for (int k = this.getRowGroupLevel(r); k < n; ++k) {
                array3[k] = null;
                array4[k] = null;
            }
            GroupPath groupPath = this.getGroupPath((FormattedGridGroup)r);
            final TwipPoint long1 = r.getPosition();
            final int do1 = r.getHeight();
            boolean b3 = true;
            while (groupPath != null) {
                final GridGroup gridGroup = this.getGridGroup(this.gridObject, groupPath, true);
                assert gridGroup != null;
                final int groupLevel = groupPath.getGroupLevel();
                FieldObject fieldObject = null;
                if (!gridGroup.getCondition().isLabelSuppressed() || groupLevel == n - 1) {
                    fieldObject = gridGroup.getFieldObject();
                }
                TextObject titleText = null;
                if (b3 && gridGroup.hasTitle(groupLevel)) {
                    titleText = gridGroup.getTextObject();
                }
                FormattedGridObjectLabel formattedGridObjectLabel = null;
                if (titleText != null) {
                    formattedGridObjectLabel = this.createTextLabel(formattedGridObject, titleText, groupPath, true);
                    formattedGridObjectLabel.setStart(j + b2, this.computeRowOrColumnIndex(gridObject, groupLevel, true));
                    formattedGridObjectLabel.setEnd(j + b2, (u == 0) ? 0 : (u - 1));
                    int n2 = groupLevel + 1;
                    if (gridObject instanceof CrossTabObject && n == 1) {
                        n2 = 0;
                    }
                    formattedGridObjectLabel.setPosition(long1.addXOffset(array[n2] * -1));
                    formattedGridObjectLabel.setWidth(array2[groupLevel]);
                    formattedGridObjectLabel.setHeight(do1);
                }
                if (fieldObject != null) {
                    final FormattedGridObjectLabel formattedGridObjectLabel2 = this.createFieldLabel(formattedGridObject, fieldObject, groupPath, true);
                    final int computeRowOrColumnIndex = this.computeRowOrColumnIndex(gridObject, groupLevel, true);
                    final int eo = gridObject.getLabelLevelOffset();
                    formattedGridObjectLabel2.setStart(j + b2, (computeRowOrColumnIndex < eo) ? 0 : (computeRowOrColumnIndex - eo));
                    // When not at the last label position the start moves one row further; the
                    // pass below undoes this on this row and steps it back once for each further
                    // row of the group.
                    if (computeRowOrColumnIndex + 1 - eo < gridObject.getLabelDepth(false)) {
                        formattedGridObjectLabel2.setStartX(formattedGridObjectLabel2.getStartX() + 1);
                    }
                    formattedGridObjectLabel2.setEnd(j + b2, (computeRowOrColumnIndex < eo) ? 0 : (computeRowOrColumnIndex - eo));
                    formattedGridObjectLabel2.setPosition(long1.addXOffset(array[groupLevel] * -1));
                    formattedGridObjectLabel2.setHeight(do1);
                    formattedGridObjectLabel2.setWidth(formattedGridObjectLabel2.getContentWidth());
                    // Only levels other than the deepest are tracked, since a deepest-level label
                    // covers one row.
                    if (groupLevel != n - 1) {
                        assert groupLevel < n;
                        array3[groupLevel] = formattedGridObjectLabel2;
                        array4[groupLevel] = formattedGridObjectLabel;
                    }
                }
                final GroupPath parentPath = this.getParentPath(groupPath);
                if (parentPath != null) {
                    final int groupLevel2 = parentPath.getGroupLevel();
                    final FormattedGridObjectLabel formattedGridObjectLabel3 = array3[groupLevel2];
                    // A parent labelled for this path came from a row below; the walk stops and
                    // the pass below moves that label up.
                    if (formattedGridObjectLabel3 != null && formattedGridObjectLabel3.getGroupPath().equals(parentPath)) {
                        break;
                    }
                    // A title is made for the parent only when levels were skipped between them.
                    b3 = (groupLevel - groupLevel2 > 1);
                    for (int l = groupLevel2 + 1; l < groupLevel; ++l) {
                        array3[l] = null;
                        array4[l] = null;
                    }
                }
                groupPath = parentPath;
            }
            final int groupLevel3 = this.getRowGroupLevel(r);
            // Moves every open label at this row's level or shallower to this row's top, and with
            // spanning its title when isSameGroup matches the title's path.
            for (int n3 = 0; n3 <= groupLevel3; ++n3) {
                assert n3 < n;
                final FormattedGridObjectLabel formattedGridObjectLabel4 = array3[n3];
                if (formattedGridObjectLabel4 != null) {
                    final FormattedGridObjectLabel formattedGridObjectLabel5 = array4[n3];
                    if (formattedGridObjectLabel5 != null && formattedGridObject.isLabelSpanningEnabled()) {
                        GroupPath nextLabelPath = findNextLabelPath(array3, groupLevel3, n3);
                        if (nextLabelPath == null) {
                            nextLabelPath = this.getGroupPath((FormattedGridGroup)r);
                        }
                        if (nextLabelPath != null && formattedGridObject.isSameGroup(groupPath, formattedGridObjectLabel5.getGroupPath())) {
                            formattedGridObjectLabel5.setY(long1.y);
                        }
                    }
                    formattedGridObjectLabel4.setY(long1.y);
                    formattedGridObjectLabel4.setStartX((formattedGridObjectLabel4.getStartX() == 0) ? 0 : (formattedGridObjectLabel4.getStartX() - 1));
                }
            }
        }
        // For non-cross-tab grids, tidies the labels this call added: an empty label with the same
        // row span and start position as the next label moves its start one position on; otherwise
        // a next label ending on the same row, above row 0, ends one row earlier.
        if (!(formattedGridObject instanceof FormattedCrossTabObject)) {
            for (int n5 = eC; formattedGridObject.getLabelCount() > 0 && n5 < formattedGridObject.getLabelCount() - 1; ++n5) {
                final FormattedGridObjectLabel q = formattedGridObject.getLabel(n5);
                if (q.getObject() == null) {
                    final FormattedGridObjectLabel q2 = formattedGridObject.getLabel(n5 + 1);
                    if (q.getStartX() == q2.getStartX() && q.getEndX() == q2.getEndX() && q.getStartY() == q2.getStartY()) {
                        q.setStartY(q.getStartY() + 1);
                    }
                    else if (q2.getEndX() == q.getEndX() && q2.getEndX() > 0) {
                        q2.setEndX(q2.getEndX() - 1);
                    }
                }
            }
        }
    }

    /**
     * Path of the first open label deeper than level n2, up to level n; null when there is none.
     */
    private static GroupPath findNextLabelPath(final FormattedGridObjectLabel[] array, final int n, final int n2) {
        GroupPath cd = null;
        for (int i = n2 + 1; i <= n; ++i) {
            if (array[i] != null) {
                cd = array[i].getGroupPath();
                break;
            }
        }
        return cd;
    }

    /**
     * Column counterpart of formatRowLabels, with the inline style handled by
     * placeColumnLabelsOnRows.
     */
    protected void formatColumnLabels(final FormattedGridObject formattedGridObject) throws GeneralException {
        final int ex = this.gridObject.getColumnCount();
        final boolean b = false;
        if (this.gridObject.isColumnLabelsTabular()) {
            formattedGridObject.setColumnOffsets(this.computeLabelOffsets(b, ex, formattedGridObject, this.gridObject));
        }
        else if (this.gridObject.isColumnLabelsInline()) {
            this.placeColumnLabelsOnRows(ex, formattedGridObject, this.gridObject);
        }
        else {
            this.placeColumnGroupLabels(ex, formattedGridObject, this.gridObject);
        }
    }

    /**
     * Formats a column label's deferred value to fit the label's inner size; callers run it once
     * the label's extent is final. The request is the column group's; a hidden field or a null
     * result leaves the label empty.
     */
    private void formatLabelValue(final FormattedGridObjectLabel formattedGridObjectLabel) throws GeneralException {
        if (formattedGridObjectLabel == null) {
            return;
        }
        final FieldObject f = formattedGridObjectLabel.getGridGroup(this.gridObject).getFieldObject();
        assert f != null;
        assert !f.getObjectProperties().isSuppressed();
        assert formattedGridObjectLabel.hasDeferredValue();
        final IHandleDataRequest request = this.getRequest(formattedGridObjectLabel.getGroupPath(), false);
        assert request != null;
        IFormattedObject formattedObject = null;
        if (request != null && !isHidden(f, request, this.options.ignoreSuppression, this.objectFormatter)) {
            final ObjectFormattingResults objectFormattingResults = new ObjectFormattingResults();
            final ObjectFormattingOptions formattingOptions = this.getFormattingOptions();
            formattingOptions.setOverrideSize(formattedGridObjectLabel.getInnerSize());
            formattedObject = this.objectFormatter.formatWithRequestHandler(f, request, formattingOptions, objectFormattingResults);
            // The options object is shared by every later format call of this formatter, so the
            // override must be cleared again.
            formattingOptions.setOverrideSize((TwipSize)null);
        }
        if (formattedObject != null) {
            formattedGridObjectLabel.setObject(formattedObject);
        }
    }

    /**
     * Places the remaining column label style, visiting columns from the last leftward as
     * placeRowGroupLabels does for rows. Deepest-level labels are formatted at once; shallower
     * ones start empty and get their value through formatLabelValue only when they leave array3,
     * by being replaced, dropped or reached by the final loop, after their extent stopped growing.
     */
    private void placeColumnGroupLabels(final int n, final FormattedGridObject formattedGridObject, final GridObject gridObject) throws GeneralException {
        final int eC = formattedGridObject.getLabelCount();
        final int[] array = new int[n];
        final int[] array2 = new int[n];
        final FormattedGridObjectLabel[] array3 = new FormattedGridObjectLabel[n];
        final FormattedGridObjectLabel[] array4 = new FormattedGridObjectLabel[n];
        for (int i = 0; i < n; ++i) {
            array3[i] = null;
            array4[i] = null;
        }
        final int e = gridObject.getLabelSpan(false);
        final int el = gridObject.getColumnLabelStart();
        this.computeColumnPositions(array, array2, gridObject, n);
        for (int j = formattedGridObject.getColumnCount() - 1; j >= 0; --j) {
            final FormattedGridColumn t = formattedGridObject.getColumn(j);
            assert t != null;
            for (int k = this.getColumnGroupLevel(t); k < n; ++k) {
                this.formatLabelValue(array3[k]);
                array3[k] = null;
                array4[k] = null;
            }
            GroupPath groupPath = this.getGroupPath((FormattedGridGroup)t);
            final TwipPoint long1 = t.getPosition();
            final int int1 = t.getWidth();
            boolean b = true;
            while (groupPath != null) {
                final GridGroup gridGroup = this.getGridGroup(this.gridObject, groupPath, false);
                assert gridGroup != null;
                final int groupLevel = groupPath.getGroupLevel();
                final boolean b2 = groupLevel == n - 1;
                FieldObject fieldObject = null;
                if (!gridGroup.getCondition().isLabelSuppressed() || b2) {
                    fieldObject = gridGroup.getFieldObject();
                }
                TextObject titleText = null;
                if (b && gridGroup.hasTitle(groupLevel)) {
                    titleText = gridGroup.getTextObject();
                }
                FormattedGridObjectLabel formattedGridObjectLabel = null;
                if (titleText != null) {
                    formattedGridObjectLabel = this.createTextLabel(formattedGridObject, titleText, groupPath, false);
                    formattedGridObjectLabel.setStart(this.computeRowOrColumnIndex(gridObject, groupLevel, false), j + el);
                    formattedGridObjectLabel.setEnd((e == 0) ? 0 : (e - 1), j + el);
                    int n2 = groupLevel + 1;
                    if (gridObject instanceof CrossTabObject && n == 1) {
                        n2 = 0;
                    }
                    formattedGridObjectLabel.setPosition(long1.addYOffset(-1 * array[n2]));
                    formattedGridObjectLabel.setWidth(int1);
                    formattedGridObjectLabel.setHeight(array2[groupLevel]);
                }
                if (fieldObject != null) {
                    FormattedGridObjectLabel formattedGridObjectLabel2 = null;
                    // The deepest level is formatted now because its label covers one column only.
                    if (b2) {
                        formattedGridObjectLabel2 = this.createFieldLabel(formattedGridObject, fieldObject, groupPath, false);
                    }
                    else {
                        formattedGridObjectLabel2 = this.createLabel(formattedGridObject, fieldObject.getSize(), groupPath, false);
                    }
                    final int computeRowOrColumnIndex = this.computeRowOrColumnIndex(gridObject, groupLevel, false);
                    final int eo = gridObject.getLabelLevelOffset();
                    formattedGridObjectLabel2.setStart((computeRowOrColumnIndex < eo) ? 0 : (computeRowOrColumnIndex - eo), j + el);
                    // Off the last label position the start moves one row further; the
                    // column-moving pass below takes it back.
                    if (computeRowOrColumnIndex + 1 - eo < gridObject.getLabelSpan(false)) {
                        formattedGridObjectLabel2.setStartY(formattedGridObjectLabel2.getStartY() + 1);
                    }
                    formattedGridObjectLabel2.setEnd((computeRowOrColumnIndex < eo) ? 0 : (computeRowOrColumnIndex - eo), j + el);
                    final TwipSize preferredSize = formattedGridObjectLabel2.getPreferredSize();
                    final TwipPoint addYOffset = long1.addYOffset(-1 * array[groupLevel]);
                    formattedGridObjectLabel2.setWidth(int1);
                    // The height follows the label's preferred height and the width the column's.
                    formattedGridObjectLabel2.setHeight(preferredSize.cy);
                    formattedGridObjectLabel2.setPosition(addYOffset);
                    if (!b2) {
                        assert groupLevel < n;
                        this.formatLabelValue(array3[groupLevel]);
                        array3[groupLevel] = formattedGridObjectLabel2;
                        array4[groupLevel] = formattedGridObjectLabel;
                    }
                }
                final GroupPath parentPath = this.getParentPath(groupPath);
                if (parentPath != null) {
                    final int groupLevel2 = parentPath.getGroupLevel();
                    final FormattedGridObjectLabel formattedGridObjectLabel3 = array3[groupLevel2];
                    if (formattedGridObjectLabel3 != null && formattedGridObjectLabel3.getGroupPath().equals(parentPath)) {
                        break;
                    }
                    b = (groupLevel - groupLevel2 > 1);
                    for (int l = groupLevel2 + 1; l < groupLevel; ++l) {
                        this.formatLabelValue(array3[l]);
                        array3[l] = null;
                        array4[l] = null;
                    }
                }
                groupPath = parentPath;
            }
            final int groupLevel3 = this.getColumnGroupLevel(t);
            for (int n3 = 0; n3 <= groupLevel3; ++n3) {
                assert n3 < n;
                final FormattedGridObjectLabel formattedGridObjectLabel4 = array3[n3];
                if (formattedGridObjectLabel4 != null) {
                    final FormattedGridObjectLabel formattedGridObjectLabel5 = array4[n3];
                    if (formattedGridObjectLabel5 != null && formattedGridObject.isLabelSpanningEnabled()) {
                        GroupPath nextLabelPath = findNextLabelPath(array3, groupLevel3, n3);
                        if (nextLabelPath == null) {
                            nextLabelPath = this.getGroupPath((FormattedGridGroup)t);
                        }
                        if (nextLabelPath != null && formattedGridObject.isSameGroup(groupPath, formattedGridObjectLabel5.getGroupPath())) {
                            formattedGridObjectLabel5.setX(long1.x);
                        }
                    }
                    formattedGridObjectLabel4.setX(long1.x);
                    formattedGridObjectLabel4.setStartY((formattedGridObjectLabel4.getStartY() == 0) ? 0 : (formattedGridObjectLabel4.getStartY() - 1));
                }
            }
            // The edge handlers act only at the first and last formatted column, on the labels
            // open at that point.
            this.shiftFirstColumnLabels(j == 0, formattedGridObject, n, array3);
            this.shiftLastColumnLabels(j == formattedGridObject.getColumnCount() - 1, formattedGridObject, n, array3);
        }
        // Formats every label still open after the leftmost column.
        for (int n4 = 0; n4 < n; ++n4) {
            this.formatLabelValue(array3[n4]);
        }
        if (!(formattedGridObject instanceof FormattedCrossTabObject)) {
            for (int n5 = eC; formattedGridObject.getLabelCount() > 0 && n5 < formattedGridObject.getLabelCount() - 1; ++n5) {
                final FormattedGridObjectLabel q = formattedGridObject.getLabel(n5);
                if (q.getObject() == null) {
                    final FormattedGridObjectLabel q2 = formattedGridObject.getLabel(n5 + 1);
                    if (q.getStartY() == q2.getStartY() && q.getEndY() == q2.getEndY() && q.getStartX() == q2.getStartX()) {
                        q.setStartX(q.getStartX() + 1);
                    }
                    else if (q2.getEndY() == q.getEndY() && q2.getEndY() > 0) {
                        q2.setEndY(q2.getEndY() - 1);
                    }
                }
            }
        }
    }

    /**
     * When the piece's last column was cut, widens its open parent labels by the width of the
     * following columns that share the same group at each level, so labels of groups that continue
     * past the cut reach across them. Only grids with more than two levels and a last column below
     * level 0 are changed; a negative overflowWidth changes nothing.
     */
    private void shiftLastColumnLabels(final boolean b, final FormattedGridObject formattedGridObject, final int n, final FormattedGridObjectLabel[] array) {
        if (b && this.columnsOverflow) {
            if (this.overflowWidth < 0) {
                return;
            }
            final FormattedGridColumn t = formattedGridObject.getColumn(formattedGridObject.getColumnCount() - 1);
            int n2 = this.getColumnGroupLevel(t);
            if (n2 != 0 && n > 2) {
                final int[] array2 = new int[n2 + 1];
                final GroupPath columnGroupPath = this.valueGrid.getColumnGroupPath(t.getIndex());
                // Deepest-level labels are not tracked, so widening starts one level up.
                if (n2 == n - 1) {
                    --n2;
                }
                // i starts at usedWidth, which already includes the cut column; with
                // keepColsTogether no following column past widthLimit is counted.
                int i = this.usedWidth;
                final int n3 = Math.max(this.cellVerticalLineWidth, this.rightBorderWidth);
                // widen parent labels over the following columns of the same group
                for (int j = t.getIndex() + 1; j < this.valueGrid.getNColumns(); ++j) {
                    final GroupPath columnGroupPath2 = this.valueGrid.getColumnGroupPath(j);
                    if (!this.isColumnSkipped(j)) {
                        final int n4 = this.getGridGroup(this.gridObject, columnGroupPath2, false).getSize().getWidth() + this.cellVerticalLineWidth;
                        if (this.keepColsTogether) {
                            if (i + n4 - this.cellVerticalLineWidth + n3 > this.widthLimit) {
                                break;
                            }
                            i += n4;
                        }
                        // A level whose group differs here lowers the highest level still growing;
                        // when none is left the scan stops.
                        for (int n5 = n2; n5 > 0; --n5) {
                            if (columnGroupPath2.getGroupLevel() >= n5 && columnGroupPath2.getLevelGroupPath(n5).equals(columnGroupPath.getLevelGroupPath(n5))) {
                                array2[n5] += n4;
                            }
                            else {
                                n2 = n5 - 1;
                            }
                        }
                        if (n2 == 0) {
                            break;
                        }
                    }
                }
                for (int k = this.getColumnGroupLevel(t); k > 0; --k) {
                    assert k < n;
                    final FormattedGridObjectLabel formattedGridObjectLabel = array[k];
                    if (formattedGridObjectLabel != null && array2[k] > 0) {
                        // Example: two following columns of 1000 with lines of 20 in the same
                        // level-1 group add 2040 to that label's right edge beyond its preferred
                        // width.
                        formattedGridObjectLabel.setRightEdge(formattedGridObjectLabel.getPosition().x + formattedGridObjectLabel.getPreferredSize().getWidth() + array2[k]);
                    }
                }
                return;
            }
        }
    }

    /**
     * On a horizontal continuation with a positive total cut, moves the open parent labels of the
     * first column left by the widths of earlier columns of the same group back to
     * pageStartColumn, so those labels start before the piece's left edge. Grids with two or fewer
     * levels, or a first column at level 0, are left alone.
     */
    private void shiftFirstColumnLabels(final boolean b, final FormattedGridObject formattedGridObject, final int n, final FormattedGridObjectLabel[] array) {
        if (b && this.hasFormattedState() && this.options.keepState.getTotalCutPosition() > 0) {
            if (!((FormattedGridObjectState)this.options.keepState).isHorizontalContinuation()) {
                return;
            }
            final FormattedGridColumn t = formattedGridObject.getColumn(0);
            int n2 = this.getColumnGroupLevel(t);
            if (n2 != 0 && n > 2) {
                final int[] array2 = new int[n2 + 1];
                final GroupPath groupPath = this.getGroupPath((FormattedGridGroup)t);
                if (n2 == n - 1) {
                    --n2;
                }
                int pageStartColumn = 0;
                final FormattedGridObjectState formattedGridObjectState = this.getFormattedGridObjectState();
                if (formattedGridObjectState != null) {
                    pageStartColumn = formattedGridObjectState.pageStartColumn;
                }
                // extend parent labels back over the earlier columns of the same group on this page
                for (int i = t.getIndex() - 1; i >= 0 && i >= pageStartColumn; --i) {
                    final GroupPath columnGroupPath = this.valueGrid.getColumnGroupPath(i);
                    if (!this.isColumnSkipped(i)) {
                        final int n3 = this.getGridGroup(this.gridObject, columnGroupPath, false).getSize().getWidth() + this.cellVerticalLineWidth;
                        for (int j = n2; j > 0; --j) {
                            if (columnGroupPath.getLevelGroupPath(j).equals(groupPath.getLevelGroupPath(j))) {
                                array2[j] += n3;
                            }
                            else {
                                n2 = j - 1;
                            }
                        }
                        if (n2 == 0) {
                            break;
                        }
                    }
                }
                for (int k = this.getColumnGroupLevel(t); k > 0; --k) {
                    assert k < n;
                    final FormattedGridObjectLabel formattedGridObjectLabel = array[k];
                    if (formattedGridObjectLabel != null && array2[k] > 0) {
                        formattedGridObjectLabel.setX(formattedGridObjectLabel.getPosition().x - array2[k]);
                    }
                }
                return;
            }
        }
    }

    /**
     * Column counterpart of computeLabelPositions: offsets are distances up from the cell area,
     * built from the deepest level with text heights and the border and horizontal separator
     * widths read here.
     */
    private void computeColumnPositions(final int[] array, final int[] array2, final GridObject gridObject, final int n) {
        final int if__20 = gridObject.getLineWidth(LineInGridType.rowLabelsTopBorder);
        final int if__21 = gridObject.getLineWidth(LineInGridType.columnLabelsHorizontalLines);
        assert array != null;
        for (int i = n; i > 0; --i) {
            final GridColumn l = gridObject.getColumnAt(i - 1);
            if (n == 1 && gridObject instanceof CrossTabObject && l.hasTitle(i - 1)) {
                array[i - 1] = l.getTotalLabelSize() + if__20;
            }
            else if (i == n) {
                array[i - 1] = l.getTextHeight() + if__20;
            }
            else if (!l.getCondition().isLabelSuppressed() && l.getTextObject() != null) {
                if (l.getTextObject() != null) {
                    array[i - 1] = array[i] + l.getTextHeight() + if__21;
                }
            }
            else {
                array[i - 1] = array[i];
            }
        }
        if (n < 2) {
            array2[0] = array[0] - if__20;
            return;
        }
        array2[n - 1] = 0;
        int n3 = if__20;
        for (int j = n - 1; j > 0; --j) {
            final int n4 = j - 1;
            final GridColumn l2 = gridObject.getColumnAt(n4);
            assert l2 != null;
            if (!l2.hasTitle(n4)) {
                n3 = array[n4 + 1] + if__21;
            }
            else {
                array2[n4] = array[n4 + 1] - n3;
            }
        }
    }

    /**
     * Places inline column labels, visiting columns left to right; it works like
     * placeRowGroupLines with x and y swapped. Field labels start empty and are formatted through
     * formatLabelValue when the tracked label of their level is replaced or dropped, or in the
     * final loop.
     */
    private void placeColumnLabelsOnRows(final int n, final FormattedGridObject formattedGridObject, final GridObject gridObject) throws GeneralException {
        final int b2 = gridObject.getLabelSpan(false);
        final int el = gridObject.getColumnLabelStart();
        final int[] array = new int[n];
        final int[] array2 = new int[n];
        final FormattedGridObjectLabel[] array3 = new FormattedGridObjectLabel[n];
        final FormattedGridObjectLabel[] array4 = new FormattedGridObjectLabel[n];
        for (int i = n - 1; i >= 0; --i) {
            array3[i] = null;
            array4[i] = null;
        }
        this.computeColumnPositions(array, array2, gridObject, n);
        for (int columnCount = formattedGridObject.getColumnCount(), j = 0; j < columnCount; ++j) {
            final FormattedGridColumn t = formattedGridObject.getColumn(j);
            assert t != null;
            final TwipPoint twipPoint = t.getPosition();
            final int int2 = t.getWidth();
            GroupPath groupPath = this.getGroupPath((FormattedGridGroup)t);
            GroupPath groupPath2 = null;
            final int groupLevel = groupPath.getGroupLevel();
            boolean b3 = true;
            while (groupPath != null) {
                final int groupLevel2 = groupPath.getGroupLevel();
                final int computeRowOrColumnIndex = this.computeRowOrColumnIndex(gridObject, groupLevel2, false);
                final GridGroup l = gridObject.getColumnAt(groupLevel2);
                FieldObject fieldObject = null;
                if (!l.getCondition().isLabelSuppressed() || groupLevel2 == n - 1) {
                    fieldObject = l.getFieldObject();
                }
                if (!b3) {
                    array4[groupLevel2] = null;
                }
                if (fieldObject != null) {
                    if (array3[groupLevel2] != null && groupPath.equals(array3[groupLevel2].getGroupPath())) {
                        break;
                    }
                    final FormattedGridObjectLabel fieldLabel = this.createLabel(formattedGridObject, fieldObject.getSize(), groupPath, false);
                    final int eo = gridObject.getLabelLevelOffset();
                    final int n2 = (computeRowOrColumnIndex < eo) ? 0 : (computeRowOrColumnIndex - eo);
                    fieldLabel.setStart(n2, j + el);
                    fieldLabel.setEnd(n2, j + el);
                    fieldLabel.setPosition(twipPoint.addYOffset(-1 * array[groupLevel2]));
                    fieldLabel.setHeight(l.getTextHeight());
                    fieldLabel.setWidth(int2);
                    this.formatLabelValue(array3[groupLevel2]);
                    array3[groupLevel2] = fieldLabel;
                }
                TextObject titleText = null;
                if (!l.getCondition().isLabelSuppressed() && l.hasTitle(groupLevel2) && b3) {
                    titleText = l.getTextObject();
                }
                if (titleText != null) {
                    final FormattedGridObjectLabel createTextLabel = this.createTextLabel(formattedGridObject, titleText, groupPath, false);
                    createTextLabel.setStart(computeRowOrColumnIndex, j + el);
                    int n3 = b2 - 1;
                    if (groupPath2 != null) {
                        n3 = array3[groupPath2.getGroupLevel()].getStartX() - 1;
                    }
                    createTextLabel.setEnd((b2 == 0) ? 0 : n3, j + el);
                    int n4 = groupLevel2 + 1;
                    if (gridObject instanceof CrossTabObject && n == 1) {
                        n4 = 0;
                    }
                    createTextLabel.setPosition(twipPoint.addYOffset(-1 * array[n4]));
                    createTextLabel.setHeight(array2[groupLevel2]);
                    createTextLabel.setWidth(int2);
                    // A title equal to the tracked one is not tracked again.
                    if (!createTextLabel.equals(array4[groupLevel2])) {
                        array4[groupLevel2] = createTextLabel;
                    }
                }
                groupPath2 = groupPath;
                groupPath = this.getParentPath(groupPath);
                if (groupPath != null && groupPath.getGroupLevel() != groupLevel2 - 1) {
                    for (int k = groupPath.getGroupLevel() + 1; k < groupLevel2; ++k) {
                        this.formatLabelValue(array3[k]);
                        array3[k] = null;
                    }
                }
                b3 = (groupPath != null && groupLevel2 - groupPath.getGroupLevel() > 1);
            }
            // Extends shallower field labels over this column, and with spanning each title over
            // the next column of the same group.
            for (int l2 = 0; l2 < groupLevel; ++l2) {
                if (array3[l2] != null && array3[l2].getEndY() < array3[groupLevel].getEndY()) {
                    array3[l2].setRightEdge(twipPoint.x + int2);
                    array3[l2].setEndY(array3[l2].getEndY() + 1);
                }
                if (formattedGridObject.isLabelSpanningEnabled() && array4[l2] != null) {
                    final int n5 = j + 1;
                    if (n5 < formattedGridObject.getColumnCount() && sameGroupAtLevel(formattedGridObject.getColumn(j), formattedGridObject.getColumn(n5), l2, this.valueGrid)) {
                        array4[l2].setRightEdge(twipPoint.x + int2 + formattedGridObject.getColumn(n5).getWidth());
                        array4[l2].setEndY(array4[l2].getEndY() + 1);
                    }
                }
            }
            this.shiftFirstColumnLabels(j == 0, formattedGridObject, n, array3);
            this.shiftLastColumnLabels(j == formattedGridObject.getColumnCount() - 1, formattedGridObject, n, array3);
        }
        for (int m = 0; m < n; ++m) {
            this.formatLabelValue(array3[m]);
        }
    }

    /**
     * Adds lines in a fixed order: cell lines, label lines, row label borders only when labels are
     * shown, the other borders, then tabular label separators when there is more than one label
     * column and that line type is set.
     */
    protected void addGridLines(final FormattedGridObject formattedGridObject) {
        this.addCellHorizontalLines(formattedGridObject);
        this.addCellVerticalLines(formattedGridObject);
        this.addLabelLines(formattedGridObject);
        if (formattedGridObject.isShowLabels()) {
            this.addRowTopBorder(formattedGridObject);
            addRowBottomBorder(formattedGridObject);
            this.addRowLeftBorder(formattedGridObject);
        }
        this.addRowRightBorder(formattedGridObject);
        this.addColumnTopBorder(formattedGridObject);
        this.addColumnLeftBorder(formattedGridObject);
        addColumnRightBorder(formattedGridObject);
        this.addColumnBottomBorder(formattedGridObject);
        this.addCellBottomBorder(formattedGridObject);
        this.addCellRightBorder(formattedGridObject);
        final int em = this.gridObject.getRowLabelColumnCount();
        if (this.gridObject.hasLine(LineInGridType.rowLabelsVerticalLines) && this.gridObject.isRowLabelsTabular() && formattedGridObject.isShowLabels() && em > 1) {
            this.addLabelGridLines(true, formattedGridObject);
        }
        final int es = this.gridObject.getColumnLabelRowCount();
        if (this.gridObject.hasLine(LineInGridType.columnLabelsHorizontalLines) && this.gridObject.isColumnLabelsTabular() && es > 1) {
            this.addLabelGridLines(false, formattedGridObject);
        }
    }

    /**
     * Adds one line per row except the first, from each row's own line info; a row returning null
     * gets none.
     */
    private void addCellHorizontalLines(final FormattedGridObject formattedGridObject) {
        final GridObjectFormattingOptions eF = this.gridObject.getFormattingOptions();
        final LineInGridType cellsHorizontalLines = LineInGridType.cellsHorizontalLines;
        if (this.gridObject.hasLine(cellsHorizontalLines)) {
            final LineInGridObjectOptions int1 = eF.getObjectOptions(cellsHorizontalLines);
            for (int i = 0; i < formattedGridObject.getRowCount(); ++i) {
                if (i != 0) {
                    final GridLineInfo a = formattedGridObject.getRow(i).getHorizontalLine(int1);
                    if (a != null) {
                        addHorizontalLine(formattedGridObject, a, cellsHorizontalLines);
                    }
                }
            }
        }
    }

    /**
     * Adds one line per column except the first, from each column's own line info; a column
     * returning null gets none.
     */
    private void addCellVerticalLines(final FormattedGridObject formattedGridObject) {
        final GridObjectFormattingOptions eF = this.gridObject.getFormattingOptions();
        final LineInGridType cellsVerticalLines = LineInGridType.cellsVerticalLines;
        if (this.gridObject.hasLine(cellsVerticalLines)) {
            final LineInGridObjectOptions int1 = eF.getObjectOptions(cellsVerticalLines);
            for (int i = 0; i < formattedGridObject.getColumnCount(); ++i) {
                if (i != 0) {
                    final GridLineInfo verticalLine = formattedGridObject.getColumn(i).getVerticalLine(int1);
                    if (verticalLine != null) {
                        addVerticalLine(formattedGridObject, verticalLine, cellsVerticalLines);
                    }
                }
            }
        }
    }

    private void addLabelLines(final FormattedGridObject formattedGridObject) {
        for (int labelCount = formattedGridObject.getLabelCount(), i = 0; i < labelCount; ++i) {
            this.addLabelLine(formattedGridObject, formattedGridObject.getLabel(i));
        }
    }

    /**
     * The label's primary border becomes a horizontal label line and its secondary border a
     * vertical one, each anchored at the label's position, which is written into the line info.
     */
    protected void addLabelLine(final FormattedGridObject formattedGridObject, final FormattedGridObjectLabel formattedGridObjectLabel) {
        final GridLineInfo ck = formattedGridObjectLabel.getPrimaryBorderLines();
        if (ck != null) {
            ck.location = formattedGridObjectLabel.getPosition();
            LineInGridType lineInGridType;
            if (formattedGridObjectLabel.isRowLabel()) {
                lineInGridType = LineInGridType.rowLabelsHorizontalLines;
            }
            else {
                lineInGridType = LineInGridType.columnLabelsHorizontalLines;
            }
            addHorizontalLine(formattedGridObject, ck, lineInGridType);
        }
        final GridLineInfo b2 = formattedGridObjectLabel.getSecondaryBorderLines();
        if (b2 != null) {
            b2.location = formattedGridObjectLabel.getPosition();
            LineInGridType lineInGridType2 = null;
            if (formattedGridObjectLabel.isRowLabel()) {
                lineInGridType2 = LineInGridType.rowLabelsVerticalLines;
            }
            else {
                lineInGridType2 = LineInGridType.columnLabelsVerticalLines;
            }
            addVerticalLine(formattedGridObject, b2, lineInGridType2);
        }
    }

    /**
     * This and the border adders below draw a border only when the formatted grid returns line
     * info for it.
     */
    private void addRowTopBorder(final FormattedGridObject formattedGridObject) {
        final GridLineInfo eR = formattedGridObject.getRowLabelsTopBorder();
        if (eR != null) {
            addHorizontalLine(formattedGridObject, eR, LineInGridType.rowLabelsTopBorder);
        }
    }

    /**
     * Gives the grid container a 20-twip allowance (one pixel of cell line) on each side where the
     * grid draws no border: at the bottom always, on the right only when adjustWidth is set. The
     * size is reset only when an allowance was added.
     */
    static void adjustContainerSize(final FormattedGridObjectContainer gridObjectContainer, final GridObject gridObject, final boolean adjustWidth) {
        int adjustedWidth = gridObjectContainer.getWidth();
        int adjustedHeight = gridObjectContainer.getHeight();
        if (gridObject.getLineWidth(LineInGridType.cellsBottomBorder) == 0) {
            adjustedHeight = adjustedHeight + 20;
        }
        if (gridObject.getLineWidth(LineInGridType.cellsRightBorder) == 0 && adjustWidth) {
            adjustedWidth = adjustedWidth + 20;
        }
        if (adjustedWidth != gridObjectContainer.getWidth() || adjustedHeight != gridObjectContainer.getHeight()) {
            gridObjectContainer.setSize(new TwipSize(adjustedWidth, adjustedHeight));
        }
    }

    static void addRowBottomBorder(final FormattedGridObject formattedGridObject) {
        final GridLineInfo eL = formattedGridObject.getRowLabelsBottomBorder();
        if (eL != null) {
            addHorizontalLine(formattedGridObject, eL, LineInGridType.rowLabelsBottomBorder);
        }
    }

    private void addRowLeftBorder(final FormattedGridObject formattedGridObject) {
        final GridLineInfo eI = formattedGridObject.getRowLabelsLeftBorder();
        if (eI != null) {
            addVerticalLine(formattedGridObject, eI, LineInGridType.rowLabelsLeftBorder);
        }
    }

    private void addRowRightBorder(final FormattedGridObject formattedGridObject) {
        final GridLineInfo eE = formattedGridObject.getRowLabelsRightBorder();
        if (eE != null) {
            addVerticalLine(formattedGridObject, eE, LineInGridType.rowLabelsRightBorder);
        }
    }

    private void addColumnTopBorder(final FormattedGridObject formattedGridObject) {
        final GridLineInfo ex = formattedGridObject.getColumnLabelsTopBorder();
        if (ex != null) {
            addHorizontalLine(formattedGridObject, ex, LineInGridType.columnLabelsTopBorder);
        }
    }

    private void addColumnLeftBorder(final FormattedGridObject formattedGridObject) {
        final GridLineInfo ey = formattedGridObject.getColumnLabelsLeftBorder();
        if (ey != null) {
            addVerticalLine(formattedGridObject, ey, LineInGridType.columnLabelsLeftBorder);
        }
    }

    static void addColumnRightBorder(final FormattedGridObject formattedGridObject) {
        final GridLineInfo eN = formattedGridObject.getColumnLabelsRightBorder();
        if (eN != null) {
            addVerticalLine(formattedGridObject, eN, LineInGridType.columnLabelsRightBorder);
        }
    }

    private void addColumnBottomBorder(final FormattedGridObject formattedGridObject) {
        final GridLineInfo eB = formattedGridObject.getColumnLabelsBottomBorder();
        if (eB != null) {
            addHorizontalLine(formattedGridObject, eB, LineInGridType.columnLabelsBottomBorder);
        }
    }

    private void addCellBottomBorder(final FormattedGridObject formattedGridObject) {
        final GridLineInfo eF = formattedGridObject.getCellsBottomBorder();
        if (eF != null) {
            addHorizontalLine(formattedGridObject, eF, LineInGridType.cellsBottomBorder);
        }
    }

    private void addCellRightBorder(final FormattedGridObject formattedGridObject) {
        final GridLineInfo eQ = formattedGridObject.getCellsRightBorder();
        if (eQ != null) {
            addVerticalLine(formattedGridObject, eQ, LineInGridType.cellsRightBorder);
        }
    }

    /**
     * Adds the tabular label separators, vertical for row labels and horizontal for column labels,
     * skipping null entries.
     */
    private void addLabelGridLines(final boolean b, final FormattedGridObject formattedGridObject) {
        for (final GridLineInfo gridBorderLine : (List<GridLineInfo>)formattedGridObject.getSeparators(b)) {
            if (gridBorderLine != null) {
                if (b) {
                    addVerticalLine(formattedGridObject, gridBorderLine, LineInGridType.rowLabelsVerticalLines);
                }
                else {
                    addHorizontalLine(formattedGridObject, gridBorderLine, LineInGridType.columnLabelsHorizontalLines);
                }
            }
        }
    }

    /**
     * Turns line info into a segment: the start is the location moved left by half of
     * getRotation() and up by the height; the end is the location moved down by the width, plus
     * the spacing when wrapsLines is set.
     */
    static void addVerticalLine(final FormattedGridObject formattedGridObject, final GridLineInfo gridBorderLine, final LineInGridType lineInGridType) {
        final TwipPoint offset = gridBorderLine.location;
        final int do_ = gridBorderLine.height;
        final int a = gridBorderLine.getRotation() / 2;
        final int if_ = gridBorderLine.width;
        final int int_ = gridBorderLine.spacing;
        final boolean a2 = gridBorderLine.wrapsLines;
        final TwipPoint twipPoint = offset.addOffset(-1 * a, -1 * do_);
        final TwipPoint twipPoint2 = offset.addYOffset(if_ + (a2 ? int_ : 0));
        formattedGridObject.addLine(new FormattedGridLine(formattedGridObject, twipPoint, twipPoint2, lineInGridType));
    }

    /**
     * Horizontal form: the start is moved left by the height and up by half of getRotation(); the
     * end is moved right by the width, plus the spacing when wrapsLines is set.
     */
    static void addHorizontalLine(final FormattedGridObject formattedGridObject, final GridLineInfo gridBorderLine, final LineInGridType lineInGridType) {
        final TwipPoint offset = gridBorderLine.location;
        final int do_ = gridBorderLine.height;
        final int a = gridBorderLine.getRotation() / 2;
        final int if_ = gridBorderLine.width;
        final int int_ = gridBorderLine.spacing;
        final boolean a2 = gridBorderLine.wrapsLines;
        final TwipPoint twipPoint = offset.addOffset(-1 * do_, -1 * a);
        final TwipPoint twipPoint2 = offset.addXOffset(if_ + (a2 ? int_ : 0));
        formattedGridObject.addLine(new FormattedGridLine(formattedGridObject, twipPoint, twipPoint2, lineInGridType));
    }

    /**
     * Group level of the value-grid row a formatted row was created for.
     */
    private int getRowGroupLevel(final FormattedGridRow formattedGridRow) {
        return this.valueGrid.getRowGroupPath(formattedGridRow.getIndex()).getGroupLevel();
    }

    private int getColumnGroupLevel(final FormattedGridColumn formattedGridColumn) {
        return this.valueGrid.getColumnGroupPath(formattedGridColumn.getIndex()).getGroupLevel();
    }

    /**
     * Position of level n among the levels whose labels are shown, counting shown levels below n.
     * Example: with level 1 suppressed, n = 3 gives 2 and n = 2 gives 1.
     */
    private int computeRowOrColumnIndex(final GridObject gridObject, final int n, final boolean b) {
        int n2 = 0;
        final GridObjectDefinition ef = this.gridObject.getGridDefinition();
        for (int i = 0; i < n; ++i) {
            boolean b2 = false;
            if (b) {
                b2 = ef.getGroupRow(i).getCondition().isLabelSuppressed();
            }
            else {
                b2 = ef.getGroupColumn(i).getCondition().isLabelSuppressed();
            }
            if (!b2) {
                ++n2;
            }
        }
        return n2;
    }

    /**
     * First row at or after n that is not skipped, or -1 when none is.
     */
    private int findNextVisibleRow(final int n) {
        for (int nRows = this.valueGrid.getNRows(), i = n; i < nRows; ++i) {
            if (!this.isRowSkipped(i)) {
                return i;
            }
        }
        return -1;
    }

    private int findNextVisibleColumn(final int n) {
        for (int nColumns = this.valueGrid.getNColumns(), i = n; i < nColumns; ++i) {
            if (!this.isColumnSkipped(i)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Subclass hook; by default nothing is hidden, so only suppressed grand totals are skipped.
     */
    protected boolean isRowHidden(final int n) {
        return false;
    }

    protected boolean isColumnHidden(final int n) {
        return false;
    }

    protected boolean isColumnGroupHidden(final int n) {
        return false;
    }

    protected boolean isRowGroupHidden(final int n) {
        return false;
    }

    /**
     * A level-0 row is skipped when row grand totals are suppressed; otherwise the group and row
     * hooks decide.
     */
    private boolean isRowSkipped(final int n) {
        final int groupLevel = this.valueGrid.getRowGroupPath(n).getGroupLevel();
        if (this.valueGrid.getNRows() > 0 && this.gridObject.suppressRowGrandTotals() && groupLevel == 0) {
            return true;
        }
        if (this.isRowGroupHidden(groupLevel)) {
            return true;
        }
        return this.isRowHidden(n);
    }

    /**
     * Column counterpart of isRowSkipped.
     */
    private boolean isColumnSkipped(final int n) {
        final int groupLevel = this.valueGrid.getColumnGroupPath(n).getGroupLevel();
        if (this.valueGrid.getNColumns() > 0 && this.gridObject.suppressColumnGrandTotals() && groupLevel == 0) {
            return true;
        }
        if (this.isColumnGroupHidden(groupLevel)) {
            return true;
        }
        return this.isColumnHidden(n);
    }

    /**
     * A null or special value is empty. Otherwise a value counts as empty when it equals the
     * zero-like constant the switch compares against for its type code. A value without a valid
     * type raises IllegalArgumentException.
     */
    private static boolean isEmptyValue(final CrystalValue crystalValue) {
        if (crystalValue == null) {
            return true;
        }
        if (isSpecialValue(crystalValue)) {
            return true;
        }
        final ValueType valueType = crystalValue.getValueType();
        if (valueType != null && ValueType.isValidValue(valueType.value())) {
            assert valueType.isScalar();
            if (valueType.isNumber()) {
                return crystalValue.equals(NumberValue.zero);
            }
            switch (valueType.value()) {
                case 7: {
                    return crystalValue.equals(CurrencyValue.zero);
                }
                case 8: {
                    return crystalValue.equals(BooleanValue.FALSE);
                }
                case 9: {
                    return crystalValue.equals(DateValue.fromCRDate(-1));
                }
                case 10: {
                    return crystalValue.equals(TimeValue.min);
                }
                case 11:
                case 13: {
                    return crystalValue.equals(StringValue.empty);
                }
                case 15: {
                    return crystalValue.equals(DateTimeValue.fromDateAndTimeValues(DateValue.fromCRDate(-1), TimeValue.min));
                }
                default: {
                    assert false;
                    return false;
                }
            }
        }
        throw new IllegalArgumentException();
    }

    /**
     * True when every value of every cell in column n is empty; the first non-empty value ends the
     * scan. Helper for subclasses.
     */
    protected boolean isColumnEmpty(final int n) {
        for (int nRows = this.valueGrid.getNRows(), i = 0; i < nRows; ++i) {
            for (int nValuesPerCell = this.valueGrid.getNValuesPerCell(), j = 0; j < nValuesPerCell; ++j) {
                if (!isEmptyValue((CrystalValue)this.valueGrid.fetchCellValue(i, n, j))) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Row counterpart of isColumnEmpty.
     */
    protected boolean isRowEmpty(final int n) {
        for (int nColumns = this.valueGrid.getNColumns(), i = 0; i < nColumns; ++i) {
            for (int nValuesPerCell = this.valueGrid.getNValuesPerCell(), j = 0; j < nValuesPerCell; ++j) {
                if (!isEmptyValue((CrystalValue)this.valueGrid.fetchCellValue(n, i, j))) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Built on first use and then shared by every cell and label format call; a caller that
     * changes it, as formatLabelValue does, must restore it.
     */
    protected ObjectFormattingOptions getFormattingOptions() {
        if (this.formattingOptions == null) {
            // The 11-argument createOptions in the order the built nested-option callers use
            // (ReportColumnFormatter, MultiColumnFormatter, SubreportObjectFormatter): format info,
            // size, newPage, section index, depth, the two states (none for cells), then the
            // fixed-height flag and the object list of these options.
            this.formattingOptions = this.objectFormatter.createOptions(this.options.formatInfo, this.options.getBounds(), this.options.newPage, this.options.sectionIndex, this.options.depth, null, null, this.options.isFirstOnPage(), this.options.fixedHeight, this.options.objects, this.options.ignoreSuppression);
        }
        return this.formattingOptions;
    }

    /**
     * The cache in use, which may be a map created by cacheCell when none was passed in.
     */
    protected Map<GridCell, IFormattedObject> getCellFormattedObjects() {
        return this.cellFormattedObjects;
    }

    /**
     * Looks up a formatted row's or column's group path by the value-grid index it was created
     * with.
     */
    protected static GroupPath getGroupPathFromGrid(final IValueGrid valueGrid, final FormattedGridGroup formattedGridGroup) {
        final boolean byte_ = formattedGridGroup.isRow();
        return valueGrid.getGroupPath(formattedGridGroup.getIndex(), byte_);
    }

    protected GroupPath getGroupPath(final FormattedGridGroup formattedGridGroup) {
        return getGroupPathFromGrid(this.valueGrid, formattedGridGroup);
    }

    public GridGroup getGridGroup(final GridObject gridObject, final GroupPath groupPath, final boolean b) {
        return gridObject.getGridGroup(groupPath.getGroupLevel(), b);
    }

    /**
     * A label's data source: the field values of its row group with column -1, or of its column
     * group with row -1, found from the group path.
     */
    IHandleDataRequest getRequest(final GroupPath groupPath, final boolean b) {
        return b ? this.getFieldValues(this.valueGrid.getRowIndex(groupPath), -1) : this.getFieldValues(-1, this.valueGrid.getColumnIndex(groupPath));
    }

    /**
     * Identity checks against the five special constants; an equal but distinct object does not
     * count.
     */
    protected static final boolean isSpecialValue(final CrystalValue crystalValue) {
        return crystalValue == SpecialCrystalValue.NOCHANGE || crystalValue == SpecialCrystalValue.NOTFOUND || crystalValue == SpecialCrystalValue.NOTREADY || crystalValue == SpecialCrystalValue.NULL || crystalValue == SpecialCrystalValue.UNINITIALIZED;
    }

    /**
     * Subclass supplies the field values for value-grid cell (p0, p1); getRequest passes -1 in one
     * index to ask for a row or column group rather than a cell.
     */
    abstract ValueGridFetchFieldValues getFieldValues(final int p0, final int p1);

    /**
     * Only a keep state that is a grid state with a formula state restores one; a hidden state
     * never does.
     */
    private void setInitFormulaState(final int n, final int n2) {
        if (this.hasFormattedState() && ((FormattedGridObjectState)this.options.keepState).getFormulaState() != null) {
            final FormattedGridObjectState formattedGridObjectState = (FormattedGridObjectState)this.options.keepState;
            this.getFieldValues(n, n2).setInitFormulaState(formattedGridObjectState.getFormulaState());
        }
    }

    static {
        // Fixed logger name used for this class's debug and error messages.
        LOG = Logger.getLogger("com.dranetor.reports.formatter.formatter.objectformatter.gridobject");
    }
}
