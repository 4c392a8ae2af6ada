package com.dranetor.reports.queryengine;

import java.sql.SQLException;

/**
 * The logon attempt failed.
 *
 */
public class LogonException extends QueryEngineException {
    /**
     * Used when there is no underlying JDBC error to report.
     */
    public LogonException() {
        super(QueryEngineResources.getFactory(), "LogonFailed");
    }

    /**
     * The specified SQLException resulted in a logon error.
     *
     * @param sqlException
     *            The exception thrown by JDBC.
     */
    public LogonException(SQLException sqlException) {
        // The driver's localized text fills the message, and the SQLException is kept as the
        // cause.
        super(QueryEngineResources.getFactory(), "LogonError", sqlException
                .getLocalizedMessage(), sqlException);
    }
}
