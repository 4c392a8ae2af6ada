/*
 * Changes a table's connection info: initialize records the table with clones of its current and
 * new connection info, prepare applies the new one, execute restores the old one, and both are
 * wrapped in beforeChange and afterChange events on the DatabaseController. The request builders
 * send the table alias plus a clone of the matching connection info. initialize must run before
 * any other method, since all of them use the table.
 */
package com.jalrolor.sdk.occa.report.application;

import com.jalrolor.proxy.remoteagent.RequestBase;
import com.jalrolor.proxy.remoteagent.RequestID;
import com.jalrolor.proxy.remoteagent.SQLLogonInfoRequest;
import com.jalrolor.sdk.occa.report.data.IConnectionInfo;
import com.jalrolor.sdk.occa.report.data.ITable;
import com.jalrolor.sdk.occa.report.lib.IClone;
import com.jalrolor.sdk.occa.report.lib.ReportSDKException;

class SetSQLLogonInfoAction extends Action
{
	private ITable table = null;
	private IConnectionInfo newConnectionInfo = null;
	private IConnectionInfo oldConnectionInfo = null;

	SetSQLLogonInfoAction()
	{
		this.actionKind = 0;
	}

	@Override
	public RequestBase getRequest()
	{
		return buildLogonRequest(false);
	}

	public RequestBase buildLogonRequest(boolean undo)
	{
		SQLLogonInfoRequest sQLLogonInfoRequest = new SQLLogonInfoRequest();
		sQLLogonInfoRequest.setID(RequestID.setSQLLogonInfoRequest);
		sQLLogonInfoRequest.setTableAlias(this.table.getAlias());
		IClone connectionInfo = undo ? this.oldConnectionInfo : this.newConnectionInfo;
		// Sends the result of clone(true), or null when nothing was recorded, e.g. the undo
		// request for a table that had no connection info.
		sQLLogonInfoRequest.setConnectionInfo(connectionInfo == null ? null : (IConnectionInfo)connectionInfo.clone(true));
		return sQLLogonInfoRequest;
	}

	@Override
	public RequestBase getUndoRequest()
	{
		return buildLogonRequest(true);
	}

	@Override
	public void prepare()
		throws ReportSDKException
	{
		// Any controller that is not a DatabaseController fails this cast with ClassCastException.
		DatabaseController databaseController = (DatabaseController)this.controller;
		databaseController.fireEvent(MappingEventType.beforeChange, new MappingEvent(databaseController, MappingKind.RECORD, -1, this.table));
		if (this.newConnectionInfo == null)
		{
			this.table.setConnectionInfo(null);
		}
		else
		{
			this.table.setConnectionInfo((IConnectionInfo)this.newConnectionInfo.clone(true));
		}
		databaseController.fireEvent(MappingEventType.afterChange, new MappingEvent(databaseController, MappingKind.RECORD, -1, this.table));
	}

	public void initialize(ITable table, IConnectionInfo connectionInfo)
	{
		this.table = table;
		// With no current info, oldConnectionInfo stays null, so execute and the undo request
		// clear the table's info.
		IClone currentInfo = table.getConnectionInfo();
		if (currentInfo != null)
		{
			this.oldConnectionInfo = ((IConnectionInfo)currentInfo.clone(true));
		}
		// connectionInfo must not be null, since clone is called on it directly.
		this.newConnectionInfo = ((IConnectionInfo)connectionInfo.clone(true));
	}

	@Override
	public void execute()
		throws ReportSDKException
	{
		DatabaseController databaseController = (DatabaseController)this.controller;
		databaseController.fireEvent(MappingEventType.beforeChange, new MappingEvent(databaseController, MappingKind.RECORD, -1, this.table));
		if (this.oldConnectionInfo == null)
		{
			this.table.setConnectionInfo(null);
		}
		else
		{
			this.table.setConnectionInfo((IConnectionInfo)this.oldConnectionInfo.clone(true));
		}
		databaseController.fireEvent(MappingEventType.afterChange, new MappingEvent(databaseController, MappingKind.RECORD, -1, this.table));
	}
}
