package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.ChangeType;
import com.jalrolor.reports.common.NotImplementedException;
import com.jalrolor.reports.common.SaveLoadException;
import com.jalrolor.reports.common.TwipPoint;
import com.jalrolor.reports.common.TwipRect;
import com.jalrolor.reports.common.TwipSize;
import com.jalrolor.reports.common.archive.ArchiveException;
import com.jalrolor.reports.common.archive.IInputArchive;
import com.jalrolor.reports.common.archive.IOutputArchive;
import com.jalrolor.reports.common.archive.ITslvInputRecordArchive;
import com.jalrolor.reports.common.archive.ITslvOutputRecordArchive;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.common.value.ValueType;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

/**
 * Subclasses supply the base name, the serial type and the minimum and maximum index, and
 * isEnabledFor compares against that maximum. As a container it reports the field and text objects
 * of its rows and columns and the field objects of its cells. Membership checks such as overlaps
 * test those same three collections in the order rows, columns, cells.
 */
public abstract class GridObject extends com.jalrolor.reports.reportdefinition.ReportObject implements IReportObjectContainer
{

    /**
     * Starts with grid id 0, position at the origin, zero label extents and no definition. A
     * definition has to be assigned before any method that reaches definition or its style is
     * called.
     */
    public GridObject(Section section)
    {
        super(section);
        gridId = 0;
        position = TwipPoint.ORIGIN;
        height = 0;
        width = 0;
        definition = null;
    }

    /**
     * Chains to the section constructor, which clears the definition, then asserts that the given
     * one is non-null and stores it. setDefinition is bypassed, so the report is not marked
     * modified and nothing old is cleared.
     */
    protected GridObject(Section section, GridObjectDefinition definition1)
    {
        this(section);
        CrystalAssert.assertTrue(definition1 != null);
        definition = definition1;
    }

    /**
     * Same defaults as the section-only constructor, with the properties passed on to the base
     * class; the definition again starts null.
     */
    public GridObject(Section section, ReportObjectProperties reportobjectproperties, AdornmentProperties adornmentproperties)
    {
        super(section, reportobjectproperties, adornmentproperties);
        gridId = 0;
        position = TwipPoint.ORIGIN;
        height = 0;
        width = 0;
        definition = null;
    }

    /**
     * A grid has no font and colour properties of its own here, so callers get null and must
     * handle it.
     */
    @Override
    public FontColourProperties getFontColourProperties()
    {
        return null;
    }

    int getLayoutOffset()
    {
        return 0;
    }

    @Override
    protected abstract String getDefaultBaseName();

    @Override
    protected abstract int getSerialType();

    /**
     * Goes through setDefinition with null, so the old definition is cleared and the report marked
     * modified before the base class disposes.
     */
    @Override
    public void dispose()
    {
        setDefinition(((GridObjectDefinition) (null)));
        super.dispose();
    }

    @Override
    public boolean isGridObject()
    {
        return true;
    }

    /**
     * Null before a definition is assigned and after dispose.
     */
    public GridObjectDefinition getDefinition()
    {
        return definition;
    }

    /**
     * The field of the row or column whose name (alias) is given, as GridRowColumnValue reads it;
     * null when no row or column has that name.
     */
    public FieldDefinition getRowOrColumnField(String name)
    {
        return getDefinition().findFieldDefinitionByName(name);
    }

    /**
     * Passing the same instance again does nothing, which keeps the definition in use from being
     * cleared. Otherwise the new definition is installed first and only then is the old one
     * cleared; null is accepted and only detaches. Every real change marks the report definition
     * modified, so getReportDefinition must return an object here.
     */
    void setDefinition(GridObjectDefinition gridobjectdefinition)
    {
        if(gridobjectdefinition == definition) {
            return;
        }
        GridObjectDefinition gridobjectdefinition1 = definition;
        definition = gridobjectdefinition;
        if(gridobjectdefinition1 != null) {
            gridobjectdefinition1.clear();
        }
        getReportDefinition().markModified();
    }

    /**
     * Returns early for the current section. On a change the base class records the new section,
     * then every row and column gets assignSection and every cell gets placeInSection, so all
     * parts of the grid follow it; definition must be non-null by then. loadContentsFrom calls
     * this while loading.
     */
    @Override
    void setSection(Section section)
    {
        if(getSection() == section) {
            return;
        }
        super.setSection(section);
        int i = definition.getRowCount();
        for(int j = 0; j < i; j++) {
            definition.getRow(j).assignSection(section);
        }

        i = definition.getColumnCount();
        for(int k = 0; k < i; k++) {
            definition.getColumn(k).assignSection(section);
        }

        i = definition.getCellCount();
        for(int l = 0; l < i; l++) {
            definition.getCellAt(l).placeInSection(section);
        }

    }

    public short getGridId()
    {
        return gridId;
    }

    /**
     * Clears the whole definition, not only its rows; clearGroups below does the same.
     */
    void clearRows()
    {
        definition.clear();
    }

    void clearGroups()
    {
        definition.clear();
    }

    /**
     * Inserts at index i through the definition's insertRow rather than replacing what is there;
     * setColumnAt does the same for columns.
     */
    void setRowAt(int i, GridRow gridrow)
    {
        definition.insertRow(i, gridrow);
    }

    void setColumnAt(int i, GridColumn gridcolumn)
    {
        definition.insertColumn(i, gridcolumn);
    }

    /**
     * True maps to GridCell's default row spacing and false to 0; applyCellFlags writes this value
     * into cells.
     */
    int getRowCellFlag(boolean flag)
    {
        return !flag ? 0 : cellFlagOn;
    }

    /**
     * True maps to GridCell's default column spacing and false to 0.
     */
    int getColumnCellFlag(boolean flag)
    {
        return !flag ? 0 : cellFlagOff;
    }

    /**
     * Checks only the last cell. The result is true when there are no cells or when that cell's
     * row spacing still equals GridCell's default; any other spacing, for example 0 after
     * applyCellFlags(false), makes it false.
     */
    public boolean hasOnlyDefaultCell()
    {
        boolean flag = true;
        GridCell gridcell = definition.getLastCell();
        if(gridcell != null && gridcell.getRowSpacing() != cellFlagOn) {
            flag = false;
        }
        return flag;
    }

    /**
     * Sets both spacings of each cell where an enabled row meets an enabled column: the defaults
     * when flag is true, 0 when false. Cells in a disabled row or column keep what they had, so a
     * 3 by 3 grid with row 1 disabled changes 6 cells.
     */
    void applyCellFlags(boolean flag)
    {
        int i = getColumnCellFlag(flag);
        int j = getRowCellFlag(flag);
        int k = definition.getRowCount();
        int l = definition.getColumnCount();
        for(int i1 = 0; i1 < k; i1++) {
            GridRow gridrow = definition.getRow(i1);
            CrystalAssert.assertTrue(gridrow != null);
            if(!gridrow.isEnabled()) {
                continue;
            }
            for(int j1 = 0; j1 < l; j1++) {
                GridColumn gridcolumn = definition.getColumn(j1);
                CrystalAssert.assertTrue(gridcolumn != null);
                if(!gridcolumn.isEnabled()) {
                    continue;
                }
                GridCell gridcell = definition.getCell(i1, j1);
                CrystalAssert.assertTrue(gridcell != null);
                gridcell.setColumnSpacing(i);
                gridcell.setRowSpacing(j);
            }

        }

    }

    /**
     * Current here means last in the definition; the next two accessors follow the same rule for
     * columns and cells.
     */
    GridRow getCurrentRow()
    {
        return definition.getLastRow();
    }

    GridColumn getCurrentColumn()
    {
        return definition.getLastColumn();
    }

    GridCell getCurrentCell()
    {
        return definition.getLastCell();
    }

    public GridCell getCell(int i, int j)
    {
        return definition.getCell(i, j);
    }

    int getColumnIndex(GridColumn gridcolumn)
    {
        return definition.getColumnPosition(gridcolumn);
    }

    GridRow getRowAt(int i)
    {
        return definition.fetchRow(i);
    }

    GridColumn getColumnAt(int i)
    {
        return definition.fetchColumn(i);
    }

    void addRow(GridRow gridrow)
    {
        definition.addRow(gridrow);
    }

    void removeRowAt(int i)
    {
        definition.removeRowAt(i);
    }

    void addColumn(GridColumn gridcolumn)
    {
        definition.addColumn(gridcolumn);
    }

    void clearRowCells(int i)
    {
        definition.removeColumnAt(i);
    }

    /**
     * A group here is a field of the definition, so this counts fields, not rows or columns;
     * getFieldDefinition reads the same list.
     */
    public int getGroupCount()
    {
        return definition.getFieldCount();
    }

    public FieldDefinition getFieldDefinition(int i)
    {
        return definition.getFieldDefinition(i);
    }

    void addField(FieldDefinition fielddefinition)
    {
        definition.addFieldToCells(fielddefinition);
    }

    /**
     * Removes only the field at index i through the definition.
     */
    void trimGroups(int i)
    {
        definition.removeFieldAt(i);
    }

    boolean hasGroupAt(int i)
    {
        return definition.hasGroupAt(i);
    }

    int getIndexLimit()
    {
        return definition.getIndexLimit();
    }

    /**
     * The assertion checks that i is below the row count and the colour is stored on the row
     * itself. The three colour accessors below follow the same pattern for rows and columns.
     */
    void setRowColor(int i, Color color)
    {
        CrystalAssert.assertTrue(i < definition.getRowCount());
        GridRow gridrow = definition.getRow(i);
        CrystalAssert.assertTrue(gridrow != null);
        gridrow.setColor(color);
    }

    Color getRowColor(int i)
    {
        CrystalAssert.assertTrue(i < definition.getRowCount());
        GridRow gridrow = definition.getRow(i);
        CrystalAssert.assertTrue(gridrow != null);
        return gridrow.getColor();
    }

    void setColumnColor(int i, Color color)
    {
        CrystalAssert.assertTrue(i < definition.getColumnCount());
        GridColumn gridcolumn = definition.getColumn(i);
        CrystalAssert.assertTrue(gridcolumn != null);
        gridcolumn.setColor(color);
    }

    Color getColumnColor(int i)
    {
        CrystalAssert.assertTrue(i < definition.getColumnCount());
        GridColumn gridcolumn = definition.getColumn(i);
        CrystalAssert.assertTrue(gridcolumn != null);
        return gridcolumn.getColor();
    }

    void setRowName(int i, String s)
    {
        definition.setRowName(i, s);
    }

    String getRowName(int i)
    {
        return definition.getRowName(i);
    }

    void setColumnName(int i, String s)
    {
        definition.setColumnName(i, s);
    }

    String getColumnName(int i)
    {
        return definition.getColumnName(i);
    }

    public ValueType getFieldValueType(String s)
    {
        return definition.getValueType(s);
    }

    public FieldDefinition getFieldDefinitionByName(String s)
    {
        return definition.findFieldDefinitionByName(s);
    }

    /**
     * The level comes from the section's area pair. A top area must be a group area pair and gives
     * its group level plus one, so group level 2 yields 3; any other area must be printable and
     * yields 0. The section and the area pair are asserted non-null.
     */
    public int getGroupLevel()
    {
        Section section = getSection();
        CrystalAssert.assertTrue(section != null);
        AreaPair areapair = section.getAreaPair();
        CrystalAssert.assertTrue(areapair != null);
        if(areapair.isTopArea()) {
            CrystalAssert.assertTrue(areapair instanceof AreaPair.GroupAreaPair);
            return ((AreaPair.GroupAreaPair)areapair).getGroupLevel() + 1;
        } else
        {
            CrystalAssert.assertTrue(areapair.isPrintable());
            return 0;
        }
    }

    List getRowList()
    {
        return definition.getRows();
    }

    List getColumnList()
    {
        return definition.getColumns();
    }

    /**
     * Passes true to getTotalSize, which asks the definition for its row count with extras;
     * getTotalWidth does the same for columns.
     */
    public int getTotalHeight()
    {
        return getTotalSize(true);
    }

    public int getTotalSize(boolean flag)
    {
        return definition.getRowCountWithExtras(flag);
    }

    public int getTotalWidth()
    {
        return getTotalLength(true);
    }

    public int getTotalLength(boolean flag)
    {
        return definition.getColumnCountWithExtras(flag);
    }

    int getCellCount()
    {
        return definition.getCellCount();
    }

    int getLastIndex()
    {
        return definition.getCrossTabRowCount();
    }

    public int getRowCount()
    {
        return definition.getRowCount();
    }

    public int getColumnCount()
    {
        return definition.getColumnCount();
    }

    public GridRow getRow(int i)
    {
        return definition.getRow(i);
    }

    public GridColumn getColumn(int i)
    {
        return definition.getColumn(i);
    }

    /**
     * True picks the row at i and false the column at i; both are returned as GridGroup.
     */
    public GridGroup getGroup(int i, boolean flag)
    {
        return !flag ? getColumn(i) : getRow(i);
    }

    /**
     * Negative indices are out and index 0 is in whatever the counts are, even for an empty grid.
     * Any other index is checked against the row count when flag is true and the column count when
     * false; with 3 rows, 2 passes and 3 fails.
     */
    public boolean isIndexInRange(int i, boolean flag)
    {
        if(i < 0) {
            return false;
        }
        if(i == 0) {
            return true;
        }
        if(flag) {
            return i < getRowCount();
        } else
        {
            return i < getColumnCount();
        }
    }

    public int getRowIndexCount()
    {
        return definition.getBaseRowCount();
    }

    /**
     * Same value as getRowCount; getNumColumns likewise matches getColumnCount.
     */
    public int getNumRows()
    {
        return definition.getRowCount();
    }

    public int getNumColumns()
    {
        return definition.getColumnCount();
    }

    public GridRow getRowByIndex(int i)
    {
        return definition.getRow(i);
    }

    public GridColumn getColumnByIndex(int i)
    {
        return definition.getColumn(i);
    }

    int getFirstRowIndex()
    {
        return definition.getFirstRowIndex();
    }

    int getOffset()
    {
        return definition.getLastRowDepth();
    }

    boolean isLayoutDirty()
    {
        return definition.isLayoutDirty();
    }

    boolean isEmpty()
    {
        return definition.isEmpty();
    }

    /**
     * width is the row-label area width that layoutGrid computes or that readRecord and
     * loadContentsFrom load, not the width of the whole object, which layoutGrid keeps in size.
     */
    public int getContentWidth()
    {
        return width;
    }

    /**
     * height is the column-label area height from layoutGrid or from loading.
     */
    int getContentHeight()
    {
        return height;
    }

    public abstract int getMinimumIndex();

    public abstract int getMaximumIndex();

    /**
     * Labels count as visible when the style is enabled. getLineWidth checks the same flag, so
     * hiding labels also makes every line width 0 during layout.
     */
    public boolean isLabelsVisible()
    {
        GridStyle gridstyle = definition.getStyle();
        CrystalAssert.assertTrue(gridstyle != null);
        return gridstyle.isEnabled();
    }

    void setLabelsVisible(boolean flag)
    {
        GridStyle gridstyle = definition.getStyle();
        CrystalAssert.assertTrue(gridstyle != null);
        gridstyle.setEnabled(flag);
    }

    /**
     * Reads the style's visible flag, the second boolean written in both save formats.
     */
    public boolean isOutlineVisible()
    {
        GridStyle gridstyle = definition.getStyle();
        CrystalAssert.assertTrue(gridstyle != null);
        return gridstyle.isVisibleFlag();
    }

    void setOutlineVisible(boolean flag)
    {
        GridStyle gridstyle = definition.getStyle();
        CrystalAssert.assertTrue(gridstyle != null);
        gridstyle.setVisibleFlag(flag);
    }

    /**
     * The border colour is the style colour, saved right after the enabled and visible flags.
     */
    void setBorderColor(Color color)
    {
        GridStyle gridstyle = definition.getStyle();
        CrystalAssert.assertTrue(gridstyle != null);
        gridstyle.setColor(color);
    }

    Color getBorderColor()
    {
        GridStyle gridstyle = definition.getStyle();
        CrystalAssert.assertTrue(gridstyle != null);
        return gridstyle.getColor();
    }

    public boolean isSnapToGrid()
    {
        GridStyle gridstyle = definition.getStyle();
        CrystalAssert.assertTrue(gridstyle != null);
        return gridstyle.isSnapToGrid();
    }

    void setSnapToGrid(boolean flag)
    {
        GridStyle gridstyle = definition.getStyle();
        CrystalAssert.assertTrue(gridstyle != null);
        gridstyle.setSnapToGrid(flag);
    }

    public boolean isCollapsed()
    {
        GridStyle gridstyle = definition.getStyle();
        CrystalAssert.assertTrue(gridstyle != null);
        return gridstyle.isCollapsed();
    }

    void setCollapsed(boolean flag)
    {
        GridStyle gridstyle = definition.getStyle();
        CrystalAssert.assertTrue(gridstyle != null);
        gridstyle.setCollapsed(flag);
    }

    public boolean isAllowResize()
    {
        GridStyle gridstyle = definition.getStyle();
        CrystalAssert.assertTrue(gridstyle != null);
        return gridstyle.isAllowResize();
    }

    void setAllowResize(boolean flag)
    {
        GridStyle gridstyle = definition.getStyle();
        CrystalAssert.assertTrue(gridstyle != null);
        gridstyle.setAllowResize(flag);
    }

    public boolean isPrintEmpty()
    {
        GridStyle gridstyle = definition.getStyle();
        CrystalAssert.assertTrue(gridstyle != null);
        return gridstyle.isPrintEmpty();
    }

    void setPrintEmpty(boolean flag)
    {
        GridStyle gridstyle = definition.getStyle();
        CrystalAssert.assertTrue(gridstyle != null);
        gridstyle.setPrintEmpty(flag);
    }

    public boolean isKeepTogether()
    {
        GridStyle gridstyle = definition.getStyle();
        CrystalAssert.assertTrue(gridstyle != null);
        return gridstyle.isKeepTogether();
    }

    public boolean isSuppressed2()
    {
        GridStyle gridstyle = definition.getStyle();
        CrystalAssert.assertTrue(gridstyle != null);
        return gridstyle.isSuppressed();
    }

    /**
     * -1 marks the absence of an index.
     */
    int getNoIndex()
    {
        return -1;
    }

    /**
     * Does nothing in this class.
     */
    void onIndexCleared(int i)
    {
    }

    void setAlignRight(boolean flag)
    {
        GridStyle gridstyle = definition.getStyle();
        CrystalAssert.assertTrue(gridstyle != null);
        gridstyle.setAlignRight(flag);
    }

    /**
     * positionRowsAndColumns reads this flag: reversed rows are placed starting from index 0
     * instead of from the last index, and each gets its own label point.
     */
    public boolean isRowsReversed()
    {
        GridStyle gridstyle = definition.getStyle();
        CrystalAssert.assertTrue(gridstyle != null);
        return gridstyle.isRowsReversed();
    }

    void setRowsReversed(boolean flag)
    {
        GridStyle gridstyle = definition.getStyle();
        CrystalAssert.assertTrue(gridstyle != null);
        gridstyle.setRowsReversed(flag);
    }

    /**
     * Read by positionRowsAndColumns in the same way for columns.
     */
    public boolean isColumnsReversed()
    {
        GridStyle gridstyle = definition.getStyle();
        CrystalAssert.assertTrue(gridstyle != null);
        return gridstyle.isColumnsReversed();
    }

    void setColumnsReversed(boolean flag)
    {
        GridStyle gridstyle = definition.getStyle();
        CrystalAssert.assertTrue(gridstyle != null);
        gridstyle.setColumnsReversed(flag);
    }

    /**
     * Stacked rows switch layoutGrid to its stacked label branch, make findGroupIndex resize inner
     * heights, and make placeObject lay out again without spreading size changes.
     */
    public boolean isStackedRows()
    {
        GridStyle gridstyle = definition.getStyle();
        CrystalAssert.assertTrue(gridstyle != null);
        return gridstyle.isStackedRows();
    }

    void setStackedRows(boolean flag)
    {
        GridStyle gridstyle = definition.getStyle();
        CrystalAssert.assertTrue(gridstyle != null);
        gridstyle.setStackedRows(flag);
    }

    public boolean isStackedColumns()
    {
        GridStyle gridstyle = definition.getStyle();
        CrystalAssert.assertTrue(gridstyle != null);
        return gridstyle.isStackedColumns();
    }

    /**
     * In the stacked branch of layoutGrid each row after the first stacked one is pushed in by one
     * more gap; readRecord uses 720 when the record ends before this value.
     */
    void setRowGap(int i)
    {
        GridStyle gridstyle = definition.getStyle();
        CrystalAssert.assertTrue(gridstyle != null);
        gridstyle.setRowGap(i);
    }

    public int getRowGap()
    {
        GridStyle gridstyle = definition.getStyle();
        CrystalAssert.assertTrue(gridstyle != null);
        return gridstyle.getRowGap();
    }

    /**
     * Used for stacked columns like the row gap; readRecord uses 180 when the record ends before
     * this value.
     */
    void setColumnGap(int i)
    {
        GridStyle gridstyle = definition.getStyle();
        CrystalAssert.assertTrue(gridstyle != null);
        gridstyle.setColumnGap(i);
    }

    public int getColumnGap()
    {
        GridStyle gridstyle = definition.getStyle();
        CrystalAssert.assertTrue(gridstyle != null);
        return gridstyle.getColumnGap();
    }

    /**
     * These options give the line thicknesses that getLineWidth reads and are written by
     * writeProperties and saveContentsIn.
     */
    public GridObjectFormattingOptions getFormattingOptions()
    {
        GridStyle gridstyle = definition.getStyle();
        CrystalAssert.assertTrue(gridstyle != null);
        return gridstyle.getObjectFormattingOptions();
    }

    void setFormattingOptions(GridObjectFormattingOptions gridobjectformattingoptions)
    {
        GridStyle gridstyle = definition.getStyle();
        CrystalAssert.assertTrue(gridstyle != null);
        gridstyle.setObjectFormattingOptions(gridobjectformattingoptions);
    }

    /**
     * The style keeps separate row, column and cell entries; getObjectFormatOptions searches the
     * cell entries by position.
     */
    List getRowBorderLines()
    {
        GridStyle gridstyle = definition.getStyle();
        CrystalAssert.assertTrue(gridstyle != null);
        return gridstyle.getRowEntries();
    }

    List getColumnBorderLines()
    {
        GridStyle gridstyle = definition.getStyle();
        CrystalAssert.assertTrue(gridstyle != null);
        return gridstyle.getColumnEntries();
    }

    List getBorderLines()
    {
        GridStyle gridstyle = definition.getStyle();
        CrystalAssert.assertTrue(gridstyle != null);
        return gridstyle.getCellEntries();
    }

    void setRowBorderLines(List list)
    {
        GridStyle gridstyle = definition.getStyle();
        CrystalAssert.assertTrue(gridstyle != null);
        gridstyle.setRowEntries(list);
    }

    void setColumnBorderLines(List list)
    {
        GridStyle gridstyle = definition.getStyle();
        CrystalAssert.assertTrue(gridstyle != null);
        gridstyle.setColumnEntries(list);
    }

    void setBorderLines(List list)
    {
        GridStyle gridstyle = definition.getStyle();
        CrystalAssert.assertTrue(gridstyle != null);
        gridstyle.setCellEntries(list);
    }

    /**
     * These forward to the definition's span and level lookups that layoutGrid and
     * positionRowsAndColumns also call directly. getVisibleRowCount returns the column-level count
     * and getVisibleColumnCount the row-level count, matching how layoutGrid uses those two
     * values.
     */
    public int getRowSize(int i)
    {
        return definition.getRowSpanAt(i);
    }

    public int getRowOffset(int i)
    {
        return definition.getRowIndexForLevel(i);
    }

    public int getVisibleRowCount()
    {
        return definition.getColumnLevelCount();
    }

    public int getColumnOffset(int i)
    {
        return definition.getColumnIndexForLevel(i);
    }

    public int getColumnSize(int i)
    {
        return definition.getColumnSpanAt(i);
    }

    public int getVisibleColumnCount()
    {
        return definition.getRowLevelCount();
    }

    public int getRowGroupIndex(int i)
    {
        return definition.getLevelOfRow(i);
    }

    public int getColumnGroupIndex(int i)
    {
        return definition.getLevelOfColumn(i);
    }

    /**
     * The objects placed in the grid: the field and text objects of its rows, then of its
     * columns, then the field objects of its cells.
     */
    @Override
    public ReportObjectList getReportObjectList()
    {
        List<ReportObject> objects = new ArrayList<ReportObject>();
        for(int i = 0; i < getRowCount(); i++) {
            addGroupObjects(getRow(i), objects);
        }
        for(int j = 0; j < getColumnCount(); j++) {
            addGroupObjects(getColumn(j), objects);
        }
        GridObjectDefinition gridobjectdefinition = getDefinition();
        for(int k = 0; k < gridobjectdefinition.getCellCount(); k++) {
            GridCell gridcell = gridobjectdefinition.getCellAt(k);
            for(int l = 0; l < gridcell.getFieldCount(); l++) {
                FieldObject fieldobject = gridcell.getFieldObject(l);
                // Null field slots in a cell are left out of the list.
                if(fieldobject != null) {
                    objects.add(fieldobject);
                }
            }
        }
        return new ReportObjectList(objects);
    }

    /**
     * The field object goes before the text object, and either is skipped when null.
     */
    private static void addGroupObjects(GridGroup gridgroup, List<ReportObject> objects)
    {
        if(gridgroup.getFieldObject() != null) {
            objects.add(gridgroup.getFieldObject());
        }
        if(gridgroup.getTextObject() != null) {
            objects.add(gridgroup.getTextObject());
        }
    }

    /**
     * Rows and columns refresh through their own refreshReferences, while cells are walked here
     * and each non-null field object refreshes itself.
     */
    @Override
    void refreshReferences()
    {
        for(int i = 0; i < getRowCount(); i++) {
            getRow(i).refreshReferences();
        }

        for(int j = 0; j < getColumnCount(); j++) {
            getColumn(j).refreshReferences();
        }

        GridObjectDefinition gridobjectdefinition = getDefinition();
        for(int k = 0; k < gridobjectdefinition.getCellCount(); k++) {
            GridCell gridcell = gridobjectdefinition.getCellAt(k);
            int j1 = gridcell.getFieldCount();
            for(int l = 0; l < j1; l++) {
                FieldObject fieldobject = gridcell.getFieldObject(l);
                if(fieldobject != null) {
                    fieldobject.refreshReferences();
                }
            }

        }

    }

    /**
     * Returns null without looking up the cell when the style has no cell entries. Otherwise it
     * finds the cell's row and column indices by equals, -1 when absent, and lets
     * ObjectInGridFormatOptions pick an entry for that position. The indices are narrowed to short
     * after assertions that keep them below 256, so a cell in row 2 and column 0 is looked up as
     * (2, 0).
     */
    ObjectInGridFormatOptions getObjectFormatOptions(GridCell gridcell)
    {
        GridStyle gridstyle = definition.getStyle();
        CrystalAssert.assertTrue(gridstyle != null);
        List list = gridstyle.getCellEntries();
        if(list.size() == 0) {
            return null;
        }
        GridRow gridrow = gridcell.getRow();
        CrystalAssert.assertTrue(gridrow != null);
        int i = -1;
        int j = getRowCount();
        for(int l = 0; l < j; l++) {
            if(definition.getRow(l).equals(gridrow)) {
                i = l;
                break;
            }
        }

        GridColumn gridcolumn = gridcell.getColumn();
        CrystalAssert.assertTrue(gridcolumn != null);
        int k = -1;
        int i1 = getColumnCount();
        for(int j1 = 0; j1 < i1; j1++) {
            if(getColumn(j1).equals(gridcolumn)) {
                k = j1;
                break;
            }
        }

        CrystalAssert.assertTrue(i < 256);
        CrystalAssert.assertTrue(k < 256);
        return ObjectInGridFormatOptions.selectByPosition((short)i, (short)k, list);
    }

    void setFieldObject(FieldDefinition fielddefinition, FieldObject fieldobject)
    {
        definition.updateFieldObject(fielddefinition, fieldobject);
    }

    /**
     * For each row, takes the largest top gap and the largest bottom gap between an object's full
     * rectangle and its bounds, over the row's field object, label object and every field of its
     * cells, and sets the vertical inset to their average. Columns do the same with left and right
     * gaps and the horizontal inset. Cell fields must be non-null here.
     */
    protected void computeMaxExtents()
    {
        int i = definition.getRowCount();
        for(int j = 0; j < i; j++) {
            int k = 0;
            int l = 0;
            GridRow gridrow = definition.getRow(j);
            CrystalAssert.assertTrue(gridrow != null);
            FieldObject fieldobject = gridrow.getFieldObject();
            if(fieldobject != null) {
                TwipRect twiprect = fieldobject.getFullRect();
                TwipRect twiprect1 = fieldobject.getBounds();
                k = Math.max(k, twiprect1.top - twiprect.top);
                l = Math.max(l, twiprect.bottom - twiprect1.bottom);
            }
            TextObject textobject = gridrow.getLabelObject();
            if(textobject != null) {
                TwipRect twiprect2 = textobject.getFullRect();
                TwipRect twiprect3 = textobject.getBounds();
                k = Math.max(k, twiprect3.top - twiprect2.top);
                l = Math.max(l, twiprect2.bottom - twiprect3.bottom);
            }
            int k1 = gridrow.getCellCount();
            for(int i1 = 0; i1 < k1; i1++) {
                GridCell gridcell = gridrow.getCell(i1);
                CrystalAssert.assertTrue(gridcell != null);
                int i2 = gridcell.getFieldCount();
                for(int j1 = 0; j1 < i2; j1++) {
                    FieldObject fieldobject2 = gridcell.getFieldObject(j1);
                    CrystalAssert.assertTrue(fieldobject2 != null);
                    TwipRect twiprect5 = fieldobject2.getFullRect();
                    TwipRect twiprect6 = fieldobject2.getBounds();
                    k = Math.max(k, twiprect6.top - twiprect5.top);
                    l = Math.max(l, twiprect5.bottom - twiprect6.bottom);
                }

            }

            // Integer average: a top gap of 21 and a bottom gap of 30 give an inset of 25.
            gridrow.setVerticalInset((k + l) / 2);
        }

        int i3 = definition.getColumnCount();
        for(int l2 = 0; l2 < i3; l2++) {
            int l3 = 0;
            int j4 = 0;
            GridColumn gridcolumn = definition.getColumn(l2);
            CrystalAssert.assertTrue(gridcolumn != null);
            FieldObject fieldobject3 = gridcolumn.getFieldObject();
            if(fieldobject3 != null) {
                TwipRect twiprect7 = fieldobject3.getFullRect();
                TwipRect twiprect9 = fieldobject3.getBounds();
                l3 = Math.max(l3, twiprect9.left - twiprect7.left);
                j4 = Math.max(j4, twiprect7.right - twiprect9.right);
            }
            TextObject textobject2 = gridcolumn.getLabelObject();
            if(textobject2 != null) {
                TwipRect twiprect10 = textobject2.getFullRect();
                TwipRect twiprect11 = textobject2.getBounds();
                l3 = Math.max(l3, twiprect11.left - twiprect10.left);
                j4 = Math.max(j4, twiprect10.right - twiprect11.right);
            }
            int j5 = gridcolumn.getCellCount();
            for(int k2 = 0; k2 < j5; k2++) {
                GridCell gridcell2 = gridcolumn.getCell(k2);
                CrystalAssert.assertTrue(gridcell2 != null);
                int l4 = gridcell2.getFieldCount();
                for(int i4 = 0; i4 < l4; i4++) {
                    FieldObject fieldobject4 = gridcell2.getFieldObject(i4);
                    CrystalAssert.assertTrue(fieldobject4 != null);
                    TwipRect twiprect13 = fieldobject4.getFullRect();
                    TwipRect twiprect14 = fieldobject4.getBounds();
                    l3 = Math.max(l3, twiprect14.left - twiprect13.left);
                    j4 = Math.max(j4, twiprect13.right - twiprect14.right);
                }

            }

            // A left gap of 10 and a right gap of 40 give a horizontal inset of 25.
            gridcolumn.setHorizontalInset((l3 + j4) / 2);
        }

    }

    /**
     * The label extents as a point; positionRowsAndColumns adds it to position to find where the
     * cell area starts.
     */
    TwipPoint getContentSize()
    {
        return new TwipPoint(width, height);
    }

    TwipSize getPreferredSize()
    {
        return getSize();
    }

    /**
     * Overlap here means membership: true as soon as a row, then a column, then a cell reports
     * that it contains the object; no rectangles are compared.
     */
    @Override
    boolean overlaps(ReportObject reportobject)
    {
        int i = definition.getRowCount();
        for(int j = 0; j < i; j++) {
            GridRow gridrow = definition.getRow(j);
            CrystalAssert.assertTrue(gridrow != null);
            if(gridrow.containsObject(reportobject)) {
                return true;
            }
        }

        i = definition.getColumnCount();
        for(int k = 0; k < i; k++) {
            GridColumn gridcolumn = definition.getColumn(k);
            CrystalAssert.assertTrue(gridcolumn != null);
            if(gridcolumn.containsObject(reportobject)) {
                return true;
            }
        }

        i = definition.getCellCount();
        for(int l = 0; l < i; l++) {
            GridCell gridcell = definition.getCellAt(l);
            CrystalAssert.assertTrue(gridcell != null);
            if(gridcell.containsObject(reportobject)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Columns are invalidated before rows; cells and the definition are not touched here.
     */
    void invalidateLayout()
    {
        int i = definition.getColumnCount();
        for(int j = 0; j < i; j++) {
            GridColumn gridcolumn = definition.getColumn(j);
            CrystalAssert.assertTrue(gridcolumn != null);
            gridcolumn.invalidateLayout();
        }

        i = definition.getRowCount();
        for(int k = 0; k < i; k++) {
            GridRow gridrow = definition.getRow(k);
            CrystalAssert.assertTrue(gridrow != null);
            gridrow.invalidateLayout();
        }

    }

    /**
     * positionRowsAndColumns runs before layoutGrid, so rows and columns are placed with the label
     * extents left by the previous layout or load, and layoutGrid then recomputes those extents
     * and the size.
     */
    @Override
    void setBounds(TwipRect twiprect)
    {
        super.setBounds(twiprect);
        positionRowsAndColumns();
        layoutGrid();
    }

    /**
     * Zero heights are ignored, so heights 0, 300 and 240 give 240. With no rows, or only zero
     * heights, Integer.MAX_VALUE is returned.
     */
    int getMinRowHeight()
    {
        int i = 0x7fffffff;
        int j = definition.getRowCount();
        for(int k = 0; k < j; k++) {
            GridRow gridrow = definition.getRow(k);
            CrystalAssert.assertTrue(gridrow != null);
            int l = gridrow.getSize().getHeight();
            if(i > l && l != 0) {
                i = l;
            }
        }

        return i;
    }

    /**
     * Recomputes insets, group sizes, the label offsets and spans of every row and column, the
     * label extents width and height, and size. It returns with nothing changed when there are no
     * rows or no columns, and returns after setting only the cell-area size when the definition
     * reports zero row or column levels.
     */
    void layoutGrid()
    {
        int i = 0;
        int j = 0;
        if(definition.getRowCount() == 0 || definition.getColumnCount() == 0) {
            return;
        }
        // Insets are set before any updateSize call below, so the group sizes are recomputed with
        // them in place; rows are resized before columns.
        computeMaxExtents();
        int rowCount = definition.getRowCount();
        for(int j1 = 0; j1 < rowCount; j1++) {
            GridRow gridrow = definition.getRow(j1);
            CrystalAssert.assertTrue(gridrow != null);
            gridrow.updateSize();
        }

        int columnCount = definition.getColumnCount();
        for(int l1 = 0; l1 < columnCount; l1++) {
            GridColumn gridcolumn = definition.getColumn(l1);
            CrystalAssert.assertTrue(gridcolumn != null);
            gridcolumn.updateSize();
        }

        // Cell-area size: the last row's width plus the right border line, and the last column's
        // height plus the bottom border line. A last row 5000 wide with a 15-twip border gives a
        // width of 5015.
        int lastColumnHeight = definition.getColumn(columnCount - 1).getSize().cy;
        int gridWidth = definition.getRow(rowCount - 1).getSize().cx + getLineWidth(GridObjectFormattingOptions.LineInGridObjectType.CELLS_RIGHT_BORDER_TYPE);
        int gridHeight = lastColumnHeight + getLineWidth(GridObjectFormattingOptions.LineInGridObjectType.CELLS_BOTTOM_BORDER_TYPE);
        size = new TwipSize(gridWidth, gridHeight);
        // The column-level count serves as the number of row levels here and in
        // positionRowsAndColumns; zero ends the layout with width and height left as they were.
        int visibleRows = definition.getColumnLevelCount();
        if(visibleRows == 0) {
            return;
        }
        // Span of the last row level; the non-stacked branch adds at most this many minus one
        // separators to the label span.
        int lastRowOffset = definition.getRowSpanAt(visibleRows - 1);
        CrystalAssert.assertTrue(lastRowOffset > 0);
        int visibleColumns = definition.getRowLevelCount();
        if(visibleColumns == 0) {
            return;
        }
        int lastColumnSize = definition.getColumnSpanAt(visibleColumns - 1);
        CrystalAssert.assertTrue(lastColumnSize > 0);
        GridStyle gridstyle = definition.getStyle();
        CrystalAssert.assertTrue(gridstyle != null);
        // Width of the row label area
        if(gridstyle.isStackedRows()) {
            // Stacked rows: firstStacked is the row index of the last level. Each stacked row's
            // label sits one row gap further in, so labelExtent is the largest label width plus
            // gap times distance from firstStacked. Widths 1000 and 800 with a gap of 720 give
            // extents 1000 and 1520, so 1520.
            int rowGap = gridstyle.getRowGap();
            int labelExtent = 0;
            int stackedRowCount = definition.getColumnLevelCount();
            int firstStacked = 0;
            CrystalAssert.assertTrue(stackedRowCount > 0);
            if(stackedRowCount != 0) {
                firstStacked = definition.getRowIndexForLevel(stackedRowCount - 1);
            }
            for(int r = firstStacked; r < definition.getRowCount(); r++) {
                GridRow gridrow1 = definition.getRow(r);
                CrystalAssert.assertTrue(gridrow1 != null);
                int labelWidth = gridrow1.getLabelWidth();
                // A zero label width is expected only for row 0 of a grid-like object. It then
                // takes the style's row label width plus twice the padding and border, for example
                // 1000 + 80 + 20 = 1100; when none is stored, the label gets 1440 twips
                // (TWIPS_PER_INCH), is measured, and 1440 becomes the style's row label width.
                if(labelWidth == 0) {
                    CrystalAssert.assertTrue(isGridLike() && r == 0 && gridrow1.isNested(r));
                    if(gridstyle.getRowLabelWidth() > 0) {
                        labelWidth = gridstyle.getRowLabelWidth() + 2 * gridrow1.getHorizontalPadding() + 2 * gridrow1.getHorizontalBorder();
                        gridrow1.setLabelIndentX(labelWidth);
                    } else
                    {
                        gridrow1.getLabelObject().setWidth(1440);
                        labelWidth = gridrow1.computeLabelWidth();
                        gridstyle.setRowLabelWidth(1440);
                    }
                }
                if(labelWidth + rowGap * (r - firstStacked) > labelExtent) {
                    labelExtent = labelWidth + rowGap * (r - firstStacked);
                }
            }

            int stackedHeight = 0;
            // Each stacked row's label spans only its own height and is offset by the extent minus
            // its gap share, so with the numbers above 1520 for the first and 800 for the second.
            // Label text widths are zeroed except on row 0 of a grid-like object.
            for(int r = firstStacked; r < definition.getRowCount(); r++) {
                GridRow gridrow2 = definition.getRow(r);
                CrystalAssert.assertTrue(gridrow2 != null);
                stackedHeight += gridrow2.getSize().getHeight();
                gridrow2.setLabelSpanHeight(gridrow2.getSize().getHeight());
                gridrow2.setLabelOffsetX(labelExtent - rowGap * (r - firstStacked));
                if(r == 0 && isGridLike()) {
                    continue;
                }
                TextObject textobject3 = gridrow2.getLabelObject();
                if(textobject3 != null) {
                    textobject3.setWidth(0);
                }
            }

            CrystalAssert.assertTrue(firstStacked < definition.getRowCount());
            // Height covered by all stacked rows plus the horizontal lines between them: three
            // rows of 200 with 10-twip lines give 620.
            int outerSpan = stackedHeight + getLineWidth(GridObjectFormattingOptions.LineInGridObjectType.CELLS_HORIZONTAL_LINES_TYPE) * ((definition.getRowCount() - firstStacked) - 1);
            int labelSeparator = getLineWidth(GridObjectFormattingOptions.LineInGridObjectType.ROW_LABELS_VERTICAL_LINES_TYPE);
            // Rows above the stacked ones are walked backward; each adds the label separator and
            // its own label width to labelExtent, takes the new total as its offset, and spans the
            // whole stacked height.
            for(int r = firstStacked; r > 0; r--) {
                GridRow gridrow3 = definition.getRow(r - 1);
                labelExtent += labelSeparator + gridrow3.getLabelWidth();
                gridrow3.setLabelOffsetX(labelExtent);
                gridrow3.setLabelSpanHeight(outerSpan);
                TextObject textobject4 = gridrow3.getLabelObject();
                if(textobject4 != null) {
                    textobject4.setWidth(0);
                }
            }

            width = labelExtent;
        } else
        {
            // Non-stacked rows: walks from the last row to the first, growing the label span
            // height and the label offset as it goes.
            int span = 0;
            int offset = 0;
            int indent = 0;
            int rowSeparator = getLineWidth(GridObjectFormattingOptions.LineInGridObjectType.CELLS_HORIZONTAL_LINES_TYPE);
            int labelSeparator = getLineWidth(GridObjectFormattingOptions.LineInGridObjectType.ROW_LABELS_VERTICAL_LINES_TYPE);
            int separatorsAdded = 0;
            for(int r = rowCount; r > 0; r--) {
                GridRow gridrow4 = definition.getRow(r - 1);
                CrystalAssert.assertTrue(gridrow4 != null);
                span += gridrow4.getSize().getHeight();
                gridrow4.setLabelSpanHeight(span);
                // Separators are added only lastRowOffset - 1 times, so with a last-level span of
                // 3 at most two line widths enter the span.
                if(separatorsAdded < lastRowOffset - 1) {
                    separatorsAdded++;
                    span += rowSeparator;
                }
                // A row that is not nested restarts the indent at 0; a nested row keeps the
                // running indent, and in a one-row grid a nested row gets neither indent nor
                // offset set.
                if(!gridrow4.isNested(r - 1)) {
                    indent = 0;
                    gridrow4.setLabelIndentX(indent);
                    gridrow4.setLabelOffsetX(offset);
                } else
                if(rowCount > 1) {
                    gridrow4.setLabelIndentX(indent);
                    gridrow4.setLabelOffsetX(offset);
                }
                offset += gridrow4.getLabelWidth();
                indent += gridrow4.getLabelWidth();
                if(gridrow4.isNested(r - 1)) {
                    indent += labelSeparator;
                }
                // No separator follows the last row, nor row 1 of a grid-like object. Without
                // grid-like, label widths 500 and 400 with a 15-twip separator give offsets 0 then
                // 400 and a final width of 915.
                if(r != rowCount && (!isGridLike() || r != 1)) {
                    offset += labelSeparator;
                }
            }

            // When every label width is 0, the width falls back to row 0's label base width plus
            // twice its horizontal padding and border, and row 0's label offset is set to that
            // value.
            if(offset == 0 && rowCount > 0) {
                offset = definition.getRow(0).getLabelObject().getBaseWidth() + (2 * definition.getRow(0).getHorizontalPadding() + 2 * definition.getRow(0).getHorizontalBorder());
                definition.getRow(0).setLabelOffsetX(offset);
            }
            width = offset;
        }
        // Both border lines of the row-label area are added, whichever branch ran.
        width += getLineWidth(GridObjectFormattingOptions.LineInGridObjectType.ROW_LABELS_LEFT_BORDER_TYPE);
        width += getLineWidth(GridObjectFormattingOptions.LineInGridObjectType.ROW_LABELS_RIGHT_BORDER_TYPE);
        // Height of the column label area
        int columnOffset = 0;
        int columnSpan = 0;
        int columnIndent = 0;
        int columnSeparator = getLineWidth(GridObjectFormattingOptions.LineInGridObjectType.CELLS_VERTICAL_LINES_TYPE);
        int columnLabelSeparator = getLineWidth(GridObjectFormattingOptions.LineInGridObjectType.COLUMN_LABELS_HORIZONTAL_LINES_TYPE);
        int columnSeparatorsAdded = 0;
        // Stacked columns mirror stacked rows using heights, the column gap and horizontal label
        // lines. A zero label height, expected only for column 0 of a grid-like object, is
        // computed from the label and also stored as its indent.
        if(gridstyle.isStackedColumns()) {
            int labelExtent = 0;
            int firstStacked = 0;
            CrystalAssert.assertTrue(visibleColumns > 0);
            if(visibleColumns != 0) {
                firstStacked = definition.getColumnIndexForLevel(visibleColumns - 1);
            }
            int columnTotal = definition.getColumnCount();
            for(int c = firstStacked; c < columnTotal; c++) {
                GridColumn gridcolumn3 = definition.getColumn(c);
                CrystalAssert.assertTrue(gridcolumn3 != null);
                int labelHeight = gridcolumn3.getLabelHeight();
                if(labelHeight == 0) {
                    CrystalAssert.assertTrue(isGridLike() && c == 0 && gridcolumn3.isNested(c));
                    labelHeight += gridcolumn3.computeLabelHeight();
                    gridcolumn3.setLabelIndentY(labelHeight);
                }
                int extent = labelHeight + gridstyle.getColumnGap() * (c - firstStacked);
                if(extent > labelExtent) {
                    labelExtent = extent;
                }
            }

            int stackedWidth = 0;
            for(int c = firstStacked; c < definition.getColumnCount(); c++) {
                GridColumn gridcolumn4 = definition.getColumn(c);
                CrystalAssert.assertTrue(gridcolumn4 != null);
                int columnWidth = gridcolumn4.getSize().getWidth();
                stackedWidth += columnWidth;
                gridcolumn4.setLabelSpanWidth(columnWidth);
                gridcolumn4.setLabelOffsetY(labelExtent - gridstyle.getColumnGap() * (c - firstStacked));
                if(c == 0 && isGridLike()) {
                    continue;
                }
                TextObject textobject = gridcolumn4.getLabelObject();
                if(textobject != null) {
                    textobject.setHeight(0);
                }
            }

            CrystalAssert.assertTrue(firstStacked < definition.getColumnCount());
            // Width covered by the stacked columns plus the vertical lines between them; the
            // columns before firstStacked each span it.
            int outerSpan = stackedWidth + getLineWidth(GridObjectFormattingOptions.LineInGridObjectType.CELLS_VERTICAL_LINES_TYPE) * ((definition.getColumnCount() - firstStacked) - 1);
            int labelSeparator = getLineWidth(GridObjectFormattingOptions.LineInGridObjectType.COLUMN_LABELS_HORIZONTAL_LINES_TYPE);
            for(int c = firstStacked; c > 0; c--) {
                GridColumn gridcolumn5 = definition.getColumn(c - 1);
                labelExtent += labelSeparator + gridcolumn5.getLabelHeight();
                gridcolumn5.setLabelOffsetY(labelExtent);
                gridcolumn5.setLabelSpanWidth(outerSpan);
                TextObject textobject5 = gridcolumn5.getLabelObject();
                if(textobject5 != null) {
                    textobject5.setHeight(0);
                }
            }

            columnOffset = labelExtent;
        } else
        {
            // Non-stacked columns walk from last to first like the rows, with at most
            // lastColumnSize - 1 separators in the span and no separator after the last column or
            // after column 1 of a grid-like object.
            for(int c = columnCount; c > 0; c--) {
                GridColumn gridcolumn6 = definition.getColumn(c - 1);
                CrystalAssert.assertTrue(gridcolumn6 != null);
                columnSpan += gridcolumn6.getSize().getWidth();
                gridcolumn6.setLabelSpanWidth(columnSpan);
                if(columnSeparatorsAdded < lastColumnSize - 1) {
                    columnSeparatorsAdded++;
                    columnSpan += columnSeparator;
                }
                if(!gridcolumn6.isNested(c - 1)) {
                    columnIndent = 0;
                    gridcolumn6.setLabelIndentY(columnIndent);
                    gridcolumn6.setLabelOffsetY(columnOffset);
                } else
                if(columnCount > 1) {
                    gridcolumn6.setLabelIndentY(columnIndent);
                    gridcolumn6.setLabelOffsetY(columnOffset);
                }
                columnOffset += gridcolumn6.getLabelHeight();
                columnIndent += gridcolumn6.getLabelHeight();
                if(gridcolumn6.isNested(c - 1)) {
                    columnIndent += columnLabelSeparator;
                }
                if(c != columnCount && (!isGridLike() || c != 1)) {
                    columnOffset += columnLabelSeparator;
                }
            }

        }
        // The same fallback as for rows, applied after either column branch: column 0's label base
        // height plus twice its vertical padding and border.
        if(columnOffset == 0 && columnCount > 0) {
            columnOffset = definition.getColumn(0).getLabelObject().getBaseHeight() + (2 * definition.getColumn(0).getVerticalPadding() + 2 * definition.getColumn(0).getVerticalBorder());
            definition.getColumn(0).setLabelOffsetY(columnOffset);
        }
        // height is the column-label extent plus the top and bottom border lines.
        height = columnOffset + getLineWidth(GridObjectFormattingOptions.LineInGridObjectType.COLUMN_LABELS_TOP_BORDER_TYPE)
                + getLineWidth(GridObjectFormattingOptions.LineInGridObjectType.COLUMN_LABELS_BOTTOM_BORDER_TYPE);
        // The label extents are added to the cell-area size, so 5015 by 3015 with width 1100 and
        // height 400 gives 6115 by 3415.
        size = new TwipSize(size.cx + width, size.cy + height);
    }

    /**
     * Places rows and columns starting at position shifted by the label extents: position (100,
     * 200) with width 1100 and height 400 gives a cell-area origin of (1200, 600).
     */
    protected void positionRowsAndColumns()
    {
        TwipPoint twippoint = getContentSize();
        TwipPoint twippoint1 = getPosition();
        TwipPoint twippoint2 = twippoint.translate(twippoint1.x, twippoint1.y);
        int top = twippoint2.y;
        int lastVisibleRow = definition.getColumnLevelCount() - 1;
        // Default row label point: the origin moved left by the width of the row-label right
        // border.
        TwipPoint twippoint3 = new TwipPoint(twippoint2.x, twippoint2.y)
                .translateX(-1 * getLineWidth(GridObjectFormattingOptions.LineInGridObjectType.ROW_LABELS_RIGHT_BORDER_TYPE));
        GridStyle gridstyle = definition.getStyle();
        CrystalAssert.assertTrue(gridstyle != null);
        boolean flag = gridstyle.isRowsReversed();
        int j1 = definition.getRowCount();
        // Without reversal the walk starts at the last row, so the highest index is placed first
        // at the top; reversed rows start at index 0.
        for(int k1 = 0; k1 < j1; k1++) {
            int l1 = j1 - k1 - 1;
            if(flag) {
                l1 = k1;
            }
            GridRow gridrow = definition.getRow(l1);
            CrystalAssert.assertTrue(gridrow != null);
            gridrow.setY(top);
            gridrow.setX(twippoint2.x);
            int i2 = definition.getLevelOfRow(l1);
            // Rows at the last level when stacked, and every row when reversed, get a label point
            // at their own top; the others share the default point.
            if(gridstyle.isStackedRows() && i2 == lastVisibleRow || flag) {
                gridrow.setPosition(new TwipPoint(twippoint3.x, top));
            } else
            {
                gridrow.setPosition(twippoint3);
            }
            int rowHeight = gridrow.getSize().getHeight();
            top += rowHeight;
            // Zero-height rows add no line: heights 300, 0 and 250 with 10-twip lines start at
            // 600, 910 and 910.
            if(rowHeight != 0) {
                top += getLineWidth(GridObjectFormattingOptions.LineInGridObjectType.CELLS_HORIZONTAL_LINES_TYPE);
            }
        }

        int left = twippoint2.x;
        TwipPoint twippoint4 = new TwipPoint(twippoint2.x, twippoint2.y);
        int lastVisibleColumn = definition.getRowLevelCount() - 1;
        // Default column label point: the origin moved up by the width of the column-label bottom
        // border.
        TwipPoint twippoint5 = twippoint4.translateY(-getLineWidth(GridObjectFormattingOptions.LineInGridObjectType.COLUMN_LABELS_BOTTOM_BORDER_TYPE));
        boolean columnsReversed = gridstyle.isColumnsReversed();
        int j2 = definition.getColumnCount();
        // Columns mirror rows: from the last index unless reversed, with left advancing by each
        // width plus a vertical line for non-zero widths.
        for(int j5 = 0; j5 < j2; j5++) {
            int k5 = j2 - j5 - 1;
            if(columnsReversed) {
                k5 = j5;
            }
            GridColumn gridcolumn = definition.getColumn(k5);
            CrystalAssert.assertTrue(gridcolumn != null);
            gridcolumn.setX(left);
            gridcolumn.setY(twippoint2.y);
            int l5 = definition.getLevelOfColumn(k5);
            if(gridstyle.isStackedColumns() && l5 == lastVisibleColumn || columnsReversed) {
                gridcolumn.setPosition(new TwipPoint(left, twippoint5.y));
            } else
            {
                gridcolumn.setPosition(twippoint5);
            }
            int columnWidth = gridcolumn.getSize().getWidth();
            left += columnWidth;
            if(columnWidth != 0) {
                left += getLineWidth(GridObjectFormattingOptions.LineInGridObjectType.CELLS_VERTICAL_LINES_TYPE);
            }
        }

        position = twippoint1;
    }

    void renderGrid(ReportDocument reportdocument)
    {
        renderInDocument(reportdocument, false);
    }

    void renderInDocument(ReportDocument reportdocument, boolean flag)
    {
        getFullRect();
        layoutGrid();
        getFullRect();
        getSection();
        CrystalAssert.assertTrue(false);
    }

    /**
     * Only transposes the definition; no layout runs here.
     */
    void resetLayout()
    {
        definition.transpose();
    }

    /**
     * 0 for every line type while the style is disabled, otherwise the formatting options'
     * effective thickness for that type. All layout arithmetic goes through this, so disabling the
     * style removes lines from both the extents and the spacing.
     */
    public int getLineWidth(GridObjectFormattingOptions.LineInGridObjectType lineingridobjecttype)
    {
        GridStyle gridstyle = definition.getStyle();
        CrystalAssert.assertTrue(gridstyle != null);
        int i = 0;
        if(!gridstyle.isEnabled()) {
            return i;
        }
        return gridstyle.getObjectFormattingOptions().getEffectiveThickness(lineingridobjecttype);
    }

    /**
     * Reads whether the style shows the line, without the enabled check that getLineWidth applies.
     */
    public boolean hasLine(GridObjectFormattingOptions.LineInGridObjectType lineingridobjecttype)
    {
        GridStyle gridstyle = definition.getStyle();
        CrystalAssert.assertTrue(gridstyle != null);
        return gridstyle.isLineShown(lineingridobjecttype);
    }

    /**
     * Searches rows when flag is true and columns otherwise for the group whose field object or
     * label object is the given object, and returns its index or -1. The deltas i and j are the
     * rectangle's height and width minus the object's current size, taken before anything is
     * resized.
     */
    int findGroupIndex(boolean flag, ReportObject reportobject, TwipRect twiprect)
    {
        boolean found = false;
        GridStyle gridstyle = definition.getStyle();
        CrystalAssert.assertTrue(gridstyle != null);
        int i = twiprect.getHeight() - reportobject.getSize().getHeight();
        int j = twiprect.getWidth() - reportobject.getSize().getWidth();
        int k = 0;
        int l = 0;
        boolean stacked;
        if(flag) {
            stacked = gridstyle.isStackedRows();
            l = definition.getRowCount();
        } else
        {
            stacked = gridstyle.isStackedColumns();
            l = definition.getColumnCount();
        }
        int k1 = 0;
        // k1 is declared outside the loop so that, after the break, it holds the matching index
        // returned below.
        for(; k1 < l; k1++) {
            Object obj = null;
            GridGroup gridgroup;
            if(flag) {
                gridgroup = definition.getRow(k1);
            } else
            {
                gridgroup = definition.getColumn(k1);
            }
            CrystalAssert.assertTrue(gridgroup != null);
            // A group's field object takes the rectangle's width for rows or its height for
            // columns; when stacked, the group's inner height or width follows the rectangle and
            // the grid is laid out again.
            if(reportobject == gridgroup.getFieldObject()) {
                if(flag) {
                    reportobject.setWidth(twiprect.getWidth());
                } else
                {
                    reportobject.setHeight(twiprect.getHeight());
                }
                if(stacked) {
                    if(flag) {
                        gridgroup.setInnerHeight(twiprect.getHeight());
                    } else
                    {
                        gridgroup.setInnerWidth(twiprect.getWidth());
                    }
                    layoutGrid();
                }
                found = true;
                break;
            }
            // A label object: stacked groups are resized only at index 0, where rows also store
            // the new width as the style's row label width. A lone non-stacked group takes the
            // size and adjusts by the delta, so a rectangle 1500 wide over a 1200-wide object
            // adjusts by 300; otherwise the index is returned unchanged.
            if(reportobject != gridgroup.getLabelObject()) {
                continue;
            }
            if(stacked) {
                if(k1 == 0) {
                    if(flag) {
                        reportobject.setWidth(twiprect.getWidth());
                        gridstyle.setRowLabelWidth(twiprect.getWidth());
                        gridgroup.setInnerHeight(twiprect.getHeight());
                    } else
                    {
                        reportobject.setHeight(twiprect.getHeight());
                        gridgroup.setInnerWidth(twiprect.getWidth());
                    }
                    layoutGrid();
                }
                found = true;
            } else
            if(l == 1) {
                if(flag) {
                    reportobject.setWidth(twiprect.getWidth());
                    gridgroup.adjustWidth(j);
                } else
                {
                    reportobject.setHeight(twiprect.getHeight());
                    gridgroup.adjustHeight(i);
                }
                found = true;
            } else
            {
                found = true;
            }
            break;
        }

        return !found ? -1 : k1;
    }

    /**
     * Created on first use and reused afterwards; getFieldSorter works the same way.
     */
    private GroupSorter getRowSorter()
    {
        if(rowSorter == null) {
            rowSorter = new GroupSorter();
        }
        return rowSorter;
    }

    private FieldSorter getFieldSorter()
    {
        if(fieldSorter == null) {
            fieldSorter = new FieldSorter();
        }
        return fieldSorter;
    }

    // Enlarges the rectangle so that both height and width are at least 60 twips.
    private static TwipRect expandRect(TwipRect twiprect)
    {
        return ensureMinWidth(ensureMinHeight(twiprect));
    }

    /**
     * Grows downward only, keeping top fixed: (0, 0, 100, 40) becomes (0, 0, 100, 60).
     */
    private static TwipRect ensureMinHeight(TwipRect twiprect)
    {
        if(twiprect.getHeight() < 60) {
            twiprect = new TwipRect(twiprect.left, twiprect.top, twiprect.right, twiprect.top + 60);
        }
        return twiprect;
    }

    /**
     * Grows rightward only, keeping left fixed.
     */
    private static TwipRect ensureMinWidth(TwipRect twiprect)
    {
        if(twiprect.getWidth() < 60) {
            twiprect = new TwipRect(twiprect.left, twiprect.top, twiprect.left + 60, twiprect.bottom);
        }
        return twiprect;
    }

    /**
     * Spreads a size change k over the fields of groups i to j, vertically for rows and
     * horizontally for columns. Groups are taken smallest first, and within each group the fields
     * of its first cell smallest first. Nothing happens when group i has no cells, and every group
     * in range must have at least as many fields in its first cell as group i.
     */
    private void resizeGroups(boolean flag, int i, int j, int k)
    {
        GridGroup gridgroup;
        if(flag) {
            gridgroup = definition.getRow(i);
        } else
        {
            gridgroup = definition.getColumn(i);
        }
        if(gridgroup.getCellCount() <= 0) {
            return;
        }
        List list;
        int l;
        int i1;
        if(flag) {
            list = getRowSorter().getRowsInRange(i, j);
            l = 0;
            i1 = k;
        } else
        {
            list = getRowSorter().getColumnsInRange(i, j);
            l = k;
            i1 = 0;
        }
        int j1 = gridgroup.getCell(0).getFieldCount();
        // Fields still to size. Each field grows by the remaining amount divided by this count,
        // then the growth it actually got, its base size after the call minus its old bounds, is
        // subtracted. With k = 300 over two rows of one field each, the first gets 150 and, if it
        // grew by 150, the last gets 150.
        int k1 = ((j - i) + 1) * j1;
        int l1 = list.size();
        for(int i2 = 0; i2 < l1; i2++) {
            GridGroup gridgroup1 = (GridGroup)list.get(i2);
            List fields;
            if(flag) {
                fields = getFieldSorter().getFieldsSortedByTop(gridgroup1);
            } else
            {
                fields = getFieldSorter().getFieldsSortedByLeft(gridgroup1);
            }
            for(int j2 = 0; j2 < j1; j2++) {
                FieldObject fieldobject = (FieldObject)fields.get(j2);
                int k2 = l / k1;
                int i3 = i1 / k1;
                TwipRect twiprect = fieldobject.getBounds();
                gridgroup1.setFieldBounds(fieldobject, expandRect(twiprect.growByAmounts(k2, i3)));
                int l2 = fieldobject.getBaseWidth() - twiprect.getWidth();
                int i4 = fieldobject.getBaseHeight() - twiprect.getHeight();
                l -= l2;
                i1 -= i4;
                k1--;
            }

        }

    }

    /**
     * Adds k to the base width of each row's field object, or the base height of each column's,
     * for groups i to j; a result of 60 or less leaves the field unchanged. Base 1000 with k 33
     * gives 1033, while k -980 would give 20 and is ignored.
     */
    protected void extendGroups(boolean flag, int i, int j, int k)
    {
        for(int l = i; l <= j; l++) {
            Object obj = null;
            GridGroup gridgroup;
            if(flag) {
                gridgroup = definition.getRow(l);
            } else
            {
                gridgroup = definition.getColumn(l);
            }
            CrystalAssert.assertTrue(gridgroup != null);
            FieldObject fieldobject = gridgroup.getFieldObject();
            if(fieldobject != null) {
                if(flag) {
                    int i1 = fieldobject.getBaseWidth() + k;
                    if(i1 > 60) {
                        fieldobject.setWidth(i1);
                    }
                } else
                {
                    int j1 = fieldobject.getBaseHeight() + k;
                    if(j1 > 60) {
                        fieldobject.setHeight(j1);
                    }
                }
            }
        }

    }

    /**
     * The rectangle is first raised to at least 60 by 60, then rows and columns may take the
     * object through placeObjectInBounds. Otherwise the object is matched to a row group, or,
     * failing that, a column group; the change along the matched axis goes to resizeGroups and the
     * other axis is spread over the following groups by extendGroups. A placement ends with
     * layoutGrid, and the result tells whether one happened.
     */
    boolean placeObject(ReportObject reportobject, TwipRect twiprect)
    {
        boolean flag = false;
        TwipRect twiprect1 = expandRect(twiprect);
        int rowCount = definition.getRowCount();
        for(int j = 0; j < rowCount; j++) {
            GridRow gridrow = definition.getRow(j);
            CrystalAssert.assertTrue(gridrow != null);
            if(gridrow.placeObjectInBounds(reportobject, twiprect1)) {
                flag = true;
                break;
            }
        }

        int columnCount = definition.getColumnCount();
        for(int k = 0; !flag && k < columnCount; k++) {
            GridColumn gridcolumn = definition.getColumn(k);
            CrystalAssert.assertTrue(gridcolumn != null);
            if(gridcolumn.placeObjectInBounds(reportobject, twiprect1)) {
                flag = true;
                break;
            }
        }

        // The deltas compare the raised rectangle with the object's base size before
        // findGroupIndex resizes anything.
        boolean spanning = reportobject.spansGroups();
        boolean groupMatched = false;
        int heightDelta = twiprect1.getHeight() - reportobject.getBaseHeight();
        int widthDelta = twiprect1.getWidth() - reportobject.getBaseWidth();
        GridStyle gridstyle = definition.getStyle();
        CrystalAssert.assertTrue(gridstyle != null);
        if(!flag) {
            boolean rows = true;
            int j1 = findGroupIndex(rows, reportobject, twiprect1);
            if(j1 >= 0) {
                // Stacked rows skip the spreading: the grid is laid out again and true is returned
                // at once.
                if(gridstyle.isStackedRows()) {
                    layoutGrid();
                    return true;
                }
                groupMatched = true;
                flag = true;
            }
            // A spanning object matched after row 0 resizes from its row through the last one, so
            // row 1 of 4 resizes rows 1 to 3; matched at row 0, only row 0 is resized.
            if(groupMatched && heightDelta != 0) {
                int l1 = j1;
                if(spanning && j1 > 0) {
                    l1 = rowCount - 1;
                }
                CrystalAssert.assertTrue(l1 < rowCount);
                CrystalAssert.assertTrue(j1 <= l1);
                resizeGroups(rows, j1, l1, heightDelta);
            }
            if(groupMatched && !spanning && widthDelta != 0 && j1 >= 0 && rowCount > 1 && j1 + 1 < rowCount) {
                int i2 = j1 + 1;
                // Splits the width change evenly over the groups after the groupMatched one using
                // integer division. For example, 100 over 3 groups gives each 33, and the
                // remaining 1 twip is dropped.
                extendGroups(rows, i2, rowCount - 1, widthDelta / (rowCount - i2));
            }
        }
        // Columns are tried only when no row placement or row match happened.
        if(!flag && !groupMatched) {
            boolean rows = false;
            int k1 = findGroupIndex(rows, reportobject, twiprect1);
            if(k1 >= 0) {
                if(gridstyle.isStackedColumns()) {
                    layoutGrid();
                    return true;
                }
                groupMatched = true;
                flag = true;
            }
            if(groupMatched && widthDelta != 0) {
                int j2 = k1;
                if(spanning && k1 > 0) {
                    j2 = columnCount - 1;
                }
                CrystalAssert.assertTrue(j2 < columnCount);
                CrystalAssert.assertTrue(k1 <= j2);
                resizeGroups(rows, k1, j2, widthDelta);
            }
            // The height change is split over the columns after the matched one with integer
            // division, as with rows.
            if(groupMatched && !spanning && heightDelta != 0 && k1 >= 0 && columnCount > 1 && k1 + 1 < columnCount) {
                int l2 = k1 + 1;
                extendGroups(rows, l2, columnCount - 1, heightDelta / (columnCount - l2));
            }
        }
        if(flag) {
            layoutGrid();
        }
        return flag;
    }

    /**
     * Whether the grid shows a total row, as its style says.
     */
    boolean hasTotalRow()
    {
        return definition.getStyle().hasTotalRow();
    }

    /**
     * Whether the grid's total row is suppressed, as its style says.
     */
    boolean isTotalRowSuppressed()
    {
        return definition.getStyle().isTotalRowSuppressed();
    }

    /**
     * Tells the grid's dependents that the grid changed (after its groups or layout changed).
     */
    void notifyRefreshed()
    {
        notifyDependentsOfType(ChangeType.MODIFIED);
    }

    boolean isEmptyGrid()
    {
        return definition.isEmptyGrid();
    }

    /**
     * Rows and then columns add their dependencies; cells are not visited here, unlike in
     * addDependentFields.
     */
    void collectGroups(Set set, boolean flag)
    {
        int i = definition.getRowCount();
        for(int j = 0; j < i; j++) {
            GridGroup gridgroup = definition.getRow(j);
            CrystalAssert.assertTrue(gridgroup != null);
            gridgroup.addDependencies(set, flag);
        }

        i = definition.getColumnCount();
        for(int k = 0; k < i; k++) {
            GridGroup gridgroup1 = definition.getColumn(k);
            CrystalAssert.assertTrue(gridgroup1 != null);
            gridgroup1.addDependencies(set, flag);
        }

    }

    void placeInGroup(ReportObject reportobject, int i, int j, boolean flag, TwipRect twiprect)
    {
        CrystalAssert.assertTrue(false);
    }

    /**
     * Child objects are added only when the options ask for them; then rows and columns add theirs
     * with the options, and each cell field, which must be non-null, adds its dependent fields.
     */
    @Override
    public void addDependentFields(Set set, DependencyFieldSetOptions dependencyfieldsetoptions)
    {
        super.addDependentFields(set, dependencyfieldsetoptions);
        if(!dependencyfieldsetoptions.includeChildObjects) {
            return;
        }
        int i = definition.getRowCount();
        for(int j = 0; j < i; j++) {
            GridRow gridrow = definition.getRow(j);
            CrystalAssert.assertTrue(gridrow != null);
            gridrow.addDependenciesWithOptions(set, dependencyfieldsetoptions);
        }

        i = definition.getColumnCount();
        for(int k = 0; k < i; k++) {
            GridColumn gridcolumn = definition.getColumn(k);
            CrystalAssert.assertTrue(gridcolumn != null);
            gridcolumn.addDependenciesWithOptions(set, dependencyfieldsetoptions);
        }

        i = definition.getCellCount();
        for(int l = 0; l < i; l++) {
            GridCell gridcell = definition.getCellAt(l);
            CrystalAssert.assertTrue(gridcell != null);
            int j1 = gridcell.getFieldCount();
            for(int k1 = 0; k1 < j1; k1++) {
                FieldObject fieldobject = gridcell.getFieldObject(k1);
                CrystalAssert.assertTrue(fieldobject != null);
                fieldobject.addDependentFields(set, dependencyfieldsetoptions);
            }

        }

    }

    /**
     * After the base bookmark, the field and label objects of every row and column and the field
     * objects of every cell are refreshed; cell fields must be non-null.
     */
    @Override
    void refreshBookmark()
    {
        super.refreshBookmark();
        int i = definition.getRowCount();
        for(int j = 0; j < i; j++) {
            GridRow gridrow = definition.getRow(j);
            CrystalAssert.assertTrue(gridrow != null);
            FieldObject fieldobject = gridrow.getFieldObject();
            if(fieldobject != null) {
                fieldobject.refreshBookmark();
            }
            TextObject textobject = gridrow.getLabelObject();
            if(textobject != null) {
                textobject.refreshBookmark();
            }
        }

        i = definition.getColumnCount();
        for(int k = 0; k < i; k++) {
            GridColumn gridcolumn = definition.getColumn(k);
            CrystalAssert.assertTrue(gridcolumn != null);
            FieldObject fieldobject1 = gridcolumn.getFieldObject();
            if(fieldobject1 != null) {
                fieldobject1.refreshBookmark();
            }
            TextObject textobject1 = gridcolumn.getLabelObject();
            if(textobject1 != null) {
                textobject1.refreshBookmark();
            }
        }

        i = definition.getCellCount();
        for(int l = 0; l < i; l++) {
            GridCell gridcell = definition.getCellAt(l);
            CrystalAssert.assertTrue(gridcell != null);
            int j1 = gridcell.getFieldCount();
            for(int i1 = 0; i1 < j1; i1++) {
                FieldObject fieldobject2 = gridcell.getFieldObject(i1);
                CrystalAssert.assertTrue(fieldobject2 != null);
                fieldobject2.refreshBookmark();
            }

        }

    }

    /**
     * Writes, between startRecord and endRecord: base content, the enabled and visible flags, the
     * colour, label height then width, position, grid id, the collapsed, snap, print-empty and
     * resize flags, the column, row and cell counts, then reversal, stacking and gaps. readRecord
     * reads this order and treats the last groups as optional; rows, columns and cells themselves
     * go out in writeProperties.
     */
    @Override
    void writeRecord(ITslvOutputRecordArchive itslvoutputrecordarchive, ReportDefinition reportcontext)
        throws SaveLoadException, ArchiveException
    {
        itslvoutputrecordarchive.startRecord(184, 1792, 2);
        super.writeRecord(itslvoutputrecordarchive, reportcontext);
        GridStyle gridstyle = definition.getStyle();
        CrystalAssert.assertTrue(gridstyle != null);
        itslvoutputrecordarchive.writeBoolean(gridstyle.isEnabled());
        itslvoutputrecordarchive.writeBoolean(gridstyle.isVisibleFlag());
        itslvoutputrecordarchive.writeColor(gridstyle.getColor());
        itslvoutputrecordarchive.writeTag(height);
        itslvoutputrecordarchive.writeTag(width);
        position.writeRecord(itslvoutputrecordarchive);
        itslvoutputrecordarchive.writeInt(gridId);
        itslvoutputrecordarchive.writeBoolean(gridstyle.isCollapsed());
        itslvoutputrecordarchive.writeBoolean(gridstyle.isSnapToGrid());
        itslvoutputrecordarchive.writeBoolean(gridstyle.isPrintEmpty());
        itslvoutputrecordarchive.writeBoolean(gridstyle.isAllowResize());
        int i = 0;
        int j = 0;
        int k = 0;
        int l = definition.getColumnCount();
        int i1 = definition.getRowCount();
        int j1 = definition.getCellCount();
        itslvoutputrecordarchive.writeLength(l);
        itslvoutputrecordarchive.writeLength(i1);
        itslvoutputrecordarchive.writeLength(j1);
        itslvoutputrecordarchive.writeBoolean(gridstyle.isRowsReversed());
        itslvoutputrecordarchive.writeBoolean(gridstyle.isColumnsReversed());
        itslvoutputrecordarchive.writeBoolean(gridstyle.isStackedRows());
        itslvoutputrecordarchive.storeInt32(gridstyle.getRowGap());
        itslvoutputrecordarchive.writeBoolean(gridstyle.isStackedColumns());
        itslvoutputrecordarchive.storeInt32(gridstyle.getColumnGap());
        itslvoutputrecordarchive.endRecord();
    }

    /**
     * The name is the document's file path, with " + " and the report name appended when the
     * document is not the root, so "a.rpt" and "Sub" give "a.rpt + Sub". An empty result falls
     * back to the default name, and checkReportName builds the same string on load.
     */
    public void writeReportName(IOutputArchive ioutputarchive)
        throws SaveLoadException, ArchiveException
    {
        ReportDocument reportdocument = getReportDefinition().getReportDocument();
        String s = "";
        if(!reportdocument.isRoot()) {
            s = " + " + reportdocument.getReportName();
        }
        String reportName = reportdocument.getFilePath() + s;
        if(reportName.length() == 0) {
            reportName = reportdocument.getDefaultName();
        }
        ioutputarchive.writeString(reportName);
    }

    /**
     * After the base properties come the formatting options, then every column, row and cell
     * record, in the order readRecord reserved their slots and onReset relinks them.
     */
    @Override
    void writeProperties(ITslvOutputRecordArchive itslvoutputrecordarchive, ReportDefinition reportcontext)
        throws SaveLoadException, ArchiveException
    {
        super.writeProperties(itslvoutputrecordarchive, reportcontext);
        GridStyle gridstyle = definition.getStyle();
        CrystalAssert.assertTrue(gridstyle != null);
        gridstyle.getObjectFormattingOptions().writeRecord(itslvoutputrecordarchive);
        int i = definition.getColumnCount();
        int j = definition.getRowCount();
        int k = definition.getCellCount();
        for(int l = 0; l < i; l++) {
            GridColumn gridcolumn = definition.getColumn(l);
            CrystalAssert.assertTrue(gridcolumn != null);
            gridcolumn.writeRecord(itslvoutputrecordarchive, reportcontext);
        }

        for(int i1 = 0; i1 < j; i1++) {
            GridRow gridrow = definition.getRow(i1);
            CrystalAssert.assertTrue(gridrow != null);
            gridrow.writeRecord(itslvoutputrecordarchive, reportcontext);
        }

        for(int j1 = 0; j1 < k; j1++) {
            GridCell gridcell = definition.getCellAt(j1);
            CrystalAssert.assertTrue(gridcell != null);
            gridcell.writeRecord(itslvoutputrecordarchive, reportcontext);
        }

    }

    /**
     * Reads the record in the order writeRecord wrote it, keeping the style values in locals until
     * the record has ended.
     */
    @Override
    void readRecord(ITslvInputRecordArchive itslvinputrecordarchive, ReportDefinition reportcontext)
        throws SaveLoadException, ArchiveException
    {
        itslvinputrecordarchive.startRecord(184, 1792, 101);
        super.readRecord(itslvinputrecordarchive, reportcontext);
        boolean flag = itslvinputrecordarchive.readBoolean();
        boolean visible = itslvinputrecordarchive.readBoolean();
        Color color = itslvinputrecordarchive.readColor();
        height = itslvinputrecordarchive.readLength();
        width = itslvinputrecordarchive.readLength();
        position = TwipPoint.readFrom(itslvinputrecordarchive);
        gridId = (short)itslvinputrecordarchive.readByte();
        boolean collapsed = itslvinputrecordarchive.readBoolean();
        boolean snapToGrid = itslvinputrecordarchive.readBoolean();
        boolean printEmpty = itslvinputrecordarchive.readBoolean();
        boolean allowResize = itslvinputrecordarchive.readBoolean();
        // Counts of columns, rows and cells. The definition's lists must be ArrayLists because one
        // null is appended per counted item, so 3 columns, 2 rows and 6 cells add 3, 2 and 6 slots
        // that are later filled by index.
        int i = itslvinputrecordarchive.readCount();
        int j = itslvinputrecordarchive.readCount();
        int k = itslvinputrecordarchive.readCount();
        CrystalAssert.assertTrue(definition.getColumns() instanceof ArrayList);
        CrystalAssert.assertTrue(definition.getRows() instanceof ArrayList);
        CrystalAssert.assertTrue(definition.getCells() instanceof ArrayList);
        ArrayList arraylist = (ArrayList)definition.getColumns();
        ArrayList arraylist1 = (ArrayList)definition.getRows();
        ArrayList arraylist2 = (ArrayList)definition.getCells();
        for(int l = 0; l < i; l++) {
            arraylist.add(null);
        }

        for(int i1 = 0; i1 < j; i1++) {
            arraylist1.add(null);
        }

        for(int j1 = 0; j1 < k; j1++) {
            arraylist2.add(null);
        }

        boolean rowsReversed = false;
        boolean columnsReversed = false;
        boolean stackedRows = false;
        // Each of these trailing groups is read only when the record still has bytes left. A
        // shorter record loads the defaults set here: nothing reversed, no stacked rows, a row
        // gap of 720, no stacked columns and a column gap of 180.
        if(itslvinputrecordarchive.getRemainingRecordLength() > 0) {
            rowsReversed = itslvinputrecordarchive.readBoolean();
            columnsReversed = itslvinputrecordarchive.readBoolean();
            stackedRows = itslvinputrecordarchive.readBoolean();
        }
        int k1 = 720;
        if(itslvinputrecordarchive.getRemainingRecordLength() > 0) {
            k1 = itslvinputrecordarchive.readLength();
        }
        boolean stackedColumns = false;
        int l1 = 180;
        if(itslvinputrecordarchive.getRemainingRecordLength() > 0) {
            stackedColumns = itslvinputrecordarchive.readBoolean();
            l1 = itslvinputrecordarchive.readLength();
        }
        // One more trailing boolean is read when present and not used.
        if(itslvinputrecordarchive.getRemainingRecordLength() > 0) {
            itslvinputrecordarchive.readBoolean();
        }
        // The style is changed only after the whole record has been read.
        itslvinputrecordarchive.endRecord();
        GridStyle gridstyle = definition.getStyle();
        CrystalAssert.assertTrue(gridstyle != null);
        gridstyle.setEnabled(flag);
        gridstyle.setVisibleFlag(visible);
        gridstyle.setColor(color);
        gridstyle.setCollapsed(collapsed);
        gridstyle.setSnapToGrid(snapToGrid);
        gridstyle.setPrintEmpty(printEmpty);
        gridstyle.setAllowResize(allowResize);
        gridstyle.setRowsReversed(rowsReversed);
        gridstyle.setColumnsReversed(columnsReversed);
        gridstyle.setStackedRows(stackedRows);
        gridstyle.setStackedColumns(stackedColumns);
        gridstyle.setRowGap(k1);
        gridstyle.setColumnGap(l1);
    }

    /**
     * After a load, points the cells back at their columns and rows and resets the cells, in the
     * same order in which they are saved.
     */
    @Override
    void onReset()
    {
        int i = definition.getColumnCount();
        int j = definition.getRowCount();
        int k = definition.getCellCount();
        for(int l = 0; l < i; l++) {
            GridColumn gridcolumn = definition.getColumn(l);
            CrystalAssert.assertTrue(gridcolumn != null);
            gridcolumn.attachCells();
        }

        for(int i1 = 0; i1 < j; i1++) {
            GridRow gridrow = definition.getRow(i1);
            CrystalAssert.assertTrue(gridrow != null);
            gridrow.linkCellsToRow();
        }

        for(int j1 = 0; j1 < k; j1++) {
            GridCell gridcell = definition.getCellAt(j1);
            CrystalAssert.assertTrue(gridcell != null);
            gridcell.resetState();
        }

    }

    /**
     * Builds the name as writeReportName does, but from the section's report document, reads the
     * next string and returns whether the two match; the string is consumed either way.
     */
    private boolean checkReportName(IInputArchive iinputarchive, Section section)
        throws ArchiveException
    {
        ReportDocument reportdocument = section.getReportDefinition().getReportDocument();
        String s = "";
        if(!reportdocument.isRoot()) {
            s = " + " + reportdocument.getReportName();
        }
        String reportName = reportdocument.getFilePath() + s;
        if(reportName.length() == 0) {
            reportName = reportdocument.getDefaultName();
        }
        return iinputarchive.readString().equals(reportName);
    }

    /**
     * The stream layout here differs from writeRecord: gridId comes before the position, and
     * the booleans after snap-to-grid are in a different order. Any change must be mirrored in
     * load.
     */
    @Override
    public void saveContentsIn(IOutputArchive ioutputarchive)
        throws SaveLoadException, ArchiveException, NotImplementedException
    {
        super.saveContentsIn(ioutputarchive);
        GridStyle gridstyle = definition.getStyle();
        CrystalAssert.assertTrue(gridstyle != null);
        ioutputarchive.writeBoolean(gridstyle.isEnabled());
        ioutputarchive.writeBoolean(gridstyle.isVisibleFlag());
        ioutputarchive.writeColor(gridstyle.getColor());
        ioutputarchive.writeTag(height);
        ioutputarchive.writeTag(width);
        ioutputarchive.writeCount(gridId);
        position.writeTo(ioutputarchive);
        ioutputarchive.writeBoolean(gridstyle.isCollapsed());
        ioutputarchive.writeBoolean(gridstyle.isSnapToGrid());
        ioutputarchive.writeBoolean(gridstyle.isAllowResize());
        ioutputarchive.writeBoolean(gridstyle.isPrintEmpty());
        ioutputarchive.writeBoolean(gridstyle.isRowsReversed());
        ioutputarchive.writeBoolean(gridstyle.isColumnsReversed());
        ioutputarchive.writeBoolean(gridstyle.isStackedRows());
        ioutputarchive.storeInt32(gridstyle.getRowGap());
        ioutputarchive.writeBoolean(gridstyle.isStackedColumns());
        ioutputarchive.storeInt32(gridstyle.getColumnGap());
        // The formatting options and then the report name close the stream; loadContentsFrom reads
        // them in the same order.
        gridstyle.getObjectFormattingOptions().save(ioutputarchive);
        writeReportName(ioutputarchive);
    }

    /**
     * The container must be a Section. The object registers with its report definition when there
     * is one, and setSection runs before any value is read, so definition must already be set.
     * Style values are read into locals and applied afterwards, and the formatting options and the
     * stored report name are read last.
     */
    @Override
    void loadContentsFrom(IInputArchive iinputarchive, IReportObjectContainer ireportobjectcontainer)
        throws ArchiveException, SaveLoadException
    {
        CrystalAssert.assertTrue(ireportobjectcontainer instanceof Section);
        super.loadContentsFrom(iinputarchive, ireportobjectcontainer);
        ReportDefinition reportdefinition = getReportDefinition();
        if(reportdefinition != null) {
            reportdefinition.registerObject(this);
        }
        Section section = (Section)ireportobjectcontainer;
        setSection(section);
        boolean flag = iinputarchive.readBoolean();
        boolean visible = iinputarchive.readBoolean();
        Color color = iinputarchive.readColor();
        height = iinputarchive.readLength();
        width = iinputarchive.readLength();
        // In this format gridId comes before position, as saveContentsIn writes it.
        gridId = (short)iinputarchive.readUnsignedShort();
        position = TwipPoint.readFrom(iinputarchive);
        boolean collapsed = iinputarchive.readBoolean();
        boolean snapToGrid = iinputarchive.readBoolean();
        boolean allowResize = iinputarchive.readBoolean();
        boolean printEmpty = iinputarchive.readBoolean();
        boolean rowsReversed = iinputarchive.readBoolean();
        boolean columnsReversed = iinputarchive.readBoolean();
        boolean stackedRows = iinputarchive.readBoolean();
        int k = iinputarchive.readLength();
        boolean stackedColumns = iinputarchive.readBoolean();
        int l = iinputarchive.readLength();
        GridStyle gridstyle = definition.getStyle();
        gridstyle.setVisibleFlag(visible);
        gridstyle.setEnabled(flag);
        gridstyle.setColor(color);
        gridstyle.setCollapsed(collapsed);
        gridstyle.setSnapToGrid(snapToGrid);
        gridstyle.setAllowResize(allowResize);
        gridstyle.setPrintEmpty(printEmpty);
        gridstyle.setRowsReversed(rowsReversed);
        gridstyle.setColumnsReversed(columnsReversed);
        gridstyle.setStackedRows(stackedRows);
        gridstyle.setRowGap(k);
        gridstyle.setStackedColumns(stackedColumns);
        gridstyle.setColumnGap(l);
        gridstyle.getObjectFormattingOptions().load(iinputarchive);
        checkReportName(iinputarchive, section);
    }

    /**
     * After the base container load, keep-together and its formula are cleared from the
     * properties, assigning back what each setter returns. The formatting options are then read by
     * passing 206 for grid-like objects and 208 otherwise.
     */
    @Override
    void loadContainer(ITslvInputRecordArchive itslvinputrecordarchive, ReportDefinition reportcontext, Section section)
        throws SaveLoadException, ArchiveException
    {
        super.loadContainer(itslvinputrecordarchive, reportcontext, section);
        if(properties != null) {
            properties = properties.setKeepObjectTogether(false);
            properties = properties.setKeepObjectTogetherFormula(null);
        }
        int i = 206;
        if(!isGridLike()) {
            i = 208;
        }
        GridStyle gridstyle = definition.getStyle();
        CrystalAssert.assertTrue(gridstyle != null);
        gridstyle.getObjectFormattingOptions().readRecord(itslvinputrecordarchive, i);
    }

    boolean isExpandable()
    {
        return false;
    }

    @Override
    public boolean isPrintable()
    {
        return false;
    }

    /**
     * Only indices above the subclass's maximum count: with a maximum of 5, index 6 is enabled and
     * 5 is not.
     */
    @Override
    public boolean isEnabledFor(int i)
    {
        return i > getMaximumIndex();
    }

    @Override
    boolean isLayoutFixed()
    {
        return true;
    }

    void updateDisplay()
    {
    }

    public boolean canContainObjects()
    {
        return true;
    }

    /**
     * Looks for the object in rows, then columns, then cells, and fills only the number or numbers
     * for the branch it takes before letting that group or cell match the reference. A cell sets
     * both numbers from its row's and column's positions in the definition's lists; the result is
     * false when nothing contains the object.
     */
    @Override
    boolean overlapsReference(ReportObject reportobject, ReportObjectReference reportobjectreference)
    {
        int i = definition.getRowCount();
        for(int j = 0; j < i; j++) {
            GridRow gridrow = definition.getRow(j);
            CrystalAssert.assertTrue(gridrow != null);
            if(gridrow.containsObject(reportobject)) {
                reportobjectreference.rowNumber = j;
                return gridrow.matchReference(reportobject, reportobjectreference);
            }
        }

        i = definition.getColumnCount();
        for(int k = 0; k < i; k++) {
            GridColumn gridcolumn = definition.getColumn(k);
            CrystalAssert.assertTrue(gridcolumn != null);
            if(gridcolumn.containsObject(reportobject)) {
                reportobjectreference.columnNumber = k;
                return gridcolumn.matchReference(reportobject, reportobjectreference);
            }
        }

        i = definition.getCellCount();
        for(int l = 0; l < i; l++) {
            GridCell gridcell = definition.getCellAt(l);
            CrystalAssert.assertTrue(gridcell != null);
            if(gridcell.containsObject(reportobject)) {
                GridRow gridrow1 = gridcell.getRow();
                CrystalAssert.assertTrue(gridrow1 != null);
                reportobjectreference.rowNumber = definition.getRows().indexOf(gridrow1);
                GridColumn gridcolumn1 = gridcell.getColumn();
                CrystalAssert.assertTrue(gridcolumn1 != null);
                reportobjectreference.columnNumber = definition.getColumns().indexOf(gridcolumn1);
                return gridcell.containsReference(reportobject, reportobjectreference);
            }
        }

        return false;
    }

    /**
     * With a label number set, a column number takes precedence over a row number. A summary
     * number needs both row and column numbers and resolves through that cell. A label reference
     * with neither number falls through to the summary check, and anything else gives null.
     */
    @Override
    ReportObject findObject(ReportObjectReference reportobjectreference)
    {
        if(reportobjectreference.labelNumber != -1) {
            if(reportobjectreference.columnNumber != -1) {
                CrystalAssert.assertTrue(reportobjectreference.columnNumber < definition.getColumnCount());
                GridColumn gridcolumn = definition.getColumn(reportobjectreference.columnNumber);
                CrystalAssert.assertTrue(gridcolumn != null);
                return gridcolumn.getObjectByReference(reportobjectreference);
            }
            if(reportobjectreference.rowNumber != -1) {
                CrystalAssert.assertTrue(reportobjectreference.rowNumber < definition.getRowCount());
                GridRow gridrow = definition.getRow(reportobjectreference.rowNumber);
                CrystalAssert.assertTrue(gridrow != null);
                return gridrow.getObjectByReference(reportobjectreference);
            }
        }
        if(reportobjectreference.summaryNumber != -1) {
            CrystalAssert.assertTrue(reportobjectreference.columnNumber != -1 && reportobjectreference.rowNumber != -1 && reportobjectreference.columnNumber < definition.getColumnCount() && reportobjectreference.rowNumber < definition.getRowCount());
            GridCell gridcell = definition.getCell(reportobjectreference.rowNumber, reportobjectreference.columnNumber);
            CrystalAssert.assertTrue(gridcell != null);
            return gridcell.findObject(reportobjectreference);
        } else
        {
            return null;
        }
    }

    /**
     * Same value as the 1440 written literally in layoutGrid's default row label width.
     */
    public static final int TWIPS_PER_INCH = 1440;
    /**
     * GridCell's default row and column spacing, set in the static block; getRowCellFlag and
     * getColumnCellFlag return them for true.
     */
    private static final int cellFlagOn;
    private static final int cellFlagOff;
    private static final int zeroOffset = 0;
    /**
     * Same value as the 60-twip minimum written literally in ensureMinHeight, ensureMinWidth and
     * extendGroups.
     */
    private static final int minSpan = 60;
    private static final int minSpanAlt = 60;
    static final int maxCount = 255;
    /**
     * Saved in both formats; readRecord narrows a byte and loadContentsFrom an unsigned short to
     * this short.
     */
    protected short gridId;
    /**
     * Top-left point that positionRowsAndColumns starts from; saved and loaded with the other grid
     * values.
     */
    protected TwipPoint position;
    /**
     * Column-label area height and row-label area width from layoutGrid; both are saved, height
     * first.
     */
    protected int height;
    protected int width;
    /**
     * Holds the rows, columns, cells, fields and style; set by a constructor or by setDefinition.
     */
    protected GridObjectDefinition definition;
    /**
     * Created lazily by getRowSorter and getFieldSorter.
     */
    private GroupSorter rowSorter;
    private FieldSorter fieldSorter;

    /**
     * Runs at class initialization and copies GridCell's default spacings into the two cell flags.
     */
    static 
    {
        cellFlagOn = GridCell.defaultRowSpacing;
        cellFlagOff = GridCell.defaultColumnSpacing;
    }

    /**
     * Collects groups i to j inclusive from the enclosing grid's definition and sorts them
     * ascending by height or width. Collections.sort is stable, so groups of equal size keep index
     * order; resizeGroups visits them in this order.
     */
    private class GroupSorter
    {

        public List getRowsInRange(int i, int j)
        {
            List list = new ArrayList();
            for(int k = i; k <= j; k++) {
                list.add(definition.getRow(k));
            }

            Collections.sort(list, rowHeightComparator);
            return list;
        }

        public List getColumnsInRange(int i, int j)
        {
            List list = new ArrayList();
            for(int k = i; k <= j; k++) {
                list.add(definition.getColumn(k));
            }

            Collections.sort(list, columnWidthComparator);
            return list;
        }

        private Comparator rowHeightComparator = new Comparator() {

            public int compare(Object obj, Object obj1)
            {
                GridGroup gridgroup = (GridGroup)obj;
                GridGroup gridgroup2 = (GridGroup)obj1;
                return gridgroup.getSize().getHeight() - gridgroup2.getSize().getHeight();
            }

        };
        private Comparator columnWidthComparator = new Comparator() {

            public int compare(Object obj, Object obj1)
            {
                GridGroup gridgroup = (GridGroup)obj;
                GridGroup gridgroup2 = (GridGroup)obj1;
                return gridgroup.getSize().getWidth() - gridgroup2.getSize().getWidth();
            }

        };

    }


    /**
     * Lists the field objects of a group's first cell only, sorted ascending by base height or by
     * base width, for resizeGroups to grow smallest first.
     */
    private class FieldSorter
    {

        public List getFieldsSortedByTop(GridGroup gridgroup)
        {
            return getSortedFields(gridgroup, topComparator);
        }

        public List getFieldsSortedByLeft(GridGroup gridgroup)
        {
            return getSortedFields(gridgroup, leftComparator);
        }

        private List getSortedFields(GridGroup gridgroup, Comparator comparator)
        {
            List list = new ArrayList();
            GridCell gridcell = gridgroup.getCell(0);
            int j = gridcell.getFieldCount();
            for(int k = 0; k < j; k++) {
                list.add(gridcell.getFieldObject(k));
            }

            Collections.sort(list, comparator);
            return list;
        }

        private Comparator topComparator = new Comparator() {

            public int compare(Object obj, Object obj1)
            {
                FieldObject fieldobject = (FieldObject)obj;
                FieldObject fieldobject2 = (FieldObject)obj1;
                return fieldobject.getBaseHeight() - fieldobject2.getBaseHeight();
            }

        };
        private Comparator leftComparator = new Comparator() {

            public int compare(Object obj, Object obj1)
            {
                FieldObject fieldobject = (FieldObject)obj;
                FieldObject fieldobject2 = (FieldObject)obj1;
                return fieldobject.getBaseWidth() - fieldobject2.getBaseWidth();
            }

        };

    }

    /**
     * Codes -1 to 10 each have one shared instance. fromCode returns the shared instance for a
     * valid code, so those compare by identity; any other code trips the assertion and yields a
     * new instance whose toString is "?". isValidCode checks the same range.
     */
    public static final class CursorHit
    {

        public int getCode()
        {
            return code;
        }

        @Override
        public String toString()
        {
            switch(code)
            {
            case -1: 
                return "nothing";

            case 0:
                return "bottomBorder";

            case 1:
                return "rightBorder";

            case 2:
                return "bottomRightCorner";

            case 3:
                return "row";

            case 4:
                return "cell";

            case 5:
                return "column";

            case 6:
                return "rowLabel";

            case 7:
                return "field";

            case 8:
                return "columnLabel";

            case 9:
                return "sectHead";

            case 10:
                return "objInSectHead";
            }
            return "?";
        }

        public static CursorHit fromCode(int i)
        {
            switch(i)
            {
            default:
                CrystalAssert.assertTrue(false);
                return new CursorHit(i);

            case -1: 
                return NOTHING;

            case 0:
                return BOTTOM_BORDER;

            case 1:
                return RIGHT_BORDER;

            case 2:
                return BOTTOM_RIGHT_CORNER;

            case 3:
                return ROW;

            case 4:
                return CELL;

            case 5:
                return COLUMN;

            case 6:
                return ROW_LABEL;

            case 7:
                return FIELD;

            case 8:
                return COLUMN_LABEL;

            case 9:
                return SECT_HEAD;

            case 10:
                return OBJ_IN_SECT_HEAD;
            }
        }

        public static boolean isValidCode(int i)
        {
            return i >= -1 && i <= 10;
        }

        private CursorHit(int i)
        {
            code = i;
        }

        private final int code;
        public static final int NOTHING_CODE = -1;
        public static final int BOTTOM_BORDER_CODE = 0;
        public static final int RIGHT_BORDER_CODE = 1;
        public static final int BOTTOM_RIGHT_CORNER_CODE = 2;
        public static final int ROW_CODE = 3;
        public static final int CELL_CODE = 4;
        public static final int COLUMN_CODE = 5;
        public static final int ROW_LABEL_CODE = 6;
        public static final int FIELD_CODE = 7;
        public static final int COLUMN_LABEL_CODE = 8;
        public static final int SECT_HEAD_CODE = 9;
        public static final int OBJ_IN_SECT_HEAD_CODE = 10;
        public static final CursorHit NOTHING = new CursorHit(-1);
        public static final CursorHit BOTTOM_BORDER = new CursorHit(0);
        public static final CursorHit RIGHT_BORDER = new CursorHit(1);
        public static final CursorHit BOTTOM_RIGHT_CORNER = new CursorHit(2);
        public static final CursorHit ROW = new CursorHit(3);
        public static final CursorHit CELL = new CursorHit(4);
        public static final CursorHit COLUMN = new CursorHit(5);
        public static final CursorHit ROW_LABEL = new CursorHit(6);
        public static final CursorHit FIELD = new CursorHit(7);
        public static final CursorHit COLUMN_LABEL = new CursorHit(8);
        public static final CursorHit SECT_HEAD = new CursorHit(9);
        public static final CursorHit OBJ_IN_SECT_HEAD = new CursorHit(10);

    }


    /**
     * Two int arrays sized independently at construction, starting filled with zeros.
     */
    static class IntArrayPair
    {

        int first[];
        int second[];

        IntArrayPair(int i, int j)
        {
            first = new int[i];
            second = new int[j];
        }
    }

}
