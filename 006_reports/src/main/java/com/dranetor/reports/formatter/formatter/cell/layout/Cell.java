/*
 * Represents one placed piece of formatted content in a cell layout. Each cell records a grid
 * column and row, a width and height, a placement mode and the FormattedCell that owns it, and it
 * answers the cell-model interface mostly from that owner's formatted object. Cells are sorted
 * with the shared positionComparator. findOverlappingCell and overlapsAny compare a cell with a
 * list of other cells by how much their extents cover each other. Row index, cell column, spans
 * and the content-closed state are plain fields that callers set after construction and read back
 * through the getters.
 */
package com.dranetor.reports.formatter.formatter.cell.layout;

import com.dranetor.reports.common.TwipSize;
import com.dranetor.reports.formattedcontentmodel.cellmodel.CMCellTypeEnum;
import com.dranetor.reports.formattedcontentmodel.cellmodel.ICMAdornments;
import com.dranetor.reports.formattedcontentmodel.cellmodel.ICMCellObject;
import com.dranetor.reports.formatter.formatter.objectformatter.ReportObjectFormatter;

import java.awt.Color;
import java.io.PrintStream;
import java.util.Comparator;
import java.util.List;

public abstract class Cell
    implements ICMCellObject
{
    /**
     * Stateless comparator over Cell objects. Its constructor is private, so instances are created
     * only within Cell, as positionComparator is.
     */
    public static class PositionComparator
        implements Comparator
    {

        // Orders by row index, with unset (zero) rows last, then by column index.
        public int compare(Object obj, Object obj1)
        {
            Cell cell = (Cell)obj;
            Cell cell1 = (Cell)obj1;
            // Returns zero only when both column and row index match. Sorting keys on the rowIndex
            // set by setRowIndex, not on the cell row held in y.
            if(cell.getColumnIndex() == cell1.getColumnIndex() && cell.getRowIndex() == cell1.getRowIndex())
                return 0;
            // When the first cell is in an earlier column, it still sorts after the second only if
            // the second has a set row that is lower, or the first cell's row is unset. For
            // example, (col 1, row 3) against (col 2, row 2) gives 1.
            if(cell.getColumnIndex() < cell1.getColumnIndex())
            {
                if(cell.getRowIndex() != cell1.getRowIndex() && cell1.getRowIndex() != 0 && (cell.getRowIndex() > cell1.getRowIndex() || 0 == cell.getRowIndex()))
                    return 1;
                return -1;
            }
            // In the same or a later column, the first cell sorts earlier only if its own row is
            // set and is either lower or the other row is unset. For example, (col 5, row 1)
            // against (col 2, row 4) gives -1; every remaining case gives 1.
            if(cell.getRowIndex() != cell1.getRowIndex() && cell.getRowIndex() != 0 && (cell.getRowIndex() < cell1.getRowIndex() || 0 == cell1.getRowIndex()))
                return -1;
            return 1;
        }

        private PositionComparator()
        {
        }

    }


    private FormattedCell owner;
    /**
     * Shared comparator instance for sorting lists of cells by position.
     */
    public static PositionComparator positionComparator = new PositionComparator();
    private int heightValue;
    private int widthValue;
    /**
     * Column index passed to the constructor; used for sorting and for horizontal overlap.
     */
    private int x;
    /**
     * Cell row from the constructor or setCellRow; used for vertical overlap, while sorting uses
     * rowIndex instead.
     */
    private int y;
    private CellPlacement placement;
    private int cellColumn;
    private int rowSpan;
    /**
     * When set, overlapsAny does not count this cell as an overlap target.
     */
    private boolean contentClosed;
    private int rowIndex;
    private Color backgroundColor;
    private TwipSize fullSize;
    private String objectName;
    private int columnSpan;
    private int startingColumnIndex;

    /**
     * Uses FIXED placement.
     */
    public Cell(FormattedCell formattedcell, int i, int j)
    {
        this(formattedcell, i, j, CellPlacement.FIXED);
    }

    public int getRowIndex()
    {
        return rowIndex;
    }

    /**
     * formattedcell must not be null, because the owner's offsets and its formatted object's full
     * size and name are read at once and kept as snapshots. Only a ReportObjectFormatter supplies
     * a name; any other formatted object gives an empty name.
     */
    public Cell(FormattedCell formattedcell, int i, int j, CellPlacement cellplacement)
    {
        owner = formattedcell;
        heightValue = owner.getOffsetX();
        widthValue = owner.getOffsetY();
        x = i;
        y = j;
        placement = cellplacement;
        backgroundColor = RowLayoutManager.transparent;
        fullSize = owner.getFormattedObject().getFullSize();
        if(owner.getFormattedObject() instanceof ReportObjectFormatter)
            objectName = ((ReportObjectFormatter)owner.getFormattedObject()).getObjectName();
        else
            objectName = "";
    }

    /**
     * Builds a new TwipSize from the current width and height on each call, so changes made
     * through setWidthValue or setHeightValue show up at once.
     */
    public TwipSize getSize()
    {
        return new TwipSize(widthValue, heightValue);
    }

    public int getWidthValue()
    {
        return widthValue;
    }

    public int getHeightValue()
    {
        return heightValue;
    }

    void setWidthValue(int i)
    {
        widthValue = i;
    }

    void setHeightValue(int i)
    {
        heightValue = i;
    }

    public void setCellRow(int i)
    {
        y = i;
    }

    public int getCellRow()
    {
        return y;
    }

    public int getCellColumn()
    {
        return cellColumn;
    }

    public void setRowSpan(int i)
    {
        rowSpan = i;
    }

    CellPlacement getPlacement()
    {
        return placement;
    }

    public CMCellTypeEnum getCellType()
    {
        return null;
    }

    // Returns the first listed cell that covers enough of this cell, or null.
    public Cell findOverlappingCell(List list)
    {
        for(int i = 0; i < list.size(); i++)
        {
            Cell cell = (Cell)list.get(i);
            // A pair qualifies when neither cell is INLINE or ABSOLUTE. It also qualifies when
            // both share a placement other than ABSOLUTE and either an owner is null or the owners
            // differ, wrap different formatted objects and have the same object type. ABSOLUTE
            // cells never qualify.
            if(getPlacement() != CellPlacement.INLINE && cell.getPlacement() != CellPlacement.INLINE && getPlacement() != CellPlacement.ABSOLUTE && cell.getPlacement() != CellPlacement.ABSOLUTE || getPlacement() == cell.getPlacement() && getPlacement() != CellPlacement.ABSOLUTE && cell.getPlacement() != CellPlacement.ABSOLUTE && (getOwner() == null || cell.getOwner() == null || cell.getOwner() != getOwner() && cell.getOwner().getFormattedObject() != getOwner().getFormattedObject() && cell.getOwner().getObjectType() == getOwner().getObjectType()))
            {
                int j = getColumnIndex();
                int k = getCellRow();
                TwipSize size = getSize();
                // Uses the other cell's column and width. A pair whose edges touch at this cell's
                // right edge passes this test (>=) but gets a coverage of zero below.
                if(j < cell.getColumnIndex() + cell.getSize().cx && j + size.cx >= cell.getColumnIndex())
                {
                    double d;
                    // d is the share of this cell's width that the other covers: 1 when the other
                    // spans it fully, otherwise the overlapping width divided by this cell's
                    // width.
                    if(cell.getColumnIndex() > j || cell.getColumnIndex() + cell.getSize().cx < j + size.cx)
                    {
                        if(cell.getColumnIndex() <= j)
                            d = (double)((cell.getColumnIndex() + cell.getSize().cx) - j) / (double)size.cx;
                        else
                            d = (double)((j + size.cx) - cell.getColumnIndex()) / (double)size.cx;
                    } else
                    {
                        d = 1.0D;
                    }
                    // d1 is the distance from this cell's top to the other's bottom as a share of
                    // this cell's height, capped at 1 when the other reaches lower.
                    double d1 = cell.getCellRow() + cell.getSize().cy - k;
                    if(cell.getCellRow() + cell.getSize().cy > k + size.cy)
                        d1 = 1.0D;
                    else
                        d1 /= size.cy;
                    // Example: this cell at column 100, width 200, row 0, height 100, and the
                    // other at column 150, width 400, row 0, height 50, give d = 150/200 = 0.75
                    // and d1 = 50/100 = 0.5. Since d >= d1, the other cell is returned. Both
                    // ratios above 0.5 also give a match.
                    if(d >= d1 || d1 > 0.5D && d > 0.5D)
                        return cell;
                }
            }
        }

        return null;
    }

    private FormattedCell getOwner()
    {
        return owner;
    }

    public int getColumnIndex()
    {
        return x;
    }

    // Checks the cells after this one in the list for one that this cell largely covers and that is not content-closed.
    public boolean overlapsAny(List list)
    {
        // flag becomes true once this cell is reached, so only later entries are checked. A list
        // that does not contain this cell yields false.
        boolean flag = false;
        for(int i = 0; i < list.size(); i++)
        {
            Cell cell = (Cell)list.get(i);
            if(!flag)
            {
                if(cell == this)
                    flag = true;
            } else
            if(getPlacement() != CellPlacement.INLINE && cell.getPlacement() != CellPlacement.INLINE && getPlacement() != CellPlacement.ABSOLUTE && cell.getPlacement() != CellPlacement.ABSOLUTE || cell.getPlacement() == getPlacement() && getPlacement() != CellPlacement.ABSOLUTE && cell.getPlacement() != CellPlacement.ABSOLUTE && (cell.getOwner() == null || getOwner() == null || cell.getOwner() != getOwner() && cell.getOwner().getFormattedObject() != getOwner().getFormattedObject() && cell.getOwner().getObjectType() == getOwner().getObjectType()))
            {
                // The same placement and owner rule as in findOverlappingCell decides which pairs
                // are measured.
                int j = getColumnIndex();
                int k = getCellRow();
                TwipSize size = getSize();
                if(cell.getColumnIndex() < j + size.cx && cell.getColumnIndex() + cell.getSize().cx >= j)
                {
                    float f;
                    // Other cells that start left of this cell are skipped. Otherwise f is the
                    // share of the other cell's width that this cell covers, or 1 when this cell
                    // reaches the other's right edge.
                    if(j > cell.getColumnIndex() || j + size.cx < cell.getColumnIndex() + cell.getSize().cx)
                    {
                        if(j > cell.getColumnIndex())
                            continue;
                        f = (float)((j + size.cx) - cell.getColumnIndex()) / (float)cell.getSize().cx;
                    } else
                    {
                        f = 1.0F;
                    }
                    // f1 is this cell's bottom minus the other cell's height, as a share of that
                    // height, capped at 1 when this cell reaches below the other.
                    float f1 = k + size.cy - cell.getSize().cy;
                    if(k + size.cy > cell.getCellRow() + cell.getSize().cy)
                        f1 = 1.0F;
                    else
                        f1 /= cell.getSize().cy;
                    // Example: this cell at column 0, width 100, row 0, height 100, and the other
                    // at column 50, width 60, row 10, height 80, give f = 50/60 ≈ 0.83 and f1 = 1.
                    // Both exceed 0.5, so the result is true unless the other cell is
                    // content-closed.
                    if(f >= f1 || f1 > 0.5D && f > 0.5D)
                        if(!cell.isContentClosed())
                            return true;
                }
            }
        }

        return false;
    }

    public void setContentClosed(boolean flag)
    {
        contentClosed = flag;
    }

    public boolean isContentClosed()
    {
        return contentClosed;
    }

    public void setRowIndex(int i)
    {
        rowIndex = i;
    }

    public void setCellColumn(int i)
    {
        cellColumn = i;
    }

    /**
     * Writes a fragment such as <cell; 3,7; 200x100; content list: ...> from the column, cell row,
     * width and height, then the owner's own dump, with no trailing newline.
     */
    void dumpCell(PrintStream printstream)
    {
        printstream.print("<cell; ");
        printstream.print(getColumnIndex());
        printstream.print(',');
        printstream.print(getCellRow());
        printstream.print("; ");
        printstream.print(getWidthValue());
        printstream.print('x');
        printstream.print(getHeightValue());
        printstream.print("; content list: ");
        owner.dump(printstream);
        printstream.print('>');
    }

    public int getRowSpanValue()
    {
        return startingColumnIndex;
    }

    public int getColumnSpan()
    {
        return columnSpan;
    }

    public int getRowSpanCount()
    {
        return rowSpan;
    }

    public void setColumnSpan(int i)
    {
        columnSpan = i;
    }

    public void setStartingColumnIndex(int i)
    {
        startingColumnIndex = i;
    }

    public int getStartingColumnIndex()
    {
        return startingColumnIndex;
    }

    public int getStartingRowIndex()
    {
        return cellColumn;
    }

    public int getRowSpan()
    {
        return rowSpan;
    }

    public Color getBackgroundColor()
    {
        owner.getFormattedObject().getBorder();
        return null;
    }

    public String getHyperlink()
    {
        return null;
    }

    /**
     * Reads the owner's formatted object on every call, so the answer reflects its current state.
     */
    public boolean isSuppressed()
    {
        return owner.getFormattedObject().isSuppressed();
    }

    public int getRotation()
    {
        return 0;
    }

    public ICMAdornments getAdornments()
    {
        if(null == owner.getFormattedObject().getBorder())
            return null;
        return null;
    }

    public boolean canGrow()
    {
        return false;
    }
}
