package com.dranetor.reports.formatter.formatter.cell.layout;

import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.formattedcontentmodel.cellmodel.CMCellModelOptions;
import com.dranetor.reports.formattedcontentmodel.cellmodel.ICMCellModel;
import com.dranetor.reports.formattedcontentmodel.cellmodel.ICMCellRow;
import com.dranetor.reports.formatter.formatter.objectformatter.FormattedAreaObject;
import com.dranetor.reports.formatter.formatter.objectformatter.FormattedObject;
import com.dranetor.reports.formatter.formatter.objectformatter.FormattedOtherField;
import com.dranetor.reports.formatter.formatter.objectformatter.FormattedTextObject;
import com.dranetor.reports.formatter.formatter.objectformatter.GraphicFormatObject;
import com.dranetor.reports.formatter.formatter.objectformatter.GraphicObjectFormatter;
import com.dranetor.reports.formatter.formatter.objectformatter.ReportObjectFormatter;
import com.dranetor.reports.formatter.formatter.objectformatter.SectionBuilder;
import com.dranetor.reports.formatter.formatter.paginator.FormattedPage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Converts the <code>FormattedPage</code> into the internal
 * representation used by the CMCellModel.
 */
public class EdgeLine implements ICMCellModel
{
    private static final int MAX_SPANS = 100;
    private static final int MAX_ROWS = 100;

    private final int pageWidth;
    /**
     * Spans in ascending start order, with each index equal to its list position. placeSpans
     * appends pageWidth-wide spans as needed.
     */
    private final List spans; /* Column width actually placed */
    private List pageRows = new ArrayList();
    private List rows = new ArrayList();
    /**
     * Filled by layoutRows with every placed cell, then sorted and consumed by placeSpans.
     */
    private List footerRows = new ArrayList();
    private int lastRowIndex = -1;
    private FormattedPage pageModel = null;
    /**
     * Tolerance in span coordinates used by placeSpans, both for snapping a cell back to an
     * earlier span and for ignoring a small overhang into the next span.
     */
    private int lookAhead = 100;

    /**
     * Specified in the Constructor.
     * Builds internal data structures from externalized <code>FormattedPage</code>.
     * Cells are held in rows.
     * @param page A page for which the layout is to be determined.
     * @param widths The start offsets of the columns in the page.
     * @param pageWidth The width used for the last span and for added spans; must be at least 10.
     * @param options The cell model options.
     */
    public EdgeLine(FormattedPage page, int[] widths, int pageWidth, CMCellModelOptions options)
    {
        // Sanity check - pageWidth
        if (pageWidth < 10)
            throw new IllegalArgumentException();

        this.pageModel = page;
        this.pageWidth = pageWidth;
        // Convert and store the breakpoints for each of the spans.
        if (null != widths && options.getNColumns() > 0)
        {
            spans = new ArrayList(widths.length);
            // Place span information in the column spans.
            for (int i = 1; i < widths.length; i++)
            {
                // Each entry of widths is a start offset, so span i-1 runs from widths[i-1] to
                // widths[i]. Widths must strictly increase, since a zero or negative length throws
                // in Span.
                int index = i - 1; // Column index (0-based)
                int start = widths[i - 1]; // Start of this span
                int width = widths[i] - start; // Width of this span
                Span spn = new Span(index, start, width);
                spans.add(spn);
            }
            // The last span takes pageWidth as its length, not pageWidth minus its start. widths
            // {0, 100, 250} with pageWidth 600 give spans of length 100, 150 and 600, and the last
            // one ends at 850. widths must hold at least one entry.
            Span spn = new Span(widths.length - 1, widths[widths.length - 1], pageWidth);
            spans.add(spn);
        } else
        {
            spans = new ArrayList();
        }

        // Runs last because placeSpans reads both spans and pageWidth.
        buildPage(pageModel, options);
    }

    /**
     * Place all the objects on the page into the cell matrix, based on the format object type.
     */
    private void appendPageRows(FormattedPage page, CMCellModelOptions options)
    {
        System.out.println("*******************************page****************************");
        int y = 0;
        int baseOfChildArea = 0;
        int areaIndex = 0;
        int childCount = page.getChildCount();
        for (int i = 0; i < childCount; i++)
        {
            FormattedObject formattedObject = page.getChild(i);
            if (formattedObject instanceof FormattedAreaObject)
            {
                CellGrid cellGrid = new CellGrid((FormattedAreaObject)formattedObject,
                        page);
                int rowCount = cellGrid.getRowCount();

                // copy rows from child into matrix.
                for (int j = 0; j < rowCount; j++)
                {
                    RowLayoutManager rlMgr = cellGrid.getRow(j);
                    rlMgr.getAvailableSize();
                    rlMgr.getPadding();
                    boolean add = true;
                    // Rows with a bottom border are kept only when page footers are modelled, and
                    // rows with a top border only when page headers are modelled.
                    if (!options.getModelPageFooter() && rlMgr.hasBottomBorder())
                    {
                        add = false;
                    }
                    if (!options.getModelPageHeader() && rlMgr.hasTopBorder())
                    {
                        add = false;
                    }
                    if (add)
                    {
                        boolean pageBreak = false;
                        pageRows.add(rlMgr);
                        rlMgr.formatCells(rows, options, pageBreak, baseOfChildArea);
                        if (rlMgr.hasTopBorder())
                        {
                            // These flags go on the shared options object, so the state outlives
                            // this page.
                            options.setPageHeaderFinished();
                        }
                        if (rlMgr.hasBottomBorder())
                        {
                            options.setPageFooterFinished();
                        }
                    } else
                    {
                        // Heights of skipped rows accumulate across all areas on the page. The
                        // total is passed to every later row that is formatted.
                        baseOfChildArea += rlMgr.getGridOptions().cy;
                    }
                    areaIndex++;
                }
            } else
            {
                // Children that are not areas are only logged and never placed.
                String className = formattedObject.getClass().getName();
                String t1 = className.substring(className.lastIndexOf('.') + 1);
                System.out.println("FCMCellModel log: page contains " + t1); //$NON-NLS-1$
            }
        }
        // Runs once after all areas, writing placed cells into footerRows for placeSpans.
        layoutRows(rows, footerRows, options);
    }

    /**
     * Builds the rows of the page and then places the collected cells into the spans.
     * @param page A page object which contains <code>FormattedAreaObject</code>s.
     * @param options The cell model options.
     */
    private void buildPage(FormattedPage page, CMCellModelOptions options)
    {

        // place the rows of the page, collecting the cells to be placed in spans.
        appendPageRows(page, options);

        // Place the collected cells into the spans.
        placeSpans(spans, pageWidth);
    }

    // FCMCellModel Access Methods

    /**
     * Number of column in the grid
     * @return Number of columns.
     */
    public int getSpanCount()
    {
        return spans.size();
    }

    /**
     * Number of rows
     * @return Number of rows.
     */
    public int getRowCount()
    {
        return rows.size();
    }

    /**
     * Factory method, creates and returns a new Cell of the appropriate type for the [fo] object
     *
     * @param fo The formatted object.
     * @param rowLayoutManager Specifies the row which (currently) 'controls' the cell.
     */
    static FormattedCell createCell(FormattedObject fo, RowLayoutManager rowLayoutManager)
    {
        FormattedCell cell = null;
        // Objects that are not a ReportObjectFormatter, and unhandled subtypes, yield null, so
        // callers must allow for it. Handled types require a SectionBuilder owner.
        if (fo instanceof ReportObjectFormatter)
        {
            if (fo instanceof FormattedOtherField)
            {
                CrystalAssert.check(rowLayoutManager instanceof SectionBuilder);
                cell = new FieldFormatCell((FormattedOtherField)fo, rowLayoutManager);
            } else if (fo instanceof FormattedTextObject)
            {
                CrystalAssert.check(rowLayoutManager instanceof SectionBuilder);
                cell = new TextBlockCell((FormattedTextObject)fo, rowLayoutManager);
            } else if (fo instanceof GraphicObjectFormatter)
            {
                CrystalAssert.check(rowLayoutManager instanceof SectionBuilder);
                if (fo instanceof GraphicFormatObject)
                {
                    cell = new GraphicCell((GraphicFormatObject)fo, rowLayoutManager);
                } else
                {
                    String s = fo.getClass().getName();
                    String t1 = s.substring(s.lastIndexOf('.') + 1);
                    System.out.println("FCMCellModel: unhandled object type: " + t1); //$NON-NLS-1$
                }
            } else
            {
                String s = fo.getClass().getName();
                String t1 = s.substring(s.lastIndexOf('.') + 1);
                System.out.println("FCMCellModel: unhandled object type: " + t1); //$NON-NLS-1$
            }
        }
        return cell;
    }

    /**
     * Puts the rows of rowList in y order and gives each cell a row index. A cell blocked by a
     * cell still open from an earlier row goes into a new overflow row. rowList is changed in
     * place: rows are inserted, later rows are shifted down and the last row is removed. Each
     * row's placed cells are appended to finalCellList.
     */
    void layoutRows(List rowList,
            List finalCellList,
            CMCellModelOptions options)
    {
        List closedCells = new ArrayList();
        List currentCells = new ArrayList();
        String rowClass = null;

        int i;
        int rowIndex = 0;
        int currentRowLayoutManagerIndex = 0;
        CellRow overflowRow = null;
        CellRow lastRow = null;
        // Bottom edge of the lowest blocker seen so far. It is reset to 0 once a row starts at or
        // below it, so a new blocker then starts a fresh overflow group.
        int growTo = 0;

        // Order rows - this basically does an insert sort.
        while (rowIndex < rowList.size())
        {
            boolean appendRow = true;
            overflowRow = null;
            CellRow cr = (CellRow)rowList.get(rowIndex);
            int yOffset = cr.getYOffset();
            if (yOffset >= growTo)
            {
                growTo = 0;
            }
            cr.setRowIndex(rowIndex);

            // Determine width/height of last row.
            if (null != lastRow)
            {
                // A row's height is the gap to the next row's y offset. Offsets 40 then 70 give
                // the earlier row a height of 30. The final row never gets a height here.
                lastRow.setHeight(yOffset - lastRow.getYOffset());
            }
            List carriedList = new ArrayList();
            int cellIndex = 0;
            while (cellIndex < closedCells.size())
            {
                Cell cell = (Cell)closedCells.get(cellIndex);
                // A closed cell ends at getCellRow() plus its height. Once this row starts at or
                // below that bottom, the cell leaves closedCells.
                if (yOffset >= (cell.getCellRow() + cell.getSize().cy))
                {
                    // The stored cell column becomes rowIndex minus its current value. For
                    // example, 2 at rowIndex 5 becomes 3.
                    cell.setCellColumn(rowIndex - cell.getCellColumn());
                    closedCells.remove(cellIndex);
                    appendRow = true;
                } else
                {
                    // Cells still open that are neither INLINE nor ABSOLUTE are carried into this
                    // row further down.
                    if (cell.getPlacement() != CellPlacement.INLINE && cell.getPlacement() != CellPlacement.ABSOLUTE)
                    {
                        carriedList.add(cell);
                    }
                    cellIndex++;
                }
            }
            if (cr.getCellCountInternal() > 0)
            {
                boolean leftOver = false;
                boolean doNotPlaceCell = false;
                boolean createSubGroup = true;
                boolean addGroup = false;
                Cell blocker = null;

                appendRow = true;
                List cells = cr.getCells();
                // Order the cells from left to right
                Object[] objArr = cells.toArray();
                // The sorted order is written back into the same list object, so the row itself
                // holds its cells left to right.
                Arrays.sort(objArr, Cell.BY_POSITION);
                cells.clear();
                List newCells = new ArrayList(objArr.length);
                for (i = 0; i < objArr.length; i++)
                {
                    newCells.add(objArr[i]);
                }
                cells.addAll(newCells);

                Cell cell;
                cellIndex = 0;

                while (cellIndex < cells.size())
                {
                    cell = (Cell)cells.get(cellIndex);
                    boolean colliding = false;
                    cell.setRowOffset(cr.getYOffset());
                    // This branch runs only until the first blocker is found. After that, the else
                    // branch checks each remaining cell against current and closed cells.
                    if (!leftOver && !doNotPlaceCell)
                    {
                        Cell closedBlocker = cell.findOverlappingCell(closedCells);
                        leftOver = (closedBlocker != null);
                        if (leftOver)
                        {
                            blocker = closedBlocker;
                        }
                        if (!leftOver)
                        {
                            Cell currentBlocker = cell.findOverlappingCell(currentCells);
                            if (currentBlocker != null)
                            {
                                blocker = currentBlocker;
                                if (doNotPlaceCell)
                                {
                                    createSubGroup = false;
                                } else
                                {
                                    doNotPlaceCell = true;
                                }
                            }
                        }

                        // In a suppressed row, a closed-cell blocker sets doNotPlaceCell instead
                        // of leftOver. The row's placed cells are then not moved into the overflow
                        // row.
                        if (cr.isSuppressedRow() && leftOver)
                        {
                            leftOver = false;
                            doNotPlaceCell = true;
                        }

                        if (!doNotPlaceCell && !leftOver)
                        {
                            colliding = cell.overlapsAny(cells);
                        }
                    } else
                    {
                        Cell currentBlocker = cell.findOverlappingCell(currentCells);
                        if (currentBlocker == null)
                        {
                            Cell closedBlocker = cell.findOverlappingCell(closedCells);
                            if (closedBlocker == null)
                            {
                                colliding = cell.overlapsAny(cells);
                            } else
                            {
                                blocker = closedBlocker;
                                leftOver = true;
                            }
                        } else
                        {
                            blocker = currentBlocker;
                        }
                    }
                    // A cell that overlaps another cell of its own row is still placed, but is
                    // marked content-closed. Content-closed cells are never moved into an overflow
                    // row.
                    if (colliding)
                    {
                        cell.setContentClosed(true);
                    }
                    // This reads as (!doNotPlaceCell && !leftOver) || colliding.
                    if (!doNotPlaceCell && !leftOver || colliding)
                    {
                        cell.setRowIndex(rowIndex); // Current Row
                        currentCells.add(cell);
                        // INLINE cells leave the row's cell list once placed. Other placements
                        // stay in it, so the index only advances for them.
                        if (cell.getPlacement() == CellPlacement.INLINE)
                        {
                            cells.remove(cellIndex);
                        } else
                        {
                            cellIndex++;
                        }
                    } else
                    {
                        currentRowLayoutManagerIndex++;
                        // Bottom edge of the blocking cell, where the overflow row starts.
                        int grew = (blocker.getCellRow() + blocker.getSize().cy);

                        // growTo only moves down. A new group starts only when a blocker ends
                        // below every earlier one.
                        if (growTo > 0)
                        {
                            if (grew <= growTo)
                            {
                                grew = growTo;
                            } else
                            {
                                growTo = grew;
                                createSubGroup = true;
                            }
                        } else
                        {
                            growTo = grew;
                        }

                        if (createSubGroup)
                        {
                            // Group
                            if (null != overflowRow)
                            {
                                overflowRow.setYOffset(growTo);
                            } else
                            {
                                overflowRow = new CellRow(0, grew, 0,
                                        cr.getBackColour(), cr.getRowSource());
                                overflowRow.setNewRow(true);
                            }
                        }
                        // For INLINE, ABSOLUTE and FLOATING cells, the overflow height is the
                        // overlap of blocker bottom minus cell top. For example, a blocker at 40
                        // of height 30 and a cell at 50 give 20. Other placements use the full
                        // cell height.
                        if (overflowRow.getHeight() < cell.getSize().cy)
                        {
                            if (cell.getPlacement() == CellPlacement.INLINE ||
                                    cell.getPlacement() == CellPlacement.ABSOLUTE ||
                                    cell.getPlacement() == CellPlacement.FLOATING)
                            {
                                if (overflowRow.getHeight() < (blocker.getCellRow() + blocker.getSize().cy) - cell.getCellRow())
                                {
                                    overflowRow.setHeight((blocker.getCellRow() + blocker.getSize().cy) - cell.getCellRow());
                                }
                            } else
                            {
                                overflowRow.setHeight(cell.getSize().cy);
                            }
                        }
                        // When a closed cell blocks, the row's already-placed cells move into the
                        // overflow row too, unless they are content-closed, INLINE or ABSOLUTE.
                        // FLOATING ones do not raise its height.
                        if (leftOver)
                        {
                            doNotPlaceCell = true;
                            int index = 0;
                            while (index < currentCells.size())
                            {
                                Cell cc = (Cell)currentCells.get(index);
                                if (!cc.isContentClosed() && cc.getPlacement() != CellPlacement.INLINE && cc.getPlacement() != CellPlacement.ABSOLUTE)
                                {
                                    cc.setCellIndex(currentRowLayoutManagerIndex);
                                    cc.setRowOffset(overflowRow.getYOffset());
                                    overflowRow.addCell(cc);
                                    currentCells.remove(index);
                                    if (overflowRow.getHeight() < cc.getSize().cy)
                                    {
                                        if (cc.getPlacement() != CellPlacement.FLOATING)
                                        {
                                            overflowRow.setHeight(cc.getSize().cy);
                                        }
                                    }
                                } else
                                {
                                    index++;
                                }
                            }
                        }
                        cell.setCellIndex(currentRowLayoutManagerIndex);
                        overflowRow.addCell(cell);
                        cell.setRowOffset(overflowRow.getYOffset());
                        createSubGroup = false;
                        // The cell is removed rather than stepped over, so cellIndex stays put for
                        // the next cell.
                        cells.remove(cellIndex); // Remove current active cell from row
                    }
                }
            }
            if (appendRow || null != lastRow && lastRow.getBackColour() != cr.getBackColour())
            {
                List crCells = cr.getCells();

                if (overflowRow != null)
                {
                    // Overflow row should be inserted at the correct place in the list.
                    int index = findRowIndex(rowList, overflowRow);
                    // The overflow row goes before the first row starting at or below it. A
                    // non-suppressed row is pushed past suppressed rows, growing its offset by
                    // each of their heights.
                    if (index != rowList.size())
                    {
                        CellRow xOffset = (CellRow)rowList.get(index);
                        while (!cr.isSuppressedRow() &&
                                xOffset.isSuppressedRow() &&
                                index < rowList.size())
                        {
                            index++;
                            growTo = (overflowRow.getYOffset() + xOffset.getHeight());
                            overflowRow.setYOffset(growTo);
                            if (index < rowList.size())
                            {
                                xOffset = (CellRow)rowList.get(index);
                            }
                        }
                        rowList.add(index, overflowRow);
                    } else
                    {
                        rowList.add(overflowRow);
                    }

                    // Move down the rows that follow the overflow row, and increase the size
                    // of inline or absolute closed cells that extend below its top.
                    for (i = index + 1; i < rowList.size(); i++)
                    {
                        // Every row after the inserted one moves down by the overflow row's
                        // height.
                        CellRow cr2 = (CellRow)rowList.get(i);
                        cr2.setYOffset(cr2.getYOffset() + overflowRow.getHeight());
                    }
                    // INLINE and ABSOLUTE closed cells that reach below the overflow row's top get
                    // taller by its height, so they still cover the rows they spanned.
                    for (i = 0; i < closedCells.size(); i++)
                    {
                        Cell cell = (Cell)closedCells.get(i);
                        if (cell.getPlacement() == CellPlacement.INLINE || cell.getPlacement() == CellPlacement.ABSOLUTE)
                        {
                            if ((cell.getCellRow() + cell.getSize().cy) > overflowRow.getYOffset())
                            {
                                cell.setMinimumHeight(cell.getSize().cy + overflowRow.getHeight());
                            }

                        }
                    }
                }

                if (cr.isSuppressedRow() && cr.getCellCountInternal() > 0)
                {
                    for (int idx = 0; idx < crCells.size(); idx++)
                    {
                        Cell cell = (Cell)crCells.get(idx);
                        CellRow newRow = new CellRow(0, yOffset + cell.getSize().cy, 0,
                                cr.getBackColour(),
                                cr.getRowSource());
                        // We have to insert a new row, since there could be a row defined after this
                        int index = findRowIndex(rowList, newRow);
                        if (index != rowList.size())
                        {
                            {
                                CellRow xOffset = (CellRow)rowList.get(index);
                                if (xOffset.getYOffset() > yOffset + cell.getSize().cy + options.getMinObjectHeight())
                                {
                                    rowList.add(index, newRow);
                                }
                            }
                        } else
                        {
                            rowList.add(newRow);
                        }
                    }
                }

                // Carried cells join this row. In a suppressed row, a new row is inserted at the
                // carried cell's bottom, but only if the next row starts more than
                // getMinObjectHeight() below it. With bottom 120 and minimum 10, a next row at 130
                // adds nothing, while one at 131 gets a row inserted before it.
                for (i = 0; i < carriedList.size(); i++)
                {
                    Cell cell = (Cell)carriedList.get(i);
                    cr.addCell(cell);

                    if (cr.isSuppressedRow() && cr.getCellCountInternal() > 0)
                    {
                        int cellBottom = cell.getCellRow() + cell.getSize().cy;
                        CellRow newRow =
                                new CellRow(0,
                                cellBottom,
                                0,
                                cr.getBackColour(),
                                cr.getRowSource());
                        // We have to insert a new row, since there could be a row defined after this
                        int index = findRowIndex(rowList, newRow);
                        if (index < rowList.size())
                        {
                            CellRow t1 = (CellRow)rowList.get(index);
                            if (t1.getYOffset() > (cellBottom + options.getMinObjectHeight()))
                            {
                                rowList.add(index, newRow);
                            }
                        } else
                        {
                            rowList.add(newRow);
                        }
                    }
                }

                Cell t1;
                // This row's placed cells become closed cells, and their final list is the one
                // placeSpans reads.
                for (i = 0; i < currentCells.size(); i++)
                {
                    t1 = (Cell)currentCells.get(i);
                    closedCells.add(t1);

                    finalCellList.add(t1);
                }
                lastRow = cr;
                rowIndex++;
            }
            carriedList.clear();
            currentCells.clear();
        }

        // The last row never had its height set, because heights come from the next row's offset.
        // An empty list is left as is.
        if (rowList.size() > 0)
        {
            rowList.remove(rowList.size() - 1);
        }

        // Final row found, set the row span for all contained cells
        Cell t1;
        // Cells still open at the end get the same column conversion as at the top of the loop,
        // minus one.
        for (i = 0; i < closedCells.size(); i++)
        {
            t1 = (Cell)closedCells.get(i);
            t1.setCellColumn(rowIndex - t1.getCellColumn() - 1);
        }

        closedCells.clear();
    }

    /**
     * Returns the first index whose y offset is at or below the row's, or list.size() if none is.
     * Offsets [0, 20, 40] give 2 for 25 and 3 for 50. An equal offset inserts before the existing
     * row. Order is kept only if the list is already ascending.
     */
    int findRowIndex(List list, CellRow row)
    {
        CellRow current;
        int matchYOffset;
        int candidate;
        int candidateYOffset;

        // Quick reject the search if the list is empty
        candidate = list.size();
        if (0 == candidate)
            return candidate;

        matchYOffset = row.getYOffset();
        for (candidate = 0; candidate < list.size(); candidate++)
        {
            current = (CellRow)list.get(candidate);
            candidateYOffset = current.getYOffset();
            if (candidateYOffset >= matchYOffset)
                return candidate;
        }
        candidate = list.size();
        // Return where the row is expected to be inserted, or if
        // at the end of the list.
        return candidate;
    }

    /**
     * Like findRowIndex, but on span starts. It returns the first span starting at or after
     * span.getStart(), else list.size().
     */
    int findSpanStart(List list, Span span)
    {
        Span current;
        int matchXOffset;
        int candidate;
        int candidateXOffset;

        // Quick reject the search if the list is empty
        candidate = list.size();
        if (0 == candidate)
        {
            return candidate;
        }

        matchXOffset = span.getStart();
        for (candidate = 0; candidate < list.size(); candidate++)
        {
            current = (Span)list.get(candidate);
            candidateXOffset = current.getStart();
            if (candidateXOffset >= matchXOffset)
            {
                return candidate;
            }
        }
        return list.size();
    }

    /**
     * Returns the last span starting at or before span.getStart(). Starts [0, 100, 250] give 1 for
     * 180. If every start is greater it returns 0, the same as a match on the first span.
     */
    int findSpanEnd(List list, Span span)
    {
        Span current;
        int candidate;
        int candidateXOffset;
        int endXOffset;

        // Quick reject the search if the list is empty
        candidate = list.size();
        if (0 == candidate)
        {
            return candidate;
        }
        endXOffset = span.getStart(); // Always at the start
        // The search runs from the end so the rightmost qualifying span wins.
        for (candidate = list.size() - 1; candidate >= 0; candidate--)
        {
            current = (Span)list.get(candidate);
            candidateXOffset = current.getStart();
            if (candidateXOffset <= endXOffset)
            {
                return candidate;
            }
        }
        return 0;
    }

    /**
     * Places the collected cells into the spans, adding spans of the page width
     * where the existing spans do not reach far enough.
     */
    private void placeSpans(List spanList, int pageWidth)
    {
        int xOffset = 0;
        int currentCell = 0;
        int targetRow = 0;

        // Record, for each cell row, the first span that is still free.
        List allCells = new ArrayList();
        int rowCount = rows.size();
        int[] yOffset = new int[rowCount];
        // Initialize cell rows 0 - rowCount.
        for (int i = 0; i < rowCount; i++)
        {
            yOffset[i] = 0;
        }
        // Determine the x0ffset of the end span - use for floats etc. spanning
        // an 'unbounded' area.
        int endXOffset = 0;
        if (spanList.size() > 0)
        {
            Span span = (Span)spanList.get(spanList.size() - 1);
            // Right edge of the last span. For a last span starting at 250 with length 600, this
            // is 850.
            endXOffset = span.start + span.getLength();
        }

        // Order the footer cells to make the process simpler.
        Object[] objArr = footerRows.toArray();
        // The cells are sorted once, and the sorted order is written back into footerRows.
        Arrays.sort(objArr, Cell.BY_POSITION);
        footerRows.clear();
        for (int i = 0; i < objArr.length; i++)
        {
            footerRows.add(objArr[i]);
        }

        int j = 0;
        while (j < footerRows.size())
        {
            Cell gc = (Cell)footerRows.get(j);
            int cellLeft = 0;
            int cellRight = 0;
            int spanMid = 0;
            int best = 0;
            int height = 0;
            int halfPage = pageWidth / 2;

            Span span = new Span();
            span.setStart(gc.getColumnIndex());
            // Determine the XOffset - from last point held in the yOffset array.
            // This is the earliest position the cell can be inserted.
            for (int off = gc.getCellColumn(); off < (gc.getCellColumn() + gc.getColumnSpanValue()); off++)
            {
                // xOffset is not reset per cell, so it only grows over the whole loop. Every cell
                // column up to getCellColumn() + getColumnSpanValue() must be below rows.size().
                if (xOffset < yOffset[off])
                    xOffset = yOffset[off];
            }

            int col = findSpanStart(spanList, span);
            if (col < spanList.size())
            {
                Span startSpan = (Span)spanList.get(col);
                // If the first span at or after the cell starts more than lookAhead beyond it, the
                // previous span is used. With starts 100 and 300, a cell at 180 goes to the span
                // at 100.
                if (startSpan.getStart() > gc.getColumnIndex() + lookAhead)
                {
                    startSpan = (Span)spanList.get(--col); // Always 1 less
                }

                spanMid = (startSpan.getLength()) / 2;
                // With a span at 100 of length 150 (mid 75), a cell at 180 and width 200 moves to
                // the next span.
                if (gc.getColumnIndex() >= (startSpan.getStart() + spanMid) && (gc.getSize().cx > startSpan.getLength()))
                {
                    // The cell starts in the right half of the span and is wider than it, so move to the next span.
                    startSpan = (Span)spanList.get(++col);
                }
                targetRow = startSpan.getIndex();
            }
            // col should now be the index of the matching spn (or that of any match
            // from a previous search.)
            else if (spanList.size() > 0)
            {
                targetRow = (spanList.size() - 1);
                spanMid = (((Span)spanList.get(targetRow)).getLength()) / 2;
            } else
            {
                targetRow = 0;
            }

            // If there are no spans, or we need to add a new span
            if (col >= spanList.size() || targetRow < xOffset)
            {
                // Find the boundary closest to the target cell offset
                while ((endXOffset <= (gc.getColumnIndex() - lookAhead)) || (targetRow < xOffset) || targetRow >= spanList.size())
                {
                    // New spans are pageWidth wide and placed end to end from endXOffset. Adding
                    // stops once the cell is within lookAhead of the right edge and targetRow is
                    // both valid and not below xOffset.
                    if ((endXOffset <= (gc.getColumnIndex() - lookAhead)) || targetRow >= spanList.size())
                    {
                        // Create a new span
                        Span newSpan = new Span(spanList.size(), endXOffset, pageWidth);
                        if (targetRow < spanList.size())
                        {
                            targetRow++;
                        }
                        spanList.add(newSpan);
                        endXOffset += pageWidth;
                        spanMid = (pageWidth) / 2;
                    } else
                    {
                        if (targetRow < spanList.size())
                        {
                            targetRow++;
                        }
                    }
                }
                gc.setCellRow(targetRow);
            } else
            {// No need to amend the span list
                gc.setCellRow(targetRow);
            }
            if (gc.getPlacement() == CellPlacement.INLINE)
            {
                // Update the offsets to include this cell, remove from list.
                for (int off = gc.getCellColumn(); off < (gc.getCellColumn() + gc.getColumnSpanValue()); off++)
                {
                    // INLINE cells only claim their start span. They leave footerRows without
                    // advancing j.
                    yOffset[off] = targetRow;
                }
                footerRows.remove(j);
                continue;
            }
            // Despite its name, this is the cell's right edge. A span start of 250 and a width of
            // 400 give 650.
            height = ((Span)spanList.get(targetRow)).getStart() + gc.getWidthValue();
            span.setStart(height);
            // Find the current span - search for one which can contain the startX.
            col = (findSpanEnd(spanList, span));
            Span currentSpan = (Span)spanList.get(col);
            // height is the end position of the cell
            if ((currentSpan.getLength() + currentSpan.getStart()) <= height)
            {
                // Create additional spans - these need to be the width(!) of the page width.
                while (endXOffset <= height)
                {
                    // The span list is extended until its right edge passes the cell's edge.
                    spanList.add(new Span(spanList.size(), endXOffset, pageWidth));
                    endXOffset += pageWidth;
                }
                col = spanList.size() - 1;
            } else
            {
                // this offset is within a span, so record it.
                col = currentSpan.getIndex(); // Get the index,
            }
            Span sp1 = (Span)spanList.get(col);
            // An overhang of at most lookAhead into the last span is ignored. An edge at 650 over
            // a span at 600 overhangs by 50, so that span is dropped.
            if ((height - sp1.getStart()) <= lookAhead && col > targetRow)
            {
                col--;
            }
            // Number of spans covered. targetRow 2 and col 3 give 2.
            gc.setRowSpan(col - targetRow + 1);
            if ((gc.getPlacement() == CellPlacement.FLOATING) || (gc.getPlacement() == CellPlacement.FIXED))
            {
                // Update the offsets to include this cell, remove from list.
                for (int off = gc.getCellColumn(); off < (gc.getCellColumn() + gc.getColumnSpanValue()); off++)
                {
                    // FLOATING and FIXED cells claim their spans, so the next cell in the same
                    // columns starts after col.
                    yOffset[off] = col + 1;
                }
            }
            if (gc.getPlacement() != CellPlacement.ABSOLUTE)
            {
                // A later non-ABSOLUTE cell lying inside an ABSOLUTE cell's extent and columns,
                // but ending beyond it, stretches that absolute cell's row span.
                for (int k = 0; k < allCells.size(); k++)
                {
                    Cell absolute = (Cell)allCells.get(k);
                    if (absolute.getColumnIndex() <= gc.getColumnIndex() &&
                                    (absolute.getColumnIndex() + absolute.getSize().cx) >= gc.getColumnIndex() + gc.getSize().cx &&
                                    absolute.getCellColumn() <= gc.getCellColumn() &&
                                    (absolute.getCellColumn() + absolute.getColumnSpanValue()) >= gc.getCellColumn() + gc.getColumnSpanValue() &&
                                    (absolute.getRowSpanValue() + absolute.getColumnSpan()) < (gc.getRowSpanValue() + gc.getColumnSpan()))
                    {
                        absolute.setRowSpan((gc.getRowSpanValue() + gc.getColumnSpan()) - absolute.getRowSpanValue());
                    }
                }
            } else
            {
                allCells.add(gc);
            }
            j++;
        }
        allCells.clear();
    }

    public ICMCellRow getRowByIndex(int index)
    {
        // Throws if index is not below getRowCount().
        ICMCellRow row = (ICMCellRow)rows.get(index);
        return row;
    }

    /**
     * The no-argument form sets every field to -1 and serves only as a search probe with its start
     * set. The other form requires a positive length.
     */
    class Span
    {
        private int index;
        private int start;
        private int length;
        private int extent;
        Span()
        {
            index = -1;
            start = -1;
            length = -1;
            extent = -1;
        }
        /**
         * Create a new <code>Span</code> object.
         * The length must be positive.
         */
        Span(int index, int start, int length)
        {
            if (length <= 0)
                throw new IllegalArgumentException();
            this.index = index;
            this.start = start;
            this.length = length;
        }
        public int getStart()
        {
            return start;
        }
        public int getLength()
        {
            return length;
        }
        public int getIndex()
        {
            return index;
        }

        public void setStart(int val)
        {
            start = val;
        }
        public void setLength(int val)
        {
            length = val;
        }
        public void setIndex(int val)
        {
            index = val;
        }


    }

    /**
     * Set of flags used to describe state of a cell in internal processing.
     * @see EdgeLine
     */
    class Flags
    {
        final boolean header;
        final boolean footer;
        boolean placed = false;
        boolean done = false;

        Flags(boolean header, boolean footer)
        {
            this.header = header;
            this.footer = footer;
        }

    }
}
