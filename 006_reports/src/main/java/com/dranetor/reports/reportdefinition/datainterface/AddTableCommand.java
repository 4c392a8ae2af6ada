/*
 * Adds a query-engine table to the report's data interface as an undoable command. prepare must
 * run first: it fetches the DataInterface from the format context into source, which execute and
 * undo both call through.
 */
package com.dranetor.reports.reportdefinition.datainterface;
import com.jalrolor.reports.reportdefinition.datainterface.DataInterface;

import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.queryengine.ITable;
import com.jalrolor.reports.reportdefinition.ReportDocument;
import com.dranetor.reports.reportdefinition.FieldCollection;
import com.dranetor.reports.reportdefinition.ReportCommand3;

public class AddTableCommand extends ReportCommand3 {

    DataInterface source = null;
	ITable table = null;


	public static AddTableCommand create(ReportDocument reportDefinition, ITable table) {

	    return new AddTableCommand (reportDefinition, table);
	}

	private AddTableCommand(ReportDocument reportDefinition, ITable table) {
		super(reportDefinition, "AddDatabaseTableCommand");
		this.table = table;
	}

	public void prepare() throws CrystalException {
	    source = ((FieldCollection)getFormatContext()).getDataInterface();
	}

	public void execute () throws CrystalException {
		boolean modifyReportDef = true;
		boolean keepExpr = true;
		// Adds with modifyReportDef true, so the report definition is updated along with the table
		// list.
		source.addTable(table, modifyReportDef, keepExpr, -1 );
	}

	public boolean canUndo() {

		return true;
	}

	public void undo() throws CrystalException {
		boolean keepExpr = true;
		boolean modifyReportDef = false;
		// Removes by the table's name rather than by the object, with modifyReportDef false,
		// unlike execute.
		source.removeTable(table.getName(), modifyReportDef, keepExpr);
	}
}
