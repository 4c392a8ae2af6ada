package com.dranetor.reports.common;

/**
 * Construct exception associated with JNDI.
 */

public class JndiNotFoundException extends QueryEngineException
{
    /**
     * Constructor with a leading message, a resource name and a cause.
     * @param leadingMessage the leading message
     * @param resourceName the name of a resource with more text
     * @param causedByException any exception which caused this one to be thrown.
     */
    public JndiNotFoundException(String leadingMessage, String resourceName, CrystalException causedByException)
    {
        super (leadingMessage, resourceName, causedByException);
    }
}
