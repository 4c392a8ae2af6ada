/*
 * Supplies the group hooks for ReorderActionBase. getObjectAt reads a group by index and
 * moveObject relocates a group, both through the DataDefController's group controller, while the
 * constructor sets action kind 2 and the reorder-group request ID.
 */
package com.jalrolor.sdk.occa.report.application;

import com.jalrolor.proxy.remoteagent.RequestID;
import com.jalrolor.sdk.occa.report.lib.ReportSDKException;

/*package*/class ReorderGroupAction extends ReorderActionBase
{

    ReorderGroupAction()
    {
        actionKind = 2;
        requestId = RequestID.reorderGroupRequest;
    }

    @Override
    Object getObjectAt( int index ) throws ReportSDKException
    {
        // Both hooks raise the SDK error when the controller is missing or is not a
        // DataDefController, which guards the cast.
        if ( this.controller == null || ( this.controller instanceof DataDefController ) == false )
        {
            ReportSDKException.throwReportSDKException( -2147215357, "" );
        }

        DataDefController dataDefController = (DataDefController) this.controller;

        return dataDefController.getGroupController().getGroupAt( index );
    }

    @Override
    int moveObject( int group, int from ) throws ReportSDKException
    {
        if ( this.controller == null || ( this.controller instanceof DataDefController ) == false )
        {
            ReportSDKException.throwReportSDKException( -2147215357, "" );
        }

        DataDefController dataDefController = (DataDefController) this.controller;

        // The int that relocateGroup returns goes back to the base class unchanged.
        return dataDefController.getGroupController().relocateGroup( group, from );
    }
}
