package com.dranetor.reports.exporters.format.page.pdf.exceptions;

/**
 * Signifies that an error occurred while rendering a report onto a page.
 * <p>
 */
public class PdfPageDrawingException extends PdfException
{
    /**
     * Constructor
     * @param inMsg Error message.
     */
    public PdfPageDrawingException(String inMsg)
    {
        // The message argument is passed as the error key with an empty message key.
        super(inMsg, "", "PageDrawingError");
    }
    
    /**
     * Constructor
     * @param inMsg Error message.
     * @param detail Exception detail
     * @param nested  Inner exception.
     */
    public PdfPageDrawingException(String inMsg, String detail, Throwable nested)
    {
        // The detail argument goes to the message key, so getDetail returns null.
        super(inMsg, detail, "PageDrawingError", nested);
    }
}
