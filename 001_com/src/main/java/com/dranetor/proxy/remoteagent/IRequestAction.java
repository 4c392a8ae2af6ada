/*
 * Pairs a RequestBase request with its response and declares execute, cancel and complete steps
 * that may throw ReportSDKException.
 */
package com.dranetor.proxy.remoteagent;

import com.dranetor.sdk.occa.report.lib.ReportSDKException;

public interface IRequestAction
{
    public RequestBase getRequest();

    public RequestBase getResponse();

    public void execute() throws ReportSDKException;

    public void cancel() throws ReportSDKException;

    public void complete() throws ReportSDKException;
}
