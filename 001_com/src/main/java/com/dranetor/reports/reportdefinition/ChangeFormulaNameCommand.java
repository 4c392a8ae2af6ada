package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.Command;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Command to change the name of a formula field.
 * <dl>
 * <b>Note:</b>
 * <dd>This is currently implemented as a RENAME operation.
 * </dl>
 */
public class ChangeFormulaNameCommand extends RenameFieldCommand
{
    /**
     * Logger name is the shared command prefix plus this command's name.
     */
    private static String commandName = "ChangeFormulaNameCommand";

    private static Logger log;

    static
    {
        log = LogManager.getLogger("com.dranetor.reports.reportdefinition.ReportCommand." + commandName);
    }

    /**
     * Creates a new ChangeFormulaNameCommand.
     * 
     * @param reportDocument associated ReportDocument.
     * @param sFieldName original field name.
     * @param sNewFieldName new field name.
     * 
     * @return the command that was created
     */
    static public Command create(ReportDocument reportDocument,
        String sFieldName,
        String sNewFieldName
    ) throws ReportModificationException
    {
        // Log this command.
        if (log.isEnabled(COMMAND_LOG_LEVEL) )
        {
            // Command Log Arguments
            Object[] commandLogArguments =
            {
                "oldName=" + sFieldName,
                "newName=" + sNewFieldName
            };
            CommandLogHelper.logCommand(
                log,
                COMMAND_LOG_LEVEL,
                commandName,
                null,
                true,
                reportDocument,
                commandLogArguments);
        }

        ChangeFormulaNameCommand command =
            new ChangeFormulaNameCommand(reportDocument, sFieldName, sNewFieldName);

        // Rename validation runs here, so an invalid rename fails at creation instead of when
        // performed.
        command.validate();
        // Log the result of created command.
        if (log.isEnabled(COMMAND_LOG_LEVEL) )
        {
            CommandLogHelper.logCommand(
                log,
                COMMAND_LOG_LEVEL,
                commandName,
                command,
                false,
                reportDocument,
                null);
        }
        return command;
    }


    private ChangeFormulaNameCommand(ReportDocument reportDocument,
        String sFieldName,
        String sNewFieldName
    )
    {
        // "Formula" is the kind label passed to the rename base class.
        super("Formula", reportDocument, sFieldName, sNewFieldName);
    }

    /**
     * @see RenameFieldCommand#findField(String)
     */
    @Override
    final FieldDefinition findField(String fieldName)
    {
        IFieldManager fieldManager = getReportDefinition().getFieldManager();
        // Lookup is by formula name only, so renameField receives a formula field definition.
        return fieldManager.getFormulaFieldByName(fieldName);
    }

    /**
     * @see RenameFieldCommand#renameField(FieldDefinition, String)
     */
    @Override
    final void renameField(FieldDefinition fieldDefinition, String newFieldName)
    {
        // The cast relies on findField having returned a formula field definition.
        getReportDefinition().renameFormulaField((FormulaFieldDefinition)fieldDefinition, newFieldName);
    }
}
