/*
 * An exporter that renders a formatted content model, given as an IFCMModeller, and hands its
 * output to an IDestinationExporter. Setting the destination can fail with
 * ExportFormatterNotInitializedException.
 */
package com.dranetor.reports.exportinterface;

import com.dranetor.reports.exportinterface.exceptions.ExportException;
import com.dranetor.reports.exportinterface.exceptions.ExportFormatterNotInitializedException;
import com.dranetor.reports.formattedcontentmodel.IFCMModeller;

public interface IFormatExporter extends IExporter
{
    public abstract void setExportDestination(IDestinationExporter destination)
        throws ExportFormatterNotInitializedException;

    public abstract boolean exportContent(IFCMModeller modeller)
        throws ExportException;
}
