package com.dranetor.reports.exporters.format.page.pdf.pdflib;

import com.dranetor.reports.exporters.format.page.pdf.exceptions.PdfException;

/**
 * Something content is written into through a print stream: the stream is flushed to its output
 * and closed when the content is complete.
 */
interface PdfWritable
{
    PdfPrintStream getPrintStream();

    void flush() throws PdfException;

    void close() throws PdfException;
}
