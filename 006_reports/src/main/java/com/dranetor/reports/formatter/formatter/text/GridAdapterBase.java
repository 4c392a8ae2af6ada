/*
 * Base for grid row or column views that wrap an AbstractFormatObject together with an offset.
 * Colour, size and child count are forwarded unchanged, only the location is shifted, and
 * subclasses decide how value cells are looked up by index.
 */
package com.dranetor.reports.formatter.formatter.text;

import com.dranetor.reports.common.TwipPoint;
import com.dranetor.reports.common.TwipSize;
import com.dranetor.reports.common.logging.ILoggerService;
import com.dranetor.reports.formattedcontentmodel.IFCMGridCell;
import com.dranetor.reports.formattedcontentmodel.IFCMGridRowColumn;
import com.dranetor.reports.formatter.formatter.objectformatter.AbstractFormatObject;

import java.awt.Color;

public abstract class GridAdapterBase
    implements IFCMGridRowColumn
{

    protected AbstractFormatObject crossTabCell;
    protected TwipPoint offset;
    protected final ILoggerService logger;

    public GridAdapterBase(AbstractFormatObject abstractformatobject, TwipPoint formatstate, ILoggerService ilogservice)
    {
        crossTabCell = abstractformatobject;
        offset = formatstate;
        logger = ilogservice;
    }

    /**
     * May be null; CrossTabCell falls back to the other side's colour when it is.
     */
    public Color getBackgoundColour()
    {
        return crossTabCell.getColor();
    }

    /**
     * Example: position (500, 0) with offset (100, 200) gives (600, 200).
     */
    public TwipPoint getLocation()
    {
        // A new TwipPoint is built on each call, adding the offset to the object's position.
        return new TwipPoint(crossTabCell.getPosition().x + offset.x, crossTabCell.getPosition().y + offset.y);
    }

    public TwipSize getSize()
    {
        return crossTabCell.getSize();
    }

    /**
     * The value cells of a row or column are counted as the wrapped object's children.
     */
    public int getValueGridCellCount()
    {
        return crossTabCell.getChildCount();
    }

    public abstract IFCMGridCell getNthValueGridCellByIndex(int i);
}
