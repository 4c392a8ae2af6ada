/*
 * Builds one remove request for the report object given through setReportObject; without that call
 * the request carries null.
 */
package com.jalrolor.sdk.occa.report.application;

import com.jalrolor.proxy.remoteagent.RemoveObjectRequest;
import com.jalrolor.proxy.remoteagent.RequestBase;
import com.jalrolor.proxy.remoteagent.RequestID;
import com.jalrolor.sdk.occa.report.definition.IReportObject;

class RemoveChartAction extends Action
{
	private RequestID removeRequestId = RequestID.lastID;
	private IReportObject reportObject = null;

	RemoveChartAction()
	{
		this.actionKind = 5;
		// Replaces the lastID default with removeReportObject.
		this.removeRequestId = RequestID.removeReportObject;
	}

	@Override
	public RequestBase getRequest()
	{
		RemoveObjectRequest removeObjectRequest = new RemoveObjectRequest();
		removeObjectRequest.setID(this.removeRequestId);
		removeObjectRequest.setReqObject(this.reportObject);
		return removeObjectRequest;
	}

	void setReportObject(IReportObject reportObject)
	{
		this.reportObject = reportObject;
	}
}
