/*
 * Adds a database table to a report's data interface as an undoable command. It can wrap an
 * existing table, or build a new one from a connection, a table name and a map of parameters.
 * prepare fetches the current data interface and keeps it, so it must run before redo and undo,
 * which both use that reference. redo adds the same stored table at the stored index. undo
 * refreshes the fields in use and removes that table by its alias.
 */
package com.jalrolor.reports.reportdefinition.datainterface;

import com.jalrolor.reports.common.CrystalException;
import com.jalrolor.reports.common.InvalidArgumentException;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.queryengine.IConnection;
import com.jalrolor.reports.queryengine.ITable;
import com.jalrolor.reports.queryengine.QueryEngineException;
import com.jalrolor.reports.queryengine.TableType;
import com.jalrolor.reports.queryengine.collections.ParameterValues;
import com.jalrolor.reports.reportdefinition.CommandLogHelper;
import com.jalrolor.reports.reportdefinition.ReportCommand;
import com.jalrolor.reports.reportdefinition.ReportDocument;

import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class AddDatabaseTableCommand
  extends ReportCommand
{
  /**
   * The logger name adds the command name to the ReportCommand logger prefix, so this command's
   * logging can be set on its own.
   */
  private static String commandName = "AddDatabaseTableCommand";
  private static Logger logger = LogManager.getLogger("com.jalrolor.reports.reportdefinition.ReportCommand." + commandName);
  /**
   * Defaults to true. Both factories overwrite it right after construction, because the
   * constructor does not take it.
   */
  boolean autoRefresh = true;
  
  public static AddDatabaseTableCommand createForTable(ReportDocument reportDocument, ITable table, int tableIndex, ParameterValues parameterValues, boolean argAutoRefresh)
    throws InvalidArgumentException
  {
    // Each log call sits behind isEnabled with the inherited logLevel, so its argument strings are
    // built only when that level is on.
    if (logger.isEnabled(logLevel))
    {
      Object[] args = { "table=" + table };
      CommandLogHelper.logCreateCommand(logger, logLevel, commandName, null, true, reportDocument, args);
    }
    
    // Only the document and the table are required. The table index, including -1, and a null
    // parameterValues are passed through unchanged.
    if ((reportDocument != null) && (table != null))
    {
      AddDatabaseTableCommand command = new AddDatabaseTableCommand(reportDocument, table, tableIndex, parameterValues);
      if (logger.isEnabled(logLevel))
      {
        CommandLogHelper.logCreateCommand(logger, logLevel, commandName, command, false, reportDocument, null);
      }
      command.autoRefresh = argAutoRefresh;
      return command;
    }
    
    throw new InvalidArgumentException();
  }
  
  public static AddDatabaseTableCommand createForConnection(ReportDocument reportDocument, IConnection connection, String tableName, String description, String qualifiedTableName, String pTableAlias, String commandText, Map pParameterValues, int tableIndex, boolean argAutoRefresh)
    throws QueryEngineException, InvalidArgumentException
  {
    if (logger.isEnabled(logLevel))
    {
      Object[] args = { "connection=" + connection, "tableName=" + tableName, "description=" + description, "qualifiedName=" + qualifiedTableName, "tableAlias=" + pTableAlias, "commandText=" + commandText, "parameterValues=" + pParameterValues };
      
      CommandLogHelper.logCreateCommand(logger, logLevel, "AddDatabaseTableCommand", null, true, reportDocument, args);
    }
    
    // The table name must be non-empty. The description and qualified name are optional: a null
    // description becomes "", and a null qualified name falls back to tableName, so "Orders" with
    // no qualified name is qualified as "Orders".
    if ((reportDocument == null) || (connection == null) || (tableName == null) || (tableName.length() == 0))
    {
      CrystalAssert.assertTrue(false);
      throw new InvalidArgumentException();
    }
    
    String tableDescription = description != null ? description : "";
    
    String tableQualifiedName = qualifiedTableName != null ? qualifiedTableName : tableName;
    
    // pParameterValues must not be null, because keySet is called on it. An empty map passes. Any
    // key that is not a DataInterface.TableParameter raises IllegalArgumentException, not
    // InvalidArgumentException.
    for (Object key : pParameterValues.keySet())
    {
      if (!(key instanceof DataInterface.TableParameter))
      {
        throw new IllegalArgumentException();
      }
    }
    // With no command text the table is created as STORED_PROC. With command text it is a
    // ROWSET_TABLE, and that text then replaces pTableAlias as the table's alias.
    TableType tableType = commandText == null ? TableType.STORED_PROC : TableType.ROWSET_TABLE;
    
    ITable table = connection.createTable(tableName, tableDescription, tableQualifiedName, pTableAlias, tableType, false);
    if (tableType == TableType.ROWSET_TABLE)
    {
      table.setAlias(commandText);
    }
    // Parameters go onto the table first, and buildParameterValues receives that same table
    // afterwards.
    DataInterface.addTableParameters(table, pParameterValues.keySet());
    
    // The raw map is turned into ParameterValues against the table that now carries the
    // parameters.
    ParameterValues parameterValues = DataInterface.buildParameterValues(table, pParameterValues);
    AddDatabaseTableCommand command = new AddDatabaseTableCommand(reportDocument, table, tableIndex, parameterValues);
    
    if (logger.isEnabled(logLevel))
    {
      CommandLogHelper.logCreateCommand(logger, logLevel, commandName, command, false, reportDocument, null);
    }
    
    command.autoRefresh = argAutoRefresh;
    return command;
  }
  
  /**
   * Stays null until prepare runs. The table, index and parameter values below are fixed when the
   * command is built.
   */
  private DataInterface dataInterface = null;
  private ITable table = null;
  private int tableIndex = -1;
  private ParameterValues parameterValues = null;
  
  /**
   * Private, so instances come only from the two factories, which check the arguments first.
   */
  private AddDatabaseTableCommand(ReportDocument reportDocument, ITable table, int tableIndex, ParameterValues parameterValues)
  {
    super(reportDocument, commandName);
    this.table = table;
    this.parameterValues = parameterValues;
    this.tableIndex = tableIndex;
  }
  
  @Override
  protected void prepare()
    throws CrystalException
  {
    if (logger.isEnabled(logLevel))
    {
      CommandLogHelper.logSetup(logger, logLevel, commandName, this, true, getReportDocument());
    }
    
    this.dataInterface = getCurrentReportDefinition().getDataInterface();
    
    if (logger.isEnabled(logLevel))
    {
      CommandLogHelper.logSetup(logger, logLevel, commandName, this, false, getReportDocument());
    }
  }
  
  @Override
  protected void redo()
    throws CrystalException
  {
    if (logger.isEnabled(logLevel))
    {
      CommandLogHelper.logPerform(logger, logLevel, commandName, this, true, getReportDocument());
    }
    
    // Every redo passes the same ITable instance, so redo and undo move one table in and out
    // rather than creating new ones.
    this.dataInterface.addTable(this.table, true, true, this.tableIndex, this.parameterValues, this.autoRefresh);
    
    if (logger.isEnabled(logLevel))
    {
      CommandLogHelper.logPerform(logger, logLevel, commandName, this, false, getReportDocument());
    }
  }
  
  @Override
  public boolean isUndoable()
  {
    return true;
  }
  
  @Override
  protected void undo()
    throws CrystalException
  {
    if (logger.isEnabled(logLevel))
    {
      CommandLogHelper.logUndo(logger, logLevel, commandName, this, true, getReportDocument());
    }
    
    // Runs on every undo, before the table is removed: the fields in use are gathered again, so the
    // in-use check of removeTable answers from the report as it is now.
    getCurrentReportDefinition().invalidateFieldsInUse();
    
    // The table is looked up by the alias it holds at undo time. For a rowset table from
    // createForConnection, that alias is the command text.
    this.dataInterface.removeTable(this.table.getAlias(), false, true);
    
    if (logger.isEnabled(logLevel))
    {
      CommandLogHelper.logUndo(logger, logLevel, commandName, this, false, getReportDocument());
    }
  }
}
