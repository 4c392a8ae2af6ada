/*
 * Wraps an in-place subreport for the content model. getPageContents builds a fresh content model
 * of the subreport's container, at this object's position, on every call. isClipped does no
 * measuring. Unless a clipping type is already stored, it stores Full, so it returns true unless
 * something else stored None first.
 */
package com.dranetor.reports.formatter.formatter.lightmodel;

import com.dranetor.reports.common.TwipPoint;
import com.dranetor.reports.common.logging.ILoggerService;
import com.dranetor.reports.common.logging.LogLevel;
import com.dranetor.reports.formattedcontentmodel.ClippingType;
import com.dranetor.reports.formattedcontentmodel.IFCMInPlaceSubreportObject;
import com.dranetor.reports.formattedcontentmodel.IFCMPage;
import com.dranetor.reports.formatter.formatter.objectformatter.FormattedInPlaceSubreportObject;

class SubreportObject2
    extends BaseReportObject
    implements IFCMInPlaceSubreportObject {

    /**
     * The wrapped subreport; it supplies both the container to model and the subreport name.
     */
    private final FormattedInPlaceSubreportObject subreportObject;

    public SubreportObject2(final FormattedInPlaceSubreportObject subreportObject, final TwipPoint position, final ILoggerService logger) {
        super(subreportObject, position, logger);
        this.subreportObject = subreportObject;
        if (this.logger.isEnabled(LogLevel.DEBUG)) {
            this.logger.logDebugMessage("FCM: subreport object is being created");
        }
    }

    public IFCMPage getPageContents() {
        // A new modeller is created per call, so repeated calls rebuild the whole page tree rather
        // than reuse one.
        return FCMFormattedContentModeller.create(this.subreportObject.getContainer(), this.position, null, null).modelContents();
    }

    public String getSubreportName() {
        if (logger.isEnabled(LogLevel.DEBUG)) {
            logger.logDebugMessage(logger.getSharedStringBuffer().getClearedBuffer().append("FCM: subreport object: name is ").append(this.subreportObject.getSubreportObject().getSubreportName()));
        }
        return this.subreportObject.getSubreportObject().getSubreportName();
    }

    public boolean isClipped() {
        ClippingType type = this.getStoredClippingType();
        if (null != type) {
            return (type != ClippingType.None);
        }

        // When nothing is stored yet, the subreport is treated as fully clipped.
        this.setClippingType(ClippingType.Full);
        type = this.getStoredClippingType();
        return (type != ClippingType.None);
    }

    /**
     * Returns the wrapped formatted object.
     */
    public FormattedInPlaceSubreportObject getFormattedSubreportObject() {
        // Gives callers the concrete formatted object, for access beyond the content-model
        // interface.
        return this.subreportObject;
    }

}
