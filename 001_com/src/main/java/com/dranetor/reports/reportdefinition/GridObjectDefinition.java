/*
 * Keeps a grid's rows, columns and a flat list of cells in step, and gives subclasses abstract
 * hooks for sizes, levels, visibility and finding or creating cells. Inserting a row or column
 * first asks findOrCreateCell for a cell at each visible crossing, then adds the group to its list
 * and renumbers every group. Removing one pulls its cells out of the crossing groups and the flat
 * list, then detaches the group, invalidates the owning grid object and renumbers. Field edits run
 * over every cell and then invalidate. Removal, field edits, transpose and layout sums dereference
 * gridObject, so setGridObject must be called first.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.TwipSize;
import com.dranetor.reports.common.value.ValueType;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class GridObjectDefinition {
    /**
     * Same bound as the literal 255 asserted in updateRowIndexes and updateColumnIndexes, which
     * store each index as a short.
     */
    public static final int MAX_ROWS = 255;

    public static final int MAX_COLUMNS = 255;

    /**
     * Stays null until setGridObject is called. getReportDefinition checks for null, but
     * removeRow, removeColumn, transpose, the field methods and getLayoutWidth dereference it
     * directly.
     */
    protected GridObject gridObject = null;

    protected List<GridRow> rows = new ArrayList<>();

    protected List<GridColumn> columns = new ArrayList<>();

    /**
     * Every cell is also held by its row and its column, through addCellAt, so removing a cell
     * means taking it out of all three places.
     */
    protected List<GridCell> cells = new ArrayList<>();

    /**
     * Cells are disposed before the rows and columns are detached, and only then are the three
     * lists emptied. Unlike clearCells, this drops the rows and columns as well.
     */
    void clearAll() {
        // One raw Iterator serves all three loops, so each element is cast back to its own type.
        Iterator itr;

        for (itr = this.cells.iterator(); itr.hasNext();)
            ((GridCell)itr.next()).dispose();
        for (itr = this.rows.iterator(); itr.hasNext();)
            ((GridRow)itr.next()).detach();
        for (itr = this.columns.iterator(); itr.hasNext();)
            ((GridColumn)itr.next()).detach();
        this.cells.clear();
        this.rows.clear();
        this.columns.clear();
    }

    GridObject getGridObject() {
        return this.gridObject;
    }

    void setGridObject(GridObject gridObject) {
        this.gridObject = gridObject;
    }

    IReportDefinition getReportDefinition() {
        // Null when no grid object is attached yet.
        return (this.gridObject == null) ? null : this.gridObject.getReportDefinition();
    }

    List<GridRow> getRows() {
        // Returns the live list, so a caller that changes it changes the grid without any
        // renumbering.
        return this.rows;
    }

    List<GridColumn> getColumns() {
        return this.columns;
    }

    List<GridCell> getCells() {
        return this.cells;
    }

    public int getRowCount() {
        return this.rows.size();
    }

    public int getColumnCount() {
        return this.columns.size();
    }

    public int getCellCount() {
        return this.cells.size();
    }

    public GridRow getRow(int index) {
        // The assert checks only the upper bound and is off unless assertions are enabled;
        // List.get still throws IndexOutOfBoundsException for any index out of range.
        assert index < this.rows.size();
        return this.rows.get(index);
    }

    public GridColumn getColumn(int index) {
        assert index < this.columns.size();
        return this.columns.get(index);
    }

    public GridCell getCell(int index) {
        assert index < this.cells.size();
        return this.cells.get(index);
    }

    /**
     * The base grid has no extra column; getTotalColumnCount adds one when a subclass returns
     * true.
     */
    boolean hasExtraColumn() {
        return false;
    }

    boolean hasExtraRow() {
        return false;
    }

    protected int getLeadingRowCount() {
        return 0;
    }

    /**
     * countRows with getRowAt is the view used for numbering, name lookup and field lookup. In
     * this base it is the whole row list, but updateRowIndexes still keeps it apart from the full
     * list used for positions.
     */
    protected int countRows() {
        return getRowCount();
    }

    protected int countColumns() {
        return getColumnCount();
    }

    public GridRow getRowAt(int index) {
        return getRow(index);
    }

    public GridColumn getColumnAt(int index) {
        return getColumn(index);
    }

    /**
     * transpose reads both dimensions after the row and column lists are swapped, and uses them to
     * reorder the flat cell list.
     */
    protected abstract int getRowDimension();

    protected abstract int getColumnDimension();

    public abstract GridStyle getStyle();

    public GridStyle getGridStyle() {
        return getStyle();
    }

    protected abstract int getVisibleRowCount();

    protected abstract int getVisibleColumnCount();

    /**
     * getLastRowLevel passes a level number here and expects a position in the row list back.
     */
    protected abstract int mapToRowIndex(int index);

    protected abstract int getColumnOffset(int index);

    protected abstract int getLevelCount();

    protected abstract int getLevelIndex(int index);

    protected abstract int getSortIndex(int index);

    protected abstract int getMaxLevel();

    protected abstract int getRowLevel(int index);

    protected abstract int getColumnLevel(int index);

    /**
     * transpose uses this pair to turn each column into a row and each row into a column.
     */
    protected abstract GridRow getRowForColumn(GridColumn column);

    protected abstract GridColumn getColumnForRow(GridRow row);

    protected GridCell getCellFor(GridRow row, GridColumn column) {
        // Passing -1 for both indexes makes the new cell go at the end of its row and its column.
        return findOrCreateCell(row, column, -1, -1);
    }

    protected abstract GridCell findOrCreateCell(GridRow row, GridColumn column, int rowIndex, int columnIndex);

    /**
     * There are two passes. The first numbers and renames rows through the countRows/getRowAt
     * view. The second sets each row's position from the full list. If a subclass's view held 3 of
     * 5 rows, only those 3 would get an index and names, but all 5 would get a position.
     */
    void updateRowIndexes() {
        assert this.rows.size() <= 255;
        short rowCount = (short)countRows();
        // The counter is a short to match setIndex. The assert above keeps the count at 255 or
        // below, well under the short range.
        for (short i = 0; i < rowCount; i = (short)(i + 1)) {
            GridRow row = getRowAt(i);
            assert row != null;
            row.setIndex(i);
            row.updateNames();
        }
        for (int j = 0; j < getRowCount(); j++) {
            GridRow row = getRow(j);
            if (row != null)
                row.setPosition(j);
        }
    }

    void updateColumnIndexes() {
        assert this.columns.size() <= 255;
        short columnCount = (short)countColumns();
        for (short i = 0; i < columnCount; i = (short)(i + 1)) {
            GridColumn column = getColumnAt(i);
            assert column != null;
            column.setIndex(i);
            column.updateNames();
        }
        for (int j = 0; j < getColumnCount(); j++) {
            GridColumn column = getColumn(j);
            if (column != null)
                column.setPosition(j);
        }
    }

    void addRow(GridRow row, boolean updateGridStyle) {
        assert row != null;
        insertRow(-1, row, updateGridStyle);
    }

    /**
     * index -1, or any index past the end, appends. Cells are made before the row joins the list,
     * so getLastRow inside addCellAt still sees the previous last row and copies its fields and
     * padding. A hidden row gets no cells, and hidden columns are skipped.
     */
    void insertRow(int index, GridRow row, boolean updateGridStyle) {
        assert row != null;

        if (!row.shouldHide()) {
            int columnCount = this.columns.size();
            for (int i = 0; i < columnCount; i++) {
                GridColumn column = getColumn(i);
                assert column != null;
                if (!column.shouldHide())
                    findOrCreateCell(row, column, index, -1);
            }
        }

        if (index == -1 || index >= this.rows.size()) {
            this.rows.add(row);
        } else {
            this.rows.add(index, row);
        }
        // update the indexes after adding the row
        updateRowIndexes();

        // Here rows.size() already includes the new row. Inserting at 1 into 3 rows calls
        // applyGroupFormat(1, row). Appending to 3 rows with -1 calls applyGroupFormat(3, row),
        // which is clamped to header format 2.
        if (updateGridStyle)
            if (index != -1 && index < this.rows.size()) {
                applyGroupFormat(index, row);
            } else {
                applyGroupFormat(this.rows.size() - 1, row);
            }
    }

    void removeRowAt(int index) {
        assert index < this.rows.size();

        GridRow row = getRow(index);
        assert row != null;
        removeRow(row);
    }

    /**
     * For a visible row, each visible column first drops the cell it holds for this row. The row's
     * own cells are then taken out of the flat list. Only after that is the row removed, detached,
     * the grid object invalidated and the rows renumbered. A hidden row never got cells, so it
     * skips the cell cleanup.
     */
    protected void removeRow(GridRow row) {
        assert row != null;
        if (!row.shouldHide()) {
            int columnCount = this.columns.size();
            for (int i = 0; i < columnCount; i++) {
                GridColumn column = getColumn(i);
                assert column != null;
                if (!column.shouldHide())
                    column.removeCell(column.findCellForGroup(row));
            }
            // The row still holds its cells here, because only the columns' references were
            // removed above.
            int cellCount = row.getCellCount();
            for (int j = 0; j < cellCount; j++) {
                GridCell cell = row.getCell(j);
                assert cell != null;
                this.cells.remove(cell);
            }
        }
        this.rows.remove(row);
        row.detach();
        this.gridObject.invalidate();

        // now update the indexes after removing the row
        updateRowIndexes();
    }

    /**
     * level picks the header format and is capped at 2, so level 0 uses format 0 and level 5 uses
     * format 2. If the style has fewer header formats than that, both formats stay null and the
     * group is set up with nulls.
     */
    void applyGroupFormat(int level, GridGroup group) {
        ObjectInGridFormatOptions groupNameFormat = null;
        ObjectInGridFormatOptions groupFormat = null;

        int styleIndex = (level > 2) ? 2 : level;
        List styleFormats = getGridStyle().getHeaderFormats();
        if (styleIndex < styleFormats.size()) {
            assert styleFormats.get(styleIndex) instanceof TextandFieldLabelInGridFormat;
            TextandFieldLabelInGridFormat format = (TextandFieldLabelInGridFormat)styleFormats.get(styleIndex);
            groupNameFormat = format.getTextFormat();
            groupFormat = format.getFieldLabelFormat();
        }
        group.initTotalText(groupNameFormat);
        group.createFieldObject(groupFormat);
    }

    void addColumn(GridColumn column, boolean updateGridStyle) {
        assert column != null;
        insertColumn(-1, column, updateGridStyle);
    }

    /**
     * Mirrors insertRow with the axes swapped. index -1 or past the end appends, and the cells for
     * the new column are made before it joins the list.
     */
    void insertColumn(int index, GridColumn column, boolean updateGridStyle) {
        assert column != null;
        if (!column.shouldHide()) {
            int rowCount = this.rows.size();
            for (int i = 0; i < rowCount; i++) {
                GridRow row = getRow(i);
                assert row != null;
                if (!row.shouldHide())
                    findOrCreateCell(row, column, -1, index);
            }
        }

        if (index == -1 || index >= this.columns.size()) {
            this.columns.add(column);
        } else {
            this.columns.add(index, column);
        }
        // update the indexes after adding the column
        updateColumnIndexes();

        // After the add, columns.size() counts the new column, so an append formats at size - 1,
        // and level numbers above 2 use header format 2.
        if (updateGridStyle)
            if (index != -1 && index < this.columns.size()) {
                applyGroupFormat(index, column);
            } else {
                applyGroupFormat(this.columns.size() - 1, column);
            }
    }

    void removeColumnAt(int index) {
        assert index < this.columns.size();
        GridColumn column = getColumn(index);
        assert column != null;
        removeColumn(column);
    }

    /**
     * Mirrors removeRow: a visible column's cells leave each visible row and then the flat list,
     * before the column is removed, detached and the grid object invalidated.
     */
    protected void removeColumn(GridColumn column) {
        assert column != null;

        if (!column.shouldHide()) {
            int rowCount = this.rows.size();
            for (int i = 0; i < rowCount; i++) {
                GridRow row = getRow(i);
                assert row != null;
                if (!row.shouldHide())
                    row.removeCell(row.findCellForGroup(column));
            }
            int cellCount = column.getCellCount();
            for (int j = 0; j < cellCount; j++) {
                GridCell cell = column.getCell(j);
                assert cell != null;
                this.cells.remove(cell);
            }
        }
        this.columns.remove(column);
        column.detach();
        this.gridObject.invalidate();

        // now update the indexes after removing the column
        updateColumnIndexes();
    }

    protected void addCell(GridCell cell, GridRow row, GridColumn column) {
        addCellAt(cell, row, column, -1, -1);
    }

    /**
     * The new cell takes the fields, field object sizes and top and bottom padding of the current
     * last cell, the one at the last row and last column. It does this before joining the flat
     * list, so it never copies from itself. columnIndex places the cell within its row and
     * rowIndex within its column; -1 appends. For example, insertRow(1, ...) puts the cell at
     * position 1 of each column.
     */
    protected void addCellAt(GridCell cell, GridRow row, GridColumn column, int rowIndex, int columnIndex) {
        assert cell != null;

        GridCell lastCell = getLastCell();
        if (lastCell != null) {
            int fieldCount = lastCell.getFieldCount();
            for (int i = 0; i < fieldCount; i++) {
                FieldDefinition field = lastCell.getFieldDefinition(i);
                assert field != null;
                cell.applyField(field);
                TwipSize size = lastCell.getFieldObject(i).getSize();
                cell.getFieldObject(i).setSize(size);
            }
            // and its padding, so a row keeps one height in a grid whose padding was loaded
            cell.setTopPadding(lastCell.getTopPadding());
            cell.setBottomPadding(lastCell.getBottomPadding());
        }
        this.cells.add(cell);
        if (row != null)
            if (columnIndex == -1) {
                row.addCell(cell);
            } else {
                row.insertCell(columnIndex, cell);
            }
        if (column != null)
            if (rowIndex == -1) {
                column.addCell(cell);
            } else {
                column.insertCell(rowIndex, cell);
            }
    }

    GridCell getLastCell() {
        // A linear search of the flat list by the identity of the last row and column.
        return findCell(getLastRow(), getLastColumn());
    }

    GridRow getLastRow() {
        if (this.rows.size() == 0)
            return null;
        return getRow(this.rows.size() - 1);
    }

    GridColumn getLastColumn() {
        if (this.columns.size() == 0)
            return null;
        return getColumn(this.columns.size() - 1);
    }

    /**
     * Looks the cell up through the row's own cell list, not the flat list.
     */
    GridCell getCellAt(int rowIndex, int columnIndex) {
        assert rowIndex < this.rows.size() && columnIndex < this.columns.size();

        GridRow row = getRow(rowIndex);
        assert row != null;
        GridColumn column = getColumn(columnIndex);
        assert column != null;

        return row.findCellForGroup(column);
    }

    /**
     * Matches by reference and returns the first cell whose row and column are both the given
     * ones, or null.
     */
    protected GridCell findCell(GridRow row, GridColumn column) {
        for (int i = 0; i < this.cells.size(); i++) {
            GridCell cell = this.cells.get(i);
            if (cell.getRow() == row && cell.getColumn() == column)
                return cell;
        }
        return null;
    }

    /**
     * Counts the visible rows before the given row. With rows [A shown, B hidden, C shown, D], D
     * gives 2. If the row is not in the list, the loop runs to the end and returns the count of
     * all visible rows.
     */
    int getVisibleRowIndex(GridRow row) {
        assert !row.shouldHide();
        int count = 0;
        int c = this.rows.size();
        for (int i = 0; i < c; i++) {
            GridRow currRow = getRow(i);
            assert currRow != null;
            if (currRow.equals(row))
                break;
            if (!currRow.shouldHide())
                count++;
        }
        assert count < c;
        return count;
    }

    int getVisibleColumnIndex(GridColumn column) {
        assert !column.shouldHide();
        int count = 0;
        int c = this.columns.size();
        for (int i = 0; i < c; i++) {
            GridColumn currCol = getColumn(i);
            assert currCol != null;
            if (currCol.equals(column))
                break;
            if (!currCol.shouldHide())
                count++;
        }
        assert count < c;
        return count;
    }

    /**
     * The inverse of getVisibleRowIndex: with the rows above, index 1 returns C. Returns null when
     * fewer rows are visible than index + 1.
     */
    GridRow getVisibleRow(int index) {
        int c = this.rows.size();
        assert index < c;
        int count = 0;
        for (int i = 0; i < c; i++) {
            GridRow row = getRow(i);
            assert row != null;
            if (!row.shouldHide())
                if (count == index)
                    return row;
                else
                    count++;
        }
        return null;
    }

    GridColumn getVisibleColumn(int index) {
        int c = this.columns.size();
        assert index < c;
        int count = 0;
        for (int i = 0; i < c; i++) {
            GridColumn column = getColumn(i);
            assert column != null;
            if (!column.shouldHide())
                if (count == index)
                    return column;
                else
                    count++;
        }
        return null;
    }

    /**
     * Takes the deepest level (levelCount - 1), maps it to a row position with mapToRowIndex and
     * reads that row's level. If levelCount is below 1, it uses 0.
     */
    int getLastRowLevel() {
        int levelCount = getLevelCount();
        assert levelCount > 0;
        GridRow lastRow = getRow(mapToRowIndex(levelCount < 1 ? 0 : levelCount - 1));
        assert lastRow != null;
        return lastRow.getLevel();
    }

    /**
     * The count is read from the first cell only, so it holds for the grid as long as every cell
     * carries the same fields. It is 0 when there are no cells.
     */
    public int getFieldCount() {
        if (this.cells.size() == 0)
            return 0;
        GridCell cell = getCell(0);
        assert cell != null;
        return cell.getFieldCount();
    }

    /**
     * Unlike getFieldCount, this does not check for an empty grid; with no cells, getCell(0)
     * fails.
     */
    public FieldDefinition getFieldDefinition(int fieldIndex) {
        GridCell cell = getCell(0);
        assert cell != null;
        FieldDefinition field = cell.getFieldDefinition(fieldIndex);
        assert field != null;
        return field;
    }

    /**
     * Every cell is cast to CrossTabCell, so any other GridCell in the list makes the cast throw
     * ClassCastException. Each cell gets the format the grid object gives for it.
     */
    void setFieldDefinitionAt(FieldDefinition field, int index) {
        assert field != null;
        int cellCount = this.cells.size();
        for (int i = 0; i < cellCount; i++) {
            CrossTabCell cell = (CrossTabCell)getCell(i);
            assert cell != null;
            cell.setFieldDefinitionAt(field, index, this.gridObject.getObjectFormat(cell));
        }
        this.gridObject.invalidate();
    }

    void updateFieldDefinition(FieldDefinition field) {
        assert field != null;
        int cellCound = this.cells.size();
        for (int i = 0; i < cellCound; i++) {
            GridCell cell = getCell(i);
            assert cell != null;
            cell.applyField(field, this.gridObject.getObjectFormat(cell));
        }
    }

    /**
     * Only cells with more than index fields are changed, so cells with fewer fields are left
     * alone.
     */
    protected void removeFieldAt(int index) {
        int cellCount = this.cells.size();
        for (int i = 0; i < cellCount; i++) {
            GridCell cell = getCell(i);
            assert cell != null;
            if (cell.getFieldCount() > index)
                cell.removeFieldAt(index);
        }
        this.gridObject.invalidate();
    }

    /**
     * Puts a new field object for the field at position index in every cell.
     */
    void insertField(FieldDefinition field, int index) {
        for (GridCell cell : this.cells)
            cell.insertField(field, this.gridObject.getObjectFormat(cell), index);
        this.gridObject.invalidate();
    }

    protected void addFieldObject(FieldObject field) {
        int cellCount = this.cells.size();
        for (int i = 0; i < cellCount; i++) {
            GridCell cell = getCell(i);
            assert cell != null;
            cell.addFieldObject(field);
        }
        this.gridObject.invalidate();
    }

    /**
     * Scans the cells in order. Within a cell, the last slot holding fieldObj wins, and the search
     * stops after the first cell with a match. Returns -1 when no cell holds it.
     */
    int indexOfFieldObject(FieldDefinition field, FieldObject fieldObj) {
        int index = -1;
        int cellCount = this.cells.size();
        for (int i = 0; i < cellCount; i++) {
            GridCell cell = getCell(i);
            assert cell != null;
            int fieldCount = cell.getFieldCount();
            for (int j = 0; j < fieldCount; j++) {
                if (fieldObj.equals(cell.getFieldObject(j)))
                    index = j;
            }
            if (index != -1)
                break;
        }
        return index;
    }

    /**
     * The slot index comes from the first cell that holds fieldObj. The same slot in every cell
     * then gets the new definition.
     */
    void refreshFieldObject(FieldDefinition field, FieldObject fieldObj) {
        int index = indexOfFieldObject(field, fieldObj);

        int cellCount = this.cells.size();
        for (int i = 0; i < cellCount; i++) {
            GridCell cell = getCell(i);
            assert cell != null;
            FieldObject oldField = cell.getFieldObject(index);
            assert oldField != null;
            oldField.setFieldDefinition(field);
        }
    }

    /**
     * Points the field objects in fieldObject's slot of every cell at the field that stands in for
     * an unsupported one.
     */
    void handleUnsupportedField(FieldDefinition unsupportedField, FieldObject fieldObject) {
        refreshFieldObject(unsupportedField, fieldObject);
    }

    void setRowName(int index, String name) {
        assert index < this.rows.size();
        GridRow row = getRow(index);
        assert row != null;
        row.setName(name);
    }

    String getRowName(int index) {
        assert index < this.rows.size();
        GridRow row = getRow(index);
        assert row != null;
        return row.getName();
    }

    void setColumnName(int index, String name) {
        assert index < this.columns.size();
        GridColumn column = getColumn(index);
        assert column != null;
        column.setName(name);
    }

    String getColumnName(int index) {
        assert index < this.columns.size();
        GridColumn column = getColumn(index);
        assert column != null;
        return column.getName();
    }

    /**
     * Null when no group has that name.
     */
    ValueType getValueType(String objectName) {
        FieldDefinition field = findFieldDefinition(objectName);
        if (field == null)
            return null;
        return field.getValueType();
    }

    private FieldDefinition findFieldDefinition(String objectName) {
        // The condition's group field is used when present, otherwise the field it shows.
        GridGroup groupObj = findGroupByName(objectName);
        if (groupObj == null)
            return null;
        return groupObj.getCondition().getGroupField() != null ? groupObj.getCondition().getGroupField() : groupObj.getCondition().getColumnField();
    }

    /**
     * Rows are searched before columns, and names match without regard to case, so a row wins over
     * a column with the same name. found is never reassigned, so a miss returns null.
     */
    public GridGroup findGroupByName(String objectName) {

        GridGroup found = null;
        int c = countRows();
        int i;
        for (i = 0; i < c; i++) {
            GridGroup group = getRowAt(i);
            assert group != null;
            if (group.getName().equalsIgnoreCase(objectName))
                return group;
        }
        c = countColumns();
        for (i = 0; i < c; i++) {
            GridGroup group = getColumnAt(i);
            assert group != null;
            if (group.getName().equalsIgnoreCase(objectName))
                return group;
        }
        return found;
    }

    FieldDefinition getFieldDefinitionByName(String name) {
        return findFieldDefinition(name);
    }

    /**
     * Visible columns, plus the extra column when asked for and present, plus a grand-total column
     * for a cross-tab whose style has grand totals and does not suppress column totals. For
     * example, 3 + 1 + 1 = 5. The style casts run only after the CrossTabObject check passes.
     */
    public int getTotalColumnCount(boolean includingExtra) {
        int totalCount = getVisibleColumnCount();
        if (includingExtra && hasExtraColumn())
            totalCount++;
        if (getGridObject() instanceof CrossTabObject && ((CrossTabStyle) getStyle()).hasGrandTotals() && !((CrossTabStyle) getStyle()).suppressesColumnTotals())
            totalCount++;
        return totalCount;
    }

    public int getTotalRowCount(boolean includeExtra) {
        int totalCount = getVisibleRowCount();
        if (includeExtra && hasExtraRow())
            totalCount++;
        if (getGridObject() instanceof CrossTabObject && ((CrossTabStyle) getStyle()).hasGrandTotals() && !((CrossTabStyle) getStyle()).suppressesRowTotals())
            totalCount++;
        return totalCount;
    }

    /**
     * A cross-tab always counts as the last level. Otherwise currRow is on the last level when its
     * level is levelCount - 1.
     */
    boolean isLastLevel(int currRow) {
        if (this.gridObject instanceof CrossTabObject)
            return true;
        int levelCount = getLevelCount();
        assert levelCount > 0;
        if (levelCount - 1 == getRowLevel(currRow))
            return true;
        return false;
    }

    /**
     * Skips groups with no condition, and returns -1 when no group field matches.
     */
    int indexOfRowField(FieldDefinition field) {
        int rowCount = countRows();
        for (int i = 0; i < rowCount; i++) {
            // Only the condition's group field is compared. The result is an index in the
            // countRows/getRowAt view.
            if (getRowAt(i) != null && getRowAt(i).getCondition() != null) {
                if (field.equals(getRowAt(i).getCondition().getGroupField()))
                    return i;
            }
        }
        return -1;
    }

    int indexOfColumnField(FieldDefinition field) {
        int columnCount = countColumns();
        for (int i = 0; i < columnCount; i++) {
            if (getColumnAt(i) != null && getColumnAt(i).getCondition() != null) {
                if (field.equals(getColumnAt(i).getCondition().getGroupField()))
                    return i;
            }
        }
        return -1;
    }

    /**
     * oldColumns keeps the previous columns while this.columns is rebuilt from the rows. The rows
     * are then rebuilt from oldColumns, so the row and column objects change axes.
     */
    protected void transpose() {
        List oldColumns = this.columns;

        this.columns = new ArrayList();
        for (int r = 0; r < this.rows.size(); r++) {
            GridColumn column = getColumnForRow(getRow(r));
            assert column != null;
            this.columns.add(column);
        }
        this.rows.clear();
        for (int c = 0; c < oldColumns.size(); c++) {
            GridRow row = getRowForColumn((GridColumn)oldColumns.get(c));
            assert row != null;
            this.rows.add(row);
        }

        int rowDimension = getRowDimension();
        int columnDimension = getColumnDimension();
        // The copy is needed because this.cells is overwritten in place. With rowDimension 2 and
        // columnDimension 3, new slot 1 (i 0, j 1) takes old slot 2, and new slot 3 (i 1, j 0)
        // takes old slot 1. The list needs at least rowDimension × columnDimension cells.
        List oldCells = new ArrayList(this.cells);
        // reorder the flat cell list so that it matches the swapped rows and columns
        for (int i = 0; i < rowDimension; i++) {
            for (int j = 0; j < columnDimension; j++)
                ((List)this.cells).set(j + i * columnDimension, oldCells.get(i + j * rowDimension));
        }
        // Renumbering and invalidation come last, after both lists and the cells are in their new
        // order.
        updateRowIndexes();
        updateColumnIndexes();
        this.gridObject.invalidate();
    }

    /**
     * Unlike indexOfRowField, this does not check for null groups or conditions, so every group in
     * both views must have a condition.
     */
    boolean hasSortedGroup() {
        int count = countRows();
        int i;
        for (i = 0; i < count; i++) {
            if (getRowAt(i).getCondition().hasSortOrder())
                return true;
        }
        count = countColumns();
        for (i = 0; i < count; i++) {
            if (getColumnAt(i).getCondition().hasSortOrder())
                return true;
        }
        return false;
    }

    /**
     * Rows are searched first, then columns, then cells, and the first match is returned. Rows and
     * columns are searched with findObjectByFormula, cells with findObjectByFormat.
     */
    ReportObject findReportObject(FormatFormulaFieldDefinition def, ReportObjectPropertiesEnum property) {
        int count = getRowCount();
        int i;
        for (i = 0; i < count; i++) {
            ReportObject object = getRow(i).findObjectByFormula(def, property);
            if (object != null)
                return object;
        }
        count = getColumnCount();
        for (i = 0; i < count; i++) {
            ReportObject object = getColumn(i).findObjectByFormula(def, property);
            if (object != null)
                return object;
        }
        count = getCellCount();
        for (i = 0; i < count; i++) {
            ReportObject object = getCell(i).findObjectByFormat(def, property);
            if (object != null)
                return object;
        }
        return null;
    }

    public boolean isAggregated() {
        return false;
    }

    /**
     * The report's field with the given unique (qualified) name, or null.
     */
    FieldDefinition findField(String fieldName) {
        // Needs an attached grid object, since getReportDefinition returns null without one.
        return getReportDefinition().getFieldManager().getFieldByQualifiedName(fieldName);
    }

    /**
     * The position of the row in the row list (what getRow takes back), or -1.
     */
    int getRowIndex(GridRow row) {
        return this.rows.indexOf(row);
    }

    /**
     * The position of the column in the column list (what getColumn takes back), or -1.
     */
    int getColumnIndex(GridColumn column) {
        return this.columns.indexOf(column);
    }

    /**
     * Rows are laid out in levels (strips): getRowLevel gives the level of each row, the rows of
     * one level stand together and the levels count from 0.
     */
    int getRowLevelCount() {
        // The highest row level plus one: levels [0, 0, 1] give 2, and no rows give 0.
        int count = 0;
        for (int i = 0; i < getRowCount(); i++)
            count = Math.max(count, getRowLevel(i) + 1);
        return count;
    }

    /**
     * The index of the first row of the given level, or the row count when no row has it.
     */
    int getRowLevelStart(int level) {
        // With levels [0, 1, 1], level 1 starts at 1, and level 2 returns 3, the row count.
        for (int i = 0; i < getRowCount(); i++) {
            if (getRowLevel(i) == level)
                return i;
        }
        return getRowCount();
    }

    /**
     * The number of rows of the given level.
     */
    int getRowLevelSize(int level) {
        int size = 0;
        for (int i = 0; i < getRowCount(); i++) {
            if (getRowLevel(i) == level)
                size++;
        }
        return size;
    }

    /**
     * Mirrors getRowLevelCount over getColumnLevel: highest column level plus one, or 0 with no
     * columns.
     */
    int getColumnLevelCount() {
        int count = 0;
        for (int i = 0; i < getColumnCount(); i++)
            count = Math.max(count, getColumnLevel(i) + 1);
        return count;
    }

    /**
     * The first column of the level, or the column count when no column has it.
     */
    int getColumnLevelStart(int level) {
        for (int i = 0; i < getColumnCount(); i++) {
            if (getColumnLevel(i) == level)
                return i;
        }
        return getColumnCount();
    }

    /**
     * Counts the columns whose getColumnLevel equals level.
     */
    int getColumnLevelSize(int level) {
        int size = 0;
        for (int i = 0; i < getColumnCount(); i++) {
            if (getColumnLevel(i) == level)
                size++;
        }
        return size;
    }

    /**
     * Asks every row and column to reset its sizes; the cells and lists are left unchanged.
     */
    void resetLayouts() {
        for (int i = 0; i < getRowCount(); i++)
            getRow(i).resetSizes();
        for (int j = 0; j < getColumnCount(); j++)
            getColumn(j).resetSizes();
    }

    /**
     * The groups of each axis that carry a grouping (a cross-tab's rows and columns after the
     * leading one).
     */
    public abstract int getGroupRowCount();

    public abstract int getGroupColumnCount();

    public abstract GridRow getGroupRow(int i);

    public abstract GridColumn getGroupColumn(int i);

    abstract int getTotalGroupCount();

    GridRow getFirstRow() {
        if (this.rows.size() == 0)
            return null;
        return getRow(0);
    }

    public GridColumn getFirstColumn() {
        if (this.columns.size() == 0)
            return null;
        return getColumn(0);
    }

    /**
     * Uses the same identity search as getLastCell, at the first row and first column.
     */
    GridCell getFirstCell() {
        return findCell(getFirstRow(), getFirstColumn());
    }

    /**
     * Drops every cell: each is disposed and leaves its row and column, which stay in place.
     */
    void clearCells() {
        // The rows' and columns' package-level cell lists are emptied directly, so the groups keep
        // their positions and names.
        for (GridCell cell : this.cells)
            cell.dispose();
        for (GridRow row : this.rows)
            row.cells.clear();
        for (GridColumn column : this.columns)
            column.cells.clear();
        this.cells.clear();
    }

    /**
     * Renumbers and renames every row and column after a change of the lists.
     */
    void refresh() {
        updateRowIndexes();
        updateColumnIndexes();
    }

    /**
     * Keeps the first count fields of every cell and removes the rest.
     */
    void setFieldCount(int count) {
        // Fields are removed from the end, one at a time. With 5 fields and count 3, fields 4 and
        // then 3 are removed. getFieldCount reads the first cell, so cells that have more fields
        // than it keep their extras.
        while (getFieldCount() > count)
            removeFieldAt(getFieldCount() - 1);
    }

    /**
     * Width of the cell area: the column widths with a vertical line between each pair.
     */
    int getLayoutWidth() {
        // One vertical line is added between each pair of columns. Columns of 100, 200 and 300
        // twips with a 10-twip line give 620.
        int width = 0;
        for (int i = 0; i < getColumnCount(); i++) {
            width += getColumn(i).getSize().getWidth();
            if (i > 0)
                width += this.gridObject.getLineWidth(LineInGridType.cellsVerticalLines);
        }
        return width;
    }

    /**
     * Height of the cell area: the row heights with a horizontal line between each pair.
     */
    int getDisplayHeight() {
        // Same sum as getLayoutWidth over row heights, using the horizontal cell line width.
        int height = 0;
        for (int i = 0; i < getRowCount(); i++) {
            height += getRow(i).getSize().getHeight();
            if (i > 0)
                height += this.gridObject.getLineWidth(LineInGridType.cellsHorizontalLines);
        }
        return height;
    }

    /**
     * The least height the cell area can be cut to on a page: its tallest row.
     */
    int getMinimumHeight() {
        // 0 when there are no rows.
        int height = 0;
        for (int i = 0; i < getRowCount(); i++)
            height = Math.max(height, getRow(i).getSize().getHeight());
        return height;
    }

    abstract boolean hasRowLabels();

    abstract boolean hasColumnLabels();

    public abstract boolean hasFlaggedFormulaDependency();

    /**
     * The number of rows that show a label: every row when the grid has row labels.
     */
    int getRowLabelsCount() {
        // All rows or none: there is no per-row check.
        return hasRowLabels() ? getRowCount() : 0;
    }

    boolean isLabelled() {
        return hasRowLabels() || hasColumnLabels();
    }

    /**
     * A grid is detailed when its cells hold fields.
     */
    boolean isDetailed() {
        // The field count comes from the first cell only.
        return getFieldCount() > 0;
    }

    /**
     * Header levels spanned: getSpan(true) counts row levels, getSpanValue(true) column levels.
     */
    int getSpan(boolean rows) {
        return rows ? getRowLevelCount() : getColumnLevelCount();
    }

    /**
     * Takes the flag the other way round from getSpan, so getSpan(false) and getSpanValue(true)
     * both give the column level count.
     */
    int getSpanValue(boolean columns) {
        return columns ? getColumnLevelCount() : getRowLevelCount();
    }

    boolean isActive(int rowIndex) {
        // rowIndex is a position in the full row list.
        return getRow(rowIndex).isActive();
    }

    /**
     * Counts over the full row list, hidden rows included, when they are active.
     */
    int getActiveCount() {
        int count = 0;
        for (GridRow row : this.rows)
            if (row.isActive())
                count++;
        return count;
    }
}
