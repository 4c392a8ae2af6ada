package com.dranetor.reports.dataengine;

import com.torvevia.reports.datamodel.DFTableType;
import com.torvevia.reports.datamodel.IDFConnection;
import com.torvevia.reports.datamodel.IDFMConnection;
import com.torvevia.reports.datamodel.IDFMParameterizedTable;
import com.torvevia.reports.datamodel.IDFMSQLCommandTable;
import com.torvevia.reports.datamodel.IDFMTable;
import com.torvevia.reports.datamodel.IDFParameter;
import com.dranetor.reports.common.Command;
import com.dranetor.reports.common.GeneralException;
import com.dranetor.reports.common.LogonFailureException;
import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.queryengine.Table;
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
	private Collection<IDFParameter> parameters;
	private Map<String, CrystalValue> parameterValues;
	private String commandText;
	
	
	/**
	 * Creates a command that replaces the connection and name of the table, and, where given, its
	 * parameters and command text.
	 *  
	 * @param reportDocument The report document
	 * @param tableAlias The alias of the table to rebind
	 * @param tableName The new table name
	 * @param parameters The parameters for the table, or <code>null</code>
	 * @param parameterValues The parameter values, or <code>null</code>
	 * @param commandText The command text of a command table, or <code>null</code>
	 * @param connection The connection information
	 * @return The command
	 */
	public static Command createWithParameters(
					ReportDocument reportDocument, 
					String tableAlias, 
					String tableName, 
					Collection<IDFParameter> parameters, 
					Map<String, CrystalValue> parameterValues, 
					String commandText, 
					IDFConnection connection)
	{
		ReplaceDataConnectionCommand command = new ReplaceDataConnectionCommand(reportDocument, tableName, tableAlias, (IDFMConnection)connection);
		command.parameters = parameters;
		command.parameterValues = parameterValues;
		command.commandText = commandText;
		return command;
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
		IDFMTable table = rd.getDataFoundation().findTable(this.tableAlias);
		if (this.commandText != null)
		{
			// bindConnection made the table a base table, as pushed data needs; a new command text keeps it a command table.
			((Table)table).setType(DFTableType.ROWSET_TABLE);
			((IDFMSQLCommandTable)table).setCommandText(this.commandText);
		}
		if (this.parameters != null)
		{
			IDFMParameterizedTable paramTable = (IDFMParameterizedTable)table;
			for (IDFParameter param : this.parameters)
			{
				IDFParameter own = paramTable.getParameter(param.getName());
				if (own == null)
				{
					own = paramTable.createParameter(param.getName(), param.getDescription(), param.getValueType(), param.getLength(), param.allowsNullValue(),
							param.allowsMultipleValues(), param.isRangeValue(), param.getDirection(), param.getDefaultValues());
				}
				if (this.parameterValues != null)
				{
					paramTable.setParameterValue(own, this.parameterValues.get(param.getName()));
				}
			}
		}
		if (this.commandText != null)
		{
			// The new text's columns become the table's fields, as AddDatabaseTableCommand verifies a new table.
			try
			{
				table.refresh();
			}
			catch (LogonFailureException e)
			{
				throw new GeneralException("JRC99999999", "", e);
			}
		}
		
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
