/*
 * Presents a cut text object that is also a subreport as an on-demand subreport. Text handling is
 * inherited from TextObject, while the tab text and subreport name come from the same object
 * viewed as a SubreportObject. The object type is always oopSubreport.
 */
package com.dranetor.reports.formatter.formatter.lightmodel;

import com.dranetor.reports.common.logging.ILoggerService;
import com.dranetor.reports.common.logging.LogLevel;
import com.dranetor.reports.formattedcontentmodel.FormattedObjectType;
import com.dranetor.reports.formattedcontentmodel.IFCMOnDemandSubreportObject;
import com.dranetor.reports.formatter.formatter.objectformatter.CutTextObject;
import com.dranetor.reports.formatter.formatter.objectformatter.SubreportObject;

/**
 * An on-demand subreport object adapter.
 *
 */

public class OnDemandSubreportObjectAdapter extends TextObject implements
    IFCMOnDemandSubreportObject
{
    /**
     * Holds the same object given to the superclass, kept under the SubreportObject type for the
     * subreport-specific getters.
     */
    SubreportObject subreportView = null;

    public OnDemandSubreportObjectAdapter(CutTextObject od,
            com.dranetor.reports.common.ScreenPoint c,
            ILoggerService l)
    {
        super(od, c, l);
        // This cast throws ClassCastException unless the passed object is a SubreportObject, so
        // the adapter may only be built for subreport objects.
        this.subreportView = (SubreportObject) od;
        if (this.logger.isEnabled(LogLevel.DEBUG))
        {
            this.logger.logDebugMessage("FCM: on-demand subreport object is being created");
        }
    }

    /**
     * Returns the type of the object
     *
     * @return <B>FormattedObjectType.oopSubreport</B>
     * @see IFCMReportObject#getObjectType
     */

    public FormattedObjectType getObjectType()
    {
        if (this.logger.isEnabled(LogLevel.DEBUG))
        {
            this.logger.logDebugMessage(this.logger.getSharedStringBuffer()
                .reset()
                .append("FCM: object type is ")
                .append(FormattedObjectType.oopSubreport));
        }

        return FormattedObjectType.oopSubreport;
    }

    /**
     * @see IFCMOnDemandSubreportObject#getSubreportTabText
     */

    public String getSubreportTabText()
    {
        // Returns the tab text exactly as the subreport gives it, with no fallback when it is
        // null.
        String n = this.subreportView.getTabText();
        return n;
    }

    /**
     * @see IFCMOnDemandSubreportObject#getSubreportName
     */

    public String getSubreportName()
    {
        // The name is read a second time only to build the message, which happens just when debug
        // logging is on.
        if (this.logger.isEnabled(LogLevel.DEBUG))
        {
            this.logger.logDebugMessage(this.logger.getSharedStringBuffer()
                    .reset()
                    .append("FCM: on-demand subreport object: name is ")
                    .append(this.subreportView.getSubreportName()));
        }

        return this.subreportView.getSubreportName();
    }
}
