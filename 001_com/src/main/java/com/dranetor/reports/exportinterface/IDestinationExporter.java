/*
 * An exporter that can also deliver its output to a given file, reporting success as a boolean.
 */
package com.dranetor.reports.exportinterface;

import com.dranetor.reports.exportinterface.exceptions.ExportException;

import java.io.File;

public interface IDestinationExporter extends IExporter
{
    public abstract boolean exportToDestination(File file)
        throws ExportException;
}
