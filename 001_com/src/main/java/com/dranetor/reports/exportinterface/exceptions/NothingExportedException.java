package com.dranetor.reports.exportinterface.exceptions;

/**
 * Thrown when an export ends without having written any output, or when writing the output
 * failed.
 */
public class NothingExportedException extends AbstractCommonExportException
{
    public NothingExportedException()
    {
        super("NothingExported");
    }

    public NothingExportedException(Throwable cause)
    {
        super("NothingExported", cause);
    }
}
