/*
 * Presents a cross-tab grid, held in the grid field, as a report object. Most members forward to
 * that grid or to its ReportElementFlags definition, so the section itself keeps only borderStyle,
 * origin, width and height. Layout runs through relayout: alignCells positions the columns and
 * rows, then layoutChildren calls computeMargins, resets member sizes and sums column widths and
 * row heights into width, height and grid_size. tryPlaceElement resizes a header or border to fit
 * a requested rectangle and reruns layoutChildren when it changes something. writeBody and
 * writeChildren serialize flags, counts, format and members; readState reads writeBody's fields
 * back in the same order and readChildren reads the format.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.LayoutRect;
import com.dranetor.reports.common.LayoutSize;
import com.dranetor.reports.common.ScreenPoint;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.io.ReportReader;
import com.dranetor.reports.common.io.ReportWriter;
import com.dranetor.reports.common.io.StreamException;
import com.dranetor.reports.common.value.ValueType;
import com.dranetor.reports.reportdefinition.Format.Kind;
import java.awt.Color;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Nearly every member dereferences grid, so grid must be non-null before use. The two public
 * constructors leave it unset; only the protected constructor and setGrid assign it.
 */
public abstract class GridSection extends ReportObject
{

    /**
     * Leaves grid null, so setGrid must be called before any grid-backed member.
     */
    public GridSection(ObjectSource objectsource)
    {
        super(objectsource);
    }

    /**
     * Load-time constructor; grid is still unset afterwards and has to be supplied through
     * setGrid.
     */
    public GridSection(ObjectSource objectsource, ReportSettings reportsettings, LoadContext loadcontext)
    {
        super(objectsource, reportsettings, loadcontext);
    }

    /**
     * Returns null, so no renderer is supplied at this level.
     */
    public Renderer getRenderer()
    {
        return null;
    }

    /**
     * Fixed leading offset of 0.
     */
    int getLeadingOffset()
    {
        return 0;
    }

    protected String getLabel()
    {
        return null;
    }

    protected int getTypeCode()
    {
        return 0;
    }

    /**
     * Chains to the one-argument constructor, then asserts the cross-tab is non-null before
     * storing it as grid.
     */
    protected GridSection(ObjectSource objectsource, CrossTabBase crosstabbase)
    {
        this(objectsource);
        CrystalAssert.check(crosstabbase != null);
        grid = crosstabbase;
    }

    /**
     * Reports the section as splittable regardless of its contents.
     */
    public boolean isSplittable()
    {
        return true;
    }

    public CrossTabBase getGrid()
    {
        return grid;
    }

    void setGrid(CrossTabBase crosstabbase)
    {
        grid = crosstabbase;
    }

    public short getBorderStyle()
    {
        return borderStyle;
    }

    void resetCells()
    {
        grid.refreshColumnIndices();
    }

    void normalizeGrid()
    {
        grid.refreshRowIndices();
    }

    void setColumn(int i, CrossTabColumn crosstabcolumn)
    {
        grid.insertColumn(i, crosstabcolumn);
    }

    void setRow(int i, CrossTabRow crosstabrow)
    {
        grid.insertRow(i, crosstabrow);
    }

    /**
     * True when the grid has no template cell, or when the template cell's kind equals intKind. It
     * is false only when a template cell exists and has a different kind.
     */
    boolean isDefaultLayout()
    {
        boolean flag = true;
        CrossTabCell crosstabcell = grid.getTemplateCell();
        if(crosstabcell != null && crosstabcell.getKind() != intKind)
            flag = false;
        return flag;
    }

    /**
     * With flag true, every reached cell gets byteKind and intKind. With flag false, both kinds
     * are set to 0. A cell is changed only when both its column and its row are enabled; cells in
     * a disabled column or row keep their old kinds.
     */
    void applyBorders(boolean flag)
    {
        int i = 0;
        int j = 0;
        if(flag)
        {
            i = byteKind;
            j = intKind;
        }
        // Column and row counts are read once, so the loops assume the grid is not resized while
        // borders are applied.
        int k = grid.columnCount();
        int l = grid.rowCount();
        for(int i1 = 0; i1 < k; i1++)
        {
            CrossTabColumn crosstabcolumn = grid.getColumn(i1);
            CrystalAssert.check(crosstabcolumn != null);
            if(crosstabcolumn.isEnabled())
            {
                for(int j1 = 0; j1 < l; j1++)
                {
                    CrossTabRow crosstabrow = grid.getRow(j1);
                    CrystalAssert.check(crosstabrow != null);
                    if(crosstabrow.isEnabled())
                    {
                        // getCellAt takes the column index first and the row index second.
                        CrossTabCell crosstabcell = grid.getCellAt(i1, j1);
                        CrystalAssert.check(crosstabcell != null);
                        crosstabcell.setByteKind(i);
                        crosstabcell.setIntKind(j);
                    }
                }

            }
        }

    }

    /**
     * The default column, row and cell are the grid's last column, last row and template cell.
     */
    CrossTabColumn getDefaultColumn()
    {
        return grid.getLastColumn();
    }

    CrossTabRow getDefaultRow()
    {
        return grid.getLastRow();
    }

    CrossTabCell getDefaultCell()
    {
        return grid.getTemplateCell();
    }

    /**
     * Arguments are column index then row index, matching grid.getCellAt.
     */
    public CrossTabCell getCell(int i, int j)
    {
        return grid.getCellAt(i, j);
    }

    int indexOfRow(CrossTabRow crosstabrow)
    {
        return grid.indexOfVisibleRow(crosstabrow);
    }

    CrossTabColumn getVisibleColumn(int i)
    {
        return grid.getVisibleColumn(i);
    }

    CrossTabRow getVisibleRow(int i)
    {
        return grid.getVisibleRow(i);
    }

    void addColumn(CrossTabColumn crosstabcolumn)
    {
        grid.addColumn(crosstabcolumn);
    }

    void removeColumn(int i)
    {
        grid.removeColumnAt(i);
    }

    void addRow(CrossTabRow crosstabrow)
    {
        grid.addRow(crosstabrow);
    }

    void removeRow(int i)
    {
        grid.removeRowAt(i);
    }

    public int getFirstRowCellCount()
    {
        return grid.getFirstRowCellCount();
    }

    public CellValue getFirstRowValue(int i)
    {
        return grid.getFirstRowValue(i);
    }

    void updateCellValues(CellValue cellvalue)
    {
        grid.updateCellValues(cellvalue);
    }

    void trimCellsTo(int i)
    {
        grid.trimCellsTo(i);
    }

    boolean isRowBoundary(int i)
    {
        return grid.isRowBoundary(i);
    }

    int getLastLevelSpan()
    {
        return grid.getLastLevelSpan();
    }

    /**
     * Only the upper bound is asserted. A negative index reaches grid.getColumn unchecked.
     */
    void setColumnBackground(int i, Color color)
    {
        CrystalAssert.check(i < grid.columnCount());
        CrossTabColumn crosstabcolumn = grid.getColumn(i);
        CrystalAssert.check(crosstabcolumn != null);
        crosstabcolumn.setBackgroundColor(color);
    }

    Color getColumnBackground(int i)
    {
        CrystalAssert.check(i < grid.columnCount());
        CrossTabColumn crosstabcolumn = grid.getColumn(i);
        CrystalAssert.check(crosstabcolumn != null);
        return crosstabcolumn.getBackgroundColor();
    }

    /**
     * Same bound check as the column variant, against rowCount.
     */
    void setRowBackground(int i, Color color)
    {
        CrystalAssert.check(i < grid.rowCount());
        CrossTabRow crosstabrow = grid.getRow(i);
        CrystalAssert.check(crosstabrow != null);
        crosstabrow.setBackgroundColor(color);
    }

    Color getRowBackground(int i)
    {
        CrystalAssert.check(i < grid.rowCount());
        CrossTabRow crosstabrow = grid.getRow(i);
        CrystalAssert.check(crosstabrow != null);
        return crosstabrow.getBackgroundColor();
    }

    void setColumnName(int i, String s)
    {
        grid.setColumnName(i, s);
    }

    String getColumnName(int i)
    {
        return grid.getColumnName(i);
    }

    void setRowName(int i, String s)
    {
        grid.setRowName(i, s);
    }

    String getRowName(int i)
    {
        return grid.getRowName(i);
    }

    public ValueType getValueByName(String s)
    {
        return grid.getValueByName(s);
    }

    public CellValue findByName(String s)
    {
        return grid.findByName(s);
    }

    /**
     * The base class takes the new source first. Then every column, row and cell receives it, so
     * all members share the section's context. Each member is asserted non-null.
     */
    void setContext(ObjectSource objectsource)
    {
        super.setContext(objectsource);
        int i = grid.columnCount();
        for(int j = 0; j < i; j++)
        {
            CrossTabColumn crosstabcolumn = grid.getColumn(j);
            CrystalAssert.check(crosstabcolumn != null);
            crosstabcolumn.setContext(objectsource);
        }

        int k = grid.rowCount();
        for(int l = 0; l < k; l++)
        {
            CrossTabRow crosstabrow = grid.getRow(l);
            CrystalAssert.check(crosstabrow != null);
            crosstabrow.setContext(objectsource);
        }

        int i1 = grid.cellCount();
        for(int j1 = 0; j1 < i1; j1++)
        {
            CrossTabCell crosstabcell = grid.getCell(j1);
            CrystalAssert.check(crosstabcell != null);
            crosstabcell.setContext(objectsource);
        }

    }

    /**
     * A group area yields its group level plus one, so group level 0 gives 1. A report area yields
     * 0, so 0 marks the report area. Any other area kind fails the assertions.
     */
    public int getNestingDepth()
    {
        ObjectSource objectsource = getSource();
        CrystalAssert.check(objectsource != null);
        AreaPair areapair = objectsource.getAreaPair();
        CrystalAssert.check(areapair != null);
        if(areapair.isGroupArea())
        {
            // The cast is guarded by the assertion that a group area is a GroupAreaPair.
            CrystalAssert.check(areapair instanceof com.dranetor.reports.reportdefinition.AreaPair.GroupAreaPair);
            return ((com.dranetor.reports.reportdefinition.AreaPair.GroupAreaPair)areapair).getGroupLevel() + 1;
        } else
        {
            CrystalAssert.check(areapair.isReportArea());
            return 0;
        }
    }

    List getColumnList()
    {
        return grid.getColumns();
    }

    List getRowList()
    {
        return grid.getRows();
    }

    public int countAllRows()
    {
        return countRows(true);
    }

    public int countRows(boolean flag)
    {
        return grid.countColumns(flag);
    }

    public int countAllColumns()
    {
        return countColumns(true);
    }

    public int countColumns(boolean flag)
    {
        return grid.countRows(flag);
    }

    public int getColumnCount()
    {
        return grid.columnCount();
    }

    public int getRowCount()
    {
        return grid.rowCount();
    }

    int getBottomCount()
    {
        return grid.getGroupRowCount();
    }

    int getGridCount()
    {
        return grid.getCrossColumnCount();
    }

    public CrossTabColumn getColumn(int i)
    {
        return grid.getColumn(i);
    }

    public CrossTabRow getRow(int i)
    {
        return grid.getRow(i);
    }

    public int getNestedCount()
    {
        return grid.getHeaderColumnCount();
    }

    public int getColumnTotal()
    {
        return grid.columnCount();
    }

    public int getRowTotal()
    {
        return grid.rowCount();
    }

    public CrossTabColumn getColumnAt(int i)
    {
        return grid.getColumn(i);
    }

    public CrossTabRow getRowAt(int i)
    {
        return grid.getRow(i);
    }

    int getOffsetCount()
    {
        return grid.getSummaryRowCount();
    }

    int getIndexCount()
    {
        return grid.getOuterColumnCount();
    }

    boolean hasRowBorders()
    {
        return grid.isExpandable();
    }

    boolean isEmptyGrid()
    {
        return grid.isCollapsible();
    }

    /**
     * From here on, each flag accessor reads or writes the grid's ReportElementFlags definition
     * and asserts that it exists. The section keeps no copy of these values, and writeBody
     * serializes them directly from the definition.
     */
    public boolean isSuppressed()
    {
        ReportElementFlags reportelementflags = grid.getDefinition();
        CrystalAssert.check(reportelementflags != null);
        return reportelementflags.isSuppressed();
    }

    void setSuppressed(boolean flag)
    {
        ReportElementFlags reportelementflags = grid.getDefinition();
        CrystalAssert.check(reportelementflags != null);
        reportelementflags.setSuppressed(flag);
    }

    public boolean isFramed()
    {
        ReportElementFlags reportelementflags = grid.getDefinition();
        CrystalAssert.check(reportelementflags != null);
        return reportelementflags.isFramed();
    }

    void setFramed(boolean flag)
    {
        ReportElementFlags reportelementflags = grid.getDefinition();
        CrystalAssert.check(reportelementflags != null);
        reportelementflags.setFramed(flag);
    }

    void setBackgroundColor(Color color)
    {
        ReportElementFlags reportelementflags = grid.getDefinition();
        CrystalAssert.check(reportelementflags != null);
        reportelementflags.setBackgroundColor(color);
    }

    Color getBackgroundColor()
    {
        ReportElementFlags reportelementflags = grid.getDefinition();
        CrystalAssert.check(reportelementflags != null);
        return reportelementflags.getBackgroundColor();
    }

    /**
     * width and height are assigned only by layoutChildren and readState.
     */
    public int getGridWidth()
    {
        return width;
    }

    int getGridHeight()
    {
        return height;
    }

    public int getExtraSpace()
    {
        return 0;
    }

    /**
     * Content height is the grid height, which exceedsLimit compares against.
     */
    public int getContentHeight()
    {
        return getGridHeight();
    }

    public boolean isRepeating()
    {
        ReportElementFlags reportelementflags = grid.getDefinition();
        CrystalAssert.check(reportelementflags != null);
        return reportelementflags.isRepeating();
    }

    void setRepeating(boolean flag)
    {
        ReportElementFlags reportelementflags = grid.getDefinition();
        CrystalAssert.check(reportelementflags != null);
        reportelementflags.setRepeating(flag);
    }

    public boolean isCollapsible()
    {
        ReportElementFlags reportelementflags = grid.getDefinition();
        CrystalAssert.check(reportelementflags != null);
        return reportelementflags.isCollapsible();
    }

    void setCollapsible(boolean flag)
    {
        ReportElementFlags reportelementflags = grid.getDefinition();
        CrystalAssert.check(reportelementflags != null);
        reportelementflags.setCollapsible(flag);
    }

    public boolean isFixedSize()
    {
        ReportElementFlags reportelementflags = grid.getDefinition();
        CrystalAssert.check(reportelementflags != null);
        return reportelementflags.isFixedSize();
    }

    void setFixedSize(boolean flag)
    {
        ReportElementFlags reportelementflags = grid.getDefinition();
        CrystalAssert.check(reportelementflags != null);
        reportelementflags.setFixedSize(flag);
    }

    public boolean isWordWrap()
    {
        ReportElementFlags reportelementflags = grid.getDefinition();
        CrystalAssert.check(reportelementflags != null);
        return reportelementflags.isWordWrap();
    }

    void setWordWrap(boolean flag)
    {
        ReportElementFlags reportelementflags = grid.getDefinition();
        CrystalAssert.check(reportelementflags != null);
        reportelementflags.setWordWrap(flag);
    }

    public boolean isHidden()
    {
        ReportElementFlags reportelementflags = grid.getDefinition();
        CrystalAssert.check(reportelementflags != null);
        return reportelementflags.isHidden();
    }

    public boolean isShrinkable()
    {
        ReportElementFlags reportelementflags = grid.getDefinition();
        CrystalAssert.check(reportelementflags != null);
        return reportelementflags.isShrinkable();
    }

    /**
     * Returns -1 as the value for an unset entry.
     */
    int getUnsetValue()
    {
        return -1;
    }

    /**
     * Intentionally empty; the spacing index is ignored here.
     */
    void clearSpacing(int i)
    {
    }

    void setLinked(boolean flag)
    {
        ReportElementFlags reportelementflags = grid.getDefinition();
        CrystalAssert.check(reportelementflags != null);
        reportelementflags.setLinked(flag);
    }

    public boolean isLinked()
    {
        ReportElementFlags reportelementflags = grid.getDefinition();
        CrystalAssert.check(reportelementflags != null);
        return reportelementflags.isLinked();
    }

    void setRightAligned(boolean flag)
    {
        ReportElementFlags reportelementflags = grid.getDefinition();
        CrystalAssert.check(reportelementflags != null);
        reportelementflags.setRightAligned(flag);
    }

    public boolean isRightAligned()
    {
        ReportElementFlags reportelementflags = grid.getDefinition();
        CrystalAssert.check(reportelementflags != null);
        return reportelementflags.isRightAligned();
    }

    void setKeepTogether(boolean flag)
    {
        ReportElementFlags reportelementflags = grid.getDefinition();
        CrystalAssert.check(reportelementflags != null);
        reportelementflags.setKeepTogether(flag);
    }

    public boolean isKeepTogether()
    {
        ReportElementFlags reportelementflags = grid.getDefinition();
        CrystalAssert.check(reportelementflags != null);
        return reportelementflags.isKeepTogether();
    }

    void setPaddingValue(int i)
    {
        ReportElementFlags reportelementflags = grid.getDefinition();
        CrystalAssert.check(reportelementflags != null);
        reportelementflags.setPaddingValue(i);
    }

    public int getPaddingValue()
    {
        ReportElementFlags reportelementflags = grid.getDefinition();
        CrystalAssert.check(reportelementflags != null);
        return reportelementflags.getPaddingValue();
    }

    public Format getFormat()
    {
        ReportElementFlags reportelementflags = grid.getDefinition();
        CrystalAssert.check(reportelementflags != null);
        return reportelementflags.getFormat();
    }

    void setFormat(Format format)
    {
        ReportElementFlags reportelementflags = grid.getDefinition();
        CrystalAssert.check(reportelementflags != null);
        reportelementflags.setFormat(format);
    }

    List getItemList()
    {
        ReportElementFlags reportelementflags = grid.getDefinition();
        CrystalAssert.check(reportelementflags != null);
        return reportelementflags.getItemList();
    }

    List getAnnotations()
    {
        ReportElementFlags reportelementflags = grid.getDefinition();
        CrystalAssert.check(reportelementflags != null);
        return reportelementflags.getAnnotations();
    }

    List getDetails()
    {
        ReportElementFlags reportelementflags = grid.getDefinition();
        CrystalAssert.check(reportelementflags != null);
        return reportelementflags.getDetails();
    }

    void setItemList(List list)
    {
        ReportElementFlags reportelementflags = grid.getDefinition();
        CrystalAssert.check(reportelementflags != null);
        reportelementflags.setItemList(list);
    }

    void setAnnotations(List list)
    {
        ReportElementFlags reportelementflags = grid.getDefinition();
        CrystalAssert.check(reportelementflags != null);
        reportelementflags.setAnnotations(list);
    }

    void setDetails(List list)
    {
        ReportElementFlags reportelementflags = grid.getDefinition();
        CrystalAssert.check(reportelementflags != null);
        reportelementflags.setDetails(list);
    }

    /**
     * countBefore, countAfter and countTotal feed layoutChildren's level calculations.
     */
    public int countBefore(int i)
    {
        return grid.countBefore(i);
    }

    public int countAfter(int i)
    {
        return grid.countAfter(i);
    }

    public int getTotalCount()
    {
        return grid.countTotal();
    }

    int getRowLevelIndex(int i)
    {
        return grid.getRowLevelIndex(i);
    }

    int getColumnLevelSpan(int i)
    {
        return grid.getColumnLevelSpan(i);
    }

    int getNestedTotal()
    {
        return grid.getRowLevelCount();
    }

    /**
     * Returns the grid's row index for level i; alignCells makes the same grid call to detect
     * innermost-level columns.
     */
    public int countBelow(int i)
    {
        return grid.getRowIndexOfLevel(i);
    }

    public int countFrom(int i)
    {
        return grid.getCellSpan(i);
    }

    /**
     * Finishes all columns, then all rows, then every element of every cell. Unlike most loops
     * here, null cell elements are skipped rather than asserted. The column and row counts are
     * re-read on every iteration.
     */
    void finalizeMembers()
    {
        int i = 0;
        for(i = 0; i < getColumnCount(); i++)
            getColumn(i).finish();

        for(i = 0; i < getRowCount(); i++)
            getRow(i).finish();

        CrossTabBase crosstabbase = getGrid();
        for(i = 0; i < crosstabbase.cellCount(); i++)
        {
            CrossTabCell crosstabcell = crosstabbase.getCell(i);
            int j = crosstabcell.getElementCount();
            for(int k = 0; k < j; k++)
            {
                LayoutElement layoutelement = crosstabcell.getElement(k);
                if(layoutelement != null)
                    layoutelement.finalizeMembers();
            }

        }

    }

    /**
     * Returns null when the definition's detail list is empty. Otherwise it finds the positions of
     * the cell's column and row by equals scans, leaving -1 for a member that is not found, and
     * passes both as shorts with the list to GridFormat.create. For example, a cell in the third
     * column and first row gives (2, 0).
     */
    GridFormat createSpan(CrossTabCell crosstabcell)
    {
        ReportElementFlags reportelementflags = grid.getDefinition();
        CrystalAssert.check(reportelementflags != null);
        List list = reportelementflags.getDetails();
        if(list.size() == 0)
            return null;
        CrossTabColumn crosstabcolumn = crosstabcell.getColumn();
        CrystalAssert.check(crosstabcolumn != null);
        int k = -1;
        int i1 = getColumnCount();
        for(int i = 0; i < i1; i++)
            if(grid.getColumn(i).equals(crosstabcolumn))
            {
                k = i;
                break;
            }

        CrossTabRow crosstabrow = crosstabcell.getRow();
        CrystalAssert.check(crosstabrow != null);
        int l = -1;
        int j1 = getRowCount();
        for(int j = 0; j < j1; j++)
            if(getRow(j).equals(crosstabrow))
            {
                l = j;
                break;
            }

        // Indices must stay below 256 (MAX_INDEX + 1) before the narrowing casts to short; -1 also
        // passes these checks.
        CrystalAssert.check(k < 256);
        CrystalAssert.check(l < 256);
        return GridFormat.create((short)k, (short)l, list);
    }

    void bindSubElement(CellValue cellvalue, LayoutElement layoutelement)
    {
        grid.applyFormatTo(cellvalue, layoutelement);
    }

    /**
     * Derives one padding value per column and one per row from the bounds of the member's header,
     * its border and every element of its cells. Columns use top and left differences between end
     * and start bounds; rows use width and height differences. Null headers and borders are
     * skipped, while cell elements are asserted non-null.
     */
    protected void computeMargins()
    {
        int i = grid.columnCount();
        for(int j = 0; j < i; j++)
        {
            // Both maxima start at 0, so a negative difference never lowers the padding below 0.
            int i1 = 0;
            int k1 = 0;
            CrossTabColumn crosstabcolumn = grid.getColumn(j);
            CrystalAssert.check(crosstabcolumn != null);
            LayoutElement layoutelement = crosstabcolumn.getHeader();
            if(layoutelement != null)
            {
                LayoutRect layoutrect = layoutelement.getBounds();
                LayoutRect layoutrect2 = layoutelement.getBoundsEnd();
                i1 = Math.max(i1, layoutrect2.top - layoutrect.top);
                k1 = Math.max(k1, layoutrect.left - layoutrect2.left);
            }
            LayoutBorder layoutborder = crosstabcolumn.getBorder();
            if(layoutborder != null)
            {
                LayoutRect layoutrect1 = layoutborder.getBounds();
                LayoutRect layoutrect3 = layoutborder.getBoundsEnd();
                i1 = Math.max(i1, layoutrect3.top - layoutrect1.top);
                k1 = Math.max(k1, layoutrect1.left - layoutrect3.left);
            }
            int l1 = crosstabcolumn.getCellCount();
            for(int i3 = 0; i3 < l1; i3++)
            {
                CrossTabCell crosstabcell = crosstabcolumn.getCell(i3);
                CrystalAssert.check(crosstabcell != null);
                int j3 = crosstabcell.getElementCount();
                for(int k2 = 0; k2 < j3; k2++)
                {
                    LayoutElement layoutelement1 = crosstabcell.getElement(k2);
                    CrystalAssert.check(layoutelement1 != null);
                    LayoutRect layoutrect5 = layoutelement1.getBounds();
                    LayoutRect layoutrect7 = layoutelement1.getBoundsEnd();
                    i1 = Math.max(i1, layoutrect7.top - layoutrect5.top);
                    k1 = Math.max(k1, layoutrect5.left - layoutrect7.left);
                }

            }

            // The padding is the truncated average. For example, a top difference of 11 and a left
            // difference of 4 give (11 + 4) / 2 = 7.
            crosstabcolumn.setPadding((i1 + k1) / 2);
        }

        int k = grid.rowCount();
        for(int l = 0; l < k; l++)
        {
            int j1 = 0;
            int l1 = 0;
            CrossTabRow crosstabrow = grid.getRow(l);
            CrystalAssert.check(crosstabrow != null);
            LayoutElement layoutelement2 = crosstabrow.getHeader();
            if(layoutelement2 != null)
            {
                LayoutRect layoutrect1 = layoutelement2.getBounds();
                LayoutRect layoutrect4 = layoutelement2.getBoundsEnd();
                j1 = Math.max(j1, layoutrect4.width - layoutrect1.width);
                l1 = Math.max(l1, layoutrect1.height - layoutrect4.height);
            }
            LayoutBorder layoutborder1 = crosstabrow.getBorder();
            if(layoutborder1 != null)
            {
                LayoutRect layoutrect2 = layoutborder1.getBounds();
                LayoutRect layoutrect5 = layoutborder1.getBoundsEnd();
                j1 = Math.max(j1, layoutrect5.width - layoutrect2.width);
                l1 = Math.max(l1, layoutrect2.height - layoutrect5.height);
            }
            int i2 = crosstabrow.getCellCount();
            for(int j2 = 0; j2 < i2; j2++)
            {
                CrossTabCell crosstabcell1 = crosstabrow.getCell(j2);
                CrystalAssert.check(crosstabcell1 != null);
                int k3 = crosstabcell1.getElementCount();
                for(int l2 = 0; l2 < k3; l2++)
                {
                    LayoutElement layoutelement3 = crosstabcell1.getElement(l2);
                    CrystalAssert.check(layoutelement3 != null);
                    LayoutRect layoutrect6 = layoutelement3.getBounds();
                    LayoutRect layoutrect8 = layoutelement3.getBoundsEnd();
                    j1 = Math.max(j1, layoutrect8.width - layoutrect6.width);
                    l1 = Math.max(l1, layoutrect6.height - layoutrect8.height);
                }

            }

            // Same truncated average for rows. For example, a width difference of 9 and a height
            // difference of 0 give 4.
            crosstabrow.setPadding((j1 + l1) / 2);
        }

    }

    /**
     * Builds a new point from the section's own width and height fields, not from the base layout
     * size.
     */
    ScreenPoint getSize()
    {
        return new ScreenPoint(width, height);
    }

    ScreenPoint getFullSize()
    {
        return getLayoutSize();
    }

    LayoutSize getSectionBounds()
    {
        return getLayoutBounds();
    }

    /**
     * Searches columns, then rows, then cells, and stops at the first member that holds the
     * object.
     */
    boolean containsElement(ReportObject reportobject)
    {
        int i = grid.columnCount();
        for(int j = 0; j < i; j++)
        {
            CrossTabColumn crosstabcolumn = grid.getColumn(j);
            CrystalAssert.check(crosstabcolumn != null);
            if(crosstabcolumn.containsElement(reportobject))
                return true;
        }

        int k = grid.rowCount();
        for(int l = 0; l < k; l++)
        {
            CrossTabRow crosstabrow = grid.getRow(l);
            CrystalAssert.check(crosstabrow != null);
            if(crosstabrow.containsElement(reportobject))
                return true;
        }

        int i1 = grid.cellCount();
        for(int j1 = 0; j1 < i1; j1++)
        {
            CrossTabCell crosstabcell = grid.getCell(j1);
            CrystalAssert.check(crosstabcell != null);
            if(crosstabcell.containsElement(reportobject))
                return true;
        }

        return false;
    }

    /**
     * Resets rows before columns; the grid structure itself is left untouched.
     */
    void resetLayout()
    {
        int i = grid.rowCount();
        for(int j = 0; j < i; j++)
        {
            CrossTabRow crosstabrow = grid.getRow(j);
            CrystalAssert.check(crosstabrow != null);
            crosstabrow.reset();
        }

        int k = grid.columnCount();
        for(int l = 0; l < k; l++)
        {
            CrossTabColumn crosstabcolumn = grid.getColumn(l);
            CrystalAssert.check(crosstabcolumn != null);
            crosstabcolumn.reset();
        }

    }

    /**
     * Order matters. alignCells positions members using the current width and height, through
     * getSize. layoutChildren then recomputes those fields for the next pass.
     */
    void relayout(LayoutRect layoutrect)
    {
        super.relayout(layoutrect);
        alignCells();
        layoutChildren();
    }

    /**
     * Returns the smallest non-zero column width. With no columns, or only zero-width columns, it
     * returns Integer.MAX_VALUE (0x7fffffff). For example, widths 0, 300 and 120 give 120.
     */
    int getMinimumWidth()
    {
        int i = 0x7fffffff;
        int j = grid.columnCount();
        for(int k = 0; k < j; k++)
        {
            CrossTabColumn crosstabcolumn = grid.getColumn(k);
            CrystalAssert.check(crosstabcolumn != null);
            int l = crosstabcolumn.getSize().getWidth();
            if(i > l && l != 0)
                i = l;
        }

        return i;
    }

    /**
     * Returns without change on an empty grid. Otherwise it recomputes margins and member sizes,
     * sets grid_size to an offset taken from the last row and last column, and returns early when
     * there are no totals or no row levels. Only after both early exits does it compute width, by
     * either the keep-together or the default branch, and height, then enlarge grid_size by both.
     */
    void layoutChildren()
    {
        int i = 0;
        int j = 0;
        // Guards the getRow(l - 1) and getColumn(k - 1) calls below from indexing an empty list.
        if(grid.columnCount() == 0 || grid.rowCount() == 0)
            return;
        computeMargins();
        int k = grid.columnCount();
        for(int i1 = 0; i1 < k; i1++)
        {
            CrossTabColumn crosstabcolumn = grid.getColumn(i1);
            CrystalAssert.check(crosstabcolumn != null);
            crosstabcolumn.resetSize();
        }

        int l = grid.rowCount();
        for(int j1 = 0; j1 < l; j1++)
        {
            CrossTabRow crosstabrow = grid.getRow(j1);
            CrystalAssert.check(crosstabrow != null);
            crosstabrow.resetSize();
        }

        // The grid_size offset starts from the last row's top and the last column's left, plus
        // LEFT spacing. BOTTOM spacing is added to the vertical part.
        int k1 = grid.getRow(l - 1).getSize().top;
        int l1 = grid.getColumn(k - 1).getSize().left + getSpacing(Kind.LEFT);
        int j2 = k1 + getSpacing(Kind.BOTTOM);
        grid_size = new LayoutSize(l1, j2);
        int i3 = grid.countTotal();
        // With no totals, grid_size keeps only the offset, and width and height keep their
        // previous values.
        if(i3 == 0)
            return;
        // k2 bounds how many COLUMN_GAP spacings the default branch adds. Only the first k2 - 1
        // columns visited from the right receive one.
        int k2 = grid.countAfter(i3 - 1);
        CrystalAssert.check(k2 > 0);
        int l3 = grid.getRowLevelCount();
        if(l3 == 0)
            return;
        // l2 plays the same role for ROW_GAP in the height loop.
        int l2 = grid.getColumnLevelSpan(l3 - 1);
        CrystalAssert.check(l2 > 0);
        ReportElementFlags reportelementflags = grid.getDefinition();
        CrystalAssert.check(reportelementflags != null);
        // The innermost level starts at column i5. Its widthValue steps down by the padding per
        // column, from a start k3 that covers every column's preferred width plus its offset. For
        // example, with i5 = 1, padding 100 and preferred widths 500 and 300, the candidates are
        // 500 and 400, so k3 = 500 and the width values are 500 and 400.
        if(reportelementflags.isKeepTogether())
        {
            // columns are staggered by the padding value from the innermost level onwards
            int i2 = reportelementflags.getPaddingValue();
            int k3 = 0;
            int i4 = grid.countTotal();
            int i5 = 0;
            CrystalAssert.check(i4 > 0);
            if(i4 != 0)
                i5 = grid.countBefore(i4 - 1);
            for(int j3 = i5; j3 < grid.columnCount(); j3++)
            {
                CrossTabColumn crosstabcolumn1 = grid.getColumn(j3);
                CrystalAssert.check(crosstabcolumn1 != null);
                int i6 = crosstabcolumn1.getPreferredWidth();
                // A zero preferred width is asserted to occur only on column 0 of a top-level
                // section. A positive width limit then becomes the width plus twice the padding
                // and twice the extra padding. Otherwise the border is set to 1440 and the
                // column's layout width is used.
                if(i6 == 0)
                {
                    CrystalAssert.check(isTopLevel() && j3 == 0 && crosstabcolumn1.isFirstInRow(j3));
                    if(reportelementflags.getPreferredWidthLimit() > 0)
                    {
                        i6 = reportelementflags.getPreferredWidthLimit() + 2 * crosstabcolumn1.getPadding() + 2 * crosstabcolumn1.getExtraPadding();
                        crosstabcolumn1.setPreferredWidth(i6);
                    } else
                    {
                        crosstabcolumn1.getBorder().setWidth(1440);
                        i6 = crosstabcolumn1.getLayoutWidth();
                        reportelementflags.setPreferredWidth(1440);
                    }
                }
                if(i6 + i2 * (j3 - i5) > k3)
                    k3 = i6 + i2 * (j3 - i5);
            }

            int j4 = 0;
            for(int j5 = i5; j5 < grid.columnCount(); j5++)
            {
                CrossTabColumn crosstabcolumn3 = grid.getColumn(j5);
                CrystalAssert.check(crosstabcolumn3 != null);
                j4 += crosstabcolumn3.getSize().getWidth();
                crosstabcolumn3.setWidth(crosstabcolumn3.getSize().getWidth());
                crosstabcolumn3.setWidthValue(k3 - i2 * (j5 - i5));
                // Borders are zeroed on every innermost column except column 0 of a top-level
                // section.
                if(j5 != 0 || !isTopLevel())
                {
                    LayoutBorder layoutborder2 = crosstabcolumn3.getBorder();
                    if(layoutborder2 != null)
                        layoutborder2.setWidth(0);
                }
            }

            CrystalAssert.check(i5 < grid.columnCount());
            // One COLUMN_GAP is added per gap between innermost columns, which is their count
            // minus one.
            j4 += getSpacing(Kind.COLUMN_GAP) * ((grid.columnCount() - i5) - 1);
            int k5 = getSpacing(Kind.CELL_GAP);
            // Outer columns, walked right to left, each add CELL_GAP plus their preferred width to
            // k3. Each stores the running k3 as widthValue and the innermost columns' combined
            // width as width. For example, k3 = 500, CELL_GAP 20 and a preferred width of 200 give
            // 720.
            for(int k4 = i5; k4 > 0; k4--)
            {
                CrossTabColumn crosstabcolumn5 = grid.getColumn(k4 - 1);
                k3 += k5 + crosstabcolumn5.getPreferredWidth();
                crosstabcolumn5.setWidthValue(k3);
                crosstabcolumn5.setWidth(j4);
                LayoutBorder layoutborder3 = crosstabcolumn5.getBorder();
                if(layoutborder3 != null)
                    layoutborder3.setWidth(0);
            }

            width = k3;
        } else
        {
            // Walks columns from last to first. l4 accumulates actual widths into each column's
            // width. k6 accumulates preferred widths into widthValue, and j7 carries the span
            // since the last column that is not first in its row.
            int l4 = 0;
            int k6 = 0;
            int j7 = 0;
            int l5 = getSpacing(Kind.COLUMN_GAP);
            int i6 = getSpacing(Kind.CELL_GAP);
            int l6 = 0;
            for(int i7 = k; i7 > 0; i7--)
            {
                CrossTabColumn crosstabcolumn7 = grid.getColumn(i7 - 1);
                CrystalAssert.check(crosstabcolumn7 != null);
                l4 += crosstabcolumn7.getSize().getWidth();
                crosstabcolumn7.setWidth(l4);
                if(l6 < k2 - 1)
                {
                    l6++;
                    l4 += l5;
                }
                // A column that is not first in its row gets preferred width 0 and resets j7, so
                // it adds nothing to k6. A first-in-row column receives j7 as its preferred width
                // only when there is more than one column; a single column keeps its own.
                if(!crosstabcolumn7.isFirstInRow(i7 - 1))
                {
                    j7 = 0;
                    crosstabcolumn7.setPreferredWidth(j7);
                    crosstabcolumn7.setWidthValue(k6);
                } else
                if(k > 1)
                {
                    crosstabcolumn7.setPreferredWidth(j7);
                    crosstabcolumn7.setWidthValue(k6);
                }
                k6 += crosstabcolumn7.getPreferredWidth();
                j7 += crosstabcolumn7.getPreferredWidth();
                if(crosstabcolumn7.isFirstInRow(i7 - 1))
                    j7 += i6;
                // CELL_GAP goes between columns: not after the last column, which is visited
                // first, and not before column 0 of a top-level section.
                if(i7 != k && (!isTopLevel() || i7 != 1))
                    k6 += i6;
            }

            // When every preferred width came out 0, the width falls back to column 0's border
            // width plus twice its side padding and twice its side extra padding.
            if(k6 == 0 && k > 0)
            {
                k6 = grid.getColumn(0).getBorder().getWidth() + (2 * grid.getColumn(0).getSidePadding() + 2 * grid.getColumn(0).getSideExtraPadding());
                grid.getColumn(0).setWidthValue(k6);
            }
            width = k6;
        }
        // Spacing of kinds TOP and RIGHT is added to the width here. FIRST and LAST are added to
        // the height further down.
        width += getSpacing(Kind.TOP);
        width += getSpacing(Kind.RIGHT);
        int i5 = 0;
        int k7 = 0;
        int k8 = 0;
        int l7 = getSpacing(Kind.ROW_GAP);
        int i8 = getSpacing(Kind.ROW_CELL_GAP);
        int j8 = 0;
        // Mirrors the column loop for rows. It uses ROW_GAP bounded by l2 - 1 and ROW_CELL_GAP,
        // and writes heights and height values.
        for(int l8 = l; l8 > 0; l8--)
        {
            CrossTabRow crosstabrow4 = grid.getRow(l8 - 1);
            CrystalAssert.check(crosstabrow4 != null);
            i5 += crosstabrow4.getSize().getHeight();
            crosstabrow4.setHeight(i5);
            if(j8 < l2 - 1)
            {
                j8++;
                i5 += l7;
            }
            if(!crosstabrow4.isFirstInRow(l8 - 1))
            {
                k8 = 0;
                crosstabrow4.setPreferredHeight(k8);
                crosstabrow4.setHeightValue(k7);
            } else
            if(l > 1)
            {
                crosstabrow4.setPreferredHeight(k8);
                crosstabrow4.setHeightValue(k7);
            }
            k7 += crosstabrow4.getPreferredHeight();
            k8 += crosstabrow4.getPreferredHeight();
            if(crosstabrow4.isFirstInRow(l8 - 1))
                k8 += i8;
            if(l8 != l && (!isTopLevel() || l8 != 1))
                k7 += i8;
        }

        // Same fallback as for width, built from row 0's border height, padding and extra padding.
        if(k7 == 0 && l > 0)
        {
            k7 = grid.getRow(0).getBorder().getHeight() + (2 * grid.getRow(0).getPadding() + 2 * grid.getRow(0).getExtraPadding());
            grid.getRow(0).setHeightValue(k7);
        }
        height = k7;
        height += getSpacing(Kind.FIRST);
        height += getSpacing(Kind.LAST);
        // grid_size ends as the earlier offset plus the newly computed width and height.
        grid_size = new LayoutSize(grid_size.width + width, grid_size.height + height);
    }

    /**
     * The base point is the section's own size, clipped by min against the layout size. Columns
     * are visited from last to first, or from first to last when linked. Each column is placed at
     * a running offset i that starts at the base height and grows by the column's width, plus
     * COLUMN_GAP when that width is non-zero. For example, starting at 50 with widths 300, 0 and
     * 200 and a gap of 20, the offsets are 50, 370 and 370.
     */
    protected void alignCells()
    {
        ScreenPoint screenpoint = getSize();
        ScreenPoint screenpoint1 = getLayoutSize();
        ScreenPoint screenpoint2 = screenpoint.min(screenpoint1.width, screenpoint1.height);
        int i = screenpoint2.height;
        // j is the index of the last level, used to pick out innermost-level columns under
        // keep-together.
        int j = grid.countTotal() - 1;
        ScreenPoint screenpoint3 = new ScreenPoint(screenpoint2.width, screenpoint2.height);
        screenpoint3 = screenpoint3.offsetWidth(-1 * getSpacing(Kind.RIGHT));
        ReportElementFlags reportelementflags = grid.getDefinition();
        CrystalAssert.check(reportelementflags != null);
        int k = grid.columnCount();
        for(int l = 0; l < k; l++)
        {
            boolean flag = reportelementflags.isLinked();
            int i1 = (k - l) - 1;
            if(flag)
                i1 = l;
            CrossTabColumn crosstabcolumn = grid.getColumn(i1);
            CrystalAssert.check(crosstabcolumn != null);
            crosstabcolumn.setTop(i);
            crosstabcolumn.setLeft(screenpoint2.width);
            int j1 = grid.getRowIndexOfLevel(i1);
            // Innermost-level columns under keep-together, and every column when linked, get the
            // running offset as their vertical extent. Other columns get the base point minus
            // RIGHT spacing.
            if(reportelementflags.isKeepTogether() && j1 == j || flag)
                crosstabcolumn.setSize(new ScreenPoint(screenpoint3.width, i));
            else
                crosstabcolumn.setSize(screenpoint3);
            int k1 = crosstabcolumn.getSize().getWidth();
            i += k1;
            if(k1 != 0)
                i += getSpacing(Kind.COLUMN_GAP);
        }

        // Rows run the same way. The offset starts at the base width and the order is reversed
        // unless right-aligned. Right-aligned rows take the running offset as their horizontal
        // extent, and the others take the base point minus LAST spacing.
        int l1 = screenpoint2.width;
        ScreenPoint screenpoint4 = new ScreenPoint(screenpoint2.width, screenpoint2.height);
        screenpoint4 = screenpoint4.offsetHeight(-getSpacing(Kind.LAST));
        int i2 = grid.rowCount();
        for(int j2 = 0; j2 < i2; j2++)
        {
            boolean flag1 = reportelementflags.isRightAligned();
            int k2 = (i2 - j2) - 1;
            if(flag1)
                k2 = j2;
            CrossTabRow crosstabrow = grid.getRow(k2);
            CrystalAssert.check(crosstabrow != null);
            crosstabrow.setLeft(l1);
            crosstabrow.setTop(screenpoint2.height);
            crosstabrow.setSize(screenpoint2);
            if(flag1)
                crosstabrow.setSize(new ScreenPoint(l1, screenpoint4.height));
            else
                crosstabrow.setSize(screenpoint4);
            int l2 = crosstabrow.getSize().getHeight();
            l1 += l2;
            if(l2 != 0)
                l1 += getSpacing(Kind.ROW_GAP);
        }

        // origin records the layout size; writeBody serializes it.
        origin = screenpoint1;
    }

    void render(RenderContext rendercontext)
    {
        renderInternal(rendercontext, false);
    }

    void renderInternal(RenderContext rendercontext, boolean flag)
    {
        getBounds();
        layoutChildren();
        getBounds();
        getSource();
        CrystalAssert.check(false);
    }

    void flush()
    {
        grid.flush();
    }

    public int getSpacing(Kind kind)
    {
        ReportElementFlags reportelementflags = grid.getDefinition();
        CrystalAssert.check(reportelementflags != null);
        if(!reportelementflags.isSuppressed())
            return 0;
        else
            return reportelementflags.getFormat().spacingOf(kind);
    }

    public boolean hasSpacing(Kind kind)
    {
        ReportElementFlags reportelementflags = grid.getDefinition();
        CrystalAssert.check(reportelementflags != null);
        return reportelementflags.hasSpacing(kind);
    }

    /**
     * A target rectangle 60 or smaller in either dimension returns true at once with no change.
     * Otherwise the element is offered to columns and then to rows, each loop stopping at its
     * first acceptance. Both loops run whatever the first one found. If neither accepts, the
     * element is matched against column headers and borders, then row headers and borders, and
     * size differences are spread to neighbours. Any successful placement reruns layoutChildren
     * before returning.
     */
    boolean tryPlaceElement(ReportObject reportobject, LayoutRect layoutrect)
    {
        boolean flag = false;
        if(layoutrect.height() <= 60 || layoutrect.width() <= 60)
            return true;
        int i = grid.columnCount();
        for(int j = 0; j < i; j++)
        {
            CrossTabColumn crosstabcolumn = grid.getColumn(j);
            CrystalAssert.check(crosstabcolumn != null);
            if(crosstabcolumn.placeElement(reportobject, layoutrect))
            {
                flag = true;
                break;
            }
        }

        int k = grid.rowCount();
        for(int l = 0; l < k; l++)
        {
            CrossTabRow crosstabrow = grid.getRow(l);
            CrystalAssert.check(crosstabrow != null);
            if(crosstabrow.placeElement(reportobject, layoutrect))
            {
                flag = true;
                break;
            }
        }

        // i1 = 1 means the change spans every remaining member, and 0 confines it to the matched
        // one. j1 marks a header or border match. k1 and l1 hold the width and height differences.
        int i1 = 1;
        int j1 = 0;
        int k1 = 0;
        int l1 = 0;
        if(!flag)
        {
            l1 = layoutrect.height() - reportobject.getHeight();
            int i2;
            for(i2 = 0; i2 < i; i2++)
            {
                CrossTabColumn crosstabcolumn3 = grid.getColumn(i2);
                CrystalAssert.check(crosstabcolumn3 != null);
                ReportElementFlags reportelementflags = grid.getDefinition();
                CrystalAssert.check(reportelementflags != null);
                boolean flag1 = reportelementflags.isKeepTogether();
                // A header match takes the rectangle's width. Under keep-together it also takes
                // the rectangle as the column's bounds, relays out and returns at once.
                if(reportobject.equals(crosstabcolumn3.getHeader()))
                {
                    crosstabcolumn3.getHeader().setWidth(layoutrect.width());
                    j1 = 1;
                    flag = true;
                    if(flag1)
                    {
                        crosstabcolumn3.setBounds(layoutrect);
                        layoutChildren();
                        return true;
                    }
                    break;
                }
                if(!reportobject.equals(crosstabcolumn3.getBorder()))
                    continue;
                // Under keep-together, a border match stores the new width as the definition's
                // preferred width, takes the rectangle as bounds and returns after relayout.
                if(flag1)
                {
                    reportobject.setWidth(layoutrect.width());
                    reportelementflags.setPreferredWidth(layoutrect.width());
                    crosstabcolumn3.setBounds(layoutrect);
                    layoutChildren();
                    return true;
                }
                k1 = layoutrect.width() - reportobject.getWidth();
                // With a single column, the border absorbs the width and the difference becomes
                // the width offset. With several columns, i1 = 0 leaves the difference to be
                // shared by the headers to the right.
                if(i == 1)
                {
                    crosstabcolumn3.getBorder().setWidth(layoutrect.width());
                    crosstabcolumn3.setWidthOffset(k1);
                } else
                {
                    i1 = 0;
                }
                j1 = 1;
                flag = true;
                break;
            }

            // The height difference is split evenly over the elements of each column's first cell.
            // For a header match the split covers the matched column through the last; for a
            // multi-column border match it covers the matched column only. For example, l1 = 120
            // with 2 elements over 3 columns gives 20 each.
            if(j1 != 0 && l1 != 0)
            {
                int k2;
                if(i1 == 0)
                    k2 = i2 + 1;
                else
                    k2 = i;
                CrystalAssert.check(k2 <= i);
                CrystalAssert.check(i2 < k2);
                CrossTabColumn crosstabcolumn5 = grid.getColumn(i2);
                CrystalAssert.check(crosstabcolumn5 != null);
                if(crosstabcolumn5.getCellCount() > 0)
                {
                    CrossTabCell crosstabcell3 = crosstabcolumn5.getCell(0);
                    CrystalAssert.check(crosstabcell3 != null);
                    int j4 = crosstabcell3.getElementCount();
                    CrystalAssert.check(j4 > 0);
                    int j3 = l1 / (j4 * (k2 - i2));
                    int j5 = k2;
                    for(int i5 = i2; i5 < j5; i5++)
                    {
                        CrossTabColumn crosstabcolumn8 = grid.getColumn(i5);
                        CrystalAssert.check(crosstabcolumn8 != null);
                        if(!crosstabcolumn8.isEnabled())
                            continue;
                        CrossTabCell crosstabcell4 = crosstabcolumn8.getCell(0);
                        CrystalAssert.check(crosstabcell4 != null);
                        for(int k5 = 0; k5 < j4; k5++)
                        {
                            LayoutElement layoutelement2 = crosstabcell4.getElement(k5);
                            CrystalAssert.check(layoutelement2 != null);
                            LayoutRect layoutrect4 = layoutelement2.getBoundsEnd();
                            layoutrect4.setOffset(0, j3);
                            // A shifted element is placed only when its new height exceeds 60;
                            // disabled columns are skipped.
                            if(layoutrect4.height() > 60)
                                crosstabcolumn8.placeElement(layoutelement2, layoutrect4);
                        }

                    }

                }
            }
            // After a multi-column border match, the width difference is shared among the headers
            // of the columns to its right. For example, k1 = 90 with four columns and a match at
            // column 0 gives 30 to each of columns 1 to 3. A grown header is kept only above 60.
            if(j1 != 0 && i1 == 0 && k1 != 0)
            {
                i2++;
                int l3 = k1 / (i - i2);
                for(; i2 < i; i2++)
                {
                    CrossTabColumn crosstabcolumn6 = grid.getColumn(i2);
                    CrystalAssert.check(crosstabcolumn6 != null);
                    LayoutElement layoutelement = crosstabcolumn6.getHeader();
                    if(layoutelement != null)
                    {
                        CrystalAssert.check(layoutelement != null);
                        int k4 = layoutelement.getWidth() + l3;
                        if(k4 > 60)
                            layoutelement.setWidth(k4);
                    }
                }

            }
        }
        // Row matching runs only when no column header or border matched, and it mirrors the
        // column logic with width and height swapped. Rows are compared by identity here, while
        // columns used equals.
        if(!flag && j1 == 0)
        {
            int j2 = layoutrect.width() - reportobject.getWidth();
            int i3 = 0;
            do
            {
                if(i3 >= k)
                    break;
                CrossTabRow crosstabrow3 = grid.getRow(i3);
                CrystalAssert.check(crosstabrow3 != null);
                if(reportobject == crosstabrow3.getHeader())
                {
                    crosstabrow3.getHeader().setHeight(layoutrect.height());
                    j1 = 1;
                    flag = true;
                    break;
                }
                if(reportobject != crosstabrow3.getBorder())
                {
                    i3++;
                    continue;
                }
                l1 = layoutrect.height() - reportobject.getHeight();
                if(k == 1)
                {
                    crosstabrow3.getBorder().setHeight(layoutrect.height());
                    crosstabrow3.setHeightOffset(l1);
                } else
                {
                    i1 = 0;
                }
                j1 = 1;
                flag = true;
                break;
            } while(true);
            // The width difference shifts the last element of the first cell of each enabled row
            // in the range horizontally. It is applied when the new width exceeds 60.
            if(j1 != 0 && j2 != 0)
            {
                int j6;
                if(i1 == 0)
                    j6 = i3 + 1;
                else
                    j6 = k;
                CrystalAssert.check(j6 <= k);
                CrystalAssert.check(i3 < j6);
                int k3 = j2 / (j6 - i3);
                int k5 = j6;
                for(int l5 = i3; l5 < k5; l5++)
                {
                    CrossTabRow crosstabrow7 = grid.getRow(l5);
                    CrystalAssert.check(crosstabrow7 != null);
                    if(!crosstabrow7.isEnabled())
                        continue;
                    CrossTabCell crosstabcell5 = crosstabrow7.getCell(0);
                    CrystalAssert.check(crosstabcell5 != null);
                    LayoutElement layoutelement3 = crosstabcell5.getElement(crosstabcell5.getElementCount() - 1);
                    CrystalAssert.check(layoutelement3 != null);
                    LayoutRect layoutrect5 = layoutelement3.getBoundsEnd();
                    layoutrect5.setOffset(k3, 0);
                    if(layoutrect5.width() > 60)
                        crosstabrow7.placeElement(layoutelement3, layoutrect5);
                }

            }
            // A multi-row border match shares the height difference among the headers of the rows
            // below it, keeping only heights above 60.
            if(j1 != 0 && i1 == 0 && l1 != 0)
            {
                i3++;
                int l4 = l1 / (k - i3);
                for(; i3 < k; i3++)
                {
                    CrossTabRow crosstabrow8 = grid.getRow(i3);
                    CrystalAssert.check(crosstabrow8 != null);
                    LayoutElement layoutelement1 = crosstabrow8.getHeader();
                    if(layoutelement1 != null)
                    {
                        CrystalAssert.check(layoutelement1 != null);
                        int i4 = layoutelement1.getHeight() + l4;
                        if(i4 > 60)
                            layoutelement1.setHeight(i4);
                    }
                }

            }
        }
        // layoutChildren reruns only when something was placed or resized, so the sizes it derives
        // reflect the change.
        if(flag)
            layoutChildren();
        return flag;
    }

    boolean hasNested()
    {
        return grid.hasSorting();
    }

    /**
     * Visible column headers are visited before visible row headers, each adding to the same set
     * with the same flag.
     */
    void propagateToMembers(Set set, boolean flag)
    {
        int i = grid.getVisibleColumnCount();
        for(int j = 0; j < i; j++)
        {
            GridHeader gridheader = grid.getColumnAt(j);
            CrystalAssert.check(gridheader != null);
            gridheader.collect(set, flag);
        }

        i = grid.getVisibleRowCount();
        for(int k = 0; k < i; k++)
        {
            GridHeader gridheader1 = grid.getRowAt(k);
            CrystalAssert.check(gridheader1 != null);
            gridheader1.collect(set, flag);
        }

    }

    void placeElement(ReportObject reportobject, int i, int j, boolean flag, LayoutRect layoutrect)
    {
        CrystalAssert.check(false);
    }

    /**
     * The base class collects first. When the options flag is false, nothing is collected from the
     * members. Otherwise columns, rows and cells are visited in that order: headers and borders
     * are skipped when null, and cell elements are asserted non-null.
     */
    public void collectDependencies(Set set, ReportOptions reportoptions)
    {
        super.collectDependencies(set, reportoptions);
        if(!reportoptions.flag)
            return;
        int i = grid.columnCount();
        int j;
        for(j = 0; j < i; j++)
        {
            CrossTabColumn crosstabcolumn = grid.getColumn(j);
            CrystalAssert.check(crosstabcolumn != null);
            LayoutElement layoutelement = crosstabcolumn.getHeader();
            if(layoutelement != null)
                layoutelement.collectDependencies(set, reportoptions);
            LayoutBorder layoutborder = crosstabcolumn.getBorder();
            if(layoutborder != null)
                layoutborder.collectDependencies(set, reportoptions);
        }

        i = grid.rowCount();
        for(j = 0; j < i; j++)
        {
            CrossTabRow crosstabrow = grid.getRow(j);
            CrystalAssert.check(crosstabrow != null);
            LayoutElement layoutelement1 = crosstabrow.getHeader();
            if(layoutelement1 != null)
                layoutelement1.collectDependencies(set, reportoptions);
            LayoutBorder layoutborder1 = crosstabrow.getBorder();
            if(layoutborder1 != null)
                layoutborder1.collectDependencies(set, reportoptions);
        }

        i = grid.cellCount();
        for(j = 0; j < i; j++)
        {
            CrossTabCell crosstabcell = grid.getCell(j);
            CrystalAssert.check(crosstabcell != null);
            int k = crosstabcell.getElementCount();
            for(int l = 0; l < k; l++)
            {
                LayoutElement layoutelement2 = crosstabcell.getElement(l);
                CrystalAssert.check(layoutelement2 != null);
                layoutelement2.collectDependencies(set, reportoptions);
            }

        }

    }

    /**
     * Refreshes the base layout, then the same member traversal as collectDependencies without any
     * option check.
     */
    void refreshLayout()
    {
        super.refreshLayout();
        int i = grid.columnCount();
        for(int j = 0; j < i; j++)
        {
            CrossTabColumn crosstabcolumn = grid.getColumn(j);
            CrystalAssert.check(crosstabcolumn != null);
            LayoutElement layoutelement = crosstabcolumn.getHeader();
            if(layoutelement != null)
                layoutelement.refreshLayout();
            LayoutBorder layoutborder = crosstabcolumn.getBorder();
            if(layoutborder != null)
                layoutborder.refreshLayout();
        }

        i = grid.rowCount();
        for(int k = 0; k < i; k++)
        {
            CrossTabRow crosstabrow = grid.getRow(k);
            CrystalAssert.check(crosstabrow != null);
            LayoutElement layoutelement1 = crosstabrow.getHeader();
            if(layoutelement1 != null)
                layoutelement1.refreshLayout();
            LayoutBorder layoutborder1 = crosstabrow.getBorder();
            if(layoutborder1 != null)
                layoutborder1.refreshLayout();
        }

        i = grid.cellCount();
        for(int l = 0; l < i; l++)
        {
            CrossTabCell crosstabcell = grid.getCell(l);
            CrystalAssert.check(crosstabcell != null);
            int i1 = crosstabcell.getElementCount();
            for(int j1 = 0; j1 < i1; j1++)
            {
                LayoutElement layoutelement2 = crosstabcell.getElement(j1);
                CrystalAssert.check(layoutelement2 != null);
                layoutelement2.refreshLayout();
            }

        }

    }

    /**
     * Field order is the file format and must match readState: the flags, color, height, width,
     * origin, borderStyle, four more flags, then row, column and cell counts. Linked,
     * right-aligned, keep-together and padding come last.
     */
    void writeBody(ReportWriter reportwriter, ReportDocument reportdocument)
        throws ArchiveException, StreamException
    {
        reportwriter.writeHeader(184, 1792, 2);
        super.writeBody(reportwriter, reportdocument);
        ReportElementFlags reportelementflags = grid.getDefinition();
        CrystalAssert.check(reportelementflags != null);
        reportwriter.writeBoolean(reportelementflags.isSuppressed());
        reportwriter.writeBoolean(reportelementflags.isFramed());
        reportwriter.writeColor(reportelementflags.getBackgroundColor());
        reportwriter.writeInt(height);
        reportwriter.writeInt(width);
        origin.write(reportwriter);
        reportwriter.writeShort(borderStyle);
        reportwriter.writeBoolean(reportelementflags.isCollapsible());
        reportwriter.writeBoolean(reportelementflags.isRepeating());
        reportwriter.writeBoolean(reportelementflags.isWordWrap());
        reportwriter.writeBoolean(reportelementflags.isFixedSize());
        int i = 0;
        int j = 0;
        int k = 0;
        int l = grid.rowCount();
        int i1 = grid.columnCount();
        int j1 = grid.cellCount();
        reportwriter.writeCount(l);
        reportwriter.writeCount(i1);
        reportwriter.writeCount(j1);
        reportwriter.writeBoolean(reportelementflags.isLinked());
        reportwriter.writeBoolean(reportelementflags.isRightAligned());
        reportwriter.writeBoolean(reportelementflags.isKeepTogether());
        reportwriter.writeInt(reportelementflags.getPaddingValue());
        reportwriter.writeEnd();
    }

    /**
     * After the base children and the definition's format, rows, then columns, then cells are
     * written. This is the same order as the counts in writeBody.
     */
    void writeChildren(ReportWriter reportwriter, ReportDocument reportdocument)
        throws ArchiveException, StreamException
    {
        super.writeChildren(reportwriter, reportdocument);
        ReportElementFlags reportelementflags = grid.getDefinition();
        CrystalAssert.check(reportelementflags != null);
        reportelementflags.getFormat().write(reportwriter);
        int i = grid.rowCount();
        int j = grid.columnCount();
        int k = grid.cellCount();
        for(int l = 0; l < i; l++)
        {
            CrossTabRow crosstabrow = grid.getRow(l);
            CrystalAssert.check(crosstabrow != null);
            crosstabrow.write(reportwriter);
        }

        for(int i1 = 0; i1 < j; i1++)
        {
            CrossTabColumn crosstabcolumn = grid.getColumn(i1);
            CrystalAssert.check(crosstabcolumn != null);
            crosstabcolumn.write(reportwriter);
        }

        for(int j1 = 0; j1 < k; j1++)
        {
            CrossTabCell crosstabcell = grid.getCell(j1);
            CrystalAssert.check(crosstabcell != null);
            crosstabcell.write(reportwriter);
        }

    }

    /**
     * Reads writeBody's fields in the same order. Definition flags are applied only after readEnd
     * succeeds, so a failed read leaves the definition unchanged. height, width, origin,
     * borderStyle and the placeholders may already be set by then.
     */
    void readState(ReportReader reportreader, ReportDocument reportdocument)
        throws ArchiveException, StreamException
    {
        reportreader.readHeader(184, 1792, 101);
        super.readState(reportreader, reportdocument);
        boolean flag = reportreader.readBoolean();
        boolean flag1 = reportreader.readBoolean();
        Color color = reportreader.readColor();
        height = reportreader.readInt();
        width = reportreader.readInt();
        origin = ScreenPoint.read(reportreader);
        borderStyle = (short)reportreader.readShort();
        boolean flag2 = reportreader.readBoolean();
        boolean flag3 = reportreader.readBoolean();
        boolean flag4 = reportreader.readBoolean();
        boolean flag5 = reportreader.readBoolean();
        int i = reportreader.readCount();
        int j = reportreader.readCount();
        int k = reportreader.readCount();
        // Row and column counts must lie in 0 to 256 (MAX_INDEX + 1), and cells may not exceed
        // rows times columns. For example, 3 rows and 4 columns allow up to 12 cells. A bad count
        // throws before any list is touched, and the product stays far below int overflow.
        if(i < 0 || i > MAX_INDEX + 1 || j < 0 || j > MAX_INDEX + 1 || k < 0 || k > i * j)
            throw new IndexOutOfBoundsException();
        // The placeholder appends below need mutable ArrayLists, which these assertions check
        // before the casts.
        CrystalAssert.check(grid.getRows() instanceof ArrayList);
        CrystalAssert.check(grid.getColumns() instanceof ArrayList);
        CrystalAssert.check(grid.getCells() instanceof ArrayList);
        ArrayList arraylist = (ArrayList)grid.getRows();
        ArrayList arraylist1 = (ArrayList)grid.getColumns();
        ArrayList arraylist2 = (ArrayList)grid.getCells();
        // placeholders, filled in when the children are read
        int l;
        for(l = 0; l < i; l++)
            arraylist.add(null);

        for(l = 0; l < j; l++)
            arraylist1.add(null);

        for(l = 0; l < k; l++)
            arraylist2.add(null);

        // the trailing fields are optional
        boolean flag6 = false;
        // Absent trailing booleans default to false and absent padding to 720; each part is
        // checked for availability separately.
        boolean flag7 = false;
        boolean flag8 = false;
        if(reportreader.available() > 0)
        {
            flag6 = reportreader.readBoolean();
            flag7 = reportreader.readBoolean();
            flag8 = reportreader.readBoolean();
        }
        int j1 = 720;
        if(reportreader.available() > 0)
            j1 = reportreader.readInt();
        reportreader.readEnd();
        ReportElementFlags reportelementflags = grid.getDefinition();
        CrystalAssert.check(reportelementflags != null);
        reportelementflags.setSuppressed(flag);
        reportelementflags.setFramed(flag1);
        reportelementflags.setBackgroundColor(color);
        reportelementflags.setCollapsible(flag2);
        reportelementflags.setRepeating(flag3);
        reportelementflags.setWordWrap(flag4);
        reportelementflags.setFixedSize(flag5);
        reportelementflags.setLinked(flag6);
        reportelementflags.setRightAligned(flag7);
        reportelementflags.setKeepTogether(flag8);
        reportelementflags.setPaddingValue(j1);
    }

    /**
     * After the base children are read, any linked object is hidden and detached from its owner.
     * The format is then read with code 206 at top level and 208 otherwise.
     */
    void readChildren(ReportReader reportreader, ReportDocument reportdocument, ObjectSource objectsource)
        throws ArchiveException, StreamException
    {
        super.readChildren(reportreader, reportdocument, objectsource);
        if(linkedObject != null)
        {
            linkedObject.setVisible(false);
            linkedObject.setOwner(null);
        }
        int i = 206;
        if(!isTopLevel())
            i = 208;
        ReportElementFlags reportelementflags = grid.getDefinition();
        CrystalAssert.check(reportelementflags != null);
        reportelementflags.getFormat().read(reportreader, i);
    }

    boolean canMerge()
    {
        return false;
    }

    /**
     * True only when i is strictly greater than the content height; an equal value does not exceed
     * it.
     */
    public boolean exceedsLimit(int i)
    {
        return i > getContentHeight();
    }

    /**
     * Resizing is reported as supported for any grid section.
     */
    boolean supportsResize()
    {
        return true;
    }

    /**
     * Intentionally empty; layout changes trigger nothing here.
     */
    void onLayoutChanged()
    {
    }

    public boolean isFlowing()
    {
        return true;
    }

    /**
     * Searches columns, rows and then cells. A column match fills only the location's column, and
     * a row match only its row. A cell match fills both from list positions, which are -1 if
     * absent. The found member's own locateElement completes the location, and the method returns
     * false when nothing holds the object.
     */
    boolean locateElement(ReportObject reportobject, CellLocation celllocation)
    {
        int i = grid.columnCount();
        for(int j = 0; j < i; j++)
        {
            CrossTabColumn crosstabcolumn = grid.getColumn(j);
            CrystalAssert.check(crosstabcolumn != null);
            if(crosstabcolumn.containsElement(reportobject))
            {
                celllocation.column = j;
                return crosstabcolumn.locateElement(reportobject, celllocation);
            }
        }

        int k = grid.rowCount();
        for(int l = 0; l < k; l++)
        {
            CrossTabRow crosstabrow = grid.getRow(l);
            CrystalAssert.check(crosstabrow != null);
            if(crosstabrow.containsElement(reportobject))
            {
                celllocation.row = l;
                return crosstabrow.locateElement(reportobject, celllocation);
            }
        }

        int i1 = grid.cellCount();
        for(int j1 = 0; j1 < i1; j1++)
        {
            CrossTabCell crosstabcell = grid.getCell(j1);
            CrystalAssert.check(crosstabcell != null);
            if(crosstabcell.containsElement(reportobject))
            {
                CrossTabColumn crosstabcolumn1 = crosstabcell.getColumn();
                CrystalAssert.check(crosstabcolumn1 != null);
                celllocation.column = grid.getColumns().indexOf(crosstabcolumn1);
                CrossTabRow crosstabrow1 = crosstabcell.getRow();
                CrystalAssert.check(crosstabrow1 != null);
                celllocation.row = grid.getRows().indexOf(crosstabrow1);
                return crosstabcell.locateElement(reportobject, celllocation);
            }
        }

        return false;
    }

    /**
     * When a header is set, the row takes precedence over the column. If both are -1, control
     * falls through to the cell check. A cell lookup asserts valid row and column and uses
     * getCellAt(column, row). Null is returned when neither a header nor a cell is set.
     */
    ReportObject lookupElement(CellLocation celllocation)
    {
        if(celllocation.header != -1)
        {
            if(celllocation.row != -1)
            {
                CrystalAssert.check(celllocation.row < grid.rowCount());
                CrossTabRow crosstabrow = grid.getRow(celllocation.row);
                CrystalAssert.check(crosstabrow != null);
                return crosstabrow.lookupElement(celllocation);
            }
            if(celllocation.column != -1)
            {
                CrystalAssert.check(celllocation.column < grid.columnCount());
                CrossTabColumn crosstabcolumn = grid.getColumn(celllocation.column);
                CrystalAssert.check(crosstabcolumn != null);
                return crosstabcolumn.lookupElement(celllocation);
            }
        }
        if(celllocation.cell != -1)
        {
            CrystalAssert.check(celllocation.row != -1 && celllocation.column != -1 && celllocation.row < grid.rowCount() && celllocation.column < grid.columnCount());
            CrossTabCell crosstabcell = grid.getCellAt(celllocation.column, celllocation.row);
            CrystalAssert.check(crosstabcell != null);
            return crosstabcell.lookupElement(celllocation);
        } else
        {
            return null;
        }
    }

    /**
     * Formatting rules are applied by a FormatContext built over the whole grid.
     */
    void applyLayoutRules()
    {
        (new FormatContext(grid)).apply();
    }

    /**
     * Text replacement from s to s1 runs through a TextReplacer over the whole grid.
     */
    void replaceText(String s, String s1)
    {
        (new TextReplacer(grid, s, s1)).apply();
    }

    /**
     * Serialized as a short and otherwise only returned by getBorderStyle.
     */
    protected short borderStyle;
    /**
     * Starts at ScreenPoint.DEFAULT; alignCells and readState replace it.
     */
    protected ScreenPoint origin = ScreenPoint.DEFAULT;
    protected int height;
    protected int width;
    /**
     * Holds rows, columns, cells and the flag definition that most members forward to.
     */
    protected CrossTabBase grid;
    /**
     * Copied from CrossTabCell in the static block below; applyBorders and isDefaultLayout compare
     * or assign them.
     */
    private static final int intKind;
    private static final int byteKind;
    private static final int zeroValue = 0;
    private static final int minExtent = 60;
    private static final int minExtentLimit = 60;
    /**
     * Row and column counts read by readState may reach MAX_INDEX + 1, and createSpan asserts
     * indices below the same bound.
     */
    static final int MAX_INDEX = 255;

    static 
    {
        intKind = CrossTabCell.INT_KIND;
        byteKind = CrossTabCell.BYTE_KIND;
    }

    /**
     * Exactly twelve instances exist, with codes -1 through 10, and the private constructor
     * prevents others, so identity comparison between kinds is reliable. fromCode and toString map
     * between codes and instances or names.
     */
    public static final class ElementKind
    {

        /**
         * Returns the shared instance for a code from -1 to 10 and throws
         * IndexOutOfBoundsException for anything else. isValidCode tests the same range
         * beforehand.
         */
        public static ElementKind fromCode(int i)
            throws IndexOutOfBoundsException
        {
            switch(i)
            {
            case -1:
                return nothing;

            case 0:
                return bottomBorder;

            case 1:
                return rightBorder;

            case 2:
                return bottomRightCorner;

            case 3:
                return row;

            case 4:
                return cell;

            case 5:
                return column;

            case 6:
                return rowLabel;

            case 7:
                return field;

            case 8:
                return columnLabel;

            case 9:
                return sectHead;

            case 10:
                return objInSectHead;
            }
            throw new IndexOutOfBoundsException();
        }

        /**
         * Accepts the same range fromCode handles, so a true result guarantees fromCode will not
         * throw.
         */
        public static boolean isValidCode(int i)
        {
            return i >= -1 && i <= 10;
        }

        public int getCode()
        {
            return code;
        }

        /**
         * Returns the kind's lowercase name. "?" is returned only for a code outside -1 to 10,
         * which none of the twelve instances has.
         */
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

        private final int code;
        public static final int nothingCode = -1;
        public static final int bottomBorderCode = 0;
        public static final int rightBorderCode = 1;
        public static final int bottomRightCornerCode = 2;
        public static final int rowCode = 3;
        public static final int cellCode = 4;
        public static final int columnCode = 5;
        public static final int rowLabelCode = 6;
        public static final int fieldCode = 7;
        public static final int columnLabelCode = 8;
        public static final int sectHeadCode = 9;
        public static final int objInSectHeadCode = 10;
        public static final ElementKind nothing = new ElementKind(nothingCode);
        public static final ElementKind bottomBorder = new ElementKind(0);
        public static final ElementKind rightBorder = new ElementKind(1);
        public static final ElementKind bottomRightCorner = new ElementKind(2);
        public static final ElementKind row = new ElementKind(3);
        public static final ElementKind cell = new ElementKind(4);
        public static final ElementKind column = new ElementKind(5);
        public static final ElementKind rowLabel = new ElementKind(6);
        public static final ElementKind field = new ElementKind(7);
        public static final ElementKind columnLabel = new ElementKind(8);
        public static final ElementKind sectHead = new ElementKind(9);
        public static final ElementKind objInSectHead = new ElementKind(10);

        private ElementKind(int i)
        {
            code = i;
        }
    }

}
