package com.dranetor.reports.common;

/**
 * Base of the report edit commands: keeps the description and gives the plain behaviour of the
 * steps a command does not need (nothing to prepare, commit or dispose; redo runs execute again).
 */
public abstract class AbstractCommand implements CommandResult
{
    private final String description;

    protected AbstractCommand(String description)
    {
        this.description = description;
    }

    public String getDescription()
    {
        return this.description;
    }

    public String toString()
    {
        return this.getDescription();
    }

    /** Not undoable unless a subclass says so (as CommonCommand). */
    public boolean isUndoable()
    {
        return false;
    }

    public void prepare() throws CrystalException
    {
    }

    /**
     * Runs the command. The commands of this tree enter through several names (tryExecute,
     * apply, restore, ...); those that are run through execute() override it, so the base does
     * nothing here.
     */
    public void execute() throws CrystalException
    {
    }

    /**
     * Only undoable commands can be undone; a subclass that declares itself undoable overrides
     * this.
     */
    public void undo() throws CrystalException
    {
        throw new NotImplementedException("JRC00000011");
    }

    /** By default redo runs execute() again. */
    public void redo() throws CrystalException
    {
        this.execute();
    }

    public void commit() throws CrystalException
    {
    }

    public void dispose()
    {
    }

    public boolean hasPendingChild()
    {
        return false;
    }
}
