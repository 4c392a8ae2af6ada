package com.jalrolor.sdk.occa.report.application;

import com.jalrolor.proxy.remoteagent.RequestID;
import com.jalrolor.sdk.occa.report.lib.ReportSDKException;

/*package*/class ReorderGroupAction extends ReorderAction
{

    ReorderGroupAction()
    {
        kind = 2;
        reorderRequestId = RequestID.reorderGroupRequest;
    }

    @Override
    Object getGroup( int index ) throws ReportSDKException
    {
        // Throws unless the controller is a DataDefController.
        if ( this.controller == null || ( this.controller instanceof DataDefController ) == false )
        {
            ReportSDKException.throwReportSDKException( -2147215357, "" );
        }

        DataDefController dataDefController = (DataDefController) this.controller;

        return dataDefController.getGroupController().getGroupAt( index );
    }

    @Override
    int adjustGroup( int group, int from ) throws ReportSDKException
    {
        if ( this.controller == null || ( this.controller instanceof DataDefController ) == false )
        {
            ReportSDKException.throwReportSDKException( -2147215357, "" );
        }

        DataDefController dataDefController = (DataDefController) this.controller;

        // Returns the group controller's result for moving the group at index from.
        return dataDefController.getGroupController().reorderGroup( group, from );
    }
}
