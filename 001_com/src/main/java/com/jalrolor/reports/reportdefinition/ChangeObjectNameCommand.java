package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.CDObjectWithName;
import com.jalrolor.reports.common.Command;
import com.jalrolor.reports.common.CrystalException;
import com.jalrolor.reports.common.InvalidArgumentException;
import com.jalrolor.reports.common.asserts.CrystalAssert;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * A change name command for a report object.
 */
public class ChangeObjectNameCommand extends ChangeObjectCommand
{
    /**
	 * Function to return a rename object command.
	 * @param clientDoc This <code>ReportDocument</code>
	 * @param reportObject The <code>ReportObject</code> to rename
	 * @param newName The new name for this <code>ReportObject</code>
	 * @return A rename object command.
	 * @exception InvalidArgumentException An argument is missing or the new name is invalid or already in use.
	 */
	public static Command createRenameCommand(ReportDocument clientDoc,ReportObject reportObject,String newName) throws InvalidArgumentException
	{
		// The entry log is written before any argument is checked, so a request that is rejected
		// still leaves its arguments in the log. The isEnabled guard skips building the parameter
		// array when this level is off.
		if (logger.isEnabled(logLevel))
        {
			Object[] params = new Object[] {"reportObject=" + reportObject, "newName=" + newName};
            CommandLogHelper.logCreateCommand(logger, logLevel, commandName, null, true, clientDoc, params);
        }
		// Validate the arguments are useful
		CrystalAssert.assertTrue(clientDoc != null && reportObject != null && newName != null);
		// The assert above only reports the problem. This test is what actually rejects a null
		// argument or an invalid name at run time.
		if (clientDoc == null || reportObject == null || newName == null || !CDObjectWithName.isValidName(newName))
			{throw new InvalidArgumentException();}
		// Create the command
		ChangeObjectCommand renameObjectCommand = new ChangeObjectNameCommand(clientDoc,reportObject,newName);
		// Make sure it will (almost certainly) be acceptable to execute
		renameObjectCommand.checkTargetExists();
		// This exit log is reached only if the command was built and passed checkTargetExists.
		if (logger.isEnabled(logLevel))
        {
            CommandLogHelper.logCreateCommand(logger, logLevel, commandName, renameObjectCommand, false, clientDoc, null);
        }
		return renameObjectCommand;
	}

	/**
	 * The constructor is private, so instances come only from createRenameCommand, which validates
	 * them first.
	 */
	private ChangeObjectNameCommand(ReportDocument clientDoc, ReportObject reportObj, String name)
    {
		super(clientDoc, commandName, reportObj);
		// The old name is read when the command is built, not when it runs. Undo restores the name
		// the object had at construction.
		oldName = reportObj.getName(); // name before the operation
		newName = name;
	}

	/** {@inheritDoc} */
	@Override
	public void checkTargetExists() throws InvalidArgumentException
    {
		super.checkTargetExists();
		if (!CDObjectWithName.isValidName(this.newName))
        {
			throw new InvalidArgumentException(ReportDefinitionResources.getFactory(), "ObjectNameIsInvalid");
        }
		// This finds whichever object currently holds newName, if any.
		Object old = this.getReportDocument().lookupNamedObject(this.newName);
		// A match on the target object itself is allowed, so renaming an object to its own current
		// name passes.
		if (old != null && old != this.getReportObject())
        {
            throw new InvalidArgumentException(ReportDefinitionResources.getFactory(),
					                           "ObjectNameIsDuplicate",
		                                       this.newName); // not allowed to use this name
        }
	}

	/** {@inheritDoc} */
	@Override
	protected void redo() throws CrystalException
    {
        if (logger.isEnabled(logLevel))
        {
            CommandLogHelper.logPerform(logger, logLevel, commandName, this, true, this.getReportDocument());
        }
		ReportObject reportObject = this.getReportObject();
		// A failed rename is reported by a false return, not by an exception. It is turned into a
		// ReportModificationException here.
		boolean result = this.getCurrentReportDefinition().renameReportObject(reportObject,newName);
		if (!result)
        {
            // getName() is read after the failed rename, so the message shows the name the object
            // holds now.
            final String[] args = {this.getCommandName(), reportObject.getName(), newName};
            throw new ReportModificationException(ReportDefinitionResources.getFactory(),
												  "ReportModificationError",
                                                  args);
        }
        if (logger.isEnabled(logLevel))
        {
            CommandLogHelper.logPerform(logger, logLevel, commandName, this, false, this.getReportDocument());
        }
    }

	/** {@inheritDoc} */
	@Override
	public boolean isUndoable()
	{
		return true;
	}

	/** {@inheritDoc} */
	@Override
	protected void undo() throws CrystalException
    {
        if (logger.isEnabled(logLevel))
        {
            CommandLogHelper.logUndo(logger, logLevel, commandName, this, true, this.getReportDocument());
        }
		ReportObject reportObject = this.getReportObject();
		// Undo restores the name captured in the constructor. A false result is reported the same
		// way as in apply.
		boolean result = this.getCurrentReportDefinition().renameReportObject(reportObject,oldName);
		if (!result)
        {
            final String[] args = {this.getCommandName(), reportObject.getName(), oldName};
            throw new ReportModificationException(ReportDefinitionResources.getFactory(),
												  "ReportModificationError",
                                                  args);
        }
        if (logger.isEnabled(logLevel))
        {
            CommandLogHelper.logUndo(logger, logLevel, commandName, this, false, this.getReportDocument());
        }
	}

    /** The old name for this <code>ReportObject</code> */
    protected String oldName;

    /** The new name for this <code>ReportObject</code> */
    protected String newName;

    /** The command name */
    private static String commandName = "ChangeObjectNameCommand";

    /** Our log4j Logger */
    private static Logger logger = LogManager.getLogger("com.jalrolor.reports.reportdefinition.ReportCommand."
            + ChangeObjectNameCommand.commandName);

}
