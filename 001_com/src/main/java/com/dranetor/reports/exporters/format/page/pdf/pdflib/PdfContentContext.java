package com.dranetor.reports.exporters.format.page.pdf.pdflib;

/**
 * The place a content writer sends its operators to: the print stream of the content stream
 * that is being written.
 */
interface PdfContentContext
{
    /**
     * This returns the print stream that operators are written to.
     */
    PdfPrintStream getStream();

    /**
     * This returns the print stream that operators are written to, as getStream does.
     */
    PdfPrintStream getPrintStream();
}
