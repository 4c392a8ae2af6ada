/*
 * Inserts or removes one result field as an undoable command: the constructor picks the add and
 * remove request IDs, and the item methods forward to the result field controller of a
 * DataDefController after checking that the controller is one.
 */
package com.jalrolor.sdk.occa.report.application;

import com.jalrolor.proxy.remoteagent.RequestID;
import com.jalrolor.sdk.occa.report.data.IField;
import com.jalrolor.sdk.occa.report.lib.IClone;
import com.jalrolor.sdk.occa.report.lib.ReportSDKException;

class AddResultFieldCommand extends InsertRemoveCommand
{
	AddResultFieldCommand()
	{
		this.actionKind = 1;
		this.addRequestId = RequestID.addResultFieldRequest;
		this.removeRequestId = RequestID.removeResultFieldRequest;
	}

	@Override
	Object getItem(int index)
		throws ReportSDKException
	{
		// A missing controller, or one of any other type, is reported with an empty message.
		if ((this.controller == null) || !(this.controller instanceof DataDefController))
		{
			ReportSDKException.throwReportSDKException(-2147215357, "");
		}
		return ((DataDefController)this.controller).getResultFieldController().getResultField(index);
	}

	@Override
	int insertItemAt(int index, Object value)
		throws ReportSDKException
	{
		int i = -1;
		if ((value instanceof IField))
		{
			if ((this.controller == null) || !(this.controller instanceof DataDefController))
			{
				ReportSDKException.throwReportSDKException(-2147215357, "");
			}
			// The index returned comes from addField, not the one requested; anything but an
			// IField is refused with IllegalArgumentException.
			i = ((DataDefController)this.controller).getResultFieldController().addField(index, (IField)value);
		}
		else
		{
			throw new IllegalArgumentException();
		}
		return i;
	}

	@Override
	void deleteAt(int index)
		throws ReportSDKException
	{
		if ((this.controller == null) || !(this.controller instanceof DataDefController))
		{
			ReportSDKException.throwReportSDKException(-2147215357, "");
		}
		((DataDefController)this.controller).getResultFieldController().removeResultField(index);
	}

	@Override
	void setItem(int index, Object value)
	{
		if ((value == null) || (!(value instanceof IClone)))
		{
			throw new IllegalArgumentException();
		}
		// In add mode any index below -1 is clamped, e.g. -5 becomes -1; outside add mode the
		// index is kept as given.
		if ((this.addMode) && (index < -1))
		{
			index = -1;
		}
		this.position = index;
		// Stores the result of clone(true) rather than the caller's object.
		this.item = ((IClone)((IClone)value).clone(true));
	}
}
