/*
 * Builds an undoable report command that removes one database table from the report's
 * DataInterface. create() rejects a null table, and through checkDeletable() also rejects a table
 * that still has links or whose fields are used in the report, reporting both as
 * InvalidArgumentException. redo() removes the table by its alias and undo() adds the same ITable
 * object back.
 */
package com.jalrolor.reports.reportdefinition.datainterface;

import com.jalrolor.reports.common.CrystalException;
import com.jalrolor.reports.common.InvalidArgumentException;
import com.jalrolor.reports.common.collection.ICollectionBase;
import com.jalrolor.reports.queryengine.IDatabaseField;
import com.jalrolor.reports.queryengine.ITable;
import com.jalrolor.reports.queryengine.QueryEngineException;
import com.jalrolor.reports.reportdefinition.CommandLogHelper;
import com.jalrolor.reports.reportdefinition.DatabaseFieldDefinition;
import com.jalrolor.reports.reportdefinition.IFieldManager;
import com.jalrolor.reports.reportdefinition.IReportDefinition;
import com.jalrolor.reports.reportdefinition.ReportCommand;
import com.jalrolor.reports.reportdefinition.ReportDocument;
import com.jalrolor.reports.reportdefinition.ReportModificationException;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class DeleteDatabaseTableCommand extends ReportCommand {
	/**
	 * Used both in the logger name and in every log call of this command.
	 */
	private static String commandName = "DeleteDatabaseTableCommand";

	private static Logger logger = LogManager.getLogger("com.jalrolor.reports.reportdefinition.ReportCommand."
			+ DeleteDatabaseTableCommand.commandName);

	private ITable table;

	public static ReportCommand create(ReportDocument document, ITable table) throws InvalidArgumentException {
		// Entry logging runs before validation, so even a rejected create is logged.
		if (logger.isEnabled(logLevel)) {
			Object[] params = new Object[1];
			params[0] = "table=" + table;
			CommandLogHelper.logCreateCommand(logger, logLevel, commandName, null, true, document, params);
		}
		if (table == null)
			throw new InvalidArgumentException();

		DeleteDatabaseTableCommand command = new DeleteDatabaseTableCommand(document, table);
		try {
			command.checkDeletable();
		} catch (ReportModificationException e) {
			throw new InvalidArgumentException(e);
		}

		if (logger.isEnabled(logLevel)) {
			CommandLogHelper.logCreateCommand(logger, logLevel, commandName, command, false, document, null);
		}
		return command;
	}

	/**
	 * Runs only at creation; redo() does not check again.
	 */
	private void checkDeletable() throws ReportModificationException {
		IReportDefinition definition = getCurrentReportDefinition();
		DataInterface dataInterface = definition.getDataInterface();

		List links = null;
		try {
			links = dataInterface.getLinksForTable(table);
		} catch (QueryEngineException e) {
			throw new ReportModificationException(e);
		}
		// A null link list is refused just like a list that still contains links.
		if (links == null || links.size() > 0)

		{
			throw new ReportModificationException(DataInterfaceResources.getFactory(),
					"UnableToDeleteDatabaseTable");
		}

		ICollectionBase fields = null;
		try {
			fields = table.getFields();
		} catch (QueryEngineException e) {
			throw new ReportModificationException(e);
		}
		IFieldManager fieldManager = definition.getFieldManager();

		// Only fields that the field manager returns a DatabaseFieldDefinition for are checked for
		// usage; the rest are skipped.
		Iterator iterator = fields.iterator();
		Set fieldDefinitions = new HashSet();
		while (iterator.hasNext()) {
			IDatabaseField field = (IDatabaseField) iterator.next();
			DatabaseFieldDefinition fieldDefinition = fieldManager.getDatabaseField(field, false);
			if (fieldDefinition != null) {
				fieldDefinitions.add(fieldDefinition);
			}
		}

		// A single usage of any of these fields blocks the deletion.
		if (definition.getFieldUsages(fieldDefinitions).size() > 0) {
			throw new ReportModificationException(DataInterfaceResources.getFactory(),
					"UnableToDeleteDatabaseTable");
		}
	}

	private DeleteDatabaseTableCommand(ReportDocument document, ITable table) {
		super(document, commandName);
		this.table = table;
	}

	@Override
	public boolean isUndoable() {
		return true;
	}

	@Override
	protected void undo() throws CrystalException {
		if (logger.isEnabled(logLevel)) {
			CommandLogHelper.logUndo(logger, logLevel, commandName, this, true, getReportDocument());
		}
		// Re-adds the same ITable instance that redo() removed, using the table held since
		// create().
		getCurrentReportDefinition().getDataInterface().addTable(table, true, true, -1, null, true);
		if (logger.isEnabled(logLevel)) {
			CommandLogHelper.logUndo(logger, logLevel, commandName, this, false, getReportDocument());
		}
	}

	@Override
	protected void redo() throws CrystalException {
		if (logger.isEnabled(logLevel)) {
			CommandLogHelper.logRedo(logger, logLevel, commandName, this, true, getReportDocument());
		}
		// Removal is by alias, so the table must still carry the alias it had when it was added
		// back.
		getCurrentReportDefinition().getDataInterface().removeTable(table.getAlias(), true, true);
		if (logger.isEnabled(logLevel))
			CommandLogHelper.logRedo(logger, logLevel, commandName, this, false, getReportDocument());
	}
}
