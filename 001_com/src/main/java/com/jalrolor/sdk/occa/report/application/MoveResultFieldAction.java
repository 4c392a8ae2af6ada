/*
 * Moves a result field within a DataDefController: the reorder base does the local move through
 * moveObject, which swaps the two positions via the report definition controller, while the
 * request sent carries only the nullServerAction ID.
 */
package com.jalrolor.sdk.occa.report.application;

import com.jalrolor.proxy.remoteagent.GenericRequest;
import com.jalrolor.proxy.remoteagent.RequestBase;
import com.jalrolor.proxy.remoteagent.RequestID;
import com.jalrolor.sdk.occa.report.lib.ReportSDKException;

class MoveResultFieldAction extends ReorderActionBase
{
	MoveResultFieldAction()
	{
		this.actionKind = 1;
		this.requestId = RequestID.nullServerAction;
	}

	@Override
	RequestBase buildReorderRequest(boolean undo)
	{
		GenericRequest genericRequest = new GenericRequest();
		genericRequest.setID(this.requestId);
		// The undo flag is ignored, so the forward and undo requests are identical.
		return genericRequest;
	}

	@Override
	Object getObjectAt(int index)
		throws ReportSDKException
	{
		if ((this.controller == null) || !(this.controller instanceof DataDefController))
		{
			ReportSDKException.throwReportSDKException(-2147215357, "");
		}
		return ((DataDefController)this.controller).getResultFieldController().getResultField(index);
	}

	@Override
	int moveObject(int fromIndex, int toIndex)
		throws ReportSDKException
	{
		if ((this.controller == null) || !(this.controller instanceof DataDefController))
		{
			ReportSDKException.throwReportSDKException(-2147215357, "");
		}
		((DataDefController)this.controller).getReportDefController().swapResultFields(fromIndex, toIndex);
		// Returns toIndex unchanged and the base stores it as the new target; moving from 2 to 5
		// swaps fields 2 and 5 and reports 5.
		return toIndex;
	}
}
