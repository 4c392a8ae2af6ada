package com.dranetor.reports.exporters.destination.disk;

import com.dranetor.reports.common.Version;
import com.dranetor.reports.exportcore.DestinationExporterBase;
import com.dranetor.reports.exportinterface.IDestinationExporter;

/**
 * DiskExporter is the ExportJob for disk destinations.
 *
 */
public class DiskExporter extends DestinationExporterBase implements IDestinationExporter
{
	/** This is the index for the Disk format. */
	public static final int DISK_FORMAT_INDEX = 0;

	/**
	 * Default constructor.
	 */
	public DiskExporter()
	{
		// set the version for this exporter to 1.0
		super (new Version(1, 0));

		// Registers the one disk format under index 0; the index passed to DiskFormat is the same
		// as its registration key.
		registerFormat(DISK_FORMAT_INDEX, new DiskFormat(DISK_FORMAT_INDEX));
		// Binds the inherited logger to this class before the first message, so the creation
		// message is logged under DiskExporter.
		logger.setLogger(this.getClass());
		logger.logInfo("DiskExporter created");
	}
}
