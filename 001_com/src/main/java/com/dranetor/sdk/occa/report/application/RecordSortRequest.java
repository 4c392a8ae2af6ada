/*
 * Adapts the add/remove undo unit to record sorts. It sets the add and remove sort request IDs and
 * status 14. Load, insert and remove by position go to the record sort controller of the data
 * definition controller.
 */
package com.dranetor.sdk.occa.report.application;

import com.dranetor.proxy.remoteagent.RequestID;
import com.dranetor.sdk.occa.report.data.ISort;
import com.dranetor.sdk.occa.report.lib.ReportSDKException;

class RecordSortRequest extends ObjectUpdateRequest {
    RecordSortRequest() {
        this.addRequestId = RequestID.addRecordSortRequest;
        this.removeRequestId = RequestID.removeRecordSortRequest;
        this.status = 14;
    }

    @Override
    Object loadObject(int position) throws ReportSDKException {
        // Each accessor raises error -2147215357 when the controller is missing or is not a data
        // definition controller.
        if (this.controller == null || !(this.controller instanceof DataDefController)) {
            ReportSDKException.throwReportSDKException(-2147215357, "");
        }
        return ((DataDefController) this.controller).getRecordSortController().getSortAt(position);
    }

    @Override
    int insertObject(int position, Object o) throws ReportSDKException {
        ISort sort;
        // Values that are not sorts throw IllegalArgumentException before the controller is
        // checked; for a sort, the index returned by the controller is passed back.
        if (o instanceof ISort) {
            sort = (ISort) o;
            if (this.controller == null || !(this.controller instanceof DataDefController)) {
                ReportSDKException.throwReportSDKException(-2147215357, "");
            }
            return ((DataDefController) this.controller).getRecordSortController().insertClonedSort(position, sort);
        }
        throw new IllegalArgumentException();
    }

    @Override
    void removeAt(int i) throws ReportSDKException {
        if (this.controller == null || !(this.controller instanceof DataDefController)) {
            ReportSDKException.throwReportSDKException(-2147215357, "");
        }
        ((DataDefController) this.controller).getRecordSortController().removeSortAt(i);
    }
}
