package com.dranetor.reports.exporters.destination.disk;

import com.dranetor.reports.exportcore.DestinationFormat;
import com.dranetor.reports.exportcore.FormatterBase;
import com.dranetor.reports.exportinterface.IExportFormatProperties;

/**
 * The disk destination format.
 *
 */
public class DiskFormat extends DestinationFormat
{
	/** Currently available format options. */
	protected DiskFormatOptions formatOptions = new DiskFormatOptions();

	/**
	 * Constructor
	 */
	public DiskFormat(int formatIndex)
	{
		super("Disk", formatIndex);
	}

	public IExportFormatProperties getFormatProperties()
	{
		// Returns the held options object itself, so a caller's changes alter this format's
		// options.
		return formatOptions;
	}

	/**
	 * Create an instance of the disk destination formatter.
	 * @return An instance of the disk destination formatter.
	 */
	public FormatterBase getFormatter()
	{
		// Each call builds a new DiskDestination, which creates its own fresh options rather than
		// using this format's.
		return new DiskDestination(this);
	}
}
