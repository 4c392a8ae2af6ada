package com.jalrolor.reports.reportdefinition;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Report running total field renaming command
 * Renames the running total field described by an <code>RunningTotalFieldDefinition</code>.<p>
 * 
 *
 */
public class ChangeRunningTotalNameCommand extends FieldRenameCommand
{
	/**
	 * Constructs a command to rename a running total field
	 * @param clientDoc The report to which this command is applied
	 * @param oldName The name of the field to change
	 * @param newName The new name for the field
	 * @return The command object 
	 */
	public static ChangeRunningTotalNameCommand createRenameCommand(ReportDocument clientDoc, String oldName, String newName) throws ReportModificationException
	{
        if (logger.isEnabled(logLevel))
        {
            Object[] params = new Object[] {"oldName=" + oldName, "newName=" + newName};
            CommandLogHelper.logCreateCommand(logger, logLevel, commandName, null, true, clientDoc, params);
        }

        // The command is built first and then checked with the inherited validate. It is returned
        // only if that check passes.
        ChangeRunningTotalNameCommand cmd = new ChangeRunningTotalNameCommand(clientDoc, oldName, newName);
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
	 * @param oldName The name of the running total field to change
	 * @param newName The new name for the field
	 */
	private ChangeRunningTotalNameCommand(ReportDocument clientDoc, String oldName, String newName)
	{
		// The base class receives "RunningTotal" and both names. findField and renameField below
		// supply the lookup and rename for running total fields.
		super( "RunningTotal", clientDoc, oldName, newName );
	}

	/** Looks up the running total field with the given name. */
	@Override
	final FieldDefinition findField( String name )
    {
		// Only running total fields are searched, so a field of another kind with the same name
		// does not match.
		return this.getCurrentReportDefinition().getFieldManager().findRunningTotalField(name);
	}

	/** {@inheritDoc} */
	@Override
	final void renameField( FieldDefinition field, String name )
    {
		// A FieldDefinition of any other type fails this cast with a ClassCastException.
		getCurrentReportDefinition().renameRunningTotalField((RunningTotalFieldDefinition)field, name);
	}

	/** The command name */
    private static String commandName = "ChangeRunningTotalNameCommand";

    /** Our log4j Logger */
    private static Logger logger = LogManager.getLogger("com.jalrolor.reports.reportdefinition.ReportCommand."
            + ChangeRunningTotalNameCommand.commandName);
}
