package com.torvevia.priterio.viewer.core;

/**
 * Interface for RecordSources which may represent the export source 
 * of a returned file.
 */
public interface ExportSource extends RecordSource 
{
    /**
     * Is the export file a data stream?
     */
    public boolean isExportFileStream();
}
