/*
 * Maintains the column areas and row lists of a cross tab grid and the text blocks that fill its
 * cells, on top of the column, row and cell collections inherited from CrossTabBase. Columns are
 * FieldCollectionArea objects and rows are ReportObjectList objects. When the first real field
 * arrives, an entry with no field is added ahead of it, and getColumnAt and getRowAt skip index 0.
 * The cell style is read from the first cell and pushed to every cell by setCrossTabStyle; with
 * flag H of the LayoutFlags set, style 0 makes trimming and resetting act on columns and style 1
 * on rows. Most methods read the options object without a null check, and rebuildGrid swaps its A
 * and B keep flags and indexes after the base rebuild.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.CodeState;
import com.jalrolor.reports.common.asserts.CrystalAssert;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Grid layout of a cross tab: its column headers, row headers and cells.
 */
public class CrossTabLayout
    extends CrossTabBase
{
    /**
     * The cross tab's layout options.
     */
    private LayoutFlags options = null;

    /**
     * Construct a CrossTabLayout without options.
     */
    CrossTabLayout() {
    }

    /**
     * Construct a new crosstab layout object using the layout flags.
     */
    CrossTabLayout(LayoutFlags options) {
        // The assertion rejects null options before they are stored, while setOptions itself
        // stores whatever it receives.
        CrystalAssert.assertTrue(options != null);
        setOptions(options);
    }

    /**
     * Set the layout options.
     */
    void setOptions(LayoutFlags options) {
        this.options = options;
    }

    /**
     * Return the cross tab's definition.
     */
    public CrossTabDefinition getDefinition() {
        // The layout flags object itself is returned as the definition, so the caller holds the
        // same options object this layout reads.
        return this.options;
    }

    /**
     * Every row maps to column 0, so getLastLevelSpan always measures the first column area.
     */
    protected int findColumnIndex(int row) {
        return 0;
    }

    /**
     * @return the number of columns, whatever the data row.
     */
    protected int computeRowOffset(int dataRow) {
        return columns.size();
    }

    /**
     * A single column level is reported, so getLastLevelSpan looks up level index 0.
     */
    protected int getColumnLevelCount() {
        return 1;
    }

    protected int getRowLevelIndex(int columnLevel) {
        return 0;
    }

    /**
     * @return the number of rows, whatever the cell row.
     */
    protected int getColumnLevelSpan(int cellRow) {
        return rows.size();
    }

    protected int getRowLevelCount() {
        return 1;
    }

    protected int getRowIndexOfLevel(int rowLevel) {
        return 0;
    }

    protected int getCellSpan(int row) {
        return 0;
    }

    protected int getHeaderColumnCount() {
        return 1;
    }

    /**
     * Counts every row list, the first one included, unlike getVisibleRowCount and
     * getOuterColumnCount.
     */
    protected int getGroupRowCount() {
        return rows.size();
    }

    protected int getCrossColumnCount() {
        return columns.size();
    }

    /**
     * Counts the column groups that are not suppressed, starting after the first column:
     * getColumnAt adds one to its argument, so a bound of size minus one covers columns 1 to
     * size-1. For example, with 3 columns and both extra columns suppressed, count stays 0, and
     * the result is 1 unless keep flag B is set, in which case it is 0.
     */
    protected int getSummaryRowCount() {
        int count = 0;
        for (int i = 0; i < columns.size() - 1; i++) {
            ColumnHeader column = getColumnAt(i);
            if (!column.getGroupInfo().isSuppressed()) {
                count++;
            }
        }
        boolean bKeep = options.isKeepFlagB();

        // Without counted columns and without the keep flag, one is still counted.
        if ((count == 0) && !bKeep) {
            count = 1;
        }

        return count;
    }

    /**
     * Same counting as getSummaryRowCount but over the row lists after the first, with keep flag A
     * deciding whether an empty count is raised to 1.
     */
    protected int getOuterColumnCount() {
        int count = 0;
        for (int i = 0; i < rows.size() - 1; i++) {
            RowHeader row = getRowAt(i);
            if (!row.getGroupInfo().isSuppressed()) {
                count++;
            }
        }
        boolean bKeep = options.isKeepFlagA();
        // Without counted rows and without the keep flag, one is still counted.
        if ((count == 0) && !bKeep) {
            count = 1;
        }
        return count;
    }

    /**
     * Wraps a row list in a new column area; the assertion checks the row is a ReportObjectList
     * before the cast.
     */
    protected ColumnHeader getColumnForRow(RowHeader row) {
        CrystalAssert.assertTrue(row instanceof ReportObjectList);
        ReportObjectList list = (ReportObjectList) row;
        return new FieldCollectionArea(list);
    }

    /**
     * Mirror of getColumnForRow: a column area is wrapped in a new row list.
     */
    protected RowHeader getRowForColumn(ColumnHeader column) {
        CrystalAssert.assertTrue(column instanceof FieldCollectionArea);
        FieldCollectionArea area = (FieldCollectionArea) column;
        return new ReportObjectList(area);
    }

    /**
     * Appends a column area whose index is the current column count. When there are no columns yet
     * and a real field is given, the recursive call with null adds a field-less area first, so the
     * field lands at index 1 and index 0 is the entry getColumnAt skips. A null field yields an
     * area with no group. The count is asserted to be at most 255 before the index is narrowed to
     * a short.
     */
    void addRowField(CellValue field) {

        if ((columns.size() == 0) && (field != null)) {
            addRowField(null);
        }
        CrystalAssert.assertTrue(columnCount() <= 255);

        FieldCollectionArea area = new FieldCollectionArea(this, (short) columns.size());
        CrystalAssert.assertTrue(area != null);
        CrystalAssert.assertTrue(area.isEmpty());
        if (field != null) {
            GroupDefinition2 group = new GroupDefinition2(getSettings());
            CrystalAssert.assertTrue(group != null);
            group.setConditionField(field);
            area.setFirstOption(group);
        }
        addColumn(area);
    }

    /**
     * Row-side mirror of addRowField: appends a row list indexed by the current row count, adding
     * a field-less row list first when none exists and a real field is given, and gives it a group
     * holding the field when the field is not null.
     */
    void addColumnField(CellValue field) {
        if ((rows.size() == 0) && (field != null)) {
            addColumnField(null);
        }
        CrystalAssert.assertTrue(rowCount() <= 255);
        ReportObjectList list = new ReportObjectList(this, (short) rows.size());
        CrystalAssert.assertTrue(list != null);
        CrystalAssert.assertTrue(list.isEmpty());
        if (field != null) {
            GroupDefinition2 group = new GroupDefinition2(getSettings());
            CrystalAssert.assertTrue(group != null);
            group.setConditionField(field);
            list.setFirstOption(group);
        }
        addRow(list);
    }

    /**
     * The new text block takes its mode from getCrossTabStyle, so it matches the existing cells;
     * the very first cell is built while the cell list is still empty and therefore gets INVALID.
     */
    protected CrossTabCell createCellAt(ColumnHeader columns, RowHeader rows, int column, int row) {
        TextBlock block = new TextBlock(this, columns, rows, getCrossTabStyle());
        CrystalAssert.assertTrue(block != null);
        attachCellAt(block, columns, rows, column, row);
        return block;
    }

    /**
     * The style of the whole grid is read from cell 0 alone, which holds because setCrossTabStyle
     * gives every cell the same mode; with no cells the result is INVALID.
     */
    public FieldGrid.ArrangementType getCrossTabStyle() {
        if (cells.size() == 0) {
            return FieldGrid.ArrangementType.INVALID;
        } else {
            return ((TextBlock) getCell(0)).getMode();
        }
    }

    /**
     * Returns the field of the first value in the first row, which must be a ReportObject for the
     * cast to succeed.
     */
    CellValue getFirstFormula() {
        return ((ReportObject) getFirstRowValue(0)).getField();
    }

    /**
     * Reads the field definition of item column within cell 0; column must be below that block's
     * character count and the item must exist.
     */
    CellValue getCellField(int column) {
        CrystalAssert.assertTrue(getCell(0) instanceof TextBlock);
        TextBlock block = (TextBlock) getCell(0);
        CrystalAssert.assertTrue(block != null);
        CrystalAssert.assertTrue(column < block.getCharacterCount());
        LayoutElement layoutElement = block.getItem(column);
        CrystalAssert.assertTrue(layoutElement != null);
        return layoutElement.getFieldDefinition();
    }

    void setCrossTabStyle(FieldGrid.ArrangementType style) {
        setCrossTabStyle(style, true);
    }

    /**
     * Returns early when the style code already matches, so no cell changes and no relayout
     * happens. Otherwise every cell gets the new mode and, when rebuild is true, the owning
     * context lays out its children again; the one-argument overload always passes true.
     */
    void setCrossTabStyle(FieldGrid.ArrangementType style, boolean rebuild) {
        if (style.getCode() == getCrossTabStyle().getCode()) {
            return;
        }
        int count = cellCount();
        for (int i = 0; i < count; i++) {
            TextBlock block = (TextBlock) getCell(i);
            CrystalAssert.assertTrue(block != null);
            block.setMode(style);
        }
        if (rebuild) {
            this.context.layoutChildren();
        }
    }

    void addSummaryField(CellValue summaryField, ObjectKind kind, CellValue secondarySummaryField,
            int percentageType) {
        addSummaryFieldWith(summaryField, kind, secondarySummaryField, percentageType, SummaryFieldDef.CrossTabSummaryType.NOT_PERCENTAGE, (short) 0);
    }

    void addSummaryFieldWith(CellValue summaryField, ObjectKind kind,
            CellValue secondarySummaryField, int percentageType, SummaryFieldDef.CrossTabSummaryType summaryType, short vol) {
        CrossTabObject cto = ((CrossTabObject) this.context);
        CrystalAssert.assertTrue(cto != null);
        ObjectSectionFormatter objectFormatter = cto.getReportContext();
        CrystalAssert.assertTrue(objectFormatter != null);
        CrystalAssert.assertTrue(objectFormatter.getFieldManager() != null);
    }

    /**
     * With flag H set, field nField is removed from every column area in style 0 or from every row
     * list in style 1 before the base class trims the cells; any other style code trips the
     * assertion and removes nothing. Without flag H only the base trim runs.
     */
    protected void trimCellsTo(int nField) {
        if (this.options.isFlagH()) {
            // Style 0 is the collapsible one, style 1 the expandable one.
            switch (getCrossTabStyle().getCode()) {
                case 0: {
                    int count = columnCount();
                    for (int i = 0; i < count; i++) {
                        FieldCollectionArea area = (FieldCollectionArea) getColumn(i);
                        area.removeField(nField);
                    }
                    break;
                }
                case 1: {
                    int count = rowCount();
                    for (int i = 0; i < count; i++) {
                        ReportObjectList list = (ReportObjectList) getRow(i);
                        list.removeField(nField);
                    }
                    break;
                }
                default: {
                    CrystalAssert.assertTrue(false, "Unexpected crossTabStyle"); //$NON-NLS-1$
                    break;
                }
            }
        }
        super.trimCellsTo(nField);
    }

    /**
     * trunk true refreshes every column area, false refreshes every row list; nothing else
     * changes.
     */
    void refreshCells(boolean trunk) {
        if (trunk) {
            // Refresh the column areas
            int count = columnCount();
            for (int row = 0; row < count; row++) {
                FieldCollectionArea area = (FieldCollectionArea) getColumn(row);
                area.refresh();
            }
        } else {
            // Refresh the row lists
            int count = rowCount();
            for (int column = 0; column < count; column++) {
                ReportObjectList list = (ReportObjectList) getRow(column);
                list.refresh();
            }
        }
    }

    /**
     * Reset the column areas when <code>reset</code> is set, else the row lists.
     */
    void resetCells(boolean reset) {
        if (reset) {
            int count = columnCount();
            for (int row = 0; row < count; row++) {
                FieldCollectionArea area = (FieldCollectionArea) getColumn(row);
                resetColumnArea(area);
            }
        } else {
            int count = rowCount();
            for (int column = 0; column < count; column++) {
                ReportObjectList list = (ReportObjectList) getRow(column);
                resetRowArea(list);
            }
        }
    }

    /**
     * Rebuilds the area's fields only in style 0 with flag H set, and only when its field count
     * differs from the number of cells in the first row. For example, an area with 2 fields while
     * the first row has 3 cells is rebuilt, while one with 3 fields is left alone.
     */
    void resetColumnArea(FieldCollectionArea area) {
        if ((getCrossTabStyle().getCode() == 0)
                && this.options.isFlagH()
                && (area.getFieldCount() != getFirstRowCellCount())) {
            area.buildFields(null);
        }
    }

    /**
     * Row-side mirror of resetColumnArea: acts only in style 1 with flag H set, and when the
     * list's field count differs from the first row's cell count.
     */
    void resetRowArea(ReportObjectList list) {
        if ((getCrossTabStyle().getCode() == 1)
                && this.options.isFlagH()
                && (list.getFieldCount() != getFirstRowCellCount())) {
            list.buildFields(null);
        }
    }

    /**
     * Verify that every cell of the crosstab holds an item at field <code>nField</code>.
     */
    void verifyCells(int nField, boolean noSuppressCells) {
        for (int column = 0; column < columnCount(); column++) {
            for (int row = 0; row < rowCount(); row++) {
                CrossTabCell cell = getCellAt(column, row);
                LayoutElement item = cell.getItem(nField);
                CrystalAssert.assertTrue(item != null);
            }
        }
    }

    /**
     * Sets the field properties as formula on item index of every cell. Cells without that item
     * are skipped, whereas verifyCells asserts on them.
     */
    void applyFieldProperties(int index, FieldProperties fp) {
        for (int column = 0; column < columnCount(); column++) {
            for (int row = 0; row < rowCount(); row++) {
                CrossTabCell cell = getCellAt(column, row);
                LayoutElement item = cell.getItem(index);
                if (item != null) {
                    item.setFormula(fp);
                }
            }
        }
    }

    /**
     * Sums the visible column and row counts, each leaving out the first header; for example 3
     * columns and 2 rows give 2 + 1 = 3.
     */
    int getTotalSpan() {
        return getVisibleColumnCount() + getVisibleRowCount();
    }

    /**
     * Maps a span position across the visible columns first, then the rows. After the increment,
     * positions below columns.size() go to getColumnGroup(span - 1) and the rest to
     * getRowGroup(span - columns.size()). With 3 columns, span 0 and 1 read columns 1 and 2, and
     * span 2 reads row 1 through getRowAt(0).
     */
    GroupDefinition2 getGroupDefinition(int span) {
        span++;
        if (span < columns.size()) {
            return getColumnGroup(span - 1);
        } else {
            return getRowGroup(span - columns.size());
        }
    }

    /**
     * @return the number of columns after the first one.
     */
    protected int getVisibleColumnCount() {
        int size = columns.size();
        // Empty and single-column grids both give 0 rather than a negative count.
        if (size <= 1) {
            return 0;
        }
        size--;
        return size;
    }

    /**
     * @return the number of rows after the first one.
     */
    protected int getVisibleRowCount() {
        int size = rows.size();
        // Same as for columns: zero or one row gives 0.
        if (size <= 1) {
            return 0;
        }
        size--;
        return size;
    }

    /**
     * Returns the column header at <code>column</code>, counted from the second column.
     */
    public ColumnHeader getColumnAt(int column) {
        // The assertion requires the shifted index to exist, so the largest valid argument is
        // columns.size() - 2.
        column++;
        CrystalAssert.assertTrue(column < columns.size());
        ColumnHeader header = getColumn(column);
        CrystalAssert.assertTrue(header != null);
        return header;
    }

    /**
     * Returns the row header at <code>row</code>, counted from the second row.
     */
    public RowHeader getRowAt(int row) {
        // The shifted index must be below rows.size(), so the largest valid argument is
        // rows.size() - 2.
        row++;
        CrystalAssert.assertTrue(row < rows.size());
        RowHeader header = getRow(row);
        CrystalAssert.assertTrue(header != null);
        return header;
    }

    /**
     * Returns the first option group of the visible column at this position; for areas built by
     * addRowField with a field, this is the group holding the condition field.
     */
    GroupDefinition2 getColumnGroup(int column) {
        FieldCollectionArea area = (FieldCollectionArea) getColumnAt(column);
        CrystalAssert.assertTrue(area != null);
        return area.getFirstOption();
    }

    GroupDefinition2 getRowGroup(int row) {
        ReportObjectList list = (ReportObjectList) getRowAt(row);
        CrystalAssert.assertTrue(list != null);
        return list.getFirstOption();
    }

    /**
     * Expandable means flag H plus style 1, the same condition under which trimCellsTo and
     * resetRowArea act on rows.
     */
    boolean isExpandable() {

        return (this.options.isFlagH() && (getCrossTabStyle().getCode() == 1));
    }

    /**
     * Collapsible means flag H plus style 0, the case in which trimCellsTo and resetColumnArea act
     * on columns.
     */
    boolean isCollapsible() {
        return (this.options.isFlagH() && (getCrossTabStyle().getCode() == 0));
    }

    /**
     * With one column level the level index is 0, which findColumnIndex maps to column 0; the
     * ternary keeps the index at 0 even if the count is not positive. The span is the area's
     * extent, plus the width of its first grid line and the context's row-label vertical line
     * spacing when the area has a grid line.
     */
    protected int getLastLevelSpan() {
        int rows = getColumnLevelCount();
        CrystalAssert.assertTrue(rows > 0);

        FieldCollectionArea area = (FieldCollectionArea) getColumn(findColumnIndex((rows < 1
                                                                                        ? 0
                                                                                        : rows - 1)));
        CrystalAssert.assertTrue(area != null);
        int span = area.getExtent();
        if (area.hasGridLine()) {
            span += area.getGridLineWidth(0)
                    + this.context.getSpacing(CrossTabBorders.BorderPosition.ROW_LABELS_VERTICAL_LINES);
        }
        return span;
    }

    /**
     * @return true if a row group and a column group have equal group order formulas.
     */
    boolean hasSharedGroupFormula() {
        // Compares the group order formula of every column's first option with that of every
        // row's, the index-0 entries included, and stops at the first equal pair. A null row
        // formula never matches.
        boolean found = false;
        for (int i = 0; i < columnCount() && !found; i++) {
            ColumnHeader column = getColumn(i);
            CrystalAssert.assertTrue(column instanceof FieldCollectionArea);
            GroupDefinition2 columnGroup = ((FieldCollectionArea) column).getFirstOption();
            for (int j = 0; j < rowCount() && !found; j++) {
                RowHeader row = getRow(j);
                CrystalAssert.assertTrue(row instanceof ReportObjectList);
                GroupDefinition2 rowGroup = ((ReportObjectList) row).getFirstOption();
                if (rowGroup.getGroupOrderFormula() != null
                        && rowGroup.getGroupOrderFormula().equals(columnGroup.getGroupOrderFormula())) {
                    found = true;
                    break;
                }
            }
            if (found) {
                return found;
            }
        }
        return found;
    }

    /**
     * Checks all columns and then all rows, the first entries included, and returns on the first
     * header that reports a long formula.
     */
    boolean hasLongFormulas() {
        for (int i = 0; i < columns.size(); i++) {
            if (getColumn(i).hasLongFormula()) {
                return true;
            }
        }
        for (int i = 0; i < rows.size(); i++) {
            if (getRow(i).hasLongFormula()) {
                return true;
            }
        }

        return false;
    }

    /**
     * Fails first on any invalid group condition field. It then checks the field of each first-row
     * cell and every dependency that collectSelf gathers with fresh ReportOptions. The field
     * itself is skipped in the dependency loop because it was already checked.
     */
    boolean allFormulasValid() {
        if (hasInvalidFormulas()) {
            return false;
        }

        int cells = getFirstRowCellCount();
        for (int i = 0; i < cells; i++) {
            ReportObject object = (ReportObject) getFirstRowValue(i);
            // Get the top level formula in each column
            CellValue c = object.getField();

            if (c.isInError()) {
                return false;
            }

            //Check all of its dependents
            Set deps = new HashSet();
            c.collectSelf(deps, new ReportOptions());
            for (Iterator j = deps.iterator(); j.hasNext();) {
                Object dep = j.next();
                CrystalAssert.assertTrue(dep instanceof CellValue);
                CellValue dependency = (CellValue) dep;
                CrystalAssert.assertTrue(dependency != null);

                //If we find one in error, the summary field is invalid.
                if (!dependency.equals(c)) {
                    if (dependency.isInError()) {
                        return false;
                    }
                }
            }
        }

        //Return that everything is A-OK
        return true;

    }

    /**
     * @return true if a condition field of a row or column group is not valid, false otherwise.
     */
    boolean hasInvalidFormulas() {
        int columnCount = columns.size();
        for (int column = 0; column < columnCount; column++) {
            FieldCollectionArea area = (FieldCollectionArea) getColumn(column);
            CrystalAssert.assertTrue(area != null);
            CellValue formula = area.getFirstOption().getConditionField();
            if (formula != null) {
                if (formula.isFormula()) {
                    FormulaUtil formulaBase = (FormulaUtil) formula;
                    CrystalAssert.assertTrue(formulaBase.getFormula() != null);
                    if (!formulaBase.getFormula().hasValidCode()) {
                        continue;
                    }
                }
                CrystalAssert.assertTrue(formula != null);
                if (!formula.isValid()) {
                    return true;
                }
            }
        }
        int rowCount = rows.size();
        for (int row = 0; row < rowCount; row++) {
            ReportObjectList list = (ReportObjectList) getRow(row);
            CrystalAssert.assertTrue(list != null);
            CellValue formula = list.getFirstOption().getConditionField();
            if (formula != null) {
                if (formula.isFormula()) {
                    FormulaUtil formulaBase = (FormulaUtil) formula;
                    CrystalAssert.assertTrue(formulaBase.getFormula() != null);
                    if (!formulaBase.getFormula().hasValidCode()) {
                        continue;
                    }
                }
                CrystalAssert.assertTrue(formula != null);
                if (!formula.isValid()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * @return the index of the header among the columns, else among the rows, else 0.
     */
    int indexOfHeader(GridHeader h) {
        for (int i = 0; i < columns.size(); i++) {
            if (getColumn(i).equals(h)) {
                return i;
            }
        }
        for (int i = 0; i < rows.size(); i++) {
            if (getRow(i).equals(h)){
                return i;
            }
        }

        return 0;
    }

    /**
     * Marks the group order formula of every column area and row list as CLEARED; headers without
     * such a formula are passed over.
     */
    void clearFormulaCodes() {

        for (int i = 0; i < columnCount(); i++) {
            ColumnHeader column = getColumn(i);
            CrystalAssert.assertTrue(column instanceof FieldCollectionArea);
            FieldCollectionArea area = (FieldCollectionArea) column;

            CellValue objFormula = area.getFirstOption().getGroupOrderFormula();
            if (objFormula != null){
                objFormula.setCodeState(CodeState.CLEARED);
            }
        }

        //Loop through rows
        for (int i = 0; i < rowCount(); i++) {
            CrystalAssert.assertTrue(getRow(i) instanceof ReportObjectList);
            ReportObjectList list = (ReportObjectList) getRow(i);

            CellValue rowFormula = list.getFirstOption().getGroupOrderFormula();
            if (rowFormula != null) {
                rowFormula.setCodeState(CodeState.CLEARED);
            }

        }
    }

    /**
     * Order matters: options are prepared before the base rebuild, cells are reset and laid out
     * again after it when flag H is set, and the swap runs last. Keep flags A and B are always
     * exchanged. Index A always takes the old index B, while index B takes the old index A only
     * when hasIndexB is true; for example, indexes 2 and 5 without index B both end as 5.
     */
    @Override
    protected void rebuildGrid()
    {
        this.options.prepareRebuild();

        super.rebuildGrid();

        // resetCells gets true in style 0, so column areas are reset there and row lists in any
        // other style.
        if (options.isFlagH())
        {
            //If we don't have styles and we are expected to, something is out of order.
            CrystalAssert.assertTrue(getCrossTabStyle().getCode() != -1);

            //Reset the cells for the current style.
            this.resetCells(getCrossTabStyle().getCode() == 0);

            //Re-layout on this
            context.layoutChildren();
        }

        //Swap the keep flags and move the indexes.
        boolean offlineRepeatA = this.options.isKeepFlagA();
        boolean offlineRepeatB = this.options.isKeepFlagB();
        
        this.options.setKeepFlagA(offlineRepeatB);
        this.options.setKeepFlagB(offlineRepeatA);
        
        int offlineIndexA = this.options.getIndexA();
        int offlineIndexB = this.options.getIndexB();
       
        if (this.options.hasIndexB())
        {
            this.options.setIndexB(offlineIndexA);
        }
        
        this.options.setIndexA(offlineIndexB);
    }
}
