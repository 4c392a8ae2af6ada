/*
 * Adds and removes formula fields as an add/remove action with type 7 and the add and remove
 * formula field request IDs. Each item access goes through the formula field controller of a
 * DataDefController.
 */
package com.jalrolor.sdk.occa.report.application;

import com.jalrolor.proxy.remoteagent.RequestID;
import com.jalrolor.sdk.occa.report.data.IFormulaField;
import com.jalrolor.sdk.occa.report.lib.ReportSDKException;

class FormulaFieldAction extends AddRemoveObjectAction
{
	FormulaFieldAction() {
		this.type = 7;
		this.addRequestID = RequestID.addFormulaFieldRequest;
		this.removeRequestID = RequestID.removeFormulaFieldRequest;
	}
	@Override
	Object getItem(final int __index) throws ReportSDKException {
		// Reports an error through throwReportSDKException when no controller is set or it is not
		// a DataDefController; insertItem and removeAt make the same check.
		if (this.controller == null || !(this.controller instanceof DataDefController)) {
			ReportSDKException.throwReportSDKException(-2147215357, "");
		}
		return ((DataDefController)this.controller).getFormulaFieldController().getFormulaField(__index);
	}
	@Override
	int insertItem(final int __index, final Object __item) throws ReportSDKException {
		// An item that is not an IFormulaField is rejected before the controller is checked, and
		// the value from insertFormulaField is returned as is.
		if (!(__item instanceof IFormulaField)) {
			throw new IllegalArgumentException();
		}
		if (this.controller == null || !(this.controller instanceof DataDefController)) {
			ReportSDKException.throwReportSDKException(-2147215357, "");
		}
		return ((DataDefController)this.controller).getFormulaFieldController().insertFormulaField(__index, (IFormulaField)__item);
	}
	@Override
	void removeAt(final int __index) throws ReportSDKException {
		if (this.controller == null || !(this.controller instanceof DataDefController)) {
			ReportSDKException.throwReportSDKException(-2147215357, "");
		}
		((DataDefController)this.controller).getFormulaFieldController().removeFormulaFieldAt(__index);
	}
}
