package com.jalrolor.reports.queryengine;

import java.sql.SQLException;

/**
 * <p>Thrown when a database logon fails.</p>
 * <p>If created from a SQLException, its error code is reported
 * to the caller.
 *
 */
public class LogonFailureException extends QueryEngineException
{
    /** The error code of the SQLException, if any. */
    private Integer errorCode = null;

    /** Default constructor. */
    public LogonFailureException()
    {
        super(QueryEngineResources.getFactory(), "LogonFailed");
    }

    /**
     * @param e is the SQLException this exception is caused.
     * We save its error code for later.
     */
    public LogonFailureException(SQLException e)
    {
        super(QueryEngineResources.getFactory(),
            "LogonError", e, e);
        this.errorCode = new Integer(e.getErrorCode());
    }


    /**
     * Gets the error code
     * @return The error code or null if not known.
     */
    public Integer getErrorCode()
    {
        return this.errorCode;
    }
}
