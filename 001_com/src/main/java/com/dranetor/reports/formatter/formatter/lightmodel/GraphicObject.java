/*
 * Exposes a formatted image object through the light-model graphic interface, with the base class
 * supplying clipping, border and tooltip behaviour. Image data is fetched at a fixed resolution
 * shared by every instance, the graphic ID is the image's cache stamp, and the unique key pairs
 * that ID with the image's data context. The type and ID getters log their value at debug level
 * before returning it.
 */
package com.dranetor.reports.formatter.formatter.lightmodel;

import com.dranetor.reports.common.CrystalGraphicsUtil;
import com.dranetor.reports.common.ICrystalImage;
import com.dranetor.reports.common.TwipPoint;
import com.dranetor.reports.common.enums.GraphicType;
import com.dranetor.reports.common.logging.ILoggerService;
import com.dranetor.reports.common.logging.LogLevel;
import com.dranetor.reports.formattedcontentmodel.IFCMGraphicObject;
import com.dranetor.reports.formatter.formatter.objectformatter.FormattedImageObject;

/**
 * An adapter that exposes a FormattedImageObject through the
 * IFCMGraphicObject interface.
 * @see IFCMGraphicObject
 */
class GraphicObject extends BaseReportObject implements IFCMGraphicObject
{
    /** The wrapped FormattedImageObject */
    private final FormattedImageObject image;


    public GraphicObject(FormattedImageObject image, TwipPoint pointPos,
            ILoggerService logger)
    {
        super(image, pointPos, logger);

        this.image = image;
        if (this.logger.isEnabled(LogLevel.DEBUG))
        {
            this.logger.logDebugMessage("FCM: graphic object is being created");
        }
    }
    // image resolution is double the default screen resolution.
    private static final int imageResolution = 2 * CrystalGraphicsUtil.GetDefaultScreenResolution();

    public ICrystalImage getImage()
    {
        // Uses the class-wide resolution computed once at class load; the false flag is passed
        // through to the formatted image as is.
        return image.getImageAtResolution(imageResolution, false);
    }

    public GraphicType getGraphicType()
    {
        if (logger.isEnabled(LogLevel.DEBUG))
        {
            logger.logDebugMessage(logger.getSharedStringBuffer().getClearedBuffer().append(
                    "FCM: graphic object: graphic type is ").append(image.getGraphicType()));
        }
        return image.getGraphicType();
    }

    public long getGraphicID()
    {
        if (logger.isEnabled(LogLevel.DEBUG))
        {
            logger.logDebugMessage(logger.getSharedStringBuffer().getClearedBuffer().append(
                    "FCM: graphic object: graphic id is ").append(image.getCacheStampValue()));
        }
        // The graphic id is the image object's cache stamp (both the log and the result).
        return image.getCacheStampValue();
    }

    public byte[] getImageMD()
    {
        return image.getImageHash();
    }

    public UniqueGraphicID getUniqueKey()
    {
        String dataContext = null;
        // An empty data context is turned into null, so a graphic without a context gets a key
        // whose context part is null rather than an empty string.
        if (!image.getDataContext().isEmpty())
        {
            dataContext = image.getDataContext();
        }
        return new UniqueGraphicID(dataContext, getGraphicID());
    }

}
