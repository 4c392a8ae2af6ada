package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.Command;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Report parameter field rename command
 * Renames the parameter described by an <code>ParameterFieldDefinition</code>.<p>
 * 
 *
 */
public class ChangeParameterNameCommand extends FieldRenameCommand
{
	/**
	 * Constructs a command to rename a parameter
	 * @param clientDoc The report to which this command is applied
	 * @param oldName The name of the field to change
	 * @param newName The new name for the field
	 * @return The command object 
	 */
	public static Command createRenameCommand(ReportDocument clientDoc, String oldName, String newName) throws ReportModificationException
	{
        if (logger.isEnabled(logLevel))
        {
            Object[] params = new Object[] {"oldName=" + oldName, "newName=" + newName};
            CommandLogHelper.logCreateCommand(logger, logLevel, commandName, null, true, clientDoc, params);
        }

        // The command is built first and then checked with the inherited validate. It is returned
        // only if that check passes.
        ChangeParameterNameCommand cmd = new ChangeParameterNameCommand(clientDoc, oldName, newName);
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
	 * @param oldName The name of the parameter to change
	 * @param newName The new name for the field
	 */
	private ChangeParameterNameCommand(ReportDocument clientDoc, String oldName, String newName)
	{
		// The base class receives "Parameter" and both names. findField and renameField below
		// supply the lookup and rename for parameter fields.
		super( "Parameter", clientDoc, oldName, newName );
	}

	/** {@inheritDoc} */
	@Override
	final FieldDefinition findField( String name )
    {
		// The search covers parameter fields only, so another kind of field with the same name is
		// not found here.
		return this.getCurrentReportDefinition().getFieldManager().findParameterField(name);
	}

	/** {@inheritDoc} */
	@Override
	final void renameField(FieldDefinition field, String name )
    {
		// Any FieldDefinition that is not a ParameterFieldDefinition fails this cast with a
		// ClassCastException.
		getCurrentReportDefinition().renameParameterField((ParameterFieldDefinition)field, name);
	}

	protected String oldName;

	protected String newName;

	/** The command name */
    private static String commandName = "ChangeParameterNameCommand";

   /** Our log4j Logger */
    private static Logger logger = LogManager.getLogger("com.jalrolor.reports.reportdefinition.ReportCommand."
            + ChangeParameterNameCommand.commandName);
}
