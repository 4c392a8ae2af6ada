package com.dranetor.reports.reportdefinition;

/**
 * The same as MultipleCommands but the commands are undone in the reverse order
 */
public abstract class MultipleCommandsReverseUndo extends MultipleCommands
{
	
	public MultipleCommandsReverseUndo (ReportDocument doc, String commandName)
	{
		super (doc, commandName);
	}
	
	
	@Override
	protected void undo ()
	{
		// The last command added is undone first, after the ones added later are already reversed.
		for (int i = size() - 1 ; i >= 0 ; --i)
			getCommand (i).undo ();
	}
	

}
