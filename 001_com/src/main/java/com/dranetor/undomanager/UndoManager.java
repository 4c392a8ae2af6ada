package com.dranetor.undomanager;

import com.dranetor.sdk.occa.report.lib.ReportSDKException;

import java.util.Iterator;
import java.util.Vector;

/**
 * Keeps the undo and redo stacks and the currently open composite. The state field decides where a
 * unit is recorded: IDLE and REDOING push to the undo stack, UNDOING pushes to the redo stack, and
 * RECOVERING records nothing.
 */
public class UndoManager implements IUndoManager
{
    private UndoState state = UndoState.IDLE;
    private IParentUndoUnit openUnit = null;
    private boolean enabled = true;
    private boolean cannotUndo = false;
    private UndoUnits openStack = new UndoUnits();
    private UndoUnits undoStack = new UndoUnits();
    private UndoUnits redoStack = new UndoUnits();
    private Vector listeners = new Vector();
    /**
     * Nothing shown ever sets this to false, so add always records.
     */
    private boolean recording = true;

    /**
     * <code>UndoManager</code> constructor
     */
    public UndoManager() {}

    /**
     * Adds an undo unit to the current open undo unit
     * @param oUndoUnit The undo object to be added. Should not be <code>null</code>
     */
    public void add(IUndoUnit oUndoUnit)
    {
        if (recording)
        {
            record(oUndoUnit);
        }
    }

    private void record(IUndoUnit oUndoUnit)
    {
        if (! enabled)
        {
            throw new UnsupportedOperationException();
        }

        // Never record nested operations during a rollback
        if (state == UndoState.RECOVERING)
        {
            return;
        }

        // If there is an open undo unit, add it there.
        if (openUnit != null)
        {
            // Once markUndoUnitCannotBeUndone is called, further units are dropped until the next
            // open resets the flag.
            if (!cannotUndo)
            {
                openUnit.add(oUndoUnit);
            }
        }
        else
        {
            switch(state.getValue())
            {
                // A new action recorded while idle invalidates the redo history, so the redo stack
                // is cleared first.
                case UndoState.IDLE_VALUE:
                    // Clear the redo stack
                    redoStack.clear();
                    // Do not let pushed object grow the stack beyond its constraints
                    undoStack.addBounded(oUndoUnit);
                    // Notify that the stacks changed
                    fireUndoStackChanged();
                    break;

                case UndoState.UNDOING_VALUE:
                    // Do not let pushed object grow the stack beyond its constraints
                    redoStack.addBounded(oUndoUnit);
                    break;

                case UndoState.REDOING_VALUE:
                    // Do not let pushed object grow the stack beyond its constraints
                    undoStack.addBounded(oUndoUnit);
                    break;
            }
        }
    }

    /**
     * Adds a listner to the UndoManager events
     * @param oUndoManagerEventListener The listener being added
     */
    public void addUndoManagerEventListener(IUndoManagerEventListener oUndoManagerEventListener)
    {
        listeners.add(oUndoManagerEventListener);
    }

    /**
     * Starts a new parent undo unit
     */
    public void beginUndoUnit(String sD)
    {
        IParentUndoUnit oParentUndoUnit = new ParentUndoUnit();
        oParentUndoUnit.setDescription(sD);
        open(oParentUndoUnit);
        // openStack keeps the composites begun here so that endUndoUnit can close the most recent
        // one.
        openStack.addBounded(oParentUndoUnit);
    }

    /**
     * Closes the current parent undo unit
     * @param oParentUndoUnit The open composite being closed
     * @param bCommit If true, the unit is kept; otherwise its changes are rolled back.
     */
    public void close(IParentUndoUnit oParentUndoUnit, boolean bCommit) throws ReportSDKException
    {
        if (oParentUndoUnit == null)
        {
            throw new NullPointerException();
        }

        if (!enabled)
        {
            throw new UnsupportedOperationException();
        }

        // With nothing open, only the close event is fired. This branch never rolls back, even if
        // bCommit is false.
        if (openUnit == null)
        {
            // Notify that undo unit was closed
            fireCloseUndoUnit();
        }
        else
        {
            // If closing a unit that nbot on top of stack
            if (openUnit != oParentUndoUnit)
            {
                openUnit.closeChild(oParentUndoUnit, bCommit);
            }
            else
            {
                IParentUndoUnit oClosingUnit = openUnit;
                // openUnit is cleared before record, so record pushes the closing unit onto a
                // stack instead of back into itself.
                openUnit = null; // at this point UndoManager.add() should not add to openUnit

                openStack.clear();

                // If currently openUnit undoing cannot be done
                if (cannotUndo)
                {
                    // Clear both undo stacks
                    undoStack.clear();
                    redoStack.clear();
                    // Notify that the undostack changed
                    fireUndoStackChanged();
                }
                if (bCommit)
                {
                    record(oClosingUnit);
                }
            }

            // If not committing, roll back the changes of the unit
            if (!bCommit)
            {
                // Rollback replays the unit while the state is RECOVERING, so the replay records
                // nothing and opens nothing. The previous state is restored afterwards.
                UndoState oUndoState = state;
                state = UndoState.RECOVERING;

                try
                {
                    // Carry out the unit while IUndoManager does not built a redo on this Undo event.
                    oParentUndoUnit.performDo(this);

                    switch (oUndoState.getValue())
                    {
                        // Clear the redo stack
                        case UndoState.IDLE_VALUE:
                            // Only a rollback that started from IDLE clears the redo stack.
                            redoStack.clear();
                    }
                }
                finally
                {
                    state = oUndoState;
                }
            }
            else
            {
                fireCloseUndoUnit();
            }
        }
    }

    /**
     * Discards the given undo unit and all units below it in its stack.
     * If <code>null</code> is given, both stacks are cleared.
     * @param oUndoUnit The undo unit from which to discard
     */
    public void discardFrom(IUndoUnit oUndoUnit)
    {
        if (!enabled)
        {
            throw new UnsupportedOperationException();
        }
        // If UndoManager has open unit
        if (openUnit != null)
        {
            // Passing null while a unit is open drops that unit without committing it; openStack
            // is left unchanged.
            if (oUndoUnit == null)
            {
                // Close open parent unit but do not commit it
                openUnit = null;
            }
        }

        // If object to remove has been given
        if (oUndoUnit != null)
        {
            // Remove undo unit from undo stack and if not there from redo stack
            if (!undoStack.discardFrom(oUndoUnit))
            {
                // The undo stack is searched first. A unit found in neither stack throws
                // UnsupportedOperationException, and no event fires.
                if (!redoStack.discardFrom(oUndoUnit))
                {
                    throw new UnsupportedOperationException();
                }
            }
        }
        else
        {
            // Otherwise clear the stacks
            undoStack.clear();
            redoStack.clear();
        }
        fireUndoStackChanged();
    }

    /**
     * Enables or disables this undo manager. If the status changes then:
     *
     * <li> The undo stack is emptied</li>
     * <li> The redo stack is emptied</li>
     * <li> While disabled, most interactions with this object will throw an exception.</li>
     *
     * @param bEnable The enable/disable status
     */
    public void enable(boolean bEnable)
    {
        // Both stacks are cleared only when the status actually changes. The open unit and
        // openStack are left alone.
        if (enabled != bEnable)
        {
            undoStack.clear();
            redoStack.clear();
            enabled = bEnable;
            fireUndoStackChanged();
        }
    }

    /**
     * Closes the current parent undo unit
     */
    public void endUndoUnit(boolean bCommit) throws ReportSDKException
    {
        // Throws NullPointerException (from close) when no unit was begun, because pop then
        // returns null.
        close((IParentUndoUnit)openStack.pop(), bCommit);
    }

    /**
     * Returns the last Redoable unit
     * @return The last <code>UndoUnit</code> in the Redo stack
     */
    public IUndoUnit getLastRedoUnit()
    {
        if (!enabled)
        {
            throw new UnsupportedOperationException();
        }
        IUndoUnit oUndoUnit = null;

        if (redoStack.size() != 0)
        {
            oUndoUnit = (IUndoUnit)redoStack.getLast();
        }

        return oUndoUnit;
    }

    /**
     * Returns the description of the last Redoable unit
     * @return The description of the last <code>UndoUnit</code>  in the Redo stack
     */
    public String getLastRedoDescription()
    {
        IUndoUnit oUndoUnit = getLastRedoUnit();

        return (oUndoUnit == null) ? null : oUndoUnit.getDescription();
    }

    /**
     * Returns the last undoable unit
     * @return The last  <code>UndoUnit</code>  in the Undo stack
     */
    public IUndoUnit getLastUndoUnit()
    {
        if (!enabled)
        {
            throw new UnsupportedOperationException();
        }
        IUndoUnit oUndoUnit = null;

        if (undoStack.size() != 0)
        {
            oUndoUnit = (IUndoUnit)undoStack.getLast();
        }

        return oUndoUnit;
    }

    /**
     * Returns the description of the last undoable unit
     * @return The description of the last <code>UndoUnit</code>  in the Undo stack
     */
    public String getLastUndoDescription()
    {
        IUndoUnit oUndoUnit = getLastUndoUnit();

        return (oUndoUnit == null) ? null : oUndoUnit.getDescription();
    }

    /**
     * Returns the maximum number of undo units.
     * @return The maximum number of undo units in the Undo stack.
     */
    public int getMaxNumOfUndoSteps()
    {
        return undoStack.getMaxSize();
    }

    /**
     * Returns the open parent undo unit state of the Undo Manager.
     * @return The open parent undo unit state for the Undo Manager.
     */
    public OpenParentState getOpenParentState()
    {
        if (!enabled)
        {
            // Returned while disabled; its getValue is 1, the same as ACTIVE.
            return OpenParentState.DISABLED;
        }
        else if (openUnit != null)
        {
            return openUnit.getOpenParentState();
        }
        return OpenParentState.NONE ;
    }

    /**
     * Returns <code>true</code> if there is an open undo unit.
     * @return <code>true</code> if there is an open undo unit.
     */
    public boolean isOpen()
    {
        return (openUnit != null);
    }

    /**
     * Returns an iterator to the redoable units
     * @return An iterator to the redo stack
     */
    public Iterator iterRedoable()
    {
        return redoStack.iterator();
    }

    /**
     * Returns an iterator to the undoable units
     * @return An iterator to the undo stack
     */
    public Iterator iterUndoable()
    {
        return undoStack.iterator();
    }

    /**
     * Marks the open undo unit as one that cannot be undone.
     */
    public void markUndoUnitCannotBeUndone()
    {
        if (openUnit != null)
        {
            cannotUndo = true;
        }
    }

    /**
     * Spawns a new open undo unit
     */
    public void open(IParentUndoUnit oParentUndoUnit)
    {
        if (!enabled)
        {
            throw new UnsupportedOperationException();
        }

        // Opens are ignored during a rollback, so replayed composites do not nest into anything.
        if (state.getValue() == UndoState.RECOVERING_VALUE)
        {
            return;
        }

        if (openUnit != null)
        {
            openUnit.openChild(oParentUndoUnit);
        }
        else
        {
            openUnit = oParentUndoUnit;
        }
        // Every open, including nested ones, resets the cannot-be-undone flag.
        cannotUndo = false;

        // Notify that undo unit was opened
        fireOpenUndoUnit();
    }

    /**
     * Redo actions down to a given undo unit.
     * @param oUndoUnit The undo unit to which to redo.
     */
    public void redoTo(IUndoUnit oUndoUnit) throws ReportSDKException
    {
        performUndoRedo(redoStack, undoStack, UndoState.REDOING, oUndoUnit);

        // Notify that the stacks changed
        fireUndoStackChanged();
     }

    /**
     * Removes a listener from the UndoManager events
     * @param oUndoManagerEventListener The listener being removed
     */
    public void removeUndoManagerEventListener(IUndoManagerEventListener oUndoManagerEventListener)
    {
        listeners.remove(oUndoManagerEventListener);
    }

    /**
     * Listeners are notified in order of registration. The first exception stops the loop and is
     * rethrown wrapped.
     */
    private void fireOpenUndoUnit()
    {
        try
        {
            // The size is read once, so a listener added during notification is not called in this
            // round.
            Object[] aListeners = listeners.toArray();
            int nSize = aListeners.length;
            for (int nIndex = 0;nIndex < nSize;nIndex++)
            {
                ((IUndoManagerEventListener)aListeners[nIndex]).onOpenUndoUnit();
            }
        }
        catch(Throwable oException)
        {
            throw new UndoManagerListenerException(oException);
        }
    }

    private void fireCloseUndoUnit()
    {
        try 
        {
            Object[] aListeners = listeners.toArray();
            int nSize = aListeners.length;
            for (int nIndex = 0;nIndex < nSize;nIndex++)
            {
                ((IUndoManagerEventListener)aListeners[nIndex]).onCloseUndoUnit();
            }

        }
        catch(Throwable oException)
        {
            throw new UndoManagerListenerException(oException);
        }
    }
    private void fireUndoStackChanged()
    {
        try 
        {
            Object[] aListeners = listeners.toArray();
            int nSize = aListeners.length;
            for (int nIndex = 0;nIndex < nSize;nIndex++)
            {
                ((IUndoManagerEventListener)aListeners[nIndex]).onUndoStackChanged();
            }
        }
        catch(Throwable oException)
        {
            throw new UndoManagerListenerException(oException);
        }
    }

    /**
     * Sets the maximum number of allowed undo units in the Undo stack
     * @param nMaxNumOfUndoSteps The maximum allowed undo units
     */
    public void setMaxNumOfUndoSteps(int nMaxNumOfUndoSteps)
    {
        undoStack.setMaxSize(nMaxNumOfUndoSteps);
    }

    /**
     * Undo actions down to a given undo unit.
     * @param oUndoUnit The undo unit to which to undo.
     */
    public void undoTo(IUndoUnit oUndoUnit) throws ReportSDKException
    {
        performUndoRedo(undoStack, redoStack, UndoState.UNDOING, oUndoUnit);

        // Notify that the stacks changed
        fireUndoStackChanged();
    }


    /**
     * Moves units from fromStack to toStack. Each popped unit replays itself, which opens a
     * composite, and the manager's state sends that composite onto toStack. If oUndoUnit is null,
     * only the top unit is processed; otherwise units are popped down to and including oUndoUnit.
     */
    private void performUndoRedo(UndoUnits fromStack /* eg undoStack */, UndoUnits toStack /* eg redoStack */, UndoState todo, IUndoUnit oUndoUnit) throws ReportSDKException
    {
        if (!enabled)
        {
            throw new UnsupportedOperationException();
        }

        // Keep the current state
        state = todo;

        // Get the old last object in the redo stack
        IUndoUnit oLastToStackObject = null;
        // The top of toStack is remembered as the rollback boundary; units pushed above it during
        // this call are undone if it fails.
        if (toStack.size() != 0)
        {
            oLastToStackObject = (IUndoUnit)toStack.getLast();
        }

        IUndoUnit iLastUnit = null;
        Vector aDoneUnits = new Vector();

        try
        {
            // If no object to remove has been given
            if (oUndoUnit == null)
            {
                // Remove and redo the last undo unit from undo stack, which should take care of the redo objects
                oUndoUnit = fromStack.pop();
                if (oUndoUnit != null)
                {
                    iLastUnit = oUndoUnit;
                    oUndoUnit.performDo(this);
                }
                else
                {
                    ReportSDKException.throwReportSDKException(-2147215368,"", new IllegalArgumentException());
                }
            }
            else
            {
                // Only top-level units of fromStack are accepted as targets, not units nested
                // inside composites.
                if (fromStack.containsUnit(oUndoUnit, ExistOptions.SHALLOW))
                {
                    IUndoUnit oUndoUnitFromStack = null;
                    do
                    {
                        oUndoUnitFromStack = fromStack.pop();
                        if (oUndoUnitFromStack != null)
                        {
                            // Carry out last undo by UndoManager putting it in redo stack thanks to being open
                            // All further added units into undoStack are added to the same redo unit added by the this undo
                            if (iLastUnit != null)
                            {
                                aDoneUnits.add(iLastUnit);
                            }
                            iLastUnit = oUndoUnitFromStack;
                            oUndoUnitFromStack.performDo(this);
                        }
                        else
                        {
                            ReportSDKException.throwReportSDKException(-2147215368,"", new NullPointerException());
                        }

                    } while ((oUndoUnitFromStack != oUndoUnit));
                }
                else
                {
                    ReportSDKException.throwReportSDKException(-2147215368,"", new IllegalArgumentException());
                }
            }
        }
        catch (Exception oException)
        {
            // Rethrow exception if it is already a ReportSDKException
            if (oException instanceof ReportSDKException)
            {
                // Errors with this code are rethrown without rollback. They include the
                // empty-stack and unit-not-found cases, which change neither stack.
                if (((ReportSDKException)oException).errorCode() == -2147215368)
                {
                    throw (ReportSDKException)oException;
                }
            }

            // Rethrow listener exception without clearing stacks
            if (oException instanceof UndoManagerListenerException)
            {
                throw (UndoManagerListenerException)oException;
            }

            // Change state to recovering so that nested calls to undo are disabled (sort of transaction boundaries)
            state = UndoState.RECOVERING;

            // Attempt to recover by undoing Units until the last one of the current do action
            try
            {
                // Remove objects from active stack
                while ((oUndoUnit = toStack.pop()) != null)
                {
                    // Units pushed during this call are popped and replayed until the remembered
                    // top is reached and pushed back. With an empty toStack, everything pushed is
                    // replayed.
                    if ((oUndoUnit == oLastToStackObject))
                    {
                        // Re-add the old last one
                        toStack.addBounded(oLastToStackObject);
                        break;
                    }
                    else
                    {
                        oUndoUnit.performDo(this);
                    }
                }
                // The unit that failed is restored to its content before the replay and returned
                // to fromStack. Units processed earlier in the same call are returned above it.
                if (iLastUnit instanceof ParentUndoUnit)
                {
                    ((ParentUndoUnit)iLastUnit).restore();
                }
                fromStack.addBounded(iLastUnit);
                for (int nIndex = aDoneUnits.size() - 1; nIndex >= 0; nIndex--)
                {
                    IUndoUnit oDoneUnit = (IUndoUnit)aDoneUnits.elementAt(nIndex);
                    if (oDoneUnit instanceof ParentUndoUnit)
                    {
                        ((ParentUndoUnit)oDoneUnit).restore();
                    }
                    fromStack.addBounded(oDoneUnit);
                }
            }
            catch (Exception oException1)
            {
                // If the rollback fails too, both stacks are emptied, because their contents can
                // no longer be trusted to match.
                fromStack.clear();
                toStack.clear();
                // Notify that the stacks changed
                fireUndoStackChanged();
            }
        //Rethrow exception
            ReportSDKException.throwReportSDKException(-2147215368, oException.getMessage(),oException);
        }
        finally
        {
            // Set state back to idle
            state = UndoState.IDLE;
        }
    }

    // ************************************************************************
    //
    //  UM internals
    //
    // ************************************************************************

    UndoState getState()
    {
        return state;
    }
}
