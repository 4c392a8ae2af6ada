/*
 * Reorders result fields on the client through the data definition controller's result field
 * controller. The server gets only a null action. ReorderCommand's perform and undo call getItem
 * and moveItem to do the work.
 */
package com.jalrolor.sdk.occa.report.application;

import com.jalrolor.proxy.remoteagent.GenericRequest;
import com.jalrolor.proxy.remoteagent.RequestBase;
import com.jalrolor.proxy.remoteagent.RequestID;
import com.jalrolor.sdk.occa.report.lib.ReportSDKException;

class ResultFieldReorderCommand extends ReorderCommand
{

    ResultFieldReorderCommand()
    {
        this.type = 1;
        this.requestId = RequestID.nullServerAction;
    }


    /**
     * Replaces the base request so that no moved item or positions are sent, for both perform and
     * undo. Only the nullServerAction ID goes out.
     */
    @Override
    RequestBase buildRequest(boolean isUndo)
    {
        GenericRequest request = new GenericRequest(); //Only the request ID is sent
        request.setID(this.requestId);
        return request;
    }


    @Override
    Object getItem(int index) throws ReportSDKException
    {
        // Both hooks require a DataDefController and otherwise throw code -2147215357.
        if(this.controller == null || !(this.controller instanceof DataDefController))
        {
            ReportSDKException.throwReportSDKException(-2147215357, "");
        }

        return ((DataDefController)this.controller).getResultFieldController().getResultField(index);
    }


    @Override
    int moveItem(int index1, int index2) throws ReportSDKException
    {
        if(this.controller == null || !(this.controller instanceof DataDefController))
        {
            ReportSDKException.throwReportSDKException(-2147215357, "");
        }

        DataDefController controller = (DataDefController)this.controller;
        controller.getResultFieldController().removeAndInsert(index1, index2);
        // Returns index2 unchanged as the new position. The base class stores it as the target
        // index, or as the source index on undo. For example, moving 0 to 3 records 3.
        return index2;
    }

}
