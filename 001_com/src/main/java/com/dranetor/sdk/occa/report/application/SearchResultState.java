package com.dranetor.sdk.occa.report.application;

import com.dranetor.proxy.remoteagent.RowsetRequest;
import com.dranetor.sdk.occa.report.data.IRowset;
import com.dranetor.sdk.occa.report.lib.ReportSDKException;

/**
 * Holds the state of one search for the rowset controller: the request, the current position and
 * the last rowset.
 */
class SearchResultState {
    private RowsetController controller = null;
    private RowsetRequest request = null;
    private int position = 0;
    private IRowset rowset = null;

    SearchResultState(final RowsetController controllerInOut) {
        this.controller = controllerInOut;
    }

    SearchResultCursor createCursor() {
        return new SearchResultCursor(this);
    }

    boolean runSearch() throws ReportSDKException {
        // The controller runs the search and stores its results back into this object.
        return this.controller.executeSearch(this);
    }

    RowsetRequest getRequest() {
        return this.request;
    }

    int getPosition() {
        return this.position;
    }

    IRowset getRowset() {
        return this.rowset;
    }

    void setRequest(final RowsetRequest request) {
        this.request = request;
    }

    void setPosition(final int position) {
        this.position = position;
    }

    void setRowset(final IRowset rowset) {
        this.rowset = rowset;
    }
}
