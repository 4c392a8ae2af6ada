/*
 * Builds one modify request for a named report object; setNameAndObject must be called first or
 * the request carries a null name and object.
 */
package com.jalrolor.sdk.occa.report.application;

import com.jalrolor.proxy.remoteagent.ModifyObjectRequest;
import com.jalrolor.proxy.remoteagent.RequestBase;
import com.jalrolor.proxy.remoteagent.RequestID;
import com.jalrolor.sdk.occa.report.definition.IReportObject;
import com.jalrolor.xml.serialization.IXMLSerializable;

class ModifyChartAction extends Action
{
	private RequestID requestId = RequestID.lastID;
	private String objectName = null;
	private IReportObject reportObject = null;

	ModifyChartAction()
	{
		this.actionKind = 5;
		// The ID set here replaces the lastID default.
		this.requestId = RequestID.modifyReportObjectRequest_obsoleted;
	}

	@Override
	public RequestBase getRequest()
	{
		ModifyObjectRequest modifyObjectRequest = new ModifyObjectRequest();
		modifyObjectRequest.setID(this.requestId);
		modifyObjectRequest.setObjectName(this.objectName);
		// The object is cast to IXMLSerializable, so it must implement that interface or be null,
		// otherwise a ClassCastException follows.
		modifyObjectRequest.setReqObject((IXMLSerializable)this.reportObject);
		return modifyObjectRequest;
	}

	void setNameAndObject(String name, IReportObject reportObject)
	{
		this.objectName = name;
		this.reportObject = reportObject;
	}
}
