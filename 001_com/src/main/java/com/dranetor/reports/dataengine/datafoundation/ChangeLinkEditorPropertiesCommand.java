/*
 * Makes an undoable command that replaces the report definition's link editor properties string.
 * create logs the request, asserts a non-null value and builds the command. setup reads the
 * current string into oldProperties, and redo and undo each write one stored string inside a
 * beginUpdate/endUpdate pair and mark the document modified. Undo can only restore what setup
 * captured, so setup has to run before an undo means anything.
 */
package com.dranetor.reports.dataengine.datafoundation;

import com.dranetor.reports.reportdefinition.CommandLogHelper;
import com.dranetor.reports.reportdefinition.IReportDefinition;
import com.dranetor.reports.reportdefinition.ReportCommand;
import com.dranetor.reports.reportdefinition.ReportDocument;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Command used to update the link editor properties.
 */
public class ChangeLinkEditorPropertiesCommand extends ReportCommand {

  /** Command name */
  private static String commandName = "ChangeLinkEditorPropertiesCommand";

  /**
   * Assigned in the static block at the end of the class, after commandName is set.
   */
  private static Logger logger;
  
  /** link editor properties */
  private String  oldProperties;
  /**
   * Fixed at construction; redo writes it every time, so a redo after an undo reapplies the same
   * string.
   */
  private String  newProperties;
  
  /**
   * Update the link editor properties
   *
   * @param newLinkEditorProperties the new properties
   * @return the command
   */
  public static ReportCommand create(ReportDocument document,
                                           String newLinkEditorProperties) {
    if (logger.isEnabled(logLevel)) {
      Object[] args = new Object[] {
        "newLinkEditorProperties=" + newLinkEditorProperties
      };
      CommandLogHelper.logCommand(logger, logLevel,
                                  commandName, null, true, document, args);
    }
    // Checked only when assertions are enabled; otherwise a null string reaches the constructor
    // and then redo.
    assert newLinkEditorProperties != null;
    ChangeLinkEditorPropertiesCommand command = new ChangeLinkEditorPropertiesCommand(document,
                                                                                       newLinkEditorProperties);
    if (logger.isEnabled(logLevel)) {
      CommandLogHelper.logCommand(logger, logLevel,
                                  commandName, command, false, document, null);
    }
    return command;
  }

  /**
   * Constructor.
   *
   * @param newLinkEditorProperties String
   *
   * @see #create
   */
  private ChangeLinkEditorPropertiesCommand(ReportDocument document, String newLinkEditorProperties) {
    // Initialize the command data members
    super(document, ChangeLinkEditorPropertiesCommand.commandName);

    this.newProperties = newLinkEditorProperties;
    // Placeholder until setup runs; an undo without a prior setup would write this empty string
    // back.
    this.oldProperties = "";

    return;
  }

  @Override
  public boolean isUndoable() {
    return true;
  }

  @Override
  protected void setup() {
    if (logger.isEnabled(logLevel)) {
      CommandLogHelper.logSetup(logger, logLevel,
                                 commandName, this, true, getDocument());
    }
    // Remember the current properties for undo.
    IReportDefinition reportDefinition = getReportDefinition();
    // Captured before the change is applied; redo does not refresh it, so every later undo
    // restores this same snapshot.
    oldProperties  = reportDefinition.getLinkEditorProperties();

    if (logger.isEnabled(logLevel)) {
      CommandLogHelper.logSetup(logger, logLevel,
                                 commandName, this, false, getDocument());
    }

    return;
  }

  /**
   * The first run does what redo does (ReportCommand.perform runs execute).
   */
  @Override
  protected void execute() {
    redo();
  }

  /**
   * <p>Applies the new link editor properties to the document.</p>
   */
  @Override
  protected void redo() {
    if (logger.isEnabled(logLevel)) {
      CommandLogHelper.logRedo(logger, logLevel,
                            commandName, this, true, getDocument());
    }

    IReportDefinition reportDefinition = getReportDefinition();
    reportDefinition.beginUpdate();
    reportDefinition.setLinkEditorProperties(this.newProperties);
    // Both redo and undo mark the document modified, even when the stored string equals the
    // current one.
    getDocument().setModified(true);
    reportDefinition.endUpdate();

    if (logger.isEnabled(logLevel)) {
      CommandLogHelper.logRedo(logger, logLevel,
                           commandName, this, false, getDocument());
    }

    return;
  }

  /**
   * <p>Updates the document with the cached old value.</p>
   */
  @Override
  protected void undo() {
    if (logger.isEnabled(logLevel)) {
      CommandLogHelper.logUndo(logger, logLevel,
                           commandName, this, true, getDocument());
    }

    // Restore the original link editor properties.
    IReportDefinition reportDefinition = getReportDefinition();
    reportDefinition.beginUpdate();
    // Writes back the snapshot taken in setup rather than reading anything from the document.
    reportDefinition.setLinkEditorProperties(this.oldProperties);
    getDocument().setModified(true);
    reportDefinition.endUpdate();

    if (logger.isEnabled(logLevel)) {
      CommandLogHelper.logUndo(logger, logLevel,
                            commandName, this, false, getDocument());
    }

    return;
  }

  static {
        // Named under the ReportCommand logger namespace, with this command's name as the suffix.
        logger = LogManager.getLogger(
            "com.dranetor.reports.reportdefinition.ReportCommand." + commandName);
    }

}
