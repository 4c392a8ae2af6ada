package com.dranetor.reports.exporters.destination.disk;

import com.dranetor.reports.exportcore.DestinationFormatOptions;

/**
 * This class is the format options for Disk destination works with.
 *
 */
public class DiskFormatOptions extends DestinationFormatOptions
{
	/** Copy constructor. */
	public DiskFormatOptions(DestinationFormatOptions options)
	{
		super(options);
	}

	public DiskFormatOptions()
	{
		super();
	}

	public DiskFormatOptions copyFrom(DiskFormatOptions options)
	{
		// This class adds no fields, so copying the base options copies everything; returns this
		// so calls can be chained.
		super.copyFrom(options);
		return this;
	}

}
