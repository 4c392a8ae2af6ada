/*
 * Modify command for the current values of a parameter field, with type code 8 and the
 * modifyParameterFieldCurrentValuesRequest id fixed in the constructor. getObject and setObject
 * read and replace the parameter field at a position through the DataDefController's parameter
 * field controller, and both throw a ReportSDKException when the controller is not a
 * DataDefController.
 */
package com.jalrolor.sdk.occa.report.application;

import com.jalrolor.proxy.remoteagent.RequestID;
import com.jalrolor.sdk.occa.report.data.IParameterField;
import com.jalrolor.sdk.occa.report.lib.ReportSDKException;

class ParameterFieldValuesOperation extends AbstractModifyCommand
{
	ParameterFieldValuesOperation()
	{
		this.type = 8;
		requestId = RequestID.modifyParameterFieldCurrentValuesRequest;
	}

	@Override
	Object getObject(int position) throws ReportSDKException
	{
		if(this.controller == null || !(this.controller instanceof DataDefController))
		{
			ReportSDKException.throwReportSDKException(-2147215357, "");
		}

		return((DataDefController)this.controller).getParameterFieldController().getParameterField(position);
	}

	@Override
	void setObject(int position, Object value) throws ReportSDKException
	{
		// The value is checked before the controller, so a wrong value raises
		// IllegalArgumentException even when no controller is set.
		if(!(value instanceof IParameterField))
		{
			throw new IllegalArgumentException();
		}

		if(this.controller == null || !(this.controller instanceof DataDefController))
		{
			ReportSDKException.throwReportSDKException(-2147215357, "");
		}

		((DataDefController)this.controller).getParameterFieldController().replaceField(position,
			(IParameterField)value);
	}
}
