/*
 * Base for controllers that run request actions as undo units against an undo manager and the
 * remote agent from BaseController. Until setUndoManager is called the manager is null, and
 * executeAction passes that null to the unit.
 */
package com.jalrolor.sdk.occa.report.application;

import com.jalrolor.client.helper.SDKResourceManager;
import com.jalrolor.proxy.remoteagent.IRequestAction;
import com.jalrolor.proxy.remoteagent.RequestBase;
import com.jalrolor.proxy.remoteagent.ResultInfo;
import com.jalrolor.proxy.remoteagent.UndoUnit;
import com.jalrolor.sdk.occa.report.lib.ReportSDKException;
import com.jalrolor.sdk.occa.report.lib.ReportSDKServerException;
import com.jalrolor.undomanager.IUndoManager;

abstract class UndoableActionBase extends BaseController
{
	private IUndoManager undoManager;
	UndoableActionBase() {
		this.undoManager = null;
	}
	IUndoManager getUndoManager() {
		return this.undoManager;
	}
	void executeAction(final IRequestAction __action, final boolean __state) throws ReportSDKException {
		if (__action == null) {
			throw new IllegalArgumentException();
		}
		// An action that is already an UndoUnit is used directly; any other is wrapped in a new
		// unit, which then gets the remote agent and the created flag before executing.
		UndoUnit _udunit = null;
		if (__action instanceof UndoUnit) {
			_udunit = (UndoUnit)__action;
		}
		if (_udunit == null) {
			_udunit = new UndoUnit();
			_udunit.setRequestAction(__action);
		}
		_udunit.setRemoteAgent(this.getRemoteAgent());
		_udunit.setCreated(__state);
		_udunit.execute(this.undoManager);
	}
	void setUndoManager(final IUndoManager m_undoManager) {
		this.undoManager = m_undoManager;
	}
	int countItems() throws ReportSDKException {
		// Requires a remote agent. Reads the pending request count n, calls endBatch n times,
		// flushes the requests, and returns n.
		if (this.getRemoteAgent() == null) {
			ReportSDKServerException.throwReportSDKServerException(-2147217387, SDKResourceManager.getString("Error_RemoteAgentNotSet", this.getLocale()));
		}
		final int n = this.getRemoteAgent().getRequestCount();
		int i;
		for (i = 0; i < n; i++) {
			this.getRemoteAgent().endBatch();
		}
		this.getRemoteAgent().flushRequests();
		return i;
	}
	void skipRecords(int i) throws ReportSDKException {
		if (this.getRemoteAgent() == null) {
			ReportSDKServerException.throwReportSDKServerException(-2147217387, SDKResourceManager.getString("Error_RemoteAgentNotSet", this.getLocale()));
		}
		// Flushes, then calls beginBatch i times, the reverse of the loop in countItems; zero or a
		// negative i begins none.
		this.getRemoteAgent().flushRequests();
		while (i-- > 0) {
			this.getRemoteAgent().beginBatch();
		}
	}
	ResultInfo dispatchRequest(final RequestBase __request) throws ReportSDKException {
		// Sends the request using its own ID value and options.
		return this.sendRequest(__request.getID().value(), __request.getOptions(), __request);
	}
}
