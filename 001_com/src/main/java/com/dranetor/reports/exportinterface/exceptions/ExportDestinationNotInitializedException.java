package com.dranetor.reports.exportinterface.exceptions;

/**
 * Thrown when an export is started before its destination exporter has been set up.
 */
public class ExportDestinationNotInitializedException extends AbstractCommonExportException
{
    public ExportDestinationNotInitializedException()
    {
        super("ExportDestinationNotInitialized");
    }
}
