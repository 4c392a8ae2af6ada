/*
 * A cross-tab report object keeps its row and column groups, summaries, cells and CrossTabStyle
 * flags in a CrossTabDefinition, and most methods here read or change that definition and then lay
 * the grid out again. createCrossTab builds a new one with one row group and one column group that
 * have no field. load with readRecord, or loadContentsFrom, rebuilds one from an archive after
 * resetSectionRefs installs a fresh definition. Editing calls such as insertRowField, initColumn
 * or addField change the definition, realign cells, run layoutGrid and notify listeners. Each
 * writer and its reader must keep the same field order.
 */
package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.ChangeType;
import com.jalrolor.reports.common.NotImplementedException;
import com.jalrolor.reports.common.SaveLoadException;
import com.jalrolor.reports.common.TwipRect;
import com.jalrolor.reports.common.TwipSize;
import com.jalrolor.reports.common.archive.ArchiveException;
import com.jalrolor.reports.common.archive.IInputArchive;
import com.jalrolor.reports.common.archive.IOutputArchive;
import com.jalrolor.reports.common.archive.ITslvInputRecordArchive;
import com.jalrolor.reports.common.archive.ITslvOutputRecordArchive;
import com.jalrolor.reports.common.archive.RecordInfo;
import com.jalrolor.reports.common.archive.TslvRecordNotFoundException;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.common.enums.AlignmentType;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Nearly every method fetches the definition through getGridDefinition and asserts it is non-null
 * before use. Each cell holds one field object per entry counted by getGroupCount, and the
 * definition's rows and columns carry the group labels.
 */
public class CrossTabObject extends GridObject implements IGridDataProcessorKey
{
    static final String TYPE_NAME = "CrossTab";

    /**
     * Builds a shell only; load uses it and then fills it through readRecord, whose first step
     * installs a fresh definition with resetSectionRefs.
     */
    CrossTabObject(Section section)
    {
        super(section);
    }

    CrossTabObject(Section section, ReportObjectProperties properties, AdornmentProperties adornments)
    {
        super(section, properties, adornments);
    }

    /**
     * The kind is the grid id, the same value getCrossTabIndex returns.
     */
    public short getKind()
    {
        return getGridId();
    }

    /**
     * True when one of the cross-tab's row or column groups sorts in specified order; the report
     * then keeps the group order formulas of its groups (see hasCrossTabWithFlag).
     */
    boolean hasSpecifiedOrderGroup()
    {
        // Rows are scanned before columns, and the first group found in specified order ends the
        // search. Rows or columns that are not CrossTabRow or CrossTabColumn instances are passed
        // over, and a cross-tab without groups answers false.
        CrossTabDefinition def = getGridDefinition();
        CrystalAssert.assertTrue(def != null);
        for (int i = 0; i < def.getRowCount(); i++)
        {
            GridRow row = def.getRow(i);
            if (row instanceof CrossTabRow && isSpecifiedOrder(((CrossTabRow)row).getGroupOptions()))
                return true;
        }
        for (int i = 0; i < def.getColumnCount(); i++)
        {
            GridColumn column = def.getColumn(i);
            if (column instanceof CrossTabColumn && isSpecifiedOrder(((CrossTabColumn)column).getGroupOptions()))
                return true;
        }
        return false;
    }

    /**
     * A group without sort options counts as not in specified order, so callers need no null check
     * of their own.
     */
    private static boolean isSpecifiedOrder(GroupSortSpec spec)
    {
        return spec != null && spec.getSortDirection() == SortDirection.specifiedOrder;
    }

    /**
     * The summaries need no group-evaluated data (see CrossTabDefinition.isSimpleSummaryLayout).
     */
    public boolean isSimpleSummaryLayout()
    {
        CrossTabDefinition def = getGridDefinition();
        CrystalAssert.assertTrue(def != null);
        return def.isSimpleSummaryLayout();
    }

    /**
     * With more than one summary field the answer is false; with exactly one it is true only when
     * that summary's operation code is 19, and with none it is true. shouldSkip asks this before
     * it asks the definition.
     */
    public boolean hasOnlySummaryField()
    {
        if (getGroupCount() > 1)
        {
            return false;
        }
        if (getGroupCount() == 0)
        {
            assert false;
            return true;
        }

        FieldDefinition fd = getFieldDefinition(0);
        CrystalAssert.assertTrue(fd.isSummaryField());
        return (((SummaryFieldDefinition)fd).getOperation().getCode() == 19);
    }

    @Override
    public FontColourProperties getFontColourProperties()
    {
        // The font colour comes from the first cell format entry of the style. With a null or
        // empty list there is nothing to report and null is returned, so callers must handle null.
        List formats = getGridDefinition().getStyle().getCellEntries();
        if (null != formats && formats.size() > 0)
        {
            ObjectInGridFormatOptions format = (ObjectInGridFormatOptions)formats.get(0);
            return format.getFontColourProperties();
        }
        else
        {
            return null;
        }
    }

    @Override
    protected String getObjectTypeName()
    {
        return TYPE_NAME;
    }

    @Override
    protected int getSerialType()
    {
        return 8;
    }

    /**
     * Used by createCrossTab. The object registers with the report and takes an id from it only
     * when a report definition is found, so a detached object keeps its default id. Layout runs
     * only when a section was given.
     */
    CrossTabObject(Section section, CrossTabDefinition definition)
    {
        super(section, definition);
        ReportDefinition context = getReportDefinition();
        if (context != null)
        {
            context.addCrossTabObject(this);
            // addCrossTabObject runs first, so the report already lists this object when the id is
            // generated.
            this.gridId = context.generateCrossTabId(this);
        }
        CrystalAssert.assertTrue(null != properties);
        // setExpand's result is assigned back, as the call yields the properties to keep.
        properties = properties.setExpand(true);
        if (null != section)
        {
            layoutGrid();
        }
    }

    /**
     * Dependents are notified before the object is unregistered, so they can still look it up. The
     * data-source manager is told only when shouldSkip is false, and super.dispose always runs
     * last.
     */
    @Override
    public void dispose()
    {
        notifyDependentsOfType(ChangeType.OBJECT_DELETED);

        ReportDefinition def = getReportDefinition();
        if (def != null)
        {
            def.removeCrossTabObject(this);
        }

        // The grid leaves the data-source manager only when the cross-tab is not empty, still
        // belongs to a report, and that report's document has a manager. The report lookup above
        // is reused.
        if (!isEmpty() && null != def)
        {
            IDataSourceManager manager = def.getReportDocument().getDataSourceManager();
            if (manager != null)
            {
                manager.removeGrid(this);
            }
        }
        super.dispose();
    }

    @Override
    public boolean isGridLike()
    {
        return true;
    }

    @Override
    public boolean isCrossTabLike()
    {
        return true;
    }

    /**
     * The inherited definition field is cast here. It holds the CrossTabDefinition given to the
     * constructor, or the one installed by resetSectionRefs.
     */
    public CrossTabDefinition getGridDefinition()
    {
        return (CrossTabDefinition)definition;
    }

    /**
     * The cross-tab's summaries are the fields of its definition.
     */
    public int getSummaryFieldCount()
    {
        // hasData is true once the definition holds any field, placeholder or not.
        return getGridDefinition().getFieldCount();
    }

    /**
     * A new cross-tab holds a placeholder summary until a real one is inserted.
     */
    boolean hasPlaceholderSummary()
    {
        // Scans every summary in index order and stops at the first placeholder; null entries are
        // skipped. load removes such placeholders after reading when more than one summary exists.
        for (int i = 0; i < getSummaryFieldCount(); i++)
        {
            SummaryFieldDefinition summary = getSummaryField(i);
            if (summary != null && summary.getOperation() == SummaryOperation.placeHolder)
                return true;
        }
        return false;
    }

    /**
     * Removes the summary at index from every cell.
     */
    void removeSummary(int index)
    {
        getGridDefinition().removeFieldAt(index);
    }

    /**
     * Inserts the summary at index into every cell, and its label into every row (or column) while
     * the labels are shown, as removeSummary removes it; the grid is laid out again.
     */
    void insertSummary(SummaryFieldDefinition summary, int index)
    {
        // The cells are updated before finishArrangementChange runs, so that step works on the new
        // summary list.
        getGridDefinition().updateCrossTabCells(summary, index);
        getGridDefinition().finishArrangementChange();
    }

    /**
     * Puts summary in the place of the summary the field object shows, in every cell.
     */
    void replaceSummary(SummaryFieldDefinition summary, FieldObject fieldObject)
    {
        // The summary is found by identity with the field object's definition, taking the first
        // match; if none matches, nothing changes. Removing and then inserting at the same index
        // keeps the others where they were. For example, replacing index 1 of three summaries
        // leaves indexes 0 and 2 untouched.
        int index = -1;
        for (int i = 0; i < getSummaryFieldCount() && index < 0; i++)
        {
            if (getSummaryField(i) == fieldObject.getFieldDefinition())
                index = i;
        }
        if (index < 0)
            return;
        removeSummary(index);
        insertSummary(summary, index);
    }

    /**
     * A cross-tab has values to show once it holds a summary.
     */
    public boolean hasData()
    {
        return getSummaryFieldCount() > 0;
    }

    public SummaryFieldDefinition getSummaryField(int index)
    {
        // The cast treats every field of the definition as a summary, as hasPlaceholderSummary and
        // saveContentsIn also do.
        return (SummaryFieldDefinition)getGridDefinition().getFieldDefinition(index);
    }

    /**
     * The row at index gets its sort options first. It then takes its format and size from group
     * index + 1, so row 2 is formatted as group 3. The grid is then laid out again and listeners
     * are told.
     */
    void initRow(int index, GroupSortSpec sortSpec)
    {
        CrossTabRow row = (CrossTabRow)getRowByIndex(index);
        row.setGroupOptions(sortSpec);
        applyRowSize(row, index + 1);
        layoutGrid();
        notifyRefreshed();
    }

    void initColumn(int index, GroupSortSpec sortSpec)
    {
        CrossTabColumn column = (CrossTabColumn)getColumnByIndex(index);
        column.setGroupOptions(sortSpec);
        applyColumnSize(column, index + 1);
        layoutGrid();
        notifyRefreshed();
    }

    /**
     * Position 0 is asserted out; createCrossTab and loadContentsFrom both put a group with no
     * field there first. Whether the grid had only its default cell is read before insertRowGroup,
     * so both padding flags reflect the grid as it was before this insert.
     */
    void insertRowField(FieldDefinition fd, int pos)
    {
        CrystalAssert.assertTrue(pos != 0);
        CrossTabDefinition def = this.getGridDefinition();
        boolean hasOnlyDefaultCell = this.hasOnlyDefaultCell();

        def.insertRowGroup(fd, pos);
        CrossTabRow row = (CrossTabRow)getRow(pos);
        row.setCellPadding(getColumnCellFlag(hasOnlyDefaultCell),
                         getRowCellFlag(hasOnlyDefaultCell));

        // The order matches insertColumnField: the row is sized, the cells are realigned and the
        // grid is laid out. Listeners are notified last, so they see the finished layout.
        applyRowSize(row, pos);
        alignCells();
        layoutGrid();
        notifyRefreshed();
    }

    void insertColumnField(FieldDefinition fd, int pos)
    {
        CrystalAssert.assertTrue(pos != 0);
        CrossTabDefinition def = this.getGridDefinition();
        boolean hasOnlyDefaultCell = this.hasOnlyDefaultCell();

        def.insertColumnGroup(fd, pos);
        CrossTabColumn column = (CrossTabColumn)getColumn(pos);
        column.setCellPadding(getColumnCellFlag(hasOnlyDefaultCell),
                            getRowCellFlag(hasOnlyDefaultCell));

        applyColumnSize(column, pos);
        alignCells();
        layoutGrid();
        notifyRefreshed();
    }

    /**
     * The field object's size is taken before applyGroupFormat and resetRowOrder run. It is then
     * written back to the field object the row holds afterwards, which is fetched again because
     * those calls may change it. A label sized 2000 by 300 twips thus stays 2000 by 300. With no
     * field object beforehand, the new one keeps the size the format gave it.
     */
    private void applyRowSize(CrossTabRow row, int groupIndex)
    {
        CrossTabDefinition def = getGridDefinition();
        FieldObject object = row.getFieldObject();

        TwipSize size = null;
        if (object != null)
        {
            size = object.getSize();
        }

        def.applyGroupFormat(groupIndex, (GridGroup)row);
        def.resetRowOrder(row);

        object = row.getFieldObject();

        if (null != size)
        {
            object.setHeight(size.getHeight());
            object.setWidth(size.getWidth());
        }
    }

    /**
     * Mirror of applyRowSize for a column: the size is saved, the format and column order are
     * applied, the field object is fetched again, and the saved width and height are put back.
     */
    private void applyColumnSize(CrossTabColumn column, int groupIndex)
    {
        CrossTabDefinition def = getGridDefinition();
        FieldObject object = column.getFieldObject();

        TwipSize size = null;
        if (object != null)
        {
            size = object.getSize();
        }
        def.applyGroupFormat(groupIndex, (GridGroup)column);
        def.resetColumnOrder(column);

        object = column.getFieldObject();

        if (null != size)
        {
            object.setHeight(size.getHeight());
            object.setWidth(size.getWidth());
        }
    }

    /**
     * Position -1 appends, so with three field slots the new field goes to index 3. The cells get
     * the field at that index first. In a multi-level layout, an empty label is then inserted at
     * the same index into every column (horizontal arrangement) or every row (any other
     * arrangement), so each label index still matches its field index.
     */
    void addField(FieldDefinition fd, int position)
    {
        int newGroup = position;
        if (newGroup == -1)
        {
            newGroup = getGroupCount();
        }

        definition.updateCrossTabCells(fd, newGroup);
        if (isMultiLevelLayout())
        {
            if (getArrangementType() == FieldGrid.FieldGridArrangementType.HORIZONTAL)
            {
                for (int col = 0; col < getColumnCount(); ++col)
                {
                    CrossTabColumn column = (CrossTabColumn)getColumn(col);
                    column.insertTextObject(newGroup, (ObjectInGridFormatOptions)null);
                }
            }
            else
            {
                for (int row = 0; row < getRowCount(); ++row)
                {
                    CrossTabRow r = (CrossTabRow)getRow(row);
                    r.insertTextObject(newGroup, null);
                }
            }
        }
    }

    void addSummary(FieldDefinition sourceField, SummaryOperation operation, FieldDefinition condition, int gridCellIndex)
    {
        // A plain summary: no summary type and percent source 0.
        addSummaryOfType(sourceField, operation, condition, gridCellIndex, SummaryFieldDefinitionBase.SummaryType.NONE, (short)0);
    }

    void addSummaryOfType(FieldDefinition sourceField, SummaryOperation operation, FieldDefinition condition, int gridCellIndex, SummaryFieldDefinitionBase.SummaryType type, short percentSourceIndex)
    {
        CrossTabDefinition def = this.getGridDefinition();
        CrystalAssert.assertTrue(def != null);
        def.addSummaryInternal(sourceField, operation, condition, gridCellIndex, type, percentSourceIndex);
    }

    @Override
    void resetLayout()
    {
        CrossTabDefinition def = getGridDefinition();
        CrystalAssert.assertTrue(def != null);
        def.transpose();
        if (!shouldSkip())
        {
            CrystalAssert.assertTrue(false);
        }
    }

    /**
     * Counts row and column groups together; collectDependencies and ensureUniqueGroupNames walk
     * all groups with this count.
     */
    public int getTotalGroupCount()
    {
        CrossTabDefinition def = getGridDefinition();
        CrystalAssert.assertTrue(def != null);
        return def.getTotalGroupCount();
    }

    /**
     * The data processor of a cross-tab groups on all its row and column groups.
     */
    public int getGridDepth()
    {
        return getTotalGroupCount();
    }

    /**
     * The report group level the cross-tab's grid is built at (its area index), as the totaller
     * keys its saved grids and GridProcessorCache reads it.
     */
    public int getGridIndex()
    {
        return getGroupLevel();
    }

    /**
     * The cross-tab's index in its report: the grid id, not the position in the report's list.
     */
    public int getCrossTabIndex()
    {
        return getGridId();
    }

    public IGroupOptions getGroupOptionsDefault(int index)
    {
        // The default options are those for the outer group at index, taken from getNextSort with
        // outerGroup true.
        return getGroupOptions(index, true);
    }

    public IGroupOptions getGroupOptions(int index, boolean outerGroup)
    {
        return getGridDefinition().getNextSort(index, outerGroup);
    }

    @Override
    public int getNumRows()
    {
        // Group counts and lookups here go through countRows, countColumns, fetchRow and
        // fetchColumn. ensureUniqueGroupNames treats indexes below getNumRows as row groups and
        // the rest as columns.
        CrossTabDefinition def = getGridDefinition();
        CrystalAssert.assertTrue(def != null);
        return def.countRows();
    }

    @Override
    public int getNumColumns()
    {
        CrossTabDefinition def = getGridDefinition();
        CrystalAssert.assertTrue(def != null);
        return def.countColumns();
    }

    @Override
    public GridRow getRowByIndex(int index)
    {
        CrossTabDefinition def = getGridDefinition();
        CrystalAssert.assertTrue(def != null);
        return def.fetchRow(index);
    }

    @Override
    public GridColumn getColumnByIndex(int index)
    {
        CrossTabDefinition def = getGridDefinition();
        CrystalAssert.assertTrue(def != null);
        return def.fetchColumn(index);
    }

    public IGroupOptions getRowGroupOptions(int irow)
    {
        CrossTabDefinition def = getGridDefinition();
        CrystalAssert.assertTrue(def != null);
        return def.getRowSort(irow);
    }

    public IGroupOptions getColumnGroupOptions(int icolumn)
    {
        CrossTabDefinition def = getGridDefinition();
        CrystalAssert.assertTrue(def != null);
        return def.getColumnSort(icolumn);
    }

    /**
     * The report's fields in use (Section.collectDependencies) take the cross-tab's group fields too.
     */
    @Override
    public void addDependentFields(Set fieldSet, DependencyFieldSetOptions dependencyFieldSetOptions)
    {
        collectDependencies(fieldSet, dependencyFieldSetOptions);
    }

    @Override
    public void collectDependencies(Set fieldSet, DependencyFieldSetOptions dependencyFieldSetOptions)
    {
        // The base class's addDependentFields is called explicitly. The override in this class
        // forwards to collectDependencies, so a call on this object would loop without end.
        super.addDependentFields(fieldSet, dependencyFieldSetOptions);
        // formulaReferencedOnly is forced to true while group sorts and calculated members add
        // their fields. The caller's value is put back at the end, because the options object
        // belongs to the caller.
        boolean old_formulareferencedonly = dependencyFieldSetOptions.formulaReferencedOnly;
        dependencyFieldSetOptions.formulaReferencedOnly = true;
        if (dependencyFieldSetOptions.includeGroupSorts)
        {
            CrossTabDefinition ctDef = (CrossTabDefinition)definition;
            // The loop covers every row and column group, each giving its sort through
            // getNextRowSort.
            for (int g = 0; g < ctDef.getTotalGroupCount(); ++g)
            {
                ctDef.getNextRowSort(g).addDependencyFields(fieldSet, dependencyFieldSetOptions);
            }

            for (int i = 0; i < ctDef.getCalculatedMemberCount(); ++i)
            {
                CalculatedMemberDefinition calcMember = ctDef.getCalculatedMember(i);
                // A dependency cycle in one calculated member is printed and skipped, so the
                // members after it still add their fields.
                try
                {
                    calcMember.collectDependencies(fieldSet, dependencyFieldSetOptions);
                }
                catch (DependencyCycleException dce)
                {
                    dce.printStackTrace();
                }
            }
        }
        dependencyFieldSetOptions.formulaReferencedOnly = old_formulareferencedonly;
    }

    boolean isEmpty4()
    {
        CrossTabDefinition def = getGridDefinition();
        CrystalAssert.assertTrue(def != null);
        return def.hasMatchingFieldPair();
    }

    void clearDefinition()
    {
        CrossTabDefinition def = getGridDefinition();
        CrystalAssert.assertTrue(def != null);
        def.markFieldsChanged();
    }

    /**
     * Replaces the whole definition with a new one on a default style and links it back to this
     * object. readRecord and loadContentsFrom call this first, so loaded content never mixes with
     * earlier grid content.
     */
    @Override
    void resetSectionRefs()
    {
        CrossTabStyle style = new CrossTabStyle();
        CrystalAssert.assertTrue(style != null);
        CrossTabDefinition def = new CrossTabDefinition(style);
        CrystalAssert.assertTrue(def != null);
        def.setGridObject(this);
        setDefinition(def);
    }

    FieldDefinition getFieldAt(int index)
    {
        CrossTabDefinition def = getGridDefinition();
        CrystalAssert.assertTrue(def != null);
        return def.getFieldAt(index);
    }

    static CrossTabObject createCrossTab(Section section)
    {
        // A report holds at most 255 (0xFF) cross-tabs. With 255 already present, the call throws
        // IllegalArgumentException before anything is built.
        if (section.getReportDefinition().getCrossTabObjectCount() >= 0xFF)
        {
            throw new IllegalArgumentException();
        }
        // A new cross-tab starts with headers, totals and repeated headers switched off.
        CrossTabStyle style = new CrossTabStyle();
        style.setShowHeaders(false);
        style.setShowTotals(false);
        style.setRepeatHeaders(false);

        CrossTabDefinition def = new CrossTabDefinition(style);
        CrystalAssert.assertTrue(def != null);

        CrossTabObject crossTab = new CrossTabObject(section, def);
        CrystalAssert.assertTrue(crossTab != null);
        // The definition is linked to the object only after the constructor has run, and before
        // any group is added.
        def.setGridObject(crossTab);

        // One row group and one column group with no field are added, in vertical arrangement; the
        // false flag marks the change as not coming from an insert. Column 0 and row 0 then get
        // their label and total objects.
        def.addRowGroup(null);
        def.addColumnGroup(null);
        crossTab.setArrangementType((FieldGrid.FieldGridArrangementType.VERTICAL), false);

        ((CrossTabColumn)def.getColumn(0)).createTextObjects((ObjectInGridFormatOptions)null);
        ((CrossTabColumn)def.getColumn(0)).createTotalObject(null);
        ((CrossTabRow)def.getRow(0)).createTotalObject(null);
        ((CrossTabRow)def.getRow(0)).createTextObjects((ObjectInGridFormatOptions)null);

        return crossTab;
    }

    /**
     * With a fixed label position the answer is computeRowsHeight. Otherwise the object's width
     * shrinks by each suppressed row but the last, plus one vertical row-label line per such row.
     * For example, width 5000 with suppressed rows 600 and 400 wide and a line width of 20 gives
     * 5000 - (1000 + 2 * 20) = 3960.
     */
    @Override
    public int getMinimumIndex()
    {
        CrossTabDefinition def = (CrossTabDefinition)definition;
        CrystalAssert.assertTrue(def != null);
        GridStyle style = def.getStyle();
        CrystalAssert.assertTrue(style != null);

        if (style.isFixedLabelPosition())
        {
            return computeRowsHeight();
        }

        int min = width;
        int eff_left_padding = 0;
        int line_pad = 0;

        int rowCount = def.countRows();
        // The last row is never counted, as the loop stops at rowCount - 1.
        for (int i = 0; i < rowCount - 1; ++i)
        {
            GridRow row = def.fetchRow(i);
            if (row.isSuppressed())
            {
                eff_left_padding += def.fetchRow(i).getFieldObjectWidth();
                ++line_pad;
            }
        }
        eff_left_padding += line_pad * getLineWidth(GridObjectFormattingOptions.LineInGridObjectType.ROW_LABELS_VERTICAL_LINES_TYPE);
        return (min - eff_left_padding);
    }

    /**
     * Row 0 counts its label text width only when headers are hidden; every other row counts its
     * field object width when it is not suppressed. Each counted row raises line_pad, and the
     * result keeps the largest value of width + vGap * (line_pad - 1). With vGap 100: row 0 gives
     * 1000, row 1 at 800 gives 900 (below 1000), and row 2 at 1200 gives 1400, so 1400 is kept.
     */
    int computeRowsHeight()
    {
        int eff_left_padding = 0;
        int line_pad = 0;

        CrossTabDefinition def = (CrossTabDefinition)definition;
        CrystalAssert.assertTrue(def != null);

        CrossTabStyle style = (CrossTabStyle)def.getStyle();
        CrystalAssert.assertTrue(style != null);

        for (int i = 0; i < def.getRowCount(); ++i)
        {
            GridRow row = def.getRow(i);
            int min = 0;
            if (i == 0)
            {
                if (!style.getShowHeaders())
                {
                    min = row.getTextObjectWidth();
                    line_pad++;
                }
            }
            else
            {
                if (!row.isSuppressed())
                {
                    min = row.getFieldObjectWidth();
                    line_pad++;
                }
            }

            int vGap = style.getVerticalGap();

            if (line_pad > 0)
            {
                // A row of zero width still raises line_pad, but it never sets the result on its
                // own.
                if (min > 0 &&
                    min + vGap * (line_pad - 1) > eff_left_padding)
                {
                    eff_left_padding = min + vGap * (line_pad - 1);
                }
            }
        }

        // The left and right row-label border widths are added once, whatever the row count.
        line_pad = getLineWidth(GridObjectFormattingOptions.LineInGridObjectType.ROW_LABELS_LEFT_BORDER_TYPE);
        eff_left_padding += (line_pad + getLineWidth(GridObjectFormattingOptions.LineInGridObjectType.ROW_LABELS_RIGHT_BORDER_TYPE));

        // With repeated headers in arrangement value 0, the width of row 0's first label and one
        // vertical line are added too, matching the pad layoutGrid adds for the same label.
        if (style.getRepeatHeaders() &&
            getArrangementType().getValue() == 0)
        {
            CrossTabRow ctRow = (CrossTabRow)def.getRow(0);
            CrystalAssert.assertTrue(ctRow.hasTextObjects());

            eff_left_padding += ctRow.getTextObjectWidth(0);
            eff_left_padding += getLineWidth(GridObjectFormattingOptions.LineInGridObjectType.ROW_LABELS_VERTICAL_LINES_TYPE);
        }

        return eff_left_padding;
    }

    @Override
    public int getMaximumIndex()
    {
        CrossTabDefinition def = (CrossTabDefinition)definition;
        CrystalAssert.assertTrue(def != null);

        int max = height;
        int eff_top_padding = 0;

        int colCount = def.countColumns();
        int line_pad = 0;

        for (int i = 0; i < colCount - 1; ++i)
        {
            GridColumn col = def.fetchColumn(i);
            if (col.isSuppressed())
            {
                eff_top_padding += def.fetchColumn(i).getFieldObjectHeight();
                ++line_pad;
            }
        }
        eff_top_padding += line_pad * getLineWidth(GridObjectFormattingOptions.LineInGridObjectType.COLUMN_LABELS_HORIZONTAL_LINES_TYPE);
        return (max - eff_top_padding);
    }

    @Override
    public String getDefaultBaseName()
    {
        return "CrossTab";
    }

    @Override
    public String getName()
    {
        // A missing or empty base name is replaced by the localized CROSSTABCAPITAL string, which
        // is stored with setCachedName before it is returned.
        String s = super.getName();
        if (s == null || s.equals(""))
        {
            s = localize("CROSSTABCAPITAL");
            setCachedName(s);
        }
        return s;
    }

    /**
     * The index is the definition's position for g, whether g is a row or a column group.
     */
    public int getGroupIndex(GridGroup g)
    {
        CrossTabDefinition def = (CrossTabDefinition)definition;
        CrystalAssert.assertTrue(def != null);
        return def.indexOfGroup(g);
    }

    boolean needsRowLayout()
    {
        CrossTabDefinition def = (CrossTabDefinition)definition;
        CrystalAssert.assertTrue(def != null);
        return def.hasVoidGroups();
    }

    @Override
    public int getLineWidth(GridObjectFormattingOptions.LineInGridObjectType lineId)
    {
        CrossTabDefinition def = (CrossTabDefinition)definition;
        CrystalAssert.assertTrue(def != null);
        CrossTabStyle style = (CrossTabStyle)def.getStyle();
        CrystalAssert.assertTrue(style != null);
        // Starts from the base width and can only lower it to 0. For the first four line types,
        // this happens when headers are shown but neither the column-label top nor bottom border
        // is. For the second four, it happens when totals are shown but neither the row-label left
        // nor right border is. Other line types keep the base width.
        int w = super.getLineWidth(lineId);
        switch (lineId.getValue())
        {
            case 1:
            case 13:
            case 18:
            case 19:
                if (style.getShowHeaders() &&
                    !style.isLineShown(GridObjectFormattingOptions.LineInGridObjectType.COLUMN_LABELS_TOP_BORDER_TYPE) &&
                    !style.isLineShown(GridObjectFormattingOptions.LineInGridObjectType.COLUMN_LABELS_BOTTOM_BORDER_TYPE))
                {
                    w = 0;
                }
                break;
            case 6:
            case 12:
            case 16:
            case 17:
                if (style.getShowTotals() &&
                    !style.isLineShown(GridObjectFormattingOptions.LineInGridObjectType.ROW_LABELS_LEFT_BORDER_TYPE) &&
                    !style.isLineShown(GridObjectFormattingOptions.LineInGridObjectType.ROW_LABELS_RIGHT_BORDER_TYPE))
                {
                    w = 0;
                }
                break;
            default:
                break;
        }
        return w;
    }

    @Override
    boolean placeObject(ReportObject obj, TwipRect bounds)
    {
        // Extra handling runs only when the base class could not place obj and headers are
        // repeated. obj is then looked for among the label text objects of the rows (arrangement
        // 0) or of the columns (arrangement 1).
        boolean success = super.placeObject(obj, bounds);
        if (!success)
        {
            CrossTabDefinition def = (CrossTabDefinition)definition;
            CrystalAssert.assertTrue(def != null);
            CrossTabStyle style = (CrossTabStyle)def.getStyle();
            CrystalAssert.assertTrue(style != null);

            int cellIndex = 0;
            if (style.getRepeatHeaders())
            {
                CrossTabRow row = null;
                CrossTabColumn column = null;
                int ypad = 0;
                int xpad = 0;
                if (def.getArrangementType().getValue() == 0)
                {
                    int rowCount = getRowCount();
                    for (int i = 0; i < rowCount; ++i)
                    {
                        CrossTabRow r = (CrossTabRow)this.getRow(i);

                        int textCount = r.getTextObjectCount();
                        for (int j = 0; j < textCount; ++j)
                        {
                            TextObject text = r.getTextObject(j);
                            CrystalAssert.assertTrue(text != null);

                            // A match records the row, the label index and the growth over the
                            // label's base size. Bounds of 1500 by 400 over a 1200 by 300 label
                            // give xpad 300 and ypad 100. The break leaves only the inner loop, so
                            // later rows are still searched.
                            if (text.equals(obj))
                            {
                                success = true;
                                row = r;
                                cellIndex = j;
                                ypad = bounds.getHeight() - text.getBaseHeight();
                                xpad = bounds.getWidth() - text.getBaseWidth();
                                break;
                            }
                        }
                    }

                    // A width change is applied to the label of every field slot in every row, so
                    // all labels keep one width.
                    if (success && xpad != 0)
                    {
                        int count = getRowCount();
                        for (int r = 0; r < count; ++r)
                        {
                            CrossTabRow rows = (CrossTabRow)getRow(r);
                            int c = getGroupCount();
                            for (int col = 0; col < c; ++col)
                            {
                                TextObject text = rows.getTextObject(col);
                                text.setWidth(bounds.getWidth());
                            }
                        }
                    }

                    // A height change grows the field object at the matched slot in the row's
                    // first cell by ypad, keeping it as tall as its label. The placement call is
                    // an argument of assertTrue, so it runs in every case.
                    if (success && ypad != 0)
                    {
                        ReportObject fieldObject = ((CrossTabCell)row.getCell(0)).getFieldObject(cellIndex);
                        CrystalAssert.assertTrue(row.placeObjectInBounds(fieldObject, fieldObject.getFullRect().growByAmounts(0, ypad)));
                    }
                }
                else if (def.getArrangementType().getValue() == 1)
                {
                    int columnCount = getColumnCount();
                    for (int i = 0; i < columnCount; ++i)
                    {
                        CrossTabColumn c = (CrossTabColumn)this.getColumn(i);

                        int textCount = c.getTextObjectCount();
                        for (int j = 0; j < textCount; ++j)
                        {
                            TextObject text = c.getTextObject(j);
                            CrystalAssert.assertTrue(text != null);

                            if (text.equals(obj))
                            {
                                success = true;
                                column = c;
                                cellIndex = j;
                                ypad = bounds.getHeight() - text.getBaseHeight();
                                xpad = bounds.getWidth() - text.getBaseWidth();
                                break;
                            }
                        }
                    }

                    // For columns the roles swap: a width change grows the first cell's field
                    // object, and a height change is copied to every column's labels.
                    if (success && xpad != 0)
                    {
                        ReportObject fieldObject = ((CrossTabCell)column.getCell(0)).getFieldObject(cellIndex);
                        CrystalAssert.assertTrue(column.placeObjectInBounds(fieldObject, fieldObject.getFullRect().growByAmounts(xpad, 0)));
                    }

                    if (success && ypad != 0)
                    {
                        int count = getColumnCount();
                        for (int i = 0; i < count; ++i)
                        {
                            CrossTabColumn c = (CrossTabColumn)getColumn(i);
                            int f = getGroupCount();
                            for (int gIndex = 0; gIndex < f; ++gIndex)
                            {
                                TextObject text = c.getTextObject(gIndex);
                                text.setHeight(bounds.getHeight());
                            }
                        }
                    }
                }
            }

            // The grid is laid out again only when the object was placed by either path.
            if (success)
            {
                layoutGrid();
            }
        }
        return success;
    }

    @Override
    public void layoutGrid()
    {
        // The base layout runs first. This override then adds room for the repeated label column
        // (arrangement 0) or label row (arrangement 1) to size, width and height.
        super.layoutGrid();
        CrossTabDefinition def = getGridDefinition();
        CrystalAssert.assertTrue(def != null);
        CrossTabStyle style = (CrossTabStyle)def.getStyle();
        if (style.getRepeatHeaders())
        {
            CrossTabRow row = null;
            if (getRowCount() > 0)
            {
                row = (CrossTabRow)getRow(0);
            }

            CrossTabColumn column = null;
            if (getColumnCount() > 0)
            {
                column = (CrossTabColumn)getColumn(0);
            }

            int pad_x = 0;
            int pad_y = 0;
            int spare = 0;
            switch (getArrangementType().getValue())
            {
                default:
                    break;
                case 0:
                    if (row != null && row.hasTextObjects())
                    {
                        // The extra width is the first label's base width, plus both paddings
                        // counted twice, plus one vertical line: 1200 + 2 * (40 + 40) + 20 = 1380.
                        pad_x += row.getTextObject(0).getBaseWidth()
                                 + 2 * (row.getLeftPadding() + row.getRightPadding())
                                 + getLineWidth(GridObjectFormattingOptions.LineInGridObjectType.ROW_LABELS_VERTICAL_LINES_TYPE);
                    }
                    break;
                case 1:
                    if (column != null && column.hasTextObjects())
                    {
                        pad_y += column.getTextObject(0).getBaseHeight()
                                 + 2 * (column.getTopPadding() + column.getBottomPadding())
                                 + getLineWidth(GridObjectFormattingOptions.LineInGridObjectType.COLUMN_LABELS_HORIZONTAL_LINES_TYPE);
                    }
                    break;
            }

            // With any other arrangement the pads stay 0 and the size is rebuilt unchanged.
            size = new TwipSize(size.cx + pad_x, size.cy + pad_y);
            width += pad_x;
            height += pad_y;
        }

        // Rows and columns are positioned after every layout, with or without repeated headers.
        this.positionRowsAndColumns();
    }

    @Override
    public boolean isKeepTogether()
    {
        CrossTabDefinition def = getGridDefinition();
        CrystalAssert.assertTrue(def != null);
        CrossTabStyle style = (CrossTabStyle)def.getStyle();
        CrystalAssert.assertTrue(style != null);
        return style.getShowTotals();
    }

    @Override
    public boolean isSuppressed2()
    {
        CrossTabDefinition def = getGridDefinition();
        CrystalAssert.assertTrue(def != null);
        CrossTabStyle style = (CrossTabStyle)def.getStyle();
        CrystalAssert.assertTrue(style != null);
        return style.getShowHeaders();
    }

    /**
     * Repeated headers are what this class treats as a multi-level layout. addField and alignCells
     * then keep one label per field slot.
     */
    public boolean isMultiLevelLayout()
    {
        CrossTabDefinition def = getGridDefinition();
        CrystalAssert.assertTrue(def != null);
        CrossTabStyle style = (CrossTabStyle)def.getStyle();
        CrystalAssert.assertTrue(style != null);
        return style.getRepeatHeaders();
    }

    void setShowRowGrandTotals(boolean bShow)
    {
        CrossTabDefinition def = getGridDefinition();
        CrystalAssert.assertTrue(def != null);
        CrossTabStyle style = (CrossTabStyle)def.getStyle();
        CrystalAssert.assertTrue(style != null);
        style.setShowTotals(bShow);
    }

    void setShowHeaders(boolean bShow)
    {
        CrossTabDefinition def = getGridDefinition();
        CrystalAssert.assertTrue(def != null);
        CrossTabStyle style = (CrossTabStyle)def.getStyle();
        CrystalAssert.assertTrue(style != null);
        style.setShowHeaders(bShow);
    }

    void setRepeatHeaders(boolean bRepeat)
    {
        CrossTabDefinition def = getGridDefinition();
        CrystalAssert.assertTrue(def != null);
        CrossTabStyle style = (CrossTabStyle)def.getStyle();
        CrystalAssert.assertTrue(style != null);
        style.setRepeatHeaders(bRepeat);
        // The flag is stored before the definition is told: finishArrangementChange runs when
        // turning it on, and prepareArrangementChange when turning it off.
        if (bRepeat)
        {
            def.finishArrangementChange();
        }
        else
        {
            def.prepareArrangementChange();
        }
    }

    Color getColumnHeaderColour()
    {
        CrossTabDefinition def = getGridDefinition();
        CrystalAssert.assertTrue(def != null);
        // The column header colour is the colour of column 0; the row header colour below likewise
        // uses row 0.
        return def.getColumn(0).getColor();
    }

    void setColumnHeaderColour(Color c)
    {
        CrossTabDefinition def = getGridDefinition();
        CrystalAssert.assertTrue(def != null);
        def.getColumn(0).setColor(c);
    }

    Color getRowHeaderColour()
    {
        CrossTabDefinition def = getGridDefinition();
        CrystalAssert.assertTrue(def != null);
        return def.getRow(0).getColor();
    }

    void setRowHeaderColour(Color c)
    {
        CrossTabDefinition def = getGridDefinition();
        CrystalAssert.assertTrue(def != null);
        def.getRow(0).setColor(c);
    }

    @Override
    public int getRowIndexCount()
    {
        CrossTabDefinition def = getGridDefinition();
        CrystalAssert.assertTrue(def != null);
        return def.getBaseRowCount();
    }

    @Override
    int getCellCount()
    {
        CrossTabDefinition def = getGridDefinition();
        CrystalAssert.assertTrue(def != null);
        return def.getCrossTabColumnCount();
    }

    @Override
    int getLastIndex()
    {
        CrossTabDefinition def = getGridDefinition();
        CrystalAssert.assertTrue(def != null);
        return def.getCrossTabRowCount();
    }

    @Override
    int getNoIndex()
    {
        CrossTabDefinition def = getGridDefinition();
        CrystalAssert.assertTrue(def != null);
        CrossTabStyle style = (CrossTabStyle)def.getStyle();
        CrystalAssert.assertTrue(style != null);
        return style.getHorizontalGap();
    }

    @Override
    void onIndexCleared(int rowIndex)
    {
        CrossTabDefinition def = getGridDefinition();
        CrystalAssert.assertTrue(def != null);
        CrossTabStyle style = (CrossTabStyle)def.getStyle();
        CrystalAssert.assertTrue(style != null);
        style.setHorizontalGap(rowIndex);
    }

    int getPaddingSize()
    {
        // The padding size is the style's vertical gap, the same gap computeRowsHeight adds
        // between counted rows.
        CrossTabDefinition def = getGridDefinition();
        CrystalAssert.assertTrue(def != null);
        CrossTabStyle style = (CrossTabStyle)def.getStyle();
        CrystalAssert.assertTrue(style != null);
        return style.getVerticalGap();
    }

    void setPaddingSize(int iPadding)
    {
        CrossTabDefinition def = getGridDefinition();
        CrystalAssert.assertTrue(def != null);
        CrossTabStyle style = (CrossTabStyle)def.getStyle();
        CrystalAssert.assertTrue(style != null);
        style.setVerticalGap(iPadding);
    }

    boolean isSuppressed()
    {
        CrossTabDefinition def = getGridDefinition();
        CrystalAssert.assertTrue(def != null);
        CrossTabStyle style = (CrossTabStyle)def.getStyle();
        CrystalAssert.assertTrue(style != null);
        return style.getShowSubtotals();
    }

    void setShowSubtotals(boolean bShow)
    {
        CrossTabDefinition def = getGridDefinition();
        CrystalAssert.assertTrue(def != null);
        CrossTabStyle style = (CrossTabStyle)def.getStyle();
        CrystalAssert.assertTrue(style != null);
        style.setShowSubtotals(bShow);
    }

    boolean isKeepTogether2()
    {
        CrossTabDefinition def = getGridDefinition();
        CrystalAssert.assertTrue(def != null);
        CrossTabStyle style = (CrossTabStyle)def.getStyle();
        CrystalAssert.assertTrue(style != null);
        return style.getKeepTogether();
    }

    void setKeepTogether(boolean fKeepTogether)
    {
        CrossTabDefinition def = getGridDefinition();
        CrystalAssert.assertTrue(def != null);
        CrossTabStyle style = (CrossTabStyle)def.getStyle();
        CrystalAssert.assertTrue(style != null);
        style.setKeepTogether(fKeepTogether);
    }

    boolean isSuppressBlank()
    {
        CrossTabDefinition def = getGridDefinition();
        CrystalAssert.assertTrue(def != null);
        CrossTabStyle style = (CrossTabStyle)def.getStyle();
        CrystalAssert.assertTrue(style != null);
        return style.getSuppressBlank();
    }

    void setSuppressBlank(boolean fSuppress)
    {
        CrossTabDefinition def = getGridDefinition();
        CrystalAssert.assertTrue(def != null);
        CrossTabStyle style = (CrossTabStyle)def.getStyle();
        CrystalAssert.assertTrue(style != null);
        style.setSuppressBlank(fSuppress);
    }

    boolean isNoWrap()
    {
        CrossTabDefinition def = getGridDefinition();
        CrystalAssert.assertTrue(def != null);
        CrossTabStyle style = (CrossTabStyle)def.getStyle();
        CrystalAssert.assertTrue(style != null);
        return style.getNoWrap();
    }

    void setNoWrap(boolean fNoWrap)
    {
        CrossTabDefinition def = getGridDefinition();
        CrystalAssert.assertTrue(def != null);
        CrossTabStyle style = (CrossTabStyle)def.getStyle();
        CrystalAssert.assertTrue(style != null);
        style.setNoWrap(fNoWrap);
    }

    public FieldGrid.FieldGridArrangementType getArrangementType()
    {
        CrystalAssert.assertTrue(getGridDefinition() != null);
        return getGridDefinition().getArrangementType();
    }

    void setArrangementType(FieldGrid.FieldGridArrangementType type, boolean bChangeFromInsert)
    {
        CrystalAssert.assertTrue(getGridDefinition() != null);
        // The last flag passed here is true, while loadContentsFrom passes false when it restores
        // the arrangement.
        getGridDefinition().applyArrangementType(type, bChangeFromInsert, true);
    }

    public boolean shouldSkip()
    {
        CrossTabDefinition def = getGridDefinition();
        CrystalAssert.assertTrue(def != null);

        // A cross-tab whose single summary passes hasOnlySummaryField is skipped at once;
        // otherwise the definition's simple-layout test decides.
        if (hasOnlySummaryField())
        {
            return true;
        }
        return def.isSimpleSummaryLayout();
    }

    /**
     * Whether the row totals are placed above the rows. No record of this cross tab stores the
     * setting, so the totals stay in their ordinary place (false).
     */
    public boolean isRowTotalsOnTop()
    {
        return rowTotalsOnTop;
    }

    /**
     * Whether the column totals are placed left of the columns; false, as for isRowTotalsOnTop.
     */
    public boolean isColumnTotalsOnLeft()
    {
        return columnTotalsOnLeft;
    }

    private boolean rowTotalsOnTop = false;
    private boolean columnTotalsOnLeft = false;

    @Override
    void writeRecord(ITslvOutputRecordArchive archive, ReportDefinition context)
    throws SaveLoadException, ArchiveException
    {
        // Writes record 185 holding the base record and eleven style values, then the layout and
        // calculated members, then an empty record 186 that closes the cross-tab. readRecord reads
        // back the same sequence.
        CrossTabDefinition def = getGridDefinition();
        CrystalAssert.assertTrue(def != null);
        // The definition must not report a matching field pair when saved; isEmpty4 asks the
        // definition the same question.
        CrystalAssert.assertTrue(!def.hasMatchingFieldPair());

        archive.startRecord(185, 1792, 2);

        super.writeRecord(archive, context);

        CrossTabStyle style = (CrossTabStyle)def.getStyle();
        CrystalAssert.assertTrue(style != null);

        // Two booleans, two 16-bit gaps and seven booleans, in the order readRecord reads them.
        // readRecord reads each trailing group only while bytes remain, so records that hold fewer
        // values still load.
        archive.storeBoolean(style.getShowHeaders());
        archive.storeBoolean(style.getShowTotals());
        archive.storeInt16(style.getHorizontalGap());
        archive.storeInt16(style.getVerticalGap());
        archive.storeBoolean(style.getShowSubtotals());
        archive.storeBoolean(style.getKeepTogether());
        archive.storeBoolean(style.getSuppressBlank());
        archive.storeBoolean(style.getNoWrap());
        archive.storeBoolean(style.getRepeatHeaders());
        archive.storeBoolean(style.isRowTotalHidden());
        archive.storeBoolean(style.isColumnTotalHidden());
        archive.endRecord();

        // The layout and calculated members are written after record 185 closes and before the
        // closing record 186.
        writeDefinition(archive, context, def);

        archive.startRecord(186, 1792, 0);
        archive.endRecord();
    }

    protected void writeDefinition(ITslvOutputRecordArchive archive, ReportDefinition context, CrossTabDefinition def) throws SaveLoadException, ArchiveException
    {
        // Save Layout
        super.writeProperties(archive, context);

        // Save Calc Members
        writeCalculatedMembers(archive, context, def);
    }

    private void writeCalculatedMembers(ITslvOutputRecordArchive archive, ReportDefinition context, CrossTabDefinition def) throws SaveLoadException
    {
        // Record 382 holds the member count followed by each member, and the empty record 383
        // marks the end; readCalculatedMembers consumes both.
        archive.startRecord(382, 1792, 4);
        int count = def.getCalculatedMemberCount();
        archive.writeInt(count);
        for (int i = 0; i < count; i++)
        {
            CalculatedMemberDefinition calcMember = def.getCalculatedMember(i);
            calcMember.write(archive);
        }
        archive.endRecord();

        archive.startRecord(383, 1792, 4);
        archive.endRecord();
    }

    static ReportObject load(ITslvInputRecordArchive archive, ReportDefinition context, Section section)
    throws SaveLoadException, ArchiveException
    {
        // The shell is read first, then placeholders are trimmed and duplicate group names are
        // renamed. On a read error the partly built object is logged and disposed, and the
        // exception is rethrown, so the caller never receives a half-loaded object.
        CrossTabObject obj = new CrossTabObject(section);
        CrystalAssert.assertTrue(obj != null);

        try
        {
            obj.readRecord(archive, section, context, null);
        }
        catch (ArchiveException ae)
        {
            ExceptionLogger.logError(ae);
            obj.dispose();
            throw ae;
        }
        catch (SaveLoadException sle)
        {
            ExceptionLogger.logError(sle);
            obj.dispose();
            throw sle;
        }

        // Remove empty summary placeholder groups.
        int count = obj.getGroupCount();
        // Placeholder summaries are removed only when more than one summary exists, so a lone
        // placeholder stays. After a removal both count and c drop by one, so the same index is
        // checked again. For [placeholder, sum, placeholder], index 0 is removed, index 0 (now the
        // sum) is rechecked, and then the placeholder now at index 1 is removed.
        if (count > 1)
        {
            for (int c = 0; c < count; c++)
            {
                SummaryFieldDefinitionBase summaryDef = (SummaryFieldDefinitionBase)obj.getFieldDefinition(c);
                if (summaryDef.getOperation() == SummaryOperation.placeHolder)
                {
                    obj.trimGroups(c);
                    count--;
                    c--;
                }
            }
        }

        // Group names are made unique last, once all groups are loaded.
        ensureUniqueGroupNames(obj);

        return obj;
    }

    /**
     * Rebuilds this object from a tagged record stream. The fields must be read in the order
     * save() writes them: show headers, show totals, horizontal gap, vertical gap, show subtotals,
     * keep together, suppress blank, no wrap, repeat headers, row total hidden, column total hidden.
     * resetSectionRefs runs first so the load starts from a fresh default definition rather than
     * whatever this object held.
     */
    void readRecord(ITslvInputRecordArchive archive, Section section, ReportDefinition context, AreaPair.GroupAreaPair group_in_header)
    throws SaveLoadException, ArchiveException
    {
        this.resetSectionRefs();
        super.readRecord(archive, context);
        boolean showhdr = archive.loadBoolean();
        boolean showtotal = archive.loadBoolean();

        // The gaps default to -1 and the flags to false. Each later group is read only while the
        // current record still has bytes, so a shorter record leaves the rest at these defaults.
        // The four booleans after the gaps are read as one group.
        int hgap = -1;
        int vgap = -1;
        boolean show_sub_totals = false;
        boolean keep_together = false;
        boolean suppress_blank = false;
        boolean no_wrap = false;
        boolean bRepeatHeaders = false;
        boolean rowTotalHidden = false;
        boolean columnTotalHidden = false;

        // the later values are only present if the record still has data left
        if (archive.getRemainingRecordLength() > 0)
        {
            hgap = archive.loadInt16();
        }
        if (archive.getRemainingRecordLength() > 0)
        {
            vgap = archive.loadInt16();
        }
        if (archive.getRemainingRecordLength() > 0)
        {
            show_sub_totals = archive.loadBoolean();
            keep_together = archive.loadBoolean();
            suppress_blank = archive.loadBoolean();
            no_wrap = archive.loadBoolean();
        }
        if (archive.getRemainingRecordLength() > 0)
        {
            bRepeatHeaders = archive.loadBoolean();
        }
        if (archive.getRemainingRecordLength() > 0)
        {
            rowTotalHidden = archive.loadBoolean();
            columnTotalHidden = archive.loadBoolean();
        }

        // The record is closed before the values go into the style, which is the new default style
        // installed by resetSectionRefs.
        archive.endRecord();

        CrossTabDefinition def = getGridDefinition();
        CrystalAssert.assertTrue(def != null);
        CrossTabStyle style = (CrossTabStyle)def.getStyle();
        CrystalAssert.assertTrue(style != null);

        style.setShowHeaders(showhdr);
        style.setShowTotals(showtotal);
        style.setHorizontalGap(hgap);
        style.setVerticalGap(vgap);
        style.setShowSubtotals(show_sub_totals);
        style.setKeepTogether(keep_together);

        style.setSuppressBlank(suppress_blank);
        style.setNoWrap(no_wrap);
        style.setRepeatHeaders(bRepeatHeaders);
        style.setRowTotalHidden(rowTotalHidden);
        style.setColumnTotalHidden(columnTotalHidden);

        GridObjectFormattingOptions formattingOptions = style.getObjectFormattingOptions();
        // Each of the four flags, when set, also makes one grand-total line type visible in the
        // formatting options; a cleared flag leaves its line as it is.
        if (show_sub_totals)
        {
            formattingOptions.setLineVisible(GridObjectFormattingOptions.LineInGridObjectType.ROW_GRAND_TOTAL_CELL_TYPE, true);
        }
        if (keep_together)
        {
            formattingOptions.setLineVisible(GridObjectFormattingOptions.LineInGridObjectType.ROW_GRAND_TOTAL_LABEL_TYPE, true);
        }
        if (suppress_blank)
        {
            formattingOptions.setLineVisible(GridObjectFormattingOptions.LineInGridObjectType.COLUMN_GRAND_TOTAL_CELL_TYPE, true);
        }
        if (no_wrap)
        {
            formattingOptions.setLineVisible(GridObjectFormattingOptions.LineInGridObjectType.COLUMN_GRAND_TOTAL_LABEL_TYPE, true);
        }

        // Columns, rows and cells follow the style record.
        readGridItems(archive, section, context, group_in_header);

        // The type of the next record is checked: 186 ends the object directly, 382 carries
        // calculated members and is followed by 186, and anything else fails with
        // TslvRecordNotFoundException.
        switch (archive.readRecordTypeAt(new RecordInfo(), 1792).typeId)
        {
            case 186:
                break;

            case 382:
                readCalculatedMembers(archive, context);
                archive.startRecord(186, 1792, 101);
                break;

            default:
                throw new TslvRecordNotFoundException();
        }

        archive.endRecord();
        CrystalAssert.assertTrue(context != null);
        // Registration with the report and layout happen only after the whole object has been
        // read.
        context.addCrossTabObject(this);

        this.layoutGrid();
    }

    @Override
    public void saveContentsIn(IOutputArchive archive)
    throws SaveLoadException, ArchiveException, NotImplementedException
    {
        // After the base contents, the writer stores the row group condition field types, then the
        // column ones, the arrangement, each summary, all rows, all columns, the cells row by row,
        // and five style values. loadContentsFrom reads them in this order.
        super.saveContentsIn(archive);

        CrossTabDefinition def = getGridDefinition();
        int rowCount = def.countRows();

        archive.storeInt(rowCount);
        for (int i = 0; i < rowCount; i++)
        {
            // Each row and column group contributes only the type of its condition field.
            def.fetchRow(i).getConditionField().saveType(archive);
        }

        int columnCount = def.countColumns();
        archive.storeInt(columnCount);
        for (int i = 0; i < columnCount; i++)
        {
            def.fetchColumn(i).getConditionField().saveType(archive);
        }
        // The arrangement is stored as its numeric value, and loadContentsFrom turns it back with
        // fromValue.
        archive.writeTag(getArrangementType().getValue());

        int fieldCount = def.getFieldCount();
        archive.storeInt(fieldCount);
        for (int i = 0; i < fieldCount; i++)
        {
            SummaryFieldDefinition summaryDef = (SummaryFieldDefinition)def.getFieldDefinition(i);
            summaryDef.getField().saveType(archive);
            // Each summary is stored as its field type, operation code, a 0 tag, a condition flag
            // with the condition field when present, the parameter, the summary type and the
            // percent base.
            archive.writeTag(summaryDef.getOperation().getCode());
            archive.writeTag(0);
            FieldDefinition conditionField = summaryDef.getSecondField();
            boolean conditionIsValid = (conditionField != null);
            archive.storeBoolean(conditionIsValid);
            if (conditionIsValid)
            {
                conditionField.saveType(archive);
            }

            archive.storeInt(summaryDef.getParameter());
            archive.writeTag(summaryDef.getSummaryType().getValue());
            archive.storeInt(summaryDef.getPercentBase());
        }

        int rows = def.getRowCount();
        archive.storeInt(rows);
        for (int i = 0; i < rows; ++i)
        {
            def.getRow(i).save(archive);
        }

        int cols = this.getColumnCount();
        archive.storeInt(cols);
        for (int i = 0; i < cols; ++i)
        {
            def.getColumn(i).save(archive);
        }

        // Cells go row by row: with 2 rows and 3 columns the order is (0,0), (0,1), (0,2), (1,0)
        // and so on.
        for (int r = 0; r < rows; ++r)
        {
            for (int c = 0; c < cols; ++c)
            {
                def.getCell(r, c).writeTo(archive);
            }
        }

        CrossTabStyle style = (CrossTabStyle)def.getStyle();
        archive.storeBoolean(style.getShowHeaders());
        archive.storeBoolean(style.getShowTotals());
        archive.storeInt(style.getHorizontalGap());
        archive.storeInt(style.getVerticalGap());
        archive.storeBoolean(style.getRepeatHeaders());
    }

    @Override
    void loadContentsFrom(IInputArchive archive, IReportObjectContainer section)
    throws ArchiveException, SaveLoadException
    {
        // Starts from a fresh definition, then adds a group with no field before the saved row
        // groups, and again before the saved column groups, so each saved group follows one with
        // no field.
        this.resetSectionRefs();
        CrystalAssert.assertTrue(section instanceof Section);
        super.loadContentsFrom(archive, section);
        Section sec = containerRef.getSection();
        IFieldManager fieldmgr = sec.getReportDefinition().getFieldManager();

        int nRowGroups = archive.loadInt();
        CrossTabDefinition def = getGridDefinition();
        def.addRowGroup(null);

        for (int i = 0; i < nRowGroups; ++i)
        {
            FieldDefinition fDef = fieldmgr.loadFieldDefinition(archive, sec);
            def.addRowGroup(fDef);
        }

        int nColumnGroups = archive.loadInt();
        def.addColumnGroup(null);

        for (int i = 0; i < nColumnGroups; ++i)
        {
            FieldDefinition fDef = fieldmgr.loadFieldDefinition(archive, sec);
            def.addColumnGroup(fDef);
        }

        // The arrangement is applied without marking it as an insert, and with the last flag
        // false.
        def.applyArrangementType(FieldGrid.FieldGridArrangementType.fromValue(archive.readLength()),
                                 false, false);

        int nSummaries = archive.loadInt();
        for (int i = 0; i < nSummaries; ++i)
        {
            FieldDefinition summaryField = fieldmgr.loadFieldDefinition(archive, sec);
            SummaryOperation op = SummaryOperation.fromCode(archive.readLength());
            // The 0 tag written after the operation code is read and dropped.
            archive.readLength();
            FieldDefinition conditionField = null;
            boolean conditionIsValid = archive.loadBoolean();
            if (conditionIsValid)
            {
                conditionField = fieldmgr.loadFieldDefinition(archive, sec);
            }

            // Java evaluates arguments left to right, so the int, the summary type and the percent
            // base are read in the order saveContentsIn wrote the parameter, the type and the
            // percent base.
            def.addSummaryInternal(summaryField, op, conditionField, archive.loadInt(),
                                   SummaryFieldDefinitionBase.SummaryType.fromValue(archive.readLength()), archive.loadInt());
        }

        int rows = archive.loadInt();
        // When more rows were saved than the definition now has, one more row group with no field
        // is added before the rows are read; columns get the same step below.
        if (rows > def.getRowCount())
        {
            def.addRowGroup(null);
        }

        for (int i = 0; i < rows; ++i)
        {
            def.getRow(i).load(archive);
        }

        int cols = archive.loadInt();
        if (cols > def.getColumnCount())
        {
            def.addColumnGroup(null);
        }

        for (int i = 0; i < cols; ++i)
        {
            def.getColumn(i).load(archive);
        }

        for (int r = 0; r < rows; ++r)
        {
            for (int c = 0; c < cols; ++c)
            {
                def.getCell(r, c).readFrom(archive);
            }
        }

        // The five style values close the stream, in the order saveContentsIn stores them.
        CrossTabStyle style = (CrossTabStyle)def.getStyle();
        style.setShowHeaders(archive.loadBoolean());
        style.setShowTotals(archive.loadBoolean());
        style.setHorizontalGap(archive.loadInt());
        style.setVerticalGap(archive.loadInt());
        style.setRepeatHeaders(archive.loadBoolean());
    }

    protected void readGridItems(ITslvInputRecordArchive archive, Section section, ReportDefinition context, AreaPair.GroupAreaPair group_in_header)
    throws SaveLoadException, ArchiveException
    {
        // After the base container is read, the loaded columns, rows and cells replace the
        // definition's entries at the same indexes, using the counts the definition reports at
        // that point. Columns come first, then rows, then cells.
        super.loadContainer(archive, context, section);
        CrossTabDefinition def = getGridDefinition();
        CrystalAssert.assertTrue(def != null);

        int iColumnCount = def.getColumnCount();
        int iRowCount = def.getRowCount();
        int iCellCount = def.getCellCount();

        for (int iColumn = 0; iColumn < iColumnCount; iColumn++)
        {
            CrossTabColumn column = CrossTabColumn.loadColumn(archive, def, group_in_header);
            CrystalAssert.assertTrue(column != null);
            def.getColumns().set(iColumn, column);
        }
        for (int iRow = 0; iRow < iRowCount; iRow++)
        {
            CrossTabRow row = CrossTabRow.load(archive, def, group_in_header);
            def.getRows().set(iRow, row);
        }
        for (int iCell = 0; iCell < iCellCount; iCell++)
        {
            CrossTabCell cell = CrossTabCell.loadCell(archive, context, section, def);
            CrystalAssert.assertTrue(cell != null);
            def.getCells().set(iCell, cell);
        }
    }

    private void readCalculatedMembers(ITslvInputRecordArchive archive, ReportDefinition context) throws SaveLoadException
    {
        CrossTabDefinition def = getGridDefinition();
        int count = 0;
        // The member count is read only if the record has bytes left, so an empty record means no
        // members.
        if (archive.getRemainingRecordLength() > 0)
        {
            count = archive.readInt();
        }
        if (count > 0)
        {
            for (int i = 0; i < count; i++)
            {
                CalculatedMemberDefinition calcMember = new CalculatedMemberDefinition(this);
                calcMember.read(archive, context);
                def.addCalculatedMember(calcMember);
            }
        }
        // Both record 382 and the empty record 383 after it are closed here, before readRecord
        // opens record 186.
        archive.endRecord();

        archive.startRecord(383, 1792, 186);
        archive.endRecord();
    }

    /**
     * Group indexes below the row count name rows, and the rest name columns at gi minus that
     * count. A repeated formula name gets _0, _1 and so on until it is unused, so A, A, A become
     * A, A_0, A_1. Only renamed groups are changed, through setFormulaTextSilently.
     */
    private static void ensureUniqueGroupNames(CrossTabObject ctab)
    {
        List names = new ArrayList();
        int n_row_groups = ctab.getNumRows();

        for (int gi = 0; gi < ctab.getTotalGroupCount(); ++gi)
        {
            GridGroup gg;
            if (gi < n_row_groups)
            {
                gg = ctab.getRowByIndex(gi);
            }
            else
            {
                gg = ctab.getColumnByIndex(gi - n_row_groups);
            }
            String name = gg.getFormulaText();
            String uniqueName = name;

            int attempt = 0;
            while (names.contains(uniqueName))
            {
                uniqueName = name + "_" + attempt++;
            }

            if (!uniqueName.equals(name))
            {
                gg.setFormulaTextSilently(uniqueName);
            }
            names.add(uniqueName);
        }
    }

    /**
     * Turns off expansion, resets the alignment and sizes the label to its plain text measured in
     * logical font 1. The width is at least 1440 twips (one inch): text 900 wide gets 1440, and
     * text 2000 wide keeps 2000.
     */
    static void formatTextObject(ReportDefinition context, TextObject obj)
    {
        ReportObjectProperties rootProperties = obj.getProperties();
        if (rootProperties.isExpand())
        {
            obj.setProperties(rootProperties.setExpand(false));
        }

        obj.setAlignment(AlignmentType.defaultAlign);
        CrystalAssert.assertTrue(context.getFontManager() != null);

        TwipSize size = context.getLogicalFont(1).measureString(obj.getTextDefinition().getPlainText());

        obj.setHeight(size.getHeight());

        int twipsWidth = size.getWidth();
        obj.setWidth(1440 > twipsWidth ? 1440 : twipsWidth);
    }

    /**
     * Builds one pair of arrays per field slot: first holds the widest field object per column,
     * second the tallest per row. In vertical arrangement, every slot of a column then takes the
     * column's widest value, so slot widths 800 and 1200 both become 1200. Otherwise every slot of
     * a row takes the row's tallest value.
     */
    GridObject.IntArrayPair[] computeCellSizes()
    {
        int groupCount = getGroupCount();
        int columnCount = getColumnCount();
        int rowCount = getRowCount();

        // Each pair is sized columns first, rows second: first has columnCount entries and second
        // has rowCount.
        IntArrayPair sizes[] = new IntArrayPair[groupCount];

        for (int g = 0; g < groupCount; ++g)
        {
            sizes[g] = new IntArrayPair(columnCount, rowCount);
        }

        for (int r = 0; r < rowCount; ++r)
        {
            for (int c = 0; c < columnCount; ++c)
            {
                CrossTabCell cell = (CrossTabCell)this.getCell(r, c);

                for (int g = 0; g < groupCount; ++g)
                {
                    FieldObject obj = cell.getFieldObject(g);
                    if (obj.getBaseHeight() > sizes[g].second[r])
                    {
                        sizes[g].second[r] = obj.getBaseHeight();
                    }
                    if (obj.getBaseWidth() > sizes[g].first[c])
                    {
                        sizes[g].first[c] = obj.getBaseWidth();
                    }
                }
            }
        }
        boolean arrangement = (getArrangementType() == FieldGrid.FieldGridArrangementType.VERTICAL);
        if (arrangement)
        {
            for (int c = 0; c < columnCount; ++c)
            {
                int max = 0;
                for (int g = 0; g < groupCount; ++g)
                {
                    if (max < sizes[g].first[c])
                    {
                        max = sizes[g].first[c];
                    }
                }
                for (int g = 0; g < groupCount; ++g)
                {
                    sizes[g].first[c] = max;
                }
            }
        }
        else
        {
            for (int r = 0; r < rowCount; ++r)
            {
                int max = 0;
                for (int g = 0; g < groupCount; ++g)
                {
                    if (max < sizes[g].second[r])
                    {
                        max = sizes[g].second[r];
                    }
                }
                for (int g = 0; g < groupCount; ++g)
                {
                    sizes[g].second[r] = max;
                }
            }
        }
        return sizes;
    }

    /**
     * Gives every field object the size computeCellSizes found for its slot, column and row. In a
     * multi-level layout the labels follow too. In vertical arrangement, each row label takes the
     * row height, with a width fixed to row 0's first label. Otherwise each column label takes the
     * column width, with a height fixed to column 0's first label.
     */
    public void alignCells()
    {
        int columnCount = this.getColumnCount();
        int rowCount = this.getRowCount();
        int groupCount = this.getGroupCount();

        IntArrayPair sizes[] = computeCellSizes();

        boolean arrangement = (this.getArrangementType() == FieldGrid.FieldGridArrangementType.VERTICAL);

        int nonCompTextSize = 0;
        // The fixed label size is read only when there is at least one slot, since it uses label
        // 0.
        if (groupCount > 0 && isMultiLevelLayout())
        {
            if (arrangement)
            {
                CrossTabRow row = (CrossTabRow)this.getRow(0);
                nonCompTextSize = row.getTextObject(0).getBaseWidth(); // fixed width comp text column.
            }
            else
            {
                CrossTabColumn column = (CrossTabColumn)this.getColumn(0);
                nonCompTextSize = column.getTextObject(0).getBaseHeight(); // fixed height comp text row.
            }
        }

        for (int r = 0; r < rowCount; ++r)
        {
            CrossTabRow row = (CrossTabRow)this.getRow(r);
            for (int c = 0; c < columnCount; ++c)
            {
                CrossTabColumn column = (CrossTabColumn)this.getColumn(c);

                for (int g = 0; g < groupCount; ++g)
                {
                    FieldObject o = this.getCell(r, c).getFieldObject(g);
                    // Field object (r, c, g) gets the width of slot g in column c and the height
                    // of slot g in row r.
                    o.setWidth(sizes[g].first[c]);
                    o.setHeight(sizes[g].second[r]);

                    if (isMultiLevelLayout())
                    {
                        if (arrangement)
                        {
                            // In vertical arrangement, a row's label for slot g is as tall as that
                            // slot's field objects in the row.
                            int tHeight = sizes[g].second[r];
                            row.getTextObject(g).setHeight(tHeight);
                            row.getTextObject(g).setWidth(nonCompTextSize);
                        }
                        else
                        {
                            column.getTextObject(g).setWidth(sizes[g].first[c]);
                            column.getTextObject(g).setHeight(nonCompTextSize);
                        }
                    }
                }
            }
        }
    }

}
