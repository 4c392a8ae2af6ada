/*
 * Applies or reverts a change of location for the table found by its alias. captureTables must run
 * first: it clones the original and new tables, records the original alias, and gives the new
 * clone that same alias.
 */
package com.jalrolor.sdk.occa.report.application;

import com.jalrolor.proxy.remoteagent.ResultInfo;
import com.jalrolor.sdk.occa.report.data.ITable;
import com.jalrolor.sdk.occa.report.data.Tables;
import com.jalrolor.sdk.occa.report.lib.ReportSDKException;

class TableAliasAction extends SetTableLocationAction
{
	private String tableAlias;
	TableAliasAction() {
		this.tableAlias = null;
	}
	public void applyTableLocation(final boolean undo) throws ReportSDKException {
		final DatabaseController controller = (DatabaseController)this.controller;
		final Tables tables = controller.getDatabase().getTables();
		// The alias recorded by captureTables must still name a table, otherwise an
		// IllegalArgumentException is thrown before any event fires.
		final int __index = tables.findByAlias(this.tableAlias);
		if (__index < 0) {
			throw new IllegalArgumentException();
		}
		final ITable table = tables.getTable(__index);
		controller.fireEvent(MappingEventType.BEFORE_CHANGE, new MappingEvent((DatabaseController)this.controller, MappingKind.GROUP, -1, table));
		final ResultInfo __result = this.executeRequest(undo);
		// A table returned by the server takes precedence; otherwise the captured original is
		// restored on undo and the captured new table applied on perform.
		if (__result.getResultObj() instanceof ITable) {
			this.copyTableInfo(table, (ITable)__result.getResultObj());
		}
		else if (undo) {
			this.copyTableInfo(table, this.currentTable);
		}
		else {
			this.copyTableInfo(table, this.newTable);
		}
		controller.fireEvent(MappingEventType.CHANGE_DONE, new MappingEvent((DatabaseController)this.controller, MappingKind.GROUP, -1, table));
	}
	public void captureTables(final ITable __origTable, final ITable __newTable) {
		this.currentTable = (ITable)__origTable.clone(true);
		this.newTable = (ITable)__newTable.clone(true);
		this.tableAlias = this.currentTable.getAlias();
		this.newTable.setAlias(this.tableAlias);
	}
}
