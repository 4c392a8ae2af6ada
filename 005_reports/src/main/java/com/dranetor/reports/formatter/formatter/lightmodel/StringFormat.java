package com.dranetor.reports.formatter.formatter.lightmodel;

import com.dranetor.reports.formattedcontentmodel.IFCMStringFormat;
import com.dranetor.reports.reportdefinition.TextFormatProperties;

/**
 * Implements the IFCMStringFormat interface.
 *
 */
public class StringFormat implements IFCMStringFormat
{
	/**
	 * Getters read through to these properties on every call; nothing is cached here.
	 */
	final TextFormatProperties textFormat;

	/**
	 * Create a StringFormat with <i>textFormat</i> as its underlying format data.
	 * @param textFormat
	 */
	public StringFormat(TextFormatProperties textFormat)
	{
		this.textFormat = textFormat;
	}

	/*
	 * @see com.dranetor.reports.formattedcontentmodel.IFCMStringFormat#getFirstLineIndent()
	 */
	public int getFirstLineIndent()
	{
		// Returns the wrapped value as is, with no unit conversion.
		return textFormat.getFirstLineIndent();
	}

	/*
	 * @see com.dranetor.reports.formattedcontentmodel.IFCMStringFormat#getLeftIndent()
	 */
	public int getLeftIndent()
	{
		return textFormat.getLeftIndent();
	}

	/*
	 * @see com.dranetor.reports.formattedcontentmodel.IFCMStringFormat#getRightIndent()
	 */
	public int getRightIndent()
	{
		return textFormat.getRightIndent();
	}
}
