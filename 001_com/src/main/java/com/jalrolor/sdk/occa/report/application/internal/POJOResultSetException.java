package com.jalrolor.sdk.occa.report.application.internal;

import java.sql.SQLException;

/**
 * The SQLException a POJOResultSet and its metadata throw for a bad column or a member that
 * cannot be read.
 */
public class POJOResultSetException extends SQLException
{
    private static final long serialVersionUID = 1L;

    public POJOResultSetException(String reason)
    {
        super(reason);
    }

    public POJOResultSetException(String reason, Throwable cause)
    {
        super(reason, cause);
    }

    public static void throwPOJOResultSetException(String reason)
            throws POJOResultSetException
    {
        throw new POJOResultSetException(reason);
    }
}
