package com.dranetor.reports.common;

/**
 * Query engine exception telling that a BLOB column's rowset could not be retrieved.
 */
public class BlobRowsetRtrievingErrorException extends QueryEngineException
{
    public BlobRowsetRtrievingErrorException(String leadingMessage, String resourceName, CrystalException causedByException)
    {
        super (leadingMessage, resourceName, causedByException);
    }
}
