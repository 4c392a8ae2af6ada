/*
 * An undoable command that renames a formula field. execute renames oldName to newName, and undo
 * renames newName back to oldName. Both go through renameFormula, which finds the field by its
 * current name in the definition root.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.CommandResult;
import com.dranetor.reports.common.ReportCommandException;
import com.dranetor.reports.common.diagnostics.Assertions;

public class ChangeFormulaNameCommand extends ReportCommand3
{
    protected String oldName;
    protected String newName;

    /**
     * Returns null instead of a command when the document or either name is null.
     */
    public static CommandResult create(ReportDocument document, String oldName, String newName)
    {
        Assertions.check(document != null && oldName != null && newName != null);
        if (document == null || oldName == null || newName == null)
        {
            return null;
        }
        return new ChangeFormulaNameCommand(document, oldName, newName);
    }

    protected ChangeFormulaNameCommand(ReportDocument document, String oldName, String newName)
    {
        super(document, "ChangeFormulaNameCommand");
        this.oldName = oldName;
        this.newName = newName;
    }

    public void execute() throws ReportCommandException
    {
        this.renameFormula(this.oldName, this.newName);
    }

    public boolean isUndoable()
    {
        return true;
    }

    public void undo() throws ReportCommandException
    {
        this.renameFormula(this.newName, this.oldName);
    }

    /**
     * Looks the field up by the name it is expected to have now. For example, undo searches for
     * newName; if no formula of that name exists, it throws ReportModificationException with the
     * command description and the missing name.
     */
    protected void renameFormula(String oldName, String newName) throws ReportCommandException
    {
        ReportDocument2 document = this.getReportDefinition();
        FormulaField formulaField = document.getDefinitionRoot().getFormulaFieldByName(oldName);
        if (formulaField == null)
        {
            String[] string = new String[] {this.getDescription(), oldName};
            throw new ReportModificationException(ReportDefinitionResources.getFactory(), "ReportModificationError2", string);
        }
        document.renameFormulaField(formulaField, newName);
    }
}
