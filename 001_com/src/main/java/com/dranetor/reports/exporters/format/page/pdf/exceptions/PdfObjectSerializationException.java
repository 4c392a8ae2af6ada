package com.dranetor.reports.exporters.format.page.pdf.exceptions;

import com.dranetor.reports.common.CrystalException;

/**
 * Signifies an error has occurred while converting objects to PDF data.
 * <p>
 */
public class PdfObjectSerializationException extends PdfException
{
	/**
	 * Constructor
	 * @param inMsg Error message.
	 */
	public PdfObjectSerializationException(String inMsg)
	{
		super(inMsg, "", "ObjectSerializationError");
	}
	
	/**
	 * Constructor
	 * @param inMsg Error message.
	 * @param detail Exception detail
	 * @param nested Inner exception.
	 */
	public PdfObjectSerializationException(String inMsg, String detail, Throwable nested)
	{
		// The detail argument goes to the message key, so getDetail returns null.
		super(inMsg, detail, "ObjectSerializationError", nested);
	}
    
    /**
     * Constructor
     * @param inMsg Error message.
     * @param detail Exception detail
     * @param nested  Inner CrystalException.
     */
    public PdfObjectSerializationException(String inMsg, String detail, CrystalException nested)
    {
        // Uses the parent form without an id or string factory.
        super(inMsg, detail, nested);
    }
}
