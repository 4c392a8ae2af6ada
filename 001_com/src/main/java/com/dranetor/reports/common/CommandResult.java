package com.dranetor.reports.common;

/**
 * A report edit command as its factories hand it out (the create methods of the command classes)
 * and as composite commands and the document run it: prepare, execute, then undo/redo or commit.
 */
public interface CommandResult extends Command
{
    /** Gets the command ready before execute(); may look up the objects it changes. */
    void prepare() throws CrystalException;

    void execute() throws CrystalException;

    void undo() throws CrystalException;

    void redo() throws CrystalException;

    /** Makes the executed change final; after this the command is no longer undone. */
    void commit() throws CrystalException;

    /** Lets go of what the command holds; no other call is made afterwards. */
    void dispose();

    /** True when a part of this command still has work that has not been executed. */
    boolean hasPendingChild();
}
