/*
 * Adapts report-definition boolean field properties to the formatted content model's boolean
 * format, reading the output type from the wrapped properties on each call.
 */
package com.dranetor.reports.formatter.formatter.lightmodel;

import com.priterio.sdk.enums.BooleanOutputType;
import com.dranetor.reports.formattedcontentmodel.IFCMBooleanFormat;
import com.dranetor.reports.reportdefinition.BooleanFieldProperties;

/**
 * Implements IFCMBooleanFormat interface.
 */
public class BooleanFormat implements IFCMBooleanFormat
{
	/**
	 * Set once by the constructor and never replaced afterwards.
	 */
	final BooleanFieldProperties reportBooleanFormat;

	/**
	 * Constructor.
	 * @param reportBooleanFormat the (read-only) wrapped-object
	 */
	public BooleanFormat(BooleanFieldProperties reportBooleanFormat)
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
