package com.dranetor.reports.formatter.formatter.text;

import com.dranetor.reports.common.FormatState;
import com.dranetor.reports.common.Size;
import com.dranetor.reports.common.logging.ILoggerService;
import com.dranetor.reports.formattedcontentmodel.IFCMGridCell;
import com.dranetor.reports.formattedcontentmodel.IFCMGridRowColumn;
import com.dranetor.reports.formatter.formatter.objectformatter.AbstractFormatObject;

import java.awt.Color;

/**
 * Base for crosstab row and column adapters; positions are reported shifted by the offset, sizes
 * are not.
 */
public abstract class GridAdapterBase
    implements IFCMGridRowColumn
{

    protected AbstractFormatObject crossTabCell;
    protected FormatState offset;
    protected final ILoggerService logger;

    public GridAdapterBase(AbstractFormatObject abstractformatobject, FormatState formatstate, ILoggerService ilogservice)
    {
        crossTabCell = abstractformatobject;
        offset = formatstate;
        logger = ilogservice;
    }

    public Color getBackgoundColour()
    {
        return crossTabCell.getColor();
    }

    public FormatState getLocation()
    {
        // A new FormatState is built on each call, adding the offset to the object's position.
        return new FormatState(crossTabCell.getPosition().x + offset.x, crossTabCell.getPosition().y + offset.y);
    }

    public Size getSize()
    {
        return crossTabCell.getSize();
    }

    public int getValueGridCellCount()
    {
        // The cell count is the object's child count.
        return crossTabCell.getChildCount();
    }

    public abstract IFCMGridCell getNthValueGridCellByIndex(int i);
}
