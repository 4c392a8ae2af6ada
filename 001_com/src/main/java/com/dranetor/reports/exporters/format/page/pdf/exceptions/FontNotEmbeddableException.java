package com.dranetor.reports.exporters.format.page.pdf.exceptions;

import java.awt.Font;

/**
 * A font-not embeddable exception is thrown when a font is unable to be embedded into a PDF document.
 * <p>
 */
public class FontNotEmbeddableException extends Exception
{
    /**
     * Constructor
     * @param theFont Font that is not embeddable 
     */
    public FontNotEmbeddableException(Font theFont)
    {
        super();
    }
}
