/*
 * Callbacks from UndoManager; an exception thrown here reaches the caller wrapped in
 * UndoManagerListenerException.
 */
package com.jalrolor.undomanager;

public interface IUndoManagerEventListener {

    void onOpenUndoUnit();

    void onCloseUndoUnit();

    void onUndoStackChanged();
}
