/*
 * Declares the operations of a writable PDF stream. These are raw output access with flush, close
 * and length, plus typed put methods that record string, int, double, long or PdfObject values
 * under a key.
 */
package com.dranetor.reports.exporters.format.page.pdf.pdflib;

import com.dranetor.reports.exporters.format.page.pdf.exceptions.PdfExportError;
import java.io.OutputStream;

public interface PdfStream {

    public OutputStream getOutputStream() throws PdfExportError;

    public void flush() throws PdfExportError;

    public void close() throws PdfExportError;

    public long getLength() throws PdfExportError;

    public void putString(String key, String value) throws PdfExportError;

    void putInt(String key, int value) throws PdfExportError;

    void putDouble(String key, double value) throws PdfExportError;

    void putLong(String key, long value) throws PdfExportError;

    void putValue(String key, PdfObject value) throws PdfExportError;

    public void putChecked(String key, PdfObject value) throws PdfExportError;
}
