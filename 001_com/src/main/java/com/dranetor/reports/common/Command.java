package com.dranetor.reports.common;

/**
 * The Command object encapsulates a change that is made on an object which may or may not be
 * undoable (or redoable).
 */

public interface Command
{
    /**
     * Used in CommandManager's log messages.
     */
    String getDescription();
    /**
     * Decides whether CommandManager keeps the command for undo.
     */
    boolean isUndoable();
}
