package com.dranetor.reports.common;

/**
 * Construct exceptions associated with JDBC, such as an unknown column type.
 */

public class JdbcErrorException extends QueryEngineException
{
    /**
     * Constructor with a leading message, a resource name and a cause.
     * @param leadingMessage the leading message such as "unknown column type"
     * @param resourceName the name of a resource with more text
     * @param causedByException any exception which caused this one to be thrown.
     */
    public JdbcErrorException(String leadingMessage, String resourceName, CrystalException causedByException)
    {
        super (leadingMessage, resourceName, causedByException);
    }
}
