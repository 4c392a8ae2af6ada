/*
 * Moves a group from one position to another through the group controller of the data definition
 * controller, using status 2 and the reorder group request ID. getItem reads a group by index, and
 * swapItems relocates it.
 */
package com.dranetor.sdk.occa.report.application;

import com.dranetor.proxy.remoteagent.RequestID;
import com.dranetor.sdk.occa.report.lib.ReportSDKException;

class ReorderGroupRequest extends FilterRequestAction {
    ReorderGroupRequest() {
        this.status = 2;
        this.requestId = RequestID.reorderGroupRequest;
    }

    @Override
    Object getItem(int index) throws ReportSDKException {
        // In both methods, a missing controller or one of another type raises error -2147215357.
        if (this.controller == null || !(this.controller instanceof DataDefController)) {
            ReportSDKException.throwReportSDKException(-2147215357, "");
        }
        return ((DataDefController) this.controller).getGroupController().getGroupAt(index);
    }

    @Override
    int swapItems(int oldIndex, int newIndex) throws ReportSDKException {
        if (this.controller == null || !(this.controller instanceof DataDefController)) {
            ReportSDKException.throwReportSDKException(-2147215357, "");
        }
        return ((DataDefController) this.controller).getGroupController().relocateGroup(oldIndex, newIndex);
    }
}
