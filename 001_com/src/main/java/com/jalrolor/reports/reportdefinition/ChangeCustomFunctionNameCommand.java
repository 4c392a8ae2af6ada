package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.Command;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Renames a custom function and, on redo, marks it modified and cuts any link it had, restoring
 * those link properties on undo.
 */
public final class ChangeCustomFunctionNameCommand extends FieldRenameCommand
{
    private static String commandName = "ChangeCustomFunctionNameCommand";
    private static Logger logger = LogManager.getLogger("com.jalrolor.reports.reportdefinition.ReportCommand." + ChangeCustomFunctionNameCommand.commandName);
    private CustomFunctionFieldDefinition customFunction;
    private boolean savedFlagOne;
    private boolean savedFlagTwo;
    private String savedText;
    private int savedInt;

    /**
     * Factory method to create ChangeCustomFunctionNameCommand  
     * @param doc a valid ReportDocument must be supplied
     * @param oldName the name of the Custom Function to change
     * @param newName the new name to assign to the custom function
     */
    public static Command create(final ReportDocument doc, String oldName, String newName)
        throws ReportModificationException
    {
        if (logger.isEnabled(logLevel))
        {
            final Object[] parameters = { "oldName=" + oldName, "newName=" + newName };
            CommandLogHelper.logCreateCommand(logger, logLevel, commandName, null, true, doc, parameters);
        }
        ChangeCustomFunctionNameCommand command = new ChangeCustomFunctionNameCommand(doc, oldName, newName);
        // Validation runs after construction so the base class can look up the old name and check
        // the new one before the command is returned.
        command.validateRename();
        if (logger.isEnabled(logLevel))
        {
            CommandLogHelper.logCreateCommand(logger, logLevel, commandName, command, false, doc, null);
        }
        return command;
    }

    /**
     * Create a ChangeCustomFunctionNameCommand which can be used to change the Name of the Custom Function specified.
     * @param doc a valid ReportDocument must be supplied
     */
    private ChangeCustomFunctionNameCommand(final ReportDocument doc, String oldName, String newName)
    {
        // The base class does the rename; this class supplies the field lookup
        // and rename for a Custom Function
        super("CustomFunction", doc, oldName, newName);
    }

    // base class method specialization
    @Override
    final FieldDefinition findField(String name)
    {
        return getCurrentReportDefinition().getFieldManager().findCustomFunctionField(name);
    }

    @Override
    final void renameField(FieldDefinition field, String name) throws ReportModificationException
    {
        // The field is kept so redo can read and reset its link properties after the base rename
        // has run.
        this.customFunction = (CustomFunctionFieldDefinition)field;
        getCurrentReportDefinition().renameCustomFunction(this.customFunction, name);
    }

    // ICommand method override
    @Override
    protected final void redo() throws ReportModificationException
    {
        if (logger.isEnabled(logLevel))
        {
            CommandLogHelper.logRedo(logger, logLevel, commandName, this, true, getReportDocument());
        }
        // The base rename must run first because it calls renameField, which sets customFunction;
        // the lines below would fail on null otherwise.
        super.redo();
        // Each property is saved before it is overwritten, so undo restores the exact prior
        // values, including an existing link id and version.
        this.savedFlagOne = this.customFunction.isModified();
        this.customFunction.setModified(true);
        this.savedFlagTwo = this.customFunction.isLinked();
        this.customFunction.setLinked(false);
        this.savedText = this.customFunction.getLinkId();
        this.customFunction.setLinkId("");
        this.savedInt = this.customFunction.getLinkVersion();
        this.customFunction.setLinkVersion(0);
        if (logger.isEnabled(logLevel))
        {
            CommandLogHelper.logRedo(logger, logLevel, commandName, this, false, getReportDocument());
        }
    }

    // ICommand method override
    @Override
    protected final void undo() throws ReportModificationException
    {
        if (logger.isEnabled(logLevel))
        {
            CommandLogHelper.logUndo(logger, logLevel, commandName, this, true, getReportDocument());
        }
        // The base rename is undone first, then the saved flags, link id and version are written
        // back in the same order they were cleared.
        super.undo();
        this.customFunction.setModified(this.savedFlagOne);
        this.customFunction.setLinked(this.savedFlagTwo);
        this.customFunction.setLinkId(this.savedText);
        this.customFunction.setLinkVersion(this.savedInt);
        if (logger.isEnabled(logLevel))
        {
            CommandLogHelper.logUndo(logger, logLevel, commandName, this, false, getReportDocument());
        }
    }
}
