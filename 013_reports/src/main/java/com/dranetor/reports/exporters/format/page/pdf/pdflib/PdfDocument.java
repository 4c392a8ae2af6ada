/*
 * Holds the ordered content streams of one PdfPage and routes font and image registrations to that
 * page's resources. add appends a stream after flushing the previous last one. getTopWriter hands
 * out the writer of the last stream, so drawing always goes into the newest stream. writeTo
 * serializes the whole list, and the page supplies the bounds through getValues.
 */
package com.dranetor.reports.exporters.format.page.pdf.pdflib;

import com.dranetor.reports.exporters.format.page.pdf.exceptions.PageDrawingError;
import com.dranetor.reports.exporters.format.page.pdf.exceptions.PdfExportError;
import com.dranetor.reports.exporters.format.page.pdf.exceptions.ProgrammerError;
import java.text.DecimalFormat;

public class PdfDocument extends PdfObject {
  /**
   * Ordered list of PdfAnnotation streams; accessors throw ProgrammerError when an element is not
   * a PdfAnnotation.
   */
  private FontEncoding items;
  
  private PdfPage owner2;
  
  private static DecimalFormat numberFormat = null;
  
  public PdfDocument(PdfPage page) throws PdfExportError {
    this.items = new FontEncoding(1);
    this.owner2 = page;
  }
  
  double[] getValues() throws PdfExportError { return this.owner2.getBoundsArray(); }
  
  int size() { return this.items.size(); }
  
  
  /**
   * A null stream is ignored. The current last stream is flushed before the new one is appended,
   * so its pending output is complete before it stops being the drawing target. If the list
   * refuses the element, PageDrawingError is raised.
   */
  void add(PdfAnnotation stream) throws PdfExportError {
    if (null == stream)
      return; 
    if (this.items.size() > 0) {
      Object object = this.items.get(this.items.size() - 1);
      if (!(object instanceof PdfAnnotation))
        throw new ProgrammerError(); 
      PdfAnnotation pdfAnnotation = (PdfAnnotation)object;
      pdfAnnotation.flush();
    } 
    if (!this.items.add(stream))
      throw new PageDrawingError(); 
  }
  
  int getKind() { return 0; }
  
  /**
   * With no streams, or a last element that is not a PdfAnnotation, this throws ProgrammerError,
   * so add must be called at least once first.
   */
  PdfWriter getTopWriter() throws PdfExportError {
    if (this.items.size() == 0)
      throw new ProgrammerError(); 
    Object last = this.items.get(this.items.size() - 1);
    Object empty = null;
    if (null != last && last instanceof PdfAnnotation) {
      PdfAnnotation pdfAnnotation = (PdfAnnotation)last;
      if (null == pdfAnnotation)
        throw new ProgrammerError(); 
      return pdfAnnotation.getWriter();
    } 
    throw new ProgrammerError();
  }
  
  /**
   * Both registration methods need the owning page to have resources and throw ProgrammerError
   * otherwise; duplicates are handled by PdfResources.
   */
  void registerFont(PdfFontBase font) throws PdfExportError {
    PdfResources pdfResources = this.owner2.getResources();
    if (null == pdfResources)
      throw new ProgrammerError(); 
    pdfResources.addFont(font);
  }
  
  void registerImage(PdfIndirectObject image) throws PdfExportError {
    PdfResources pdfResources = this.owner2.getResources();
    if (null == pdfResources)
      throw new ProgrammerError(); 
    pdfResources.addImage(image);
  }
  
  void writeTo(PdfWriter writer) throws PdfExportError { this.items.writeTo(writer); }
  
  
  /**
   * Copies the list into a typed array in the same order; a null or foreign element throws
   * ProgrammerError rather than being skipped.
   */
  PdfAnnotation[] toArray() throws PdfExportError {
    int i = this.items.size();
    PdfAnnotation[] streams = new PdfAnnotation[i];
    for (int b = 0; b < i; b++) {
      Object object = this.items.get(b);
      if (object == null || !(object instanceof PdfAnnotation))
        throw new ProgrammerError(); 
      streams[b] = (PdfAnnotation)object;
    } 
    return streams;
  }
  
  private static DecimalFormat getNumberFormat() {
    if (null == numberFormat)
      initNumberFormat(); 
    return numberFormat;
  }
  
  /**
   * Synchronized, with a second null check, so concurrent first calls create only one
   * DecimalFormat. Up to four fraction digits are kept, for example 1.23456 formats as 1.2346 and
   * 2.0 as 2.
   */
  private static synchronized void initNumberFormat() {
    if (null == numberFormat) {
      numberFormat = new DecimalFormat("#.#");
      numberFormat.setMaximumFractionDigits(4);
    } 
  }
  
  void release() {
    if (null != this.items)
      this.items.release(); 
    this.items = null;
    this.owner2 = null;
  }
}
