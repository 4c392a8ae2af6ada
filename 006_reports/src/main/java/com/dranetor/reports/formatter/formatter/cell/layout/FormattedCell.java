package com.dranetor.reports.formatter.formatter.cell.layout;

import com.dranetor.reports.common.TwipPoint;
import com.dranetor.reports.common.TwipSize;
import com.dranetor.reports.formattedcontentmodel.FormattedObjectType;
import com.dranetor.reports.formattedcontentmodel.cellmodel.CMCellModelOptions;
import com.dranetor.reports.formatter.formatter.objectformatter.FormattedBoxObject;
import com.dranetor.reports.formatter.formatter.objectformatter.FormattedLineObject;
import com.dranetor.reports.formatter.formatter.objectformatter.FormattedObject;
import com.dranetor.reports.formatter.formatter.objectformatter.FormattedOtherField;
import com.dranetor.reports.formatter.formatter.objectformatter.FormattedSubreportObject;
import com.dranetor.reports.formatter.formatter.objectformatter.FormattedTextObject;
import com.dranetor.reports.formatter.formatter.objectformatter.GraphicFormatObject;
import com.dranetor.reports.formatter.formatter.objectformatter.OleObject;
import com.dranetor.reports.formatter.formatter.objectformatter.OnDemandSubreportObject;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * A <code>FormattedCell</code> wraps a <code>FormattedObject</code>
 * and creates the <code>Cell</code>s which represent it within the
 * cell model.
 *
 * @see Cell
 * @see GridCell
 */
abstract class FormattedCell
{
    protected final RowLayoutManager owner;
    /**
     * A TreeMap with Integer keys, so rows are kept in ascending position order.
     */
    private final SortedMap cellsByRow = new TreeMap();
    private int offsetX, offsetY;

    /**
     * Sole constructor, creates new <code>FormattedCell</code>
     *
     * @param owner Specifies the row which (currently) 'controls' the cell
     * @param sz TwipSize from which the offsets are taken
     */
    FormattedCell(RowLayoutManager owner, TwipSize sz)
    {
        this.owner = owner;
        offsetX = sz.cy;
        offsetY = sz.cx;
    } // end FormattedCell()

    /**
     * Provides access to the <code>FormattedObject</code> - e.g. for
     * interrogating properties during Cell splitting.
     */
    protected abstract FormattedObject getFormattedObject();

    // -- Offsets --

    /**
     * Determines the absolute position on the page through interrogation of
     * owners.
     */
    TwipPoint getAbsolutePosition()
    {
        // Absolute position is the owner's available size plus this cell's position within that
        // owner.
        TwipPoint pos = owner.getAvailableSize();
        TwipPoint p2 = getRelativePosition();
        return new TwipPoint(pos.x + p2.x, pos.y + p2.y);
    } // end getAbsolutePosition()

    /**
     * Returns <code>TwipPoint</code> representing the relative position
     * on the page through interrogation of owning <code>RowLayoutManager</code>
     */
    TwipPoint getRelativePosition()
    {
        return owner.getChildSize(this);
    }

    protected void putCells(int index, List cells)
    {
        cellsByRow.put(new Integer(index), cells);
    }
    // -- Cells --

    /**
     * Cell lists keyed by row position.
     *
     * @return <code>SortedMap</code> of cell elements.
     */
    public SortedMap getCells()
    {
        // This is the live internal map, so changes by callers affect this cell.
        return cellsByRow;
    }

    /**
     * Returns count of cell elements
     */
    public int getCellCount()
    {
        // Counts row keys, not individual cells.
        return cellsByRow.size();
    } // end getCellCount()

    /**
     * Add <code>Cell</code>s to snapshot of requesting <code>FCMCellModel</code>.
     */
    void addCells(CMCellModelOptions options, int xOffset, int yOffset)
    {
        List vList = new ArrayList();
        Cell cell = null;

        // Only the first call creates a Cell. Later calls record an empty list under their own
        // key. The first matching instanceof wins, so a subtype must be tested before its
        // supertype.
        if (cellsByRow.size() == 0)
        {
            FormattedObject formattedObject = this.getFormattedObject();
            if (formattedObject instanceof OnDemandSubreportObject)
            {
                cell = new OnDemandSubreportCell(this, xOffset + getRelativePosition().x, yOffset + getRelativePosition().y, CellPlacement.FIXED);
            } else if (formattedObject instanceof FormattedTextObject)
            {
                cell = new TextCell(this, xOffset + getRelativePosition().x, yOffset + getRelativePosition().y, CellPlacement.FIXED);
            } else if (formattedObject instanceof FormattedOtherField)
            {
                cell = new FieldCell(this, xOffset + getRelativePosition().x, yOffset + getRelativePosition().y, CellPlacement.FIXED);
            } else if (formattedObject instanceof GraphicFormatObject)
            {
                cell = new GridCell(this, xOffset + getRelativePosition().x, yOffset + getRelativePosition().y, CellPlacement.FIXED);
            } else if (formattedObject instanceof FormattedSubreportObject)
            {
                cell = new SubreportCell(this, xOffset + getRelativePosition().x, yOffset + getRelativePosition().y, CellPlacement.FIXED);
            } else if (formattedObject instanceof OleObject)
            {
                cell = new GraphicCell2(this, xOffset + getRelativePosition().x, yOffset + getRelativePosition().y, CellPlacement.FIXED);
            } else if (formattedObject instanceof FormattedLineObject)
            {
                cell = new LineCell(this, xOffset + getRelativePosition().x, yOffset + getRelativePosition().y, CellPlacement.FIXED);
            } else if (formattedObject instanceof FormattedBoxObject)
            {
                cell = new ShapeCell(this, xOffset + getRelativePosition().x, yOffset + getRelativePosition().y, CellPlacement.FIXED);
            }
            vList.add(cell);
        }
        // Record the row top position
        Integer id = new Integer(yOffset + this.getRelativePosition().y);
        // Map.put replaces any list already stored at the same position.
        cellsByRow.put(id, vList);

        int cellHeight = this.getFormattedObject().getBounds().getHeight();
        // Lowers the shared minimum object height to the smallest positive height seen, ignoring
        // zero and negative heights. layoutRows uses it as a gap threshold.
        if (options.getMinObjectHeight() > cellHeight && cellHeight > 0)
        {
            options.setMinObjectHeight(cellHeight);
        }
    } // end addCells()

    static void ignore(FormattedCell fco) {}

    int getOffsetX()
    {
        return offsetX;
    }

    int getOffsetY()
    {
        return offsetY;
    }

    // -- Debugging --

    /**
     * Abstract method, classes implementing <code>FormattedCell</code>
     * must return a constant determining object type.
     * @return The <code>FormattedObjectType</code> of the cell.
     */
    abstract FormattedObjectType getObjectType();

    /**
     * Used to dump <code>FormattedCell</code> objects during debug.
     *
     * @param out Specifies where to write the object.
     */
    void dump(PrintStream out)
    {
        out.print('<');
        out.print(getObjectType().toString());
        out.print("; relative position: "); //$NON-NLS-1$
        out.print(getRelativePosition().x);
        out.print(',');
        out.print(getRelativePosition().y);
        out.print('>');
    }
} // end class FormattedCell
