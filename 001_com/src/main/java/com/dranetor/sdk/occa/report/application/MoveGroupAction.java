package com.dranetor.sdk.occa.report.application;

import com.dranetor.proxy.remoteagent.RequestID;
import com.dranetor.sdk.occa.report.lib.ReportSDKException;

/**
 * Moves a group to another level of the data definition as an undoable reorder request, for a
 * report without layout areas (with areas, the report definition controller swaps the group
 * area pairs instead).
 */
class MoveGroupAction extends FilterRequestAction
{
    MoveGroupAction()
    {
        this.status = 2;
        this.requestId = RequestID.reorderGroupRequest;
    }

    @Override
    Object getItem(int index) throws ReportSDKException
    {
        return getGroupController().getGroupAt(index);
    }

    @Override
    int swapItems(int from, int to) throws ReportSDKException
    {
        return getGroupController().relocateGroup(from, to);
    }

    private GroupController getGroupController() throws ReportSDKException
    {
        if (this.controller == null || !(this.controller instanceof DataDefController))
        {
            ReportSDKException.throwReportSDKException(-2147215357, "");
        }
        return ((DataDefController) this.controller).getGroupController();
    }
}
