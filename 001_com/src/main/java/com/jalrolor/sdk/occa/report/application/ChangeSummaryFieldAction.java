/*
 * Modifies one result field through a DataDefController: createRequest fills a modify request with
 * the new and old field objects, swapped for undo, while getValue and setValue read and replace
 * the field at an index.
 */
package com.jalrolor.sdk.occa.report.application;

import com.jalrolor.proxy.remoteagent.ModifyResultFieldRequest;
import com.jalrolor.proxy.remoteagent.RequestBase;
import com.jalrolor.proxy.remoteagent.RequestID;
import com.jalrolor.sdk.occa.report.data.IField;
import com.jalrolor.sdk.occa.report.lib.IClone;
import com.jalrolor.sdk.occa.report.lib.ReportSDKException;
import com.jalrolor.xml.serialization.IXMLSerializable;

class ChangeSummaryFieldAction extends ModifiableValueBase
{
	ChangeSummaryFieldAction()
	{
		this.actionKind = 1;
		this.requestId = RequestID.modifyResultFieldRequest;
	}

	@Override
	RequestBase createRequest(boolean undo)
	{
		ModifyResultFieldRequest modifyResultFieldRequest = new ModifyResultFieldRequest();
		modifyResultFieldRequest.setID(this.requestId);
		// Forward, newValue is the request object and oldValue the old one; undo swaps them. A
		// value that does not implement IXMLSerializable, null included, is left out of the
		// request.
		IClone clone = undo ? this.oldValue : this.newValue;
		if (clone instanceof IXMLSerializable)
		{
			modifyResultFieldRequest.setReqObject(clone);
		}
		clone = undo ? this.newValue : this.oldValue;
		if (clone instanceof IXMLSerializable)
		{
			modifyResultFieldRequest.setOldReqObject(clone);
		}
		return modifyResultFieldRequest;
	}

	@Override
	Object getValue(int index)
		throws ReportSDKException
	{
		if ((this.controller == null) || !(this.controller instanceof DataDefController))
		{
			ReportSDKException.throwReportSDKException(-2147215357, "");
		}
		return ((DataDefController)this.controller).getResultFieldController().getResultField(index);
	}

	@Override
	void setValue(int index, Object value)
		throws ReportSDKException
	{
		// Only IField values are accepted; anything else, including null since instanceof is false
		// for it, raises IllegalArgumentException.
		if ((value instanceof IField))
		{
			if ((this.controller == null) || !(this.controller instanceof DataDefController))
			{
				ReportSDKException.throwReportSDKException(-2147215357, "");
			}
			((DataDefController)this.controller).getResultFieldController().replaceField(index, (IField)value);
		}
		else
		{
			throw new IllegalArgumentException();
		}
	}
}
