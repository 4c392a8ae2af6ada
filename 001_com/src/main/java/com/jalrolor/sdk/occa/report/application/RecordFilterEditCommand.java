/*
 * Adds or removes an item of a record filter with undo. createRequest sends the add or remove
 * request ID with the filter label, and createUndoRequest sends the opposite ID with the filter
 * text. The item accessors go through the data-definition controller for the current filter type.
 */
package com.jalrolor.sdk.occa.report.application;

import com.jalrolor.proxy.remoteagent.RequestBase;
import com.jalrolor.sdk.occa.report.data.FilterType;
import com.jalrolor.sdk.occa.report.data.IFilter;
import com.jalrolor.sdk.occa.report.data.IFilterItem;
import com.jalrolor.sdk.occa.report.lib.ReportSDKException;

class RecordFilterEditCommand extends FilterAction {

    /**
     * Starts as an add, so with no later change createRequest uses addRequestID and the undo
     * request uses removeRequestID.
     */
    RecordFilterEditCommand() {
        this.isAdd = true;
        this.type = getFilterCode(filterType);
        this.addRequestID = getFilterRequestID(filterType);
    }

    @Override
    public RequestBase createRequest() {
        return buildRequest(isAdd ? addRequestID : removeRequestID,
                filterLabel, false);
    }

    @Override
    public RequestBase createUndoRequest() {
        return buildRequest(isAdd ? removeRequestID : addRequestID,
                filterText, false);
    }

    @Override
    Object getItem(int index) throws ReportSDKException {

        if (controller == null || (!(controller instanceof DataDefController))) {
            ReportSDKException.throwReportSDKException(
                    -2147215357, "");
        }
        return ((DataDefController) controller).getGroupFilterController()
                .getFilterItem(filterType, index);
    }

    @Override
    int insertItem(int index, Object obj) throws ReportSDKException {
        // The argument is checked before the controller, so a non-item object gives
        // IllegalArgumentException even without a controller.
        if (!(obj instanceof IFilterItem)) {
            throw new IllegalArgumentException();
        }
        if (controller == null || (!(controller instanceof DataDefController))) {
            ReportSDKException.throwReportSDKException(
                    -2147215357, "");
        }
        return ((DataDefController) controller)
                .getRecordFilterController().insertFilterItem(filterType, index,
                        (IFilterItem) obj);
    }

    @Override
    public void perform() throws ReportSDKException {
        // The label is recomputed only after the inherited perform finishes, so it reflects the
        // filter as it stands then; this needs a filter to be set.
        super.perform();
        this.filterLabel = filter.computeText();
    }

    @Override
    void removeAt(int index) throws ReportSDKException {
        if (controller == null || (!(controller instanceof DataDefController))) {
            ReportSDKException.throwReportSDKException(
                    -2147215357, "");
        }
        ((DataDefController) controller).getRecordFilterController()
                .removeFilterItemAt(filterType, index);
    }

    @Override
    void setFilter(FilterType type, IFilter filter) {
        super.setFilter(type, filter);
        // Both IDs get the same value, so after setFilter the do and undo requests differ only in
        // the text they carry.
        this.addRequestID = this.removeRequestID = getFilterRequestID(filterType);
        this.type = getFilterCode(filterType);
    }
}
