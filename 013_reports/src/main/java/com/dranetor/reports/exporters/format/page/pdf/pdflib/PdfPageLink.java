package com.dranetor.reports.exporters.format.page.pdf.pdflib;

/**
 * Holds a reference to a document until it is cleared.
 */
public class PdfPageLink {
    /** The referenced document. */
    private PdfDocument2 page;

    /**
     * Creates a new instance referencing the given document.
     *
     * @param page      The referenced document.
     */
    public PdfPageLink(PdfDocument2 page) {
        // The reference is kept until clearPage is called, so the document stays reachable as long
        // as this link is.
        this.page   = page;
    }

    void clearPage() {
        this.page = null;
    }
}
