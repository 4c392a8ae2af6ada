package com.dranetor.reports.formatter.formatter.lightmodel;

import com.dranetor.reports.common.TwipPoint;
import com.dranetor.reports.common.TwipSize;
import com.dranetor.reports.common.logging.ILoggerService;
import com.dranetor.reports.common.logging.LogLevel;
import com.dranetor.reports.formattedcontentmodel.IFCMAdornments;
import com.dranetor.reports.formattedcontentmodel.IFCMLineObject;
import com.dranetor.reports.formatter.formatter.objectformatter.FormattedLineObject;

import java.awt.Color;

/**
 * Concrete implementation of the FCM line.
 */
class LineObject2 extends DrawingObjectBase implements IFCMLineObject
{
    /**
     * The wrapped formatted line
     */
    final FormattedLineObject lineObject;

    /**
     * Constructs line FCM object.
     *
     * @param lineObject The wrapped formatted line
     * @param location Absolute location of the line on the printed page
     * @param logger Logger service
     */
    public LineObject2(FormattedLineObject lineObject, TwipPoint location, ILoggerService logger)
    {
        super(lineObject, location, logger);

        // The line is kept with its concrete type so that isHorizontal can reach the underlying
        // line.
        this.lineObject = lineObject;

        if (this.logger.isEnabled(LogLevel.DEBUG)){
            this.logger.logDebugMessage("FCM: line object is being created");
        }
    }

    /**
     * Returns whether the line is rendered horizontally or not.
     *
     * @see IFCMLineObject
     *
     * @return true if the line is horizontal;
     * false otherwise (i.e.: the line is vertical)
     *
     * @see IFCMDrawingObject
     */
    @Override
    public boolean isHorizontal()
    {
        return this.lineObject.getLineObject().isHorizontal();
    }

    /**
     * Provides the size of the line adjusted for line width.
     *
     * The size is not enlarged; only the <tt>cx</tt> member (if it is 0) or otherwise
     * the <tt>cy</tt> member is replaced by the line width.
     *
     * @see IFCMLineObject
     *
     * @return A non-null object representing the size (in twips) of the drawing object
     */
    @Override
    public TwipSize getFullSize()
    {
        TwipSize size = this.getSize();

        IFCMAdornments borders = this.getAdornments();

        // Without adornments there is no line width to apply, so the raw size is returned.
        if (null == borders)
            return size;

        int width = size.cx;
        int height = size.cy;
        // A zero width marks a vertical line, whose width becomes the line thickness. Otherwise
        // the height does. For example, (0,2880) with a width of 20 gives (20,2880), and (4320,0)
        // gives (4320,20).
        if (size.cx == 0)
        {
            width = borders.getLineWidth();
        }
        else
        {
            height = borders.getLineWidth();
        }

        return new TwipSize(width, height);
    }

    /**
     * Returns the background color of the line.
     *
     * @see IFCMDrawingObject
     *
     * @return Lines have no background, so we return null
     */
    @Override
    public Color getBackgroundColour()
    {
        // lines do not have backgrounds - return null always
        return null;
    }

}
