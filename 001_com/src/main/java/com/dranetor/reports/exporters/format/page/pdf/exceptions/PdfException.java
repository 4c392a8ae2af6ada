package com.dranetor.reports.exporters.format.page.pdf.exceptions;

import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.exporters.format.page.pdf.resources.PdfStringLoader;
import com.dranetor.reports.exportinterface2.exceptions.ExportException;

/**
 * The base class of all the specific PDF exceptions.
 */
public class PdfException extends ExportException
{
    private String detail = null;
    
	/**
	 * Message strings are resolved through the PDF string loader factory; no nested cause and no
	 * detail.
	 */
	public PdfException(String errKey, String msgKey, String id)
	{
		super(errKey, msgKey, PdfStringLoader.getFactory(), id, null);
	}
	
	/**
	 * Constructor.
	 * 
	 * @param errKey The error key.
	 * @param msgKey The message key.
	 * @param id The exception ID.
	 * @param nested The nested exception, if one exists.
	 */
	public PdfException(String errKey, String msgKey, String id, Throwable nested)
	{
		super(errKey, msgKey, PdfStringLoader.getFactory(), id, nested);
	}
	
	/**
	 * Constructor.
	 * 
	 * @param errKey The error key.
	 * @param msgKey The message key.
	 * @param id The exception ID.
	 * @param nested The nested exception, if one exists.
	 * @param detail The exception detail.
	 */
	public PdfException(String errKey, String msgKey, String id, Throwable nested, String detail)
	{
		// Only this constructor records a detail, so getDetail returns null for exceptions made by
		// the others.
		super(errKey, msgKey, PdfStringLoader.getFactory(), id, nested);
		this.detail = detail;
	}
    
    /**
     * Constructor.
     * 
     * @param errKey The error key.
     * @param msgKey The message key.
     * @param nested The nested exception.
     */
    public PdfException(String errKey, String msgKey, CrystalException nested)
    {
        // Passes no string loader factory or id, unlike the other constructors.
        super(errKey, msgKey, nested);
    }
    
    /**
     * Get the exception detail. 
     * It could include a string which doesn't directly describe the exception but is useful for solving the problem, 
     * such as where the exception happened or hints from an upper controller level. 
     * 
     * @return The exception detail. Null when the detail is not available
     */
	public String getDetail()
	{
		return this.detail;
	}
}
