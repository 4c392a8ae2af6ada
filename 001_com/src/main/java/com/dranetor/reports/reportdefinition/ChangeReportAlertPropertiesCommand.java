/*
 * Changes an existing report alert's name, description, enabled flag, condition formula and
 * message formula as one undoable command. create checks that the alert exists, that no other
 * alert already uses the new name, and that the new name is not empty. perform saves the alert's
 * description, enabled flag and both formulas just before calling changeReportAlert. undo calls
 * changeReportAlert with the two names swapped, finding the alert by its new name.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.Command;
import com.dranetor.reports.common.GeneralException;

public class ChangeReportAlertPropertiesCommand extends ReportCommand
{

    private ChangeReportAlertPropertiesCommand(ReportDocument reportDocument, String currentName, String newName, String description, FormulaDescription triggerFormula, FormulaDescription schedulingDescription, boolean enabled)
    {
        super(reportDocument, "ChangeReportAlertPropertiesCommand");
        alertName = currentName;
        newAlertName = newName;
        newDescription = description;
        newEnabled = enabled;
        newFormula = triggerFormula;
        newMessageFormula = schedulingDescription;
    }

    public static Command create(ReportDocument document, String currentName, String newName, String description, FormulaDescription triggerFormula, FormulaDescription schedulingDescription, boolean enabled)
    {
        // The current alert must exist, or create throws before building anything.
        ReportAlert alert = document.getReportDefinition().getReportAlert(currentName);
        if(alert == null)
            throw new GeneralException("JRC00000981", "", ReportDefinitionResources.getFactory(), "AlertDoesntExist", currentName);
        // The case-insensitive test lets a rename to a case variant of the alert's own name skip
        // the duplicate lookup; for example, "Late" to "LATE" passes, while any other name must
        // not belong to an existing alert.
        if(!currentName.equalsIgnoreCase(newName) && document.getReportDefinition().getReportAlert(newName) != null)
            throw new GeneralException("JRC00000982", "", ReportDefinitionResources.getFactory(), "AlertExistsOnRename", newName);
        // The empty-name check comes after the duplicate lookup, so an empty newName is looked up
        // as an alert name first.
        if(newName.length() == 0)
            throw new GeneralException("JRC00000983", "", ReportDefinitionResources.getFactory(), "AlertNameInvalid", newName);
        else
            return new ChangeReportAlertPropertiesCommand(document, currentName, newName, description, triggerFormula, schedulingDescription, enabled);
    }

    @Override
    public void perform()
    {
        // Keep the current settings so the change can be undone
        ReportAlert alert = getDocument().getReportDefinition().getReportAlert(alertName);
        oldDescription = alert.getDescription();
        oldEnabled = alert.isEnabled();
        // The alert's formulas are wrapped in FormulaDescription objects, the type
        // changeReportAlert takes when undo passes them back.
        oldFormula = new FormulaDescription(alert.getConditionFormula());
        oldMessageFormula = new FormulaDescription(alert.getMessageFormula());
        getDocument().getReportDefinition().changeReportAlert(alertName, newAlertName, newEnabled, newDescription, newFormula, newMessageFormula);
        return;
    }

    @Override
    public boolean isUndoable()
    {
        return true;
    }

    @Override
    public void undo()
    {
        // The alert now goes by newAlertName, so it is found by that name and given alertName back
        // along with the saved values.
        getDocument().getReportDefinition().changeReportAlert(newAlertName, alertName, oldEnabled, oldDescription, oldFormula, oldMessageFormula);
    }

    /**
     * The constructor fills alertName and the new* fields, and perform fills the old* fields.
     */
    String alertName;
    String newAlertName;
    String oldDescription;
    String newDescription;
    FormulaDescription oldFormula;
    FormulaDescription newFormula;
    FormulaDescription oldMessageFormula;
    FormulaDescription newMessageFormula;
    boolean oldEnabled;
    boolean newEnabled;
}
