/*
 * Wraps a text deletion as a report command. create returns null for a null definition, a null
 * text object, or a negative start or length. execute passes start and length to the target text
 * object's deleteText.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.CommandException;

public class DeleteTextCommand extends ReportCommand2
{
	private DeleteTextCommand(ReportDefinition rd, TextObject2 context, int start, int length)
	{
		super(rd, "DeleteTextCommand", context);
		this.start = start;
		this.length = length;
	}


	public static com.dranetor.reports.common.CommandResult create(ReportDefinition rd, TextObject2 to, int start, int length)
	{
		if(rd == null || to == null)
			return null;
		if(start < 0 || length < 0)
			return null;
		else
			return new DeleteTextCommand(rd, to, start, length);
	}


	public boolean canUndo()
	{
		return true;
	}


	public void execute()
	throws CommandException
	{
		((TextObject2)getTarget()).deleteText(start, length);
	}


	private int start;


	private int length;
}
