/*
 * Describes a report line for the formatted content model and widens its bare position and size by
 * the border line width to give the full painted rectangle. Without adornments both values come
 * back unchanged, and a line never reports a background colour.
 */
package com.dranetor.reports.formatter.formatter.text;

import com.dranetor.reports.common.TwipPoint;
import com.dranetor.reports.common.TwipSize;
import com.priterio.sdk.enums.LineStyle;
import com.dranetor.reports.common.logging.ILoggerService;
import com.dranetor.reports.common.logging.LogLevel;
import com.dranetor.reports.formattedcontentmodel.FormattedObjectType;
import com.dranetor.reports.formattedcontentmodel.IFCMAdornments;
import com.dranetor.reports.formattedcontentmodel.IFCMLineObject;
import com.dranetor.reports.formatter.formatter.objectformatter.FormattedLineObject;

import java.awt.Color;

public class LineObjectInfo extends ReportObjectInfo
    implements IFCMLineObject
{

    final FormattedLineObject lineObject;

    public LineObjectInfo(FormattedLineObject formattedlineobject, TwipPoint formatstate, ILoggerService ilogservice)
    {
        super(formattedlineobject, formatstate, ilogservice);
        lineObject = formattedlineobject;
        if(logger.isEnabled(LogLevel.DEBUG))
            logger.logDebugMessage("FCM: line object is being created");
    }

    public FormattedObjectType getObjectType()
    {
        return FormattedObjectType.line;
    }

    public boolean isHorizontal()
    {
        return lineObject.getLineObject().isHorizontal();
    }

    /**
     * Example: a horizontal line at (1000, 500) with a single top line of width 20 gives (990,
     * 500). A vertical line with a single left line gives (1000, 490). Odd widths round down, so
     * width 15 shifts by 7, and other line styles leave the point as it is.
     */
    public TwipPoint getFullRectLocation()
    {
        TwipPoint formatstate = getLocation();
        int i = formatstate.x;
        int j = formatstate.y;
        IFCMAdornments ifcmadornments = getAdornments();
        if(null == ifcmadornments)
            return formatstate;
        if(lineObject.getLineObject().isHorizontal())
        {
            if(LineStyle.singleLine == ifcmadornments.getTopLineStyle())
                i -= ifcmadornments.getLineWidth() / 2;
        } else
        if(LineStyle.singleLine == ifcmadornments.getLeftLineStyle())
            j -= ifcmadornments.getLineWidth() / 2;
        return new TwipPoint(i, j);
    }

    /**
     * Whichever dimension is zero is treated as the line's thickness and replaced by the line
     * width. Example: (0, 2000) with width 20 gives (20, 2000), and (3000, 0) gives (3000, 20). If
     * neither is zero, the height is replaced.
     */
    public TwipSize getFullSize()
    {
        TwipSize size = getSize();
        IFCMAdornments ifcmadornments = getAdornments();
        if(null == ifcmadornments)
            return size;
        int i = size.cx;
        int j = size.cy;
        if(size.cx == 0)
            i = ifcmadornments.getLineWidth();
        else
            j = ifcmadornments.getLineWidth();
        return new TwipSize(i, j);
    }

    /**
     * Lines report no background colour at all.
     */
    public Color getBackgroundColour()
    {
        return null;
    }
}
