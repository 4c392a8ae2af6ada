/*
 * Defines a QueryEngineException subtype whose only constructor passes its message, resource name
 * and cause unchanged to the superclass.
 */
package com.dranetor.reports.common;

public class JdbcDriverNotFoundException extends QueryEngineException
{
    public JdbcDriverNotFoundException(String leadingMessage, String resourceName, CrystalException causedByException)
    {
        super(leadingMessage, resourceName, causedByException);
    }
}
