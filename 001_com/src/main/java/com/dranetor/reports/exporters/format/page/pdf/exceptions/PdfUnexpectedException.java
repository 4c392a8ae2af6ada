package com.dranetor.reports.exporters.format.page.pdf.exceptions;

import com.dranetor.reports.common.CrystalException;

/**
 * Signifies some unexpected error occurred.
 * <p>
 */
public class PdfUnexpectedException extends PdfException
{
	/**
	 * Constructor
	 * @param inMsg Error message.
	 */
	public PdfUnexpectedException(String inMsg)
	{
		super(inMsg, "", "UnexpectedError");
	}
	
	/**
	 * Constructor
	 * @param inMsg Error message.
	 * @param detail Exception detail
	 * @param nested  Inner exception.
	 */
	public PdfUnexpectedException(String inMsg, String detail, Throwable nested)
	{
		// The detail argument goes to the message key, so getDetail returns null.
		super(inMsg, detail, "UnexpectedError", nested);
	}
	
	/**
	 * Constructor
	 * @param inMsg Error message.
	 * @param detail Exception detail
	 * @param nested  Inner CrystalException.
	 */
	public PdfUnexpectedException(String inMsg, String detail, CrystalException nested)
	{
		// Uses the parent form without an id or string factory.
		super(inMsg, detail, nested);
	}
}
