/*
 * Creates the RTF exporter at version 1.0, registering an RtfExportFormat at index 0. It then
 * binds the inherited logger to this class before its first message.
 */
package com.dranetor.reports.exporters.format.page.rtf;

import com.dranetor.reports.exportcore.FormatExporterBase;
import com.dranetor.reports.common.Version;

public class RTFExporter extends FormatExporterBase
{
    public static final int RTF_FORMAT_INDEX = 0;

    public RTFExporter()
    {
        // The base class is built first, so the registry and logger used below already exist.
        super(new Version(1,0));

        // Register supported formats
        registerFormat( RTF_FORMAT_INDEX, new RtfExportFormat(RTF_FORMAT_INDEX) );

        logger.setLogger( this.getClass() );
        logger.logInfo( "RTFExporter created" );
    }
}
