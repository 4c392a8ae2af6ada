package com.dranetor.reports.common;

/** The base class of all command objects that perform edits. */

public abstract class CommonCommand
    implements Command
{

    protected String description;

    protected CommonCommand(String desc)
    {
        // The description may be null; logs then show "null".
        this.description = desc;
    }

    /**
     * Gets the description of the command.
     * @return the description of a command
     */
    @Override
    public String getDescription()
    {
        return this.description;
    }

    /**
     * Get the string rendering of the Command.
     * @return The description.
     */
    @Override
    public String toString()
    {
        return this.getDescription();
    }

    /**
     * Called before perform() to prepare the command.
     */
    protected void setup()
    {
        // Safe
    }

    /**
     * Called when the command is purged from the command stack, or after a command that is
     * not undoable has purged the undo stack.
     */
    protected void cleanup()
    {
        // Do nothing on default super call.
    }


    /**
     * Performs the command. redo() calls it again by default.
     */
    protected abstract void perform();

        /**
         * Return true if this command can be undone.
         * @return true if this command can be undone.
         */
    @Override
    public boolean isUndoable()
    {
        // Not undoable by default, so by default executing a command purges the whole history.
        return false;
    }

    /**
     * Returns true if this command needs to purge the undo stack.
     * This will only be consulted if isUndoable() returns false.
     *
     * @return true if purges are required
     */
    public boolean purgesUndoStack()
    {
        // Consulted only when isUndoable() returns false.
        return true;
    }

    /**
     * if this command can be undone, this method is called. Otherwise, its call is invalid.
     */
    protected void undo()
    {
        // Fires when a subclass declares itself undoable but does not override undo().
        assert !isUndoable();
        // only undoable commands can be undone
        throw new NotImplementedException("JRC00000011");
    }

    /**
     * if this command can be redone, this method is called.  Otherwise, this call is invalid.
     */
    protected void redo()
    {
        // By default redo repeats perform() without calling setup() again.
        perform();
    }


}
