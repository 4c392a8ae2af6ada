/*
 * A PDF object whose body writes nothing and whose release frees nothing.
 */
package com.dranetor.reports.exporters.format.page.pdf.pdflib;

import com.dranetor.reports.exporters.format.page.pdf.exceptions.PdfExportError;

public class EmptyFontWriter
  extends PdfObject
{
  public EmptyFontWriter()
    throws PdfExportError
  {}
  
  void writeBody(PdfWriter writer)
    throws PdfExportError
  {}
  
  void release() {}
}
