/*
 * Presents one crosstab value cell (a FormatChild) as a grid cell. Its content goes to AdapterBase
 * at the cell's position plus the grid offset, while the unshifted offset is kept for building row
 * and column adapters on demand. Indices and the ID come straight from the FormatChild, and the
 * background colour is picked between the row's and the column's colours.
 */
package com.dranetor.reports.formatter.formatter.text;

import com.dranetor.reports.common.TwipPoint;
import com.dranetor.reports.common.logging.ILoggerService;
import com.dranetor.reports.formattedcontentmodel.IFCMCrossTabRowColumn;
import com.dranetor.reports.formattedcontentmodel.IFCMGridCell;
import com.dranetor.reports.formatter.formatter.objectformatter.FormatChild;

import java.awt.Color;

class CrossTabCell extends AdapterBase
    implements IFCMGridCell
{

    final FormatChild cell;
    protected TwipPoint origin;

    public CrossTabCell(FormatChild formatchild, TwipPoint formatstate, ILoggerService ilogservice)
    {
        super(formatchild.getContent(), new TwipPoint(formatchild.getPosition().x + formatstate.x, formatchild.getPosition().y + formatstate.y), ilogservice);
        cell = formatchild;
        // Keeps the grid offset without the cell's own position, since row and column adapters add
        // their own positions to it.
        origin = formatstate;
    }

    /**
     * A new adapter is built on each call; nothing is cached.
     */
    public IFCMCrossTabRowColumn getRow()
    {
        return new CrossTabRowColumnAdapter(cell.getRow(), origin, logger);
    }

    public IFCMCrossTabRowColumn getColumn()
    {
        return new CrossTabRowColumnAdapter(cell.getColumn(), origin, logger);
    }

    public int getRowN()
    {
        return cell.getRowIndex();
    }

    public int getColumnN()
    {
        return cell.getColumnIndex();
    }

    /**
     * The ID is the FormatChild's hashCode, so it is only as distinct as that hash.
     */
    public int getCellID()
    {
        return cell.hashCode();
    }

    /**
     * For a grand-total row, the row colour is used when the column is not a grand total and the
     * row has a colour, or when the column has none. Otherwise the column colour is used. For
     * other rows, the column colour wins unless it is null. Example: a grand-total row in red
     * against a grand-total column in blue gives blue.
     */
    public Color getBackgroundColour()
    {
        CrossTabRowColumnAdapter crosstabrowcolumnadapter = new CrossTabRowColumnAdapter(cell.getRow(), origin, logger);
        CrossTabRowColumnAdapter crosstabrowcolumnadapter1 = new CrossTabRowColumnAdapter(cell.getColumn(), origin, logger);
        if(crosstabrowcolumnadapter.isGrandTotal())
            if(!crosstabrowcolumnadapter1.isGrandTotal() && crosstabrowcolumnadapter.getBackgoundColour() != null || crosstabrowcolumnadapter1.getBackgoundColour() == null)
                return crosstabrowcolumnadapter.getBackgoundColour();
            else
                return crosstabrowcolumnadapter1.getBackgoundColour();
        if(crosstabrowcolumnadapter1.getBackgoundColour() != null)
            return crosstabrowcolumnadapter1.getBackgoundColour();
        else
            return crosstabrowcolumnadapter.getBackgoundColour();
    }
}
