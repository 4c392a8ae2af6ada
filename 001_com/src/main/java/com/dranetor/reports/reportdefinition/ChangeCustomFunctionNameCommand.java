package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.Command;
import com.dranetor.reports.common.GeneralException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class ChangeCustomFunctionNameCommand extends RenameFieldCommand
{
    private static String commandName = "ChangeCustomFunctionNameCommand";

    private static Logger log;

    static
    {
        // Logger name is the shared command prefix plus this command's name, so all command
        // loggers sit under one parent.
        log = LogManager.getLogger("com.dranetor.reports.reportdefinition.ReportCommand." + commandName);
    }

    /**
     * Creates a new ChangeCustomFunctionNameCommand.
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
            // Logged once before creation with the raw arguments, and again after creation with
            // the built command.
            CommandLogHelper.logCommand(
                log,
                COMMAND_LOG_LEVEL,
                commandName,
                null,
                true,
                reportDocument,
                commandLogArguments);
        }

        ChangeCustomFunctionNameCommand command =
            new ChangeCustomFunctionNameCommand(reportDocument, sFieldName, sNewFieldName);

        // Rename validation runs here, so an invalid rename fails at creation instead of when the
        // command is performed.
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

    private ChangeCustomFunctionNameCommand(ReportDocument reportDocument,
        String sFieldName,
        String sNewFieldName
    )
    {
        // "CustomFunction" is the kind label passed to the rename base class.
        super("CustomFunction", reportDocument, sFieldName, sNewFieldName);
    }

    /**
     * @see RenameFieldCommand#findField(String)
     */
    @Override
    final FieldDefinition findField(String fieldName)
    {
        IFieldManager fieldManager = getReportDefinition().getFieldManager();
        // Lookup is by custom function name only; other field kinds with the same name are not
        // matched.
        return  fieldManager.getCustomFunctionByName(fieldName);
    }

    /**
     * @see RenameFieldCommand#renameField(FieldDefinition, String)
     */
    @Override
    final void renameField(FieldDefinition fieldDefinition, String newFieldName)
    {

        // Keep a reference to the modified field so that the command
        // can be undone and redone
        try
        {
            // Kept so execute and undo can clear and restore the original name on this same
            // definition.
            field = (CustomFunctionFieldDefinition)fieldDefinition;

            getReportDefinition().setCustomFunctionFormula(field, newFieldName);
        }
        catch (ReportModificationException e)
        {
            // ReportModificationException is rethrown unchecked as GeneralException, keeping the
            // original as the cause.
            throw new GeneralException("JRC99999999", "", e);
        }
    }

    //
    // Methods to perform and undo execution of this command.  These override
    // the base class methods and are marked final
    /**
     * @see RenameFieldCommand#execute()
     */
    @Override
    protected final void execute()
    {
        // Log this command's execution.
        if (log.isEnabled(COMMAND_LOG_LEVEL) )
        {
            CommandLogHelper.logPerform(
                log,
                COMMAND_LOG_LEVEL,
                commandName,
                this,
                true,
                getDocument());
        }
        // The base rename runs first; the original name is read and cleared only after it.
        super.execute();
        // Saved before clearing, so undo has a value to restore.
        originalName = field.getFunctionName();
        field.setFunctionName("");
        // Log this command's execution.
        if (log.isEnabled(COMMAND_LOG_LEVEL) )
        {
            CommandLogHelper.logPerform(
                log,
                COMMAND_LOG_LEVEL,
                commandName,
                this,
                false,
                getDocument());
        }
    }

    /**
     * @see RenameFieldCommand#undo()
     */
    @Override
    protected final void undo()
    {
        // Log this command's execution.
        if (log.isEnabled(COMMAND_LOG_LEVEL) )
        {
            CommandLogHelper.logUndo(
                log,
                COMMAND_LOG_LEVEL,
                commandName,
                this,
                true,
                getDocument());
        }
        super.undo();
        // Restored after the base undo, the reverse of the order used in execute.
        field.setFunctionName(originalName);
        // Log this command's execution.
        if (log.isEnabled(COMMAND_LOG_LEVEL) )
        {
            CommandLogHelper.logUndo(
                log,
                COMMAND_LOG_LEVEL,
                commandName,
                this,
                false,
                getDocument());
        }
    }

    /**
     * Field def for the field being renamed
     */
    private CustomFunctionFieldDefinition field;

    /**
     * Stores the value cleared on execute so it can be restored on undo
     */
    private String originalName;

}
