package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.Command;
import com.jalrolor.reports.common.CrystalException;
import com.jalrolor.reports.common.InvalidArgumentException;
import com.jalrolor.reports.common.value.DateTimeValue;

/**
 *	The ChangeObjectRepositoryPropertyCommand class changes a ReportObject's
 *	repository string ID and time stamp.
 */
public class ChangeObjectRepositoryPropertyCommand
	extends ChangeObjectCommand
{

	/**
	 * @return The repository property command
	 */
	public static Command createRepositoryPropertyCommand(ReportDocument clientDoc,
		ReportObject obj, String newStringID, DateTimeValue newTimeStamp)
		throws InvalidArgumentException
	{
		// checkTargetExists is the only check made before the command is returned.
		ChangeObjectRepositoryPropertyCommand command =
		    new ChangeObjectRepositoryPropertyCommand(
				clientDoc, obj, newStringID, newTimeStamp);

		command.checkTargetExists();
		return command;
	}

	/** Constructor is private so that only the create method can be used.
	 */
	private ChangeObjectRepositoryPropertyCommand(ReportDocument clientDoc,
			                                      ReportObject reportObject,
			                                      String a_newStringID,
			                                      DateTimeValue a_newTimeStamp)
	{
		super(clientDoc, commandName, reportObject);
		newValue = a_newStringID;
		// The current ID and time stamp are read at construction, so undo restores the values the
		// object had when the command was created.
		oldValue = reportObject.getText();
		newDate = a_newTimeStamp;
		oldDate = reportObject.getDateTime();
	}

	/** Executes the command.
	 */
	@Override
	protected void redo() throws CrystalException
    {
		ReportObject reportObj = getReportObject();
		// The ID and time stamp are always written as a pair, both here and in undo.
		reportObj.setText(newValue); 
		reportObj.setDateTime(newDate);
    }

	/**  {@inheritDoc} */
	@Override
	public boolean isUndoable()
	{
		return true;
	}

	/** Undoes the command.
	 */
	@Override
	protected void undo()  throws CrystalException
    {
		// Undo writes back both values saved in the constructor.
		ReportObject reportObj = getReportObject();
		reportObj.setText(oldValue);
		reportObj.setDateTime(oldDate);
    }

	/** 
	 * The name of this <code>Command</code>.
	 */
    private static String commandName =
        "ChangeObjectRepositoryPropertyCommand";

	/** 
	 * The old Repository stringID
	 */
	private String oldValue;

	/** 
	 * The new Repository stringID
	 */
	private String newValue;

	/** 
	 * The old TimeStamp
	 */
	private DateTimeValue oldDate;

	/** 
	 * The new TimeStamp
	 */
	private DateTimeValue newDate;

}
