package com.dranetor.reports.exportinterface.exceptions;

/**
 * Thrown when an exporter is asked for a format it does not offer, or cannot finish one.
 */
public class UnknownExportFormatException extends AbstractCommonExportException
{
    public UnknownExportFormatException()
    {
        super("UnknownExportFormat");
    }
}
