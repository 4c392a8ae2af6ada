/*
 * Request-backed action for a group area pair, with status 2 and an add request id paired with its
 * remove counterpart. Applying rebuilds the group from a PropertyBag through
 * ReportDefController.restoreGroup, and reverting calls undoAddGroup with the bag.
 */
package com.dranetor.sdk.occa.report.application;

import com.dranetor.proxy.remoteagent.RequestID;
import com.dranetor.sdk.occa.report.lib.PropertyBag;
import com.dranetor.sdk.occa.report.lib.ReportSDKException;

class GroupAreaPairCommand extends ReportAction
{
    GroupAreaPairCommand()
    {
        super();

        status = 2;

        applyRequestId = RequestID.addGroupAreaPair;
        revertRequestId = RequestID.removeGroupAreaPair;
    }

    @Override
    void applyProperties(PropertyBag bag) throws ReportSDKException
    {
        // Both methods need a ReportDefController; a null controller or one of another type is
        // reported through throwReportSDKException before the cast.
        if (this.controller == null || !(this.controller instanceof ReportDefController))
        {
            ReportSDKException.throwReportSDKException(-2147215357, "Programming Error.");
        }

        ((ReportDefController)this.controller).restoreGroup(bag);
    }

    @Override
    void revertProperties(PropertyBag bag) throws ReportSDKException
    {
        if (this.controller == null || !(this.controller instanceof ReportDefController))
        {
            ReportSDKException.throwReportSDKException(-2147215357, "");
        }

        ((ReportDefController)this.controller).undoAddGroup(bag);
    }

}
