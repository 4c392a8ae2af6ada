/*
 * Base for PDF stream objects: a dictionary of header entries plus a body that subclasses fill
 * through an output stream and emit in writeStreamData. Callers put entries through the put
 * methods, get a PdfWriter over the subclass's output stream with getWriter, and write body
 * content. writeTo then flushes that writer and closes the stream. It records the byte count as
 * /Length, then writes the dictionary, the stream keyword, the body and endstream in that order.
 */
package com.dranetor.reports.exporters.format.page.pdf.pdflib;

import com.dranetor.reports.exporters.format.page.pdf.exceptions.ObjectSerializationError;
import com.dranetor.reports.exporters.format.page.pdf.exceptions.PdfExportError;
import java.io.OutputStream;

public abstract class PdfAnnotation extends PdfObject implements PdfStream {
  protected PdfDictionary dict;
  
  protected OutputStream outputStream;
  
  protected PdfWriter writer;
  
  public PdfAnnotation() throws PdfExportError {
    this.dict = new PdfDictionary();
    this.outputStream = null;
    this.writer = null;
  }
  
  public boolean equals(Object other) { return super.equals(other); }
  
  public boolean isStream() { return true; }
  
  public void putString(String key, String value) throws PdfExportError { this.dict.putObject(key, value); }
  
  
  public void putInt(String key, int value) throws PdfExportError { this.dict.putObject(key, new Integer(value)); }
  
  
  public void putDouble(String key, double value) throws PdfExportError { this.dict.putObject(key, new Double(value)); }
  
  
  public void putLong(String key, long value) throws PdfExportError { this.dict.putObject(key, new Long(value)); }
  
  
  public void putValue(String key, PdfObject value) throws PdfExportError { this.dict.putWrapped(key, value); }
  
  
  public void putChecked(String key, PdfObject value) throws PdfExportError { this.dict.putChecked(key, value); }
  
  
  /**
   * Flushing and closing must come before getLength so that buffered body bytes are counted.
   * /Length is put before the dictionary is written, so it appears in the output.
   */
  void writeTo(PdfWriter out) throws PdfExportError {
    getWriter().flush();
    close();
    putLong("/Length", getLength());
    this.dict.writeTo(out);
    out.writeString("\n");
    out.writeString("stream\n");
    if (out.hasError())
      throw new ObjectSerializationError(); 
    writeStreamData(out);
    out.writeString("endstream");
    out.flush();
    if (out.hasError())
      throw new ObjectSerializationError(); 
  }
  
  protected abstract void writeStreamData(PdfWriter out) throws PdfExportError;
  
  /**
   * Closes the writer only if one was created. Afterwards the dictionary is null, so the put
   * methods and writeTo must not be called on a released object.
   */
  void release() {
    if (null != this.dict)
      this.dict.release(); 
    this.dict = null;
    this.outputStream = null;
    if (null != this.writer)
      this.writer.close(); 
    this.writer = null;
  }
  
  /**
   * Created on the first call and reused afterwards, so all body writes share one PdfWriter over
   * the stream returned by getOutputStream.
   */
  public PdfWriter getWriter() throws PdfExportError {
    if (null == this.writer)
      this.writer = new PdfWriter(getOutputStream()); 
    return this.writer;
  }
}
