package com.dranetor.undomanager;

/**
 * A parent undo unit is a composite and it contains other Undo units
 */
public interface IParentUndoUnit extends IUndoUnit
{
    /**
     * Add an undo unit into the composite. If another unit was already added, <code>onNextAdd</code>
     * is fired for it.
     * @param oUndoUnit The undo unit being added. Should not be <code>null</code>
     */
    void add(IUndoUnit oUndoUnit);

    /**
     * Closes the given Parent undo unit. If bCommit is true, the undo unit is added to this
     * composite.
     * @param oParentUndoUnit The composite being closed
     * @param bCommit If true, the given unit is added to this composite.
     */
    void closeChild(IParentUndoUnit oParentUndoUnit, boolean bCommit);

    /**
     * Checks recursively if the given undo unit is contained, directly or indirectly, by this object.
     * @param oUndoUnit The undo unit being searched
     * @return <code>true</code> if undo unit is found - <code>false</code> otherwise.
     */
    boolean contains(IUndoUnit oUndoUnit);

    /**
     * Gives the open parent state of this object.
     *
     * @return The open parent state of this object
     */
    OpenParentState getOpenParentState();

    /**
     * Opens the given undo unit as a nested child of this object.
     * All new units will be added to that new composite.
     * @param oParentUndoUnit the new open unit.
     */
    void openChild(IParentUndoUnit oParentUndoUnit);

}
