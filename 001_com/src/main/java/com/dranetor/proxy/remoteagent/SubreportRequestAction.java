/*
 * Decorates an IRequestAction so that its request and response come back nested inside a
 * subreport-tagged GenericRequest. execute, cancel and complete run the wrapped action unchanged.
 */
package com.dranetor.proxy.remoteagent;

import com.dranetor.sdk.occa.report.lib.ReportSDKException;

public class SubreportRequestAction implements IRequestAction
{
    IRequestAction wrappedAction;
    String subreportName;

    @Override
    public RequestBase getRequest()
    {
        // A fresh wrapper is built on every call and keeps the original ID. The wrapped action
        // must return a non-null request with an ID, or this throws NullPointerException.
        RequestBase request = wrappedAction.getRequest();
        int requestID = request.getID().value();
        return SubreportRemoteAgent.buildRequest(subreportName, requestID, request);
    }


    @Override
    public RequestBase getResponse()
    {
        RequestBase response = wrappedAction.getResponse();
        int responseID = response.getID().value();
        return SubreportRemoteAgent.buildRequest(subreportName, responseID, response);
    }


    @Override
    public void execute() throws ReportSDKException
    {
        wrappedAction.execute();
    }


    @Override
    public void cancel() throws ReportSDKException
    {
        wrappedAction.cancel();
    }


    public void setWrappedAction(IRequestAction wrappedAction_)
    {
        wrappedAction = wrappedAction_;
    }


    public void setSubreportName(String subreportName_)
    {
        subreportName = subreportName_;
    }


    @Override
    public void complete() throws ReportSDKException
    {
        wrappedAction.complete();
    }
}
