package com.dranetor.reports.formatter.formatter.text;

import com.dranetor.reports.common.TwipPoint;
import com.dranetor.reports.common.logging.ILoggerService;
import com.dranetor.reports.common.logging.LogLevel;
import com.dranetor.reports.formattedcontentmodel.ClippingType;
import com.dranetor.reports.formattedcontentmodel.FormattedObjectType;
import com.dranetor.reports.formattedcontentmodel.IFCMDrawingObject;
import com.dranetor.reports.formatter.formatter.objectformatter.DrawingObjectFormatter;

/**
 * The adapter wraps IFCMDrawingObject around a drawing object formatter and delegates
 * property values to it. It is the common base for the box and line drawing
 * objects in the FCM tree.
 */
abstract class DrawingObjectAdapter extends AbstractReportObject implements IFCMDrawingObject
{
    /**
     * The drawing object formatter being wrapped
     */
    final DrawingObjectFormatter objectFormatter2;

    /**
     * Creates the adapter and initializes the inherited members.
     * @param drawingObject The drawing object to model.
     * @param requestContext TwipPoint
     * @param logger ILoggerService
     */
    public DrawingObjectAdapter(DrawingObjectFormatter drawingObject, TwipPoint requestContext, ILoggerService logger)
    {
        // The superclass sees the same formatter as a generic object; this field keeps it typed as
        // a drawing formatter so subclasses need no cast.
        super(drawingObject, requestContext, logger);
        objectFormatter2 = drawingObject;
    }

    /**
     * Object type declaration to help identify this object without need for other checks.
     * always returns FormattedObjectType.drawing
     */
    public FormattedObjectType getObjectType()
    {
        // logger
        if ((logger.isEnabled(LogLevel.DEBUG)) && true)
        {
            logger.logDebugMessage(
                logger.getSharedStringBuffer().getClearedBuffer()
                    .append("FCM: object type is ")
                    .append(FormattedObjectType.drawing));
        }

        // The type is fixed for every drawing object, so callers can switch on it without
        // instanceof checks; the log line only runs at DEBUG.
        return FormattedObjectType.drawing;
    }
    /**
     * delegated; a missing clipping type is reset to None first
     */
    public boolean isClipped()
    {
        // A null stored clipping type is written back as None before comparing, so later reads see
        // a value and an unset type counts as not clipped.
        ClippingType clippingStyle = getStoredClippingType();
        if (null == clippingStyle)
        {
            setClippingType(ClippingType.None);
            clippingStyle = getStoredClippingType();
        }
        // Any clipping type other than None, including any added later, counts as clipped.
        return clippingStyle != ClippingType.None;
    }

    /**
     * whether the object is suppressed
     * @return true if suppressed, false otherwise
     */
    public boolean isSuppressed()
    {
        // Suppression comes from the wrapped formatted object held by the superclass, not from
        // this class's own field.
        return formattedObject.isSuppressed();
    }

}
