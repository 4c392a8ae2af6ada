/*
 * Defines a report command that points a table, identified by its old alias, at a new table name
 * and data connection, then clears the state that depends on it. The four-argument factory builds
 * the command, and perform pushes the connection into the report data foundation, invalidates the
 * fields-in-use record and discards saved data on the main report.
 */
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

public class ReplaceDataConnectionCommand extends ReportCommand {
  private String oldTableAlias;
  private String newTableName;
  private IDFMConnection newConnection;

  public static Command CreateCommand(
    ReportDocument doc,
    String oldTableAlias,
    String newTableName,
    Collection<IDFParameter> parameterFieldDescriptors,
    Map<String, CrystalValue> parameterFieldValuesForDriver,
    String LookupKey,     
    IDFConnection newConnection) {
      return null;
  }

  public static Command CreateCommand(
    ReportDocument doc,
    String oldTableAlias,
    String newTableName,
    IDFMConnection newConnection) {
    Command command =
      new ReplaceDataConnectionCommand(
        doc,
        oldTableAlias,
        newTableName,
        newConnection);
    return command;
  }

  private ReplaceDataConnectionCommand(
    ReportDocument doc,
    String oldTableAlias,
    String newTableName,
    IDFMConnection newConnection) {
    super(doc, "ReplaceDataConnectionCommand");
    this.oldTableAlias = oldTableAlias;
    this.newTableName = newTableName;
    this.newConnection = newConnection;
  }

  protected void perform() {
    IReportDefinition reportDef = getReportDefinition();
    reportDef.getReportDataFoundation().setTablePushedDataConnection(
      oldTableAlias,
      newTableName,
      newConnection);
    
    
    reportDef.invalidateFieldsInUse();
    
    
    // Saved data is discarded on the main report document even when this command targets a
    // subreport.
    ReportDocument mainDoc = getDocument();
    if (!mainDoc.isMainDocument()) {
      mainDoc = mainDoc.getMainReportDocument();
    }
    // The discard command is built with true and run immediately as part of this perform.
    DiscardSavedDataCommand command = (DiscardSavedDataCommand) DiscardSavedDataCommand.CreateCommand(mainDoc, true);
    command.perform();
  }
}
