/*
 * Undoable command that renames a connection target in the report definition. The old name is
 * captured when the command is built, so execute switches the target to the new name and undo
 * switches it back to that captured name. Both go through renameObject and turn a false result
 * into a ReportModificationException whose arguments are the command name, the target's current
 * name and the name that was sought.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.CommandResult;
import com.dranetor.reports.common.ReportCommandException;
import com.dranetor.reports.common.diagnostics.Assertions;

public class ChangeObjectNameCommand extends BaseCommand
{
    protected String oldName;
    protected String newName;

    public static CommandResult create(ReportDocument parent, ConnectionTarget target, String newName)
    {
        Assertions.check(parent != null && target != null);
        return new ChangeObjectNameCommand(parent, target, newName);
    }

    protected ChangeObjectNameCommand(ReportDocument parent, ConnectionTarget target, String newName)
    {
        super(parent, "ChangeObjectName", target);
        // Taken at construction rather than in execute, so undo restores the name the target had
        // when the command was created.
        this.oldName = target.getObjectName();
        this.newName = newName;
    }

    public void execute() throws ReportCommandException
    {
        ConnectionTarget target = this.getOwner2();
        if (!getDefinitionDocument().renameObject(target, this.newName))
        {
            String[] args = new String[]{this.getCommandName(), target.getObjectName(), this.newName};
            throw new ReportModificationException(ReportDefinitionResources.getFactory(), "ReportModificationError", args);
        }
    }

    public boolean isUndoable()
    {
        return true;
    }

    public void undo() throws ReportCommandException
    {
        ConnectionTarget target = this.getOwner2();
        if (!getDefinitionDocument().renameObject(target, this.oldName))
        {
            String[] args = new String[]{this.getCommandName(), target.getObjectName(), this.oldName};
            throw new ReportModificationException(ReportDefinitionResources.getFactory(), "ReportModificationError", args);
        }
    }
}
