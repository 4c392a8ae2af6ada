/*
 * Stream object whose body is collected in memory. The inherited output stream is a
 * ByteArrayOutputStream, so anything written through getWriter lands in the buffer. getLength
 * reports its size and writeStreamData copies the bytes out unchanged. flush and close do nothing,
 * so the base writeTo can call them without ending the buffer.
 */
package com.dranetor.reports.exporters.format.page.pdf.pdflib;

import com.dranetor.reports.exporters.format.page.pdf.exceptions.ObjectSerializationError;
import com.dranetor.reports.exporters.format.page.pdf.exceptions.PdfExportError;
import com.dranetor.reports.exporters.format.page.pdf.exceptions.ProgrammerError;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class PdfFilterStream extends PdfAnnotation {
  protected ByteArrayOutputStream buffer;
  
  public PdfFilterStream() throws PdfExportError {
    this.buffer = new ByteArrayOutputStream();
    this.outputStream = this.buffer;
  }
  
  void release() {
    this.buffer = null;
    super.release();
  }
  
  public OutputStream getOutputStream() throws PdfExportError { return this.outputStream; }
  
  public void flush() throws PdfExportError {}
  
  public void close() throws PdfExportError {}
  
  /**
   * Flushes the output stream first, then counts the bytes by copying the buffer. An IOException
   * is wrapped in ObjectSerializationError.
   */
  public long getLength() throws PdfExportError {
    try {
      this.outputStream.flush();
    } catch (IOException e) {
      throw new ObjectSerializationError(e);
    } 
    return this.buffer.toByteArray().length;
  }
  
  /**
   * Reads the length and the bytes separately and throws ProgrammerError if they differ, before
   * copying the bytes to the writer.
   */
  protected void writeStreamData(PdfWriter out) throws PdfExportError {
    long l = getLength();
    byte[] bytes = this.buffer.toByteArray();
    if (l != bytes.length)
      throw new ProgrammerError(); 
    out.write(bytes);
  }
}
