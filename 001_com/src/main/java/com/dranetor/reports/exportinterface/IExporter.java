/*
 * Common contract for exporters. Formats are enumerated by index up to getFormatCount, and one of
 * them becomes the active format. Format properties and preparation are keyed by an integer format
 * id, and an unknown id raises UnknownExportFormatException. The export itself is driven through
 * initExport, prepareToExport, startExport and termExport, and the last two can raise
 * ExportException.
 */
package com.dranetor.reports.exportinterface;

import com.dranetor.reports.common.Version;
import com.dranetor.reports.exportinterface.exceptions.ExportException;
import com.dranetor.reports.exportinterface.exceptions.UnknownExportFormatException;

public interface IExporter
{
    public abstract int getFormatCount();

    public abstract IFormat getNthExportFormat(int i);

    public abstract IFormat getActiveExportFormat();

    public abstract IExportFormatProperties getFormatProperties(int format_id)
        throws UnknownExportFormatException;

    public abstract boolean initExport(int format_id);

    public abstract void prepareToExport(int i, IExportFormatProperties format_properties)
        throws UnknownExportFormatException;

    public abstract void startExport() throws ExportException;

    public abstract void termExport() throws ExportException;

    public abstract Version getVersion();
}
