/*
 * Undoable rename of either a table alias or a field heading, chosen by whether a field is stored.
 * initTableAlias or initFieldAlias must run first to record the table, field, indices and both
 * aliases. perform and undo each fire BEFORE_CHANGE, send the request, apply the name locally
 * through the DatabaseController, fire CHANGED with the aliases in the direction of the change,
 * then fire CHANGE_DONE. The surrounding events are always of GROUP kind, while CHANGED is of
 * DETAIL kind for a field.
 */
package com.jalrolor.sdk.occa.report.application;

import com.jalrolor.proxy.remoteagent.ModifyAliasRequest;
import com.jalrolor.proxy.remoteagent.RequestBase;
import com.jalrolor.proxy.remoteagent.RequestID;
import com.jalrolor.sdk.occa.report.data.DBField;
import com.jalrolor.sdk.occa.report.data.IDBField;
import com.jalrolor.sdk.occa.report.data.ITable;
import com.jalrolor.sdk.occa.report.lib.ReportSDKException;

class ModifyAliasAction extends UndoableAction
{
	ModifyAliasAction()
	{
		this.m_table = null;
		this.m_field = null;
		this.m_tableIndex = 0;
		this.m_fieldIndex = 0;
		this.m_newAlias = "";
		this.m_oldAlias = "";
		this.type = 0;
	}
	@Override
	public RequestBase createRequest() {
		return this.buildRequest(false);
	}
	/**
	 * Builds the same request for both directions, swapping the aliases for undo. Example: old "A"
	 * and new "B" give newAlias B and oldAlias A on perform, and newAlias A and oldAlias B on
	 * undo.
	 */
	RequestBase buildRequest(final boolean __undo) {
		final ModifyAliasRequest __request = new ModifyAliasRequest();
		__request.setID(RequestID.modifyAliasRequest);
		__request.setNewAlias(__undo ? this.m_oldAlias : this.m_newAlias);
		__request.setOldAlias(__undo ? this.m_newAlias : this.m_oldAlias);
		// Without a field the request uses option 1; with one it uses option 2 and carries the
		// field.
		if (this.m_field == null) {
			__request.setOptions(1);
		}
		else {
			__request.setOptions(2);
			// The field must be a DBField instance, since it is cast to that class here.
			__request.setReqObject((DBField)this.m_field);
		}
		return __request;
	}
	@Override
	public RequestBase createUndoRequest() {
		return this.buildRequest(true);
	}
	@Override
	public void perform() throws ReportSDKException {
		final DatabaseController _confirm = (DatabaseController)this.controller;
		// The controller is used as a DatabaseController; the request is sent before the local
		// heading or alias is changed.
		_confirm.fireEvent(MappingEventType.BEFORE_CHANGE, new MappingEvent((DatabaseController)this.controller, MappingKind.GROUP, this.m_tableIndex, this.m_table));
		this.executeRequest(false);
		if (this.m_field != null) {
			_confirm.setFieldHeadingInternal(this.m_table, this.m_field, this.m_fieldIndex, this.m_newAlias);
			_confirm.fireEvent(MappingEventType.CHANGED, new MappingEvent((DatabaseController)this.controller, MappingKind.DETAIL, this.m_fieldIndex, this.m_field, this.m_oldAlias, this.m_newAlias));
		}
		else {
			_confirm.renameTableAlias(this.m_tableIndex, this.m_newAlias);
			_confirm.fireEvent(MappingEventType.CHANGED, new MappingEvent((DatabaseController)this.controller, MappingKind.GROUP, this.m_tableIndex, this.m_table, this.m_oldAlias, this.m_newAlias));
		}
		_confirm.fireEvent(MappingEventType.CHANGE_DONE, new MappingEvent((DatabaseController)this.controller, MappingKind.GROUP, this.m_tableIndex, this.m_table));
	}
	/**
	 * Field mode: type 4 and a non-null field.
	 */
	void initFieldAlias(final ITable m_table, final int m_tableIndex, final IDBField m_field, final int m_fieldIndex, final String m_newAlias, final String m_oldAlias) {
		this.type = 4;
		this.setAliasState(m_table, m_tableIndex, m_field, m_fieldIndex, m_newAlias, m_oldAlias);
	}
	void initTableAlias(final ITable m_table, final int m_tableIndex, final String m_newAlias, final String m_oldAlias) {
		this.type = 2;
		// Table mode: no field and a field index of -1.
		this.setAliasState(m_table, m_tableIndex, null, -1, m_newAlias, m_oldAlias);
	}
	void setAliasState(final ITable m_table, final int m_tableIndex, final IDBField m_field, final int m_fieldIndex, final String m_newAlias, final String m_oldAlias) {
		this.m_table = m_table;
		this.m_field = m_field;
		this.m_tableIndex = m_tableIndex;
		this.m_fieldIndex = m_fieldIndex;
		this.m_newAlias = m_newAlias;
		this.m_oldAlias = m_oldAlias;
	}
	@Override
	public void undo() throws ReportSDKException {
		final DatabaseController _confirm = (DatabaseController)this.controller;
		_confirm.fireEvent(MappingEventType.BEFORE_CHANGE, new MappingEvent((DatabaseController)this.controller, MappingKind.GROUP, this.m_tableIndex, this.m_table));
		// Reverses perform: the swapped request is sent, then the old alias is restored and
		// CHANGED reports the change from new back to old.
		this.executeRequest(true);
		if (this.m_field != null) {
			((DatabaseController)this.controller).setFieldHeadingInternal(this.m_table, this.m_field, this.m_fieldIndex, this.m_oldAlias);
			_confirm.fireEvent(MappingEventType.CHANGED, new MappingEvent((DatabaseController)this.controller, MappingKind.DETAIL, this.m_fieldIndex, this.m_field, this.m_newAlias, this.m_oldAlias));
		}
		else {
			((DatabaseController)this.controller).renameTableAlias(this.m_tableIndex, this.m_oldAlias);
			_confirm.fireEvent(MappingEventType.CHANGED, new MappingEvent((DatabaseController)this.controller, MappingKind.GROUP, this.m_tableIndex, this.m_table, this.m_newAlias, this.m_oldAlias));
		}
		_confirm.fireEvent(MappingEventType.CHANGE_DONE, new MappingEvent((DatabaseController)this.controller, MappingKind.GROUP, this.m_tableIndex, this.m_table));
	}
	private ITable m_table;
	private IDBField m_field;
	private int m_tableIndex;
	private int m_fieldIndex;
	private String m_newAlias;
	private String m_oldAlias;
}
