/*
 * Root of all PDF objects. It tracks an object number, a generation, an owning document and a
 * modified flag. It writes either a reference such as "5 0 R" or a full "5 0 obj ... endobj" block
 * around the subclass's writeTo. An object counts as indirect once setId gives it a non-zero
 * number.
 */
package com.dranetor.reports.exporters.format.page.pdf.pdflib;

import com.dranetor.reports.exporters.format.page.pdf.exceptions.ObjectSerializationError;
import com.dranetor.reports.exporters.format.page.pdf.exceptions.PdfExportError;

public abstract class PdfObject {
  private PdfDocument2 owner = null;
  
  private int objectNumber = 0;
  
  private short generation = 0;
  
  private boolean modified = false;
  
  public PdfObject() throws PdfExportError {}
  
  public boolean isStream() { return false; }
  
  abstract void writeTo(PdfWriter writer) throws PdfExportError;
  
  abstract void release();
  
  String describe() { return "not implemented"; }
  
  int getObjectNumber() { return this.objectNumber; }
  
  short getGeneration() { return this.generation; }
  
  /**
   * Uses the current number and generation, so setId must run first; an object without a number
   * writes "0 0 R".
   */
  final void writeReference(PdfWriter writer) throws PdfExportError {
    writer.writeInt(this.objectNumber);
    writer.writeString(" ");
    writer.writeShort(this.generation);
    writer.writeString(" R");
    if (writer.hasError())
      throw new ObjectSerializationError(); 
  }
  
  /**
   * Writer errors are checked after the header and again after endobj, so a failed header stops
   * the write before the body. The writer is flushed after endobj.
   */
  final void writeIndirect(PdfWriter writer) throws PdfExportError {
    writer.writeInt(this.objectNumber);
    writer.writeString(" ");
    writer.writeShort(this.generation);
    writer.writeString(" ");
    writer.writeString("obj\n");
    if (writer.hasError())
      throw new ObjectSerializationError(); 
    writeTo(writer);
    writer.writeString("\n");
    writer.writeString("endobj\n");
    writer.flush();
    if (writer.hasError())
      throw new ObjectSerializationError(); 
  }
  
  final void setId(int objectNumber, short generation, PdfDocument2 owner) {
    this.objectNumber = objectNumber;
    this.generation = generation;
    this.owner = owner;
  }
  
  boolean isIndirect() { return (0 != this.objectNumber); }
  
  boolean isModified() { return this.modified; }
  
  void markModified() { this.modified = true; }
}
