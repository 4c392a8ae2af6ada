package com.dranetor.reports.exporters.format.page.pdf.exceptions;

/**
 * Exception signifying an IO-related exception has occurred when writing data
 * to the underlying file.
 * <p>
 */
public class PdfFileIOException extends PdfException
{
	/**
	 * Constructor
	 * @param inMsg Error message.
	 */
	public PdfFileIOException(String inMsg)
	{
		// The message argument is passed as the error key with an empty message key.
		super(inMsg, "", "FileIOError");
	}
	
	/**
	 * Constructor
	 * @param inMsg Error message.
	 * @param detail Exception detail
	 * @param nested  Inner exception.
	 */
	public PdfFileIOException(String inMsg, String detail, Throwable nested)
	{
		// The detail argument fills the message key slot of the parent, not the detail field, so
		// getDetail stays null.
		super(inMsg, detail, "FileIOError", nested);
	}
}
