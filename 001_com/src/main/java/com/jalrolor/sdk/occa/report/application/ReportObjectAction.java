/*
 * Controller action with type code 5 and the modifyReportObjectRequest id. Its applyState passes
 * the property bag to modifyObjectInternal on the ReportDefController's report object controller
 * and throws a ReportSDKException when the controller is missing or of another type.
 */
package com.jalrolor.sdk.occa.report.application;

import com.jalrolor.proxy.remoteagent.RequestID;
import com.jalrolor.sdk.occa.report.lib.PropertyBag;
import com.jalrolor.sdk.occa.report.lib.ReportSDKException;

class ReportObjectAction extends ControllerAction
{
	ReportObjectAction()
	{
		this.type = 5;
		this.requestId = RequestID.modifyReportObjectRequest;
	}

	@Override
	void applyState(PropertyBag properties) throws ReportSDKException
	{
		if(this.controller == null || !(this.controller instanceof ReportDefController))
		{
			ReportSDKException.throwReportSDKException(-2147215357, "Programming Error.");
		}

		((ReportDefController)this.controller).getReportObjectController().modifyObjectInternal(properties);
	}
}
