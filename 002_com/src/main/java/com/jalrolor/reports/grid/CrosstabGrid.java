/*
 * Builds and reshapes a two-dimensional crosstab grid on top of CrosstabBase. finishBuild sizes
 * the grid from the layout and inserts header entries. buildGroups and applyCellStyle then fill
 * cells and build summary cells for parent rows. buildRowGroups sorts rows at each row-grouping
 * depth, optionally collapses them by row count or by cumulative percentage, and then accumulates
 * running percentages. Rows live in m_rows, and every reorder or removal renumbers each row so its
 * index matches its list position. Reads go through getCursor, getValueAt and readCellValue, which
 * locate a cell and ask it for a field's value.
 */
package com.jalrolor.reports.grid;

import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.common.value.NumericValue;
import com.jalrolor.reports.crosstab.BaseFieldDef;
import com.jalrolor.reports.crosstab.CrossTabBase;
import com.jalrolor.reports.crosstab.CrosstabDefinition;
import com.jalrolor.reports.crosstab.CrosstabValueException;
import com.jalrolor.reports.crosstab.FieldTypeInfo;
import com.jalrolor.reports.crosstab.GridAccess;
import com.jalrolor.reports.crosstab.GroupField2;
import com.jalrolor.reports.crosstab.LocaleFormat;
import com.jalrolor.reports.crosstab.PercentageSpec;
import com.jalrolor.reports.crosstab.RecordRow;
import com.jalrolor.reports.crosstab.ReportObject2;
import com.jalrolor.reports.crosstab.SummaryDefinition;
import com.jalrolor.reports.crosstab.SummaryKind;
import com.jalrolor.reports.crosstab.SummaryValue;
import com.jalrolor.reports.crosstab.ValueFormatter;
import com.jalrolor.reports.engine.CellHandle;
import com.jalrolor.reports.engine.CrosstabException;
import com.jalrolor.reports.engine.ErrorMessages;
import com.jalrolor.reports.engine.definition.FieldSource;
import com.jalrolor.reports.summaries.CellStyle;
import com.jalrolor.reports.summaries.FieldInfo2;
import com.jalrolor.reports.summaries.GridField;
import com.jalrolor.reports.shared.diagnostics.Assert;
import com.jalrolor.reports.shared.grouping.GroupingSpec;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

class CrosstabGrid extends CrosstabBase
{
    /**
     * 65535, the largest unsigned 16-bit value. finishBuild rejects layouts with more rows or
     * columns than this, and findFieldIndex returns it when no field matches.
     */
    static final int MAX_INDEX = Short.MAX_VALUE * 2 + 1;
    private CrosstabLayout m_layout;
    /**
     * Row most recently passed to applyCellStyle. It is used to notice when filling moves forward
     * to a row of different depth, so the earlier row's summary cells can be built.
     */
    private int m_lastRowIndex;
    private FieldSource m_fieldList;
    private FieldInfo2 m_fieldInfo;

    public CrosstabGrid(CrossTabBase crosstab, FieldSource fieldList, CrosstabLayout layout, FieldInfo2 fieldInfo)
    {
        super(crosstab);
        m_layout = layout;
        Assert.check(m_definition != null);
        Assert.check(fieldList != null);
        m_fieldList = fieldList;
        Assert.check(fieldInfo != null);
        m_fieldInfo = fieldInfo;
    }

    /**
     * The new column takes the current column count as its position, so columns must be added in
     * display order.
     */
    void addColumn(int groupIndex, CrystalValue value, CrystalValue firstValue, CrystalValue percentValue, boolean custom, String label, String caption, String format)
    {
        GridColumn2 colGroup = new GridColumn2(groupIndex, m_columns.size(), value, firstValue, percentValue);
        if(colGroup != null)
        {
            colGroup.setFlag(custom);
            colGroup.setLabel(label);
            colGroup.setCaption(caption);
            colGroup.setFormat(format);
        }
        m_columns.add(colGroup);
    }

    /**
     * The new row takes the current row count as its position and keeps a reference to this grid,
     * so rows must be added in display order.
     */
    void addRow(int groupIndex, CrystalValue value, CrystalValue firstValue, CrystalValue percentValue, boolean custom, String label, String caption, String format)
    {
        GridRow2 row = new GridRow2(groupIndex, m_rows.size(), value, firstValue, percentValue, this);
        if(row != null)
        {
            row.setFlag(custom);
            row.setLabel(label);
            row.setCaption(caption);
            row.setFormat(format);
        }
        m_rows.add(row);
    }

    @Override
    protected void resetRowGroups()
    {
        resetRows(false);
    }

    @Override
    protected void resetColumnGroups()
    {
        resetColumns(true);
    }

    @Override
    protected int findRowIndex(GridPosition position, int groupLevel)
    {
        return searchRows(position, groupLevel, true);
    }

    @Override
    protected int findColumnIndex(GridPosition position, int groupLevel)
    {
        return searchColumns(position, groupLevel, true);
    }

    FieldInfo2 getFieldInfo()
    {
        return m_fieldInfo;
    }

    /**
     * Needs the layout set first. It sizes the grid from the layout's counts, lets the layout
     * attach to and populate the grid, and inserts one empty header at the last column and at the
     * last row.
     */
    public void finishBuild() throws CrosstabException
    {
        Assert.check(m_layout != null);
        int rows = m_layout.getRowCount();
        int cols = m_layout.getColumnCount();
        // Checked before initialize is called. For example, a layout with 70000 rows exceeds 65535
        // and throws here.
        if((rows > MAX_INDEX) || (cols > MAX_INDEX))
            throw new CrosstabException(ErrorMessages.getResources(), "numRows > MaxInt16u || numCols > MaxInt16u");
        initialize(rows, cols);
        m_layout.setGrid(this);
        // The same empty header object is inserted both as the column header and as the row
        // header.
        GridRowHeader header = new GridRowHeader(0, 0, "", "", "", null, null);
        this.insertColumnHeader(header, null, getColumnCount() - 1, false);
        m_layout.setRows(this);
        this.insertRowHeader(header, null, getRowCount() - 1, false);
    }

    public void buildGroups() throws CrosstabException
    {
        // Starts at the last row. The first applyCellStyle call replaces it with its own row,
        // after which only moving forward to a higher row can trigger summary filling.
        m_lastRowIndex = getRowCount() - 1;
        Assert.check(m_layout != null);
        m_layout.setRowsOf(this);
        // Builds the second-to-last row's summary cells. With two rows that index is 0, which
        // fillSummaries ignores.
        if(getRowCount() >= 2)
            fillSummaries(getRowCount() - 2);
    }

    void applyCellStyle(int row, int column, CellStyle style) throws CrosstabException
    {
        // When styling moves forward to a row whose depth differs from the row above it, the
        // previously styled row first gets its empty columns filled from its child rows.
        if((row > m_lastRowIndex) && (row >= 1))
        {
            if(this.getRow(row, false).getDepth() != this.getRow(row - 1, false).getDepth())
                fillSummaries(m_lastRowIndex);
        }
        m_lastRowIndex = row;
        // A null style still records the row, so the depth check keeps tracking position.
        if(style == null)
            return;
        GridRow2 rowPtr = (GridRow2)this.getRow(row, false);
        Assert.check(rowPtr != null);
        // Any existing cell in that column is replaced by a new GridCell2 carrying the style.
        GridCell2 cellPtr = new GridCell2(rowPtr, column);
        cellPtr.setStyle(style);
        rowPtr.setCell(column, cellPtr);
    }

    void setLayout(CrosstabLayout layout)
    {
        m_layout = layout;
    }

    CrosstabLayout getLayout()
    {
        return m_layout;
    }

    List getFields()
    {
        return m_fieldList.getFields();
    }

    int getFieldCount()
    {
        return this.getFields().size();
    }

    private GridField getField(int index)
    {
        return (GridField)this.getFields().get(index);
    }

    /**
     * Linear scan using equals. When nothing matches it returns MAX_INDEX rather than -1, so
     * callers must compare against MAX_INDEX.
     */
    private int findFieldIndex(GroupField2 field)
    {
        int count = getFieldCount();
        for(int i = 0; i < count; ++i)
            if(this.getField(i).getField().equals(field))
                return i;
        return MAX_INDEX;
    }

    FieldSource getFieldList()
    {
        return m_fieldList;
    }

    CrosstabDefinition getDefinition()
    {
        return (CrosstabDefinition)m_definition;
    }

    void buildRowGroups() throws CrosstabException
    {
        CrosstabDefinition def = m_layout.getDefinition();
        int groupCount = def.getRowGroupCount();
        // groupRows does nothing at level 0, so grouping g is applied to rows of depth g + 1.
        for(int g = 0; g < groupCount; ++g)
        {
            SummaryDefinition groupDef = def.getGroupingAt(g);
            GroupingSpec spec = groupDef.getGrouping();
            // A grouping with no sort entries leaves this depth neither sorted nor collapsed.
            if(spec.getCount() == 0)
                continue;
            boolean keepFirst = groupDef.getOptions().isKeepFirst();
            boolean keepLast = groupDef.getOptions().isKeepLast();
            int spanCount = groupDef.getOptions().getSpan();
            this.groupRows(g + 1, spec);
            // A non-zero span collapses rows by count. Otherwise a non-zero percentage collapses
            // them by cumulative share. When both are zero, only the sort applies.
            if(spanCount != 0)
                this.groupRowsOptional(g + 1, spec, spanCount, keepFirst, keepLast);
            else
            {
                double percent = groupDef.getOptions().getPercentage();
                if(percent != (double)0)
                    this.groupByPercent(g + 1, def, spec, percent, keepFirst, keepLast);
            }
        }
        // Each row is finalized and its summary reset only after all depths are reshaped, so
        // percentages are accumulated over the final row set.
        for(int i = 0; i < this.getRowCount(); ++i)
        {
            GridRow2 rowPtr = (GridRow2)this.getRow(i, false);
            rowPtr.finishRow();
            rowPtr.resetSummary();
        }
        this.computePercentages();
    }

    private void computePercentages() throws CrosstabException
    {
        double cumPcnt = 0.0;
        for(int i = 0; i < this.getFieldCount(); ++i)
        {
            GridField field = this.getField(i);
            // The running total restarts for every row (or every column in the code 1 branch).
            // accumulate receives the depth of the cell's column or row and returns the total to
            // pass on to the next cell to the left or above. Summary codes other than 1 and 2 get
            // no running percentages.
            if(field.getField().getSummaryType().getCode() == 2)
            {
                // running percentages across each row, walking columns from the right
                for(int r = this.getRowCount() - 1; r >= 0; --r)
                {
                    cumPcnt = 0.0;
                    for(int c = this.getColumnCount() - 1; c >= 0; --c)
                    {
                        int level = this.getColumn(c, false).getDepth();
                        GridCell2 cellPtr = (GridCell2)this.getCell(r, c);
                        cumPcnt = cellPtr.accumulate(level, i, cumPcnt);
                    }
                }
                continue;
            }
            if(field.getField().getSummaryType().getCode() == 1)
                // running percentages down each column, walking rows from the bottom
                for(int c = this.getColumnCount() - 1; c >= 0; --c)
                {
                    cumPcnt = 0.0;
                    for(int r = this.getRowCount() - 1; r >= 0; --r)
                    {
                        int level = this.getRow(r, false).getDepth();
                        GridCell2 cellPtr = (GridCell2)this.getCell(r, c);
                        cumPcnt = cellPtr.accumulate(level, i, cumPcnt);
                    }
                }
        }
    }

    @Override
    public boolean isTopLevel(int rowOrColumn)
    {
        return rowOrColumn == 0;
    }

    /**
     * Sorts the rows of exactly this depth within each parent group. Each sorted row carries its
     * deeper rows directly above it, shallower rows stay at their original indexes, and then
     * m_rows is rebuilt and every row renumbered.
     */
    private void groupRows(int level, GroupingSpec spec) throws CrosstabException
    {
        if(level == 0)
            return;
        List sortedRows = new ArrayList();
        int groupStart = 0;
        int count = this.getRowCount();
        for(int row = 0; row < count; ++row)
        {
            // The last column's cell stands for its row when sorting and must not be a merged
            // cell.
            CellBase value = (CellBase)this.getCell(row, this.getColumnCount() - 1);
            Assert.check(value.isMerged() == false);
            if(value.getDepth() > level)
                continue;
            // A shallower row opens a new parent group, so later rows at this depth are sorted
            // only among themselves.
            if(value.getDepth() < level)
            {
                groupStart = sortedRows.size();
                continue;
            }
            if(sortedRows.size() == groupStart)
            {
                sortedRows.add(value);
                continue;
            }
            // binary search for the insertion point within the current group
            int middle = 0;
            int bottom = 0;
            int top = sortedRows.size() - groupStart;
            middle = (bottom + top) / 2;
            // Upper-bound search: an equal key moves bottom past it, so ties keep their original
            // order. For example, with group keys 1, 3, 3 and a new key 3, bottom ends at 3 and
            // the row is appended after both 3s.
            while(bottom < top)
            {
                CellBase middleValue = (CellBase)sortedRows.get(middle + groupStart);
                Assert.check(middleValue.isMerged() == false);
                int sign = ((GridCell2)value).compareTo((GridCell2)middleValue, spec);
                if(sign < 0)
                    top = middle;
                else
                    bottom = middle + 1;
                middle = (bottom + top) / 2;
            }
            sortedRows.add(middle + groupStart, value);
        }
        for(int i = 0; i < sortedRows.size(); ++i)
        {
            int nextRowIndex;
            CellBase ref = (CellBase)sortedRows.get(i);
            nextRowIndex = ref.getRowStart();
            int subIndex;
            // Walks upward from the sorted row's original position over the consecutive deeper
            // rows directly above it. Each one is inserted at subIndex, ahead of those already
            // inserted, so they keep their original top-to-bottom order above the sorted row; i is
            // advanced past each insertion.
            for(subIndex = i; nextRowIndex > 0; --nextRowIndex)
            {
                ref = (CellBase)this.getCell(nextRowIndex - 1, this.getColumnCount() - 1);
                int refLevel = ref.getDepth();
                if(refLevel > level)
                {
                    sortedRows.add(subIndex, ref);
                    ++i;
                    continue;
                }
                break;
            }
        }
        // Shallower rows are put back at their original index. Scanning in ascending order means
        // every earlier shallower row is already in place, so each insertion lands exactly at r.
        for(int r = 0; r < this.getRowCount(); ++r)
            if(((GridRow2)this.getRow(r, false)).getDepth() < level)
            {
                CellBase value = (CellBase)this.getCell(r, this.getColumnCount() - 1);
                Assert.check(value.isMerged() == false);
                sortedRows.add(r, value);
            }
        Assert.check(sortedRows.size() == this.getRowCount());
        List newRows = new ArrayList(this.getRowCount());
        int c = this.getRowCount();
        for(int i = 0; i < c; ++i)
            newRows.add(null);
        // Each row is stored at its sorted position and its index updated to match, keeping index
        // and list position equal.
        for(int i = 0; i < this.getRowCount(); ++i)
        {
            CellBase value = (CellBase)sortedRows.get(i);
            Assert.check(value.isMerged() == false);
            GridRow2 row = value.getRow();
            newRows.set(i, row);
            row.setIndex(i);
        }
        m_rows = newRows;
    }

    /**
     * Whenever a row shallower than level is reached, the level rows from the current start are
     * collapsed to the count countGroupedRows allows for nRows. The start and the loop position
     * then jump to the row findNextGroupStart returns for the running group number.
     */
    private void groupRowsWithSpan(int level, GroupingSpec spec, int nRows, boolean keepFirst) throws CrosstabException
    {
        int currentRowCount = nRows;
        int row = 0;
        int nGroups = 0;
        for(int r = 0; r < this.getRowCount(); ++r)
        {
            if(((GridRow2)this.getRow(r, false)).getDepth() >= level)
                continue;
            int actual = this.countGroupedRows(level, spec, row, currentRowCount);
            if(keepFirst)
                this.mergeRowsUnchecked(level, actual, row, true);
            else
                this.mergeRows(level, actual, row, true);
            row = this.findNextGroupStart(level, nGroups);
            r = row;
            currentRowCount = nRows;
            ++nGroups;
        }
    }

    /**
     * Extends rows past the requested count while following rows tie with the rows-th row under
     * spec. For example, with rows = 2 and values 5, 4, 4, 4, 3, the second row (4) becomes the
     * standard, the next two 4s raise the count to 4, and the 3 stops it, so 4 is returned. Deeper
     * rows are skipped, a shallower row ends the scan, and a grid with fewer rows than requested
     * returns the request unchanged.
     */
    private int countGroupedRows(int level, GroupingSpec spec, int start, int rows) throws CrosstabException
    {
        int count = this.getRowCount();
        if(count < rows)
            return rows;
        int totalRowsInGroup = 0;
        int nMatchingRows = rows;
        CellBase standard = null;
        for(int r = start; r < count; ++r)
        {
            GridRow2 row = (GridRow2)this.getRow(r, false);
            if(row.getDepth() < level)
                return rows;
            if(row.getDepth() > level)
                continue;
            if((totalRowsInGroup == rows) && (standard != null))
            {
                CellBase value = (CellBase)this.getCell(r, this.getColumnCount() - 1);
                Assert.check(value.isMerged() == false);
                if(((GridCell2)value).compareTo((GridCell2)standard, spec) != 0)
                    return rows;
                ++rows;
            }
            ++totalRowsInGroup;
            if(totalRowsInGroup != nMatchingRows)
                continue;
            standard = (CellBase)this.getCell(r, this.getColumnCount() - 1);
            Assert.check(standard.isMerged() == false);
        }
        return rows;
    }

    /**
     * Keeps the first nRows rows of this depth together with the deeper rows seen before that
     * count is reached. The next row at this depth is cleared to become a catch-all row, and every
     * later one is merged into the row above it and removed; deeper rows after the count are
     * removed. For example, with nRows = 2 and rows A to E, A and B stay, C is cleared, and D and
     * E are merged into C. With at1 the walk stops at the first shallower row; otherwise the
     * counters reset and the next group is processed.
     */
    private void mergeRows(int level, int nRows, int start, boolean at1) throws CrosstabException
    {
        int matchingRowCount = 0;
        int row = start;
        boolean changed = false;
        while(row < this.getRowCount())
        {
            int rowLevel = ((GridRow2)this.getRow(row, false)).getDepth();
            if(rowLevel > level)
            {
                if(matchingRowCount < nRows)
                {
                    ++row;
                    continue;
                }
                this.removeRow(row);
                continue;
            }
            if(rowLevel == level)
            {
                if(matchingRowCount < nRows)
                {
                    ++matchingRowCount;
                    ++row;
                    continue;
                }
                if(changed == false)
                {
                    changed = true;
                    this.clearCell(row);
                    ++row;
                    continue;
                }
                this.mergeWithPrevious(row);
                this.removeRow(row);
                continue;
            }
            if(at1)
                break;
            matchingRowCount = 0;
            ++row;
            changed = false;
        }
    }

    /**
     * Same walk as mergeRows, but once nRows rows of this depth are kept, every later row of this
     * depth or deeper is removed without clearing or merging. With nRows = 2 and rows A to E, only
     * A and B remain.
     */
    private void mergeRowsUnchecked(int level, int nRows, int start, boolean at1)
    {
        int matchingRowCount = 0;
        int row = start;
        boolean changed = false;
        while(row < this.getRowCount())
        {
            int rowLevel = ((GridRow2)this.getRow(row, false)).getDepth();
            if(rowLevel > level)
            {
                if(matchingRowCount < nRows)
                {
                    ++row;
                    continue;
                }
                this.removeRow(row);
                changed = true;
                continue;
            }
            if(rowLevel == level)
            {
                if(matchingRowCount < nRows)
                {
                    ++matchingRowCount;
                    ++row;
                    continue;
                }
                this.removeRow(row);
                changed = true;
                continue;
            }
            if(at1)
                break;
            matchingRowCount = 0;
            ++row;
        }
    }

    /**
     * Row 0 has no previous row, so nothing is merged.
     */
    private void mergeWithPrevious(int row) throws CrosstabException
    {
        if(row == 0)
            return;
        m_layout.getDefinition();
        List newValues = new ArrayList(this.getColumnCount());
        for(int c = 0; c < this.getColumnCount(); ++c)
            newValues.add(null);
        GridRow2 prevRow = (GridRow2)this.getRow(row - 1, false);
        GridRow2 currRow = (GridRow2)this.getRow(row, false);
        Assert.check(prevRow.getCellCount() == this.getColumnCount());
        // The previous row's cells are moved into a new list so the row can be rebuilt. A column
        // empty there takes the current row's cell, re-parented to the previous row; a column
        // filled in both merges the current cell into the previous one.
        for(int i = 0; i < prevRow.getCellCount(); ++i)
        {
            newValues.set(i, prevRow.getCellAt(i));
            prevRow.removeCell(i);
        }
        for(int j = 0; j < currRow.getCellCount(); ++j)
        {
            CellBase curCell = currRow.getCellAt(j);
            CellBase prevCell = (CellBase)newValues.get(j);
            if((prevCell == null) && (curCell != null))
            {
                newValues.set(curCell.getColumn(), curCell);
                currRow.removeCell(j);
                curCell.setRow(prevRow, curCell.getColumn());
            }
            if((prevCell != null) && (curCell != null))
            {
                Assert.check(curCell.isMerged() == false);
                Assert.check(prevCell.isMerged() == false);
                prevCell.mergeWith(curCell);
            }
        }
        prevRow.setCells(newValues);
    }

    /**
     * Nulls the row's value, total and percent and marks it cleared. Its cells stay in place to
     * receive cells merged from later rows.
     */
    private void clearCell(int row)
    {
        Assert.check(row < this.getRowCount());
        GridRow2 rowPtr = (GridRow2)this.getRow(row, false);
        rowPtr.setValue((CrystalValue)null);
        rowPtr.setTotal((CrystalValue)null);
        rowPtr.setPercent((CrystalValue)null);
        rowPtr.setCleared(true);
    }

    /**
     * Every remaining row is renumbered, not only those after index, so each removal costs a full
     * pass over the rows.
     */
    private void removeRow(int index)
    {
        Assert.check(index < this.getRowCount());
        m_rows.remove(index);
        for(int i = 0; i < this.getRowCount(); ++i)
        {
            GridRow2 rowPtr = (GridRow2)this.getRow(i, false);
            rowPtr.setIndex(i);
        }
    }

    /**
     * For each empty column of the row at index, builds a summary cell by merging the cells of
     * rows exactly one level deeper found above it. The upward scan stops at the first row at or
     * above the row's own depth, and a column with no such child cell is set to null. Index 0 is
     * left untouched.
     */
    private void fillSummaries(int index) throws CrosstabException
    {
        GridRow2 row = (GridRow2)this.getRow(index, false);
        if(index == 0)
            return;
        for(int col = 0; col < this.getColumnCount(); ++col)
        {
            if(row.getCellInColumn(col) == null)
            {
                CellBase headerCell = null;
                for(int i = index; i > 0; --i)
                {
                    GridRow2 prevRow = (GridRow2)this.getRow(i - 1, false);
                    if(prevRow.getDepth() <= row.getDepth())
                        break;
                    if(prevRow.getDepth() != row.getDepth() + 1)
                        continue;
                    CellBase ptr = prevRow.getCellInColumn(col);
                    if(ptr == null)
                        continue;
                    if(headerCell == null)
                        headerCell = new GridCell2(row, col, true);
                    headerCell.mergeWith(ptr);
                }
                row.setCell(col, headerCell);
            }
        }
    }

    @Override
    protected CellBase createCell(GridRow2 row, int column)
    {
        return new GridCell2(row, column);
    }

    private void groupRowsOptional(int level, GroupingSpec spec, int groupSize, boolean keepFirst, boolean keepLast) throws CrosstabException
    {
        // keepLast collapses each parent group separately, with tie extension. Otherwise a single
        // pass from row 0 across all groups keeps a fixed count per group, and a size of 0 leaves
        // rows as they are.
        if(keepLast)
        {
            Assert.check(groupSize > 0);
            this.groupRowsWithSpan(level, spec, groupSize, keepFirst);
        }
        else if(groupSize > 0)
        {
            if(keepFirst)
                this.mergeRowsUnchecked(level, groupSize, 0, false);
            else
                this.mergeRows(level, groupSize, 0, false);
        }
    }

    /**
     * Only the first sort entry of spec is used: its mode selects the PercentageSpec and its index
     * selects the summary whose values are summed. For each parent group the cut-off count comes
     * from countPercentRows, is widened to include ties when keepLast is set, and is then applied
     * by one of the merge methods.
     */
    private void groupByPercent(int level, CrosstabDefinition def, GroupingSpec spec, double percent, boolean keepFirst, boolean keepLast) throws CrosstabException
    {
        int nRows = 0;
        int row = 0;
        int nGroups = 0;
        int mode = spec.getModeAt(0);
        int summaryIndex = spec.getIndexAt(0);
        Assert.check(summaryIndex >= 0);
        SummaryValue summaryDef = (SummaryValue)def.getSummaryAt(summaryIndex);
        Assert.check(summaryDef != null);
        for(int r = 0; r < this.getRowCount(); ++r)
        {
            GridRow2 rowPtr = (GridRow2)this.getRow(r, false);
            if(rowPtr.getDepth() < level && rowPtr.getDepth() < level)
            {
                int actual = this.countPercentRows(level, summaryDef, percent, row, PercentageSpec.of(mode));
                if(keepLast)
                    actual = this.countGroupedRows(level, spec, row, actual);
                if(keepFirst)
                    this.mergeRowsUnchecked(level, actual, row, true);
                else
                    this.mergeRows(level, actual, row, true);
                row = this.findNextGroupStart(level, nGroups);
                r = row;
                ++nGroups;
            }
        }
    }

    // Returns how many rows at this level are needed to reach the given cumulative percentage.
    private int countPercentRows(int level, SummaryValue summaryDef, double percent, int start, PercentageSpec percentSpec) throws CrosstabException
    {
        int rowsAdded = 0;
        double cumPcnt = 0.0;
        int lastRow = this.getRowCount() - 1;
        double sum = 0.0;
        int listCount = 0;
        int nullCount = 0;
        double minValue = (double)0;
        boolean needLow = false;
        // First pass, from start up to but not including the grid's last row. It ends early at a
        // shallower row, which also becomes the bound for the second pass, and skips deeper rows.
        // Nulls count as 0 in the sum and are tallied separately.
        for(int row = start; row < lastRow; ++row)
        {
            GridRow2 rowPtr = (GridRow2)this.getRow(row, false);
            int rowLevel = rowPtr.getDepth();
            if(rowLevel < level)
            {
                lastRow = row;
                break;
            }
            if(rowLevel > level)
                continue;
            CrystalValue crVal = rowPtr.getValue(summaryDef);
            double value = 0.0;
            boolean isNull = true;
            if(crVal != null)
            {
                Assert.check(crVal instanceof NumericValue);
                isNull = false;
                value = ((NumericValue)crVal).getDouble();
            }
            // In mode 0, minValue is fixed at the first non-null value. In mode 1 it follows each
            // non-null value until the first null row, after which it stays. In other modes it
            // follows every non-null value.
            if(needLow == false)
                if(!isNull)
                {
                    minValue = value;
                    if(percentSpec.getMode() == 0)
                        needLow = true;
                }
                else if(percentSpec.getMode() == 1)
                    needLow = true;
            sum += value;
            ++listCount;
            if(isNull)
                ++nullCount;
        }
        Assert.check(nullCount <= listCount);
        // A negative minValue shifts every non-null value up by its magnitude, and the sum is
        // corrected by that shift times the non-null count. For example, values -2, 3, 5 with
        // minValue -2 give a sum of 6 + 2 * 3 = 12 and shifted values 0, 5, 7.
        if(minValue < 0.0)
            sum -= minValue * (double)(listCount - nullCount);
        // A zero total returns 0 rows, which also avoids dividing by zero in the second pass.
        if(sum == 0.0)
            return rowsAdded;
        for(int row = start; row < lastRow; ++row)
        {
            GridRow2 rowPtr = (GridRow2)this.getRow(row, false);
            if(rowPtr.getDepth() != level)
                continue;
            double value;
            CrystalValue crVal = rowPtr.getValue(summaryDef);
            boolean isNull = crVal == null;
            if(!isNull)
            {
                Assert.check(crVal instanceof NumericValue);
                value = ((NumericValue)crVal).getDouble();
            }
            else
                value = 0.0;
            if(minValue < 0.0)
                if(!isNull)
                    value = value - minValue;
            // The row that reaches or crosses the target is included. With shifted values 0, 5, 7
            // (sum 12) and a target of 50, the running share is 0, then 41.7, then 100, so 3 rows
            // are returned.
            cumPcnt += value / sum * 100.0;
            ++rowsAdded;
            if(cumPcnt >= percent)
                return rowsAdded;
        }
        return rowsAdded;
    }

    /**
     * Treats each row shallower than level as a group header. For the groupNum-th header, counting
     * from 0, it returns the first later row at exactly level; if no header qualifies, it returns
     * the row count.
     */
    private int findNextGroupStart(int level, int groupNum)
    {
        int count = this.getRowCount();
        int groupsFound = 0;
        for(int row = 0; row < count; ++row)
        {
            if(((GridRow2)this.getRow(row, false)).getDepth() >= level)
                continue;
            if(groupsFound == groupNum)
                for(int r = row + 1; r < count; ++r)
                    if(((GridRow2)this.getRow(r, false)).getDepth() == level)
                        return r;
            ++groupsFound;
        }
        return count;
    }

    /**
     * The summary definition comes from the format state of the report object found for this
     * position. The position's three values are then formatted with that object's format and the
     * report locale.
     */
    @Override
    protected CrystalValue getCellValue(GridPosition position)
    {
        CrystalValue crVal = null;
        FieldTypeInfo cellInfo = null;
        ReportObject2 reportObj = position.findObject(this.getCrossTab());
        cellInfo = (FieldTypeInfo)reportObj.getFormatState();
        crVal = CrosstabGrid.computeCellValue(cellInfo.getSummaryDefinition(), position.getFirstValue(), position.getSecondValue(), position.getThirdValue(), position.isFlag(), reportObj.getTextObject().getFormat(), this.getCrossTab().getReportOptions().getLocale());
        return crVal;
    }

    /**
     * For operation code 3, the first value is the measure and the second is the value. For other
     * codes the value is the third value when present, else the first. The third value, when
     * present, is always passed as the total.
     */
    private static CrystalValue computeCellValue(SummaryDefinition summary, CrystalValue firstValue, CrystalValue percentValue, CrystalValue value2, boolean custom, LocaleFormat localeFormat, Locale locale)
    {
        CrystalValue measure = null;
        CrystalValue total = null;
        CrystalValue value = null;
        if(summary.getSummaryOperation().getOperationCode() == 3)
        {
            if(firstValue != null)
                measure = firstValue;
            if(percentValue != null)
                value = percentValue;
        }
        else if(value2 != null)
            value = value2;
        else if(firstValue != null)
            value = firstValue;
        if(value2 != null)
            total = value2;
        // When custom is set, any measure is replaced by the number -1 before formatting.
        NumberValue missing = NumberValue.fromDouble(-1.0);
        if(custom)
            measure = missing;
        return ValueFormatter.format(measure, value, total, summary, true, custom, localeFormat, locale);
    }

    /**
     * The cursor is created on the first call; later calls reposition the stored cursor and return
     * it instead of creating another. -1 for both arguments is rejected.
     */
    public RecordRow getCursor(int nRows, int nCols)
    {
        RecordRow cursor = null;
        if((nRows == -1) && (nCols == -1))
            throw new IllegalArgumentException();
        if(m_cursor == null)
        {
            m_cursor = new CellCursor(this, nRows, nCols);
            cursor = m_cursor;
        }
        else
        {
            m_cursor.setPosition(nRows, nCols);
            cursor = m_cursor;
        }
        return cursor;
    }

    public CrystalValue getValueAt(BaseFieldDef groupField, int nRows, int nCols) throws CrosstabValueException
    {
        CellBase cellHandle = this.findCell(nRows, nCols);
        CrystalValue value = this.readCellValue(cellHandle, groupField, nRows, nCols);
        return value;
    }

    @Override
    protected CrystalValue getValueAtWithFlag(BaseFieldDef groupField, int nRows, int nCols, boolean useFlag) throws CrosstabValueException
    {
        CellBase cellHandle = this.findCellWithFlag(nRows, nCols, useFlag);
        CrystalValue value = this.readCellValue(cellHandle, groupField, nRows, nCols);
        return value;
    }

    /**
     * The handle is used directly, and readCellValue does not read its row and column arguments.
     */
    public CrystalValue getValue(BaseFieldDef groupField, CellHandle cellHandle) throws CrosstabValueException
    {
        CrystalValue value = this.readCellValue((CellBase)cellHandle, groupField, 0, 0);
        return value;
    }

    /**
     * A summary field of kind NONE yields null before the cell is checked, so it never fails, even
     * for a missing cell. Otherwise a null cell, or any exception from the cell lookup, becomes a
     * CrosstabValueException.
     */
    private CrystalValue readCellValue(CellBase value, BaseFieldDef groupField, int row, int col) throws CrosstabValueException
    {
        GroupField2 group = null;
        if(groupField.isSummary())
        {
            Assert.check(groupField instanceof GroupField2);
            group = (GroupField2)groupField;
            if(group.getKind() == SummaryKind.NONE)
                return null;
        }
        if(value == null)
            throw new CrosstabValueException(ErrorMessages.getResources(), "Failed to find field definition in cell");
        GridCell2 cell = (GridCell2)value;
        CrystalValue crVal = null;
        try
        {
            crVal = cell.getValue(groupField);
        }
        catch(Exception e)
        {
            throw new CrosstabValueException(ErrorMessages.getResources(), "Failed to find field definition in cell", e);
        }
        return crVal;
    }

    /**
     * Only groupLevel selects the field; the row and column arguments are ignored.
     */
    public BaseFieldDef getFieldAt(int nRows, int nCols, int groupLevel)
    {
        BaseFieldDef baseFieldDef = ((GridField)this.getFields().get(groupLevel)).getField();
        return baseFieldDef;
    }

    public int getDimensions()
    {
        return 2;
    }

    public int getTotalFieldCount()
    {
        int retval = this.getFields().size();
        return retval;
    }

    public int getRowGroupCount()
    {
        int retval = this.getDefinition().getRowGroupCount();
        return retval;
    }

    public int getColumnGroupCount()
    {
        int retval = this.getDefinition().getColumnGroupCount();
        return retval;
    }

    /**
     * This getter and getColumnStyle both always return null.
     */
    public GridAccess.CellFormat getRowStyle(int nRows, int nCols)
    {
        GridAccess.CellFormat cellFormat = null;
        return cellFormat;
    }

    public GridAccess.CellFormat getColumnStyle(int nRows, int nCols)
    {
        GridAccess.CellFormat cellFormat = null;
        return cellFormat;
    }
}
