package com.dranetor.reports.exportinterface.exceptions;

/**
 * Thrown when the exported output could not be written (an I/O error while writing the pages,
 * such as a full disk); the I/O error is kept as the cause.
 */
public class DiskFullExportException extends AbstractCommonExportException
{
    public DiskFullExportException(Throwable cause)
    {
        super("DiskFull", cause);
    }
}
