/*
 * Inserts a cross-tab object through an insert request, with a delete-report-object request as its
 * undo, and keeps the caller's object in step with what the server returns. applyProperties and
 * revertProperties pass opposite values of performFirst to executeRequest, then hand over to the
 * inherited handling.
 */
package com.jalrolor.sdk.occa.report.application;

import com.jalrolor.proxy.remoteagent.RequestID;
import com.jalrolor.proxy.remoteagent.ResultInfo;
import com.jalrolor.sdk.occa.report.definition.ICrossTabObject;
import com.jalrolor.sdk.occa.report.lib.PropertyBag;
import com.jalrolor.sdk.occa.report.lib.ReportSDKException;

class CrossTabObjectAction extends ReportObjectInsertDeleteController
{
	@Override
	void applyProperties(final PropertyBag __props) throws ReportSDKException {
		// When the server returns a cross-tab object, its format, width and height are copied onto
		// the object in the property bag under InsDelGeneric_Object, which must then be an
		// ICrossTabObject.
		final ResultInfo _result = this.executeRequest(!this.performFirst);
		if (_result.getResultObj() instanceof ICrossTabObject) {
			final ICrossTabObject _resultValue = (ICrossTabObject)_result.getResultObj();
			final ICrossTabObject _argValue = (ICrossTabObject)__props.get("InsDelGeneric_Object");
			_resultValue.getCrossTabFormat().copyTo(_argValue.getCrossTabFormat(), true);
			_argValue.setWidth(_resultValue.getWidth());
			_argValue.setHeight(_resultValue.getHeight());
		}
		super.applyProperties(__props);
	}
	@Override
	void revertProperties(final PropertyBag __data) throws ReportSDKException {
		this.executeRequest(this.performFirst);
		super.revertProperties(__data);
	}
	CrossTabObjectAction() {
		this.performId = RequestID.insertCrossTabObjectRequest;
		this.undoId = RequestID.deleteReportObjectRequest;
	}
}
