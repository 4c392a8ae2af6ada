package com.dranetor.undomanager;

import com.dranetor.sdk.occa.report.lib.ReportSDKException;

import java.util.Iterator;

/**
 * UndoManager coordinator
 */
public interface IUndoManager
{
    /**
     * Adds an undo unit to the current open undo unit
     * @param oUndoUnit The undo object to be added. Should not be <code>null</code>
     */
    void add(IUndoUnit oUndoUnit);

    /**
     * Adds a listner to the UndoManager events
     * @param oUndoManagerEventListener The listener being added
     */
    void addUndoManagerEventListener(IUndoManagerEventListener oUndoManagerEventListener);

    /**
     * Starts a new parent undo unit
     */
    void beginUndoUnit(String name);

    /**
     * Closes the current parent undo unit
     * @param oParentUndoUnit The open composite being closed
     * @param bCommit If true, the unit is kept; otherwise its changes are rolled back.
     */
    void close(IParentUndoUnit oParentUndoUnit, boolean bCommit) throws ReportSDKException;

    /**
     * Discards the given undo unit and all units below it in its stack.
     * If <code>null</code> is given, both stacks are cleared.
     * @param oUndoUnit The undo unit from which to discard
     */
    void discardFrom(IUndoUnit oUndoUnit);

    /**
     * Enables or disables this undo manager. If the status changes then:
     *
     * <li> The undo stack is emptied</li>
     * <li> The redo stack is emptied</li>
     * <li> While disabled, most interactions with this object will throw an exception.</li>
     *
     * @param bEnable The enable/disable status
     */
    void enable(boolean bEnable);


    /**
     * Closes the current parent undo unit
     */
    void endUndoUnit(boolean bCommit) throws ReportSDKException;

    /**
     * Returns the last Redoable unit
     * @return The last <code>UndoUnit</code> in the Redo stack
     */
    IUndoUnit getLastRedoUnit();

    /**
     * Returns the description of the last Redoable unit
     * @return The description of the last <code>UndoUnit</code>  in the Redo stack
     */
    String getLastRedoDescription();

    /**
     * Returns the last undoable unit
     * @return The last  <code>UndoUnit</code>  in the Undo stack
     */
    IUndoUnit getLastUndoUnit();

    /**
     * Returns the description of the last undoable unit
     * @return The description of the last <code>UndoUnit</code>  in the Undo stack
     */
    String getLastUndoDescription();

    /**
     * Returns the maximum number of undo units.
     * @return The maximum number of undo units in the Undo stack.
     */
    int getMaxNumOfUndoSteps();

    /**
     * Returns the open parent undo unit state of the Undo Manager.
     * @return The open parent undo unit state for the Undo Manager.
     */
    OpenParentState getOpenParentState();

    /**
     * Returns <code>true</code> if there is an open undo unit.
     * @return <code>true</code> if there is an open undo unit.
     */
    boolean isOpen();

    /**
     * Returns an iterator to the redoable units
     * @return An iterator to the redo stack
     */
    Iterator iterRedoable();


    /**
     * Returns an iterator to the undoable units
     * @return An iterator to the undo stack
     */
    Iterator iterUndoable();


    /**
     * Marks the open undo unit as one that cannot be undone.
     */
    void markUndoUnitCannotBeUndone();

    /**
     * Spawns a new open undo unit
     */
    void open(IParentUndoUnit oParentUndoUnit);

    /**
     * Redo actions down to a given undo unit.
     * @param oUndoUnit The undo unit to which to redo.
     */
    void redoTo(IUndoUnit oUndoUnit) throws ReportSDKException;


    /**
     * Removes a listener from the UndoManager events
     * @param oUndoManagerEventListener The listener being removed
     */
    void removeUndoManagerEventListener(IUndoManagerEventListener oUndoManagerEventListener);


    /**
     * Sets the maximum number of allowed undo units in the Undo stack
     * @param nMaxNumOfUndoSteps The maximum allowed undo units
     */
    void setMaxNumOfUndoSteps(int nMaxNumOfUndoSteps);



    /**
     * Undo actions down to a given undo unit.
     * @param oUndoUnit The undo unit to which to undo.
     */
    void undoTo(IUndoUnit oUndoUnit) throws ReportSDKException;
}
