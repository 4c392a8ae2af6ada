/*
 * Changes the enforce type and join type of an existing join between two data-foundation tables as
 * an undoable command. create rejects null arguments and a join that does not exist before it
 * builds the command. Under the definition's lock, execute records the join's current types and
 * sets the new ones. undo looks the join up again and restores the recorded types, so it depends
 * on a prior successful execute.
 */
package com.dranetor.reports.dataengine.datafoundation;

import com.torvevia.reports.datamodel.IDFMTableJoin;
import com.torvevia.reports.datamodel.IDFTable;
import com.torvevia.reports.datamodel.IDFTableJoin;
import com.dranetor.reports.common.ExceptionFactory;
import com.dranetor.reports.common.GeneralException;
import com.dranetor.reports.dataengine.DataEngineResources;
import com.dranetor.reports.reportdefinition.CommandLogHelper;
import com.dranetor.reports.reportdefinition.IReportDataFoundation;
import com.dranetor.reports.reportdefinition.IReportDefinition;
import com.dranetor.reports.reportdefinition.ReportCommand;
import com.dranetor.reports.reportdefinition.ReportDocument;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ModifyTableJoinCommand extends ReportCommand
{

	
	private static String COMMAND_NAME = "ModifyTableJoinCommand";

	
	private static Logger logger = LogManager.getLogger("com.dranetor.reports.reportdefinition.ReportCommand." + COMMAND_NAME);

	
	private final IDFTable sourceTable;

	
	private final IDFTable destTable;

	
	private final IDFTableJoin.EnforceType newEnforceType;

	
	private final IDFTableJoin.JoinType newJoinType;

	
	/**
	 * Filled by execute from the join before it changes, and null until then; the assert in undo
	 * checks this when assertions are enabled.
	 */
	private IDFTableJoin.EnforceType oldEnforceType;

	
	private IDFTableJoin.JoinType oldJoinType;

	
	public static ReportCommand create(ReportDocument reportdocument, IDFTable source, IDFTable destination, IDFTableJoin.EnforceType enforcetype, IDFTableJoin.JoinType jointype)
	{
		if(logger.isEnabled(LOG_LEVEL))
		{
			Object args[] = {
				"srcTable=" + source + "destTable=" + destination + "enforceType=" + enforcetype + "joinType=" + jointype
			};
			CommandLogHelper.logCommand(logger, LOG_LEVEL, COMMAND_NAME, null, true, reportdocument, args);
		}
		// The lookup comes before the argument checks, so those checks cover the tables and types
		// but not reportdocument itself.
		IReportDataFoundation ireportdatafoundation = reportdocument.getReportDefinition().getDataFoundation();
		if(source == null || destination == null || enforcetype == null || jointype == null)
			throw ExceptionFactory.invalidArgumentException("JRC00003462");
		// The join must already exist when the command is built, otherwise JRC00003463 is thrown.
		// Example: tables A and B with no join between them are refused here, so execute never
		// receives a null join for them.
		if(ireportdatafoundation.getTableJoin(source, destination) == null)
			throw new GeneralException("JRC00003463", null, DataEngineResources.getFactory(), "TableJoinDoesNotExist");
		ModifyTableJoinCommand modifytablejoincommand = new ModifyTableJoinCommand(reportdocument, source, destination, enforcetype, jointype);
		if(logger.isEnabled(LOG_LEVEL))
		{
			Object noArgs[] = null;
			CommandLogHelper.logCommand(logger, LOG_LEVEL, COMMAND_NAME, modifytablejoincommand, false, reportdocument, noArgs);
		}
		return modifytablejoincommand;
	}

	
	private ModifyTableJoinCommand(ReportDocument reportdocument, IDFTable source, IDFTable destination, IDFTableJoin.EnforceType enforcetype, IDFTableJoin.JoinType jointype)
	{
		super(reportdocument, COMMAND_NAME);
		sourceTable = source;
		destTable = destination;
		newEnforceType = enforcetype;
		newJoinType = jointype;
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
			// The old values are read before the setters so undo can restore them. The finally
			// releases the lock even if a setter throws.
			IDFMTableJoin idfmtablejoin = ireportdatafoundation.getTableJoin(sourceTable, destTable);
			oldEnforceType = idfmtablejoin.getEnforceType();
			oldJoinType = idfmtablejoin.getJoinType();
			idfmtablejoin.setEnforceType(newEnforceType);
			idfmtablejoin.setJoinType(newJoinType);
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
		// Looked up again by the same two tables instead of keeping the join object from execute.
		IDFMTableJoin idfmtablejoin = ireportdatafoundation.getTableJoin(sourceTable, destTable);
		assert oldEnforceType != null && oldJoinType != null;
		idfmtablejoin.setEnforceType(oldEnforceType);
		idfmtablejoin.setJoinType(oldJoinType);
		ireportdefinition.unlock();
		if(logger.isEnabled(LOG_LEVEL))
			CommandLogHelper.logUndo(logger, LOG_LEVEL, COMMAND_NAME, this, false, getReportDocument());
	}

}
