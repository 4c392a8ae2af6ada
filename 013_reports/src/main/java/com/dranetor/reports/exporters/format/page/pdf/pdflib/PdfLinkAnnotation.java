/*
 * Link annotation that carries an optional URI action. writeTo sets /Type /Annot and /Subtype
 * /Link and adds the action under /A when present. The base class then writes the dictionary.
 */
package com.dranetor.reports.exporters.format.page.pdf.pdflib;

import com.dranetor.reports.exporters.format.page.pdf.exceptions.PdfExportError;

public class PdfLinkAnnotation extends PdfAnnotation2 {
  UriAction destination;
  
  public PdfLinkAnnotation(UriAction destination) throws PdfExportError { this.destination = destination; }
  
  
  void writeTo(PdfWriter writer) throws PdfExportError {
    putObject("/Type", "/Annot");
    putObject("/Subtype", "/Link");
    if (null != this.destination)
      putWrapped("/A", this.destination); 
    super.writeTo(writer);
  }
}
