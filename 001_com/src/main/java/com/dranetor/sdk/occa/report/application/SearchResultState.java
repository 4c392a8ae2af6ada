/*
 * createCursor hands out cursors that share this state object, and runSearch asks the owning
 * rowset controller to fetch more records for it. The accessors let the controller store the
 * request, its options and the resulting rowset here between calls.
 */
package com.dranetor.sdk.occa.report.application;

import com.dranetor.proxy.remoteagent.RowsetRequest;
import com.dranetor.sdk.occa.report.data.IRowset;
import com.dranetor.sdk.occa.report.lib.ReportSDKException;

/**
 * Holds the state of one search for the rowset controller: the request, its request options and
 * the last rowset.
 */
class SearchResultState {
    private RowsetController controller = null;
    private RowsetRequest request = null;
    /**
     * Option bits for the request; zero until setRequestOptions is called.
     */
    private int requestOptions = 0;
    private IRowset rowset = null;

    SearchResultState(final RowsetController controllerInOut) {
        this.controller = controllerInOut;
    }

    SearchResultCursor createCursor() {
        return new SearchResultCursor(this);
    }

    /**
     * Returns the boolean from the controller's fetchMoreRecords unchanged, passing this state so
     * the controller can read the request and store the rowset.
     */
    boolean runSearch() throws ReportSDKException {
        return this.controller.fetchMoreRecords(this);
    }

    RowsetRequest getRequest() {
        return this.request;
    }

    int getRequestOptions() {
        return this.requestOptions;
    }

    IRowset getRowset() {
        return this.rowset;
    }

    void setRequest(final RowsetRequest request) {
        this.request = request;
    }

    void setRequestOptions(final int requestOptions) {
        this.requestOptions = requestOptions;
    }

    void setRowset(final IRowset rowset) {
        this.rowset = rowset;
    }
}
