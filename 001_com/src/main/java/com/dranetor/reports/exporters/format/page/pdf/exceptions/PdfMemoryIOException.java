package com.dranetor.reports.exporters.format.page.pdf.exceptions;

/**
 * Signifies an IO-related exception occurred when writing to a memory stream.
 * <p>
 */
public class PdfMemoryIOException extends PdfException
{
	/**
	 * Constructor
	 * @param inMsg Error message.
	 */
	public PdfMemoryIOException(String inMsg)
	{
		// The message argument is passed as the error key with an empty message key.
		super(inMsg, "", "MemoryIOError");
	}
	
	/**
	 * Constructor
	 * @param inMsg Error message.
	 * @param detail Exception detail
	 * @param nested  Inner exception.
	 */
	public PdfMemoryIOException(String inMsg, String detail, Throwable nested)
	{
		// The detail argument goes to the message key, so getDetail returns null.
		super(inMsg, detail, "MemoryIOError", nested);
	}
}
