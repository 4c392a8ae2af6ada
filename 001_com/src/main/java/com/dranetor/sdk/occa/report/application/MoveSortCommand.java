package com.dranetor.sdk.occa.report.application;

import com.dranetor.proxy.remoteagent.RequestID;
import com.dranetor.sdk.occa.report.lib.ReportSDKException;

/**
 * Communicates a request to move or reorder the position of record sorts within the
 * record sort collection.
 */
class MoveSortCommand extends FilterRequestAction {
    /**
     * Creates a new instance of <code>MoveSortCommand</code>.
     */
    MoveSortCommand() {
        // buildRequest sends this ID, and the moves queued by the base class carry the status.
        this.requestId = RequestID.reorderRecordSortRequest;
        this.status = 14;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    Object getItem(int index) throws ReportSDKException {
        // Only a DataDefController holds the record sorts, so any other controller raises the
        // error before the cast.
        if (this.controller == null || !(this.controller instanceof DataDefController)) {
            ReportSDKException.throwReportSDKException(-2147215357, "");
        }
        return ((DataDefController)this.controller).getRecordSortController().getSortAt(index);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    int swapItems(int from, int to) throws ReportSDKException {
        if (this.controller == null || !(this.controller instanceof DataDefController)) {
            ReportSDKException.throwReportSDKException(-2147215357, "");
        }
        // The index returned by relocateSort becomes the resulting position, which redo and undo
        // store for later requests.
        return ((DataDefController)this.controller).getRecordSortController().relocateSort(from, to);
    }
}
