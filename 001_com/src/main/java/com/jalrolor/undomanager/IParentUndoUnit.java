/*
 * An undo unit that groups other units; openChild and closeChild nest groups, and addUnit goes to
 * the innermost open child.
 */
package com.jalrolor.undomanager;

public interface IParentUndoUnit extends IUndoUnit {

    void addUnit(IUndoUnit unit);

    void closeChild(IParentUndoUnit child, boolean commit);

    boolean containsUnit(IUndoUnit unit);

    OpenParentState getOpenParentState();

    void openChild(IParentUndoUnit child);
}
