package com.dranetor.reports.common;

/**
 * Thrown when an operation that cannot be undone (or is not supported) is asked for.
 */
public class NotUndoableException extends CrystalException
{
    public NotUndoableException()
    {
        super(CommonResources.getFactory(), "NotUndoable");
    }
}
