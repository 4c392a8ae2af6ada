/*
 * Wraps another action and swaps its roles: getRequest returns the delegate's response and
 * getResponse its request, execute calls the delegate's cancel and cancel calls its execute, while
 * complete passes straight through.
 */
package com.dranetor.proxy.remoteagent;

import com.dranetor.sdk.occa.report.lib.ReportSDKException;

public class ReverseAction implements IRequestAction
{
    /*methods*/

    public ReverseAction( IRequestAction delegate )
    {
        // Stored as given; a null delegate makes every call throw NullPointerException.
        m_Delegate = delegate;
    }

    @Override
    public RequestBase getRequest()
    {
        return m_Delegate.getResponse();
    }

    @Override
    public RequestBase getResponse()
    {
        return m_Delegate.getRequest();
    }

    @Override
    public void execute() throws ReportSDKException
    {
        m_Delegate.cancel();
    }

    @Override
    public void cancel() throws ReportSDKException
    {
        m_Delegate.execute();
    }

    @Override
    public void complete() throws ReportSDKException
    {
        m_Delegate.complete();
    }

    /*members*/

    private IRequestAction    m_Delegate = null;

}
