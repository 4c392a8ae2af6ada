/*
 * Lays out a section's formatted objects into a list of CellRow objects sorted by vertical offset.
 * formatCells drives each pass: it builds a cell for each unsuppressed object and gathers the
 * cells into cellsByOffset, keyed by vertical offset. It bounds the range with empty keys at the
 * section's start and end. mergeSmallRows then folds together offsets closer than the grid's
 * minimum object height. placeCells matches each offset to an existing or new row, sets the row
 * colours and anchors, and adds row boundaries at each cell's bottom through addOffset; both
 * offset maps are empty again by the end of formatCells.
 */
package com.dranetor.reports.formatter.formatter.cell.layout;

import com.dranetor.reports.common.TwipPoint;
import com.dranetor.reports.common.TwipSize;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.formattedcontentmodel.cellmodel.CMCellModelOptions;
import com.dranetor.reports.formatter.formatter.objectformatter.FormattedObject;
import com.dranetor.reports.formatter.formatter.objectformatter.SectionBuilder;
import com.dranetor.reports.reportdefinition.AdornmentProperties;

import java.awt.Color;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

class RowLayoutManager
{
    /**
     * Supplies the objects, section size, section format and adornment that drive every query and
     * pass.
     */
    private final SectionBuilder formatter;

    /**
     * Maps vertical offsets to the cells starting there; every walk relies on its ascending key
     * order. formatCells fills it and placeCells empties it.
     */
    private SortedMap cellsByOffset = new TreeMap();

    /**
     * Gap lengths recorded by addOffset for offsets whose rows were merged away or not created;
     * cleared at the end of each formatCells.
     */
    private SortedMap spacingByOffset = new TreeMap();

    /**
     * Stays -1 until formatCells has run at least once.
     */
    private int addedCount = -1;

    /**
     * Strategy that supplies the cell size and padding used by getAvailableSize.
     */
    private LayoutStrategy layout;

    private int depth = 0;

    // opaque white (alpha 255)
    final static Color white = new Color(-1, true);

    RowLayoutManager(SectionBuilder formatter_, LayoutStrategy strategy_)
    {
        formatter = formatter_;
        layout = strategy_;
    }

    /**
     * The border and spacing queries read the builder's section format at call time. placeCells
     * uses spacing to anchor rows at the bottom and borders to anchor the last row at the top.
     */
    boolean hasTopBorder()
    {
        return formatter.getSectionFormat().hasTopBorder();
    }

    boolean hasBottomBorder()
    {
        return formatter.getSectionFormat().hasBottomBorder();
    }

    boolean hasLeftBorder()
    {
        return formatter.getSectionFormat().hasLeftBorder();
    }

    boolean hasRightBorder()
    {
        return formatter.getSectionFormat().hasRightBorder();
    }

    boolean hasTopSpacing()
    {
        return formatter.getSectionFormat().hasTopSpacing();
    }

    boolean hasBottomSpacing()
    {
        return formatter.getSectionFormat().hasBottomSpacing();
    }

    TwipPoint getPadding()
    {
        return layout.getPadding(this);
    }

    TwipPoint getChildSize(FormattedCell cell_)
    {
        return formatter.getChildSize(cell_.getFormattedObject());
    }

    /**
     * Moves every list out of cells_ into cellsByOffset. A list whose offset is already present is
     * appended to the existing one, and any other list is stored as it is, leaving cells_ empty as
     * the assertion checks. Keys are copied into lists first because cells_ is modified while they
     * are walked.
     */
    private void mergeRows(Map cells_)
    {
        Set keys = cellsByOffset.keySet();
        List keysList = new ArrayList(keys);
        for (int i = 0; i < keysList.size(); i++)
        {
            Integer key = (Integer) keysList.get(i);
            List cellsToAdd = (List) cells_.remove(key);
            if (null != cellsToAdd)
            {
                List cellRow = (List) cellsByOffset.get(key);
                cellRow.addAll(cellsToAdd);
            }
        }
        keys = cells_.keySet();
        keysList = new ArrayList(keys);
        for (int i = 0; i < keysList.size(); i++)
        {
            Integer key = (Integer) keysList.get(i);
            List cellsToAdd = (List) cells_.remove(key);
            cellsByOffset.put(key, cellsToAdd);
        }
        CrystalAssert.check(0 == cells_.size());
    }

    /**
     * The start offset is the available height minus from_, for example 1000 - 200 = 800. The end
     * offset adds the section height, so 800 + 300 = 1100. Both offsets are ensured as keys, so
     * rows exist at the section's top and bottom even when no cell starts there. listCellRows_
     * must already be sorted by y offset, because placeCells inserts rows through findInsertIndex.
     */
    public void formatCells(List listCellRows_, CMCellModelOptions gridOptions_, boolean adjustBottomCell_, int from_)
    {
        depth++;
        ensureOffset(this.getAvailableSize().height - from_);
        for (int i = 0; i < formatter.getObjectCount(); i++)
        {
            FormattedObject object = formatter.getObject(i);
            CrystalAssert.check(object != null);
            // A null object ends the loop, so objects after it in the builder are not laid out.
            if (null == object)
            {
                break;
            }
            else
            {
                if (!object.isSuppressed())
                {
                    // Each cell lays itself out within the available width and the height left
                    // below the start offset, and its offset-keyed cells are then merged in.
                    FormattedCell cell = PagedCellModel.createCell(object, this);
                    cell.addCells(gridOptions_, this.getAvailableSize().width, this.getAvailableSize().height - from_);
                    mergeRows(cell.getCells());
                }
            }
        }
        ensureOffset(this.getAvailableSize().height - from_ + formatter.getSize().height);
        mergeSmallRows(gridOptions_);
        // addedCount is the growth of the row list, so rows that already existed at a placed
        // offset are not counted.
        int beforePlacement = listCellRows_.size();
        placeCells(listCellRows_, gridOptions_, adjustBottomCell_, from_);
        spacingByOffset.clear();
        addedCount = listCellRows_.size() - beforePlacement;
    }

    /**
     * Expects every list element to be a Cell and prints its column index, row and height.
     */
    static void dumpCells(PrintStream stream_, List listCellRows_)
    {
        for (int i = 0; i < listCellRows_.size(); i++)
        {
            Cell cell = (Cell) listCellRows_.get(i);
            stream_.println("\t\tcell offset: " + cell.getColumnIndex() + ", " + cell.getCellRow() + "; height: " + cell.getHeightValue());
        }
    }

    static void printRows(PrintStream out_, List rows_)
    {
        // ignore
    }

    static void printOffsets(PrintStream out_, Map offsets_)
    {
        // ignore
    }

    /**
     * Gives the number of rows the last placeCells inserted, or -1 before the first pass.
     */
    int getAddedCount()
    {
        return addedCount;
    }

    /**
     * Linear search for the first row at or below offset_. With rows at 0, 100 and 200, offset 150
     * gives 2, offset 100 gives 1 (the matching row), and offset 250 gives 3, the list size.
     */
    int findInsertIndex(List listCellRows_, int offset_)
    {
        for (int i = 0; i < listCellRows_.size(); i++)
        {
            if (offset_ <= ((CellRow) listCellRows_.get(i)).getYOffset())
            {
                return i;
            }
        }
        return listCellRows_.size();
    }

    /**
     * Inserts in front of the first row whose offset is at or below the row's own offset, so the
     * list stays ascending and an equal-offset row goes first.
     */
    void addSorted(List listCellRows_, CellRow toAdd_, int offset_)
    {
        listCellRows_.add(findInsertIndex(listCellRows_, toAdd_.getYOffset()), toAdd_);
    }

    private void placeCells(List listCellRows_, CMCellModelOptions gridOptions_, boolean adjustBottomCell_, int origin_)
    {
        Set keys = cellsByOffset.keySet();
        List keysList = new ArrayList(keys);
        Integer previousY = null;
        CellRow prevRow = null;
        boolean drawSpacing = true;
        for (int j = 0; j < keysList.size(); j++)
        {
            Integer currentY = (Integer) keysList.get(j);
            List cellsColumn = (List) cellsByOffset.get(currentY);
            // White is used unless the adornment has a background colour. The alpha tests below
            // treat any fully opaque colour, white included, differently from a translucent one.
            AdornmentProperties adornmentProperties = formatter.getAdornmentProperties();
            Color adornmentColor = white;
            if (null != adornmentProperties && null != adornmentProperties.getBackgroundColour())
            {
                adornmentColor = adornmentProperties.getBackgroundColour();
            }
            CellAnchor desiredAnchor = CellAnchor.MIDDLE;
            CellRow row = null;
            // index points at the row at this offset or the first row below it, and equals the
            // list size when every row lies above.
            int index = findInsertIndex(listCellRows_, currentY);
            if (index < listCellRows_.size())
            {
                row = (CellRow) listCellRows_.get(index);
                if (row.getYOffset() != currentY)
                {
                    // A new row at the section's start offset resets the row just above it to
                    // white.
                    if (currentY == this.getAvailableSize().height - origin_ && index > 0)
                    {
                        ((CellRow) listCellRows_.get(index - 1)).setBackColour(white);
                    }
                    // With an opaque adornment, the new row takes the colour of the row it is
                    // inserted in front of; a translucent colour is applied directly.
                    if (adornmentColor.getAlpha() == 255)
                    {
                        row = new CellRow(0, currentY, 0, row.getBackColour(), desiredAnchor);
                    }
                    else
                    {
                        row = new CellRow(0, currentY, 0, adornmentColor, desiredAnchor);
                    }
                    listCellRows_.add(index, row);
                }
                else
                {
                    // For an existing row, a translucent adornment replaces its colour. With an
                    // opaque adornment only the start-offset row changes: it copies the next row's
                    // colour, or takes the adornment colour if it is the last row.
                    if (adornmentColor.getAlpha() != 255)
                    {
                        row.setBackColour(adornmentColor);
                    }
                    else if (currentY == this.getAvailableSize().height - origin_)
                    {
                        if (index < listCellRows_.size() - 1)
                        {
                            row.getBackColour();
                            row.setBackColour(((CellRow) listCellRows_.get(index + 1)).getBackColour());
                        }
                        else
                        {
                            row.setBackColour(adornmentColor);
                        }
                    }
                }
                // At the start offset, a translucent colour is then spread to this row and every
                // row after it.
                if (adornmentColor.getAlpha() != 255 && currentY == this.getAvailableSize().height - origin_)
                {
                    int insertAt = listCellRows_.size();
                    int horizontalPadding = this.getAvailableSize().height - origin_ + formatter.getSize().height;
                    for (int e = index; e < insertAt; e++)
                    {
                        ((CellRow) listCellRows_.get(e)).setBackColour(adornmentColor);
                    }
                }
            }
            // No row lies at or below currentY, so a new row in the adornment colour is appended.
            if (row == null)
            {
                if (currentY == this.getAvailableSize().height - origin_ && index > 0)
                {
                    ((CellRow) listCellRows_.get(index - 1)).setBackColour(white);
                }
                row = new CellRow(0, currentY, 0, adornmentColor, desiredAnchor);
                listCellRows_.add(row);
            }
            boolean drawSpaceBelow = false;
            drawSpaceBelow = hasBottomSpacing() || hasTopSpacing();
            // Rows are anchored at the bottom only when the caller asks for bottom adjustment and
            // the section has top or bottom spacing; otherwise they stay in the middle.
            if ((drawSpacing) && (adjustBottomCell_) && (drawSpaceBelow))
            {
                row.setAnchor(CellAnchor.BOTTOM);
            }
            int cellsInColumn = cellsColumn.size();
            for (int i = 0; i < cellsInColumn; i++)
            {
                Cell cell = (Cell) cellsColumn.get(i);
                // Unless the cell ends exactly at the section's end offset, a boundary is added at
                // its bottom. keysList is refreshed so later iterations see it, and for a positive
                // height the new key sorts after currentY, so j still indexes the current key.
                if (this.getAvailableSize().height - origin_ + formatter.getSize().height != currentY + cell.getSize().cy)
                {
                    addOffset(currentY + cell.getSize().cy, gridOptions_);
                    Set k = cellsByOffset.keySet();
                    keysList = new ArrayList(k);
                }
                cell.setYOffset(currentY);
                row.addCell(cell);
            }
            cellsColumn.clear();
            prevRow = row;
            row.getCellCountInternal();
        }
        // With a left or right border and bottom adjustment requested, the last placed row is
        // anchored at the top instead.
        if (null != prevRow && (hasLeftBorder() || hasRightBorder()) && (adjustBottomCell_))
        {
            prevRow.setAnchor(CellAnchor.TOP);
        }
        cellsByOffset.clear();
    }

    /**
     * Adds padding to the strategy's cell size on both axes; for example, 5000x1000 plus 100x50
     * gives 5100x1050.
     */
    TwipPoint getAvailableSize()
    {
        TwipPoint cellSize = layout.getCellSize();
        TwipPoint padding = layout.getPadding(this);
        return new TwipPoint(cellSize.width + padding.width, cellSize.height + padding.height);
    }

    // Adds a row at the given offset, or records it as spacing when it lies within the minimum object height of a neighbouring row.
    private void addOffset(int offset_, CMCellModelOptions gridOptions_)
    {
        Integer rowMinimum = null;
        Set keys = cellsByOffset.keySet();
        List keysList = new ArrayList(keys);
        Integer previousY = null;
        Integer currentY = null;
        int j;
        // Finds currentY, the first key above offset_, and previousY, the last key at or below it.
        // j equals the key count when no key lies above.
        for (j = 0; j < keysList.size(); j++)
        {
            currentY = (Integer) keysList.get(j);
            if (rowMinimum == null)
            {
                rowMinimum = currentY;
            }
            if (offset_ < currentY.intValue())
            {
                break;
            }
            else
            {
                previousY = currentY;
            }
        }
        // A key is added when nothing lies above or the next key is more than the minimum height
        // away. With minimum 60 and keys 0 (empty) and 500, offset 40 is 460 from 500. Row 0 is
        // empty and 40 away, so spacing 40 is recorded at 40, key 0 is dropped, and an empty row
        // is added at 40.
        if (j == keysList.size() || currentY.intValue() - offset_ > gridOptions_.getMinObjectHeight())
        {
            if (previousY != null && 0 == ((List) cellsByOffset.get(previousY)).size() && offset_ - previousY.intValue() <= gridOptions_.getMinObjectHeight())
            {
                int increment = 0;
                Integer rowSpacing = (Integer) spacingByOffset.get(previousY);
                // Spacing already recorded at previousY is carried forward, so repeated small
                // steps accumulate and stop moving the empty row once their sum passes the
                // minimum.
                if (null != rowSpacing)
                {
                    increment = rowSpacing.intValue() + offset_ - previousY.intValue();
                    if (increment <= gridOptions_.getMinObjectHeight())
                    {
                        Integer lastKey = null;
                        Set keysset = spacingByOffset.keySet();
                        List keysTree = new ArrayList(keysset);
                        for (int i = 0; i < keysTree.size(); i++)
                        {
                            Integer currentKey = (Integer) spacingByOffset.get(keysTree.get(i));
                            if (currentKey.equals(previousY) && i < keysTree.size() - 1)
                            {
                                i++;
                                lastKey = (Integer) spacingByOffset.get(keysTree.get(i));
                                spacingByOffset.remove(currentKey);
                                break;
                            }
                        }
                    }
                }
                else
                {
                    increment = offset_ - previousY.intValue();
                }
                if (increment <= gridOptions_.getMinObjectHeight())
                {
                    spacingByOffset.put(new Integer(offset_), new Integer(increment));
                    cellsByOffset.remove(previousY);
                }
            }
            cellsByOffset.put(new Integer(offset_), new ArrayList());
        }
        else
        {
            // The next key is within the minimum height, so no key is added. The gap is instead
            // recorded as spacing at currentY, keeping the larger of the old and new values: with
            // minimum 60, key 500 and offset 470, spacing 30 is stored at 500.
            if (currentY.intValue() - offset_ > 0)
            {
                Integer rowSpacing = (Integer) spacingByOffset.get(currentY);
                if (rowSpacing != null)
                {
                    if (rowSpacing.intValue() < currentY.intValue() - offset_)
                    {
                        spacingByOffset.remove(currentY);
                        spacingByOffset.put(currentY, new Integer(currentY.intValue() - offset_));
                    }
                }
                else
                {
                    spacingByOffset.put(currentY, new Integer(currentY.intValue() - offset_));
                }
            }
        }
    }

    /**
     * Only adds an empty list when the key is missing, so cells already at that offset are kept.
     */
    private void ensureOffset(int offset_)
    {
        Integer offset = new Integer(offset_);
        if (!cellsByOffset.containsKey(offset))
        {
            cellsByOffset.put(offset, new ArrayList());
        }
    }

    /**
     * Folds runs of close keys into the last key of each run, measuring from where the run began.
     * With minimum 60 and keys 0, 20, 50 and 100, key 0 moves into 20 (span 20), and 20 moves into
     * 50 (span 50). Key 100 makes the span 100, which resets the run, leaving keys 50 and 100.
     */
    private void mergeSmallRows(CMCellModelOptions gridOptions_)
    {
        Set keys = cellsByOffset.keySet();
        List keysList = new ArrayList(keys);
        List prevItems = null;
        int prevOffset = 0;
        int currentMerge = 0;
        Integer prevKey = new Integer(0);
        for (int j = 0; j < keysList.size(); j++)
        {
            Integer currentKey = (Integer) keysList.get(j);
            List items = (List) cellsByOffset.get(currentKey);
            int currentOffset = currentKey.intValue();
            // prevItems is null only on the first key, so the first offset is never merged into
            // the placeholder prevKey.
            if (currentMerge + currentOffset - prevOffset < gridOptions_.getMinObjectHeight() && prevItems != null)
            {
                currentMerge += currentOffset - prevOffset;
                if (prevItems != null)
                {
                    items.addAll(prevItems);
                    prevItems.clear();
                }
                cellsByOffset.remove(prevKey);
            }
            else
            {
                currentMerge = 0;
            }
            prevKey = currentKey;
            prevOffset = currentOffset;
            prevItems = items;
        }
    }

    public FormattedObject getFormatter()
    {
        return formatter;
    }

    /**
     * Returns the section builder's size, the same value formatCells adds to the start offset to
     * reach the section's end offset.
     */
    public TwipSize getGridOptions()
    {
        return formatter.getSize();
    }
}
