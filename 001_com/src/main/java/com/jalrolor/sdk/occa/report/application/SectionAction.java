/*
 * Adds a section forward and removes it in reverse through the report section controller of a
 * ReportDefController, with insertSection and deleteSection as request IDs.
 */
package com.jalrolor.sdk.occa.report.application;

import com.jalrolor.proxy.remoteagent.RequestID;
import com.jalrolor.sdk.occa.report.lib.PropertyBag;
import com.jalrolor.sdk.occa.report.lib.ReportSDKException;

class SectionAction extends UndoableReportAction
{
	SectionAction()
	{
		this.actionKind = 4;
		this.forwardID = RequestID.insertSection;
		this.reverseID = RequestID.deleteSection;
	}

	@Override
	void doForward(PropertyBag bag)
		throws ReportSDKException
	{
		if ((this.controller == null) || !(this.controller instanceof ReportDefController))
		{
			// Only this check carries the "Programming Error." text; the reverse check passes an
			// empty message.
			ReportSDKException.throwReportSDKException(-2147215357, "Programming Error.");
		}
		((ReportDefController)this.controller).getReportSectionController().addSection(bag);
	}

	@Override
	void doReverse(PropertyBag bag)
		throws ReportSDKException
	{
		if ((this.controller == null) || !(this.controller instanceof ReportDefController))
		{
			ReportSDKException.throwReportSDKException(-2147215357, "");
		}
		((ReportDefController)this.controller).getReportSectionController().removeSection(bag);
	}
}
