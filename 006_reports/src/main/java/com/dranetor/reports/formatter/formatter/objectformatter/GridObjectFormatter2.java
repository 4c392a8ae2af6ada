/*
 * Lays out one report grid or cross-tab on a page region and records where the next page must
 * resume. formatGrid creates a ContainerFormatter and reserves room for the labels. layoutCells
 * then places cells one axis position at a time until width or height runs out. The remaining
 * steps size and position the rows and columns, build the row and column labels, draw the grid
 * lines, and create horizontal and vertical continuation states. The steps share their progress
 * through instance fields (positions, offsets, width limits, counts, break flags), so they must
 * run in the order formatGrid calls them. Formatted cells can be cached in a map keyed by the cell
 * definition, and subclasses may override the hidden row and column hooks.
 */
package com.dranetor.reports.formatter.formatter.objectformatter;

import com.dranetor.reports.common.diagnostics.Assertions;
import com.dranetor.reports.common.TwipPoint;
import com.dranetor.reports.common.TwipSize;
import com.dranetor.reports.dataengine.DataContext;
import com.dranetor.reports.dataengine.ObjectCategory;
import com.dranetor.reports.formatter.formatter.FormatException;
import com.dranetor.reports.formatter.formatter.FormatterResources;
import com.dranetor.reports.reportdefinition.ChangeContext;
import com.dranetor.reports.reportdefinition.ColumnArea;
import com.dranetor.reports.reportdefinition.ConnectionTarget;
import com.dranetor.reports.reportdefinition.CrossTabObject;
import com.dranetor.reports.reportdefinition.ElementList;
import com.dranetor.reports.reportdefinition.GridLine;
import com.dranetor.reports.reportdefinition.InsertBase;
import com.dranetor.reports.reportdefinition.IntPair;
import com.dranetor.reports.reportdefinition.LineMetricKind;
import com.dranetor.reports.reportdefinition.ReportArea;
import com.dranetor.reports.reportdefinition.ReportGridBase;
import com.dranetor.reports.reportdefinition.ReportObject;
import com.dranetor.reports.reportdefinition.ReportObjectBase;
import com.dranetor.reports.reportdefinition.ReportOwner;
import com.dranetor.reports.reportdefinition.TextObject2;
import com.dranetor.reports.totaller.CellValue;
import com.dranetor.reports.totaller.Grid;
import com.dranetor.reports.totaller.GridAxis;
import com.dranetor.reports.totaller.TotallerException;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Formats report grid and cross-tab objects.  The cells and labels are laid out with the help of
 * an underlying grid totaller.
 */
abstract class GridObjectFormatter2 extends BaseFormattedObject
{
    /**
     * Logger for debug traces and for the two layout errors: a label block or a first row too
     * large for a keep-together grid. Each error is logged just before the matching
     * FormatException is thrown.
     */
    private static final Logger LOG = Logger.getLogger ( "com.dranetor.reports.formatter.formatter.objectformatter.gridobject" );
    /**
     * Grid definition, cast from the ConnectionTarget given to the constructor. Sizes, line
     * widths, label objects and cell definitions are all read from it.
     */
    private final ReportGridBase gridDefinition;
    /**
     * Change context passed to the container's initialize call in formatGrid.
     */
    private final ChangeContext reportArea;
    /**
     * Data context handed to ReportObjectFormatter.create when the container is built.
     */
    private final DataContext dataSource;
    /**
     * Factory for cell and label layouts and for format parameters. formatGrid also asks it
     * whether null values are suppressed.
     */
    protected final FormatterContext cellFactory;
    /**
     * Container that receives rows, columns, cells, labels and lines. It is null until formatGrid
     * creates it, so createCell and the label and border helpers must run after that point.
     */
    private ContainerFormatter gridFormatData = null;
    /**
     * Set by needsRowLabels in formatGrid. It decides whether the row label block is reserved,
     * built and offset.
     */
    private boolean hasRowLabels = false;
    /**
     * Copied from gridDefinition.isHidden() in layoutCells. When true, the visible width is
     * clipped to cutLimit and fitsColumn stops at the first position that would pass
     * lastWidthLimit, instead of splitting it.
     */
    private boolean keepColsTogether = false;
    /**
     * Becomes true after the first outer pass of layoutCells places its cells and is never reset.
     * After that, placeRowVertically accepts every cell without moving verticalOffset, so the grid
     * height is measured on the first pass only.
     */
    private boolean rowsAlreadyCounted = false;

    /**
     * Set by placeCellFits. Until one cell has fitted, fitsColumn may widen widthLimit instead of
     * breaking, so a single wide first position can still be placed.
     */
    private boolean firstCellPlaced = false;

    /**
     * the Horizontal position of the next cell to be formatted
     */
    private int horizontalPosition = 0;

    /**
     * the horizontal offset of the next cell to be formatted
     */
    private int horizontalOffset = 0;
    /**
     * Running grid height. It starts at the column label height and grows by cell height plus
     * rowGap for each cell accepted on the first pass.
     */
    private int verticalOffset = 0;

    /**
     * Current right-hand limit for placing positions. It starts at computeVisibleLimit and may be
     * grown by advanceToRow or clamped to the available width by fitsColumn.
     */
    private int widthLimit = 0;
    /**
     * Starts at formatOptions.cutLimit and is set by advanceToRow to the grown limit before
     * clipping. keepColsTogether tests, isAtBreak and the horizontal continuation offset compare
     * widthLimit against it.
     */
    private int lastWidthLimit = 0;

    /**
     * Outer loop bound in layoutCells, taken from the totaller's getColumnCount and cut to the
     * first index that did not fit. setContinuedState compares it with the totaller count to
     * decide whether a horizontal continuation is needed.
     */
    private int rowCount = 0;
    /**
     * Inner loop bound in layoutCells, taken from the totaller's getRowCount on the first pass and
     * cut where vertical space ran out. setContinuedState uses it to decide on a vertical
     * continuation.
     */
    private int columnCount = 0;
    /**
     * Set when placeCellBreaking lets a position overlap widthLimit. From then on fitsColumn
     * refuses every position, so the outer loop ends at the next index.
     */
    private boolean onHorizontalBreak = false;
    /**
     * Space left before widthLimit when a position was split: widthLimit minus horizontalPosition
     * before the split. For example, limit 10000 and position 9600 give 400. A negative value
     * means the position already started past the limit.
     */
    private int breakOffset = 0;

    /**
     * Width of the column separator line. placeCellFits advances by it after each position, and
     * getBreakOffset removes the final one.
     */
    private int cellGapBefore = 0;
    /**
     * Width of the right edge line. It takes part in the fit test through the larger of the two
     * gaps, and replaces the last cellGapBefore at the end of layoutCells.
     */
    private int cellGapAfter = 0;

    /**
     * Width of the row separator line, added below each accepted cell on the first pass.
     */
    private int rowGap = 0;
    /**
     * Width of the bottom edge line. It replaces the last rowGap at the end of layoutCells, and
     * when it is 0 placeRowVertically keeps a reserve of 20.
     */
    private int rowGapAfter = 0;
    /**
     * Format parameters built once by getFormatHandle and shared by every cell and label formatted
     * here.
     */
    private ObjectFormatParams cachedFormatOptions = null;
    /**
     * Single LayoutOutcome reused by getReusableFormatter, which resets it for each object.
     */
    private LayoutOutcome reusableFormatter = null;

    /**
     * cache of formatted cell contents, keyed by cell definition
     */
    private Map cellMap;

    /**
     * Stores the collaborators. The cast of connectionTarget to ReportGridBase fails for any other
     * definition type. The gridTotaller field is declared later in the class but is assigned here,
     * like the others.
     */
    protected GridObjectFormatter2(ConnectionTarget connectionTarget, ChangeContext changeContext,
                                   DataContext dataContext, ObjectFormatParams formatOptions,
                                   FormatterContext cellAlloc, Grid gridTotaller, Map cellFormatter)
    {
        // The superclass keeps formatOptions, which the layout methods read for available size,
        // keep-together mode and continuation states.
        super (formatOptions);

        this.gridDefinition = (ReportGridBase)connectionTarget;
        this.reportArea = changeContext;
        this.dataSource = dataContext;
        this.cellFactory = cellAlloc;
        this.gridTotaller = gridTotaller;
        this.cellMap = cellFormatter;
    }

    /**
     * Picks the concrete formatter from the runtime type of connectionTarget. Any type that is
     * neither CrossTabObject nor ReportOwner throws IllegalArgumentException with no message. All
     * other arguments go unchanged to the chosen subclass's constructor.
     */
    public static GridObjectFormatter2 createGridFormatter(ConnectionTarget connectionTarget, ChangeContext changeContext, DataContext dataContext, ObjectFormatParams formatOptions, FormatterContext cellAlloc, Grid gridTotaller, Map cellFormatter)
    {
        final GridObjectFormatter2 formatter;

        // Check for a cross tab first, then a grid.
        if (connectionTarget instanceof CrossTabObject)
        {
            formatter = new CrossTabGridFormatter (connectionTarget, changeContext, dataContext, formatOptions, cellAlloc, gridTotaller, cellFormatter);
        }
        else if (connectionTarget instanceof ReportOwner)
        {
            formatter = new ReportGridFormatter (connectionTarget, changeContext, dataContext, formatOptions, cellAlloc, gridTotaller, cellFormatter);
        }
        else
        {
            throw new IllegalArgumentException ();
        }

        return formatter;
    }

    /**
     * underlying grid totaller
     */
    protected final Grid gridTotaller;

    protected ReportGridBase getGridDefinition()
    {
        return gridDefinition;
    }

    /**
     * A SectionGridState in formatOptions.next selects section-grid mode. In that mode the
     * container's x origin is not added to horizontalPosition, the start row and column come from
     * that state, and row labels depend on its continued flag.
     */
    private boolean isSectionGrid()
    {
        return (formatOptions.next instanceof SectionGridState);
    }

    /**
     * Returns true for a grid that is not a section grid. A section grid gets row labels when its
     * state is not continued, or when the definition reports isSuppressed. So a continued section
     * grid shows row labels only in the suppressed case.
     */
    private boolean needsRowLabels()
    {
        boolean needsLabels = true;

        if (isSectionGrid() == true)
        {
            needsLabels = false;
            SectionGridState groupHeader = null;
            if (isSectionGrid () == true)
            {
                groupHeader = (SectionGridState)formatOptions.next;
            }

            if (groupHeader != null
                    && !groupHeader.isContinued())
            {
                needsLabels = true;
            }
            else if (gridDefinition.isSuppressed() == true)
            {
                needsLabels = true;
            }
        }

        return (needsLabels);
    }

    protected void formatGrid() throws FormatException
    {
        // Builds the container from the previous and next states. Every later step in this method
        // writes into it, so it must be created first.
        gridFormatData = (ContainerFormatter)ReportObjectFormatter.create(formatOptions.previous, formatOptions.next, gridDefinition, cellFactory, dataSource);

        // The container must be initialized before its origin or isSuppressed is read below.
        gridFormatData.initialize (reportArea, formatOptions.keepTogether, formatOptions.pendingObjects, formatOptions.getCachedSize ());

        // Formatting requires either a totaller with an unsuppressed grid, or a factory that does
        // not suppress null values.
        Assertions.checkWithMessage((gridTotaller != null && !gridFormatData.isSuppressed())
                      || !cellFactory.suppressesNullValues(), "Suppressed grid objects or null value grids should not be formatted");

        // work out where to start
        IntPair startingCol = computeStartPosition ();
        // The pair holds the row index first and the column index second, as computeStartPosition
        // builds it.
        int startCol = startingCol.getSecond();
        int startRow = startingCol.getFirst();

        hasRowLabels = needsRowLabels ();

        // Holds a horizontal amount: the container's x origin for a grid that is not a section
        // grid, otherwise 0. layoutCells adds it to horizontalPosition, and getBreakOffset
        // subtracts it again.
        int rowLabelHeight = 0;

        if (isSectionGrid() == false)
        {
            rowLabelHeight += gridFormatData.getOrigin().x;
        }

        // The y origin is the height already used on this page. layoutCells takes it off
        // formatOptions.getHeight() to get the height available to cells.
        int currentPageHeight = gridFormatData.getOrigin().y;

        // Returns null when the column label block does not fit below the used height.
        TwipSize labelSize = checkLabelSize (hasRowLabels, currentPageHeight);

        if (labelSize == null)
        {
            // No space left on this page. Return a result which signals the need for a break.
            gridFormatData.setSize (TwipSize.ZERO_SIZE);
            // breakNeeded tells the caller that nothing was placed and the grid must move to a new
            // page.
            breakNeeded = true;
        }
        else if (startCol >= 0 && startRow >= 0)
        {
            // A start index of -1 means every position from the start is suppressed. In that case
            // this branch is skipped: nothing is laid out, no size is set and no break is
            // requested.
            layoutCells (startCol, startRow, rowLabelHeight,
                         currentPageHeight, labelSize);

            // layoutCells sets breakNeeded only when the very first cell cannot fit and
            // keep-together is off.
            if (breakNeeded == true)
            {
                // No space left on this page. Return a result which signals the need for a break.
                gridFormatData.setSize (TwipSize.ZERO_SIZE);
            }
            else
            {
                // Sets the container's width and height and gives every row and column its
                // position. makeLabels needs those positions, because labels take their format
                // state from the rows and columns.
                getBreakOffset (labelSize, rowLabelHeight);
                makeLabels();

                // Save the size information.
                gridFormatData.setSize (new TwipSize (horizontalOffset, verticalOffset));

                // Save the labels used.
                gridFormatData.setHasRowLabels (hasRowLabels);

                // Now do the border stuff.
                if (formatOptions.keepTogether == false)
                {
                    // Lines are drawn only when cells were generated. In keep-together mode only
                    // the row and column skeleton exists.
                    applyBorders(gridFormatData);
                }

                // Set the grid's continue states based on the last row/column laid out so far
                setContinuedState (startRow, startCol);
            }
        }
    }

    /**
     * Returns the container built by formatGrid, or null before formatGrid has run.
     */
    protected LayoutSection getGridFormatData()
    {
        return gridFormatData;
    }

    /**
     * The new cell belongs to the grid container, so the grid container must exist.
     */
    protected FormatChild createCell(ReportObjectBase reportObjectBase)
    {
        return new FormatChild ((ContainerFormatter)getGridFormatData(), reportObjectBase);
    }

    /**
     * Wraps a previously formatted cell taken from the cache. The cast to FormattedCellContent
     * fails for any other kind of formatted object.
     */
    protected FormatChild createCellFrom(FormattedObject formattedObject)
    {
        return new FormatChild ((ContainerFormatter)getGridFormatData(), (FormattedCellContent) formattedObject);
    }

    /**
     * Container definitions become rows and special definitions become columns; isContainer is
     * tested first. For anything else the method returns null, which placeCellAt rejects through
     * its assertions.
     */
    protected AbstractFormatObject createFormatObject(ContainerFormatter containerFormatData, ReportObject startObject, int vertical)
    {
        AbstractFormatObject newContainer;
        if (startObject.isContainer())
        {
            newContainer = new AbstractRow (containerFormatData, startObject, vertical);
        }
        else if (startObject.isSpecial())
        {
            newContainer = new AbstractColumn (containerFormatData, startObject, vertical);
        }
        else
        {
            newContainer = null;
        }

        return newContainer;
    }

    /**
     * The next state wins over the previous one. The result is null when neither state is a
     * SectionGridState, and callers then fall back to start 0 and no extra spacing.
     */
    private SectionGridState getCurrentSection()
    {
        SectionGridState groupHeader = null;
        if (isSectionGrid () == true)
        {
            groupHeader = (SectionGridState)formatOptions.next;
        }
        else if (formatOptions.previous instanceof SectionGridState)
        {
            groupHeader = (SectionGridState)formatOptions.previous;
        }

        return groupHeader;
    }

    /**
     * Starts at the section state's row and column, or at 0. It then moves each start forward past
     * suppressed indices. findFirstUnplacedColumn scans from the row start with isRowSuppressed,
     * and findFirstUnplacedRow scans from the column start with isColumnSuppressed. For example, a
     * start of 0 with indices 0 and 1 suppressed gives 2, and a start with nothing unsuppressed
     * after it gives -1.
     */
    private IntPair computeStartPosition() throws FormatException
    {
        int startRow = 0;
        int startCol = 0;

        SectionGridState groupHeader = getCurrentSection();

        if (groupHeader != null)
        {
            startRow = groupHeader.getStartRow();
            startCol = groupHeader.getStartColumn();
        }

        Assertions.checkWithMessage(startCol < gridTotaller.getRowCount()
                     && startRow < gridTotaller.getColumnCount(),
                     "Start row/column number not valid");

        int _startCol = findFirstUnplacedColumn (startRow);
        int _startRow = findFirstUnplacedRow (startCol);

        return new IntPair (_startRow, _startCol);
    }

    /**
     * Decides whether the next outer position may be placed, and advances the horizontal fields
     * when it is. It returns false once a break has been flagged, or when keepColsTogether refuses
     * the position; layoutCells then ends its outer loop. A position that only partly fits is
     * split by placeCellBreaking and still counts as placed.
     */
    private boolean fitsColumn(GridAxis column)
    {
        if (onHorizontalBreak)
        {
            return false;
        }
        int leftGap = cellGapBefore;
        int rightGap = cellGapAfter;
        // The larger gap is used only for the fit test; placement itself advances by
        // cellGapBefore.
        int spacing = Math.max(leftGap, rightGap);
        int width = column.getDefinition (gridDefinition).getDimensions().getWidth();

        // Example: limit 10000, position 9000, width 800, gaps 20 and 30. The test 9000 + 800 + 30
        // = 9830 passes, and the position then moves to 9820.
        if (horizontalPosition + width + spacing <= widthLimit)
        {
            return placeCellFits (width);
        }
        else if (firstCellPlaced == false)
        {
            // the first cell doesn't fit, so expand the width limit instead
            if (widthLimit < formatOptions.getWidth ())
            {
                // With keepColsTogether false, widthLimit already equals the full width, so this
                // branch runs only when cutLimit is below the full width. Both limits then equal
                // cutLimit.
                Assertions.check(lastWidthLimit == widthLimit);
                int newHorizontalPosition = horizontalPosition + width + spacing;

                if (newHorizontalPosition <= formatOptions.getWidth ())
                {
                    // Grows the limit in steps until the new position fits, so the first position
                    // is placed whole instead of being split.
                    advanceToRow (newHorizontalPosition);

                    return placeCellFits (width);
                }
                else
                {
                    // The position cannot fit even in the full width. The limit is clamped there,
                    // and placeCellBreaking decides using cellGapBefore alone.
                    widthLimit = formatOptions.getWidth ();
                }
            }

            return placeCellBreaking (width);
        }
        else if (keepColsTogether == true)
        {
            if (horizontalPosition + width + spacing > lastWidthLimit)
            {
                // The grid width is closed at the limit. For example, limit 10000, position 9500
                // and gaps 20 and 30 add 10000 - (9500 - 20 + 30) = 490 to horizontalOffset.
                horizontalOffset += (widthLimit - (horizontalPosition - leftGap + rightGap));

                return false;
            }
        }
        return placeCellBreaking (width);
    }

    /**
     * horizontalPosition and horizontalOffset advance together. They differ only by their starting
     * values: the position also includes the container's x origin.
     */
    private boolean placeCellFits(int cellWidth)
    {
        horizontalPosition += (cellWidth + cellGapBefore);
        horizontalOffset += (cellWidth + cellGapBefore);
        firstCellPlaced = true;

        return true;
    }

    /**
     * When the position overlaps widthLimit, only breakOffset is added to horizontalOffset, so the
     * grid's width ends at the limit. horizontalPosition still advances by the full width.
     * Example: limit 10000, position 9600, width 800, gap 20 gives 10420 > 10000, so breakOffset
     * is 400, the position becomes 10420 and the offset grows by 400. The cells of this position
     * are still placed.
     */
    private boolean placeCellBreaking(int cellWidth)
    {
        if (horizontalPosition + cellWidth + cellGapBefore > widthLimit)
        {
            // we're breaking, save that info
            breakOffset = widthLimit - horizontalPosition;
            horizontalPosition += cellWidth + cellGapBefore;
            onHorizontalBreak = true;

            horizontalOffset += breakOffset;

            return true;
        }
        else
        {
            return placeCellFits (cellWidth);
        }
    }

    /**
     * Raises widthLimit by the layout's width increment until it covers newHorizPos, and records
     * that unclipped value in lastWidthLimit before clipping to the available width. Example:
     * limit 8000, increment 1000, target 9500 gives 10000. With 9800 available, widthLimit becomes
     * 9800 while lastWidthLimit stays 10000. The loop relies on a positive increment, and
     * fitsColumn has already checked that the target fits the available width.
     */
    private void advanceToRow(int newHorizPos)
    {
        Assertions.check(lastWidthLimit == widthLimit);

        // expand the width limit until it reaches newHorizPos
        while (newHorizPos > widthLimit)
        {
            widthLimit += gridDefinition.getLayout ().getWidthIncrement ();
        }
        lastWidthLimit = widthLimit;

        // clip to the available width
        if (widthLimit > formatOptions.getWidth ())
        {
            widthLimit = formatOptions.getWidth ();
        }

        Assertions.check(newHorizPos <= widthLimit);
    }

    /**
     * Accepts or rejects one cell vertically. After the first outer pass every cell is accepted
     * and nothing moves, so the height is measured once. The test uses the larger of rowGap and
     * rowGapAfter, plus a reserve of 20 when rowGapAfter is 0, but acceptance adds only height
     * plus rowGap. Example: offset 5000, height 300, rowGap 10, rowGapAfter 0 and 5320 available:
     * 5310 > 5300, so the cell is rejected.
     */
    private boolean placeRowVertically(int availableHeight, ReportObjectBase objectBlank)
    {
        if (rowsAlreadyCounted)
        {
            return true;
        }
        else
        {
            int vgap = Math.max (rowGap, rowGapAfter);
            int objectHeight = objectBlank.getAlignment().getHeight();
            int newVPos = verticalOffset + (objectHeight + vgap);
            int compareSize = 0;

            if (rowGapAfter == 0)
            {
                // leaving room
                compareSize = 20;
            }

            if (newVPos > availableHeight - compareSize)
            {
                return false;
            }
            else
            {
                verticalOffset += objectHeight + rowGap;

                return true;
            }
        }
    }

    /**
     * Without keepColsTogether the whole available width is usable. With it, the limit is the
     * smaller of cutLimit and the available width.
     */
    private int computeVisibleLimit()
    {
        if (keepColsTogether == false)
        {
            return formatOptions.getWidth ();
        }
        else
        {
            return Math.min (formatOptions.cutLimit, formatOptions.getWidth ());
        }
    }

    /**
     * Places cells in two nested loops. The outer loop runs over totaller column nodes up to
     * rowCount, with fitsColumn handling width. The inner loop runs over row nodes up to
     * columnCount, with placeRowVertically handling height. Suppressed positions are counted in
     * rowDelta and colDelta so the container gets compact indices. On the first misfit a loop
     * bound is cut to the failing index, which lets setContinuedState know where to resume. The
     * caller passes the column index from computeStartPosition as the first argument.
     */
    private void layoutCells (int startRow, int startCol,
                             int rowLabelHeight, int currentPageHeight,
                             TwipSize labelSize) throws FormatException
    {
        // set up the offsets for the label size that we must reserve for the row/col headers
        horizontalOffset = labelSize.getWidth();

        // Only the first pass resets the vertical offset; later passes keep the height measured
        // before.
        if (rowsAlreadyCounted == false)
        {
            verticalOffset = labelSize.getHeight();
        }

        // The position includes the container's x origin and the row label width;
        // horizontalOffset, set above, includes only the label width.
        horizontalPosition = rowLabelHeight + labelSize.getWidth();
        // The definition's hidden flag turns on keep-columns-together behaviour in fitsColumn and
        // computeVisibleLimit.
        keepColsTogether = gridDefinition.isHidden();

        // compute the cell gaps based on the grid lines
        cellGapBefore = gridDefinition.getLineWidth (LineMetricKind.Kind.COLUMN_SEPARATOR);
        // The separator width is used between positions and the edge width after the last one; the
        // row pair below does the same vertically.
        cellGapAfter = gridDefinition.getLineWidth (LineMetricKind.Kind.RIGHT_EDGE);

        rowGap = gridDefinition.getLineWidth (LineMetricKind.Kind.ROW_SEPARATOR);
        rowGapAfter = gridDefinition.getLineWidth (LineMetricKind.Kind.BOTTOM_EDGE);

        // Once rows have been counted, a columnCount cut by an earlier pass is kept.
        if (rowsAlreadyCounted == false)
        {
            columnCount = gridTotaller.getRowCount();
        }

        rowCount = gridTotaller.getColumnCount();

        // Height left on the page below what is already used.
        int availableHeight = formatOptions.getHeight() - currentPageHeight;

        // compute the limit of the visible cells
        widthLimit = computeVisibleLimit ();
        // lastWidthLimit starts at cutLimit, not at widthLimit. keepColsTogether refuses any
        // position that would pass it.
        lastWidthLimit = formatOptions.cutLimit;

        int rowDelta = 0;
        for (int row = startRow; row < rowCount; row++)
        {
            GridAxis gridRow = gridTotaller.getColumnNode (row, true);
            // Once a break is flagged, even a suppressed index enters here, so fitsColumn can
            // return false and end the loop.
            if (onHorizontalBreak || (!gridRow.isSuppressed()
                    && isRowSuppressed(row) == false))
            {
                // first, make sure we can fit the current row..
                if (fitsColumn(gridRow) == false)
                {
                    // Positions from this index on were not placed. setContinuedState sees
                    // rowCount below the totaller count and creates a horizontal continuation.
                    rowCount = row;
                    break;
                }
                else
                {
                    int colDelta = 0;
                    for (int col = startCol; col < columnCount; col++)
                    {
                        if (!(gridTotaller.getRowNode(col, true)).isSuppressed()
                                && isColumnSuppressed(col) == false)
                        {
                            // The cell value names the definition cell through its own row and
                            // column indices, so several totaller positions can share one cell
                            // definition.
                            CellValue value = gridTotaller.getCell(col, row);
                            int rowNo = value.getRowIndex();
                            int colNo = value.getColumnIndex();

                            ReportObjectBase reportObject = gridDefinition.getCellAt(rowNo, colNo);

                            // Vertical space ran out at this inner index.
                            if (!placeRowVertically(availableHeight, reportObject))
                            {
                                // Inner positions from here on are dropped for every later outer
                                // position too, because the loop bound is cut.
                                columnCount = col;

                                // nothing placed yet, so the row can never fit
                                if (col == startCol && row == startRow)
                                {
                                    // A first cell that fails must be at the top of the page. A
                                    // keep-together grid cannot split, so it fails with
                                    // GridRowTooLarge; otherwise a page break is requested and
                                    // nothing is kept.
                                    Assertions.check(currentPageHeight == 0);
                                    if (formatOptions.isKeepTogether())
                                    {
                                        LOG.error("Grid Row Too Large in makeCells");
                                        throw new FormatException(FormatterResources.getFactory(), "GridRowTooLarge");
                                    }
                                    else
                                    {
                                        breakNeeded = true;
                                        return;
                                    }
                                }
                                else
                                {
                                    // Ends only the inner loop; the outer loop goes on to the next
                                    // position using the smaller bound.
                                    break;
                                }
                            }
                            else
                            {
                                // The cell's container indices are the loop index minus the start
                                // and minus the suppressed indices skipped before it. For example,
                                // start 0 with one suppressed inner index skipped turns index 3
                                // into 2.
                                FormatChild cell = null;
                                // Keep-together mode only measures the grid, so no cell content is
                                // created and placeCellAt builds just the rows and columns.
                                if (formatOptions.keepTogether == false)
                                {
                                    cell = createFormattedCell(reportObject,
                                                               value.isCacheable(), col, row);
                                }
                                // attempt to place the cell:
                                placeCellAt(col - startCol - colDelta,
                                            row - startRow - rowDelta,
                                            cell, value, col, row);
                            }
                        }
                        else
                        {
                            // Counts suppressed inner positions so later cells keep contiguous
                            // indices.
                            colDelta += 1;
                        }
                    }
                    if (rowsAlreadyCounted == false)
                    {
                        // Marks the end of the first full pass; from now on vertical measurement
                        // is frozen.
                        rowsAlreadyCounted = true;
                    }
                }
            }
            else
            {
                // Counts suppressed outer positions for the same compaction.
                rowDelta += 1;
            }
        }

        // The last accepted cell added rowGap, but the grid ends with the bottom edge. For
        // example, rowGap 10 and rowGapAfter 30 add 20.
        verticalOffset += rowGapAfter - rowGap;

        if (onHorizontalBreak == false)
        {
            // The same swap applies horizontally, except after a break, where horizontalOffset
            // already ends exactly at the limit.
            horizontalOffset += cellGapAfter - cellGapBefore;
        }
    }

    /**
     * Returns the label block size: width from getMaxRows when row labels are used (otherwise 0),
     * and height from getMaxColumns. The height test uses >=, so an exact fit also fails. Example:
     * page height 10000, 9500 used, label height 500 gives 10000 >= 10000, so the result is null,
     * or a GridLabelTooLarge error for a keep-together grid at the top of the page.
     */
    private TwipSize checkLabelSize(boolean hasRowLabels, int currentPageHeight) throws FormatException
    {
        int rowHead = 0;

        if (hasRowLabels == true)
        {
            rowHead = gridDefinition.getMaxRows();
        }

        int colHead = gridDefinition.getMaxColumns();

        if (colHead + currentPageHeight >= formatOptions.getHeight())
        {
            if (formatOptions.isKeepTogether() && (currentPageHeight == 0))
            {
                LOG.error("Grid Label Too Large in checkLabelSize");
                throw new FormatException(FormatterResources.getFactory(),
                        "GridLabelTooLarge");
            }

            return null;
        }
        return new TwipSize (rowHead, colHead);
    }

    /**
     * Builds the formatted content of one cell. A cached copy is reused only when the value is
     * cacheable and the definition has valid members. Otherwise every inserted object of the
     * definition is formatted in the cell's change context, added at its own offset, and the
     * result is cached under the same conditions.
     */
    private FormatChild createFormattedCell
        (ReportObjectBase cellBlank, boolean cellCacheable, int rowNo, int colNo)
        throws FormatException
    {
        if (cellCacheable && cellBlank.hasValidMembers ())
        {
            FormattedObject formattedObject = findCachedCell(cellBlank);
            if (formattedObject != null)
            {
                // A cached object is wrapped in a new FormatChild, so each placement gets its own
                // child; the alignment is then reapplied from the definition.
                FormatChild formattedCell = createCellFrom(formattedObject);

                formattedCell.setAlignment(cellBlank.getAlignment());

                return formattedCell;
            }
        }

        if (LOG.isDebugEnabled())
        {
            LOG.debug("creating formatted cell, row: " + rowNo +
                    " col: " + colNo);
        }

        FormatChild newFormatChild = createCell(cellBlank);
        // Following the names as they stand, rowNo selects a totaller row node and colNo a column
        // node. Their indices choose the change context used to evaluate each object.
        GridAxis column = gridTotaller.getRowNode(rowNo, true);
        GridAxis row = gridTotaller.getColumnNode(colNo, true);
        ChangeContext changeContext = gridTotaller.getChangeContext(column.getIndex(), row.getIndex());
        int count = cellBlank.getObjectCount();

        for (int i = 0; i < count; i++)
        {
            // The shared outcome is reset before each object, so nothing from the previous
            // object's layout carries over.
            LayoutOutcome intermediateFormatData = getReusableFormatter();

            // Get next object to format.
            InsertBase object = cellBlank.getObjectAt(i);
            // Skipped objects add nothing to the cell, so a cell whose objects are all skipped
            // stays empty but is still placed.
            if (shouldSkipCell(object, changeContext, formatOptions.isFinal, cellFactory))
            {
                // Do nothing.
            }
            else
            {
                ObjectFormatParams cellFormatOptions = getFormatHandle();

                // A null result from the factory leaves the object out of the cell.
                FormattedObject formatObject = cellFactory.createObjectLayout(object, changeContext, cellFormatOptions, intermediateFormatData);
                if (formatObject != null)
                {
                    newFormatChild.addObject(formatObject);
                    newFormatChild.setOffset(formatObject, cellBlank.getOffsetFor(object));
                }
            }
        }

        newFormatChild.setAlignment(cellBlank.getAlignment());

        if (cellCacheable && cellBlank.hasValidMembers())
        {
            // The cache stores the formatted object itself, which later hits wrap again through
            // createCellFrom.
            cacheCell(cellBlank, newFormatChild.getFormattedObject());
        }

        return newFormatChild;
    }

    private FormattedObject findCachedCell(ReportObjectBase cellBlank)
    {
        // A null map means no cache was supplied and nothing has been cached yet.
        return cellMap != null ? (FormattedObject)cellMap.get(cellBlank) : null;
    }

    private void cacheCell(ReportObjectBase keyObject, FormattedObject formattedCell)
    {
        // The map is created on the first store. Entries are keyed by the cell definition, so all
        // cells sharing one definition share a single cached result.
        if (cellMap == null)
        {
            cellMap = new HashMap();
        }
        cellMap.put(keyObject, formattedCell);
    }

    /**
     * Decides whether one object of a cell or label is left out. In the final pass an InsertBase
     * is kept without further checks. Otherwise embedded objects are skipped, fields are skipped
     * when the factory cannot place them in this context, and any object is skipped when
     * EmptyCellChecker finds it empty there.
     */
    static boolean shouldSkipCell(ConnectionTarget currentObject,
                                  ChangeContext changeContext,
                                  boolean isFinal, FormatterContext cellFactory)
                                    throws FormatException
    {
        if (isFinal && (currentObject instanceof InsertBase))
        {
            // Never suppress a cell here.
            return (false);
        }

        ObjectCategory type = ObjectCategory.of(currentObject);
        if (type == ObjectCategory.EMBEDDED)
        {
            return (true);
        }
        else if (type == ObjectCategory.FIELD)
        {
            boolean cellHasRealData = cellFactory.canPlace(currentObject, changeContext);
            if (cellHasRealData == false)
            {
                return true;
            }
        }

        if (EmptyCellChecker.isEmpty(changeContext, currentObject))
        {
            return true;
        }

        return false;
    }

    /**
     * Adds one cell to the container at compact indices forRow and forColumn. A row or column
     * missing at those indices is built from the definition and appended at the end, and its
     * alignment is taken from the cell definition. In keep-together mode formatChild must be null
     * and only this skeleton is built; otherwise the child is registered with its row, its column
     * and the container.
     */
    private void placeCellAt(int forRow, int forColumn, FormatChild formatChild, CellValue value, int column, int row)
    {
        if (formatOptions.keepTogether == true)
        {
            // Cells are placed without generating their children in this mode.
            Assertions.check(value != null && formatChild == null);
        }
        else
        {
            Assertions.check(formatChild != null);
        }

        AbstractRow row1 = null;
        AbstractColumn column1 = null;

        // An index below the current count reuses the row created for an earlier cell.
        if (forRow < gridFormatData.getRowCount())
        {
            row1 = gridFormatData.getRow(forRow);

            Assertions.check(row1 != null);
        }

        if (forColumn < gridFormatData.getColumnCount())
        {
            column1 = gridFormatData.getColumn(forColumn);

            Assertions.check(column1 != null);
        }

        if (row1 == null)
        {
            ReportArea rowArea = gridDefinition.getRow(value.getRowIndex());
            Assertions.check(rowArea != null);

            // The last argument becomes the new row's vertical value; it comes from this method's
            // column argument.
            row1 = (AbstractRow)createFormatObject(gridFormatData, rowArea, column);

            Assertions.check(row1 != null);

            gridFormatData.addRow(row1);
            row1.setAlignment(gridDefinition.getCellAt(value.getRowIndex(), value.getColumnIndex()).getAlignment());
        }
        if (column1 == null)
        {
            ColumnArea columnArea = gridDefinition.getColumn(value.getColumnIndex());
            Assertions.check(columnArea != null);

            column1 = (AbstractColumn)createFormatObject(gridFormatData, columnArea, row);

            Assertions.check(column1 != null);

            gridFormatData.addColumn(column1);
            column1.setAlignment(gridDefinition.getCellAt(value.getRowIndex(), value.getColumnIndex()).getAlignment());
        }

        // Each cell is linked to its row, its column and the container, and records both indices.
        if (formatChild != null)
        {
            formatChild.setRowIndex(forRow);
            row1.addCell(formatChild);
            formatChild.setColumnIndex(forColumn);
            column1.addCell(formatChild);
            gridFormatData.addCell(formatChild);
        }
    }

    /**
     * Does nothing in keep-together mode. Otherwise it builds row labels when enabled, then column
     * labels, then calls adjustChildOffset on every label in the container, including labels that
     * existed before this call.
     */
    private void makeLabels() throws FormatException
    {
        if (formatOptions.keepTogether == false)
        {
            if (hasRowLabels)
            {
                if (LOG.isDebugEnabled())
                {
                    LOG.debug("Making row labels.");
                }
                makeRowLabels(gridFormatData);
            }

            if (LOG.isDebugEnabled())
            {
                LOG.debug("Making column labels.");
            }
            makeColumnLabels(gridFormatData);

            int boundaryLabelCount = gridFormatData.getLabelCount();
            int i = 0;
            while (i < boundaryLabelCount)
            {
                GridLabelFormatter boundaryLabel = gridFormatData.getLabel(i);
                boundaryLabel.adjustChildOffset();
                i++;
            }
        }
    }

    /**
     * Gives the container its cell-area size. The width removes the label width, the x origin and
     * the last cellGapBefore from horizontalPosition. Example: label width 1500, origin 0, three
     * positions of 1000 with gap 20: 1500 + 3 × 1020 = 4560, and 4560 - 1500 - 20 = 3040, which is
     * 3 × 1000 + 2 × 20. After a split position, the full width of that position is included.
     */
    private void getBreakOffset(TwipSize labelSize, int rowLabelHeight)
    {
        int width = horizontalPosition - labelSize.getWidth()
                    - rowLabelHeight - cellGapBefore;

        gridFormatData.setWidth (width);

        // Example: label height 500, two rows of 300, rowGap 10, rowGapAfter 30. verticalOffset is
        // 500 + 620 + 20 = 1140, and 1140 - 500 - 30 = 610, which is 600 + 10.
        int height = verticalOffset - labelSize.getHeight()
                     - rowGapAfter;

        gridFormatData.setHeight (height);
        positionLabels(hasRowLabels);
    }

    /**
     * Stacks the rows downward from below the column label block and the columns rightward from
     * after the row label block, adding separator widths between them. Example: top 800, rows of
     * 300 and 250, separator 10 puts the rows at 800 and 1110. Every column gets the first row's
     * y.
     */
    private void positionLabels(boolean hasRowLabels)
    {
        // Assign positions for all of the labels.
        int top_y = gridDefinition.getMaxColumns()
                    + gridFormatData.getOrigin().y;
        int left_x = (hasRowLabels ? gridDefinition.getMaxRows() : 0)
                     + gridFormatData.getOrigin().x;

        int column_y = top_y;
        int row_x = left_x;

        int rowCount = gridFormatData.getRowCount();
        int i = 0;
        while (i < rowCount)
        {
            // set the row's height and position
            AbstractRow row = gridFormatData.getRow(i);
            // A row with no cells is removed when children are generated; the assertions expect
            // that case only for the last row.
            if (row.getCellCount() == 0 && formatOptions.keepTogether == false)
            {
                Assertions.checkWithMessage(false, "row.getNCells () == 0  && !formatOptions.minimal");
                Assertions.check(i == rowCount - 1);
                gridFormatData.removeRow(row);
            }
            else
            {
                row.setY(top_y);
                row.setX(left_x);
                top_y += row.getHeight ()
                         + gridDefinition.getLineWidth (LineMetricKind.Kind.ROW_SEPARATOR);
            }

            i++;
        }

        int columnCount = gridFormatData.getColumnCount();
        i = 0;
        while (i < columnCount)
        {
            AbstractColumn column = gridFormatData.getColumn(i);

            Assertions.check(column != null);

            column.setX(row_x);
            column.setY(column_y);
            row_x += column.getWidth()
                     + gridDefinition.getLineWidth (LineMetricKind.Kind.COLUMN_SEPARATOR);

            i++;
        }
    }

    /**
     * Creates continuation states for the next page. A vertical state is made when the inner count
     * was cut below the totaller's getRowCount. A horizontal state is made when the outer count
     * was cut or a position was split. The horizontal offset has three cases: a split that began
     * past the limit resumes at the starting column with the full horizontalOffset; a normal split
     * resumes on the last placed position at breakOffset; a clean cut resumes at rowCount with a
     * negative offset of lastWidthLimit minus widthLimit.
     */
    private void setContinuedState(int startingRow, int startingCol) throws FormatException
    {
        if (columnCount < gridTotaller.getRowCount())
        {
            verticalContinuedState = gridFormatData.createVerticalContinuation
                                     (verticalOffset, columnCount,
                                      startingCol, formatOptions.isKeepTogether());

            if (LOG.isDebugEnabled())
            {
                LOG.debug("### Grid vertical continued state: " + verticalContinuedState);
            }
        }

        if (rowCount < gridTotaller.getColumnCount()
                || onHorizontalBreak == true)
        {
            int offsetRow = rowCount;
            int offsetCol = 0;
            boolean useInitialRow = true;
            int topSpacing = 0;

            SectionGridState groupHeader = getCurrentSection();

            if (groupHeader != null)
            {
                // For a section grid, the spacing starts at the section's first column index; the
                // clean-cut case replaces it with rowCount.
                topSpacing = groupHeader.firstColumnIndex;
            }

            if (onHorizontalBreak)
            {
                if (this.breakOffset < 0)
                {
                    // breaking on the first column that didn't fit
                    offsetRow = startingCol;
                    // In the case where the split started past the limit, the whole width laid out
                    // so far becomes the offset, and the initial row is not reused.
                    offsetCol = horizontalOffset;
                    useInitialRow = false;
                }
                else
                {
                    if (firstCellPlaced)
                    {
                        Assertions.checkWithMessage(!keepColsTogether
                                     || !isAtBreak(),
                                     "Failed Assert: !keepColsTogether || !isOnHorizontalBreak ()");
                    }
                    // The split position is laid out again on the next page, shifted by the part
                    // already shown. When the definition reports isSuppressed, the row label width
                    // is added to that shift.
                    offsetRow = (rowCount - 1);
                    offsetCol = breakOffset;

                    if (gridDefinition.isSuppressed())
                    {
                        offsetCol += gridDefinition.getMaxRows();
                    }
                }
            }
            else
            {
                // breaking in the middle of a row set
                offsetCol = -(lastWidthLimit - widthLimit);
                // Example of the clean-cut offset: a grown limit of 10000 clipped to 9800 gives an
                // offset of -200, with spacing equal to the number of outer positions placed.
                topSpacing = offsetRow;
            }

            horizontalContinuedState = gridFormatData.createHorizontalContinuation(offsetCol, startingRow, offsetRow, useInitialRow, topSpacing);

            if (LOG.isDebugEnabled())
            {
                LOG.debug("### Grid horizontal continued state: " + horizontalContinuedState);
            }
        }
    }

    /**
     * True when the current limit was never clipped below the limit recorded by advanceToRow.
     */
    private boolean isAtBreak()
    {
        return widthLimit == lastWidthLimit;
    }

    /**
     * Chooses the row label strategy from the definition. Formatted definitions get grouped label
     * offsets stored on the container, sorted definitions walk rows top-down, and all others walk
     * rows bottom-up with joined borders.
     */
    protected void makeRowLabels(ContainerFormatter rowContainer) throws FormatException
    {
        int rowTotal = gridDefinition.getRowTotal();

        boolean areRowsFormatted = true;
        if (gridDefinition.isFormatted ())
        {
            rowContainer.setRowLabelOffsets(computeRowSizes(areRowsFormatted, rowTotal, rowContainer, gridDefinition));
        }
        else if (gridDefinition.isSorted ())
        {
            formatSortedRowLabels (rowTotal, rowContainer, gridDefinition);
        }
        else
        {
            formatRowsWithBorders (rowTotal, rowContainer, gridDefinition);
        }
    }

    /**
     * Shared by row labels (areRowsFormatted true) and column labels (false). computeSizes fills
     * one offset per label level and one start per group. Each row or column in the container then
     * gets either a single table-layout header or a chain of spanning labels up its node's
     * ancestry, depending on its node's level.
     */
    private long[] computeRowSizes (boolean areRowsFormatted, int valueCount,
                                    ContainerFormatter containerFormatData, ReportGridBase gridFormatType)
        throws FormatException
    {
        long[] rowOffsets = new long [valueCount];

        // For each level, holds the node whose label was made most recently. placeSpanningCell
        // stops climbing when it reaches a node already labelled for an earlier item.
        GridAxis[] rowCellValues = new GridAxis[valueCount];
        Assertions.check(rowCellValues != null);
        int rowIndex;

        int useSpacing;
        if (areRowsFormatted)
        {
            useSpacing = gridFormatType.getRowSpacing ();
        }
        else
        {
            useSpacing = gridFormatType.getColumnSpacing ();
        }
        // There must be at least one group, because the arrays below are sized by the group count.
        Assertions.check(useSpacing > 0);

        GridLabelFormatter[] prevRoofLabels = new GridLabelFormatter[useSpacing];
        Assertions.check(prevRoofLabels != null);
        GridLabelFormatter[] prevEavesLabels = new GridLabelFormatter[useSpacing];
        Assertions.check(prevEavesLabels != null);

        int[] groupStarts = new int[useSpacing];

        for (rowIndex = valueCount - 1; rowIndex >= 0; --rowIndex)
        {
            rowOffsets[rowIndex] = 0;
            rowCellValues[rowIndex] = null;
        }

        for (rowIndex = 0; rowIndex < useSpacing; rowIndex++)
        {
            prevEavesLabels[rowIndex] = null;
            prevRoofLabels[rowIndex] = null;
            groupStarts[rowIndex] = 0;
        }

        LineMetricKind.Kind rowDupBorderStyle;
        if (areRowsFormatted)
        {
            rowDupBorderStyle = LineMetricKind.Kind.ROW_LABEL_SEPARATOR;
        }
        else
        {
            rowDupBorderStyle = LineMetricKind.Kind.COLUMN_LABEL_SEPARATOR;
        }
        gridFormatType.getLineWidth (rowDupBorderStyle);

        computeSizes (areRowsFormatted, groupStarts, rowOffsets);

        boolean doForRow = !areRowsFormatted;

        // height is the count of label rows and offset the count of label columns for this
        // orientation. They shift item indices past the header cells and bound the label ranges.
        int height = gridFormatType.getLabelRowCount (areRowsFormatted);
        int offset = gridFormatType.getLabelColumnCount (doForRow);

        int cellCount;

        if (areRowsFormatted)
        {
            cellCount = containerFormatData.getRowCount();
        }
        else
        {
            cellCount = containerFormatData.getColumnCount();
        }

        for (int labelIndex = 0; labelIndex < cellCount; labelIndex++)
        {
            AbstractFormatObject label;

            if (areRowsFormatted)
            {
                label = containerFormatData.getRow (labelIndex);
            }
            else
            {
                label = containerFormatData.getColumn (labelIndex);
            }
            Assertions.check(label != null);

            TwipPoint rowState = label.getFormatState();
            int rowWidth = label.getWidth();
            int rowHeight = label.getHeight();

            GridAxis rowCell = getCellNode(label);
            int row = rowCell.getLevel();

            ReportObject rowBlank;

            if (areRowsFormatted)
            {
                rowBlank = gridFormatType.getRow(row);
            }
            else
            {
                rowBlank = gridFormatType.getColumn(row);
            }
            // Example: item 2 with one label row before it gets label index 3.
            int currentRowIndex = labelIndex + (areRowsFormatted ? height : offset);

            // Level-0 items in table layout get a plain header cell; every other item gets its
            // ancestor chain of group labels.
            if (row == 0
                    && gridFormatType.isTableLayout ())
            {
                placeSingleCell(areRowsFormatted,
                                currentRowIndex, height, offset,
                                rowState, rowWidth, rowHeight,
                                rowBlank, rowCell, rowOffsets);
            }
            else
            {
                placeSpanningCell(areRowsFormatted,
                        currentRowIndex, height, offset,
                        rowState, rowWidth, rowHeight,
                        rowCellValues, groupStarts, prevRoofLabels,
                        prevEavesLabels, rowBlank, rowCell, rowOffsets);
            }
        }

        // The last open box and label of each group are stretched to the final item index, so they
        // reach the end of the label area.
        if (gridDefinition.extendsLabelBorders ())
        {
            int m = 0;
            while (m < useSpacing)
            {
                int borderRow = cellCount - 1 + (areRowsFormatted ? height : offset);

                if (prevRoofLabels[m] != null)
                {
                    if (areRowsFormatted)
                    {
                        prevRoofLabels[m].setEndRow (borderRow);
                    }
                    else
                    {
                        prevRoofLabels[m].setEndColumn (borderRow);
                    }
                }
                if (prevEavesLabels[m] != null)
                {
                    if (areRowsFormatted)
                    {
                        prevEavesLabels[m].setEndRow (borderRow);
                    }
                    else
                    {
                        prevEavesLabels[m].setEndColumn (borderRow);
                    }
                }
                m++;
            }
        }
        return rowOffsets;
    }

    /**
     * Fills rowOffsets2 with each label level's distance from the outer edge, processing groups
     * from last to first. A group's levels start at getRowHeight or getRowSpan and number
     * getColumnWidth or getColumnSpan, following the names as they stand. In each group the widest
     * visible label, plus an overlap of count per extra visible level, moves location outward. A
     * separator is added between groups. Example: one group of two visible levels sized 800 and
     * 1200, count 50, edge 20 gives location 20 + 1250 = 1270 and offsets 1270 and 1220.
     */
    private int computeSizes (boolean areRowsFormatted, int[] groupStarts,
                              long[] rowOffsets2)
    {
        ReportGridBase gridFormatType = getGridDefinition();
        Assertions.check(gridFormatType != null);

        int count;
        int repeatCount;
        int location;
        int endGapCompensator;
        if (areRowsFormatted)
        {
            repeatCount = gridFormatType.getRowSpacing();
            count = gridFormatType.getKeepTogetherFlag();
            location = gridFormatType.getLineWidth (LineMetricKind.Kind.ROW_LABEL_EDGE);
            endGapCompensator = gridFormatType.getLineWidth (LineMetricKind.Kind.ROW_LABEL_SEPARATOR);
        }
        else
        {
            repeatCount = gridFormatType.getColumnSpacing();
            count = gridFormatType.getRepeatCount();
            location = gridFormatType.getLineWidth (LineMetricKind.Kind.COLUMN_LABEL_EDGE);
            endGapCompensator = gridFormatType.getLineWidth (LineMetricKind.Kind.COLUMN_LABEL_SEPARATOR);
        }

        for (int ctr = repeatCount; ctr > 0; ctr--)
        {
            int rowIndex = ctr - 1;
            int rowOffset;
            int grouping;
            int minSize = 0;
            int rowSpan = 0;

            if (areRowsFormatted)
            {
                rowOffset = gridFormatType.getRowHeight(rowIndex);
                grouping = gridFormatType.getColumnWidth(rowIndex);
            }
            else
            {
                rowOffset = gridFormatType.getRowSpan(rowIndex);
                grouping = gridFormatType.getColumnSpan(rowIndex);
            }

            // Records where this group's levels start; placeSpanningCell uses these as label range
            // bounds.
            groupStarts[rowIndex] = rowOffset;

            // Find the largest used size in this group.
            int i = rowOffset;
            while (i < rowOffset + grouping)
            {
                ReportObject rowBlank;
                if (areRowsFormatted)
                {
                    rowBlank = gridFormatType.getRow(i);
                }
                else
                {
                    rowBlank = gridFormatType.getColumn(i);
                }

                int size = 0;
                if (i == 0
                        && gridFormatType.isTableLayout())
                {
                    if (areRowsFormatted)
                    {
                        if (gridFormatType.isRowHeightFixed() == false)
                        {
                            size = rowBlank.getHeaderWidth();
                            rowSpan++;
                        }
                    }
                    else if (gridFormatType.isColumnWidthFixed() == false)
                    {
                        size = rowBlank.getHeaderHeight();
                        rowSpan++;
                    }
                }
                else if (rowBlank.getOptions().isHidden() == false)
                {
                    if (areRowsFormatted)
                    {
                        size = rowBlank.getLabelWidth();
                    }
                    else
                    {
                        size = rowBlank.getLabelHeight();
                    }
                    rowSpan++;
                }

                // rowSpan counts visible levels so far in this group, not per level, so each
                // deeper visible level adds one more count to its overlap.
                int rowOverlap = count * (rowSpan - 1);
                size += rowOverlap;

                // A level counts toward the maximum only after a visible level has been seen.
                if (rowSpan > 0 && size > minSize)
                {
                    minSize = size;
                }

                i++;
            }

            location += minSize;

            // Assign the offsets of the labels in this group.
            int basicRowSpan = 0;
            i = rowOffset;
            while (i < grouping + rowOffset)
            {
                ReportObject rowBlank;
                if (areRowsFormatted)
                {
                    rowBlank = gridFormatType.getRow(i);
                }
                else
                {
                    rowBlank = gridFormatType.getColumn(i);
                }

                if (i == 0
                        && gridFormatType.isTableLayout())
                {
                    if ((areRowsFormatted && gridFormatType.isRowHeightFixed() == false)
                            || (areRowsFormatted == false && gridFormatType.isColumnWidthFixed() == false))
                    {
                        basicRowSpan++;
                    }
                    // The table-layout header level takes the full group location, with no overlap
                    // subtracted.
                    rowOffsets2[i] = location;
                }
                else
                {
                    if (rowBlank.getOptions().isHidden() == false)
                    {
                        basicRowSpan++;
                    }

                    int rowOverlap;

                    if (basicRowSpan > 0)
                    {
                        rowOverlap = count * (basicRowSpan - 1);
                    }
                    else
                    {
                        // A hidden level before any visible one subtracts a full count.
                        rowOverlap = count;
                    }

                    rowOffsets2[i] = location - rowOverlap;
                }

                i++;
            }

            // The separator goes only between groups, never after group 0, so the returned
            // location ends at the outermost group.
            if (rowIndex != 0)
            {
                location += endGapCompensator;
            }
        }

        return location;
    }

    /**
     * Creates the table-layout header for a level-0 item: a zero-size box plus, when the
     * definition has a title, a text label over the same range. The range covers one label index
     * across the header span, from 0 to offset - 1 for rows or height - 1 for columns, or 0 when
     * that count is 0. Both are shifted back by the offset of the first level and sized by
     * computeRowStart or computeColumnStart.
     */
    private void placeSingleCell(boolean areRowsFormatted,
                                 int index, int height, int offset,
                                 TwipPoint rowState, int rowWidth, int rowHeight,
                                 ReportObject rowBlank, GridAxis rowCell,
                                 long[] rowOffsets2)
                                    throws FormatException
    {
        ReportGridBase gridFormatType = getGridDefinition();
        Assertions.check(gridFormatType != null);
        Assertions.check(gridFormatType.isTableLayout ());

        TwipSize blankLabel = TwipSize.ZERO_SIZE;

        // A single blank cell is straightforward.
        GridLabelFormatter blankInt = createCellBox (gridFormatData, blankLabel, rowCell);

        int group = 0;
        int x1;
        int y1;
        int x2;
        int y2;
        int cellWidth;
        int cellHeight;

        if (areRowsFormatted)
        {
            x1 = index;
            y1 = 0;
            x2 = index;
            y2 = offset == 0 ? 0 : offset - 1;
            cellWidth = computeRowStart(group, rowOffsets2);
            cellHeight = rowHeight;
        }
        else
        {
            x1 = 0;
            y1 = index;
            x2 = height == 0 ? 0 : height - 1;
            y2 = index;
            cellWidth = rowWidth;
            cellHeight = computeColumnStart(group, rowOffsets2);
        }

        blankInt.setStart (x1, y1);
        blankInt.setEnd (x2, y2);

        TwipPoint cellState;
        if (areRowsFormatted)
        {
            cellState = rowState.addXOffset ((int) rowOffsets2[group] * -1);
        }
        else
        {
            cellState = rowState.addYOffset ((int) rowOffsets2[group] * -1);
        }

        blankInt.setFormatState (cellState);
        blankInt.setWidth (cellWidth);
        blankInt.setHeight (cellHeight);

        // The definition must report a title at level 0; a null title still just skips the text
        // label.
        Assertions.check(rowBlank.hasTitle (0));
        TextObject2 headerField = rowBlank.getTitle();
        if (headerField != null)
        {
            GridLabelFormatter blankTex = createCellWithSection(gridFormatData, headerField, rowCell);
            blankTex.setStart (x1, y1);
            blankTex.setEnd (x2, y2);

            TwipPoint infoState;
            int infoWidth;
            int infoHeight;

            if (areRowsFormatted)
            {
                infoState = rowState.addXOffset ((int) rowOffsets2[group] * -1);
                infoWidth = rowBlank.getHeaderWidth();
                infoHeight = rowHeight;
            }
            else
            {
                infoState = rowState.addYOffset ((int) rowOffsets2[group] * -1);
                infoWidth = rowWidth;
                infoHeight = rowBlank.getHeaderHeight();
            }

            blankTex.setFormatState (infoState);
            blankTex.setWidth (infoWidth);
            blankTex.setHeight (infoHeight);
        }
    }

    /**
     * Climbs from an item's node through its parents. At each level not already labelled by the
     * previous item and not sharing a label with the child below, and whose definition has a frame
     * object, it creates an empty group box and a content label. The box and label that were still
     * open for that group are closed at the item before this one. Finally the bottom or right side
     * of every open box is moved to this item's far edge, so group boxes grow item by item.
     */
    private void placeSpanningCell(boolean areRowsFormatted,
                                   int index, int height, int offset,
                                   TwipPoint rowState, int rowWidth, int rowHeight,
                                   GridAxis[] rowCellValues, int[] groupStarts,
                                   GridLabelFormatter[] prevRoofLabels, GridLabelFormatter[] prevEavesLabels,
                                   ReportObject rowBlank, GridAxis rowCell,
                                   long[] rowOffsets2)
                                    throws FormatException
    {
        Assertions.check(gridDefinition != null);

        int row = rowCell.getLevel();
        GridAxis previousCell = rowCell;
        boolean previousIsTopEdge = false;
        int lastRow = -1;

        int lineCount;
        int blankHeight;

        if (areRowsFormatted)
        {
            lineCount = gridDefinition.getRowSpacing();
            // Group index of the current level, read from the definition by level.
            blankHeight = gridDefinition.getCellHeight(row);
        }
        else
        {
            lineCount = gridDefinition.getColumnSpacing();
            blankHeight = gridDefinition.getCellWidth(row);
        }

        while (rowCellValues[row] != previousCell
                && previousCell != null)
        {
            if (previousIsTopEdge == false)
            {
                InsertBase topEdgeObject = rowBlank.getFrameObject();
                if (topEdgeObject != null)
                {
                    TwipSize blankSize = TwipSize.ZERO_SIZE;
                    GridLabelFormatter cellBox = createCellBox(gridFormatData, blankSize, previousCell);

                    // convergeEnd is subtracted from the count of visible levels above the node to
                    // get the label index for this level; a table-layout header that is not
                    // fixed-size takes one more index.
                    int convergeEnd = gridDefinition.getOffsetX();

                    if (gridDefinition.isTableLayout()
                            && (areRowsFormatted && !gridDefinition.isRowHeightFixed()
                                || !areRowsFormatted && !gridDefinition.isColumnWidthFixed()))
                    {
                        convergeEnd--;
                    }
                    int eavesEnd = countColumnsSpanned(gridDefinition, previousCell) - convergeEnd;
                    int x1;
                    int x2;
                    int y1;
                    int y2;

                    if (areRowsFormatted)
                    {
                        x1 = index;
                        x2 = index;
                        y1 = groupStarts[blankHeight];
                        y2 = eavesEnd - 1;

                        // When the level's index equals its group start the box would be empty. It
                        // is stretched to just before the child's group, or to the end of the
                        // header span when there is no child level.
                        if (eavesEnd == groupStarts[blankHeight])
                        {
                            if (lastRow >= 0)
                            {
                                y2 = groupStarts[lastRow] - 1;
                            }
                            else
                            {
                                y2 = offset == 0 ? 0 : offset - 1;
                            }
                        }
                    }
                    else
                    {
                        x1 = groupStarts[blankHeight];
                        x2 = eavesEnd - 1;
                        y1 = index;
                        y2 = index;

                        if (eavesEnd == groupStarts[blankHeight])
                        {
                            if (lastRow >= 0)
                            {
                                x2 = groupStarts[lastRow] - 1;
                            }
                            else
                            {
                                x2 = height == 0 ? 0 : height - 1;
                            }
                        }
                    }

                    cellBox.setStart (x1, y1);
                    cellBox.setEnd (x2, y2);

                    int cellWidth = 0;
                    int cellHeight = 0;
                    TwipPoint cellState;
                    if (areRowsFormatted)
                    {
                        cellWidth = computeRowStart (blankHeight, rowOffsets2);
                        cellState = rowState.addXOffset
                                ((int) rowOffsets2[gridDefinition.getRowHeight (blankHeight)] * -1);
                    }
                    else
                    {
                        cellHeight = computeColumnStart (blankHeight, rowOffsets2);
                        cellState = rowState.addYOffset
                                ((int) rowOffsets2[gridDefinition.getRowSpan (blankHeight)] * -1);
                    }

                    cellBox.setFormatState (cellState);
                    cellBox.setWidth (cellWidth);
                    cellBox.setHeight (cellHeight);

                    // Close the previous box of this group.
                    if (blankHeight + 1 < lineCount
                            && prevRoofLabels[blankHeight] != null
                            && prevRoofLabels[blankHeight] != cellBox)
                    {
                        if (areRowsFormatted)
                        {
                            prevRoofLabels[blankHeight].setEndRow (index - 1);
                        }
                        else
                        {
                            prevRoofLabels[blankHeight].setEndColumn (index - 1);
                        }
                    }

                    prevRoofLabels[blankHeight] = cellBox;

                    // Build the actual label based on the field.
                    GridLabelFormatter cap = createCellWithImage(gridFormatData, topEdgeObject, previousCell);

                    if (areRowsFormatted)
                    {
                        x1 = index;
                        x2 = index;
                        y1 = countColumnsSpanned(gridDefinition, previousCell) - convergeEnd;
                        y2 = offset - 1;
                        // The content label runs from this level's index to just before the
                        // child's group start, or to the last label index when there is no child.
                        if (lastRow >= 0)
                        {
                            y2 = groupStarts[lastRow] - 1;
                        }

                        Assertions.check(y1 >= groupStarts[blankHeight]);
                        Assertions.check(y1 <= y2);
                    }
                    else
                    {
                        x1 = countColumnsSpanned(gridDefinition, previousCell) - convergeEnd;
                        x2 = height - 1;
                        if (lastRow >= 0)
                        {
                            x2 = groupStarts[lastRow] - 1;
                        }
                        y1 = index;
                        y2 = index;

                        Assertions.check(x1 >= groupStarts[blankHeight]);
                        Assertions.check(x1 <= x2);
                    }

                    cap.setStart (x1, y1);
                    cap.setEnd (x2, y2);

                    int width;
                    int capHeight;
                    TwipPoint capState;
                    if (areRowsFormatted)
                    {
                        width = rowBlank.getLabelWidth();
                        capHeight = rowHeight;
                        capState = rowState.addXOffset ((int) rowOffsets2[row] * -1);
                    }
                    else
                    {
                        width = rowWidth;
                        capHeight = rowBlank.getLabelHeight();
                        capState = rowState.addYOffset ((int) rowOffsets2[row] * -1);
                    }

                    cap.setFormatState (capState);
                    cap.setWidth (width);
                    cap.setHeight (capHeight);

                    if (blankHeight + 1 < lineCount
                            && prevEavesLabels[blankHeight] != null
                            && prevEavesLabels[blankHeight] != cap)
                    {
                        if (areRowsFormatted)
                        {
                            prevEavesLabels[blankHeight].setEndRow (index - 1);
                        }
                        else
                        {
                            prevEavesLabels[blankHeight].setEndColumn (index - 1);
                        }
                    }

                    prevEavesLabels[blankHeight] = cap;

                    // Remembers the labelled node so later items under the same ancestor stop
                    // climbing here.
                    rowCellValues[row] = previousCell;
                }
            }

            GridAxis currentCell = previousCell;
            previousCell = currentCell.getParent();

            if (previousCell != null)
            {
                row = previousCell.getLevel();
                // Keeps the group index of the child just handled, so the parent's ranges end
                // before the child's group.
                lastRow = blankHeight;

                if (areRowsFormatted)
                {
                    blankHeight = gridDefinition.getCellHeight(row);
                    rowBlank = gridDefinition.getRow(row);
                }
                else
                {
                    blankHeight = gridDefinition.getCellWidth(row);
                    rowBlank = gridDefinition.getColumn(row);
                }
                // Labels shared between child and parent skip the parent's label creation on the
                // next iteration.
                previousIsTopEdge = currentCell.sharesLabelWith(previousCell, gridDefinition);
            }
        }

        for (int level = 0; level < lineCount; level++)
        {
            if (prevRoofLabels[level] != null)
            {
                if (areRowsFormatted)
                {
                    prevRoofLabels[level].setBottom (rowState.y + rowHeight);
                }
                else
                {
                    prevRoofLabels[level].setRight (rowState.x + rowWidth);
                }
            }
        }
    }

    /**
     * Width of a row label group: its first level's offset minus the next group's first-level
     * offset and the separator, or minus the left-edge width for the last group. Example: offsets
     * 2500 and 1220 with separator 15 give 1265; a last group at 1220 with edge 20 gives 1200.
     */
    private int computeRowStart(int groupIndex, long[] rowOffsets2)
    {
        int vertOffset = gridDefinition.getRowHeight (groupIndex);

        Assertions.check(vertOffset < rowOffsets2.length);

        long topOffset = rowOffsets2[vertOffset];
        long bottomGap = gridDefinition.getLineWidth (LineMetricKind.Kind.LEFT_EDGE);

        if (groupIndex < gridDefinition.getRowSpacing () - 1)
        {
            int i = gridDefinition.getRowHeight (groupIndex + 1);

            Assertions.check(i < rowOffsets2.length);

            bottomGap = rowOffsets2[i] + gridDefinition.getLineWidth (LineMetricKind.Kind.ROW_LABEL_SEPARATOR);
        }
        return (int)(topOffset - bottomGap);
    }

    /**
     * Column counterpart of computeRowStart, using the top edge and the column label separator
     * widths.
     */
    private int computeColumnStart(int groupIndex, long[] rowOffsets2)
    {
        int rowIndex = gridDefinition.getRowSpan (groupIndex);

        Assertions.check(rowIndex < rowOffsets2.length);

        long leftOffset = rowOffsets2[rowIndex];
        long rightGap = gridDefinition.getLineWidth (LineMetricKind.Kind.TOP_EDGE);

        if (groupIndex < gridDefinition.getColumnSpacing () - 1)
        {
            int i = gridDefinition.getRowSpan (groupIndex + 1);

            Assertions.check(i < rowOffsets2.length);
            rightGap = rowOffsets2[i] + gridDefinition.getLineWidth (LineMetricKind.Kind.COLUMN_LABEL_SEPARATOR);
        }

        return (int)(leftOffset - rightGap);
    }

    /**
     * Creates a label with no content, registers it with the container, and gives it the label
     * format of the node's definition. Such boxes draw group borders, or are filled later by
     * formatColumnLabel.
     */
    private GridLabelFormatter createCellBox(ContainerFormatter container, TwipSize labelSize, GridAxis node)
    {
        GridLabelFormatter newLabel = new GridLabelFormatter (container, labelSize, node, false);

        Assertions.check(newLabel != null);

        newLabel.setLabelFormat (node.getDefinition(gridDefinition).getLabelFormat ());
        container.addLabel(newLabel);

        return newLabel;
    }

    /**
     * Formats a frame object into a label. The change context has -1 on the side the node is not
     * on: a column node uses (-1, index) and a row node uses (index, -1). When the object is
     * skipped or yields nothing, an empty label of the object's size is used, so a label always
     * exists and is registered. The layout is cast to LayoutSection.
     */
    private GridLabelFormatter createCellWithImage(ContainerFormatter container, InsertBase headerType, GridAxis node)
        throws FormatException
    {
        Assertions.check(headerType.getObjectInfo ().isPlaceholder () == false);

        GridLabelFormatter labelFormatData = null;
        ChangeContext headerChangeContext;

        if (node.isColumn())
        {
            headerChangeContext = gridTotaller.getChangeContext (-1, node.getIndex());
        }
        else
        {
            headerChangeContext = gridTotaller.getChangeContext (node.getIndex(), -1);
        }

        Assertions.check(headerChangeContext != null);

        FormattedObject formatObject = null;

        if (headerChangeContext != null
                && !shouldSkipCell(headerType, headerChangeContext,
                                   formatOptions.isFinal, cellFactory))
        {
            LayoutOutcome intermediateFormatData = getReusableFormatter();

            ObjectFormatParams labelFormatOptions = getFormatHandle();

            formatObject = cellFactory.createObjectLayout(headerType, headerChangeContext, labelFormatOptions, intermediateFormatData);
        }

        LayoutSection objectFormatData = (LayoutSection)formatObject;

        if (objectFormatData != null)
        {
            labelFormatData = new GridLabelFormatter (container, objectFormatData, node);
        }
        else
        {
            labelFormatData = new GridLabelFormatter (container, headerType.getSize (), node, false);
        }

        container.addLabel(labelFormatData);
        labelFormatData.setLabelFormat (node.getDefinition (gridDefinition).getLabelFormat ());

        return labelFormatData;
    }

    /**
     * Builds a title label the same way as createCellWithImage, but formats it only when the
     * container enables label formatting. The result is cast to TextFormatData, and an empty label
     * of the title's size is used otherwise.
     */
    private GridLabelFormatter createCellWithSection(ContainerFormatter container, TextObject2 headerField, GridAxis node)
        throws FormatException
    {
        GridLabelFormatter labelFormatData;
        ChangeContext headerChangeContext;
        if (node.isColumn())
        {
            headerChangeContext = gridTotaller.getChangeContext (-1, node.getIndex());
        }
        else
        {
            headerChangeContext = gridTotaller.getChangeContext (node.getIndex(), -1);
        }

        TextFormatData blankLabel = null;

        if (container.isLabelFormattingEnabled()
                && shouldSkipCell(headerField, headerChangeContext,
                                  formatOptions.isFinal, cellFactory) == false)
        {
            Assertions.check(headerField.getObjectInfo ().isPlaceholder () == false);

            ObjectFormatParams labelFormatOptions = getFormatHandle();

            LayoutOutcome intermediateFormatData = getReusableFormatter();

            blankLabel = (TextFormatData) cellFactory.createObjectLayout(headerField, headerChangeContext, labelFormatOptions, intermediateFormatData);
        }

        // make a borderless blank label if we don't have one
        if (blankLabel == null)
        {
            labelFormatData = new GridLabelFormatter (container, headerField.getSize(), node, false);
        }
        else
        {
            labelFormatData = new GridLabelFormatter (container, blankLabel, node);
        }

        Assertions.check(labelFormatData != null);

        labelFormatData.setLabelFormat (node.getDefinition (gridDefinition).getLabelFormat ());

        container.addLabel(labelFormatData);

        return labelFormatData;
    }

    /**
     * Builds row labels top-down. For each row it climbs the node's ancestry, making a frame label
     * per level. It stops at a node that already has a frame label from an earlier row, since its
     * ancestors are labelled too. Title labels are added where a parent skips levels. Afterwards,
     * open labels of levels above the row's own level are extended one row further.
     */
    private void formatSortedRowLabels(int rowTotal, ContainerFormatter rowContainer,
                                       ReportGridBase gridFormatType) throws FormatException
    {
        boolean rowRequested = false;
        // Label-grid row offset for the first row, read from getWidthAuto.
        int cellHeight = gridFormatType.getWidthAuto();
        int initialRowCount = gridFormatType.getLabelColumnCount (rowRequested);

        int[] rowEnds = new int[rowTotal];
        Assertions.check(rowEnds != null);
        int[] rowSizes = new int[rowTotal];
        Assertions.check(rowSizes != null);
        GridLabelFormatter[] prevRoofLabels = new GridLabelFormatter[rowTotal];
        Assertions.check(prevRoofLabels != null);
        GridLabelFormatter[] prevEavesLabels = new GridLabelFormatter[rowTotal];
        Assertions.check(prevEavesLabels != null);

        for (int i = rowTotal - 1; i >= 0; i--)
        {
            prevRoofLabels[i] = null;
            prevEavesLabels[i] = null;
        }

        computeBorderOffsets(rowEnds, rowSizes, gridFormatType, rowTotal);

        int rowLabelCount = rowContainer.getRowCount();
        for (int rowIndex = 0; rowIndex < rowLabelCount; rowIndex++)
        {
            AbstractRow row = rowContainer.getRow(rowIndex);
            Assertions.check(row != null);

            TwipPoint formatState = row.getFormatState();
            int rowHeight = row.getHeight();
            GridAxis axisBlank = getCellNode(row);
            GridAxis previousBlank = null;
            int startLevel = axisBlank.getLevel();
            boolean showTitle = true;

            while (axisBlank != null)
            {
                int level = axisBlank.getLevel();
                int spanned = countColumnsSpanned(gridFormatType, axisBlank);
                ReportObject reportObject = gridFormatType.getRow(level);

                InsertBase newObject = null;
                // The deepest level always gets its frame label; higher levels only when not
                // suppressed.
                if (!reportObject.getOptions().isSuppressed() || level == rowTotal - 1)
                {
                    newObject = reportObject.getFrameObject();
                }

                if (!showTitle)
                {
                    prevEavesLabels[level] = null;
                }

                if (newObject != null)
                {
                    // this label was already made for an earlier row
                    if (prevRoofLabels[level] != null && axisBlank.equals(prevRoofLabels[level].getNode()))
                    {
                        break;
                    }

                    GridLabelFormatter boundaryLabel = createCellWithImage(rowContainer, newObject, axisBlank);
                    int rowOffset = gridFormatType.getOffsetX();
                    // The label column is the count of visible levels above the node minus
                    // getOffsetX, floored at 0.
                    int column = spanned < rowOffset ? 0 : spanned - rowOffset;
                    boundaryLabel.setStart (rowIndex + cellHeight, column);
                    boundaryLabel.setEnd (rowIndex + cellHeight, column);
                    // Shifts left from the row's position by this level's distance from the edge,
                    // as computed by computeBorderOffsets.
                    boundaryLabel.setFormatState (formatState.addXOffset (rowEnds[level] * -1));
                    boundaryLabel.setWidth (reportObject.getLabelWidth());
                    boundaryLabel.setHeight (rowHeight);
                    prevRoofLabels[level] = boundaryLabel;
                }

                TextObject2 topEdgeObject = null;
                if (!reportObject.getOptions().isSuppressed() && reportObject.hasTitle (level) && showTitle)
                {
                    topEdgeObject = reportObject.getTitle();
                }

                if (topEdgeObject != null)
                {
                    GridLabelFormatter eavesField = createCellWithSection(rowContainer, topEdgeObject, axisBlank);
                    int column = spanned;
                    if (gridFormatType.extendsLabelBorders())
                    {
                        column++;
                    }
                    eavesField.setStart (rowIndex + cellHeight, column);

                    int lastColumn = initialRowCount - 1;
                    if (previousBlank != null)
                    {
                        // A title label ends just before the child's frame label column, or at the
                        // last label column when this is the first level visited.
                        lastColumn = prevRoofLabels[previousBlank.getLevel()].getStartColumn() - 1;
                    }
                    eavesField.setEnd (rowIndex + cellHeight, initialRowCount == 0 ? 0 : lastColumn);

                    // The title starts where the next deeper level ends; a single-level table
                    // layout uses level 0 instead.
                    int headerIndex = level + 1;
                    if (gridFormatType.isTableLayout() && rowTotal == 1)
                    {
                        headerIndex = 0;
                    }

                    eavesField.setFormatState (formatState.addXOffset (rowEnds[headerIndex] * -1));
                    eavesField.setWidth (rowSizes[level]);
                    eavesField.setHeight (rowHeight);
                    prevEavesLabels[level] = eavesField;
                }

                previousBlank = axisBlank;
                axisBlank = axisBlank.getParent();

                // clear the levels skipped by the parent
                if (axisBlank != null && axisBlank.getLevel() != level - 1)
                {
                    for (int mid = axisBlank.getLevel() + 1; mid < level; mid++)
                    {
                        prevRoofLabels[mid] = null;
                    }
                }
                // The next level shows a title only when the parent is at least two levels up.
                showTitle = axisBlank != null && level - axisBlank.getLevel() > 1;
            }

            for (int i = 0; i < startLevel; i++)
            {
                // A shallower label that ends before the row's own-level label is stretched by one
                // row to cover this row.
                if (prevRoofLabels[i] != null && prevRoofLabels[i].getEndRow() < prevRoofLabels[startLevel].getEndRow())
                {
                    prevRoofLabels[i].setBottom (formatState.y + rowHeight);
                    prevRoofLabels[i].setEndRow (prevRoofLabels[i].getEndRow() + 1);
                }
                // With joined borders, a title label extends into the next row while that row
                // stays in the same group.
                if (rowContainer.hasJoinedBorders() && prevEavesLabels[i] != null)
                {
                    int nextRow = rowIndex + 1;
                    if (nextRow < rowContainer.getRowCount()
                            && continuesGroup(rowContainer.getRow(rowIndex), rowContainer.getRow(nextRow), i, gridTotaller))
                    {
                        prevEavesLabels[i].setBottom (formatState.y + rowHeight + rowContainer.getRow(nextRow).getHeight());
                        prevEavesLabels[i].setEndRow (prevEavesLabels[i].getEndRow() + 1);
                    }
                }
            }
        }
    }

    /**
     * True when the second item's node has no ancestor at level + 1, and both items' nodes have
     * the same ancestor at level.
     */
    private static boolean continuesGroup(AbstractFormatObject first, AbstractFormatObject second, int level, Grid grid)
    {
        GridAxis nextNode = getAxisNode(grid, second);
        if (nextNode.getAncestor(level + 1) == null)
        {
            GridAxis currentNode = getAxisNode(grid, first);
            if (currentNode.getAncestor(level) == nextNode.getAncestor(level))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Fills rowEnds with each level's distance from the outer edge, working upward from the
     * deepest level. The deepest level is its label width plus the edge. A visible level with a
     * frame adds its own width plus a separator to the level below; any other level copies it.
     * rowSizes then gets each titled parent level's title width. Example: edge 20, separator 10,
     * widths 800 and 600 give ends 820 and 1430, and a titled level 0 gets size 800.
     */
    private void computeBorderOffsets(int[] rowEnds, int[] rowSizes, ReportGridBase gridFormatType, int rowTotal)
    {
        int edgeWidth = gridFormatType.getLineWidth (LineMetricKind.Kind.ROW_LABEL_EDGE);
        int separatorWidth = gridFormatType.getLineWidth (LineMetricKind.Kind.ROW_LABEL_SEPARATOR);

        for (int level = rowTotal; level > 0; level--)
        {
            ReportArea rowArea = gridFormatType.getRow(level - 1);
            Assertions.check(rowArea != null);

            if (rowTotal == 1 && gridFormatType.isTableLayout() && rowArea.hasTitle(level - 1))
            {
                // A single-level table layout with a title measures its header width instead.
                rowEnds[level - 1] = rowArea.getHeaderWidth() + edgeWidth;
            }
            else if (level == rowTotal)
            {
                rowEnds[level - 1] = rowArea.getLabelWidth() + edgeWidth;
            }
            else if (!rowArea.getOptions().isSuppressed() && rowArea.getFrameObject() != null)
            {
                if (rowArea.getFrameObject() != null)
                {
                    rowEnds[level - 1] = rowEnds[level] + rowArea.getLabelWidth() + separatorWidth;
                }
            }
            else
            {
                rowEnds[level - 1] = rowEnds[level];
            }
        }

        if (rowTotal < 2)
        {
            rowSizes[0] = rowEnds[0] - edgeWidth;
            return;
        }

        // The deepest level has no title space; titleStart moves outward past each parent without
        // a title.
        rowSizes[rowTotal - 1] = 0;
        int titleStart = edgeWidth;
        for (int level = rowTotal - 1; level > 0; level--)
        {
            int parentLevel = level - 1;
            ReportArea rowArea = gridFormatType.getRow(parentLevel);
            Assertions.check(rowArea != null);

            if (!rowArea.hasTitle(parentLevel))
            {
                titleStart = rowEnds[parentLevel + 1] + separatorWidth;
            }
            else
            {
                rowSizes[parentLevel] = rowEnds[parentLevel + 1] - titleStart;
            }
        }
    }

    /**
     * Builds row labels bottom-up. For each row, labels at its level and deeper are reset, and the
     * node's ancestry is climbed. Title and frame labels are created until reaching a parent
     * already labelled by a lower row. Then every open label up to the row's level has its top
     * moved to this row and its start row lowered by one, so group labels grow upward through
     * their rows. A final pass trims empty labels that duplicate their neighbour's range.
     */
    private void formatRowsWithBorders(int rowTotal, ContainerFormatter rowContainer,
                                       ReportGridBase gridFormatType) throws FormatException
    {
        int initialRowLabelCount = rowContainer.getLabelCount();
        int[] rowEnds = new int[rowTotal];
        Assertions.check(rowEnds != null);

        int[] rowSizes = new int[rowTotal];
        Assertions.check(rowSizes != null);

        GridLabelFormatter[] prevRoofLabels = new GridLabelFormatter[rowTotal];

        GridLabelFormatter[] prevEavesLabels = new GridLabelFormatter[rowTotal];

        // Reset these to null.
        int initialCount = 0;
        while (initialCount < rowTotal)
        {
            prevRoofLabels[initialCount] = null;
            prevEavesLabels[initialCount] = null;
            initialCount++;
        }

        // Compute the basic offsets.
        computeBorderOffsets(rowEnds, rowSizes, gridFormatType, rowTotal);

        boolean rowRequested = false;
        int cellHeight = gridFormatType.getWidthAuto();
        int initialRowCount = gridFormatType.getLabelColumnCount (rowRequested);

        for (int rowIndex = rowContainer.getRowCount() - 1; rowIndex >= 0; rowIndex--)
        {
            AbstractRow row = rowContainer.getRow(rowIndex);
            Assertions.check(row != null);

            // Levels from this row's own level down to the deepest belonged to rows below and are
            // cleared.
            int colIndex = getRowSpan(row);

            // Destroy the labels below this row's level.
            while (colIndex < rowTotal)
            {
                prevRoofLabels[colIndex] = null;
                prevEavesLabels[colIndex] = null;
                colIndex++;
            }

            GridAxis axisBlank = getCellNode(row);
            gridFormatType.hasRowBorders();
            TwipPoint formatState = row.getFormatState();

            int rowHeight = row.getHeight();

            boolean showTitle = true;
            GridAxis nextBlank;

            for (; axisBlank != null; axisBlank = nextBlank)
            {
                ReportObject reportObject = axisBlank.getDefinition(gridDefinition);
                Assertions.check(reportObject != null);

                int belowTopEdge = axisBlank.getLevel();

                InsertBase newObject = null;

                if (reportObject.getOptions().isSuppressed() == false
                        || axisBlank.getLevel() == rowTotal - 1)
                {
                    newObject = reportObject.getFrameObject();
                }
                TextObject2 topEdgeObject = null;

                if (showTitle == true
                        && reportObject.hasTitle (axisBlank.getLevel()))
                {
                    topEdgeObject = reportObject.getTitle();
                }

                GridLabelFormatter eavesField = null;

                if (topEdgeObject != null)
                {
                    eavesField = createCellWithSection(rowContainer, topEdgeObject, axisBlank);

                    eavesField.setStart (rowIndex + cellHeight, countColumnsSpanned(gridFormatType, axisBlank));
                    // Title labels run from this level's visible index to the last label column,
                    // or 0 when there are none.
                    eavesField.setEnd (rowIndex + cellHeight, initialRowCount == 0 ? 0 : initialRowCount - 1);

                    int headerHeight = belowTopEdge + 1;

                    if (gridFormatType.isTableLayout()
                            && rowTotal == 1)
                    {
                        headerHeight = 0;
                    }

                    eavesField.setFormatState (formatState.addXOffset(rowEnds[headerHeight] * -1));
                    eavesField.setWidth (rowSizes[belowTopEdge]);
                    eavesField.setHeight (rowHeight);
                }

                if (newObject != null)
                {
                    GridLabelFormatter boundaryLabel = createCellWithImage(rowContainer, newObject, axisBlank);

                    int width = countColumnsSpanned (gridFormatType, axisBlank);
                    int rowOffset = gridFormatType.getOffsetX();

                    boundaryLabel.setStart (rowIndex + cellHeight,
                            width < rowOffset
                            ? 0
                            : width - rowOffset);
                    // A frame label not in the last label column starts one row lower; for a label
                    // kept below, the decrement at the end of this row's pass brings it back.
                    if (width + 1 - rowOffset < gridFormatType.getLabelColumnCount (false))
                    {
                        boundaryLabel.setStartRow (boundaryLabel.getStartRow() + 1);
                    }
                    boundaryLabel.setEnd (rowIndex + cellHeight,
                            width < rowOffset
                            ? 0
                            : width - rowOffset);

                    boundaryLabel.setFormatState (formatState.addXOffset(rowEnds[belowTopEdge] * -1));
                    boundaryLabel.setHeight (rowHeight);
                    boundaryLabel.setWidth (boundaryLabel.getDefaultWidth ());

                    // Deepest-level labels are not remembered, so they are neither stretched
                    // upward nor used to stop the climb.
                    if (axisBlank.getLevel() != rowTotal - 1)
                    {
                        int cellIndex = axisBlank.getLevel();
                        Assertions.check(cellIndex < rowTotal);

                        prevRoofLabels[cellIndex] = boundaryLabel;
                        prevEavesLabels[cellIndex] = eavesField;
                    }
                }

                nextBlank = axisBlank.getParent();

                // If the parent already has a label, stop; otherwise clear the skipped levels.
                if (nextBlank != null)
                {
                    GridLabelFormatter existingField = prevRoofLabels[nextBlank.getLevel()];

                    if (existingField != null
                            && existingField.getNode().equals(nextBlank))
                    {
                        // The parent was labelled for a lower row of the same group; that label is
                        // stretched below instead of being recreated.
                        break;
                    }

                    showTitle = (axisBlank.getLevel()
                                 - nextBlank.getLevel() > 1);

                    for (int mid = nextBlank.getLevel() + 1; mid < axisBlank.getLevel(); mid++)
                    {
                        prevRoofLabels[mid] = null;
                        prevEavesLabels[mid] = null;
                    }
                }
            }

            int splatCount = getRowSpan(row);

            // Example: with cellHeight 0 and a start row raised to 8 at creation, the passes for
            // rows 7, 6 and 5 of the same group bring it to 5.
            for (int virtualColumnIndex = 0; virtualColumnIndex <= splatCount; ++virtualColumnIndex)
            {
                Assertions.check(virtualColumnIndex < rowTotal);

                GridLabelFormatter roofBox = prevRoofLabels[virtualColumnIndex];

                if (roofBox != null)
                {
                    GridLabelFormatter eavesBox = prevEavesLabels[virtualColumnIndex];
                    if (eavesBox != null && rowContainer.hasJoinedBorders())
                    {
                        // The title's top moves up only while the nearest deeper labelled node (or
                        // the row's own node) is in the same branch as the title's node.
                        GridAxis currentRowCell = findNextCellRow (prevRoofLabels, splatCount, virtualColumnIndex);

                        if (currentRowCell == null)
                        {
                            currentRowCell = getCellNode(row);
                        }
                        if (currentRowCell != null
                                && rowContainer.isSameBranch (currentRowCell, eavesBox.getNode()))
                        {
                            eavesBox.setTop (formatState.y);
                        }
                    }

                    roofBox.setTop (formatState.y);
                    roofBox.setStartRow (roofBox.getStartRow()
                            == 0
                            ? 0
                            : roofBox.getStartRow() - 1);
                }
            }
        }

        // Clean up the edges of any repeats.
        int i = initialRowLabelCount;
        // Only labels added by this call are compared. An empty label with the same rows and start
        // column as the next label moves its start column by one; otherwise the next label's end
        // row is pulled back by one when the two share an end row above 0.
        while (rowContainer.getLabelCount() > 0
                && i < rowContainer.getLabelCount() - 1)
        {
            GridLabelFormatter leftField = rowContainer.getLabel(i);

            if (leftField.getContent() == null)
            {
                GridLabelFormatter rightField = rowContainer.getLabel(i + 1);

                if (leftField.getStartRow() == rightField.getStartRow()
                        && leftField.getEndRow() == rightField.getEndRow()
                        && leftField.getStartColumn() == rightField.getStartColumn())
                {
                    leftField.setStartColumn (leftField.getStartColumn() + 1);
                }
                else if (rightField.getEndRow() == leftField.getEndRow()
                         && rightField.getEndRow() > 0)
                {
                    rightField.setEndRow (rightField.getEndRow() - 1);
                }
            }
            i++;
        }
    }

    /**
     * Returns the node of the first remembered label deeper than colSplat, up to splatCount, or
     * null when there is none.
     */
    private static GridAxis findNextCellRow(GridLabelFormatter[] prevRoofLabels,
                                                int splatCount, int colSplat)
    {
        GridAxis nextCell = null;
        int i = colSplat + 1;
        while (i <= splatCount)
        {
            GridLabelFormatter nextField = prevRoofLabels[i];
            if (nextField != null)
            {
                nextCell = nextField.getNode();
                break;
            }

            i++;
        }
        return nextCell;
    }

    /**
     * Same three strategies as makeRowLabels, chosen by the column flags; formatted columns reuse
     * computeRowSizes with the column orientation.
     */
    protected void makeColumnLabels(ContainerFormatter containerFormatData) throws FormatException
    {
        int label = gridDefinition.getColumnTotal();
        final boolean nonSplitPage = false;

        if (gridDefinition.isColumnFormatted())
        {
            containerFormatData.setColumnLabelOffsets(computeRowSizes(nonSplitPage, label, containerFormatData, gridDefinition));
        }
        else if (gridDefinition.isColumnSorted())
        {
            formatSortedColumnLabels(label, containerFormatData, gridDefinition);
        }
        else
        {
            formatColumnsWithBorders(label, containerFormatData, gridDefinition);
        }
    }

    /**
     * Formats the content of a column frame label once its final extent is known. The label's
     * available size is set on the shared format parameters only for this call and cleared
     * afterward, so other objects are not constrained by it. A null label is ignored, and a null
     * layout leaves the label's content unchanged.
     */
    private void formatColumnLabel(GridLabelFormatter label) throws FormatException
    {
        if (label == null)
        {
            return;
        }

        GridAxis node = label.getNode();
        InsertBase labelObject = node.getDefinition(gridDefinition).getFrameObject();
        Assertions.check(labelObject != null);
        Assertions.check(!labelObject.getObjectInfo().isPlaceholder());
        Assertions.check(node.isColumn());

        ChangeContext headerChangeContext = gridTotaller.getChangeContext(-1, node.getIndex());
        Assertions.check(headerChangeContext != null);

        FormattedObject formatObject = null;
        if (headerChangeContext != null
                && !shouldSkipCell(labelObject, headerChangeContext, formatOptions.isFinal, cellFactory))
        {
            LayoutOutcome intermediateFormatData = getReusableFormatter();
            ObjectFormatParams labelFormatOptions = getFormatHandle();
            labelFormatOptions.setAvailableSize(label.getAvailableSize());
            formatObject = cellFactory.createObjectLayout(labelObject, headerChangeContext, labelFormatOptions, intermediateFormatData);
            labelFormatOptions.setAvailableSize((TwipSize) null);
        }

        if (formatObject != null)
        {
            label.setContent(formatObject);
        }
    }

    /**
     * Column counterpart of formatRowsWithBorders, walking columns right to left. Deepest-level
     * frame labels are formatted at once. Higher levels start as empty boxes and get content
     * through formatColumnLabel only when their group is finished: cleared, replaced, or at the
     * end. The content is therefore laid out at the stretched width. Labels are also widened for
     * columns on neighbouring pages.
     */
    private void formatColumnsWithBorders(int columnTotal, ContainerFormatter columnContainer,
                                          ReportGridBase gridFormatType) throws FormatException
    {
        int initialLabelCount = columnContainer.getLabelCount();
        int[] columnEnds = new int[columnTotal];
        Assertions.check(columnEnds != null);

        int[] columnSizes = new int[columnTotal];
        Assertions.check(columnSizes != null);

        GridLabelFormatter[] prevRoofLabels = new GridLabelFormatter[columnTotal];
        GridLabelFormatter[] prevEavesLabels = new GridLabelFormatter[columnTotal];

        for (int i = 0; i < columnTotal; i++)
        {
            prevRoofLabels[i] = null;
            prevEavesLabels[i] = null;
        }

        int labelRowCount = gridFormatType.getLabelRowCount(false);
        int labelOffset = gridFormatType.getHeightAuto();

        computeColumnBorderOffsets(columnEnds, columnSizes, gridFormatType, columnTotal);

        for (int columnIndex = columnContainer.getColumnCount() - 1; columnIndex >= 0; columnIndex--)
        {
            AbstractColumn column = columnContainer.getColumn(columnIndex);
            Assertions.check(column != null);

            // Finish the labels below this column's level.
            for (int level = getColumnSpan(column); level < columnTotal; level++)
            {
                // Labels at this column's level and deeper are complete, so their content is
                // formatted before they are dropped.
                formatColumnLabel(prevRoofLabels[level]);
                prevRoofLabels[level] = null;
                prevEavesLabels[level] = null;
            }

            GridAxis axisBlank = getCellNode(column);
            TwipPoint formatState = column.getFormatState();
            int columnWidth = column.getWidth();

            boolean showTitle = true;
            GridAxis nextBlank;

            for (; axisBlank != null; axisBlank = nextBlank)
            {
                ReportObject reportObject = axisBlank.getDefinition(gridDefinition);
                Assertions.check(reportObject != null);

                int level = axisBlank.getLevel();
                boolean isLastLevel = axisBlank.getLevel() == columnTotal - 1;

                InsertBase newObject = null;
                if (!reportObject.getOptions().isSuppressed() || isLastLevel)
                {
                    newObject = reportObject.getFrameObject();
                }

                TextObject2 topEdgeObject = null;
                if (showTitle && reportObject.hasTitle(axisBlank.getLevel()))
                {
                    topEdgeObject = reportObject.getTitle();
                }

                GridLabelFormatter eavesField = null;

                if (topEdgeObject != null)
                {
                    eavesField = createCellWithSection(columnContainer, topEdgeObject, axisBlank);
                    eavesField.setStart(countColumnsSpanned(gridFormatType, axisBlank), columnIndex + labelOffset);
                    eavesField.setEnd(labelRowCount == 0 ? 0 : labelRowCount - 1, columnIndex + labelOffset);

                    int headerIndex = level + 1;
                    if (gridFormatType.isTableLayout() && columnTotal == 1)
                    {
                        headerIndex = 0;
                    }

                    eavesField.setFormatState(formatState.addYOffset(-1 * columnEnds[headerIndex]));
                    eavesField.setWidth(columnWidth);
                    eavesField.setHeight(columnSizes[level]);
                }

                if (newObject != null)
                {
                    GridLabelFormatter boundaryLabel;
                    // Deepest-level labels never span columns, so they can be formatted
                    // immediately.
                    if (isLastLevel)
                    {
                        boundaryLabel = createCellWithImage(columnContainer, newObject, axisBlank);
                    }
                    else
                    {
                        boundaryLabel = createCellBox(columnContainer, newObject.getSize(), axisBlank);
                    }

                    int spanned = countColumnsSpanned(gridFormatType, axisBlank);
                    int columnOffset = gridFormatType.getOffsetX();

                    boundaryLabel.setStart(spanned < columnOffset ? 0 : spanned - columnOffset, columnIndex + labelOffset);
                    if (spanned + 1 - columnOffset < gridFormatType.getLabelRowCount(false))
                    {
                        boundaryLabel.setStartColumn(boundaryLabel.getStartColumn() + 1);
                    }
                    boundaryLabel.setEnd(spanned < columnOffset ? 0 : spanned - columnOffset, columnIndex + labelOffset);

                    TwipSize labelSize = boundaryLabel.getSize();
                    TwipPoint labelState = formatState.addYOffset(-1 * columnEnds[level]);
                    boundaryLabel.setWidth(columnWidth);
                    boundaryLabel.setHeight(labelSize.cy);
                    boundaryLabel.setFormatState(labelState);

                    if (!isLastLevel)
                    {
                        int cellIndex = axisBlank.getLevel();
                        Assertions.check(cellIndex < columnTotal);
                        // A label being replaced at this level is complete and is formatted first.
                        formatColumnLabel(prevRoofLabels[cellIndex]);
                        prevRoofLabels[cellIndex] = boundaryLabel;
                        prevEavesLabels[cellIndex] = eavesField;
                    }
                }

                nextBlank = axisBlank.getParent();

                if (nextBlank != null)
                {
                    GridLabelFormatter existingField = prevRoofLabels[nextBlank.getLevel()];
                    if (existingField != null && existingField.getNode().equals(nextBlank))
                    {
                        break;
                    }

                    showTitle = axisBlank.getLevel() - nextBlank.getLevel() > 1;

                    for (int mid = nextBlank.getLevel() + 1; mid < axisBlank.getLevel(); mid++)
                    {
                        formatColumnLabel(prevRoofLabels[mid]);
                        prevRoofLabels[mid] = null;
                        prevEavesLabels[mid] = null;
                    }
                }
            }

            int splatCount = getColumnSpan(column);

            for (int virtualRowIndex = 0; virtualRowIndex <= splatCount; virtualRowIndex++)
            {
                Assertions.check(virtualRowIndex < columnTotal);

                GridLabelFormatter roofBox = prevRoofLabels[virtualRowIndex];
                if (roofBox != null)
                {
                    GridLabelFormatter eavesBox = prevEavesLabels[virtualRowIndex];
                    if (eavesBox != null && columnContainer.hasJoinedBorders())
                    {
                        GridAxis currentCell = findNextCellRow(prevRoofLabels, splatCount, virtualRowIndex);
                        if (currentCell == null)
                        {
                            currentCell = getCellNode(column);
                        }
                        if (currentCell != null && columnContainer.isSameBranch(currentCell, eavesBox.getNode()))
                        {
                            eavesBox.setLeft(formatState.x);
                        }
                    }

                    roofBox.setLeft(formatState.x);
                    roofBox.setStartColumn(roofBox.getStartColumn() == 0 ? 0 : roofBox.getStartColumn() - 1);
                }
            }

            // Only the first and last columns are widened, and only while a section continues or a
            // break split the last position.
            extendLabelsFromPreviousPage(columnIndex == 0, columnContainer, columnTotal, prevRoofLabels);
            extendLabelsToBreak(columnIndex == columnContainer.getColumnCount() - 1, columnContainer, columnTotal, prevRoofLabels);
        }

        // Groups still open after the leftmost column are formatted here.
        for (int i = 0; i < columnTotal; i++)
        {
            formatColumnLabel(prevRoofLabels[i]);
        }

        // Clean up the edges of any repeats.
        for (int i = initialLabelCount; columnContainer.getLabelCount() > 0 && i < columnContainer.getLabelCount() - 1; i++)
        {
            GridLabelFormatter leftField = columnContainer.getLabel(i);
            if (leftField.getContent() == null)
            {
                GridLabelFormatter rightField = columnContainer.getLabel(i + 1);
                if (leftField.getStartColumn() == rightField.getStartColumn()
                        && leftField.getEndColumn() == rightField.getEndColumn()
                        && leftField.getStartRow() == rightField.getStartRow())
                {
                    leftField.setStartRow(leftField.getStartRow() + 1);
                }
                else if (rightField.getEndColumn() == leftField.getEndColumn()
                         && rightField.getEndColumn() > 0)
                {
                    rightField.setEndColumn(rightField.getEndColumn() - 1);
                }
            }
        }
    }

    /**
     * Widens the parent labels of the last column by the columns that follow it on the next page.
     */
    private void extendLabelsToBreak(boolean isLastColumn, ContainerFormatter container, int levelCount,
                                     GridLabelFormatter[] labels) throws FormatException
    {
        // A split that began past the limit adds no width.
        if (isLastColumn && onHorizontalBreak)
        {
            if (breakOffset < 0)
            {
                return;
            }

            AbstractColumn column = container.getColumn(container.getColumnCount() - 1);
            int level = getColumnSpan(column);
            // Only a node below level 0 in a grid with more than two levels has parent labels to
            // widen.
            if (level != 0 && levelCount > 2)
            {
                int[] extraWidths = new int[level + 1];
                GridAxis[] ancestors = new GridAxis[level + 1];
                GridAxis node = gridTotaller.getColumnNode(column.getIndex(), true);
                // Stores the node and its ancestors by level, so later positions can be compared
                // by identity.
                for (int i = level; i > 0; i--)
                {
                    ancestors[i] = node;
                    if (node != null)
                    {
                        node = node.getParent();
                    }
                }

                // The deepest level is excluded, since its labels do not span positions.
                if (level == levelCount - 1)
                {
                    level--;
                }

                int limit = lastWidthLimit;
                int position = this.horizontalPosition;
                int spacing = Math.max(cellGapBefore, cellGapAfter);

                // Adds the widths of the following positions to each ancestor level they share.
                // With keepColsTogether, it stops once the running position would pass
                // lastWidthLimit. A level that stops matching lowers the limit for later
                // positions. Example: width 1000, gap 20, two following positions under the same
                // level-1 parent gives 2040.
                for (int i = column.getIndex() + 1; i < gridTotaller.getColumnCount(); i++)
                {
                    GridAxis nextNode = gridTotaller.getColumnNode(i, true);
                    if (!nextNode.isSuppressed() && !isRowSuppressed(i))
                    {
                        int width = nextNode.getDefinition(gridDefinition).getDimensions().getWidth() + cellGapBefore;
                        if (keepColsTogether)
                        {
                            if (position + width - cellGapBefore + spacing > limit)
                            {
                                break;
                            }
                            position += width;
                        }

                        for (int j = level; j > 0; j--)
                        {
                            if (findAncestorAtLevel(nextNode, j) == ancestors[j])
                            {
                                extraWidths[j] += width;
                            }
                            else
                            {
                                level = j - 1;
                            }
                        }

                        if (level == 0)
                        {
                            break;
                        }
                    }
                }

                for (int i = getColumnSpan(column); i > 0; i--)
                {
                    Assertions.check(i < levelCount);
                    GridLabelFormatter label = labels[i];
                    if (label != null && extraWidths[i] > 0)
                    {
                        // The label's right side moves past its own width by the width accumulated
                        // for its level.
                        label.setRight(label.getFormatState().x + label.getSize().getWidth() + extraWidths[i]);
                    }
                }
            }
        }
    }

    /**
     * Widens the parent labels of the first column by the columns of the same group on earlier pages.
     */
    private void extendLabelsFromPreviousPage(boolean isFirstColumn, ContainerFormatter container, int levelCount,
                                              GridLabelFormatter[] labels) throws FormatException
    {
        // Runs only for the first column of a continued section grid whose continuation index is
        // above 0.
        if (isFirstColumn && isSectionGrid() && formatOptions.next.getContinueIndex() > 0)
        {
            if (!((SectionGridState) formatOptions.next).isContinued())
            {
                return;
            }

            AbstractColumn column = container.getColumn(0);
            int level = getColumnSpan(column);
            if (level != 0 && levelCount > 2)
            {
                int[] extraWidths = new int[level + 1];
                GridAxis[] ancestors = new GridAxis[level + 1];
                GridAxis node = gridTotaller.getColumnNode(column.getIndex(), true);
                for (int i = level; i > 0; i--)
                {
                    ancestors[i] = node;
                    if (node != null)
                    {
                        node = node.getParent();
                    }
                }

                if (level == levelCount - 1)
                {
                    level--;
                }

                int firstColumn = 0;
                SectionGridState section = getCurrentSection();
                if (section != null)
                {
                    firstColumn = section.firstColumnIndex;
                }

                // Mirror of extendLabelsToBreak, walking earlier positions back to the section's
                // first column index and moving each label's left side outward.
                for (int i = column.getIndex() - 1; i >= 0 && i >= firstColumn; i--)
                {
                    GridAxis previousNode = gridTotaller.getColumnNode(i, true);
                    if (!previousNode.isSuppressed() && !isRowSuppressed(i))
                    {
                        int width = previousNode.getDefinition(gridDefinition).getDimensions().getWidth() + cellGapBefore;

                        for (int j = level; j > 0; j--)
                        {
                            if (findAncestorAtLevel(previousNode, j) == ancestors[j])
                            {
                                extraWidths[j] += width;
                            }
                            else
                            {
                                level = j - 1;
                            }
                        }

                        if (level == 0)
                        {
                            break;
                        }
                    }
                }

                for (int i = getColumnSpan(column); i > 0; i--)
                {
                    Assertions.check(i < levelCount);
                    GridLabelFormatter label = labels[i];
                    if (label != null && extraWidths[i] > 0)
                    {
                        label.setLeft(label.getFormatState().x - extraWidths[i]);
                    }
                }
            }
        }
    }

    /**
     * Climbs until the node's level is at most the given level. It returns null when the chain
     * ends first, and that never equals a stored ancestor.
     */
    private GridAxis findAncestorAtLevel(GridAxis node, int level)
    {
        for (; node != null && node.getLevel() > level; node = node.getParent())
        {
        }
        return node;
    }

    /**
     * Column counterpart of computeBorderOffsets, using label heights, the top edge and the column
     * label separator.
     */
    private void computeColumnBorderOffsets(int[] columnEnds, int[] columnSizes, ReportGridBase gridFormatType, int columnTotal)
    {
        int edgeWidth = gridFormatType.getLineWidth (LineMetricKind.Kind.TOP_EDGE);
        int separatorWidth = gridFormatType.getLineWidth (LineMetricKind.Kind.COLUMN_LABEL_SEPARATOR);
        Assertions.check(columnEnds != null);

        for (int level = columnTotal; level > 0; level--)
        {
            ColumnArea columnArea = gridFormatType.getColumn(level - 1);

            if (columnTotal == 1 && gridFormatType.isTableLayout() && columnArea.hasTitle(level - 1))
            {
                columnEnds[level - 1] = columnArea.getHeaderHeight() + edgeWidth;
            }
            else if (level == columnTotal)
            {
                columnEnds[level - 1] = columnArea.getLabelHeight() + edgeWidth;
            }
            else if (!columnArea.getOptions().isSuppressed() && columnArea.getFrameObject() != null)
            {
                if (columnArea.getFrameObject() != null)
                {
                    columnEnds[level - 1] = columnEnds[level] + columnArea.getLabelHeight() + separatorWidth;
                }
            }
            else
            {
                columnEnds[level - 1] = columnEnds[level];
            }
        }

        if (columnTotal < 2)
        {
            columnSizes[0] = columnEnds[0] - edgeWidth;
            return;
        }

        columnSizes[columnTotal - 1] = 0;
        int titleStart = edgeWidth;
        for (int level = columnTotal - 1; level > 0; level--)
        {
            int parentLevel = level - 1;
            ColumnArea columnArea = gridFormatType.getColumn(parentLevel);
            Assertions.check(columnArea != null);

            if (!columnArea.hasTitle(parentLevel))
            {
                titleStart = columnEnds[parentLevel + 1] + separatorWidth;
            }
            else
            {
                columnSizes[parentLevel] = columnEnds[parentLevel + 1] - titleStart;
            }
        }
    }

    /**
     * Column counterpart of formatSortedRowLabels, walking left to right. Frame labels are created
     * as empty boxes and formatted by formatColumnLabel when replaced, when a skipped level is
     * finished, or at the end.
     */
    private void formatSortedColumnLabels(int columnTotal, ContainerFormatter columnContainer,
                                          ReportGridBase gridFormatType) throws FormatException
    {
        int labelRowCount = gridFormatType.getLabelRowCount(false);
        int labelOffset = gridFormatType.getHeightAuto();

        int[] columnEnds = new int[columnTotal];
        Assertions.check(columnEnds != null);
        int[] columnSizes = new int[columnTotal];
        Assertions.check(columnSizes != null);
        GridLabelFormatter[] prevRoofLabels = new GridLabelFormatter[columnTotal];
        Assertions.check(prevRoofLabels != null);
        GridLabelFormatter[] prevEavesLabels = new GridLabelFormatter[columnTotal];
        Assertions.check(prevEavesLabels != null);

        for (int i = columnTotal - 1; i >= 0; i--)
        {
            prevRoofLabels[i] = null;
            prevEavesLabels[i] = null;
        }

        computeColumnBorderOffsets(columnEnds, columnSizes, gridFormatType, columnTotal);

        int columnLabelCount = columnContainer.getColumnCount();
        for (int columnIndex = 0; columnIndex < columnLabelCount; columnIndex++)
        {
            AbstractColumn column = columnContainer.getColumn(columnIndex);
            Assertions.check(column != null);

            TwipPoint formatState = column.getFormatState();
            int columnWidth = column.getWidth();
            GridAxis axisBlank = getCellNode(column);
            GridAxis previousBlank = null;
            int startLevel = axisBlank.getLevel();
            boolean showTitle = true;

            while (axisBlank != null)
            {
                int level = axisBlank.getLevel();
                int spanned = countColumnsSpanned(gridFormatType, axisBlank);
                ReportObject reportObject = gridFormatType.getColumn(level);

                InsertBase newObject = null;
                if (!reportObject.getOptions().isSuppressed() || level == columnTotal - 1)
                {
                    newObject = reportObject.getFrameObject();
                }

                if (!showTitle)
                {
                    prevEavesLabels[level] = null;
                }

                if (newObject != null)
                {
                    // this label was already made for an earlier column
                    if (prevRoofLabels[level] != null && axisBlank.equals(prevRoofLabels[level].getNode()))
                    {
                        break;
                    }

                    GridLabelFormatter boundaryLabel = createCellBox(columnContainer, newObject.getSize(), axisBlank);
                    int columnOffset = gridFormatType.getOffsetX();
                    int row = spanned < columnOffset ? 0 : spanned - columnOffset;
                    boundaryLabel.setStart(row, columnIndex + labelOffset);
                    boundaryLabel.setEnd(row, columnIndex + labelOffset);
                    boundaryLabel.setFormatState(formatState.addYOffset(-1 * columnEnds[level]));
                    boundaryLabel.setHeight(reportObject.getLabelHeight());
                    boundaryLabel.setWidth(columnWidth);
                    formatColumnLabel(prevRoofLabels[level]);
                    prevRoofLabels[level] = boundaryLabel;
                }

                TextObject2 topEdgeObject = null;
                if (!reportObject.getOptions().isSuppressed() && reportObject.hasTitle(level) && showTitle)
                {
                    topEdgeObject = reportObject.getTitle();
                }

                if (topEdgeObject != null)
                {
                    GridLabelFormatter eavesField = createCellWithSection(columnContainer, topEdgeObject, axisBlank);
                    gridFormatType.getOffsetX();
                    int row = spanned;
                    if (gridFormatType.extendsLabelBorders())
                    {
                        row++;
                    }
                    eavesField.setStart(row, columnIndex + labelOffset);

                    int lastRow = labelRowCount - 1;
                    if (previousBlank != null)
                    {
                        lastRow = prevRoofLabels[previousBlank.getLevel()].getStartRow() - 1;
                    }
                    eavesField.setEnd(labelRowCount == 0 ? 0 : lastRow, columnIndex + labelOffset);

                    int headerIndex = level + 1;
                    if (gridFormatType.isTableLayout() && columnTotal == 1)
                    {
                        headerIndex = 0;
                    }

                    eavesField.setFormatState(formatState.addYOffset(-1 * columnEnds[headerIndex]));
                    eavesField.setHeight(columnSizes[level]);
                    eavesField.setWidth(columnWidth);
                    // The title label is remembered for its level unless it equals the one already
                    // held.
                    if (!eavesField.equals(prevEavesLabels[level]))
                    {
                        prevEavesLabels[level] = eavesField;
                    }
                }

                previousBlank = axisBlank;
                axisBlank = axisBlank.getParent();

                // finish the levels skipped by the parent
                if (axisBlank != null && axisBlank.getLevel() != level - 1)
                {
                    for (int mid = axisBlank.getLevel() + 1; mid < level; mid++)
                    {
                        formatColumnLabel(prevRoofLabels[mid]);
                        prevRoofLabels[mid] = null;
                    }
                }
                showTitle = axisBlank != null && level - axisBlank.getLevel() > 1;
            }

            for (int i = 0; i < startLevel; i++)
            {
                // A shallower label that ends before the column's own-level label is stretched by
                // one column to cover this column.
                if (prevRoofLabels[i] != null && prevRoofLabels[i].getEndColumn() < prevRoofLabels[startLevel].getEndColumn())
                {
                    prevRoofLabels[i].setRight(formatState.x + columnWidth);
                    prevRoofLabels[i].setEndColumn(prevRoofLabels[i].getEndColumn() + 1);
                }
                if (columnContainer.hasJoinedBorders() && prevEavesLabels[i] != null)
                {
                    int nextColumn = columnIndex + 1;
                    if (nextColumn < columnContainer.getColumnCount()
                            && continuesGroup(columnContainer.getColumn(columnIndex), columnContainer.getColumn(nextColumn), i, gridTotaller))
                    {
                        prevEavesLabels[i].setRight(formatState.x + columnWidth + columnContainer.getColumn(nextColumn).getWidth());
                        prevEavesLabels[i].setEndColumn(prevEavesLabels[i].getEndColumn() + 1);
                    }
                }
            }

            extendLabelsFromPreviousPage(columnIndex == 0, columnContainer, columnTotal, prevRoofLabels);
            extendLabelsToBreak(columnIndex == columnContainer.getColumnCount() - 1, columnContainer, columnTotal, prevRoofLabels);
        }

        for (int i = 0; i < columnTotal; i++)
        {
            formatColumnLabel(prevRoofLabels[i]);
        }
    }

    /**
     * Adds separator lines, label borders, the outer corner lines (when the container has an outer
     * border) and then the edges. Group separators are added only for formatted labels with more
     * than one group; row group separators also need the outer border.
     */
    protected void applyBorders(ContainerFormatter container) throws FormatException
    {
        addRowSeparators(container);
        addColumnSeparators(container);
        applyLabelBorders(container);
        if (container.hasOuterBorder())
        {
            addTopEdge(container);
            addCornerBottom(container);
            addCornerRight(container);
        }
        addRowLabelEdge(container);
        addCellTop(container);
        addLeftEdge(container);
        addCellLeft(container);
        addColumnLabelEdge(container);
        addBottomEdge(container);
        addRightEdge(container);

        int rowSpacing = gridDefinition.getRowSpacing();
        if (gridDefinition.hasLine(LineMetricKind.Kind.ROW_LABEL_SEPARATOR) && gridDefinition.isFormatted()
                && container.hasOuterBorder() && rowSpacing > 1)
        {
            addLabelSeparators(true, container);
        }

        int columnSpacing = gridDefinition.getColumnSpacing();
        if (gridDefinition.hasLine(LineMetricKind.Kind.COLUMN_LABEL_SEPARATOR) && gridDefinition.isColumnFormatted()
                && columnSpacing > 1)
        {
            addLabelSeparators(false, container);
        }
    }

    private void addRowSeparators(ContainerFormatter container)
    {
        LineMetricKind lines = gridDefinition.getLines();
        LineMetricKind.Kind kind = LineMetricKind.Kind.ROW_SEPARATOR;
        if (gridDefinition.hasLine(kind))
        {
            GridLine line = lines.getLine(kind);
            for (int i = 0; i < container.getRowCount(); i++)
            {
                // Separators are drawn only between rows, so the first row is skipped; a row with
                // no separator segment adds nothing.
                if (i != 0)
                {
                    LineSegment segment = container.getRow(i).getSeparator(line);
                    if (segment != null)
                    {
                        addHorizontalLine(container, segment, kind);
                    }
                }
            }
        }
    }

    private void addColumnSeparators(ContainerFormatter container)
    {
        LineMetricKind lines = gridDefinition.getLines();
        LineMetricKind.Kind kind = LineMetricKind.Kind.COLUMN_SEPARATOR;
        if (gridDefinition.hasLine(kind))
        {
            GridLine line = lines.getLine(kind);
            for (int i = 0; i < container.getColumnCount(); i++)
            {
                // Separators are drawn only between columns, so the first column is skipped.
                if (i != 0)
                {
                    LineSegment segment = container.getColumn(i).getSeparator(line);
                    if (segment != null)
                    {
                        addVerticalLine(container, segment, kind);
                    }
                }
            }
        }
    }

    private void applyLabelBorders(ContainerFormatter container)
    {
        int labelCount = container.getLabelCount();
        for (int i = 0; i < labelCount; i++)
        {
            applyLabelBorder(container, container.getLabel(i));
        }
    }

    /**
     * Anchors each border segment at the label's format state before drawing it. This changes the
     * segment object the label returned. Row labels draw divider and separator kinds; column
     * labels draw separator and divider kinds, in that order.
     */
    protected void applyLabelBorder(ContainerFormatter container, GridLabelFormatter label)
    {
        LineSegment horizontal = label.getHorizontalBorder();
        if (horizontal != null)
        {
            horizontal.start = label.getFormatState();
            LineMetricKind.Kind kind;
            if (label.isRowLabel())
            {
                kind = LineMetricKind.Kind.ROW_LABEL_DIVIDER;
            }
            else
            {
                kind = LineMetricKind.Kind.COLUMN_LABEL_SEPARATOR;
            }
            addHorizontalLine(container, horizontal, kind);
        }

        LineSegment vertical = label.getVerticalBorder();
        if (vertical != null)
        {
            vertical.start = label.getFormatState();
            LineMetricKind.Kind kind;
            if (label.isRowLabel())
            {
                kind = LineMetricKind.Kind.ROW_LABEL_SEPARATOR;
            }
            else
            {
                kind = LineMetricKind.Kind.COLUMN_LABEL_DIVIDER;
            }
            addVerticalLine(container, vertical, kind);
        }
    }

    private void addTopEdge(ContainerFormatter container)
    {
        LineSegment segment = container.getTopEdgeLine();
        if (segment != null)
        {
            addHorizontalLine(container, segment, LineMetricKind.Kind.TOP_EDGE);
        }
    }

    static void addCornerBottom(ContainerFormatter container)
    {
        LineSegment segment = container.getCornerBottomLine();
        if (segment != null)
        {
            addHorizontalLine(container, segment, LineMetricKind.Kind.CORNER_BOTTOM);
        }
    }

    private void addCornerRight(ContainerFormatter container)
    {
        LineSegment segment = container.getCornerRightLine();
        if (segment != null)
        {
            addVerticalLine(container, segment, LineMetricKind.Kind.CORNER_RIGHT);
        }
    }

    private void addRowLabelEdge(ContainerFormatter container)
    {
        LineSegment segment = container.getRowLabelEdgeLine();
        if (segment != null)
        {
            addVerticalLine(container, segment, LineMetricKind.Kind.ROW_LABEL_EDGE);
        }
    }

    private void addCellTop(ContainerFormatter container)
    {
        LineSegment segment = container.getCellTopLine();
        if (segment != null)
        {
            addHorizontalLine(container, segment, LineMetricKind.Kind.CELL_TOP);
        }
    }

    private void addLeftEdge(ContainerFormatter container)
    {
        LineSegment segment = container.getLeftEdgeLine();
        if (segment != null)
        {
            addVerticalLine(container, segment, LineMetricKind.Kind.LEFT_EDGE);
        }
    }

    static void addCellLeft(ContainerFormatter container)
    {
        LineSegment segment = container.getCellLeftLine();
        if (segment != null)
        {
            addVerticalLine(container, segment, LineMetricKind.Kind.CELL_LEFT);
        }
    }

    private void addColumnLabelEdge(ContainerFormatter container)
    {
        LineSegment segment = container.getColumnLabelEdgeLine();
        if (segment != null)
        {
            addHorizontalLine(container, segment, LineMetricKind.Kind.COLUMN_LABEL_EDGE);
        }
    }

    private void addBottomEdge(ContainerFormatter container)
    {
        LineSegment segment = container.getBottomEdgeLine();
        if (segment != null)
        {
            addHorizontalLine(container, segment, LineMetricKind.Kind.BOTTOM_EDGE);
        }
    }

    private void addRightEdge(ContainerFormatter container)
    {
        LineSegment segment = container.getRightEdgeLine();
        if (segment != null)
        {
            addVerticalLine(container, segment, LineMetricKind.Kind.RIGHT_EDGE);
        }
    }

    private void addLabelSeparators(boolean forRows, ContainerFormatter container)
    {
        // Row group separators are vertical lines and column group separators are horizontal; null
        // entries are skipped.
        for (LineSegment segment : (List<LineSegment>) container.getLabelSeparators(forRows))
        {
            if (segment != null)
            {
                if (forRows)
                {
                    addVerticalLine(container, segment, LineMetricKind.Kind.ROW_LABEL_SEPARATOR);
                    continue;
                }
                addHorizontalLine(container, segment, LineMetricKind.Kind.COLUMN_LABEL_SEPARATOR);
            }
        }
    }

    /**
     * from is start moved by (-halfWidth, -before) through addOffset. to is start moved along y by
     * the length, plus the extension when extended. Example: length 300 with extension 20 extended
     * moves 320.
     */
    static void addVerticalLine(ContainerFormatter container, LineSegment segment, LineMetricKind.Kind kind)
    {
        TwipPoint start = segment.start;
        int before = segment.before;
        int halfWidth = segment.getHalfWidth();
        int length = segment.length;
        int extension = segment.extension;
        boolean extended = segment.extended;
        TwipPoint from = start.addOffset(-1 * halfWidth, -1 * before);
        TwipPoint to = start.addYOffset(length + (extended ? extension : 0));
        container.addLine(new GridLineObject(container, from, to, kind));
    }

    /**
     * Horizontal counterpart: from is start moved by (-before, -halfWidth), and to is start moved
     * along x by the length plus any extension.
     */
    static void addHorizontalLine(ContainerFormatter container, LineSegment segment, LineMetricKind.Kind kind)
    {
        TwipPoint start = segment.start;
        int before = segment.before;
        int halfWidth = segment.getHalfWidth();
        int length = segment.length;
        int extension = segment.extension;
        boolean extended = segment.extended;
        TwipPoint from = start.addOffset(-before, -halfWidth);
        TwipPoint to = start.addXOffset(length + (extended ? extension : 0));
        container.addLine(new GridLineObject(container, from, to, kind));
    }

    /**
     * Rows map to the totaller's row nodes and everything else to column nodes, by the item's
     * index.
     */
    private static GridAxis getAxisNode(Grid grid, AbstractFormatObject label)
    {
        if (label.isRow())
        {
            return grid.getRowNode(label.getIndex(), true);
        }
        return grid.getColumnNode(label.getIndex(), true);
    }

    protected GridAxis getCellNode(AbstractFormatObject label)
    {
        return getAxisNode(gridTotaller, label);
    }

    /**
     * The level of a row's node gives the deepest label level that row touches.
     */
    private int getRowSpan(AbstractRow row)
    {
        return gridTotaller.getRowNode(row.getIndex(), true).getLevel();
    }

    private int getColumnSpan(AbstractColumn column)
    {
        return gridTotaller.getColumnNode(column.getIndex(), true).getLevel();
    }

    /**
     * Counts the non-suppressed axis elements at the levels above the node, reading elements from
     * gridDefinition. Example: a node at level 3 with level 1 suppressed gives 2.
     */
    private int countColumnsSpanned(ReportGridBase gridFormatType, GridAxis blankCell)
    {
        int rendered = 0;

        ElementList elements = gridDefinition.getAxisElements();
        int totalSize = blankCell.getLevel();

        for (int i = 0; i < totalSize; i++)
        {
            boolean suppressed;
            if (blankCell.isRow())
            {
                suppressed = elements.getRowElement(i).getOptions().isSuppressed();
            }
            else
            {
                suppressed = elements.getColumnElement(i).getOptions().isSuppressed();
            }

            if (!suppressed)
            {
                rendered += 1;
            }
        }

        return rendered;
    }

    /**
     * Returns the first index from start that isColumnSuppressed rejects not, or -1 when all
     * remaining are suppressed.
     */
    private int findFirstUnplacedRow(int start) throws FormatException
    {
        int count = gridTotaller.getRowCount();
        for (int i = start; i < count; i++)
        {
            if (!isColumnSuppressed(i))
            {
                return i;
            }
        }
        return -1;
    }

    /**
     * Returns the first index from start that isRowSuppressed does not reject, or -1.
     */
    private int findFirstUnplacedColumn(int start) throws FormatException
    {
        int count = gridTotaller.getColumnCount();
        for (int i = start; i < count; i++)
        {
            if (!isRowSuppressed(i))
            {
                return i;
            }
        }
        return -1;
    }

    /**
     * Hook for subclasses: returns false here, so no column index is hidden by index alone.
     */
    protected boolean isColumnHidden(int index) throws FormatException
    {
        return false;
    }

    protected boolean isRowHidden(int index) throws FormatException
    {
        return false;
    }

    protected boolean isRowLevelHidden(int level)
    {
        return false;
    }

    protected boolean isColumnLevelHidden(int level)
    {
        return false;
    }

    /**
     * An index is suppressed when its node is at level 0 and the definition fixes row height (with
     * a non-empty totaller), or when either hook hides its level or its index.
     */
    private boolean isColumnSuppressed(int index) throws FormatException
    {
        int level = gridTotaller.getRowNode(index, true).getLevel();
        if (gridTotaller.getRowCount() > 0 && gridDefinition.isRowHeightFixed() && level == 0)
        {
            return true;
        }
        if (isColumnLevelHidden(level))
        {
            return true;
        }
        return isColumnHidden(index);
    }

    /**
     * Mirror of isColumnSuppressed for the other axis, using fixed column width and the row hooks.
     */
    private boolean isRowSuppressed(int index) throws FormatException
    {
        int level = gridTotaller.getColumnNode(index, true).getLevel();
        if (gridTotaller.getColumnCount() > 0 && gridDefinition.isColumnWidthFixed() && level == 0)
        {
            return true;
        }
        if (isRowLevelHidden(level))
        {
            return true;
        }
        return isRowHidden(index);
    }

    /**
     * True when every cell along the given index is empty for its definition cell, and also when
     * the totaller has no positions on the scanned axis.
     */
    protected boolean isRowEmpty(int index) throws TotallerException
    {
        int count = gridTotaller.getRowCount();
        for (int i = 0; i < count; i++)
        {
            CellValue value = gridTotaller.getCell(i, index);
            int rowNo = value.getRowIndex();
            int colNo = value.getColumnIndex();
            if (!value.isEmpty(gridDefinition.getCellAt(rowNo, colNo)))
            {
                return false;
            }
        }
        return true;
    }

    protected boolean isColumnEmpty(int index) throws TotallerException
    {
        int count = gridTotaller.getColumnCount();
        for (int i = 0; i < count; i++)
        {
            CellValue value = gridTotaller.getCell(index, i);
            int rowNo = value.getRowIndex();
            int colNo = value.getColumnIndex();
            if (!value.isEmpty(gridDefinition.getCellAt(rowNo, colNo)))
            {
                return false;
            }
        }
        return true;
    }

    /**
     * Built on first use from the grid's contexts, with null in two positional slots, and shared
     * by every cell and label. A caller that changes it, as formatColumnLabel does with the
     * available size, must restore it.
     */
    protected ObjectFormatParams getFormatHandle()
    {
        if (cachedFormatOptions == null)
        {
            cachedFormatOptions = cellFactory.createFormatParams(formatOptions.reportContext, formatOptions.pageContext,
                    formatOptions.keepTogether, formatOptions.sectionContext, formatOptions.groupContext, null, null,
                    formatOptions.isKeepTogether(), formatOptions.layoutOffset, formatOptions.pendingObjects,
                    formatOptions.isFinal);
        }
        return cachedFormatOptions;
    }

    /**
     * The same instance is returned every time, reset on each call after the first, so each result
     * must be used before the next call.
     */
    protected LayoutOutcome getReusableFormatter()
    {
        if (reusableFormatter == null)
        {
            reusableFormatter = new LayoutOutcome();
        }
        else
        {
            reusableFormatter.reset();
        }
        return reusableFormatter;
    }

    /**
     * Returns the live cache: the map given to the constructor, or the one created by the first
     * cacheCell call. It may be null before that.
     */
    protected Map getCellMap()
    {
        return cellMap;
    }
}
