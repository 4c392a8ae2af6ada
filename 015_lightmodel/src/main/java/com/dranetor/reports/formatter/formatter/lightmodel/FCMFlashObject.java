/*
 * Exposes a formatted Flash object to the content model by handing each getter's read straight to
 * the wrapped object. The fallback image wrapper is built once in the constructor from the same
 * position and logger, and is shared by every later call.
 */
package com.dranetor.reports.formatter.formatter.lightmodel;

import com.dranetor.reports.common.TwipPoint;
import com.dranetor.reports.common.logging.ILoggerService;
import com.dranetor.reports.formattedcontentmodel.IFCMFlashObject;
import com.dranetor.reports.formatter.formatter.objectformatter.FormattedFlashObject;

import java.util.Map;

/**
 * The Formatted Content Model Flash object
 * 
 */
public class FCMFlashObject extends ac implements IFCMFlashObject
{
    /**
     * The formatted Flash object
     */
    private final FormattedFlashObject flashObject;
    /**
     * FCM version of the fallback image
     */
    private final e formattedFallBackImage;

    public FCMFlashObject(FormattedFlashObject flashObj, TwipPoint unformattedPosition, ILoggerService frlogger)
    {
        super(flashObj, unformattedPosition, frlogger);
        this.flashObject = flashObj;
        // Calling flashObj.dx() here means flashObj must be non-null when constructing, because a
        // null argument throws NullPointerException.
        this.formattedFallBackImage = new e(flashObj.dx(), unformattedPosition, frlogger);
    }

    public String getFlashURL()
    {
        return flashObject.dA();
    }

    public Map<String, String> getFlashVarMap()
    {
        return flashObject.dy();
    }

    /**
     * Returns the single instance created in the constructor, not a new wrapper per call.
     */
    public e getFormattedFallBackImage()
    {
        return formattedFallBackImage;
    }

    public byte[] getSWFBlock()
    {
        // Stays null when no flash object is held, so callers must handle a null array.
        byte[] result = null;
        if (flashObject != null)
        {
            result = flashObject.dz();
        }
        return result;
    }

    public String getSWFURL()
    {
        String result = null;
        if (flashObject != null)
        {
            result = flashObject.dw();
        }
        return result;
    }

    public boolean isSWFEmbedded()
    {
        // Defaults to false, so a missing flash object reads as not embedded.
        boolean result = false;
        if (flashObject != null)
        {
            result = flashObject.dv();
        }
        return result;
    }
}
