/*
 * Wraps a formatted Flash object for the light model, exposing its source and file names,
 * parameters and raw data, plus a GraphicObject built from its OLE object that is returned as the
 * fallback image.
 */
package com.dranetor.reports.formatter.formatter.lightmodel;

import com.dranetor.reports.common.TwipPoint;
import com.dranetor.reports.common.logging.ILoggerService;
import com.dranetor.reports.formattedcontentmodel.IFCMFlashObject;
import com.dranetor.reports.formatter.formatter.objectformatter.FormattedFlashObject;

import java.util.Map;

public class FCMFlashObject extends BaseReportObject implements IFCMFlashObject
{
    private final FormattedFlashObject flashObject;
    private final GraphicObject fallbackImage;

    public FCMFlashObject(FormattedFlashObject flashObj, TwipPoint location, ILoggerService logSvc)
    {
        super(flashObj, location, logSvc);
        this.flashObject = flashObj;
        // The fallback image is built once, here, at the same location and with the same logger as
        // this object, so every getFormattedFallBackImage call returns this one instance.
        this.fallbackImage = new GraphicObject(flashObj.getOleObject(), location, logSvc);
    }

    public String getFlashURL()
    {
        return this.flashObject.getSourceName();
    }

    public Map<String, String> getFlashVarMap()
    {
        return this.flashObject.getParameters();
    }

    public GraphicObject getFormattedFallBackImage()
    {
        return fallbackImage;
    }

    public byte[] getSWFBlock() {
        if (this.flashObject != null) {
            return this.flashObject.getFlashData();
        }

        return null;
    }

    /**
     * Comes from getFileName, whereas getFlashURL comes from getSourceName, so the two values can
     * differ.
     */
    public String getSWFURL() {
        if (this.flashObject != null) {
            return this.flashObject.getFileName();
        }
        
        return null;
    }

    /**
     * The embedded flag is read from the formatted object's isTextLayouted.
     */
    public boolean isSWFEmbedded() {
        if (this.flashObject != null) {
            return this.flashObject.isTextLayouted();
        }

        return false;
    }
}
