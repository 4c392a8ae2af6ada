package com.dranetor.reports.dataengine;

import com.torvevia.reports.datamodel.IDFConnection;
import com.torvevia.reports.datamodel.IDFMConnection;
import com.torvevia.reports.datamodel.IDFParameter;
import com.dranetor.reports.common.Command;
import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.reportdefinition.IReportDefinition;
import com.dranetor.reports.reportdefinition.ReportCommand;
import com.dranetor.reports.reportdefinition.ReportDocument;

import java.util.Collection;
import java.util.Map;

/**
 * Replaces the connection of one table in the report's data model, then discards the saved data of
 * the main report.
 */
public class ReplaceDataConnectionCommand extends ReportCommand
{
	private String tableName;
	private String tableAlias;
	private IDFMConnection newConnection;
	
	
	/**
	 * Not supported; always returns <code>null</code>.
	 *  
	 * @param reportDocument The report document
	 * @param tableName The table name
	 * @param tableAlias The table alias
	 * @param parameters The parameters for the connection
	 * @param parameterValues The parameter values
	 * @param storedProcedureName The stored procedure name
	 * @param connection The connection information
	 * @return <code>null</code>
	 */
	public static Command createWithParameters(
					ReportDocument reportDocument, 
					String tableName, 
					String tableAlias, 
					Collection<IDFParameter> parameters, 
					Map<String, CrystalValue> parameterValues, 
					String storedProcedureName, 
					IDFConnection connection)
	{
		// Always returns null, so callers must handle a null command.
		return null;
	}
	
	/**
	 * Creates a command that replaces the connection of the named table.
	 * 
	 * @param reportDocument The report document owning the data definition
	 * @param tableName The table name
	 * @param tableAlias The table alias
	 * @param connection The new connection information
	 * @return The command
	 */
	public static Command create(ReportDocument reportDocument, String tableName, String tableAlias, IDFMConnection connection)
	{
		return new ReplaceDataConnectionCommand(reportDocument, tableName, tableAlias, connection);
	}	
	
	private ReplaceDataConnectionCommand(
			ReportDocument reportDocument, 
			String tableName, 
			String tableAlias, 
			IDFMConnection connection)
	{
		super(reportDocument, "ReplaceDataConnectionCommand");
		
		this.tableName = tableName;
		this.tableAlias = tableAlias;
		this.newConnection = connection;
	}
	
	@Override
	protected void execute() 
	{
		// Update the report definition with the changes
		IReportDefinition rd = this.getReportDefinition();
		// The data model is changed and refreshed before saved data is discarded, so the discard
		// runs against the new connection.
		rd.getDataFoundation().setTableConnection(this.tableAlias, this.tableName, this.newConnection);
		
		rd.getDataFoundation().refreshFields();
		
		// Discard saved data
		ReportDocument reportDocumentToDiscardData = this.getReportDocument();
		
		// Saved data is discarded on the main report, so a subreport hands over its main report.
		if (!reportDocumentToDiscardData.isMainReport()) 
		{
			reportDocumentToDiscardData = reportDocumentToDiscardData.getMainDocument();
		}
		
		DiscardSavedDataCommand command = (DiscardSavedDataCommand)DiscardSavedDataCommand.create(reportDocumentToDiscardData, true);
		
		// Runs the discard immediately as part of this command rather than as a separate command.
		command.execute();
	}
}
