/*
 * Inserts a report object forward and removes it in reverse, both through the report object
 * controller of a ReportDefController, with the insert and delete request IDs set in the
 * constructor.
 */
package com.jalrolor.sdk.occa.report.application;

import com.jalrolor.proxy.remoteagent.RequestID;
import com.jalrolor.sdk.occa.report.lib.PropertyBag;
import com.jalrolor.sdk.occa.report.lib.ReportSDKException;

class ReportObjectInsertAction extends UndoableReportAction
{
	ReportObjectInsertAction()
	{
		this.actionKind = 5;
		this.forwardID = RequestID.insertReportObjectRequest;
		this.reverseID = RequestID.deleteReportObjectRequest;
	}

	@Override
	void doForward(PropertyBag bag)
		throws ReportSDKException
	{
		// The controller must be a ReportDefController; otherwise the error is reported with an
		// empty message.
		if ((this.controller == null) || !(this.controller instanceof ReportDefController))
		{
			ReportSDKException.throwReportSDKException(-2147215357, "");
		}
		((ReportDefController)this.controller).getReportObjectController().addObjectInternal(bag);
	}

	@Override
	void doReverse(PropertyBag bag)
		throws ReportSDKException
	{
		if ((this.controller == null) || !(this.controller instanceof ReportDefController))
		{
			ReportSDKException.throwReportSDKException(-2147215357, "");
		}
		((ReportDefController)this.controller).getReportObjectController().removeObjectInternal(bag);
	}
}
