/*
 * Runs a database check of the report's data foundation as a report command. create stores a
 * verify flag; prepare builds a CheckDatabaseHelper over the report definition's data foundation;
 * execute calls the helper's load with that flag. After execution, the query methods pass straight
 * through to the helper for table names, failed tables, single tables and field mappings. helper
 * stays null until prepare assigns it, so execute and every getter depend on prepare having run
 * first.
 */
package com.dranetor.reports.dataengine.datafoundation;

import com.torvevia.reports.datamodel.IDFTable;
import com.dranetor.reports.common.Command;
import com.dranetor.reports.common.GeneralException;
import com.dranetor.reports.common.LogonFailureException;
import com.dranetor.reports.dataengine.dfadapter.CheckDatabaseHelper;
import com.dranetor.reports.reportdefinition.CommandLogHelper;
import com.dranetor.reports.reportdefinition.IReportDataFoundation;
import com.dranetor.reports.reportdefinition.ReportCommand;
import com.dranetor.reports.reportdefinition.ReportDocument;
import com.dranetor.reports.reportdefinition.fieldmapping.FieldMapping;

import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class CheckDatabaseCommand extends ReportCommand
{

	
	private static final String COMMAND_NAME = "CheckDatabaseCommand";

	
	private static final Logger logger = LogManager.getLogger("com.dranetor.reports.reportdefinition.ReportCommand.CheckDatabaseCommand");

	
	private CheckDatabaseHelper helper;

	
	/**
	 * Passed unchanged to helper.load in execute; create receives it as flag.
	 */
	private boolean verify;

	
	/**
	 * Logs before and after construction only when LOG_LEVEL is enabled. The assert fires only
	 * with assertions on, so otherwise a null document goes on to the constructor.
	 */
	public static Command create(ReportDocument reportdocument, boolean flag)
	{
		if(logger.isEnabled(LOG_LEVEL))
			CommandLogHelper.logCommand(logger, LOG_LEVEL, "CheckDatabaseCommand", null, true, reportdocument, null);
		assert reportdocument != null;
		CheckDatabaseCommand checkdatabasecommand = new CheckDatabaseCommand(reportdocument, flag);
		if(logger.isEnabled(LOG_LEVEL))
		{
			Object noArgs[] = null;
			CommandLogHelper.logCommand(logger, LOG_LEVEL, "CheckDatabaseCommand", checkdatabasecommand, false, reportdocument, noArgs);
		}
		return checkdatabasecommand;
	}

	
	private CheckDatabaseCommand(ReportDocument reportdocument, boolean flag)
	{
		super(reportdocument, "CheckDatabaseCommand");
		verify = flag;
	}

	
	@Override
	protected void prepare()
	{
		IReportDataFoundation ireportdatafoundation = getReportDefinition().getDataFoundation();
		helper = new CheckDatabaseHelper(ireportdatafoundation);
	}

	
	@Override
	protected void execute()
	{
		if(logger.isEnabled(LOG_LEVEL))
			CommandLogHelper.logPerform(logger, LOG_LEVEL, "CheckDatabaseCommand", this, true, getReportDocument());
		try
		{
			// A LogonFailureException is rewrapped as a GeneralException with code JRC99999999;
			// nothing else is caught here.
			helper.load(verify);
		}
		catch(LogonFailureException exception)
		{
			throw new GeneralException("JRC99999999", "", exception);
		}
		if(logger.isEnabled(LOG_LEVEL))
			CommandLogHelper.logPerform(logger, LOG_LEVEL, "CheckDatabaseCommand", this, false, getReportDocument());
	}

	
	public List<String> getTableNames()
	{
		return helper.getTableNames();
	}

	
	public List<String> getFieldNames()
	{
		// The names the check could not map onto the data foundation (the helper's failed tables).
		return helper.getFailedTables();
	}

	
	public IDFTable getTable(String s)
	{
		return helper.getTable(s);
	}

	
	/**
	 * Uses helper.getMapping, while getFieldMappingFor below uses helper.buildMappingFor with the
	 * same kind of name argument.
	 */
	public FieldMapping getFieldMapping(String s)
	{
		return helper.getMapping(s);
	}

	
	public FieldMapping getFieldMappingFor(String s)
	{
		return helper.buildMappingFor(s);
	}

	
	@Override
	public boolean isReady()
	{
		// Returns true unconditionally, so the command never reports itself as not ready.
		return true;
	}

	
	@Override
	protected void undo()
	{
		// Only logs entry and exit; nothing in the report definition is reverted.
		if(logger.isEnabled(LOG_LEVEL))
			CommandLogHelper.logUndo(logger, LOG_LEVEL, "CheckDatabaseCommand", this, true, getReportDocument());
		if(logger.isEnabled(LOG_LEVEL))
			CommandLogHelper.logUndo(logger, LOG_LEVEL, "CheckDatabaseCommand", this, false, getReportDocument());
	}

}
