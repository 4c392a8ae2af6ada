/*
 * Adds a data connection to the report's data foundation as an undoable command. create stores the
 * data source name and whether a new connection is wanted. Under the report definition's lock,
 * execute calls createConnection or openConnection with that name and keeps the result for
 * getConnection. undo removes the connection by the same name and clears the stored reference;
 * prepare only logs.
 */
package com.dranetor.reports.dataengine.datafoundation;

import com.torvevia.reports.datamodel.IDFMConnection;
import com.dranetor.reports.reportdefinition.CommandLogHelper;
import com.dranetor.reports.reportdefinition.IReportDefinition;
import com.dranetor.reports.reportdefinition.ReportCommand;
import com.dranetor.reports.reportdefinition.ReportDocument;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class CreateDataConnectionCommand extends ReportCommand
{

	
	private static String commandName = "CreateDataConnectionCommand";

	
	private static Logger logger = LogManager.getLogger("com.dranetor.reports.reportdefinition.ReportCommand." + commandName);

	
	/**
	 * Null from construction until execute runs, and null again after undo; getConnection returns
	 * it as it stands.
	 */
	private IDFMConnection connection;

	
	private final String dataSourceName;

	
	/**
	 * True makes execute call createConnection, false makes it call openConnection; the
	 * two-argument create passes false.
	 */
	private final boolean newConnection;

	
	public static CreateDataConnectionCommand create(ReportDocument reportdocument, String s, boolean flag)
	{
		if(logger.isEnabled(LOG_LEVEL))
		{
			Object args[] = null;
			CommandLogHelper.logCommand(logger, LOG_LEVEL, commandName, null, true, reportdocument, args);
		}
		assert reportdocument != null;
		CreateDataConnectionCommand createdataconnectioncommand = new CreateDataConnectionCommand(reportdocument, s, flag);
		if(logger.isEnabled(LOG_LEVEL))
		{
			Object noArgs[] = null;
			CommandLogHelper.logCommand(logger, LOG_LEVEL, commandName, createdataconnectioncommand, false, reportdocument, noArgs);
		}
		return createdataconnectioncommand;
	}

	
	/**
	 * Equivalent to create with false, so execute opens the named connection instead of creating
	 * one.
	 */
	public static CreateDataConnectionCommand create(ReportDocument reportdocument, String s)
	{
		return create(reportdocument, s, false);
	}

	
	public IDFMConnection getConnection()
	{
		return connection;
	}

	
	private CreateDataConnectionCommand(ReportDocument reportdocument, String s, boolean flag)
	{
		super(reportdocument, commandName);
		connection = null;
		dataSourceName = s;
		newConnection = flag;
	}

	
	@Override
	protected void prepare()
	{
		if(logger.isEnabled(LOG_LEVEL))
			CommandLogHelper.logSetup(logger, LOG_LEVEL, commandName, this, true, getReportDocument());
		if(logger.isEnabled(LOG_LEVEL))
			CommandLogHelper.logSetup(logger, LOG_LEVEL, commandName, this, false, getReportDocument());
	}

	
	@Override
	protected void execute()
	{
		if(logger.isEnabled(LOG_LEVEL))
			CommandLogHelper.logPerform(logger, LOG_LEVEL, commandName, this, true, getReportDocument());
		IReportDefinition ireportdefinition = getReportDocument().getReportDefinition();
		// The definition stays locked while the data foundation is changed and is unlocked right
		// after the connection is stored.
		ireportdefinition.lock();
		if(newConnection)
			connection = ireportdefinition.getDataFoundation().createConnection(dataSourceName);
		else
			connection = ireportdefinition.getDataFoundation().openConnection(dataSourceName);
		ireportdefinition.unlock();
		if(logger.isEnabled(LOG_LEVEL))
			CommandLogHelper.logPerform(logger, LOG_LEVEL, commandName, this, false, getReportDocument());
	}

	
	@Override
	public boolean isReady()
	{
		// Returns true unconditionally.
		return true;
	}

	
	@Override
	protected void undo()
	{
		if(logger.isEnabled(LOG_LEVEL))
			CommandLogHelper.logUndo(logger, LOG_LEVEL, commandName, this, true, getReportDocument());
		IReportDefinition ireportdefinition = getReportDefinition();
		ireportdefinition.lock();
		// Removes by dataSourceName, the same key execute used, then drops the stored connection
		// so getConnection returns null.
		ireportdefinition.getDataFoundation().removeConnection(dataSourceName);
		connection = null;
		ireportdefinition.unlock();
		if(logger.isEnabled(LOG_LEVEL))
			CommandLogHelper.logUndo(logger, LOG_LEVEL, commandName, this, false, getReportDocument());
	}

}
