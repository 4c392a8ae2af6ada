/*
 * Keeps a cross-tab grid as three flat lists (column headers, row headers and cells) inside a
 * GridSection and keeps them consistent as headers are inserted, removed, renamed or swapped.
 * Inserting a visible header asks the subclass's createCellAt for one cell per visible header on
 * the other axis, then renumbers the axis, applies the definition's level format and relays out
 * the context. Subclasses supply the level, span and row-count geometry and create cells and
 * transposed headers through the abstract methods. The context must be set before any method that
 * relays out, since those call context.layoutChildren() without a null check.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.value.ReportValue;
import java.util.ArrayList;
import java.util.List;

/**
 * Base for cross-tab grids: subclasses supply level geometry and cell and header creation, and
 * this class keeps the column, row and cell lists in step.
 */
public abstract class CrossTabBase
{
    public static final int MAX_COLUMNS = 255;
    /**
     * The refresh methods check the list size against this limit before casting the visible count
     * to short, so with at most 255 entries the short loop counter cannot overflow.
     */
    public static final int MAX_ROWS = 255;
    
    /*
     * The containing GridSection.  Needed to force layouts and to create spans.
     */
    protected GridSection context = null;
    
    GridSection getContext()
    {
        return context;
    }
    
    void setContext(GridSection gs)
    {
        context = gs;
    }
    
    /**
     * Returns null instead of failing when no context has been set yet.
     */
    ReportDefinition getSettings()
    {
        return context == null ? null : context.getReportDefinition();
    }
    
    /* -----------
     * LISTS
     * -----------
     
     Each container below stores all elements, visible or not.
     
     ----------- */
    
    /*
     * These lists store the column values
     */
    
    protected List columns = new ArrayList();

    /**
     * Returns the live list, so changes made by a caller alter the grid without renumbering or
     * relayout; entries are raw Objects that getColumn casts.
     */
    List getColumns() { return columns; }    
        
    /*
     * These lists store the row values
     */

    protected List rows = new ArrayList();
        
    List getRows() { return rows; }
    
    /*
     * The complete list of cells.
     */
    
    protected List cells = new ArrayList();
    
    List getCells() { return cells; }

    /* -----------
     * COUNT
     * ----------- */

    public int columnCount()  { return columns.size(); }
    
    /**
     * Counts every row in the list, hidden ones included; use getVisibleRowCount for positional
     * loops.
     */
    public int rowCount() { return rows.size(); }
    
    public int cellCount() { return cells.size(); }
    
    /**
     * Only the upper bound is asserted; a negative index reaches List.get, which throws
     * IndexOutOfBoundsException.
     */
    public CrossTabColumn getColumn(int index)
    { 
        com.dranetor.reports.common.diagnostics.Assertions.check(index < columns.size());
        
        Object obj = columns.get(index);
        
        com.dranetor.reports.common.diagnostics.Assertions.check(obj instanceof CrossTabColumn);
        
        return (CrossTabColumn) obj;
    }
    
    public CrossTabRow getRow(int index)
    { 
        com.dranetor.reports.common.diagnostics.Assertions.check(index < rows.size());
        
        Object obj = rows.get(index);
        
        com.dranetor.reports.common.diagnostics.Assertions.check(obj instanceof CrossTabRow);
        
        return (CrossTabRow) obj;
    }

    public CrossTabCell getCell(int index)
    { 
        com.dranetor.reports.common.diagnostics.Assertions.check(index < cells.size());
        
        Object obj = cells.get(index);
        
        com.dranetor.reports.common.diagnostics.Assertions.check(obj instanceof CrossTabCell);
        
        return (CrossTabCell) obj;
    }
    
    /**
     * Default false, so countColumns adds a pseudo column only for subclasses that override this.
     */
    boolean isExpandable() { return false; }
    
    boolean isCollapsible() { return false; }
    
    protected int getHeaderColumnCount() { return 0; }
    
    /**
     * By default every listed column counts as visible here, although insert and remove consult
     * each header's isVisible flag separately.
     */
    protected int getVisibleColumnCount()
    {
        return columnCount();
    }
    
    protected int getVisibleRowCount()
    {
        return rowCount();
    }
    
    /**
     * Positional lookup used by renumbering, name search and sorting checks; the default treats
     * the position as a raw list index, and subclasses may map it differently.
     */
    public CrossTabColumn getColumnAt(int index)
    {
        return getColumn(index);
    }
    
    public CrossTabRow getRowAt(int index)
    {
        return getRow(index);
    }
    
    /* -----------
     * DEFINITIONS
     * ----------- */
    
    protected abstract int getGroupRowCount();
    
    /**
     * Used with getGroupRowCount as the two dimensions of the cell block that rebuildGrid
     * transposes.
     */
    protected abstract int getCrossColumnCount();
    
    public abstract CrossTabDefinition getDefinition();
    
    /* -----------
     * ABSTRACT PROPERTIES
     * -----------
     
     ----------- */
    
    protected abstract int getSummaryRowCount();
    
    protected abstract int getOuterColumnCount();
    
    /**
     * getLastLevelSpan passes a level to this and uses the result directly as an index into the
     * column list.
     */
    protected abstract int findColumnIndex(int columnIndex);
    
    protected abstract int computeRowOffset(int rowIndex);
    
    protected abstract int getColumnLevelCount();
    
    protected abstract int getRowLevelIndex(int index);
    
    protected abstract int getColumnLevelSpan(int level);
    
    protected abstract int getRowLevelCount();
    
    /**
     * isRowBoundary compares the result with the last column level (level count minus one).
     */
    protected abstract int getRowIndexOfLevel(int level);
    
    protected abstract int getCellSpan(int index);   
    
    /*
     * Creates the column that takes the place of the given row when transposing.
     */
    protected abstract CrossTabColumn getColumnForRow(CrossTabRow row);
    
    /**
     * Counterpart of getColumnForRow; rebuildGrid builds the new row list from it, one row per
     * existing column.
     */
    protected abstract CrossTabRow getRowForColumn(CrossTabColumn column);
    
    /* --------------
     * SHARED METHODS
     * --------------
         
     ---------------- */

    protected CrossTabCell createCell(CrossTabColumn column, CrossTabRow row)
    {
        // Both indices -1 mean the cell is appended to the end of its column and its row.
        return createCellAt(column, row, -1, -1);
    }
    
    /**
     * columnIndex is the cell's position within the row and rowIndex its position within the
     * column; -1 means append, as attachCellAt treats them.
     */
    protected abstract CrossTabCell createCellAt(CrossTabColumn column, CrossTabRow row, int columnIndex, int rowIndex);
                
    /**
     * Adjust the column indices
     *
     */
    void refreshColumnIndices()
    {
        short count;
        
        com.dranetor.reports.common.diagnostics.Assertions.check(columns.size() <= MAX_ROWS);
        
        // Renumbers only the visible count reported by getVisibleColumnCount, which by default is
        // the whole list.
        count = (short) getVisibleColumnCount();
            
        for(short i=0; i < count; i++)
        {
            CrossTabColumn c = getColumnAt(i);
            
            com.dranetor.reports.common.diagnostics.Assertions.check(c != null);
            
            // Indices are zero-based list positions, so after an insert every later column is
            // shifted up by one before its own refresh.
            c.setIndex(i);
            
            c.refresh();
        }        
    }
    
    /**
     * Adjust the row indices
     *
     */
    void refreshRowIndices()
    {
        short count;
        
        com.dranetor.reports.common.diagnostics.Assertions.check(rows.size() <= MAX_ROWS);
        
        count = (short) getVisibleRowCount();
            
        for(short i=0; i < count; i++)
        {
            CrossTabRow r = getRowAt(i);
            
            com.dranetor.reports.common.diagnostics.Assertions.check(r != null);

            r.setIndex(i);

            r.refresh();
        }        
    }
    
    /*
     * Add a new column to the display.
     */
    void addColumn(CrossTabColumn column)
    {
        com.dranetor.reports.common.diagnostics.Assertions.check(column != null);
        
        // An index of -1 makes insertColumn append the column and format it as the last position.
        insertColumn(-1, column);        
    }
    
    void insertColumn(int columnIndex, CrossTabColumn column)
    {
        CrossTabRow row;
        int count;
        
        com.dranetor.reports.common.diagnostics.Assertions.check(column != null);
        
        // Hidden columns get no cells, and among rows only visible ones get a cell, so the cell
        // list holds one cell per visible column and visible row pair.
        if ( column.isVisible())
        {
            count = rows.size();
        
            for(int i=0; i < count; i++)
            {
                row = getRow(i);
                
                com.dranetor.reports.common.diagnostics.Assertions.check(row != null);

                if (row.isVisible())
                {
                    // The cell goes at columnIndex inside each row; rowIndex -1 appends it to the
                    // column, and because rows are walked in order the column's cells end up in
                    // row order.
                    createCellAt(column, row, columnIndex, -1);
                }
            }
        }
        
        // An index of -1 or one past the end appends; with 3 columns and index 5 the column lands
        // at position 3.
        if ( columnIndex != -1 && columnIndex < columns.size())
        {
            columns.add(columnIndex, column);
        }
        else
        {
            columns.add(column);
        }
        
        // Renumbering must follow the list insert because every column after the insertion point
        // moved one place.
        refreshColumnIndices();
        
        // The requested index is used for the format even if the column was appended; on append,
        // with 4 columns now listed, the index is 3, which applyLevelFormat clamps to 2.
        if ( columnIndex != -1)
        {
            applyLevelFormat(columnIndex, column);
        }
        else
        {
            applyLevelFormat(columns.size()-1, column);
        }
        
        context.layoutChildren();
    }
    
    void removeColumnAt(int columnIndex)
    {
        CrossTabColumn column;
        
        com.dranetor.reports.common.diagnostics.Assertions.check(columnIndex < columns.size());
        
        column = getColumn(columnIndex);
        
        com.dranetor.reports.common.diagnostics.Assertions.check(column != null);
        
        // Looks up the column by raw list index and hands it to detachColumn, which does the work.
        detachColumn(column);
    }
        
    protected void detachColumn(CrossTabColumn column)
    {
        CrossTabRow row;
        CrossTabCell cell;
        int count;   

        com.dranetor.reports.common.diagnostics.Assertions.check(column != null);
        
        // A hidden column never got cells, so there is nothing to unlink from rows or the cell
        // list.
        if ( column.isVisible())
        {
            count = rows.size();
            
            for(int i=0; i  < count; i++)
            {
                row = getRow(i);
                
                com.dranetor.reports.common.diagnostics.Assertions.check(row != null);

                if (row.isVisible())
                {
                    // Unlinks this column's cell from each visible row so the row's own cell list
                    // shrinks with the grid.
                    row.removeCell(row.getCellForColumn(column));
                }
            }
            
            // Drop the column's cells from the cell list
            
            count = column.getCellCount();
            
            for(int i=0; i < count; i++)
            {
                cell = column.getCellAt(i);
                
                com.dranetor.reports.common.diagnostics.Assertions.check(cell != null);

                // List.remove(Object) drops the first entry equal to the cell.
                cells.remove(cell);
            }
        }
        
        // The header leaves the list last, after its cells are gone; relayout then runs before the
        // remaining columns are renumbered.
        columns.remove(column);
                        
        context.layoutChildren();
        
        refreshColumnIndices();
    }
    
    /*
     * Applies the definition's formats for the header's level (at most level 2).
     */
    
    void applyLevelFormat(int columnIndex, GridHeader header)
    {
        List pairs;
        ValuePair vp;
        FormatProperties fp = null;
        FormatProperties efp = null;
        
        // Headers at position 2 or beyond all share the level-2 format; index 7 becomes 2.
        if (columnIndex > 2)
        {
            columnIndex = 2;
        }
        
        // getDefinition comes from the subclass and must not return null here.
        pairs = getDefinition().getLevelFormats();
        
        // When the definition has fewer level formats than the level, both formats stay null and
        // are still set, clearing any earlier format; with 2 pairs and index 5, the clamped index
        // 2 is not below 2, so the header gets null, null.
        if (columnIndex < pairs.size())
        {
            com.dranetor.reports.common.diagnostics.Assertions.check( pairs.get(columnIndex) instanceof ValuePair);
            
            vp = (ValuePair) pairs.get(columnIndex);
            
            fp = vp.getFormat();
            efp = vp.getAlternateFormat();
        }
        
        header.setFormat(fp);
        header.setAlternateFormat(efp);
    }
    
    void addRow(CrossTabRow row)
    {
        com.dranetor.reports.common.diagnostics.Assertions.check(row != null);
        
        // Appends the row; insertRow treats -1 as the end position for both placement and format.
        insertRow(-1, row);
    }
    
    void insertRow(int index, CrossTabRow row)
    {
        com.dranetor.reports.common.diagnostics.Assertions.check(row != null);
        
        // Mirror of insertColumn: only a visible row gets cells, one for each visible column.
        if (row.isVisible())
        {
            int count = columns.size();
            
            for(int i=0; i  < count; i++)
            {
                CrossTabColumn column = getColumn(i);
                
                com.dranetor.reports.common.diagnostics.Assertions.check( column != null);
                
                if (column.isVisible())
                {
                    // Here rowIndex places the cell inside each column and columnIndex -1 appends
                    // it to the row, in column order.
                    createCellAt(column, row, -1, index);
                }
            }
        }
        
        // An index of -1 or one beyond the list appends, as with columns.
        if ( index != -1 && index < rows.size())
        {
            rows.add(index, row);
        }
        else
        {
            rows.add(row);
        }
        
        refreshRowIndices();
        
        if ( index != -1)
        {
            // Rows draw on the same level format list as columns, keyed by the row position.
            applyLevelFormat(index, row);
        }
        else
        {        
            applyLevelFormat(rows.size()-1, row);
        }
        
        context.layoutChildren();
    }
    
    void removeRowAt(int rowIndex)
    {
        CrossTabRow row;
        
        com.dranetor.reports.common.diagnostics.Assertions.check(rowIndex < rows.size());
        
        row = getRow(rowIndex);

        com.dranetor.reports.common.diagnostics.Assertions.check(row != null);

        // Looks up the row by raw list index and delegates to detachRow.
        detachRow(row);
    }
        
    protected void detachRow(CrossTabRow row)
    {
        CrossTabColumn column;
        CrossTabCell cell;
        int count;   
        
        com.dranetor.reports.common.diagnostics.Assertions.check(row != null);
        
        // A hidden row owns no cells, so only the list entry is removed.
        if ( row.isVisible())
        {
            count = columns.size();
            
            for(int i=0; i  < count; i++)
            {
                column = getColumn(i);
                
                com.dranetor.reports.common.diagnostics.Assertions.check( column != null);
                
                if (column.isVisible())
                {
                    // Unlinks the row's cell from each visible column before the cells themselves
                    // leave the flat list.
                    column.removeCell(column.getCellForRow(row));
                }
            }
            
            // Drop the row's cells from the cell list
            
            count = row.getCellCount();
            
            for(int i=0; i < count; i++)
            {
                cell = row.getCellAt(i);
                
                com.dranetor.reports.common.diagnostics.Assertions.check( cell != null);

                // Removes by equality, the first matching entry.
                cells.remove(cell);
            }
         }
        
        rows.remove(row);
                        
        context.layoutChildren();
        
        refreshRowIndices();
    }
    
    protected void attachCell(CrossTabCell cell, CrossTabColumn column, CrossTabRow row)
    {
        // Both -1 indices append the cell to the end of its column and row.
        attachCellAt(cell, column, row, -1, -1);
    }
    
    protected void attachCellAt(CrossTabCell cell, CrossTabColumn column, CrossTabRow row, int columnIndex, int rowIndex)
    {
        CrossTabCell template;
        CellValue cv;
        int count;
        
        com.dranetor.reports.common.diagnostics.Assertions.check(cell != null);
        
        // A new cell copies the values of the cell at the last column and last row. When either
        // is missing there is no template and nothing is copied.
        template = getTemplateCell();
        
        if (template != null)
        {
            count = template.getValueCount();
            
            for(int i=0; i < count; i++)
            {
                cv = template.getValue(i);
                
                com.dranetor.reports.common.diagnostics.Assertions.check(cv != null);

                // The same CellValue objects taken from the template are passed to addValue.
                cell.addValue(cv);    
            }
        }
        
        // Cells are appended to the flat list in creation order, whatever their grid position.
        cells.add(cell);
        
        // A null column or row is skipped, so a cell can be attached to only one axis.
        if (column != null)
        {
            // the cell's position within the column is given by the row index
            if (rowIndex == -1)
            {
                column.addCell(cell);
            }
            else
            {
                column.insertCell(rowIndex, cell);
            }
        }
        
        if (row != null)
        {
            // the cell's position within the row is given by the column index
            if (columnIndex == -1)
            {
                row.addCell(cell);
            }
            else
            {
                row.insertCell(columnIndex, cell);
            }
        }
        
    }

    CrossTabCell getTemplateCell()
    {
        CrossTabColumn column = getLastColumn();
        CrossTabRow row = getLastRow();
        
        // Null when either axis is empty, which is the case for the first cell of an empty grid.
        return column == null || row == null ? null : getCellOf(column, row);
    }
    
    CrossTabColumn getLastColumn()
    {
        return columns.size() == 0 ? null : getColumn(columns.size()-1);
    }
    
    CrossTabRow getLastRow()
    {
        return rows.size() == 0 ? null : getRow(rows.size()-1);
    }
    
    CrossTabCell getCellAt(int columnIndex, int rowIndex)
    {
        CrossTabColumn column;
        CrossTabRow row;
        
        // Indices are raw list positions, hidden headers included.
        com.dranetor.reports.common.diagnostics.Assertions.check(columnIndex < columns.size() && rowIndex < rows.size() );
        
        column = getColumn(columnIndex);
        
        com.dranetor.reports.common.diagnostics.Assertions.check(column != null);

        row = getRow(rowIndex);
        
        com.dranetor.reports.common.diagnostics.Assertions.check(row != null);

        return column.getCellForRow(row);
    }
    
    /*
     * Used to retrieve the template cell from the last column and the last row.
     */
    
    protected CrossTabCell getCellOf(CrossTabColumn column, CrossTabRow row)
    {
        com.dranetor.reports.common.diagnostics.Assertions.check(column != null && row != null);
        
        return column.getCellForRow(row);
    }
    
    /**
     * Counts the visible columns before the target; with [A visible, B hidden, C visible] the
     * target C gives 1. Headers are compared with equals.
     */
    int indexOfVisibleColumn(CrossTabColumn target)
    {
        CrossTabColumn column;
        int count, index;
        
        com.dranetor.reports.common.diagnostics.Assertions.check(target.isVisible());
        
        index = 0;
        
        count = columns.size();
        
        for(int i=0; i < count; i++)
        {
            column = getColumn(i);

            com.dranetor.reports.common.diagnostics.Assertions.check(column != null);

            if (column.equals(target))
            {
                break;
            }
            
            if (column.isVisible())
            {
                index++;
            }
        }
        
        // If the target is not listed the loop runs out and the index equals the number of visible
        // columns.
        com.dranetor.reports.common.diagnostics.Assertions.check(index < count);
        
        return index;
    }
    
    /**
     * Mirror of indexOfVisibleColumn for rows: counts visible rows ahead of the target.
     */
    int indexOfVisibleRow(CrossTabRow target)
    {
        CrossTabRow row;
        int count, index;
        
        com.dranetor.reports.common.diagnostics.Assertions.check(target.isVisible());
        
        index = 0;
        
        count = rows.size();
        
        for(int i=0; i < count; i++)
        {
            row = getRow(i);

            com.dranetor.reports.common.diagnostics.Assertions.check(row != null);

            if (row.equals(target))
            {
                break;
            }
            
            if (row.isVisible())
            {
                index++;
            }
        }
        
        com.dranetor.reports.common.diagnostics.Assertions.check(index < count);
        
        return index;
    }
    
    /**
     * Inverse of indexOfVisibleColumn: with [A, B hidden, C], index 1 returns C. Returns null when
     * fewer than index + 1 columns are visible, even though the assertion only checks the total
     * count.
     */
    CrossTabColumn getVisibleColumn(int index)
    {
        CrossTabColumn column;
        int count, j;
        
        count = columns.size();
        
        com.dranetor.reports.common.diagnostics.Assertions.check(index < count);
                
        j = 0;
        
        for(int i=0; i < count; i++)
        {
            column = getColumn(i);

            com.dranetor.reports.common.diagnostics.Assertions.check(column != null);
            
            if (column.isVisible())
            {
                if (j == index)
                {
                    return column;
                }
                                
                j++;
            }
        }
        return null;        
    }
    
    /**
     * Row counterpart of getVisibleColumn; returns null when fewer than index + 1 rows are
     * visible.
     */
    CrossTabRow getVisibleRow(int index)
    {
        CrossTabRow row;
        int count, j;
        
        count = rows.size();
        
        com.dranetor.reports.common.diagnostics.Assertions.check(index < count);
                
        j = 0;
        
        for(int i=0; i < count; i++)
        {
            row = getRow(i);

            com.dranetor.reports.common.diagnostics.Assertions.check(row != null);
            
            if (row.isVisible())
            {
                if (j == index)
                {
                    return row;
                }
                                
                j++;
            }
        }
        return null;
    }
    
    int getLastLevelSpan()
    {
        CrossTabColumn column;
        int level, depth;
        
        depth = getColumnLevelCount();
        
        com.dranetor.reports.common.diagnostics.Assertions.check(depth > 0);

        // Picks the deepest level; with 3 levels, level 2 is mapped to a column index and that
        // column's span is returned.
        level = depth < 1 ? 0 : depth - 1;
        
        column = getColumn(findColumnIndex(level));
        
        com.dranetor.reports.common.diagnostics.Assertions.check(column != null);
        
        return column.getSpan();
    }
    
    /**
     * Reads the value count of the first cell in the flat list, returning 0 for an empty grid.
     */
    int getFirstRowCellCount()
    {
        CrossTabCell cell;
        
        if (cells.size() == 0)
        {
            return 0;
        }
        
        cell = getCell(0);
        
        com.dranetor.reports.common.diagnostics.Assertions.check(cell != null);
        
        return cell.getValueCount();        
    }
    
    CellValue getFirstRowValue(int index)
    {
        CrossTabCell cell;
        CellValue value;
        
        // No empty-list guard here, so callers need getFirstRowCellCount to be above index first.
        cell = getCell(0);
        
        com.dranetor.reports.common.diagnostics.Assertions.check(cell != null);
        
        value = cell.getValue(index);
        
        com.dranetor.reports.common.diagnostics.Assertions.check(value != null);
        
        return value;
    }
    
    /*
     * Adds the value to every cell, each with its own span.
     */
    
    void updateCellValues(CellValue cv)
    {
        CrossTabCell cell;
        int count;
        
        com.dranetor.reports.common.diagnostics.Assertions.check(cv != null);
        
        count = cells.size();
        
        for(int i=0; i < count; i++)
        {
            cell = getCell(i);
            
            com.dranetor.reports.common.diagnostics.Assertions.check( cell != null);
            
            // Each cell gets its own span from the context alongside the shared value.
            cell.attachValue(cv, context.createSpan(cell));
        }
        
        context.layoutChildren();
    }
    
    /**
     * Cells holding more than max values are cut to max; with max 2 a cell of 4 values keeps 2 and
     * a cell of 1 is untouched.
     */
    protected void trimCellsTo(int max)
    {
        CrossTabCell cell;
        int count;
                
        count = cells.size();
        
        for(int i=0; i < count; i++)
        {
            cell = getCell(i);
            
            com.dranetor.reports.common.diagnostics.Assertions.check( cell != null);
            
            if ( cell.getValueCount() > max)
            {
                cell.truncateValues(max);
            }
        }
        
        context.layoutChildren();
    }
    
    protected void applyFormat(LayoutElement f)
    {
        CrossTabCell cell;
        int count;
                
        count = cells.size();

        for(int i=0; i < count; i++)
        {
            cell = getCell(i);
            
            com.dranetor.reports.common.diagnostics.Assertions.check( cell != null);
            
            // The same element instance is added to every cell.
            cell.addElement(f);
        }
        
        context.layoutChildren();
    }
    
    /**
     * The first pass finds the slot where lr sits in the first cell that holds it (the last match
     * within that cell); the second pass sets cv on the element at that slot in every cell, so all
     * cells must keep their elements in the same order.
     */
    void applyFormatTo(CellValue cv, LayoutElement lr)
    {
        CrossTabCell cell;
        int count, u, target;
                
        count = cells.size();
        
        target = -1;

        for(int i=0; i < count; i++)
        {
            cell = getCell(i);
            
            com.dranetor.reports.common.diagnostics.Assertions.check( cell != null);
            
            u = cell.getValueCount();
            
            for(int j=0; j < u; j++)
            {
                if ( lr.equals(cell.getElement(j)))
                {
                    target = j;
                }
            }
            
            if (target != -1)
            {
                break;
            }
        }
        
        for(int i=0; i < count; i++)
        {
            cell = getCell(i);
            
            com.dranetor.reports.common.diagnostics.Assertions.check( cell != null);
                
            // The parameter is reused here for each cell's element at the found slot.
            lr = cell.getElement(target);
            
            com.dranetor.reports.common.diagnostics.Assertions.check( lr != null);
            
            lr.setValue(cv);
        }
        
    }

    /**
     * Index is a raw list position, hidden columns included.
     */
    void setColumnName(int index, String name)
    {
        CrossTabColumn column;
        
        com.dranetor.reports.common.diagnostics.Assertions.check(index < columns.size());
        
        column = getColumn(index);
        
        com.dranetor.reports.common.diagnostics.Assertions.check(column != null);
        
        column.setName(name);
    }

    String getColumnName(int index)
    {
        CrossTabColumn column;
        
        com.dranetor.reports.common.diagnostics.Assertions.check(index < columns.size());
        
        column = getColumn(index);
        
        com.dranetor.reports.common.diagnostics.Assertions.check(column != null);
        
        return column.getName();
    }
    
    void setRowName(int index, String name)
    {
        CrossTabRow row;
        
        com.dranetor.reports.common.diagnostics.Assertions.check(index < rows.size());
        
        row = getRow(index);
        
        com.dranetor.reports.common.diagnostics.Assertions.check(row != null);
        
        row.setName(name);
    }
    
    String getRowName(int index)
    {
        CrossTabRow row;
        
        com.dranetor.reports.common.diagnostics.Assertions.check(index < rows.size());
        
        row = getRow(index);
        
        com.dranetor.reports.common.diagnostics.Assertions.check(row != null);
        
        return row.getName();
    }
    
    /**
     * Returns null when no header matches the name.
     */
    ReportValue getValueByName(String name)
    {
        CellValue cv = findByName(name);
        
        if (cv == null)
        {
            return null;
        }
        
        return cv.getValue();
    }
    
    /**
     * Searches visible column positions first, then visible row positions, comparing names
     * case-insensitively; the first match ends the search, and gs keeps that header because the
     * flag stops the loop.
     */
    CellValue findByName(String name)
    {
        boolean searchIsDone = false;
        GridHeader gs;
        int count;
        
        gs = null;
        
        count = getVisibleColumnCount();
        
        for(int i=0; i < count && !searchIsDone; i++)
        {
            gs = getColumnAt(i);

            com.dranetor.reports.common.diagnostics.Assertions.check(gs != null);
            
            if (gs.getName().equalsIgnoreCase(name))
            {
                searchIsDone = true;
            }
        }
        
        if (!searchIsDone)
        {
            count = getVisibleRowCount();
            
            for(int i=0; i < count && !searchIsDone; i++)
            {
                gs = getRowAt(i);

                com.dranetor.reports.common.diagnostics.Assertions.check(gs != null);
                
                if (gs.getName().equalsIgnoreCase(name))
                {
                    searchIsDone = true;
                }
            }
        }
        
        // The matched header's binding decides whether its primary or secondary value is returned.
        return !searchIsDone ? null : gs.getBinding().isPrimary() ? gs.getBinding().getPrimaryValue() : gs.getBinding().getSecondaryValue();
    }
    
    /**
     * Example: 4 outer columns on an expandable grid with pseudo columns requested gives 5.
     */
    public int countColumns(boolean withPseudoColumns)
    {
        int ret = getOuterColumnCount();
        
        if (withPseudoColumns && isExpandable())
        {
            ret++;
        }
        
        return ret;
    }
    
    /**
     * Example: 3 summary rows, collapsible, pseudo rows requested, simple layout and an
     * unsuppressed total row gives 5.
     */
    public int countRows(boolean withPseudoRows)
    {
        int ret = getSummaryRowCount();
            
        if (withPseudoRows && isCollapsible())
        {
            ret++;
        }
        
        // Requires a context; unlike getSettings there is no null check here.
        if (getContext().isSimpleLayout())
        {
            if ( getDefinition().hasTotalRow() && 
                !getDefinition().isTotalSuppressed())
            {
                ret++;
            }
        }
        
        return ret;
    }
    
    /*
     * True for a simple layout, otherwise only when the row index maps onto
     * the last column level.
     */
    
    boolean isRowBoundary(int rowIndex)
    {
        int count;

        if (context.isSimpleLayout())
        {
            return true;
        }
        else
        {
            count = getColumnLevelCount();
            
            com.dranetor.reports.common.diagnostics.Assertions.check(count > 0);

            // With 3 column levels, true only when the row maps to level 2.
            return (count-1) == getRowIndexOfLevel(rowIndex);
        }
    }
    
    /**
     * Walks the column headers and returns the position of the first whose binding's primary value
     * equals cv, or -1; headers or bindings that are null are skipped.
     */
    int indexOfRowValue(CellValue cv)
    {
        int count = getVisibleColumnCount();
        
        for(int i=0; i < count; i++)
        {
            if (getColumnAt(i) != null && 
            	getColumnAt(i).getBinding() != null &&
                cv.equals(getColumnAt(i).getBinding().getPrimaryValue()))
            {
                return i;
            }
        }
        
        return -1;        
    }
    
    /**
     * Walks the row headers the same way and returns the first position whose binding's primary
     * value equals cv, or -1.
     */
    int indexOfColumnValue(CellValue cv)
    {
        int count = getVisibleRowCount();
        
        for(int i=0; i < count; i++)
        {
            if (getRowAt(i) != null && 
                getRowAt(i).getBinding() != null &&            	
                cv.equals(getRowAt(i).getBinding().getPrimaryValue()))
            {
                return i;
            }
        }
        
        return -1;        
    }
    
    /*
     * Swaps rows and columns and transposes the cells.
     */    
    
    protected void rebuildGrid()
    {
        List oldRows = rows;
        
        // The row list is replaced rather than cleared, so a list obtained earlier from getRows
        // keeps the old rows.
        rows = new ArrayList();
        
        for(int i=0; i  < columns.size(); i++)
        {
            CrossTabRow row = getRowForColumn(getColumn(i));
            
            com.dranetor.reports.common.diagnostics.Assertions.check( row != null);
            
            rows.add(row);
        }

        // Cleared only after every old column has been turned into a row.
        columns.clear();
        
        for(int i=0; i  < oldRows.size(); i++)
        {
            com.dranetor.reports.common.diagnostics.Assertions.check( oldRows.get(i) instanceof CrossTabRow);
            
            CrossTabColumn column = getColumnForRow((CrossTabRow)oldRows.get(i));
            
            com.dranetor.reports.common.diagnostics.Assertions.check( column != null);
            
            columns.add(column);
        }
        
        int groupRowCount = getGroupRowCount();
        
        int groupColumnCount = getCrossColumnCount();
        
        // A snapshot is needed because cells is overwritten in place while old positions are still
        // read.
        List oldCells = new ArrayList(cells);
        
        for(int i=0; i < groupRowCount; i++)
        {
            for(int j=0; j < groupColumnCount; j++)
            {
                // Moves the block element by element; with 2 group rows and 3 cross columns, i=1,
                // j=0 takes old index 1 to new index 3, and i=0, j=1 takes old index 2 to new
                // index 1. The cell list must hold at least the product of both counts, and cells
                // beyond that block keep their positions.
                cells.set(j + (i * groupColumnCount), oldCells.get(i + (j * groupRowCount)));
            }
        }
        
        // Both axes are renumbered because every header object is newly created.
        refreshColumnIndices();
        
        refreshRowIndices();
        
        context.layoutChildren();
    }
    
    /**
     * Returns true as soon as any visible column, checked before the rows, or any visible row is
     * sorted.
     */
    boolean hasSorting()
    {
        int columnCount = getVisibleColumnCount();
        
        for(int i=0; i < columnCount; i++)
        {
            if (getColumnAt(i).isSorted())
            {
                return true;
            }
        }
        
        int rowCount = getVisibleRowCount();
        
        for(int i=0; i < rowCount; i++)
        {
            if (getRowAt(i).isSorted())
            {
                return true;
            }
        }
     
        return false;
    }
    
}
