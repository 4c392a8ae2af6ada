/*
 * Groups child commands into one command whose lifecycle calls run over the list in insertion
 * order. prepare, execute, undo and redo each forward to every child, and subclasses fill the list
 * through addCommand before those calls.
 */
package com.dranetor.reports.reportdefinition;

import java.util.ArrayList;
import java.util.List;

/**
 * A ReportDefinition command that handles a large number of sub-operations as a unit.
 */
public abstract class MultipleCommands extends ReportCommand
{
	
	/**
	 * The commands handled as a unit by this command.
	 */
	private List<ReportCommand> commands = new ArrayList<>();
	
	
	public MultipleCommands (ReportDocument doc, String commandName)
	{
		super (doc, commandName);
	}
	
	
	protected void addCommand (ReportCommand command)			{commands.add (command);}
	protected int size ()										{return commands.size ();}
	protected ReportCommand getCommand (int idx)				{return commands.get (idx);}
	protected void clearCommands ()								{commands.clear ();}
	@Override
	protected void execute ()				{for (ReportCommand command : commands) command.execute ();}
	/**
	 * After cleanup the list reference is null, so no other method of this class may be called on
	 * the same instance afterwards.
	 */
	@Override
	protected void cleanup (){clearCommands ();commands = null;}
	@Override
	protected void prepare () {for (ReportCommand command : commands)command.prepare ();}
	
	

	/**
	 * True only when every child is undoable; an empty list also yields true.
	 */
	@Override
	public boolean isUndoable ()
	{
		for (ReportCommand command : commands)
			if (!command.isUndoable ())return false;
		return true;
	}
	
	
	@Override
	protected void undo ()			{for (ReportCommand command : commands) command.undo ();}
	@Override
	protected void redo ()		{for (ReportCommand command : commands) command.redo ();}

}
