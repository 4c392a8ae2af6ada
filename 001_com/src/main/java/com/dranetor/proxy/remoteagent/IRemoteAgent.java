/*
 * Declares an agent's operations: access to its communication channel, security context, locale
 * and connection state. Request actions are handed over through processRequestAction or
 * executeRequest. requestWithPriority takes a serializable request, options and a priority and
 * returns a ResultInfo. The lifecycle methods initialize, reset, close and shutdown come with no
 * call order fixed by this interface.
 */
package com.dranetor.proxy.remoteagent;

import com.torvevia.sdk.erom.remoteagent.Agent;
import com.dranetor.client.helper.ISecurityContext;
import com.dranetor.sdk.occa.report.lib.ReportSDKException;
import com.dranetor.xml.serialization.IXMLSerializable;

import java.util.Locale;

public interface IRemoteAgent
{
    public CommunicationChannel getCommunicationChannel();

    public ISecurityContext getSecurityContext();

    void setSecurityContext(ISecurityContext value);

    public void processRequestAction(IRequestAction action) throws ReportSDKException;

    public void executeRequest(IRequestAction action) throws ReportSDKException;

    public void initialize() throws ReportSDKException;

    public int getState();

    public void reset();

    public void close();

    public ResultInfo requestWithPriority(int requestType, int options, IXMLSerializable req, RequestPriority pri) throws ReportSDKException;

    public void shutdown() throws ReportSDKException;

    public void setAgent(Agent agent);
    /**
     * Returns the current Locale
     */
    Locale getLocale();
    /**
     * set the Locale
     * @param locale
     */
    void setLocale(Locale locale);

    boolean isConnected();
}
