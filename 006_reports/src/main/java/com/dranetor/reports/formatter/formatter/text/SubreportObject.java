/*
 * Presents a formatted subreport as a subreport object of the formatted content model. Its page
 * contents are modelled on request by a new FCMModeller over the subreport's grid container,
 * reusing this object's state.
 */
package com.dranetor.reports.formatter.formatter.text;

import com.dranetor.reports.common.TwipPoint;
import com.dranetor.reports.common.logging.ILoggerService;
import com.dranetor.reports.common.logging.LogLevel;
import com.dranetor.reports.formattedcontentmodel.ClippingType;
import com.dranetor.reports.formattedcontentmodel.FormattedObjectType;
import com.dranetor.reports.formattedcontentmodel.IFCMObjectContents;
import com.dranetor.reports.formattedcontentmodel.IFCMSubreportObject;
import com.dranetor.reports.formatter.formatter.objectformatter.GridContainer;
import com.dranetor.reports.formatter.formatter.objectformatter.FormattedSubreportObject;

/**
 * Provides access to the information about a single subreport object in the report.
 */
class SubreportObject extends AbstractReportObject
                      implements IFCMSubreportObject
{
    /**
     * Source of the subreport name and contents; the same object is also passed to the superclass.
     */
    final FormattedSubreportObject subreportDef;

    public SubreportObject(
        FormattedSubreportObject object,
        TwipPoint point,
        ILoggerService logger)
    {
        super(object, point, logger);
        subreportDef = object;

        if(logger.isEnabled(LogLevel.DEBUG))
        {
            logger.logDebugMessage("FCM: subreport object is being created");
        }
    }

    /**
     * Builds a new modeller and content model on each call and caches neither. The subreport must
     * be a GridContainer, or the cast throws a ClassCastException. The two null arguments are
     * passed to FCMModeller.create as they stand.
     */
    public IFCMObjectContents getPageContents()
    {
        FCMModeller modeller = FCMModeller.create((GridContainer)subreportDef.getSubreport(), state, null, null);
        return modeller.modelContents();
    }

    public String getSubreportName()
    {
        if(logger.isEnabled(LogLevel.DEBUG))
        {
            logger.logDebugMessage(logger.getSharedStringBuffer().getClearedBuffer().append("FCM: subreport object: name is ").append(subreportDef.getSubreportDefinition().getName()));
        }

        return subreportDef.getSubreportDefinition().getName();
    }

    public FormattedObjectType getObjectType()
    {
        if(logger.isEnabled(LogLevel.DEBUG))
        {
            logger.logDebugMessage(logger.getSharedStringBuffer().getClearedBuffer().append("FCM: object type is ").append(FormattedObjectType.subreport));
        }

        return FormattedObjectType.subreport;
    }

    /**
     * With no stored type, Full is stored first and the result is true. Only a stored None makes
     * this return false.
     */
    public boolean isClipped()
    {
        ClippingType type = getStoredClippingType();
        if (null != type)
        {
            return !(type == ClippingType.None);
        }

        // without a stored clipping type the subreport is treated as fully clipped
        setClippingType(ClippingType.Full);
        return !(getStoredClippingType() == ClippingType.None);
    }
}
