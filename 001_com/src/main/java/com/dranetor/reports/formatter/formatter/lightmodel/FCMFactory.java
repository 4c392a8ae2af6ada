/*
 * Maps each formatted object from the formatter onto the light-model object info class that wraps
 * it, so callers see formatted content through IFCMObjectInfo. getObject tests the object's
 * runtime type against a fixed chain of formatted classes and builds the matching wrapper with the
 * given location and logger. Any type not in the chain falls back to a plain FCMObjectInfo.
 * getRepositionedObject runs the same chain again to wrap an already wrapped formatted object at a
 * new location. The class holds no state and cannot be instantiated.
 */
package com.dranetor.reports.formatter.formatter.lightmodel;

import com.dranetor.reports.common.TwipPoint;
import com.dranetor.reports.common.logging.ILoggerService;
import com.dranetor.reports.common.logging.LoggerServiceProvider;
import com.dranetor.reports.formattedcontentmodel.IFCMObjectInfo;
import com.dranetor.reports.formatter.formatter.objectformatter.AbstractFormattedTextualObject;
import com.dranetor.reports.formatter.formatter.objectformatter.FormattedBoxObject;
import com.dranetor.reports.formatter.formatter.objectformatter.FormattedColumn;
import com.dranetor.reports.formatter.formatter.objectformatter.FormattedCrossTabObject;
import com.dranetor.reports.formatter.formatter.objectformatter.FormattedFlashObject;
import com.dranetor.reports.formatter.formatter.objectformatter.FormattedGridObjectContainer;
import com.dranetor.reports.formatter.formatter.objectformatter.FormattedImageObject;
import com.dranetor.reports.formatter.formatter.objectformatter.FormattedInPlaceSubreportObject;
import com.dranetor.reports.formatter.formatter.objectformatter.FormattedLineObject;
import com.dranetor.reports.formatter.formatter.objectformatter.FormattedOnDemandSubreportObject;
import com.dranetor.reports.formatter.formatter.objectformatter.FormattedOtherFieldObject;
import com.dranetor.reports.formatter.formatter.objectformatter.FormattedSection;
import com.dranetor.reports.formatter.formatter.objectformatter.FormattedVisualizationObject;
import com.dranetor.reports.formatter.formatter.objectformatter.IFormattedObject;

public final class FCMFactory {
    /**
     * Private so the class is used only through its static factory methods.
     */
    private FCMFactory() {
    }
    
    /**
     * Builds a new wrapper rather than moving the given one: the result shares the underlying
     * formatted object but has the new location and its own new logger provider, while the given
     * object keeps its old location. The argument must be an FCMObjectInfo or a subclass; with
     * assertions off, any other IFCMObjectInfo fails at the cast with ClassCastException.
     */
    public static IFCMObjectInfo getRepositionedObject(IFCMObjectInfo object, TwipPoint location) {
        assert(object instanceof FCMObjectInfo);
        return (getObject(((FCMObjectInfo)object).getFormattedObject(), location, new LoggerServiceProvider()));
    }

    /**
     * Branches are tested top to bottom and the first instanceof match wins, so a formatted type
     * that extends another type in the chain must be listed above it or it is wrapped as the more
     * general kind. For example, a FormattedColumn fails the first nine tests and becomes a
     * PageObject. Every branch passes the same location and logger to the wrapper's constructor.
     */
    public static IFCMObjectInfo getObject(IFormattedObject fmtObject, TwipPoint location, ILoggerService logSvc) {
        IFCMObjectInfo fcmObject;
        // OnDemandSubreport is checked for before TextualObject
        if (fmtObject instanceof FormattedOnDemandSubreportObject) {
            fcmObject = new OnDemandSubreportObject((FormattedOnDemandSubreportObject) fmtObject, location, logSvc);
        } else if (fmtObject instanceof AbstractFormattedTextualObject) {
            fcmObject = new FCMTextObject((AbstractFormattedTextualObject)fmtObject, location, logSvc);
        } else if (fmtObject instanceof FormattedOtherFieldObject) {
            fcmObject = new FieldObject2((FormattedOtherFieldObject)fmtObject, location, logSvc);
        } else if (fmtObject instanceof FormattedInPlaceSubreportObject) {
            fcmObject = new SubreportObject2((FormattedInPlaceSubreportObject)fmtObject, location, logSvc);
        } else if (fmtObject instanceof FormattedBoxObject) {
            fcmObject = new BoxObject2((FormattedBoxObject)fmtObject, location, logSvc);
        } else if (fmtObject instanceof FormattedLineObject) {
            fcmObject = new LineObject2((FormattedLineObject)fmtObject, location, logSvc);
        } else if (fmtObject instanceof FormattedVisualizationObject) {
            fcmObject = new ChartObject2((FormattedVisualizationObject)fmtObject, location, logSvc);
        } else if (fmtObject instanceof FormattedImageObject) {
            fcmObject = new GraphicObject((FormattedImageObject)fmtObject, location, logSvc);
        } else if (fmtObject instanceof FormattedSection) {
            fcmObject = new SectionObject((FormattedSection)fmtObject, location, logSvc);
        } else if (fmtObject instanceof FormattedColumn) {
            fcmObject = new PageObject((FormattedColumn)fmtObject, location, logSvc);
        } else if (fmtObject instanceof FormattedCrossTabObject) {
            fcmObject = new CrossTabObject2((FormattedCrossTabObject)fmtObject, location, logSvc);
        } else if (fmtObject instanceof FormattedGridObjectContainer) {
            fcmObject = new GridObjectContainer((FormattedGridObjectContainer)fmtObject, location, logSvc);
        } else if (fmtObject instanceof FormattedFlashObject) {
            fcmObject = new FCMFlashObject((FormattedFlashObject)fmtObject, location, logSvc);
        } else {
            // no special case required, return a basic FCMObjectInfo object
            fcmObject = new FCMObjectInfo(fmtObject, location, logSvc);
        }

        return fcmObject;
    }
}
