package com.dranetor.reports.exporters.format.page.pdf.pdflib;

import com.dranetor.reports.exporters.format.page.pdf.exceptions.PdfExportError;

/**
 * Base class for annotation dictionaries with optional /Rect and /Border
 * entries.
 */

public abstract class PdfAnnotation2 extends PdfDictionary {

    /** The bounding rectangle of the annotation */
    protected PdfRectangleArray rect;

    /** The border Specification for the annotation */
    protected FontEncoding border;

    /**
     * Creates a new default annotation
     */
    public PdfAnnotation2()
            throws PdfExportError {
        super();

        rect = null;
        border = null;
    }

    /**
     * Release our content object references, then those of the base class.
     */
    public void release() {
        this.rect = null;
        this.border = null;

        // Fields are cleared before the base release so no references remain here once the
        // dictionary is released.
        super.release();
    }

    /**
     * Adds the /Rect and /Border entries when set, then writes the
     * dictionary entries.
     **/
    void writeEntries(PdfWriter out)
            throws PdfExportError {
    // Entries are added at write time, so a rectangle or border set after construction is still
    // included; unset ones are left out.
    if (null != rect)
        putWrapped ("/Rect", rect);
    if (null != border)
        putWrapped("/Border", border);

    /* populate */
    super.writeEntries(out);
    }

    /**
     * Returns the annotation bounding rectangle
     * @return the annotation rectangle
     **/
    public PdfRectangleArray getRect() {
    return this.rect;
    }

    /**
     * Sets the annotation bounding rectangle
     * @param rect The annotation rectangle
     **/
    public void setRect(PdfRectangleArray rect) {
    this.rect = rect;
    }

    /**
     * Sets the border specification for the annotation.
     * @param del a border specification
     **/
    public void setBorder(FontEncoding del) {
    this.border = del;
    }

    /**
     * Get the border specification for the annotation.
     * @return a border specification
     **/
    public FontEncoding getBorder() {
    return border;
    }
}
