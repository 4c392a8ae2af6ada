/*
 * Removes the join between two data-foundation tables as an undoable command. create rejects a
 * null source or destination. Under the definition's lock, execute looks up the join, records its
 * enforce and join types, and removes it from the data foundation's design. undo creates a join
 * between the same two tables with the recorded types, so it relies on execute having set them.
 */
package com.dranetor.reports.dataengine.datafoundation;

import com.torvevia.reports.datamodel.IDFTable;
import com.torvevia.reports.datamodel.IDFTableJoin;
import com.dranetor.reports.common.ExceptionFactory;
import com.dranetor.reports.reportdefinition.CommandLogHelper;
import com.dranetor.reports.reportdefinition.IReportDataFoundation;
import com.dranetor.reports.reportdefinition.IReportDefinition;
import com.dranetor.reports.reportdefinition.ReportCommand;
import com.dranetor.reports.reportdefinition.ReportDocument;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class DeleteTableJoinCommand extends ReportCommand
{

	
	private static String COMMAND_NAME = "DeleteTableJoinCommand";

	
	private static Logger logger = LogManager.getLogger("com.dranetor.reports.reportdefinition.ReportCommand." + COMMAND_NAME);

	
	private final IDFTable sourceTable;

	
	private final IDFTable destTable;

	
	/**
	 * Set by execute from the join before removal and null until then; undo passes it, together
	 * with joinType, to createTableJoin.
	 */
	private IDFTableJoin.EnforceType enforceType;

	
	private IDFTableJoin.JoinType joinType;

	
	public static ReportCommand create(ReportDocument reportdocument, IDFTable source, IDFTable destination)
	{
		if(logger.isEnabled(LOG_LEVEL))
		{
			Object args[] = {
				"srcTable=" + source + "destTable=" + destination
			};
			CommandLogHelper.logCommand(logger, LOG_LEVEL, COMMAND_NAME, null, true, reportdocument, args);
		}
		// Only null arguments are rejected here, with code JRC00001912.
		if(source == null || destination == null)
			throw ExceptionFactory.invalidArgumentException("JRC00001912");
		DeleteTableJoinCommand deletetablejoincommand = new DeleteTableJoinCommand(reportdocument, source, destination);
		if(logger.isEnabled(LOG_LEVEL))
		{
			Object noArgs[] = null;
			CommandLogHelper.logCommand(logger, LOG_LEVEL, COMMAND_NAME, deletetablejoincommand, false, reportdocument, noArgs);
		}
		return deletetablejoincommand;
	}

	
	private DeleteTableJoinCommand(ReportDocument reportdocument, IDFTable source, IDFTable destination)
	{
		super(reportdocument, COMMAND_NAME);
		sourceTable = source;
		destTable = destination;
	}

	
	@Override
	protected void execute()
	{
		if(logger.isEnabled(LOG_LEVEL))
			CommandLogHelper.logPerform(logger, LOG_LEVEL, COMMAND_NAME, this, true, getReportDocument());
		IReportDefinition ireportdefinition = getReportDefinition();
		IReportDataFoundation ireportdatafoundation = ireportdefinition.getDataFoundation();
		ireportdefinition.lock();
		// The types are read before removal because the join is no longer in the design
		// afterwards. The finally releases the lock even if the lookup or the removal throws.
		try
		{
			IDFTableJoin idftablejoin = ireportdatafoundation.getTableJoin(sourceTable, destTable);
			enforceType = idftablejoin.getEnforceType();
			joinType = idftablejoin.getJoinType();
			ireportdatafoundation.getDesign().removeTableJoin(idftablejoin);
		}
		finally
		{
			ireportdefinition.unlock();
		}
		if(logger.isEnabled(LOG_LEVEL))
			CommandLogHelper.logPerform(logger, LOG_LEVEL, COMMAND_NAME, this, false, getReportDocument());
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
		// Source and destination are passed in the same order as in the lookup in execute.
		ireportdatafoundation.createTableJoin(sourceTable, destTable, enforceType, joinType);
		ireportdefinition.unlock();
		if(logger.isEnabled(LOG_LEVEL))
			CommandLogHelper.logUndo(logger, LOG_LEVEL, COMMAND_NAME, this, false, getReportDocument());
	}

}
