/*
 * Holds one request as the caller builds it: security context, document id, request id, option
 * value, serializable body and priority, all set at construction. Slot and result info are the
 * only fields that change later, through their setters.
 */
package com.dranetor.proxy.remoteagent;

import com.dranetor.client.helper.ISecurityContext;
import com.dranetor.xml.serialization.IXMLSerializable;

public class RequestEntry {

    /**
     * Leaves every field at its declared default: nulls, zeros and priority MAX.
     */
    public RequestEntry()
    {
    }

    /**
     * Stores the arguments as given, priority included; toString dereferences the priority, so
     * passing null here makes toString throw NullPointerException.
     */
    public RequestEntry(ISecurityContext securityContext, String docId, int reqId, int reqOptions, IXMLSerializable body, RequestPriority priority)
    {
        m_DocID = docId;
        m_securityContext = securityContext;
        m_ReqID = reqId;
        m_ReqOptions = reqOptions;
        m_Body = body;
        m_Priority = priority;
    }

    public String getDocId()
    {
        return m_DocID;
    }

    public RequestPriority getPriority()
    {
        return m_Priority;
    }

    public int getSlot()
    {
        return m_Slot;
    }

    public IXMLSerializable getBody()
    {
        return m_Body;
    }

    public int getReqId()
    {
        return m_ReqID;
    }

    public int getReqOptions()
    {
        return m_ReqOptions;
    }

    public ResultInfo getResultInfo()
    {
        return m_ResultInfo;
    }

    public ISecurityContext getSecurityContext()
    {
        return m_securityContext;
    }

    public void setSlot(int slot)
    {
        m_Slot = slot;
    }

    public void setResultInfo(ResultInfo resultInfo)
    {
        m_ResultInfo = resultInfo;
    }

    @Override
    public String toString()
    {
        // Example: request id 7, options 0, document "d1" and NORMAL give "CRequestEntry[ReqID: 7,
        // ReqOptions: 0, DocID: d1, Priority: Normal".
        return (
            "CRequestEntry[ReqID: " + ((Integer)m_ReqID).toString() +
            ", ReqOptions: " + ((Integer)m_ReqOptions).toString() +
            ", DocID: " + m_DocID +
            ", Priority: " + m_Priority.toString() );
    }

    /*members*/
    private ISecurityContext   m_securityContext = null;
    private String             m_DocID           = null;
    private int                m_ReqID           = 0;
    private int                m_ReqOptions      = 0;
    private RequestPriority    m_Priority        = RequestPriority.MAX;
    private IXMLSerializable   m_Body            = null;
    private ResultInfo         m_ResultInfo      = null;
    /**
     * Stays 0 until setSlot is called.
     */
    private int                m_Slot            = 0;

}
