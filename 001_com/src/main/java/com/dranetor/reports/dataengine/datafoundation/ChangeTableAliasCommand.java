package com.dranetor.reports.dataengine.datafoundation;

import com.torvevia.reports.datamodel.IDFTable;
import com.dranetor.reports.reportdefinition.CommandLogHelper;
import com.dranetor.reports.reportdefinition.IReportDataFoundation;
import com.dranetor.reports.reportdefinition.IReportDefinition;
import com.dranetor.reports.reportdefinition.ReportCommand;
import com.dranetor.reports.reportdefinition.ReportDocument;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * <p>This command is used for changing the Alias of a Table in a DataFoundation.  The command
 * also contains code which can undo the changing of the table Alias.</p>
 * <p>Note: Alias is different from table name.</p>
 */
public class ChangeTableAliasCommand extends ReportCommand {

  /**
   * Command name
   */
  private static String commandName = "ChangeTableAliasCommand";

  private static Logger logger;
  
  /**
   * Change Table Alias command members
   */
  private String  oldAlias;
  private String  newAlias;

  /**
   * <p>Changes the alias of a table in a report.</p>
   * @param document ReportDocument
   * @param table IDFTable
   * @param newAlias new alias
   * @return output <b>[ command ]</b> Command produced
   */
  public static ReportCommand createForTable(ReportDocument document,
                                             IDFTable table,
                                             String newAlias)   {

    if (logger.isEnabled(logLevel)) {
      Object[] args = new Object[] {
        "table=" + table,
        "newAlias=" + newAlias
      };
      CommandLogHelper.logCommand(logger, logLevel,
                                  commandName, null, true, document, args);
    }
    assert table != null;
    // Resolves the table to its current alias now; later renames of the table are not followed by
    // this command.
    ReportCommand command = createWithAliases(document, table.getAlias(), newAlias);
    if (logger.isEnabled(logLevel)) {
      CommandLogHelper.logCommand(logger, logLevel,
                                  commandName, command, false, document, null);
    }
    return command;
  }

  /**
   * Change the alias of a table.
   * @param document ReportDoc
   * @param oldAlias old alias
   * @param newAlias new alias
   * @see #createForTable(ReportDocument, IDFTable, String)
   */
  public static ReportCommand createWithAliases(ReportDocument document,
                                                String oldAlias, String newAlias) {
    if (logger.isEnabled(logLevel)) {
      Object[] args = new Object[] {
        "oldAlias=" + oldAlias,
        "newAlias=" + newAlias
      };
      CommandLogHelper.logCommand(logger, logLevel,
                                  commandName, null, true, document, args);
    }
    // Both aliases must be non-empty; the assert makes bad input fail loudly in testing, and the
    // exception keeps it failing when assertions are off.
    if (document == null || oldAlias == null || oldAlias.length() == 0 ||
        newAlias == null || newAlias.length() == 0) {
      assert false;
      throw new IllegalArgumentException();
    }

    ChangeTableAliasCommand command = new ChangeTableAliasCommand(document, oldAlias, newAlias);
    if (logger.isEnabled(logLevel)) {
      CommandLogHelper.logCommand(logger, logLevel,
                                  commandName, command, false, document, null);
    }
    return command;
  }

  /**
   * ChangeTableAlias command constructor.
   * @param document ReportDoc
   * @param oldAlias oldAlias
   * @param newAlias newAlias
   * @see #createWithAliases
   */
  private ChangeTableAliasCommand(ReportDocument document,
                                  String oldAlias,
                                  String newAlias)   {
    super(document, ChangeTableAliasCommand.commandName);
    this.newAlias = newAlias;
    this.oldAlias = oldAlias;
    return;
  }

  /**
   * <p>This call is always allowed.</p>
   */
  @Override
  public boolean isUndoable() {
    return true;
  }

  /**
   * The first run does what redo does (ReportCommand.perform runs execute).
   */
  @Override
  protected void execute() {
    redo();
  }

  /**
   * <p>Renames the table to the new alias.</p>
   */
  @Override
  protected void redo()   {
    if (logger.isEnabled(logLevel)) {
      CommandLogHelper.logRedo(logger, logLevel, commandName, this, true, getDocument());
    }
    IReportDefinition reportDefinition = getReportDefinition();
    IReportDataFoundation dataFoundation = reportDefinition.getDataFoundation();
    reportDefinition.beginUpdate();
    // newAlias is overwritten with the sanitized, unique name, so undo renames from the alias
    // actually applied. Example: "a b" becomes "a_b", then possibly made unique by the data
    // foundation.
    newAlias = sanitizeAlias(newAlias);
    newAlias = dataFoundation.getUniqueAlias(newAlias);
    dataFoundation.renameTable(oldAlias, newAlias);
    getDocument().setModified(true);
    reportDefinition.endUpdate();
    if (logger.isEnabled(logLevel)) {
      CommandLogHelper.logRedo(logger, logLevel, commandName, this, false, getDocument());
    }
    return;
  }

  /**
   * <p>Restores the old alias of the table.</p>
   */
  @Override
  protected void undo()   {
    if (logger.isEnabled(logLevel)) {
      CommandLogHelper.logUndo(logger, logLevel, commandName, this, true, getDocument());
    }
    IReportDefinition reportDefinition = getReportDefinition();
    IReportDataFoundation dataFoundation = reportDefinition.getDataFoundation();
    reportDefinition.beginUpdate();
    dataFoundation.renameTable(newAlias, oldAlias);
    getDocument().setModified(true);
    reportDefinition.endUpdate();
    if (logger.isEnabled(logLevel)) {
      CommandLogHelper.logUndo(logger, logLevel, commandName, this, false, getDocument());
    }

    return;
  }

    /**
     * <p>Replaces invalid chars in the alias with underscores</p>
     * @param alias alias name to clean
     */
    private String sanitizeAlias(String alias) {
        // Every character listed here, including space, tab, line breaks, quote and backslash, is
        // replaced with an underscore.
        String aliasInvalidChars = ".:{}()@&$#^!*~|%\", \t\r\n-+><\\`";
        for (int i = 0; i < alias.length(); i++) {
            if (aliasInvalidChars.indexOf(alias.charAt(i)) != -1) {
                // replace swaps every occurrence of that character at once, so later occurrences
                // are already underscores when the loop reaches them.
                alias = alias.replace(alias.charAt(i), '_');
            }
        }
        return alias;
    }


    static {
        logger = LogManager.getLogger(
            "com.dranetor.reports.reportdefinition.ReportCommand." + commandName);
    }

}
