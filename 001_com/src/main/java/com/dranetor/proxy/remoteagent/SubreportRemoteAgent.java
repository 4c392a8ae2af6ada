/*
 * Wraps another IRemoteAgent so that requests reaching it are tagged with a subreport name. Most
 * calls pass straight through to the wrapped agent. The two action calls instead wrap the
 * IRequestAction in a SubreportRequestAction, and requestWithPriority wraps its payload in a
 * GenericRequest built by buildRequest. setWrappedAgent and setSubreportName must both be called
 * before use, since every overridden method dereferences wrappedAgent and the name is read on each
 * call rather than captured once.
 */
package com.dranetor.proxy.remoteagent;

import com.torvevia.sdk.erom.remoteagent.Agent;
import com.dranetor.client.helper.ISecurityContext;
import com.dranetor.sdk.occa.report.lib.PropertyBag;
import com.dranetor.sdk.occa.report.lib.ReportSDKException;
import com.dranetor.xml.serialization.IXMLSerializable;

import java.util.Locale;

public class SubreportRemoteAgent implements IRemoteAgent
{
    // data members
    IRemoteAgent wrappedAgent;
    /**
     * Read at call time, so changing it affects only requests and actions wrapped afterwards.
     */
    String subreportName;

    @Override
    public CommunicationChannel getCommunicationChannel()
    {
        return wrappedAgent.getCommunicationChannel();
    }


    @Override
    public ISecurityContext getSecurityContext()
    {
        return wrappedAgent.getSecurityContext();
    }


    @Override
    public void setSecurityContext(ISecurityContext securityContext_)
    {
        wrappedAgent.setSecurityContext(securityContext_);
    }


    @Override
    public boolean isConnected()
    {
        return wrappedAgent.isConnected();
    }


    @Override
    public void processRequestAction(IRequestAction requestAction_)
            throws ReportSDKException
    {
        // A new wrapper is built on each call, and the caller's action object is passed in
        // unmodified.
        IRequestAction wrapper = wrapAction(subreportName, requestAction_);
        wrappedAgent.processRequestAction(wrapper);
    }


    @Override
    public void executeRequest(IRequestAction requestAction_)
            throws ReportSDKException
    {
        IRequestAction wrapper = wrapAction(subreportName, requestAction_);
        wrappedAgent.executeRequest(wrapper);
    }


    @Override
    public void initialize() throws ReportSDKException
    {
        wrappedAgent.initialize();
    }


    @Override
    public int getState()
    {
        return wrappedAgent.getState();
    }


    @Override
    public void reset()
    {
        wrappedAgent.reset();
    }


    @Override
    public void close()
    {
        wrappedAgent.close();
    }


    @Override
    public Locale getLocale()
    {
        return wrappedAgent.getLocale();
    }


    @Override
    public void setLocale(Locale locale_)
    {
        wrappedAgent.setLocale(locale_);
    }


    @Override
    public void setAgent(Agent agent_)
    {
        wrappedAgent.setAgent(agent_);
    }


    @Override
    public void shutdown() throws ReportSDKException
    {
        wrappedAgent.shutdown();
    }


    @Override
    public ResultInfo requestWithPriority(
            int requestlevel_,
            int dwOption_,
            IXMLSerializable iXMLSerializableObj_,
            RequestPriority requestPriority_)
        throws ReportSDKException
    {
        // The request level doubles as the ID of the wrapping request, and the caller's object is
        // nested under the sdr_object key. The same level is still passed through unchanged as the
        // first argument.
        RequestBase requestBase = buildRequest(subreportName, requestlevel_, iXMLSerializableObj_);
        return wrappedAgent.requestWithPriority(
            requestlevel_,
            dwOption_,
            requestBase,
            requestPriority_);
    }
    public void setSubreportName(String subreportName_)
    {
        subreportName = subreportName_;
    }
    public void setWrappedAgent(IRemoteAgent wrappedAgent_)
    {
        wrappedAgent = wrappedAgent_;
    }
    /**
     * Builds a GenericRequest whose object is a PropertyBag holding the name under sdr_name and,
     * only when obj_ is non-null, the payload under sdr_object. A null payload leaves that key
     * absent rather than storing null. The ID is converted with RequestID.from_int.
     * SubreportRequestAction also calls this to rewrap requests and responses.
     */
    public static RequestBase buildRequest(String subreportName_, int requestID_, Object obj_)
    {
        PropertyBag propertyBag = new PropertyBag();
        propertyBag.putStringValue("sdr_name", subreportName_);
        if(obj_ != null)
        {
            propertyBag.put("sdr_object", obj_);
        }
        GenericRequest request = new GenericRequest();
        request.setObject(propertyBag);
        request.setID(RequestID.from_int(requestID_));
        return request;
    }
    /**
     * The returned action delegates execute, cancel and complete to requestAction_ and tags its
     * request and response with subreportName_.
     */
    public static IRequestAction wrapAction(String subreportName_, IRequestAction requestAction_)
            throws ReportSDKException
    {
        SubreportRequestAction subreportAction = new SubreportRequestAction();
        subreportAction.setWrappedAction(requestAction_);
        subreportAction.setSubreportName(subreportName_);
        return subreportAction;
    }
}
