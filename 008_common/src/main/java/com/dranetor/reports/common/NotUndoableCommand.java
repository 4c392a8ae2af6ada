package com.dranetor.reports.common;

/**
 * A command that cannot be undone; its execution does nothing.
 */


public class NotUndoableCommand extends AbstractCommand
{

    public NotUndoableCommand()
    {
        super("NotUndoableCommand");
    }

    /**
     * Intentionally empty.
     */
    protected void execute() throws CrystalException
    {
    }
}
