/*
 * Abstract base for image XObjects. It stores a source name, pixel width and height, bits per
 * component and an optional color space. On writeTo it puts the matching image dictionary entries
 * into its writer before the superclass emits the stream. PdfResources keys registered images by
 * getSource, so the source name identifies the image within a page's resources.
 */
package com.dranetor.reports.exporters.format.page.pdf.pdflib;

import com.dranetor.reports.exporters.format.page.pdf.exceptions.PdfExportError;

public abstract class PdfIndirectObject extends PdfStreamWriter {
  private int imageFlags;
  
  private PdfObject colorSpace;
  
  private PdfName source;
  
  private int width;
  
  private int height;
  
  private int bitsPerComponent;
  
  public PdfIndirectObject(PdfName source) throws PdfExportError {
    this.source = source;
    this.imageFlags = 0;
    this.colorSpace = null;
    this.width = 0;
    this.height = 0;
    this.bitsPerComponent = 0;
  }
  
  public PdfObject getColorSpace() { return this.colorSpace; }
  
  /**
   * The color space may be a FontEncoding list or a name, and either setter replaces the previous
   * value. Leaving it null makes writeTo put /DeviceRGB.
   */
  public void setColorSpace(FontEncoding colorSpace) { this.colorSpace = colorSpace; }
  
  
  public void setColorSpace(PdfName colorSpace) { this.colorSpace = colorSpace; }
  
  public PdfName getSource() { return this.source; }
  
  public void setWidth(int width) { this.width = width; }
  
  public void setHeight(int height) { this.height = height; }
  
  public void setBitsPerComponent(int bitsPerComponent) { this.bitsPerComponent = bitsPerComponent; }
  
  /**
   * Marks the object modified before dropping the color space; writeTo returns without output for
   * a modified object, so a released image writes nothing.
   */
  void release() {
    markModified();
    this.colorSpace = null;
    super.release();
  }
  
  /**
   * Dimension entries go in as BitsPerComponent, Height, Width, and values never set are written
   * as their initial zero. The superclass write comes last, after all entries are in place.
   */
  void writeTo(PdfWriter out) throws PdfExportError {
    if (isModified())
      return; 
    this.writer.putString("/Type", "/XObject");
    this.writer.putString("/Type", "/XObject");
    this.writer.putString("/Subtype", "/Image");
    this.writer.putInt("/BitsPerComponent", this.bitsPerComponent);
    this.writer.putInt("/Height", this.height);
    this.writer.putInt("/Width", this.width);
    if (null == this.colorSpace) {
      this.writer.putString("/ColorSpace", "/DeviceRGB");
    } else {
      this.writer.putValue("/ColorSpace", this.colorSpace);
    } 
    super.writeTo(out);
  }
  
  /**
   * Compares the flags, the color space and the writer, but not the dimensions or the source name.
   * A null color space matches only another null color space.
   */
  public boolean equals(Object other) {
    if (other == this)
      return true; 
    if (!(other instanceof PdfIndirectObject))
      return false; 
    PdfIndirectObject pdfIndirectObject = (PdfIndirectObject)other;
    if (pdfIndirectObject.imageFlags != this.imageFlags)
      return false; 
    if (null == this.colorSpace) {
      if (this.colorSpace != pdfIndirectObject.colorSpace)
        return false; 
    } else if (this.colorSpace != null && !this.colorSpace.equals(pdfIndirectObject.colorSpace)) {
      return false;
    } 
    return (this.writer == pdfIndirectObject.writer || (null != this.writer && this.writer.equals(pdfIndirectObject.writer)));
  }
}
