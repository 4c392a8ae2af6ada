/*
 * Undoable action that inserts a result field object going forward and removes it on reverse, both
 * through the report definition controller's report object controller.
 */
package com.jalrolor.sdk.occa.report.application;

import com.jalrolor.proxy.remoteagent.RequestID;
import com.jalrolor.sdk.occa.report.lib.PropertyBag;
import com.jalrolor.sdk.occa.report.lib.ReportSDKException;

class InsertFieldAction extends UndoableReportAction
{
    /**
     * Action kind 5; the forward and reverse request IDs pair an insert with its matching delete.
     */
    InsertFieldAction()
    {

        this.actionKind = 5;

        this.forwardID = RequestID.insertResultFieldObjectRequest;

        this.reverseID = RequestID.deleteResultFieldObjectRequest;
    }


    @Override
    void doForward( PropertyBag reqBag ) throws ReportSDKException
    {
        // Both directions throw the SDK error, with an empty message, before touching anything
        // unless controller is a ReportDefController.
        if ( (controller==null) || !(controller instanceof ReportDefController) )
        {
            ReportSDKException.throwReportSDKException( -2147215357, "" );
        }

        ((ReportDefController)controller).getReportObjectController().addResultFieldObjectInternal( reqBag );

    }

    @Override
    void doReverse( PropertyBag reqBag ) throws ReportSDKException
    {
        if ( (controller==null) || !(controller instanceof ReportDefController) )
        {
            ReportSDKException.throwReportSDKException( -2147215357, "" );
        }

        ((ReportDefController)controller).getReportObjectController().removeResultFieldObjectInternal( reqBag );

    }

}
