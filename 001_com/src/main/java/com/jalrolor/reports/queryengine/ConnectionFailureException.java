package com.jalrolor.reports.queryengine;

import java.sql.SQLException;

/**
 * <p>Thrown when the database cannot be reached (server, network, database name or the
 * connection settings), as opposed to a LogonFailureException for rejected credentials.</p>
 */
public class ConnectionFailureException extends QueryEngineException
{
    /**
     * @param messageID the resource key of the message.
     */
    public ConnectionFailureException(String messageID)
    {
        super(QueryEngineResources.getFactory(), messageID);
    }

    /**
     * @param e the SQLException the connection attempt failed with.
     */
    public ConnectionFailureException(SQLException e)
    {
        super(QueryEngineResources.getFactory(), "ConnectionFailed", e, e);
    }
}
