package com.dranetor.reports.exportinterface.exceptions;

/**
 * Thrown when an export is started before a format exporter has been chosen and set up.
 */
public class ExportFormatterNotInitializedException extends AbstractCommonExportException
{
    public ExportFormatterNotInitializedException()
    {
        super("ExportFormatterNotInitialized");
    }
}
