package com.jalrolor.sdk.occa.report.application;

import com.jalrolor.proxy.remoteagent.RequestBase;
import com.jalrolor.proxy.remoteagent.ResultInfo;
import com.jalrolor.sdk.occa.report.data.ITable;
import com.jalrolor.sdk.occa.report.lib.IClone;
import com.jalrolor.sdk.occa.report.lib.ReportSDKException;

class DatabaseConnectionOperation extends AddTableAction
{
	@Override
	void addItem() throws ReportSDKException
	{
		// Recorded before the request runs; the matching record after insertion below uses the
		// final position.
		this.undoRecorder.notifyAdding(this.type, this.position, this.item);

		// The request direction is the inverse of isAdd: isAdd true sends the undo request.
		ResultInfo result = executeRequest(!this.isAdd);
		IClone clone = (IClone)result.getResultObj();

		// The returned object replaces item only when hasContent reports false for the current
		// item.
		if(!clone.hasContent(this.item))
		{
			// Take the returned copy, but keep the previous password if the copy has none.
			String password = ((ITable)this.item).getConnectionInfo() == null ? null
					: ((ITable)this.item).getConnectionInfo().getPassword();
			this.item = (IClone)clone.clone(true);

			if(((ITable)this.item).getConnectionInfo() != null)
			{
				String newPassword = ((ITable)this.item).getConnectionInfo().getPassword();
				if(newPassword == null || newPassword.length() == 0)
				{
					((ITable)this.item).getConnectionInfo().setPassword(password);
				}
			}
		}

		// insertItem may return a different position; the stored position follows it for the
		// record below and later removal.
		this.position = insertItem(this.position, this.item);

		this.undoRecorder.notifyAdded(this.type, this.position, this.item);
	}

	@Override
	void removeObject() throws ReportSDKException
	{
		// Fetched before removal so both undo records get the object that was at this position.
		Object object = getItem(this.position);

		this.undoRecorder.notifyRemoving(this.type, this.position, object);
		executeRequest(this.isAdd);
		removeAt(this.position);
		this.undoRecorder.notifyRemoved(this.type, this.position, object);
	}

	@Override
	ResultInfo executeRequest(boolean undo) throws ReportSDKException
	{
		// Any controller that is not a DatabaseController, including null, is rejected.
		if(!(this.controller instanceof DatabaseController))
		{
			ReportSDKException.throwReportSDKException(-2147215357, "");
		}

		DatabaseController databaseController = (DatabaseController)this.controller;

		// keep track whether the request went through, so that we can undo.
		int oldCallCount = 0;
		boolean executed = false;

		ResultInfo resultInfo = null;
		try
		{
			// The value read here is handed back to rollbackRequests on success and on failure alike.
			oldCallCount= databaseController.runRequests();

			RequestBase request = null;
			if(undo)
				request = createUndoRequest();
			else
				request = createRequest();

			resultInfo = databaseController.executeRequest(request);

			// Set only after executeRequest returns, so only a later failure, in rollbackRequests, sends the opposite
			// request below.
			executed = true;

			databaseController.rollbackRequests(oldCallCount);

			return resultInfo;
		}
		catch(ReportSDKException rse)
		{
			try
			{
				// "undo" the work if needed.
				if(executed)
				{
					RequestBase undoRequest = null;
					if(undo)
						undoRequest = createRequest();
					else
						undoRequest = createUndoRequest();
					// The opposite request reverses one that went through; errors here are
					// swallowed so the caller sees the original exception.
					databaseController.executeRequest(undoRequest);
				}

				databaseController.rollbackRequests(oldCallCount);
			}
			catch(ReportSDKException ignored)
			{
			}

			//re-throw
			throw rse;
		}
	}
}
