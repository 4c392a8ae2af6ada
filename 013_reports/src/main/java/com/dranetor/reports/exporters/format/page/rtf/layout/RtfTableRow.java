package com.dranetor.reports.exporters.format.page.rtf.layout;

import com.dranetor.reports.common.ReportException;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Used to represent an RTF table (row).
 *
 */
final class RtfTableRow extends RtfElement
{
    /**
     * The table object that this row belongs to.
     */
    private final RtfGridLayout page;

    /**
     * The table cells.
     */
    private ArrayList cells ;

    /**
     * Table row index.
     */
    private final int rowIndex;

    /**
     * Table row height.
     */
    private int rowHeight; 

    /**
     * Default margin for table cells.
     */
    private final int cellSpacing = 20;

    /**
     * Constructor.
     *
     * Used to instantiate an RtfRow.
     *
     * @param page the table object that contains this row.
     */
    protected RtfTableRow(RtfGridLayout page, int rowIndex)
    {
        this.cells = new ArrayList();
        this.rowHeight = 720;
        this.page = page;
        this.rowIndex = rowIndex;
    }

    /**
     * Gets the table object that this row belongs to.
     *
     * @return the table object that this row belongs to.
     */
    RtfGridLayout getPage()
    {
        return this.page;
    }

    /**
     * Gets the number of cells in the table.
     *
     * @return the number of cells in the table.
     */
    int getCellCount()
    {
        return this.cells.size();
    }

    /**
     * Sets the table row height.
     *
     * @param rowHeight the table row height.
     */
    void setRowHeight(int rowHeight)
    {
        this.rowHeight = rowHeight;
    }

    /**
     * Gets the table row height.
     *
     * @return the table row height.
     */
    int getRowHeight()
    {
        return this.rowHeight;
    }

    /**
     * Adds a Cell to the table row.
     *
     * @return the added cell.
     */
    RtfCell addCell()
    {
        RtfCell cell = new RtfCell(this, cells.size());
        this.cells.add(cell);
        return cell;
    }

    /**
     * Get the Cell at position index.
     *
     * @param index the index of the cell to return.
     * @return the cell at position index (0-based).
     */
    RtfCell getCell(int index)
    {
        return (RtfCell)this.cells.get(index);
    }

    /**
     * Write Rtf markup for this table row to the RtfWriter.
     *
     * @param writer the RtfWriter to write to.
     * @throws IOException
     * @throws com.dranetor.reports.common.ReportException
     */
    public void writeTo(RtfWriter2 writer) throws IOException, ReportException
    {
        // Every row starts with \trowd so it does not inherit the previous row's settings; the
        // half-gap is cellSpacing/2, so 20 gives \trgaph10.
        writer.writeInteger("\\trowd\\ltrrow\\trgaph" + this.cellSpacing/2);

        // row sizes
        writer.writeInteger("\\trrh-" + this.rowHeight);

        // All six row borders use the same width, cellSpacing/2 (10 with the default spacing). The
        // trailing space ends the control word so it cannot merge with the next one.
        writer.writeInteger("\\trbrdrt\\brdrs\\brdrw" + this.cellSpacing/2 + " ");
        writer.writeInteger("\\trbrdrl\\brdrs\\brdrw" + this.cellSpacing/2 + " ");
        writer.writeInteger("\\trbrdrb\\brdrs\\brdrw" + this.cellSpacing/2 + " ");
        writer.writeInteger("\\trbrdrr\\brdrs\\brdrw" + this.cellSpacing/2 + " ");
        writer.writeInteger("\\trbrdrh\\brdrs\\brdrw" + this.cellSpacing/2 + " ");
        writer.writeInteger("\\trbrdrv\\brdrs\\brdrw" + this.cellSpacing/2 + " ");

        // tposx and tposy below are page coordinates only because of this pair, so the row is
        // placed at the grid layout's left and top.
        writer.writeInteger("\\tphpg\\tpvpg"); // floating tables positioned relative to the page.
        writer.writeInteger("\\tposx" + page.getLeft());
        writer.writeInteger("\\tposy" + page.getTop());

        writer.writeInteger("\\tdfrmtxtLeft0\\tdfrmtxtRight0");

        // The fl3 and friends units select twips, and every row padding is zero, so cell content
        // touches the cell edges.
        writer.writeInteger("\\trpaddfl3\\trpaddl0");   // rowPadLeft
        writer.writeInteger("\\trpaddfr3\\trpaddr0");   // rowPadRight
        writer.writeInteger("\\trpaddft3\\trpaddt0");   // rowPadTop
        writer.writeInteger("\\trpaddfb3\\trpaddb0");   // rowPadBottom

        // cell definitions
        int size = this.cells.size();
        int index = 0;
        // All cell definitions must be written before any cell borders; both loops keep the order
        // in which the cells were added.
        for (index = 0; index < size; index++)
        {
            RtfCell cell = (RtfCell)this.cells.get(index);
            cell.writeTo(writer);
        }

        for (index = 0; index < size; index++)
        {
            RtfCell cell = (RtfCell)this.cells.get(index);
            cell.writeBorders(writer);
        }

        // \row closes the row that \trowd opened; leaving it out merges this row with the one that
        // follows.
        writer.writeInteger("\\row");
    }

}
