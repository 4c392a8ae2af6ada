package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.Command;
import com.jalrolor.reports.common.CrystalException;
import com.jalrolor.reports.common.InvalidArgumentException;

/**
 * Changes the properties and formulas of a Report alert
 * 
 *
 */
public class ChangeReportAlertPropertiesCommand extends ReportCommand
{
	/**
	 * Function to return a command to change the properties of a report alert.
	 * @exception InvalidArgumentException oldname does not exist, has duplicate with newname, or newname is empty
	 */
	public static Command createCommand(ReportDocument clientDoc, String sPreviousName, 
                                        String sNewName, String sNewAlertText, 
                                        FormulaDescription conditionFormula, 
                                        FormulaDescription messageFormula, 
                                        boolean bNewEnabled) 
                                        throws InvalidArgumentException
    {
		// Check to see that the old report alert exists
		ReportAlert ra = clientDoc.getReportDefinition().getReportAlert(sPreviousName);
		// The alert must exist under its current name.
		if (ra == null)
		{
			throw new InvalidArgumentException(ReportDefinitionResources.getFactory(), "AlertDoesntExist", sPreviousName);
		}
		// check that report alert with desired new name doesn't exist if you're changing names
		if (!sPreviousName.equalsIgnoreCase(sNewName) && clientDoc.getReportDefinition().getReportAlert(sNewName) != null)
		{
			// The duplicate test is skipped when the two names differ only in case, so a change of
			// case alone is allowed.
			throw new InvalidArgumentException(ReportDefinitionResources.getFactory(), "AlertExistsOnRename", sNewName);
		}
		// check that the name is a valid name.
        if (sNewName.length() == 0)  
        {
            // The only test on the new name's content is that it is not empty.
            throw new InvalidArgumentException( ReportDefinitionResources.getFactory(), "AlertNameInvalid", sNewName);
        }
		// No further validation is done before the command is returned.
		return new ChangeReportAlertPropertiesCommand(clientDoc, sPreviousName, sNewName, 
                                                      sNewAlertText, conditionFormula, 
                                                      messageFormula, bNewEnabled);		
	}

	private ChangeReportAlertPropertiesCommand(ReportDocument clientDoc, String sPreviousName, 
                                               String sNewName, String sNewAlertText, 
                                               FormulaDescription condFormula, 
                                               FormulaDescription msgFormula, boolean bNewEnabled)
    {
		super(clientDoc,"ChangeReportAlertPropertiesCommand");
		oldName = sPreviousName;
		newName = sNewName;
		newText = sNewAlertText;
		newFlag = bNewEnabled;
		newConditionFormula = condFormula;
		newMessageFormula = msgFormula;
	}

	@Override
	public void redo() throws CrystalException
    {
		// save values for undo
		ReportAlert ra = this.getReportDocument().getReportDefinition().getReportAlert(oldName);
		// Undo values are read at apply time, so undo restores what the alert held just before
		// this run. The formulas are stored as new FormulaDescription objects built from the
		// current ones.
		oldText = ra.getTitle();
		oldFlag = ra.isEnabled();
		oldConditionFormula = new FormulaDescription(ra.getConditionFormula());
		oldMessageFormula = new FormulaDescription(ra.getMessageFormula());

		// The alert is located by oldName and may be renamed to newName in the same call.
		this.getReportDocument().getReportDefinition().modifyReportAlert(oldName,newName, newFlag, newText, newConditionFormula, newMessageFormula);
	}

	@Override
	public boolean isUndoable()
	{
		return true;
	}

	@Override
	public void undo()  throws CrystalException
	{
		// Undo locates the alert by newName, because apply has already renamed it.
		this.getReportDocument().getReportDefinition().modifyReportAlert(newName,oldName, oldFlag, oldText, oldConditionFormula, oldMessageFormula);
	}

	String oldName;
	String newName;
	String oldText;
	String newText;
	FormulaDescription oldConditionFormula;
	FormulaDescription newConditionFormula;
	FormulaDescription oldMessageFormula;
	FormulaDescription newMessageFormula;
	boolean oldFlag;
	boolean newFlag;
}
