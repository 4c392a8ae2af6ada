/*
 * Turns a formatted report object into the matching record-content adapter. create tests the
 * object's runtime class against a fixed list of formatted types in order and builds the adapter
 * for the first match; fields of the other kind go through createOtherField, which chooses by
 * value type. Subreport adapters also receive the record formatter of the data context's owner,
 * plus the supervisor. Anything unrecognised, including a null object, yields null, so callers
 * must handle a null adapter.
 */
package com.dranetor.reports.formatter.recordformatter.rcmdatamodel;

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

final class ObjectAdapterFactory
{
    /**
     * Private, so the class is used only through its static methods.
     */
    private ObjectAdapterFactory() {
    }
    
    // Returns null for object kinds that have no adapter.
    public static ReportObjectAdapter create(final IFormattedObject formattedObject, final DataContext dataContext, final RCMSupervisor supervisor) {
        // Checked first, so an object of this kind is always routed by value type and never
        // reaches the later checks.
        if (formattedObject instanceof FormattedOtherFieldObject) {
            return createOtherField((FormattedOtherFieldObject)formattedObject, dataContext);
        }
        if (formattedObject instanceof FormattedStringFieldObject || formattedObject instanceof FormattedTextObject) {
            // String fields and text objects share one adapter; the cast requires each of them to
            // be a FormattedReportObject.
            return new FormattedReportObjectAdapter(dataContext, (FormattedReportObject)formattedObject);
        }
        if (formattedObject instanceof FormattedOnDemandSubreportObject) {
            // Without a data context there is no owner to ask, so the adapter gets a null record
            // formatter instead of a NullPointerException.
            final IRecordFormatter recordFormatter = (null == dataContext) ? null : dataContext.getOwner().getRecordFormatter();
            return new OnDemandSubreportAdapter(dataContext, (FormattedOnDemandSubreportObject)formattedObject, recordFormatter, supervisor);
        }
        if (formattedObject instanceof FormattedInPlaceSubreportObject) {
            final IRecordFormatter recordFormatter = (null == dataContext) ? null : dataContext.getOwner().getRecordFormatter();
            return new InPlaceSubreportAdapter(dataContext, (FormattedInPlaceSubreportObject)formattedObject, recordFormatter, supervisor);
        }
        // Blob, OLE, flash, visualization and map objects each get an adapter that takes only the
        // data context and the typed object.
        if (formattedObject instanceof FormattedBlobFieldObject) {
            return new BlobFieldAdapter(dataContext, (FormattedBlobFieldObject)formattedObject);
        }
        if (formattedObject instanceof FormattedOleObject) {
            return new OleObjectAdapter(dataContext, (FormattedOleObject)formattedObject);
        }
        if (formattedObject instanceof FormattedFlashObject) {
            return new FlashObjectAdapter(dataContext, (FormattedFlashObject)formattedObject);
        }
        if (formattedObject instanceof FormattedVisualizationObject) {
            return new VisualizationAdapter(dataContext, (FormattedVisualizationObject)formattedObject);
        }
        if (formattedObject instanceof FormattedMapObject) {
            return new MapObjectAdapter(dataContext, (FormattedMapObject)formattedObject);
        }
        // Grid containers, boxes and lines are checked last; like the kinds above, their adapters
        // get no record formatter or supervisor.
        if (formattedObject instanceof FormattedGridObjectContainer) {
            return new GridObjectContainerAdapter(dataContext, (FormattedGridObjectContainer)formattedObject);
        }
        if (formattedObject instanceof FormattedBoxObject) {
            return new BoxObjectAdapter(dataContext, (FormattedBoxObject)formattedObject);
        }
        if (formattedObject instanceof FormattedLineObject) {
            return new LineObjectAdapter(dataContext, (FormattedLineObject)formattedObject);
        }
        return null;
    }
    
    // Picks the field adapter by the field's value type.
    private static ReportObjectAdapter createOtherField(final FormattedOtherFieldObject formattedOtherFieldObject, final DataContext dataContext) {
        // Numeric types are tested before the switch, so any type reporting isNumber() gets a
        // NumericFieldAdapter whatever its code.
        if (formattedOtherFieldObject.getValueType().isNumber()) {
            return new NumericFieldAdapter(dataContext, formattedOtherFieldObject);
        }
        // The type's numeric code is matched against the codes written here, each mapped to the
        // adapter class shown; any other code returns null, so that field gets no adapter.
        switch (formattedOtherFieldObject.getValueType().value()) {
            case 7: {
                return new TimeFieldAdapter(dataContext, formattedOtherFieldObject);
            }
            case 9: {
                return new DateFieldAdapter(dataContext, formattedOtherFieldObject);
            }
            case 8: {
                return new CurrencyFieldAdapter(dataContext, formattedOtherFieldObject);
            }
            case 10: {
                return new BooleanFieldAdapter(dataContext, formattedOtherFieldObject);
            }
            case 15: {
                return new NullFieldAdapter(dataContext, formattedOtherFieldObject);
            }
            case 11: {
                return new ObjectFieldAdapter(dataContext, formattedOtherFieldObject);
            }
            default: {
                return null;
            }
        }
    }
}
