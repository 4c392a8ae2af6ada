package com.dranetor.reports.common;

import com.dranetor.reports.common.assertions.Assert;

/**
 * A standard base class to build your own command objects from. Define a command
 * by extending it, calling super(shortname) in the constructor and implementing
 * the execute method.
 */
public abstract class CommandBase implements Describable {

    protected String name;

    protected CommandBase(String moniker) {
        name = moniker;
    }

    /* get the 'name' of the command */
    public String getLabel() {
        return name;
    }

    public String toString() {
        return getLabel();
    }


    /**
     * Hook for derived classes; does nothing by default.
     * @throws CrystalException
     */
    protected void onBegin() throws CrystalException {
     }

    /**
     * Hook for derived classes; does nothing by default.
     */
    protected void onEnd() {
    }

    /**
     * Derived classes might override this method.
     *
     * @return False by default.
     */
    public boolean isEnabled()
    {
        // Disabled by default. rejectUndo relies on this and asserts that the command is not
        // enabled.
        return false;
    }

    public boolean isDisplayable() {
        return true;
    }

    /** This method does whatever "execution" means.
     * @throws CrystalException
     */
    protected abstract void execute() throws CrystalException;

    /**
     * Asserts that the command is not enabled and rejects the undo.
     *
     * @throws com.dranetor.reports.common.NotUndoableException always.
     * @throws CrystalException
     */
    protected void rejectUndo() throws CrystalException {
        // This method always throws; it never returns normally.
        Assert.assertTrue(!isEnabled());
        throw new NotUndoableException();
    }

    protected void redo() throws CrystalException {
        // By default, redo simply runs execute again. Commands where a second run behaves
        // differently must override it.
        execute();
    }
}
