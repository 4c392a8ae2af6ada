package com.dranetor.reports.exporters.format.page.pdf.exceptions;

/**
 * An unsupported image format exception is thrown when an image is not in 
 * a recognized image format.
 * <p>
 */
public class PdfUnsupportedImageFormatException extends PdfException
{
    public PdfUnsupportedImageFormatException(String theMsg)
    {
        // The message argument is passed as the error key with an empty message key.
        super(theMsg, "", "UnsupportedImageFormat");
    }
}
