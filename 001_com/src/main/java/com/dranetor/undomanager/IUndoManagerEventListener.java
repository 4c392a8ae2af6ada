/*
 * UndoManager calls these when a unit opens or closes, or stacks change.
 */
package com.dranetor.undomanager;

public interface IUndoManagerEventListener
{
    public void onOpenUndoUnit();

    public void onCloseUndoUnit();

    public void onUndoStackChanged();
}
