/*
 * Turns a named report object into a ModifyObjectRequest for the remote agent. Call
 * setNameAndObject before getDoRequest; otherwise the request carries a null name and a null
 * object.
 */
package com.dranetor.sdk.occa.report.application;

import com.dranetor.proxy.remoteagent.ModifyObjectRequest;
import com.dranetor.proxy.remoteagent.RequestBase;
import com.dranetor.proxy.remoteagent.RequestID;
import com.dranetor.sdk.occa.report.definition.IReportObject;
import com.dranetor.xml.serialization.IXMLSerializable;

class ModifyChartRequest extends RequestAction
{
	ModifyChartRequest()
	{
		super();
		this.status=5;
		this.objectRequestId=RequestID.modifyReportObjectRequest_obsoleted;
	}//end default constructor
    /** 
    	Return the ModifyObjectRequest
    */
    @Override
    public RequestBase getDoRequest() 
    {
		ModifyObjectRequest request = new ModifyObjectRequest();
		request.setID(this.objectRequestId);
		request.setObjectName( this.objectName );
		// The stored report object must also implement IXMLSerializable, or this cast throws
		// ClassCastException.
		request.setReqObject( (IXMLSerializable)this.reportObject );
		return request;
    } //end getDoRequest

	void setNameAndObject(String name , IReportObject reportObject)
	{
		this.objectName=name;
		this.reportObject=reportObject;
	}

	/**
	 * Field initializers run before the constructor body, so the ID set in the constructor
	 * replaces lastID.
	 */
	private RequestID objectRequestId=RequestID.lastID;
	private String  objectName = null;
	private IReportObject reportObject = null;
}
