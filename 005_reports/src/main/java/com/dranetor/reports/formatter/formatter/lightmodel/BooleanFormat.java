package com.dranetor.reports.formatter.formatter.lightmodel;

import com.dranetor.reports.common.types.BooleanOutputType;
import com.dranetor.reports.formattedcontentmodel.IFCMBooleanFormat;
import com.dranetor.reports.reportdefinition.BooleanFormatProperties;

/**
 * Implements IFCMBooleanFormat interface.
 */
public class BooleanFormat implements IFCMBooleanFormat
{
	/**
	 * Every getter reads through to these properties, so later changes to them show up here.
	 */
	final BooleanFormatProperties reportBooleanFormat;

	/**
	 * Constructor.
	 * @param reportBooleanFormat the (read-only) wrapped-object
	 */
	public BooleanFormat(BooleanFormatProperties reportBooleanFormat)
	{
		this.reportBooleanFormat = reportBooleanFormat;
	}
	
	/*
	 * @see com.dranetor.reports.formattedcontentmodel.IFCMBooleanFormat#getOutputType()
	 */
	public BooleanOutputType getOutputType()
	{
		return reportBooleanFormat.getOutputType();
	}

}
