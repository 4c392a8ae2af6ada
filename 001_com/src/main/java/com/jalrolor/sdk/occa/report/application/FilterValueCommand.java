/*
 * Replaces a whole filter of one filter type and can undo it. updateFilter captures the old and
 * new filters and their texts; the do request carries the new text and the undo request the old
 * one. getObject and setObject read and write the filter through the data-definition controller.
 */
package com.jalrolor.sdk.occa.report.application;

import com.jalrolor.proxy.remoteagent.RequestBase;
import com.jalrolor.sdk.occa.report.data.Filter;
import com.jalrolor.sdk.occa.report.data.FilterType;
import com.jalrolor.sdk.occa.report.data.IFilter;
import com.jalrolor.sdk.occa.report.lib.ReportSDKException;

class FilterValueCommand extends FilterOperationBase {
    /**
     * The type code and request ID come from the inherited filterType value at construction;
     * setFilter derives both again when the type changes.
     */
    FilterValueCommand() {
        type = FilterRequestFactory.getFilterCode(filterType);
        requestId = FilterRequestFactory.getFilterRequestId(filterType);
    }

    @Override
    public RequestBase createRequest() {
        return FilterRequestFactory.createModifyFilterRequest(requestId,
                filterName, false);
    }

    @Override
    public RequestBase createUndoRequest() {
        return FilterRequestFactory.createModifyFilterRequest(requestId,
                filterText, false);
    }

    @Override
    Object getObject(int index) {
          if (controller == null) {
                // Both accessors need a controller and throw NullPointerException before the cast
                // to DataDefController when there is none.
                throw new NullPointerException();
            }
            return ((DataDefController)controller).getFilter(filterType);

    }

    @Override
    void setObject(int index, Object value) {
        if (controller == null) {
            throw new NullPointerException();
        }
        if (value instanceof IFilter) {
           ((DataDefController)controller).getFilterController(filterType)
            .setFilter(filterType, (IFilter) value);
        } else {
            throw new ClassCastException();
        }

    }

    void setFilter(FilterType type, IFilter filter) {
        super.setFilter(type, filter);
        this.type = FilterRequestFactory.getFilterCode(filterType);
        this.requestId = FilterRequestFactory.getFilterRequestId(filterType);
    }

    /**
     * After super.setTarget, the texts of the new and old filters are cached for the requests; a
     * side that stayed null keeps its earlier text.
     */
    void updateFilter(int index, IFilter filter) throws ReportSDKException {
        super.setTarget(index, filter);

        if (newObject != null) {
            filterName = ((Filter) newObject).computeText();
        }
        if (oldObject != null) {
            filterText = ((Filter) oldObject).computeText();
        }
    }

}
