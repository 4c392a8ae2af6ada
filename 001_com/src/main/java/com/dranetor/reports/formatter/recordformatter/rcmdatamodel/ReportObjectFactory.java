/*
 * Maps each formatted object to its RCM wrapper through a chain of instanceof tests. Field objects
 * go to createOtherField, which picks a wrapper from the group-name flag and then from the value
 * type. Both subreport wrappers also receive the record formatter of the owning section and the
 * supervisor. Any type not matched, including a null object, yields null, which callers must
 * handle.
 */
package com.dranetor.reports.formatter.recordformatter.rcmdatamodel;

import com.dranetor.reports.common.value.ValueType;
import com.dranetor.reports.formatter.formatter.objectformatter.FormattedBlobFieldObject;
import com.dranetor.reports.formatter.formatter.objectformatter.FormattedBoxObject;
import com.dranetor.reports.formatter.formatter.objectformatter.FormattedFlashObject;
import com.dranetor.reports.formatter.formatter.objectformatter.FormattedGridObjectContainer;
import com.dranetor.reports.formatter.formatter.objectformatter.FormattedInPlaceSubreportObject;
import com.dranetor.reports.formatter.formatter.objectformatter.FormattedLineObject;
import com.dranetor.reports.formatter.formatter.objectformatter.FormattedMapObject;
import com.dranetor.reports.formatter.formatter.objectformatter.FormattedOleObject;
import com.dranetor.reports.formatter.formatter.objectformatter.FormattedOnDemandSubreportObject;
import com.dranetor.reports.formatter.formatter.objectformatter.FormattedOtherFieldObject;
import com.dranetor.reports.formatter.formatter.objectformatter.FormattedReportObject;
import com.dranetor.reports.formatter.formatter.objectformatter.FormattedStringFieldObject;
import com.dranetor.reports.formatter.formatter.objectformatter.FormattedTextObject;
import com.dranetor.reports.formatter.formatter.objectformatter.FormattedVisualizationObject;
import com.dranetor.reports.formatter.formatter.objectformatter.IFormattedObject;
import com.dranetor.reports.formatter.recordformatter.IRecordFormatter;

/**
 * This is the factory to create RCM objects for the formatted objects in
 * a formatted section
 */
final class ReportObjectFactory {

    /**
     * Only the static factory methods are used.
     */
    private ReportObjectFactory() {
        // no instances of this class, ever.
    }

    /**
     * The actual factory method to create the relevant RCM objects for a formatted objects
     */
    public static RCMFormattedBase create( IFormattedObject obj,
                                           RCMObjectContext objectContext,
                                           RCMSupervisor rcmSupervisor) {
        // The tests run top to bottom and the first match wins, so a new formatted type must be
        // placed before any branch whose type it extends.
        if (obj instanceof FormattedOtherFieldObject) {
            return createOtherField((FormattedOtherFieldObject)obj, objectContext);
        } else if (obj instanceof FormattedStringFieldObject || obj instanceof FormattedTextObject) {
            // String fields and text objects share one wrapper, which receives them as
            // FormattedReportObject.
            return new RCMTextObject(objectContext, (FormattedReportObject)obj);
        } else if (obj instanceof FormattedOnDemandSubreportObject) {
            // A null context gives a null record formatter, but the wrapper is still built with
            // that null context.
            IRecordFormatter recordFormatter = (null == objectContext) ? null : objectContext.getReportSection().getRecordFormatter();
            return new RCMOnDemandSubreport(objectContext, (FormattedOnDemandSubreportObject)obj, recordFormatter, rcmSupervisor);
        } else if (obj instanceof FormattedInPlaceSubreportObject) {
            // Same null handling as the on-demand subreport branch above.
            IRecordFormatter recordFormatter = (null == objectContext) ? null : objectContext.getReportSection().getRecordFormatter();
            return new RCMInPlaceSubreport(objectContext, (FormattedInPlaceSubreportObject)obj, recordFormatter, rcmSupervisor);
        } else if (obj instanceof FormattedBlobFieldObject) {
            return new RCMBlobFieldContent(objectContext, (FormattedBlobFieldObject)obj);
        } else if (obj instanceof FormattedOleObject) {
            return new OleObjectContent(objectContext, (FormattedOleObject)obj);
        } else if (obj instanceof FormattedFlashObject) {
            return new FlashObjectAdapter(objectContext, (FormattedFlashObject)obj);
        } else if (obj instanceof FormattedVisualizationObject) {
            return new RCMVisualizationObject(objectContext, (FormattedVisualizationObject)obj);
        } else if (obj instanceof FormattedMapObject) {
            return new RCMMapObject(objectContext, (FormattedMapObject)obj);
        } else if (obj instanceof FormattedGridObjectContainer) {
            return new RCMCrossTabContent(objectContext, (FormattedGridObjectContainer)obj);
        } else if (obj instanceof FormattedBoxObject) {
            return new RCMBoxObject(objectContext, (FormattedBoxObject)obj);
        } else if (obj instanceof FormattedLineObject) {
            return new RCMLineObject(objectContext, (FormattedLineObject)obj);
        } else {
            // Reached by unlisted types and by a null obj, since instanceof is false for null.
            return null;
        }
    }

    /**
     * Called when the formatted object is an instance of {@link FormattedOtherFieldObject}.
     */
    private static RCMFormattedBase createOtherField(FormattedOtherFieldObject obj, RCMObjectContext objectContext) {
        // Generic fields are decided before the value type is read, so a generic field of any
        // value type becomes StringFieldContent: a group name field, whose value is the name it
        // prints (a string) while its value type is the type of the field it groups on.
        if (obj.getFieldObject().getFieldDefinition().isGroupNameField()) {
            return new StringFieldContent(objectContext, obj);
        } else {
            // Number types are caught by isNumber before the switch, so they never reach the code
            // dispatch below.
            ValueType valueType = obj.getValueType();
            if (valueType.isNumber()) {
                return new RCMNumberField( objectContext, obj);
            }

            // dispatch on the numeric value type code; unhandled types yield null
            switch(valueType.value()) {
            // Each listed code maps to exactly one wrapper. Code 11 and any group-name field both
            // give StringFieldContent.
            case 7:
                return new RCMCurrencyField(objectContext, obj);
            case 8:
                return new RCMBooleanField(objectContext, obj);
            case 9:
                return new RCMDateField(objectContext, obj);
            case 10:
                return new RCMTimeField(objectContext, obj);
            case 11:
                return new StringFieldContent(objectContext, obj);
            case 15:
                return new RCMDateTimeField(objectContext, obj);
            // Codes between the listed ones, such as 12 to 14, and all others return null.
            default:
                return null;
            }
        }
    }

}
