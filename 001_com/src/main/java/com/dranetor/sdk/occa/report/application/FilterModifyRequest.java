/*
 * Modifies the filter of a given type through the data definition controller, sending filter text
 * as the request payload. The status and request ID come from the filter factory for the current
 * filter type. initFilters runs the base initialize, which keeps a clone of the controller's
 * current filter and a clone of the given initial filter. It then renders both as text, and the do
 * and undo requests send that text.
 */
package com.dranetor.sdk.occa.report.application;

import com.dranetor.proxy.remoteagent.RequestBase;
import com.dranetor.sdk.occa.report.data.Filter;
import com.dranetor.sdk.occa.report.data.FilterType;
import com.dranetor.sdk.occa.report.data.IFilter;
import com.dranetor.sdk.occa.report.lib.ReportSDKException;

/**
 * The status and request ID depend on the filter type, so they are computed again whenever setFilter
 * changes it.
 */
class FilterModifyRequest extends FilteredRequest {
    FilterModifyRequest() {
        this.status = FilterRequestFactory.getFilterRequestCode(this.filterType);
        this.requestId = FilterRequestFactory.getModifyFilterRequestId(this.filterType);
    }

    @Override
    public RequestBase getDoRequest() {
        // Both requests use the same request ID and differ only in the text: filterText to apply
        // and label to revert.
        return FilterRequestFactory.createModifyFilterRequest(this.requestId, this.filterText, false);
    }

    @Override
    public RequestBase getUndoRequest() {
        return FilterRequestFactory.createModifyFilterRequest(this.requestId, this.label, false);
    }

    @Override
    Object getObject(int index) {
        // The index is ignored and the filter is found by type alone; a missing controller throws
        // NullPointerException.
        if (this.controller == null) {
            throw new NullPointerException();
        }
        DataDefController dataDefController = (DataDefController) this.controller;
        return dataDefController.getFilter(this.filterType);
    }

    @Override
    void setObject(int index, Object o) {
        if (this.controller == null) {
            throw new NullPointerException();
        }
        // Only IFilter values are accepted and anything else throws ClassCastException; the
        // controller's filter contents are replaced in place.
        if (o instanceof IFilter) {
            DataDefController dataDefController = (DataDefController) this.controller;
            dataDefController.getFilterController(this.filterType).replaceFilterContents(this.filterType, (IFilter) o);
            return;
        }
        throw new ClassCastException();
    }

    @Override
    void setFilter(FilterType type, IFilter aFilter) {
        super.setFilter(type, aFilter);
        this.status = FilterRequestFactory.getFilterRequestCode(this.filterType);
        this.requestId = FilterRequestFactory.getModifyFilterRequestId(this.filterType);
    }

    /**
     * filterText is built from the original object and label from the snapshot; the
     * apply and revert requests use these texts.
     */
    void initFilters(int modifyIndex, IFilter initialFilter) throws ReportSDKException {
        super.initialize(modifyIndex, initialFilter);
        if (this.originalObject != null) {
            this.filterText = ((Filter) this.originalObject).computeText();
        }
        if (this.modifiedObject != null) {
            this.label = ((Filter) this.modifiedObject).computeText();
        }
    }
}
