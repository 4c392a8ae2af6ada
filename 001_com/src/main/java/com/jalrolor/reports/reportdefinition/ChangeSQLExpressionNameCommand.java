package com.jalrolor.reports.reportdefinition;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Report SQL definition field renaming command
 * Renames the SQL expression described by an <code>SQLExpressionFieldDefinition</code>.<p>
 * 
 *
 */
public class ChangeSQLExpressionNameCommand extends FieldRenameCommand
{
	/**
	 * Constructs a command to rename a SQL expression field
	 * @param clientDoc The report to which this command is applied
	 * @param oldName The name of the SQL definition field to change
	 * @param newName The new name for the field
	 * @return The command object 
	 */
	public static ChangeSQLExpressionNameCommand createRenameCommand(ReportDocument clientDoc, String oldName, String newName) throws ReportModificationException
	{
        if (logger.isEnabled(logLevel))
        {
            Object[] params = new Object[] {"oldName=" + oldName, "newName=" + newName};
            CommandLogHelper.logCreateCommand(logger, logLevel, commandName, null, true, clientDoc, params);
        }

        // The command is built first and then checked with the inherited validate. It is returned
        // only if that check passes.
        ChangeSQLExpressionNameCommand cmd = new ChangeSQLExpressionNameCommand(clientDoc, oldName, newName);
        cmd.validateRename();
        if (logger.isEnabled(logLevel))
        {
            CommandLogHelper.logCreateCommand(logger, logLevel, commandName, cmd, false, clientDoc, null);
        }
        return cmd;
    }

	/**
	 * Private constructor used by the create method to construct the command.
	 * @param clientDoc The report to which this command is applied
	 * @param oldName The name of the SQL definition field to change
	 * @param newName The new name for the field
	 */
	private ChangeSQLExpressionNameCommand(ReportDocument clientDoc, String oldName, String newName)
	{
		// The base class receives "SQLExpression" and both names. findField and renameField below
		// supply the lookup and rename for SQL expression fields.
		super( "SQLExpression", clientDoc, oldName, newName );
	}

	/** Looks up the SQL expression field with the given name. */
	@Override
	final FieldDefinition findField(String name)
    {
		// Only SQL expression fields are searched, so fields of other kinds with the same name are
		// ignored.
		return this.getCurrentReportDefinition().getFieldManager().findSQLExpressionField(name);
	}

	/** Renames the given SQL expression field. */
	@Override
	final void renameField(FieldDefinition field, String name)
    {
		// A FieldDefinition of any other type fails this cast with a ClassCastException.
		getCurrentReportDefinition().renameSQLExpressionField((SQLExpressionFieldDefinition)field, name);
	}
	/** The command name */
    private static String commandName = "ChangeSQLExpressionNameCommand";

    /** Our log4j Logger */
    private static Logger logger = LogManager.getLogger("com.jalrolor.reports.reportdefinition.ReportCommand."
            + ChangeSQLExpressionNameCommand.commandName);
}
