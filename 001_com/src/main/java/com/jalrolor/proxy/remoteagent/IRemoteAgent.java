/*
 * Declares the contract of an agent that runs request actions and sends numbered requests with
 * XML-serializable payloads, getting a ResultInfo back. The agent holds an agent id, a
 * communication channel, a security context, a locale, a host and a communication adapter, and
 * each is set from outside. Actions may be queued inside nested batches, as the batch methods
 * describe.
 */
package com.jalrolor.proxy.remoteagent;

import com.jalrolor.client.helper.ISecurityContext;
import com.jalrolor.sdk.occa.report.lib.ReportSDKException;
import com.jalrolor.xml.serialization.IXMLSerializable;

import java.util.Locale;

public abstract interface IRemoteAgent
{
  public abstract CommunicationChannel getCommunicationChannel();
  
  public abstract void setCommunicationChannel(CommunicationChannel communicationChannel);
  
  public abstract String getAgentId();
  
  public abstract void setAgentId(String agentId);
  
  public abstract ISecurityContext getSecurityContext();
  
  public abstract void setSecurityContext(ISecurityContext securityContext);
  
  public abstract void processRequest(IRequestAction action)
    throws ReportSDKException;
  
  public abstract void submitRequest(IRequestAction action)
    throws ReportSDKException;
  
  public abstract void connectAgent()
    throws ReportSDKException;
  
  public abstract int getRequestCount();
  
  public abstract void startAgent();
  
  public abstract void stopAgent();
  
  /**
   * Takes the same request number, options and payload that a communication adapter's request
   * method takes, plus a priority. Both return ResultInfo.
   */
  public abstract ResultInfo execute(int requestID, int requestOptions, IXMLSerializable payload, RequestPriority requestPriority)
    throws ReportSDKException;
  
  public abstract void flushRequests()
    throws ReportSDKException;
  
  /**
   * Batch nesting level of the queued actions (0 when no batch is open).
   */
  public abstract int getBatchLevel();
  
  /**
   * Opens one batch level; nested calls only raise the level.
   */
  public abstract void beginBatch();
  
  /**
   * Closes one batch level.
   */
  public abstract void endBatch();
  
  /**
   * Only a setter exists here, so the adapter cannot be read back through this interface.
   */
  public abstract void setCommunicationAdapter(ICommunicationAdapter communicationAdapter);
  
  public abstract IRemoteAgentHost getHost();
  
  public abstract void setHost(IRemoteAgentHost host);
  
  public abstract Locale getLocale();
  
  public abstract void setLocale(Locale locale);
}
