package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.Command;
import com.dranetor.reports.common.GeneralException;

/**
 * Represents the removal of an alert in a report.
 */
public class RemoveReportAlertCommand extends ReportCommand
{
    String alertName;

    // state information captured when the command is applied
    boolean enabled;
    String alertMessage;
    FormulaDescription conditionFormula;
    FormulaDescription actionFormula;




    private RemoveReportAlertCommand(ReportDocument targetOwner, String name)
    {
        super(targetOwner, "RemoveReportAlertCommand");
        this.alertName = name;
    }


    ///  PUBLIC METHODS  ///


    /**
     * Command Factory.
     * @param targetOwner  the report to remove an alert from
     * @param alertName    the name of the alert we are removing
     */
    public static Command create(ReportDocument targetOwner, String alertName)
    {
        // check to see if this alert exists.   we only want to delete existing alerts...
        ReportAlert alert = targetOwner.getDefinition().getAlert(alertName);

        // Only existing alerts can be removed; a missing name fails here instead of when the
        // command is applied.
        if (alert == null)
        {
            // error - this alert does not exist in the report definition.
            throw new GeneralException(
                "JRC00001363","",
                ReportDefinitionResources.getFactory(),
                "AlertDoesntExist");
        }

        return new RemoveReportAlertCommand(targetOwner, alertName);
    }

    ///  INHERITED (OVERRIDDEN) PUBLIC METHODS  ///


    /**
     * Removes the current Alert.  This captures information about the
     * Alert in order to be able to undo the Command.
     */
    @Override
    public void perform()
    {
        // State is captured inside apply, immediately before removal, so undo restores the alert
        // as it was at that moment rather than at creation.
        ReportAlert alert = this.getDocument().getDefinition().getAlert(this.alertName);
        this.enabled = alert.isEnabled();
        this.alertMessage = alert.getMessage();
        // The formulas are wrapped in new descriptions so undo does not depend on the removed
        // alert's objects.
        this.conditionFormula = new FormulaDescription(alert.getConditionFormula());
        this.actionFormula = new FormulaDescription(alert.getMessageFormula());
        this.getDocument().getDefinition().removeAlert(this.alertName);
    }


    /**
     * REMOVE ALERT IS UNDOABLE.
     *
     * @return true
     */
    @Override
    public boolean isUndoable()
    {
        return true;
    }


    /**
     * UNDO implementation.  Will restore the Alert with the original values.
     */
    @Override
    public void undo()
    {
        this.getDocument().getDefinition().addAlert(this.alertName, this.enabled,
                              this.alertMessage, this.actionFormula,
                              this.conditionFormula);
    }

}
