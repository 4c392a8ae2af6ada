package com.dranetor.reports.exportinterface.exceptions;

/**
 * Thrown when a destination exporter is asked for a destination it does not offer, or cannot
 * finish one.
 */
public class UnknownExportDestinationException extends AbstractCommonExportException
{
    public UnknownExportDestinationException()
    {
        super("UnknownExportDestination");
    }
}
