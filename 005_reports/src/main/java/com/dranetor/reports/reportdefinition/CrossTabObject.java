/*
 * Models a cross-tab report object on top of a grid section. Its settings live in a
 * CrossTabLayout, held in the inherited grid field, and in that layout's definition, cast to
 * LayoutFlags. Most members fetch the layout, assert it exists, and delegate to it or to its
 * definition. The two factories build a layout, construct the object and then set the layout's
 * owner. load and readBody first replace the grid, then read the fixed fields, the optional
 * trailing fields, the children and the contents, and finish by registering with the document and
 * laying out. writeBody stores the same nine values in the order readBody reads them.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.TwipRect;
import com.dranetor.reports.common.Extent;
import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.diagnostics.Assertions;
import com.dranetor.reports.common.io.ReadException;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import java.awt.Color;
import java.util.List;
import java.util.Set;

/**
 * Every layout-based member goes through the inherited grid field, which must hold a
 * CrossTabLayout; getCrossTabGrid and the direct casts throw ClassCastException for any other grid
 * type.
 */
public class CrossTabObject extends GridSection
{
    /**
     * The label getLabel reports for this object type.
     */
    static final String crossTabName = "CrossTab";

    /**
     * Used by load. The grid it inherits is replaced by onLayoutChanged at the start of readBody,
     * before any setting is read.
     */
    CrossTabObject(ObjectSource source)
    {
        super(source);
    }

    /**
     * Passes the property and adornment sets to the superclass and does no cross-tab setup of its
     * own.
     */
    CrossTabObject(ObjectSource source, ReportObjectProperties pp, AdornmentProperties ap)
    {
        super(source, pp, ap);
    }

    /**
     * The value comes straight from getBorderStyle, so any change to the border style changes what
     * this returns.
     */
    public short getLayoutFlags()
    {
        return getBorderStyle();
    }

    /**
     * Reads the first entry of the definition's hidden-object list and casts it to GridFormat; a
     * different first element throws ClassCastException. A null or empty list gives null.
     */
    public FontColourProperties getRenderer()
    {
        List cgols = getCrossTabGrid().getDefinition().getHiddenObjects();

        if (cgols != null && cgols.size() > 0)

            return ((GridFormat) cgols.get(0)).getBorderSettings();

        else

            return null;
    }

    protected String getLabel()
    {
        return crossTabName;
    }

    /**
     * Always reports type code zero for this object type.
     */
    protected int getTypeCode()
    {
        return 0;
    }

    /**
     * Registration with the document and the default border style happen only when a report
     * context exists; without one the border style keeps whatever the superclass set.
     */
    CrossTabObject(ObjectSource source, CrossTabLayout ctl)
    {
        super(source, ctl);

        ReportDocument rd = getReportContext();
        if (rd != null)
        {
            rd.addReportObject(this);
            borderStyle = rd.getDefaultBorderStyle(this);
        }
        // The superclass constructor is required to have set formatting; the flag is turned on
        // before any layout refresh runs.
        Assertions.check(formatting != null);
        formatting.setFormattingFlag(true);

        // refreshLayout runs inside the constructor. The factories call setOwner only after
        // construction, so at this point the layout's owner is not yet set.
        if (source != null)
            refreshLayout();
    }

    /**
     * Has no body; load still calls it when reading fails, before rethrowing.
     */
    void dispose()
    {
    }

    public boolean isCrossTab()
    {
        return true;
    }

    CrossTabLayout getCrossTabGrid()
    {
        return (CrossTabLayout) grid;
    }


    /**
     * The layout must exist; the field goes straight to the layout's row fields.
     */
    void addRowField(CellValue field)
    {
        CrossTabLayout ctl = getCrossTabGrid();
        Assertions.check(ctl != null);
        ctl.addRowField(field);
    }


    void removeRowField(CellValue field)
    {
        CrossTabLayout ctl = getCrossTabGrid();
        Assertions.check(ctl != null);
        ctl.removeRowField(field);
    }


    /**
     * Uses the NOT_PERCENTAGE summary subkind and style 0 for the inserted field.
     */
    void insertField(CellValue field, ObjectKind kind, CellValue owner, int position)
    {
        insertFieldWithStyle(field, kind, owner, position, CrossTabSummary.CrossTabSummaryType.NOT_PERCENTAGE, (short) 0);
    }


    void insertFieldWithStyle(CellValue field, ObjectKind kind, CellValue owner, int position, CrossTabSummary.CrossTabSummaryType subkind, short style)
    {
        CrossTabLayout ctl = getCrossTabGrid();
        Assertions.check(ctl != null);

        ctl.insertFieldWithStyle(field, kind, owner, position, subkind, style);
    }


    /**
     * Rebuilds the layout's grid from its current fields.
     */
    void flush()
    {
        CrossTabLayout ctl = getCrossTabGrid();
        Assertions.check(ctl != null);

        ctl.rebuildGrid();

        if (!this.isEmpty())
        {
        }
    }

    /**
     * This is the span that collectDependencies walks, from position 0 up to this count.
     */
    public int getCellCount()
    {
        CrossTabLayout ctl = getCrossTabGrid();
        Assertions.check(ctl != null);
        return ctl.getTotalSpan();
    }


    /**
     * Goes through getGroupAt, the same accessor collectDependencies uses for each position.
     */
    public GroupDefinition2 getColumnAt2(int pos)
    {
        CrossTabLayout ctl = getCrossTabGrid();
        Assertions.check(ctl != null);
        return ctl.getGroupAt(pos);
    }


    public int getColumnTotal()
    {
        CrossTabLayout ctl = getCrossTabGrid();
        Assertions.check(ctl != null);
        return ctl.getVisibleColumnCount();
    }


    public int getRowTotal()
    {
        CrossTabLayout ctl = getCrossTabGrid();
        Assertions.check(ctl != null);
        return ctl.getVisibleRowCount();
    }


    public CrossTabColumn getColumnAt(int pos)
    {
        CrossTabLayout ctl = getCrossTabGrid();
        Assertions.check(ctl != null);
        return ctl.getColumnAt(pos);
    }


    public CrossTabRow getRowAt(int pos)
    {
        CrossTabLayout ctl = getCrossTabGrid();
        Assertions.check(ctl != null);
        return ctl.getRowAt(pos);
    }


    public GroupDefinition2 getRowAt2(int pos)
    {
        CrossTabLayout ctl = getCrossTabGrid();
        Assertions.check(ctl != null);
        return ctl.getRowGroup(pos);
    }


    /**
     * Returns the layout's column group at pos.
     */
    public GroupDefinition2 getSummaryAt(int pos)
    {
        CrossTabLayout ctl = getCrossTabGrid();
        Assertions.check(ctl != null);
        return ctl.getColumnGroup(pos);
    }


    /**
     * The superclass collects first. After that, showFrame is always forced to true on the
     * caller's options object.
     */
    public void collectDependencies(Set list, ReportOptions options)
    {
        super.collectDependencies(list, options);
        options.showFrame = true;

        // Only when backgrounds are requested does every group position, from 0 to the total span,
        // add its fields to the set. The span is re-read on each pass of the loop.
        if (options.showBackground)
        {
            CrossTabLayout ctl = (CrossTabLayout) this.grid;
            for (int z = 0; z < ctl.getTotalSpan(); z++)
                ctl.getGroupAt(z).collectFields(list, options);
        }
    }


    /**
     * True when the layout holds duplicate groups. writeBody asserts that this is false before
     * writing.
     */
    boolean isNested()
    {
        CrossTabLayout ctl = getCrossTabGrid();
        Assertions.check(ctl != null);
        return ctl.hasDuplicateGroups();
    }


    void refresh()
    {
        CrossTabLayout ctl = getCrossTabGrid();
        Assertions.check(ctl != null);
        ctl.clearFormulaCodes();
    }


    /**
     * Builds a fresh layout from new LayoutFlags and sets its owner before installing it. The
     * previous grid, with all its flags, indices and fields, is dropped.
     */
    void onLayoutChanged()
    {
        LayoutFlags lf = new LayoutFlags();
        Assertions.check(lf != null);

        CrossTabLayout ctl = new CrossTabLayout(lf);
        Assertions.check(ctl != null);
        ctl.setOwner(this);

        // replace the grid with a new empty one
        setGrid(ctl);
    }


    CellValue getFieldAt(int pos)
    {
        CrossTabLayout ctl = getCrossTabGrid();
        Assertions.check(ctl != null);

        return ctl.getField(pos);
    }


    /**
     * The object is built, registered and refreshed before setOwner links the layout back to it.
     * The call order is fixed by this factory.
     */
    static CrossTabObject create(ObjectSource source)
    {
        // no further object once the source holds 255 of them
        if (source.getSection().getObjectCount() >= 255)
            throw new IllegalArgumentException();

        LayoutFlags lf = new LayoutFlags();
        Assertions.check(lf != null);

        CrossTabLayout ctl = new CrossTabLayout(lf);
        Assertions.check(ctl != null);

        CrossTabObject crossTab = new CrossTabObject(source, ctl);
        Assertions.check(crossTab != null);

        ctl.setOwner(crossTab);
        // With the owner set, runs addRowField and then removeRowField with null, the same closing
        // pair that createWithFields uses.
        ctl.addRowField(null);
        ctl.removeRowField(null);
        return crossTab;
    }


    /**
     * Applies the same 255-object limit as create and also rejects a null LayoutFlags. The three
     * lists must be non-null, because size() is called on each of them.
     */
    static CrossTabObject createWithFields(ObjectSource source, LayoutFlags lf, List rowFields, List columnFields, List summaryFields)
    {
        if (source.getSection().getObjectCount() >= 255)
            throw new IllegalArgumentException();

        if (lf == null)
            throw new IllegalArgumentException();

        CrossTabLayout ctl = new CrossTabLayout(lf);
        Assertions.check(ctl != null);

        CrossTabObject crossTab = new CrossTabObject(source, ctl);
        Assertions.check(crossTab != null);

        ctl.setOwner(crossTab);

        GridDefinition definition = ctl.getDefinition();
        Assertions.check(definition != null);

        // An empty list leaves the corresponding field list in the definition untouched, so only
        // non-empty lists replace the defaults.
        if (rowFields.size() > 0)
            definition.setRowFields(rowFields);

        if (columnFields.size() > 0)
            definition.setColumnFields(columnFields);

        if (summaryFields.size() > 0)
            definition.setSummaryFields(summaryFields);

        ctl.addRowField(null);
        ctl.removeRowField(null);
        return crossTab;
    }


    void resetLayout()
    {
        CrossTabLayout ctl = (CrossTabLayout) this.grid;
        Assertions.check(ctl != null);
        ctl.resetLayout();
    }


    // object width less the visible columns (all but the last) and their separators
    public int getContentWidth()
    {
        // For example, objectWidth 5000, visible column count 3, columns 0 and 1 visible at 1200
        // and 800, and a separator of 20 give 5000 - (2000 + 2*20) = 2960. A count of 0 returns
        // the full width.
        CrossTabLayout ctl = (CrossTabLayout) this.grid;
        Assertions.check(ctl != null);

        GridDefinition definition = ctl.getDefinition();
        Assertions.check(definition != null);

        // Compact layouts skip the per-column subtraction entirely.
        if (definition.isCompact())
            return getCompactContentWidth();

        int width = this.objectWidth;
        int total = 0;
        int visible = 0;
        int columns = ctl.getVisibleColumnCount();
        for (int i = 0; i < columns - 1; i++)
        {
            if (ctl.getColumnAt(i).getStyle().isVisible())
            {
                total += ctl.getColumnAt(i).getWidth();
                visible++;
            }
        }
        return width - (total + visible * getBorderWidth(CrossTabBorders.BorderPosition.COLUMN_SEPARATOR));
    }


    /**
     * Walks every column in the layout, not only the visible ones. Column 0 contributes its header
     * width, and only when keepFlagB is off; any other column contributes its width unless it is
     * suppressed. Only contributing columns raise the count that multiplies the spacing.
     */
    int getCompactContentWidth()
    {
        int maxWidth = 0;
        int counted = 0;

        CrossTabLayout ctl = (CrossTabLayout) this.grid;
        Assertions.check(ctl != null);

        LayoutFlags def = (LayoutFlags) ctl.getDefinition();
        Assertions.check(def != null);

        // widest column plus the spacing of the columns counted so far
        for (int i = 0; i < ctl.columnCount(); i++)
        {
            CrossTabColumn column = ctl.getColumn(i);
            int columnWidth = 0;
            // Example with spacing 30: header 500 at count 1 gives 500; column 1 of width 900 at
            // count 2 gives 930; a suppressed column 2 adds nothing; column 3 of width 400 at
            // count 3 gives 460. The maximum is 930.
            if (i == 0)
            {
                if (!def.isKeepFlagB())
                {
                    columnWidth = column.getHeaderWidth();
                    counted++;
                }
            }
            else if (!column.getStyle().isSuppressed())
            {
                columnWidth = column.getWidth();
                counted++;
            }

            int spacing = def.getCellSpacing();
            if (counted > 0 && columnWidth > 0 && columnWidth + spacing * (counted - 1) > maxWidth)
                maxWidth = columnWidth + spacing * (counted - 1);
        }

        // Adds both edge borders to the maximum. With edges of 15 each, 930 becomes 960.
        int width = maxWidth + (getBorderWidth(CrossTabBorders.BorderPosition.LEFT_EDGE) + getBorderWidth(CrossTabBorders.BorderPosition.RIGHT_EDGE));
        // With flagH set and arrangement value 0, column 0 must be a FieldCollectionArea with a
        // visible header. Its first cell width and one column separator are added.
        if (def.isFlagH() && getSortType().getValue() == 0)
        {
            FieldCollectionArea header = (FieldCollectionArea) ctl.getColumn(0);
            Assertions.check(header.isHeaderVisible());
            width = width + header.getCellWidth(0) + getBorderWidth(CrossTabBorders.BorderPosition.COLUMN_SEPARATOR);
        }
        return width;
    }


    // object height less the visible rows (all but the last) and their separators
    public int getContentHeight()
    {
        // Mirrors getContentWidth for rows but has no compact branch. For example, objectHeight
        // 3000, visible row count 4, rows 0 and 2 visible at 300 and row 1 hidden, with separator
        // 10, give 3000 - (600 + 20) = 2380.
        CrossTabLayout ctl = (CrossTabLayout) this.grid;
        Assertions.check(ctl != null);

        int height = this.objectHeight;
        int total = 0;
        int rows = ctl.getVisibleRowCount();
        int visible = 0;
        for (int i = 0; i < rows - 1; i++)
        {
            if (ctl.getRowAt(i).getStyle().isVisible())
            {
                total += ctl.getRowAt(i).getHeight();
                visible++;
            }
        }
        return height - (total + visible * getBorderWidth(CrossTabBorders.BorderPosition.ROW_SEPARATOR));
    }


    /**
     * A null or empty name is replaced by the resource string and stored through setName, so later
     * calls return the stored value.
     */
    public String getName()
    {
        String name = super.getName();
        if (name == null || name.equals(""))
        {
            name = getResourceString("CROSSTABCAPITAL");
            setName(name);
        }
        return name;
    }


    public int getFieldIndex(FieldDefinition field)
    {
        CrossTabLayout ctl = (CrossTabLayout) this.grid;
        Assertions.check(ctl != null);
        return ctl.indexOfField(field);
    }


    boolean hasSummaries()
    {
        CrossTabLayout ctl = (CrossTabLayout) this.grid;
        Assertions.check(ctl != null);
        return ctl.hasSummaries();
    }


    /**
     * Starts from the superclass width, and every size calculation in this class goes through this
     * override. keepFlagB is the value isShowColumnTotals returns, and keepFlagA the value
     * isShowRowTotals returns. For example, a superclass width of 20 in the second group becomes 0
     * when keepFlagA is set and neither column-total border is present.
     */
    public int getBorderWidth(CrossTabBorders.BorderPosition position)
    {
        CrossTabLayout ctl = (CrossTabLayout) this.grid;
        Assertions.check(ctl != null);

        LayoutFlags def = (LayoutFlags) ctl.getDefinition();
        Assertions.check(def != null);

        int width = super.getBorderWidth(position);
        // some borders take no room unless one of their neighbouring borders is shown
        switch (position.getValue())
        {
            case 1:
            case 13:
            case 18:
            case 19:
                if (def.isKeepFlagB() && !def.hasBorder(CrossTabBorders.BorderPosition.ROW_TOTAL_TOP) && !def.hasBorder(CrossTabBorders.BorderPosition.ROW_TOTAL_BOTTOM))
                    width = 0;
                break;
            case 6:
            case 12:
            case 16:
            case 17:
                if (def.isKeepFlagA() && !def.hasBorder(CrossTabBorders.BorderPosition.COLUMN_TOTAL_LEFT) && !def.hasBorder(CrossTabBorders.BorderPosition.COLUMN_TOTAL_RIGHT))
                    width = 0;
                break;
            default:
                break;
        }
        return width;
    }


    /**
     * Header cells are searched only when the superclass did not handle the child and flagH is
     * set. When the superclass returns true, this method does not call layoutChildren.
     */
    boolean resizeChild(ReportObject child, TwipRect bounds)
    {
        boolean resized = super.resizeChild(child, bounds);
        if (!resized)
        {
            CrossTabLayout ctl = (CrossTabLayout) this.grid;
            Assertions.check(ctl != null);

            LayoutFlags def = (LayoutFlags) ctl.getDefinition();
            Assertions.check(def != null);

            int cellIndex = 0;
            if (def.isFlagH())
            {
                int heightDelta = 0;
                int widthDelta = 0;

                // Arrangement value 0 searches the column headers. Each delta is the requested
                // bound minus the current cell size.
                if (ctl.getArrangement().getValue() == 0)
                {
                    // look for the object among the column header cells
                    FieldCollectionArea owner = null;
                    int headerCount = getColumnHeaderCount();
                    for (int i = 0; i < headerCount; i++)
                    {
                        FieldCollectionArea header = (FieldCollectionArea) getColumnHeader(i);
                        int cellCount = header.getCellCount();
                        for (int k = 0; k < cellCount; k++)
                        {
                            HeaderCell cell = header.getCell(k);
                            Assertions.check(cell != null);
                            if (cell.equals(child))
                            {
                                resized = true;
                                owner = header;
                                cellIndex = k;
                                // For example, a cell of 1000x300 asked to become 1200x300 gives
                                // widthDelta 200 and heightDelta 0.
                                heightDelta = bounds.getHeight() - cell.getHeight();
                                widthDelta = bounds.getWidth() - cell.getWidth();
                                break;
                            }
                        }
                    }

                    // A width change is applied to all column headers, so header cells keep a
                    // common width. The inner count comes from getHeaderCellCount, not from each
                    // header's own cell count.
                    if (resized && widthDelta != 0)
                    {
                        int count = getColumnHeaderCount();
                        for (int i = 0; i < count; i++)
                        {
                            FieldCollectionArea header = (FieldCollectionArea) getColumnHeader(i);
                            int cells = getHeaderCellCount();
                            for (int k = 0; k < cells; k++)
                                header.getCell(k).setWidth(bounds.getWidth());
                        }
                    }

                    // A height change grows only the matching object in the owner's first child
                    // TextBlock, and the assertion requires owner.resizeCell to accept it.
                    if (resized && heightDelta != 0)
                    {
                        ReportObject object = ((TextBlock) owner.getChild(0)).getObject(cellIndex);
                        TwipRect objectBounds = object.getBounds();
                        objectBounds.grow(0, heightDelta);
                        Assertions.check(owner.resizeCell(object, objectBounds));
                    }
                }
                else if (ctl.getArrangement().getValue() == 1)
                {
                    // look for the object among the row header cells
                    ObjectSectionFormatter owner = null;
                    // Arrangement value 1 mirrors the column case: width changes grow the matching
                    // object, and height changes go to every row header cell.
                    int headerCount = getRowHeaderCount();
                    for (int i = 0; i < headerCount; i++)
                    {
                        ObjectSectionFormatter header = (ObjectSectionFormatter) getRowHeader(i);
                        int cellCount = header.getCellCount();
                        for (int k = 0; k < cellCount; k++)
                        {
                            HeaderCell cell = header.getCell(k);
                            Assertions.check(cell != null);
                            if (cell.equals(child))
                            {
                                resized = true;
                                owner = header;
                                cellIndex = k;
                                heightDelta = bounds.getHeight() - cell.getHeight();
                                widthDelta = bounds.getWidth() - cell.getWidth();
                                break;
                            }
                        }
                    }

                    if (resized && widthDelta != 0)
                    {
                        ReportObject object = ((TextBlock) owner.getChild(0)).getObject(cellIndex);
                        TwipRect objectBounds = object.getBounds();
                        objectBounds.grow(widthDelta, 0);
                        Assertions.check(owner.resizeCell(object, objectBounds));
                    }

                    if (resized && heightDelta != 0)
                    {
                        int count = getRowHeaderCount();
                        for (int i = 0; i < count; i++)
                        {
                            ObjectSectionFormatter header = (ObjectSectionFormatter) getRowHeader(i);
                            int cells = getHeaderCellCount();
                            for (int k = 0; k < cells; k++)
                                header.getCell(k).setHeight(bounds.getHeight());
                        }
                    }
                }
            }

            // A header match found here also triggers a full relayout.
            if (resized)
                layoutChildren();
        }
        return resized;
    }


    void layoutChildren()
    {
        // The superclass lays out first. The header room below is added on top of the extent it
        // leaves.
        super.layoutChildren();

        CrossTabLayout ctl = getCrossTabGrid();
        Assertions.check(ctl != null);

        // With flagH set, arrangement value 0 widens the object and value 1 makes it taller. Any
        // other value adds nothing.
        if (((LayoutFlags) ctl.getDefinition()).isFlagH())
        {
            FieldCollectionArea columnHeader = null;
            if (getColumnHeaderCount() > 0)
                columnHeader = (FieldCollectionArea) getColumnHeader(0);

            ObjectSectionFormatter rowHeader = null;
            if (getRowHeaderCount() > 0)
                rowHeader = (ObjectSectionFormatter) getRowHeader(0);

            int widthIncrease = 0;
            int heightIncrease = 0;

            // make room for the header in the direction of the arrangement
            switch (getSortType().getValue())
            {
                case 0:
                    // For example, a first cell 800 wide, margins of 40 and 40, and a separator of
                    // 20 add 800 + 2*(40+40) + 20 = 980 to the width.
                    if (columnHeader != null && columnHeader.isHeaderVisible())
                        widthIncrease = widthIncrease + columnHeader.getCell(0).getWidth()
                                + 2 * (columnHeader.getLeftMargin() + columnHeader.getRightMargin())
                                + getBorderWidth(CrossTabBorders.BorderPosition.COLUMN_SEPARATOR);
                    break;
                case 1:
                    if (rowHeader != null && rowHeader.isHeaderVisible())
                        heightIncrease = heightIncrease + rowHeader.getCell(0).getHeight()
                                + 2 * (rowHeader.getTopMargin() + rowHeader.getBottomMargin())
                                + getBorderWidth(CrossTabBorders.BorderPosition.ROW_SEPARATOR);
                    break;
                default:
                    break;
            }

            // The extent, objectWidth and objectHeight grow by the same amounts so they stay in
            // step.
            extent = new Extent(extent.width + widthIncrease, extent.height + heightIncrease);
            objectWidth += widthIncrease;
            objectHeight += heightIncrease;
        }

        // Bounds are updated whether or not flagH added header room.
        updateBounds();
    }


    /**
     * Returns indexA from the definition. readBody sets it to -1 when the record does not hold it.
     */
    int getUnsetValue()
    {
        CrossTabLayout ctl = getCrossTabGrid();
        Assertions.check(ctl != null);

        LayoutFlags def = (LayoutFlags) ctl.getDefinition();

        Assertions.check(def != null);
        return def.getIndexA();
    }


    /**
     * Writes the given value into indexA, the field getUnsetValue reads and writeBody stores
     * third.
     */
    void clearSpacing(int unsetValue)
    {
        CrossTabLayout ctl = getCrossTabGrid();
        Assertions.check(ctl != null);

        LayoutFlags def = (LayoutFlags) ctl.getDefinition();
        Assertions.check(def != null);

        def.setIndexA(unsetValue);
    }


    /**
     * Backed by indexB, which readBody sets to -1 when the record stops before it.
     */
    int getMaxColumns()
    {
        CrossTabLayout ctl = getCrossTabGrid();
        Assertions.check(ctl != null);

        LayoutFlags def = (LayoutFlags) ctl.getDefinition();
        Assertions.check(def != null);

        return def.getIndexB();
    }


    void setMaxColumns(int max)
    {
        CrossTabLayout ctl = getCrossTabGrid();
        Assertions.check(ctl != null);

        LayoutFlags def = (LayoutFlags) ctl.getDefinition();
        Assertions.check(def != null);

        def.setIndexB(max);
    }


    /**
     * Backed by flagF. readBody also makes the ROW_GRAND_TOTAL_CELL border visible when flagF was
     * read as true, but the setter changes only the flag.
     */
    boolean isRepeatRowHeaders()
    {
        CrossTabLayout ctl = getCrossTabGrid();
        Assertions.check(ctl != null);

        LayoutFlags def = (LayoutFlags) ctl.getDefinition();
        Assertions.check(def != null);

        boolean h1 = def.isFlagF();

        return h1;
    }


    void setRepeatRowHeaders(boolean flag)
    {
        CrossTabLayout ctl = getCrossTabGrid();
        Assertions.check(ctl != null);

        LayoutFlags def = (LayoutFlags) ctl.getDefinition();
        Assertions.check(def != null);

        def.setFlagF(flag);
    }


    /**
     * Backed by flagG. When loaded as true, the ROW_GRAND_TOTAL_LABEL border is also made visible.
     */
    boolean isRepeatColumnHeaders()
    {
        CrossTabLayout ctl = getCrossTabGrid();
        Assertions.check(ctl != null);

        LayoutFlags def = (LayoutFlags) ctl.getDefinition();
        Assertions.check(def != null);

        boolean h1 = def.isFlagG();

        return h1;
    }


    void setRepeatColumnHeaders(boolean flag)
    {
        CrossTabLayout ctl = getCrossTabGrid();
        Assertions.check(ctl != null);

        LayoutFlags def = (LayoutFlags) ctl.getDefinition();
        Assertions.check(def != null);

        def.setFlagG(flag);
    }


    /**
     * Backed by flagD. When loaded as true, the COLUMN_GRAND_TOTAL_CELL border is also made
     * visible.
     */
    boolean isSuppressRowGrand()
    {
        CrossTabLayout ctl = getCrossTabGrid();
        Assertions.check(ctl != null);

        LayoutFlags def = (LayoutFlags) ctl.getDefinition();
        Assertions.check(def != null);

        boolean h1 = def.isFlagD();

        return h1;
    }


    void setSuppressRowGrand(boolean flag)
    {
        CrossTabLayout ctl = getCrossTabGrid();
        Assertions.check(ctl != null);

        LayoutFlags def = (LayoutFlags) ctl.getDefinition();
        Assertions.check(def != null);

        def.setFlagD(flag);
    }


    /**
     * Backed by flagC. When loaded as true, the COLUMN_GRAND_TOTAL_LABEL border is also made
     * visible.
     */
    boolean isSuppressColumnGrand()
    {
        CrossTabLayout ctl = getCrossTabGrid();
        Assertions.check(ctl != null);

        LayoutFlags def = (LayoutFlags) ctl.getDefinition();
        Assertions.check(def != null);

        return def.isFlagC();
    }


    void setSuppressColumnGrand(boolean flag)
    {
        CrossTabLayout ctl = getCrossTabGrid();
        Assertions.check(ctl != null);

        LayoutFlags def = (LayoutFlags) ctl.getDefinition();
        Assertions.check(def != null);

        def.setFlagC(flag);
    }


    /**
     * keepFlagA also controls whether getBorderWidth may zero the second group of border
     * positions.
     */
    public boolean isShowRowTotals()
    {
        CrossTabLayout ctl = getCrossTabGrid();
        Assertions.check(ctl != null);

        LayoutFlags def = (LayoutFlags) ctl.getDefinition();
        Assertions.check(def != null);

        return def.isKeepFlagA();
    }


    /**
     * keepFlagB also zeroes the first border group in getBorderWidth and leaves column 0 out of
     * the compact width.
     */
    public boolean isShowColumnTotals()
    {
        CrossTabLayout ctl = getCrossTabGrid();
        Assertions.check(ctl != null);

        LayoutFlags def = (LayoutFlags) ctl.getDefinition();
        Assertions.check(def != null);

        return def.isKeepFlagB();
    }


    void setShowRowTotals(boolean flag)
    {
        CrossTabLayout ctl = getCrossTabGrid();
        Assertions.check(ctl != null);

        LayoutFlags def = (LayoutFlags) ctl.getDefinition();
        Assertions.check(def != null);

        def.setKeepFlagA(flag);
    }


    void setShowColumnTotals(boolean flag)
    {
        CrossTabLayout ctl = getCrossTabGrid();
        Assertions.check(ctl != null);

        LayoutFlags def = (LayoutFlags) ctl.getDefinition();
        Assertions.check(def != null);

        def.setKeepFlagB(flag);
    }


    /**
     * The border colour is held by the layout's format at index 0; setBorderColor writes to the
     * same object.
     */
    Color getBorderColor()
    {
        CrossTabLayout ctl = getCrossTabGrid();
        Assertions.check(ctl != null);

        return ctl.getFormat(0).
               getColor();
    }


    void setBorderColor(Color colour)
    {
        CrossTabLayout ctl = getCrossTabGrid();
        Assertions.check(ctl != null);

        ctl.getFormat(0).
                setColor(colour);
    }


    /**
     * The back colour is held by column 0 of the layout; setBackColor writes to the same column.
     */
    Color getBackColor()
    {
        CrossTabLayout ctl = getCrossTabGrid();
        Assertions.check(ctl != null);

        return ctl.getColumn(0).
               getColor();
    }


    void setBackColor(Color colour)
    {
        CrossTabLayout ctl = getCrossTabGrid();
        Assertions.check(ctl != null);

        ctl.getColumn(0).
                setColor(colour);
    }


    public int getNestedCount()
    {
        CrossTabLayout ctl = getCrossTabGrid();
        Assertions.check(ctl != null);
        return ctl.getHeaderColumnCount();
    }


    int getBottomCount()
    {
        CrossTabLayout ctl = getCrossTabGrid();
        Assertions.check(ctl != null);
        return ctl.getGroupRowCount();
    }


    int getGridCount()
    {
        CrossTabLayout ctl = getCrossTabGrid();
        Assertions.check(ctl != null);
        return ctl.getCrossColumnCount();
    }


    CellValue getCornerFieldRef()
    {
        CrossTabLayout ctl = getCrossTabGrid();
        Assertions.check(ctl != null);

        return ctl.getFirstFormula();
    }


    /**
     * The arrangement value selects the header branch in resizeChild, layoutChildren and
     * getCompactContentWidth.
     */
    CrossTabArrangement.ArrangementType getSortType()
    {
        Assertions.check(this.getCrossTabGrid() != null);
        return this.getCrossTabGrid().getArrangement();
    }


    void setSortType(CrossTabArrangement.ArrangementType type, boolean sortByValue)
    {
        Assertions.check(this.getCrossTabGrid() != null);
        this.getCrossTabGrid().setArrangement(type, sortByValue);
    }


    /**
     * Reports the layout's allFormulasValid result.
     */
    public boolean isEmpty()
    {
        CrossTabLayout ctl = getCrossTabGrid();
        Assertions.check(ctl != null);
        return ctl.allFormulasValid();
    }


    /**
     * Precondition: the layout has no duplicate groups. The opening record is loaded before the
     * superclass body, and the cross-tab values follow inside the same record.
     */
    void writeBody(ITslvOutputRecordArchive ob, ReportDocument rd)
            throws ReportException, ReadException
    {
        CrossTabLayout ctl = getCrossTabGrid();
        Assertions.check(ctl != null);
        Assertions.check(!ctl.hasDuplicateGroups());

        ob.loadRecord(185, 1792, 2);
        super.writeBody(ob, rd);

        LayoutFlags def = (LayoutFlags) ctl.getDefinition();
        Assertions.check(def != null);

        // This order must match readBody exactly: keepFlagB, keepFlagA, indexA, indexB, then flags
        // F, G, D, C and H.
        ob.storeBoolean(def.isKeepFlagB());
        ob.storeBoolean(def.isKeepFlagA());
        ob.storeInt32(def.getIndexA());
        ob.storeInt32(def.getIndexB());
        ob.storeBoolean(def.isFlagF());
        ob.storeBoolean(def.isFlagG());
        ob.storeBoolean(def.isFlagD());
        ob.storeBoolean(def.isFlagC());
        ob.storeBoolean(def.isFlagH());
        ob.skipRestOfRecord();

        // Children come after the body record, and the closing record with tag 186 comes last.
        // readBody loads that tag after reading its contents.
        super.writeChildren(ob, rd);
        ob.loadRecord(186, 1792, 0);
        ob.skipRestOfRecord();
    }


    /**
     * Reads through the source-only constructor with no group-area pair. On a ReadException or
     * ReportException it logs the error, calls dispose and rethrows the same exception; other
     * exceptions propagate without logging.
     */
    static ReportObject load(ITslvInputRecordArchive ob, ReportDocument rd, ObjectSource src)
            throws ReportException, ReadException
    {
        CrossTabObject crossTab = new CrossTabObject(src);
        Assertions.check(crossTab != null);

        try
        {
            crossTab.readBody(ob, src, rd, null);
            return crossTab;
        }
        catch (ReadException re)
        {
            ReportLogger.logError(re);
            crossTab.dispose();
            throw re;
        }
        catch (ReportException rde)
        {
            ReportLogger.logError(rde);
            crossTab.dispose();
            throw rde;
        }
    }


    void readBody(ITslvInputRecordArchive ob, ObjectSource src, ReportDocument rd, ReportReader.GroupAreaPair lines)
            throws ReportException, ReadException
    {
        // Installs a fresh layout first, so every value read below lands on the new definition.
        onLayoutChanged();
        super.readFrom(ob, rd);

        // The two leading booleans are always read. The later fields are read only while bytes
        // remain in the record, so a shorter record loads with -1 for the indices and false for
        // the flags.
        boolean frozen = ob.loadBoolean();
        boolean measure = ob.loadBoolean();
        int columnSpacing = -1;
        int maxColumns = -1;
        boolean flagF = false;
        boolean flagG = false;
        boolean flagD = false;
        boolean flagC = false;
        boolean flagH = false;

        // column spacing
        if (ob.getNBytesLeftInRecord() > 0)
            columnSpacing = ob.loadInt32();

        // maximum columns per page
        if (ob.getNBytesLeftInRecord() > 0)
            maxColumns = ob.loadInt32();

        // The four repeat and suppress flags are read as a group after a single remaining-bytes
        // check.
        if (ob.getNBytesLeftInRecord() > 0)
        {
            flagF = ob.loadBoolean();
            flagG = ob.loadBoolean();
            flagD = ob.loadBoolean();
            flagC = ob.loadBoolean();
        }

        if (ob.getNBytesLeftInRecord() > 0)
            flagH = ob.loadBoolean();

        // Moves past whatever the record still holds, so any trailing bytes beyond flagH are
        // ignored.
        ob.skipRecord();

        CrossTabLayout ctl = getCrossTabGrid();
        Assertions.check(ctl != null);

        LayoutFlags def = (LayoutFlags) ctl.getDefinition();
        Assertions.check(def != null);

        def.setKeepFlagB(frozen);
        def.setKeepFlagA(measure);
        def.setIndexA(columnSpacing);
        def.setIndexB(maxColumns);

        def.setFlagF(flagF);
        def.setFlagG(flagG);
        def.setFlagD(flagD);
        def.setFlagC(flagC);
        def.setFlagH(flagH);

        // These borders are only ever switched on here; a false flag leaves the border's existing
        // state as it is.
        CrossTabBorders borders = def.getBorders();
        if (flagF)
            borders.setBorderVisible(CrossTabBorders.BorderPosition.ROW_GRAND_TOTAL_CELL, true);

        if (flagG)
            borders.setBorderVisible(CrossTabBorders.BorderPosition.ROW_GRAND_TOTAL_LABEL, true);

        if (flagD)
            borders.setBorderVisible(CrossTabBorders.BorderPosition.COLUMN_GRAND_TOTAL_CELL, true);

        if (flagC)
            borders.setBorderVisible(CrossTabBorders.BorderPosition.COLUMN_GRAND_TOTAL_LABEL, true);

        // Contents are read before the closing record. Registration with the document and the
        // final layout happen only after both have been read.
        readContents(ob, src, rd, lines);

        ob.loadRecord(186, 1792, 101);
        ob.skipRecord();

        Assertions.check(rd != null);
        rd.addReportObject(this);

        layoutChildren();
    }


    /**
     * The superclass children are read first. Then the counts taken from the layout decide how
     * many row lists, column field collections and text blocks are read, in that order, each
     * stored at its own index.
     */
    protected void readContents(ITslvInputRecordArchive ob, ObjectSource src, ReportDocument rd, ReportReader.GroupAreaPair lines)
            throws ReportException, ReadException
    {
        super.readChildren(ob, rd, src);

        CrossTabLayout ctl = getCrossTabGrid();
        Assertions.check(ctl != null);

        int rows = ctl.rowCount();
        int columns = ctl.columnCount();
        int cells = ctl.cellCount();

        for (int i = 0; i < rows; i++)
        {
            // Each row list read is asserted non-null before it is stored.
            ObjectSectionFormatter lev = ObjectSectionFormatter.readList(ob, ctl, lines);
            // a list of objects
            Assertions.check(lev != null);
            ctl.getLists().set(i, lev);
        }

        for (int i = 0; i < columns; i++)
        {
            FieldCollectionArea fields = FieldCollectionArea.readFieldCollectionArea(ob, ctl, lines);
            // a collection of fields
            ctl.getFieldCollections().set(i, fields);
        }

        for (int i = 0; i < cells; i++)
        {
            // Each text block is read with the document and source and asserted non-null before it
            // is stored.
            TextBlock text = TextBlock.createFromStream(ob, rd, src, ctl);
            Assertions.check(text != null);
            ctl.getTextBlocks().set(i, text);
        }
    }
}
