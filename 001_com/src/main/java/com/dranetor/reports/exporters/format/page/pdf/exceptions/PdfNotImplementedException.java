package com.dranetor.reports.exporters.format.page.pdf.exceptions;

/**
 * Signifies the requested functionality is not yet implemented.
 * <p>
 */
public class PdfNotImplementedException extends PdfException
{
	/**
	 * Constructor
	 * @param inMsg Exception description
	 */
	public PdfNotImplementedException(String inMsg)
	{
		// The message argument is passed as the error key with an empty message key.
		super(inMsg, "", "NotImplemented");
	}
}
