package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.Command;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Renames a report formula by looking it up by name in the field manager.
 */
public class ChangeFormulaNameCommand extends FieldRenameCommand
{
    private static String commandName = "ChangeFormulaNameCommand";
    private static Logger logger = LogManager.getLogger("com.jalrolor.reports.reportdefinition.ReportCommand." + ChangeFormulaNameCommand.commandName);

    /**
     * Factory method to create ChangeFormulaNameCommand
     * @param doc a valid ReportDocument must be supplied
     * @param oldName the name of the Formula to change
     * @param newName the new name to assign to the formula
     * @returns a ChangeFormulaNameCommand
     * @throws ReportModificationException if the rename is not valid
     */
    public static Command create(final ReportDocument doc, String oldName, String newName)
        throws ReportModificationException
    {
        if (logger.isEnabled(logLevel))
        {
            final Object[] parameters = { "oldName=" + oldName, "newName=" + newName };
            CommandLogHelper.logCreateCommand(logger, logLevel, commandName, null, true, doc, parameters);
        }
        ChangeFormulaNameCommand command = new ChangeFormulaNameCommand(doc, oldName, newName);
        // Validation runs at creation, so an invalid rename fails before the command is ever
        // returned or executed.
        command.validateRename();
        if (logger.isEnabled(logLevel))
        {
            CommandLogHelper.logCreateCommand(logger, logLevel, commandName, command, false, doc, null);
        }
        return command;
    }

    /**
     * Create a ChangeFormulaNameCommand which can be used to change the Name of the Formula specified.
     * @param doc a valid ReportDocument must be supplied
     */
    private ChangeFormulaNameCommand(final ReportDocument doc, String oldName, String newName)
    {
        // The base class does the rename; this class supplies the field lookup
        // and rename for a Formula
        super("Formula", doc, oldName, newName);
    }

    // base class method specialization
    @Override
    final FieldDefinition findField(String name)
    {
        return getCurrentReportDefinition().getFieldManager().getFormulaFieldByName(name);
    }

    @Override
    final void renameField(FieldDefinition field, String name) throws ReportModificationException
    {
        // The cast holds because findField returns only formulas from the field manager's formula
        // lookup.
        getCurrentReportDefinition().renameFormula((FormulaFieldDefinition)field, name);
    }
}
