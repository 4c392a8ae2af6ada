/*
 * Wraps a Throwable thrown by an undo manager event listener.
 */
package com.dranetor.undomanager;

public class UndoManagerListenerException extends RuntimeException
{
    public UndoManagerListenerException(Throwable cause)
    {
        super(cause);
    }
}
