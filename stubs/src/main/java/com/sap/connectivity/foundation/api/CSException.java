package com.sap.connectivity.foundation.api;

/*
 * Stand-in for CSException of the connectivity platform API (com.sap.connectivity),
 * which no registry serves and no machine here has. Only the members the project calls.
 */
public class CSException extends Exception
{
    /** Number of a platform error. */
    public static final class ErrorID
    {
        private final int value;

        public ErrorID(int value)
        {
            this.value = value;
        }

        public int value()
        {
            return value;
        }
    }

    private final ErrorID id;

    public CSException(int id, String message)
    {
        super(message);
        this.id = new ErrorID(id);
    }

    public ErrorID ID()
    {
        return id;
    }
}
