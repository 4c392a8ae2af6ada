package com.dranetor.sdk.occa.report.application;

import com.dranetor.proxy.remoteagent.GenericRequest;
import com.dranetor.proxy.remoteagent.RequestBase;
import com.dranetor.proxy.remoteagent.RequestID;
import com.dranetor.sdk.occa.report.lib.ReportSDKException;

/**
 * Communicates a request to move or reorder the position of result fields within the
 * result field collection.
 */
class MoveResultFieldRequest extends FilterRequestAction {
    /**
     * Creates a new instance of <code>MoveResultFieldRequest</code>.
     */
    MoveResultFieldRequest() {
        // The base class reads the status when queueing a move and the request ID when building
        // the request.
        this.status = 1;
        this.requestId = RequestID.nullServerAction;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    RequestBase buildRequest(boolean reverse) {
        // Both the do and the undo request send only the ID, without the moved object or the
        // positions; the reverse flag has no effect.
        GenericRequest doRequest = new GenericRequest();
        doRequest.setID(this.requestId);
        return doRequest;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    Object getItem(int index) throws ReportSDKException {
        // Only a DataDefController holds the result fields, so any other controller raises the
        // error before the cast.
        if (this.controller == null || !(this.controller instanceof DataDefController)) {
            ReportSDKException.throwReportSDKException(-2147215357, "");
        }
        return ((DataDefController)this.controller).getResultFieldController().fieldAt(index);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    int swapItems(int from, int to) throws ReportSDKException {
        if (this.controller == null || !(this.controller instanceof DataDefController)) {
            ReportSDKException.throwReportSDKException(-2147215357, "");
        }

        DataDefController dataDefCont = (DataDefController)this.controller;

        dataDefCont.getResultFieldController().relocateField(from, to);
        // The requested target is reported as the resulting
        // position.
        return to;
    }
}
