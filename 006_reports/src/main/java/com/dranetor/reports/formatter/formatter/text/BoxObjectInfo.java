/*
 * Presents a formatted box as a formatted-content-model box object whose full-rectangle location
 * is just its plain location.
 */
package com.dranetor.reports.formatter.formatter.text;

import com.dranetor.reports.common.TwipPoint;
import com.dranetor.reports.common.logging.ILoggerService;
import com.dranetor.reports.common.logging.LogLevel;
import com.dranetor.reports.formattedcontentmodel.FormattedObjectType;
import com.dranetor.reports.formattedcontentmodel.IFCMBoxObject;
import com.dranetor.reports.formatter.formatter.objectformatter.FormattedBoxObject;

class BoxObjectInfo extends ReportObjectInfo implements IFCMBoxObject
{

    final FormattedBoxObject boxObject;

    public BoxObjectInfo(FormattedBoxObject formattedboxobject, TwipPoint formatstate, ILoggerService ilogservice)
    {
        super(formattedboxobject, formatstate, ilogservice);
        boxObject = formattedboxobject;
        if(logger.isEnabled(LogLevel.DEBUG))
            logger.logDebugMessage("FCM: box object is being created");
    }

    public FormattedObjectType getObjectType()
    {
        return FormattedObjectType.box;
    }

    /**
     * Unlike LineObjectInfo, no border-width shift is applied here; the full rectangle starts at
     * getLocation.
     */
    public TwipPoint getFullRectLocation()
    {
        return getLocation();
    }
}
