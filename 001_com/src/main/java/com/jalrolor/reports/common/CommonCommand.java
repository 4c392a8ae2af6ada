package com.jalrolor.reports.common;

import com.jalrolor.reports.common.asserts.CrystalAssert;

/**
 * Base command class for commands executed by the {@link CommandManager}.
 * 
 * The command manager first calls prepare() and then perform(). Errors are
 * reported by throwing an exception. Undoable commands are then kept on the
 * undo stack so that undo() and redo() can be called as needed; purged
 * commands are notified through dispose().
 */
public abstract class CommonCommand implements Command
{
	protected String name;

	protected CommonCommand(String name)
	{
		this.name = name;
	}

	public String getName()
	{
		return (this.name);
	}

	public String toString()
	{
		return (this.getName());
	}

	/**
	 * The Default is that commands are not undoable
	 */
	public boolean isUndoable()
	{
		// Subclasses that return true must also override undo(), which otherwise throws.
		return (false);
	}
	
    /**
     * Indicates whether executing this non-undoable command purges the undo stack.
     * This has no effect if the command is undoable.
     */
    public boolean purgesUndoStack()
    {
        // With this default, a non-undoable command clears all undo history when executed.
        return true;
    }
    

	protected void prepare() throws CrystalException
	{
	}	

	protected abstract void perform() throws CrystalException;
		
	protected void undo() throws CrystalException
	{
		// Reaching here for an undoable command means the subclass forgot to override undo.
		CrystalAssert.assertTrue(!isUndoable());
		throw new NotImplementedException();
	}

	protected void redo() throws CrystalException
	{
		// By default redo simply runs perform() again without prepare(), so perform must be
		// repeatable.
		perform();
	}


	protected void dispose(){};

}
