package com.jalrolor.sdk.occa.report.application;

import com.jalrolor.proxy.remoteagent.ModifyObjectRequest;
import com.jalrolor.proxy.remoteagent.RequestBase;
import com.jalrolor.proxy.remoteagent.RequestID;
import com.jalrolor.sdk.occa.report.definition.IReportObject;
import com.jalrolor.xml.serialization.IXMLSerializable;

/**
 * This command sends a modified report object, identified by its name, to the server.
 */
class ModifyReportObjectCommand extends ReportAction
{

    private RequestID requestId = RequestID.lastID;


    private String objectName = null;


    private IReportObject reportObject = null;


    ModifyReportObjectCommand()
    {
        this.type = 5;
        // The initial lastID is always replaced here, so every instance sends this request ID.
        this.requestId = RequestID.modifyReportObjectRequest_obsoleted;
    }


    /**
     * Creates the modify request carrying the object name and the object.
     */
    @Override
    public RequestBase createRequest()
    {
        ModifyObjectRequest modifyObjectRequest = new ModifyObjectRequest();
        modifyObjectRequest.setID(this.requestId);
        modifyObjectRequest.setObjectName(this.objectName);
        // The object is sent as stored, without cloning, and must also implement IXMLSerializable
        // for the cast. If setObject was never called, the name and the object are both null.
        modifyObjectRequest.setReqObject((IXMLSerializable)this.reportObject);
        return modifyObjectRequest;
    }


    void setObject(String objectName, IReportObject object)
    {
        this.objectName = objectName;
        this.reportObject = object;
    }

}
