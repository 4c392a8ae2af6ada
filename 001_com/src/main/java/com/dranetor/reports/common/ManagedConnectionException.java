package com.dranetor.reports.common;

/**
 * Query engine exception telling that the driver's managed (pooled or container) connection could not be accessed.
 */
public class ManagedConnectionException extends QueryEngineException
{
    public ManagedConnectionException(String leadingMessage, String resourceName, CrystalException causedByException)
    {
        super (leadingMessage, resourceName, causedByException);
    }
}
