/*
 * Holds a cross-tab's grid definition: its rows, columns and cells, the style and the list of
 * calculated members. addRowGroup and addColumnGroup put a row or column with no group condition
 * at index 0 before the first group. countRows, countColumns, fetchRow, fetchColumn and the sort
 * lookups therefore shift by one to skip that entry. Inserting or removing a group renumbers the
 * percent bases of that axis's summaries, and inserting or removing a field renumbers the field
 * indexes held in each group row's sort pairs. All cells share one arrangement type: with 0 the
 * label text objects sit on the rows, with 1 on the columns. The style must be set before the
 * level counts, field removal or transpose run, because each of them reads it.
 */
package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.ChangeType;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.common.collection.IntegerPairArray;
import com.jalrolor.reports.common.enums.MissingFeatureType;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class CrossTabDefinition extends GridObjectDefinition
{

    /**
     * Leaves style null, so setStyle has to run before any method that reads the style.
     */
    CrossTabDefinition()
    {
        style = null;
        calculatedMembers = new ArrayList<>();
    }

    CrossTabDefinition(CrossTabStyle crosstabstyle)
    {
        style = null;
        calculatedMembers = new ArrayList<>();
        CrystalAssert.assertTrue(crosstabstyle != null);
        setStyle(crosstabstyle);
    }

    void setStyle(CrossTabStyle crosstabstyle)
    {
        style = crosstabstyle;
    }

    @Override
    public GridStyle getStyle()
    {
        return style;
    }

    /**
     * The cross-tab has a single level: every row and column is at level 0, the level starts at
     * row and column index 0, and it spans all rows and columns.
     */
    @Override
    protected int getRowIndexForLevel(int j)
    {
        return 0;
    }

    @Override
    protected int getColumnIndexForLevel(int j)
    {
        return 0;
    }

    @Override
    protected int getLevelCount()
    {
        return 1;
    }

    @Override
    protected int getRowSpanAt(int j)
    {
        return rows.size();
    }

    @Override
    protected int getColumnSpanAt(int j)
    {
        return columns.size();
    }

    @Override
    protected int getMaxLevel()
    {
        return 1;
    }

    @Override
    protected int getLevelOfRow(int j)
    {
        return 0;
    }

    @Override
    protected int getLevelOfColumn(int j)
    {
        return 0;
    }

    @Override
    protected int getBaseRowCount()
    {
        return 1;
    }

    @Override
    protected int getCrossTabColumnCount()
    {
        return columns.size();
    }

    @Override
    protected int getCrossTabRowCount()
    {
        return rows.size();
    }

    /**
     * Counts the group rows whose condition is not a sorted group, reaching them through fetchRow
     * so the row at index 0 is skipped. When none count and the row total is shown, it still
     * reports 1. Example: rows.size() 3 with one sorted group gives 1; with both groups sorted and
     * the row total hidden it gives 0.
     */
    @Override
    protected int getColumnLevelCount()
    {
        int j = 0;
        // Runs to rows.size() - 1 because fetchRow adds one, so k = 0 reads row 1 and the last k
        // reads the last row; an empty grid runs no steps.
        for(int k = 0; k < rows.size() - 1; k++)
            if(!fetchRow(k).getCondition().isSortedGroup())
                j++;

        boolean flag = style.isRowTotalHidden();
        if(j == 0 && !flag)
            j = 1;
        return j;
    }

    /**
     * Mirror of getColumnLevelCount over the group columns and the column-total flag.
     */
    @Override
    protected int getRowLevelCount()
    {
        int j = 0;
        for(int k = 0; k < columns.size() - 1; k++)
            if(!fetchColumn(k).getCondition().isSortedGroup())
                j++;

        boolean flag = style.isColumnTotalHidden();
        if(j == 0 && !flag)
            j = 1;
        return j;
    }

    /**
     * Builds a CrossTabRow from a column; the argument must be a CrossTabColumn.
     */
    @Override
    protected GridRow getRowForColumn(GridColumn gridcolumn)
    {
        CrystalAssert.assertTrue(gridcolumn instanceof CrossTabColumn);
        CrossTabColumn crosstabcolumn = (CrossTabColumn)gridcolumn;
        return new CrossTabRow(crosstabcolumn);
    }

    @Override
    protected GridColumn getColumnForRow(GridRow gridrow)
    {
        CrystalAssert.assertTrue(gridrow instanceof CrossTabRow);
        CrossTabRow crosstabrow = (CrossTabRow)gridrow;
        return new CrossTabColumn(crosstabrow);
    }

    void insertRowGroup(FieldDefinition fielddefinition, int j)
    {
        CrossTabRow crosstabrow = new CrossTabRow(this, (short)j);
        if(fielddefinition != null)
            setRowGroupCondition(crosstabrow, fielddefinition);
        insertRow(j, crosstabrow);
        // Walks from the last group index down to j, so each row summary whose percent base is k
        // moves to k+1 exactly once. Going upward would carry a base just moved to k+1 along again
        // at the next step.
        for(int k = countRows() - 1; k >= j; k--)
            updateSummaryIndexes(k, k + 1, true);

        if(fielddefinition != null)
        {
            CrossTabObject crosstabobject = (CrossTabObject)gridObject;
            // group index in the low byte, cross-tab index above it
            int l = crosstabrow.getIndex() | crosstabobject.getGridId() << 8;
            // Example: the group at index 2 in the cross-tab with grid id 3 gives 2 | 768 = 770 as
            // the key for its group name field.
            crosstabrow.getGroupOptions().setGroupNameField(fielddefinition.getFieldManager().getGroupNameField(GroupType.ROW, l));
        }
    }

    /**
     * Requires a non-null field. The condition is attached to the row and then given the row
     * through onGroupChanged; after that its options are expected to report GroupType.ROW.
     */
    void setRowGroupCondition(CrossTabRow crosstabrow, FieldDefinition fielddefinition)
    {
        CrystalAssert.assertTrue(fielddefinition != null);
        CrossTabGroupCondition crosstabgroupcondition = new CrossTabGroupCondition(getReportDefinition());
        crosstabgroupcondition.getCrossTabGroupOptions().setConditionField(fielddefinition);
        crosstabrow.setCondition(crosstabgroupcondition);
        crosstabgroupcondition.onGroupChanged(crosstabrow);
        CrystalAssert.assertTrue(crosstabgroupcondition.getCrossTabGroupOptions().getGroupType() == GroupType.ROW);
    }

    /**
     * On an empty grid, a call with a field first adds a row with no condition through the
     * recursive call with null, so the field's group lands at index 1. With a null field, or once
     * rows exist, it only appends.
     */
    void addRowGroup(FieldDefinition fielddefinition)
    {
        if(rows.size() == 0 && fielddefinition != null)
            addRowGroup(null);
        insertRowGroup(fielddefinition, rows.size());
    }

    /**
     * Column counterpart of insertRowGroup, renumbering the column summaries' percent bases in the
     * same top-down order.
     */
    void insertColumnGroup(FieldDefinition fielddefinition, int j)
    {
        CrossTabColumn crosstabcolumn = new CrossTabColumn(this, (short)j);
        if(fielddefinition != null)
            setColumnGroupCondition(crosstabcolumn, fielddefinition);
        insertColumn(j, crosstabcolumn);
        for(int k = countColumns() - 1; k >= j; k--)
            updateSummaryIndexes(k, k + 1, false);

        if(fielddefinition != null)
        {
            CrossTabObject crosstabobject = (CrossTabObject)gridObject;
            // group index in the low byte, cross-tab index above it
            int l = crosstabcolumn.getIndex() | crosstabobject.getGridId() << 8;
            crosstabcolumn.getGroupOptions().setGroupNameField(fielddefinition.getFieldManager().getGroupNameField(GroupType.COLUMN, l));
        }
    }

    void setColumnGroupCondition(CrossTabColumn crosstabcolumn, FieldDefinition fielddefinition)
    {
        CrystalAssert.assertTrue(fielddefinition != null);
        CrossTabGroupCondition crosstabgroupcondition = new CrossTabGroupCondition(getReportDefinition());
        crosstabgroupcondition.getCrossTabGroupOptions().setConditionField(fielddefinition);
        crosstabcolumn.setCondition(crosstabgroupcondition);
        crosstabgroupcondition.onGroupChanged(crosstabcolumn);
        CrystalAssert.assertTrue(crosstabgroupcondition.getCrossTabGroupOptions().getGroupType() == GroupType.COLUMN);
    }

    /**
     * Column counterpart of addRowGroup.
     */
    void addColumnGroup(FieldDefinition fielddefinition)
    {
        if(columns.size() == 0 && fielddefinition != null)
            addColumnGroup(null);
        insertColumnGroup(fielddefinition, columns.size());
    }

    /**
     * A new cell takes the arrangement type read from the first existing cell, so it matches the
     * cells already there; the very first cell is given INVALID.
     */
    @Override
    protected GridCell createCell(GridRow gridrow, GridColumn gridcolumn, int j, int k)
    {
        CrossTabCell crosstabcell = new CrossTabCell(this, gridrow, gridcolumn, getArrangementType());
        CrystalAssert.assertTrue(crosstabcell != null);
        addCell(crosstabcell, gridrow, gridcolumn, j, k);
        return crosstabcell;
    }

    /**
     * applyArrangementType sets every cell and createCell copies the type, so the first cell
     * stands for the whole grid; INVALID comes back only when there are no cells.
     */
    public FieldGrid.FieldGridArrangementType getArrangementType()
    {
        if(cells.size() == 0)
            return FieldGrid.FieldGridArrangementType.INVALID;
        else
            return ((CrossTabCell)getCellAt(0)).getArrangementType();
    }

    /**
     * Reads field j from the first cell; expects at least one cell and j below that cell's field
     * count.
     */
    FieldDefinition getFieldAt(int j)
    {
        CrystalAssert.assertTrue(getCellAt(0) instanceof CrossTabCell);
        CrossTabCell crosstabcell = (CrossTabCell)getCellAt(0);
        CrystalAssert.assertTrue(crosstabcell != null);
        CrystalAssert.assertTrue(j < crosstabcell.getFieldCount());
        FieldObject fieldobject = crosstabcell.getFieldObject(j);
        CrystalAssert.assertTrue(fieldobject != null);
        return fieldobject.getFieldDefinition();
    }

    void setArrangementType(FieldGrid.FieldGridArrangementType fieldgridarrangementtype)
    {
        applyArrangementType(fieldgridarrangementtype, true, true);
    }

    /**
     * relayout re-lays out the grid, rebuildLabels rebuilds the labels. The labels of the old axis
     * are cleared while the old arrangement is still readable, and are rebuilt only after every
     * cell has the new one.
     */
    void applyArrangementType(FieldGrid.FieldGridArrangementType fieldgridarrangementtype, boolean relayout, boolean rebuildLabels)
    {
        // Returns at once when the type is unchanged, so no labels are rebuilt and no layout runs.
        if(fieldgridarrangementtype.getValue() == getArrangementType().getValue())
            return;
        if(rebuildLabels)
            prepareArrangementChange();
        int j = getCellCount();
        for(int k = 0; k < j; k++)
        {
            CrossTabCell crosstabcell = (CrossTabCell)getCellAt(k);
            CrystalAssert.assertTrue(crosstabcell != null);
            crosstabcell.setArrangementType(fieldgridarrangementtype);
        }

        if(rebuildLabels)
            finishArrangementChange();
        if(relayout)
            gridObject.layoutGrid();
    }

    /**
     * Brings the grid up to date after a change of the given kind (a summary replaced by another
     * of summaryType): the grid is laid out again. The row and column labels here carry no
     * position-based names to renew.
     */
    void updateRecalcType(CrossTabRecalcType recalcType, SummaryFieldDefinitionBase.SummaryType summaryType)
    {
        gridObject.layoutGrid();
    }

    void addSummary(FieldDefinition fielddefinition, SummaryOperation summaryoperation, FieldDefinition fielddefinition1, int j)
    {
        addSummaryInternal(fielddefinition, summaryoperation, fielddefinition1, j, SummaryFieldDefinitionBase.SummaryType.NONE, 0);
    }

    void addSummaryInternal(FieldDefinition fielddefinition, SummaryOperation summaryoperation, FieldDefinition fielddefinition1, int j, com.jalrolor.reports.reportdefinition.SummaryFieldDefinitionBase.SummaryType summarytype, int k)
    {
        // The grid object must be a CrossTabObject here; the cast fails otherwise.
        CrossTabObject crosstabobject = (CrossTabObject)gridObject;
        CrystalAssert.assertTrue(crosstabobject != null);
        ReportDefinition reportcontext = crosstabobject.getReportDefinition();
        CrystalAssert.assertTrue(reportcontext != null);
        IFieldManager ifieldmanager = reportcontext.getFieldManager();
        CrystalAssert.assertTrue(ifieldmanager != null);
        // The field manager returns the matching summary field or adds a new one, and that field
        // goes to addFieldToCells.
        addFieldToCells(ifieldmanager.getOrAddCrossTabSummaryField(crosstabobject, fielddefinition, summaryoperation, fielddefinition1, j, summarytype, k));
        // A summary using SummaryOperation.noOperation marks the document as using the enhanced
        // cross-tab feature.
        if(SummaryOperation.noOperation == summaryoperation)
            getReportDefinition().getReportDocument().setMissingFeature(MissingFeatureType.enhancedCrosstabFeaturesFeature, true);
    }

    /**
     * A field was inserted at j, so sort pairs that point at j or above move up by one.
     */
    @Override
    void updateCrossTabCells(FieldDefinition fielddefinition, int j)
    {
        super.updateCrossTabCells(fielddefinition, j);
        shiftSummaryIndexes(true, j);
    }

    /**
     * With the style enabled, the label text object for field j is removed from each row
     * (arrangement 0) or each column (arrangement 1) before the base class removes the cell field.
     * Afterwards, sort pairs that named field j are dropped and those above it shift down.
     */
    @Override
    protected void removeFieldAt(int j)
    {
        if(style.isEnabled())
        {
            switch(getArrangementType().getValue())
            {
            case 0:
                int l = getRowCount();
                for(int k1 = 0; k1 < l; k1++)
                {
                    CrossTabRow crosstabrow = (CrossTabRow)getRow(k1);
                    crosstabrow.removeTextObject(j);
                }

                break;

            case 1:
                int k = getColumnCount();
                for(int l1 = 0; l1 < k; l1++)
                {
                    CrossTabColumn crosstabcolumn = (CrossTabColumn)getColumn(l1);
                    crosstabcolumn.removeTextObject(j);
                }

                break;

            default:
                CrystalAssert.assertTrue(false, "Unexpected crossTabStyle");
                break;
            }
        }
        super.removeFieldAt(j);
        shiftSummaryIndexes(false, j);
    }

    // Moves the field indexes stored in each row's sort pairs after a field was inserted (flag) or removed at j.
    private void shiftSummaryIndexes(boolean flag, int j)
    {
        // Covers only the group rows, which fetchRow reaches while skipping the row at index 0.
        for(int k = 0; k < countRows(); k++)
        {
            CrossTabRow crosstabrow = (CrossTabRow)fetchRow(k);
            GroupSortSpec groupsortspec = crosstabrow.getGroupOptions();
            IntegerPairArray integerpairarray = groupsortspec.getPairs();
            IntegerPairArray integerpairarray1 = new IntegerPairArray();
            // On insert, every second index at or above j grows by one; on remove, a pair equal to
            // j is dropped and those above shrink by one. Example: removing j=2 from
            // (a,0)(b,2)(c,3) leaves (a,0)(c,2).
            for(int l = 0; l < integerpairarray.size(); l++)
            {
                int i1 = integerpairarray.getSecond(l);
                if(flag || j != i1)
                    if(i1 >= j)
                        integerpairarray1.add(integerpairarray.getFirst(l), flag ? i1 + 1 : i1 - 1);
                    else
                        integerpairarray1.add(integerpairarray.getFirst(l), i1);
            }

            groupsortspec.setCrosstabDirectionIndexPairs(integerpairarray1);
            // Only a removal can shorten the list, and only when some pair named field j; the
            // group's sort then falls back to original order.
            if(integerpairarray1.size() != integerpairarray.size())
                groupsortspec.setSortDirection(SortDirection.originalOrder);
        }

    }

    /**
     * Clears the labels on the axis the current arrangement uses: rows for 0, columns for 1. Any
     * other value clears nothing.
     */
    void prepareArrangementChange()
    {
        switch(getArrangementType().getValue())
        {
        case 0:
            prepareAxis(true);
            break;

        case 1:
            prepareAxis(false);
            break;
        }
    }

    void prepareAxis(boolean flag)
    {
        if(flag)
        {
            int l = getRowCount();
            for(int i1 = 0; i1 < l; i1++)
            {
                CrossTabRow crosstabrow = (CrossTabRow)getRow(i1);
                crosstabrow.clearTextObjects();
            }

        } else
        {
            int k = getColumnCount();
            for(int j1 = 0; j1 < k; j1++)
            {
                CrossTabColumn crosstabcolumn = (CrossTabColumn)getColumn(j1);
                crosstabcolumn.clearTextObjects();
            }

        }
    }

    /**
     * Runs after every cell holds the new type, so it rebuilds labels on the new axis. Unlike
     * prepareArrangementChange, it asserts on any value other than 0 or 1.
     */
    void finishArrangementChange()
    {
        switch(getArrangementType().getValue())
        {
        case 0:
            finishAxis(true);
            break;

        case 1:
            finishAxis(false);
            break;

        default:
            CrystalAssert.assertTrue(false);
            break;
        }
    }

    void finishAxis(boolean flag)
    {
        if(flag)
        {
            int l = getRowCount();
            for(int i1 = 0; i1 < l; i1++)
            {
                CrossTabRow crosstabrow = (CrossTabRow)getRow(i1);
                resetRowOrder(crosstabrow);
            }

        } else
        {
            int k = getColumnCount();
            for(int j1 = 0; j1 < k; j1++)
            {
                CrossTabColumn crosstabcolumn = (CrossTabColumn)getColumn(j1);
                resetColumnOrder(crosstabcolumn);
            }

        }
    }

    /**
     * Creates row labels only for arrangement 0 with the style enabled, and only when the label
     * count differs from the field count. Calling it again on a row that already has all its
     * labels does nothing.
     */
    void resetRowOrder(CrossTabRow crosstabrow)
    {
        if(getArrangementType().getValue() == 0)
            if(style.isEnabled() && crosstabrow.getTextObjectCount() != getFieldCount())
                crosstabrow.createTextObjects(null);
    }

    /**
     * Column counterpart of resetRowOrder, acting only under arrangement 1.
     */
    void resetColumnOrder(CrossTabColumn crosstabcolumn)
    {
        if(getArrangementType().getValue() == 1)
            if(style.isEnabled() && crosstabcolumn.getTextObjectCount() != getFieldCount())
                crosstabcolumn.createTextObjects(null);
    }

    /**
     * Asserts that every cell of the full grid, index 0 included, holds a field object at j.
     */
    void validateCells(int j, boolean flag)
    {
        for(int k = 0; k < getRowCount(); k++)
        {
            for(int l = 0; l < getColumnCount(); l++)
            {
                GridCell gridcell = getCell(k, l);
                CrystalAssert.assertTrue(gridcell.getFieldObject(j) != null);
            }

        }

    }

    /**
     * Cells without a field object at j are skipped instead of failing.
     */
    void setCellProperties(int j, FieldProperties fieldproperties)
    {
        for(int k = 0; k < getRowCount(); k++)
        {
            for(int l = 0; l < getColumnCount(); l++)
            {
                GridCell gridcell = getCell(k, l);
                FieldObject fieldobject = gridcell.getFieldObject(j);
                if(fieldobject != null)
                    fieldobject.setFieldProperties(fieldproperties);
            }

        }

    }

    /**
     * Counts only group rows and group columns; the leading entry of each axis is left out.
     */
    int getTotalGroupCount()
    {
        return countRows() + countColumns();
    }

    /**
     * Treats the group rows, then the group columns, as one sequence and returns the sort at
     * position j. Example with rows.size() 3, that is two group rows: j 0 and 1 give row sorts 0
     * and 1, and j 2 gives column sort 0.
     */
    GroupSortSpec getNextRowSort(int j)
    {
        j++;
        if(j < rows.size())
            return getRowSort(j - 1);
        else
            return getColumnSort(j - rows.size());
    }

    // Walks the groups of one axis first and continues on the other axis.
    GroupSortSpec getNextSort(int j, boolean flag)
    {
        GroupSortSpec groupsortspec;
        if(flag)
        {
            groupsortspec = getNextRowSort(j);
        } else
        {
            // The bound here is getColumnCount(), which includes the leading column. With 3
            // columns, j 0 and 1 give column sorts 0 and 1, and j 2 gives row sort 0.
            j++;
            if(j < getColumnCount())
                groupsortspec = getColumnSort(j - 1);
            else
                groupsortspec = getRowSort(j - getColumnCount());
        }
        return groupsortspec;
    }

    /**
     * Excludes the row at index 0; a grid with zero or one row has no groups.
     */
    @Override
    public int countRows()
    {
        int j = rows.size();
        if(j <= 1)
            return 0;
        else
            return j - 1;
    }

    @Override
    public int countColumns()
    {
        int j = columns.size();
        if(j <= 1)
            return 0;
        else
            return j - 1;
    }

    /**
     * Group index j maps to row j+1, past the leading row, and must stay below countRows().
     */
    @Override
    public GridRow fetchRow(int j)
    {
        j++;
        CrystalAssert.assertTrue(j < rows.size());
        GridRow gridrow = getRow(j);
        CrystalAssert.assertTrue(gridrow != null);
        return gridrow;
    }

    @Override
    public GridColumn fetchColumn(int j)
    {
        j++;
        CrystalAssert.assertTrue(j < columns.size());
        GridColumn gridcolumn = getColumn(j);
        CrystalAssert.assertTrue(gridcolumn != null);
        return gridcolumn;
    }

    GroupSortSpec getRowSort(int j)
    {
        CrossTabRow crosstabrow = (CrossTabRow)fetchRow(j);
        CrystalAssert.assertTrue(crosstabrow != null);
        return crosstabrow.getGroupOptions();
    }

    GroupSortSpec getColumnSort(int j)
    {
        CrossTabColumn crosstabcolumn = (CrossTabColumn)fetchColumn(j);
        CrystalAssert.assertTrue(crosstabcolumn != null);
        return crosstabcolumn.getGroupOptions();
    }

    /**
     * With labels on columns (arrangement 1) the grid gets an extra row, and with labels on rows
     * (0) an extra column; both are false when the style is disabled.
     */
    @Override
    boolean hasExtraRow()
    {
        return style.isEnabled() && getArrangementType().getValue() == 1;
    }

    @Override
    boolean hasExtraColumn()
    {
        return style.isEnabled() && getArrangementType().getValue() == 0;
    }

    /**
     * With the single level here, this reads row 0. It returns that row's height plus, when the
     * row has label text objects, the first label's height and the width of the horizontal
     * row-label lines.
     */
    @Override
    protected int getLastRowDepth()
    {
        int j = getLevelCount();
        CrystalAssert.assertTrue(j > 0);
        CrossTabRow crosstabrow = (CrossTabRow)getRow(getRowIndexForLevel(j >= 1 ? j - 1 : 0));
        CrystalAssert.assertTrue(crosstabrow != null);
        int k = crosstabrow.getSize().getHeight();
        if(crosstabrow.hasTextObjects())
            k += crosstabrow.getTextObjectHeight(0) + gridObject.getLineWidth(com.jalrolor.reports.reportdefinition.GridObjectFormattingOptions.LineInGridObjectType.ROW_LABELS_HORIZONTAL_LINES_TYPE);
        return k;
    }

    /**
     * True as soon as some row and some column, the leading ones included, have equal non-null
     * hierarchy formula fields. Scanning stops at the first match.
     */
    boolean hasMatchingFieldPair()
    {
        boolean flag = false;
        for(int j = 0; j < getRowCount() && !flag; j++)
        {
            GridRow gridrow = getRow(j);
            CrystalAssert.assertTrue(gridrow instanceof CrossTabRow);
            GroupSortSpec groupsortspec = ((CrossTabRow)gridrow).getGroupOptions();
            for(int k = 0; k < getColumnCount() && !flag; k++)
            {
                GridColumn gridcolumn = getColumn(k);
                CrystalAssert.assertTrue(gridcolumn instanceof CrossTabColumn);
                GroupSortSpec groupsortspec1 = ((CrossTabColumn)gridcolumn).getGroupOptions();
                if(groupsortspec1.getHierarchyFormulaField() == null || !groupsortspec1.getHierarchyFormulaField().equals(groupsortspec.getHierarchyFormulaField()))
                    continue;
                flag = true;
                break;
            }

            if(flag)
                return flag;
        }

        return flag;
    }

    /**
     * Checks every row and column, index 0 included, for a group field that is set but not
     * evaluated while reading.
     */
    boolean hasUnboundFields()
    {
        int j = rows.size();
        for(int k = 0; k < j; k++)
        {
            CrossTabRow crosstabrow = (CrossTabRow)getRow(k);
            CrystalAssert.assertTrue(crosstabrow != null);
            FieldDefinition fielddefinition = crosstabrow.getGroupOptions().getGroupField();
            if(fielddefinition != null && !fielddefinition.isEvaluatedWhileReading())
                return true;
        }

        int l = columns.size();
        for(int i1 = 0; i1 < l; i1++)
        {
            CrossTabColumn crosstabcolumn = (CrossTabColumn)getColumn(i1);
            CrystalAssert.assertTrue(crosstabcolumn != null);
            FieldDefinition fielddefinition1 = crosstabcolumn.getGroupOptions().getGroupField();
            if(fielddefinition1 != null && !fielddefinition1.isEvaluatedWhileReading())
                return true;
        }

        return false;
    }

    /**
     * Returns the raw index on whichever axis matches, searching rows first. A group found on
     * neither axis also yields 0, the same value as the leading entry.
     */
    int indexOfGroup(GridGroup gridgroup)
    {
        for(int j = 0; j < rows.size(); j++)
        {
            GridRow gridrow = getRow(j);
            if(gridrow.equals(gridgroup))
                return j;
        }

        for(int k = 0; k < columns.size(); k++)
        {
            GridColumn gridcolumn = getColumn(k);
            if(gridcolumn.equals(gridgroup))
                return k;
        }

        return 0;
    }

    /**
     * Scans all rows, then all columns, the leading entries included.
     */
    boolean hasVoidGroups()
    {
        for(int j = 0; j < rows.size(); j++)
        {
            GridRow gridrow = getRow(j);
            if(gridrow.isVoid())
                return true;
        }

        for(int k = 0; k < columns.size(); k++)
        {
            GridColumn gridcolumn = getColumn(k);
            if(gridcolumn.isVoid())
                return true;
        }

        return false;
    }

    /**
     * Simple means no unbound group fields, no calculated members, and no summarized field that is
     * evaluated in a group, either itself or through any field it depends on. Every grid field is
     * cast to SummaryFieldDefinition, so all fields must be summaries.
     */
    boolean isSimpleSummaryLayout()
    {
        if(!hasUnboundFields() && getCalculatedMemberCount() <= 0)
        {
            int j = getFieldCount();
            for(int k = 0; k < j; k++)
            {
                SummaryFieldDefinition fielddefinition = (SummaryFieldDefinition)getFieldDefinition(k);
                FieldDefinition fielddefinition1 = fielddefinition.getField();
                if(fielddefinition1.isEvaluatedInGroup())
                    return false;
                Set set = new HashSet();
                FieldDefinition.buildDependencyFieldSet(fielddefinition1, set, new DependencyFieldSetOptions());
                java.util.Iterator iterator = set.iterator();
                do
                {
                    if(!iterator.hasNext())
                        break;
                    Object obj = iterator.next();
                    CrystalAssert.assertTrue(obj instanceof FieldDefinition);
                    FieldDefinition fielddefinition2 = (FieldDefinition)obj;
                    CrystalAssert.assertTrue(fielddefinition2 != null);
                    // The summarized field itself was checked above, so it is skipped if the
                    // dependency set holds it.
                    if(!fielddefinition2.equals(fielddefinition1) && fielddefinition2.isEvaluatedInGroup())
                        return false;
                } while(true);
            }

            return true;
        } else
        {
            return false;
        }
    }

    /**
     * Notifies the dependents of each row and column hierarchy formula field, index 0 included,
     * that the grouping changed.
     */
    void markFieldsChanged()
    {
        for(int j = 0; j < getRowCount(); j++)
        {
            GridRow gridrow = getRow(j);
            CrystalAssert.assertTrue(gridrow instanceof CrossTabRow);
            FieldDefinition fielddefinition = ((CrossTabRow)gridrow).getGroupOptions().getHierarchyFormulaField();
            if(fielddefinition != null)
                fielddefinition.notifyDependentsOfType(ChangeType.GROUP_CHANGED);
        }

        for(int k = 0; k < getColumnCount(); k++)
        {
            CrystalAssert.assertTrue(getColumn(k) instanceof CrossTabColumn);
            FieldDefinition fielddefinition1 = ((CrossTabColumn)getColumn(k)).getGroupOptions().getHierarchyFormulaField();
            if(fielddefinition1 != null)
                fielddefinition1.notifyDependentsOfType(ChangeType.GROUP_CHANGED);
        }

    }

    /**
     * Database and formula fields come back wrapped in a new GridGroupingFieldDefinition on every
     * call, so two lookups give distinct wrappers. Other results, null included, pass through
     * unchanged.
     */
    @Override
    FieldDefinition findFieldDefinitionByName(String s)
    {
        FieldDefinition fielddefinition = super.findFieldDefinitionByName(s);
        if((fielddefinition instanceof DatabaseFieldDefinition) || (fielddefinition instanceof FormulaFieldDefinition))
        {
            GridGroupingFieldDefinition gridgroupingfielddefinition = new GridGroupingFieldDefinition(fielddefinition);
            return gridgroupingfielddefinition;
        } else
        {
            return fielddefinition;
        }
    }

    /**
     * Rejects null. Adding any member also marks the document as using the enhanced cross-tab
     * feature.
     */
    public void addCalculatedMember(CalculatedMemberDefinition calculatedmemberdefinition)
    {
        if(calculatedmemberdefinition == null)
        {
            throw new IllegalArgumentException("Cannot add null calculated member.");
        } else
        {
            calculatedMembers.add(calculatedmemberdefinition);
            getReportDefinition().getReportDocument().setMissingFeature(MissingFeatureType.enhancedCrosstabFeaturesFeature, true);
            return;
        }
    }

    /**
     * Accepts only an existing position, 0 to size-1, and shifts later members up. An empty list
     * rejects every index, so appending goes through addCalculatedMember.
     */
    public void insertCalculatedMember(CalculatedMemberDefinition calculatedmemberdefinition, int j)
    {
        if(calculatedmemberdefinition == null)
            throw new IllegalArgumentException("Cannot add null calculated member.");
        if(j < 0 || j >= calculatedMembers.size())
            throw new IllegalArgumentException("Index out of range.");
        else
            calculatedMembers.add(j, calculatedmemberdefinition);
    }

    public int getCalculatedMemberCount()
    {
        return calculatedMembers.size();
    }

    public CalculatedMemberDefinition getCalculatedMember(int j)
    {
        if(j < 0 || j >= calculatedMembers.size())
            throw new IllegalArgumentException("Index out of range.");
        else
            return calculatedMembers.get(j);
    }

    public void removeCalculatedMember(int j)
    {
        if(j < 0 || j >= calculatedMembers.size())
            throw new IllegalArgumentException("Index out of range.");
        else
            calculatedMembers.remove(j);
    }

    /**
     * The style's row and column sides are swapped before the base class transposes the grid. With
     * the style enabled, the labels are then rebuilt on the axis of the current arrangement and
     * the grid is laid out again.
     */
    @Override
    protected void transpose()
    {
        style.swapRowsAndColumns();
        super.transpose();
        if(style.isEnabled())
        {
            // The arrangement must be a real value here, since finishAxis picks rows only for 0
            // and columns for anything else.
            CrystalAssert.assertTrue(getArrangementType().getValue() != -1);
            finishAxis(getArrangementType().getValue() == 0);
            gridObject.layoutGrid();
        }
        // exchange the row and column settings of the style
        boolean columnTotalHidden = style.isColumnTotalHidden();
        boolean rowTotalHidden = style.isRowTotalHidden();
        style.setColumnTotalHidden(rowTotalHidden);
        style.setRowTotalHidden(columnTotalHidden);
        // Both settings are read before either is written, so the exchange keeps both values; the
        // column setting is written only when the style has one.
        int j = style.getRowSetting();
        int k = style.getColumnSetting();
        if(style.hasColumnSetting())
            style.setColumnSetting(j);
        style.setRowSetting(k);
    }

    /**
     * The index is taken before the column leaves. Column summaries whose percent base is j or
     * above, up to the new column count, move down one, walking upward so each moves once. Finally
     * any base equal to the new countColumns() is set to 0.
     */
    @Override
    protected void removeColumn(GridColumn gridcolumn)
    {
        int j = indexOfGroup(gridcolumn);
        super.removeColumn(gridcolumn);
        while(j < getColumnCount()) 
        {
            updateSummaryIndexes(j, j - 1, false);
            j++;
        }
        updateSummaryIndexes(countColumns(), 0, false);
    }

    /**
     * Row counterpart of removeColumn.
     */
    @Override
    protected void removeRow(GridRow gridrow)
    {
        int j = indexOfGroup(gridrow);
        super.removeRow(gridrow);
        while(j < getRowCount()) 
        {
            updateSummaryIndexes(j, j - 1, true);
            j++;
        }
        updateSummaryIndexes(countRows(), 0, true);
    }

    /**
     * Remaps one percent base: for summaries of the axis chosen by flag (ROW when true, COL when
     * false), a base equal to j becomes k. All grid fields must be SummaryFieldDefinition.
     */
    private void updateSummaryIndexes(int j, int k, boolean flag)
    {
        for(int l = 0; l < getFieldCount(); l++)
        {
            SummaryFieldDefinition summaryfielddefinition = (SummaryFieldDefinition)getFieldDefinition(l);
            if(summaryfielddefinition.getSummaryType() == (flag ? SummaryFieldDefinitionBase.SummaryType.ROW : SummaryFieldDefinitionBase.SummaryType.COL) && summaryfielddefinition.getPercentBase() == j)
                summaryfielddefinition.setPercentBase(k);
        }

    }

    /**
     * Compares s case-insensitively with every group name from index 1 on, skipping the leading
     * row and column. Index j is also skipped, on rows when flag is true and on columns when it is
     * false.
     */
    static boolean hasDuplicateGroupName(CrossTabDefinition crosstabdefinition, String s, int j, boolean flag)
    {
        int k = crosstabdefinition.getColumnCount();
        int l = crosstabdefinition.getRowCount();
        for(int i1 = 1; i1 < k; i1++)
        {
            if((flag || j != i1) && crosstabdefinition.getColumn(i1).getGroupName().equalsIgnoreCase(s))
                return true;
        }

        for(int j1 = 1; j1 < l; j1++)
        {
            if((!flag || j != j1) && crosstabdefinition.getRow(j1).getGroupName().equalsIgnoreCase(s))
                return true;
        }

        return false;
    }

    /**
     * Null after the no-argument constructor until setStyle runs; supplies the enabled flag, the
     * total flags and the row and column settings.
     */
    private CrossTabStyle style;
    /**
     * Any member here makes isSimpleSummaryLayout return false.
     */
    private List<CalculatedMemberDefinition> calculatedMembers;
}
