package com.dranetor.reports.reportdefinition;
import com.jalrolor.reports.reportdefinition.ReportDocument;

import com.dranetor.reports.common.CommandResult;
import com.dranetor.reports.common.CrystalException;
import com.jalrolor.reports.common.asserts.CrystalAssert;

/**
 * This class will change the prompting variable's name.
 */
public class ChangePromptingVariableNameCommand extends ReportCommand3
{
    protected String oldName;
    protected String newName;

    /**
     * Will construct and create a command to change to the prompting variable's
     * name,
     *
     * @param report The report to perform this on.
     * @param oldName The variable's name.
     * @param newName The new variable's name.
     * 
     * @return the command.
     */
    public static CommandResult create(ReportDocument report, String oldName, String newName) 
    {
        // Null arguments trip the assertion and then return null instead of a command.
        CrystalAssert.check((report != null) && (oldName != null) && (newName != null));

        if ((report != null) && (oldName != null) && (newName != null)) 
        {
            return new ChangePromptingVariableNameCommand(report, oldName, newName);
        }
        else
        {
         return null;
        }
    }

    protected ChangePromptingVariableNameCommand(ReportDocument report, String oldName, String newName)
    {
      super(report, "ChangePromptingVariableNameCommand");

      this.oldName = oldName;
      this.newName = newName;
    }

    public void execute()
      throws CrystalException
    {
      renameVariable(this.oldName, this.newName);
    }

    public boolean isUndoable()
    {
        return true;
    }

    public void undo()
      throws CrystalException
    {
      // Renames back; throws if no definition is found under the new name.
      renameVariable(this.newName, this.oldName);
    }

    /**
     * This method will change a variable's name in the definition.
     *
     * @param name The name of the variable to change.
     * @param newVariableName The new name of the variable.
     * 
     * @exception CrystalException
     */
    protected void renameVariable(String name, String newVariableName)
        throws CrystalException
    {
        com.jalrolor.reports.reportdefinition.ReportDefinition document = getFormatContext();
        com.jalrolor.reports.reportdefinition.IFieldManager definitions = document.getFieldManager();
        // The lookup is by the current name; a missing definition throws with the description and
        // that name as arguments.
        com.jalrolor.reports.reportdefinition.ParameterFieldDefinition variable = definitions.findParameterField(name);

        if (variable == null)
        {
            throw new ReportModificationException(
                ReportDefinitionResources.getFactory(),
                "ReportModificationError2",
                new String[] {getDescription(), name } );
        }

        document.renameParameterField(variable, newVariableName);
    }
}
