/*
 * Connects the generic object update request to report groups. The constructor sets status 2 and
 * the add and remove group request IDs. The overrides load, insert and remove a group by index
 * through the group controller of a DataDefController. Each override checks the controller type
 * first and raises a ReportSDKException when it is null or of another kind.
 */
package com.dranetor.sdk.occa.report.application;

import com.dranetor.proxy.remoteagent.RequestID;
import com.dranetor.sdk.occa.report.data.IGroup;
import com.dranetor.sdk.occa.report.lib.ReportSDKException;

class GroupRequestHandler extends ObjectUpdateRequest {
    GroupRequestHandler() {
        this.status = 2;
        this.addRequestId = RequestID.addGroupRequest;
        this.removeRequestId = RequestID.removeGroupRequest;
    }

    @Override
    Object loadObject(final int n) throws ReportSDKException {
        if (this.controller == null || !(this.controller instanceof DataDefController)) {
            ReportSDKException.throwReportSDKException(-2147215357, "");
        }
        return ((DataDefController) this.controller).getGroupController().getGroupAt(n);
    }

    @Override
    int insertObject(final int n, final Object o) throws ReportSDKException {
        // The argument type is checked before the controller, so a non-group object fails with
        // IllegalArgumentException.
        if (!(o instanceof IGroup)) {
            throw new IllegalArgumentException();
        }
        if (this.controller == null || !(this.controller instanceof DataDefController)) {
            ReportSDKException.throwReportSDKException(-2147215357, "");
        }
        // Insertion goes through addGroupCopy, and the int it returns is passed back as the
        // position of the inserted group.
        return ((DataDefController) this.controller).getGroupController().addGroupCopy(n, (IGroup) o);
    }

    @Override
    void removeAt(final int n) throws ReportSDKException {
        if (this.controller == null || !(this.controller instanceof DataDefController)) {
            ReportSDKException.throwReportSDKException(-2147215357, "");
        }
        ((DataDefController) this.controller).getGroupController().removeGroupAt(n);
    }
}
