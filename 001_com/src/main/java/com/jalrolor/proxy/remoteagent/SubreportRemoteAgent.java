/*
 * Wraps another IRemoteAgent and makes its requests target a named subreport. Most calls go
 * straight to the wrapped agent. processRequest and submitRequest first wrap the action in a
 * SubreportRequestAction. execute wraps the data in a GenericRequest whose PropertyBag holds the
 * subreport name and the payload. setRemoteAgent must be called before any interface method, or
 * the forwarding throws NullPointerException. The subreport name is read on each call, so a later
 * setSubreportName affects only requests made after it.
 */
package com.jalrolor.proxy.remoteagent;

import com.jalrolor.client.helper.ISecurityContext;
import com.jalrolor.sdk.occa.report.lib.PropertyBag;
import com.jalrolor.sdk.occa.report.lib.ReportSDKException;
import com.jalrolor.xml.serialization.IXMLSerializable;

import java.util.Locale;

// Delegates to another remote agent, wrapping requests so they target a subreport.
public class SubreportRemoteAgent implements IRemoteAgent {

    /**
     * Keys in the PropertyBag that createSubreportRequest builds: the subreport name goes under
     * SDK_NAME and the wrapped object under SDK_OBJECT.
     */
    public static final String SDK_NAME = "sdr_name";
    public static final String SDK_OBJECT = "sdr_object";

    public SubreportRemoteAgent () {
    }

    @Override
    public CommunicationChannel getCommunicationChannel () {
        return this.remoteAgent.getCommunicationChannel();
    }

    @Override
    public void setCommunicationChannel ( CommunicationChannel channel ) {
        this.remoteAgent.setCommunicationChannel( channel );
    }

    @Override
    public String getAgentId () {
        return this.remoteAgent.getAgentId();
    }

    @Override
    public void setAgentId ( String name ) {
        this.remoteAgent.setAgentId( name );
    }

    @Override
    public ISecurityContext getSecurityContext () {
        return this.remoteAgent.getSecurityContext();
    }
    
    @Override
    public void setSecurityContext ( ISecurityContext context ) {
        this.remoteAgent.setSecurityContext( context );
    }

    @Override
    public void processRequest ( IRequestAction action ) throws ReportSDKException  {
        // Wrapping happens on every call, so the wrapped agent only ever sees the wrapper action,
        // tagged with the name current at this moment.
        action = createSubreportAction( this.subreportName, action );
        this.remoteAgent.processRequest( action );
    }

    @Override
    public void submitRequest ( IRequestAction action ) throws ReportSDKException  {
        action = createSubreportAction( this.subreportName, action );
        this.remoteAgent.submitRequest( action );
    }

	@Override
	public void connectAgent() throws ReportSDKException {
		this.remoteAgent.connectAgent();
	}
    
    @Override
    public int getRequestCount() {
        return this.remoteAgent.getRequestCount();
    }

    @Override
    public int getBatchLevel() {
        return this.remoteAgent.getBatchLevel();
    }

    @Override
    public void beginBatch() {
        this.remoteAgent.beginBatch();
    }

    @Override
    public void endBatch() {
        this.remoteAgent.endBatch();
    }

	@Override
	public void startAgent() {
		this.remoteAgent.startAgent();
	}
    
	@Override
	public void stopAgent() {
		this.remoteAgent.stopAgent();
	}

	@Override
	public IRemoteAgentHost getHost() {
		return this.remoteAgent.getHost();
	}
	@Override
	public void setHost(IRemoteAgentHost host) {
		this.remoteAgent.setHost(host);
	}

    @Override
    public Locale getLocale () {
        return this.remoteAgent.getLocale();
    }

    @Override
    public void setLocale ( Locale value ) {
        this.remoteAgent.setLocale( value );
    }

	@Override
	public void setCommunicationAdapter(ICommunicationAdapter adapter) {
		this.remoteAgent.setCommunicationAdapter(adapter);
	}

    @Override
    public void flushRequests() throws ReportSDKException {
        this.remoteAgent.flushRequests();
    }
    
	@Override
	public ResultInfo execute(int connection, int repository, IXMLSerializable data, RequestPriority priority) throws ReportSDKException {
		// The connection argument also becomes the request's ID, and the caller's data becomes the
		// payload; repository and priority pass through unchanged. For example, connection 7
		// yields a GenericRequest with ID from_int(7).
		RequestBase request = createSubreportRequest( this.subreportName, connection, data );
		return this.remoteAgent.execute( connection, repository, request, priority );
    }
    	
    public void setSubreportName ( String name ) {
        this.subreportName = name;
    }
    
    public void setRemoteAgent ( IRemoteAgent agent ) {
        this.remoteAgent = agent;
    }
    
    /**
     * When obj is null the bag holds only the name entry and has no SDK_OBJECT key. The numeric ID
     * is turned into a RequestID through from_int, so it must be a value that from_int accepts.
     */
    public static RequestBase createSubreportRequest ( String subreportName, int requestID, Object obj ) {
        PropertyBag bag = new PropertyBag();
        bag.putStringValue( SDK_NAME, subreportName );
        if ( obj != null ) {
            bag.put( SDK_OBJECT, obj );
        }
        GenericRequest request = new GenericRequest();
        request.setObject( bag );
        request.setID( RequestID.from_int( requestID ));
        return request;
    }
    
    /**
     * Only wraps the action; nothing is performed here, and the returned action defers perform and
     * undo to the original.
     */
    public static IRequestAction createSubreportAction ( String subreportName, IRequestAction action ) throws ReportSDKException {
        SubreportRequestAction sdkAction = new SubreportRequestAction();
        sdkAction.setAction ( action );
        sdkAction.setSubreportName( subreportName );
        return sdkAction;
    }
    
    /**
     * Package-private and unset until the setters run; each delegating method uses them on every
     * call.
     */
    String subreportName;
    IRemoteAgent remoteAgent;
}
