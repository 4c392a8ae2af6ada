package com.dranetor.reports.formatter.formatter.lightmodel;

import com.dranetor.reports.common.TwipPoint;
import com.dranetor.reports.common.logging.ILoggerService;
import com.dranetor.reports.common.logging.LogLevel;
import com.dranetor.reports.formattedcontentmodel.IFCMOnDemandSubreportObject;
import com.dranetor.reports.formatter.formatter.objectformatter.FormattedOnDemandSubreportObject;

/**
 * A IFCMOnDemandSubreportObject implementation that represents a on demand subreport object.
 *
 * @see IFCMOnDemandSubreportObject
 */
class OnDemandSubreportObject extends FCMTextObject implements IFCMOnDemandSubreportObject {

    /** The wrapped formatted on-demand subreport object. */
    private FormattedOnDemandSubreportObject subreportObject = null;

    /**
     * Creates a new on demand subreport object.
     *
     * @param onDemandSubreportObject the wrapped object
     */
    public OnDemandSubreportObject(FormattedOnDemandSubreportObject onDemandSubreportObject, TwipPoint pointPos, ILoggerService logger) {
        // The superclass stores the logger, which is then used for the debug message.
        super(onDemandSubreportObject, pointPos, logger);
        subreportObject = onDemandSubreportObject;
        if(this.logger.isEnabled(LogLevel.DEBUG))
        {
            this.logger.logDebugMessage(
                    "FCM: on-demand subreport object is being created");
        }
    }

    /**
     * Forwards directly to the wrapped object.
     */
    public String getSubreportTabText() {
        return subreportObject.getSubreportText();
    }

    /**
     * The debug message is built only when debug logging is on, so the normal path avoids string
     * building.
     */
    public String getSubreportName() {
        if(logger.isEnabled(LogLevel.DEBUG))
        {
            logger.logDebugMessage(logger.getSharedStringBuffer().getClearedBuffer().append(
                    "FCM: on-demand subreport object: name is ").append(subreportObject.getSubreportName()));
        }
        return subreportObject.getSubreportName();
    }

    /**
     * Returns the wrapped on demand subreport object.
     *
     * @return the wrapped object
     */
    public FormattedOnDemandSubreportObject getSubreportObject() {
        return subreportObject;
    }

    public boolean hasSavedData() {
        return subreportObject.isProcessed();
    }
}
