/*
 * Removes one table from the report's data foundation as an undoable command. create runs
 * checkDeletable at once, so a table in use, or one whose database fields have dependencies in the
 * report definition, is refused with a GeneralException before any command is returned. The
 * constructor records the table's index. execute removes the table by alias under the definition's
 * lock and saves changes. undo re-creates the table at that index according to its type, and for
 * rowset and stored-procedure tables it also re-creates each parameter of the removed table.
 */
package com.dranetor.reports.dataengine.datafoundation;

import com.torvevia.reports.datamodel.DFTableType;
import com.torvevia.reports.datamodel.IDFField;
import com.torvevia.reports.datamodel.IDFMParameterizedTable;
import com.torvevia.reports.datamodel.IDFMSQLCommandTable;
import com.torvevia.reports.datamodel.IDFParameter;
import com.torvevia.reports.datamodel.IDFTable;
import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.GeneralException;
import com.dranetor.reports.dataengine.DataEngineResources;
import com.dranetor.reports.reportdefinition.CommandLogHelper;
import com.dranetor.reports.reportdefinition.DatabaseFieldDefinition;
import com.dranetor.reports.reportdefinition.IFieldManager;
import com.dranetor.reports.reportdefinition.IReportDataFoundation;
import com.dranetor.reports.reportdefinition.IReportDefinition;
import com.dranetor.reports.reportdefinition.ReportCommand;
import com.dranetor.reports.reportdefinition.ReportDocument;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class DeleteDatabaseTableCommand extends ReportCommand
{

	
	private static String COMMAND_NAME = "DeleteDatabaseTableCommand";

	
	private static Logger logger = LogManager.getLogger("com.dranetor.reports.reportdefinition.ReportCommand." + COMMAND_NAME);

	
	/**
	 * The removed table object itself; undo reads its connection, names, description, type and
	 * parameters after execute has taken it out of the data foundation.
	 */
	private final IDFTable table;

	
	/**
	 * Captured at construction, before execute removes the table, so it holds the table's original
	 * position.
	 */
	private final int tableId;

	
	public static ReportCommand create(ReportDocument reportdocument, IDFTable idftable)
	{
		if(logger.isEnabled(LOG_LEVEL))
		{
			Object args[] = {
				"table=" + idftable
			};
			CommandLogHelper.logCommand(logger, LOG_LEVEL, COMMAND_NAME, null, true, reportdocument, args);
		}
		// Checked only with assertions enabled. The command is built before checkDeletable runs
		// because that check reads the table field and the report definition through the instance.
		assert idftable != null;
		DeleteDatabaseTableCommand deletedatabasetablecommand = new DeleteDatabaseTableCommand(reportdocument, idftable);
		deletedatabasetablecommand.checkDeletable();
		if(logger.isEnabled(LOG_LEVEL))
		{
			Object noArgs[] = null;
			CommandLogHelper.logCommand(logger, LOG_LEVEL, COMMAND_NAME, deletedatabasetablecommand, false, reportdocument, noArgs);
		}
		return deletedatabasetablecommand;
	}

	
	// Refuses deletion while the table or any of its fields is still in use
	private void checkDeletable()
	{
		IReportDefinition ireportdefinition = getReportDefinition();
		// Direct use of the table is checked first and is reported as JRC00002000.
		if(ireportdefinition.getDataFoundation().isTableInUse(table))
			throw new GeneralException("JRC00002000", "", DataEngineResources.getFactory(), "UnableToDeleteDatabaseTable");
		IFieldManager ifieldmanager = ireportdefinition.getFieldManager();
		// Gathers the field-manager definitions of the table's fields. getDatabaseField is called
		// with false, and a null result is skipped, so a table with no defined fields yields an
		// empty set.
		Set set = new HashSet();
		Iterator iterator = table.getFields().iterator();
		do
		{
			if(!iterator.hasNext())
				break;
			IDFField idffield = (IDFField)iterator.next();
			DatabaseFieldDefinition fielddefinition = ifieldmanager.getDatabaseField(idffield, false);
			if(fielddefinition != null)
				set.add(fielddefinition);
		} while(true);
		// The objects that depend on these fields, as DeleteFieldCommand asks whether a field is in use.
		if(ireportdefinition.getFieldDependencies(set).size() > 0)
			throw new GeneralException("JRC00002003", "", DataEngineResources.getFactory(), "UnableToDeleteDatabaseTable");
		else
			return;
	}

	
	private DeleteDatabaseTableCommand(ReportDocument reportdocument, IDFTable idftable)
	{
		super(reportdocument, COMMAND_NAME);
		table = idftable;
		// The table's position in the data foundation; undo passes it as the index to add at.
		tableId = getReportDefinition().getDataFoundation().indexOfTable(idftable);
	}

	
	@Override
	public boolean isReady()
	{
		return true;
	}

	
	@Override
	protected void undo()
	{
		if(logger.isEnabled(LOG_LEVEL))
			CommandLogHelper.logUndo(logger, LOG_LEVEL, COMMAND_NAME, this, true, getReportDocument());
		IReportDefinition ireportdefinition = getReportDefinition();
		IReportDataFoundation ireportdatafoundation = ireportdefinition.getDataFoundation();
		ireportdefinition.lock();
		// Plain tables are added back directly. SQL command and parameterized tables also need
		// their parameters restored.
		// Command tables are rowset tables and parameterized tables stored procedures (DataFoundation's
		// addCommandTable / addStoredProcedure).
		if(table.getTableType() != DFTableType.ROWSET_TABLE && table.getTableType() != DFTableType.STORED_PROC)
		{
			// Re-created with the removed table's connection, alias, name, qualified name and
			// description at tableId.
			ireportdatafoundation.createTable(table.getConnection(), table.getAlias(), table.getName(), table.getQualifiedName(), table.getDescription(), tableId, true);
		} else
		{
			IDFMParameterizedTable idfmparameterizedtable = null;
			// Only ROWSET_TABLE reaches createCommandTable, which needs the command text, so the
			// cast to IDFMSQLCommandTable applies to that type alone; STORED_PROC goes to
			// createParameterizedTable.
			if(table.getTableType() == DFTableType.ROWSET_TABLE)
				idfmparameterizedtable = ireportdatafoundation.createCommandTable(table.getConnection(), table.getAlias(), table.getName(), table.getQualifiedName(), table.getDescription(), ((IDFMSQLCommandTable)table).getCommandText(), tableId, true);
			else
				idfmparameterizedtable = ireportdatafoundation.createParameterizedTable(table.getConnection(), table.getAlias(), table.getName(), table.getQualifiedName(), table.getDescription(), tableId, true);
			IDFParameter idfparameter;
			// Each parameter is added to the table returned by createCommandTable or
			// createParameterizedTable.
			for(Iterator iterator = ((IDFMParameterizedTable)table).getParameters().iterator(); iterator.hasNext(); idfmparameterizedtable.createParameter(idfparameter.getName(), idfparameter.getDescription(), idfparameter.getValueType(), idfparameter.getLength(), idfparameter.allowsNullValue(), idfparameter.allowsMultipleValues(), idfparameter.isRangeValue(), idfparameter.getDirection(), idfparameter.getDefaultValues()))
			{
				// The loop's update clause runs after this body, so the null check on the new
				// table comes before each createParameter call. When there are no parameters,
				// neither the check nor any createParameter call runs.
				idfparameter = (IDFParameter)iterator.next();
				if(idfmparameterizedtable == null)
					throw new IllegalStateException();
			}

		}
		ireportdefinition.unlock();
		if(logger.isEnabled(LOG_LEVEL))
			CommandLogHelper.logUndo(logger, LOG_LEVEL, COMMAND_NAME, this, false, getReportDocument());
	}

	
	@Override
	protected void execute()
	{
		if(logger.isEnabled(LOG_LEVEL))
			CommandLogHelper.logPerform(logger, LOG_LEVEL, COMMAND_NAME, this, true, getReportDocument());
		IReportDefinition ireportdefinition = getReportDefinition();
		IReportDataFoundation ireportdatafoundation = ireportdefinition.getDataFoundation();
		ireportdefinition.lock();
		try
		{
			// On a CrystalException the definition is unlocked before the exception is rewrapped
			// as JRC99999999, so the lock is not left held.
			ireportdatafoundation.removeTable(table.getAlias(), true, true);
		}
		catch(CrystalException crystalexception)
		{
			ireportdefinition.unlock();
			throw new GeneralException("JRC99999999", "", crystalexception);
		}
		// Changes are saved only after the removal succeeds, while the lock is still held.
		ireportdefinition.saveChanges();
		ireportdefinition.unlock();
		if(logger.isEnabled(LOG_LEVEL))
			CommandLogHelper.logPerform(logger, LOG_LEVEL, COMMAND_NAME, this, false, getReportDocument());
	}

}
