/*
 * Bundles one queued request with what is needed to run and track it: the security context,
 * document ID, request ID and options, the serializable request body and a priority, all fixed by
 * the constructor. Afterwards only the state and the ResultInfo can change, through their setters.
 */
package com.jalrolor.proxy.remoteagent;

import com.jalrolor.client.helper.ISecurityContext;
import com.jalrolor.xml.serialization.IXMLSerializable;

public class RequestEntry
{
  private ISecurityContext _sc = null;
  private String _docID = null;
  private int _reqID = 0;
  private int _reqOptions = 0;
  /**
   * The no-argument constructor leaves every other field null or 0 but sets the priority to MAX.
   */
  private RequestPriority _reqPriority = RequestPriority.MAX;
  private IXMLSerializable _request = null;
  private ResultInfo _resultInfo = null;
  /**
   * Stays 0 until setState is called; the class itself gives the values no meaning.
   */
  private int _state = 0;
  
  public RequestEntry() {}
  
  public RequestEntry(ISecurityContext securityContext, String documentId, int requestId, int requestOptions, IXMLSerializable request, RequestPriority priority)
  {
    _docID = documentId;
    _sc = securityContext;
    _reqID = requestId;
    _reqOptions = requestOptions;
    _request = request;
    _reqPriority = priority;
  }
  
  public String getDocumentId()
  {
    return _docID;
  }
  
  public RequestPriority getPriority()
  {
    return _reqPriority;
  }
  
  public int getState()
  {
    return _state;
  }
  
  public IXMLSerializable getRequest()
  {
    return _request;
  }
  
  public int getRequestId()
  {
    return _reqID;
  }
  
  public int getRequestOptions()
  {
    return _reqOptions;
  }
  
  public ResultInfo getResultInfo()
  {
    return _resultInfo;
  }
  
  public ISecurityContext getSecurityContext()
  {
    return _sc;
  }
  
  public void setState(int state)
  {
    _state = state;
  }
  
  public void setResultInfo(ResultInfo resultInfo)
  {
    _resultInfo = resultInfo;
  }
  
  public String toString()
  {
    // A null priority passed to the constructor makes this throw NullPointerException, because
    // toString is called on it directly.
    return "CRequestEntry[ReqID: " + new Integer(_reqID).toString() + ", ReqOptions: " + new Integer(_reqOptions).toString() + ", DocID: " + _docID + ", Priority: " + _reqPriority.toString();
  }
}
