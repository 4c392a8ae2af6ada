/*
 * Wraps a GraphicObjectFormatter as a formatted-content-model graphic. The image is rendered on
 * demand at a size key fixed when the class loads, and type, ID and digest are read from the
 * formatter on each call.
 */
package com.dranetor.reports.formatter.formatter.text;

import com.dranetor.reports.common.TwipPoint;
import com.dranetor.reports.common.ReportImage;
import com.dranetor.reports.common.DimensionUtil;
import com.dranetor.reports.common.enums.GraphicType;
import com.dranetor.reports.common.logging.ILoggerService;
import com.dranetor.reports.common.logging.LogLevel;
import com.dranetor.reports.formattedcontentmodel.FormattedObjectType;
import com.dranetor.reports.formattedcontentmodel.IFCMGraphicObject;
import com.dranetor.reports.formatter.formatter.objectformatter.GraphicObjectFormatter;

class GraphicObjectInfo extends AbstractReportObject implements IFCMGraphicObject
{

    final GraphicObjectFormatter graphicObject;
    /**
     * Set to the same service passed to the superclass constructor and used for this class's debug
     * messages.
     */
    protected final ILoggerService logger;
    /**
     * Computed once when the class loads, as twice the resolution DimensionUtil reports at that
     * time.
     */
    private static final int IMAGE_SIZE_KEY;

    public GraphicObjectInfo(GraphicObjectFormatter graphicobjectformatter, TwipPoint formatstate, ILoggerService ilogservice)
    {
        super(graphicobjectformatter, formatstate, ilogservice);
        graphicObject = graphicobjectformatter;
        logger = ilogservice;
        if(logger.isEnabled(LogLevel.DEBUG))
            logger.logDebugMessage("FCM: graphic object is being created");
    }

    public FormattedObjectType getObjectType()
    {
        if(logger.isEnabled(LogLevel.DEBUG))
            logger.logDebugMessage(logger.getSharedStringBuffer().getClearedBuffer().append("FCM: object type is ").append(FormattedObjectType.graphic));
        return FormattedObjectType.graphic;
    }

    /**
     * Renders on every call with no caching here; the false flag is passed to renderImage
     * unchanged.
     */
    public ReportImage getImage()
    {
        return graphicObject.renderImage(IMAGE_SIZE_KEY, false);
    }

    public GraphicType getGraphicType()
    {
        if(logger.isEnabled(LogLevel.DEBUG))
            logger.logDebugMessage(logger.getSharedStringBuffer().getClearedBuffer().append("FCM: graphic object: graphic type is ").append(graphicObject.getImageContent()));
        // The graphic type is whatever the formatter reports as its image content.
        return graphicObject.getImageContent();
    }

    public long getGraphicID()
    {
        if(logger.isEnabled(LogLevel.DEBUG))
            logger.logDebugMessage(logger.getSharedStringBuffer().getClearedBuffer().append("FCM: graphic object: graphic id is ").append(graphicObject.getCacheTime()));
        // The returned ID is the formatter's last-modified value, so it follows that value.
        return graphicObject.getLastModified();
    }

    /**
     * Returns the digest bytes exactly as the formatter hands them over.
     */
    public byte[] getImageMD()
    {
        return graphicObject.getMd5Digest();
    }

    public boolean isSuppressed()
    {
        return formattedObject.isSuppressed();
    }

    static 
    {
        // Example: a resolution of 96 gives 192.
        IMAGE_SIZE_KEY = 2 * DimensionUtil.getResolution();
    }
}
