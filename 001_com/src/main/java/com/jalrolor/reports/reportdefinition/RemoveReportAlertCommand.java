/*
 * Deletes a named report alert and can put it back. create throws InvalidArgumentException when no
 * alert has that name, but redo looks the alert up again, so the alert must still exist when the
 * command runs. redo saves the alert's enabled flag, title and two formulas into fields before
 * removing it, and undo passes those fields to addAlert under the same name.
 */
package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.Command;
import com.jalrolor.reports.common.CrystalException;
import com.jalrolor.reports.common.InvalidArgumentException;

public class RemoveReportAlertCommand extends ReportCommand {

  String             alertName;
  /**
   * These fields are filled by redo and read by undo, so they stay unset until the first redo has
   * run.
   */
  boolean            alertFlag;
  String             alertText;
  FormulaDescription conditionFormula;
  FormulaDescription messageFormula;

  public static Command create(ReportDocument reportDocument, String alertName) throws InvalidArgumentException {
    ReportAlert alertObject = reportDocument.getReportDefinition().getReportAlert(alertName);

    // make sure alert exists
    if (alertObject == null) {
      throw new InvalidArgumentException(ReportDefinitionResources.getFactory(), "AlertDoesntExist");
    }

    return new RemoveReportAlertCommand(reportDocument, alertName);
  }

  private RemoveReportAlertCommand(ReportDocument reportDocument, String alertName) {
    super(reportDocument, "RemoveReportAlertCommand");
    this.alertName = alertName;
  }

  /**
   * This method executes the RemoveReportAlertCommand
   */
  @Override
  public void redo() throws CrystalException {
    ReportAlert alertObject = getReportDocument().getReportDefinition().getReportAlert(alertName);

    // keep copies of this information for undo
    this.alertFlag = alertObject.isEnabled();
    this.alertText = alertObject.getTitle();
    this.conditionFormula = new FormulaDescription(alertObject.getMessageFormula());
    this.messageFormula = new FormulaDescription(alertObject.getConditionFormula());

    getReportDocument().getReportDefinition().removeReportAlert(alertName);
  }

  @Override
  public boolean isUndoable() {
    // Always reports the command as undoable, because redo saves everything that undo passes to
    // addAlert.
    return true;
  }

  @Override
  public void undo() throws CrystalException {
    getReportDocument().getReportDefinition().addAlert(alertName, alertFlag, alertText, conditionFormula, messageFormula);
  }
}
