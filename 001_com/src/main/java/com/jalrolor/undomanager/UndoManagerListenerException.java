/*
 * Unchecked wrapper for a failed listener callback; applyUnits rethrows it at once and does not
 * roll back.
 */
package com.jalrolor.undomanager;

public class UndoManagerListenerException extends RuntimeException {

    public UndoManagerListenerException(Throwable e) {
        super(e);
    }
}
