package com.dranetor.reports.exportinterface.exceptions;

/**
 * Thrown when a page export is started without a page formatter to take the pages from.
 */
public class NoPageFormatterException extends AbstractCommonExportException
{
    public NoPageFormatterException()
    {
        super("NoPageFormatter");
    }
}
