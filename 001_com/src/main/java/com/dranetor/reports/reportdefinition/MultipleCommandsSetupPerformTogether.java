package com.dranetor.reports.reportdefinition;

/**
 * Like MultipleCommandsReverseUndo but each command is prepared right before it is
 * executed, instead of all commands being prepared ahead of execution.
 */
public abstract class MultipleCommandsSetupPerformTogether extends MultipleCommandsReverseUndo
{
	public MultipleCommandsSetupPerformTogether (ReportDocument doc, String commandName)
	{
		super (doc, commandName);
	}
	
	// Each command is prepared in execute ().
	@Override
	protected void prepare (){}

	
	@Override
	protected void execute ()
	{
		int s = size ();
		for (int i = 0 ; i < s ; ++i)
		{
			ReportCommand command = getCommand (i);
			// Preparing just before executing lets each command see the state left by the commands
			// executed before it.
			command.prepare ();
			command.execute ();
		}
	}
}
