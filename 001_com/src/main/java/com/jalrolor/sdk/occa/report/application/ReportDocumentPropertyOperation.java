/*
 * Controller action that writes designer properties to a client document. executeState picks
 * originalBag for the original state and modifiedBag otherwise, and applyState hands that bag to
 * setDesignerProperties on a ReportClientDocument or to saveDesignerProperties on a
 * SubreportClientDocument.
 */
package com.jalrolor.sdk.occa.report.application;

import com.jalrolor.sdk.occa.report.lib.PropertyBag;
import com.jalrolor.sdk.occa.report.lib.ReportSDKException;

class ReportDocumentPropertyOperation extends ControllerAction
{
	IReportClientDocument reportDocument = null;

	void setReportDocument(IReportClientDocument doc)
	{
		this.reportDocument = doc;
	}

	@Override
	void executeState(boolean isOriginalState) throws ReportSDKException
	{
		PropertyBag stateBag = null;
		if(isOriginalState)
		{
			stateBag = this.originalBag;
		}
		else
		{
			stateBag = this.modifiedBag;
		}

		applyState(stateBag);
	}

	@Override
	void applyState(PropertyBag properties) throws ReportSDKException
	{
		// Any other document type, or a null document, leaves the properties unapplied and raises
		// no error.
		if(this.reportDocument instanceof ReportClientDocument)
		{
			((ReportClientDocument)this.reportDocument).setDesignerProperties(properties);
		}
		else if(this.reportDocument instanceof SubreportClientDocument)
		{
			((SubreportClientDocument)this.reportDocument).saveDesignerProperties(properties);
		}
	}
}
