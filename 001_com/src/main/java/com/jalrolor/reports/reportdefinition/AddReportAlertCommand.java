/*
 * Undoable command that adds a named report alert with its message, enabled state, and alert and
 * reset formulas. create rejects a name already used by an alert and also rejects an empty name.
 * redo passes the stored values to addAlert, and undo removes the alert by name.
 */
package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.Command;
import com.jalrolor.reports.common.CrystalException;
import com.jalrolor.reports.common.InvalidArgumentException;

public class AddReportAlertCommand extends ReportCommand
{
    /**
     * Name of the alert.
     */
    String alertName;

    /**
     * Whether the alert is enabled.
     */
    boolean enabled;

    /**
     * Message of the alert.
     */
    String alertMessage;

    /**
     * FormulaDescription information for the alert formula.
     */
    FormulaDescription alertFormula;

    /**
     * FormulaDescription information for the reset formula.
     */
    FormulaDescription resetFormula;

    public static Command create(ReportDocument report, String alertName, boolean enable, String alertMessage, FormulaDescription alertFormula,
        FormulaDescription resetFormula) throws InvalidArgumentException
    {
        ReportDefinition rDef = report.getReportDefinition();
        // The existing-alert lookup runs before the empty-name check, so an empty name that
        // matches an existing alert reports AlertExistsOnCreate.
        if (rDef.getReportAlert(alertName) != null)
        {
            throw new InvalidArgumentException(ReportDefinitionResources.getFactory(), "AlertExistsOnCreate");
        }
        else if (alertName.length() == 0)
        {
            // The rejected name is passed as a message argument.
            throw new InvalidArgumentException(ReportDefinitionResources.getFactory(), "AlertNameInvalid", alertName);
        }

        return new AddReportAlertCommand(report, alertName, enable, alertMessage, alertFormula, resetFormula);
    }

    private AddReportAlertCommand(ReportDocument report, String alertName, boolean enable, String alertMessage, FormulaDescription alertFormula,
        FormulaDescription resetFormula)
    {
        super(report, "AddReportAlertCommand");
        this.alertName = alertName;
        this.enabled = enable;
        this.alertMessage = alertMessage;
        this.alertFormula = alertFormula;
        this.resetFormula = resetFormula;
    }

    @Override
    public void redo() throws CrystalException
    {
        // Each redo adds the alert from the same stored values, so undo followed by redo adds it
        // again with the inputs given at create.
        getReportDocument().getReportDefinition().addAlert(this.alertName, this.enabled, this.alertMessage, this.alertFormula, this.resetFormula);
    }

    @Override
    public boolean isUndoable()
    {
        return true;
    }

    @Override
    public void undo() throws CrystalException
    {
        // Removal is by name only, so undo depends on alertName still naming the alert that redo
        // added.
        getReportDocument().getReportDefinition().removeReportAlert(this.alertName);
    }
}
